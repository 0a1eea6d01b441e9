package com.CyleRia.OumKalthoum;

final class TrackInfoFallbackRunnable implements Runnable {
    final Audio94058 activity;
    final AudioItem item;

    TrackInfoFallbackRunnable(Audio94058 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    // Shows the track info dialog with only the title and URL of the item.
    @Override
    public final void run() {
        // Used when no track info is available: only the item's own title and URL are shown.
        activity.removeDialog(3);
        Audio94058.clearTrackInfoFields(activity);
        Audio94058.resetDialogState(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        Audio94058.refreshTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
