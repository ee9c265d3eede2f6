/*
 * Once the map is ready, each tap adds a marker and a corner item that shares newFieldJSON. The
 * adapter keeps that JSON's Coordinates in step with the corners. The data observer redraws every
 * marker when the whole list changes. saveField reads the corners back from Coordinates rather
 * than from the list. It derives the bounds and area and writes the field under the path the
 * monitoring type picks. mMap is set only in onMapReady, and taps can only arrive after it.
 */
package com.calrerex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.R;
import com.calrerex.android.adapters.LatLongRecyclerViewAdapter;
import com.calrerex.android.javaclasses.BottomBar;
import com.calrerex.android.javaclasses.Language;
import com.calrerex.android.recyclerviews.LatLongRecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws a new field: each tap on the map adds a corner, listed by LatLongRecyclerViewAdapter, which
 * builds the field's JSON. Saving writes the field to the paid fields for automated monitoring, else
 * to the user's on-demand fields, and opens the home screen.
 */
public class OnDemandGoogleMapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs.
     */
    private GoogleMap mMap;
    private RecyclerView latLongRecyclerView;
    private LatLongRecyclerViewAdapter latLongRecyclerViewAdapter;
    private List<LatLongRecyclerView> latLongRecyclerViews;
    /**
     * The same object is handed to every corner item. saveField reads its "Coordinates" and adds
     * the remaining keys to it.
     */
    private JSONObject newFieldJSON;
    /**
     * Only "automated_monitoring" selects the paid fields; any other value, null included, selects
     * on-demand.
     */
    private String uid, monitoringType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_demand_google_maps);

        Language.apply(getBaseContext());

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null)
            uid = currentUser.getUid();
        monitoringType = getIntent().getStringExtra("monitoring_type");

        newFieldJSON = new JSONObject();
        latLongRecyclerViews = new ArrayList<>();
        latLongRecyclerView = findViewById(R.id.lat_long_recycler_view);
        latLongRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        latLongRecyclerViewAdapter = new LatLongRecyclerViewAdapter(latLongRecyclerViews, getApplicationContext());
        latLongRecyclerView.setAdapter(latLongRecyclerViewAdapter);
        // A deleted corner leaves the list; the map then shows the corners left
        latLongRecyclerViewAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mMap.clear();
                for (LatLongRecyclerView point : latLongRecyclerViews)
                    addCornerMarker(new LatLng(Double.parseDouble(point.getLatitude()), Double.parseDouble(point.getLongitude())));
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        findViewById(R.id.save_field).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveField();
            }
        });

        BottomBar.setUp(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Hybrid shows satellite imagery with labels, so field edges can be seen while drawing.
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Drawn here because the insert notification below does not trigger the observer's
                // redraw.
                addCornerMarker(latLng);
                // Coordinates are stored as strings; the observer parses them back to doubles.
                latLongRecyclerViews.add(new LatLongRecyclerView(Double.toString(latLng.latitude), Double.toString(latLng.longitude), newFieldJSON));
                latLongRecyclerViewAdapter.notifyItemInserted(latLongRecyclerViews.size() - 1);
                // Scrolling keeps the newest corner in view.
                latLongRecyclerView.scrollToPosition(latLongRecyclerViews.size() - 1);
            }
        });
    }

    private void addCornerMarker(LatLng latLng) {
        mMap.addMarker(new MarkerOptions().position(latLng).title("Custom location").icon(BitmapDescriptorFactory.fromResource(R.drawable.sprout)));
    }

    /**
     * Completes the JSON the adapter built with the field's bounds and its area in square metres,
     * and writes it under a new numeric field ID.
     */
    private void saveField() {
        // A signed-out user is sent to log in. LoginActivity has no branch for "LandingActivity",
        // so its default route opens the home screen.
        if (uid == null) {
            Intent intent = new Intent(OnDemandGoogleMapsActivity.this, LoginActivity.class);
            intent.putExtra("comingfrom", "LandingActivity");
            startActivity(intent);
            return;
        }
        JSONObject coordinates = newFieldJSON.optJSONObject("Coordinates");
        // A field needs at least three corners, and the JSON must already hold Coordinates.
        if (latLongRecyclerViews.size() < 3 || coordinates == null) {
            Toast.makeText(this, getResources().getString(R.string.draw_field_first), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            int count = coordinates.length();
            double[] lats = new double[count], longs = new double[count];
            // The starting bounds lie beyond any real latitude or longitude, so the first corner
            // replaces all four.
            double minLat = 360, maxLat = -360, minLong = 360, maxLong = -360;
            for (int i = 0; i < count; i++) {
                // Corner keys are "a" and then "P_1", "P_2" and onward. With four coordinates the
                // loop reads a, P_1, P_2 and P_3. A missing key throws and nothing is saved.
                JSONObject point = coordinates.getJSONObject(i == 0 ? "a" : "P_" + i);
                lats[i] = Double.parseDouble(point.get("Latitude").toString());
                longs[i] = Double.parseDouble(point.get("Longitude").toString());
                minLat = Math.min(minLat, lats[i]);
                maxLat = Math.max(maxLat, lats[i]);
                minLong = Math.min(minLong, longs[i]);
                maxLong = Math.max(maxLong, longs[i]);
            }
            // Shoelace formula on metres east and north of the first corner
            double twiceArea = 0;
            // Longitude degrees shrink with the cosine of the first corner's latitude. Latitude
            // degrees are turned into metres with the fixed 110540 factor in the sum below. A
            // square of 0.001 degrees at the equator is about 111.32 by 110.54 metres, or 12305
            // square metres.
            double metresPerDegreeLong = 111320 * Math.cos(Math.toRadians(lats[0]));
            for (int i = 0; i < count; i++) {
                // j wraps from the last corner back to the first, closing the polygon.
                int j = (i + 1) % count;
                twiceArea += (longs[i] - longs[0]) * metresPerDegreeLong * (lats[j] - lats[0]) * 110540
                        - (longs[j] - longs[0]) * metresPerDegreeLong * (lats[i] - lats[0]) * 110540;
            }
            newFieldJSON.put("FieldMinLat", minLat);
            newFieldJSON.put("FieldMaxLat", maxLat);
            newFieldJSON.put("FieldMinLong", minLong);
            newFieldJSON.put("FieldMaxLong", maxLong);
            // Clockwise drawing gives a negative sum, so the absolute value is halved and rounded
            // to whole square metres.
            newFieldJSON.put("FieldArea", Long.toString(Math.round(Math.abs(twiceArea) / 2)));
            // Where the Geocoder gave no address, the first corner names the field
            if (!newFieldJSON.has("FieldAddress"))
                newFieldJSON.put("FieldAddress", lats[0] + ", " + longs[0]);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String fieldID = Long.toString(System.currentTimeMillis());
        DatabaseReference root = FirebaseDatabase.getInstance("https://YOUR_FIELDS_DATABASE.firebaseio.com/").getReference();
        // The paid path is keyed by owner and then field ID, the same layout that
        // MonitoredFieldDetails and the satellite feed read.
        DatabaseReference fieldReference = "automated_monitoring".equals(monitoringType)
                ? root.child("PaidMonitoredFields").child("PMF").child(uid).child(fieldID)
                : root.child(uid).child("OnDemandFields").child(fieldID);
        // The JSON is turned into a plain Map because the database client writes maps, not
        // org.json objects.
        fieldReference.setValue(new Gson().fromJson(newFieldJSON.toString(), Map.class)).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                // The home screen opens only after a successful write; on failure the user stays
                // on the map.
                startActivity(new Intent(OnDemandGoogleMapsActivity.this, LandingActivity.class));
                finish();
            }
        });
    }
}
