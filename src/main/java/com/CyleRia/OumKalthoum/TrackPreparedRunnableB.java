package com.CyleRia.OumKalthoum;

/**
 * Posted once stream metadata is ready, swapping the loading dialog for the info dialog on an
 * Audio95414 screen.
 */
final class TrackPreparedRunnableB implements Runnable {
    final StreamMetadata result;

    final AudioItem track;

    final Audio95414 screen;

    TrackPreparedRunnableB(Audio95414 screen, AudioItem track, StreamMetadata result) {
        this.screen = screen;
        this.track = track;
        this.result = result;
    }

    @Override
    public final void run() {
        // Dialog 3 goes before dialog 2 is shown so both never appear at once.
        screen.removeDialog(3);
        AudioItem item = track;
        Audio95414.applyTrackInfo(screen, item, result);
        screen.scrollY = 0;
        screen.showingTrackInfo = true;
        screen.showDialog(2);
        // The item's id is checked against the last failed page after the dialog is shown.
        screen.isNewTitle(item.getId());
    }
}
