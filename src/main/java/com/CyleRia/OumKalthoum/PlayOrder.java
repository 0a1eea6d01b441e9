/*
 * Renaming a constant would leave saved preferences holding a name that no longer matches any
 * constant.
 */
package com.CyleRia.OumKalthoum;

/**
 * The order in which a playlist plays its tracks. The constant names are stored in preferences.
 */
public enum PlayOrder {
    SEQUENTIAL,
    SHUFFLE
}
