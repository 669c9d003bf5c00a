package com.meltevel.adroitauto.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.TutorialsActivity;
import com.meltevel.adroitauto.activities.VideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The tutorials list (tutorial_info) and playing one (VideoActivity). */
public class TutorialsTest extends JobTest {

    @Test
    public void listsTutorialsAndPlaysOne() throws Exception {
        Intent homeIntent = Login.homeIntent(Login.asExecutive("EXEC1", "pass123"), HomeActivity.class);
        Activity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        HomeSync.tap(home.findViewById(R.id.btnTutorials));
        Intent listIntent = Login.nextActivity(home, 1000);
        assertEquals(TutorialsActivity.class.getName(), listIntent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(TutorialsActivity.class, listIntent).setup().get();
        RecyclerView rows = list.findViewById(R.id.rvTutorial);
        waitFor(() -> rows.getAdapter() != null, 10000);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals(2, rows.getChildCount());
        assertEquals("Creating a case", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTutorialTitle)).getText().toString());
        assertEquals("2:10", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTutorialLength)).getText().toString());

        HomeSync.tap(rows.getChildAt(0).findViewById(R.id.mainConstraintLayout));
        Intent play = Login.nextActivity(list, 1000);
        assertEquals("tut-create-case", play.getStringExtra("url"));
        Activity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        String url = shadowOf((WebView) video.findViewById(R.id.video_web)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/embed/tut-create-case?autoplay=1"));
    }
}
