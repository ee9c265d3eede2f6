/*
 * Drives the database screens through Robolectric: the hub, the crop, pest and chemical lists, the
 * three details screens, the history item and the detection screen. Each test launches a screen,
 * polls with waitUntil until loaded text appears, then checks what is shown, which screen and
 * extras a tap starts, and what was written to the database. Views are found first by their exact
 * shown text and then by id in the nearest enclosing card, so a button is taken from the same row
 * as the named item. Posts under NewsFeed/Query are counted before an action so the new one can be
 * picked out afterwards.
 */
package com.calrerex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrerex.android.activities.BugDatabaseActivity;
import com.calrerex.android.activities.BugDetailsActivity;
import com.calrerex.android.activities.ChemicalDatabaseActivity;
import com.calrerex.android.activities.ChemicalDetailsActivity;
import com.calrerex.android.activities.CreatePost;
import com.calrerex.android.activities.CropDetailsActivity;
import com.calrerex.android.activities.DatabaseActivity;
import com.calrerex.android.activities.DetectionActivity;
import com.calrerex.android.activities.LoginActivity;
import com.calrerex.android.activities.MyHistorySingleItem;
import com.calrerex.android.activities.VegDatabaseActivity;
import com.facebook.FacebookActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The crop, pest and chemical names and the counts asserted below come from the seed data restored
 * before each test, so changing that data changes these expectations.
 */
public class DatabaseTest extends AppTest {

    // ---- Issue 4: the hub and the three lists

    private static Map<?, ?> posts() {
        // An absent node yields an empty map, so size() gives a usable before-count even when no
        // post exists yet.
        Object posts = FirebaseDatabase.valueAt("NewsFeed/Query");
        return posts == null ? Collections.emptyMap() : (Map<?, ?>) posts;
    }

    /** Waits for a post beyond the first {@code before} and returns the newest (keys start with the time). */
    private static Map<?, ?> newestPostAfter(int before) {
        // Polls until the post count exceeds the count taken before the action, then returns the
        // last value in the map's iteration order.
        waitUntil(() -> posts().size() > before);
        List<?> all = new ArrayList<>(posts().values());
        return (Map<?, ?>) all.get(all.size() - 1);
    }

