package com.prirara.ad.sdk.annotation;

/**
 * How often a qualifier holds for a value.
 */
public enum NullWhen {

    /**
     * The qualifier always holds.
     */
    ALWAYS,

    /**
     * It is not known whether the qualifier holds.
     */
    UNKNOWN,

    /**
     * The qualifier may or may not hold.
     */
    MAYBE,

    /**
     * The qualifier never holds.
     */
    NEVER
}
