/*
 * Robolectric tests that drive the news-feed screens against a database seeded with posts,
 * checking what each screen shows, which activity a tap starts and with which extras, and what
 * posting writes. Each test launches an activity and usually waits until an expected text is
 * rendered (launchShowing). It then clicks views and reads the next started Intent through
 * started, which also checks the target class. texts and withText walk the window's view tree to
 * find what is on screen. Database state is set and read directly with FirebaseDatabase.setValueAt
 * and valueAt, so a test can seed temporary picks or drop a post's hashtags before a screen loads.
 */
package com.calrerex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.activities.AllPeople;
import com.calrerex.android.activities.ChemicalDetailsActivity;
import com.calrerex.android.activities.CreatePost;
import com.calrerex.android.activities.CropDetailsActivity;
import com.calrerex.android.activities.ImageSliderActivity;
import com.calrerex.android.activities.LoginActivity;
import com.calrerex.android.activities.MonitoredFieldDetails;
import com.calrerex.android.activities.NewsFeed;
import com.calrerex.android.activities.NewsFeedByType;
import com.calrerex.android.activities.ObserversActivity;
import com.calrerex.android.activities.PublicProfileActivity;
import com.calrerex.android.activities.SearchByCropNewsFeedActivity;
import com.calrerex.android.activities.SearchNewsFeedActivity;
import com.calrerex.android.activities.SingleNewsFeedPostActivity;
import com.calrerex.android.adapters.SearchNewsFeedByCropRecyclerViewAdapter;
import com.calrerex.android.adapters.SearchNewsFeedByDiseaseRecyclerViewAdapter;
import com.calrerex.android.recyclerviews.CropPostRecyclerView;
import com.calrerex.android.recyclerviews.DiseasePostRecyclerView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The feed screens are tall enough here to show every seeded post at once. */
@Config(qualifiers = "w411dp-h2400dp")
public class FeedTest extends AppTest {

    /**
     * Key of Asha's post under NewsFeed/Query. It is the post_key extra expected when her row, her
     * observers or her images are opened.
     */
    private static final String ASHA_POST = "1717200000000u_asha";
    /**
     * Body text of Asha's post; launchShowing waits on it as the sign that the feed has loaded.
     */
    private static final String ASHA_TEXT = "Brown rings on my tomato leaves, spreading fast. Photos attached.";
    /**
     * Text of the shared-results card. Newest-first ordering puts it above Asha's post, and the
     * type and crop filters leave it out.
     */
    private static final String DEV_SHARE = "Dev Sharma upvoted a solution";

    /**
     * Collects texts from the whole decor view, not one list, so headers and empty-state messages
     * are included.
     */
    private static List<String> texts(Activity screen) {
        return visibleTexts(screen.getWindow().getDecorView());
    }

    /** The shown view holding exactly this text. */
    private static View withText(View view, String text) {
        // Matches the full text exactly, so " #Tomato" must be given with its leading space. The
        // search is depth-first and returns the first match in child order.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        // The loop condition also tests the type, so a leaf that is not a ViewGroup ends the loop
        // without a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        // Null when no view in this subtree matches.
        return null;
    }

    /**
     * Blocks until text is on screen, so the assertions that follow see data from the asynchronous
     * database reads rather than an empty list.
     */
    private static <T extends Activity> T launchShowing(Class<T> screen, Intent intent, String text) {
        T activity = launch(screen, intent);
        waitUntil(() -> texts(activity).contains(text));
        return activity;
    }

