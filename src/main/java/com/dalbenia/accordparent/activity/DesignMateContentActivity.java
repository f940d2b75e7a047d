package com.dalbenia.accordparent.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** The learning screen: the student's subscribed course packs ("To" = Subscribed) or all of them. */
public class DesignMateContentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Learning");
        TextView list = new TextView(this);
        list.setPadding(32, 32, 32, 32);
        list.setText("Subscribed".equals(getIntent().getStringExtra("To")) ? "Subscribed course packs" : "All course packs");
        setContentView(list);
    }
}
