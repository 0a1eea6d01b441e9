package com.CyleRia.OumKalthoum;

/** Shows track info without metadata. */
final class TrackInfoRunnableSecond implements Runnable {

    private final Audio95424 player;
    private final AudioItem item;

    TrackInfoRunnableSecond(Audio95424 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void run() {
        // Same display as the metadata path, but artist, album and year are always empty.
        player.removeDialog(3);
        Audio95424.clearTrackInfo(player);
        // The pending request is cleared before the fields are set, unlike the callback.
        Audio95424.clearPendingTrackInfo(player);
        player.trackInfoTitle = item.c();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoLink = item.d();
        Audio95424.refreshTrackInfo(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
