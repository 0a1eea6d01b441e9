/*
 * Shares the ad-pause state through static fields, so every caller in the process sees the same
 * values, and the private constructor means no instance is made. onAdFinished has an empty body,
 * so closing an ad changes none of these fields by itself.
 */
package com.CyleRia.OumKalthoum;

import android.content.Context;

/**
 * What an interstitial ad left behind when it opened: the context to report to, and the track
 * whose playback it paused.
 */
final class InterstitialHelperBase {
    static Context pendingContext;
    /** True when playback should resume once the ad closes. */
    static boolean shouldResume;
    /** True while playback is paused for an ad. */
    static boolean pausedForAd;
    /** The track paused for the ad, or null. */
    static AudioItem pausedAudioItem;

    private InterstitialHelperBase() {
    }

    /** Called when the ad has closed. */
    static void onAdFinished(Context context) {
    }
}
