/*
 * Passes the outcome of loading one track's stream metadata to the activity. Success posts the
 * track info, and errors with code -3 or -1 store the message in lastHtml.
 */
package com.CyleRia.OumKalthoum;

final class TrackLoadListener5 implements LoadListener {
    final Audio95416 activity;
    final AudioItem track;

    TrackLoadListener5(Audio95416 audio95416, AudioItem audioItem) {
        this.activity = audio95416;
        this.track = audioItem;
    }

    @Override // com.CyleRia.OumKalthoum.LoadListener
    public final void onItemReady(StreamMetadata metadata) {
        this.activity.postTrackInfo(this.track, metadata);
    }

    @Override // com.CyleRia.OumKalthoum.LoadListener
    public final void onError(String message, int code) {
        String errorMessage = "onError: " + code + " for: " + message;
        switch (code) {
            case -3:
            case -1:
                this.activity.lastHtml = message;
                break;
            // Any other error code is ignored, and lastHtml keeps its previous value.
            default:
                break;
        }
    }
}
