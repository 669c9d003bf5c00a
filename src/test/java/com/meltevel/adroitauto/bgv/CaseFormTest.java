package com.meltevel.adroitauto.bgv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep2Activity;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep3Activity;
import com.meltevel.adroitauto.activities.bgv.camera.CameraActivityBGV;
import com.meltevel.adroitauto.camera2.CameraActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.MeltevelDao;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BGVCreateCase;
import com.meltevel.adroitauto.db.models.CaseImages;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 40: the BGV form (screen 2 with a photo for a field, step 3 photos, screen 4), recorded in
 * the background per screen, ending queued for upload.
 */
public class CaseFormTest extends BgvTest {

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

    @Test
    public void formStepsEndQueuedWithPhotosAndAudio() throws Exception {
        Intent open = continueAssignedCase();
        BGVNewCaseStep2Activity screen2 = Robolectric.buildActivity(BGVNewCaseStep2Activity.class, open).setup().get();
        ((EditText) screen2.findViewById(41)).setText("21");
        // the client's value for the residence type is copied in
        screen2.findViewById(42 + 600000).findViewById(R.id.copy).performClick();
        screen2.findViewById(41 + 3000000).performClick();
        Intent cameraIntent = shadowOf(screen2).getNextStartedActivity();
        assertEquals(CameraActivityBGV.class.getName(), cameraIntent.getComponent().getClassName());
        Activity camera = shoot(CameraActivityBGV.class, cameraIntent, true);
        shadowOf(screen2).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        tap(screen2.findViewById(R.id.btnSubmit));
        waitFor(() -> shadowOf(screen2).peekNextStartedActivity() != null, 10000);

        Intent step3Intent = shadowOf(screen2).getNextStartedActivity();
        assertEquals(BGVNewCaseStep3Activity.class.getName(), step3Intent.getComponent().getClassName());
        BGVNewCaseStep3Activity step3 = Robolectric.buildActivity(BGVNewCaseStep3Activity.class, step3Intent).setup().get();
        tap(step3.<android.view.ViewGroup>findViewById(R.id.step3_images).getChildAt(0));
        Intent photo = shadowOf(step3).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), photo.getComponent().getClassName());
        shoot(CameraActivity.class, photo, false);
        tap(step3.findViewById(R.id.step3_next));
        waitFor(() -> shadowOf(step3).peekNextStartedActivity() != null, 10000);

        Intent screen4Intent = shadowOf(step3).getNextStartedActivity();
        assertEquals("screen4", screen4Intent.getStringExtra("fromscreen"));
        BGVNewCaseStep2Activity screen4 = Robolectric.buildActivity(BGVNewCaseStep2Activity.class, screen4Intent).setup().get();
        ((EditText) screen4.findViewById(51)).setText("Neighbours confirm the address");
        tap(screen4.findViewById(R.id.btnSubmit));
        waitFor(() -> shadowOf(screen4).peekNextStartedActivity() != null, 10000);
        assertEquals(HomeActivity.class.getName(), shadowOf(screen4).getNextStartedActivity().getComponent().getClassName());

        MeltevelDao dao = LocalDB.getInstance(context).getDb().meltevelDao();
        String emp = Pref.getIn().getEmp_id();
        BGVCreateCase row = dao.getBGVCaseByCaseid("BG2001", emp);
        assertEquals("4", row.getSteps());
        assertTrue(row.getField_values_new(), row.getField_values_new().contains("Rented"));
        assertTrue(row.getField_values_new(), row.getField_values_new().contains("Neighbours confirm the address"));
        assertEquals("bgv", dao.getAllSynCases(emp, "bgv").get(0).getLogin_type());
        List<String> tags = new ArrayList<>();
        for (CaseImages image : dao.getBGVCaseImages("BG2001")) {
            assertTrue(image.getImage_path().contains("/BGV/onlineflow/folder_" + row.getRowid() + "/"));
            // a field's photo is tagged with its own path, a step-3 photo with its slot id
            tags.add(image.getImage_tag().equals(image.getImage_path()) ? "field photo" : image.getImage_tag());
        }
        assertEquals(List.of("field photo", "Audio", "611", "Audio", "Audio"), tags);
        // the three recordings (screens 2, 3 and 4) travel as the hidden "Background" block
        for (String id : new String[]{"999999991", "999999992", "999999993"}) {
            assertTrue(row.getTemplate_data().contains("\"id\":\"" + id + "\""));
        }
    }
}
