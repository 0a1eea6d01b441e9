/*
 * Keeps the item and metadata from construction, so run() uses them even when it is posted and
 * runs later. setStreamTrackInfo builds the text fields, and only the scroll offset and the flag
 * are set here.
 */
package com.CyleRia.OumKalthoum;

/**
 * Fills Audio95477's track info from the item and its stream metadata and opens dialog 2 after
 * removing the progress dialog 3.
 */
final class Audio95477TrackInfoReadyRunnable implements Runnable {
    final Audio95477 audio;
    final AudioItem item;
    final StreamMetadata metadata;

    Audio95477TrackInfoReadyRunnable(Audio95477 instance, AudioItem audioItem, StreamMetadata info) {
        audio = instance;
        item = audioItem;
        metadata = info;
    }

    @Override
    public final void run() {
        // The progress dialog is removed first, so it is gone before the info dialog opens.
        audio.removeDialog(3);
        audio.setStreamTrackInfo(item, metadata);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
