/*
 * Passes the result of loading one item's stream to Audio95414. Metadata goes to showTrackInfo,
 * and some error codes record the failing url.
 */
package com.CyleRia.OumKalthoum;

final class TrackLoadCallback2 implements LoadListener {
    final Audio95414 audio;
    final AudioItem item;

    TrackLoadCallback2(Audio95414 this$0, AudioItem i) {
        this.audio = this$0;
        this.item = i;
    }

    @Override // com.CyleRia.OumKalthoum.LoadListener
    public final void onItemReady(StreamMetadata metadata) {
        // The item captured at construction is passed along, so the metadata is matched to the
        // item that was requested.
        this.audio.showTrackInfo(this.item, metadata);
    }

    @Override // com.CyleRia.OumKalthoum.LoadListener
    public final void onError(String url, int statusCode) {
        String msg = "onError: " + statusCode + " for: " + url;
        // Only the codes -3 and -1 store the url in audio.lastHtml. The code -2 and all other
        // codes return without any change.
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
