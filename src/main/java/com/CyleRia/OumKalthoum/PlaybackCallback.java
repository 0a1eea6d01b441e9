/*
 * Load listener bound to one item. A ready result is passed to owner.postTrackInfo together with
 * that item. An error of -3 or -1 records the failing source in lastBadHtml, and every other code
 * is ignored.
 */
package com.CyleRia.OumKalthoum;

final class PlaybackCallback implements LoadListener {
    final Audio95478 owner;
    final AudioItem item;

    PlaybackCallback(Audio95478 a, AudioItem i) {
        owner = a;
        item = i;
    }

    @Override
    public final void onItemReady(StreamMetadata result) {
        owner.postTrackInfo(item, result);
    }

    @Override
    public final void onError(String src, int error) {
        String msg = "onError: " + error
                + " for: " + src;
        switch (error) {
            case -3:
            case -1:
                owner.lastBadHtml = src;
                break;
            default:
                break;
        }
    }
}
