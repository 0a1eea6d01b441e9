/*
 * Passes a loaded item's stream metadata to the activity's postTrackInfo. On an error it records
 * the failing url in lastBadHtml, but only for codes -1 and -3.
 */
package com.CyleRia.OumKalthoum;

final class Audio95491LoadListener implements LoadListener {
    final private Audio95491 audio;
    final private AudioItem item;

    Audio95491LoadListener(Audio95491 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onItemReady(StreamMetadata metadata) {
        audio.postTrackInfo(item, metadata);
    }

    @Override
    public void onError(String url, int errorCode) {
        String message = "onError: " + errorCode + " for: " + url;
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastBadHtml = url;
                return;
            default:
        }
    }
}
