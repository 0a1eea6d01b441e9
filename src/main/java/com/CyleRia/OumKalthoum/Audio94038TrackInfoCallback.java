/*
 * Listener that gets one item's tag read result; it clears the progress dialog, the pending item
 * and the task, fills the info fields and opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

/**
 * Fills Audio94038's track info fields from the read tags (blank when none were found), then
 * shows the info dialog.
 */
final class Audio94038TrackInfoCallback implements TrackInfoListener2 {
	final Audio94038 audio;
	final AudioItem item;

	Audio94038TrackInfoCallback(Audio94038 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		audio.removeDialog(3);
		audio.gettingTrackInfoItem = null;
		audio.trackInfoTitle = item.getTitle();

		// A null result gives blank artist, album and year rather than null.
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}

		// Shoutcast is always blank for tag-based info, and the title and description always come
		// from the item.
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.trackInfoTask = null;
		audio.showDialog(2);
	}
}
