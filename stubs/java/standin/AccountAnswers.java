/* Part of the cloud-function stand-in: answers the account queries from the database tree. */
package standin;

import java.util.Map;

class AccountAnswers {

    static void register(Map<String, CloudFunction.Answer> answers) {
    }
}
