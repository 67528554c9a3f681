// Stand-in for Shikimori, the anime and manga site on which the app keeps a user's lists, rates and achievements
// (README, "Stand-ins"): its OAuth sign-in page and token calls, the nickname-and-password token call, and the REST
// calls of api/shikimori/ShikimoriApi.kt. Plain JDK HttpServer on a free local port; its data comes from
// data/shikimori.json ("{base}" there stands for this server's address), and it keeps the rates it is sent in memory.
// Its pictures are all data/picture.png.
// main() runs the app's Shikimori command (api/shikimori/Main.kt) against it.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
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
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Serves the app's Shikimori calls from one JSON file parsed at start. Every handler reads and
 * changes that file's data in place under one lock, since handle is synchronized, so created,
 * changed and deleted rates last only until the process stops. Sign-in hands out UUID tokens kept
 * in maps: one-time OAuth codes, access and refresh tokens, and API tokens from the
 * nickname-and-password call. handle picks a route by exact path or regular expression and answers
 * JSON through send; anything that throws gets 500 with the exception text.
 */
public class ShikimoriServer {

    static final List<String> STATUSES = List.of("planned", "watching", "rewatching", "completed", "on_hold", "dropped");
    static final List<String> USER = List.of("id", "nickname", "avatar", "image");
    static final List<String> BRIEF = List.of("id", "name", "russian", "image", "url", "kind", "score", "status",
            "episodes", "episodes_aired", "volumes", "chapters", "aired_on", "released_on");

    public final String base;
    final HttpServer server;
    final JsonObject data;
    final Map<String, JsonObject> codes = new ConcurrentHashMap<>();
    final Map<String, Integer> accessTokens = new ConcurrentHashMap<>();
    final Map<String, Integer> refreshTokens = new ConcurrentHashMap<>();
    final Map<String, Integer> apiTokens = new ConcurrentHashMap<>();
    /**
     * Starts at the highest rate id in the file and rises by one for each created rate, so ids of
     * deleted rates are not reused.
     */
    int lastRateId;

    ShikimoriServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data/shikimori.json")), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        for (JsonElement rate : data.getAsJsonArray("rates")) lastRateId = Math.max(lastRateId, id(rate));
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "{\"error\":\"" + e + "\"}");
            }
        });
        server.start();
    }

    public static ShikimoriServer start() throws IOException {
        return new ShikimoriServer();
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts the stand-in, points the mirror setting (a system property in a command run) at it, runs Main.kt. */
    public static void main(String[] args) throws Exception {
        ShikimoriServer shikimori = start();
        System.err.println("stand-in Shikimori on " + shikimori.base);
        System.setProperty(com.welvovio.api.shikimori.ShikimoriApi.MIRROR_SETTING, shikimori.base);
        try {
            com.welvovio.api.shikimori.MainKt.main(args);
        } finally {
            shikimori.stop();
        }
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = SiteServer.form(exchange.getRequestURI().getRawQuery());
        JsonObject user = signedIn(exchange);
        Matcher m;
        if (path.equals("/oauth/authorize")) {
            authorizePage(exchange, method.equals("POST") ? SiteServer.form(body(exchange)) : query);
        } else if (path.equals("/oauth/token")) {
            token(exchange, SiteServer.form(body(exchange)));
        } else if (path.equals("/api/access_token")) {
            Map<String, String> f = SiteServer.form(body(exchange));
            JsonObject found = userBy(f.get("nickname"), f.get("password"));
            if (found == null) {
                send(exchange, 401, "{\"error\":\"wrong nickname or password\"}");
                return;
            }
            String token = UUID.randomUUID().toString();
            apiTokens.put(token, id(found));
            send(exchange, 200, "{\"api_access_token\":\"" + token + "\"}");
        } else if (path.equals("/api/users/whoami")) {
            if (user == null) send(exchange, 401, "{\"error\":\"not signed in\"}");
            else send(exchange, 200, brief(user, USER));
        } else if ((m = match("/api/users/(\\d+)(/\\w+)?", path)) != null) {
            JsonObject owner = byId("users", m.group(1));
            if (owner == null) send(exchange, 404, "{\"error\":\"no such user\"}");
            else send(exchange, 200, userPart(owner, m.group(2) == null ? "" : m.group(2), query));
        } else if ((m = match("/api/styles/(\\d+)", path)) != null) {
            found(exchange, byId("styles", m.group(1)));
        } else if (path.equals("/api/calendar")) {
            JsonArray calendar = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("calendar")) {
                JsonObject entry = e.getAsJsonObject().deepCopy();
                entry.add("anime", brief(byId("animes", entry.get("anime").getAsString()), BRIEF));
                calendar.add(entry);
            }
            send(exchange, 200, calendar);
        } else if ((m = match("/api/(animes|mangas)", path)) != null) {
            // Every whitespace-separated word must occur in the name, Russian or English title.
            // With no search, the one empty word matches every title.
            String[] words = query.getOrDefault("search", "").toLowerCase().split("\\s+");
            send(exchange, 200, page(select(m.group(1), title -> {
                String names = (title.get("name") + " " + title.get("russian") + " " + title.get("english")).toLowerCase();
                for (String word : words) if (!names.contains(word)) return false;
                return true;
            }), query, BRIEF));
        } else if ((m = match("/api/(animes|mangas)/(\\d+)(/\\w+)?", path)) != null) {
            JsonObject title = byId(m.group(1), m.group(2));
            if (title == null) send(exchange, 404, "{\"error\":\"not found\"}");
            else send(exchange, 200, titlePart(m.group(1), title, m.group(3) == null ? "" : m.group(3), user));
        } else if ((m = match("/api/(characters|people)/(\\d+)", path)) != null) {
            found(exchange, byId(m.group(1), m.group(2)));
        } else if (path.equals("/api/comments")) {
            send(exchange, 200, page(select("comments", c -> c.get("commentable_id").getAsString().equals(query.get("commentable_id"))
                    && c.get("commentable_type").getAsString().equals(query.get("commentable_type"))), query, null));
        } else if (path.equals("/api/achievements")) {
            JsonArray achievements = new JsonArray();
            for (JsonObject a : select("achievements", a -> a.get("user_id").getAsString().equals(query.get("user_id")))) {
                JsonObject merged = byKey("neko", "neko_id", a.get("neko_id").getAsString()).deepCopy();
                a.entrySet().forEach(e -> merged.add(e.getKey(), e.getValue()));
                achievements.add(merged);
            }
            send(exchange, 200, achievements);
        } else if ((m = match("/api/v2/user_rates(/\\d+)?", path)) != null) {
            userRates(exchange, m.group(1) == null ? null : m.group(1).substring(1), user);
        } else if (path.startsWith("/system/") || path.startsWith("/assets/")) {
            // Every picture (posters, avatars, styles' backgrounds) is the one placeholder of the data folder
            SiteServer.send(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/server/data/picture.png")));
        } else {
            send(exchange, 404, "{\"error\":\"no such call\"}");
        }
    }

    /** The sign-in form; a right nickname and password send the browser to redirect_uri with a one-time code. */
    void authorizePage(HttpExchange exchange, Map<String, String> f) throws IOException {
        String clientId = f.get("client_id"), redirect = f.get("redirect_uri");
        if (clientId == null || clientId.isEmpty() || redirect == null || redirect.isEmpty()) {
            send(exchange, 400, "{\"error\":\"invalid_request\"}");
            return;
        }
        JsonObject found = userBy(f.get("nickname"), f.get("password"));
        if (found != null) {
            String code = UUID.randomUUID().toString();
            JsonObject grant = new JsonObject();
            grant.addProperty("user", id(found));
            grant.addProperty("client_id", clientId);
            grant.addProperty("redirect_uri", redirect);
            codes.put(code, grant);
            exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        String error = f.containsKey("nickname") ? "<p class=\"error\">Wrong nickname or password</p>" : "";
        String html = "<!DOCTYPE html><html><head><title>Sign in</title></head><body><h1>Sign in</h1>" + error
                + "<form method=\"post\" action=\"/oauth/authorize\">"
                + "<input type=\"hidden\" name=\"client_id\" value=\"" + escape(clientId) + "\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + escape(redirect) + "\">"
                + "<input name=\"nickname\" placeholder=\"Nickname\"><input name=\"password\" type=\"password\" placeholder=\"Password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
        SiteServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The token call: a code (once, from the same client and redirect) or a refresh token (once) gives new tokens. */
    void token(HttpExchange exchange, Map<String, String> f) throws IOException {
        Integer userId = null;
        String secret = f.getOrDefault("client_secret", "");
        if ("authorization_code".equals(f.get("grant_type")) && !secret.isEmpty()) {
            // remove makes a code usable once, even when the client id or redirect then fails to
            // match.
            JsonObject grant = codes.remove(f.getOrDefault("code", ""));
            if (grant != null && grant.get("client_id").getAsString().equals(f.get("client_id"))
                    && grant.get("redirect_uri").getAsString().equals(f.get("redirect_uri"))) {
                userId = grant.get("user").getAsInt();
            }
        } else if ("refresh_token".equals(f.get("grant_type")) && !secret.isEmpty()) {
            userId = refreshTokens.remove(f.getOrDefault("refresh_token", ""));
        }
        if (userId == null) {
            send(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", UUID.randomUUID().toString());
        token.addProperty("token_type", "Bearer");
        // The lifetime is only reported: no token here is ever dropped by age, and a refresh
        // leaves the old access token working.
        token.addProperty("expires_in", 86400);
        token.addProperty("refresh_token", UUID.randomUUID().toString());
        token.addProperty("scope", "user_rates comments topics");
        token.addProperty("created_at", System.currentTimeMillis() / 1000);
        accessTokens.put(token.get("access_token").getAsString(), userId);
        refreshTokens.put(token.get("refresh_token").getAsString(), userId);
        send(exchange, 200, token);
    }

    /** The user whose token signs the request (an OAuth bearer token or a nickname with its API access token). */
    JsonObject signedIn(HttpExchange exchange) {
        String bearer = exchange.getRequestHeaders().getFirst("Authorization");
        Integer userId = bearer != null && bearer.startsWith("Bearer ") ? accessTokens.get(bearer.substring(7)) : null;
        String apiToken = exchange.getRequestHeaders().getFirst("X-User-Api-Access-Token");
        if (userId == null && apiToken != null) userId = apiTokens.get(apiToken);
        JsonObject user = userId == null ? null : byId("users", String.valueOf(userId));
        String nickname = exchange.getRequestHeaders().getFirst("X-User-Nickname");
        // A request with a bearer token is taken as is. One signed only by an API token also needs
        // the matching X-User-Nickname header, or it counts as signed out.
        return bearer == null && user != null && !user.get("nickname").getAsString().equals(nickname) ? null : user;
    }

    JsonElement userPart(JsonObject owner, String part, Map<String, String> query) {
        switch (part) {
            case "":
                JsonObject info = brief(owner, List.of("id", "nickname", "avatar", "image", "common_info", "about_html", "style_id"));
                JsonObject statuses = new JsonObject();
                for (String kind : List.of("Anime", "Manga")) {
                    JsonArray counts = new JsonArray();
                    for (String status : List.of("planned", "watching", "completed", "on_hold", "dropped")) {
                        JsonObject count = new JsonObject();
                        count.addProperty("name", status);
                        // Rewatched titles count as watched ones
                        count.addProperty("size", ratesOf(id(owner), kind, r -> r.get("status").getAsString().equals(status)
                                || status.equals("watching") && r.get("status").getAsString().equals("rewatching")).size());
                        count.addProperty("type", kind);
                        counts.add(count);
                    }
                    statuses.add(kind.toLowerCase(), counts);
                }
                JsonObject stats = new JsonObject();
                stats.add("statuses", statuses);
                info.add("stats", stats);
                return info;
            case "/friends":
                JsonArray friends = new JsonArray();
                for (JsonElement friend : owner.getAsJsonArray("friends")) {
                    friends.add(brief(byId("users", friend.getAsString()), USER));
                }
                return friends;
            case "/favourites":
                return owner.get("favourites");
            case "/anime_rates":
            case "/manga_rates":
                String kind = part.equals("/anime_rates") ? "Anime" : "Manga";
                String status = query.get("status");
                JsonArray list = new JsonArray();
                for (JsonElement r : page(ratesOf(id(owner), kind, rate -> status == null || rate.get("status").getAsString().equals(status)), query, null)) {
                    JsonObject entry = rate(r.getAsJsonObject());
                    entry.add("user", brief(owner, USER));
                    String titles = kind.equals("Anime") ? "animes" : "mangas";
                    entry.add(kind.toLowerCase(), brief(byId(titles, r.getAsJsonObject().get("target_id").getAsString()), BRIEF));
                    entry.add(kind.equals("Anime") ? "manga" : "anime", JsonNull.INSTANCE);
                    list.add(entry);
                }
                return list;
            default:
                return JsonNull.INSTANCE;
        }
    }

    /** A title in full (with the signed-in user's rate), or one of its lists. */
    JsonElement titlePart(String titles, JsonObject title, String part, JsonObject user) {
        JsonArray list = new JsonArray();
        switch (part) {
            case "":
                JsonObject full = title.deepCopy();
                for (String key : List.of("roles", "related", "similar")) full.remove(key);
                String kind = titles.equals("animes") ? "Anime" : "Manga";
                // Only the signed-in user's first rate for the title is shown; with no user,
                // user_rate is null.
                List<JsonObject> rates = user == null ? List.of() : ratesOf(id(user), kind, r -> r.get("target_id").getAsInt() == id(title));
                full.add("user_rate", rates.isEmpty() ? JsonNull.INSTANCE : rate(rates.get(0)));
                return full;
            case "/roles":
                for (JsonElement e : title.getAsJsonArray("roles")) {
                    JsonObject role = e.getAsJsonObject().deepCopy();
                    if (role.has("character")) {
                        role.add("character", brief(byId("characters", role.get("character").getAsString()), BRIEF));
                    }
                    list.add(role);
                }
                return list;
            case "/related":
                for (JsonElement e : title.getAsJsonArray("related")) {
                    JsonObject related = e.getAsJsonObject().deepCopy();
                    for (String other : List.of("anime", "manga")) {
                        related.add(other, related.has(other) ? brief(byId(other + "s", related.get(other).getAsString()), BRIEF) : JsonNull.INSTANCE);
                    }
                    list.add(related);
                }
                return list;
            case "/similar":
                for (JsonElement e : title.getAsJsonArray("similar")) list.add(brief(byId(titles, e.getAsString()), BRIEF));
                return list;
            case "/screenshots":
            case "/videos":
                return title.has(part.substring(1)) ? title.get(part.substring(1)) : list;
            default:
                return JsonNull.INSTANCE;
        }
    }

    /** Creates (or, for a title already in the list, changes), changes and deletes the signed-in user's rates. */
    void userRates(HttpExchange exchange, String rateId, JsonObject user) throws IOException {
        String method = exchange.getRequestMethod();
        if (user == null) {
            send(exchange, 401, "{\"error\":\"not signed in\"}");
            return;
        }
        JsonObject sent = method.equals("POST") || method.equals("PATCH")
                ? JsonParser.parseString(body(exchange)).getAsJsonObject().getAsJsonObject("user_rate") : null;
        if (sent != null && sent.has("status") && !STATUSES.contains(sent.get("status").getAsString())) {
            send(exchange, 422, "{\"errors\":[\"no such status\"]}");
            return;
        }
        JsonObject rate;
        if (rateId == null && method.equals("POST")) {
            String type = sent.get("target_type").getAsString();
            if (sent.get("user_id").getAsInt() != id(user)) {
                send(exchange, 403, "{\"error\":\"not your list\"}");
                return;
            }
            if (!List.of("Anime", "Manga").contains(type) || byId(type.toLowerCase() + "s", sent.get("target_id").getAsString()) == null) {
                send(exchange, 422, "{\"errors\":[\"no such title\"]}");
                return;
            }
            // Posting a title that already has the user's rate changes that rate instead of adding
            // a second, and the reply is still 201.
            List<JsonObject> existing = ratesOf(id(user), type, r -> r.get("target_id").getAsInt() == sent.get("target_id").getAsInt());
            if (existing.isEmpty()) {
                rate = new JsonObject();
                rate.addProperty("id", ++lastRateId);
                rate.addProperty("user_id", id(user));
                rate.addProperty("target_id", sent.get("target_id").getAsInt());
                rate.addProperty("target_type", type);
                for (String field : List.of("score", "episodes", "chapters", "volumes", "rewatches")) rate.addProperty(field, 0);
                rate.addProperty("status", "planned");
                rate.addProperty("text", "");
                data.getAsJsonArray("rates").add(rate);
            } else {
                rate = existing.get(0);
            }
        } else {
            rate = rateId == null ? null : byId("rates", rateId);
            if (rate == null) {
                send(exchange, 404, "{\"error\":\"no such rate\"}");
                return;
            } else if (rate.get("user_id").getAsInt() != id(user)) {
                send(exchange, 403, "{\"error\":\"not your rate\"}");
                return;
            } else if (method.equals("DELETE")) {
                data.getAsJsonArray("rates").remove(rate);
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
                return;
            } else if (!method.equals("PATCH")) {
                send(exchange, 405, "{\"error\":\"method not allowed\"}");
                return;
            }
        }
        for (String field : List.of("score", "episodes", "chapters", "volumes", "rewatches")) {
            if (sent.has(field)) rate.addProperty(field, sent.get(field).getAsInt());
        }
        for (String field : List.of("status", "text")) if (sent.has(field)) rate.add(field, sent.get(field));
        send(exchange, method.equals("POST") ? 201 : 200, rate(rate));
    }

    /** A stored rate as the server gives it out, with its text as HTML. */
    JsonObject rate(JsonObject stored) {
        JsonObject rate = stored.deepCopy();
        rate.addProperty("text_html", escape(stored.get("text").getAsString()));
        return rate;
    }

    JsonObject userBy(String nickname, String password) {
        return select("users", u -> u.get("nickname").getAsString().equals(nickname)
                && u.get("password").getAsString().equals(password)).stream().findFirst().orElse(null);
    }

    List<JsonObject> ratesOf(int userId, String kind, Predicate<JsonObject> test) {
        return select("rates", r -> r.get("user_id").getAsInt() == userId && r.get("target_type").getAsString().equals(kind) && test.test(r));
    }

    List<JsonObject> select(String list, Predicate<JsonObject> test) {
        return StreamSupport.stream(data.getAsJsonArray(list).spliterator(), false).map(JsonElement::getAsJsonObject)
                .filter(test).collect(Collectors.toList());
    }

    JsonObject byId(String list, String id) {
        return byKey(list, "id", id);
    }

    JsonObject byKey(String list, String key, String value) {
        return select(list, o -> o.get(key).getAsString().equals(value)).stream().findFirst().orElse(null);
    }

    /** The page asked for (page from 1, limit items; the first 20 without them), each cut to the keys given. */
    static JsonArray page(List<JsonObject> all, Map<String, String> query, List<String> keys) {
        // page=2 with limit=20 gives items 20 to 39, and a page past the end gives an empty array.
        // Nothing caps limit, and a value that is not a number throws, which gives 500.
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        int from = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * limit;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + limit, all.size()); i++) {
            page.add(keys == null ? all.get(i) : brief(all.get(i), keys));
        }
        return page;
    }

    static JsonObject brief(JsonObject full, List<String> keys) {
        JsonObject brief = new JsonObject();
        for (String key : keys) if (full.has(key)) brief.add(key, full.get(key));
        return brief;
    }

    static int id(JsonElement o) {
        return o.getAsJsonObject().get("id").getAsInt();
    }

    static Matcher match(String pattern, String path) {
        Matcher m = Pattern.compile(pattern).matcher(path);
        return m.matches() ? m : null;
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    void found(HttpExchange exchange, JsonObject o) throws IOException {
        if (o == null) send(exchange, 404, "{\"error\":\"not found\"}");
        else send(exchange, 200, o);
    }

    static void send(HttpExchange exchange, int code, Object json) throws IOException {
        SiteServer.send(exchange, code, "application/json; charset=utf-8",
                (json instanceof String ? (String) json : new Gson().toJson((JsonElement) json)).getBytes(StandardCharsets.UTF_8));
    }
}
