/*
 * Closes dialog 3 and opens dialog 2 for one item without tag data, after clearing the activity's
 * pending item and task references.
 */
package com.CyleRia.OumKalthoum;

/**
 * Fallback that shows the info dialog with only the title and description, all other fields
 * empty.
 */
final class TrackInfoRunnable3 implements Runnable {
    final Audio95494 activity;
    final AudioItem item;

    TrackInfoRunnable3(Audio95494 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        this.activity.removeDialog(3);
        this.activity.m_pendingTrackInfoItem = null;
        this.activity.m_trackInfoTask = null;
        this.activity.m_trackInfoTitle = this.item.getTitle();
        this.activity.m_trackInfoArtist = "";
        this.activity.m_trackInfoAlbum = "";
        this.activity.m_trackInfoYear = "";
        this.activity.m_trackInfoShoutcast = "";
        this.activity.m_trackInfoDescription = this.item.getDescription();
        // Zero makes ScrollToPositionRunnable5 scroll the text back to the top.
        this.activity.m_trackInfoScrollY = 0;
        // Cleared again by DialogOkListener or DialogDismissListener2.
        this.activity.m_showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
