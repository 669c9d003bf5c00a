package com.meltevel.adroitauto.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.rejection.CameraActivityAgent;
import com.meltevel.adroitauto.activities.rejection.ProfileCameraActivity;
import com.meltevel.adroitauto.guestuser.NewCaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;

/** Job 53: a profile photo, and an agent's document (RC) photo taken from the new-case form. */
public class PhotoTest extends JobTest {

    /** Presses the shutter and waits until the camera screen closes. */
    private static Activity shoot(Activity camera) throws InterruptedException {
        camera.findViewById(R.id.iv_camera_shutter).performClick();
        waitFor(camera::isFinishing, 5000);
        return camera;
    }

    @Test
    public void profileAndDocumentPhotos() throws Exception {
        Login.asAgent("AGENT1", "pass123");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        File profile = new File(context.getFilesDir(), "profile.jpg");
        Activity selfie = shoot(Robolectric.buildActivity(ProfileCameraActivity.class,
                new Intent(context, ProfileCameraActivity.class).putExtra("path", profile.getPath())).setup().get());
        assertTrue(profile.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(selfie).getResultCode());

        NewCaseActivity form = Robolectric.buildActivity(NewCaseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 800 ms after start are ignored
        form.findViewById(R.id.rc_image).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(CameraActivityAgent.class.getName(), camera.getComponent().getClassName());
        Activity rc = shoot(Robolectric.buildActivity(CameraActivityAgent.class, camera).setup().get());
        shadowOf(form).receiveResult(camera, shadowOf(rc).getResultCode(), shadowOf(rc).getResultIntent());
        assertTrue(new File(camera.getStringExtra("path")).exists());
        assertEquals(View.GONE, form.findViewById(R.id.val_image).getVisibility());
    }
}
