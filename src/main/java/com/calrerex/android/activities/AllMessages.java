package com.calrerex.android.activities;

import androidx.appcompat.app.AppCompatActivity;

public class AllMessages extends AppCompatActivity {
}
