/*
 * Builds, once at class load, one int table per enum, indexed by ordinal, that gives each listed
 * constant a fixed case number starting at 1. Any slot not assigned keeps 0.
 */
package com.CyleRia.OumKalthoum;

// Ordinal lookup tables used by switch statements over these enums.
final class PlaybackEnumMap {
    /**
     * Each table is sized from values().length, so it has one slot for every constant present at
     * run time.
     */
    static final int[] playbackOrderMap = new int[PlaybackOrder.values().length];
    static final int[] playlistErrorMap;
    static final int[] playerStateMap;
    static final int[] repeatModeMap;
    static {
        // Each assignment sits in its own try so that a constant missing at run time, which raises
        // NoSuchFieldError, leaves only its own slot at 0; for example, if SEQUENTIAL were absent,
        // SHUFFLE would still get 2.
        try {
            playbackOrderMap[PlaybackOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playbackOrderMap[PlaybackOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // The three tables are final with no initializer, so each is assigned exactly once in this
        // block, just before its entries are filled.
        playlistErrorMap = new int[PlaylistError.values().length];
        try {
            playlistErrorMap[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistErrorMap[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistErrorMap[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        playerStateMap = new int[PlayerState.values().length];
        try {
            playerStateMap[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playerStateMap[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playerStateMap[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            playerStateMap[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
