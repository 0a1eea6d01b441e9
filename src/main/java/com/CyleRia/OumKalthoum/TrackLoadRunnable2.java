/*
 * Shows track info for the compact player. It removes dialog 3, stores the track and metadata
 * through setTrackInfo, resets the scroll and opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class TrackLoadRunnable2 implements Runnable {
	final AudioItem track;
	final StreamMetadata metadata;
	final Audio94044 player;

	TrackLoadRunnable2(Audio94044 player, AudioItem track, StreamMetadata info) {
		this.player = player;
		this.track = track;
		this.metadata = info;
	}

	public final void run() {
		this.player.removeDialog(3);
		Audio94044.setTrackInfo(this.player, this.track, this.metadata);
		Audio94044.resetTrackInfoScrollY(this.player);
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
		// The boolean result of isDifferentHtml is discarded, so the call matters only for any
		// effect it has on the player.
		Audio94044.isDifferentHtml(this.player, this.track.getUrl());
	}
}
