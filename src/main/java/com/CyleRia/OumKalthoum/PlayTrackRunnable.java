/*
 * Swaps dialog 3 for dialog 2 on the Audio95496 screen, passing the item and its StreamMetadata to
 * postTrackInfo before the new dialog opens.
 */
package com.CyleRia.OumKalthoum;

final class PlayTrackRunnable implements Runnable {

    final Audio95496 audio;

    final AudioItem item;

    final StreamMetadata result;

    PlayTrackRunnable(Audio95496 audio, AudioItem item, StreamMetadata result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.postTrackInfo(this.item, this.result);
        // The scroll offset is reset so the next scroll-to-position run starts the dialog at the
        // top, not at an earlier item's offset.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.isNewTrackHtml(this.item.getId());
    }
}
