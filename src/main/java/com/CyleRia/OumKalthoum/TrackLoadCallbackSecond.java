/*
 * Passes the result of loading one item's stream to Audio95415. Metadata goes to postTrackInfo,
 * and some error codes save the failing url.
 */
package com.CyleRia.OumKalthoum;

final class TrackLoadCallbackSecond implements LoadListener {
    final Audio95415 audio;
    final AudioItem item;

    TrackLoadCallbackSecond(Audio95415 this$0, AudioItem i) {
        this.audio = this$0;
        this.item = i;
    }

    @Override // com.CyleRia.OumKalthoum.LoadListener
    public final void onItemReady(StreamMetadata metadata) {
        // The captured item is handed on together with the metadata, so the info shown belongs to
        // the item that was requested.
        this.audio.postTrackInfo(this.item, metadata);
    }

    @Override // com.CyleRia.OumKalthoum.LoadListener
    public final void onError(String url, int statusCode) {
        String msg = "onError: " + statusCode + " for: " + url;
        // The codes -3 and -1 set audio.lastHtml to the url. The code -2 and every other code
        // leave all state unchanged.
        switch (statusCode) {
            case -3:
            case -1:
                this.audio.lastHtml = url;
                return;
            case -2:
            default:
                return;
        }
    }
}
