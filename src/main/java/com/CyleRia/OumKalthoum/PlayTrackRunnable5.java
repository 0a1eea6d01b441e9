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
        Audio95424.applyTrackInfo(player, localItem, localTrack);
        Audio95424.refreshTrackInfo(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
        // Refreshes the cache entry for this track after the dialog is shown.
        Audio95424.updateCacheStatus(player, localItem.b());
    }
}
