/*
 * Receives the outcome of a metadata load for one AudioItem of Audio95486. On success it passes
 * the item and its StreamMetadata to postTrackInfo.
 */
package com.CyleRia.OumKalthoum;

final class ItemLoadListener2 implements LoadListener {
    final Audio95486 audio;
    final AudioItem item;

    ItemLoadListener2(Audio95486 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onItemReady(StreamMetadata result) {
        audio.postTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String name, int error) {
        String message = "onError: " + error + " for: " + name;
        // Codes -1 and -3 record the failing name in lastBadHtml; any other code changes nothing.
        switch (error) {
            case -3:
            case -1:
                audio.lastBadHtml = name;
                break;
            default:
                break;
        }
    }
}
