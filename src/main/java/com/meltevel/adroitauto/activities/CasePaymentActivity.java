/*
 * Hosts a payment gateway page in a WebView and returns the page's outcome to the calling
 * activity. onCreate reads the case fee, ids and gateway URL from the extras. setUpWebViewClient
 * then enables JavaScript, exposes WebAppInterface under the name AndroidFunction and loads the
 * URL. The page reports its result by calling paymentResponse with a JSON string, which is copied
 * into a result intent before the activity finishes. Back asks for confirmation and can abandon
 * the payment by going to the home screen, while the toolbar arrow closes at once.
 */
package com.meltevel.adroitauto.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.OnSingleClickListener;
import com.meltevel.adroitauto.utils.Utility;

import org.json.JSONObject;

public class CasePaymentActivity extends AppCompatActivity {
    /**
     * case_fee starts empty, so the result carries a fee only when the caller passed a non-empty
     * one.
     */
    String case_fee="", case_id, order_id, gateway_url;
    private WebView payment_wv;
    String TAG = "CasePaymentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.setLocale(this);
        setContentView(R.layout.activity_case_payment);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView header = toolbar.findViewById(R.id.header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // From API 23 the theme-aware getColor overload is used; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white,CasePaymentActivity.this.getTheme()));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        }
        // The light status bar flag draws the status bar icons dark, so they stay visible on the
        // white bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        header.setText(getResources().getString(R.string.collect_payment));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            case_fee = bundle.getString("case_fee");
            case_id = bundle.getString("case_id");
            order_id = bundle.getString("order_id");
            gateway_url = bundle.getString("gateway_url");
        }
        setUpWebViewClient();

        // The arrow closes without the confirmation that Back shows. It destroys the WebView first
        // and sets no result.
        toolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (payment_wv != null) {
                    payment_wv.destroy();
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        backAlert();
    }

    /**
     * btn_close abandons the payment: it destroys the WebView and opens the guest or regular home
     * screen, depending on the stored login type, in a new task that clears the current one.
     * btn_ok only dismisses the dialog, so the payment page stays open.
     */
    public void backAlert() {
        final Bt_Dialog alertDialog = new Bt_Dialog(CasePaymentActivity.this);
        alertDialog.setdata(true, getString(R.string.alert_title), getString(R.string.do_you_want_go_back), getResources().getString(R.string.ok), getResources().getString(R.string.dialog_continue));
        alertDialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!isFinishing()) {
                    alertDialog.dismiss();
                }
                if (payment_wv != null) {
                    payment_wv.destroy();
                }
                Intent intent;
                if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                    intent = new Intent(CasePaymentActivity.this, com.meltevel.adroitauto.guestuser.HomeActivity.class);
                } else {
                    intent = new Intent(CasePaymentActivity.this, HomeActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                finish();
            }
        });
        alertDialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!isFinishing()) {
                    alertDialog.dismiss();
                }
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }
    private void setUpWebViewClient() {
        payment_wv = findViewById(R.id.payment_wv);
        WebSettings mWebSettings = payment_wv.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);

        // The interface is registered before loadUrl, so the gateway page's scripts can reach
        // AndroidFunction.
        payment_wv.addJavascriptInterface(new WebAppInterface(this), "AndroidFunction");
        payment_wv.loadUrl(gateway_url);
        payment_wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // URLs containing response_info.php show a payment-loading message and are
                // excluded from the dismiss in onPageFinished. On that page the loader stays up
                // until paymentResponse or onReceivedError closes it.
                if (!url.contains("response_info.php")) {
                    Utility.showProgressDialog_Loader(CasePaymentActivity.this, getString(R.string.pls_wait), "");
                } else {
                    Utility.showProgressDialog_Loader(CasePaymentActivity.this, getString(R.string.payment_loading), "");
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!url.contains("response_info.php")) {
                    Utility.dismissDialog_Loader(CasePaymentActivity.this);
                }
                super.onPageFinished(view, url);
            }

            // Called for failed loads, including sub-resources on newer API levels, and dismisses
            // the loader so it does not stay on screen.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Utility.dismissDialog_Loader(CasePaymentActivity.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                payment_wv.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }
        /**
         * Called from page JavaScript as AndroidFunction.paymentResponse(json). Missing status or
         * info keys become empty strings, and an empty status leaves the result intent without
         * extras. This method always sets RESULT_OK, so the caller must read the status extra to
         * tell outcomes apart. For example, {"status":"success","info":"ref1"} returns status
         * success and info ref1, plus case_fee if one was given.
         */
        @JavascriptInterface
        public void paymentResponse(final String data) {
            Intent intent = new Intent();
            Utility.dismissDialog_Loader(CasePaymentActivity.this);
            try {
                JSONObject response = new JSONObject(data);
                String status = "", info = "";
                if (response.has("status")) {
                    status = response.getString("status");
                }
                if (response.has("info")) {
                    info = response.getString("info");
                }
                try {
                    if (!status.equalsIgnoreCase("")) {
                        intent.putExtra("status", status);
                        intent.putExtra("info", info);
                        if (!case_fee.equalsIgnoreCase("")) {
                            intent.putExtra("case_fee", case_fee);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } catch (Exception e) {
                intent.putExtra("status", "failure");
                intent.putExtra("info", e.getLocalizedMessage());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
