package com.hp.util.health;

import java.util.Map;

/**
 * Utility class wrapping the {@link State}-oriented aggregation algorithm. The default implementation is to simply take the
 * {@link State#compareTo(Enum) most severe} of the leaf category areas.
 */
public class StateAggregator {

    /**
     * Supports a run-time state aggregation algorithm. Implementors must adhere to this method's contract.
     */
    public static interface Algorithm {

        /**
         * Produces a higher-level State value (e.g. aggregate) based on all lower-level values.
         *
         * @param map of operation-specific item to its associated state.
         * @param <C> the enum type of the keys.
         * @return higher-level state (aggregate). Returning {@code null} or {@link State#NOT_APPLICABLE} is not allowed; it will
         * cause a runtime exception when the result is stored.
         */
        public <C extends Enum<C>> State compute(Map<C, State> map);
    }

    private final Algorithm algorithm;

    /**
     * Default impl: takes {@link State} with max {@link Comparable} value, or {@link State#NORMAL} when there are no components.
     */
    public StateAggregator() {
        this.algorithm = new DefaultAlgorithm();
    }

    /**
     * Allows for a custom algorithm.
     *
     * @param algorithm to use to aggregate state.
     */
    public StateAggregator(Algorithm algorithm) {
        // The algorithm is not checked here; a null one fails on the first aggregate call.
        this.algorithm = algorithm;
    }

    /**
     * Computes the aggregate state from the health's components using the configured algorithm and stores it in the health.
     *
     * @param health record to use inputs and store outputs.
     * @param <C> the enum type of the status categories being managed.
     */
    public final <C extends Enum<C>> void aggregate(Health<C> health) {
        // This is a read-only view, so an algorithm cannot alter the components it reads.
        Map<C, State> map = health.getComponents();
        State state = algorithm.compute(map);
        // A null or NOT_APPLICABLE result throws here. Any other result also refreshes the
        // health's timestamp.
        health.setAggregateState(state);
    }

    private static class DefaultAlgorithm implements Algorithm {

        @Override
        public <C extends Enum<C>> State compute(Map<C, State> map) {
            // Starting at NORMAL makes an empty map yield NORMAL and keeps NOT_APPLICABLE
            // components from pulling the result lower. For example, {WARNING, CRITICAL} gives
            // CRITICAL, and any UNKNOWN wins.
            State aggState = State.NORMAL;
            for (State s : map.values()) {
                if (s.compareTo(aggState) > 0) {
                    aggState = s;
                }
            }
            return aggState;
        }
    }
}
