package com.dalbenia.accordparent.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The screen of the school store; its module is not part of this code. */
public class SchoolStoreHomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("School Store");
    }
}
