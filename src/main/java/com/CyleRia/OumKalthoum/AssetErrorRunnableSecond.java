/*
 * Runnable posted for Audio94053 that swaps progress dialog 3 for info dialog 2 and clears the
 * pending item and task, so a later request starts fresh.
 */
package com.CyleRia.OumKalthoum;

/**
 * Opens Audio94053's track info dialog with only the item's title and description when its asset
 * can't be read.
 */
final class AssetErrorRunnableSecond implements Runnable {
    final Audio94053 audio;
    final AudioItem item;

    AssetErrorRunnableSecond(Audio94053 plugin, AudioItem audioItem) {
        audio = plugin;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3 goes first and dialog 2 is shown last, after every field it displays is set;
        // blank strings are used rather than null.
        audio.removeDialog(3);
        audio.pendingTrackItem = null;
        audio.pendingInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
