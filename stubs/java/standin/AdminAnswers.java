/* Part of the cloud-function stand-in: answers the paid-field, expert and admin queries from the database tree. */
package standin;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

class AdminAnswers {

    static void register(Map<String, CloudFunction.Answer> answers) {
        // { <ownerUid>: { <fieldId>: <field record> } }, every user's paid fields.
        answers.put("GetAllPaidFields", rest -> json(FirebaseDatabase.valueAt("PaidMonitoredFields/PMF")));

        // { <farmerUid>: { <fieldId>: <field record> } } for the farmers listed under <expertUid>/MyFarmers.
        answers.put("GetFarmersOfAnExpert", rest -> {
            String expert = rest.trim().replaceFirst("^UID ", "");
            Map<String, Object> farmers = new LinkedHashMap<>();
            if (FirebaseDatabase.valueAt(expert + "/MyFarmers") instanceof Map) {
                for (Object farmer : ((Map<?, ?>) FirebaseDatabase.valueAt(expert + "/MyFarmers")).keySet()) {
                    Object fields = FirebaseDatabase.valueAt("PaidMonitoredFields/PMF/" + farmer);
                    farmers.put((String) farmer, fields == null ? new LinkedHashMap<>() : fields);
                }
            }
            return json(farmers);
        });

        // { <fieldId>: <field record> + UID } for every user's on-demand (unpaid) field.
        answers.put("GetAllUnpaidFields", rest -> {
            Map<String, Object> unpaid = new LinkedHashMap<>();
            for (Map.Entry<?, ?> user : ((Map<?, ?>) FirebaseDatabase.valueAt("")).entrySet()) {
                Object fields = user.getValue() instanceof Map ? ((Map<?, ?>) user.getValue()).get("OnDemandFields") : null;
                if (!(fields instanceof Map)) continue;
                for (Map.Entry<?, ?> field : ((Map<?, ?>) fields).entrySet()) {
                    Map<String, Object> record = new LinkedHashMap<>((Map<String, Object>) field.getValue());
                    record.put("UID", user.getKey());
                    unpaid.put((String) field.getKey(), record);
                }
            }
            return json(unpaid);
        });

        // { <date>: { <fieldId>: { <payerUid>: {PaymentMode, PaymentValue} } } } kept under AdminPayments/<code>.
        // An unknown code gets an empty answer, not an HTTP error: both admin screens re-send a failed
        // request at once and without end, so a refusal must be a successful answer holding nothing.
        answers.put("GetAdminPayments", rest -> {
            String code = rest.trim().replaceFirst("^AdminCode ", "");
            Object payments = code.isEmpty() || code.contains("/") ? null : FirebaseDatabase.valueAt("AdminPayments/" + code);
            return json(payments instanceof Map ? payments : new LinkedHashMap<>());
        });
    }

    private static String json(Object map) {
        return new JSONObject(map == null ? new LinkedHashMap<>() : (Map<?, ?>) map).toString();
    }
}
