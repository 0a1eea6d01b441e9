/*
 * Passes a file's tags to Audio94053. It drops progress dialog 3 and the pending item, writes the
 * track info fields, and then opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

/**
 * Fills Audio94053's track info fields from a track's tags and opens dialog 2 after removing the
 * progress dialog 3.
 */
final class TrackInfoCallbackSecond implements TrackInfoListener2 {
    final Audio94053 audio;
    final AudioItem item;

    TrackInfoCallbackSecond(Audio94053 plugin, AudioItem audioItem) {
        audio = plugin;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.pendingTrackItem = null;
        audio.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Tags carry no stream statistics, so the shoutcast field is cleared.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Start the dialog scrolled to the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // Cleared just before showing, so TrackInfoProgressCancelListenerSecond then finds no task
        // and does nothing.
        audio.pendingInfoTask = null;
        audio.showDialog(2);
    }
}
