package com.mirodor.classmate.zuoyeben.ui.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirodor.classmate.zuoyeben.common.AppUtils;

/**
 * Shows the server page given in the extra {@code url}. Links stay in the view while their host is
 * the school's ({@link AppUtils#isHostAllowed}); any other link is not followed.
 */
public class WebViewActivity extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.syncLanguage(this);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true: the link is handled here, so a host outside the school's is not loaded
                return !AppUtils.isHostAllowed(url, WebViewActivity.this);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
