package com.CyleRia.OumKalthoum;

/** Callback triggered when track information has been loaded. */
final class InfoLoadedCallback implements TrackInfoListener2 {
	
	public InfoLoadedCallback(Audio95497 screen, AudioItem item) {
		this.screen = screen;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		screen.removeDialog(3);
		screen.pendingTrack = null;
		screen.trackInfoTitle = item.getTitle();
		// A null TrackInfo still shows the dialog, with artist, album and year left empty.
		if (trackInfo != null) {
			screen.trackInfoArtist = trackInfo.getArtist();
			screen.trackInfoAlbum = trackInfo.getAlbum();
			screen.trackInfoYear = trackInfo.getYear();
		}
		else {
			screen.trackInfoArtist = "";
			screen.trackInfoAlbum = "";
			screen.trackInfoYear = "";
		}
		// The Shoutcast field is always cleared here; title and description come from the item
		// itself.
		screen.trackInfoShoutcast = "";
		screen.trackInfoDescription = item.getDescription();
		screen.trackInfoScrollY = 0;
		screen.showingTrackInfo = true;
		screen.infoTask = null;
		screen.showDialog(2);
	}
	
	final Audio95497 screen;
	final AudioItem item;
	
}
