package com.hp.util.health;

import com.hp.util.EnumUtils;
import com.hp.util.StringUtils;
import com.hp.util.codec.CodecFactory;
import com.hp.util.codec.CodecUtils;
import com.hp.util.codec.EntropicStringCodec;
import com.hp.util.codec.StringCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for {@link Health} classes.
 */
public class HealthUtils {

    private static final StringCodec STATE_CODEC = CodecFactory.createCodecForEnumNames(State.class);
    /**
     * Holds each concrete Health class once; register synchronizes on it while filling all lookup
     * tables, and encode and decode while reading them.
     */
    private static final Set<Class<? extends Health<?>>> REGISTERED = new HashSet<Class<? extends Health<?>>>();

    /**
     * Health class names and category class names get separate codecs, so a code from one table
     * means nothing in the other.
     */
    private static final EntropicStringCodec HEALTH_CLASS_CODEC = CodecFactory.createEntropicCodecForClassNames();
    private static final EntropicStringCodec CAT_CLASS_CODEC = CodecFactory.createEntropicCodecForClassNames();

    /** map a health class code to the health class itself; init'd at registration time */
    private static final Map<String, Class<? extends Health<?>>> LOOKUP_HEALTH_CLASS_FROM_CODE = new HashMap<String, Class<? extends Health<?>>>();
    /** map a category enum class to the freshly-minted constant codec; init'd at registration time */
    private static final Map<Class<? extends Enum<?>>, StringCodec> LOOKUP_CAT_CONSTANTS_CODEC_FROM_CLASS = new HashMap<Class<? extends Enum<?>>, StringCodec>();
    /** map an enum class code to the freshly-minted constant codec; init'd at registration time */
    private static final Map<String, StringCodec> LOOKUP_CAT_CONSTANTS_CODEC_FROM_CODE = new HashMap<String, StringCodec>();

    /**
     * This is always the first piece of a blueprint; decode rejects anything else.
     */
    static final String MAGIC_TAG = "hu1";

    /**
     * Prefixes every decode failure message.
     */
    static final String MHB = "Malformed Health Blueprint: ";

    /**
     * Registers <em>with the encoding subsystem</em>. Application developers need not worry about this detail, as this
     * operation is done for you when {@link Health#Health() any concrete Health instance is created}. Each concrete subclass
     * is registered only once.
     *
     * @param sample instance to register, used to sniff out component category type. Cannot be {@code null}, and its category
     * enumeration class cannot be {@code null}.
     */
    static <C extends Enum<C>> void register(Health<C> sample) {

        if (sample == null) {
            throw new NullPointerException("Sample cannot be null");
        }

        // This is the runtime subclass, so each subclass registers separately even when several
        // share one category enum.
        Class<? extends Health<C>> healthClass = (Class<? extends Health<C>>) sample.getClass();

        synchronized (REGISTERED) {
            // Later instances of an already registered class stop here after one set lookup.
            if (REGISTERED.contains(healthClass)) {
                return;
            }
            REGISTERED.add(healthClass);

            Class<C> categoryEnumClass = sample.getCategoryEnumClass(); // e.g. FakeCategory
            if (categoryEnumClass == null) {
                throw new NullPointerException("Category enumeration class cannot be null");
            }

            // build out health class tables

            String hcName = healthClass.getName();
            HEALTH_CLASS_CODEC.add(hcName);
            String flavorCode = HEALTH_CLASS_CODEC.encode(hcName);
            // The flavor code obtained here is the key decode uses to find the class to
            // instantiate.
            LOOKUP_HEALTH_CLASS_FROM_CODE.put(flavorCode, healthClass);

            // build out cat class tables (really just two)

            String cecName = categoryEnumClass.getName();
            CAT_CLASS_CODEC.add(cecName);
            // The same codec instance goes into both tables: keyed by enum class for encoding, and
            // by class code for decoding.
            StringCodec catCodec = CodecFactory.createCodecForEnumNames(categoryEnumClass);
            LOOKUP_CAT_CONSTANTS_CODEC_FROM_CLASS.put(categoryEnumClass, catCodec);
            String catClassCode = CAT_CLASS_CODEC.encode(cecName);
            LOOKUP_CAT_CONSTANTS_CODEC_FROM_CODE.put(catClassCode, catCodec);
        }
    }

    /**
     * Preserves the class codes of this JVM, which depend on the order in which its Health classes registered, so that
     * another JVM can {@link #restoreClassCodecs(String) restore} them and decode this JVM's blueprints.
     *
     * @return memento holding the health class and category class codecs.
     */
    public static String preserveClassCodecs() {
        synchronized (REGISTERED) {
            List<String> codecs = new ArrayList<String>();
            codecs.add(HEALTH_CLASS_CODEC.toEncodedString());
            codecs.add(CAT_CLASS_CODEC.toEncodedString());
            return CodecUtils.encodeStringList(codecs);
        }
    }

