/*
 * Fills the Audio95505 track info fields itself, in the same way the tag-based callback does, and
 * then switches from dialog 3 to dialog 2.
 */
package com.CyleRia.OumKalthoum;

/**
 * Shows the track info dialog with only the item's own title and description, for an asset
 * whose tags can't be read.
 */
final class Audio95505ItemErrorRunnable implements Runnable {
    final Audio95505 audio;
    final AudioItem item;

    Audio95505ItemErrorRunnable(Audio95505 instance, AudioItem track) {
        audio = instance;
        item = track;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        // With trackInfoTask null, a later cancel of the progress dialog finds no task and does
        // nothing.
        audio.trackInfoItem = null;
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // Artist, album, year and Shoutcast text are blanked so values from an earlier track don't
        // carry over.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The new dialog starts at the top, because Audio95505ScrollRunnable scrolls to this
        // offset.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
