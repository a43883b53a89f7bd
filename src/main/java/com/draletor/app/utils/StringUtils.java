package com.draletor.app.utils;

/** Null/blank checks for strings from the server. */
public class StringUtils {
    /** True for null, "" and whitespace only. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** True when s has visible text and is not the literal "null". */
    public static boolean isNotNull(String s) {
        return !isEmpty(s) && !"null".equalsIgnoreCase(s.trim());
    }
}
