/*
 * Posted with an item and its stream metadata, it swaps progress dialog 3 for track info dialog 2.
 * postTrackInfo fills the fields, and the scroll offset is zeroed and showingTrackInfo set, all
 * before showDialog(2).
 */
package com.CyleRia.OumKalthoum;

/**
 * Runs on the UI thread once stream metadata is ready: fills and shows dialog 2, then checks the
 * item's cache.
 */
final class Audio94040PlaybackStartRunnable implements Runnable {
    final Audio94040 audio;
    final AudioItem item;
    final StreamMetadata callback;

    Audio94040PlaybackStartRunnable(Audio94040 audio, AudioItem item, StreamMetadata metadata2) {
        this.audio = audio;
        this.item = item;
        this.callback = metadata2;
    }
    
    @Override
    public final void run() {
        // Dialog 3 is removed first so the progress dialog and the info dialog are never both
        // open.
        this.audio.removeDialog(3);
        this.audio.postTrackInfo(this.item, this.callback);
        this.audio.infoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        // The html check runs after the dialog opens.
        this.audio.isHtmlChanged(this.item.getUrl());
    }
}
