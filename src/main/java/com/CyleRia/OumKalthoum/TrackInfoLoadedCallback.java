package com.CyleRia.OumKalthoum;

/**
 * Fills the {@code trackInfo*} fields from the fetched metadata (artist, album
 * and year are blank when none was found), then shows the info dialog.
 */
final class TrackInfoLoadedCallback implements TrackInfoListener2 {
	final Audio94036 audio;
	final AudioItem item;

	TrackInfoLoadedCallback(Audio94036 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is the progress dialog shown while track info loads; it is removed before
		// dialog 2, the info dialog, is shown.
		audio.removeDialog(3);
		Audio94036.clearTrackInfo(audio);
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
		audio.trackInfoSource = item.getSource();
		Audio94036.refreshTrackInfoViews(audio);
		audio.showingTrackInfo = true;
		// This runs after showingTrackInfo is set and before the dialog is shown.
		Audio94036.resetTrackInfoState(audio);
		audio.showDialog(2);
	}
}
