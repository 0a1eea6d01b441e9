package com.CyleRia.OumKalthoum;

final class TrackInfoRunnable4 implements Runnable {
	
	public TrackInfoRunnable4(Audio95497 screen, AudioItem item) {
		this.screen = screen;
		this.item = item;
	}
	
	public final void run() {
		// Shows the track info dialog with only title and URL, all other fields empty.
		screen.removeDialog(3);
		screen.resetTracklistButton();
		screen.setupTagEditButton();
		screen.trackInfoTitle = item.getTitle();
		screen.trackInfoArtist = "";
		screen.trackInfoAlbum = "";
		screen.trackInfoYear = "";
		screen.trackInfoShoutcast = "";
		screen.trackInfoUrl = item.getUrl();
		screen.setupTracklistButton();
		screen.showingTrackInfo = true;
		screen.showDialog(2);
	}
	
	final Audio95497 screen;
	final AudioItem item;
	
}