    /**
     * Takes the intent from awaitStarted and fails unless its component is this activity,
     * comparing fully qualified class names.
     */
    private static Intent started(Class<?> screen) {
        Intent intent = awaitStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theFeedListsPostsNewestFirstAndOpensThem() {
        NewsFeed feed = launchShowing(NewsFeed.class, new Intent(), ASHA_TEXT);
        List<String> texts = texts(feed);
        // Texts come in tree order, so a lower index means the item sits higher in the list.
        assertTrue(texts.indexOf(DEV_SHARE) < texts.indexOf(ASHA_TEXT));

        ((RecyclerView) feed.findViewById(R.id.news_feed_recycler_view)).getChildAt(1).performClick();
        // Child 1 is Asha's row because child 0 is the newer shared card. Clicking the row passes
        // the post key and the poster uid.
        Intent post = started(SingleNewsFeedPostActivity.class);
        assertEquals(ASHA_POST, post.getStringExtra("post_key"));
        assertEquals("u_asha", post.getStringExtra("poster_uid"));
        feed.findViewById(R.id.search_news_feed).performClick();
        started(SearchNewsFeedActivity.class);
        feed.findViewById(R.id.create_post).performClick();
        started(CreatePost.class);
        // Nobody is signed in: posting asks for a sign-in first.
        launch(CreatePost.class).findViewById(R.id.post_button).performClick();
        // The sign-in screen learns where the request came from through the comingfrom extra.
        assertEquals("NewsFeed", started(LoginActivity.class).getStringExtra("comingfrom"));
    }

    @Test
    public void aNewPostIsWrittenWithItsPicksAndHeadsTheFeed() {
        signIn("asha@example.com", "asha-pass");
        // Seeds the temporary crop pick and hashtag under the user's Profile2, which CreatePost
        // shows and then copies into the post.
        FirebaseDatabase.setValueAt("u_asha/Profile2/TempPostVeg", "Okra");
        FirebaseDatabase.setValueAt("u_asha/Profile2/TempHashtags/Aphids", "yes");
        FirebaseDatabase.setValueAt("u_asha/Profile2/TempHashtagsText", " #Aphids");
        // Post count before posting. The new post is expected at this index in key order.
        int before = ((Map<?, ?>) FirebaseDatabase.valueAt("NewsFeed/Query")).size();
        // Waiting for the seeded hashtag text shows that CreatePost has read the temporary picks.
        CreatePost create = launchShowing(CreatePost.class, new Intent().putExtra("PostText", "Aphids under my okra leaves"), " #Aphids");
        assertTrue(texts(create).contains("Okra"));
        create.findViewById(R.id.post_button).performClick();
        started(NewsFeed.class);

        Map<?, ?> posts = (Map<?, ?>) FirebaseDatabase.valueAt("NewsFeed/Query");
        assertEquals(before + 1, posts.size());
        // Relies on the map keeping key order and on the new key sorting after every existing one.
        // With 3 posts, for example, the new post is the fourth entry, at index 3.
        Map<?, ?> post = (Map<?, ?>) posts.get(new ArrayList<>(posts.keySet()).get(before));
        assertEquals("Aphids under my okra leaves", post.get("Query"));
        assertEquals("Asha Patel", post.get("Name"));
        assertEquals("Okra", post.get("Veg"));
        assertEquals("normal_post", post.get("Type"));
        assertEquals(Map.of("Aphids", "yes"), post.get("Hashtags"));
        // Posting removes all three temporary values, so the next post starts with no picks.
        assertNull(FirebaseDatabase.valueAt("u_asha/Profile2/TempPostVeg"));
        assertNull(FirebaseDatabase.valueAt("u_asha/Profile2/TempHashtags"));
        assertNull(FirebaseDatabase.valueAt("u_asha/Profile2/TempHashtagsText"));

        List<String> texts = texts(launchShowing(NewsFeed.class, new Intent(), ASHA_TEXT));
        // The new post sits above the shared card, so it now heads the feed.
        assertTrue(texts.indexOf("Aphids under my okra leaves") < texts.indexOf(DEV_SHARE));
    }

    @Test
    public void signedOutAPickDoesNothingAndAHashtagKeepsTheNameOfTheCellTapped() {
        // With nobody signed in, tapping the first cell of each grid must complete without
        // failing.
        CreatePost signedOut = launch(CreatePost.class);
        int[][] grids = {{R.id.crop_post_recycler_view, R.id.crop_name}, {R.id.crop_hash_recycler_view, R.id.crop_name}, {R.id.disease_post_recycler_view, R.id.disease_name}};
        for (int[] grid : grids) {
            RecyclerView cells = signedOut.findViewById(grid[0]);
            // Cells fill asynchronously. The wait keeps the click from running before the adapter
            // has data.
            waitUntil(() -> cells.getChildCount() > 1);
            cells.getChildAt(0).findViewById(grid[1]).performClick();
        }

        signIn("asha@example.com", "asha-pass");
        CreatePost create = launch(CreatePost.class);
        // Only the hashtag grid and the disease grid (rows 1 and 2 of grids) are checked for the
        // written hashtag text.
        for (int[] grid : Arrays.copyOfRange(grids, 1, 3)) {
            RecyclerView cells = create.findViewById(grid[0]);
            // More than one cell is required so that position 1 exists for the rebind below.
            waitUntil(() -> cells.getChildCount() > 1);
            RecyclerView.ViewHolder cell = cells.findViewHolderForAdapterPosition(0);
            // The name is read before the click, because the rebind changes what this cell shows.
            String name = ((TextView) cell.itemView.findViewById(grid[1])).getText().toString();
            cell.itemView.findViewById(grid[1]).performClick();
            // The cell is bound to another name before the database answers.
            cells.getAdapter().bindViewHolder(cell, 1);
            // The written text must be the tapped name prefixed with " #"; a cell that showed
            // "Tomato" must write " #Tomato".
            waitUntil(() -> (" #" + name).equals(FirebaseDatabase.valueAt("u_asha/Profile2/TempHashtagsText")));
            // Cleared so that the next grid's wait cannot pass on the previous value.
            FirebaseDatabase.setValueAt("u_asha/Profile2/TempHashtagsText", null);
        }
    }

    @Test
    public void aHashtagShowsOnlyThePostsOfThatCrop() {
        NewsFeed feed = launchShowing(NewsFeed.class, new Intent(), ASHA_TEXT);
        // The hashtag is found by its exact text, leading space included. The crop extra that the
        // click starts with carries the name without the "#".
        withText(feed.getWindow().getDecorView(), " #Tomato").performClick();
        Intent tag = started(SearchByCropNewsFeedActivity.class);
        assertEquals("Tomato", tag.getStringExtra("crop"));

        // Launches the captured intent directly, since Robolectric records a started activity
        // rather than running it.
        List<String> tomato = texts(launchShowing(SearchByCropNewsFeedActivity.class, tag, ASHA_TEXT));
        assertTrue(tomato.contains(" #Tomato"));
        // The shared card carries no Tomato tag, so the crop filter drops it.
        assertFalse(tomato.contains(DEV_SHARE));
        // A crop that only a post's crop pick names, with no hashtag, finds that post too.
        FirebaseDatabase.setValueAt("NewsFeed/Query/" + ASHA_POST + "/Hashtags", null);
        // The only check here is that ASHA_TEXT still appears once the hashtags are gone.
        launchShowing(SearchByCropNewsFeedActivity.class, tag, ASHA_TEXT);
        // A crop that no post names shows the empty-state text, and Asha's post is absent.
        List<String> cassava = texts(launchShowing(SearchByCropNewsFeedActivity.class, new Intent().putExtra("crop", "Cassava"), "No posts here yet"));
        assertFalse(cassava.contains(ASHA_TEXT));
    }

    @Test
    public void searchTilesAndGridsOpenTheirFeeds() {
        SearchNewsFeedActivity search = launch(SearchNewsFeedActivity.class);
        search.findViewById(R.id.detections).performClick();
        // Each tile starts NewsFeedByType with its own type extra. The "others" tile maps to
        // normal_post.
        assertEquals("detections", started(NewsFeedByType.class).getStringExtra("type"));
        search.findViewById(R.id.others).performClick();
        assertEquals("normal_post", started(NewsFeedByType.class).getStringExtra("type"));
        search.findViewById(R.id.find_people).performClick();
        started(AllPeople.class);

        // The grids' names come from the database area's answers; these cells stand for them.
        Context app = RuntimeEnvironment.getApplication();
        RecyclerView crops = search.findViewById(R.id.crop_post_recycler_view);
        RecyclerView diseases = search.findViewById(R.id.disease_post_recycler_view);
        // Each adapter gets one known item, so the expected extra is the cell's own text.
        crops.setAdapter(new SearchNewsFeedByCropRecyclerViewAdapter(Arrays.asList(new CropPostRecyclerView("Tomato")), app));
        diseases.setAdapter(new SearchNewsFeedByDiseaseRecyclerViewAdapter(Arrays.asList(new DiseasePostRecyclerView("Late Blight")), app));
        // Waits for both lists to lay out their cells after the adapter swap.
        waitUntil(() -> crops.getChildCount() > 0 && diseases.getChildCount() > 0);
        for (RecyclerView grid : Arrays.asList(crops, diseases)) {
            View cell = grid.getChildAt(0);
            cell.performClick();
            // The crop grid and the disease grid both start the crop search and pass the cell's
            // name in the crop extra.
            String name = ((TextView) cell.findViewById(grid == crops ? R.id.crop_name : R.id.disease_name)).getText().toString();
            assertEquals(name, started(SearchByCropNewsFeedActivity.class).getStringExtra("crop"));
        }
    }

    @Test
    public void aTypeShowsOnlyItsPosts() {
        List<String> detections = texts(launchShowing(NewsFeedByType.class, new Intent().putExtra("type", "detections"), ASHA_TEXT));
        // The detections feed shows its "Detections" header and drops the shared card.
        assertTrue(detections.contains("Detections"));
        assertFalse(detections.contains(DEV_SHARE));
        // A type with no posts shows the empty-state text. The wait itself is the check.
        launchShowing(NewsFeedByType.class, new Intent().putExtra("type", "videos"), "No posts here yet");
    }

    @Test
    public void satelliteListsTheMonitoredFieldsAndSavesWhereTheViewerIs() {
        signIn("ben@example.com", "ben-pass");
        NewsFeedByType satellite = launchShowing(NewsFeedByType.class, new Intent().putExtra("type", "satellite"), "Plot 4, Anand, Gujarat");
        // The address and the owner's name are waited for separately, so row 0 is fully bound
        // before it is clicked.
        waitUntil(() -> texts(satellite).contains("Asha Patel"));

        ((RecyclerView) satellite.findViewById(R.id.news_feed_recycler_view)).getChildAt(0).performClick();
        // Opening a field passes the owner's uid and stores the field id in the viewer's
        // ShowField, here "1001".
        assertEquals("u_asha", started(MonitoredFieldDetails.class).getStringExtra("uid"));
        assertEquals("1001", FirebaseDatabase.valueAt("u_ben/Profile2/ShowField"));

        LocationManager locations = (LocationManager) satellite.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.56);
        here.setLongitude(72.96);
        // The shadow delivers this location to the screen's registered listeners, which write it
        // under u_ben/Profile2.
        shadowOf(locations).simulateLocation(here);
        waitUntil(() -> FirebaseDatabase.valueAt("u_ben/Profile2/Longitude") != null);
        // Latitude is read back as the same Double that was simulated.
        assertEquals(22.56, FirebaseDatabase.valueAt("u_ben/Profile2/Latitude"));

        // Asha's row bound to another owner's field no longer follows Asha's name.
        RecyclerView fields = satellite.findViewById(R.id.news_feed_recycler_view);
        RecyclerView.ViewHolder row = fields.findViewHolderForAdapterPosition(0);
        TextView name = row.itemView.findViewById(R.id.name);
        // Rebinds row 0 to the last item in the adapter, another owner's field.
        fields.getAdapter().bindViewHolder(row, fields.getAdapter().getItemCount() - 1);
        // Waits for the new owner's name to land before Asha's name is changed below.
        waitUntil(() -> !name.getText().toString().equals("Asha Patel"));
        String owner = name.getText().toString();
        FirebaseDatabase.setValueAt("u_asha/MyProfile/Name", "Asha P.");
        // Running the queued main-looper work lets any update caused by the name change land
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(owner, name.getText().toString());
    }

