/*
 * Receives the load outcome for one Audio95487 item. A ready track is passed with that item to
 * showTrackInfoLater, and errors -3 or -1 store the html in lastHtml.
 */
package com.CyleRia.OumKalthoum;

final class ItemLoadListenerImpl implements LoadListener {
    final Audio95487 audio;
    final AudioItem item;

    ItemLoadListenerImpl(Audio95487 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onItemReady(StreamMetadata track) {
        this.audio.showTrackInfoLater(this.item, track);
    }

    public final void onError(String html, int errorCode) {
        new StringBuilder("onError: ").append(errorCode).append(" for: ").append(html);
        // Any other error code changes nothing.
        switch (errorCode) {
            case -3:
            case -1:
                this.audio.lastHtml = html;
                return;
            default:
                return;
        }
    }
}
