/*
 * Clears pendingItem and pendingTask so that the finished request is no longer recorded as
 * pending. It then sets every track info field before showDialog(2), so the dialog is opened with
 * a complete set of values.
 */
package com.CyleRia.OumKalthoum;

/**
 * Fills Audio95477's track info fields from a track's tags and opens dialog 2 after removing the
 * progress dialog 3.
 */
final class Audio95477TrackInfoCallback implements TrackInfoListener2 {
    final Audio95477 audio;
    final AudioItem item;

    Audio95477TrackInfoCallback(Audio95477 instance, AudioItem audioItem) {
        audio = instance;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        // A null TrackInfo leaves artist, album and year empty. The title and description come
        // from the item in both cases.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // The stream status text is always cleared on this path.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The scroll offset is reset to 0 for each newly shown item.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTask = null;
        audio.showDialog(2);
    }
}
