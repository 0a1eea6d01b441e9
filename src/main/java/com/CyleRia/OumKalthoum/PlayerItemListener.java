/*
 * Receives load results for one AudioItem: a ready result goes with its StreamMetadata to
 * Audio94060.postTrackInfo, and errors are filtered by their code.
 */
package com.CyleRia.OumKalthoum;

final class PlayerItemListener implements LoadListener {
    final Audio94060 audio;
    final AudioItem item;

    PlayerItemListener(Audio94060 audio,AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onItemReady(StreamMetadata callback) {
        this.audio.postTrackInfo(this.item, callback);
    }

    @Override
    public final void onError(String message, int code) {
        String logMessage = "onError: " + code + " for: " + message;
        // Only codes -3 and -1 keep the message, in mLastHtml; every other code is ignored, and
        // the empty default means the fall-through changes nothing.
        switch(code) {
            case -3:
            case -1:
                this.audio.mLastHtml = message;
            default:
        }
    }
}
