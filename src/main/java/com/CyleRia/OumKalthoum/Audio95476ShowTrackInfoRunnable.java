/*
 * Bundles an item with its stream metadata so the dialog update happens when the runnable runs.
 * The fields are filled by the activity's setTrackInfo.
 */
package com.CyleRia.OumKalthoum;

/**
 * Fills Audio95476's track info from the item and its stream metadata and opens dialog 2 after
 * removing the progress dialog 3.
 */
final class Audio95476ShowTrackInfoRunnable implements Runnable {
    final Audio95476 audio;
    final AudioItem item;
    final StreamMetadata metadata;

    Audio95476ShowTrackInfoRunnable(Audio95476 instance, AudioItem audioItem, StreamMetadata info) {
        audio = instance;
        item = audioItem;
        metadata = info;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, metadata);
        // The scroll offset is reset to 0 so each new dialog opens at its top rather than at the
        // last saved offset.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
