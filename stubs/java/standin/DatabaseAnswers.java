/* Part of the cloud-function stand-in: answers the crop, pest and chemical database, details, history, detection and treatment-card queries from the database tree. */
package standin;

import java.util.Map;

class DatabaseAnswers {

    static void register(Map<String, CloudFunction.Answer> answers) {
    }
}
