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
        Audio95503.access$5000(this.player);
        Audio95503.access$5300(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoGenre = this.item.getGenre();
        Audio95503.access$4600(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
