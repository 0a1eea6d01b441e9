package com.CyleRia.OumKalthoum;

/**
 * Shows the track info for an item in place of the loading dialog.
 */
final class PlayItemRunnable6 implements Runnable {
    PlayItemRunnable6(Audio95474 activity, AudioItem item, StreamMetadata callback) {
        this.activity = activity;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.showTrackInfo(item, callback);
        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        activity.showDialog(2);

        // Checks the item's id against the last failed page after the dialog is showing.
        activity.isNewMetadata(item.getId());
    }

    private final Audio95474 activity;
    private final AudioItem item;
    private final StreamMetadata callback;
}
