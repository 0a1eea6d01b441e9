/*
 * Repeats the tag callback's steps with every tag field blanked, so the dialog never shows values
 * left from an earlier track.
 */
package com.CyleRia.OumKalthoum;

/**
 * Opens the track info dialog with only the item's title and description when its asset can't
 * be read.
 */
final class Audio94039TrackInfoFailedRunnable implements Runnable {
    final Audio94039 audio;
    final AudioItem item;

    Audio94039TrackInfoFailedRunnable(Audio94039 instance, AudioItem audioItem) {
        audio = instance;
        item = audioItem;
    }

    @Override
    public final void run() {
        // The progress dialog is removed first, so the two dialogs are never up together.
        audio.removeDialog(Audio94039.GETTING_TRACK_INFO_DIALOG);
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The new dialog opens scrolled to the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio94039.TRACK_INFO_DIALOG);
    }
}
