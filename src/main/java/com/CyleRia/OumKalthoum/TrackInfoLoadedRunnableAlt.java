/*
 * Removes loading dialog 3, clears pendingItem and fetchTask, copies the track's title and
 * description into the activity, and opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

/**
 * Dismisses loading dialog and shows result of info request.
 */

final class TrackInfoLoadedRunnableAlt implements Runnable {
	
	final Audio94045 activity;
	final AudioItem track;
	
	TrackInfoLoadedRunnableAlt(Audio94045 activity, AudioItem track) {
		super();
		this.activity = activity;
		this.track = track;
	}
	
	@Override
	public void run() {
		activity.removeDialog(3);
		
		activity.pendingItem = null;
		activity.fetchTask = null;
		activity.trackInfoTitle = track.getTitle();
		// Artist, album, year and shoutcast are set to empty strings, so no field keeps a value
		// from a previously shown track.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.getDescription();
		// A scroll offset of 0 makes the dialog open at the top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
