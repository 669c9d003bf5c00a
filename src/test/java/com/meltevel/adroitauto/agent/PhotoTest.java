package com.meltevel.adroitauto.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.UserDetailsActivity;
import com.meltevel.adroitauto.activities.rejection.CameraActivityAgent;
import com.meltevel.adroitauto.activities.rejection.ProfileCameraActivity;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.guestuser.NewCaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

/** A profile photo taken from home's profile screen and held by the stand-in, and an agent's document (RC) photo taken from the new-case form. */
public class PhotoTest extends JobTest {

    /** Presses the shutter and waits until the camera screen closes. */
    private static Activity shoot(Activity camera) throws InterruptedException {
        camera.findViewById(R.id.iv_camera_shutter).performClick();
        waitFor(camera::isFinishing, 5000);
        return camera;
    }

    /** The device's back and front cameras. */
    private static void cameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Home's profile screen, opened by a logged-in executive. */
    private static UserDetailsActivity profileScreen() throws Exception {
        cameras();
        HomeActivity home = Login.home(Login.asExecutive("EXEC1", "pass123")).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 800 ms after start are ignored
        home.findViewById(R.id.ll_profile).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());
        UserDetailsActivity profile = Robolectric.buildActivity(UserDetailsActivity.class, details).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return profile;
    }

    /** Taps the profile picture; returns the camera screen's intent. */
    private static Intent selfieIntent(UserDetailsActivity profile) {
        profile.findViewById(R.id.user_pic).performClick();
        Intent selfie = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProfileCameraActivity.class.getName(), selfie.getComponent().getClassName());
        return selfie;
    }

    @Test
    public void profilePhotoFromHome() throws Exception {
        UserDetailsActivity profile = profileScreen();
        Intent selfie = selfieIntent(profile);
        Activity selfieCamera = shoot(Robolectric.buildActivity(ProfileCameraActivity.class, selfie).setup().get());
        shadowOf(profile).receiveResult(selfie, shadowOf(selfieCamera).getResultCode(), shadowOf(selfieCamera).getResultIntent());
        waitFor(() -> Pref.getIn().getProfileImage().startsWith("http"), 10000);
        assertArrayEquals(Files.readAllBytes(new File(selfie.getStringExtra("path")).toPath()),
                new URL(Pref.getIn().getProfileImage()).openStream().readAllBytes());
    }

    @Test
    public void profileCameraClosesWhenCameraRefused() throws Exception {
        UserDetailsActivity profile = profileScreen();
        shadowOf((Application) context).denyPermissions(Manifest.permission.CAMERA);
        ProfileCameraActivity camera = Robolectric.buildActivity(ProfileCameraActivity.class, selfieIntent(profile)).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(camera.isFinishing());
        assertNull(camera.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void agentDocumentPhoto() throws Exception {
        cameras();
        Login.asAgent("AGENT1", "pass123");
        NewCaseActivity form = Robolectric.buildActivity(NewCaseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 800 ms after start are ignored
        form.findViewById(R.id.rc_image).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(CameraActivityAgent.class.getName(), camera.getComponent().getClassName());
        Activity agentCamera = Robolectric.buildActivity(CameraActivityAgent.class, camera).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View preview = ((ViewGroup) agentCamera.findViewById(R.id.camera_preview)).getChildAt(0);
        Camera device = ReflectionHelpers.getField(preview, "mCamera");
        assertEquals(90, shadowOf(device).getDisplayOrientation()); // a portrait display turns the preview upright
        Activity rc = shoot(agentCamera);
        shadowOf(form).receiveResult(camera, shadowOf(rc).getResultCode(), shadowOf(rc).getResultIntent());
        assertTrue(new File(camera.getStringExtra("path")).exists());
        assertEquals(View.GONE, form.findViewById(R.id.val_image).getVisibility());
    }
}
