package com.meltevel.adroitauto.camera2.video;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the video recorders (VideoActivityDir, OfflineVideoActivity). They declare
 * their own request codes and media types, so nothing is added here.
 */
public abstract class CameraConstants extends AppCompatActivity {
}
