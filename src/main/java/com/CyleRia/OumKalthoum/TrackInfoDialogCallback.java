/*
 * Callback for a finished track info lookup: it removes dialog 3, clears the pending item and
 * current task, fills the activity's track info fields from the item and the result, and shows
 * dialog 2 with mShowingTrackInfo set.
 */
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
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.mTrackInfoTitle = item.getTitle();
        // Title and description always come from the item, while artist, album and year come from
        // the result only when it is non-null.
        if (info != null) {
            activity.mTrackInfoArtist = info.getArtist();
            activity.mTrackInfoAlbum = info.getAlbum();
            activity.mTrackInfoYear = info.getYear();
        } else {
            activity.mTrackInfoArtist = "";
            activity.mTrackInfoAlbum = "";
            activity.mTrackInfoYear = "";
        }
        // The shoutcast field is emptied in every case.
        activity.mTrackInfoShoutcast = "";
        activity.mTrackInfoDescription = item.getDescription();
        // Resetting the saved scroll means a later restore through trackInfoScrollY puts the text
        // at the top.
        activity.trackInfoScrollY = 0;
        activity.mShowingTrackInfo = true;
        activity.currentTask = null;
        activity.showDialog(2);
    }
}
