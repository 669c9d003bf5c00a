package com.meltevel.adroitauto.bgv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.MeltevelApplication;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep2Activity;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep3Activity;
import com.meltevel.adroitauto.activities.bgv.camera.CameraActivityBGV;
import com.meltevel.adroitauto.camera2.CameraActivity;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.MeltevelDao;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.AudioRecorder;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The BGV job tests: each starts logged in, through the login screen as the user does it.
 */
public abstract class BgvTest extends JobTest {

    /** A tap as the user gives it: the app's single-click listeners drop taps less than 800 ms apart. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /**
     * Logs BGV1 in, accepts and continues the assigned case BG2001 on the assigned-cases screen and
     * returns the intent that opens its form.
     */
    Intent continueAssignedCase() throws InterruptedException {
        Login.asExecutive("BGV1", "pass123");
        BGVAssignedCaseActivity list = Robolectric.buildActivity(BGVAssignedCaseActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 1, 20000);
        tap(rows.getChildAt(0).findViewById(10000));
        waitFor(() -> list.getString(R.string.dialog_continue).equals(((TextView) rows.getChildAt(0).findViewById(10000)).getText().toString()), 10000);
        tap(rows.getChildAt(0).findViewById(10000));
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null, 20000);
        return shadowOf(list).getNextStartedActivity();
    }

    /** Takes one shot on the camera screen the intent opens and returns how it finished. */
    static Activity shoot(Class<? extends Activity> camera, Intent intent, boolean done) throws Exception {
        Activity activity = Robolectric.buildActivity(camera, intent).setup().get();
        tap(activity.findViewById(R.id.iv_camera_shutter));
        if (done) {
            waitFor(() -> activity.findViewById(R.id.iv_camera_done).isShown(), 10000);
            tap(activity.findViewById(R.id.iv_camera_done));
        }
        waitFor(activity::isFinishing, 10000);
        return activity;
    }

    /**
     * The screen's background recording starts on its own thread; a user spends long enough on a
     * screen for it to be running before leaving.
     */
    static void waitForRecording() throws Exception {
        Field current = MeltevelApplication.class.getDeclaredField("audioRecorder");
        current.setAccessible(true);
        Field recorder = AudioRecorder.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        waitFor(() -> {
            try {
                return current.get(null) != null && recorder.get(current.get(null)) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 10000);
    }

    /**
     * The way through the form of the case the intent opens (BG2001 from the assigned cases
     * unless given): screen 2 (a typed value, the residence type: the client's value copied in when
     * there is one, else picked; a photo for the field), step 3 (one photo), screen 4 (remarks);
     * the case ends queued for upload and the app goes home.
     */
    void fillAndQueueCase() throws Exception {
        fillAndQueueCase(continueAssignedCase());
    }

    void fillAndQueueCase(Intent open) throws Exception {
        BGVNewCaseStep2Activity screen2 = Robolectric.buildActivity(BGVNewCaseStep2Activity.class, open).setup().get();
        ((EditText) screen2.findViewById(41)).setText("21");
        View copy = screen2.findViewById(42 + 600000).findViewById(R.id.copy);
        if (copy.isShown()) {
            copy.performClick();
        } else {
            ((MaterialSpinner) screen2.findViewById(42)).setSelection(2);
        }
        screen2.findViewById(41 + 3000000).performClick();
        Intent cameraIntent = shadowOf(screen2).getNextStartedActivity();
        assertEquals(CameraActivityBGV.class.getName(), cameraIntent.getComponent().getClassName());
        Activity camera = shoot(CameraActivityBGV.class, cameraIntent, true);
        shadowOf(screen2).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        waitForRecording();
        tap(screen2.findViewById(R.id.btnSubmit));
        waitFor(() -> shadowOf(screen2).peekNextStartedActivity() != null, 10000);

        Intent step3Intent = shadowOf(screen2).getNextStartedActivity();
        assertEquals(BGVNewCaseStep3Activity.class.getName(), step3Intent.getComponent().getClassName());
        BGVNewCaseStep3Activity step3 = Robolectric.buildActivity(BGVNewCaseStep3Activity.class, step3Intent).setup().get();
        tap(step3.<ViewGroup>findViewById(R.id.step3_images).getChildAt(0));
        Intent photo = shadowOf(step3).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), photo.getComponent().getClassName());
        shoot(CameraActivity.class, photo, false);
        waitForRecording();
        tap(step3.findViewById(R.id.step3_next));
        waitFor(() -> shadowOf(step3).peekNextStartedActivity() != null, 10000);

        Intent screen4Intent = shadowOf(step3).getNextStartedActivity();
        assertEquals("screen4", screen4Intent.getStringExtra("fromscreen"));
        BGVNewCaseStep2Activity screen4 = Robolectric.buildActivity(BGVNewCaseStep2Activity.class, screen4Intent).setup().get();
        ((EditText) screen4.findViewById(51)).setText("Neighbours confirm the address");
        waitForRecording();
        tap(screen4.findViewById(R.id.btnSubmit));
        waitFor(() -> shadowOf(screen4).peekNextStartedActivity() != null, 10000);
        assertEquals(HomeActivity.class.getName(), shadowOf(screen4).getNextStartedActivity().getComponent().getClassName());
    }

    /** The way up for the queued case: the background service uploads it until the server holds it for review. */
    void uploadQueuedCase(String caseId) throws Exception {
        uploadQueuedCase(caseId, () -> Robolectric.buildService(MyService.class, new Intent(context, MyService.class).setAction("start")).create().startCommand(0, 0));
    }

    /** The same, started by the given uploader. */
    void uploadQueuedCase(String caseId, Runnable uploader) throws Exception {
        MeltevelDao dao = LocalDB.getInstance(context).getDb().meltevelDao();
        // the microphone's stand-in writes no file: an empty recording takes its place
        for (CaseImages image : dao.getBGVCaseImagesAudio(caseId)) {
            new File(image.getImage_path()).createNewFile();
        }
        uploader.run();
        waitFor(() -> "review".equals(server.caseById(caseId).get("state").getAsString()), 60000);
        waitFor(() -> dao.getAllSynCases(Pref.getIn().getEmp_id(), "bgv").isEmpty(), 10000);
    }
}
