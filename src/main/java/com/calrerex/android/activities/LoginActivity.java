/*
 * Three buttons drive the screen. Sign-in hands control to openComingFrom once the auth task
 * succeeds. Account creation checks the trimmed name before calling the auth service, then writes
 * two profile values before moving on. The third button opens the report screen tagged
 * "problem_login". Both intent extras are read once in onCreate and kept in fields, so the later
 * asynchronous callbacks can route without reading the intent again.
 */
package com.calrerex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calrerex.android.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Signs an account in, or creates one, then opens the screen the "comingfrom" extra names, handing the
 * optional "extra" on under that screen's key. A new account first gets its profile name and app
 * language written and goes through OnBoardingActivity.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * The views are read only when a button is clicked, so whatever is typed at that moment is
     * used.
     */
    private EditText Email, Password, Name;
    private String comingfrom, extra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        comingfrom = getIntent().getStringExtra("comingfrom");
        extra = getIntent().getStringExtra("extra");
        Email = findViewById(R.id.email);
        Password = findViewById(R.id.password);
        Name = findViewById(R.id.name);

        // Passing this activity as the listener's first argument scopes the callback to the
        // activity, so it is dropped once the activity stops.
        findViewById(R.id.sign_in).setOnClickListener(v -> FirebaseAuth.getInstance()
                .signInWithEmailAndPassword(Email.getText().toString(), Password.getText().toString())
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        openComingFrom();
                    } else {
                        // The auth service's own error text is shown as it stands, and the typed
                        // fields keep their values for another try.
                        Toast.makeText(this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }));

        findViewById(R.id.create_account).setOnClickListener(v -> {
            String name = Name.getText().toString().trim();
            // An empty or all-whitespace name stops here, before any auth account exists, so no
            // account is created without a name to store.
            if (name.isEmpty()) {
                Toast.makeText(this, R.string.enter_name, Toast.LENGTH_LONG).show();
                return;
            }
            FirebaseAuth.getInstance()
                    .createUserWithEmailAndPassword(Email.getText().toString(), Password.getText().toString())
                    .addOnCompleteListener(this, task -> {
                        if (!task.isSuccessful()) {
                            Toast.makeText(this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // A successful create leaves the new user signed in, so the current user
                        // is the account just made.
                        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        DatabaseReference profile = FirebaseDatabase.getInstance("https://app-database.example/").getReference().child(uid).child("MyProfile");
                        // The name write is not waited on. Only the language write's success moves
                        // on, so if that write fails the user stays on this screen.
                        profile.child("Name").setValue(name);
                        profile.child("AppLang").setValue(getString(R.string.english_language)).addOnSuccessListener(unused -> {
                            startActivity(new Intent(this, OnBoardingActivity.class));
                            // Finishing keeps the login screen off the back stack.
                            finish();
                        });
                    });
        });

        findViewById(R.id.problem_login).setOnClickListener(v -> {
            Intent problem = new Intent(this, FeedBackContactReportActivity.class);
            problem.putExtra("comingfrom", "problem_login");
            startActivity(problem);
        });
    }

    /**
     * Each known screen gets extra under its own key: "bug", "chemical" or "vegetable". NewsFeed
     * gets none. Calling equals on the literal lets a null or unknown comingfrom fall through to
     * LandingActivity, so "LandingActivity" itself lands there by the default branch.
     */
    private void openComingFrom() {
        Intent next;
        if ("BugDetailsActivity".equals(comingfrom)) {
            next = new Intent(this, BugDetailsActivity.class).putExtra("bug", extra);
        } else if ("ChemicalDetailsActivity".equals(comingfrom)) {
            next = new Intent(this, ChemicalDetailsActivity.class).putExtra("chemical", extra);
        } else if ("CropDetailsActivity".equals(comingfrom)) {
            next = new Intent(this, CropDetailsActivity.class).putExtra("vegetable", extra);
        } else if ("NewsFeed".equals(comingfrom)) {
            next = new Intent(this, NewsFeed.class);
        } else {
            next = new Intent(this, LandingActivity.class);
        }
        startActivity(next);
        finish();
    }
}
