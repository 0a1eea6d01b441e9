/*
 * Opens dialog 2 for an Audio95486 item with only its title and description. It first removes
 * dialog 3 and drops the pending item and task, and blanks artist, album, year and shoutcast.
 */
package com.CyleRia.OumKalthoum;

final class ShowTrackInfoRunnable implements Runnable {
    final Audio95486 audio;
    final AudioItem item;

    ShowTrackInfoRunnable(Audio95486 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void run() {
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTask = null;
        audio.trackInfoTitle = this.item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = this.item.getDescription();
        // Resetting the offset to 0 before showDialog lets the new dialog start at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
