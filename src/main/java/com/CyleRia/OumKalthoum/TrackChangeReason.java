/*
 * Marks a track switch as either user-driven or caused by the previous track ending.
 */
package com.CyleRia.OumKalthoum;

/**
 * Why a playlist moves to another track: the user asked, or the previous track ended.
 */
public enum TrackChangeReason {
    MANUAL,
    COMPLETED
}
