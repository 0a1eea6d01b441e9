package com.CyleRia.OumKalthoum;

/**
 * Shows the info dialog with title and artist only, for when no track info is available.
 */
final class TrackInfoFallbackTask implements Runnable {
    final Audio95485 audio;
    final AudioItem item;

    TrackInfoFallbackTask(Audio95485 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTask = null;

        audio.trackInfoTitle = item.getTitle();
        // The album, artist, year and comment fields are blanked so values from an earlier track do
        // not show.
        audio.trackInfoAlbum = "";
        audio.trackInfoArtist = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;

        // The flag is raised before the dialog so that dismissing it can clear it.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
