/* Part of the cloud-function stand-in: answers the crop, pest and chemical database, details, history, detection and treatment-card queries from the database tree. */
package standin;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The database lives under Database/: Crops, Pests (with a Description) and Chemicals by name, and
 * Treatments/<crop>/<pest>/<chemical> = {Quantity, Formulation, Dilution}.
 */
class DatabaseAnswers {

    private static final String TREATMENTS = "Database/Treatments/";

    static void register(Map<String, CloudFunction.Answer> answers) {
        answers.put("VegDatabaseActivity", rest -> new JSONArray(keys("Database/Crops")).toString());
        answers.put("BugDatabaseActivity", rest -> new JSONArray(keys("Database/Pests")).toString());
        answers.put("ChemicalDatabaseActivity", rest -> new JSONArray(keys("Database/Chemicals")).toString());

        // {"vegetables": {crop: {chemical: usage}}, "description": text}
        answers.put("BugDetailsActivity", rest -> {
            Matcher m = match("UID(.*?)Disease (.+)", rest);
            if (m == null) return null;
            JSONObject vegetables = new JSONObject();
            for (String crop : keys(TREATMENTS)) {
                if (keys(TREATMENTS + crop).contains(m.group(2))) vegetables.put(crop, usages(TREATMENTS + crop + "/" + m.group(2)));
            }
            JSONObject answer = new JSONObject().put("vegetables", vegetables);
            Object description = FirebaseDatabase.valueAt("Database/Pests/" + m.group(2) + "/Description");
            return (description == null ? answer : answer.put("description", description)).toString();
        });
        // {pest: {chemical: usage}}
        answers.put("CropDetailsActivity", rest -> {
            Matcher m = match("UID(.*?)Vegetable(.+)", rest);
            if (m == null) return null;
            JSONObject pests = new JSONObject();
            for (String pest : keys(TREATMENTS + m.group(2))) pests.put(pest, usages(TREATMENTS + m.group(2) + "/" + pest));
            return pests.toString();
        });
        // {crop: {pest: usage}}
        answers.put("ChemicalDetailsActivity", rest -> {
            Matcher m = match("UID(.*?)Chemical (.+)", rest);
            if (m == null) return null;
            JSONObject crops = new JSONObject();
            for (String crop : keys(TREATMENTS)) {
                JSONObject pests = new JSONObject();
                for (String pest : keys(TREATMENTS + crop)) {
                    if (keys(TREATMENTS + crop + "/" + pest).contains(m.group(2))) pests.put(pest, usage(TREATMENTS + crop + "/" + pest + "/" + m.group(2)));
                }
                if (pests.length() > 0) crops.put(crop, pests);
            }
            return crops.toString();
        });
        // {chemical: usage}
        answers.put("MyHistorySingleItem", rest -> {
            Matcher m = match(" Vegetable(.+?)Disease(.+)", rest);
            return m == null ? null : usages(TREATMENTS + m.group(1) + "/" + m.group(2)).toString();
        });

        // Finds the crop, then one of its pests, named in the farmer's words. A successful detection
        // of a signed-in user goes into the user's history.
        answers.put("DetectionActivity", rest -> {
            Matcher m = match("UID(.*?)Query (.*)", rest);
            if (m == null) return null;
            String text = m.group(2);
            String crop = named(keys("Database/Crops"), text);
            String pest = crop == null ? null : named(keys(TREATMENTS + crop), text);
            if (pest != null && !m.group(1).equals("null")) {
                FirebaseDatabase.setValueAt(m.group(1) + "/MySuccessfulQueries/" + System.currentTimeMillis(),
                        record("Asked", text, "Original", text, "Veg", crop, "Problem", pest));
            }
            return new JSONObject()
                    .put("Status", pest != null ? "successful query" : crop != null ? "failed query with veg" : "overall failure")
                    .put("Crop", crop == null ? "" : crop)
                    .put("Disease", pest == null ? "" : pest)
                    .put("Original", text)
                    .put("Translated", text)
                    .put("Solutions", pest == null ? new JSONObject() : usages(TREATMENTS + crop + "/" + pest))
                    .toString();
        });

        // A treatment card's post: "Query Text Post to NewsFeed: <text>Veg: <crop>UID..Name..PhotoURI..DateTime..ImageCount.. tokenID.."
        answers.put("firebase_results", rest -> {
            Matcher m = match(" Query Text Post to NewsFeed: (.*)Veg: (.*?)UID(.*?)Name(.*?)PhotoURI(.*?)DateTime(\\d+)ImageCount(\\d+) tokenID(.*)", rest);
            if (m == null || m.group(3).equals("null")) return null;
            return post(m.group(3), m.group(4), m.group(5), m.group(1), m.group(2), m.group(6), m.group(7), m.group(8), "normal_post", null);
        });
        answers.put("UpvotedDataBase", rest -> {
            Matcher m = solution(rest);
            if (m == null) return null;
            Object token = FirebaseDatabase.valueAt(m.group(7) + "/MyProfile/TokenId");
            return post(m.group(7), m.group(8), m.group(9), "", m.group(1), String.valueOf(System.currentTimeMillis()), "0", String.valueOf(token), "database_share",
                    record("Veg", m.group(1), "Bug", m.group(2), "Chemical", m.group(3), "AI", m.group(4), "Formulation", m.group(5), "Dilution", m.group(6), "MidText", "upvoted a solution"));
        });
        answers.put("StoreLocalData", rest -> {
            Matcher m = solution(rest);
            if (m == null) return null;
            String key = String.valueOf(System.currentTimeMillis());
            FirebaseDatabase.setValueAt(m.group(7) + "/MySuccessfulQueries/" + key,
                    record("Asked", m.group(3), "Original", m.group(4) + "\n" + m.group(5) + "\n" + m.group(6), "Veg", m.group(1), "Problem", m.group(2)));
            return new JSONObject().put("key", key).toString();
        });
    }

