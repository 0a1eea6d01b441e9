package com.CyleRia.OumKalthoum;

/**
 * Fills the track info fields from loaded metadata and opens the info dialog.
 */
final class ActivityMetadataCallback implements TrackInfoListener2 {
    final Audio95494 activity;
    final AudioItem item;

    ActivityMetadataCallback(Audio95494 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onMetadataLoaded(TrackInfo info) {
        this.activity.removeDialog(3);
        // Fields are reset before filling so values from a previous track never show.
        Audio95494.resetTrackInfo(this.activity);
        this.activity.trackTitle = this.item.getTitle();
        // A null result still opens the dialog, with only the title and file name filled.
        if (info != null) {
            this.activity.trackArtist = info.getArtist();
            this.activity.trackAlbum = info.getAlbum();
            this.activity.trackGenre = info.getGenre();
            // The comment is always cleared; the metadata supplies none.
            this.activity.trackComment = "";
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
            this.activity.trackComment = "";
        }
        this.activity.trackFile = this.item.getFileName();
        Audio95494.updateTrackInfoViews(this.activity);
        this.activity.infoDialogShowing = true;
        // The loading state is cleared before the dialog so it is not reported as still loading.
        Audio95494.clearLoadingState(this.activity);
        this.activity.showDialog(2);
    }
}
