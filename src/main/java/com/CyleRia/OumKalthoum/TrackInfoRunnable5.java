/*
 * Fallback for track info: it clears the pending item and task, then fills only the title and
 * description from the track. Artist, album, year and shoutcast are left blank, the scroll resets
 * to 0, and dialog 2 opens.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoRunnable5 implements Runnable {
	final AudioItem track;
	final Audio94043 player;

	TrackInfoRunnable5(Audio94043 player, AudioItem track) {
		this.player = player;
		this.track = track;
	}

	public final void run() {
		this.player.removeDialog(3);
		this.player.pendingInfoItem = null;
		this.player.infoTask = null;
		this.player.trackInfoTitle = this.track.getTitle();
		this.player.trackInfoArtist = "";
		this.player.trackInfoAlbum = "";
		this.player.trackInfoYear = "";
		this.player.trackInfoShoutcast = "";
		this.player.trackInfoDescription = this.track.getDescription();
		this.player.trackInfoScrollY = 0;
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
	}
}
