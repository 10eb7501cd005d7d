package com.hp.util.health;

import com.hp.util.StringUtils;
import com.hp.util.codec.Encodable;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Aggregates the health of one or more components into a single state containing enhanced information about those components.
 * The {@link #getAggregateState() aggregate state} itself is determined by a {@link State}-based algorithm, such as the one
 * supplied to a {@link StateAggregator}.
 *
 * <p>
 * Health information {@link HealthUtils#encode(Health) encodes} as a single string, which can be
 * {@link HealthUtils#decode(String) decoded} back into an equivalent instance.</p>
 *
 * @param <C> the leaf-node status category enumeration.
 * @see StateAggregator
 */
public abstract class Health<C extends Enum<C>> implements Comparable<Health<C>>, Encodable {

    private long timestamp;

    private State aggregateState;

    private Map<C, State> components;

    /**
     * Creates a new {@code Health} instance and {@link HealthUtils#register(Health) registers} this concrete subclass
     * against the encoding universe.
     */
    protected Health() {
        // Every instance starts stamped with its creation time and UNKNOWN, the most severe state,
        // until an aggregator or decode sets a real aggregate.
        setTimestamp();
        aggregateState = State.UNKNOWN;
        // A TreeMap keyed by an enum iterates in declaration order, so equal component maps always
        // encode to the same entry sequence.
        components = new TreeMap<C, State>();
        // Registration happens on construction, so a subclass's codes exist, and its blueprints
        // decode, only once one instance has been built in this JVM.
        HealthUtils.register(this);
    }

    /**
     * Retrieve the time of last significant activity upon this health instance. Set at creation and updated on changes to the
     * aggregate state.
     *
     * @return time, in ms, of last update to this health instance, suitable for use with {@link Date#Date(long)}.
     */
    public long getTimestamp() {
        return timestamp;
    }

    private void setTimestamp() {
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Decode calls this after setAggregateState, which has just restamped the instance with the
     * current time.
     */
    void setTimestamp(long ts) {
        this.timestamp = ts;
    }

    /**
     * Retrieve aggregated state.
     *
     * @return aggregated health state.
     */
    public State getAggregateState() {
        return aggregateState;
    }

    /**
     * Update health state.
     *
     * @param aggregateState aggregated from leaf-node components or manually.
     */
    void setAggregateState(State aggregateState) {
        // This is the only place the aggregate changes: null and NOT_APPLICABLE are refused, and
        // every accepted call refreshes the timestamp, even when the state is unchanged.
        if (aggregateState == null) {
            throw new NullPointerException("aggregate state cannot be null");
        }
        if (aggregateState == State.NOT_APPLICABLE) {
            throw new IllegalArgumentException("aggregate state cannot be NOT_APPLICABLE");
        }
        this.aggregateState = aggregateState;
        setTimestamp();
    }

    /**
     * This is a read-only live view; mutate only through setState.
     */
    Map<C, State> getComponents() {
        return Collections.unmodifiableMap(components);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        sb.append(getClass().getSimpleName());
        sb.append(": #comps=").append(components.size());
        sb.append(", aggState=").append(aggregateState);
        sb.append(", ts=").append(new Date(timestamp));
        sb.append("]");
        return sb.toString();
    }

    /**
     * Builds debug string, including all known component categories. Components that do not replace
     * {@link #setState(Enum, State) a default state} will return that default state via {@code getState}.
     *
     * @return string containing health mapped by category.
     */
    public String toDebugString() {
        StringBuilder sb = new StringBuilder(toString()).append(StringUtils.EOL);
        // This walks every declared constant, not just the stored ones, so unset categories print
        // as NORMAL.
        for (C cat : getCategoryEnumClass().getEnumConstants()) {
            sb.append("  ").append(cat).append(" --> ").append(getState(cat)).append(StringUtils.EOL);
        }
        sb.append("---").append(StringUtils.EOL);
        return sb.toString();
    }

    /**
     * Updates health for a single leaf category. When the state is {@link State#NORMAL} the mapping itself is <i>removed</i>;
     * subsequent calls to {@link #getState(Enum)} will return the default state of {@code NORMAL} for that category.
     *
     * @param category to update.
     * @param state of category to record.
     */
    public void setState(C category, State state) {
        if (category == null) {
            throw new NullPointerException("category cannot be null");
        }
        if (state == null) {
            throw new NullPointerException("state cannot be null");
        }
        // NORMAL is never stored, so the map holds only non-NORMAL entries. A category set to
        // NORMAL compares equal to, and encodes the same as, one never set.
        if (state == State.NORMAL) {
            components.remove(category);
        } else {
            components.put(category, state);
        }
    }

    /**
     * Retrieve the current status associated with a single leaf category.
     *
     * @param category of interest.
     * @return recorded state. When nothing has been previously recorded, the default of {@link State#NORMAL} is returned.
     */
    public State getState(C category) {
        if (category == null) {
            throw new NullPointerException("category cannot be null");
        }
        State s = components.get(category);
        if (s == null) {
            return State.NORMAL;
        }
        return s;
    }

    /**
     * <p>
     * Compares on aggregate {@link State state} only. States are ordered as declared:
     * {@code NOT_APPLICABLE < NORMAL < WARNING < CRITICAL < UNKNOWN}. Timestamps and components are not considered, so this
     * ordering is not consistent with {@link #equals(Object)}.</p>
     * <p>
     * This method will NPE when {@code o} is {@code null}.</p>
     *
     * @param o the other health instance
     * @return negative, zero or positive per {@link Comparable} javadoc
     */
    @Override
    public int compareTo(Health<C> o) {
        // Enum order is the declaration order in State, and a null argument throws
        // NullPointerException.
        return aggregateState.compareTo(o.aggregateState);
    }

    /**
     * Encode this health state as a single string.
     *
     * @return blueprint.
     */
    public String toEncodedString() {
        return HealthUtils.encode(this);
    }

    /**
     * Supplies the category enumeration class. Hint: implementations will probably look like: {@code return YourCategory.class;}.
     *
     * @return category class.
     */
    protected abstract Class<C> getCategoryEnumClass();

    /**
     * {@inheritDoc}
     *
     * <p>
     * Compares timestamp, state, and components.</p>
     */
    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any Health subclass can match; the category enum class is not compared.
        if (!(o instanceof Health)) {
            return false;
        }

        Health<?> health = (Health<?>) o;

        // The timestamp takes part in equality, so two instances built milliseconds apart with
        // identical states differ. Decode restores the timestamp so a round trip is equal.
        if (timestamp != health.timestamp) {
            return false;
        }
        if (aggregateState != health.aggregateState) {
            return false;
        }
        if (!components.equals(health.components)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into an int by XORing its high and low halves.
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + aggregateState.hashCode();
        result = 31 * result + components.hashCode();
        return result;
    }
}
