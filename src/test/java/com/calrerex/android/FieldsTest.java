/*
 * Robolectric tests of field monitoring: listing a user's fields on the landing screen, choosing
 * one and toggling its crops, reporting an issue on an image, drawing a new field on a map, and an
 * expert viewing a farmer's field. Tests sign in, seed ShowField or launch with extras, and wait
 * for asynchronously filled RecyclerViews. They then click and check both the shown texts and the
 * database paths under PaidMonitoredFields, FieldIssues and the user's own node. mapOf gets the
 * map from the SupportMapFragment once the screen has configured it, and map taps are sent
 * straight to its click listener. assertTogglesAlone checks that each image row keeps its own
 * nearby-area toggle.
 */
package com.calrerex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.activities.LandingActivity;
import com.calrerex.android.activities.MonitoredFieldDetails;
import com.calrerex.android.activities.OnDemandGoogleMapsActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.Map;

public class FieldsTest extends AppTest {

    @Test
    public void landingListsMyFieldsAndShowsTheChosenOnesCropsAndImages() {
        signIn("asha@example.com", "asha-pass");
        LandingActivity landing = launch(LandingActivity.class);
        RecyclerView fields = landing.findViewById(R.id.fields_recycler_view);
        // Waits on the crop list, then expects the field list to give each field's name followed
        // by its address.
        waitUntil(() -> visibleTexts(landing.findViewById(R.id.field_crops_recycler_view)).contains("Wheat"));
        assertEquals(Arrays.asList("Field 1", "Plot 4, Anand, Gujarat", "Field 2", "Canal road, Borsad, Gujarat"), visibleTexts(fields));

        fields.getChildAt(1).performClick();
        // Choosing the second row stores its field id, "1002", in ShowField.
        assertEquals("1002", FirebaseDatabase.valueAt("u_asha/Profile2/ShowField"));
        // The field's crops, then the database's others to add
        waitUntil(() -> visibleTexts(landing.findViewById(R.id.field_crops_recycler_view)).equals(Arrays.asList("Cotton", "Groundnut", "Cabbage", "Maize", "Potato", "Tomato")));
        // Two images, each with a date, a report button and a toggle, give six texts.
        waitUntil(() -> visibleTexts(landing.findViewById(R.id.satellite_images_recycler_view)).size() == 6);
        assertEquals(Arrays.asList("16-03-2024", "Report an issue", "Show nearby area", "01-03-2024", "Report an issue", "Show nearby area"),
                visibleTexts(landing.findViewById(R.id.satellite_images_recycler_view)));
        assertTogglesAlone(landing.findViewById(R.id.satellite_images_recycler_view));
    }

