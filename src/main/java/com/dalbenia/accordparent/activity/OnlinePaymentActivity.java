package com.dalbenia.accordparent.activity;

/** The payment gateway's hosted page (PayOnlineUrl) in a web view. */
public class OnlinePaymentActivity extends WebViewActivity {

    @Override
    protected String pageTitle() {
        return "Online Payment";
    }

    @Override
    protected String pageUrl() {
        return getIntent().getStringExtra("PayOnlineUrl");
    }
}
