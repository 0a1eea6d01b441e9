/*
 * Holds an item and its metadata until run; fillTrackInfo writes the shared info fields before
 * showDialog opens the track info dialog.
 */
package com.CyleRia.OumKalthoum;

/**
 * Fills Audio94039's track info from the item and its stream metadata and opens the track info
 * dialog after removing the "getting track info" dialog.
 */
final class Audio94039TrackInfoReadyRunnable implements Runnable {
    final Audio94039 audio;
    final AudioItem item;
    final StreamMetadata metadata;

    Audio94039TrackInfoReadyRunnable(Audio94039 instance, AudioItem audioItem, StreamMetadata info) {
        audio = instance;
        item = audioItem;
        metadata = info;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio94039.GETTING_TRACK_INFO_DIALOG);
        Audio94039.fillTrackInfo(audio, item, metadata);
        // Each new result opens the dialog scrolled to the top, not at an earlier offset.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio94039.TRACK_INFO_DIALOG);
    }
}
