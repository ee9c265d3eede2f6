/* Part of the cloud-function stand-in: answers the people, notification and chat-push queries from the database tree. */
package standin;

import java.util.Map;

class PeopleAnswers {

    static void register(Map<String, CloudFunction.Answer> answers) {
    }
}
