/*
 * Shows a web page in a WebView under an action-bar title. onCreate asks pageTitle and pageUrl for
 * both, so a subclass changes the page by overriding these two methods instead of onCreate.
 */
package com.dalbenia.accordparent.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/** A web page (URL) in a web view, under its title (Title). */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getSupportActionBar().setTitle(pageTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links tapped in the page load inside this view instead of
        // going to a separate browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl());
    }

    /**
     * Hook read in onCreate. By default it returns the Title extra (and pageUrl the URL extra);
     * subclasses such as OnlinePaymentActivity return their own.
     */
    protected String pageTitle() {
        return getIntent().getStringExtra("Title");
    }

    protected String pageUrl() {
        return getIntent().getStringExtra("URL");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
