/*
 * Takes the tag lookup result for one item, copies it into the activity's track info fields, then
 * closes dialog 3 and shows dialog 2. The title and description always come from the item. Artist,
 * album and year come from the result only when it is non-null. The pending item and the task
 * reference are both cleared before the dialog opens.
 */
package com.CyleRia.OumKalthoum;

final class ActivityMetadataCallback implements TrackInfoListener2 {
    final Audio95494 activity;
    final AudioItem item;

    ActivityMetadataCallback(Audio95494 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        this.activity.m_pendingTrackInfoItem = null;
        this.activity.m_trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with only the title and description filled.
        if (info != null) {
            this.activity.m_trackInfoArtist = info.getArtist();
            this.activity.m_trackInfoAlbum = info.getAlbum();
            this.activity.m_trackInfoYear = info.getYear();
            // The stream text is always cleared; the tags supply none.
            this.activity.m_trackInfoShoutcast = "";
        } else {
            this.activity.m_trackInfoArtist = "";
            this.activity.m_trackInfoAlbum = "";
            this.activity.m_trackInfoYear = "";
            this.activity.m_trackInfoShoutcast = "";
        }
        this.activity.m_trackInfoDescription = this.item.getDescription();
        // ScrollToPositionRunnable5 scrolls to this offset, so zero starts the text at the top.
        this.activity.m_trackInfoScrollY = 0;
        // Set here and cleared again by DialogOkListener or DialogDismissListener2.
        this.activity.m_showingTrackInfo = true;
        this.activity.m_trackInfoTask = null;
        this.activity.showDialog(2);
    }
}
