package com.CyleRia.OumKalthoum;

/**
 * Shows dialog 2 with only the title and URL, leaving the other fields empty.
 */
final class Audio95418ShowLoadingRunnable implements Runnable {
	final Audio95418 audio;
	final AudioItem item;

	Audio95418ShowLoadingRunnable(Audio95418 audio,AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.audio.removeDialog(3);
		this.audio.resetTrackInfoState();
		// Cleared before the fields are set, unlike the load callback.
		this.audio.clearTrackInfo();
		this.audio.trackInfoTitle = this.item.getTitle();
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoUrl = this.item.getUrl();
		this.audio.prepareTrackInfoDialog();
		this.audio.trackInfoShowing = true;
		this.audio.showDialog(2);
	}
}
