/*
 * Runs the chat-support screen. Stored messages are loaded off the main thread; history is shown
 * as is, or, when it is empty, a request for the opening bot reply is sent. sendMessage and
 * loadFaqs add a user bubble, show the typing indicator and add a bot reply after a one-second
 * delay, taken from the server or from the template's own value. Every message passes through
 * insertChatMessagesInDb, which saves it, refreshes the adapter and re-enables input once a bot
 * message lands. An idle timer restarted on interaction and resume shows a dialog after five
 * minutes, and users with an empty employee id are capped at maxFalseCalls answered queries.
 */
package com.meltevel.adroitauto.chat_support_bot;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.AppConstants;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.OnSingleClickListener;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.gson.Gson;
import com.udevel.widgetlab.TypingIndicatorView;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSupportActivity extends AppCompatActivity {
    private RecyclerView chatsRV;
    private ImageButton sendMsgIB;
    private EditText userMsgEdt;
    /**
     * Replaced by the DAO result in getChatMessages, then appended to on the main thread.
     * insertChatMessagesInDb passes it to the adapter with setData while the adapter is empty, and
     * otherwise only notifies the adapter.
     */
    private List<MessageModal> messageModalArrayList;
    private ChatMessagesAdapter chatMessagesAdapter;
    /**
     * Shared slot for the most recently built message. onSuccess nulls it first, so its finally
     * block can tell whether a bot reply was produced.
     */
    private MessageModal messageModal;
    private final String USER_KEY = "user";
    private final String BOT_KEY = "bot";
    /**
     * Sender tag for replies from loadFaqs. insertChatMessagesInDb treats it like BOT_KEY when
     * deciding to re-enable input.
     */
    private final String BOT_FAQ = "bot_faq";

    private Bt_Dialog alert_dialog;

    /**
     * Count of answered queries, read from Pref in getChatMessages. It is written back after each
     * server reply, but only when the employee id is empty.
     */
    private int requestCount = 0;
    Handler idleHandler;
    Runnable idleRunnable;
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        delayedIdle(IDLE_DELAY_MINUTES);
    }
    /**
     * Query cap for users with an empty employee id; a value of 0 or less turns the check in
     * sendMessage off.
     */
    public int maxFalseCalls = 3;
    private int IDLE_DELAY_MINUTES = 5;
    /**
     * Removes any pending timeout before posting, so only one is ever queued. With the default of
     * 5 the delay is 5 * 60000 = 300000 ms.
     */
    private void delayedIdle(int delayForMin) {
        idleHandler.removeCallbacks(idleRunnable);
        idleHandler.postDelayed(idleRunnable, (delayForMin * (1000 * 60)));
    }

    private TypingIndicatorView tiView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.setLocale(this);

        setContentView(R.layout.activity_chat_support);

        Toolbar top_bar = findViewById(R.id.toolbar);
        TextView topbar_title = top_bar.findViewById(R.id.header);
        setSupportActionBar(top_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The light-status-bar flag draws dark status icons, which stay readable on the white
        // status bar set just below.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The Theme overload of getColor exists only from API 23 (M), so older devices use the
        // deprecated single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white, getTheme()));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        }
        top_bar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        });
        topbar_title.setText(getString(R.string.need_any_help));

        chatsRV = findViewById(R.id.idRVChats);
        tiView = findViewById(R.id.tiView);
        sendMsgIB = findViewById(R.id.idIBSend);
        userMsgEdt = findViewById(R.id.idEdtMessage);
        // Input starts unfocused, and the typing indicator stays hidden until showTypingLoading
        // runs.
        userMsgEdt.clearFocus();
        tiView.setVisibility(View.GONE);
        sendMsgIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input only shows a toast. Otherwise the trimmed text
                // goes to sendMessage as the query, inside a template whose id of 1 is non-zero,
                // so a user bubble is added and stored. The field is cleared afterwards.
                if (userMsgEdt.getText().toString().trim().isEmpty()) {
                    Toast.makeText(ChatSupportActivity.this, getString(R.string.no_input_received_msg), Toast.LENGTH_SHORT).show();
                } else {
                    sendMessage(new ChatTemplateData("", 1, userMsgEdt.getText().toString().trim(), "", ""), userMsgEdt.getText().toString().trim());
                    userMsgEdt.setText("");
                }
            }
        });
        // Starts empty so that the rest of onCreate has a list to use before the background load
        // in getChatMessages replaces it.
        messageModalArrayList = new ArrayList<>();
        chatMessagesAdapter = new ChatMessagesAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        chatsRV.setLayoutManager(linearLayoutManager);
        chatsRV.setAdapter(chatMessagesAdapter);

        getChatMessages();
        // onChanged fires on setData or notifyDataSetChanged and scrolls to the newest message.
        // Item-range notifications do not reach this observer.
        chatMessagesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (messageModalArrayList.size() != 0) {
                    chatsRV.scrollToPosition(messageModalArrayList.size() - 1);
                }
            }
        });

        // Bound to the main looper because onCreate runs on the main thread. When the timeout
        // fires, it shows the idle dialog instead of sending anything.
        idleHandler = new Handler();
        idleRunnable = () -> {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    botResponseDialog("no_response_for_long");
                }
            });
        };
        // Arms the first timeout; onResume later removes this post and reposts it through
        // delayedIdle.
        idleHandler.postDelayed(idleRunnable, IDLE_DELAY_MINUTES * 1000 * 60);
    }

    /**
     * The DAO work runs on an io thread and onComplete runs on the main thread. If
     * Utility.compare24hrtime returns true for the first stored message's time, the counter is
     * reset to 0 and both the list and the table are cleared. requestCount is then reloaded, so
     * after a reset it reads 0.
     */
    public void getChatMessages() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                messageModalArrayList = LocalDB.getInstance(ChatSupportActivity.this).getDb().meltevelDao().getMessages();
                if (messageModalArrayList.size() > 0) {
                    if (Utility.compare24hrtime(messageModalArrayList.get(0).getTime())) {
                        Pref.getIn().setChatBotResponseCount(0);
                        messageModalArrayList.clear();
                        LocalDB.getInstance(ChatSupportActivity.this).getDb().meltevelDao().deleteChatMessages();
                    }
                }
                requestCount = Pref.getIn().getChatBotResponseCount();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                        // When no history remains, a template with id 0 and empty values is sent.
                        // Because the id is 0, no user bubble is added and nothing is stored
                        // before the request. Because the value is empty, the server is queried
                        // with an empty message and faq_Id "0".
                        if (messageModalArrayList.size() == 0) {
                            ChatTemplateData chatTemplateData = new ChatTemplateData("", 0, "", "", "");
                            sendMessage(chatTemplateData, "");
                        } else {
                            chatMessagesAdapter.setData(messageModalArrayList);
                            if (messageModalArrayList.size() != 0) {
                                chatsRV.scrollToPosition(messageModalArrayList.size() - 1);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // errors while loading stored messages are ignored
                    }
                });
    }

    /**
     * The cap applies only to users with an empty employee id and only to server-bound templates,
     * which are those with an empty value. For example, with maxFalseCalls 3, a requestCount of 3
     * opens the limit dialog and nothing is sent, while 2 lets the request through.
     */
    void sendMessage(ChatTemplateData chatTemplateData, String query) {
        if (Pref.getIn().getEmp_id().equals("") && chatTemplateData.getValue().equals("")) {
            if (maxFalseCalls > 0 && requestCount >= maxFalseCalls) {
                botResponseDialog("limit_exceeded");
                return;
            }
        }
        // Disables input. It is enabled again when a bot message is stored, or directly on the
        // no-internet and no-reply paths.
        showTypingLoading();
        // Only templates with a non-zero id add a user bubble. When a subquery is present, the
        // bubble shows the typed query, a newline, then the template title. With id 0,
        // messageModal is left unchanged and nothing is stored here.
        if (chatTemplateData.getId() != 0) {
            if (chatTemplateData.getSubquery() == null) {
                messageModal = new MessageModal(chatTemplateData.getTitle(), USER_KEY, "", Utility.getCurrentDate(), "");
                messageModalArrayList.add(messageModal);
            } else {
                messageModal = new MessageModal(query + "\n" + chatTemplateData.getTitle(), USER_KEY, "", Utility.getCurrentDate(), "");
                messageModalArrayList.add(messageModal);
            }
        }
        if (chatTemplateData.getId() != 0) {
            insertChatMessagesInDb(messageModal, messageModalArrayList.size());
        }
        try {
            // Created on the main thread, so the reply is built there one second later and list
            // changes stay on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An empty value means the reply must come from the server; any other value is
                    // shown directly as the bot's reply.
                    if (chatTemplateData.getValue().equals("")) {
                        if (Utility.checkInternetConnection(ChatSupportActivity.this)) {
                            // The request carries the query as "message", the action string
                            // resource and the id as text. sub_action is included only when it is
                            // non-empty, and a subquery repeats the query under the key its
                            // getParam names.
                            HashMap<String, String> param = new HashMap<>();
                            param.put("message", query);
                            param.put("action", getString(R.string.chat_bot));
                            param.put("faq_Id", "" + chatTemplateData.getId());
                            if (!chatTemplateData.getSub_action().equals("")) {
                                param.put("sub_action", chatTemplateData.getSub_action());
                            }
                            if (chatTemplateData.getSubquery() != null) {
                                param.put(chatTemplateData.getSubquery().getParam(), query);
                            }
                            RetrofitClient.getInstance().apiCall(ChatSupportActivity.this, param, false, new APIResponse() {
                                @Override
                                public void onSuccess(String result) {
                                    // Stays null when status 1 or 2 arrives without bot_response,
                                    // or when status is 90. The finally block then just re-enables
                                    // input.
                                    messageModal = null;
                                    try {
                                        JSONObject response = new JSONObject(result);
                                        int status = response.getInt("status");
                                        switch (status) {
                                            // Statuses 1 and 2 are handled the same way:
                                            // chatbot_inputs, when present, is saved to prefs as a
                                            // JSON string, and bot_response becomes a bot message
                                            // carrying the template's link, or an empty link if
                                            // that is null.
                                            case 1:
                                            case 2:
                                                if (response.has("chatbot_inputs")) {
                                                    Pref.getIn().setBotQuestions(response.getJSONArray("chatbot_inputs").toString());
                                                }
                                                if (response.has("bot_response")) {
                                                    String link = chatTemplateData.getLink() == null ? "" : chatTemplateData.getLink();
                                                    messageModal = new MessageModal(response.getString("bot_response"), BOT_KEY, link, Utility.getCurrentDate(), "");
                                                    messageModalArrayList.add(messageModal);
                                                }
                                                break;
                                            case 90:
                                                Utility.forceLogoutAlert(ChatSupportActivity.this, response.getString("popup_header"), response.getString("popup_description"));
                                                break;
                                            // Any status other than 1, 2 or 90 produces the
                                            // localized no-response message.
                                            default:
                                                messageModal = new MessageModal(getString(R.string.no_response_found), BOT_KEY, "", Utility.getCurrentDate(), "");
                                                messageModalArrayList.add(messageModal);
                                                break;
                                        }
                                        // Only non-zero-id templates answered with status 1 count,
                                        // so the opening request (id 0) and status 2 do not. For
                                        // example, a count of 2 becomes 3 after such a reply, and
                                        // with the default cap the next server-bound query is
                                        // blocked. The value is saved even when unchanged.
                                        if (Pref.getIn().getEmp_id().equals("")) {
                                            if (chatTemplateData.getId() != 0 && status == 1) {
                                                requestCount = requestCount + 1;
                                            }
                                            Pref.getIn().setChatBotResponseCount(requestCount);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        messageModal = new MessageModal(getString(R.string.no_response_found), BOT_KEY, "", Utility.getCurrentDate(), "");
                                        messageModalArrayList.add(messageModal);
                                    } finally {
                                        // Storing a message hides the indicator through
                                        // insertChatMessagesInDb's completion, so only the
                                        // no-message case needs an explicit hide.
                                        if (messageModal != null) {
                                            insertChatMessagesInDb(messageModal, messageModalArrayList.size());
                                        } else {
                                            hideTypingLoading();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(String error) {
                                    messageModal = new MessageModal(getString(R.string.no_response_found), BOT_KEY, "", Utility.getCurrentDate(), "");
                                    messageModalArrayList.add(messageModal);
                                    insertChatMessagesInDb(messageModal, messageModalArrayList.size());
                                    Validation val = new Validation();
                                    val.showErrorAlert(getString(R.string.alert), error, ChatSupportActivity.this, null, null);
                                }
                            });
                        } else {
                            // Offline, no request and no bot message are made. The user bubble
                            // already added stays, and input is re-enabled.
                            hideTypingLoading();
                            Toast.makeText(ChatSupportActivity.this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Local reply: the template's value becomes the bot message with its link,
                        // or an empty link if that is null, and no network or counter update is
                        // involved.
                        String link = chatTemplateData.getLink() != null ? chatTemplateData.getLink() : "";
                        messageModal = new MessageModal(chatTemplateData.getValue(), BOT_KEY, link, Utility.getCurrentDate(), "");
                        messageModalArrayList.add(messageModal);
                        insertChatMessagesInDb(messageModal, messageModalArrayList.size());
                    }
                }
            }, 1000);
        } catch (
                Exception e) {
            // scheduling failures are ignored
        }
    }

    private void showTypingLoading() {
        tiView.setVisibility(View.VISIBLE);
        // A global flag that is set true here and false in hideTypingLoading, so it tracks whether
        // a reply is pending.
        AppConstants.isWaitingForBotResponse = true;
        userMsgEdt.setEnabled(false);
        sendMsgIB.setEnabled(false);
    }

    private void hideTypingLoading() {
        tiView.setVisibility(View.GONE);
        AppConstants.isWaitingForBotResponse = false;
        userMsgEdt.setEnabled(true);
        sendMsgIB.setEnabled(true);
    }

    /**
     * The parameter hides the field, so the io thread inserts the message that was passed in, even
     * if the field is reassigned before the insert runs. Only bot or FAQ senders hide the
     * indicator, so storing a user bubble keeps input disabled until the reply is stored.
     */
    private void insertChatMessagesInDb(MessageModal messageModal, int itemCount) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(ChatSupportActivity.this).getDb().meltevelDao().insertChatMessages(messageModal);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // When the adapter is empty, it first receives the list with setData;
                        // after that, notifyDataSetChanged is enough, and it also triggers the
                        // scroll-to-bottom observer.
                        if (chatMessagesAdapter.getItemCount() == 0) {
                            chatMessagesAdapter.setData(messageModalArrayList);
                        } else {
                            chatMessagesAdapter.notifyDataSetChanged();
                        }
                        if (messageModal.getSender().equals(BOT_KEY) || messageModal.getSender().equals(BOT_FAQ)) {
                            hideTypingLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // errors while storing a message are ignored
                    }
                });
    }

    /**
     * Closes any adapter dialog, then reuses one Bt_Dialog, created once after reapplying the
     * locale. "no_response_for_long" shows the idle prompt, and any other string shows the limit
     * message. Listeners are reassigned on each call, so OK finishes the activity only for
     * "limit_exceeded", while close always finishes it. The dialog is shown only if the activity
     * is not finishing and the dialog is not already visible.
     */
    public void botResponseDialog(final String respoType) {
        if (chatMessagesAdapter != null)
            chatMessagesAdapter.closeDialog();
        if (alert_dialog == null) {
            LocaleManager.setLocale(getApplication());
            alert_dialog = new Bt_Dialog(this);
        }
        if (respoType.equals("no_response_for_long")) {
            alert_dialog.setdata(false, getString(R.string.no_input_received), getString(R.string.no_input_received_msg), getResources().getString(R.string.exit), getResources().getString(R.string.dialog_continue));
        } else {
            alert_dialog.setdata(false, getString(R.string.request_timeout_limit), getString(R.string.request_timeout_limit_msg), "", getResources().getString(R.string.ok));
        }
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (alert_dialog.isShowing())
                    alert_dialog.dismiss();
                if (respoType.equals("limit_exceeded")) {
                    finish();
                }
            }
        });
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (alert_dialog.isShowing())
                    alert_dialog.dismiss();
                finish();
            }
        });
        if (!isFinishing()) {
            if (!alert_dialog.isShowing())
                alert_dialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(this);
        delayedIdle(IDLE_DELAY_MINUTES);
    }

    @Override
    protected void onPause() {
        super.onPause();
        idleHandler.removeCallbacks(idleRunnable);
    }

    /**
     * Builds a local reply with no server call and no limit check. A subquery bubble joins the
     * template's value and title, and its last argument is null rather than empty. After one
     * second, a BOT_FAQ message is added with the value, the link, and the whole template
     * serialized to JSON by Gson.
     */
    public void loadFaqs(ChatTemplateData chatTemplateData) {
        showTypingLoading();
        if (chatTemplateData.getId() != 0) {
            if (chatTemplateData.getSubquery() == null) {
                messageModal = new MessageModal(chatTemplateData.getTitle(), USER_KEY, "", Utility.getCurrentDate(), "");
                messageModalArrayList.add(messageModal);
            } else {
                messageModal = new MessageModal(chatTemplateData.getValue() + "\n" + chatTemplateData.getTitle(), USER_KEY, "", Utility.getCurrentDate(), null);
                messageModalArrayList.add(messageModal);
            }
        }
        if (chatTemplateData.getId() != 0) {
            insertChatMessagesInDb(messageModal, messageModalArrayList.size());
        }
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String link = chatTemplateData.getLink() == null ? "" : chatTemplateData.getLink();
                    messageModal = new MessageModal(chatTemplateData.getValue(), BOT_FAQ, link, Utility.getCurrentDate(), new Gson().toJson(chatTemplateData));
                    messageModalArrayList.add(messageModal);
                    insertChatMessagesInDb(messageModal, messageModalArrayList.size());
                }
            }, 1000);
        } catch (
                Exception e) {
            // scheduling failures are ignored
        }
    }
}
