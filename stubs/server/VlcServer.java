// Stand-in for VLC's HTTP interface (README, "Stand-ins"), the remote control that the app's "VLC Remote" player
// uses: /requests/status.xml with Basic auth (no user name, the password from data/vlc.json), where
// command=in_play&input=<link> starts the link. It keeps the links it was asked to play, prints each to standard
// error, and answers with its state and the link it plays.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VlcServer {

    public final int port;
    /** The links VLC was asked to play, in order. */
    public final List<String> played = new CopyOnWriteArrayList<>();
    final String password;

    VlcServer() throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/vlc.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        password = data.get("password").getAsString();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        port = http.getAddress().getPort();
        http.createContext("/requests/status.xml", this::status);
        http.start();
    }

    public static VlcServer start() throws IOException {
        return new VlcServer();
    }

    void status(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + Base64.getEncoder().encodeToString((":" + password).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(auth)) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"VLC stream\"");
            send(exchange, 401, "<root><error>wrong password</error></root>");
            return;
        }
        Map<String, String> query = SiteServer.form(exchange.getRequestURI().getRawQuery());
        String command = query.get("command"), input = query.get("input");
        if ("in_play".equals(command) && input != null && !input.isEmpty()) {
            played.add(input);
            System.err.println("(VLC stand-in plays " + input + ")");
        } else if (command != null) {
            send(exchange, 400, "<root><error>unknown command " + command + "</error></root>");
            return;
        }
        String current = played.isEmpty() ? "" : played.get(played.size() - 1);
        send(exchange, 200, "<root><state>" + (played.isEmpty() ? "stopped" : "playing") + "</state><input>"
                + current.replace("&", "&amp;").replace("<", "&lt;") + "</input></root>");
    }

    static void send(HttpExchange exchange, int code, String xml) throws IOException {
        SiteServer.send(exchange, code, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }
}
