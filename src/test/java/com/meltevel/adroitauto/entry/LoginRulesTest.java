package com.meltevel.adroitauto.entry;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.intro.IntroActivity;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.utils.Bt_Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The rules of the password login: a user with no category chooses one; refused logins leave the user logged out; "remember me" outlives a logout. */
public class LoginRulesTest extends JobTest {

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

    @Test
    public void rememberedUserIsFilledInAfterLogout() throws Exception {
        LoginActivityNew login = Login.openScreen().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("EXEC1");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("pass123");
        ((CheckBox) login.findViewById(R.id.cb_remember)).setChecked(true);
        login.findViewById(R.id.btn_submit).performClick();
        HomeActivity home = Login.home(Login.nextActivity(login, 15000)).get();
        waitFor(() -> server.records("received").stream().anyMatch(r -> "language_sync".equals(r.get("action").getAsString())), 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.logout).performClick();
        ((Bt_Dialog) ShadowDialog.getLatestDialog()).btn_ok.performClick();

        Intent next = Login.nextActivity(home, 10000);
        LoginActivityNew again = Robolectric.buildActivity(LoginActivityNew.class, next).setup().get();
        // the remembered login is in the form once the opening animation has run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((CheckBox) again.findViewById(R.id.cb_remember)).isChecked());
        assertEquals("EXEC1", ((EditText) again.findViewById(R.id.et_username)).getText().toString());
        assertEquals("pass123", ((EditText) again.findViewById(R.id.et_pwd)).getText().toString());
        assertFalse(Pref.getIn().getUserLoginStatus());
    }

    private static LoginActivityNew submit(String username, String password) {
        LoginActivityNew login = Login.openScreen().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_submit).performClick();
        return login;
    }

    static Bt_Dialog alert() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof Bt_Dialog && d.isShowing()) {
                return (Bt_Dialog) d;
            }
        }
        return null;
    }
}
