package com.hp.util.codec;

/**
 * Maps each string it holds to a short code, and back.
 */
public interface StringCodec {

    /**
     * @param s string to encode.
     * @return its code, or {@code null} when this codec does not hold {@code s}.
     */
    String encode(String s);

    /**
     * @param code to decode.
     * @return the string held under that code, or {@code null} when this codec holds no such code.
     */
    String decode(String code);
}
