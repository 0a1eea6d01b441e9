package com.CyleRia.OumKalthoum;

/**
 * Hides the progress dialog, clears track info (blank artist/album/year), and
 * shows the info dialog populated with just the title and description.
 */
final class TrackInfoUpdateRunnableAlt implements Runnable {
	final Audio94037 audio;
	final AudioItem item;

	TrackInfoUpdateRunnableAlt(Audio94037 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		// The title and description are still shown even though no metadata was fetched.
		audio.pendingTrackInfoItem = null;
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
