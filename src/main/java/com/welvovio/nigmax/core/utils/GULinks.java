package com.welvovio.nigmax.core.utils;

import com.welvovio.connectx.Request;
import com.welvovio.nigmax.core.items.helpers.HashHelper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class GULinks {

    /**
     * Value in milliseconds, used as both connect and read timeout by getStreamFromUriEx and
     * getHeadersFromUri (20000 is 20 seconds). It is public and not final, so an assignment
     * changes every later request from those two methods; getRedirectedUrl does not apply it.
     */
    public static int TIMEOUT_CONNECTION = 20000;

    public static final OnStreamContentListener onTextContentTypelistener = new OnStreamContentListener() {
        @Override
        public boolean correctContentType(String contentType) {
            // A null content type counts as wrong, so getStreamFromUriEx returns null instead of a
            // stream when the response has no Content-Type header.
            return contentType != null && (contentType.startsWith("text") || contentType.startsWith("application"));
        }

        @Override
        public void setRequests(URLConnection urlConnection) {
            // Request properties can only be set before the connection is made, which is why
            // getStreamFromUriEx calls setRequests before it reads getContentType.
            urlConnection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            urlConnection.setRequestProperty("Accept", "*/*");
        }
    };

    /**
     * Hook pair for getStreamFromUriEx. setRequests runs first, while headers can still be added;
     * correctContentType then gets the response Content-Type, and false makes the fetch return
     * null without touching the body.
     */
    public interface OnStreamContentListener {
        boolean correctContentType(String contentType);

        void setRequests(URLConnection urlConnection);
    }

    /**
     * Snapshot of four response header values, read once in the constructor so later code needs no
     * live connection.
     */
    public static class MainResponseHeaders {
        public long date;
        public long lastModified;
        public String contentType;
        public int contentLength;

        /**
         * Each getter reads response headers, so building this object makes the connection talk to
         * the server if it has not yet. Per HttpURLConnection, date and lastModified are
         * milliseconds since the epoch with 0 when absent, and contentLength is -1 when unknown or
         * larger than an int can hold.
         */
        public MainResponseHeaders(HttpURLConnection urlConnection) {
            this.date = urlConnection.getDate();
            this.lastModified = urlConnection.getLastModified();
            this.contentType = urlConnection.getContentType();
            this.contentLength = urlConnection.getContentLength();
        }
    }

    public static String delPathSlash(String path) {
        if (path == null) {
            return path;
        }
        String trimmed = path.trim();
        if (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed;
    }

    /**
     * Trims, then appends a slash only when one is missing: " a/b " gives "a/b/". The path must
     * not be null; unlike addPathSlashToEnd there is no null check.
     */
    public static String addPathSlash(String path) {
        String trimmed = path.trim();
        if (!trimmed.endsWith("/")) {
            trimmed = trimmed + "/";
        }
        return trimmed;
    }

    /**
     * Null or "" gives "" instead of "/". A blank string such as "  " is not empty, so it trims to
     * "" and comes back as "/".
     */
    public static String addPathSlashToEnd(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }

        String tempPath = path.trim();
        if (!tempPath.endsWith("/")) tempPath += "/";
        return tempPath;
    }

    /**
     * Only four characters are escaped. When isCheckPercent is true, "%" is replaced first so the
     * "%" of the later escapes is not doubled: "a%b [1]" becomes "a%25b%20%5B1%5D". With false, an
     * existing escape such as "%20" is left as it is.
     */
    public static String encodeURLPath(boolean isCheckPercent, String path) {
        return (isCheckPercent ? path.replace("%", "%25") : path).replace("[", "%5B").replace("]", "%5D")
                .replace(" ", "%20");
    }

    public static String decodeUrlPath(String path) {
        try {
            // URLDecoder also turns "+" into a space, so "a+b%20c" becomes "a b c". A "%" not
            // followed by two hex digits makes decode throw IllegalArgumentException, which this
            // catch does not handle.
            return URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException u) {
            return path;
        }
    }

    public static String unescapeUnicode(String str) {
        Pattern pattern = Pattern.compile("\\\\u(\\p{XDigit}{4})");
        Matcher matcher = pattern.matcher(str);
        StringBuffer buffer = new StringBuffer(str.length());
        while (matcher.find()) {
            String ch = String.valueOf((char) Integer.parseInt(matcher.group(1), 16));
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(ch));
        }
        // Copies the text after the last match. Without this step everything after the final
        // escape would be lost.
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    public static String getUrlHostNameSafe(String url) {
        // Null input and input without "://" (where getUrlHostName returns null) both end up as
        // "", so callers never get null.
        String ret = (url != null) ? getUrlHostName(url) : "";
        if (ret == null) ret = "";
        return ret;
    }

    public static String getPageName(String url, boolean fNameFile) {
        String name = url.trim();
        if (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        int pos = -1;
        if (fNameFile) {
            pos = name.indexOf('?');
        }
        if (pos < 0) {
            pos = name.length();
        }
        // lastIndexOf searches backwards from pos. With no slash it returns -1, so start becomes 0
        // and a bare "page" comes back whole.
        int start = name.lastIndexOf('/', pos) + 1;
        if (start < 0) {
            start = 0;
        }
        return name.substring(start, pos);
    }

    public static String getDirName(String url) {
        if (url.endsWith("/")) {
            return url;
        }
        int last_slash = url.lastIndexOf("/");
        // A bare host ("http://site.example") is its own folder: its last slash is the scheme's.
        int host_start = url.indexOf("://") + 3;
        if (host_start > 2 && last_slash < host_start) {
            return url + "/";
        }
        return url.substring(0, last_slash + 1);
    }

    // Without "?" the map is empty; a parameter without "=" gets the value "".
    public static Map<String, String> splitQuery(String url) {
        // java.net.URL needs an absolute URL with a known protocol. Otherwise
        // MalformedURLException is printed and an empty HashMap is returned, the same result as a
        // URL with no query.
        try {
            URL urlNow = new URL(url);
            // A LinkedHashMap keeps parameters in query order. A repeated name keeps its last
            // value in its first position: "a=1&b=2&a=3" gives {a=3, b=2}.
            Map<String, String> query_pairs = new LinkedHashMap<String, String>();
            // getQuery excludes the "#fragment", so "?a=1#x" gives a=1 and not "1#x".
            String query = urlNow.getQuery();
            if (query == null) {
                return query_pairs;
            }
            // An empty piece, as in "a=1&&b=2", has no "=", so it adds the key "" with the value
            // "".
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                // Splits only at the first "=", so "k=a=b" gives key "k" with value "a=b". Names
                // and values are both URL-decoded, so "+" becomes a space.
                int idx = pair.indexOf("=");
                if (idx < 0) {
                    query_pairs.put(URLDecoder.decode(pair, "UTF-8"), "");
                    continue;
                }
                query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
            return query_pairs;
        } catch (UnsupportedEncodingException | MalformedURLException u) {
            u.printStackTrace();
        }
        return new HashMap<String, String>();
    }

    public static String addFileSchemeToStart(String path) {
        if (GUString.isEmpty(path)) return "";
        String form = path.trim();
        if (!form.startsWith("file://")) {
            form = "file://" + form;
        }
        return form;
    }

    public static String removeFileScheme(String url) {
        // When GUString.isEmpty reports the url empty, the result is "".
        if (GUString.isEmpty(url)) return "";
        String link = url.trim();
        if (link.startsWith("file://")) {
            link = link.replaceFirst("file://", "");
        }
        return link;
    }

    /**
     * Resolves link as it appears on the page main_link, picking a case from the link's form. The
     * checks run in order, and "//" must be tested before "/", or a protocol-relative link would
     * be joined to the host as a path.
     */
    public static String getAbsolutTrueUrl(String main_link, String link) {
        if(link.contains("://") || link.startsWith("javascript")){
            // full url
            return link;
        }
        if(link.startsWith("//")){
            // url from protocol by main url
            return getUrlScheme(main_link) + link; // full url
        }
        if(link.startsWith("/")){
            // without main path
            return delPathSlash(getUrlHost(main_link)) + link;
        }
        if(link.startsWith("?")){
            // от существующего файла и контрола
            int pos = main_link.lastIndexOf('?');
            if(pos >= 0){
                main_link = main_link.substring(0, pos);
            }
            return main_link + link;
        }
        if(link.startsWith("#")){
            int pos = main_link.lastIndexOf('#');
            if(pos >= 0){
                main_link = main_link.substring(0, pos);
            }
            return main_link + link;
        }
        if(link.length() == 0) {
            return main_link;
        }
        // от каталога и адреса файла
        return addPathSlash(getDirName(main_link)) + link;
    }

    public static ArrayList<String> URLShorteningServices = new ArrayList<String>() {
        // ArrayList is Serializable, so this anonymous subclass, filled by its instance
        // initializer, declares its own serialVersionUID.
        private static final long serialVersionUID = 1L;
        {
            add("http://0rz.tw");
            add("http://1link.in");
            add("http://1url.com");
            add("http://2.gp");
            add("http://2big.at");
            add("http://2pl.us");
            add("http://2tu.us");
            add("http://2ya.com");
            add("http://3.ly");
            add("http://4ms.me");
            add("http://4sq.com");
            add("http://4url.cc");
            add("http://6url.com");
            add("http://7.ly");
            add("http://307.to");
            add("http://a.gg");
            add("http://a.nf");
            add("http://a2a.me");
            add("http://aa.cx");
            add("http://abbrr.com");
            add("http://abcurl.net");
            add("http://ad.vu");
            add("http://adf.ly");
            add("http://adjix.com");
            add("http://afx.cc");
            add("http://all.fuseurl.com");
            add("http://alturl.com");
            add("http://amzn.to");
            add("http://apne.ws");
            add("http://ar.gy");
            add("http://arst.ch");
            add("http://atu.ca");
            add("http://azc.cc");
            add("http://b23.ru");
            add("http://b2l.me");
            add("http://bacn.me");
            add("http://bcool.bz");
            add("http://binged.it");
            add("http://bit.ly");
            add("http://bizj.us");
            add("http://bloat.me");
            add("http://bloom.bg");
            add("http://bravo.ly");
            add("http://bsa.ly");
            add("http://budurl.com");
            add("http://canurl.com");
            add("http://chilp.it");
            add("http://chzb.gr");
            add("http://cl.lk");
            add("http://cl.ly");
            add("http://clck.ru");
            add("http://cli.gs");
            add("http://cliccami.info");
            add("http://clickthru.ca");
            add("http://clop.in");
            add("http://conta.cc");
            add("http://cort.as");
            add("http://cot.ag");
            add("http://crks.me");
            add("http://ctvr.us");
            add("http://cutt.us");
            add("http://dai.ly");
            add("http://decenturl.com");
            add("http://dfl8.me");
            add("http://digbig.com");
            add("http://digg.com");
            add("http://disq.us");
            add("http://dld.bz");
            add("http://dlvr.it");
            add("http://do.my");
            add("http://doiop.com");
            add("http://dopen.us");
            add("http://easyuri.com");
            add("http://easyurl.net");
            add("http://eepurl.com");
            add("http://eweri.com");
            add("http://fa.by");
            add("http://fav.me");
            add("http://fb.me");
            add("http://fbshare.me");
            add("http://ff.im");
            add("http://fff.to");
            add("http://fire.to");
            add("http://firsturl.de");
            add("http://firsturl.net");
            add("http://flic.kr");
            add("http://flq.us");
            add("http://fly2.ws");
            add("http://fon.gs");
            add("http://freak.to");
            add("http://fuseurl.com");
            add("http://fuzzy.to");
            add("http://fwd4.me");
            add("http://fwib.net");
            add("http://feedproxy.google.com");
            add("http://g.ro.lt");
            add("http://gizmo.do");
            add("http://gl.am");
            add("http://go.9nl.com");
            add("http://go.usa.gov");
            add("http://goo.gl");
            add("http://goshrink.com");
            add("http://gowat.ch");
            add("http://gurl.es");
            add("http://hex.io");
            add("http://hiderefer.com");
            add("http://hmm.ph");
            add("http://href.in");
            add("http://hsblinks.com");
            add("http://htxt.it");
            add("http://huff.to");
            add("http://hulu.com");
            add("http://hurl.me");
            add("http://hurl.ws");
            add("http://hnsl.mn");
            add("http://bkite.com");
            add("http://buk.me");
            add("http://burnurl.com");
            add("http://c-o.in");
            add("http://clickmeter.com");
            add("http://cuturl.com");
            add("http://dwarfurl.com");
            add("http://dy.fi");
            add("http://esyurl.com");
            add("http://ewerl.com");
            add("http://fa.b");
            add("http://fhurl.com");
            add("http://go2.me");
            add("http://go2cut.com");
            add("http://gri.ms");
            add("http://hellotxt.com");
            add("http://hover.com");
            add("http://hugeurl.com");
            add("http://hurl.it");
            add("http://icanhaz.com");
            add("http://idek.net");
            add("http://ilix.in");
            add("http://inreply.to");
            add("http://is.gd");
            add("http://iscool.net");
            add("http://iterasi.net");
            add("http://its.my");
            add("http://ix.lt");
            add("http://j.mp");
            add("http://jijr.com");
            add("http://jmp2.net");
            add("http://just.as");
            add("http://kissa.be");
            add("http://kl.am");
            add("http://klck.me");
            add("http://korta.nu");
            add("http://krunchd.com");
            add("http://l9k.net");
            add("http://lat.ms");
            add("http://liip.to");
            add("http://liltext.com");
            add("http://lin.cr");
            add("http://linkbee.com");
            add("http://linkbun.ch");
            add("http://liurl.cn");
            add("http://ln-s.net");
            add("http://ln-s.ru");
            add("http://lnk.gd");
            add("http://lnk.in");
            add("http://lnk.ms");
            add("http://lnkd.in");
            add("http://lnkurl.com");
            add("http://loopt.us");
            add("http://lru.jp");
            add("http://lt.tl");
            add("http://lurl.no");
            add("http://macte.ch");
            add("http://mash.to");
            add("http://merky.de");
            add("http://metamark.net");
            add("http://migre.me");
            add("http://minilien.com");
            add("http://miniurl.com");
            add("http://minurl.fr");
            add("http://mke.me");
            add("http://moby.to");
            add("http://moourl.com");
            add("http://mrte.ch");
            add("http://myloc.me");
            add("http://myurl.in");
            add("http://n.pr");
            add("http://nbc.co");
            add("http://nblo.gs");
            add("http://ne1.net");
            add("http://njx.me");
            add("http://nn.nf");
            add("http://not.my");
            add("http://notlong.com");
            add("http://nsfw.in");
            add("http://nutshellurl.com");
            add("http://nxy.in");
            add("http://nyti.ms");
            add("http://o-x.fr");
            add("http://oc1.us");
            add("http://om.ly");
            add("http://omf.gd");
            add("http://omoikane.net");
            add("http://on.cnn.com");
            add("http://on.mktw.net");
            add("http://orz.se");
            add("http://ow.ly");
            add("http://pd.am");
            add("http://pic.gd");
            add("http://ping.fm");
            add("http://piurl.com");
            add("http://pli.gs");
            add("http://pnt.me");
            add("http://politi.co");
            add("http://poprl.com");
            add("http://post.ly");
            add("http://posted.at");
            add("http://pp.gg");
            add("http://profile.to");
            add("http://ptiturl.com");
            add("http://pub.vitrue.com");
            add("http://qicute.com");
            add("http://qlnk.net");
            add("http://qte.me");
            add("http://qu.tc");
            add("http://quip-art.com");
            add("http://r.im");
            add("http://rb6.me");
            add("http://read.bi");
            add("http://readthis.ca");
            add("http://reallytinyurl.com");
            add("http://redir.ec");
            add("http://redirects.ca");
            add("http://redirx.com");
            add("http://retwt.me");
            add("http://ri.ms");
            add("http://rickroll.it");
            add("http://riz.gd");
            add("http://rsmonkey.com");
            add("http://rt.nu");
            add("http://ru.ly");
            add("http://rubyurl.com");
            add("http://rurl.org");
            add("http://rww.tw");
            add("http://s4c.in");
            add("http://s7y.us");
            add("http://safe.mn");
            add("http://sdut.us");
            add("http://shar.es");
            add("http://sharein.com");
            add("http://sharetabs.com");
            add("http://shink.de");
            add("http://shorl.com");
            add("http://short.ie");
            add("http://short.to");
            add("http://shortlinks.co.uk");
            add("http://shortna.me");
            add("http://shorturl.com");
            add("http://shoturl.us");
            add("http://shout.to");
            add("http://show.my");
            add("http://shrinkify.com");
            add("http://shrinkr.com");
            add("http://shrinkster.com");
            add("http://shrt.fr");
            add("http://shrt.st");
            add("http://shrten.com");
            add("http://shrunkin.com");
            add("http://shw.me");
            add("http://simurl.com");
            add("http://slate.me");
            add("http://smallr.com");
            add("http://smsh.me");
            add("http://smurl.name");
            add("http://sn.im");
            add("http://snipr.com");
            add("http://snipurl.com");
            add("http://snurl.com");
            add("http://sp2.ro");
            add("http://spedr.com");
            add("http://sqrl.it");
            add("http://srnk.net");
            add("http://srs.li");
            add("http://starturl.com");
            add("http://sturly.com");
            add("http://su.pr");
            add("http://surl.co.uk");
            add("http://surl.hu");
            add("http://t.co");
            add("http://t.lh.com");
            add("http://ta.gd");
            add("http://tbd.ly");
            add("http://tcrn.ch");
            add("http://tgr.me");
            add("http://tgr.ph");
            add("http://thrdl.es");
            add("http://ti.me");
            add("http://tighturl.com");
            add("http://tiniuri.com");
            add("http://tiny.cc");
            add("http://tiny.ly");
            add("http://tiny.pl");
            add("http://tiny123.com");
            add("http://tinyarro.ws");
            add("http://tinylink.in");
            add("http://tinytw.it");
            add("http://tinyuri.ca");
            add("http://tinyurl.com");
            add("http://tinyvid.io");
            add("http://tk.");
            add("http://tl.gd");
            add("http://tmi.me");
            add("http://tnij.org");
            add("http://tny.com");
            add("http://to.");
            add("http://to.ly");
            add("http://togoto.us");
            add("http://totc.us");
            add("http://toysr.us");
            add("http://tpm.ly");
            add("http://tr.im");
            add("http://tr.my");
            add("http://tra.kz");
            add("http://traceurl.com");
            add("http://trunc.it");
            add("http://turo.us");
            add("http://tweetburner.com");
            add("http://twhub.com");
            add("http://twirl.at");
            add("http://twit.ac");
            add("http://twitclicks.com");
            add("http://twitterpan.com");
            add("http://twitterurl.net");
            add("http://twitterurl.org");
            add("http://twitthis.com");
            add("http://twiturl.de");
            add("http://twurl.cc");
            add("http://twurl.nl");
            add("http://u.mavrev.com");
            add("http://u.nu");
            add("http://u6e.de");
            add("http://u76.org");
            add("http://ub0.cc");
            add("http://ulu.lu");
            add("http://updating.me");
            add("http://ur1.ca");
            add("http://url.az");
            add("http://url.co.uk");
            add("http://url.ie");
            add("http://url4.eu");
            add("http://url360.me");
            add("http://urlao.com");
            add("http://urlborg.com");
            add("http://urlbrief.com");
            add("http://urlcover.com");
            add("http://urlcut.com");
            add("http://urlenco.de");
            add("http://urlhawk.com");
            add("http://urli.nl");
            add("http://urlkiss.com");
            add("http://urlot.com");
            add("http://urlpire.com");
            add("http://urls.im");
            add("http://urlshorteningservicefortwitter.com");
            add("http://urlx.ie");
            add("http://urlx.org");
            add("http://urlzen.com");
            add("http://usat.ly");
            add("http://use.my");
            add("http://vb.ly");
            add("http://vgn.am");
            add("http://virl.com");
            add("http://vl.am");
            add("http://w3t.org");
            add("http://w55.de");
            add("http://wapo.st");
            add("http://wapurl.co.uk");
            add("http://wipi.es");
            add("http://wp.me");
            add("http://x.se");
            add("http://x.vu");
            add("http://xaddr.com");
            add("http://xeeurl.com");
            add("http://xr.com");
            add("http://xrl.in");
            add("http://xrl.us");
            add("http://xurl.es");
            add("http://xurl.jp");
            add("http://xzb.cc");
            add("http://y.ahoo.it");
            add("http://yatuc.com");
            add("http://ye.pe");
            add("http://yep.it");
            add("http://yfrog.com");
            add("http://yhoo.it");
            add("http://yiyd.com");
            add("http://youtu.be");
            add("http://yuarel.com");
            add("http://yweb.com");
            add("http://z0p.de");
            add("http://zi.ma");
            add("http://zi.mu");
            add("http://zi.pe");
            add("http://zipmyurl.com");
            add("http://zud.me");
            add("http://zurl.ws");
            add("http://zz.gd");
            add("http://zzang.kr");
            // Non-ASCII hosts are compared as written, so a link carrying their punycode form does
            // not match these entries.
            add("http://›.ws");
            add("http://✩.ws");
            add("http://✿.ws");
            add("http://❥.ws");
            add("http://➔.ws");
            add("http://➞.ws");
            add("http://➡.ws");
            add("http://➨.ws");
            add("http://➯.ws");
            add("http://➹.ws");
            add("http://➽.ws");
        }
    };

    public static boolean isShortUrl(String value) {
        String testLink = value;
        if (!testLink.equals("")) {
            if (value.startsWith("https://")) {
                testLink = "http://" + value.substring("https://".length());
            } else if (!value.startsWith("http://")) {
                testLink = "http://" + value;
            }
        }
        for (int i = 0; i < URLShorteningServices.size(); i++) {
            if (testLink.startsWith(URLShorteningServices.get(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRelativeUrl(String url) {
        try {
            return !new URI(url).isAbsolute();
        } catch (Exception u) {
            return false;
        }
    }

    public static String getUrlScheme(String url) {
        int posSlashes = url.indexOf("//");
        if (posSlashes < 0) {
            return "";
        }
        return url.substring(0, posSlashes);
    }

    public static String getUrlHost(String url) {
        int posHost = url.indexOf("://");
        if (posHost < 0) {
            return null;
        }
        posHost += 3;
        int posSlash = url.indexOf("/", posHost);
        if (posSlash < 0) {
            return url;
        }
        return url.substring(0, posSlash);
    }

    public static String getUrlHostName(String url) {
        int posHost = url.indexOf("://");
        if (posHost < 0) {
            return null;
        }
        posHost += 3;
        int posSlash = url.indexOf("/", posHost);
        if (posSlash < 0) {
            return url.substring(posHost);
        }
        return url.substring(posHost, posSlash);
    }

    public static String getHostName(String url) {
        String server = HashHelper.getHost(url);
        if (server == null) return "";
        int posEnd = server.lastIndexOf('.');
        if (posEnd >= 0) {
            server = server.substring(0, posEnd);
        }
        if(server.contains(".")){
            return server.substring(server.lastIndexOf(".") + 1, server.length());
        }
        return server;
    }

    public static String getHostTopName(String url) {
        String server = HashHelper.getHost(url);
        if (server == null) return "";
        int posEnd = server.lastIndexOf('.');
        if (posEnd >= 0) {
            server = server.substring(posEnd + 1, server.length());
        }
        if(server.contains(":")){
            return server.substring(0, server.lastIndexOf(":"));
        }
        return server;
    }

    public static String getBaseUrl(String url) {
        return getHostName(url) + "." + getHostTopName(url);
    }

    public static String getPath(String url) {
        if(url.startsWith("/")){
            return url;
        }
        int posHost = url.indexOf("://");
        if (posHost < 0) return null;
        posHost += 3;
        int posSlash = url.indexOf('/', posHost);
        if (posSlash < 0) return null;
        int posEnd = url.lastIndexOf('?');
        int posAnkor = url.lastIndexOf('#');
        if (posEnd >= 0 && posAnkor >= 0) {
            posEnd = Math.min(posEnd, posAnkor);
        } else if (posAnkor >= 0) {
            posEnd = posAnkor;
        } else if (posEnd < 0) {
            posEnd = url.length();
        }
        // replace works on non-overlapping pairs, so "///" shrinks to "//" and not to "/".
        return url.substring(posSlash, posEnd).replace("//", "/");
    }

    public static String getUrlParams(String url) {
        if (url.contains("?")) {
            int i = url.indexOf("?");
            return url.substring(i + 1, url.length());
        }
        return "";
    }

    /**
     * Turns every IOException from getStreamFromUriEx (a malformed URL, a FileNotFoundException
     * for status 400 and up, network errors) into a printed trace and null. A null result can
     * therefore also mean the listener rejected the content type.
     */
    public static InputStream getStreamFromUri(String uri, OnStreamContentListener listener) {
        try {
            return getStreamFromUriEx(uri, listener);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static InputStream getStreamFromUriEx(String url, OnStreamContentListener listener) throws IOException {
        URL url_obj = new URL(url);
        // The cast means only http and https URLs work. Another scheme, such as file:, throws
        // ClassCastException, which no caller in this class catches.
        HttpURLConnection urlConnection = (HttpURLConnection) url_obj.openConnection();
        if (urlConnection == null) {
            return null;
        }
        // setFollowRedirects is static and sets the JVM-wide default for HttpURLConnection objects
        // created after this call. This connection already exists, so it keeps the default it was
        // created with.
        HttpURLConnection.setFollowRedirects(true);
        urlConnection.setReadTimeout(TIMEOUT_CONNECTION);
        urlConnection.setConnectTimeout(TIMEOUT_CONNECTION);
        urlConnection.setRequestProperty("User-Agent", Request.USER_AGENT_CHROME);
        // Advertising gzip and deflate is what makes getInputEncoding's unwrapping necessary.
        // Servers may answer with either encoding.
        urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");

        // The listener must add its headers here, before getContentType below connects; setting
        // request properties after connecting throws IllegalStateException.
        if (listener != null) {
            listener.setRequests(urlConnection);
        }

        // getContentType sends the request and reads the response headers. A rejected type returns
        // null without opening the body stream.
        if (listener != null && !listener.correctContentType(urlConnection.getContentType())) {
            return null;
        }

        // A status of 400 or higher becomes a FileNotFoundException carrying the URL;
        // getStreamFromUri turns it into null.
        if (urlConnection.getResponseCode() >= 400) {
            throw new FileNotFoundException(url);
        }

        return getInputEncoding(urlConnection);
    }

    /**
     * Same connection setup as getStreamFromUriEx but without a listener, using the default GET
     * method and reading only headers. Status 400 and up, and any IOException, both give null.
     */
    public static MainResponseHeaders getHeadersFromUri(String uri) {
        try {
            URL url_obj = new URL(uri);
            HttpURLConnection urlConnection = (HttpURLConnection) url_obj.openConnection();
            if (urlConnection == null) {
                return null;
            }
            HttpURLConnection.setFollowRedirects(true);
            urlConnection.setReadTimeout(TIMEOUT_CONNECTION);
            urlConnection.setConnectTimeout(TIMEOUT_CONNECTION);
            urlConnection.setRequestProperty("User-Agent", Request.USER_AGENT_CHROME);
            urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            if (urlConnection.getResponseCode() >= 400) {
                return null;
            }

            return new MainResponseHeaders(urlConnection);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getStringFromUri(String uri) {
        return getStringFromUri(uri, onTextContentTypelistener);
    }

    public static String getStringFromUri(String uri, OnStreamContentListener listener) {
        try {
            InputStream in = null;
            // At most two attempts. The second runs only when the first returned null, which
            // covers failures as well as a rejected content type, so a rejected type is requested
            // twice.
            for (int cnt = 0; cnt < 2; cnt++) {
                in = getStreamFromUri(uri, listener);
                if (in != null) break;
            }
            if (in == null) return null;
            StringBuilder str = new StringBuilder();
            char buf[] = new char[512];
            // The body is decoded as UTF-8 whatever the response declares.
            BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            int rd;
            // read blocks until some characters arrive and returns -1 only at end of stream; each
            // chunk of up to 512 characters is appended as received.
            while (true) {
                rd = br.read(buf);
                if (rd < 0) break;
                str.append(buf, 0, rd);
            }
            // Closing the reader also closes the wrapped InputStreamReader and the decompressed
            // network stream beneath it.
            br.close();
            return str.toString();
        } catch (MalformedURLException e) {
            System.out.println("Error! Can't download url: " + uri);
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            System.out.println("Error! Can't download url: " + uri);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Picks a decoder from Content-Encoding, compared case-insensitively. A missing or other
     * value, such as "br", returns the raw stream.
     */
    public static InputStream getInputEncoding(URLConnection connection) throws IOException {
        InputStream iis = null;
        String contentEncoding = connection.getContentEncoding();
        if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
            // The GZIPInputStream constructor reads the gzip header at once, so a body that is not
            // gzip throws IOException here rather than on the first read.
            iis = new GZIPInputStream(connection.getInputStream());
        } else if (contentEncoding != null && contentEncoding.equalsIgnoreCase("deflate")) {
            // Inflater(true) expects raw deflate data without the zlib header and checksum.
            iis = new InflaterInputStream(connection.getInputStream(), new Inflater(true));
        } else {
            iis = connection.getInputStream();
        }
        return iis;
    }

    /**
     * Makes one request with redirects turned off for this connection only, and returns the
     * Location header for 301, 302 and 307. Other codes, including 200, 303 and 308, give null.
     * The Location value is returned exactly as sent, so it may be relative. TIMEOUT_CONNECTION
     * and the extra request headers are not applied here.
     */
    public static String getRedirectedUrl(String urlString) throws IOException {
        URL url_obj = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url_obj.openConnection();
        connection.setInstanceFollowRedirects(false);
        int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == 307) {
            return connection.getHeaderField("Location");
        }
        return null;
    }
}