    @Test
    public void aPostOpensWithItsObservers() {
        SingleNewsFeedPostActivity single = launchShowing(SingleNewsFeedPostActivity.class,
                new Intent().putExtra("post_key", ASHA_POST).putExtra("poster_uid", "u_asha"), ASHA_TEXT);
        // The single-post screen shows only the requested post, not the shared card.
        assertFalse(texts(single).contains(DEV_SHARE));
        single.findViewById(R.id.show_observers).performClick();
        Intent observersIntent = started(ObserversActivity.class);
        assertEquals(ASHA_POST, observersIntent.getStringExtra("post_key"));

        ObserversActivity observers = launchShowing(ObserversActivity.class, observersIntent, "Ben Okafor");
        // Each observer is listed with what they did, for example "Commented" or "Following".
        assertTrue(texts(observers).containsAll(Arrays.asList("Dev Sharma", "Commented", "Following")));
        ((RecyclerView) observers.findViewById(R.id.listeners_recycler_view)).getChildAt(0).performClick();
        Intent profile = started(PublicProfileActivity.class);
        // Row 0 is Ben. Its click passes his uid and his name to the public profile.
        assertEquals("u_ben", profile.getStringExtra("public_user_uid"));
        assertEquals("Ben Okafor", profile.getStringExtra("public_user_name"));
    }

