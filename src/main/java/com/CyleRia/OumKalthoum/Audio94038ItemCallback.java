/*
 * Listener for one item's metadata lookup: success goes straight to showTrackInfo with that item,
 * and failure may store the URL in lastBad7Html.
 */
package com.CyleRia.OumKalthoum;

/**
 * Receives a live stream's metadata for Audio94038, or remembers the stream's URL when the
 * server answered with a bad page.
 */
final class Audio94038ItemCallback implements LoadListener {
	final Audio94038 audio;
	final AudioItem item;

	Audio94038ItemCallback(Audio94038 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onItemReady(StreamMetadata metadata) {
		audio.showTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String url, int status) {
		// Only codes -3 and -1 record the URL; other codes are ignored.
		if (status == -3 || status == -1) {
			// A later failure with code -3 or -1 overwrites the URL stored earlier.
			audio.lastBad7Html = url;
		}
	}
}
