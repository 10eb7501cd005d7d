package com.hp.util.codec;

/**
 * Something that encodes itself as a single string.
 */
public interface Encodable {

    /**
     * Encode this instance as a single string.
     *
     * @return encoded form.
     */
    String toEncodedString();
}
