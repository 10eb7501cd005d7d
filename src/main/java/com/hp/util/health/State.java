package com.hp.util.health;

/**
 * Single criticality level granularity for leaf servicable unit and aggregate units. Order of declaration is meaningful: the
 * implicit {@link Comparable} implementation orders states from "least" to "most" significant.
 */
public enum State {
    /**
     * This sorts lowest; Health rejects it as an aggregate.
     */
    NOT_APPLICABLE,
    NORMAL,
    WARNING,
    CRITICAL,
    UNKNOWN
}
