/*
 * Run with a fetched track and its metadata, it removes dialog 3, hands both to postTrackInfo,
 * scrolls the info view back to the top and opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class LoadTrackRunnable2 implements Runnable {
    final Audio94055 player;
    final AudioItem item;
    final StreamMetadata trackInfo;

    LoadTrackRunnable2(Audio94055 audio, AudioItem audioitem, StreamMetadata streammetadata) {
        player = audio;
        item = audioitem;
        trackInfo = streammetadata;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.postTrackInfo(item, trackInfo);
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
