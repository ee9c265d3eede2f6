/* Part of the cloud-function stand-in: answers the account queries from the database tree. */
package standin;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

class AccountAnswers {

    static void register(Map<String, CloudFunction.Answer> answers) {
        // A login problem is kept under LoginProblems/<millis> for the support team; the app ignores the answer.
        answers.put("LoginProblem", rest -> {
            FirebaseDatabase.setValueAt("LoginProblems/" + System.currentTimeMillis(), rest.trim());
            return "{}";
        });
    }
}
