/*
 * Returns true for every URL, so following a link never makes the web view navigate away from the
 * content it was loaded with.
 */
package com.mirodor.classmate.zuoyeben.ui.answer;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class UrlBlockingWebViewClient extends WebViewClient {
    final AnswerActivity activity;

    UrlBlockingWebViewClient(AnswerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 阻止跳转
        return true;
    }
}
