/*
 * Receives load results for one item. A ready result passes the item and its metadata to
 * activity.showTrackInfo. An error with reason -3 or -1 records the URL in lastBadHtml, and any
 * other reason leaves nothing changed.
 */
package com.CyleRia.OumKalthoum;

final class TrackLoadListenerLegacy implements LoadListener {
    final Audio95489 activity;
    final AudioItem item;

    TrackLoadListenerLegacy(final Audio95489 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onItemReady(final StreamMetadata meta) {
        activity.showTrackInfo(item, meta);
    }

    @Override
    public final void onError(final String url, final int reason) {
        final String message = "onError: " + reason + " for: " + url;

        switch (reason) {
            case -3:
            case -1: {
                activity.lastBadHtml = url;
                break;
            }
        }
    }
}
