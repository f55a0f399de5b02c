/*
 * Opens a WebView with JavaScript enabled and loads the address passed in the "URL" intent extra.
 */
package com.selvolix.VJcms.ui.News;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.mycmsproject.R;

/**
 * Shows the page named by the "URL" extra (a carousel item of type 3).
 */
public class CustomKvs extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_kvs);
        WebView webView = (WebView) findViewById(R.id.custom_kvs_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, link clicks load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
