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
		// The info dialog opens first; loadTrackInfo then fills in more for the item's key.
		audio.removeDialog(3);
		Audio94037.showTrackInfo(audio, item, track);
		Audio94037.refreshTrackInfoViews(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Audio94037.loadTrackInfo(audio, item.getKey());
	}
}