    @Test
    public void theOwnerTogglesACropAddsAnotherAndReportsAnIssueOnAnImage() {
        signIn("asha@example.com", "asha-pass");
        // Seeding ShowField opens landing on field 1002 with no click.
        FirebaseDatabase.setValueAt("u_asha/Profile2/ShowField", "1002");
        LandingActivity landing = launch(LandingActivity.class);
        RecyclerView crops = landing.findViewById(R.id.field_crops_recycler_view);
        RecyclerView images = landing.findViewById(R.id.satellite_images_recycler_view);
        // All six crop cells and both image rows must be bound before children are indexed.
        waitUntil(() -> crops.getChildCount() == 6 && images.getChildCount() == 2);

        // Cotton is one of the field's crops. The first tap removes it and the second writes "yes"
        // again.
        crops.getChildAt(0).performClick();
        assertNull(FirebaseDatabase.valueAt("PaidMonitoredFields/PMF/u_asha/1002/FieldCrops/Cotton"));
        crops.getChildAt(0).performClick();
        assertEquals("yes", FirebaseDatabase.valueAt("PaidMonitoredFields/PMF/u_asha/1002/FieldCrops/Cotton"));
        // Cell 4 is Potato, one of the crops offered to add; tapping it adds Potato to FieldCrops.
        crops.getChildAt(4).performClick();
        assertEquals("yes", FirebaseDatabase.valueAt("PaidMonitoredFields/PMF/u_asha/1002/FieldCrops/Potato"));
        RecyclerView fresh = launch(LandingActivity.class).findViewById(R.id.field_crops_recycler_view);
        // A fresh landing lists Potato with the field's own crops, ahead of the remaining crops
        // offered.
        waitUntil(() -> visibleTexts(fresh).equals(Arrays.asList("Cotton", "Groundnut", "Potato", "Cabbage", "Maize", "Tomato")));

        images.getChildAt(0).findViewById(R.id.need_help).performClick();
        // The issue form is the most recently shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.c1)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.other_issue)).setText("Half of the field is missing");
        dialog.findViewById(R.id.submit_issue).performClick();
        // The report is keyed by field and image date: 20240316 for the image dated 16-03-2024.
        // Checkbox c1 writes Clouds and the free text writes Others.
        assertEquals("yes", FirebaseDatabase.valueAt("FieldIssues/u_asha/1002/20240316/Clouds"));
        assertEquals("Half of the field is missing", FirebaseDatabase.valueAt("FieldIssues/u_asha/1002/20240316/Others"));
        assertEquals("Thank you, your feedback has been received.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewFieldIsDrawnAndListedOnLanding() {
        signIn("asha@example.com", "asha-pass");
        // With automated_monitoring the field is saved under PaidMonitoredFields.
        OnDemandGoogleMapsActivity screen = launch(OnDemandGoogleMapsActivity.class, new Intent().putExtra("monitoring_type", "automated_monitoring"));
        GoogleMap map = mapOf(screen);
        RecyclerView points = screen.findViewById(R.id.lat_long_recycler_view);
        double[][] corners = {{22.6, 72.8}, {22.6, 72.801}, {22.5995, 72.8015}, {22.599, 72.801}};
        for (double[] corner : corners) {
            map.onMapClickListener.onMapClick(new LatLng(corner[0], corner[1]));
            // Each tap adds both a marker and a point row. The wait keeps the two counts in step
            // before the next tap.
            waitUntil(() -> points.getChildCount() == map.markers.size());
        }
        // Deletes the third point, (22.5995, 72.8015), leaving three.
        points.getChildAt(2).findViewById(R.id.delete_latlong).performClick();
        waitUntil(() -> points.getChildCount() == 3 && map.markers.size() == 3);
        screen.findViewById(R.id.save_field).performClick();
        assertEquals(LandingActivity.class.getName(), awaitStarted().getComponent().getClassName());

        @SuppressWarnings("unchecked")
        Map<String, Object> fields = (Map<String, Object>) FirebaseDatabase.valueAt("PaidMonitoredFields/PMF/u_asha");
        // Two seeded fields plus the new one.
        assertEquals(3, fields.size());
        // The new id is the only key longer than four characters, since the seeded ids are "1001"
        // and "1002".
        String fieldID = fields.keySet().stream().filter(id -> id.length() > 4).findFirst().get();
        // The remaining points are stored under a, P_1 and P_2 in tap order. The map prints them
        // in key order.
        assertEquals("{P_1={Latitude=22.6, Longitude=72.801}, P_2={Latitude=22.599, Longitude=72.801}, a={Latitude=22.6, Longitude=72.8}}",
                FirebaseDatabase.valueAt("PaidMonitoredFields/PMF/u_asha/" + fieldID + "/Coordinates").toString());
        assertEquals("5680", FirebaseDatabase.valueAt("PaidMonitoredFields/PMF/u_asha/" + fieldID + "/FieldArea"));

        LandingActivity landing = launch(LandingActivity.class);
        // The new field is listed on landing as "22.6, 72.8", its first point.
        waitUntil(() -> visibleTexts(landing.findViewById(R.id.fields_recycler_view)).contains("22.6, 72.8"));
    }

    @Test
    public void withoutAutomatedMonitoringTheFieldIsOnDemandAndAPointPastTheLimitIsNotWritten() {
        signIn("ben@example.com", "ben-pass");
        // No monitoring_type extra is given, so the field is saved under the user's
        // OnDemandFields.
        OnDemandGoogleMapsActivity screen = launch(OnDemandGoogleMapsActivity.class);
        GoogleMap map = mapOf(screen);
        RecyclerView points = screen.findViewById(R.id.lat_long_recycler_view);
        screen.findViewById(R.id.save_field).performClick();
        // Saving with no points only shows this toast.
        assertEquals("Tap at least three corners of your field first.", ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 51; i++) {
            // Latitude rises by 0.0001 on each tap, while longitude alternates between 20 and
            // 20.0001 with i % 2.
            map.onMapClickListener.onMapClick(new LatLng(10 + i * 0.0001, 20 + (i % 2) * 0.0001));
            int position = i;
            // Waits until the row for this point exists before the next tap.
            waitUntil(() -> points.findViewHolderForAdapterPosition(position) != null);
        }
        // Only the 51st tap brings up the limit toast.
        assertEquals("A field can have at most 50 points.", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.save_field).performClick();
        awaitStarted();

        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> fields = (Map<String, Map<String, Object>>) FirebaseDatabase.valueAt("u_ben/OnDemandFields");
        // The new field's key, the time it was saved, sorts after the seeded ones.
        Map<String, Object> field = new ArrayList<>(fields.values()).get(fields.size() - 1);
        Map<?, ?> coordinates = (Map<?, ?>) field.get("Coordinates");
        // Keys run a, P_1 … P_49, which is 50 points. P_50 would be the 51st tap, which is not
        // written.
        assertTrue(coordinates.containsKey("P_49"));
        assertFalse(coordinates.containsKey("P_50"));
        // The on-demand field writes nothing under PaidMonitoredFields.
        assertNull(FirebaseDatabase.valueAt("PaidMonitoredFields/PMF/u_ben"));
    }

    @Test
    public void anExpertSeesTheFarmersShownFieldAndEachImageTogglesAlone() {
        signIn("dev@example.com", "dev-pass");
        // The viewer's own ShowField chooses which of the farmer's fields is shown.
        FirebaseDatabase.setValueAt("u_dev/Profile2/ShowField", "1002");
        MonitoredFieldDetails details = launch(MonitoredFieldDetails.class, new Intent().putExtra("uid", "u_asha"));
        RecyclerView images = details.findViewById(R.id.single_user_satellite_images_recycler_view);
        waitUntil(() -> images.getChildCount() == 2);
        assertEquals("Asha Patel", ((TextView) details.findViewById(R.id.field_owner)).getText().toString());
        assertEquals("Canal road, Borsad, Gujarat", ((TextView) details.findViewById(R.id.field_address)).getText().toString());
        // Unlike on the owner's landing screen, these rows have no "Report an issue" button.
        assertEquals(Arrays.asList("16-03-2024", "Show nearby area", "01-03-2024", "Show nearby area"), visibleTexts(images));

        assertTogglesAlone(images);

        // A comparison row toggles back after another row was bound, as when the list scrolls.
        RecyclerView comparison = details.findViewById(R.id.satellite_images_comparison_recycler_view);
        TextView toggle = comparison.getChildAt(0).findViewById(R.id.show_nearby);
        toggle.performClick();
        // Binds a fresh holder to position 1, as scrolling would. The first row's toggle must
        // still flip back on its second click.
        comparison.getAdapter().bindViewHolder(comparison.getAdapter().createViewHolder(comparison, 0), 1);
        toggle.performClick();
        assertEquals("Show nearby area", toggle.getText().toString());
    }

    /** Toggling one image row's nearby view leaves the next row's toggle as it was. */
    private static void assertTogglesAlone(RecyclerView images) {
        // Rows 0 and 1 each get one click. Both then reading "Focus on my field" shows the second
        // click did not undo the first.
        TextView first = images.getChildAt(0).findViewById(R.id.show_nearby);
        TextView second = images.getChildAt(1).findViewById(R.id.show_nearby);
        first.performClick();
        second.performClick();
        assertEquals("Focus on my field", first.getText().toString());
        assertEquals("Focus on my field", second.getText().toString());
    }

    private static GoogleMap mapOf(FragmentActivity screen) {
        // A one-element array lets the callback lambda hand the map back.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        // Hybrid map type shows that the screen's own map-ready code has also run.
        waitUntil(() -> map[0] != null && map[0].mapType == GoogleMap.MAP_TYPE_HYBRID);
        return map[0];
    }
}
