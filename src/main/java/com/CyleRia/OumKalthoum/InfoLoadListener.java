/*
 * Receives looked-up track info and displays it. Dialog 3 is removed, and the title and
 * description come from the item. Artist, album and year come from the info. The Shoutcast field
 * is blanked, the scroll is reset to the top, the pending task is cleared and dialog 2 is shown.
 */
package com.CyleRia.OumKalthoum;

final class InfoLoadListener implements TrackInfoListener2 {
    final Audio95503 player;
    final AudioItem item;

    InfoLoadListener(Audio95503 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.player.removeDialog(3);
        this.player.trackInfoItem = null;
        this.player.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year empty and only the
        // title and description filled.
        if (info != null) {
            this.player.trackInfoArtist = info.getArtist();
            this.player.trackInfoAlbum = info.getAlbum();
            this.player.trackInfoYear = info.getYear();
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.trackInfoTask = null;
        this.player.showDialog(2);
    }
}
