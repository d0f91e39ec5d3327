/*
 * Keeps the question WebView on its local page: shouldOverrideUrlLoading returns true for every
 * URL, so clicked links are not loaded.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.correct;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 拦截题目页面内的链接跳转
 *
 */
final class QuestionWebViewClient extends WebViewClient {

    final QuestionDetailActivity activity;

    QuestionWebViewClient(QuestionDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 返回true，不加载任何链接
        return true;
    }
}
