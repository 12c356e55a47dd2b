import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/*
 * Stand-in for Beam Me Up's high-score server (scores.example and highscores.example),
 * which cannot be had. It is no part of the MIDlet build. Run it with
 *     java stubs/scores/ScoreServer.java PORT
 * and start the game with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * It keeps the submitted scores in memory and answers the global scorecard from them.
 */
public class ScoreServer {

    /** Submitted scores, best first: game, name, email, score. */
    private static final List<String[]> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/backend/scoresubmission.asp", ScoreServer::submit);
        server.createContext("/backend/globalhighscore1.asp", ScoreServer::list);
        server.start();
        System.out.println("score server stand-in on port " + args[0]);
    }

    private static synchronized void submit(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        int score = Integer.parseInt(query.get("score"));
        int at = 0;
        while (at < scores.size() && Integer.parseInt(scores.get(at)[3]) >= score) {
            at++;
        }
        scores.add(at, new String[] { query.get("game"), query.get("name"), query.get("email"), String.valueOf(score) });
        answer(exchange, "OK");
    }

    /** Segments ended by "~~": "your rank is N" when the player has a score, then ranks 1 to 10; then "{" and the count + 1. */
    private static synchronized void list(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String name = String.valueOf(query.get("name")).replace(' ', '_');
        List<String[]> best = new ArrayList<>();
        for (String[] entry : scores) {
            if (entry[0].equals(query.get("game"))) {
                best.add(entry);
            }
        }
        StringBuilder body = new StringBuilder();
        int segments = 0;
        for (int i = 0; i < best.size(); i++) {
            if (best.get(i)[1].equals(name) && best.get(i)[2].equals(query.get("email"))) {
                body.append("your rank is ").append(i + 1).append("~~");
                segments++;
                break;
            }
        }
        for (int rank = 1; rank <= 10; rank++, segments++) {
            body.append(rank);
            if (rank <= best.size()) {
                body.append(". ").append(best.get(rank - 1)[1]).append(' ').append(best.get(rank - 1)[3]);
            }
            body.append("~~");
        }
        answer(exchange, body.append('{').append(segments + 1).toString());
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
