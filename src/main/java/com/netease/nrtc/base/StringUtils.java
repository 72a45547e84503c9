/*
 * Blank also counts whitespace-only strings, so "  " is blank but still not empty.
 */
package com.netease.nrtc.base;

/**
 * String checks; every method accepts null.
 */
public class StringUtils {

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
