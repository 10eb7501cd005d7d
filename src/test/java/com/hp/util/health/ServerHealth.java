package com.hp.util.health;

/**
 * A caller's Health subclass for the tests. Its categories print in lower case, so that a constant's name and its string
 * differ.
 */
public class ServerHealth extends Health<ServerHealth.Part> {

    public enum Part {
        DISK, FAN, POWER;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    @Override
    protected Class<Part> getCategoryEnumClass() {
        return Part.class;
    }
}
