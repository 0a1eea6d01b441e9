package com.CyleRia.OumKalthoum;

/**
 * Receives load results for one track and forwards success to the activity.
 */
final class ActivityTrackListener implements LoadListener {
    final PlayerActivity6 activity;
    final AudioItem item;

    ActivityTrackListener(PlayerActivity6 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackReady(StreamMetadata metadata) {
        PlayerActivity6.handleTrackReady(this.activity, this.item, metadata);
    }

    public final void onTrackError(String itemId, int errorCode) {
        // The message is built but not used anywhere.
        new StringBuilder("onError: ").append(errorCode).append(" for: ").append(itemId);
        switch (errorCode) {
            // Codes -3 and -1 record the failing item; all other codes are ignored.
            case -3:
            case -1:
                this.activity.lastErrorItem = itemId;
            default:
        }
    }
}
