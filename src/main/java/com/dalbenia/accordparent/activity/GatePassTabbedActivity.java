package com.dalbenia.accordparent.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The screen of gate passes; its module is not part of this code. */
public class GatePassTabbedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Gate Pass");
    }
}
