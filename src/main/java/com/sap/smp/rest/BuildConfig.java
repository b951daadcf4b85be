package com.sap.smp.rest;

/**
 * Simple flag to switch debugging on/off.
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
