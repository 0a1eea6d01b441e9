package com.CyleRia.OumKalthoum;

/**
 * Fills the track info fields from the fetched info and shows dialog 2 in place of dialog 3.
 */
final class TrackInfoReadyCallback implements TrackInfoListener2 {
    final Audio95485 audio;
    final AudioItem item;

    TrackInfoReadyCallback(Audio95485 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown, so the two never appear at once.
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;

        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with album, artist and year left empty.
        if (info != null) {
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoAlbum = "";
            audio.trackInfoArtist = "";
            audio.trackInfoYear = "";
        }
        // The comment is always cleared, whatever was fetched.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;

        // showingTrackInfo is set before showDialog; the cancel and click listeners clear it again.
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
