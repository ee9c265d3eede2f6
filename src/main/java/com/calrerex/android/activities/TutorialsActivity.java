/*
 * Shows the static tutorials layout; the screen has no logic beyond inflating it.
 */
package com.calrerex.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calrerex.android.R;

public class TutorialsActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorials);
    }
}
