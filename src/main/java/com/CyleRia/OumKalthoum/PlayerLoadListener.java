/*
 * Load callback for the player: ready metadata goes to postTrackInfo together with this track.
 */
package com.CyleRia.OumKalthoum;

final class PlayerLoadListener implements LoadListener {
	final AudioItem track;
	final Audio94043 player;

	PlayerLoadListener(Audio94043 player, AudioItem track) {
		this.player = player;
		this.track = track;
	}

	public final void onItemReady(StreamMetadata metadata) {
		this.player.postTrackInfo(this.track, metadata);
	}

	public final void onError(String html, int errorCode) {
		String message = "onError: " + errorCode + " for: " + html;
		// Only codes -3 and -1 store the html in lastHtml. Other errors and the message string
		// have no effect.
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
