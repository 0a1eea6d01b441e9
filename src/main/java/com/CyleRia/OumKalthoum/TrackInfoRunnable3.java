package com.CyleRia.OumKalthoum;

/**
 * Fallback that shows the info dialog with only the title and file name, all other fields empty.
 */
final class TrackInfoRunnable3 implements Runnable {
    final PlayerActivity6 activity;
    final AudioItem item;

    TrackInfoRunnable3(PlayerActivity6 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        // The loading dialog goes first, then state is reset so stale fields are not shown.
        this.activity.removeDialog(3);
        PlayerActivity6.resetTrackInfo(this.activity);
        PlayerActivity6.clearLoadingState(this.activity);
        this.activity.trackTitle = this.item.getTitle();
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackFile = this.item.getFileName();
        PlayerActivity6.updateTrackInfoViews(this.activity);
        this.activity.infoDialogShowing = true;
        this.activity.showDialog(2);
    }
}
