/*
 * Listens to a load for one item: a ready result goes to publishTrackInfo together with that item,
 * and an error records the failing url in lastHtml only for codes -3 and -1.
 */
package com.CyleRia.OumKalthoum;

final class TrackLoadCallback implements LoadListener {

    final Audio94055 player;
    final AudioItem item;

    TrackLoadCallback(Audio94055 audio, AudioItem audioitem) {
        player = audio;
        item = audioitem;
    }

    @Override
    public final void onError(String url, int errorCode) {
        String message = (new StringBuilder("onError: ")).append(errorCode).append(" for: ").append(url).toString();
        boolean recordUrl = false;
        // Any other code leaves lastHtml unchanged.
        switch (errorCode) {
        case -3:
        case -1:
            recordUrl = true;
            break;
        default:
            recordUrl = false;
            break;
        }
        if (recordUrl) {
            player.lastHtml = url;
        }
    }

    @Override
    public final void onItemReady(StreamMetadata streammetadata) {
        player.publishTrackInfo(item, streammetadata);
    }
}
