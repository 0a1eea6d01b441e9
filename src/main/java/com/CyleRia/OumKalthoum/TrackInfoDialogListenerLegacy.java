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
    public final void onTrackInfoReceived(final TrackInfo info) {
        activity.removeDialog(3);
        Audio95489.dismissTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null info still opens the dialog, with artist, album and year blank and only title and
        // URL filled.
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
        activity.trackInfoUrl = item.getInfoUrl();
        // Views are refreshed before the flag is set and dialog 2 is shown.
        Audio95489.refreshTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        Audio95489.resetTrackInfoState(activity);
        activity.showDialog(2);
    }
}
