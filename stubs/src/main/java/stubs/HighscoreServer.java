package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's highscore server. It listens on localhost (port from the first argument,
 * 8088 by default); the game reaches it through the JVM's http.proxyHost and http.proxyPort. It
 * checks the check value of each submitted entry, keeps the scores it receives while it runs and
 * answers one line made from what it received.
 */
public final class HighscoreServer {

    /** The game's scoreparam1 and scoreparam2, which the check value is computed with. */
    private static final int SCORE_PARAM1 = 191;
    private static final int SCORE_PARAM2 = 41;

    private final List<Integer> scores = new ArrayList<Integer>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        final HighscoreServer server = new HighscoreServer();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> server.handle(exchange));
        http.start();
        System.out.println("Highscore server stand-in on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = (answer(parse(exchange.getRequestURI().getRawQuery())) + "\n").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(Map<String, String> query) {
        String name = query.get("name");
        int score;
        try {
            score = Integer.parseInt(query.get("score"));
        } catch (NumberFormatException e) {
            return "Error: no score received";
        }
        if (name == null || name.length() == 0) {
            return "Error: no name received";
        }
        if (!String.valueOf(score * SCORE_PARAM1 + SCORE_PARAM2).equals(query.get("check"))) {
            return "Error: wrong check value for " + name;
        }
        int rank = 1;
        synchronized (scores) {
            for (int received : scores) {
                if (received > score) {
                    rank++;
                }
            }
            scores.add(score);
            return "Thank you, " + name + "! Your score " + score + " is number " + rank
                    + " of " + scores.size() + " received.";
        }
    }

    private static Map<String, String> parse(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
