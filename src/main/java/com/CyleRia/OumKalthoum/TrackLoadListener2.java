/*
 * Routes the outcome of loading one item. On success, the StreamMetadata goes with the item to
 * postTrackInfoTask. On failure, only codes -3 and -1 store the error text in lastTrackInfoHtml;
 * any other code changes nothing.
 */
package com.CyleRia.OumKalthoum;

final class TrackLoadListener2 implements LoadListener {

    final Audio95495 audio;

    final AudioItem item;

    TrackLoadListener2(Audio95495 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onItemReady(StreamMetadata metadata) {
        this.audio.postTrackInfoTask(this.item, metadata);
    }

    @Override
    public final void onError(String error, int errorCode) {
        String errorMsg = "onError: " + errorCode + " for: " + error;
        switch (errorCode) {
            case -3:
            case -1:
                this.audio.lastTrackInfoHtml = error;
                break;
            default:
                break;
        }
    }
}
