/*
 * Removes dialog 3, clears the pending item and the track info task, then fills the activity's
 * track info fields from the track and opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

/**
 * Dismisses loading dialog and shows result of info request.
 */

final class TrackInfoLoadedRunnable implements Runnable {
	
	final Audio94044 activity;
	final AudioItem track;
	
	TrackInfoLoadedRunnable(Audio94044 activity, AudioItem track) {
		super();
		this.activity = activity;
		this.track = track;
	}
	
	@Override
	public void run() {
		activity.removeDialog(3);
		
		Audio94044.clearPendingItem(activity);
		Audio94044.clearTrackInfoTask(activity);
		activity.trackInfoTitle = track.getTitle();
		// Only the title and description come from the track; artist, album, year and shoutcast
		// are blanked so values from an earlier track are not shown.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.getDescription();
		// The scroll position is reset so the new dialog starts at offset 0.
		Audio94044.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
