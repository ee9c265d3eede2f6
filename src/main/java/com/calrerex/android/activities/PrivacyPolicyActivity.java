/*
 * Shows privacy policy text read once from the database's top-level PrivacyPolicy node.
 */
package com.calrerex.android.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.calrerex.android.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private TextView privacyPolicyText;
    private String privacyPolicy;
    private DatabaseReference databaseReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        privacyPolicyText = findViewById(R.id.privacy_policy_text);

        FirebaseDatabase db = FirebaseDatabase.getInstance("https://YOUR_PROJECT_ID.firebaseio.com/");
        databaseReference = db.getReference();

        databaseReference.child("PrivacyPolicy").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The node must hold a string; any other value type fails this cast.
                privacyPolicy = (String)dataSnapshot.getValue();

                // A missing node gives null, which leaves the layout's own text in place.
                if(privacyPolicy!=null){
                    privacyPolicyText.setText(privacyPolicy);
                }

            }

            // A cancelled read leaves the text unchanged.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }
}
