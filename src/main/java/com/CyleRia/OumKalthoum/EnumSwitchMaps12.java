/*
 * Holds four lookup tables that turn the ordinal of a ShuffleMode, PlaylistError, PlayerState or
 * RepeatMode constant into a fixed case number starting at 1. A switch can then branch on those
 * numbers, which do not shift when constants are reordered.
 */
package com.CyleRia.OumKalthoum;

final class EnumSwitchMaps12
{
	/**
	 * Each table is sized from values().length, giving one slot per constant; any slot not set
	 * below stays 0.
	 */
	static final int $SwitchMap$com$CyleRia$OumKalthoum$ShuffleMode[] = new int[ShuffleMode.values().length];
	static final int $SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[];
	static final int $SwitchMap$com$CyleRia$OumKalthoum$PlayerState[];
	static final int $SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[];

	static 
	{
		// Each store is guarded separately, so if a named constant no longer exists, its
		// NoSuchFieldError leaves only that slot at 0 and the remaining mappings still load.
		try
		{
			$SwitchMap$com$CyleRia$OumKalthoum$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
		}
		catch(NoSuchFieldError nosuchfielderror) { }
		try
		{
			$SwitchMap$com$CyleRia$OumKalthoum$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
		}
		catch(NoSuchFieldError nosuchfielderror) { }
		$SwitchMap$com$CyleRia$OumKalthoum$PlaylistError = new int[PlaylistError.values().length];
		try
		{
			$SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		}
		catch(NoSuchFieldError nosuchfielderror) { }
		try
		{
			$SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		}
		catch(NoSuchFieldError nosuchfielderror) { }
		try
		{
			$SwitchMap$com$CyleRia$OumKalthoum$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch(NoSuchFieldError nosuchfielderror) { }
		// Example: if PlayerState were declared Preparing, Stopped, Playing, Paused, this table
		// would be {1, 2, 3, 4}; if Paused were moved first it would be {4, 1, 2, 3}, and each
		// constant keeps its number.
		$SwitchMap$com$CyleRia$OumKalthoum$PlayerState = new int[PlayerState.values().length];
		try
		{
			$SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch(NoSuchFieldError nosuchfielderror) { }
		try
		{
			$SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch(NoSuchFieldError nosuchfielderror) { }
		try
		{
			$SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch(NoSuchFieldError nosuchfielderror) { }
		try
		{
			$SwitchMap$com$CyleRia$OumKalthoum$PlayerState[PlayerState.Paused.ordinal()] = 4;
		}
		catch(NoSuchFieldError nosuchfielderror) { }
		$SwitchMap$com$CyleRia$OumKalthoum$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch(NoSuchFieldError nosuchfielderror) { }
		try
		{
			$SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch(NoSuchFieldError nosuchfielderror) { }
		try
		{
			$SwitchMap$com$CyleRia$OumKalthoum$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch(NoSuchFieldError nosuchfielderror) { }
	}
}
