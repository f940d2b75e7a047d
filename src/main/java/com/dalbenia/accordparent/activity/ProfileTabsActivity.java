package com.dalbenia.accordparent.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The screen of the student's profile; its module is not part of this code. */
public class ProfileTabsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Profile");
    }
}
