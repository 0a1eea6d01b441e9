package com.CyleRia.OumKalthoum;

/**
 * Opens the track-info dialog with only title and info URL, leaving other fields blank.
 */
final class ShowTrackInfoTask implements Runnable {
    final Audio95488 activity;
    final AudioItem item;

    ShowTrackInfoTask(final Audio95488 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio95488.dismissTrackInfo(activity);
        // State is reset before fields are filled here, unlike the listener, which resets after
        // refreshing.
        Audio95488.resetTrackInfoState(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getInfoUrl();
        Audio95488.refreshTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
