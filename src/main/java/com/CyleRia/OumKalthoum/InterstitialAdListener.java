/*
 * Passes ad events to an InterstitialAdHolder and to static state kept on InterstitialHelperBase.
 * A load that succeeds or fails ends loading, and a failure also drops the ad before the holder's
 * failure hook. On close, it restarts a paused audio item only if a context is pending and
 * shouldResume is set; the pending context is then cleared in every case.
 */
package com.CyleRia.OumKalthoum;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialAdHolder adHolder;
    InterstitialAdListener(InterstitialAdHolder adHolder) { this.adHolder = adHolder; }
    @Override public void onAdLoaded() {
        adHolder.finishLoading();
    }
    @Override public void onAdFailedToLoad(int errorCode) {
        adHolder.finishLoading();
        adHolder.interstitialAd = null;
        adHolder.afterLoadFailed();
    }
    @Override public void onAdClosed() {
        adHolder.interstitialAd = null;
        final Context statusContext = InterstitialHelperBase.pendingContext;
        if (statusContext != null && InterstitialHelperBase.shouldResume) {
            InterstitialHelperBase.onAdFinished(statusContext);
            if (InterstitialHelperBase.pausedAudioItem != null) {
                // Asks AudioService to resume the saved item if it is paused; the item is then
                // cleared, so a later close cannot resume it again.
                final Intent resumeIntent = new Intent("com.CyleRia.OumKalthoum.audio.action.PLAY_IF_PAUSED", null, statusContext, AudioService.class);
                resumeIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
                statusContext.startService(resumeIntent);
                InterstitialHelperBase.pausedAudioItem = null;
            } else {
                InterstitialHelperBase.pausedForAd = false;
            }
        }
        InterstitialHelperBase.pendingContext = null;
        adHolder.afterAdClosed();
    }
}
