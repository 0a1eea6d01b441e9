/*
 * Lookup tables that turn an enum constant's ordinal into a small case number for switches over
 * PlayOrder, PlaylistError, PlayerState and RepeatMode. Each array is sized to its enum's values()
 * and filled in the static initializer. For example, the entry for PlayerState.Paused reads 4, and
 * any constant not listed reads 0. Each assignment sits in its own try block that swallows
 * NoSuchFieldError, so a constant missing at runtime leaves its slot at 0 instead of failing class
 * initialisation.
 */
package com.CyleRia.OumKalthoum;

// Ordinal lookup tables for switches over the player enums.
final class EnumSwitchMaps3 {
    /**
     * Created at declaration, before the static block fills it; the other three arrays are created
     * in the block just before their entries are set.
     */
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError;
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlayerState;
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode;

    static {
        try {
            // Case numbers start at 1 in listing order, so 0 marks a constant with no case.
            $SwitchMap$com$CyleRia$OumKalthoum$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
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
