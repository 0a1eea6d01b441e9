/*
 * Keeps the ad slot's state in two plain fields; finishLoading only clears the loading flag and
 * leaves interstitialAd as it is.
 */
package com.CyleRia.OumKalthoum;

/**
 * Holds the interstitial ad that is loading or loaded. No ad network is available, so none is
 * ever loaded; the hooks after a failed load or a closed ad have nothing to do.
 */
final class InterstitialAdHolder {
    /** The loaded ad, or null. */
    Object interstitialAd;
    /** True while an ad is loading. */
    boolean loading;

    void finishLoading() {
        loading = false;
    }

    void afterLoadFailed() {
    }

    void afterAdClosed() {
    }
}
