package com.CyleRia.OumKalthoum;

/**
 * Fills the track info fields from a lookup result and then shows dialog 2.
 */
final class TrackInfoCallback7 implements TrackInfoListener2 {

    final Audio94060 audio;

    final AudioItem syncItem;

    TrackInfoCallback7(Audio94060 audio, AudioItem item) {
        this.audio = audio;
        this.syncItem = item;
    }

    @Override
    public final void onResult(TrackInfo metadata) {
        // Dismisses dialog 3 and clears the task before the fields are filled, so the result is
        // shown once.
        this.audio.removeDialog(3);
        Audio94060.clearTrackInfoTask(this.audio);
        this.audio.trackInfoTitle = this.syncItem.getTitle();
        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if(metadata != null) {
            this.audio.trackInfoArtist = metadata.getArtist();
            this.audio.trackInfoAlbum = metadata.getAlbum();
            this.audio.trackInfoYear = metadata.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }

        // Shoutcast text is always blanked here, whatever the result holds.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoStreamUrl = this.syncItem.getUrl();
        Audio94060.refreshTrackInfoView(this.audio);
        // Set before showDialog so the cancel and click listeners have a flag to reset.
        this.audio.showingTrackInfo = true;
        Audio94060.prepareTrackInfoView(this.audio);
        this.audio.showDialog(2);
    }
}
