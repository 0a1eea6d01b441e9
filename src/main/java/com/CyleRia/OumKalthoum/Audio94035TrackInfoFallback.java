/*
 * Shows dialog 2 for an item without fetched details: it removes dialog 3, clears the pending
 * track and load task, and fills only title and description from the item.
 */
package com.CyleRia.OumKalthoum;

final class Audio94035TrackInfoFallback implements Runnable {
    final AudioItem item;
    final Audio94035 audio;

    Audio94035TrackInfoFallback(Audio94035 instance, AudioItem audioItem) {
        audio = instance;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Ends in the same state as the track info callback given a null TrackInfo.
        audio.removeDialog(3);
        audio.pendingTrack = null;
        audio.infoLoadTask = null;

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
