/*
 * Builds four static int tables, one per enum (PlayOrder, PlaylistError, PlayerState, RepeatMode).
 * Each table is indexed by a constant's ordinal and holds a case number counted from 1 in the
 * order listed. A switch can then read table[value.ordinal()] and branch on that fixed number
 * instead of on the ordinal itself. Every table is filled once, in the static initializer, when
 * the class is first used.
 */
package com.CyleRia.OumKalthoum;

// Ordinal lookup tables for switch statements over these enums.
final class AudioEnumSwitchMaps {

    /**
     * Sized from values().length so every ordinal has a slot. A slot that gets no case number
     * keeps the array default 0, which matches none of the numbered cases.
     */
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Declared without an initializer; the static block creates this array just before filling it,
     * and the next two tables work the same way.
     */
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError;
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlayerState;
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode;

    static {
        // Each assignment has its own try, so a NoSuchFieldError for one constant skips only that
        // slot and the others still fill.
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        // The number comes from the listing order, not the ordinal. Example: SHUFFLE always gets
        // 2, whatever its position in PlayOrder.
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        // Created only after both PlayOrder slots are set; allocation and filling go one table at
        // a time.
        $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError = new int[PlaylistError.values().length];

        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        $SwitchMap$com$CyleRia$OumKalthoum$PlayerState = new int[PlayerState.values().length];

        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
