package com.CyleRia.OumKalthoum;

/**
 * Fills the {@code trackInfo*} fields from the fetched metadata (artist, album
 * and year are blank when none was found), then shows the info dialog.
 */
final class TrackInfoLoadedCallbackAlt implements TrackInfoListener2 {
	final Audio94037 audio;
	final AudioItem item;

	TrackInfoLoadedCallbackAlt(Audio94037 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is the progress dialog shown while track info loads; it is removed before
		// dialog 2, the info dialog, is shown.
		audio.removeDialog(3);
		audio.pendingTrackInfoItem = null;
		audio.trackInfoTitle = item.getTitle();

		// A null result means no metadata was found, so the fields are blanked rather than left
		// null.
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}

		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		// This runs after showingTrackInfo is set and before the dialog is shown.
		audio.trackInfoTask = null;
		audio.showDialog(2);
	}
}
