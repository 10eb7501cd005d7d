package com.hp.util.codec;

/**
 * Creates {@link StringCodec codecs}.
 */
public class CodecFactory {

    /**
     * Creates a codec holding every constant name of an enumeration. Names are added in declaration order, so the same enum
     * always gets the same codes.
     *
     * @param enumClass enumeration whose constant names to hold.
     * @param <E> the enum type.
     * @return codec of the constant names.
     */
    public static <E extends Enum<E>> StringCodec createCodecForEnumNames(Class<E> enumClass) {
        EntropicStringCodec codec = new EntropicStringCodec();
        for (E constant : enumClass.getEnumConstants()) {
            codec.add(constant.name());
        }
        return codec;
    }

    /**
     * @return a new, empty codec, to which class names are added as they become known.
     */
    public static EntropicStringCodec createEntropicCodecForClassNames() {
        return new EntropicStringCodec();
    }
}