    private static Matcher match(String pattern, String text) {
        Matcher m = Pattern.compile(pattern, Pattern.DOTALL).matcher(text);
        return m.matches() ? m : null;
    }

    /** "Query Text StoreLocally Veg:<crop>Problem<pest>Chemical<chem>AI<q>Formulation<f>Dilution<d>UID<uid>Name<name>PhotoURI<uri>", signed in. */
    private static Matcher solution(String rest) {
        Matcher m = match(" Query Text StoreLocally Veg:(.*?)Problem(.*?)Chemical(.*?)AI(Quantity: .*?)Formulation(Formulation .*?)Dilution(Dilution .*?)UID(.*?)Name(.*?)PhotoURI(.*)", rest);
        return m == null || m.group(7).equals("null") ? null : m;
    }

    /**
     * Writes a post under NewsFeed/Query/<millis><uid>, as NewsFeed reads it: UID, Name, PhotoURI, Query, Veg,
     * DateTime, ImageCount, tokenID and Type, Hashtags {<veg>: "yes"} when a crop is named, and DataBaseShare when
     * a database result is shared.
     */
    private static String post(String uid, String name, String photo, String query, String veg, String millis, String images, String token, String type,
                               Map<String, Object> share) throws JSONException {
        Map<String, Object> post = record("UID", uid, "Name", name, "PhotoURI", photo, "Query", query, "Veg", veg, "DateTime", millis,
                "ImageCount", images, "tokenID", token, "Type", type);
        if (!veg.isEmpty()) post.put("Hashtags", record(veg, "yes"));
        if (share != null) post.put("DataBaseShare", share);
        FirebaseDatabase.setValueAt("NewsFeed/Query/" + millis + uid, post);
        return new JSONObject().put("post_key", millis + uid).toString();
    }

    private static Map<String, Object> record(String... pairs) {
        Map<String, Object> record = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) record.put(pairs[i], pairs[i + 1]);
        return record;
    }

    /** The first of the names that the text mentions, ignoring case. */
    private static String named(List<String> names, String text) {
        for (String name : names) {
            if (text.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) return name;
        }
        return null;
    }

    /** The child names of a node, sorted as the database sorts them. */
    @SuppressWarnings("unchecked")
    private static List<String> keys(String path) {
        Object node = FirebaseDatabase.valueAt(path);
        List<String> keys = node instanceof Map ? new ArrayList<>(((Map<String, Object>) node).keySet()) : new ArrayList<>();
        Collections.sort(keys);
        return keys;
    }

    private static JSONObject usages(String path) throws JSONException {
        JSONObject usages = new JSONObject();
        for (String chemical : keys(path)) usages.put(chemical, usage(path + "/" + chemical));
        return usages;
    }

    /** Quantity, formulation and dilution, in the order the screens read them. */
    private static JSONObject usage(String path) throws JSONException {
        return new JSONObject().put("Quantity", FirebaseDatabase.valueAt(path + "/Quantity"))
                .put("Formulation", FirebaseDatabase.valueAt(path + "/Formulation"))
                .put("Dilution", FirebaseDatabase.valueAt(path + "/Dilution"));
    }
}
