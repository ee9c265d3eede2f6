package com.calrerex.android.activities;

import androidx.appcompat.app.AppCompatActivity;

public class PublicProfileActivity extends AppCompatActivity {
}
