package com.calrerex.android.activities;

import androidx.appcompat.app.AppCompatActivity;

public class CreatePost extends AppCompatActivity {
}
