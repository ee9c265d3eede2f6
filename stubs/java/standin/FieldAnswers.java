/* Part of the cloud-function stand-in: answers the field queries from the database tree. */
package standin;

import java.util.Map;

class FieldAnswers {

    static void register(Map<String, CloudFunction.Answer> answers) {
    }
}
