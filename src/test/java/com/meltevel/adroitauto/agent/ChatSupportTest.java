package com.meltevel.adroitauto.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.MultiLanguageActivity;
import com.meltevel.adroitauto.chat_support_bot.ChatSupportActivity;
import com.meltevel.adroitauto.chat_support_bot.MessageModal;
import com.meltevel.adroitauto.db.LocalDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** The support chat bot, opened from the login screen (after the first-run language choice) by a user who is not logged in. */
public class ChatSupportTest extends JobTest {

    private RecyclerView chats;

    /** Lets the bot's 1 s typing delay pass and waits for the chat to hold n messages. */
    private void botAnswers(int n) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> chats.getAdapter().getItemCount() == n, 10000);
    }

    private View row(int position) throws InterruptedException {
        chats.scrollToPosition(position);
        waitFor(() -> chats.getLayoutManager().findViewByPosition(position) != null, 5000);
        return chats.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the suggested question with this title under the last bot message. */
    private void ask(String title) throws InterruptedException {
        RecyclerView inputs = row(chats.getAdapter().getItemCount() - 1).findViewById(R.id.rvChatInputs);
        for (int i = 0; i < inputs.getChildCount(); i++) {
            if (text(inputs.getChildAt(i), R.id.tvQuestion).equals(title)) {
                inputs.getChildAt(i).findViewById(R.id.tvQuestion).performClick();
                return;
            }
        }
        throw new AssertionError("no suggestion " + title);
    }

    /** First run: language, then the login screen's chat icon. */
    private ChatSupportActivity openChat() {
        MultiLanguageActivity language = Robolectric.buildActivity(MultiLanguageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 800 ms after start are ignored
        language.findViewById(R.id.btnProceed).performClick();
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, shadowOf(language).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.cvChatBot).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        ChatSupportActivity chat = Robolectric.buildActivity(ChatSupportActivity.class, open).setup().get();
        chats = chat.findViewById(R.id.idRVChats);
        return chat;
    }

    private long botCalls() {
        return server.records("received").stream().filter(r -> r.get("action").getAsString().equals("chat_bot")).count();
    }

    @Test
    public void botGreetsAnswersCaseStatusAndFaqs() throws Exception {
        openChat();

        botAnswers(1);
        assertEquals("Hello! How can I help you today?", text(row(0), R.id.tvBot));

        ask("Where is my case?");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.foldername)).setText("AC1002");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        botAnswers(3);
        assertEquals("AC1002\nWhere is my case?", text(row(1), R.id.tvUser));
        assertEquals("Case AC1002 (MH02CD5678) is in progress.", text(row(2), R.id.tvBot));

        ask("Common questions");
        botAnswers(5);
        RecyclerView faqs = row(4).findViewById(R.id.rvfaqs);
        assertEquals("How long does QC take?", text(faqs.getChildAt(0), R.id.tvFaqTitle));
        assertEquals(5, LocalDB.getInstance(context).getDb().meltevelDao().getMessages().size());
        assertTrue(server.records("received").stream().anyMatch(r -> r.get("action").getAsString().equals("chat_bot")
                && r.getAsJsonObject("params").get("case_id") != null));
    }

    @Test
    public void anonymousUserGetsThreeAnswersPerDay() throws Exception {
        ChatSupportActivity chat = openChat();
        botAnswers(1);
        for (int i = 1; i <= 3; i++) {
            ((EditText) chat.findViewById(R.id.idEdtMessage)).setText("How long does QC take?");
            chat.findViewById(R.id.idIBSend).performClick();
            botAnswers(1 + 2 * i);
        }
        assertEquals("Most cases are checked within 4 working hours.", text(row(6), R.id.tvBot));

        ((EditText) chat.findViewById(R.id.idEdtMessage)).setText("Can I retake a photo?");
        chat.findViewById(R.id.idIBSend).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(chat.getString(R.string.request_timeout_limit), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(4, botCalls());
        assertEquals(7, chats.getAdapter().getItemCount());
    }

    @Test
    public void historyOlderThanADayIsCleared() throws Exception {
        String twoDaysAgo = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 48 * 3600 * 1000L));
        LocalDB.getInstance(context).getDb().meltevelDao().insertChatMessages(new MessageModal("Where is my case?", "user", "", twoDaysAgo, ""));
        openChat();
        botAnswers(1);
        assertEquals(1, botCalls());
        assertEquals("Hello! How can I help you today?", LocalDB.getInstance(context).getDb().meltevelDao().getMessages().get(0).getMessage());
        assertEquals(1, LocalDB.getInstance(context).getDb().meltevelDao().getMessages().size());
    }
}
