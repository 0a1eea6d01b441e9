/*
 * Fallback for Audio95479 when no tags are read. It swaps progress dialog 3 for dialog 2, showing
 * only the item's title and description.
 */
package com.CyleRia.OumKalthoum;

/**
 * Opens Audio95479's track info dialog with only the item's title and description, when its tags
 * cannot be read.
 */
final class TrackInfoErrorRunnable20 implements Runnable {
    final Audio95479 owner;
    final AudioItem item;

    TrackInfoErrorRunnable20(Audio95479 a, AudioItem i) {
        owner = a;
        item = i;
    }

    @Override
    public final void run() {
        // Unlike TrackInfoListener3, this keeps loadTask and pendingItem unchanged.
        owner.removeDialog(3);
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
