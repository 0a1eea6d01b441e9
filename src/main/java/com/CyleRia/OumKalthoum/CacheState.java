/*
 * These states cover both downloads and the play marks shown in the playlist.
 */
package com.CyleRia.OumKalthoum;

/**
 * The state of one item in the audio cache.
 */
public enum CacheState {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    CANCELLED,
    ERROR,
    STREAMING,
    PLAYING,
    PAUSED,
    STOPPED
}
