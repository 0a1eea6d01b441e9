/*
 * Runs in place of a tag result for Audio94054. It removes progress dialog 3 and leaves every info
 * field blank except the title and description, then opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

/**
 * Shows Audio94054's track info dialog with only the item's own title and description, when its
 * file could not be read.
 */
final class TrackInfoErrorRunnable19 implements Runnable {
    final Audio94054 activity;
    final AudioItem item;

    TrackInfoErrorRunnable19(Audio94054 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Unlike TrackInfoCallback12, this leaves metadataTask and pendingItem as they are.
        activity.removeDialog(3);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
