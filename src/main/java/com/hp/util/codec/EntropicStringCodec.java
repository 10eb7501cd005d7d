package com.hp.util.codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A codec that grows as strings are added: each new string gets the next short code (base 36: "0", "1", ... "z", "10",
 * ...), so the codes depend on the order of the adds.
 */
public class EntropicStringCodec implements StringCodec, Encodable {

    /** string to code, in the order of the adds, which is code order */
    private final Map<String, String> codes = new LinkedHashMap<String, String>();
    private final Map<String, String> strings = new HashMap<String, String>();

    /**
     * Adds a string under the next code; a string held already keeps its code.
     *
     * @param s string to add.
     */
    public void add(String s) {
        if (!codes.containsKey(s)) {
            String code = Integer.toString(codes.size(), Character.MAX_RADIX);
            codes.put(s, code);
            strings.put(code, s);
        }
    }

    @Override
    public String encode(String s) {
        return codes.get(s);
    }

    @Override
    public String decode(String code) {
        return strings.get(code);
    }

    /**
     * @return the held strings in code order; {@link #restore(String)} takes it back.
     */
    @Override
    public String toEncodedString() {
        return CodecUtils.encodeStringList(new ArrayList<String>(codes.keySet()));
    }

    /**
     * Replaces all mappings with those of an {@link #toEncodedString() encoded} codec.
     *
     * @param encoded from {@link #toEncodedString()}.
     */
    public void restore(String encoded) {
        String[] restored = CodecUtils.decodeStringArray(encoded);
        codes.clear();
        strings.clear();
        for (String s : restored) {
            add(s);
        }
    }
}
