package com.meltevel.adroitauto.entry;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.guestuser.HomeActivity;
import com.meltevel.adroitauto.utils.Bt_Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** An agent asks from the drawer for their account to be deleted (advisor_deletion_request). */
public class DeleteAccountTest extends JobTest {

    @Test
    public void agentRequestsAccountDeletion() throws Exception {
        HomeActivity home = Login.home(Login.asAgent("AGENT1", "pass123"), HomeActivity.class).get();
        waitFor(() -> received("guestloadallcities"), 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        home.findViewById(R.id.delete_account).performClick();
        Bt_Dialog confirm = (Bt_Dialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.delete_account_title), confirm.tv_title.getText().toString());
        confirm.btn_ok.performClick();

        waitFor(() -> !server.records("deletion_requests").isEmpty(), 10000);
        JsonObject request = server.records("deletion_requests").get(0);
        assertEquals("201", request.get("employee_id").getAsString());
        assertEquals("9000000003", request.get("mobile").getAsString());
        String title = home.getString(R.string.menu_delete_account);
        waitFor(() -> answer(title) != null, 5000);
        assertTrue(answer(title).tv_desc.getText().toString().startsWith("Your request to delete the account is received"));
        assertTrue(Pref.getIn().getUserLoginStatus());
    }

    private static Bt_Dialog answer(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof Bt_Dialog && d.isShowing() && title.equals(((Bt_Dialog) d).tv_title.getText().toString())) {
                return (Bt_Dialog) d;
            }
        }
        return null;
    }

    private boolean received(String action) {
        for (JsonObject r : server.records("received")) {
            if (action.equals(r.get("action").getAsString())) {
                return true;
            }
        }
        return false;
    }
}
