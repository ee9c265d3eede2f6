/*
 * Shows one field polygon cut out of a sensed field image, with its area and an area breakdown by
 * value range. onCreate reads the field bounds, sensed days and polygon JSON from the Intent,
 * lists the days newest first and wires eight image-type radio buttons. Show on Map downloads the
 * image for the chosen day and type from Firebase Storage on a worker thread. Back on the main
 * thread it maps the vertices to pixels, draws a closed boundary into polygonMaskArray and
 * flood-fills it. The filled mask then picks the pixels to copy, count and bin by legend colour.
 */
package com.calrerex.android.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.calrerex.android.R;
import com.calrerex.android.adapters.SensedDaysRadioButtonsRecyclerViewAdpater;
import com.calrerex.android.interfaces.DisplaySensedPolygonDay;
import com.calrerex.android.recyclerviews.SensedDaysRadioButtonsRecyclerView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one screen: the field image, the polygon mask built over it, and the chosen
 * day and image type. Mask cells hold 0 for outside and 1 for boundary. Cells reached by the flood
 * fill hold 2; getPolygonImagePoints later turns those into 1. The map, click and connection
 * callbacks this class declares all have empty bodies.
 */
public class SinglePolygonDataActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnPolylineClickListener, GoogleMap.OnPolygonClickListener, GoogleApiClient.OnConnectionFailedListener  {

    //Show on Map Button
    private LinearLayout showOnMapLayout;
    //Save Polygon Name
    private TextView savePolygonName;
    //Edit Text to set Polygon Name
    private EditText polygonNameEditText;

    //RadioButtons
    private RadioButton tci_radio, etci_radio, evi_radio, ndvi_radio, soc_button, ndre_radio, ndwi_radio, vari_radio;
    //Recycler View Adapter Initialization
    private SensedDaysRadioButtonsRecyclerViewAdpater senseddaysRecyclerViewAdapter;

    //Latest Sensed Days
    private RecyclerView sensedDaysRadioButtonsRV;
    /**
     * One entry per sensed day, added newest first by populateSensedDaysRV; the adapter is given
     * this same list object.
     */
    private List<SensedDaysRadioButtonsRecyclerView> sensedDaysRadioButtonsRecyclerViews;
    /**
     * Largest day key found in sensedDays, set while the list is built; stays 0 if sensedDays is
     * empty.
     */
    private int latest_sensed_day;

    //Vegetation Codes Text
    private TextView index01, index02, index03, index04, index05, index06, index07, index08, index09, index10;

    //Stats Text
    private TextView polygonAreaTextView;
    /**
     * Type and date labels are only written after a successful download and fill.
     */
    private TextView polygonImageTypeTextView;
    private TextView polygonDateTextView;

    /**
     * sensedDays is keyed by integer day strings. polygonData must hold a Coordinates object with
     * points P_0, P_1, ..., each having Latitude and Longitude. getPolygonImagePointsForArea
     * writes an Area back into polygonData.
     */
    private JSONObject sensedDaysObj, polygonData;
    private String fieldID;
    private String fieldUID;
    /**
     * Geographic bounds of the field image, in degrees; the starting values are sentinels that
     * onCreate overwrites from the Intent. They define a linear map to pixels: fieldMinLong is
     * column 0 and fieldMaxLat is row 0.
     */
    private double fieldMinLat = 360.0, fieldMaxLat = -360.0, fieldMinLong = 360.0, fieldMaxLong = -360.0;
    /**
     * Day key picked in the sensed-days list (set through displaySensedPolygonDay) and the
     * lowercase type picked by the radio buttons; both are null until chosen and form the last two
     * storage path segments.
     */
    private String displayedPolygonDate, displayPolygonImageType;
    /**
     * Latitude/longitude extent of the polygon's vertices, recomputed by each boundary pass; 360
     * and -360 start the min and max so the first vertex replaces both.
     */
    private double displayedPolygonMinLat = 360.0, displayedPolygonMaxLat = -360.0, displayedPolygonMinLong = 360.0, displayedPolygonMaxLong = -360.0;

    //field image height and width
    private int fieldImageHeight, fieldImageWidth;

    //field image bitmap
    private Bitmap fieldBitmap;

    //field image pixel coordinate points
    private int minFieldX, maxFieldX, minFieldY, maxFieldY;

    //Polygon Bitmap
    private Bitmap polygonBitmap;
    /**
     * Shows polygonBitmap once generatePolygonIndexResults has filled it.
     */
    private ImageView polygonImageView;

    //Polygon mask over the field image and the polygon bounding box
    private int[][] polygonMaskArray;
    /**
     * Pixel bounding box of the polygon vertices in field-image coordinates; 10000 and 0 are
     * starting values, so any vertex column or row below 10000 replaces the minimum.
     */
    private int minPolyX = 10000, maxPolyX = 0, minPolyY = 10000, maxPolyY = 0;



    //Map
    private GoogleMap mMap;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private Boolean mLocationPermissionGranted = false;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1234;
    private static final String FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final float DEFAULT_ZOOM = 15f;

    //URL
    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://cloud-functions.example/POST_HTTP_RESPONSE");


    /**
     * Handed to the sensed-days adapter so that a picked day is written into displayedPolygonDate.
     */
    private DisplaySensedPolygonDay displaySensedPolygonDay;


