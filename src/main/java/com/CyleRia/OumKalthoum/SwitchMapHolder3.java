/*
 * Holds static tables that map the ordinal of each PlayOrder, PlaylistStatus, PlayerState and
 * RepeatMode constant to a case number starting at 1, filled once when the class is first used. A
 * switch indexes a table by ordinal and branches on the stored number; a constant without an entry
 * maps to 0. Each assignment sits in its own try, so a NoSuchFieldError for a missing constant
 * leaves just that entry at 0 and the rest of the table filled.
 */
package com.CyleRia.OumKalthoum;

// Ordinal lookup tables used by switches over these enums
final class SwitchMapHolder3 {
    /**
     * Sized from values() so every ordinal has a slot; for example
     * playerStateMap[PlayerState.Paused.ordinal()] ends up as 4 and
     * repeatModeMap[RepeatMode.OFF.ordinal()] as 1.
     */
    static final int[] playOrderMap = new int[PlayOrder.values().length];
    static final int[] playlistStatusMap;
    static final int[] playerStateMap;
    static final int[] repeatModeMap;

    static {
        try {
            playOrderMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            playOrderMap[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        playlistStatusMap = new int[PlaylistStatus.values().length];
        try {
            playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        playerStateMap = new int[PlayerState.values().length];
        try {
            playerStateMap[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            playerStateMap[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            playerStateMap[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            playerStateMap[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
    }
}
