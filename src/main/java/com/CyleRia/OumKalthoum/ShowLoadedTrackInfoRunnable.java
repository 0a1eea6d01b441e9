/*
 * Opens dialog 2 for an Audio95487 item without extra metadata. It removes dialog 3, drops the
 * pending item and task, and fills only the title and description, blanking the other fields.
 */
package com.CyleRia.OumKalthoum;

final class ShowLoadedTrackInfoRunnable implements Runnable {
    final Audio95487 audio;
    final AudioItem item;

    ShowLoadedTrackInfoRunnable(Audio95487 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void run() {
        this.audio.removeDialog(3);
        this.audio.pendingTrackItem = null;
        this.audio.currentTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // The scroll offset and flag are set before showDialog(2), so anything reading them while
        // the dialog is built sees the new values.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
