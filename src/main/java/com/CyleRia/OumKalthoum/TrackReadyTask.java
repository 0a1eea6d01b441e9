/*
 * Shows stream metadata for one item on Audio95486. It removes dialog 3, lets applyStreamMetadata
 * fill the fields, resets the scroll to the top and opens dialog 2. Afterwards it passes the
 * item's id to isNewHtml.
 */
package com.CyleRia.OumKalthoum;

final class TrackReadyTask implements Runnable {
    final Audio95486 audio;
    final AudioItem item;
    final StreamMetadata callback;

    TrackReadyTask(Audio95486 audio, AudioItem item, StreamMetadata callback) {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);

        Audio95486.applyStreamMetadata(audio, this.item, this.callback);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);

        audio.isNewHtml(this.item.getId());
    }
}
