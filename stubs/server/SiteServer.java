// Stand-in for the sites the parser templates read (README, "Stand-ins"), served from data/site.json: a
// small manga site, with a sign-in form whose session cookie the locked chapters require; an anime site
// (catalog, GET and POST search, filter, anime pages with their seasons, translations and episodes, a
// page that is busy once, episode pages pointing at the video host for each translation with its kind and
// author); and that video host's pages listing quality links. It hands out
// its templates at /templates/<name>.json with its own address in place of $site$, the way a parser
// catalog hands templates out, and lists them at /templates/ (name, title, engine type), as the parser
// repository that the app's repository screen reads.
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
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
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
    /** How often each anime's page was asked for: the ask numbered "busy_at" is answered busy (503). */
    final Map<String, Integer> asked = new ConcurrentHashMap<>();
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

    /** Fetches the template of that name from the site, as the app gets it, into a file in dir. */
    public File template(String name, File dir) throws IOException {
        File file = new File(dir, name);
        try (InputStream in = new URL(base + "/templates/" + name).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String[] parts = path.substring(1).split("/");
        if (path.equals("/templates/")) {
            JsonArray templates = new JsonArray();
            for (JsonElement entry : data.getAsJsonArray("templates")) {
                JsonObject template = entry.getAsJsonObject().deepCopy();
                template.addProperty("title", text(new Gson().fromJson(Files.readString(Paths.get(DATA + text(entry, "name"))), JsonObject.class), "title"));
                templates.add(template);
            }
            JsonObject list = new JsonObject();
            list.add("templates", templates);
            send(exchange, 200, "application/json", list.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/templates/")) {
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
        } else if (path.equals("/anime/guarded")) {
            // Only the reCAPTCHA widget's div is sent, with no script, form or check behind it, so
            // nothing here can be solved and the page never leads anywhere else, unlike a page
            // that really uses reCAPTCHA.
            page(exchange, "<div class=\"g-recaptcha\" data-sitekey=\"stand-in\"></div>");
        } else if (parts.length == 2 && parts[1].matches("catalog|search|filter")) {
            if (exchange.getRequestMethod().equals("POST")) {
                query.putAll(form(ShikimoriServer.body(exchange)));
            }
            String q = query.getOrDefault("q", "").toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonElement item : data.getAsJsonArray(parts[0] + "s")) {
                if (text(item, "title").toLowerCase().contains(q) && matches(item, query, "status")
                        && (!query.containsKey("genre") || item.getAsJsonObject().getAsJsonArray("genres").toString().toLowerCase()
                        .contains("\"" + query.get("genre").toLowerCase() + "\""))) found.add(item);
            }
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            StringBuilder html = new StringBuilder("<div id=\"list\">");
            for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < found.size() && i < page * PAGE_SIZE; i++) {
                JsonObject item = found.get(i).getAsJsonObject();
                html.append("<div class=\"item\" data-id=\"").append(item.get("id")).append("\"><a href=\"/").append(parts[0]).append("/")
                        .append(item.get("id")).append("\" class=\"title\">").append(text(item, "title")).append("</a><img src=\"/covers/")
                        .append(parts[0]).append(item.get("id")).append(".png\"><span class=\"aired\">").append(text(item, "aired"))
                        .append("</span></div>");
            }
            page(exchange, html.append("</div><!--end-->").toString());
        } else if (parts.length == 3 && parts[0].equals("anime") && parts[2].equals("episodes") && exchange.getRequestMethod().equals("POST")) {
            release(exchange, parts[1], form(ShikimoriServer.body(exchange)));
        } else if (parts[0].equals("anime") || parts[0].equals("video")) {
            anime(exchange, parts, query);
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
                } else if (chapter.has("locked") && !signedIn(exchange)) {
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
            page(exchange, "<h1>" + text(data, "name") + "</h1>" + (signedIn(exchange) ? "<a href=\"/logout\">Sign out</a>" : ""));
        }
    }

    /** The site's upload: one more episode of the anime in that season and translation (by number, the first ones by default). */
    void release(HttpExchange exchange, String id, Map<String, String> form) throws IOException {
        JsonObject anime = find(data.getAsJsonArray("animes"), id);
        JsonObject season = anime == null ? null : find(anime.getAsJsonArray("seasons"), "season", form.getOrDefault("season", "1"));
        JsonObject translation = season == null ? null : find(season.getAsJsonArray("translations"), "translation", form.getOrDefault("translation", "1"));
        if (translation == null) {
            page(exchange, 404, "<h1>Not found</h1>");
            return;
        }
        translation.addProperty("episodes", translation.get("episodes").getAsInt() + 1);
        page(exchange, 201, "<p>" + text(anime, "title") + ", " + text(season, "name") + ", " + text(translation, "name") + ": "
                + translation.get("episodes") + " episodes</p>");
    }

    static boolean matches(JsonElement item, Map<String, String> query, String key) {
        return !query.containsKey(key) || text(item, key).equalsIgnoreCase(query.get(key));
    }

    /** An anime page with its files tree (only the season and translation asked for), an episode page, or a host page. */
    void anime(HttpExchange exchange, String[] parts, Map<String, String> query) throws IOException {
        JsonObject anime = find(data.getAsJsonArray("animes"), parts[1]);
        if (anime == null) {
            page(exchange, 404, "<h1>Not found</h1>");
        } else if (parts[0].equals("video")) {
            String referer = exchange.getRequestHeaders().getFirst("Referer");
            if (referer == null || !referer.startsWith(base)) {
                page(exchange, 403, "<h1>Embedding not allowed</h1>");
                return;
            }
            StringBuilder html = new StringBuilder("<div class=\"player\" data-wait=\"").append(text(anime, "wait_ms")).append("\"><ul>");
            for (JsonElement quality : anime.getAsJsonArray("qualities")) {
                html.append("<li><a class=\"quality\" href=\"/files/").append(String.join("-", parts)).append("-")
                        .append(quality.getAsString()).append(".mp4\">").append(quality.getAsString()).append("p</a></li>");
            }
            page(exchange, html.append("</ul></div>").toString());
        } else if (parts.length > 2) {
            // The translation asked for first, then the season's other translations that have this episode
            StringBuilder html = new StringBuilder("<h1>Episode " + parts[5] + "</h1>");
            for (int pass = 0; pass < 2; pass++) {
                for (JsonElement s : anime.getAsJsonArray("seasons")) {
                    if (!text(s, "season").equals(parts[3])) continue;
                    for (JsonElement t : s.getAsJsonObject().getAsJsonArray("translations")) {
                        JsonObject translation = t.getAsJsonObject();
                        if (text(translation, "translation").equals(parts[4]) != (pass == 0)
                                || translation.get("episodes").getAsInt() < Integer.parseInt(parts[5])) continue;
                        html.append("<iframe class=\"player\" data-host=\"Stand-in video\" data-type=\"").append(text(translation, "type"))
                                .append("\" data-author=\"").append(text(translation, "author")).append("\" src=\"/video/").append(parts[1])
                                .append("/").append(parts[3]).append("/").append(text(translation, "translation")).append("/").append(parts[5])
                                .append("\"></iframe>");
                    }
                }
            }
            page(exchange, html.toString());
        } else if (anime.has("busy_at") && asked.merge(parts[1], 1, Integer::sum) == anime.get("busy_at").getAsInt()) {
            page(exchange, 503, "<h1>The site is busy: try again</h1>");
        } else {
            StringBuilder html = new StringBuilder("<h1 class=\"title\">").append(text(anime, "title")).append("</h1>")
                    .append("<img class=\"cover\" src=\"/covers/anime").append(anime.get("id")).append(".png\">")
                    .append("<div class=\"description\">").append(text(anime, "description")).append("</div>")
                    .append("<span class=\"status\">").append(text(anime, "status")).append("</span><div class=\"seasons\">");
            String at = "/anime/" + anime.get("id");
            for (JsonElement seasonElement : anime.getAsJsonArray("seasons")) {
                JsonObject season = seasonElement.getAsJsonObject();
                if (!matches(season, query, "season")) continue;
                String seasonLink = at + "?season=" + season.get("season").getAsString();
                html.append("<div class=\"season\"><a href=\"").append(seasonLink).append("\">").append(text(season, "name")).append("</a>");
                for (JsonElement translationElement : season.getAsJsonArray("translations")) {
                    JsonObject translation = translationElement.getAsJsonObject();
                    if (!matches(translation, query, "translation")) continue;
                    html.append("<div class=\"translation\"><a href=\"").append(seasonLink).append("&translation=")
                            .append(text(translation, "translation")).append("\">").append(text(translation, "name")).append("</a>");
                    for (int e = 1; e <= translation.get("episodes").getAsInt(); e++) {
                        html.append("<a class=\"episode\" href=\"").append(at).append("/episode/").append(text(season, "season")).append("/")
                                .append(text(translation, "translation")).append("/").append(e).append("\">Episode ").append(e).append("</a>");
                    }
                    html.append("</div>");
                }
                html.append("</div>");
            }
            page(exchange, html.append("</div><!--seasons-->").toString());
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
            Map<String, String> values = form(ShikimoriServer.body(exchange));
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
        return find(items, "id", id);
    }

    /** The first item whose key has that value, or null. */
    static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(key).getAsString().equals(value)) return item.getAsJsonObject();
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

    boolean signedIn(HttpExchange exchange) {
        return sessions.contains(String.valueOf(session(exchange)));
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

    static void page(HttpExchange exchange, String body) throws IOException {
        page(exchange, 200, body);
    }

    static void page(HttpExchange exchange, int code, String body) throws IOException {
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
