package com.app.pinealgland.utils;

import java.util.List;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * Joins the items with separator: (["a","b"], "_") gives "a_b"; an empty list gives "".
     */
    public static String parseString(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * Splits a show-order title built by parseString(list, "_"): money, time (epoch seconds),
     * service minutes, user name.
     */
    public static String[] splitString(String str) {
        return str.split("_", -1);
    }

    /**
     * The text after the last separator: ("tel=123", "=") gives "123". Without the separator the
     * whole string comes back.
     */
    public static String getLastwords(String str, String separator) {
        int index = str.lastIndexOf(separator);
        if (index < 0) {
            return str;
        }
        return str.substring(index + separator.length());
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
