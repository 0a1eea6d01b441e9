/*
 * Completes an info load for Audio95474. It drops progress dialog 3 and the pending item, writes
 * the item's title and description and the read tags into the activity's fields, and clears
 * currentTask only after every field is set, just before dialog 2 opens.
 */
package com.CyleRia.OumKalthoum;

/**
 * Fills the track info fields from loaded info and then shows dialog 2 in place of dialog 3.
 */
final class TrackInfoCallback13 implements TrackInfoListener2 {
    TrackInfoCallback13(Audio95474 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);

        // Cleared first, so the activity stops holding the item even though the task reference
        // lasts until the end.
        activity.pendingTrackItem = null;

        activity.trackInfoTitle = item.getTitle();

        // A null result still shows the dialog, with blank artist, album and year fields and no
        // error.
        if (trackInfo != null)
            {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
            }
        else
            {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            }

        // The shoutcast field is always cleared here, so stale values from an earlier stream never
        // show.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        // Starts the dialog at the top rather than at an earlier item's offset.
        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        // Cleared just before showing, so TrackLoadCancelListener2 finds no task left to cancel
        // once the result is in.
        activity.currentTask = null;

        activity.showDialog(2);
    }

    /**
     * Set once in the constructor and read when the result arrives.
     */
    private final Audio95474 activity;
    private final AudioItem item;
}
