/*
 * Static string helpers: they read a response body into text using a chosen charset, strip
 * parenthesized spans and HTML tags, test for blank strings, URL-encode and URL-decode in UTF-8,
 * find regex positions, capitalize words and lists, build MD5 hex digests and format the time
 * between two millisecond values. The methods share no state, so they can be called in any order.
 * Several reuse isEmpty, so whitespace-only text is treated like null there. The URL and MD5
 * helpers print encoding and digest exceptions and return a fallback value instead of throwing.
 */
package com.welvovio.nigmax.core.utils;

import com.welvovio.connectx.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GUString {
    /**
     * Decodes the stream from response.getInputEncoding() with the charset named by encode,
     * reading 1024 chars at a time until read returns -1. An unknown charset name raises
     * UnsupportedEncodingException, which is an IOException. A body with no characters gives null,
     * not an empty builder.
     */
    public static StringBuilder getEncodeConvertedString(Response response, String encode) throws IOException {
        StringBuilder result = new StringBuilder();

        InputStream is = response.getInputEncoding();
        BufferedReader in = new BufferedReader(new InputStreamReader(is, encode));

        char[] cbuf = new char[1024];
        int readed;
        while ((readed = in.read(cbuf)) > 0) {
            result.append(cbuf, 0, readed);
        }

        if (result.length() == 0) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * Cuts the first '(' together with the first ')' after it, and with deep also repeats this on
     * the text after that ')'. Example: "a(b)c(d)e" gives "ac(d)e", or "ace" with deep. Nesting is
     * not counted, so "a(b(c)d)e" gives "ad)e". Text with no '(' or no closing ')' comes back
     * unchanged.
     */
    public static String removeBraces(String str, boolean deep) {
        int posB = str.indexOf('(');
        if (posB < 0) {
            return str;
        }
        int posE = str.indexOf(')', posB);
        if (posE < 0) {
            return str;
        }
        if (deep) {
            return str.substring(0, posB) + removeBraces(str.substring(posE + 1), deep);
        } else {
            return str.substring(0, posB) + str.substring(posE + 1);
        }
    }

    /**
     * True for null, "" and whitespace-only text, because the value is trimmed before its length
     * is checked.
     */
    public static boolean isEmpty(String s) {
        return !(s != null && s.trim().length() != 0);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * If UTF-8 is reported as unsupported, the input is returned as is. A malformed escape such as
     * "%zz" still throws IllegalArgumentException.
     */
    public static String decodeUrl(String t) {
        try {
            return URLDecoder.decode(t, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return t;
    }

    public static String encodeUrl(String t) {
        try {
            return URLEncoder.encode(t, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Keeps only the text outside tags, after turning each literal "<br />" into a newline, and
     * trims the result. Example: "<p>Hi<br />there</p>" gives "Hi\nthere". After a '<' that has no
     * later '>', the rest of the text is dropped. A null input gives "".
     */
    public static String fromHtmlToString(String html) {
        if (html == null) {
            return "";
        }

        String eolHtml = html.replace("<br />", "\n");

        StringBuilder str = new StringBuilder();

        int i = 0;
        int pos = eolHtml.indexOf('<', i);
        if (pos < 0) {
            str.append(eolHtml);
        } else {
            str.append(eolHtml.substring(0, pos));
            boolean done = false;
            while (pos >= 0 && !done) {
                i = pos;
                i = eolHtml.indexOf('>', i);
                if (i < 0) {
                    break;
                }
                // When no further '<' exists, pos is set to the end so the trailing text is
                // appended and the loop stops.
                pos = eolHtml.indexOf('<', i);
                if (pos < 0) {
                    done = true;
                    pos = eolHtml.length();
                }
                str.append(eolHtml.substring(i + 1, pos));
            }
        }

        return str.toString().trim();
    }

    /**
     * Returns where the given group starts in the first match, or -1 when there is no pattern or
     * no match. Matcher.start gives -1 for a group that took no part in the match and throws for a
     * group number above the pattern's count.
     */
    public static int indexOf(Pattern pattern, String input, int group)
    {
        Matcher marcher;
        if (pattern != null) {
            marcher = pattern.matcher(input);
            if (marcher.find()) {
                return marcher.start(group);
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * The pattern is compiled on every call, and a blank pattern gives -1. find(pos) resets the
     * matcher and searches from pos, so a pos below 0 or past the input length throws
     * IndexOutOfBoundsException.
     */
    public static int indexOf(String pattern, String input, int pos)
    {
        Pattern patt;
        Matcher marcher;
        if (!GUString.isEmpty(pattern)) {
            patt = Pattern.compile(pattern);
            marcher = patt.matcher(input);
            if (marcher.find(pos)) {
                return marcher.start();
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Upper-cases the first char and lower-cases the rest with the default locale, so "hELLO"
     * becomes "Hello".
     */
    public static String toUppercaseFirst(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    /**
     * Joins the capitalized items with ", " and no trailing separator, so ["ann", "BOB"] gives
     * "Ann, Bob" and an empty list gives "".
     */
    public static String toUppercaseFirstFromList(List<String> list) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); ) {
            String s = list.get(i);

            stringBuilder.append(GUString.toUppercaseFirst(s));

            i++;
            if (i != list.size()) {
                stringBuilder.append(", ");
            }
        }
        return stringBuilder.toString();
    }

    public static ArrayList<String> toUppercaseFirstInList(List<String> list) {
        ArrayList<String> stringArrayList = new ArrayList<>();
        for (String s : list) {
            stringArrayList.add(toUppercaseFirst(s));
        }
        return stringArrayList;
    }

    /**
     * s must not be null; an empty string becomes null, but whitespace is kept as is.
     */
    public static String getStringOrNull(String s) {
        if (s.isEmpty()) {
            return null;
        } else {
            return s;
        }
    }

    /**
     * Blank input gives "" with no digest taken. Otherwise the result is 32 lowercase hex chars of
     * the UTF-8 MD5.
     */
    public static String toMd5(String s) {
        try {
            if (!isEmpty(s)) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] array = md.digest(s.getBytes("UTF-8"));
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < array.length; ++i) {
                    // OR-ing 0x100 forces three hex digits, so cutting off the first one leaves
                    // two zero-padded digits. Example: byte 0x0A becomes 0x10A, then "10a", then
                    // "0a".
                    sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
                }
                return sb.toString();
            } else {
                return "";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Does the same as toMd5 without the blank check, so "" is hashed and a null string throws
     * NullPointerException.
     */
    public static String md5Hex(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(string.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i< array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();

        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @deprecated hex digits of each byte are not zero-padded, so the result
     * differs from a regular MD5 hex string.
     */
    @Deprecated
    public static String getWrongStringToMD5(String s)
    {
        try
        {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes() with no argument uses the platform default charset, so the digest of
            // non-ASCII text depends on that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();

            for (byte aMessageDigest : messageDigest) {
                hexString.append(Integer.toHexString(0xFF & aMessageDigest));
            }
            return hexString.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Formats del2 minus del1 in milliseconds, with h, m and s as unit labels, and shows only
     * units from the largest non-zero one downward. Example: a difference of 3725000 gives hour 1,
     * then 125000 left, min 2, then 5000 left, sec 5, so "1 h 2 m 5 s". A zero or negative
     * difference gives " -- ", and a zero argument gives " - ".
     */
    public static String getTimeLength(long del1, long del2, String h, String m, String s) {
        String delay;
        if (del1 != 0 && del2 != 0) {
            long dif;
            long hour;
            long min;
            long sec;

            dif = (del2 - del1);

            // The long division already truncates, so floor and round leave the whole-hour count
            // unchanged. The same holds for minutes and seconds below.
            hour = Math.round(Math.floor(dif / 3600000));
            dif = dif - (hour * 3600000);
            min = Math.round(Math.floor(dif / 60000));
            dif = dif - (min * 60000);
            sec = Math.round(Math.floor(dif / 1000));

            if (hour > 0)
                delay = String.valueOf(hour) + " " + h + " " + min + " " + m + " " + sec + " " + s;
            else
                if (min > 0)
                    delay = String.valueOf(min) + " " + m + " " + sec + " " + s;
                else
                if (sec > 0)
                    delay = String.valueOf(sec) + " " + s;
                else
                    delay = " -- ";
        } else {
            delay = " - ";
        }
        return delay;
    }
}
