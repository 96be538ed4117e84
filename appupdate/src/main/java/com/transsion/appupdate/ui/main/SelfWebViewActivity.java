/*
 * Shows the page named by the "url" extra in a WebView; cid and cv are read only for the log line.
 */
package com.transsion.appupdate.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.transsion.appupdate.R;
import com.transsion.common.log.CS;

/**
 * The app's own page for a link ad opened as "webView": shows the extra "url"; "cid" and "cv" name
 * the creative that was clicked.
 */
public class SelfWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_web_view);
        String url = getIntent().getStringExtra("url");
        // An absent cid or cv, or one put with another type, reads as 0.
        CS.log.d("TMS_SERVER", "SelfWebViewActivity cid:" + getIntent().getIntExtra("cid", 0)
                + " cv:" + getIntent().getLongExtra("cv", 0L) + " url:" + url);
        WebView webView = findViewById(R.id.web_view);
        // Without a WebViewClient, a followed link would be handed to another app instead of
        // loading here.
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