    /**
     * Makes the class codecs use the codes of a {@link #preserveClassCodecs() preserved} memento from then on, so that
     * blueprints of the JVM that preserved it decode here. Classes registered before or after this call get the codes that
     * the memento holds for their names; others get the next free codes.
     *
     * @param memento from {@link #preserveClassCodecs()}.
     */
    public static void restoreClassCodecs(String memento) {
        String[] codecs = CodecUtils.decodeStringArray(memento);
        if (codecs.length != 2) {
            throw new IllegalArgumentException("Malformed class codecs memento: " + memento);
        }
        synchronized (REGISTERED) {
            HEALTH_CLASS_CODEC.restore(codecs[0]);
            CAT_CLASS_CODEC.restore(codecs[1]);

            // Classes registered already are filed again under their restored codes.
            LOOKUP_HEALTH_CLASS_FROM_CODE.clear();
            for (Class<? extends Health<?>> healthClass : REGISTERED) {
                HEALTH_CLASS_CODEC.add(healthClass.getName());
                LOOKUP_HEALTH_CLASS_FROM_CODE.put(HEALTH_CLASS_CODEC.encode(healthClass.getName()), healthClass);
            }
            LOOKUP_CAT_CONSTANTS_CODEC_FROM_CODE.clear();
            for (Map.Entry<Class<? extends Enum<?>>, StringCodec> entry : LOOKUP_CAT_CONSTANTS_CODEC_FROM_CLASS.entrySet()) {
                CAT_CLASS_CODEC.add(entry.getKey().getName());
                LOOKUP_CAT_CONSTANTS_CODEC_FROM_CODE.put(CAT_CLASS_CODEC.encode(entry.getKey().getName()), entry.getValue());
            }
        }
    }

    /**
     * Encode several elements into a single string.
     *
     * @param health to encode into single compact string.
     * @param <C> leaf-level enum category type containing all monitored statuses.
     * @return blueprint.
     */
    public static <C extends Enum<C>> String encode(Health<C> health) {
        // The fixed order is tag, flavor, category class, component map, aggregate, timestamp;
        // decode reads them by position and requires exactly six.
        List<String> pieces = new ArrayList<String>();

        pieces.add(MAGIC_TAG);

        synchronized (REGISTERED) {
            String encFlavor = encodeFlavor(health);
            pieces.add(encFlavor);

            String encCatClass = encodeCategory(health.getCategoryEnumClass());
            pieces.add(encCatClass);

            String encMap = encodeComponentsMap(health);
            pieces.add(encMap);
        }

        String encAgg = encodeState(health.getAggregateState());
        pieces.add(encAgg);

        // This is a plain decimal millisecond count, e.g. 1247283947, read back with Long.valueOf.
        String encTs = Long.toString(health.getTimestamp()); // no encoding needed
        pieces.add(encTs);

        return CodecUtils.encodeStringList(pieces);
    }

    private static String encodeFlavor(Health<? extends Enum<?>> health) {
        Class<?> healthClass = health.getClass();
        String plainHealthClassName = healthClass.getName(); // e.g. com.hp.icecream.fivestarice.RainbowIceHealth
        String encHealthClass = HEALTH_CLASS_CODEC.encode(plainHealthClassName); // e.g. "91"
        // Note that this works for {RainbowIceHealth, RainbowIceHealthSubclass, ChocolateIceHealth, etc.}
        return encHealthClass;
    }

    private static String encodeCategory(Class<? extends Enum<?>> catClass) {
        String plainCatClassName = catClass.getName(); // e.g. com.hp.icecream.fivestarice.RainbowIceCategory
        String encCatClass = CAT_CLASS_CODEC.encode(plainCatClassName); // e.g. "203"
        return encCatClass;
    }

    private static String encodeComponentsMap(Health<? extends Enum<?>> health) {
        Class<? extends Enum<?>> catClass = health.getCategoryEnumClass();
        // This is always present, because the health instance registered its enum class when it
        // was constructed.
        StringCodec catConstantsCodec = LOOKUP_CAT_CONSTANTS_CODEC_FROM_CLASS.get(catClass);
        Map<? extends Enum<?>, State> map = health.getComponents();
        List<String> entries = new ArrayList<String>(map.size());

        // Only non-NORMAL categories are stored, so k stored entries yield a list of 2k strings.
        for (Map.Entry<? extends Enum<?>, State> entry : map.entrySet()) {
            Enum<?> category = entry.getKey();
            State state = entry.getValue();

            String fullConstName = category.name();
            String encCatConst = catConstantsCodec.encode(fullConstName);
            entries.add(encCatConst);

            String encState = encodeState(state);
            entries.add(encState);
        }
        // entries alternate: category code, state code
        return CodecUtils.encodeStringList(entries);
    }

    private static String encodeState(State state) {
        String fullConstName = state.toString(); // e.g. "NOT_APPLICABLE"
        return STATE_CODEC.encode(fullConstName); // e.g. "QnxvODpRaDIzF0BWh5qnRcS7"
    }

