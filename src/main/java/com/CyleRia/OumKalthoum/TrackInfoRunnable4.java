package com.CyleRia.OumKalthoum;

final class TrackInfoRunnable4 implements Runnable {
	
	public TrackInfoRunnable4(Audio95497 screen, AudioItem item) {
		this.screen = screen;
		this.item = item;
	}
	
	public final void run() {
		// Shows the track info dialog with only title and description, all other fields empty.
		screen.removeDialog(3);
		screen.pendingTrack = null;
		screen.infoTask = null;
		screen.trackInfoTitle = item.getTitle();
		screen.trackInfoArtist = "";
		screen.trackInfoAlbum = "";
		screen.trackInfoYear = "";
		screen.trackInfoShoutcast = "";
		screen.trackInfoDescription = item.getDescription();
		screen.trackInfoScrollY = 0;
		screen.showingTrackInfo = true;
		screen.showDialog(2);
	}
	
	final Audio95497 screen;
	final AudioItem item;
	
}
