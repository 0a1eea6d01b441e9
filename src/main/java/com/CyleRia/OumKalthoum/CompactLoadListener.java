/*
 * Load callback for the compact player: a ready stream hands its metadata to postTrackInfo for
 * this track.
 */
package com.CyleRia.OumKalthoum;

final class CompactLoadListener implements LoadListener {
	final AudioItem track;
	final Audio94044 player;

	CompactLoadListener(Audio94044 player, AudioItem track) {
		this.player = player;
		this.track = track;
	}

	public final void onItemReady(StreamMetadata metadata) {
		Audio94044.postTrackInfo(this.player, this.track, metadata);
	}

	public final void onError(String html, int errorCode) {
		String message = "onError: " + errorCode + " for: " + html;
		// Only error codes -3 and -1 record the failing html in lastHtml. Every other code is
		// ignored, and message is never shown.
		switch (errorCode) {
			case -3:
			case -1:
				this.player.lastHtml = html;
				return;
			default:
				return;
		}
	}
}
