package com.meltevel.adroitauto.db;

import static org.junit.Assert.assertEquals;

import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.db.models.Table_Cases;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The queries the uploaders (MyService, CaseSyncWorker, FolderSyncService, ConnectivityReceiver)
 * take their work from.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncQueueQueriesTest {
    private static final String EMP = "Q7";
    private MeltevelDao dao;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().deleteDatabase("MELTEVEL_DB");
        dao = new LocalDB(RuntimeEnvironment.getApplication()).getDb().meltevelDao();
    }

    @Test
    public void caseQueuePicksTheUsersRowsOfItsLoginType() {
        queue(EMP, "101", "normal");
        queue(EMP, "102", "bgv");
        queue("OTHER", "103", "normal");
        List<Table_Cases> normal = dao.getAllSynCases(EMP, "normal");
        assertEquals(1, normal.size());
        assertEquals("101", normal.get(0).getCase_initial_rowid());
        assertEquals(1, dao.getAllSynCases(EMP, "bgv").size());

        // once the server gives the case an id, the queue row is found by it
        dao.updateCaseOffline("C101", "101", EMP);
        assertEquals("101", dao.getCaseFromSyncTableByCaseID("C101", EMP).getCase_initial_rowid());
        dao.deleteRowFromCasesTable("101", EMP);
        assertEquals(0, dao.getAllSynCases(EMP, "normal").size());

        // the offline list holds the user's submitted (status 1, steps 4) cases only
        addCase(EMP, "1", "4", "P1");
        addCase(EMP, "1", "2", "P1");
        addCase(EMP, "1", "4", "P2");
        addCase("OTHER", "1", "4", "P1");
        assertEquals(2, dao.getOfflineCases(EMP).size());
        assertEquals(2, dao.getOfflineCustomerCases(EMP).size());
        assertEquals(1, dao.getOfflineCasesMnova(EMP, "P1").size());
        assertEquals(1, dao.getCIPCases(EMP).size());
    }

    @Test
    public void folderQueuePicksFoldersToSyncOrLink() {
        folder("F_SYNC", "2", "1");
        folder("F_LINK", "1", "2");
        folder("F_DONE", "3", "1");
        folder("F_NEW", "1", "1");
        List<Folder> pending = dao.getAllFolder("2");
        assertEquals(2, pending.size());
        for (Folder f : pending) {
            assertEquals(true, f.getFoldername().equals("F_SYNC") || f.getFoldername().equals("F_LINK"));
        }
        List<Folder> synced = dao.getSyncdFolder("3");
        assertEquals(1, synced.size());
        assertEquals("F_DONE", synced.get(0).getFoldername());

        // a finished sync takes the folder out of the queue
        dao.updatefolderSync("3", "F_SYNC", "y");
        dao.updatefolderImageLinkSync("3", "F_LINK");
        assertEquals(0, dao.getAllFolder("2").size());
    }

    private void queue(String emp, String rowid, String loginType) {
        Table_Cases t = new Table_Cases();
        t.setEmp_id(emp);
        t.setCase_initial_rowid(rowid);
        t.setLogin_type(loginType);
        dao.insertTable_Cases(t);
    }

    private void addCase(String emp, String status, String steps, String proposal) {
        CreateCase c = new CreateCase();
        c.setUser_id(emp);
        c.setStatus(status);
        c.setSteps(steps);
        c.setProposal_id(proposal);
        dao.insertCase(c);
    }

    private void folder(String name, String isSync, String isLinked) {
        Folder f = new Folder();
        f.setFoldername(name);
        f.setIs_sync(isSync);
        f.setIs_linked(isLinked);
        dao.insertFolder(f);
    }
}
