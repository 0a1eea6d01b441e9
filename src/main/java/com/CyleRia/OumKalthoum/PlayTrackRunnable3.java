/*
 * Swaps dialog 3 for dialog 2 after filling the activity's track info from the track and its
 * stream metadata, with the scroll reset to the top.
 */
package com.CyleRia.OumKalthoum;

final class PlayTrackRunnable3 implements Runnable {
    final Audio95416 activity;
    final AudioItem track;
    final StreamMetadata metadata;

    PlayTrackRunnable3(Audio95416 audio95416, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.activity = audio95416;
        this.track = audioItem;
        this.metadata = streamMetadata;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.track, this.metadata);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        // Runs after dialog 2 is requested; its result is discarded.
        this.activity.isDifferentHtml(this.track.getUrl());
    }
}
