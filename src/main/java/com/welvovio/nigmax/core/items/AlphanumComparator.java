package com.welvovio.nigmax.core.items;

/**
 * Natural order: runs of digits compare by their number, other runs by their text, so "Episode 2" comes
 * before "Episode 10". Only equal strings give 0; null comes first.
 */
public class AlphanumComparator {

    public static int compareStrings(String s1, String s2) {
        if (s1 == null || s2 == null) return s1 == null ? (s2 == null ? 0 : -1) : 1;
        int i = 0, j = 0;
        while (i < s1.length() && j < s2.length()) {
            String a = chunk(s1, i), b = chunk(s2, j);
            i += a.length();
            j += b.length();
            int result;
            if (Character.isDigit(a.charAt(0)) && Character.isDigit(b.charAt(0))) {
                String x = a.replaceFirst("^0+(?=.)", ""), y = b.replaceFirst("^0+(?=.)", "");
                result = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
            } else {
                result = a.compareTo(b);
            }
            if (result != 0) return result;
        }
        return s1.length() - i != s2.length() - j ? (s1.length() - i) - (s2.length() - j) : s1.compareTo(s2);
    }

    private static String chunk(String s, int start) {
        boolean digit = Character.isDigit(s.charAt(start));
        int end = start + 1;
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digit) end++;
        return s.substring(start, end);
    }
}
