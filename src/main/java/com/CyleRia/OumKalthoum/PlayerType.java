/*
 * It has a single constant, so every PlayerType value is STREAM.
 */
package com.CyleRia.OumKalthoum;

/**
 * How the player gets its audio: streamed from the track's source.
 */
public enum PlayerType {
    STREAM
}
