/*
 * Loads the terms of service text once from the "TermsOfService" node of a Firebase Realtime
 * Database and shows it in a TextView.
 */
package com.calrerex.android.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calrerex.android.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class TermsOfServicesActivity extends AppCompatActivity {

    private TextView termsOfServiceText;
    private DatabaseReference databaseReference;
    private String tos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_of_services);

        termsOfServiceText = findViewById(R.id.terms_of_service_text);

        databaseReference = FirebaseDatabase.getInstance("https://realtime-db.example/").getReference();

        // A single-value listener reads the node once and then detaches, so later edits to the
        // node do not reach a screen that is already open.
        databaseReference.child("TermsOfService").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                tos = (String) dataSnapshot.getValue();

                // A missing node yields null and leaves the layout's default text in place; a
                // cancelled read does the same, since onCancelled does nothing.
                if(tos!=null){
                    termsOfServiceText.setText(tos);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
