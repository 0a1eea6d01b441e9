/*
 * Holds static player settings and cannot be instantiated; getPlayerType ignores its context and
 * always answers STREAM.
 */
package com.CyleRia.OumKalthoum;

import android.content.Context;

/**
 * The player settings: how the player gets its audio. The app's one player type is STREAM.
 */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
