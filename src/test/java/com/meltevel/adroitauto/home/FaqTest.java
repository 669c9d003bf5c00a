package com.meltevel.adroitauto.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.FaqActivity;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.customviews.ExpandLayout.ExpandableLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The FAQ screen: questions, one answer open at a time. */
public class FaqTest extends JobTest {

    @Test
    public void opensOneAnswerAtATime() throws Exception {
        Intent homeIntent = Login.homeIntent(Login.asExecutive("EXEC1", "pass123"), HomeActivity.class);
        Activity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        HomeSync.tap(home.findViewById(R.id.btnFaqs));
        Intent faqIntent = Login.nextActivity(home, 1000);
        assertEquals(FaqActivity.class.getName(), faqIntent.getComponent().getClassName());
        Activity faq = Robolectric.buildActivity(FaqActivity.class, faqIntent).setup().get();
        RecyclerView rows = faq.findViewById(R.id.rvFaq);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        String[] questions = faq.getResources().getStringArray(R.array.faq_question);
        String[] answers = faq.getResources().getStringArray(R.array.faq_answer);
        assertEquals(questions.length, rows.getAdapter().getItemCount());
        assertEquals(questions[1], ((TextView) rows.getChildAt(1).findViewById(R.id.tvFaqTitle)).getText().toString());
        assertEquals(answers[1], ((TextView) rows.getChildAt(1).findViewById(R.id.tvFaqMessage)).getText().toString());

        open(rows.getChildAt(0));
        assertTrue(expandable(rows.getChildAt(0)).isExpanded());
        open(rows.getChildAt(1));
        assertFalse(expandable(rows.getChildAt(0)).isExpanded());
        assertTrue(expandable(rows.getChildAt(1)).isExpanded());
    }

    private static void open(View row) {
        HomeSync.tap(row.findViewById(R.id.ll_faq_item));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ExpandableLayout expandable(View row) {
        return row.findViewById(R.id.expandable_layout);
    }
}
