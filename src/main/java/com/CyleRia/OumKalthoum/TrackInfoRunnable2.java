package com.CyleRia.OumKalthoum;

/**
 * Shows the info dialog with only the item's title and description, all other fields cleared.
 */
final class TrackInfoRunnable2 implements Runnable {
    final AudioPlayerActivity activity;
    final AudioItem item;

    TrackInfoRunnable2(AudioPlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioPlayerActivity.access$5000(this.activity);
        AudioPlayerActivity.access$5300(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // Empty strings rather than null, so the dialog never shows values left from an earlier
        // track.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        AudioPlayerActivity.access$4600(this.activity);
        this.activity.trackInfoDialogShown = true;
        this.activity.showDialog(2);
    }
}
