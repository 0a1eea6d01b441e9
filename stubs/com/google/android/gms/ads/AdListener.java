// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads), which no registry here
// serves: the callbacks that InterstitialAdListener overrides, doing nothing.
package com.google.android.gms.ads;

/**
 * Receives an ad's load and close events.
 */
public abstract class AdListener {
    /**
     * Only these three callbacks exist in this stub, whereas Google's AdListener also declares
     * others, such as onAdOpened and onAdClicked, all of them empty by default as here.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
