/*
 * Home screen for a signed-in user; without one it opens LoginActivity and finishes. A single read
 * of PaidMonitoredFields/PMF/<uid> lists the fields, and only then is a listener attached to
 * Profile2/ShowField, because that listener's fallback needs myFields. Every ShowField change
 * calls showField. It rereads that field, rebuilds the crop grid and the satellite image list, and
 * asks the cloud function for the crop list so addOtherCrops can append the crops the field lacks.
 * showField also sets shownField and shownFieldID, which the polygons button passes on.
 */
package com.calrerex.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.calrerex.android.R;
import com.calrerex.android.adapters.FieldCropsRecyclerViewAdapter;
import com.calrerex.android.adapters.FieldsRecyclerViewAdapter;
import com.calrerex.android.adapters.MonitoredFieldsDetailsRecyclerViewAdapter;
import com.calrerex.android.javaclasses.BottomBar;
import com.calrerex.android.javaclasses.CloudFunctionQuery;
import com.calrerex.android.javaclasses.Language;
import com.calrerex.android.recyclerviews.FieldCropsRecyclerView;
import com.calrerex.android.recyclerviews.FieldsRecyclerView;
import com.calrerex.android.recyclerviews.MonitoredFieldsRecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home: the signed-in user's monitored fields, and the crops and satellite images of the field
 * shown (<uid>/Profile2/ShowField, else the first field).
 */
public class LandingActivity extends AppCompatActivity {

