/*
 * Robolectric tests for the admin, expert and paid-field screens. Each screen is launched and
 * polled with waitUntil until its rows appear, then checked through the texts shown, the intents
 * started and the map's markers. failFirst puts a local HTTP proxy in front of the cloud function
 * backend. It answers the first requests with 500, redirects later ones, and records every query,
 * so retry counts and resent queries can be checked. The proxy is kept in failingProxy and stopped
 * after each test. markers and withText read the map and find a view by its exact text.
 */
package com.calrerex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.activities.AdminPaymentCollection;
import com.calrerex.android.activities.AdministrativeActivity;
import com.calrerex.android.activities.AllPaidMonitoredFields;
import com.calrerex.android.activities.FarmersOfAnExpert;
import com.calrerex.android.activities.MonitoredFieldDetails;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.CloudFunction;

/**
 * Every test runs on one fixed 360 by 640 dp xhdpi screen, so sizes are measured the same way each
 * run.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdminTest extends AppTest {

    /**
     * Set only by failFirst; it stays null in tests that never call it, which stopProxy allows
     * for.
     */
    private HttpServer failingProxy;

    @After
    public void stopProxy() {
        // stop(0) closes at once without waiting for open exchanges.
        if (failingProxy != null) failingProxy.stop(0);
    }

    @Test
    public void aUserSeesTheOtherUsersPaidFieldsAsCardsAndMarkers() {
        // Location is granted before launch, so the screen starts with the permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        signIn("asha@example.com", "asha-pass");
        AllPaidMonitoredFields screen = launch(AllPaidMonitoredFields.class);
        View root = screen.getWindow().getDecorView();
        waitUntil(() -> visibleTexts(root).containsAll(Arrays.asList("Esther Mwangi", "Farid Khan")));

        List<String> texts = visibleTexts(root);
        // Esther's card counts her two fields, 1250 m² in all, and lists them as bullets; Farid's
        // card shows one field.
        assertTrue(texts.containsAll(Arrays.asList("Fields: 2", "Total area: 1250 m²", "\n\u2022 Maize by the river\n\u2022 Plot 12, Nakuru, Kenya",
                "Maize by the river", "Fields: 1", "Block 7, Multan, Punjab")));
        // Asha is the signed-in user, so her own name and field must be left out.
        assertFalse(texts.contains("Asha Patel"));
        assertFalse(texts.contains("Plot 4, Anand, Gujarat"));

        List<String> markers = markers(screen);
        // Two markers come from Esther's fields and one from Farid's; Asha's own position must be
        // missing.
        assertTrue(markers.containsAll(Arrays.asList("-0.3,36.07", "-0.31,36.08", "30.19,71.47")));
        assertFalse(markers.contains("22.55,72.95"));

        ((View) withText(root, "Maize by the river").getParent()).performClick();
        Intent details = nextStarted();
        assertEquals(MonitoredFieldDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("u_esther", details.getStringExtra("uid"));
        assertEquals("3102", FirebaseDatabase.valueAt("u_asha/Profile2/ShowField"));

        // The toggle makes the map fragment's view fill its parent and relabels the button.
        screen.findViewById(R.id.make_map_full).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, screen.getSupportFragmentManager().findFragmentById(R.id.map).getView().getLayoutParams().height);
        assertEquals("Make Map Original Size", ((TextView) screen.findViewById(R.id.make_map_full)).getText().toString());
        screen.findViewById(R.id.add_more_fields).performClick();
        assertEquals("automated_monitoring", nextStarted().getStringExtra("monitoring_type"));
    }

    @Test
    public void anExpertSeesTheirFarmersAndTheirFields() {
        signIn("dev@example.com", "dev-pass");
        View root = launch(FarmersOfAnExpert.class).getWindow().getDecorView();
        // The expert's list shows each farmer's fields: both of Esther's plots as well as Farid's.
        waitUntil(() -> visibleTexts(root).containsAll(Arrays.asList("Esther Mwangi", "Farid Khan")));
        assertTrue(visibleTexts(root).containsAll(Arrays.asList("Plot 12, Nakuru, Kenya", "Plot 13, Nakuru, Kenya", "Block 7, Multan, Punjab")));
    }

    @Test
    public void anAdminSeesTheUnpaidFieldsAndGoesOnToThePayments() {
        AdministrativeActivity screen = launch(AdministrativeActivity.class, new Intent().putExtra("admin_code", "ADM-2024"));
        View root = screen.getWindow().getDecorView();
        waitUntil(() -> visibleTexts(root).contains("Field 3301"));
        // Each unpaid row shows its field, owner, area and an address bullet.
        assertTrue(visibleTexts(root).containsAll(Arrays.asList("Owner: u_ben", "Area: 600 m²", "\n\u2022 Lot 5, Ibadan, Oyo",
                "Field 3401", "Owner: u_claire", "Area: 2500 m²", "\n\u2022 Parcelle 9, Beauce, France")));

        screen.findViewById(R.id.check_all_payments).performClick();
        Intent payments = nextStarted();
        assertEquals(AdminPaymentCollection.class.getName(), payments.getComponent().getClassName());
        // The admin code must be passed on unchanged to the payments screen.
        assertEquals("ADM-2024", payments.getStringExtra("admin_code"));
    }

    @Test
    public void paymentsShowByDayNewestFirstWithCashAndDigitalTotals() {
        View root = launch(AdminPaymentCollection.class, new Intent().putExtra("admin_code", "ADM-2024")).getWindow().getDecorView();
        waitUntil(() -> visibleTexts(root).contains("2024-03-01"));
        // Days run newest first. On 2024-03-01, cash 300 plus digital 200 gives 500. On
        // 2024-03-02, the cheque of 100 counts as neither, so the total is the cash 150 alone.
        assertEquals(Arrays.asList(
                "2024-03-02", "Cash: 150", "Digital: 0", "Total: 150", "• Field 3102, u_esther: Cash 150\n• Field 3201, u_farid: Cheque 100",
                "2024-03-01", "Cash: 300", "Digital: 200", "Total: 500", "• Field 3101, u_esther: Cash 300\n• Field 3201, u_farid: Digital 200"),
                visibleTexts(root.findViewById(R.id.all_daily_payments_recycler_view)));
    }

    @Test
    public void aWrongAdminCodeShowsNoPayments() {
        Activity screen = launch(AdminPaymentCollection.class, new Intent().putExtra("admin_code", "WRONG"));
        RecyclerView list = screen.findViewById(R.id.all_daily_payments_recycler_view);
        // The adapter is set only once the answer has been handled, so waiting for it shows the
        // wrong code was answered, with no rows.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(screen.findViewById(R.id.animation_view_load).isShown());
    }

    @Test
    public void theAdminScreensRetryAFailedRequestWithTheirOwnQuery() throws IOException {
        // One failure, then the redirect to the backend; the two recorded queries show the retry
        // resent the same s_query.
        List<String> queries = failFirst(1);
        View unpaid = launch(AdministrativeActivity.class, new Intent().putExtra("admin_code", "ADM-2024")).getWindow().getDecorView();
        waitUntil(() -> visibleTexts(unpaid).contains("Field 3301"));
        assertEquals(Arrays.asList("s_query=Intent GetAllUnpaidFields IntentEnd", "s_query=Intent GetAllUnpaidFields IntentEnd"), queries);

        // The first proxy is stopped before failFirst replaces it in failingProxy, where the
        // @After step could no longer reach it.
        stopProxy();
        queries = failFirst(1);
        View payments = launch(AdminPaymentCollection.class, new Intent().putExtra("admin_code", "ADM-2024")).getWindow().getDecorView();
        waitUntil(() -> visibleTexts(payments).contains("Total: 500"));
        assertEquals(Arrays.asList("s_query=Intent GetAdminPayments IntentEnd AdminCode ADM-2024", "s_query=Intent GetAdminPayments IntentEnd AdminCode ADM-2024"), queries);
    }

    @Test
    public void aRequestThatKeepsFailingIsTriedThreeTimesThenTheLoaderStops() throws Exception {
        List<Class<? extends Activity>> screens = Arrays.asList(AdministrativeActivity.class, AdminPaymentCollection.class, AllPaidMonitoredFields.class);
        // queries.size() can never exceed Integer.MAX_VALUE, so every request gets a 500.
        List<String> queries = failFirst(Integer.MAX_VALUE);
        for (Class<? extends Activity> screen : screens) {
            // The list is shared by all three screens, so it is cleared before each one.
            queries.clear();
            launch(screen, new Intent().putExtra("admin_code", "ADM-2024"));
            waitUntil(() -> queries.size() >= 3);
            // Half a second more gives a fourth try time to arrive, so a count of exactly three
            // shows the retrying stops.
            Thread.sleep(500);
            assertEquals(3, queries.size());
        }
        // A server that can't be reached: after three tries the loader goes and the user is told.
        cloudFunctionUnreachable();
        signIn("dev@example.com", "dev-pass");
        for (Class<? extends Activity> screen : Arrays.asList(AdministrativeActivity.class, AdminPaymentCollection.class, AllPaidMonitoredFields.class, FarmersOfAnExpert.class)) {
            ShadowToast.reset();
            Activity activity = launch(screen, new Intent().putExtra("admin_code", "ADM-2024"));
            // The loader being hidden marks the end of the tries; only then is the toast read.
            waitUntil(() -> !activity.findViewById(R.id.animation_view_load).isShown());
            assertEquals("Could not reach the server. Please try again.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void withoutLocationPermissionTheMapStillTogglesAndGetsItsMarkersOnceAllowed() {
        signIn("asha@example.com", "asha-pass");
        AllPaidMonitoredFields screen = launch(AllPaidMonitoredFields.class);
        View root = screen.getWindow().getDecorView();
        waitUntil(() -> visibleTexts(root).contains("Farid Khan"));
        screen.findViewById(R.id.make_map_full).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, screen.getSupportFragmentManager().findFragmentById(R.id.map).getView().getLayoutParams().height);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission result is delivered by calling the screen directly, as if the user had
        // allowed both permissions.
        screen.onRequestPermissionsResult(1234, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        List<String> markers = markers(screen);
        assertTrue(markers.containsAll(Arrays.asList("-0.3,36.07", "-0.31,36.08", "30.19,71.47")));
    }

    /** The positions of the markers on the screen's map, as "latitude,longitude". */
    private static List<String> markers(AllPaidMonitoredFields screen) {
        // A one-element array lets the callback lambda store the map, since a captured local must
        // be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null);
        List<String> markers = new ArrayList<>();
        // Positions are joined with Java's double printing, so -0.3 gives "-0.3" as the expected
        // strings use.
        for (Marker marker : map[0].markers) markers.add(marker.position.latitude + "," + marker.position.longitude);
        return markers;
    }

    /** Points the app at a proxy that fails the first {@code failures} requests and redirects the rest to the backend. */
    private List<String> failFirst(int failures) throws IOException {
        String backend = CloudFunction.start();
        // The server's handler thread adds to this list while the test thread reads and clears it,
        // hence a copy-on-write list.
        List<String> queries = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back for the property below.
        failingProxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failingProxy.createContext("/", exchange -> {
            // getQuery is decoded, so queries are recorded with plain spaces, matching the strings
            // the tests compare.
            queries.add(exchange.getRequestURI().getQuery());
            // With failures 1, the first request makes the size 1, not above 1, and gets a 500.
            // The second makes it 2 and gets a 302 to the backend. The raw query keeps its
            // encoding in the Location header.
            if (queries.size() > failures) exchange.getResponseHeaders().add("Location", backend + "?" + exchange.getRequestURI().getRawQuery());
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(queries.size() > failures ? 302 : 500, -1);
            exchange.close();
        });
        failingProxy.start();
        // The context "/" matches every path, so the path in this URL is not looked at by the
        // proxy.
        System.setProperty("calrerex.cloud_function", "http://127.0.0.1:" + failingProxy.getAddress().getPort() + "/POST_HTTP_RESPONSE");
        return queries;
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly; null when none does.
     */
    private static TextView withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
