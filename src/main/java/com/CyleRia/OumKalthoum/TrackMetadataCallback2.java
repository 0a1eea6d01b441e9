package com.CyleRia.OumKalthoum;

/**
 * Shows the track info dialog once metadata is loaded.
 */

final class TrackMetadataCallback2 implements TrackInfoListener2 {
	
	final Audio94045 activity;
	final AudioItem track;

	TrackMetadataCallback2(Audio94045 activity, AudioItem track) {
		super();
		this.activity = activity;
		this.track = track;
	}

	@Override
	public void onMetadataLoaded(TrackInfo info) {
		activity.removeDialog(3);
		
		activity.hideTrackInfoControls();
		activity.trackInfoTitle = track.getTitle();
		// A null info gives blank artist, album and year instead of failing.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Shoutcast text is always blank on this path.
		activity.trackInfoShoutcast = "";
		activity.trackInfoPath = track.getPath();
		activity.showTrackInfoControls();
		activity.showingTrackInfo = true;
		activity.clearFullscreenFlag();
		activity.showDialog(2);
	}
}
