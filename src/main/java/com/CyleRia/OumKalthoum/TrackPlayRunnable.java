/*
 * Replaces loading dialog 3 with dialog 2, which shows the track's info from the stream metadata.
 * It resets the scroll, sets the showing flag, then passes the track's url to isNewTrack.
 */
package com.CyleRia.OumKalthoum;

/**
 * Dismisses loading dialog and starts playing track.
 */

final class TrackPlayRunnable implements Runnable {
	
	final Audio94045 activity;
	final AudioItem track;
	final StreamMetadata metadata;
	
	TrackPlayRunnable(Audio94045 activity, AudioItem track, StreamMetadata metadata) {
		super();
		this.activity = activity;
		this.track = track;
		this.metadata = metadata;
	}
	
	@Override
	public void run() {
		activity.removeDialog(3);
		
		activity.setTrackInfo(track, metadata);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		activity.isNewTrack(track.getUrl());
	}
}
