// Stand-in for the sites the parser templates read (README, "Stand-ins"): a small manga site served from
// data/site.json, with a sign-in form whose session cookie the locked chapters require. It hands out its
// template at /templates/<name>.json with its own address in place of $site$, the way a parser catalog
// hands templates out.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class SiteServer {
    static final int PAGE_SIZE = 2;
    static final String DATA = "stubs/server/data/";

    final JsonObject data;
    final Set<String> sessions = ConcurrentHashMap.newKeySet();
    final HttpServer http;
    public final String base;

    SiteServer() throws IOException {
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(Paths.get(DATA + "site.json")), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, JsonObject.class);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** Starts the site on a free local port; its base URL is {@link #base}. */
    public static SiteServer start() throws IOException {
        SiteServer server = new SiteServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String[] parts = path.substring(1).split("/");
        if (path.startsWith("/templates/")) {
            String text = new String(Files.readAllBytes(Paths.get(DATA + parts[1])), StandardCharsets.UTF_8);
            send(exchange, 200, "application/json", text.replace("$site$", base).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/login")) {
            login(exchange);
        } else if (path.equals("/logout")) {
            sessions.remove(String.valueOf(session(exchange)));
            exchange.getResponseHeaders().add("Set-Cookie", "session=; Path=/; Max-Age=0");
            redirect(exchange, "/");
        } else if (path.endsWith(".png")) {
            send(exchange, 200, "image/png", image(path));
        } else if (parts[0].equals("manga") && (parts[1].equals("catalog") || parts[1].equals("search"))) {
            String q = query.getOrDefault("q", "").toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonElement manga : data.getAsJsonArray("mangas")) {
                if (text(manga, "title").toLowerCase().contains(q)) found.add(manga);
            }
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            StringBuilder html = new StringBuilder("<div id=\"list\">");
            for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < found.size() && i < page * PAGE_SIZE; i++) {
                JsonObject manga = found.get(i).getAsJsonObject();
                html.append("<div class=\"item\" data-id=\"").append(manga.get("id")).append("\"><a href=\"/manga/")
                        .append(manga.get("id")).append("\" class=\"title\">").append(text(manga, "title")).append("</a><img src=\"/covers/")
                        .append(manga.get("id")).append(".png\"></div>");
            }
            page(exchange, html.append("</div><!--end-->").toString());
        } else if (parts[0].equals("manga")) {
            JsonObject manga = find(data.getAsJsonArray("mangas"), parts[1]);
            if (manga == null) {
                page(exchange, 404, "<h1>Not found</h1>");
            } else if (parts.length == 2) {
                page(exchange, details(manga));
            } else {
                JsonObject chapter = find(manga.getAsJsonArray("chapters"), parts[3]);
                if (chapter == null) {
                    page(exchange, 404, "<h1>Not found</h1>");
                } else if (chapter.has("locked") && !sessions.contains(String.valueOf(session(exchange)))) {
                    redirect(exchange, "/login");
                } else if (parts.length == 4) {
                    StringBuilder html = new StringBuilder("<h1>" + text(chapter, "title") + "</h1><div class=\"pages\">");
                    for (int k = 1; k <= chapter.get("pages").getAsInt(); k++) {
                        String at = "/" + parts[1] + "/" + parts[3] + "/" + k;
                        html.append("<a class=\"page\" href=\"").append(path).append("/page/").append(k)
                                .append("\"><img src=\"/images").append(at).append(".png\"></a>");
                    }
                    page(exchange, html.append("<!--pages--></div>").toString());
                } else {
                    page(exchange, "<img id=\"page-image\" src=\"/images/" + parts[1] + "/" + parts[3] + "/" + parts[5] + ".png\">");
                }
            }
        } else {
            page(exchange, "<h1>" + text(data, "name") + "</h1>" + (sessions.contains(String.valueOf(session(exchange))) ? "<a href=\"/logout\">Sign out</a>" : ""));
        }
    }

    String details(JsonObject manga) {
        StringBuilder html = new StringBuilder("<h1 class=\"title\">").append(text(manga, "title")).append("</h1>")
                .append("<img class=\"cover\" src=\"/covers/").append(manga.get("id")).append(".png\">")
                .append("<div class=\"description\">").append(text(manga, "description")).append("</div>")
                .append("<span class=\"author\">").append(text(manga, "author")).append("</span>")
                .append("<span class=\"status\">").append(text(manga, "status")).append("</span><ul class=\"genres\">");
        for (JsonElement genre : manga.getAsJsonArray("genres")) {
            JsonObject g = genre.getAsJsonObject();
            html.append("<li class=\"genre\" data-id=\"").append(g.has("id") ? g.get("id").getAsString() : "")
                    .append("\">").append(text(g, "name")).append("</li>");
        }
        html.append("</ul><ul class=\"chapters\">");
        for (JsonElement chapter : manga.getAsJsonArray("chapters")) {
            JsonObject c = chapter.getAsJsonObject();
            html.append("<li class=\"chapter\"><a href=\"/manga/").append(manga.get("id")).append("/chapter/")
                    .append(c.get("id")).append("\">").append(text(c, "title")).append("</a></li>");
        }
        return html.append("</ul>").toString();
    }

    void login(HttpExchange exchange) throws IOException {
        String failed = "";
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> values = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            for (JsonElement user : data.getAsJsonArray("users")) {
                if (text(user, "login").equals(values.get("login")) && text(user, "password").equals(values.get("password"))) {
                    String session = UUID.randomUUID().toString();
                    sessions.add(session);
                    exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
                    redirect(exchange, "/");
                    return;
                }
            }
            failed = "<p class=\"error\">Wrong login or password</p>";
        }
        page(exchange, failed + "<form method=\"post\" action=\"/login\"><input name=\"login\">"
                + "<input name=\"password\" type=\"password\"><input type=\"hidden\" name=\"remember\" value=\"1\">"
                + "<button type=\"submit\">Sign in</button></form>");
    }

    static JsonObject find(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) return item.getAsJsonObject();
        }
        return null;
    }

    static String text(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null ? "" : value.getAsString();
    }

    static String session(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
            for (String cookie : header.split(";\\s*")) {
                if (cookie.startsWith("session=") && cookie.length() > 8) return cookie.substring(8);
            }
        }
        return null;
    }

    static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    /** A plain square whose colour comes from the image's path, so each image differs. */
    static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    void page(HttpExchange exchange, String body) throws IOException {
        page(exchange, 200, body);
    }

    void page(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().add("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
