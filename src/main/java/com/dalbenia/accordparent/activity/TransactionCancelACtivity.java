/*
 * Payment-cancelled screen. Its OK button closes it, and when the ToActivity extra is "feedetails"
 * it also rebuilds the fee dues screen first.
 */
package com.dalbenia.accordparent.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Tells the parent the payment did not go through; OK goes back to the screen ToActivity names. */
public class TransactionCancelACtivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_cancel);
        getSupportActionBar().setTitle("Payment");
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            // A missing extra compares unequal, so OK then only finishes. For "feedetails", the
            // open fee dues screen is closed, and FeeActivity reopens it for fee account 0, so the
            // dues are loaded anew.
            if ("feedetails".equals(getIntent().getStringExtra("ToActivity"))) {
                if (FeeDueDetailsActivity.getInstance() != null) {
                    FeeDueDetailsActivity.getInstance().finish();
                }
                startActivity(new Intent(this, FeeActivity.class));
            }
            finish();
        });
    }
}
