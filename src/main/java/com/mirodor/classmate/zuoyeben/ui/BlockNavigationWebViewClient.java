/*
 * WebView client for the browse screen; returning true from the URL-loading hook means the WebView
 * never loads a link the page tries to follow.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BlockNavigationWebViewClient extends WebViewClient {
    final BrowseActivity activity;

    BlockNavigationWebViewClient(BrowseActivity BrowseActivity) {
        this.activity = BrowseActivity;
    }

    // Blocks every navigation away from the loaded content
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return true;
    }
}
