/*
 * Posted with a fetched track and its stream metadata, it removes dialog 3, applies the metadata
 * to the player, resets the info scroll to the top and shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class AltLoadTrackRunnable
    implements Runnable {

    final Audio94056 player;
    final AudioItem item;
    final StreamMetadata trackInfo;

    AltLoadTrackRunnable(Audio94056 audio94056, AudioItem audioitem, StreamMetadata streammetadata) {
        player = audio94056;
        item = audioitem;
        trackInfo = streammetadata;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.applyStreamMetadata(item, trackInfo);
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
        player.isNewHtml(item.getUrl());
    }
}
