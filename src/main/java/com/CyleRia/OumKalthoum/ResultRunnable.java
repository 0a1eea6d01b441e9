/*
 * Swaps dialog 3 for dialog 2 once stream data for an item has arrived: the info fields are filled
 * and the scroll offset reset to the top before dialog 2 is shown, then the item id is passed to
 * isNewTrack.
 */
package com.CyleRia.OumKalthoum;

final class ResultRunnable implements Runnable {
    final Audio95493 activity;
    final AudioItem item;
    final StreamMetadata result;

    ResultRunnable(Audio95493 activity, AudioItem item, StreamMetadata result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.populateTrackInfoFields(this.item, this.result);
        this.activity.trackInfoScrollY = 0;
        this.activity.trackInfoDialogShown = true;
        this.activity.showDialog(2);
        this.activity.isNewTrack(this.item.getId());
    }
}
