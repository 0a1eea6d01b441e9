/*
 * Runnable that removes dialog 3, clears the pending item and current task, then shows dialog 2
 * with the item's title and description and empty artist, album, year and shoutcast fields.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoFallbackRunnable implements Runnable {
    final Audio94058 activity;
    final AudioItem item;

    TrackInfoFallbackRunnable(Audio94058 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    // Shows the track info dialog with only the title and URL of the item.
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.currentTask = null;
        activity.mTrackInfoTitle = item.getTitle();
        activity.mTrackInfoArtist = "";
        activity.mTrackInfoAlbum = "";
        activity.mTrackInfoYear = "";
        activity.mTrackInfoShoutcast = "";
        // The second text shown comes from the item's description.
        activity.mTrackInfoDescription = item.getDescription();
        // A zero scroll means a later restore through trackInfoScrollY starts at the top.
        activity.trackInfoScrollY = 0;
        activity.mShowingTrackInfo = true;
        activity.showDialog(2);
    }
}
