/*
 * Fills track info from the item alone. It drops the pending track and task, empties artist,
 * album, year and shoutcast, and copies the title and description.
 */
package com.CyleRia.OumKalthoum;

final class ApplyTrackInfoRunnable implements Runnable {
    final Audio95480 activity;
    final AudioItem item;
    ApplyTrackInfoRunnable(Audio95480 activity, AudioItem item) { this.activity = activity; this.item = item; }
    @Override public void run() {
        activity.removeDialog(3);
        activity.pendingTrack = null;
        activity.currentTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = ""; activity.trackInfoAlbum = ""; activity.trackInfoYear = ""; activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Resetting the scroll to 0 makes dialog 2 open at the top after dialog 3 closes.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
