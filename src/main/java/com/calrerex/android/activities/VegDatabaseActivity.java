package com.calrerex.android.activities;

import androidx.appcompat.app.AppCompatActivity;

public class VegDatabaseActivity extends AppCompatActivity {
}
