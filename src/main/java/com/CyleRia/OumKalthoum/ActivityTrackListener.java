/*
 * Forwards one item's load results to the activity. Ready metadata goes to postTrackInfo, and an
 * error with code -1 or -3 records the item id in m_lastBad7Html.
 */
package com.CyleRia.OumKalthoum;

final class ActivityTrackListener implements LoadListener {
    final Audio95494 activity;
    final AudioItem item;

    ActivityTrackListener(Audio95494 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onItemReady(StreamMetadata metadata) {
        this.activity.postTrackInfo(this.item, metadata);
    }

    public final void onError(String itemId, int errorCode) {
        new StringBuilder("onError: ").append(errorCode).append(" for: ").append(itemId);
        switch (errorCode) {
            case -3:
            case -1:
                this.activity.m_lastBad7Html = itemId;
            // Any other code leaves the activity untouched.
            default:
        }
    }
}
