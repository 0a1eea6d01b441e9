/*
 * Shows track info built from the item alone. Dialog 3 is removed and pending request references
 * are cleared. The title and description come from the item, and artist, album, year and Shoutcast
 * are blanked. The scroll is then reset to the top, showingTrackInfo is set and dialog 2 is shown.
 */
package com.CyleRia.OumKalthoum;

final class InfoApplyRunnable implements Runnable {
    final Audio95503 player;
    final AudioItem item;

    InfoApplyRunnable(Audio95503 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.trackInfoItem = null;
        this.player.trackInfoTask = null;
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
