/*
 * Swaps dialog 3 for dialog 2 showing the prepared metadata: it fills the screen's fields through
 * setTrackInfo, resets the scroll to 0, marks the info as showing, and passes the track id to
 * hasNewHtml after the dialog is requested.
 */
package com.CyleRia.OumKalthoum;

final class TrackPreparedRunnableA implements Runnable {
    final StreamMetadata result;

    final Audio95413 screen;

    final AudioItem track;
    
    TrackPreparedRunnableA(Audio95413 screen, AudioItem track, StreamMetadata result) {
        this.screen = screen;
        this.track = track;
        this.result = result;
    }
    
    @Override
    public final void run() {
        screen.removeDialog(3);
        AudioItem item = track;
        screen.setTrackInfo(item, result);
        screen.trackInfoScrollY = 0;
        screen.showingTrackInfo = true;
        screen.showDialog(2);
        String title = item.getId();
        screen.hasNewHtml(title);
    }
}
