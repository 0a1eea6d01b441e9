/*
 * Receives a track info result for Audio95415. It removes dialog 3, copies title, description and
 * any artist, album and year into the activity, resets the info scroll offset, and shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoLoadedListenerSecond implements TrackInfoListener2 {
    final Audio95415 audio;
    final AudioItem item;

    TrackInfoLoadedListenerSecond(Audio95415 this$0, AudioItem i) {
        this.audio = this$0;
        this.item = i;
    }

    @Override // com.CyleRia.OumKalthoum.TrackInfoListener2
    public final void onTrackInfo(TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // With a null result, the three metadata fields become empty strings rather than keeping
        // the values from the previous track.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // The shoutcast text is always blank on this path.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // pendingItem and infoTask are both cleared, so the lookup counts as done before the
        // dialog is shown.
        this.audio.infoTask = null;
        this.audio.showDialog(2);
    }
}
