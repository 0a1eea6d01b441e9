/*
 * Receives the result of a metadata load for one item on behalf of the activity. A ready result
 * goes to postTrackInfo together with the item this callback was built for. An error with code -3
 * or -1 stores the failing address in lastBad7Html, and any other code changes nothing.
 */
package com.CyleRia.OumKalthoum;

/**
 * Passes a stream's metadata for one item back to Audio95480 and records a failing stream address.
 */
final class Audio95480MetadataCallback implements LoadListener {
    final Audio95480 activity;
    final AudioItem item;

    Audio95480MetadataCallback(Audio95480 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onItemReady(StreamMetadata metadata) {
        activity.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only codes -3 and -1 record the failing address; other codes are ignored.
        switch (errorCode) {
            case -3:
            case -1:
                activity.lastBad7Html = url;
                break;
            default:
                break;
        }
    }
}
