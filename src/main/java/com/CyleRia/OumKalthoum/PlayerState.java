/*
 * Playlist starts in Stopped; renaming a constant changes what the broadcast carries.
 */
package com.CyleRia.OumKalthoum;

/**
 * The playback service's state. The constant names travel in the STATE_CHANGED broadcast.
 */
public enum PlayerState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
