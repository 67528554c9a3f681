// Stand-in for the app's own account server (README, "Stand-ins"): the signed-in user's nickname change (the user
// is known by login and token) and the app's latest version on the stable and beta channels. Plain JDK HttpServer on
// a free local port; users and versions come from the "account" part of data/accounts.json, and it keeps the
// nicknames it is sent.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

public class AccountServer {

    public final String base;
    final HttpServer server;
    final JsonObject data;

    AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        data = Anime365SiteServer.part("account", base);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static AccountServer start() throws IOException {
        return new AccountServer();
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/version")) {
            String channel = SiteServer.form(exchange.getRequestURI().getRawQuery()).getOrDefault("channel", "stable");
            JsonObject version = data.getAsJsonObject("versions").getAsJsonObject(channel);
            if (version == null) ShikimoriServer.send(exchange, 404, "{\"error\":\"no such channel\"}");
            else ShikimoriServer.send(exchange, 200, version);
        } else if (path.equals("/api/user/nickname") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> f = SiteServer.form(ShikimoriServer.body(exchange));
            JsonObject user = SiteServer.find(data.getAsJsonArray("users"), "login", f.getOrDefault("login", ""));
            String nickname = f.getOrDefault("nickname", "");
            if (user == null || !SiteServer.text(user, "token").equals(f.get("token"))) {
                ShikimoriServer.send(exchange, 401, "{\"error\":\"not signed in\"}");
            } else if (nickname.length() < 2 || nickname.length() > 20) {
                ShikimoriServer.send(exchange, 422, "{\"error\":\"a nickname has 2 to 20 characters\"}");
            } else {
                user.addProperty("nickname", nickname);
                ShikimoriServer.send(exchange, 200, ShikimoriServer.brief(user, java.util.List.of("login", "nickname")));
            }
        } else {
            ShikimoriServer.send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }
}
