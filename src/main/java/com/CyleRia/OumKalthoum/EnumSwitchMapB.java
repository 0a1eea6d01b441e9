/*
 * Same four ordinal-to-case tables as EnumSwitchMapA, built the same way and with the same
 * numbers. Example: PlayerState.Paused maps to 4 whatever its ordinal is, so a switch that reads
 * the PlayerState table at state.ordinal() gets 4 for Paused and 3 for Playing.
 */
package com.CyleRia.OumKalthoum;

// Ordinal lookup tables for switches over the player enums.
final class EnumSwitchMapB {
    /**
     * Created in the field initializer, which runs before the static block fills it; the other
     * three arrays are created inside the block.
     */
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$ShuffleMode = new int[ShuffleMode.values().length];
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError;
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlayerState;
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode;

    static {
		// Each store is guarded on its own, so a constant that is absent at run time throws
		// NoSuchFieldError only for its own entry, leaves that slot at 0 and lets the rest fill
		// in.
		try {
            $SwitchMap$com$CyleRia$OumKalthoum$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {}
    	try {
            $SwitchMap$com$CyleRia$OumKalthoum$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}

        $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError = new int[PlaylistError.values().length];
    	try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
    	catch (NoSuchFieldError e) {}
    	try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
    	catch (NoSuchFieldError e) {}
    	try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
    	catch (NoSuchFieldError e) {}

        $SwitchMap$com$CyleRia$OumKalthoum$PlayerState = new int[PlayerState.values().length];
    	try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
    	catch (NoSuchFieldError e) {}
    	try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
    	catch (NoSuchFieldError e) {}
    	try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
    	catch (NoSuchFieldError e) {}
    	try {
            $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
    	catch (NoSuchFieldError e) {}

        $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
    	try {
            $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
    	catch (NoSuchFieldError e) {}
    	try {
            $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
    	catch (NoSuchFieldError e) {}
    	try {
            $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
    	catch (NoSuchFieldError e) {}
    }
}