    @Test
    public void theHubTilesOpenTheFourScreens() {
        // The tile ids and the screen classes are parallel arrays: clicking tile i must start
        // screen i.
        DatabaseActivity hub = launch(DatabaseActivity.class);
        int[] tiles = {R.id.vegetable, R.id.bug, R.id.chemical, R.id.detection};
        Class<?>[] screens = {VegDatabaseActivity.class, BugDatabaseActivity.class, ChemicalDatabaseActivity.class, DetectionActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            hub.findViewById(tiles[i]).performClick();
            // nextStarted removes the intent it returns, so each check sees only the screen
            // started by the click just made.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void theCropListOpensACrop() {
        VegDatabaseActivity crops = launch(VegDatabaseActivity.class);
        // The list loads in the background, so Tomato's appearance marks the load as done before
        // the other crops are checked.
        waitUntil(() -> visibleTexts(crops.getWindow().getDecorView()).contains("Tomato"));
        assertTrue(visibleTexts(crops.getWindow().getDecorView()).containsAll(Arrays.asList("Cabbage", "Maize", "Potato")));
        // text finds the shown TextView whose text equals "Maize" exactly, and the click goes to
        // that view.
        text(crops, "Maize").performClick();
        assertStarted(CropDetailsActivity.class, "vegetable", "Maize");
    }

    @Test
    public void thePestListSearchesAndOpensAPest() {
        BugDatabaseActivity pests = launch(BugDatabaseActivity.class);
        waitUntil(() -> visibleTexts(pests.getWindow().getDecorView()).contains("Fall Armyworm"));
        // The search runs asynchronously, so the test waits for a non-matching pest to vanish
        // before reading the rows.
        search(pests, "Blight");
        waitUntil(() -> !visibleTexts(pests.getWindow().getDecorView()).contains("Aphids"));
        // The rows are compared in order, so the filtered list must keep Early Blight before Late
        // Blight.
        assertEquals(Arrays.asList("Early Blight", "Late Blight"), rows(pests, R.id.bug_recycler_view));
        text(pests, "Late Blight").performClick();
        assertStarted(BugDetailsActivity.class, "bug", "Late Blight");

        // A search with no match must empty the list rather than leave the previous results.
        search(pests, "Locust");
        waitUntil(() -> rows(pests, R.id.bug_recycler_view).isEmpty());
    }

    @Test
    public void everyThirtiethPestComesAfterAnAd() {
        // Builds thirty distinct keys from two letters: i = 0 gives "Weevil Aa", i = 13 gives
        // "Weevil Bd", i = 29 gives "Weevil Cj".
        for (int i = 0; i < 30; i++) FirebaseDatabase.setValueAt("Database/Pests/Weevil " + (char) ('A' + i / 10) + (char) ('a' + i % 10), "yes");
        BugDatabaseActivity pests = launch(BugDatabaseActivity.class);
        // The adapter is set only once the data arrives, so its presence marks the load as done.
        waitUntil(() -> list(pests, R.id.bug_recycler_view).getAdapter() != null);
        RecyclerView list = list(pests, R.id.bug_recycler_view);
        // 36 counts the thirty added pests together with the seeded pests and the ad rows the
        // adapter inserts.
        assertEquals(36, list.getAdapter().getItemCount());
        // RecyclerView lays out rows only near the visible range, so position 30 must be scrolled
        // to and waited for before its holder exists.
        list.scrollToPosition(30);
        waitUntil(() -> list.findViewHolderForAdapterPosition(30) != null);
        View ad = list.findViewHolderForAdapterPosition(30).itemView;
        // Row 30 must be an ad row: the ad layout is shown and the post layout is hidden.
        assertEquals(View.VISIBLE, ad.findViewById(R.id.native_ad_layout_nfrv).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.post_linear_layout).getVisibility());
    }

    @Test
    public void theChemicalListOpensAChemical() {
        ChemicalDatabaseActivity chemicals = launch(ChemicalDatabaseActivity.class);
        waitUntil(() -> visibleTexts(chemicals.getWindow().getDecorView()).contains("Chlorothalonil"));
        // Seven rows, matching the seven chemical names that treatments() filters by.
        assertEquals(7, list(chemicals, R.id.chem_recycler_view).getAdapter().getItemCount());
        text(chemicals, "Imidacloprid").performClick();
        assertStarted(ChemicalDetailsActivity.class, "chemical", "Imidacloprid");
    }

    // ---- Issue 5: details screens

