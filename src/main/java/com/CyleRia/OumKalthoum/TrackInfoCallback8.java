/*
 * Receives the fetched TrackInfo for one track, fills the screen's track-info fields and swaps
 * dialog 3 for dialog 2. Title and description come from the track; artist, album and year come
 * from the info, or become empty strings when it is null. The shoutcast field is emptied, the
 * scroll reset to 0, and the task cleared before the dialog is shown.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoCallback8 implements TrackInfoListener2 {
    final Audio95413 screen;

    final AudioItem track;
    
    TrackInfoCallback8(Audio95413 screen, AudioItem track) {
        this.screen = screen;
        this.track = track;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        screen.removeDialog(3);
        // The pending item is cleared first.
        screen.pendingTrackInfoItem = null;
        AudioItem item = track;
        screen.trackInfoTitle = item.getTitle();
        if (info != null) {
            screen.trackInfoArtist = info.getArtist();
            screen.trackInfoAlbum = info.getAlbum();
            screen.trackInfoYear = info.getYear();
        } else {
            String empty = "";
            screen.trackInfoArtist = empty;
            screen.trackInfoAlbum = empty;
            screen.trackInfoYear = empty;
        }
        screen.trackInfoShoutcast = "";
        screen.trackInfoDescription = item.getDescription();
        screen.trackInfoScrollY = 0;
        screen.showingTrackInfo = true;
        // The info task is cleared before showDialog.
        screen.trackInfoTask = null;
        screen.showDialog(2);
    }
}
