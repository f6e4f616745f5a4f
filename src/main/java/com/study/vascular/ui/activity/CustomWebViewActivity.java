/*
 * Opens a single web page in a WebView titled with the given text. start packs the title and url
 * into the intent, parseIntent reads them back, and initViews loads the url.
 */
package com.study.vascular.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;

/**
 * Shows one web page (an article, type 1, or an agreement, type 2) under its title.
 */
public class CustomWebViewActivity extends BaseActivity {
    private String title;
    private String url;

    public static void start(Context context, String title, String url, int type) {
        Intent intent = new Intent(context, CustomWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // Starting from a context that is not an Activity, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void parseIntent(Intent intent) {
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
    }

    @Override
    public void initViews() {
        setTitleText(title);
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
