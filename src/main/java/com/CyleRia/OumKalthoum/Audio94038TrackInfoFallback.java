/*
 * Ends a lookup that found no metadata: it clears the pending item and task and sets blank
 * strings, not nulls, for artist, album, year and shoutcast. The info dialog then has the same
 * fields as after a successful read.
 */
package com.CyleRia.OumKalthoum;

/**
 * Hides the progress dialog and shows Audio94038's info dialog with just the title and
 * description, when no metadata could be read.
 */
final class Audio94038TrackInfoFallback implements Runnable {
	final Audio94038 audio;
	final AudioItem item;

	Audio94038TrackInfoFallback(Audio94038 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.gettingTrackInfoItem = null;
		audio.trackInfoTask = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
