/*
 * Fills four static tables, for PlayOrder, PlaylistError, PlayerState and RepeatMode, that map
 * each constant's ordinal to a fixed case number counted from 1. Code that switches on these enums
 * can then use stable small integers.
 */
package com.CyleRia.OumKalthoum;

final class EnumSwitchTablesCopy {
    /**
     * Sized by values().length, so indexing by any current ordinal stays in range. Constants
     * without an assignment read as 0.
     */
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$ayd = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$ayj;
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$atw;
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$aye;

    static {
        // Each constant is set in its own try block, and a NoSuchFieldError for a constant missing
        // at run time is swallowed, so that slot stays 0 and the remaining slots are still filled.
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$ayd[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$ayd[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING receive 1, 2 and 3 in that order.
        $SwitchMap$com$CyleRia$OumKalthoum$ayj = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$ayj[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$ayj[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$ayj[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$CyleRia$OumKalthoum$atw = new int[PlayerState.values().length];
        // For example, Stopped maps to 2 and Playing to 3, whatever their actual ordinals are.
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$atw[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$atw[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$atw[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$atw[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // OFF, ONE_TRACK and ALL_TRACKS receive 1, 2 and 3.
        $SwitchMap$com$CyleRia$OumKalthoum$aye = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$aye[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$aye[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$aye[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
