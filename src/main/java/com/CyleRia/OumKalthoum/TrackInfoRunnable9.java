package com.CyleRia.OumKalthoum;

/** Shows track info without metadata. */
final class TrackInfoRunnable9 implements Runnable {

    private final Audio95423 player;
    private final AudioItem item;

    TrackInfoRunnable9(Audio95423 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void run() {
        // Same display as the metadata path, but artist, album and year are always empty.
        player.removeDialog(3);
        Audio95423.clearTrackInfo(player);
        // Unlike the callback, the pending request is cleared before the fields are set.
        Audio95423.clearPendingTrackInfo(player);
        player.trackInfoTitle = item.c();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoLink = item.d();
        Audio95423.refreshTrackInfo(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
