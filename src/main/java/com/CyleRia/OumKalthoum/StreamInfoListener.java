/*
 * The counterpart of ShoutcastInfoCallbackSecond for Audio95479: a successful load forwards the
 * metadata with the item this listener was created for, and the listed failures store the URL in
 * lastBadHtml.
 */
package com.CyleRia.OumKalthoum;

/**
 * Passes a stream's metadata for one item back to Audio95479 and records a failing stream address.
 */
final class StreamInfoListener implements LoadListener {
    final Audio95479 owner;
    final AudioItem item;

    StreamInfoListener(Audio95479 a, AudioItem i) {
        owner = a;
        item = i;
    }

    @Override
    public final void onItemReady(StreamMetadata result) {
        // The item comes from construction, not from the result, so each listener serves exactly
        // one item.
        owner.postTrackInfo(item, result);
    }

    @Override
    public final void onError(String url, int error) {
        // Only codes -3 and -1 record the failing address; other codes are ignored.
        switch (error) {
            case -3:
            case -1:
                owner.lastBadHtml = url;
                break;
            default:
                break;
        }
    }
}
