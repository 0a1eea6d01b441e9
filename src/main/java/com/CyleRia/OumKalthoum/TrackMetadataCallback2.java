/*
 * Fills the activity's track info fields when metadata for a track arrives, removes loading dialog
 * 3, and opens dialog 2 with the result.
 */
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
	public void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		
		activity.pendingItem = null;
		activity.trackInfoTitle = track.getTitle();
		// With null info, artist, album and year become empty strings rather than keeping values
		// from an earlier track.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// Clearing fetchTask marks the request as finished, so a later cancel of the loading
		// dialog finds no task to cancel.
		activity.fetchTask = null;
		activity.showDialog(2);
	}
}
