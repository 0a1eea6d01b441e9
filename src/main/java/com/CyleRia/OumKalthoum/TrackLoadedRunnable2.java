/*
 * Runnable that removes dialog 3, stores the item and loaded metadata through the static
 * setTrackInfo, resets trackInfoScrollY to 0, sets mShowingTrackInfo and shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class TrackLoadedRunnable2 implements Runnable {
    final Audio94058 activity;
    final AudioItem item;
    final StreamMetadata callback;

    TrackLoadedRunnable2(Audio94058 activity, AudioItem item, StreamMetadata callback) {
        this.activity = activity;
        this.item = item;
        this.callback = callback;
    }

    // Replaces the loading dialog with the track info dialog.
    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio94058.setTrackInfo(activity, item, callback);
        activity.trackInfoScrollY = 0;
        activity.mShowingTrackInfo = true;
        activity.showDialog(2);
    }
}
