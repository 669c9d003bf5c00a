/*
 * Lets the user pick one of five languages on a selection screen, marking the chosen label with a
 * check icon and saving the choice only when the proceed button is tapped. Each label's click
 * handler sets the shared lang field and then calls changeSelectLang to move the check. Before any
 * tap, onCreate restores the saved language from Pref so the matching label starts checked. All
 * clicks go through OnSingleClickListener, which drops taps that arrive too soon after the
 * previous one.
 */
package com.meltevel.adroitauto.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.Pref;

public class MultiLanguageActivity extends Activity {

    MeltevelApplication app;

    Button btnProceed;
    TextView tvEnglish, tvHindi, tvTelugu, tvBengali, versionNum, tvTamil;

    /**
     * Holds the code that proceed will save; it stays "en" unless a label is tapped or a saved
     * value matches, so English is the default.
     */
    String lang = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MeltevelApplication) getApplication();
        setContentView(R.layout.multi_language_screen);

        versionNum = (TextView) findViewById(R.id.tv_app_version);
        tvTamil = (TextView) findViewById(R.id.tvTamil);
        tvBengali = (TextView) findViewById(R.id.tvBengali);
        tvTelugu = (TextView) findViewById(R.id.tvTelugu);
        tvHindi = (TextView) findViewById(R.id.tvHindi);
        tvEnglish = (TextView) findViewById(R.id.tvEnglish);
        btnProceed = (Button) findViewById(R.id.btnProceed);


        tvBengali.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                lang = "bengali";
                changeSelectLang(v);
            }
        });
        tvTelugu.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                lang = "te";
                changeSelectLang(v);
            }
        });
        tvEnglish.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                lang = "en";
                changeSelectLang(v);
            }
        });
        tvTamil.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                lang = "tamil";
                changeSelectLang(v);
            }
        });

        tvHindi.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                lang = "hi";
                changeSelectLang(v);
            }
        });

        // Persists lang only here, then opens the login screen with a slide animation; this
        // activity is not finished, so it remains on the back stack.
        btnProceed.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Pref.getIn().setLang(lang);
                startActivity(new Intent(MultiLanguageActivity.this, LoginActivityNew.class));
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            }
        });
        // The suffix depends on the base string resource: containing "testadroit3" adds stage,
        // otherwise containing "uat" adds uat, otherwise the plain label stays.
        versionNum.setText("Version 9.0.3");
        if (getResources().getString(R.string.base).contains("testadroit3")) {
            versionNum.setText("Version 9.0.3 stage");
        } else if (getResources().getString(R.string.base).contains("uat")) {
            versionNum.setText("Version 9.0.3 uat");
        }

        // If the stored code matches none of the five, lang keeps its "en" default but no label
        // gets a check.
        if (Pref.getIn().getLang().equalsIgnoreCase("hi")){
            lang = "hi";
            changeSelectLang(tvHindi);
        } else if (Pref.getIn().getLang().equalsIgnoreCase("en")){
            lang = "en";
            changeSelectLang(tvEnglish);
        } else if(Pref.getIn().getLang().equalsIgnoreCase("te")){
            lang = "te";
            changeSelectLang(tvTelugu);
        } else if (Pref.getIn().getLang().equalsIgnoreCase("bengali")){
            lang = "bengali";
            changeSelectLang(tvBengali);
        }else if (Pref.getIn().getLang().equalsIgnoreCase("tamil")){
            lang = "tamil";
            changeSelectLang(tvTamil);
        }
    }

    /**
     * Clears all five labels before setting the icon in the top drawable slot, so exactly one
     * label is marked; tv must be a TextView or the cast throws.
     */
    public void changeSelectLang(View tv) {
        tvEnglish.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvBengali.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvTelugu.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvHindi.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvTamil.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        ((TextView) tv).setCompoundDrawablesWithIntrinsicBounds
                (null, getResources().getDrawable(R.drawable.ic_check), null, null);
    }

    public abstract class OnSingleClickListener implements View.OnClickListener {

        private static final long MIN_CLICK_INTERVAL = 800;
        /**
         * Kept per listener instance, so each view is debounced on its own; it starts at 0, so the
         * first tap passes once uptime exceeds 800 ms.
         */
        private long mLastClickTime;

        @Override
        public final void onClick(View v) {

            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // Updated before the check, so ignored taps also restart the window: taps at 1000,
            // 1500 and 2200 ms give gaps of 500 and 700, and both later taps are dropped.
            mLastClickTime = currentClickTime;

            // ignore clicks that follow the previous one too quickly
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }

        public abstract void onSingleClick(View v);
    }
}
