/*
 * Shows track info built from the item alone. It removes dialog 3 and clears the pending item and
 * task. It sets title and description from the item, with artist, album, year and shoutcast empty,
 * resets the scroll to the top and opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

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
		this.audio.gettingTrackItem = null;
		this.audio.trackInfoTask = null;
		this.audio.trackInfoTitle = this.item.getTitle();
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
