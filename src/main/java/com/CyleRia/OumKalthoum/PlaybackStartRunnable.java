package com.CyleRia.OumKalthoum;

/**
 * Shows dialog 2 at once with only the title and link, leaving the other fields blank.
 */
final class PlaybackStartRunnable implements Runnable {
    final Audio95483 audio;
    final AudioItem item;
    PlaybackStartRunnable(Audio95483 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    @Override
    public void run() {
        audio.removeDialog(3);
        Audio95483.resetTrackInfo(audio);
        // Reset and release both come before any field is set, so the values written below are the
        // ones shown.
        Audio95483.releaseTrackInfo(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoLink = item.getLink();
        Audio95483.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
