package com.CyleRia.OumKalthoum;

/**
 * Rebuilds the track-info dialog from the track alone, leaving artist, album, year and shoutcast
 * fields blank.
 */
final class TrackInfoReadyRunnable implements Runnable {
    final Audio95416 activity;
    final AudioItem track;

    TrackInfoReadyRunnable(Audio95416 audio95416, AudioItem audioItem) {
        this.activity = audio95416;
        this.track = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown, so the two never appear together.
        this.activity.removeDialog(3);
        Audio95416.clearTrackInfo(this.activity);
        Audio95416.resetTrackInfoFields(this.activity);
        this.activity.trackInfoTitle = this.track.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDetail = this.track.getDetail();
        Audio95416.refreshTrackInfoViews(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
