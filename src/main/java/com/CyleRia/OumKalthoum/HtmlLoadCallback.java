/*
 * Hands the fetch result back to Audio94054 for the item it was built with. A real or empty result
 * goes to postTrackInfo, and an I/O or no-statistics failure (MetadataFetchTask's -1 and -3)
 * stores the stream URL in lastBadHtml.
 */
package com.CyleRia.OumKalthoum;

/**
 * Hands the stream metadata loaded for one item to Audio94054, and records a bad page.
 */
final class HtmlLoadCallback implements LoadListener {
    final Audio94054 activity;
    final AudioItem item;

    HtmlLoadCallback(Audio94054 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onItemReady(StreamMetadata metadata) {
        activity.postTrackInfo(item, metadata);
    }

    /**
     * An HTTP status failure (-2) and any other code leave lastBadHtml unchanged.
     */
    @Override
    public final void onError(String url, int errorCode) {
        // Only codes -3 and -1 record the page as the last bad one.
        switch (errorCode) {
            case -3:
            case -1:
                activity.lastBadHtml = url;
                break;
        }
    }
}