    private LottieAnimationView lottieAnimationViewLoad;
    private RecyclerView fieldsRecyclerView, fieldCropsRecyclerView, satelliteImagesRecyclerView;
    /**
     * shownFieldID and shownField are set together in showField and stay null until the first
     * field loads.
     */
    private String uid, shownFieldID;
    /**
     * myFields holds the user's whole fields node and is used to check that a ShowField value
     * names an existing field.
     */
    private JSONObject myFields, shownField;
    /**
     * The calrerex.cloud_function system property overrides this address; without it the default
     * is used.
     */
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://cloud-functions.example/POST_HTTP_RESPONSE");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        Language.apply(getBaseContext());

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // The return stops setup, so a signed-out visit sets up no views or listeners.
        if (currentUser == null) {
            Intent intent = new Intent(LandingActivity.this, LoginActivity.class);
            intent.putExtra("comingfrom", "LandingActivity");
            startActivity(intent);
            finish();
            return;
        }
        uid = currentUser.getUid();

        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);
        lottieAnimationViewLoad.playAnimation();

        fieldsRecyclerView = findViewById(R.id.fields_recycler_view);
        fieldsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        fieldCropsRecyclerView = findViewById(R.id.field_crops_recycler_view);
        // Crops show three per row in a vertical staggered grid.
        fieldCropsRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        satelliteImagesRecyclerView = findViewById(R.id.satellite_images_recycler_view);
        satelliteImagesRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        BottomBar.setUp(this);

        findViewById(R.id.open_database).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LandingActivity.this, DatabaseActivity.class));
            }
        });
        findViewById(R.id.all_paid_fields).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LandingActivity.this, AllPaidMonitoredFields.class));
            }
        });
        findViewById(R.id.my_farmers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LandingActivity.this, FarmersOfAnExpert.class));
            }
        });
        findViewById(R.id.add_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LandingActivity.this, OnDemandGoogleMapsActivity.class);
                intent.putExtra("monitoring_type", "automated_monitoring");
                startActivity(intent);
            }
        });

        // The polygons screen draws the shown field's outline and reads its polygons
        findViewById(R.id.open_polygons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No field has loaded yet, so there is nothing to pass and the tap is ignored.
                if (shownField == null)
                    return;
                Intent intent = new Intent(LandingActivity.this, PolygonSelectionActivity.class);
                intent.putExtra("fieldID", shownFieldID);
                intent.putExtra("fieldUID", uid);
                // A missing Coordinates or SensedDays value is sent as the text {}.
                intent.putExtra("fieldCoordinates", shownField.optString("Coordinates", "{}"));
                intent.putExtra("sensedDays", shownField.optString("SensedDays", "{}"));
                startActivity(intent);
            }
        });

        // Read once, so fields added later appear only when the screen is created again. The
        // fields and the ShowField value live in two different database instances.
        FirebaseDatabase.getInstance("https://YOUR_FIELDS_DATABASE.firebaseio.com/").getReference()
                .child("PaidMonitoredFields").child("PMF").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility(View.GONE);
                // With no fields the loader is still hidden, but no list or ShowField listener is
                // set up.
                if (dataSnapshot.getValue() == null)
                    return;
                try {
                    // Gson turns the map tree from the snapshot into JSON text that org.json can
                    // walk.
                    myFields = new JSONObject(new Gson().toJson(dataSnapshot.getValue()));
                    List<FieldsRecyclerView> fieldsRecyclerViews = new ArrayList<>();
                    Iterator<String> keys = myFields.keys();
                    while (keys.hasNext()) {
                        String fieldID = keys.next();
                        JSONObject field = myFields.getJSONObject(fieldID);
                        // A description the owner wrote is shown in place of the address
                        fieldsRecyclerViews.add(new FieldsRecyclerView(field.optString("FieldDescription", field.optString("FieldAddress")), fieldID, uid));
                    }
                    fieldsRecyclerView.setAdapter(new FieldsRecyclerViewAdapter(fieldsRecyclerViews, getApplicationContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure the ShowField listener is never attached.
                    return;
                }

                // The rows write ShowField when tapped; each change shows that field
                FirebaseDatabase.getInstance("https://YOUR-PROFILE-DATABASE.firebaseio.com/").getReference()
                        .child(uid).child("Profile2").child("ShowField").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A ShowField that names no field in myFields, or is absent, falls back to
                        // the first key. A node with a value has at least one child, so that key
                        // exists.
                        if (dataSnapshot.getValue() != null && myFields.has(dataSnapshot.getValue().toString()))
                            showField(dataSnapshot.getValue().toString());
                        else
                            showField(myFields.keys().next());
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Reads the field again, so crops toggled earlier show as they are stored, and lists its crops
     * (then the database's other crops, unpicked) and its NDVI images, newest first.
     */
    private void showField(final String fieldID) {
        FirebaseDatabase.getInstance("https://YOUR_FIELDS_DATABASE.firebaseio.com/").getReference()
                .child("PaidMonitoredFields").child("PMF").child(uid).child(fieldID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null)
                    return;
                try {
                    // Set only once the field has been read, so a field that is gone leaves the
                    // previous one shown.
                    shownFieldID = fieldID;
                    shownField = new JSONObject(new Gson().toJson(dataSnapshot.getValue()));

                    List<FieldCropsRecyclerView> fieldCropsRecyclerViews = new ArrayList<>();
                    JSONObject crops = shownField.optJSONObject("FieldCrops");
                    // A field without FieldCrops gets an empty grid, and crops stays null when
                    // passed to addOtherCrops.
                    Iterator<String> cropKeys = crops != null ? crops.keys() : Collections.<String>emptyIterator();
                    while (cropKeys.hasNext())
                        fieldCropsRecyclerViews.add(new FieldCropsRecyclerView(cropKeys.next(), fieldID, uid, 1));
                    // The adapter is attached before the crop list request, so addOtherCrops has
                    // an adapter to notify when it appends.
                    fieldCropsRecyclerView.setAdapter(new FieldCropsRecyclerViewAdapter(fieldCropsRecyclerViews, getApplicationContext()));
                    // send takes a function from response text to Runnable. Here that Runnable
                    // appends to this call's list, using this call's crops and fieldID.
                    CloudFunctionQuery.send(LandingActivity.this, FIREBASE_CLOUD_FUNCTION_URL, "Intent VegDatabaseActivity IntentEnd",
                            responseData -> () -> addOtherCrops(fieldCropsRecyclerViews, crops, responseData, fieldID));

                    List<MonitoredFieldsRecyclerView> monitoredFieldsRecyclerViews = new ArrayList<>();
                    // One row per image date, newest first, each with the ndvi kind and its own
                    // pair of dialogs.
                    for (String date : imageDates(shownField))
                        monitoredFieldsRecyclerViews.add(new MonitoredFieldsRecyclerView(date, fieldID, "ndvi", new Dialog(LandingActivity.this), new Dialog(LandingActivity.this), uid));
                    satelliteImagesRecyclerView.setAdapter(new MonitoredFieldsDetailsRecyclerViewAdapter(monitoredFieldsRecyclerViews, getApplicationContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Adds the crops of the database's crop list (a JSON array of names) that the field lacks, unpicked, so
     * that a tap adds them. FieldCrops keys are the names without spaces.
     */
    private void addOtherCrops(List<FieldCropsRecyclerView> fieldCropsRecyclerViews, JSONObject crops, String responseData, String fieldID) {
        try {
            // The response must be a JSON array of names. Anything else is caught, and the grid
            // keeps only the field's own crops.
            JSONArray vegetables = new JSONArray(responseData);
            for (int i = 0; i < vegetables.length(); i++) {
                String veg = vegetables.getString(i);
                // Spaces are removed before the lookup. For example, a listed "Sweet Corn" matches
                // the FieldCrops key "SweetCorn" and is skipped; an unmatched name keeps its
                // spaces in the row.
                if (crops == null || !crops.has(veg.replace(" ", "")))
                    fieldCropsRecyclerViews.add(new FieldCropsRecyclerView(veg, fieldID, uid, 0));
            }
            // Notifies whichever adapter the grid holds at this moment.
            fieldCropsRecyclerView.getAdapter().notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The dates of the field's satellite images (its ImageDates keys), newest first. */
    static List<String> imageDates(JSONObject field) {
        List<String> dates = new ArrayList<>();
        JSONObject imageDates = field.optJSONObject("ImageDates");
        // A field without ImageDates gives an empty list.
        Iterator<String> dateKeys = imageDates != null ? imageDates.keys() : Collections.<String>emptyIterator();
        while (dateKeys.hasNext())
            dates.add(dateKeys.next());
        // Reverse natural string order, so the dates come out newest first only when their text
        // sorts like time, such as fixed-width year-first keys.
        Collections.sort(dates, Collections.<String>reverseOrder());
        return dates;
    }
}
