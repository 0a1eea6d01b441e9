/*
 * Maps enum constants to small case numbers so a switch can branch on a fixed int instead of on
 * ordinals. Four tables cover PlayOrder, PlaylistError, PlayerState and RepeatMode, each indexed
 * by ordinal, sized to its enum's values() length and filled once in the static initializer.
 */
package com.CyleRia.OumKalthoum;

// Ordinal lookup tables for switches over the player enums.
final class EnumSwitchMap2 {
    /**
     * Sized from values(), so any constant without an assignment below keeps 0, which matches no
     * case number.
     */
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError;
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlayerState;
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode;

    static {
        // Each store is wrapped so that if a named constant is absent from the enum at run time,
        // the NoSuchFieldError is swallowed, that slot stays 0 and the rest of the table still
        // fills.
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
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
        $SwitchMap$com$CyleRia$OumKalthoum$PlayerState = new int[PlayerState.values().length];
        try {
            // Case numbers follow the listing order here, not ordinals: for example, Playing
            // always maps to 3, so reordering the enum does not change which case runs.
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

    /**
     * Instances carry no state; only the static tables are used.
     */
    EnumSwitchMap2()
    {
    }
}
