/*
 * Receives the outcome of a metadata load for one AudioItem. On success it hands the item and its
 * StreamMetadata to audio.postTrackInfo.
 */
package com.CyleRia.OumKalthoum;

final class ItemLoadListener implements LoadListener {
    final Audio95485 audio;
    final AudioItem item;

    ItemLoadListener(Audio95485 audio, AudioItem item) {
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
        // Only codes -1 and -3 store the failing name in lastBadHtml; every other code leaves all
        // state unchanged.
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
