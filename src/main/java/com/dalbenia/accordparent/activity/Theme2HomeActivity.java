package com.dalbenia.accordparent.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The app's home screen. */
public class Theme2HomeActivity extends AppCompatActivity {
    public static Activity mActivityObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityObj = this;
    }
}
