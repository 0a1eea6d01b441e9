/*
 * Takes the result of a track info lookup for one item and fills the Audio95495 screen's
 * track-info fields before opening dialog 2. Artist, album and year come from the TrackInfo, while
 * title and description always come from the stored AudioItem.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoListener implements TrackInfoListener2 {

    final Audio95495 audio;

    final AudioItem item;

    TrackInfoListener(Audio95495 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.pendingTrackItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with only title and description filled and the other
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
        // The shoutcast field is cleared on both branches.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // currentTask is cleared only after every field is set, just before showDialog(2), so a
        // cancel arriving from then on finds no task.
        this.audio.currentTask = null;
        this.audio.showDialog(2);
    }
}
