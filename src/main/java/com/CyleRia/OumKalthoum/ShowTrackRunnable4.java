package com.CyleRia.OumKalthoum;

final class ShowTrackRunnable4 implements Runnable {
    final Audio94055 player;
    final AudioItem item;

    ShowTrackRunnable4(Audio94055 audio, AudioItem audioitem) {
        player = audio;
        item = audioitem;
    }

    @Override
    public final void run() {
        // Shows the dialog with only the title and URL, with metadata fields emptied.
        player.removeDialog(3);
        Audio94055.resetTrackInfo(player);
        Audio94055.clearPendingTrackInfo(player);
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoUrl = item.getUrl();
        Audio94055.refreshTrackInfoView(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
