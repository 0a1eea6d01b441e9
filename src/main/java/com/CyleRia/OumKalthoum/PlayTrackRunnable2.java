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
        // Closes dialog 3 before opening dialog 2 with the loaded metadata.
        this.audio.removeDialog(3);
        Audio95415.access$3200(this.audio, this.item, this.callback);
        Audio95415.access$4600(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        // Called after the dialog is shown, using the item's url.
        Audio95415.access$4100(this.audio, this.item.getUrl());
    }
}
