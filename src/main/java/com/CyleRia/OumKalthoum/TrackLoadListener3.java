/*
 * Receives metadata load results for one audio item. On success it hands the item and metadata to
 * postTrackInfo; on error it may record the failing URL.
 */
package com.CyleRia.OumKalthoum;

/**
 * Load listener for track metadata.
 */
final class TrackLoadListener3 implements LoadListener {
    final Audio94052 audio;
    final AudioItem item;

    TrackLoadListener3(Audio94052 service, AudioItem audioItem) {
        audio = service;
        item = audioItem;
    }

    @Override
    public final void onItemReady(StreamMetadata metadata) {
        audio.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int code) {
        // The message built here is not passed on anywhere.
        String error = "onError: " + code + " for: " + url;
        // Only codes -3 and -1 store the URL in lastBadUrl; every other code is ignored.
        switch (code) {
            case -3:
            case -1:
                audio.lastBadUrl = url;
                break;
        }
    }
}
