package com.meltevel.adroitauto.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.CasePaymentActivity;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.NewCaseStep4Activity;
import com.meltevel.adroitauto.db.LocalDB;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Step 4 form, the fee check, the fee taken in cash or paid online, the case queued for upload. */
public class Step4Test extends CaseTest {

    private NewCaseStep4Activity step4;
    private String caseId;

    /** Steps 1 to 3 of a case whose customer pays: step 4 opens. */
    private void openStep4() throws Exception {
        Devices.install();
        logInAndSync("EXEC1");
        Intent toStep4 = Step3Test.captureStep3(Step2Test.fillStep2(submitStep1(fillStep1("KA03XY4321", 1))));
        caseId = toStep4.getStringExtra("case_id");
        step4 = Robolectric.buildActivity(NewCaseStep4Activity.class, toStep4).setup().get();
        Forms.idle(300);
    }

    /** Step 4 filled (with the accessories ticked, if any) and submitted: returns the fee sheet. */
    private Dialog feeSheet(String... accessories) throws Exception {
        openStep4();
        Forms.pick(step4, 32, "Scratched");
        if (accessories.length > 0) {
            step4.findViewById(34).performClick();
            Dialog pick = Forms.dialog();
            RecyclerView list = pick.findViewById(R.id.list_spinner_make_selection);
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1000, list.getMeasuredHeight());
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView row = list.getChildAt(i).findViewById(R.id.text);
                if (Arrays.asList(accessories).contains(row.getText().toString())) row.performClick();
            }
            pick.findViewById(R.id.btn_apply).performClick();
        }
        step4.findViewById(R.id.submit).performClick();
        Forms.idle(1000);
        Dialog fee = Forms.dialog();
        ((EditText) fee.findViewById(R.id.mobile_no)).setText("9876543210");
        ((EditText) fee.findViewById(R.id.email)).setText("owner@example.com");
        return fee;
    }

    /** Waits for the screen step 4 opens last and checks the case was queued on the device. */
    private void homeAndQueued() {
        Intent home = null;
        for (int i = 0; i < 30 && home == null; i++) {
            Forms.idle(300);
            home = shadowOf(step4).getNextStartedActivity();
        }
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertNotNull(LocalDB.getInstance(context).getDb().meltevelDao().getCaseFromSyncTableByCaseID(caseId, "101"));
    }

    @Test
    public void cashFeeThenQueuedForUpload() throws Exception {
        Dialog fee = feeSheet();
        fee.findViewById(R.id.radio_fee_cash).performClick();
        ((EditText) fee.findViewById(R.id.remarks)).setText("Rs 500 cash received");
        fee.findViewById(R.id.btn_continue).performClick();

        homeAndQueued();
        JsonObject onServer = server.caseById(caseId);
        assertEquals("y", onServer.get("paid").getAsString());
        assertEquals("cash", onServer.get("payment_type").getAsString());
    }

    /** An optional multiselect's picks are saved with the case. */
    @Test
    public void optionalAccessoriesSavedWithTheCase() throws Exception {
        Dialog fee = feeSheet("Sunroof");
        fee.findViewById(R.id.radio_fee_cash).performClick();
        ((EditText) fee.findViewById(R.id.remarks)).setText("Rs 500 cash received");
        fee.findViewById(R.id.btn_continue).performClick();

        homeAndQueued();
        String saved = LocalDB.getInstance(context).getDb().meltevelDao().getCaseByCaseid(caseId, "101").getField_values();
        assertTrue(saved, saved.contains("\"34\":{\"value\":\"Sunroof\"}"));
    }

    /** A "dependent" rule gives the child dropdown the rule's values. */
    @Test
    public void repaintedShowsThePartsToPick() throws Exception {
        openStep4();
        Forms.pick(step4, 35, "Repainted");
        assertEquals(View.VISIBLE, step4.findViewById(600036).getVisibility());
        Forms.pick(step4, 36, "Bonnet");
    }

    /** The customer pays on the gateway's page (the stand-in's /pay/) in CasePaymentActivity's web view. */
    @Test
    public void onlineFeeOnThePaymentPageThenQueued() throws Exception {
        Dialog fee = feeSheet();
        fee.findViewById(R.id.radio_fee_online).performClick();
        fee.findViewById(R.id.btn_continue).performClick();
        ShadowActivity.IntentForResult toPay = shadowOf(step4).getNextStartedActivityForResult();
        assertEquals(CasePaymentActivity.class.getName(), toPay.intent.getComponent().getClassName());
        CasePaymentActivity pay = Robolectric.buildActivity(CasePaymentActivity.class, toPay.intent).setup().get();
        WebView page = pay.findViewById(R.id.payment_wv);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:8765/pay/"));

        // the web view shows the page, the customer taps Pay (its form posts back) and the answer's script
        // hands the result to the app's "AndroidFunction" interface
        assertTrue(load(url, false).contains("<button type='submit'>Pay</button>"));
        String answer = load(url, true);
        String result = answer.substring(answer.indexOf("JSON.stringify(") + "JSON.stringify(".length(), answer.indexOf("));</script>"));
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidFunction");
        Method paymentResponse = bridge.getClass().getMethod("paymentResponse", String.class);
        paymentResponse.setAccessible(true);
        paymentResponse.invoke(bridge, new JSONObject(result).toString());
        assertTrue(pay.isFinishing());
        shadowOf(step4).receiveResult(toPay.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());

        homeAndQueued();
        JsonObject onServer = server.caseById(caseId);
        assertEquals("y", onServer.get("paid").getAsString());
        assertEquals("online", onServer.get("payment_type").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    private static String load(String url, boolean post) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setRequestMethod(post ? "POST" : "GET");
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
