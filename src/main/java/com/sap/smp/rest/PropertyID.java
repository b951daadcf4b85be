package com.sap.smp.rest;

/** The PropertyID class defines the static final fields for configuring tracing of the request execution. */
public class PropertyID {

    /**
     * No tracing.
     */
    public final static int TrcLvl_NONE = Integer.MIN_VALUE;

    /**
     * Low trace level.
     */
    public final static int TrcLvl_LOW = 0;

    /**
     * Medium trace level.
     */
    public final static int TrcLvl_MEDIUM = 2697;

    /**
     * High trace level.
     */
    public final static int TrcLvl_HIGH = 3487;
}
