package com.meltevel.adroitauto.bgv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep2Activity;
import com.meltevel.adroitauto.customviews.MaterialSpinner;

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
 * The BGV form (screen 2 with a photo for a field, step 3 photos, screen 4), recorded in
 * the background per screen, ending queued for upload.
 */
public class CaseFormTest extends BgvTest {

    @Test
    public void formStepsEndQueuedWithPhotosAndAudio() throws Exception {
        fillAndQueueCase();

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

    /** Screen 2 stays while a mandatory field is empty, marks it, and saves nothing. */
    @Test
    public void emptyMandatoryFieldsKeepTheForm() throws Exception {
        BGVNewCaseStep2Activity screen2 = Robolectric.buildActivity(BGVNewCaseStep2Activity.class, continueAssignedCase()).setup().get();
        tap(screen2.findViewById(R.id.btnSubmit));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TextUtils.isEmpty(((TextInputLayout) screen2.findViewById(41 + 200000)).getError()));
        assertFalse(TextUtils.isEmpty(((MaterialSpinner) screen2.findViewById(42)).getError()));
        assertNull(shadowOf(screen2).getNextStartedActivity());
        assertEquals("1", LocalDB.getInstance(context).getDb().meltevelDao().getBGVCaseByCaseid("BG2001", Pref.getIn().getEmp_id()).getSteps());
    }
}
