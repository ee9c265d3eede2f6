/* Part of the cloud-function stand-in: answers the paid-field, expert and admin queries from the database tree. */
package standin;

import java.util.Map;

class AdminAnswers {

    static void register(Map<String, CloudFunction.Answer> answers) {
    }
}