    @Test
    public void aPostsImagesOpenInTheSlider() {
        NewsFeed feed = launchShowing(NewsFeed.class, new Intent(), ASHA_TEXT);
        // Row 1 is Asha's post. Its nested images list has child 1, the second image.
        View row = ((RecyclerView) feed.findViewById(R.id.news_feed_recycler_view)).getChildAt(1);
        ((RecyclerView) row.findViewById(R.id.user_posted_images_recycler_view)).getChildAt(1).findViewById(R.id.user_posted_image).performClick();
        Intent slider = started(ImageSliderActivity.class);
        // The image count travels as a string: "2" for Asha's two images.
        assertEquals("2", slider.getStringExtra("imagecount"));
        assertEquals("u_asha", slider.getStringExtra("post_uid"));
        assertEquals(ASHA_POST, slider.getStringExtra("post_key"));
        // The slider opens with the caption "Image 1 of 2".
        launchShowing(ImageSliderActivity.class, slider, "Image 1 of 2");
    }

    @Test
    public void aSharedResultsCardsOpenTheirDetails() {
        // Waits for the shared card, which is row 0 of the feed.
        NewsFeed feed = launchShowing(NewsFeed.class, new Intent(), DEV_SHARE);
        View card = ((RecyclerView) feed.findViewById(R.id.news_feed_recycler_view)).getChildAt(0);
        card.findViewById(R.id.crop_card).performClick();
        // The crop card and the chemical view on the card pass "Potato" and "Mancozeb" from the
        // shared result.
        assertEquals("Potato", started(CropDetailsActivity.class).getStringExtra("vegetable"));
        card.findViewById(R.id.chemical_bug_details_activity).performClick();
        assertEquals("Mancozeb", started(ChemicalDetailsActivity.class).getStringExtra("chemical"));
    }
}
