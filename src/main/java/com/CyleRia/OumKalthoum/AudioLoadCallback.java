/*
 * Receives the outcome of loading one playlist item's stream data for an Audio95493 activity and
 * reports it back there.
 */
package com.CyleRia.OumKalthoum;

final class AudioLoadCallback implements LoadListener {
    final Audio95493 activity;
    final AudioItem item;

    AudioLoadCallback(Audio95493 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onItemReady(StreamMetadata result) {
        this.activity.showTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String logMessage = "onError: " + errorCode + " for: " + url;
        // Codes -3 and -1 record the failing url in lastBadHtml; every other code is ignored, with
        // nothing shown to the user.
        switch (errorCode) {
            case -3:
            case -1:
                this.activity.lastBadHtml = url;
                return;
            default:
                return;
        }
    }
}
