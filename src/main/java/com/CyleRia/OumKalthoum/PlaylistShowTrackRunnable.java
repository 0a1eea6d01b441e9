/*
 * Swaps loading dialog 3 for track-info dialog 2. Only the title and description come from the
 * item; artist, album, year and shoutcast are blanked. The pending item and load task references
 * are cleared first.
 */
package com.CyleRia.OumKalthoum;

/** Shows the Audio95499 track-info dialog with only the item's title and address filled in. */
final class PlaylistShowTrackRunnable implements Runnable {
    final Audio95499 owner;
    final AudioItem item;

    PlaylistShowTrackRunnable(Audio95499 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.pendingTrackInfoItem = null;
        owner.metadataLoadTask = null;
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        // Reset to 0 because the scroll runnable restores trackInfoScrollY, so the dialog opens at
        // the top, not at an earlier position.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
