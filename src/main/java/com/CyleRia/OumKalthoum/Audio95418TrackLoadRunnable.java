/*
 * Shows track info built from the item and its stream metadata. It removes dialog 3, fills the
 * fields through setTrackInfo, resets the scroll and opens dialog 2. Only after that does it pass
 * the item's URL to hasNewLastHtml.
 */
package com.CyleRia.OumKalthoum;

final class Audio95418TrackLoadRunnable implements Runnable {
	final Audio95418 audio;
	final AudioItem item;
	final StreamMetadata callback;

	Audio95418TrackLoadRunnable(Audio95418 audio, AudioItem item,final StreamMetadata callback) {
		this.audio = audio;
		this.item = item;
		this.callback = callback;
	}

	@Override
	public final void run() {
		this.audio.removeDialog(3);
		this.audio.setTrackInfo(this.item, this.callback);
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
		this.audio.hasNewLastHtml(this.item.getUrl());
	}
}
