package com.CyleRia.OumKalthoum;

/**
 * Applies the loaded stream metadata to the item and, on error codes -3 and
 * -1, records the URL in {@code lastBadHtml}.
 */
final class PlaylistErrorListener2 implements LoadListener {
	final Audio94037 audio;
	final AudioItem item;

	PlaylistErrorListener2(Audio94037 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onItemReady(StreamMetadata trackData) {
		audio.postTrackInfo(item, trackData);
	}

	@Override
	public final void onError(String url, int status) {
		// The message is built but not used.
		String s = "onError: " + status + " for: " + url;
		switch (status) {
		// Only codes -3 and -1 record the URL; other codes are ignored.
		case -3:
		case -1:
			audio.lastBadHtml = url;
			break;
		default:
			break;
		}
	}
}
