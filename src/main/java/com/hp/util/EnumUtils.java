package com.hp.util;

/**
 * Enum helpers.
 */
public class EnumUtils {

    /**
     * Finds an enum constant by its {@link Enum#name() name}.
     *
     * @param enumClass enumeration to search.
     * @param name of the constant, may be {@code null}.
     * @param <E> the enum type.
     * @return the constant, or {@code null} when {@code name} is {@code null} or names no constant.
     */
    public static <E extends Enum<E>> E getEnumByName(Class<E> enumClass, String name) {
        for (E constant : enumClass.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return constant;
            }
        }
        return null;
    }
}
