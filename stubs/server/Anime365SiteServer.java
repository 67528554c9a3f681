// Stand-in for Anime365, the anime site whose account the app can hold (README, "Stand-ins"): its sign-in call that
// gives the user's access token, its episode call that refuses a wrong token with an error message, and the site's
// sign-in page and access-token page. Plain JDK HttpServer on a free local port; users and episodes come from the
// "anime365" part of data/accounts.json ("{base}" there stands for this server's address).
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the app's Anime365 calls from the "anime365" part of the data file. A login and password
 * must both match one user before the token comes back, and the episode call accepts any token
 * that some user holds. The web pages sign a browser in with a random session cookie, which is
 * kept only in memory, so a restart signs every browser out. Any other path needs that cookie, or
 * it redirects to the sign-in form.
 */
public class Anime365SiteServer {

    public final String base;
    final HttpServer server;
    final JsonObject data;
    /** Web sessions (cookie) by the user they signed in. */
    final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();

    Anime365SiteServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        data = part("anime365", base);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                ShikimoriServer.send(exchange, 500, "{\"error\":{\"message\":\"" + e + "\"}}");
            }
        });
        server.start();
    }

    public static Anime365SiteServer start() throws IOException {
        return new Anime365SiteServer();
    }

    /** That part of data/accounts.json, with the server's address in place of {base}. */
    static JsonObject part(String name, String base) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data/accounts.json")), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject().getAsJsonObject(name);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = SiteServer.form(exchange.getRequestURI().getRawQuery());
        boolean post = exchange.getRequestMethod().equals("POST");
        Map<String, String> form = post ? SiteServer.form(ShikimoriServer.body(exchange)) : query;
        JsonObject user = SiteServer.find(data.getAsJsonArray("users"), "login", form.getOrDefault("login", ""));
        if (user != null && !SiteServer.text(user, "password").equals(form.get("password"))) user = null;
        if (path.equals("/api/login")) {
            if (user == null) ShikimoriServer.send(exchange, 403, error("Wrong login or password"));
            else ShikimoriServer.send(exchange, 200, "{\"data\":{\"access_token\":\"" + SiteServer.text(user, "token") + "\"}}");
        } else if (path.startsWith("/api/episodes/")) {
            JsonObject episode = SiteServer.find(data.getAsJsonArray("episodes"), "id", path.substring("/api/episodes/".length()));
            if (SiteServer.find(data.getAsJsonArray("users"), "token", query.getOrDefault("access_token", "")) == null) {
                ShikimoriServer.send(exchange, 403, error("Invalid access token"));
            } else if (episode == null) {
                ShikimoriServer.send(exchange, 404, error("Episode not found"));
            } else {
                JsonObject answer = new JsonObject();
                answer.add("data", episode);
                ShikimoriServer.send(exchange, 200, answer);
            }
        } else if (path.equals("/users/login") && post && user != null) {
            String session = UUID.randomUUID().toString();
            sessions.put(session, user);
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
            SiteServer.redirect(exchange, "/");
        } else if (path.equals("/users/login")) {
            SiteServer.page(exchange, (post ? "<p>Wrong login or password</p>" : "") + "<form method=\"post\" action=\"/users/login\">"
                    + "<input name=\"login\"><input name=\"password\" type=\"password\"><button>Sign in</button></form>");
        } else {
            JsonObject signedIn = sessions.get(String.valueOf(SiteServer.session(exchange)));
            if (signedIn == null) SiteServer.redirect(exchange, "/users/login");
            else if (path.equals("/api/accessToken")) SiteServer.page(exchange, "<p>Your access token: " + SiteServer.text(signedIn, "token") + "</p>");
            else SiteServer.page(exchange, "<h1>Anime365</h1><p>Signed in as " + ShikimoriServer.escape(SiteServer.text(signedIn, "login")) + "</p>");
        }
    }

    static String error(String message) {
        return "{\"error\":{\"message\":\"" + message + "\"}}";
    }
}
