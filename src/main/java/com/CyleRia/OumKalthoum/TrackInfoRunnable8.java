/*
 * Shows dialog 2 for a track with only its title and description, emptying the artist, album, year
 * and shoutcast fields and resetting the scroll to 0. Before that it removes dialog 3 and clears
 * the pending item and task, so a later request starts from no running task.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoRunnable8 implements Runnable {
    final AudioItem track;
    final Audio95413 screen;
    
    TrackInfoRunnable8(Audio95413 screen, AudioItem track) {
        this.screen = screen;
        this.track = track;
    }
    
    @Override
    public final void run() {
        screen.removeDialog(3);
        screen.pendingTrackInfoItem = null;
        screen.trackInfoTask = null;
        String title = track.getTitle();
        String emptyString = "";
        
        screen.trackInfoTitle = title;
        screen.trackInfoArtist = emptyString;
        screen.trackInfoAlbum = emptyString;
        screen.trackInfoYear = emptyString;
        screen.trackInfoShoutcast = emptyString;
        screen.trackInfoDescription = track.getDescription();
        
        screen.trackInfoScrollY = 0;
        screen.showingTrackInfo = true;
        screen.showDialog(2);
    }
}
