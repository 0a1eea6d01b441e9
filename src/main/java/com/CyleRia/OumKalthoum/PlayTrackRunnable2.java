/*
 * Switches from dialog 3 to dialog 2 for one track, after filling in its info from the given
 * StreamMetadata.
 */
package com.CyleRia.OumKalthoum;

final class PlayTrackRunnable2 implements Runnable {
    final Audio95415 audio;
    final AudioItem item;
    final StreamMetadata callback;

    PlayTrackRunnable2(Audio95415 this$0, AudioItem i, StreamMetadata cb) {
        this.audio = this$0;
        this.item = i;
        this.callback = cb;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(3);
        // The info is set, and the scroll offset reset to the top, before showDialog(2), so the
        // dialog opens on the new track's data.
        this.audio.setTrackInfo(this.item, this.callback);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.isNewTrack(this.item.getUrl());
    }
}
