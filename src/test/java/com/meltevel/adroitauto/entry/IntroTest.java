package com.meltevel.adroitauto.entry;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.intro.IntroActivity;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.guestuser.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The intro walkthrough after a first login, paged through to its end, then the (agent's) home. */
public class IntroTest extends JobTest {

    @Test
    public void agentPagesThroughTheIntroToHome() throws Exception {
        Intent next = Login.asAgent("AGENT1", "pass123");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        ViewPager pager = intro.findViewById(R.id.intro_viewpager);
        assertEquals(4, pager.getAdapter().getCount());

        for (int page = 1; page <= 3; page++) {
            intro.findViewById(R.id.progressIndicator).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            assertNull(shadowOf(intro).getNextStartedActivity());
        }
        assertEquals(100, ((CircularProgressIndicator) intro.findViewById(R.id.progressIndicator)).getProgress());

        intro.findViewById(R.id.progressIndicator).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Pref.getIn().isIntro_flag());
        assertTrue(intro.isFinishing());
    }
}
