package com.CyleRia.OumKalthoum;

/**
 * Shows the track info from the loaded stream metadata, then starts loading
 * track info for the item's key.
 */
final class PlaylistLoadRunnable implements Runnable {
	final Audio94037 audio;
	final AudioItem item;
	final StreamMetadata track;

	PlaylistLoadRunnable(Audio94037 audio, AudioItem item, StreamMetadata track) {
		this.audio = audio;
		this.item = item;
		this.track = track;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.applyTrackInfo(item, track);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
