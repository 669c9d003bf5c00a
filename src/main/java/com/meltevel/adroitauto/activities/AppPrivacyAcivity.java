package com.meltevel.adroitauto.activities;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.utils.LocaleManager;

/**
 * The drawer's privacy policy (extra from="privacy") or payment policy (from="payment"), as the
 * login and home answers stored them: a link is opened, anything else is shown as HTML.
 */
public class AppPrivacyAcivity extends BaseActivity {

    @Override
    protected int getLayoutResourceId() {
        LocaleManager.setLocale(this);
        return R.layout.activity_app_privacy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String policy = "payment".equalsIgnoreCase(getIntent().getStringExtra("from"))
                ? Pref.getIn().getPayment_policy() : Pref.getIn().getPrivacy_policy();
        WebView webView = findViewById(R.id.privacy_web);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (view.getUrl() != null && view.getUrl().startsWith("http")) {
                    header.setText(title);
                }
            }
        });
        if (policy != null && policy.trim().startsWith("http")) {
            webView.loadUrl(policy.trim());
        } else {
            webView.loadDataWithBaseURL(null, policy == null ? "" : policy, "text/html", "UTF-8", null);
        }
    }
}
