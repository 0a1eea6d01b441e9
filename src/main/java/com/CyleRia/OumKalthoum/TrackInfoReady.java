/*
 * Shows dialog 2 for a track with no fetched info. It removes dialog 3 and clears pendingItem and
 * infoTask. Title and description come from the track, the other fields are blanked and the scroll
 * is reset.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoReady implements Runnable {
    final Audio95415 activity;
    final AudioItem track;

    TrackInfoReady(Audio95415 audio95415, AudioItem audioItem) {
        this.activity = audio95415;
        this.track = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        this.activity.infoTask = null;
        this.activity.trackInfoTitle = this.track.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.track.getDescription();
        this.activity.trackInfoScrollY = 0;
        // Set before showDialog(2); DismissOnCancelListener2 and DismissOnClickListener2 clear it
        // again when the dialog closes.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
