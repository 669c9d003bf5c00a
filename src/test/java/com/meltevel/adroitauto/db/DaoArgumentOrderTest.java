package com.meltevel.adroitauto.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meltevel.adroitauto.db.models.BGVCreateCase;
import com.meltevel.adroitauto.db.models.BusinessType;
import com.meltevel.adroitauto.db.models.CapturedImages;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.db.models.LinkImages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The DAO updates are called with the arguments in the order their callers use (quoted from the
 * calling code), and each value must land in the column the caller means.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoArgumentOrderTest {
    private static final String EMP = "E1";
    private LocalDB localDB;
    private MeltevelDao dao;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().deleteDatabase("MELTEVEL_DB");
        localDB = new LocalDB(RuntimeEnvironment.getApplication());
        dao = localDB.getDb().meltevelDao();
    }

    private int newCase(String caseId) {
        CreateCase c = new CreateCase();
        c.setUser_id(EMP);
        c.setCase_id(caseId);
        c.setStatus("1");
        c.setSteps("1");
        return (int) dao.insertCase(c);
    }

    @Test
    public void caseRowUpdatesReachTheirColumns() {
        int rowid = newCase("");
        // SaveOffline.updateCaseScreen / MyService.updateFromOffline
        dao.updateCaseOffline("{fv}", "{td}", "2", "01-01-2024 10:00:00", "C1", rowid, "n", true, true, false, false, EMP);
        CreateCase c = dao.getCase(rowid, EMP);
        assertEquals("C1", c.getCase_id());
        assertEquals("2", c.getSteps());
        assertEquals("n", c.getImg_status());
        assertEquals("01-01-2024 10:00:00", c.getU_date());
        assertEquals("{fv}", c.getField_values());
        assertTrue(c.isScreen_2_flag());

        // MyService.createCaseId (with case_auto_id), both DAO names
        dao.updateCaseOfflineCaseAutoID("{fv}", "{td}", "3", "d3", "C1", "77", rowid, "y", true, true, true, false, EMP);
        c = dao.getCase(rowid, EMP);
        assertEquals("77", c.getOffline_id());
        assertEquals("3", c.getSteps());
        assertEquals("y", c.getImg_status());
        dao.updateCaseOffline("{fv}", "{td}", "3", "d3", "C1", "78", rowid, "n", true, true, true, false, EMP);
        assertEquals("78", dao.getCase(rowid, EMP).getOffline_id());

        // SaveOffline (submitted_at, screen_4_data) and NewCaseStep2Activity (qc, screen_2_data)
        dao.updateCaseOffline("{fv}", "{td}", "4", "d4", "C1", rowid, "n", true, true, true, true, EMP, "s4", "{s4}");
        c = dao.getCase(rowid, EMP);
        assertEquals("4", c.getSteps());
        assertEquals("s4", c.getSubmit_initiated_at());
        assertEquals("{s4}", c.getScreen_4_data());
        dao.updateCaseOffline("Q1", "{qv}", "{fv}", "{td}", "2", "d2", "C1", rowid, "n", true, true, false, false, EMP, "s2", "{s2}");
        c = dao.getCase(rowid, EMP);
        assertEquals("Q1", c.getQc_template_id());
        assertEquals("{qv}", c.getQc_template_values());
        assertEquals("s2", c.getSubmit_initiated_at());
        assertEquals("{s2}", c.getScreen_2_data());

        // updateCaseOfflineByCaseId, 11, 13 and 15 arguments (SaveOffline, NewCaseStep2Activity)
        dao.updateCaseOfflineByCaseId("{a}", "{td}", "3", "d5", "C1", "n", true, true, true, false, EMP);
        assertEquals("{a}", dao.getCaseByCaseid("C1", EMP).getField_values());
        dao.updateCaseOfflineByCaseId("{b}", "{td}", "4", "d6", "C1", "n", true, true, true, true, EMP, "s6", "{s6}");
        c = dao.getCaseByCaseid("C1", EMP);
        assertEquals("4", c.getSteps());
        assertEquals("s6", c.getSubmit_initiated_at());
        assertEquals("{s6}", c.getScreen_4_data());
        dao.updateCaseOfflineByCaseId("Q2", "{qv2}", "{c}", "{td}", "2", "d7", "C1", "n", true, true, false, false, EMP, "s7", "{s7}");
        c = dao.getCaseByCaseid("C1", EMP);
        assertEquals("Q2", c.getQc_template_id());
        assertEquals("{s7}", c.getScreen_2_data());
        assertEquals("d7", c.getU_date());

        // one-column updates, each as its callers pass the values
        dao.updateCaseSecondaryID(rowid + "", "SEC1");
        dao.updateCaseSteps("18", EMP, "d8", rowid);
        dao.updateCaseFeeStatus("C1", "y");
        dao.updateNotifyDateWithCaseId("C1", "d9");
        dao.updateCase("C1", "{vahan}", EMP);
        dao.updateCasedTempalateData("C1", "{tpl}", "T9");
        dao.updateCaseAppointment("C1", "2024-02-02 10:00:00");
        dao.updateXpressCaseMode("direct_case", rowid + "", "d10");
        c = dao.getCase(rowid, EMP);
        assertEquals("SEC1", c.getSecondary_case_id());
        assertEquals("18", c.getSteps());
        assertEquals("y", dao.getCaseFeeStatus("C1"));
        assertEquals("d9", c.getNotify_date());
        assertEquals("{vahan}", dao.getVahanData(rowid + ""));
        assertEquals("{tpl}", c.getTemplate_data());
        assertEquals("T9", c.getTemplate_id());
        assertEquals("2024-02-02 10:00:00", c.getAppointmentDateTime());
        assertEquals("direct_case", c.getFrom_mode());
        assertEquals("d10", c.getSubmit_initiated_at());

        // HomeActivity: getMnovaCases(emp_id, proposal_id)
        CreateCase mnova = new CreateCase();
        mnova.setUser_id(EMP);
        mnova.setProposal_id("P1");
        dao.insertCase(mnova);
        assertNotNull(dao.getMnovaCases(EMP, "P1"));
    }

    @Test
    public void bgvCaseUpdatesReachTheirColumns() {
        BGVCreateCase b = new BGVCreateCase();
        b.setUser_id(EMP);
        b.setCase_id("B1");
        dao.insertBGVCase(b);
        // BGVNewCaseStep2Activity, PendingFragment
        dao.updateBGVCaseOffline("2", "d1", "B1", "n", true, false, false, false, EMP, "s1");
        BGVCreateCase r = dao.getBGVCase("B1", EMP);
        assertEquals("2", r.getSteps());
        assertEquals("n", r.getImg_status());
        assertEquals("s1", r.getSubmit_initiated_at());
        // MyService, bgv OfflineFragment
        dao.updateBGVCaseOffline("{fv}", "{td}", "4", "d2", "B1", "y", true, true, true, true, EMP, "s2");
        r = dao.getBGVCase("B1", EMP);
        assertEquals("{fv}", r.getField_values_new());
        assertEquals("4", r.getSteps());
        assertEquals("y", r.getImg_status());
        // BGVNewCaseStep2Activity with the QC template
        dao.updateBGVCaseOffline("Q1", "{qv}", "{fv3}", "{td}", "3", "d3", "B1", "n", true, true, true, false, EMP, "s3");
        r = dao.getBGVCase("B1", EMP);
        assertEquals("Q1", r.getQc_template_id());
        assertEquals("3", r.getSteps());
        assertEquals("s3", r.getSubmit_initiated_at());
        dao.updateBGVCaseTempalateData("B1", "{tpl}", "T1");
        r = dao.getBGVCase("B1", EMP);
        assertEquals("{tpl}", r.getTemplate_data());
        assertEquals("T1", r.getTemplate_id());
    }

    @Test
    public void mediaAndFolderUpdatesReachTheirRows() {
        CapturedImages img = new CapturedImages();
        img.setReg_no("MH01");
        img.setImage_path("/f/a.jpg");
        dao.insertCapturedImage(img);
        // FolderSyncService / MyService: (reg_no, path, uploaded[, compressType, filesize])
        dao.updateCapturedImage("MH01", "/f/a.jpg", "c");
        assertEquals("c", dao.getCapturedImagesDataByPath("/f/a.jpg").getUploaded());
        dao.updateCapturedImage("MH01", "/f/a.jpg", "y", "medium", "1234");
        CapturedImages got = dao.getCapturedImagesDataByPath("/f/a.jpg");
        assertEquals("y", got.getUploaded());
        assertEquals("medium", got.getCompress_type());
        assertEquals("1234", got.getFile_size());

        CaseImages ci = new CaseImages();
        ci.setCase_row_id("MH01");
        ci.setImage_path("/f/b.jpg");
        dao.insertCaseImages(ci);
        dao.updateCaseImageData("MH01", "/f/b.jpg", "c");
        assertEquals("c", dao.getCaseImagesDataByPath("/f/b.jpg").getUploaded());

        Folder folder = new Folder();
        folder.setFoldername("MH01");
        folder.setFolderpath("/f");
        dao.insertFolder(folder);
        LinkImages link = new LinkImages();
        link.setFoldername("MH01");
        link.setImage_path("/f/a.jpg");
        List<LinkImages> links = new ArrayList<>();
        links.add(link);
        dao.insertAllLinkingImages(links);
        // MyService direct case: (reg_no, case_id); then the upload: (case_id, path, uploaded)
        dao.updatefolderImageLinkSyncbyCaseid("MH01", "C5");
        dao.updateLinkedImages("MH01", "C5");
        assertEquals("C5", dao.getFolder("MH01").getCase_id());
        assertEquals(1, dao.getlinkedImages("C5").size());
        dao.updateLinkedImages("C5", "/f/a.jpg", "y");
        assertEquals(0, dao.getlinkedImages("C5").size());

        // ImageLinkingActivity: (is_linked, folderName, case_id); FolderSyncService: (is_sync, name, completed)
        dao.updatefolderImageLinkSync("2", "MH01", "C6");
        dao.updatefolderSync("3", "MH01", "y");
        // OfflineVideoActivity: (date, folder, folder path, "Y")
        dao.updateFolder("d1", "MH01", "/f", "Y");
        Folder f = dao.getFolder("MH01");
        assertEquals("2", f.getIs_linked());
        assertEquals("C6", f.getCase_id());
        assertEquals("3", f.getIs_sync());
        assertEquals("y", f.getSync_completed());
        assertEquals("d1", f.getUpdated_at());
        assertEquals("Y", f.getImage_captured());
    }

    @Test
    public void serviceTypesAreLookedUpForTheChosenClientAndBusiness() {
        Pref.getIn().setEmp_id(EMP);
        List<BusinessType> rows = new ArrayList<>();
        rows.add(businessType(EMP, "login", "B1", "Retail", "S1", "Valuation"));
        rows.add(businessType("CL1", "branchuser", "B1", "Retail", "S1", "Valuation"));
        rows.add(businessType("CL1", "branchuser", "B2", "Fleet", "S2", "Repossession"));
        dao.insertAllBusinessType(rows);
        final List<List<BusinessType>> got = new ArrayList<>();
        GetBusinessType callback = new GetBusinessType() {
            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onSuccess(List<BusinessType> list) {
                got.add(list);
            }
        };
        // NewCaseStep1Activity: getBusinessType(client_id, from, business_id, service_id, from_user, ...)
        localDB.getBusinessType("CL1", 1, "B1", "", "branchuser", callback);
        localDB.getBusinessType("CL1", 2, "B1", "S1", "branchuser", callback);
        for (int i = 0; i < 100 && got.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertEquals(2, got.size());
        for (List<BusinessType> list : got) {
            assertEquals(1, list.size());
            assertEquals("S1", list.get(0).getServicetype_id());
        }
    }

    private static BusinessType businessType(String client, String from, String bId, String bName, String sId, String sName) {
        BusinessType t = new BusinessType();
        t.setClient_id(client);
        t.setUser_from(from);
        t.setBusiness_id(bId);
        t.setBusiness_name(bName);
        t.setServicetype_id(sId);
        t.setServicetype_name(sName);
        return t;
    }
}
