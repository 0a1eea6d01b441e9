package com.CyleRia.OumKalthoum;

/**
 * Applies stream metadata to the activity and shows the track info dialog for the item.
 */
final class PlayItemRunnable4 implements Runnable {

    final Audio95412 audio;

    final AudioItem item;
    final StreamMetadata callback;

    PlayItemRunnable4(Audio95412 audio, AudioItem item, StreamMetadata callback) {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        // The metadata is applied before the view is refreshed so the dialog shows the new values.
        Audio95412.applyStreamMetadata(this.audio,this.item,this.callback);
        Audio95412.refreshTrackInfoView(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        // The title is set from the item key, after the dialog is shown.
        Audio95412.setTrackTitle(this.audio,this.item.getKey());
    }
}
