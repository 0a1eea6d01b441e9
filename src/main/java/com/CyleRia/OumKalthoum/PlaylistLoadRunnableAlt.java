package com.CyleRia.OumKalthoum;

/**
 * Shows the track info dialog filled from the loaded stream metadata.
 */
final class PlaylistLoadRunnableAlt implements Runnable {
	final Audio94038 audio;
	final AudioItem item;
	final StreamMetadata track;

	PlaylistLoadRunnableAlt(Audio94038 audio, AudioItem item, StreamMetadata track) {
		this.audio = audio;
		this.item = item;
		this.track = track;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio94038.applyStreamMetadata(audio, item, track);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
