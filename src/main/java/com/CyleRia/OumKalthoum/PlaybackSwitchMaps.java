/*
 * Builds four lookup tables, one each for PlaybackOrder, PlaylistError, PlayerState and
 * RepeatMode, that turn a constant's ordinal into a fixed case number starting at 1 in the order
 * listed. Code can switch on these numbers, so reordering an enum changes only the slot a number
 * sits in, not the number. Each array is sized to its enum's values().length and filled once in
 * the static initializer when the class is first used. Slots for constants not listed here keep 0.
 */
package com.CyleRia.OumKalthoum;

final class PlaybackSwitchMaps {
    /**
     * Unlike the other three arrays, this one is created at its declaration; the others are
     * created inside the static block just before they are filled.
     */
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlaybackOrder = new int[PlaybackOrder.values().length];
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError;
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlayerState;
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode;

    static {
        try {
            // Each assignment has its own try block. If a constant is missing at run time,
            // NoSuchFieldError leaves only that slot at 0 and the class still loads.
            $SwitchMap$com$CyleRia$OumKalthoum$PlaybackOrder[PlaybackOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlaybackOrder[PlaybackOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }

        // For example, ERROR_EXPANDING maps to 3 whatever its ordinal is. Only the slot index
        // follows the enum's declaration order.
        $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }

        // Example: if Paused had ordinal 0, slot 0 would hold 4. A switch reading that slot then
        // reaches its fourth case no matter where Paused sits in the enum.
        $SwitchMap$com$CyleRia$OumKalthoum$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) { }

        // In this table, OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3. A RepeatMode constant
        // not named here reads 0.
        $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
    }
}
