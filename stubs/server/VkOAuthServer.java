// Stand-in for VK's OAuth sign-in page (README, "Stand-ins"): the page asks for the e-mail and password and sends the
// browser to the app's redirect address with the new access token after '#', as VK's token sign-in does. Plain JDK
// HttpServer on a free local port; users come from the "vk" part of data/accounts.json.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;

public class VkOAuthServer {

    public final String base;
    final HttpServer server;
    final JsonObject data;

    VkOAuthServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        data = Anime365SiteServer.part("vk", base);
        server.createContext("/authorize", this::authorize);
        server.start();
    }

    public static VkOAuthServer start() throws IOException {
        return new VkOAuthServer();
    }

    void authorize(HttpExchange exchange) throws IOException {
        boolean post = exchange.getRequestMethod().equals("POST");
        Map<String, String> f = SiteServer.form(post ? ShikimoriServer.body(exchange) : exchange.getRequestURI().getRawQuery());
        String redirect = f.getOrDefault("redirect_uri", "");
        if (redirect.isEmpty() || !"token".equals(f.get("response_type"))) {
            ShikimoriServer.send(exchange, 400, "{\"error\":\"invalid_request\"}");
            return;
        }
        JsonObject user = SiteServer.find(data.getAsJsonArray("users"), "email", f.getOrDefault("email", ""));
        if (user != null && SiteServer.text(user, "password").equals(f.get("pass"))) {
            String token = UUID.randomUUID().toString().replace("-", "");
            SiteServer.redirect(exchange, redirect + "#access_token=" + token + "&expires_in=0&user_id=" + SiteServer.text(user, "id"));
            return;
        }
        StringBuilder html = new StringBuilder("<h1>VK</h1>").append(post ? "<p>Wrong e-mail or password</p>" : "")
                .append("<form method=\"post\" action=\"/authorize\">");
        for (String key : new String[]{"client_id", "scope", "redirect_uri", "response_type"}) {
            html.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"")
                    .append(ShikimoriServer.escape(f.getOrDefault(key, ""))).append("\">");
        }
        SiteServer.page(exchange, html.append("<input name=\"email\"><input name=\"pass\" type=\"password\"><button>Sign in</button></form>").toString());
    }
}
