/*
 * Builds an HTTP call over HttpURLConnection: the chained setters record headers, cookies, query
 * and form parameters and return the same Request, and execute() turns them into a connection
 * stored in respConn. The header, cookie, length, type and date getters read that connection, so
 * execute() has to run before them; only getCode runs it by itself when none is open. A body goes
 * out when form parameters were added or doOutput was set, as form-encoded UTF-8 unless a
 * Content-Type header was given.
 */
package com.welvovio.connectx;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request built by Connect. Each execute() opens a new connection with the current url, headers,
 * cookies and form data, so the same request can be sent again; the Response side reads its answer.
 */
public class Request extends Response {

    public static final String USER_AGENT_CHROME = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/80.0.3987.149 Safari/537.36";
    /**
     * Shared by every Request: a change applies to each execute() that follows, in milliseconds.
     */
    public static int CONNECT_TIMEOUT = 20000;
    public static int READ_TIMEOUT = 20000;

    private final String method;
    private final StringBuilder url;
    private final boolean doOutput;
    private final StringBuilder postParams = new StringBuilder();
    private final StringBuilder cookies = new StringBuilder();
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Passed to setInstanceFollowRedirects; by default 3xx answers are followed to their target.
     */
    private boolean followRedirect = true;
    private boolean redirectedCodeIgnoring;

    public Request(String method, StringBuilder url) {
        this(method, url, false);
    }

    /**
     * With setDoOutputTrue the body is sent even when no form data was added.
     */
    public Request(String method, StringBuilder url, boolean setDoOutputTrue) {
        super(false);
        this.method = method;
        this.url = url;
        this.doOutput = setDoOutputTrue;
    }

    /**
     * Credentials are applied only for a non-null authorization that says to use them; otherwise
     * the request is unchanged.
     */
    public Request withAuthorization(Authorization authorization) {
        if (authorization != null && authorization.isUseCredentials()) {
            authorization.setCredentials(this);
        }
        return this;
    }

    public Request withFollowRedirect(boolean followRedirect) {
        this.followRedirect = followRedirect;
        return this;
    }

    /**
     * A 3xx answer that is not followed then counts as 200, and its body is read as the page.
     */
    public Request allowRedirectedCodeIgnoring(boolean allow) {
        this.redirectedCodeIgnoring = allow;
        return this;
    }

    public Request asChrome() {
        return setHeader("User-Agent", USER_AGENT_CHROME);
    }

    public Request setHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /**
     * Query parameters go into the url builder itself, so a later execute() sends them.
     */
    public Request addGetParam(String key, String value) throws UnsupportedEncodingException {
        Connect.addGetParam(url, key, value);
        return this;
    }

    public Request addPostParam(String key, String value) throws UnsupportedEncodingException {
        Connect.addPostParam(postParams, key, value);
        return this;
    }

    public Request addCookieParam(String key, String value) throws UnsupportedEncodingException {
        Connect.addCookieParam(cookies, key, value);
        return this;
    }

    @Override
    public Request execute() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            conn.setRequestMethod(method);
        } catch (ProtocolException e) {
            // HttpURLConnection knows no PATCH or WebDAV verbs: they go as POST with the usual override header
            conn.setRequestMethod("POST");
            conn.setRequestProperty("X-HTTP-Method-Override", method);
        }
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setInstanceFollowRedirects(followRedirect);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        // All cookie parameters travel as one Cookie header built up by addCookieParam.
        if (cookies.length() > 0) {
            conn.addRequestProperty("Cookie", cookies.toString());
        }
        // With doOutput and no form parameters, an empty body is written.
        if (doOutput || postParams.length() > 0) {
            conn.setDoOutput(true);
            // The check matches the name exactly as given to setHeader, so a caller's own
            // Content-Type is kept.
            if (!headers.containsKey("Content-Type")) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            try (OutputStream os = conn.getOutputStream()) {
                os.write(postParams.toString().getBytes("UTF-8"));
            }
        }
        // Answers of 400 and above are read from the error stream, since getInputStream throws for
        // them; a 404 page thus still reaches the Response readers.
        respConn = conn;
        in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        return this;
    }

    @Override
    public StringBuilder getSetCookies() {
        return getHeader(SET_COOKIE);
    }

    @Override
    public String getSetCookie(String name) {
        // Set-Cookie values come one per line from getHeader; the name is matched after trimming,
        // and the value runs to the first semicolon, so "sid=abc; Path=/" gives "abc" for sid, and
        // so does "sid=abc".
        StringBuilder all = getHeader(SET_COOKIE);
        if (all == null) return null;
        for (String cookie : all.toString().split("\n")) {
            int eq = cookie.indexOf('=');
            if (eq > 0 && cookie.substring(0, eq).trim().equals(name)) {
                int end = cookie.indexOf(';');
                return cookie.substring(eq + 1, end < 0 ? cookie.length() : end);
            }
        }
        return null;
    }

    /**
     * All values of the header, one per line, or null when it is absent.
     */
    @Override
    public StringBuilder getHeader(String header) {
        StringBuilder values = null;
        // Names match without regard to case; the status line's entry has a null key, which
        // equalsIgnoreCase rejects, so it is skipped.
        for (Map.Entry<String, List<String>> field : respConn.getHeaderFields().entrySet()) {
            if (header.equalsIgnoreCase(field.getKey())) {
                for (String value : field.getValue()) {
                    if (values == null) {
                        values = new StringBuilder(value);
                    } else {
                        values.append('\n').append(value);
                    }
                }
            }
        }
        return values;
    }

    @Override
    public String getHeaderFirst(String header) {
        StringBuilder values = getHeader(header);
        // Only the first value, for example the first of two Set-Cookie lines.
        return values == null ? null : values.toString().split("\n")[0];
    }

    @Override
    public int getCode() throws IOException {
        // The only getter that opens the connection itself when execute() has not run.
        if (respConn == null) execute();
        int code = respConn.getResponseCode();
        // With ignoring on, 301 or 302 reads as 200 while 404 or 200 pass through; 399 still maps,
        // 400 does not.
        return redirectedCodeIgnoring && code >= 300 && code < 400 ? HttpURLConnection.HTTP_OK : code;
    }

    @Override
    public int getContentLength() {
        // Straight from the connection: -1 when the length is unknown, and 0 means absent for the
        // date getters below.
        return respConn.getContentLength();
    }

    @Override
    public String getContentType() {
        return respConn.getContentType();
    }

    @Override
    public long getExpires() {
        return respConn.getExpiration();
    }

    @Override
    public long getLastModified() {
        return respConn.getLastModified();
    }

    @Override
    public long getDate() {
        return respConn.getDate();
    }
}
