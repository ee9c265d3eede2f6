/*
 * Two independent reads start in onCreate. One fills the owner's name. The other, if someone is
 * signed in, reads that viewer's ShowField choice and only then calls loadField. Without a
 * signed-in viewer, loadField runs at once with null. loadField reads the owner's paid fields,
 * picks one, and builds two lists from the same image dates. The loader animation plays from
 * onCreate until that last read returns.
 */
package com.calrerex.android.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.calrerex.android.R;
import com.calrerex.android.adapters.SingleUserMonitoredFieldsDetailsRecyclerViewAdapter;
import com.calrerex.android.adapters.SingleUserSatelliteImagesComparisonRecyclerViewAdapter;
import com.calrerex.android.javaclasses.BottomBar;
import com.calrerex.android.javaclasses.Language;
import com.calrerex.android.recyclerviews.SingleUserMonitoredFieldsRecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One farmer's field as others see it: the field the signed-in user chose
 * (<me>/Profile2/ShowField) among the fields of the owner named by the "uid" extra, else the
 * owner's first field, with its NDVI images and its true-colour images side by side.
 */
public class MonitoredFieldDetails extends AppCompatActivity {

    private LottieAnimationView lottieAnimationViewLoad;
    private RecyclerView singleUserRecyclerView, comparisonRecyclerView;
    private TextView fieldOwner, fieldAddress;
    /**
     * uid is the signed-in viewer, or null. fieldUID is the owner whose field is shown, and it is
     * the path segment for both the name read and the fields read.
     */
    private String uid, fieldUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitored_field_details);

        Language.apply(getBaseContext());

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null)
            uid = currentUser.getUid();
        fieldUID = getIntent().getStringExtra("uid");

        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);
        lottieAnimationViewLoad.playAnimation();

        fieldOwner = findViewById(R.id.field_owner);
        fieldAddress = findViewById(R.id.field_address);
        singleUserRecyclerView = findViewById(R.id.single_user_satellite_images_recycler_view);
        singleUserRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        comparisonRecyclerView = findViewById(R.id.satellite_images_comparison_recycler_view);
        // The comparison list scrolls horizontally, so its images sit side by side.
        comparisonRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        BottomBar.setUp(this);

        FirebaseDatabase profileDatabase = FirebaseDatabase.getInstance("https://YOUR-PROFILE-DATABASE.firebaseio.com/");
        // This read only sets the owner label, so it can finish before or after the field reads. A
        // missing name leaves the label as the layout had it.
        profileDatabase.getReference().child(fieldUID).child("MyProfile").child("Name").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null)
                    fieldOwner.setText(dataSnapshot.getValue().toString());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        // A signed-out viewer has no stored choice, so the owner's first field is shown.
        if (uid == null) {
            loadField(null);
            return;
        }
        profileDatabase.getReference().child(uid).child("Profile2").child("ShowField").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A viewer who never chose a field passes null, with the same outcome as being
                // signed out.
                loadField(dataSnapshot.getValue() != null ? dataSnapshot.getValue().toString() : null);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * A chosen field is kept only if the owner has a field with that key. Otherwise whichever key
     * the JSON iterator yields first is shown. For example, showField "F2" against owner fields
     * "F1" and "F3" shows the first key yielded.
     */
    private void loadField(final String showField) {
        FirebaseDatabase.getInstance("https://YOUR_FIELDS_DATABASE.firebaseio.com/").getReference()
                .child("PaidMonitoredFields").child("PMF").child(fieldUID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The loader is stopped before the empty check, so it also stops when the owner
                // has no fields.
                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility(View.GONE);
                if (dataSnapshot.getValue() == null)
                    return;
                try {
                    JSONObject fields = new JSONObject(new Gson().toJson(dataSnapshot.getValue()));
                    String fieldID = showField != null && fields.has(showField) ? showField : fields.keys().next();
                    JSONObject field = fields.getJSONObject(fieldID);
                    // FieldDescription is preferred. FieldAddress is the fallback, and an empty
                    // label results when neither is present.
                    fieldAddress.setText(field.optString("FieldDescription", field.optString("FieldAddress")));

                    List<SingleUserMonitoredFieldsRecyclerView> ndviImages = new ArrayList<>();
                    List<SingleUserMonitoredFieldsRecyclerView> trueColourImages = new ArrayList<>();
                    // Each date adds one row to each list, so both lists have the same length and
                    // order. The rows differ only in "ndvi" versus "tci".
                    for (String date : LandingActivity.imageDates(field)) {
                        ndviImages.add(new SingleUserMonitoredFieldsRecyclerView(date, fieldID, "ndvi", new Dialog(MonitoredFieldDetails.this), fieldUID));
                        trueColourImages.add(new SingleUserMonitoredFieldsRecyclerView(date, fieldID, "tci", new Dialog(MonitoredFieldDetails.this), fieldUID));
                    }
                    singleUserRecyclerView.setAdapter(new SingleUserMonitoredFieldsDetailsRecyclerViewAdapter(ndviImages, getApplicationContext()));
                    comparisonRecyclerView.setAdapter(new SingleUserSatelliteImagesComparisonRecyclerViewAdapter(trueColourImages, getApplicationContext()));
                } catch (JSONException e) {
                    // A malformed field is only logged. The lists stay unset, while the loader is
                    // already hidden.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
}
