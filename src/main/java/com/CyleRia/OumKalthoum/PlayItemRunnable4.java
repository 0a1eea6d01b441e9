/*
 * Swaps dialog 3 for dialog 2 on Audio95412 after handing the item and its StreamMetadata to
 * setTrackInfo, then resets the scroll offset and sets showingTrackInfo.
 */
package com.CyleRia.OumKalthoum;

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
        // Filling the fields is left to setTrackInfo; trackInfoTask and pendingTrackItem are not
        // touched here.
        this.audio.setTrackInfo(this.item,this.callback);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
