/*
 * Each row only starts another screen and expects no result back. Feedback and contact share
 * FeedBackContactReportActivity and are told apart by the comingfrom extra, "feedback" or
 * "contactus".
 */
package com.calrerex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.calrerex.android.R;
import com.calrerex.android.javaclasses.BottomBar;
import com.calrerex.android.javaclasses.Language;

/**
 * The settings hub: feedback, contact, FAQ, tutorials, policies, and an admin-code box that opens
 * AdministrativeActivity.
 */
public class MyProfileActivity extends AppCompatActivity {

    private EditText AdminCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        Language.apply(getBaseContext());

        BottomBar.setUp(this);

        findViewById(R.id.feedback).setOnClickListener(v -> startActivity(new Intent(this, FeedBackContactReportActivity.class).putExtra("comingfrom", "feedback")));
        findViewById(R.id.contact_us).setOnClickListener(v -> startActivity(new Intent(this, FeedBackContactReportActivity.class).putExtra("comingfrom", "contactus")));
        findViewById(R.id.faq).setOnClickListener(v -> startActivity(new Intent(this, FAQActivity.class)));
        findViewById(R.id.tutorials).setOnClickListener(v -> startActivity(new Intent(this, TutorialsActivity.class)));
        findViewById(R.id.languages_tutorial).setOnClickListener(v -> startActivity(new Intent(this, SetLanguagesTutorial.class)));
        findViewById(R.id.privacy_policy).setOnClickListener(v -> startActivity(new Intent(this, PrivacyPolicyActivity.class)));
        findViewById(R.id.terms_of_service).setOnClickListener(v -> startActivity(new Intent(this, TermsOfServicesActivity.class)));

        AdminCode = findViewById(R.id.admin_code);
        // The typed text is read at click time and passed under "admin_code". This screen opens
        // AdministrativeActivity whatever was typed, empty text included.
        findViewById(R.id.open_admin).setOnClickListener(v -> startActivity(new Intent(this, AdministrativeActivity.class).putExtra("admin_code", AdminCode.getText().toString())));
    }
}
