/*
 * Shows loaded stream metadata for one item. Dialog 3 is removed and the metadata is applied to
 * the player's info fields. The scroll is reset to the top, showingTrackInfo is set and dialog 2
 * is shown. Then hasNewHtml is called with the item's id.
 */
package com.CyleRia.OumKalthoum;

final class TrackLoadRunnable implements Runnable {
    final Audio95503 player;
    final AudioItem item;
    final StreamMetadata callback;

    TrackLoadRunnable(Audio95503 player, AudioItem item, StreamMetadata callback) {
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
