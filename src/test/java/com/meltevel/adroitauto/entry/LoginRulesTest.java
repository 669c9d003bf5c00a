package com.meltevel.adroitauto.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.intro.IntroActivity;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.utils.Bt_Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rules of job 4's login: a user with no category chooses one; refused logins leave the user logged out. */
public class LoginRulesTest extends EntryJob {

    @Test
    public void userWithoutCategoryChoosesBackgroundVerification() throws Exception {
        LoginActivityNew login = submit("DUAL1", "pass123");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.rb_bg_verify) != null, 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_bg_verify).performClick();

        Intent next = Login.nextActivity(login, 5000);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Pref.getIn().isBGVVuser());
        assertEquals("105", Pref.getIn().getEmp_id());
    }

    @Test
    public void userWithoutAccessIsRefused() throws Exception {
        LoginActivityNew login = submit("BLOCKED1", "pass123");
        waitFor(() -> alert() != null, 10000);

        assertEquals(login.getString(R.string.login_no_access_to_this_user), alert().tv_desc.getText().toString());
        assertNull(Login.nextActivity(login, 500));
        assertFalse(Pref.getIn().getUserLoginStatus());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivityNew login = submit("EXEC1", "wrong");
        waitFor(() -> alert() != null, 10000);

        assertEquals("Wrong username or password.", alert().tv_desc.getText().toString());
        assertNull(Login.nextActivity(login, 500));
        assertFalse(Pref.getIn().getUserLoginStatus());
    }

    private static LoginActivityNew submit(String username, String password) {
        LoginActivityNew login = Login.openScreen().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_submit).performClick();
        return login;
    }

    private static Bt_Dialog alert() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof Bt_Dialog && d.isShowing()) {
                return (Bt_Dialog) d;
            }
        }
        return null;
    }
}
