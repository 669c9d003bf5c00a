package com.meltevel.adroitauto.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.CaseStep3Activity;
import com.meltevel.adroitauto.activities.NewCaseStep3Activity;
import com.meltevel.adroitauto.activities.NewCaseStep4Activity;
import com.meltevel.adroitauto.camera2.CameraActivity;
import com.meltevel.adroitauto.camera2.video.VideoActivityDir;
import com.meltevel.adroitauto.db.LocalDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Step 3 captures from the template's screen_3: the walk-around video, then the photos, the signature; step 4 gets them. */
public class Step3Test extends CaseTest {

    @Test
    public void capturesMediaAndOpensStep4() throws Exception {
        Devices.install();
        logInAndSync("EXEC1");
        Intent toStep3 = Step2Test.fillStep2(submitStep1(fillStep1("KA03XY4321")));
        Intent step4 = captureStep3(toStep3);

        assertEquals(NewCaseStep4Activity.class.getName(), step4.getComponent().getClassName());
        String screen3 = step4.getStringExtra("template_data");
        assertTrue(screen3, screen3.contains("video_211.mp4") && screen3.contains("IMG_2222_") && screen3.contains("signature_232_"));
        String rowid = "" + toStep3.getIntExtra("rowid", -1);
        assertEquals(6, LocalDB.getInstance(context).getDb().meltevelDao().getCaseImagesByRow(rowid).size());
        assertEquals("3", LocalDB.getInstance(context).getDb().meltevelDao().getCaseByRowid(rowid).getSteps());
    }

    /** Records 30 s of video, shoots the four photos the camera then asks for, signs, Next. Returns the screen that opens. */
    static Intent captureStep3(Intent toStep3) throws Exception {
        return captureStep3(NewCaseStep3Activity.class, toStep3);
    }

    /** The same on the step 3 screen of another flow (xpress, direct). */
    static Intent captureStep3(Class<? extends CaseStep3Activity> screen, Intent toStep3) throws Exception {
        ActivityController<? extends CaseStep3Activity> step3 = Robolectric.buildActivity(screen, toStep3).setup();
        CaseStep3Activity s3 = step3.get();
        Forms.idle(200);
        Forms.dialog().findViewById(R.id.btn_ok).performClick();
        ViewGroup slots = s3.findViewById(R.id.step3_images);
        slots.getChildAt(0).performClick();
        ShadowActivity.IntentForResult video = shadowOf(s3).getNextStartedActivityForResult();
        VideoActivityDir v = Robolectric.buildActivity(VideoActivityDir.class, video.intent).setup().get();
        v.findViewById(R.id.button_capture).performClick();
        Forms.idle(31000);
        v.findViewById(R.id.button_capture).performClick();
        Intent camera = null;
        for (int i = 0; i < 40 && camera == null; i++) {
            Forms.idle(250);
            camera = shadowOf(v).getNextStartedActivity();
            if (camera != null && !camera.getComponent().getClassName().equals(CameraActivity.class.getName())) {
                camera = null;
            }
        }
        Devices.recorded(VideoActivityDir.video_path);
        CameraActivity c = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        for (int i = 0; i < 4; i++) {
            c.findViewById(R.id.iv_camera_shutter).performClick();
            Forms.idle(200);
        }
        step3.pause();
        shadowOf(s3).receiveResult(video.intent, 198, new Intent());
        step3.resume();
        Forms.idle(200);
        slots.getChildAt(slots.getChildCount() - 1).performClick();
        AlertDialog sign = (AlertDialog) Forms.dialog();
        View pad = signaturePad(sign.getWindow().getDecorView());
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
        sign.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Forms.idle(200);
        s3.findViewById(R.id.step3_next).performClick();
        Forms.idle(500);
        return shadowOf(s3).getNextStartedActivity();
    }

    static View signaturePad(View v) {
        if (v instanceof CaseStep3Activity.SignatureView) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = signaturePad(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
