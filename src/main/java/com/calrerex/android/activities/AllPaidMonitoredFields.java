/*
 * Shows the fields that other users have under paid monitoring, as a list and as markers on a
 * satellite map. onCreate sets the language, starts the location-permission flow that leads to the
 * map, wires the bottom bar and toolbar, and last sends a fixed query to a cloud function over
 * HTTP. The reply is a JSON object keyed by user. responseRunnable parses it on the UI thread into
 * one item per user, holding the field count, total area, bulleted addresses and per-field
 * entries, and shows these in a two-column staggered grid. Markers made before the map is ready
 * wait in pendingMarkers until onMapReady. Failed requests are retried until three tries have been
 * made, counted in failedRequests.
 */
package com.calrerex.android.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.calrerex.android.R;
import com.calrerex.android.adapters.AllPaidMonitoredFieldsRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.AllPaidMonitoredFieldsRecyclerView;
import com.calrerex.android.recyclerviews.IndividualFieldRecyclerView;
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own map, location, polygon, polyline and connection-failure listener; the
 * click and connection-failure callbacks have empty bodies, and location updates reach
 * onLocationChanged only after getLocation registers this activity.
 */
public class AllPaidMonitoredFields extends FragmentActivity implements
    LocationListener,
    OnMapReadyCallback,
    GoogleMap.OnPolylineClickListener,
    GoogleMap.OnPolygonClickListener,
    GoogleApiClient.OnConnectionFailedListener {

    /**
     * Tappable rows of the bottom bar; each one opens another screen from the listeners set in
     * onCreate.
     */
    private LinearLayout HomeLv, NewsFeedLv, MyLibraryLv, NotificationsLv, MessagesLv;
    private ImageView Home, NewsFeed, MyLibrary, Notifications, Messages;

    /**
     * Preloader that plays from onCreate until responseRunnable cancels and hides it.
     */
    private LottieAnimationView lottieAnimationViewLoad;

    //firebase cloud function url
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://cloud-functions.example/POST_HTTP_RESPONSE");

    //firebase
    private String uid;

    //tag for logging
    private String TAG = "some stuff";

    //for map full screen
    private int mapFull;

    // Requests of this screen that failed; a request is tried three times in all.
    private int failedRequests;

    private Toolbar toolbar;
    private TextView makeMapFull;
    private ImageView InfoPaidFields;

    /**
     * One dialog is reused, and each tap on the info icon sets its content view again.
     */
    private Dialog InfoAutomatedMonitoringDialog;

    private Toolbar bottom_toolbar;

    /**
     * The request to the cloud function is sent last, so every view that responseRunnable touches
     * is already found before any reply can arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_paid_monitored_fields);

        // Paper must be initialised before Paper.book() is read on the next line.
        Paper.init(this);
        String language = Paper.book().read("language");
        if (language == null)
            Paper.book().write("language", "en");



        // On first launch language is null: "en" is stored for later launches, but setLocale still
        // gets null here and falls back to the R.string.english text.
        setLocale(language);
        mapFull = 0;

        // If both location permissions are already granted, the map starts at once; otherwise it
        // starts from onRequestPermissionsResult after the user answers.
        getLocationPermission();

        //for field counts
        field_area = 0;
        field_count = 0;

        lottieAnimationViewLoad = findViewById(R.id.animation_view_load);
        lottieAnimationViewLoad.setAnimation(R.raw.preloader);
        lottieAnimationViewLoad.playAnimation();

        //toolbar ids
        bottom_toolbar = findViewById(R.id.bottom_app_toolbar);
        makeMapFull = findViewById(R.id.make_map_full);

        //for bottom nav bar
        Home            = bottom_toolbar.findViewById(R.id.home);
        NewsFeed        = bottom_toolbar.findViewById(R.id.newsfeed);
        MyLibrary       = bottom_toolbar.findViewById(R.id.my_library);
        Messages        = bottom_toolbar.findViewById(R.id.messages);
        Notifications   = bottom_toolbar.findViewById(R.id.notifications);

        //for bottom nav bar linear ids
        HomeLv = bottom_toolbar.findViewById(R.id.home_lv);
        NewsFeedLv = bottom_toolbar.findViewById(R.id.news_feed_lv);
        MyLibraryLv = bottom_toolbar.findViewById(R.id.my_library_lv);
        MessagesLv = bottom_toolbar.findViewById(R.id.messages_lv);
        NotificationsLv = bottom_toolbar.findViewById(R.id.notifications_lv);

        //for bottom bar drawables
        NewsFeed.setImageDrawable(getDrawable(R.drawable.ic_news_feed));
        Home.setImageDrawable(getDrawable(R.drawable.ic_home));
        MyLibrary.setImageDrawable(getDrawable(R.drawable.ic_database));
        Notifications.setImageDrawable(getDrawable(R.drawable.ic_action_notifications));
        Messages.setImageDrawable(getDrawable(R.drawable.ic_action_message2));

        InfoAutomatedMonitoringDialog = new Dialog(this);

        //for string containing field addresses to be sent to recycler view
        FieldAddresses = "";

        allPaidMonitoredFieldsRecyclerView = findViewById(R.id.all_paid_monitored_fields_recycler_view);
        toolbar = findViewById(R.id.app_toolbar);
        AddFields = toolbar.findViewById(R.id.add_more_fields);
        InfoPaidFields = toolbar.findViewById(R.id.info_automated_monitoring);
        allPaidMonitoredFieldsRecyclerView.setHasFixedSize(true);
        // Two columns with vertical scrolling; the item list created below is made once here and
        // each reply appends to it.
        allPaidMonitoredFieldsRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        allPaidMonitoredFieldsRecyclerViews = new ArrayList<>();
        individualFieldRecyclerViews = new ArrayList<>();
        // uid stays null when no one is signed in; the nav rows then open login, and no user is
        // skipped when the reply is parsed.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            uid = firebaseUser.getUid();
        }



        //make map full screen if clicked
        makeMapFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // mapFull is 0 for the small map and 1 for full screen. The map's fragment is in the
                // layout whether or not initMap has run.
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                // Toggle: at 0 the map gets MATCH_PARENT height and mapFull becomes 1; at 1 it
                // goes back to 600 and mapFull becomes 0.
                if(mapFull==0){
                    // mapFull==0 ==> the map is small, make it full screen
                    ViewGroup.LayoutParams params = mapFragment.getView().getLayoutParams();
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mapFragment.getView().setLayoutParams(params);
                    mapFull = 1;

                    makeMapFull.setText("Make Map Original Size");
                } else {
                    // mapFull==1 ==> the map is full screen, make it small
                    ViewGroup.LayoutParams params = mapFragment.getView().getLayoutParams();
                    // LayoutParams heights are in pixels, so the small map is 600 px tall at any
                    // screen density.
                    params.height = 600;
                    mapFragment.getView().setLayoutParams(params);
                    mapFull = 0;

                    makeMapFull.setText("Make Map Full Screen");
                }
            }
        });

        NewsFeedLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AllPaidMonitoredFields.this, NewsFeed.class);
                // The bottom toolbar is passed as the shared element, so the target screen can
                // animate it by its transition name.
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(AllPaidMonitoredFields.this,
                                bottom_toolbar,
                                ViewCompat.getTransitionName(bottom_toolbar));
                startActivity(intent,options.toBundle());
            }
        });

        HomeLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AllPaidMonitoredFields.this, LandingActivity.class);
                startActivity(intent);
            }
        });

        MyLibraryLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // My library, notifications and messages need a signed-in user; without one, each
                // opens LoginActivity with the extra "comingfrom" set to "NewsFeed".
                if(uid!=null) {
                    Intent intent = new Intent(AllPaidMonitoredFields.this, PublicProfileActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(AllPaidMonitoredFields.this, LoginActivity.class);
                    intent.putExtra("comingfrom", "NewsFeed");
                    startActivity(intent);
                }
            }
        });

        NotificationsLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uid!=null) {
                    Intent intent = new Intent(AllPaidMonitoredFields.this, Notifications.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(AllPaidMonitoredFields.this,
                                    bottom_toolbar,
                                    ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(intent,options.toBundle());
                } else {
                    Intent intent = new Intent(AllPaidMonitoredFields.this, LoginActivity.class);
                    intent.putExtra("comingfrom", "NewsFeed");
                    startActivity(intent);
                }
            }
        });

        MessagesLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uid!=null) {
                    Intent intent = new Intent(AllPaidMonitoredFields.this, AllMessages.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(AllPaidMonitoredFields.this,
                                    bottom_toolbar,
                                    ViewCompat.getTransitionName(bottom_toolbar));
                    startActivity(intent,options.toBundle());
                } else {
                    Intent intent = new Intent(AllPaidMonitoredFields.this, LoginActivity.class);
                    intent.putExtra("comingfrom", "NewsFeed");
                    startActivity(intent);
                }
            }
        });

        AddFields.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(AllPaidMonitoredFields.this, OnDemandGoogleMapsActivity.class);
                // The map screen for adding fields gets the extra monitoring_type set to
                // automated_monitoring.
                intent.putExtra("monitoring_type", "automated_monitoring");
                startActivity(intent);
            }
        });

        InfoPaidFields.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AllPaidMonitoredFields.this.InfoAutomatedMonitoringDialog.setContentView(R.layout.automated_monitoring_information);
                // The window background is made transparent, so only the dialog layout's own
                // background is drawn.
                AllPaidMonitoredFields.this.InfoAutomatedMonitoringDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                AllPaidMonitoredFields.this.InfoAutomatedMonitoringDialog.show();

                // The views are looked up after show(), once the content view set above is in
                // place, and each tap sets new listeners on them.
                TextView readMoreNdvi = AllPaidMonitoredFields.this.InfoAutomatedMonitoringDialog.findViewById(R.id.read_more_ndvi);
                TextView readMoreNdwi = AllPaidMonitoredFields.this.InfoAutomatedMonitoringDialog.findViewById(R.id.read_more_ndwi);

                readMoreNdvi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example/remote-sensing/normalized-difference-vegetation-index-ndvi/"));
                        startActivity(browserIntent);
                    }
                });

                readMoreNdwi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example/remote-sensing/normalized-difference-water-index-ndwi/"));
                        startActivity(browserIntent);
                    }
                });
            }
        });

        // The query is kept in a field because retries in sendMessageToFcm resend Query_text
        // rather than their own argument.
        Query_text = "Intent GetAllPaidFields IntentEnd";

        //send that query topic to firebase cloud function
        sendMessageToFcm(Query_text);
    }
    private AllPaidMonitoredFieldsRecyclerViewAdapter allPaidMonitoredFieldsRecyclerViewAdapter;
    /**
     * One item per user other than the signed-in one; replies append to it and nothing here clears
     * it.
     */
    private List<AllPaidMonitoredFieldsRecyclerView> allPaidMonitoredFieldsRecyclerViews;

    //for individual field information recycler view
    private List<IndividualFieldRecyclerView> individualFieldRecyclerViews;

    private RecyclerView allPaidMonitoredFieldsRecyclerView;

    /**
     * A low zoom level, so centring on the device shows a wide region rather than streets.
     */
    private static final float DEFAULT_ZOOM = 2f;
    private LinearLayout AddFields;
    /**
     * Null until onMapReady; responseRunnable tests it to choose between adding a marker now and
     * queueing it.
     */
    private GoogleMap mMap;
    /**
     * Totals for one user at a time; they are reset for each user in responseRunnable.
     */
    private int field_count, field_area;
    private String FieldAddresses;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Decimal strings written by onLocationChanged.
     */
    private String lat, longt;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private FusedLocationProviderClient fusedLocationProviderClient;
    //vars
    private Boolean mLocationPermissionGranted = false;
    private SupportMapFragment mapFragment;
    /**
     * Markers made while mMap is null. onMapReady adds and clears them, and while the list is not
     * empty, more queued markers do not restart the permission flow.
     */
    private final List<MarkerOptions> pendingMarkers = new ArrayList<>();

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        // Fields listed before the map was ready get their markers now.
        for (MarkerOptions marker : pendingMarkers) {
            // Queued markers are added before any permission check, so they show even without
            // location access.
            mMap.addMarker(marker);
        }
        pendingMarkers.clear();
        if (mLocationPermissionGranted) {

            // This runs before the explicit check below; getDeviceLocation tests
            // mLocationPermissionGranted itself and catches SecurityException.
            getDeviceLocation();

            // Ask for runtime permissions
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Having either fine or coarse permission is enough to go on; with neither, the
                // my-location layer and init are skipped.
                return;
            }
            // setMyLocationEnabled needs a location permission, which is why the check above comes
            // first.
            mMap.setMyLocationEnabled(true);

            // init has an empty body.
            init();
        }
    }

    private void getDeviceLocation() {

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        try {
            if (mLocationPermissionGranted) {

                // The last known location can be null when no fix is cached; that case and a
                // failed task both show the turn_on_gps toast.
                Task location = fusedLocationProviderClient.getLastLocation();
                location.addOnCompleteListener(new OnCompleteListener<Location>() {

                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if (task.isSuccessful() && task.getResult() != null) {

                            Location currentLocation = task.getResult();

                            // get the location coordinates
                            System.out.print("lolo " + task.getResult().toString());

                            // mMap is set here because getDeviceLocation is called only from
                            // onMapReady.
                            moveCamera(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), DEFAULT_ZOOM);

                        } else {
                            Toast.makeText(AllPaidMonitoredFields.this, getResources().getString(R.string.turn_on_gps), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } catch (SecurityException e) {

        }
    }

    void getLocation() {
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Asks the network provider for updates at least 5000 ms and 5 m apart, delivered to
            // onLocationChanged; a missing permission is caught and its stack trace printed.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lat = Double.toString(location.getLatitude());
        longt = Double.toString(location.getLongitude());
        try {
            Geocoder geo = new Geocoder(this, Locale.getDefault());
            // Asks the geocoder for at most one address at the new position; any exception from
            // the lookup is caught and ignored.
            geo.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception e) {
        }
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
        Toast.makeText(this, getResources().getString(R.string.turn_on_gps), Toast.LENGTH_SHORT).show();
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

    private void moveCamera(LatLng latlng, float zoom) {

        // mMap must be non-null; the only caller runs after onMapReady.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom));
    }

    private void initMap() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync calls onMapReady on the main thread once the map is ready.
        mapFragment.getMapAsync(this);
    }

    private void init() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The flag is reset first, so a denial or any other request code leaves it false.
        mLocationPermissionGranted = false;
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE: {
                // Android gives an empty grantResults array when the request is interrupted; that
                // leaves the flag false and the map not started.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        // Every permission must be granted: with fine granted and coarse denied,
                        // the loop returns at i=1 and initMap is not called.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            mLocationPermissionGranted = false;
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

    private static final String COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Must match the case label in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1234;

    private void getLocationPermission() {

        String[] permissions = {FINE_LOCATION, COARSE_LOCATION};
        // Both granted: the flag is set and the map starts. Fine missing: both permissions are
        // requested. Fine granted and coarse not: neither branch acts.
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (ContextCompat.checkSelfPermission(this.getApplicationContext(), COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                mLocationPermissionGranted = true;
                //initialize our map
                initMap();
            }
        } else {
            ActivityCompat.requestPermissions(this, permissions, LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    // for language
    private void setLocale(String lang) {

        // Null falls back to the R.string.english resource text, which is then passed to Locale as
        // the language.
        if(lang == null)
            lang = getResources().getString(R.string.english);

        Locale myLocale = new Locale(lang);
        // This changes the process-wide default, which the Geocoder in onLocationChanged also
        // uses.
        Locale.setDefault(myLocale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = myLocale;
        // setContentView ran before this, so views already inflated keep their earlier strings;
        // strings fetched later, such as the toast texts, use the new locale.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // The language is saved as "My_Lang" in the "Settings" preferences; apply writes it in the
        // background.
        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        editor.apply();
    }

    //for sending suggestion query to fcm
    private String Query_text;
    /**
     * Sends a GET with the query in s_query on OkHttp's background threads; both callbacks pass a
     * body string to responseRunnable on the UI thread.
     */
    private void sendMessageToFcm(String query) {

        // A new client is made for every call, retries included.
        OkHttpClient client = new OkHttpClient();

        // GET method with query parameter
        HttpUrl.Builder urlBuilder = HttpUrl.parse(FIREBASE_CLOUD_FUNCTION_URL).newBuilder();
        // The builder URL-encodes the value, so the spaces in Query_text are percent-encoded. The
        // base URL comes from the calrerex.cloud_function system property when it is set.
        urlBuilder.addQueryParameter("s_query", query + "");

        // creating request for firebase cloud function
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();

        // enqueue runs the callbacks off the main thread, so all UI work below goes through
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

                // error
                Log.e(TAG, "error in getting response from firebase cloud function");
                // Each failure sends a new request with Query_text rather than the query argument,
                // three tries in all, without delay.
                boolean retry = ++failedRequests < 3;
                // Trace: the first failure makes failedRequests 1 and retries, the second makes it
                // 2 and retries, and the third makes it 3 and stops. The counter is shared with
                // the HTTP-error path and is never reset.
                if (retry) sendMessageToFcm(Query_text);

                runOnUiThread(new Runnable() {
                    public void run() {
                        System.out.println("yes we at line 63");
                        // we should not go here! (time out)
                        if (!retry) {
                            // Only after the last try: the toast shows, and responseRunnable("")
                            // hides the preloader; the empty string fails JSON parsing, which is
                            // caught there, so nothing is listed.
                            Toast.makeText(AllPaidMonitoredFields.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            responseRunnable("").run();
                        }

                    }
                });
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {

                ResponseBody responseBody = response.body();
                String responseBodyString;
                // A non-2xx status is retried under the same counter, and the empty body still
                // reaches responseRunnable below, so the preloader is hidden even while a retry is
                // pending.
                if (!response.isSuccessful()) {
                    // we should not go here
                    Log.e(TAG, "fail response from firebase cloud function");
                    if (++failedRequests < 3) sendMessageToFcm(Query_text);
                    responseBodyString="";

                } else {

                    // success get response from firebase cloud function
                    try {
                        // string() reads the whole body and closes it, so the body can be read
                        // only once.
                        responseBodyString = responseBody.string();
                    } catch (IOException e) {
                        Log.e(TAG, "Problem in reading response " + e);
                        // This text is not JSON, so parsing in responseRunnable fails and the
                        // adapter is not replaced.
                        responseBodyString = "There is a problem";
                    }
                }
                // run runnable on ui thread
                runOnUiThread(responseRunnable(responseBodyString));
            }
        });
    }

    /**
     * Builds the UI task for one reply. It expects top-level keys that are user ids, each holding
     * an object of fields keyed by field id; each field has FieldMinLat, FieldMinLong, FieldArea
     * and either FieldDescription or FieldAddress.
     */
    private Runnable responseRunnable(String responseStr) {

        return new Runnable() {

            @Override
            public void run() {

                // for animation
                lottieAnimationViewLoad.cancelAnimation();
                lottieAnimationViewLoad.setVisibility(View.GONE);

                // to clear markers if already present on the base map
                if(mMap!=null) {
                    // Removes markers from an earlier reply; pendingMarkers is left as it is.
                    mMap.clear();
                }

                // parse the response, one top level object per user
                try {
                    String fieldUser;

                    // Top Level Objects
                    JSONObject jsonObject = new JSONObject(responseStr);
                    Iterator<?> keys = jsonObject.keys();

                    while (keys.hasNext()) {

                        // The totals and address text start fresh for each user.
                        field_count = 0;
                        field_area = 0;
                        FieldAddresses = "";

                        String key = keys.next().toString();
                        fieldUser = key;

                        // The signed-in user's own entry is skipped; with uid null no key matches,
                        // so every user is listed.
                        if(!fieldUser.equals(uid)) {

                            // The value is turned into text and parsed again, giving a separate
                            // object for this user.
                            JSONObject userFields = new JSONObject(jsonObject.get(key).toString());

                            // second jsonObject holds the fields in reverse order
                            JSONObject jsonObject2 = new JSONObject();
                            Iterator<?> keys2 = userFields.keys();

                            int len2 = userFields.length();
                            String[] str = new String[len2];

                            // Trace with keys a, b, c: len2 is 3 and ii starts at 2, so str
                            // becomes [c, b, a] and jsonObject2 is filled as c, b, a, the reverse
                            // of the order keys() gave.
                            int ii = userFields.length() - 1;
                            while (keys2.hasNext()) {
                                key = keys2.next().toString();
                                str[ii] = key;
                                ii--;
                            }

                            // Empty loop body.
                            for (int i = 0; i < len2; i++) {
                            }

                            int len = userFields.length();
                            for (int i=0; i < len; i++) {
                                // Values are stored as strings, which is why each one is parsed
                                // again below.
                                jsonObject2.put(str[i], userFields.get(str[i]).toString());
                            }

                            Iterator<?> keys3 = jsonObject2.keys();

                            // A fresh list for each user, so each item holds only that user's
                            // fields.
                            individualFieldRecyclerViews = new ArrayList<>();

                            while (keys3.hasNext()) {

                                key = keys3.next().toString();

                                String fieldKey = key;
                                String fieldValue = jsonObject2.get(fieldKey).toString();

                                JSONObject object = new JSONObject(fieldValue);
                                // get throws JSONException when a key is missing. Because the
                                // catch wraps the whole loop, one bad field stops parsing for all
                                // later users, and the adapter is not set.
                                String mLat = object.get("FieldMinLat").toString();
                                String mLong = object.get("FieldMinLong").toString();
                                // FieldArea must be an integer string: Integer.parseInt throws
                                // NumberFormatException for "12.5", which is not a JSONException,
                                // so the catch below does not take it.
                                String mArea = object.get("FieldArea").toString();

                                MarkerOptions marker = new MarkerOptions()
                                        .position(new LatLng(Double.parseDouble(mLat), Double.parseDouble(mLong)))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.sprout));
                                // If the map is not ready, the marker waits for onMapReady and the
                                // permission flow runs again, once for the whole response. The
                                // field still counts toward the totals.
                                if (mMap == null) {
                                    // Only the first queued marker restarts getLocationPermission,
                                    // which can reach initMap and then onMapReady.
                                    if (pendingMarkers.isEmpty()) getLocationPermission();
                                    pendingMarkers.add(marker);
                                } else {
                                    mMap.addMarker(marker);
                                }
                                String address;
                                // Both branches add the same totals; only the source of the text
                                // differs. Example: fields A and B with areas 3 and 5 give
                                // field_count 2, field_area 8 and FieldAddresses "\n• A\n• B".
                                if(object.has("FieldDescription")) {
                                    address = object.get("FieldDescription").toString();
                                    FieldAddresses += "\n\u2022 " + address;
                                    field_area += Integer.parseInt(mArea);
                                    field_count += 1;

                                } else {
                                    // no description, so use the field address
                                    address = object.get("FieldAddress").toString();
                                    FieldAddresses += "\n\u2022 " + address;
                                    field_area += Integer.parseInt(mArea);
                                    field_count += 1;
                                }
                                String operator_name = fieldUser;
                                // Each field entry gets its field key, the owning user's key as
                                // operator_name, and the text chosen above.
                                IndividualFieldRecyclerView individualFieldRecyclerView = new IndividualFieldRecyclerView(fieldKey, operator_name, address);
                                individualFieldRecyclerViews.add(individualFieldRecyclerView);
                            }

                            // Count and area are passed as strings.
                            AllPaidMonitoredFieldsRecyclerView allPaidMonitoredFieldsRecyclerView = new AllPaidMonitoredFieldsRecyclerView(fieldUser, Integer.toString(field_count), Integer.toString(field_area), FieldAddresses, individualFieldRecyclerViews);
                            allPaidMonitoredFieldsRecyclerViews.add(allPaidMonitoredFieldsRecyclerView);
                        }
                    }
                    // Each reply builds a new adapter over the whole list, including items added
                    // by earlier replies.
                    allPaidMonitoredFieldsRecyclerViewAdapter = new AllPaidMonitoredFieldsRecyclerViewAdapter(allPaidMonitoredFieldsRecyclerViews,getApplicationContext());
                    allPaidMonitoredFieldsRecyclerView.setAdapter(allPaidMonitoredFieldsRecyclerViewAdapter);


                } catch (JSONException e) {
                    // Malformed input ends here with a stack trace, including the "" and error
                    // text from sendMessageToFcm; items added before the error stay in the list.
                    e.printStackTrace();
                }
            }
        };
    }
}
