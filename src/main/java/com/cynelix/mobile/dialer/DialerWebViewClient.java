/*
 * Manages the dialer's ad web view: each link load is handed to the system as a view intent
 * instead of loading inside the view, and the view is made visible when a page finishes unless an
 * error was reported first.
 */
package com.cynelix.mobile.dialer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class DialerWebViewClient extends WebViewClient {

    private final DialerActivity activity;

    /**
     * Starts true; once any load error sets it false it stays false for this client, so the view
     * is not shown again.
     */
    private boolean pageOk = true;

    DialerWebViewClient(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView v, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        activity.startActivity(i);
        return true;
    }

    @Override
    public final void onPageFinished(WebView v, String url) {
        if (pageOk) {
            activity.adWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        pageOk = false;
    }
}
