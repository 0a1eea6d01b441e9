package com.CyleRia.OumKalthoum;

/**
 * Fallback that shows the info dialog with only the title and file name, all other fields empty.
 */
final class TrackInfoRunnable3 implements Runnable {
    final Audio95494 activity;
    final AudioItem item;

    TrackInfoRunnable3(Audio95494 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        // The loading dialog goes first, then state is reset so stale fields are not shown.
        this.activity.removeDialog(3);
        Audio95494.resetTrackInfo(this.activity);
        Audio95494.clearLoadingState(this.activity);
        this.activity.trackTitle = this.item.getTitle();
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackFile = this.item.getFileName();
        Audio95494.updateTrackInfoViews(this.activity);
        this.activity.infoDialogShowing = true;
        this.activity.showDialog(2);
    }
}
