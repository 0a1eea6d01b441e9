/*
 * Runs on Audio95480 when a tag read finishes. It drops the progress dialog and clears the
 * activity's task and pending track. It then copies the item's title and description and the read
 * tags into the fields that dialog 2 displays, and opens that dialog.
 */
package com.CyleRia.OumKalthoum;

/**
 * Fills Audio95480's track info fields from the tags read for an item and opens dialog 2 after
 * removing the progress dialog 3.
 */
final class TrackInfoCallback implements TrackInfoListener2 {
    final Audio95480 activity;
    final AudioItem item;

    TrackInfoCallback(Audio95480 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        // Both references are cleared before the dialog opens, so the activity no longer holds the
        // finished task or its item.
        activity.currentTask = null;
        activity.pendingTrack = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result gives empty artist, album and year rather than leaving old values.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Tag results carry no stream statistics, so the shoutcast field is blanked.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Reset so the dialog opens at the top instead of at an earlier item's scroll offset.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
