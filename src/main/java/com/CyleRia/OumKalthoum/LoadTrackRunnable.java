/*
 * Ends a metadata load for Audio94052. It removes dialog 3, copies the item and metadata in
 * through applyTrackInfo, resets the saved scroll to the top and shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

/**
 * Runnable that posts loaded track information and shows the dialog.
 */
final class LoadTrackRunnable implements Runnable {
    final Audio94052 audio;
    final AudioItem item;
    final StreamMetadata callback;

    LoadTrackRunnable(Audio94052 service, AudioItem audioItem, StreamMetadata metadata) {
        audio = service;
        item = audioItem;
        callback = metadata;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.applyTrackInfo(item, callback);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
