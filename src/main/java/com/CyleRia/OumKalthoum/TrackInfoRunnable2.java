/*
 * Opens dialog 2 for an item without any looked-up data: artist, album, year and
 * trackInfoShoutcast are empty, title and description come from the item, the scroll offset starts
 * at the top, and the pending track and task references are cleared first.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoRunnable2 implements Runnable {
    final Audio95493 activity;
    final AudioItem item;

    TrackInfoRunnable2(Audio95493 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.pendingTrack = null;
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.trackInfoDialogShown = true;
        this.activity.showDialog(2);
    }
}
