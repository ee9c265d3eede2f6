/*
 * Shows a field's outline on a hybrid map and lets the user draw, discard and save sub-polygons
 * inside it. Setup is gated by location permission: once granted, the map fragment is requested.
 * onMapReady then reads the field ID, owner ID and coordinate JSON from the launching intent,
 * plots the outline and its bounding box, and loads the field's saved polygons from the Realtime
 * Database. New points come from map long-clicks or the last known device location, and they must
 * fall inside the field's bounding box. They are kept in parallel per-point lists. Saving writes
 * the points under a time-based ID and draws the polygon. Tapping a polygon opens its detail
 * screen.
 */
package com.calrerex.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calrerex.android.R;
import com.calrerex.android.recyclerviews.OnDemandLatLongRecyclerView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PolygonSelectionActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnPolylineClickListener, GoogleMap.OnPolygonClickListener, GoogleApiClient.OnConnectionFailedListener {

    private static final String FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the request made in
     * getLocationPermission.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1234;
    /**
     * Zoom used when centring on the device at start-up; field views use 16 and a located point
     * uses 19.
     */
    private static final float DEFAULT_ZOOM = 15f;

    /**
     * Assigned in onMapReady; every method that draws, clears or moves the camera goes through it.
     */
    private GoogleMap mMap;


    private PolylineOptions polylineOptions;
    private Polyline currentPolyline,currentNewPolyline;
    /**
     * allFieldPolygons maps database polygon IDs to {"Coordinates": {...}} objects, and
     * allPolygonIDsObj maps the map's own polygon IDs to those database IDs so a tap can be traced
     * back.
     */
    private JSONObject polygonData,fieldCoordinates,allFieldPolygons,allPolygonIDsObj;
    private Marker currentMarker,currentNewMarker;
    /**
     * Summed over the outline points in addOuterFieldMarkers and then divided in place, so after
     * loading they hold the outline's mean latitude and longitude.
     */
    private double lat_sum,long_sum;
    private String fieldID,fieldUID;
    /**
     * points_count counts outline points read successfully; polygonAdditionMode 1 lets long-clicks
     * add points.
     */
    private int points_count,polygonAdditionMode;
    /**
     * allFieldLatLongs is the field outline in reading order; allNewPolygonLatLongs is the path
     * currently being drawn.
     */
    private List<LatLng> allFieldLatLongs,allNewPolygonLatLongs;
    private List<Polyline> allpolylines;
    private List<Marker> allmarkers,allNewPolygonMarkers;
    private List<Polyline> allNewPolyLines;
    private List<OnDemandLatLongRecyclerView> newPolygonlatLongRecyclerViews;
    private Boolean mLocationPermissionGranted=false;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private SupportMapFragment mapFragment;

    private PolylineOptions newPolygonpolylineOptions;


    private LinearLayout addMyPointLayout,addPolygonsLayout,removeLastPointLayout,savePolygonLayout,deletePolygonLayout;

    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://us-central1-YOUR_PROJECT_ID.cloudfunctions.net/POST_HTTP_RESPONSE");

    /**
     * The bounds start inverted (max -360, min 360) so the first outline point replaces both ends;
     * until then no latitude or longitude can satisfy ifPointWithinField, so every point is
     * rejected.
     */
    private double fieldMaxLong = -360;
    private double fieldMinLong = 360;
    private double fieldMaxLat = -360;
    private double fieldMinLat = 360;

    /**
     * Count of points in the path being drawn; it always equals the size of each of the four
     * new-polygon lists, so index newPolygonPointNum-1 is the last point in all of them.
     */
    private int newPolygonPointNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polygon_selection);

        // Paper must be initialised before the book is read.
        Paper.init(this);
        // On first run nothing is stored: "en" is written for later runs, but this run passes
        // null, and setLocale falls back to the English string resource.
        String language = Paper.book().read("language");
        if(language==null){
            Paper.book().write("language", "en");
        }
        setLocale(language);

        // polygonAdditionMode 1 lets long-clicks on the map add polygon points
        polygonAdditionMode = 0;
        points_count=0;

        addMyPointLayout = findViewById(R.id.add_my_point);
        addPolygonsLayout = findViewById(R.id.add_polygons);
        savePolygonLayout = findViewById(R.id.save_polygon);
        deletePolygonLayout = findViewById(R.id.delete_polygon);
        removeLastPointLayout = findViewById(R.id.remove_last_point);


        polylineOptions=null;
        polylineOptions = new PolylineOptions();
        allFieldLatLongs = new ArrayList<LatLng>();
        allPolygonIDsObj = new JSONObject();
        newPolygonlatLongRecyclerViews = new ArrayList<>();
        allNewPolygonLatLongs = new ArrayList<LatLng>();
        allNewPolygonMarkers = new ArrayList<>();
        allNewPolyLines = new ArrayList<>();


        // Either starts the map at once or waits for onRequestPermissionsResult; nothing below
        // depends on the map being ready.
        getLocationPermission();

        // polygonAdditionMode was just set to 0, so only the first branch can run, and its result
        // is then overwritten by the points_count block.
        if(polygonAdditionMode==0){

            addPolygonsLayout.setVisibility(View.VISIBLE);
            removeLastPointLayout.setVisibility(View.GONE);
            deletePolygonLayout.setVisibility(View.GONE);
            savePolygonLayout.setVisibility(View.GONE);
            addMyPointLayout.setVisibility(View.GONE);

        }
        else{

            addPolygonsLayout.setVisibility(View.GONE);
            removeLastPointLayout.setVisibility(View.GONE);
            deletePolygonLayout.setVisibility(View.GONE);
            savePolygonLayout.setVisibility(View.GONE);
            addMyPointLayout.setVisibility(View.VISIBLE);
        }


        // points_count is still zero here, so this block decides the final visibility: the
        // add-polygons and add-my-point buttons are shown.
        if(points_count>0){

            addPolygonsLayout.setVisibility(View.GONE);
            removeLastPointLayout.setVisibility(View.VISIBLE);
            deletePolygonLayout.setVisibility(View.VISIBLE);
            savePolygonLayout.setVisibility(View.VISIBLE);
            addMyPointLayout.setVisibility(View.VISIBLE);

        }
        else{

            addPolygonsLayout.setVisibility(View.VISIBLE);
            removeLastPointLayout.setVisibility(View.GONE);
            deletePolygonLayout.setVisibility(View.GONE);
            savePolygonLayout.setVisibility(View.GONE);
            addMyPointLayout.setVisibility(View.VISIBLE);
        }


        // Remove the last added point
        removeLastPointLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each point owns one entry in every parallel list, so one index removes the same
                // point from all of them.
                if(newPolygonPointNum>0){

                    newPolygonlatLongRecyclerViews.remove(newPolygonPointNum-1);
                    allNewPolygonLatLongs.remove(newPolygonPointNum-1);
                    // Each addPolygonMarker call draws a new polyline through the whole path, so
                    // removing the newest one reveals the previous one ending at the new last
                    // point: with three points, lines of 1, 2 and 3 points are stacked, and undo
                    // leaves the 2-point line visible.
                    currentNewMarker.remove();
                    currentNewPolyline.remove();
                    allNewPolygonMarkers.remove(newPolygonPointNum-1);
                    allNewPolyLines.remove(newPolygonPointNum-1);
                    newPolygonPointNum--;

                    // The current references move back so that a further undo removes the right
                    // objects; at zero they are not used again until a new point is added.
                    if(newPolygonPointNum>0){
                        currentNewMarker = allNewPolygonMarkers.get(newPolygonPointNum-1);
                        currentNewPolyline = allNewPolyLines.get(newPolygonPointNum-1);
                    }
                }
                else{
                    Toast.makeText(PolygonSelectionActivity.this,"No points selected On the map.",Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Discard the polygon being drawn
        deletePolygonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the path being drawn leaves the map; the field outline and saved polygons stay.
                for (Marker marker : allNewPolygonMarkers) marker.remove();
                for (Polyline polyline : allNewPolyLines) polyline.remove();
                newPolygonlatLongRecyclerViews.clear();
                allNewPolygonLatLongs.clear();
                allNewPolygonMarkers.clear();
                allNewPolyLines.clear();

                // The save button is left visible here; the save handler hides it after calling
                // this handler.
                deletePolygonLayout.setVisibility(View.GONE);
                removeLastPointLayout.setVisibility(View.GONE);

                newPolygonlatLongRecyclerViews = new ArrayList<>();
                allNewPolyLines = new ArrayList<>();
                allNewPolygonMarkers = new ArrayList<>();
                allNewPolygonLatLongs = new ArrayList<LatLng>();


                newPolygonPointNum=0;
                // A fresh options object keeps old points out of the next path's polyline.
                newPolygonpolylineOptions=null;
                newPolygonpolylineOptions = new PolylineOptions();


            }
        });


        // Save the drawn path as a polygon of the field, keyed P_0..P_(n-1) as the polygons are read
        savePolygonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // LinkedHashMap keeps the P_0, P_1, ... order in which the points were drawn,
                // matching how addSinglePolygon reads them back by index.
                Map<String, Object> coordinates = new LinkedHashMap<>();
                for (int i = 0; i < allNewPolygonLatLongs.size(); i++) {
                    Map<String, Object> point = new LinkedHashMap<>();
                    point.put("Latitude", allNewPolygonLatLongs.get(i).latitude);
                    point.put("Longitude", allNewPolygonLatLongs.get(i).longitude);
                    coordinates.put("P_" + i, point);
                }
                // The current time in milliseconds becomes the polygon's key both in the database
                // and in allFieldPolygons.
                String polygonID = Long.toString(System.currentTimeMillis());
                FirebaseDatabase.getInstance("https://YOUR_PROJECT_ID.firebaseio.com/").getReference().child("PaidMonitoredFields")
                        .child("PMF").child(fieldUID).child(fieldID).child("Polygons").child(polygonID).child("Coordinates").setValue(coordinates);

                try {
                    // The local copy has the same {"Coordinates": {"P_i": {Latitude, Longitude}}}
                    // shape as polygons loaded from the database, so the new polygon is drawn and
                    // made tappable without reloading.
                    JSONObject polygon = new JSONObject().put("Coordinates", new JSONObject(coordinates));
                    if (allFieldPolygons == null)
                        allFieldPolygons = new JSONObject();
                    allFieldPolygons.put(polygonID, polygon);
                    addSinglePolygon(polygon, polygonID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reuses the discard handler to clear the drawn path, markers and point lists
                // after saving.
                deletePolygonLayout.performClick();
                savePolygonLayout.setVisibility(View.GONE);
            }
        });




        // Enable adding points by long-clicking the map
        addPolygonsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only switches mode; long-clicks inside the field are accepted from now on, and
                // the buttons change on the first added point.
                polygonAdditionMode = 1;

            }
        });


        // Add the device location as a point
        addMyPointLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike long-clicks, this path does not check polygonAdditionMode.
                addNewPathMarker();
            }
        });


    }

    /**
     * Requests both location permissions when fine location is not yet granted; the answer arrives
     * in onRequestPermissionsResult. When both are already granted, the flag is set and the map is
     * started immediately.
     */
    private void getLocationPermission(){
        // Check for location permissions
        String [] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        if(ContextCompat.checkSelfPermission(this.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED){
            //Extra check for permission
            if(ContextCompat.checkSelfPermission(this.getApplicationContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED){
                mLocationPermissionGranted=true;

                initMap();
            }
        }
        else
        {
            ActivityCompat.requestPermissions(this,
                    permissions,
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }


    /**
     * Needs the layout's R.id.map fragment; getMapAsync later calls onMapReady on this activity.
     */
    private void initMap(){

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mLocationPermissionGranted=false;
        switch (requestCode){
            case LOCATION_PERMISSION_REQUEST_CODE:{
                if (grantResults.length > 0) {
                    for(int i=0;i<grantResults.length;i++) {
                        if (grantResults[i] !=PackageManager.PERMISSION_GRANTED) {
                            mLocationPermissionGranted =false;
                            return;
                        }
                    }
                    mLocationPermissionGranted = true;

                    //initialize our map
                    initMap();


                }
            }
        }

    }




    /**
     * Uses the last known location, not a fresh fix. A null or failed result shows the GPS toast.
     * A location outside the field's bounding box is ignored without a message. A location inside
     * it zooms to 19 and becomes the next path point.
     */
    private void addNewPathMarker(){

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(PolygonSelectionActivity.this);

        try{
            if(mLocationPermissionGranted){
                final Task location = fusedLocationProviderClient.getLastLocation();

                location.addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if(task.isSuccessful() && task.getResult()!=null){
                            Location currentLocation = task.getResult();
                            System.out.print("lolo "+task.getResult().toString());

                            boolean pointWithinField = ifPointWithinField(currentLocation.getLatitude(),currentLocation.getLongitude());

                            if(pointWithinField){
                                moveCamera(new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude()),19f);
                                addPolygonMarker(currentLocation.getLatitude(),currentLocation.getLongitude());
                            }

                        }
                        else{
                            Toast.makeText(PolygonSelectionActivity.this,getResources().getString(R.string.turn_on_gps),Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        }
        catch (SecurityException ex){

        }


    }


    /**
     * Applies the language both as the JVM default locale and in the base context's resource
     * configuration, then saves it as "My_Lang" in the private "Settings" preferences.
     */
    private void setLocale(String lang) {
        if(lang==null){
            lang = getResources().getString(R.string.english);
        }
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

        SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }



    /**
     * Reads the outline by generated keys rather than by iterating: the keys are only counted,
     * then index 0 is read as "a" and index i > 0 as "P_i". For example, keys {a, P_1, P_2} give
     * three points. A point whose key or fields are missing throws JSONException, is skipped, and
     * does not count in points_count.
     */
    private void addOuterFieldMarkers(){


        Iterator latiterator = fieldCoordinates.keys();
        // Clearing wipes everything on the map, so this must run before saved polygons are drawn.
        mMap.clear();

        int i = 0;
        int polyTrackSize = 0;
        while (latiterator.hasNext()) {
            latiterator.next().toString();
            polyTrackSize++;
        }


        for(i=0;i<polyTrackSize;i++) {

            String polynum;
            if(i>0){
                polynum = "P_" + i;
            }
            else{
                polynum = "a";
            }
            System.out.println("kokell: "+polynum);

            LatLng locationLatLng;

            try {

                JSONObject locationJSON = new JSONObject(fieldCoordinates.get(polynum).toString());

                String Latitude = locationJSON.get("Latitude").toString();
                String Longitude = locationJSON.get("Longitude").toString();
                Double mLatitude = Double.parseDouble(Latitude);
                Double mLongitude = Double.parseDouble(Longitude);

                // Widens the bounding box used by ifPointWithinField and passed to the polygon
                // detail screen.
                if(mLatitude>fieldMaxLat){
                    fieldMaxLat = mLatitude;
                }
                if(mLatitude<fieldMinLat){
                    fieldMinLat = mLatitude;
                }
                if(mLongitude>fieldMaxLong){
                    fieldMaxLong = mLongitude;
                }
                if(mLongitude<fieldMinLong){
                    fieldMinLong = mLongitude;
                }

                lat_sum += mLatitude;
                long_sum += mLongitude;
                points_count++;

                locationLatLng = new LatLng(mLatitude, mLongitude);
                allFieldLatLongs.add(locationLatLng);
                mMap.addMarker(new MarkerOptions().position(locationLatLng).title("Custom location").icon(BitmapDescriptorFactory.fromResource(R.drawable.sprout)));


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Turns the sums into the mean of the parsed points; for latitudes 10, 12 and 14 the
        // camera centre latitude is 36 / 3 = 12.
        lat_sum = lat_sum / points_count;
        long_sum = long_sum / points_count;
        LatLng final_location = new LatLng(lat_sum, long_sum);
        moveCamera(final_location,16f);
        polylineOptions.geodesic(true);
        // The outline is drawn in reading order as a polyline. It is closed only if the data
        // repeats the first point at the end.
        polylineOptions.addAll(allFieldLatLongs);
        mMap.addPolyline(polylineOptions);

    }



    /**
     * Shows the edit buttons and records the point in all four parallel lists. The previous
     * polyline is not removed: a new one through the entire path is stacked on top, and the
     * remove-last-point handler relies on this.
     */
    private void addPolygonMarker(double latitude,double longitude){

        removeLastPointLayout.setVisibility(View.VISIBLE);
        deletePolygonLayout.setVisibility(View.VISIBLE);
        savePolygonLayout.setVisibility(View.VISIBLE);

        LatLng customLatLng = new LatLng(latitude, longitude);
        currentNewMarker = mMap.addMarker(new MarkerOptions().position(customLatLng).title("Custom location").icon(BitmapDescriptorFactory.fromResource(R.drawable.sprout)));
        allNewPolygonMarkers.add(currentNewMarker);
        OnDemandLatLongRecyclerView locationRecycler = new OnDemandLatLongRecyclerView(Double.toString(latitude),Double.toString(longitude));
        newPolygonlatLongRecyclerViews.add(locationRecycler);

        newPolygonpolylineOptions=null;
        newPolygonpolylineOptions = new PolylineOptions();

        allNewPolygonLatLongs.add(customLatLng);
        newPolygonpolylineOptions.geodesic(true);
        newPolygonpolylineOptions.addAll(allNewPolygonLatLongs);
        currentNewPolyline = mMap.addPolyline(newPolygonpolylineOptions);
        allNewPolyLines.add(currentNewPolyline);


        System.out.println("pooss: "+points_count);

        newPolygonPointNum++;


    }



    //Field Border Check
    private boolean ifPointWithinField(double latitude,double longitude){

        if(latitude > fieldMinLat  & latitude < fieldMaxLat & longitude > fieldMinLong & longitude < fieldMaxLong){
            return true;
        }
        else{
            return false;
        }

    }



    /**
     * Counts the coordinate keys, then reads P_0 to P_(n-1) by index. If the numbering has a gap,
     * the missing key throws JSONException, the catch below handles it, and the polygon is not
     * drawn.
     */
    private void addSinglePolygon(JSONObject polygon,String polygonID){

        try {

            JSONObject polyCoordinates = new JSONObject(polygon.get("Coordinates").toString());
            Iterator iterator = polyCoordinates.keys();


            List<LatLng> latLngs = new ArrayList<>();

            int i = 0;
            int polyTrackSize = 0;
            while (iterator .hasNext()) {
                iterator.next().toString();
                polyTrackSize++;
            }

            while(i<polyTrackSize){

                double mPolyLatitude;
                double mPolyLongitude;
                Double polyLatitude=0.0,polyLongitude=0.0;
                String num = "P_"+i;
                JSONObject mpolyCoordinates = new JSONObject(polyCoordinates.get(num).toString());

                String polyPolyLatitude = mpolyCoordinates.get("Latitude").toString();
                String polyPolyLongitude = mpolyCoordinates.get("Longitude").toString();
                polyLatitude = Double.parseDouble(polyPolyLatitude);
                polyLongitude = Double.parseDouble(polyPolyLongitude);
                mPolyLatitude = polyLatitude;
                mPolyLongitude = polyLongitude;


                latLngs.add(new LatLng(mPolyLatitude,mPolyLongitude));
                i++;
            }

            // add polygon to the map
            Polygon polygonLayer = mMap.addPolygon(new PolygonOptions()
                    .addAll(latLngs)
                    .strokeColor(Color.rgb(0, 170, 0))
                    .fillColor(Color.argb(34, 0, 255, 255))
                    .strokeWidth(2));

            //Polygon id to the JSONObject
            String mPolygonID = polygonLayer.getId();
            // The map assigns its own polygon IDs, so this mapping is what lets a tap find the
            // database ID.
            allPolygonIDsObj.put(mPolygonID,polygonID);
            polygonLayer.setClickable(true);


            // callback for the polygon on-click
            mMap.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
                @Override
                public void onPolygonClick(Polygon polygon) {

                    try {
                        // An unmapped map ID throws JSONException, which is printed and no screen
                        // opens.
                        String pID= allPolygonIDsObj.getString(polygon.getId());

                        Intent intent = new Intent(PolygonSelectionActivity.this,SinglePolygonDataActivity.class);
                        intent.putExtra("polygonID",pID);
                        intent.putExtra("fieldID",fieldID);
                        intent.putExtra("fieldUID",fieldUID);
                        intent.putExtra("fieldMinLat",Double.toString(fieldMinLat));
                        intent.putExtra("fieldMaxLat",Double.toString(fieldMaxLat));
                        intent.putExtra("fieldMinLong",Double.toString(fieldMinLong));
                        intent.putExtra("fieldMaxLong",Double.toString(fieldMaxLong));
                        // allFieldPolygons always holds the polygon by this point, since both
                        // loading and saving store it there before calling addSinglePolygon.
                        intent.putExtra("polygonData",allFieldPolygons.get(pID).toString());
                        // Passed through unchanged from the intent that opened this screen.
                        intent.putExtra("sensedDays",getIntent().getStringExtra("sensedDays"));
                        startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            });



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Reads the field's Polygons node once. Gson turns the snapshot's nested maps into a JSON
     * string that org.json can walk, and each top-level key is a polygon ID. An empty node turns
     * drawing on straight away. A cancelled read does nothing.
     */
    private void displayExistingFieldPolygons(){

        FirebaseDatabase db = FirebaseDatabase.getInstance("https://YOUR_PROJECT_ID.firebaseio.com/");
        DatabaseReference myRef = db.getReference().child("PaidMonitoredFields")
                .child("PMF")
                .child(fieldUID)
                .child(fieldID)
                .child("Polygons");

        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if(dataSnapshot.getValue()!=null){

                    try {
                        // Saved polygons exist, so long-click drawing stays off until the
                        // add-polygons button turns it on.
                        polygonAdditionMode = 0;
                        Object Obj = dataSnapshot.getValue();
                        Gson gson = new Gson();
                        String gsonstring = gson.toJson(Obj);

                        // Replaces any local polygon map with the database contents.
                        allFieldPolygons = new JSONObject(gsonstring);


                        Iterator iterator = allFieldPolygons.keys();

                        while(iterator.hasNext()){

                            String pNum = iterator.next().toString();
                            String singlePolyStr = allFieldPolygons.get(pNum).toString();

                            JSONObject ploygon = new JSONObject(singlePolyStr);

                            addSinglePolygon(ploygon,pNum);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                }
                else{

                    polygonAdditionMode = 1;
                    Toast.makeText(PolygonSelectionActivity.this,"No Polygons in this field",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }



    @Override
    public void onMapReady(GoogleMap googleMap) {

        Toast.makeText(PolygonSelectionActivity.this,"Map is Ready",Toast.LENGTH_SHORT).show();
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        if (mLocationPermissionGranted) {
            getDeviceLocation();

            // Check for the permissions again
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mMap.setMyLocationEnabled(true);




            // Get the field data passed in the intent
            Intent intent = getIntent();
            fieldID = intent.getStringExtra("fieldID");
            fieldUID = intent.getStringExtra("fieldUID");


            try {

                fieldCoordinates = new JSONObject(intent.getStringExtra("fieldCoordinates"));
                addOuterFieldMarkers();
                // Order matters: addOuterFieldMarkers clears the map, so the saved polygons must
                // be drawn after it.
                displayExistingFieldPolygons();


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(@NonNull LatLng latLng) {

                // As for the device location, only points inside the field are taken, because the
                // polygon is analysed on the field's image.
                if(polygonAdditionMode==1 && ifPointWithinField(latLng.latitude, latLng.longitude)){
                    addPolygonMarker(latLng.latitude, latLng.longitude);
                }

            }
        });

    }




    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onPolygonClick(Polygon polygon) {



    }

    @Override
    public void onPolylineClick(Polyline polyline) {



    }


    /**
     * Jumps to the target at once, with no animation.
     */
    private void moveCamera(LatLng latLng,float zoom){

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,zoom));

    }

    /**
     * Centres the map on the last known device location at DEFAULT_ZOOM, or shows the GPS toast
     * when there is none. The field camera move in addOuterFieldMarkers is a separate step.
     */
    private void getDeviceLocation(){

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(PolygonSelectionActivity.this);

        try{
            if(mLocationPermissionGranted){
                final Task location = fusedLocationProviderClient.getLastLocation();

                location.addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if(task.isSuccessful() && task.getResult()!=null){
                            Location currentLocation = task.getResult();
                            moveCamera(new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude()),DEFAULT_ZOOM);
                        }
                        else{
                            Toast.makeText(PolygonSelectionActivity.this,getResources().getString(R.string.turn_on_gps),Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        }
        catch (SecurityException ex){

        }
    }
}
