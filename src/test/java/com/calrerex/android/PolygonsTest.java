/*
 * Covers drawing, undoing, saving and reloading field polygons on the map, and analysing a saved
 * polygon against the field's stored NDVI images. Each test signs in as Asha and opens the landing
 * screen on field 1002. It follows the polygons button there and launches the polygon screen with
 * that intent. It then drives the map through its long-click and polygon-click listeners. The
 * screen field holds the latest polygon screen so that button clicks reach it, which means
 * openPolygons must run before any button is pressed. Before any drawing the map holds 4 markers,
 * so drawn points show up as 4 plus n.
 */
package com.calrerex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.activities.LandingActivity;
import com.calrerex.android.activities.PolygonSelectionActivity;
import com.calrerex.android.activities.SinglePolygonDataActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/** The analysis reads real pixels of the stored NDVI images, so bitmaps are decoded natively. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolygonsTest extends AppTest {

    // A triangle inside field 1002 with a north-south (vertical) edge
    private static final double[][] TRIANGLE = {{22.505, 72.901}, {22.501, 72.901}, {22.503, 72.905}};

    @Test
    public void aDrawnTriangleIsSavedAndShownAgain() {
        Intent polygons = polygonsIntent();
        GoogleMap map = openPolygons(polygons);
        assertEquals(4, map.markers.size());
        drawTriangle(map);
        screen.findViewById(R.id.save_polygon).performClick();

        // Polygons are stored one per generated key, so the first value is read; its points keep
        // the drawing order as P_0, P_1 and P_2.
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> saved = (Map<String, Map<String, Object>>) FirebaseDatabase.valueAt("PaidMonitoredFields/PMF/u_asha/1002/Polygons");
        assertEquals("{Coordinates={P_0={Latitude=22.505, Longitude=72.901}, P_1={Latitude=22.501, Longitude=72.901}, P_2={Latitude=22.503, Longitude=72.905}}}",
                saved.values().iterator().next().toString());
        // Saving turns the three drawn markers into one polygon and leaves only the 4 markers from
        // before.
        assertEquals(1, map.polygons.size());
        assertEquals(4, map.markers.size());

        // The same intent opens a fresh screen, which works because openPolygons launches a copy
        // of it.
        GoogleMap reopened = openPolygons(polygons);
        waitUntil(() -> reopened.polygons.size() == 1);
        // The reloaded points must match the drawn ones in the same order.
        assertEquals(Arrays.asList(new LatLng(22.505, 72.901).toString(), new LatLng(22.501, 72.901).toString(), new LatLng(22.503, 72.905).toString()),
                reopened.polygons.get(0).points.stream().map(LatLng::toString).collect(Collectors.toList()));
        // A field with polygons offers the add-polygons button, which turns long-click drawing on
        assertEquals(View.VISIBLE, screen.findViewById(R.id.add_polygons).getVisibility());
        screen.findViewById(R.id.add_polygons).performClick();
        // With drawing switched on, a long click inside the field adds exactly one marker.
        reopened.onMapLongClickListener.onMapLongClick(new LatLng(22.502, 72.902));
        assertEquals(4 + 1, reopened.markers.size());
    }

    @Test
    public void undoAndDiscardTouchOnlyTheDrawingAndPointsMustBeInsideTheField() {
        GoogleMap map = openPolygons(polygonsIntent());
        drawTriangle(map);
        // One undo after three points leaves two markers and two polylines from the drawing,
        // beside the single line that was there before.
        screen.findViewById(R.id.remove_last_point).performClick();
        assertEquals(4 + 2, map.markers.size());
        assertEquals(1 + 2, map.polylines.size());
        // Drawing again on top of the two kept points gives five. Two undos then leave three: the
        // two points drawn first plus the first point of the new triangle, at latitudes 22.505,
        // 22.501 and 22.505.
        drawTriangle(map);
        screen.findViewById(R.id.remove_last_point).performClick();
        screen.findViewById(R.id.remove_last_point).performClick();
        assertEquals(4 + 3, map.markers.size());
        assertEquals(Arrays.asList(22.505, 22.501, 22.505), Arrays.asList(map.markers.get(4).position.latitude, map.markers.get(5).position.latitude, map.markers.get(6).position.latitude));

        // Discard clears every drawn point and line, going back to the 4 markers and 1 line from
        // before drawing.
        screen.findViewById(R.id.delete_polygon).performClick();
        assertEquals(4, map.markers.size());
        assertEquals(1, map.polylines.size());

        // 22.51, 72.903 lies outside the field, so this long click adds nothing.
        map.onMapLongClickListener.onMapLongClick(new LatLng(22.51, 72.903));
        assertEquals(4, map.markers.size());
        // The my-location button takes the last known GPS fix and applies the same rule that a
        // point must be inside the field.
        lastKnownLocation(22.51, 72.903);
        screen.findViewById(R.id.add_my_point).performClick();
        // Idling the main looper runs queued work, so a marker added late would show up before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, map.markers.size());
        // 22.503, 72.903 lies within the triangle's latitude and longitude range and inside the
        // field, so this fix adds a fifth marker.
        lastKnownLocation(22.503, 72.903);
        screen.findViewById(R.id.add_my_point).performClick();
        waitUntil(() -> map.markers.size() == 5);
    }

    @Test
    public void theSavedPolygonIsAnalysedOnTheChosenDayAndIndex() {
        GoogleMap map = openPolygons(polygonsIntent());
        drawTriangle(map);
        screen.findViewById(R.id.save_polygon).performClick();
        // Clicking the saved polygon starts the analysis screen, which is then launched with that
        // started intent.
        map.onPolygonClickListener.onPolygonClick(map.polygons.get(0));
        SinglePolygonDataActivity data = launch(SinglePolygonDataActivity.class, awaitStarted());
        RecyclerView days = data.findViewById(R.id.sensed_days_radio_buttons_recycler_view);
        // Two sensed days are listed, the newer first.
        waitUntil(() -> days.getChildCount() == 2);
        assertEquals(Arrays.asList("16-03-2024", "01-03-2024"), visibleTexts(days));

        days.getChildAt(0).performClick();
        data.findViewById(R.id.ndvi_radio).performClick();
        data.findViewById(R.id.show_overlay).performClick();
        // The area text stays empty until an analysis succeeds, so waiting on it marks when the
        // analysis is complete.
        waitUntil(() -> text(data, R.id.polygon_area).length() > 0);
        assertEquals("Image Date: 16-03-2024", text(data, R.id.image_date));
        assertEquals("Image Type: NDVI", text(data, R.id.image_type));
        // 86100 sq m over 861 opaque pixels means each image pixel counts as 100 sq m.
        assertEquals("Polygon Area: 86100 sq. m.", text(data, R.id.polygon_area));
        // Bands of the newer image: 3000 + 39000 + 40500 + 3600 = 86100
        assertEquals("0.9 to 1.0: 3000 sq m. | 0.8 to 0.9: 39000 sq m. | 0.7 to 0.8: 40500 sq m. | 0.6 to 0.7: 3600 sq m. | 0.5 to 0.6: 0 sq m. | "
                + "0.4 to 0.5: 0 sq m. | 0.3 to 0.4: 0 sq m. | 0.2 to 0.3: 0 sq m. | 0.1 to 0.2: 0 sq m. | -1 to -0.1: 0 sq m. | ", legend(data));
        // The overlay is the 60 x 60 field image with only the polygon's 861 pixels opaque
        Bitmap overlay = ((BitmapDrawable) ((ImageView) data.findViewById(R.id.polygon_image)).getDrawable()).getBitmap();
        // This builds a histogram of alpha values; counts at 255 and at 0 that add up to all 3600
        // pixels show that no pixel is partly transparent.
        int[] alphas = new int[256];
        for (int x = 0; x < overlay.getWidth(); x++)
            for (int y = 0; y < overlay.getHeight(); y++) alphas[Color.alpha(overlay.getPixel(x, y))]++;
        assertEquals(Arrays.asList(60, 60, 861, 3600 - 861), Arrays.asList(overlay.getWidth(), overlay.getHeight(), alphas[255], alphas[0]));

        // The older day gives the same 86100 sq m, split over two lower bands as 44100 plus 42000,
        // so the chosen day changes which image is read.
        days.getChildAt(1).performClick();
        data.findViewById(R.id.show_overlay).performClick();
        waitUntil(() -> text(data, R.id.image_date).equals("Image Date: 01-03-2024"));
        assertEquals("0.9 to 1.0: 0 sq m. | 0.8 to 0.9: 0 sq m. | 0.7 to 0.8: 0 sq m. | 0.6 to 0.7: 0 sq m. | 0.5 to 0.6: 0 sq m. | "
                + "0.4 to 0.5: 44100 sq m. | 0.3 to 0.4: 42000 sq m. | 0.2 to 0.3: 0 sq m. | 0.1 to 0.2: 0 sq m. | -1 to -0.1: 0 sq m. | ", legend(data));
    }

    @Test
    public void showOnMapAsksForADayWarnsOfAFailedDownloadAndAnalysesAPolygonAtTheFieldEdge() {
        GoogleMap map = openPolygons(polygonsIntent());
        // A triangle whose east vertex lies in the image's second-to-last column
        for (double[] point : new double[][]{{22.505, 72.901}, {22.501, 72.901}, {22.503, 72.9058}})
            map.onMapLongClickListener.onMapLongClick(new LatLng(point[0], point[1]));
        screen.findViewById(R.id.save_polygon).performClick();
        map.onPolygonClickListener.onPolygonClick(map.polygons.get(0));
        SinglePolygonDataActivity data = launch(SinglePolygonDataActivity.class, awaitStarted());
        RecyclerView days = data.findViewById(R.id.sensed_days_radio_buttons_recycler_view);
        waitUntil(() -> days.getChildCount() == 2);

        data.findViewById(R.id.show_overlay).performClick();
        // Without a chosen day and image type, the button only shows a warning.
        assertEquals("Choose a date and an image type first.", ShadowToast.getTextOfLatestToast());

        days.getChildAt(0).performClick();
        data.findViewById(R.id.ndvi_radio).performClick();
        data.findViewById(R.id.show_overlay).performClick();
        // The image is gone from storage by the time it is downloaded
        String storage = System.getProperty("standin.storage");
        // Pointing the storage property at a folder that does not exist makes the image download
        // fail.
        System.setProperty("standin.storage", "target/no-storage");
        try {
            waitUntil(() -> data.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // System.setProperty rejects a null value, so a property that was unset is cleared
            // instead; either way, later tests see the storage as it was before.
            if (storage == null) System.clearProperty("standin.storage");
            else System.setProperty("standin.storage", storage);
        }
        // The failed download leaves the area empty instead of showing a stale or zero result.
        assertEquals("", text(data, R.id.polygon_area));

        data.findViewById(R.id.show_overlay).performClick();
        waitUntil(() -> text(data, R.id.polygon_area).length() > 0);
        // Retrying with storage restored succeeds. The wider triangle, reaching into the
        // second-to-last column, covers 1029 pixels, which is 102900 sq m.
        assertEquals("Polygon Area: 102900 sq. m.", text(data, R.id.polygon_area));
    }

    private FragmentActivity screen;

    /** What the home screen sends to open the polygons of Asha's field 1002. */
    private static Intent polygonsIntent() {
        // Setting ShowField to 1002 makes the landing screen open that field.
        signIn("asha@example.com", "asha-pass");
        FirebaseDatabase.setValueAt("u_asha/Profile2/ShowField", "1002");
        // Grants both location permissions before any screen asks for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LandingActivity landing = launch(LandingActivity.class);
        RecyclerView images = landing.findViewById(R.id.satellite_images_recycler_view);
        // The polygons button is pressed only after the field's two satellite images are listed.
        waitUntil(() -> images.getChildCount() == 2);
        landing.findViewById(R.id.open_polygons).performClick();
        return awaitStarted();
    }

    private GoogleMap openPolygons(Intent intent) {
        // A copy is launched so the caller can reuse the original intent for a second launch.
        screen = launch(PolygonSelectionActivity.class, new Intent(intent));
        // A one-element array lets the map-ready lambda hand the map back, since a local variable
        // that a lambda captures cannot be reassigned.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        // Markers appear once the field is drawn, and only then is the polygon load awaited.
        waitUntil(() -> map[0] != null && !map[0].markers.isEmpty());
        // Loading ends either with polygons on the map or with a toast saying the field has none,
        // so both count as ready.
        waitUntil(() -> "No Polygons in this field".equals(ShadowToast.getTextOfLatestToast()) || !map[0].polygons.isEmpty());
        return map[0];
    }

    private static void drawTriangle(GoogleMap map) {
        for (double[] point : TRIANGLE) map.onMapLongClickListener.onMapLongClick(new LatLng(point[0], point[1]));
    }

    private static void lastKnownLocation(double latitude, double longitude) {
        // Sets the GPS provider's last known fix, which the my-location button reads.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static String text(FragmentActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String legend(FragmentActivity screen) {
        // The legend views run from index10 down to index01, matching the bands from 0.9 to 1.0
        // down to -1 to -0.1.
        int[] ids = {R.id.index10, R.id.index09, R.id.index08, R.id.index07, R.id.index06, R.id.index05, R.id.index04, R.id.index03, R.id.index02, R.id.index01};
        StringBuilder texts = new StringBuilder();
        // Each text is followed by " | ", so the expected legend strings end with a trailing
        // separator.
        for (int id : ids) texts.append(text(screen, id)).append(" | ");
        return texts.toString();
    }
}
