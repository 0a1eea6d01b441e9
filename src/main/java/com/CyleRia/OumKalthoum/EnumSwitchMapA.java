/*
 * Holds four int arrays, one for each of ShuffleMode, PlaylistError, PlayerState and RepeatMode,
 * each sized to its enum's value count and indexed by ordinal. Each listed constant maps to a case
 * number counting from 1 in listing order, so a switch branches on these numbers rather than on
 * raw ordinals. A slot left unset stays 0.
 */
package com.CyleRia.OumKalthoum;

// Ordinal lookup tables for switches over the player enums.
final class EnumSwitchMapA {
	/**
	 * This array is created in its field initializer, which runs before the static block; the
	 * other three are created inside the block just before their entries are written.
	 */
	static final int[] $SwitchMap$com$CyleRia$OumKalthoum$ShuffleMode = new int[ShuffleMode.values().length];
	static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError;
	static final int[] $SwitchMap$com$CyleRia$OumKalthoum$PlayerState;
	static final int[] $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode;

	static {
		// Each store is guarded on its own: if a constant is absent at run time its access throws
		// NoSuchFieldError, which is swallowed so the remaining entries still get filled.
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
