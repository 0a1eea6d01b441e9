package com.CyleRia.OumKalthoum;

final class TrackInfoDialogCallback implements TrackInfoListener2 {
    final Audio94058 activity;
    final AudioItem item;

    TrackInfoDialogCallback(Audio94058 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    // Fills the track info fields and shows the track info dialog; missing tags become empty.
    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Closes the loading dialog before the filled track info dialog is shown.
        activity.removeDialog(3);
        Audio94058.clearTrackInfoFields(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year empty rather than null.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always empty for this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        Audio94058.refreshTrackInfo(activity);
        activity.showingTrackInfo = true;
        Audio94058.resetDialogState(activity);
        activity.showDialog(2);
    }
}
