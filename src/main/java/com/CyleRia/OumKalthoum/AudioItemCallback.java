/*
 * Relays the result of loading one item back to its Audio94040 screen. On success the stream
 * metadata and the item go to trackInfoReceived; error codes -3 and -1 store the error text in
 * lastHtml, and other codes change nothing.
 */
package com.CyleRia.OumKalthoum;

final class AudioItemCallback implements LoadListener {
    final Audio94040 audio;
    final AudioItem item;

    AudioItemCallback(Audio94040 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onItemReady(StreamMetadata callback) {
        this.audio.trackInfoReceived(this.item, callback);
    }

    @Override
    public final void onError(String error, int errorCode) {
        String tag = "onError: " + errorCode + " for: " + error;
        if (errorCode == -3 || errorCode == -1) {
            this.audio.lastHtml = error;
        }
    }
}
