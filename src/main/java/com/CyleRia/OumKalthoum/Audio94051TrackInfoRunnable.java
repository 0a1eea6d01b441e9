/*
 * Posted with an item and its stream metadata, it replaces progress dialog 3 with dialog 2.
 * fillTrackInfo builds the text fields, the scroll offset is reset, and showingTrackInfo is set
 * before showDialog(2).
 */
package com.CyleRia.OumKalthoum;

/**
 * Fills Audio94051's track info from the item and its stream metadata and opens dialog 2 after
 * removing the progress dialog 3.
 */
final class Audio94051TrackInfoRunnable implements Runnable {
    final Audio94051 audio;
    final AudioItem item;
    final StreamMetadata metadata;

    Audio94051TrackInfoRunnable(Audio94051 instance, AudioItem audioItem, StreamMetadata info) {
        audio = instance;
        item = audioItem;
        metadata = info;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio94051.fillTrackInfo(audio, item, metadata);
        Audio94051.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