    @Test
    public void pestDetailsShowItsCropsAndTreatments() {
        // details returns only after the loading animation is gone, so the screen's lists are
        // already filled.
        BugDetailsActivity pest = details(BugDetailsActivity.class, "bug", "Late Blight");
        List<String> texts = visibleTexts(pest.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Potato", "Tomato", "Copper Oxychloride", "Metalaxyl", "Quantity: 3 g", "Formulation (g/ml)%:8")));
        assertTrue(texts.contains("A water mould that makes dark, greasy patches on leaves and stems, spreading fast in cool wet weather."));
        // near climbs from the Potato text to the nearest ancestor containing the row layout, so
        // the click goes to the crop row rather than to the text.
        near(text(pest, "Potato"), R.id.linear_layout_bug_details_recycler_view).performClick();
        assertStarted(CropDetailsActivity.class, "vegetable", "Potato");
        text(pest, "Metalaxyl").performClick();
        assertStarted(ChemicalDetailsActivity.class, "chemical", "Metalaxyl");

        // An unknown pest must give an empty list, not a failure.
        BugDetailsActivity unknown = details(BugDetailsActivity.class, "bug", "Locust");
        assertEquals(0, list(unknown, R.id.bug_details_recycler_view).getAdapter().getItemCount());
    }

    @Test
    public void cropDetailsShowItsPestsAndAnAdRowThatIsNoPest() {
        CropDetailsActivity crop = details(CropDetailsActivity.class, "vegetable", "Tomato");
        RecyclerView list = list(crop, R.id.crop_details_recycler_view);
        // Four rows, with position 2 being an ad; its disease text stays empty because an ad row
        // carries no pest.
        assertEquals(4, list.getAdapter().getItemCount());
        View ad = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, ad.findViewById(R.id.native_ad_layout_bdrv).getVisibility());
        assertEquals("", ((TextView) ad.findViewById(R.id.disease_crop_details_activity)).getText().toString());
        assertTrue(visibleTexts(crop.getWindow().getDecorView()).containsAll(Arrays.asList("Aphids", "Early Blight", "Chlorothalonil", "Imidacloprid")));
        near(text(crop, "Early Blight"), R.id.linear_layout_crop_details_recycler_view).performClick();
        assertStarted(BugDetailsActivity.class, "bug", "Early Blight");
        text(crop, "Chlorothalonil").performClick();
        assertStarted(ChemicalDetailsActivity.class, "chemical", "Chlorothalonil");

        CropDetailsActivity maize = details(CropDetailsActivity.class, "vegetable", "Maize");
        assertTrue(visibleTexts(maize.getWindow().getDecorView()).containsAll(Arrays.asList("Fall Armyworm", "Lambda-cyhalothrin", "Quantity: 1 ml")));
        // Rice has no pests in the data, so its list is empty.
        assertEquals(0, list(details(CropDetailsActivity.class, "vegetable", "Rice"), R.id.crop_details_recycler_view).getAdapter().getItemCount());
    }

    @Test
    public void anAdRowBoundToAnItemShowsTheItem() {
        // Each entry holds a screen, the id of its list, and the id of the layout an item row
        // shows.
        Object[][] screens = {
                {details(CropDetailsActivity.class, "vegetable", "Tomato"), R.id.crop_details_recycler_view, R.id.crop_details_linear_layout},
                {details(ChemicalDetailsActivity.class, "chemical", "Imidacloprid"), R.id.chemical_details_recycler_view, R.id.linear_layout_for_crop_chemical_details_recycler_view}};
        for (Object[] screen : screens) {
            RecyclerView list = list((Activity) screen[0], (Integer) screen[1]);
            list.scrollToPosition(2);
            // Idling runs the layout pass the scroll scheduled, so the holder at position 2 exists
            // afterwards.
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder ad = list.findViewHolderForAdapterPosition(2);
            assertEquals(View.VISIBLE, ad.itemView.findViewById(R.id.native_ad_layout_bdrv).getVisibility());
            // Rebinding the ad holder to item 0 checks that the adapter resets visibility when a
            // recycled ad row shows an item: ad hidden, item layout shown.
            list.getAdapter().bindViewHolder(ad, 0);
            assertEquals(View.GONE, ad.itemView.findViewById(R.id.native_ad_layout_bdrv).getVisibility());
            assertEquals(View.VISIBLE, ad.itemView.findViewById((Integer) screen[2]).getVisibility());
        }
    }

