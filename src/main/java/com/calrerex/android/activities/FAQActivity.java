/*
 * Shows the FAQ screen by inflating the activity_faq layout, with no further behaviour of its own.
 */
package com.calrerex.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calrerex.android.R;

public class FAQActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
    }
}
