/*
 * Checks the blueprint round trip through HealthUtils.encode and decode, refusal of damaged
 * blueprints, and CodecUtils string lists. Damaged blueprints are made by splitting a valid one
 * into its pieces with CodecUtils, replacing a single piece and re-encoding, so each case has
 * exactly one bad field.
 */
package com.hp.util.health;

import com.hp.util.codec.CodecUtils;
import com.hp.util.health.ServerHealth.Part;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class HealthUtilsTest {

    /**
     * WARNING and UNKNOWN give the blueprint two component entries and a non-normal aggregate.
     */
    private static ServerHealth sample() {
        ServerHealth h = new ServerHealth();
        h.setState(Part.DISK, State.WARNING);
        h.setState(Part.POWER, State.UNKNOWN);
        new StateAggregator().aggregate(h);
        return h;
    }

    @Test
    public void encodesAndDecodesAnEqualRecordOfTheSameClass() {
        ServerHealth h = sample();
        String blueprint = HealthUtils.encode(h);
        assertEquals(blueprint, h.toEncodedString());

        Health<Part> decoded = HealthUtils.decode(blueprint);
        // Decode is expected to rebuild the same subclass, not only an equal record.
        assertSame(ServerHealth.class, decoded.getClass());
        assertEquals(h, decoded);
        assertEquals(h.toDebugString(), decoded.toDebugString());

        ServerHealth empty = new ServerHealth();
        assertEquals(empty, HealthUtils.decode(empty.toEncodedString()));
    }

    @Test
    public void decodeRefusesMalformedBlueprints() {
        String blueprint = sample().toEncodedString();
        // Each case gives a piece index, its replacement, and the reason expected after the MHB
        // prefix and "("; piece 3 is itself an encoded list, so "0," yields an odd entry count.
        Object[][] cases = {
                {0, "hu2", "bad juju"},
                {1, "zz", "unmapped flavor code"},
                {2, "zz", "bad cat class code"},
                {3, "0,", "incomplete map entries"},
                {3, "zz,1,", "bad category constant code"},
                {3, "0,zz,", "bad state constant code"},
                {4, "zz", "bad aggregate state"},
                {5, "soon", "bad long timestamp"},
        };
        for (Object[] c : cases) {
            // Pieces are split anew for each case so earlier replacements don't carry over.
            List<String> pieces = Arrays.asList(CodecUtils.decodeStringArray(blueprint));
            pieces.set((Integer) c[0], (String) c[1]);
            assertRefused(CodecUtils.encodeStringList(pieces), HealthUtils.MHB + "(" + c[2]);
        }
        // Dropping the first piece or appending a seventh piece both change the piece count.
        assertRefused(blueprint.substring(blueprint.indexOf(',') + 1), HealthUtils.MHB + "(incorrect # pieces)");
        assertRefused(blueprint + "0,", HealthUtils.MHB + "(incorrect # pieces)");
        // A missing final terminator or trailing text leaves an unterminated string, and a leading
        // backslash is a bad escape; CodecUtils refuses these itself, so no MHB prefix is
        // expected.
        assertRefused(blueprint.substring(0, blueprint.length() - 1), "");
        assertRefused(blueprint + "0", "");
        assertRefused("\\hu1,0,0,,1,1,", "");

        // Null and blank input are expected to raise NullPointerException, not
        // IllegalArgumentException.
        for (String empty : new String[]{null, " "}) {
            try {
                HealthUtils.decode(empty);
                fail("decoded " + empty);
            } catch (NullPointerException expected) {
            }
        }
    }

    private static void assertRefused(String blueprint, String messageStart) {
        try {
            HealthUtils.decode(blueprint);
            fail("decoded " + blueprint);
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(messageStart));
        }
    }

    @Test
    public void stringListsRoundTripEmptyAndNestedStrings() {
        // The lists cover an empty list, empty strings, and strings holding terminators and
        // escapes.
        String[][] lists = {{}, {""}, {"", ""}, {"a,b\\", "\\,", ","}};
        for (String[] list : lists) {
            String nested = CodecUtils.encodeStringList(Arrays.asList(list));
            // Each encoded list is nested inside an outer list, e.g. {""} encodes as "," and is
            // written in the outer list as "\,,"; decoding the outer list must give it back
            // verbatim.
            String outer = CodecUtils.encodeStringList(Arrays.asList(nested, "", nested));
            String[] pieces = CodecUtils.decodeStringArray(outer);
            assertArrayEquals(new String[]{nested, "", nested}, pieces);
            assertArrayEquals(list, CodecUtils.decodeStringArray(pieces[2]));
        }
    }
}
