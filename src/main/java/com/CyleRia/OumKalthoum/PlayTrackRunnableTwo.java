/*
 * Fills Audio95417's track info from the track and its stream metadata, resets the scroll, and
 * replaces dialog 3 with dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class PlayTrackRunnableTwo implements Runnable {
    final Audio95417 activity;
    final AudioItem track;
    final StreamMetadata metadata;

    PlayTrackRunnableTwo(Audio95417 audio95417, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.activity = audio95417;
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
        // Called last, after showDialog(2); whatever it returns is dropped.
        this.activity.hasNewLastHtml(this.track.getUrl());
    }
}
