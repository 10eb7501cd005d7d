package com.hp.util;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * This platform's line end.
     */
    public static final String EOL = System.getProperty("line.separator");

    /**
     * Trims a string, treating blank as absent.
     *
     * @param s string to trim, may be {@code null}.
     * @return the trimmed string, or {@code null} when {@code s} is {@code null} or blank.
     */
    public static String trimmedEmptyIsNull(String s) {
        if (s == null) {
            return null;
        }
        String trimmed = s.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
}
