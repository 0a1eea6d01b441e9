package com.CyleRia.OumKalthoum;

/**
 * Shows dialog 2 at once with only the title and link, leaving the other fields blank.
 */
final class PlayerStartRunnable implements Runnable {
    final Audio95484 audio;
    final AudioItem item;
    PlayerStartRunnable(Audio95484 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    @Override
    public void run() {
        audio.removeDialog(3);
        Audio95484.resetTrackInfo(audio);
        // Reset and release both come before any field is set, so the values written below are the
        // ones shown.
        Audio95484.releaseTrackInfo(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoLink = item.getLink();
        Audio95484.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
