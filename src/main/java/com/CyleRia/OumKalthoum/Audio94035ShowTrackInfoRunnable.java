/*
 * Carries the item and metadata from a lookup back to Audio94035, where run applies them in one
 * step.
 */
package com.CyleRia.OumKalthoum;

/**
 * Fills Audio94035's track info from the item and its stream metadata and opens dialog 2 after
 * removing the progress dialog 3.
 */
final class Audio94035ShowTrackInfoRunnable implements Runnable {
    final StreamMetadata metadata;
    final AudioItem item;
    final Audio94035 audio;

    Audio94035ShowTrackInfoRunnable(Audio94035 instance, AudioItem audioItem, StreamMetadata info) {
        audio = instance;
        item = audioItem;
        metadata = info;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, metadata);
        // The scroll offset goes back to 0 so new info starts at the top, and showingTrackInfo is
        // set before dialog 2 is requested.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
