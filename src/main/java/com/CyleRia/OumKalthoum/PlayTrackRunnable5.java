package com.CyleRia.OumKalthoum;

/** Track info display on UI thread. */
final class PlayTrackRunnable5 implements Runnable {

    private final Audio95424 player;
    private final AudioItem localItem;
    private final StreamMetadata localTrack;

    PlayTrackRunnable5(Audio95424 player, AudioItem item, StreamMetadata track) {
        this.player = player;
        localItem = item;
        localTrack = track;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before dialog 2 opens with the new info.
        player.removeDialog(3);
        player.setTrackInfo(localItem, localTrack);
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
        // Checks the track URL against the last failed page after the dialog is shown.
        player.differsFromLastHtml(localItem.getUrl());
    }
}
