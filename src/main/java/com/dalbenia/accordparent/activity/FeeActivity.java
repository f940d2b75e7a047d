package com.dalbenia.accordparent.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The fee module's entry: the dues of all the student's fee accounts (FeeAccountId 0). */
public class FeeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, FeeDueDetailsActivity.class).putExtra("FeeAccountId", 0));
        finish();
    }
}
