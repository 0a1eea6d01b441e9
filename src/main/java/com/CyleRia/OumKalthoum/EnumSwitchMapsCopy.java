/*
 * Keeps a static int array for each of ShuffleMode, PlaylistError, PlayerState and RepeatMode.
 * Each array is as long as its enum's values() and indexed by ordinal, with the listed constants
 * numbered from 1 in the order given. A switch looks up array[value.ordinal()] and branches on
 * that number, which keeps the case numbers fixed whatever the constants' positions. Any slot not
 * written stays 0 and matches no case.
 */
package com.CyleRia.OumKalthoum;

// Ordinal lookup tables used by switch statements over these enums.
final class EnumSwitchMapsCopy {
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$ShuffleMode = new int[ShuffleMode.values().length];
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError;
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlayerState;
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode;

    static {
        // A separate try around each store means a NoSuchFieldError for a vanished constant leaves
        // only its slot at 0 while the other entries are still written.
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Were RepeatMode to hold just OFF, ONE_TRACK and ALL_TRACKS in that order, its table
        // would read [1, 2, 3]; any added constant would get a 0 slot.
        $SwitchMap$com$CyleRia$OumKalthoum$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
