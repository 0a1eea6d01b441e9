/*
 * Fills the activity's track-info fields when metadata arrives. Title and description always come
 * from the item; artist, album and year come from info, or are empty when info is null, and
 * shoutcast is always blanked. It then clears the pending track and task and replaces dialog 3
 * with dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class TrackMetadataCallback implements TrackInfoListener2 {
    final Audio95481 activity;
    final AudioItem item;
    TrackMetadataCallback(Audio95481 activity, AudioItem item) { this.activity = activity; this.item = item; }
    @Override public void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.pendingTrack = null;
        activity.trackInfoTitle = item.getTitle();
        if (info != null) {
            activity.trackInfoArtist = info.getArtist(); activity.trackInfoAlbum = info.getAlbum(); activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = ""; activity.trackInfoAlbum = ""; activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = ""; activity.trackInfoDescription = item.getDescription();
        // Reset so dialog 2 opens at the top instead of at the previous track's scroll offset.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.currentTask = null;
        activity.showDialog(2);
    }
}
