/* Part of the cloud-function stand-in: answers the people, notification and chat-push queries from the database tree. */
package standin;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PeopleAnswers {

    private static final Pattern CHAT = Pattern.compile(
            "\\s*MessageContent(.*)MessagerUID(.*)ReceiverUID(.*)ReceiverURI(.*)ReceiverName(.*)ReceiverTokenID(.*)SenderName(.*)", Pattern.DOTALL);

    static void register(Map<String, CloudFunction.Answer> answers) {
        answers.put("GetAllPeople", rest -> people(""));
        answers.put("GetSpecificRecent", rest -> people(rest.replaceFirst("^\\s*RecentName ?", "")));

        // <uid>/Notifications/<key> = {Body, CommentorURI, Date, Name, Post_key, Post_UID, Status, SubComment, Time},
        // keys in time order (the screen shows them newest first).
        answers.put("GetNotifications", rest -> {
            Object notifications = FirebaseDatabase.valueAt(rest.trim().replaceFirst("^UID ?", "") + "/Notifications");
            return new JSONObject(notifications instanceof Map ? (Map<?, ?>) notifications : new LinkedHashMap<>()).toString();
        });

        // The chat push, sent to the receiver's token as seen from the receiver's side: the sender
        // becomes the receiver of the chat the notification opens.
        answers.put("MessagingActivity", rest -> {
            Matcher m = CHAT.matcher(rest);
            if (!m.matches()) return null;
            Map<String, String> data = new LinkedHashMap<>();
            data.put("click_action", "MessagingActivity");
            data.put("title", m.group(7));
            data.put("body", m.group(1));
            data.put("messagerurl", m.group(4));
            data.put("messagers_uid", m.group(3));
            data.put("receivers_uid", m.group(2));
            data.put("receiver_name", m.group(7));
            data.put("receiver_uri", m.group(4));
            FirebaseMessaging.send(m.group(6), data);
            return "{}";
        });
    }

    /** Everyone with a profile whose name contains the text (any case), in the app's person record. */
    private static String people(String text) throws Exception {
        JSONObject people = new JSONObject();
        Object root = FirebaseDatabase.valueAt("");
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) root).entrySet()) {
            if (!(entry.getValue() instanceof Map)) continue;
            Map<?, ?> user = (Map<?, ?>) entry.getValue();
            Map<?, ?> profile = user.get("MyProfile") instanceof Map ? (Map<?, ?>) user.get("MyProfile") : null;
            if (profile == null || profile.get("Name") == null) continue;
            String name = profile.get("Name").toString();
            if (!name.toLowerCase().contains(text.trim().toLowerCase())) continue;
            Map<?, ?> profile2 = user.get("Profile2") instanceof Map ? (Map<?, ?>) user.get("Profile2") : new LinkedHashMap<>();
            Map<String, Object> person = new LinkedHashMap<>();
            person.put("name", name);
            person.put("uri", "null");
            person.put("interestedVeg", or(profile.get("InterestedVeg"), ""));
            person.put("followedcount", Integer.toString(count(profile2.get("Followed"))));
            person.put("followercount", Integer.toString(count(profile2.get("Followers"))));
            person.put("applang", or(profile.get("AppLang"), ""));
            person.put("speechlang", or(profile.get("SpeechLang"), ""));
            person.put("translang", or(profile.get("TransLang"), ""));
            people.put(entry.getKey().toString(), new JSONObject(person));
        }
        return people.toString();
    }

    private static int count(Object node) {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    private static Object or(Object value, Object otherwise) {
        return value == null ? otherwise : value;
    }
}
