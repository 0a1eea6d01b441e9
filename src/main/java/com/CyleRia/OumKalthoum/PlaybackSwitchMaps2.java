/*
 * Holds a second set of ordinal-to-case-number tables, one each for PlaybackOrder, PlaylistError,
 * PlayerState and RepeatMode, with the same numbering as PlaybackSwitchMaps. Each listed constant
 * gets 1, 2, 3, and so on in the order it appears, while unlisted slots stay 0. The arrays are
 * sized from each enum's values() and filled once by the static initializer on first use, so the
 * numbers stay stable even if the enum order changes.
 */
package com.CyleRia.OumKalthoum;

final class PlaybackSwitchMaps2 {
    /**
     * This array is allocated at its declaration, while the remaining three are allocated in the
     * static block right before they are filled.
     */
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlaybackOrder = new int[PlaybackOrder.values().length];
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError;
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlayerState;
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode;

    static {
        try {
            // A try per constant means a constant that no longer exists raises NoSuchFieldError
            // for that one slot only, which stays 0, while the rest of the table is still filled.
            $SwitchMap$com$CyleRia$OumKalthoum$PlaybackOrder[PlaybackOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError unused) { }
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlaybackOrder[PlaybackOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError unused) { }

        // Example: ERROR_LOADING always yields 2. Its ordinal only decides which slot holds that
        // 2.
        $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError unused) { }
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError unused) { }
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError unused) { }

        // For example, if Stopped has ordinal 3, slot 3 holds 2. A switch that looks up that slot
        // reaches its second case.
        $SwitchMap$com$CyleRia$OumKalthoum$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError unused) { }
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError unused) { }
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError unused) { }
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError unused) { }

        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3; any other RepeatMode constant reads 0.
        $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError unused) { }
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError unused) { }
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError unused) { }
    }
}