    @Test
    public void chemicalDetailsShowWhereItIsUsed() {
        ChemicalDetailsActivity chemical = details(ChemicalDetailsActivity.class, "chemical", "Mancozeb");
        List<String> texts = visibleTexts(chemical.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Mancozeb", "Potato", "Tomato", "Early Blight", "Late Blight", "Quantity: 2.5 g")));
        near(text(chemical, "Potato"), R.id.linear_layout_for_crop_chemical_details_recycler_view).performClick();
        assertStarted(CropDetailsActivity.class, "vegetable", "Potato");
        text(chemical, "Early Blight").performClick();
        assertStarted(BugDetailsActivity.class, "bug", "Early Blight");

        ChemicalDetailsActivity other = details(ChemicalDetailsActivity.class, "chemical", "Emamectin Benzoate");
        assertTrue(visibleTexts(other.getWindow().getDecorView()).containsAll(Arrays.asList("Cabbage", "Maize", "Diamondback Moth", "Fall Armyworm")));
        assertEquals(0, list(details(ChemicalDetailsActivity.class, "chemical", "Water"), R.id.chemical_details_recycler_view).getAdapter().getItemCount());
    }

    // ---- Issue 5: treatment cards

    @Test
    public void aTreatmentSharesOutAndToFacebook() {
        BugDetailsActivity pest = details(BugDetailsActivity.class, "bug", "Late Blight");
        // The share button is taken from the Metalaxyl card, so the text must name that card's
        // crop and pest.
        near(text(pest, "Metalaxyl"), R.id.share_external_bug_activity).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and the shared text is
        // read from that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("I recommend Metalaxyl for Late Blight on Tomato with this usage:"));

        near(text(pest, "Metalaxyl"), R.id.share_to_facebook_bug_activity).performClick();
        // The Facebook share's screen is read from this activity's started list rather than the
        // application's one used by nextStarted.
        Intent facebook = shadowOf(pest).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        assertTrue(facebook.getExtras().toString().contains("Late Blight on Tomato"));
    }

    @Test
    public void aSharedTreatmentBecomesANewsFeedPost() {
        // Posting needs a signed-in user; the uid checked below is the one this seeded account
        // maps to.
        signIn("asha@example.com", "asha-pass");
        CropDetailsActivity crop = details(CropDetailsActivity.class, "vegetable", "Maize");
        near(text(crop, "Lambda-cyhalothrin"), R.id.share_to_newsfeed_crop_activity).performClick();
        // The news-feed share opens a dialog whose text field is prefilled from the card.
        Dialog popup = ShadowDialog.getLatestDialog();
        EditText text = popup.findViewById(R.id.post_to_newsfeed_chemical_activity);
        assertTrue(text.getText().toString().startsWith("I recommend Lambda-cyhalothrin for Fall Armyworm on Maize"));
        // The prefilled text is replaced, so the post must carry what the user edited, not the
        // suggestion.
        text.setText("Worked on my maize");
        // Counted before posting so newestPostAfter can tell the new post from the existing ones.
        int before = posts().size();
        popup.findViewById(R.id.post_to_newsfeed_button_chemical_results).performClick();
        // The toast is checked right after the click, before the write is waited for.
        assertEquals("Your post is now live on the news feed", ShadowToast.getTextOfLatestToast());
        Map<?, ?> post = newestPostAfter(before);
        assertEquals("Worked on my maize", post.get("Query"));
        assertEquals("Maize", post.get("Veg"));
        assertEquals("u_asha", post.get("UID"));
        assertEquals("normal_post", post.get("Type"));
        // Hashtags is a map keyed by crop name with "yes" as the value.
        assertEquals("yes", ((Map<?, ?>) post.get("Hashtags")).get("Maize"));
        // the token is the device's, not the "null" read before the fetch ended
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), post.get("tokenID"));
        // The same popup flow from the pest and chemical screens: on the pest screen the card is
        // found by chemical, on the chemical screen by pest.
        Object[][] cards = {{details(BugDetailsActivity.class, "bug", "Fall Armyworm"), "Lambda-cyhalothrin", R.id.share_to_newsfeed_bug_activity},
                {details(ChemicalDetailsActivity.class, "chemical", "Lambda-cyhalothrin"), "Fall Armyworm", R.id.share_to_newsfeed_chemical_activity}};
        for (Object[] card : cards) {
            near(text((Activity) card[0], (String) card[1]), (Integer) card[2]).performClick();
            // Counted after the popup opens but before the post button, so only the post from this
            // card is awaited.
            int count = posts().size();
            ShadowDialog.getLatestDialog().findViewById(R.id.post_to_newsfeed_button_chemical_results).performClick();
            assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), newestPostAfter(count).get("tokenID"));
        }
    }

    @Test
    public void signedOutTheCardsAskToLogInAndComeBack() {
        // Signed out, the save button opens a dialog offering a login instead of saving.
        ChemicalDetailsActivity chemical = details(ChemicalDetailsActivity.class, "chemical", "Imidacloprid");
        near(text(chemical, "Cabbage"), R.id.save_my_account_chemical_activity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.login_button).performClick();
        Intent login = nextStarted();
        // The login intent records the screen to return to and the item it showed.
        assertEquals("ChemicalDetailsActivity", login.getStringExtra("comingfrom"));
        assertEquals("Imidacloprid", login.getStringExtra("extra"));

        // The recorded intent is launched as the login screen, so a successful sign-in must come
        // back to the same chemical.
        LoginActivity screen = launch(LoginActivity.class, login);
        ((EditText) screen.findViewById(R.id.email)).setText("ben@example.com");
        ((EditText) screen.findViewById(R.id.password)).setText("ben-pass");
        screen.findViewById(R.id.sign_in).performClick();
        assertStarted(ChemicalDetailsActivity.class, "chemical", "Imidacloprid");

        // the pest screen's news-feed share asks the same way
        signOut();
        // After signing out again, the pest screen's news-feed share must ask to log in the same
        // way.
        BugDetailsActivity pest = details(BugDetailsActivity.class, "bug", "Aphids");
        near(text(pest, "Potato"), R.id.share_to_newsfeed_bug_activity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.login_button).performClick();
        Intent again = nextStarted();
        assertEquals("BugDetailsActivity", again.getStringExtra("comingfrom"));
        assertEquals("Aphids", again.getStringExtra("extra"));
    }

    @Test
    public void upvotingTwiceCountsOneThenZero() {
        signIn("ben@example.com", "ben-pass");
        ChemicalDetailsActivity chemical = details(ChemicalDetailsActivity.class, "chemical", "Metalaxyl");
        // The like button and its count are taken from the Late Blight card, the one whose key is
        // TomatoLateBlightMetalaxyl.
        View like = near(text(chemical, "Late Blight"), R.id.like);
        TextView count = (TextView) near(like, R.id.like_count);
        int before = posts().size();
        like.performClick();
        // The count updates only after the database answers, hence the wait.
        waitUntil(() -> "1".equals(count.getText().toString()));
        // The upvote key joins crop, pest and chemical with the spaces removed: "Tomato" +
        // "LateBlight" + "Metalaxyl".
        assertEquals(1L, FirebaseDatabase.valueAt("SolutionUpvotes/TomatoLateBlightMetalaxyl/UpvoteCount"));
        assertEquals("Late Blight", FirebaseDatabase.valueAt("u_ben/Profile2/MyUpvotes/TomatoLateBlightMetalaxyl/bug"));
        // An upvote also publishes a post of type database_share with the card's crop, pest,
        // chemical and quantity.
        Map<?, ?> post = newestPostAfter(before);
        assertEquals("database_share", post.get("Type"));
        Map<?, ?> share = (Map<?, ?>) post.get("DataBaseShare");
        assertEquals(Arrays.asList("Tomato", "Late Blight", "Metalaxyl", "Quantity: 2 g", "upvoted a solution"),
                Arrays.asList(share.get("Veg"), share.get("Bug"), share.get("Chemical"), share.get("AI"), share.get("MidText")));

        // A second tap on the same card withdraws the upvote instead of adding another.
        like.performClick();
        waitUntil(() -> "0".equals(count.getText().toString()));
        assertEquals(0L, FirebaseDatabase.valueAt("SolutionUpvotes/TomatoLateBlightMetalaxyl/UpvoteCount"));
        // With its only upvote removed, the user's whole MyUpvotes node disappears rather than
        // staying as an empty map.
        assertNull(FirebaseDatabase.valueAt("u_ben/Profile2/MyUpvotes"));
    }

    @Test
    public void anUpvoteCountsForTheCardTappedAndARecycledCardShowsItsOwnUpvotes() {
        signIn("ben@example.com", "ben-pass");
        // Each entry holds a details screen, the text naming a card on it, and the upvote key that
        // card must write.
        Object[][] cards = {
                {details(ChemicalDetailsActivity.class, "chemical", "Mancozeb"), "Early Blight", "TomatoEarlyBlightMancozeb"},
                {details(BugDetailsActivity.class, "bug", "Late Blight"), "Metalaxyl", "TomatoLateBlightMetalaxyl"},
                {details(CropDetailsActivity.class, "vegetable", "Potato"), "Mancozeb", "PotatoLateBlightMancozeb"}};
        for (Object[] card : cards) {
            ImageView like = (ImageView) near(text((Activity) card[0], (String) card[1]), R.id.like);
            TextView count = (TextView) near(like, R.id.like_count);
            View row = like;
            while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
            RecyclerView list = (RecyclerView) row.getParent();
            RecyclerView.ViewHolder tapped = list.getChildViewHolder(row);
            // The other holder is row 1 when the tapped card is row 0 and row 0 otherwise, so the
            // two always differ.
            RecyclerView.ViewHolder other = list.findViewHolderForAdapterPosition(tapped.getAdapterPosition() == 0 ? 1 : 0);
            like.performClick();
            // Another row binds before the database answers.
            list.getAdapter().bindViewHolder(other, other.getAdapterPosition());
            // The count must reach 1 on the tapped card even though another row was bound before
            // the answer came back.
            waitUntil(() -> "1".equals(count.getText().toString()));
            assertEquals(1L, FirebaseDatabase.valueAt("SolutionUpvotes/" + card[2] + "/UpvoteCount"));
            // Only the tapped card's key may be recorded, so the interleaved bind must not
            // redirect the upvote.
            assertEquals(Collections.singleton(card[2]), ((Map<?, ?>) FirebaseDatabase.valueAt("u_ben/Profile2/MyUpvotes")).keySet());

            // The upvoted card, bound to a row nobody upvoted, shows no upvote.
            list.getAdapter().bindViewHolder(tapped, other.getAdapterPosition());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", count.getText().toString());
            assertEquals(R.drawable.like, shadowOf(like.getDrawable()).getCreatedFromResId());
            // Cleared so the next card's key-set check sees only its own upvote.
            FirebaseDatabase.setValueAt("u_ben/Profile2/MyUpvotes", null);
        }
    }

    @Test
    public void storingATreatmentAddsToTheHistory() {
        signIn("esther@example.com", "esther-pass");
        BugDetailsActivity pest = details(BugDetailsActivity.class, "bug", "Diamondback Moth");
        // Saving is done from the Emamectin Benzoate card on the Diamondback Moth page, so the
        // stored query names Cabbage.
        near(text(pest, "Emamectin Benzoate"), R.id.save_my_account_bug_activity).performClick();
        assertEquals("Saved to your account", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> FirebaseDatabase.valueAt("u_esther/MySuccessfulQueries") != null);
        // Saved queries sit under generated keys, so the single saved entry is read as the first
        // value.
        Map<?, ?> saved = (Map<?, ?>) ((Map<?, ?>) FirebaseDatabase.valueAt("u_esther/MySuccessfulQueries")).values().iterator().next();
        assertEquals("Cabbage", saved.get("Veg"));
        assertEquals("Diamondback Moth", saved.get("Problem"));
        assertEquals("Emamectin Benzoate", saved.get("Asked"));
    }

    // ---- Issue 5: history item and detection

    @Test
    public void aHistoryItemShowsItsTreatmentsAndOpensTheirScreens() {
        // The history item is opened by crop and pest extras alone, and loads its treatments from
        // them.
        MyHistorySingleItem item = launch(MyHistorySingleItem.class, new Intent().putExtra("vegetable", "Potato").putExtra("bug", "Late Blight"));
        // Copper Oxychloride marks that the treatment list has loaded.
        waitUntil(() -> visibleTexts(item.getWindow().getDecorView()).contains("Copper Oxychloride"));
        assertTrue(visibleTexts(item.getWindow().getDecorView()).containsAll(Arrays.asList("Potato", "Late Blight", "Mancozeb", "Quantity: 2.5 g")));
        near(text(item, "Mancozeb"), R.id.linear_layout_chemical_firebase_results).performClick();
        assertStarted(ChemicalDetailsActivity.class, "chemical", "Mancozeb");
        // The crop name and the pest image are tappable and open their own details screens.
        item.findViewById(R.id.crop_name_my_history_single_item).performClick();
        assertStarted(CropDetailsActivity.class, "vegetable", "Potato");
        item.findViewById(R.id.bug_image_my_history_single_item).performClick();
        assertStarted(BugDetailsActivity.class, "bug", "Late Blight");
    }

    @Test
    public void aDescribedProblemIsDetectedWithItsTreatments() {
        signIn("farid@example.com", "farid-pass");
        DetectionActivity detection = launch(DetectionActivity.class);
        // The text names both a crop and a pest, so detection should succeed and list treatments.
        detect(detection, "Sticky leaves and aphids all over my cabbage");
        waitUntil(() -> visibleTexts(detection.getWindow().getDecorView()).contains("Imidacloprid"));
        assertTrue(visibleTexts(detection.getWindow().getDecorView()).containsAll(Arrays.asList("Cabbage", "Aphids", "Quantity: 0.5 ml")));
        // A successful detection by a signed-in user is also stored as a saved query.
        Map<?, ?> saved = (Map<?, ?>) ((Map<?, ?>) FirebaseDatabase.valueAt("u_farid/MySuccessfulQueries")).values().iterator().next();
        assertEquals(Arrays.asList("Cabbage", "Aphids"), Arrays.asList(saved.get("Veg"), saved.get("Problem")));

        detection.findViewById(R.id.post_to_newsfeed).performClick();
        // Posting from the detection screen opens the post editor with the described text.
        assertStarted(CreatePost.class, "PostText", "Sticky leaves and aphids all over my cabbage");
    }

    @Test
    public void aProblemNamingOnlyTheCropOrNothingIsAFailure() {
        DetectionActivity detection = launch(DetectionActivity.class);
        // Naming only the crop gives the unidentified message while still showing that crop.
        detect(detection, "My maize looks sick");
        waitUntil(() -> visibleTexts(detection.getWindow().getDecorView()).contains(detection.getString(R.string.unidentified)));
        assertTrue(visibleTexts(detection.getWindow().getDecorView()).contains("Maize"));

        detect(detection, "Something is wrong");
        waitUntil(() -> visibleTexts(detection.getWindow().getDecorView()).contains(detection.getString(R.string.overall_failure)));
        // Nobody is signed in here, so nothing is stored, not even under a "null" user path.
        assertNull(FirebaseDatabase.valueAt("null/MySuccessfulQueries"));

        // Rows recycled from the failures below show each later answer's crop, pest and own treatments
        String[][] answers = {{"Aphids on my cabbage", "Cabbage", "Aphids", "Imidacloprid"}, {"My tomato plants wilt", "Tomato", null},
                {"Late blight on potato", "Potato", "Late Blight", "Copper Oxychloride", "Mancozeb"},
                {"Fall armyworm in maize", "Maize", "Fall Armyworm", "Emamectin Benzoate", "Lambda-cyhalothrin"}};
        RecyclerView results = list(detection, R.id.detection_recycler_view);
        for (String[] answer : answers) {
            // Taken before detecting, since each detection adds exactly one row.
            int rows = results.getAdapter().getItemCount() + 1;
            detect(detection, answer[0]);
            waitUntil(() -> results.getAdapter().getItemCount() == rows);
        }
        // After the two failures and four answers there are six rows, the newest at position 0:
        // position 0 is the armyworm answer, position 3 the aphids one, positions 4 and 5 the
        // failures.
        for (int position = 5; position >= 0; position--) {
            int at = position;
            // Walking from the bottom up makes upper rows reuse holders that showed failures,
            // which the checks then must not leak.
            results.scrollToPosition(at);
            waitUntil(() -> results.findViewHolderForAdapterPosition(at) != null);
            // The two failures list no treatment
            if (at > 3) { assertEquals(List.of(), treatments(results, at)); continue; }
            // Position at maps to answers[3 - at], for example at = 1 gives the potato answer.
            String[] answer = answers[3 - at];
            List<String> texts = visibleTexts(results.findViewHolderForAdapterPosition(at).itemView);
            assertTrue(texts.toString(), texts.contains(answer[1]) && (answer[2] == null || texts.contains(answer[2])));
            // subList(3, length) holds the expected treatments; for the tomato answer it is empty.
            assertEquals(Arrays.asList(answer).subList(3, answer.length), treatments(results, at));
        }
    }

    // ---- helpers

    private static <T extends Activity> T details(Class<T> screen, String key, String name) {
        T activity = launch(screen, new Intent().putExtra(key, name));
        // The loading animation hiding marks the end of loading, whether the load succeeded or
        // not.
        waitUntil(() -> activity.findViewById(R.id.animation_view_load).getVisibility() == View.GONE);
        return activity;
    }

    private static void search(BugDatabaseActivity pests, String text) {
        ((EditText) pests.findViewById(R.id.bug_text)).setText(text);
        pests.findViewById(R.id.search_bug).performClick();
    }

    @Test
    public void withTheServerUnreachableEveryScreenStopsLoadingAndSaysSo() throws Exception {
        // Points the cloud function at a closed port, so every load below fails to connect.
        cloudFunctionUnreachable();
        List<Activity> screens = new ArrayList<>(Arrays.asList(launch(VegDatabaseActivity.class), launch(BugDatabaseActivity.class), launch(ChemicalDatabaseActivity.class),
                launch(MyHistorySingleItem.class, new Intent().putExtra("vegetable", "Potato").putExtra("bug", "Late Blight"))));
        DetectionActivity detection = launch(DetectionActivity.class);
        detect(detection, "aphids on my cabbage");
        screens.add(detection);
        // isShown is false once the animation or any ancestor is hidden, so each screen must have
        // left its loading state.
        for (Activity screen : screens) waitUntil(() -> !screen.findViewById(R.id.animation_view_load).isShown());
        // Five screens were opened, so five toasts means one failure message per screen.
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals("Could not reach the server. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    private static void detect(DetectionActivity detection, String text) {
        ((EditText) detection.findViewById(R.id.detection_text)).setText(text);
        detection.findViewById(R.id.detect).performClick();
    }

    /** The chemicals listed under a detection row. */
    private static List<String> treatments(RecyclerView results, int position) {
        // Keeps only the seven known chemical names, dropping crop, pest and quantity texts while
        // keeping display order.
        List<String> chemicals = List.of("Chlorothalonil", "Copper Oxychloride", "Emamectin Benzoate", "Imidacloprid", "Lambda-cyhalothrin", "Mancozeb", "Metalaxyl");
        // The treatments live in a list nested inside the detection row, so only that row's
        // chemicals are read.
        View nested = results.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.solutions_recycler_view);
        return visibleTexts(nested).stream().filter(chemicals::contains).collect(java.util.stream.Collectors.toList());
    }

    private static void signOut() {
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The names shown by a list's rows. */
    private static List<String> rows(Activity activity, int id) {
        // Returns every shown text in the list, so it yields only names when each row shows just a
        // name.
        return visibleTexts(list(activity, id));
    }

    /** The shown TextView with this text. */
    private static View text(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        // The missing text is the failure message, naming what was looked for.
        assertNotNull(text, found);
        return found;
    }

    private static View find(View view, String text) {
        // Hidden subtrees are skipped, so only what a user can see is matched.
        if (!view.isShown()) return null;
        // Matches the whole text exactly, so "Blight" does not match "Late Blight".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                // Depth-first in child order: the first match in layout order wins.
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view with this id closest to the given one: in the same card or row. */
    private static View near(View view, int id) {
        // findViewById searches each ancestor's subtree, so the first hit comes from the smallest
        // enclosing group, the card or row of the given view.
        for (View parent = view; parent != null; parent = (View) parent.getParent()) {
            View found = parent.findViewById(id);
            if (found != null) return found;
        }
        // No ancestor holds that id.
        return null;
    }

    private static void assertStarted(Class<?> screen, String key, String value) {
        // Waits for the screen to start, since some taps start it only after background work.
        Intent started = awaitStarted();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Checks one string extra; other extras on the intent are not inspected.
        assertEquals(value, started.getStringExtra(key));
    }
}
