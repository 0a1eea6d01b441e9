package com.CyleRia.OumKalthoum;

/**
 * Fills the track-info fields from the received info and opens dialog 2 after closing dialog 3.
 */
final class TrackInfoDialogListenerLegacy implements TrackInfoListener2 {
    final Audio95489 activity;
    final AudioItem item;

    TrackInfoDialogListenerLegacy(final Audio95489 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null info still opens the dialog, with artist, album and year blank and only title and
        // description filled.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The scroll position is reset before the flag is set and dialog 2 is shown.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.currentTask = null;
        activity.showDialog(2);
    }
}
