package com.meltevel.adroitauto.entry;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.SignUpActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.utils.Bt_Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** An agent registers from the login screen (advisor_signup_form, guestloadallcities, advisor_signup). */
public class SignUpTest extends JobTest {

    @Test
    public void agentRegisters() throws Exception {
        LoginActivityNew login = Login.openScreen().get();
        ((LinearLayout) login.findViewById(R.id.ll_group)).getChildAt(1).performClick();
        login.findViewById(R.id.ll_register).performClick();
        Intent form = Login.nextActivity(login, 10000);
        assertEquals(SignUpActivity.class.getName(), form.getComponent().getClassName());
        waitFor(() -> LocalDB.getInstance(context).getDb().meltevelDao().getCityCount() == 3, 5000);

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, form).setup().get();
        // the form's views carry the ids of the server's fields: 1 name, 2 mobile, 3 email, 4 state, 5 city
        ((EditText) signUp.findViewById(1)).setText("Mohan Rao");
        ((EditText) signUp.findViewById(2)).setText("9811122233");
        ((EditText) signUp.findViewById(3)).setText("mohan@example.com");
        AutoCompleteTextView state = signUp.findViewById(4);
        waitFor(() -> state.getAdapter() != null && state.getAdapter().getCount() == 3, 5000);
        state.getOnItemClickListener().onItemClick(null, null, 1, 1);
        AutoCompleteTextView city = signUp.findViewById(5);
        waitFor(() -> city.getAdapter().getCount() == 3, 5000);
        city.getOnItemClickListener().onItemClick(null, null, 2, 2);
        ((CheckBox) signUp.findViewById(R.id.ll2).findViewWithTag("3")).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        signUp.findViewById(R.id.submit).performClick();

        waitFor(() -> !server.records("signups").isEmpty(), 10000);
        JsonObject agent = server.records("signups").get(0);
        assertEquals("Mohan", agent.get("first_name").getAsString());
        assertEquals("9811122233", agent.get("mobile").getAsString());
        assertEquals("1", agent.get("state").getAsString());
        assertEquals("2", agent.get("city").getAsString());
        assertEquals("1", agent.get("business_type").getAsString());
        assertEquals("3", agent.get("service_type").getAsString());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Bt_Dialog, 5000);
        Bt_Dialog done = (Bt_Dialog) ShadowDialog.getLatestDialog();
        assertTrue(done.tv_desc.getText().toString().startsWith("Registration done"));
        done.btn_ok.performClick();
        assertTrue(signUp.isFinishing());
    }
}
