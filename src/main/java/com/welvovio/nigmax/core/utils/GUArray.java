package com.welvovio.nigmax.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public class GUArray {

    /** Null for an empty list, else the list. */
    public static List<String> getArrayOrNull(List<String> list) {
        return list == null || list.isEmpty() ? null : list;
    }

    /** Each string with every word's first letter uppercase: "ann lee" gives "Ann Lee". */
    public static ArrayList<String> toUppercaseAllInList(List<String> list) {
        ArrayList<String> result = new ArrayList<>();
        for (String s : list) {
            StringBuilder words = new StringBuilder();
            for (String word : s.split(" ", -1)) {
                if (words.length() > 0) words.append(' ');
                words.append(GUString.toUppercaseFirst(word));
            }
            result.add(words.toString());
        }
        return result;
    }
}
