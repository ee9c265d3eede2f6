/*
 * Stand-in for the app's HTTP cloud function (GET <url>?s_query=Intent <Name> IntentEnd ..., answering
 * JSON). It runs on 127.0.0.1 in this process and computes every answer from the database stand-in's
 * tree. start() points the app's cloud-function setting (system property calrerex.cloud_function) at it.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CloudFunction {

    /** Answers one kind of query, given the text after "IntentEnd"; a null answer refuses the request. */
    public interface Answer {
        String answer(String query) throws Exception;
    }

    private static final Map<String, Answer> ANSWERS = new HashMap<>();
    private static HttpServer server;

    static {
        DatabaseAnswers.register(ANSWERS);
        PeopleAnswers.register(ANSWERS);
        AdminAnswers.register(ANSWERS);
        AccountAnswers.register(ANSWERS);
    }

    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String query = null;
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    if (pair.startsWith("s_query=")) query = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
                }
                String body;
                try {
                    body = answer(query);
                } catch (Exception e) {
                    e.printStackTrace();
                    body = null;
                }
                byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(body == null ? 400 : 200, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/POST_HTTP_RESPONSE";
        System.setProperty("calrerex.cloud_function", url);
        return url;
    }

    static String answer(String query) throws Exception {
        int end = query == null || !query.startsWith("Intent ") ? -1 : query.indexOf(" IntentEnd");
        if (end < 0) return null;
        Answer answer = ANSWERS.get(query.substring("Intent ".length(), end));
        return answer == null ? null : answer.answer(query.substring(end + " IntentEnd".length()));
    }
}
