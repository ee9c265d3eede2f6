/* Part of the cloud-function stand-in: answers the news-feed queries from the database tree. */
package standin;

import java.util.Map;

class FeedAnswers {

    static void register(Map<String, CloudFunction.Answer> answers) {
    }
}
