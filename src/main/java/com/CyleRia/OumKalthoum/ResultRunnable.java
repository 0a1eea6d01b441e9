package com.CyleRia.OumKalthoum;

/**
 * Posted when stream metadata for an item has arrived; swaps the progress dialog for the track
 * info dialog.
 */
final class ResultRunnable implements Runnable {
    final AudioPlayerActivity activity;
    final AudioItem item;
    final StreamMetadata result;

    ResultRunnable(AudioPlayerActivity activity, AudioItem item, StreamMetadata result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        // Dialog 3 is dismissed before dialog 2 is shown, so both are never on screen together.
        this.activity.removeDialog(3);
        AudioPlayerActivity.access$3200(this.activity, this.item, this.result);
        AudioPlayerActivity.access$4600(this.activity);
        // Set before showDialog so the shown state is already recorded when the dialog appears.
        this.activity.trackInfoDialogShown = true;
        this.activity.showDialog(2);
        AudioPlayerActivity.access$4100(this.activity, this.item.getKey());
    }
}
