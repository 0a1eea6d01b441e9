package com.CyleRia.OumKalthoum;

/**
 * Fills the activity's track info fields from a lookup result and opens dialog 2.
 */
final class TrackInfoListener implements TrackInfoListener2 {

    final Audio95495 audio;

    final AudioItem item;

    TrackInfoListener(Audio95495 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown, so both are never up at once.
        this.audio.removeDialog(3);
        Audio95495.access$5000(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with only title and location filled and the other
        // fields empty.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // The Shoutcast field is always cleared here, so stale values from an earlier track never
        // show.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoLocation = this.item.getLocation();
        Audio95495.access$4600(this.audio);
        this.audio.showingTrackInfo = true;
        Audio95495.access$5300(this.audio);
        this.audio.showDialog(2);
    }
}
