/*
 * Three end-of-track behaviours; because the names are stored, renaming a constant breaks saved
 * values.
 */
package com.CyleRia.OumKalthoum;

/**
 * What happens when a track ends. The constant names are stored in preferences.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
