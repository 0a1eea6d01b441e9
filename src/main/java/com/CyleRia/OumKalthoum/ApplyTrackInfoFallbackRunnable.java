/*
 * Builds track info from the item alone: clears the pending track and task, blanks artist, album,
 * year and shoutcast, and takes the title and description from the item.
 */
package com.CyleRia.OumKalthoum;

final class ApplyTrackInfoFallbackRunnable implements Runnable {
    final Audio95481 activity;
    final AudioItem item;
    ApplyTrackInfoFallbackRunnable(Audio95481 activity, AudioItem item) { this.activity = activity; this.item = item; }
    @Override public void run() {
        activity.removeDialog(3);
        activity.pendingTrack = null;
        activity.currentTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = ""; activity.trackInfoAlbum = ""; activity.trackInfoYear = ""; activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Resetting the scroll makes dialog 2 open at the top, after dialog 3 is removed.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
