package com.meltevel.adroitauto.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.utils.LocaleManager;

/**
 * Plays a tutorial: TutorialsActivity and the chat bot pass a YouTube video id (or link) as
 * "url", shown in the YouTube embed page; a link to a media file plays in ExoPlayer.
 */
public class VideoActivity extends BaseActivity {

    private SimpleExoPlayer player;
    private WebView webView;

    @Override
    protected int getLayoutResourceId() {
        LocaleManager.setLocale(this);
        return R.layout.activity_video;
    }

    protected String videoExtra() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setText(getString(R.string.menu_tutorial));
        String video = videoExtra() == null ? "" : videoExtra().trim();
        webView = findViewById(R.id.video_web);
        if (video.startsWith("http") && !video.contains("youtu")) {
            webView.setVisibility(View.GONE);
            PlayerView playerView = findViewById(R.id.video_player);
            playerView.setVisibility(View.VISIBLE);
            player = new SimpleExoPlayer.Builder(this).build();
            playerView.setPlayer(player);
            player.setMediaItem(MediaItem.fromUri(video));
            player.prepare();
            player.play();
        } else {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.setWebChromeClient(new WebChromeClient());
            webView.loadUrl("https://www.youtube.com/embed/" + extractVideoIdFromUrl(video) + "?autoplay=1");
        }
    }

    @Override
    protected void onPause() {
        webView.onPause();
        if (player != null) {
            player.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        webView.destroy();
        super.onDestroy();
    }
}
