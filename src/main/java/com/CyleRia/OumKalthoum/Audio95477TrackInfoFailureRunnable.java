/*
 * Sets the same fields as the success path, with every tag blank. Unlike that path, it leaves
 * pendingItem and pendingTask as they are.
 */
package com.CyleRia.OumKalthoum;

/**
 * Opens the track info dialog with only the item's title and description when its asset can't
 * be read.
 */
final class Audio95477TrackInfoFailureRunnable implements Runnable {
    final Audio95477 audio;
    final AudioItem item;

    Audio95477TrackInfoFailureRunnable(Audio95477 instance, AudioItem audioItem) {
        audio = instance;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        // The flag is set before showDialog(2), so it is already true when the dialog is created
        // and prepared within that call.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
