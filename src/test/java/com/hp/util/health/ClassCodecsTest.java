package com.hp.util.health;

import org.junit.Test;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ClassCodecsTest {

    /** A second Health class, with categories of its own. */
    public static class RackHealth extends Health<RackHealth.Slot> {

        public enum Slot { TOP, BOTTOM }

        @Override
        protected Class<Slot> getCategoryEnumClass() {
            return Slot.class;
        }
    }

    /** The part of each JVM, run in a class loader of its own, which has its own codecs as another JVM would. */
    public static class Jvm {

        /** Registers ServerHealth, then RackHealth; returns a ServerHealth blueprint, the memento and the record. */
        public static String[] first() {
            ServerHealth h = new ServerHealth();
            new RackHealth();
            h.setState(ServerHealth.Part.FAN, State.WARNING);
            new StateAggregator().aggregate(h);
            return new String[]{h.toEncodedString(), HealthUtils.preserveClassCodecs(), describe(h)};
        }

        /** Registers RackHealth, then ServerHealth, restores the memento and decodes the blueprint. */
        public static String second(String blueprint, String memento) {
            new RackHealth();
            new ServerHealth();
            HealthUtils.restoreClassCodecs(memento);
            return describe(HealthUtils.decode(blueprint));
        }

        private static String describe(Health<?> h) {
            return h.getClass().getName() + "@" + h.getTimestamp() + h.toDebugString();
        }
    }

    @Test
    public void restoredCodecsDecodeTheBlueprintsOfAnotherJvm() throws Exception {
        String[] first = (String[]) inNewJvm("first");
        assertEquals(first[2], inNewJvm("second", first[0], first[1]));
    }

    private static Object inNewJvm(String method, String... args) throws Exception {
        URL[] classPath = {
                Health.class.getProtectionDomain().getCodeSource().getLocation(),
                ClassCodecsTest.class.getProtectionDomain().getCodeSource().getLocation()};
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        try (URLClassLoader jvm = new URLClassLoader(classPath, null)) {
            return jvm.loadClass(Jvm.class.getName()).getMethod(method, types).invoke(null, (Object[]) args);
        }
    }
}
