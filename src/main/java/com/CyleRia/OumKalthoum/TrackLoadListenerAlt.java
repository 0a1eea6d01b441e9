/*
 * Routes the outcome of loading one item on the Audio95496 screen. On success, the StreamMetadata
 * goes with the item to postTrackInfoTask. On failure, only codes -3 and -1 store the message in
 * lastTrackInfoHtml; any other code leaves it as it was.
 */
package com.CyleRia.OumKalthoum;

final class TrackLoadListenerAlt implements LoadListener {

    final Audio95496 audio;

    final AudioItem item;

    TrackLoadListenerAlt(Audio95496 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onItemReady(StreamMetadata result) {
        this.audio.postTrackInfoTask(this.item, result);
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        String errorMsg = "onError: " + errorCode + " for: " + errorMessage;
        switch (errorCode) {
            case -3:
            case -1:
                this.audio.lastTrackInfoHtml = errorMessage;
                break;
            default:
                break;
        }
    }
}
