/*
 * Fallback posted for Audio94051 when an item's asset cannot be opened. It dismisses progress
 * dialog 3, clears the pending item and the info task so the fetch counts as finished, blanks the
 * artist, album, year and stream sections, and then opens dialog 2 with its scroll offset reset.
 */
package com.CyleRia.OumKalthoum;

/**
 * Opens the track info dialog with only the item's title and description when its asset can't
 * be read.
 */
final class Audio94051AssetInfoErrorRunnable implements Runnable {
    final Audio94051 audio;
    final AudioItem item;

    Audio94051AssetInfoErrorRunnable(Audio94051 instance, AudioItem audioItem) {
        audio = instance;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio94051.clearPendingItem(audio);
        Audio94051.clearInfoTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio94051.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
