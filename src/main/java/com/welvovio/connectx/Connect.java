/*
 * Builds Request objects for each HTTP method and appends URL-encoded pairs to query strings, form
 * bodies and cookie strings held in StringBuilders. Loading the class installs one CookieManager
 * that accepts all cookies as the JVM-wide default CookieHandler, so every connection that uses
 * the default handler shares its cookies.
 */
package com.welvovio.connectx;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;

public class Connect {

    public static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();

    static {
         DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
    }

    /**
     * The String overloads wrap the URL in a new StringBuilder, while the StringBuilder overloads
     * hand the caller's builder itself to Request.
     */
    public static Request get(StringBuilder urlString) {
        return new Request("GET", urlString);
    }

    public static Request get(String urlString) {
        return new Request("GET", new StringBuilder(urlString));
    }

    public static Request head(StringBuilder urlString) {
        return new Request("HEAD", urlString);
    }

    public static Request head(String urlString) {
        return new Request("HEAD", new StringBuilder(urlString));
    }

    public static Request post(StringBuilder urlString) {
        return new Request("POST", urlString);
    }

    public static Request post(String urlString) {
        return new Request("POST", new StringBuilder(urlString));
    }

    public static Request put(StringBuilder urlString) {
        return new Request("PUT", urlString);
    }

    public static Request put(String urlString) {
        return new Request("PUT", new StringBuilder(urlString));
    }

    public static Request patch(StringBuilder urlString) {
        return new Request("PATCH", urlString);
    }

    public static Request patch(String urlString) {
        return new Request("PATCH", new StringBuilder(urlString));
    }

    public static Request delete(StringBuilder urlString) {
        return new Request("DELETE", urlString);
    }

    public static Request delete(String urlString) {
        return new Request("DELETE", new StringBuilder(urlString));
    }

    /**
     * The method name is upper-cased, and the third argument is true only for names outside GET,
     * HEAD, POST, PUT, DELETE and PATCH, compared case-insensitively: "propfind" gives "PROPFIND"
     * with true, and "post" gives "POST" with false.
     */
    public static Request custom(String method, StringBuilder urlString) {
        return new Request(method.toUpperCase(), urlString,
                !method.equalsIgnoreCase("GET") && !method.equalsIgnoreCase("HEAD") &&
                        !method.equalsIgnoreCase("POST") && !method.equalsIgnoreCase("PUT") &&
                        !method.equalsIgnoreCase("DELETE") && !method.equalsIgnoreCase("PATCH"));
    }

    public static Request custom(String method, StringBuilder urlString, boolean setDoOutputTrue) {
        return new Request(method.toUpperCase(), urlString, setDoOutputTrue);
    }

    public static void addGetParam(StringBuilder url, String key, String value) throws UnsupportedEncodingException {
        if (value == null) return;
        if (url.indexOf("?") >= 0) {
            url.append("&");
        } else {
            url.append("?");
        }
        url.append(URLEncoder.encode(key, "UTF-8"));
        url.append('=');
        url.append(URLEncoder.encode(value, "UTF-8"));
    }

    /**
     * Pairs are joined with '&' only once the builder is non-empty, so the first pair has no
     * leading separator; null values are skipped.
     */
    public static void addPostParam(StringBuilder param, String key, String value) throws UnsupportedEncodingException {
        if (value == null) return;
        if (param.length() > 0) {
            param.append("&");
        }
        param.append(URLEncoder.encode(key, "UTF-8"));
        param.append('=');
        param.append(URLEncoder.encode(value, "UTF-8"));
    }

    /**
     * Works like addPostParam but joins pairs with "; ": "a=1" plus b="2" gives "a=1; b=2". Names
     * and values are URL-encoded here too.
     */
    public static void addCookieParam(StringBuilder cookie, String key, String value) throws UnsupportedEncodingException {
        if (value == null) return;
        if (cookie.length() > 0) {
            cookie.append("; ");
        }
        cookie.append(URLEncoder.encode(key, "UTF-8"));
        cookie.append('=');
        cookie.append(URLEncoder.encode(value, "UTF-8"));
    }

}
