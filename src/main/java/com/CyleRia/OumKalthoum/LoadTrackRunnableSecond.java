/*
 * Ends a metadata load for Audio94053. It removes dialog 3, copies the item and metadata in
 * through the static setTrackInfo, resets the scroll and shows dialog 2. After the dialog is
 * requested, it sets the track title from the item's URL.
 */
package com.CyleRia.OumKalthoum;

/**
 * Runnable that posts loaded track information and shows the dialog.
 */
final class LoadTrackRunnableSecond implements Runnable {
    final Audio94053 audio;
    final AudioItem item;
    final StreamMetadata callback;

    LoadTrackRunnableSecond(Audio94053 plugin, AudioItem audioItem, StreamMetadata metadata) {
        audio = plugin;
        item = audioItem;
        callback = metadata;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio94053.setTrackInfo(audio, item, callback);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.setTrackTitle(item.getUrl());
    }
}
