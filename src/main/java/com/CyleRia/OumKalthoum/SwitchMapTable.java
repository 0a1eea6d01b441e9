/*
 * Holds one int array per enum: PlayOrder, PlaylistError, PlayerState and RepeatMode. Each array
 * is indexed by ordinal and filled with dense case numbers starting at 1 in the order written. All
 * arrays are built once in the static initializer, and constants not listed keep the default 0.
 * Example: PlayerState.Paused maps to 4, and RepeatMode.ONE_TRACK maps to 2.
 */
package com.CyleRia.OumKalthoum;

// Lookup tables mapping enum ordinals to switch case numbers

final class SwitchMapTable {
    /**
     * Sized from values().length, so an enum gaining constants still fits. The new constants
     * simply read 0.
     */
    static final int $SwitchMap$com$CyleRia$OumKalthoum$PlayOrder[] = new int[PlayOrder.values().length];
    static final int $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[];
    static final int $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[];
    static final int $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[];

    static{
        // Each store sits in its own try block, so if one constant is missing at runtime, the
        // NoSuchFieldError skips only that entry and class initialization still completes.
        try{
            $SwitchMap$com$CyleRia$OumKalthoum$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }catch(NoSuchFieldError nosuchfielderror) { }
        try{
            $SwitchMap$com$CyleRia$OumKalthoum$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }catch(NoSuchFieldError nosuchfielderror1) { }
        // Each later array is allocated just before its stores, inside the same static block, so
        // all four are fully filled before the class can be used.
        $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError = new int[PlaylistError.values().length];
        try{
            $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }catch(NoSuchFieldError nosuchfielderror2) { }
        try{
            $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }catch(NoSuchFieldError nosuchfielderror3) { }
        try{
            $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }catch(NoSuchFieldError nosuchfielderror4) { }
        // Four states map to cases 1 to 4: Preparing, Stopped, Playing, then Paused.
        $SwitchMap$com$CyleRia$OumKalthoum$PlayerState = new int[PlayerState.values().length];
        try{
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }catch(NoSuchFieldError nosuchfielderror5) { }
        try{
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }catch(NoSuchFieldError nosuchfielderror6) { }
        try{
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }catch(NoSuchFieldError nosuchfielderror7) { }
        try{
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }catch(NoSuchFieldError nosuchfielderror8) { }
        // Three modes map to cases 1 to 3: OFF, ONE_TRACK, then ALL_TRACKS.
        $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
        try{
            $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }catch(NoSuchFieldError nosuchfielderror9) { }
        try{
            $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }catch(NoSuchFieldError nosuchfielderror10) { }
        try{
            $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }catch(NoSuchFieldError nosuchfielderror11) { }
    }
}
