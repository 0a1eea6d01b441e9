package com.CyleRia.OumKalthoum;

final class InfoLoadListener implements TrackInfoListener2 {
    final Audio95503 player;
    final AudioItem item;

    InfoLoadListener(Audio95503 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo info) {
        this.player.removeDialog(3);
        Audio95503.access$5000(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        if (info != null) {
            this.player.trackInfoArtist = info.getArtist();
            this.player.trackInfoAlbum = info.getAlbum();
            this.player.trackInfoYear = info.getYear();
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        // The shoutcast field is always cleared for these items.
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoGenre = this.item.getGenre();
        Audio95503.access$4600(this.player);
        this.player.showingTrackInfo = true;
        Audio95503.access$5300(this.player);
        this.player.showDialog(2);
    }
}
