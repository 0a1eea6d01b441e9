/*
 * The one callback through which the info tasks hand their tag result to an activity.
 */
package com.CyleRia.OumKalthoum;

/**
 * Receives the tags that an AssetInfoTask or StreamInfoTask read; null when none could be read.
 */
interface TrackInfoListener2 {
    void onTrackInfo(TrackInfo trackInfo);
}
