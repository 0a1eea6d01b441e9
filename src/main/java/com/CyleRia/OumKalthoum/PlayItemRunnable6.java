package com.CyleRia.OumKalthoum;

/**
 * Shows the track info for an item and then starts playing it.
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
        activity.processTrackInfo(item, callback);
        activity.updateTrackInfoDialog();

        activity.showingTrackInfo = true;
        activity.showDialog(2);

        // Playback starts after the dialog is showing, using the item's id.
        activity.playItem(item.getId());
    }

    private final Audio95474 activity;
    private final AudioItem item;
    private final StreamMetadata callback;
}
