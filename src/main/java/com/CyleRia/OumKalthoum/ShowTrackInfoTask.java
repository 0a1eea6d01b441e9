/*
 * Runs for one fixed activity and item. It clears pending work (dialog 3, pendingItem,
 * currentTask) before filling the activity's track-info fields from the item.
 */
package com.CyleRia.OumKalthoum;

/**
 * Opens the track-info dialog with only title and description, leaving other fields blank.
 */
final class ShowTrackInfoTask implements Runnable {
    final Audio95488 activity;
    final AudioItem item;

    ShowTrackInfoTask(final Audio95488 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.currentTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // trackInfoScrollY, the offset ScrollToPositionTask2 scrolls to, is reset to 0, and
        // showingTrackInfo is set before showDialog(2).
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