    /**
     * Decodes a health instance from its previous {@link #encode(Health) encoded} representation.
     *
     * @param blueprint previously emitted from encode method.
     * @return blueprint converted to a health instance. Concrete class, components, aggregate state and timestamp will match
     * those at encoding time.
     */
    public static <C extends Enum<C>> Health<C> decode(String blueprint) {

        if (StringUtils.trimmedEmptyIsNull(blueprint) == null) {
            throw new NullPointerException("blueprint cannot be null or empty");
        }

        String[] pieces = CodecUtils.decodeStringArray(blueprint);
        // Anything other than the six pieces written by encode is rejected before any piece is
        // interpreted.
        if (pieces.length != 6) {
            throw panic(blueprint, "incorrect # pieces");
        }

        String tag = pieces[0];          // "hu1"
        String flavorCode = pieces[1];   // "93"
        String catClassCode = pieces[2]; // "202"
        String encMap = pieces[3];       // "40,103,n,117,>"
        String encAgg = pieces[4];       // "QnxvODpRaDIzF0BWh5qnRcS7"
        String encTs = pieces[5];        // "1247283947"

        if (!MAGIC_TAG.equals(tag)) {
            throw panic(tag, "bad juju");
        }

        // Unknown codes throw inside the call rather than return null. Construction needs an
        // accessible no-arg constructor and re-enters register, which returns early.
        Health<C> health = createHealthFromFlavorCode(flavorCode);
        if (health == null) {
            throw panic(flavorCode, "bad flavor code");
        }

        StringCodec constCodec;
        synchronized (REGISTERED) {
            constCodec = LOOKUP_CAT_CONSTANTS_CODEC_FROM_CODE.get(catClassCode);
        }
        if (constCodec == null) {
            throw panic(catClassCode, "bad cat class code");
        }

        // The components are restored first, because setState leaves the timestamp alone.
        rebuildMap(health, constCodec, encMap);

        State agg = decodeState(encAgg);
        if (agg == null) {
            throw panic(encAgg, "bad aggregate state");
        }
        // Setting the aggregate restamps with the current time, so the timestamp must be restored
        // after it.
        health.setAggregateState(agg);

        long ts;
        try {
            ts = Long.valueOf(encTs);
        } catch (NumberFormatException e) {
            throw panic(encTs, "bad long timestamp");
        }
        health.setTimestamp(ts);

        return health;
    }

    private static <C extends Enum<C>> void rebuildMap(Health<C> health, StringCodec catConstantCodec, String encMap) {
        String[] encEntries = CodecUtils.decodeStringArray(encMap);
        int n = encEntries.length;

        // Entries come in category, state pairs; an odd count means a pair is cut short.
        if (n % 2 != 0) {
            throw panic(encMap, "incomplete map entries (not % 2)");
        }

        for (int i = 0; i < n; i += 2) {
            String encCatConst = encEntries[i];
            String encStateConst = encEntries[i + 1];

            String fullConstName = catConstantCodec.decode(encCatConst);

            // The constant is resolved against the new instance's own enum class, not the class
            // named by the category code.
            C cat = EnumUtils.getEnumByName(health.getCategoryEnumClass(), fullConstName);
            if (cat == null) {
                throw panic(encCatConst, "bad category constant code");
            }

            State state = decodeState(encStateConst);
            if (state == null) {
                throw panic(encStateConst, "bad state constant code");
            }

            // setState drops NORMAL pairs again, keeping the map free of NORMAL entries.
            health.setState(cat, state);
        }
    }

    private static State decodeState(String encStateConst) {
        String fullConstName = STATE_CODEC.decode(encStateConst);
        return EnumUtils.getEnumByName(State.class, fullConstName);
    }

    @SuppressWarnings("unchecked")
    private static <C extends Enum<C>> Health<C> createHealthFromFlavorCode(String flavorCode) {
        Class<? extends Health<?>> healthClass;
        synchronized (REGISTERED) {
            healthClass = LOOKUP_HEALTH_CLASS_FROM_CODE.get(flavorCode);
        }
        if (healthClass == null) {
            throw panic(flavorCode, "unmapped flavor code");
        }

        try {
            return (Health<C>) healthClass.newInstance();
        } catch (ClassCastException e) {
            throw panic(healthClass.getName(), "not a Health subclass");
        } catch (InstantiationException e) {
            throw panic(e.getMessage(), "instantiation");
        } catch (IllegalAccessException e) {
            throw panic(e.getMessage(), "illegal access");
        }
    }

    /**
     * This returns rather than throws, so call sites write "throw panic(...)" and the compiler
     * sees the branch end. For example, panic("abc", "bad juju") gives "Malformed Health
     * Blueprint: (bad juju): abc".
     */
    private static IllegalArgumentException panic(String original, String msg) {
        return new IllegalArgumentException(MHB + "(" + msg + "): " + original);
    }

}