    /**
     * Binds the views, reads the field from the Intent, builds the sensed-days list and installs
     * the click handlers; no image is fetched until Show on Map is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_polygon_data);

        showOnMapLayout = findViewById(R.id.show_overlay);
        polygonNameEditText = findViewById(R.id.polygon_name_edit_text);
        savePolygonName = findViewById(R.id.save_polygon_name);

        //Image type radio buttons
        tci_radio = findViewById(R.id.tci_radio);
        etci_radio = findViewById(R.id.etci_radio);
        ndvi_radio = findViewById(R.id.ndvi_radio);
        evi_radio = findViewById(R.id.evi_radio);
        soc_button = findViewById(R.id.soc_radio);

        ndre_radio = findViewById(R.id.ndre_radio);;
        ndwi_radio = findViewById(R.id.ndwi_radio);;
        vari_radio = findViewById(R.id.vari_radio);;

        //Recycler View Related Stuff
        sensedDaysRadioButtonsRV = findViewById(R.id.sensed_days_radio_buttons_recycler_view);

        //Set Vegetation Index Codes
        index01 = findViewById(R.id.index01);
        index02 = findViewById(R.id.index02);
        index03 = findViewById(R.id.index03);
        index04 = findViewById(R.id.index04);
        index05 = findViewById(R.id.index05);
        index06 = findViewById(R.id.index06);
        index07 = findViewById(R.id.index07);
        index08 = findViewById(R.id.index08);
        index09 = findViewById(R.id.index09);
        index10 = findViewById(R.id.index10);

        //Polygon statistics text views
        polygonAreaTextView = findViewById(R.id.polygon_area);
        polygonImageTypeTextView = findViewById(R.id.image_type);
        polygonDateTextView = findViewById(R.id.image_date);
        polygonImageView = findViewById(R.id.polygon_image);

        // Sensed days are laid out in two vertical columns.
        sensedDaysRadioButtonsRV.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        sensedDaysRadioButtonsRV.setHasFixedSize(true);

        // Filled by populateSensedDaysRV before the adapter is attached.
        sensedDaysRadioButtonsRecyclerViews = new ArrayList<>();

        //Retrieving intent passed with this activity
        Intent intent = getIntent();

        // The two field identifiers become the second and third segments of the storage path.
        fieldID = intent.getStringExtra("fieldID");
        fieldUID = intent.getStringExtra("fieldUID");
        // The four bound extras are decimal strings; each must be present and parseable, or
        // parseDouble throws and creation fails.
        fieldMinLat = Double.parseDouble(intent.getStringExtra("fieldMinLat"));
        fieldMaxLat = Double.parseDouble(intent.getStringExtra("fieldMaxLat"));
        fieldMinLong = Double.parseDouble(intent.getStringExtra("fieldMinLong"));
        fieldMaxLong = Double.parseDouble(intent.getStringExtra("fieldMaxLong"));

        // to get polygon selected date
        displaySensedPolygonDay = new DisplaySensedPolygonDay() {
            @Override
            public void callback(Context context, String displayedPolygonDate) {
                // Only stores the picked day; the Show on Map handler reads it on its next tap.
                SinglePolygonDataActivity.this.displayedPolygonDate = displayedPolygonDate;
            }
        };

        try {
            // If either extra is not valid JSON, the error is only logged and populateSensedDaysRV
            // is skipped, leaving the list empty.
            sensedDaysObj = new JSONObject(intent.getStringExtra("sensedDays"));
            polygonData = new JSONObject(intent.getStringExtra("polygonData"));
            //populates sensed days recycler view
            populateSensedDaysRV();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Show on Map: download the selected field image, prepare the polygon mask and analyse the polygon on it
        showOnMapLayout.setOnClickListener(new View.OnClickListener() {
            // Resolves a download URL for the chosen day and type, downloads the image, then runs
            // the polygon pipeline on it.
            @Override
            public void onClick(View view) {

                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference storageReference = storage.getReference();
                // The path is PaidMonitoredFields/fieldUID/fieldID/date/imageType, so both a sensed
                // day and an image type must be chosen first.
                if (displayedPolygonDate == null || displayPolygonImageType == null) {
                    Toast.makeText(SinglePolygonDataActivity.this, "Choose a date and an image type first.", Toast.LENGTH_SHORT).show();
                    return;
                }
                StorageReference fieldmonitoredRef = storageReference.child("PaidMonitoredFields").child(fieldUID).child(fieldID).child(displayedPolygonDate).child(displayPolygonImageType);
                Task<Uri> uri = fieldmonitoredRef.getDownloadUrl();
                uri.addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // Task listeners added without an executor run on the main thread, so
                        // everything up to the new thread below starts there.
                        final String img_uri = uri.toString();
                        System.out.println("img_uri " + img_uri);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
                        {
                            // Lifts all StrictMode checks for the calling thread, which is the
                            // main thread here; the download itself still runs on the new thread.
                            // At or below FROYO this branch is skipped and nothing is downloaded.
                            StrictMode.ThreadPolicy policy = new
                                    StrictMode.ThreadPolicy.Builder().permitAll().build();
                            StrictMode.setThreadPolicy(policy);
                            // The download blocks, so it runs on a thread of its own, and the
                            // image is analysed and shown back on the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Blocks this worker thread until the whole image has been
                                    // read and decoded.
                                    final Bitmap downloadedBitmap = getBitmapfromUrl(img_uri);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // getBitmapfromUrl returns null on any failure
                                            if (downloadedBitmap == null) {
                                                // The same message covers a failed connection and a
                                                // body that does not decode as an image.
                                                Toast.makeText(SinglePolygonDataActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // Order matters: size, mask and polygonBitmap must
                                            // exist before getPolygonImagePoints, because it and
                                            // its helpers index the mask by row and column and
                                            // write into polygonBitmap.
                                            fieldBitmap = downloadedBitmap;
                                            fieldImageHeight = fieldBitmap.getHeight();
                                            fieldImageWidth = fieldBitmap.getWidth();
                                            // Indexed [row][column], that is [y][x], as
                                            // getPolygonPixel expects; a fresh array per tap
                                            // starts all zeros.
                                            polygonMaskArray = new int[fieldBitmap.getHeight()][ fieldBitmap.getWidth()];
                                            // The fill may reach the whole image, and the polygon image is as large
                                            // as the field image.
                                            minFieldX = 0;
                                            // Max bounds are exclusive: the fill accepts x <
                                            // maxFieldX and y < maxFieldY, so it covers columns 0
                                            // to width-1.
                                            maxFieldX = fieldImageWidth;
                                            minFieldY = 0;
                                            maxFieldY = fieldImageHeight;
                                            // ARGB_8888 keeps an alpha channel, which
                                            // generatePolygonIndexResults sets to 0 outside the
                                            // polygon.
                                            polygonBitmap = Bitmap.createBitmap(fieldImageWidth, fieldImageHeight, Bitmap.Config.ARGB_8888);
                                            try {
                                                // Coordinates holds the vertex points. If reading it
                                                // throws a JSONException, the error is only logged,
                                                // the image panel and legend keep their old content,
                                                // and only the date label is updated.
                                                getPolygonImagePoints(new JSONObject(polygonData.get("Coordinates").toString()), intent.getStringExtra("polygonID"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            polygonDateTextView.setText("Image Date: " + SensedDaysRadioButtonsRecyclerViewAdpater.dayToDate(displayedPolygonDate));
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                });


            }
        });

        //TCI Radio Button Listener
        tci_radio.setOnClickListener(new View.OnClickListener() {
            // Each image-type listener works the same way. When its button is checked, it clears
            // the other seven and stores its lowercase type. That type becomes the storage path's
            // last segment and the value generatePolygonIndexResults compares against.
            @Override
            public void onClick(View view) {
                if (tci_radio.isChecked()){

                    tci_radio.setChecked(true);
                    etci_radio.setChecked(false);
                    ndvi_radio.setChecked(false);
                    evi_radio.setChecked(false);
                    ndre_radio.setChecked(false);
                    ndwi_radio.setChecked(false);
                    vari_radio.setChecked(false);
                    soc_button.setChecked(false);
                    displayPolygonImageType = "tci";



                }
            }
        });

        //ETCI Radio Button Listener
        etci_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etci_radio.isChecked()){
                    tci_radio.setChecked(false);
                    etci_radio.setChecked(true);
                    ndvi_radio.setChecked(false);
                    evi_radio.setChecked(false);
                    ndre_radio.setChecked(false);
                    ndwi_radio.setChecked(false);
                    vari_radio.setChecked(false);
                    soc_button.setChecked(false);
                    displayPolygonImageType = "etci";


                }
            }
        });


        vari_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (vari_radio.isChecked()){
                    tci_radio.setChecked(false);
                    etci_radio.setChecked(false);
                    ndvi_radio.setChecked(false);
                    evi_radio.setChecked(false);
                    ndre_radio.setChecked(false);
                    ndwi_radio.setChecked(false);
                    vari_radio.setChecked(true);
                    soc_button.setChecked(false);
                    // vari gets its own legend, from -1 to 1 in 0.2 steps, in
                    // generatePolygonIndexResults.
                    displayPolygonImageType = "vari";

                }


            }
        });


        soc_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (soc_button.isChecked()){
                    tci_radio.setChecked(false);
                    etci_radio.setChecked(false);
                    ndvi_radio.setChecked(false);
                    evi_radio.setChecked(false);
                    ndre_radio.setChecked(false);
                    ndwi_radio.setChecked(false);
                    vari_radio.setChecked(false);
                    soc_button.setChecked(true);
                    // soc gets a percentage legend in generatePolygonIndexResults.
                    displayPolygonImageType = "soc";
                }
            }
        });


        ndvi_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ndvi_radio.isChecked()){
                    tci_radio.setChecked(false);
                    etci_radio.setChecked(false);
                    ndvi_radio.setChecked(true);
                    evi_radio.setChecked(false);
                    ndre_radio.setChecked(false);
                    ndwi_radio.setChecked(false);
                    soc_button.setChecked(false);
                    vari_radio.setChecked(false);
                    // ndvi uses the default 0.1-step legend and 100 sq m per pixel for its bins.
                    displayPolygonImageType="ndvi";
                }
            }
        });

        evi_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (evi_radio.isChecked()){
                    tci_radio.setChecked(false);
                    etci_radio.setChecked(false);
                    ndvi_radio.setChecked(false);
                    soc_button.setChecked(false);
                    evi_radio.setChecked(true);
                    ndre_radio.setChecked(false);
                    ndwi_radio.setChecked(false);
                    vari_radio.setChecked(false);
                    displayPolygonImageType="evi";
                }
            }
        });

        ndre_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ndre_radio.isChecked()){
                    tci_radio.setChecked(false);
                    etci_radio.setChecked(false);
                    ndvi_radio.setChecked(false);
                    evi_radio.setChecked(false);
                    soc_button.setChecked(false);
                    ndre_radio.setChecked(true);

                    ndwi_radio.setChecked(false);
                    vari_radio.setChecked(false);
                    // ndre and ndwi bins are converted at 400 sq m per pixel instead of 100.
                    displayPolygonImageType="ndre";
                }
            }
        });

        ndwi_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ndwi_radio.isChecked()){
                    tci_radio.setChecked(false);
                    etci_radio.setChecked(false);
                    ndvi_radio.setChecked(false);
                    evi_radio.setChecked(false);
                    soc_button.setChecked(false);
                    ndre_radio.setChecked(false);
                    ndwi_radio.setChecked(true);
                    vari_radio.setChecked(false);
                    displayPolygonImageType="ndwi";
                }
            }
        });

    }

    /**
     * Opens a connection to the download URL and decodes the response body into a Bitmap. Any
     * exception is logged and turned into null, and decodeStream also returns null for bytes that
     * are not an image, so callers must check for null. It blocks, and is only called from the
     * worker thread started by the click handler.
     */
    public Bitmap getBitmapfromUrl(String img_uri){
        try {
            URL url = new URL(img_uri);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

    /**
     * Recursive flood fill that marks each reachable cell that is neither boundary (1) nor already
     * filled (2) with 2. It spreads to the four side neighbours and stays within the
     * minField/maxField window, which the click handler sets to the whole image.
     */
    private void boundaryFill8ForPolygon(int x,int y) {
        if(x >= minFieldX && x < maxFieldX && y >= minFieldY && y < maxFieldY) {
            // Treating 2 like 1 stops the fill from revisiting cells, so each cell is painted once
            // and the recursion ends.
            if(getPolygonPixel(x,y) != 1 && getPolygonPixel(x,y) != 2) {
                putPolygonPixel(x,y);
                boundaryFill8ForPolygon(x+1,y);
                boundaryFill8ForPolygon(x,y+1);
                boundaryFill8ForPolygon(x-1,y);
                boundaryFill8ForPolygon(x,y-1);
            }
        }
    }

    /**
     * Runs the same boundary and fill steps as genPolygonBoundary plus getPolygonImagePoints.
     * Instead of drawing, it ends by counting boundary and filled cells and storing area*100 as
     * Area on polygonData's entry for polygon_key. Needs the image size and polygonMaskArray set
     * up first, as the click handler does.
     */
    private void getPolygonImagePointsForArea(JSONObject polygonPointData, String polygon_key) {

        displayedPolygonMinLat = 360.0d;
        displayedPolygonMaxLat = -360.0d;
        displayedPolygonMinLong = 360.0d;
        displayedPolygonMaxLong = -360.0d;

        // initialise polygon mask to zero
        for(int i = 0; i < fieldImageHeight; i++) {
            for(int j = 0; j < fieldImageWidth; j++) {
                // Clears any earlier polygon, since the fill stops at leftover 1s and 2s.
                polygonMaskArray[i][j] = 0;
            }
        }

        //Now we are going to use this polygonPointData to run boundary filling algorithm
        JSONObject polyPointsData = new JSONObject();

        double minLatitude = fieldMinLat;
        double maxLatitude = fieldMaxLat;
        double minLongitude = fieldMinLong;
        double maxLongitude = fieldMaxLong;

        //number of pixels on the x-axis / difference between the max longitude of field and min longitude of field
        double xScaling = fieldImageWidth/Math.abs(maxLongitude - minLongitude);
        //number of pixels on the y-axis / difference between the max latitude of field and min latitude of field
        double yScaling = fieldImageHeight/Math.abs(maxLatitude - minLatitude);

        // calculating number of points inside polygon
        int pointCounter = 0;
        // Only the number of keys is used; the points are then read by index as P_0 to P_{n-1}, so
        // the keys must run without gaps.
        Iterator<?> polygonKeys = polygonPointData.keys();
        while(polygonKeys.hasNext()) {
            polygonKeys.next();
            pointCounter = pointCounter + 1;
        }

        // create int arrays to hold points
        int[] polygonPointsX = new int[pointCounter], polygonPointsY = new int[pointCounter];
        // counter is the next free slot in the point arrays; a point that throws a JSONException
        // does not advance it, so that slot stays at 0, 0.
        int counter = 0;

        for(int i = 0; i < pointCounter; i++) {
            String key = "P_" + i;
            try {


                // calc the individual point listed within the polygon
                JSONObject pointXY = new JSONObject(polygonPointData.get(key).toString());

                // Values are read through toString, so both numeric and string JSON values parse.
                double lat = Double.parseDouble(pointXY.get("Latitude").toString());
                double longi = Double.parseDouble(pointXY.get("Longitude").toString());

                //Get coordinates of polygon in terms of entire image space
                if(lat > displayedPolygonMaxLat)
                    displayedPolygonMaxLat = lat;

                if(lat < displayedPolygonMinLat)
                    displayedPolygonMinLat = lat;

                if(longi > displayedPolygonMaxLong)
                    displayedPolygonMaxLong = longi;

                if(longi < displayedPolygonMinLong)
                    displayedPolygonMinLong = longi;

                // Example: a field spanning 0.01 degrees of longitude over 100 pixels gives
                // xScaling 10000 per degree, so a vertex 0.0025 degrees east of fieldMinLong lands
                // in column 25.
                int x = (int)Math.round((longi - minLongitude) * xScaling);
                // Rows grow downward, so latitude is measured from the top edge, fieldMaxLat:
                // 0.004 degrees below it on a 100-row, 0.01-degree-high image gives row 40.
                int y = (int)Math.round((maxLatitude - lat) * yScaling);


                // there are cases where x and y may be equal to width and height respectively, so need to subtract 1
                if(x == fieldImageWidth) {
                    // A vertex exactly on fieldMaxLong maps to column width, one past the last,
                    // and is pulled back; likewise a vertex on fieldMinLat for rows.
                    x = x-1;
                }

                if(y == fieldImageHeight) {
                    y = y -1;
                }

                polygonPointsX[counter] = x;
                polygonPointsY[counter] = y;


                // JSON object to store all polygon points
                JSONObject polyPointObject = new JSONObject();

                polyPointObject.put("x", x);
                // The stored y is flipped to count up from the bottom edge: row 40 of a 100-row
                // image becomes 60.
                polyPointObject.put("y", fieldImageHeight - y);

                // Keyed by the slot number as a string, with the point object stored as its JSON
                // text.
                polyPointsData.put(Integer.toString(counter++), polyPointObject.toString());

                // set polygon mask to 1 if provided polygonPixels
                polygonMaskArray[y][x] = 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // make sure polygon is connected

        for(int i = 0; i < pointCounter; i++) {
            // First connection pass: walks each edge, closing from the last vertex back to the
            // first, one row at a time so steep edges leave no gaps.
            int currentIndexX = polygonPointsX[i];
            int currentIndexY = polygonPointsY[i];
            int nextIndexX = polygonPointsX[0];
            int nextIndexY = polygonPointsY[0];

            if(i == pointCounter - 1) {
                nextIndexX = polygonPointsX[0];
                nextIndexY = polygonPointsY[0];
            }
            else {
                nextIndexX = polygonPointsX[i+1];
                nextIndexY = polygonPointsY[i+1];
            }

            double slope = 0;
            int y = 0;
            int newX = 0;
            int newY = 0;

            // Rows are negated so y grows upward like a plotted line; -newY below turns the value
            // back into a row index.
            currentIndexY = -currentIndexY;
            nextIndexY = -nextIndexY;

            // For a vertical edge dx is 0 and slope is infinite, so (newY - currentIndexY)/slope
            // is 0 and every x equals currentIndexX; when dx and dy are both 0 the loop below does
            // not run.
            slope = (double)(nextIndexY - currentIndexY)/(nextIndexX - currentIndexX);

            // Only rows strictly between the two vertices are marked; the vertices themselves were
            // marked in the first loop.
            for(y = 1; y < Math.abs(nextIndexY - currentIndexY); y++) {
                if(nextIndexY > currentIndexY) {
                    newY = currentIndexY + y;
                }
                else if(nextIndexY < currentIndexY) {
                    newY = currentIndexY - y;
                }
                else {
                    newY = currentIndexY;
                }

                // solving equation y = ax + b
                // x = (y - b)/a
                newX = (int)Math.round(currentIndexX + (newY - currentIndexY)/slope);

                // Example: the edge from column 2, row 2 to column 8, row 5 has slope -0.5 after
                // negation; rows 3 and 4 get columns 4 and 6.
                polygonMaskArray[-newY][newX] = 1;
            }
        }

        // Second pass: steps one column at a time to fill the gaps the row pass leaves on shallow
        // edges. For the same edge, columns 3 to 7 are marked at rows 2, 3, 3, 4, 4.
        for(int i = 0; i < pointCounter; i++) {
            int currentIndexX = polygonPointsX[i];
            int currentIndexY = polygonPointsY[i];
            int nextIndexX = polygonPointsX[0];
            int nextIndexY = polygonPointsY[0];

            if(i == pointCounter - 1) {
                nextIndexX = polygonPointsX[0];
                nextIndexY = polygonPointsY[0];
            }
            else {
                nextIndexX = polygonPointsX[i+1];
                nextIndexY = polygonPointsY[i+1];
            }

            currentIndexY = -currentIndexY;
            nextIndexY = -nextIndexY;

            // increment through x values of the polygon to make sure lines are connected
            double slope = (double)(nextIndexY-currentIndexY)/(nextIndexX-currentIndexX);

            for(int x = 1 ; x < Math.abs(nextIndexX - currentIndexX) ; x++) {
                int newX;
                if(nextIndexX>currentIndexX)         // smaller to bigger, so need to go +ve x direction
                    newX=currentIndexX+x;
                else if(nextIndexX<currentIndexX)      // bigger to smaller, so need to go in -ve x direction
                    newX=currentIndexX-x;
                else
                    newX = currentIndexX;

                // Line through the next vertex; a horizontal edge has slope 0, giving nextIndexY
                // for every column. Math.round rounds halves upward, so -2.5 becomes -2, which is
                // row 2.
                int newY = (int)Math.round(nextIndexY - (nextIndexX-newX)*slope);

                polygonMaskArray[-newY][newX] = 1;
            }
        }


        //Get polygon image space coordinates
        minPolyX = 10000;
        // The bounding box comes from the vertices alone, which the connecting pixels run between.
        maxPolyX = 0;
        minPolyY = 10000;
        maxPolyY = 0;
        for(int i = 0; i < polygonPointsX.length; i++) {
            //determine the polygon bounding box
            if(polygonPointsX[i]>maxPolyX)
                maxPolyX = polygonPointsX[i]; //x-coordinate of the rightmost polygon pixel in field frame transfers to the maxPolyX in polygon frame
            if(polygonPointsX[i]<minPolyX)
                minPolyX = polygonPointsX[i]; //x-coordinate of the leftmost polygon pixel in field frame transfers to the minPolyX in polygon frame
            if(polygonPointsY[i]>maxPolyY)
                maxPolyY = polygonPointsY[i]; //y-coordinate of the lowest polygon pixel in field frame transfers to the maxPolyY in polygon frame
            if(polygonPointsY[i]<minPolyY)
                minPolyY = polygonPointsY[i]; // y-coordinate of the top polygon pixel in field frame transfers to the minPolyY in polygon frame
        }

        //Boundary Filling Algorithm
        //look for a start point inside the polygon, beginning at its middle row
        int y = Math.round((minPolyY + maxPolyY)/2);
        // If no scanned row yields an odd count, startX stays 0 and startY ends as the last row
        // tried, fieldImageHeight - 1.
        int startX = 0;
        int startY = 0;
        boolean aBounds = false;

        // Scans from the middle row downward. Each row tries every starting column x and counts
        // boundary runs from x to the right edge; the first x with an odd count is taken as
        // inside.
        while(y<fieldImageHeight && aBounds!=true) {
            for(int x=0;x<fieldImageWidth;x++) {

                int crossingsCount=0;
                boolean before=false;
                int count=0;
                // A run of 1s is only judged when it ends, at the first non-boundary cell i, so a
                // run that reaches the right edge is never counted.
                for(int i=x;i<fieldImageWidth;i++)
                {
                    if(polygonMaskArray[y][i]==1)
                    {
                        before=true;
                        count++;
                    }
                    else if(before==true)
                    {
                        before=false;
                        // Cells beyond the image edge count as outside the boundary.
                        boolean topUp = y>0 && ((polygonMaskArray[y-1][i]==1)||(i+1<fieldImageWidth && polygonMaskArray[y-1][i+1]==1)||(polygonMaskArray[y-1][i-1]==1));
                        // i is always greater than x here, because a run started at an earlier
                        // column, so i-1 never drops below 0 and needs no bound check.
                        boolean botDown= y+1<fieldImageHeight && ((polygonMaskArray[y+1][i]==1)||(i+1<fieldImageWidth && polygonMaskArray[y+1][i+1]==1)||(polygonMaskArray[y+1][i-1]==1));
                        // topUp!=true && (topUp && botDown)!=true reduces to !topUp. A run
                        // therefore counts as a crossing when it is one pixel wide, when none of
                        // the three cells above its end is boundary, or when it ends at column
                        // maxPolyX.
                        if(count<=1
                                ||(topUp!=true && (topUp==true && botDown==true)!=true)
                                ||i-1 == maxPolyX) {
                            crossingsCount++;}
                        count = 0;
                    }
                    }

                // Example: single-pixel boundary cells at columns 3 and 9 give two crossings from
                // x = 0 to 3, which is even. From x = 4 only column 9 remains, so the count is odd
                // and column 4 becomes the start.
                if(crossingsCount%2==1) //is odd
                {
                    //then must be inside else must be outside
                    aBounds=true;
                    startX = x;
                    break;
                }
            }
            // Set before the increment, so after the break startY is the row where the inside
            // point was found.
            startY = y;
            y++;
        }
        // Fills from the found point; filled cells get 2 and the boundary keeps 1.
        boundaryFill8ForPolygon(startX, startY);

        // count the pixels of the polygon and store the area
        int area = 0;
        // Both boundary (1) and filled (2) cells belong to the polygon.
        for(int i = 0; i < fieldImageHeight; i++) {
            for(int j = 0; j < fieldImageWidth; j++) {
                if(polygonMaskArray[i][j] == 1 || polygonMaskArray[i][j] == 2) {
                    area = area + 1;
                }
            }
        }
        try {
            // The entry for polygon_key must itself be a JSON object or its text; on failure the
            // error is logged and polygonData is left unchanged.
            JSONObject polygonObject = new JSONObject(polygonData.get(polygon_key).toString());
            // Each pixel counts as 100 sq m, the same 10 by 10 used for the area label; 250 pixels
            // store 25000.
            polygonObject.put("Area", area * 100);
            // The polygon's entry is replaced with the object carrying its area, so the other
            // polygons stay in polygonData for later calls.
            polygonData.put(polygon_key, polygonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // collecting data for polygon inside array
    private int[][][] genPolygonBoundary(JSONObject polygonPointData) {

        // Rebuilds the mask for one polygon. It clears the mask, converts each vertex P_0..P_n-1
        // to a pixel marked 1, then joins consecutive vertices, last back to first, with a row
        // pass and a column pass. It returns the vertex pixels and leaves the boundary in
        // polygonMaskArray for the fill. It also refreshes the displayedPolygon lat/long extent.
        displayedPolygonMinLat = 360.0d;
        displayedPolygonMaxLat = -360.0d;
        displayedPolygonMinLong = 360.0d;
        displayedPolygonMaxLong = -360.0d;

        // initialise polygon mask to zero
        for(int i = 0; i < fieldImageHeight; i++) {
            for(int j = 0; j < fieldImageWidth; j++) {
                // Zeroing is needed because the fill stops at any 1 or 2 left from an earlier
                // polygon.
                polygonMaskArray[i][j] = 0;
            }
        }

        // storing into array to run boundary filling algorithm

        double minLatitude = fieldMinLat;
        double maxLatitude = fieldMaxLat;
        double minLongitude = fieldMinLong;
        double maxLongitude = fieldMaxLong;

        //number of pixels on the x-axis / difference between the max longitude of field and min longitude of field
        double xScaling = fieldImageWidth/Math.abs(maxLongitude - minLongitude);
        //number of pixels on the y-axis / difference between the max latitude of field and min latitude of field
        double yScaling = fieldImageHeight/Math.abs(maxLatitude - minLatitude);


        // calculating number of points inside polygon
        int pointCounter = 0;
        // As in getPolygonImagePointsForArea, only the key count is used; points are then read by
        // index as P_i.
        Iterator<?> polygonKeys = polygonPointData.keys();
        while(polygonKeys.hasNext()) {
            polygonKeys.next();
            pointCounter = pointCounter + 1;
        }

        // create int arrays to hold points
        int[] polygonPointsX = new int[pointCounter], polygonPointsY = new int[pointCounter];
        int counter = 0;

        for(int i = 0; i < pointCounter; i++) {
            String key = "P_" + i;
            try {

                JSONObject pointXY = new JSONObject(polygonPointData.get(key).toString());

                double lat = Double.parseDouble(pointXY.get("Latitude").toString());
                double longi = Double.parseDouble(pointXY.get("Longitude").toString());

                //Get coordinates of polygon in terms of entire image space
                if(lat > displayedPolygonMaxLat)
                    displayedPolygonMaxLat = lat;

                if(lat < displayedPolygonMinLat)
                    displayedPolygonMinLat = lat;

                if(longi > displayedPolygonMaxLong)
                    displayedPolygonMaxLong = longi;

                if(longi < displayedPolygonMinLong)
                    displayedPolygonMinLong = longi;

                // Same linear map as in getPolygonImagePointsForArea: longitude from fieldMinLong
                // to the right, latitude from fieldMaxLat downward.
                int x = (int)Math.round((longi - minLongitude) * xScaling);
                int y = (int)Math.round((maxLatitude - lat) * yScaling);

                // there are cases where x and y may be equal to width and height respectively, so need to subtract 1
                if(x == fieldImageWidth) {
                    x = x-1;
                }

                if(y == fieldImageHeight) {
                    y = y -1;
                }

                // Vertices must lie within the field bounds; otherwise x or y leaves the mask's
                // range and the mask write throws.
                polygonPointsX[counter] = x;
                polygonPointsY[counter] = y;

                // Advances only after both coordinates parse, so a point with a JSON error leaves
                // its slot at 0, 0.
                counter = counter + 1;

                // set polygon mask to 1 if provided polygonPixels
                polygonMaskArray[y][x] = 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // make sure polygon is connected
        for(int i = 0; i < pointCounter; i++) {
            // Row pass, the same as in getPolygonImagePointsForArea: marks one pixel per row
            // between consecutive vertices, using negated rows.
            int currentIndexX = polygonPointsX[i];
            int currentIndexY = polygonPointsY[i];
            int nextIndexX = polygonPointsX[0];
            int nextIndexY = polygonPointsY[0];

            if(i == pointCounter - 1) {
                nextIndexX = polygonPointsX[0];
                nextIndexY = polygonPointsY[0];
            }
            else {
                nextIndexX = polygonPointsX[i+1];
                nextIndexY = polygonPointsY[i+1];
            }

            double slope = 0;
            int y = 0;
            int newX = 0;
            int newY = 0;

            currentIndexY = -currentIndexY;
            nextIndexY = -nextIndexY;

            slope = (double)(nextIndexY - currentIndexY)/(nextIndexX - currentIndexX);

            for(y = 1; y < Math.abs(nextIndexY - currentIndexY); y++) {
                if(nextIndexY > currentIndexY) {
                    newY = currentIndexY + y;
                }
                else if(nextIndexY < currentIndexY) {
                    newY = currentIndexY - y;
                }
                else {
                    newY = currentIndexY;
                }

                // solving equation y = ax + b
                // x = (y - b)/a
                newX = (int)Math.round(currentIndexX + (newY - currentIndexY)/slope);

                polygonMaskArray[-newY][newX] = 1;
            }
        }

        // Column pass: marks one pixel per column between consecutive vertices, covering shallow
        // edges that the row pass leaves with gaps.
        for(int i = 0; i < pointCounter; i++) {
            int currentIndexX = polygonPointsX[i];
            int currentIndexY = polygonPointsY[i];
            int nextIndexX = polygonPointsX[0];
            int nextIndexY = polygonPointsY[0];

            if(i == pointCounter - 1) {
                nextIndexX = polygonPointsX[0];
                nextIndexY = polygonPointsY[0];
            }
            else {
                nextIndexX = polygonPointsX[i+1];
                nextIndexY = polygonPointsY[i+1];
            }

            currentIndexY = -currentIndexY;
            nextIndexY = -nextIndexY;

            // increment through x values of the polygon to make sure lines are connected
            double slope = (double)(nextIndexY - currentIndexY)/(nextIndexX - currentIndexX);

            for(int x = 1 ; x < Math.abs(nextIndexX - currentIndexX) ; x++) {
                int newX;
                if(nextIndexX>currentIndexX)
                    newX=currentIndexX+x;
                else if(nextIndexX<currentIndexX)
                    newX=currentIndexX-x;
                else
                    newX = currentIndexX;

                int newY = (int)Math.round(nextIndexY - (nextIndexX-newX)*slope);

                polygonMaskArray[-newY][newX] = 1;
            }
        }

        // return the polygon points as [0][0] = x values, [0][1] = y values
        int[][][] boundary = new int[1][2][pointCounter];
        // boundary[0] holds the two point arrays filled above, each of length pointCounter.
        boundary[0][0] = polygonPointsX;
        boundary[0][1] = polygonPointsY;

        return boundary;
    }

    /**
     * Drives the drawing path. It builds the boundary mask, finds a point inside the polygon and
     * fills from it. It then turns the filled 2s into 1s and hands over to rendering and binning.
     */
    private void getPolygonImagePoints(JSONObject polygonPointData, String polygon_key) {

        int[][][] polygonBoundary = genPolygonBoundary(polygonPointData);

        //get polygon image space coordinates
        int[] polygonPointsX_ = polygonBoundary[0][0];
        int[] polygonPointsY_ = polygonBoundary[0][1];
        // Reset so that a polygon from an earlier tap does not widen the box.
        minPolyX = 10000;
        maxPolyX = 0;
        minPolyY = 10000;
        maxPolyY = 0;
        for(int i = 0; i < polygonPointsX_.length; i++) {
            //determine the polygon bounding box
            if(polygonPointsX_[i]>maxPolyX)
                maxPolyX = polygonPointsX_[i];
            if(polygonPointsX_[i]<minPolyX)
                minPolyX = polygonPointsX_[i];
            if(polygonPointsY_[i]>maxPolyY)
                maxPolyY = polygonPointsY_[i];
            if(polygonPointsY_[i]<minPolyY)
                minPolyY = polygonPointsY_[i];
        }

        //Boundary Fill
        int[][] image = polygonMaskArray;

        // Integer division already truncates, so Math.round only converts; a box spanning rows 10
        // to 25 starts the search at row 17.
        int y = Math.round((minPolyY + maxPolyY)/2);
        int startX = 0;
        int startY = 0;
        boolean aBounds = false;

        // Same start-point search as in getPolygonImagePointsForArea, reading the mask through its
        // alias image.
        while(y<fieldImageHeight && aBounds!=true)
        {
            for(int x=0;x<fieldImageWidth;x++)
            {
                //this is to find a point to start filling
                boolean before=false;
                int count=0;
                int crossingsCount=0;
                //get the number of times the row crosses the bounds of the polygon
                for(int i=x;i<fieldImageWidth;i++)
                {
                    if(image[y][i]==1)//if it is boundary
                    {
                        count++;
                        before=true;
                    }else {//it is not boundary; if before was boundary then that means we found a transition
                        if (before == true)
                        {
                            before = false;
                            // cells beyond the image edge count as outside the boundary
                            boolean topUp = y>0 && ((image[y-1][i]==1)||
                                    (i+1<fieldImageWidth && image[y-1][i+1]==1)||image[y-1][i-1]==1);

                            boolean botDown= y+1<fieldImageHeight && ((image[y+1][i]==1)||(i+1<fieldImageWidth && image[y+1][i+1]==1)||image[y+1][i-1]==1);

                            // Counts as a crossing under the same rule: a one-pixel run, no
                            // boundary in the three cells above its end, or an end at column
                            // maxPolyX.
                            if(count<=1 ||(topUp!=true && (topUp==true && botDown==true)!=true)
                                    ||i-1 == maxPolyX)
                                crossingsCount++;

                            count = 0;
                        }
                    }
                }

                if(crossingsCount%2==1) //is odd
                {
                    //then must be inside else must be outside
                    aBounds=true;
                    startX = x;
                    break;
                }

            }
            startY = y;
            y++;

        }
        // The fill writes through polygonMaskArray, which image aliases, so the 2s appear in
        // image.
        boundaryFill8ForPolygon(startX, startY);

        // set all pixels with the value of 2 to 1
        for(int i = 0; i < fieldImageHeight; i++) {
            // After this loop the mask holds 1 for every polygon pixel, boundary included, which
            // is the only value generatePolygonIndexResults treats as inside.
            for(int j = 0; j < fieldImageWidth; j++) {
                if(image[i][j] == 2) {
                    image[i][j] = 1;
                }
            }
        }

        // Needs fieldBitmap and polygonBitmap of the same size as the mask, as the click handler
        // sets up.
        generatePolygonIndexResults();
    }

    /**
     * Walks every field pixel, column by column. A cell with mask 1 is copied opaque into
     * polygonBitmap, counted toward the area and binned by exact RGB match against nine legend
     * colours; any other colour goes to the top bin. Other cells get alpha 0. Then it shows the
     * bitmap and writes the area, type and ten bin areas.
     */
    private void generatePolygonIndexResults() {
        // copy the polygon pixels into the polygon bitmap and count them per colour bin
        int[] index_values = new int[10]; // starting from minimum value

        // Counts inside pixels; the label shows them at 100 sq m each, so 37 pixels read Polygon
        // Area: 3700 sq. m.
        int area = 0;
        for(int i = 0; i < fieldBitmap.getWidth(); i++) {
            for(int j = 0; j < fieldBitmap.getHeight(); j++) {
                // getPixel takes (x, y) while the mask is [y][x], hence polygonMaskArray[j][i]
                // below.
                int pixel1 = fieldBitmap.getPixel(i, j);

                int r = Color.red(pixel1);
                int b = Color.blue(pixel1);
                int g = Color.green(pixel1);

                if(polygonMaskArray[j][i] == 1) {
                    area = area + 1;
                    // set polygon bitmap pixels
                    polygonBitmap.setPixel(i, j, Color.argb(255, r, g, b));

                    // use conditions to determine bins
                    if(r == 171 && g == 5 && b == 53) {
                        // Bins need exact colour equality: a pixel that differs from all nine
                        // colours by even one unit is counted in index_values[9].
                        index_values[0] = index_values[0] + 1; //<0
                    }
                    else if(r == 234 && g == 79 && b == 59) {
                        index_values[1] = index_values[1] + 1; //0.1
                    }
                    else if(r == 247 && g == 136 && b == 90) {
                        index_values[2] = index_values[2] + 1; //0.2
                    }
                    else if(r == 251 && g == 192 && b == 126) {
                        index_values[3] = index_values[3] + 1; //0.3
                    }
                    else if(r == 255 && g == 240 && b == 181) {
                        index_values[4] = index_values[4] + 1; //0.4
                    }
                    else if(r == 230 && g == 243 && b == 164) {
                        index_values[5] = index_values[5] + 1; //0.5
                    }
                    else if(r == 186 && g == 227 && b == 131) {
                        index_values[6] = index_values[6] + 1; //0.6
                    }
                    else if(r == 129 && g == 191 && b == 108) {
                        index_values[7] = index_values[7] + 1; //0.7
                    }
                    else if(r == 17 && g == 167 && b == 95) {
                        index_values[8] = index_values[8] + 1; //0.8
                    }else {
                        index_values[9] = index_values[9] + 1; // >0.9
                    }

                }
                else {
                    // outside the polygon the pixel is transparent
                    polygonBitmap.setPixel(i, j, Color.argb(0, r, g, b));
                }
            }
        }

        polygonAreaTextView.setText("Polygon Area: " + area*10*10 +" sq. m.");
        // The type is non-null here because the click handler returns early while it is null.
        polygonImageTypeTextView.setText("Image Type: " + displayPolygonImageType.toUpperCase());

        showPolyMapImage();
        // convert pixel counts to square metres

        if(displayPolygonImageType == "ndwi" || displayPolygonImageType == "ndre") {
            for(int i = 0; i < 10; i++) {
                // ndwi and ndre counts use 400 sq m per pixel and the rest 100, while the total
                // area label above always uses 100; five ndwi pixels in one bin read 2000 sq m.
                index_values[i] = index_values[i] * 400;
            }
        }else {
            for(int i = 0; i < 10; i++) {
                index_values[i] = index_values[i] * 100;
            }
        }

        // Strings are compared with ==, which matches because displayPolygonImageType is only set
        // from these same literals in this class and Java interns literals; a type string built at
        // runtime would fall to the default legend.
        if (displayPolygonImageType == "vari") {

            // Bin 9 goes to index10 at the top, down to bin 0 in index01; vari labels run from -1
            // to 1 in 0.2 steps.
            index10.setText("0.8 to 1: " + index_values[9] +" sq m.");
            index09.setText("0.6 to 0.8: " +  index_values[8] +" sq m.");
            index08.setText("0.4 to 0.6: " + index_values[7] +" sq m.");
            index07.setText("0.2 to 0.4: " + index_values[6] +" sq m.");
            index06.setText("0 to 0.2: " + index_values[5] +" sq m.");
            index05.setText("-0.2 to 0: " +  index_values[4] +" sq m.");
            index04.setText("-0.4 to -0.2: " + index_values[3] +" sq m.");
            index03.setText("-0.6 to -0.4: " + index_values[2] +" sq m.");
            index02.setText("-0.8 to -0.6: " + index_values[1] +" sq m.");
            index01.setText("-1 to -0.8: " + index_values[0] +" sq m.");

        }

        else if(displayPolygonImageType == "soc") {
            // soc labels are percentage ranges, with finer quarter-percent steps between 2% and
            // 3%.
            index10.setText("5% +: " +  index_values[9] +" sq m.");
            index09.setText("4% to 5%: " + index_values[8] +" sq m.");
            index08.setText("3% to 4%: " + index_values[7] +" sq m.");
            index07.setText("2.75% to 3%: " +  index_values[6] +" sq m.");
            index06.setText("2.5% to 2.75%: " +  index_values[5] +" sq m.");
            index05.setText("2.25% to 2.5%: " +  index_values[4] +" sq m.");
            index04.setText("2% to 2.25%: " + index_values[3] +" sq m.");
            index03.setText("1.5% to 2%: " +  index_values[2] +" sq m.");
            index02.setText("1% to 1.5%: " + index_values[1] +" sq m.");
            index01.setText("< 1 %: " + index_values[0] +" sq m.");
        }


        else {
            // The remaining types (tci, etci, ndvi, evi, ndre, ndwi) use 0.1 steps up to 1.0, with
            // bin 0 covering -1 to -0.1.
            index10.setText("0.9 to 1.0: " + index_values[9] +" sq m.");
            index09.setText("0.8 to 0.9: " +  index_values[8] +" sq m.");
            index08.setText("0.7 to 0.8: " +  index_values[7]+" sq m.");
            index07.setText("0.6 to 0.7: " +  index_values[6]+" sq m.");
            index06.setText("0.5 to 0.6: " +  index_values[5]+" sq m.");
            index05.setText("0.4 to 0.5: " +  index_values[4]+" sq m.");
            index04.setText("0.3 to 0.4: " +  index_values[3]+" sq m.");
            index03.setText("0.2 to 0.3: " +  index_values[2]+" sq m.");
            index02.setText("0.1 to 0.2: " +  index_values[1]+" sq m.");
            index01.setText("-1 to -0.1: " +  index_values[0]+" sq m.");

        }

    }

    /**
     * Must run on the main thread, which the click handler ensures through runOnUiThread.
     */
    private void showPolyMapImage() {
        polygonImageView.setImageBitmap(polygonBitmap);
    }



    /**
     * Takes (x, y) and reads the [row][column] mask, so callers pass coordinates in image order.
     */
    private int getPolygonPixel(int x, int y) {
        return polygonMaskArray[y][x];
    }

    /**
     * Marks a cell as reached by the fill (2), keeping it distinct from boundary (1).
     */
    private void putPolygonPixel(int x, int y) {
        polygonMaskArray[y][x] = 2;
    }


    /**
     * Turns the sensedDays keys into integers and sorts them newest first, adding one list entry
     * per day. It then attaches the adapter, with displaySensedPolygonDay as its callback.
     */
    private void populateSensedDaysRV() {
        // Get all dates when the field was sensed
        int[] sensedDatesDaySince2018 = new int[sensedDaysObj.length()];

        int sensedDaysCounter = 0;
        Iterator<?> sensedDaysObjIterator = sensedDaysObj.keys();
        while(sensedDaysObjIterator.hasNext()) {
            String key = sensedDaysObjIterator.next().toString();
            // Every key must be an integer string; otherwise parseInt throws
            // NumberFormatException, which the JSONException handler in onCreate does not catch.
            sensedDatesDaySince2018[sensedDaysCounter] = Integer.parseInt(key);
            sensedDaysCounter = sensedDaysCounter + 1;
        }

        // sort the day - sort in descending order
        for(int i = 0; i < sensedDaysObj.length(); i++) {
            // Exchange sort into descending order: keys 120, 98, 140 end up as 140, 120, 98.
            for(int j = i+1; j < sensedDaysObj.length(); j++) {
                if(sensedDatesDaySince2018[i] < sensedDatesDaySince2018[j]) {
                    int temp = sensedDatesDaySince2018[i];
                    sensedDatesDaySince2018[i] = sensedDatesDaySince2018[j];
                    sensedDatesDaySince2018[j] = temp;
                }
            }
        }

        for(int i = 0; i < sensedDaysObj.length(); i++) {
            String key = Integer.toString(sensedDatesDaySince2018[i]);

            // After the sort, the first element is the largest day.
            if(i == 0) {
                //If its the first element on the array
                latest_sensed_day = sensedDatesDaySince2018[i];
            }

            // Each entry carries the field UID, the day key as text and the field ID.
            SensedDaysRadioButtonsRecyclerView sensedDaysRadioButtonsRecyclerView = new SensedDaysRadioButtonsRecyclerView(fieldUID, key, fieldID);
            sensedDaysRadioButtonsRecyclerViews.add(sensedDaysRadioButtonsRecyclerView);
        }

        //Recycler View self created adapter
        senseddaysRecyclerViewAdapter = new SensedDaysRadioButtonsRecyclerViewAdpater(sensedDaysRadioButtonsRecyclerViews, getApplicationContext(), displaySensedPolygonDay);
        // An empty sensedDays gives an empty list and leaves latest_sensed_day at 0.
        sensedDaysRadioButtonsRV.setAdapter(senseddaysRecyclerViewAdapter);
    }

    /**
     * Empty body: a map passed here is not stored, so mMap stays null.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    /**
     * Polygon and polyline clicks have empty handlers and change nothing.
     */
    @Override
    public void onPolygonClick(Polygon polygon) {

    }

    @Override
    public void onPolylineClick(Polyline polyline) {

    }

    /**
     * Connection failures are ignored; the body is empty.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
