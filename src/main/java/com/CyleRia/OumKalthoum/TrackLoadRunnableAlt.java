/*
 * Displays fetched stream metadata for one item. Dialog 3 is removed and the metadata is copied
 * into the info fields. The scroll is reset to the top, showingTrackInfo is set and dialog 2 is
 * shown, after which hasNewHtml runs with the item's id.
 */
package com.CyleRia.OumKalthoum;

final class TrackLoadRunnableAlt implements Runnable {
    final Audio95505 player;
    final AudioItem item;
    final StreamMetadata callback;

    TrackLoadRunnableAlt(Audio95505 player, AudioItem item, StreamMetadata callback) {
        this.player = player;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.applyStreamMetadata(this.item, this.callback);
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
        this.player.hasNewHtml(this.item.getId());
    }
}
