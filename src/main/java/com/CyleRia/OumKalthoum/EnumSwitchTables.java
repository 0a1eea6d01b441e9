/*
 * Builds four lookup tables, one each for PlayOrder, PlaylistError, PlayerState and RepeatMode.
 * Each table turns a constant's ordinal into a fixed case number from 1 upward, so a switch can
 * branch on these small numbers.
 */
package com.CyleRia.OumKalthoum;

final class EnumSwitchTables {
    /**
     * Each array is sized to values().length, so every ordinal of the enum is a valid index. Slots
     * that are never filled stay 0.
     */
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$ayd = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$ayj;
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$atw;
    static final int[] $SwitchMap$com$CyleRia$OumKalthoum$aye;

    static {
        // Each assignment sits in its own try block, so a constant that is missing at run time
        // raises NoSuchFieldError, which only leaves that slot at 0 while the other constants
        // still get their numbers.
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$ayd[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$OumKalthoum$ayd[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // PlaylistError maps ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING to 1, 2 and 3.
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
        // For example, PlayerState.Paused.ordinal() indexes a slot holding 4, and Preparing gets
        // 1.
        $SwitchMap$com$CyleRia$OumKalthoum$atw = new int[PlayerState.values().length];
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
        // RepeatMode maps OFF, ONE_TRACK and ALL_TRACKS to 1, 2 and 3.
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
