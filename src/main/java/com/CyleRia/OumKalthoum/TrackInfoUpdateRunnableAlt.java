package com.CyleRia.OumKalthoum;

/**
 * Hides the progress dialog, clears track info (blank artist/album/year), and
 * shows the info dialog populated with just the title and source.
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
		// The title and source are still shown even though no metadata was fetched.
		Audio94037.clearTrackInfo(audio);
		Audio94037.resetTrackInfoState(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoSource = item.getSource();
		Audio94037.refreshTrackInfoViews(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
