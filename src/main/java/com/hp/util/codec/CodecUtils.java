package com.hp.util.codec;

import java.util.ArrayList;
import java.util.List;

/**
 * Encodes a list of strings as one string, and back. Each string is written with its {@link #ESCAPE escapes} and
 * {@link #TERMINATOR ended}, so empty strings, an empty list, and strings that are themselves encoded lists all survive.
 */
public class CodecUtils {

    private static final char TERMINATOR = ',';
    private static final char ESCAPE = '\\';

    /**
     * @param list of strings, none {@code null}.
     * @return the list as one string, e.g. {@code ["a,b", ""]} as {@code "a\,b,,"}.
     */
    public static String encodeStringList(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == TERMINATOR || c == ESCAPE) {
                    sb.append(ESCAPE);
                }
                sb.append(c);
            }
            sb.append(TERMINATOR);
        }
        return sb.toString();
    }

    /**
     * @param encoded from {@link #encodeStringList(List)}.
     * @return the strings of the list.
     * @throws IllegalArgumentException when {@code encoded} has a bad escape or ends inside a string.
     */
    public static String[] decodeStringArray(String encoded) {
        List<String> list = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        boolean open = false;
        for (int i = 0; i < encoded.length(); i++) {
            char c = encoded.charAt(i);
            if (c == TERMINATOR) {
                list.add(sb.toString());
                sb.setLength(0);
                open = false;
                continue;
            }
            if (c == ESCAPE) {
                // Only a terminator or an escape is ever escaped.
                c = ++i < encoded.length() ? encoded.charAt(i) : 0;
                if (c != TERMINATOR && c != ESCAPE) {
                    throw new IllegalArgumentException("bad escape at " + (i - 1) + ": " + encoded);
                }
            }
            sb.append(c);
            open = true;
        }
        if (open) {
            throw new IllegalArgumentException("unterminated string: " + encoded);
        }
        return list.toArray(new String[list.size()]);
    }
}
