/*
 * Checks how a Health record keeps per-category states, how StateAggregator sets its aggregate,
 * and how records print, order and compare. Each test builds fresh ServerHealth records, sets
 * states by category, runs an aggregator where an aggregate is needed, then asserts on the result.
 */
package com.hp.util.health;

import com.hp.util.health.ServerHealth.Part;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class HealthTest {

    @Test
    public void recordsStatesAndNeverStoresNormal() {
        ServerHealth h = new ServerHealth();
        h.setState(Part.DISK, State.WARNING);
        assertEquals(State.WARNING, h.getState(Part.DISK));
        assertEquals(State.NORMAL, h.getState(Part.FAN));

        h.setState(Part.DISK, State.NORMAL);
        assertEquals(State.NORMAL, h.getState(Part.DISK));
        // Setting DISK back to NORMAL is expected to drop its entry rather than store NORMAL, so
        // the component map ends empty.
        assertTrue(h.getComponents().isEmpty());
    }

    @Test
    public void defaultAggregateIsTheMostSevereStateOrNormal() {
        ServerHealth h = new ServerHealth();
        // Before any aggregate call the aggregate is UNKNOWN; aggregating a record with no
        // components gives NORMAL.
        assertEquals(State.UNKNOWN, h.getAggregateState());
        new StateAggregator().aggregate(h);
        assertEquals(State.NORMAL, h.getAggregateState());

        // With NOT_APPLICABLE, CRITICAL and WARNING stored, the default algorithm is expected to
        // pick CRITICAL.
        h.setState(Part.DISK, State.NOT_APPLICABLE);
        h.setState(Part.FAN, State.CRITICAL);
        h.setState(Part.POWER, State.WARNING);
        new StateAggregator().aggregate(h);
        assertEquals(State.CRITICAL, h.getAggregateState());
    }

    @Test
    public void callersAlgorithmDecidesButMayNotReturnNullOrNotApplicable() {
        ServerHealth h = new ServerHealth();
        new StateAggregator(fixed(State.WARNING)).aggregate(h);
        assertEquals(State.WARNING, h.getAggregateState());

        // A null result is expected to raise NullPointerException, and NOT_APPLICABLE an
        // IllegalArgumentException.
        try {
            new StateAggregator(fixed(null)).aggregate(h);
            fail("null aggregate accepted");
        } catch (NullPointerException expected) {
        }
        try {
            new StateAggregator(fixed(State.NOT_APPLICABLE)).aggregate(h);
            fail("NOT_APPLICABLE aggregate accepted");
        } catch (IllegalArgumentException expected) {
        }
        // Both refused results leave the WARNING set by the first aggregate in place.
        assertEquals(State.WARNING, h.getAggregateState());
    }

    /**
     * The returned algorithm ignores the map, so only the aggregator's own checks on the result
     * decide the outcome.
     */
    private static StateAggregator.Algorithm fixed(final State result) {
        return new StateAggregator.Algorithm() {
            @Override
            public <C extends Enum<C>> State compute(Map<C, State> map) {
                return result;
            }
        };
    }

    @Test
    public void describesRecord() {
        ServerHealth h = new ServerHealth();
        h.setState(Part.FAN, State.CRITICAL);
        new StateAggregator().aggregate(h);

        // "#comps=1" counts only the stored FAN entry.
        assertTrue(h.toString(), h.toString().startsWith("[ServerHealth: #comps=1, aggState=CRITICAL, ts="));
        String debug = h.toDebugString();
        assertTrue(debug, debug.startsWith(h.toString()));
        // Categories print through Part.toString, hence lower case; DISK appears as NORMAL
        // although nothing is stored for it.
        assertTrue(debug, debug.contains("  fan --> CRITICAL"));
        assertTrue(debug, debug.contains("  disk --> NORMAL"));
    }

    @Test
    public void ordersOnAggregateAndComparesTimestampStateAndComponents() {
        ServerHealth warning = new ServerHealth();
        warning.setState(Part.DISK, State.WARNING);
        new StateAggregator().aggregate(warning);
        ServerHealth unknown = new ServerHealth();
        // A WARNING aggregate sorts before an UNKNOWN one, in both directions.
        assertTrue(warning.compareTo(unknown) < 0);
        assertTrue(unknown.compareTo(warning) > 0);

        ServerHealth twin = new ServerHealth();
        twin.setState(Part.DISK, State.WARNING);
        new StateAggregator().aggregate(twin);
        // The timestamp is copied because equality includes it, as the last assertion shows.
        twin.setTimestamp(warning.getTimestamp());
        assertEquals(warning, twin);
        assertEquals(warning.hashCode(), twin.hashCode());
        assertEquals(0, warning.compareTo(twin));

        twin.setState(Part.FAN, State.WARNING);
        assertNotEquals(warning, twin);
        // FAN is reset to NORMAL so that only the timestamp differs at the final check.
        twin.setState(Part.FAN, State.NORMAL);
        twin.setTimestamp(warning.getTimestamp() + 1);
        assertNotEquals(warning, twin);
    }
}
