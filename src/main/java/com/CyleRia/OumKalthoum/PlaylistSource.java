/*
 * Records how a playlist was made; AUTOMATIC is its only constant, so every playlist gets it.
 */
package com.CyleRia.OumKalthoum;

/**
 * Where a playlist came from: built automatically from an album's track arrays.
 */
public enum PlaylistSource {
    AUTOMATIC
}
