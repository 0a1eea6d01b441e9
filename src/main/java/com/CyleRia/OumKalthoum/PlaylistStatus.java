/*
 * Lists the states of playlist loading, expanding and saving; because the names are stored,
 * renaming a constant breaks values saved earlier.
 */
package com.CyleRia.OumKalthoum;

/**
 * What a playlist manager last did. The constant names are stored in preferences and travel in
 * its broadcasts.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
