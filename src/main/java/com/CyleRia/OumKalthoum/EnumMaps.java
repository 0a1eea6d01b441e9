/*
 * Holds tables that map the ordinal of each of four enum types to a small case number starting at
 * 1, a form a switch over those enums can index. Each array is sized from values() and filled in
 * the static initializer. Each assignment is wrapped so that a missing constant is skipped and its
 * slot keeps 0.
 */
package com.CyleRia.OumKalthoum;

final class EnumMaps
{
	// switch tables: enum ordinal -> case number
	static final int playOrders[] = new int[PlayOrder.values().length];
	/**
	 * Sized later in the static block, unlike playOrders, but filled the same way.
	 */
	static final int playlistErrors[];
	static final int playerStates[];
	static final int repeatModes[];

    static
    {
        // Catching NoSuchFieldError lets the table load even if the enum lacks a constant, and
        // that slot then holds 0, a value none of these assignments uses. For example,
        // repeatModes[RepeatMode.ONE_TRACK.ordinal()] is 2, and any RepeatMode constant not listed
        // reads 0.
        try {
            playOrders[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playOrders[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}

        playlistErrors = new int[PlaylistError.values().length];
        try {
            playlistErrors[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playlistErrors[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playlistErrors[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}

        playerStates = new int[PlayerState.values().length];
        try {
            playerStates[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playerStates[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playerStates[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            playerStates[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}

        repeatModes = new int[RepeatMode.values().length];
        try {
            repeatModes[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
	}
}
