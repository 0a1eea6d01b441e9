/*
 * The fallback path for Audio95474. It replaces the progress dialog with the track-info dialog
 * using only the item's title and description, after clearing the pending item and task.
 */
package com.CyleRia.OumKalthoum;

/**
 * Shows the track info dialog using only the item's own title and description, without waiting for
 * loaded info.
 */
final class ShowTrackInfoRunnable5 implements Runnable {
    ShowTrackInfoRunnable5(Audio95474 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // stop loading dialog
        activity.removeDialog(3);

        // show track info dialog with only the item's own details
        activity.pendingTrackItem = null;
        // Both fields are cleared before the dialog opens, so the activity no longer treats a
        // lookup as running.
        activity.currentTask = null;

        // Every other field is blanked so no values from a previous item remain in the dialog.
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        // The scroll offset resets, so the dialog opens at its top rather than where the last item
        // was scrolled.
        activity.trackInfoScrollY = 0;

        // The flag is set before showDialog, as on the other paths that open dialog 2.
        activity.showingTrackInfo = true;

        activity.showDialog(2);
    }

    private final Audio95474 activity;
    private final AudioItem item;
}
