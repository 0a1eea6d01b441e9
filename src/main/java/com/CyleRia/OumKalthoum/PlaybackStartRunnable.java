/*
 * Runs to show one item's track info without waiting for metadata. It closes dialog 3, clears the
 * pending track and load task, and resets the scroll before opening dialog 2.
 */
package com.CyleRia.OumKalthoum;

/**
 * Shows dialog 2 at once with only the title and description, leaving the other fields blank.
 */
final class PlaybackStartRunnable implements Runnable {
    final Audio95483 audio;
    final AudioItem item;
    PlaybackStartRunnable(Audio95483 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    @Override
    public void run() {
        audio.removeDialog(3);
        audio.pendingTrack = null;
        audio.metadataLoadTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Zero makes the dialog open at the top rather than at the previous offset.
        audio.trackInfoScrollY = 0;
        // The flag is set before showDialog(2), so it is already true when the dialog appears.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
