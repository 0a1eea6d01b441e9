/*
 * Track-info callback for the player. It removes dialog 3, copies the track title and description
 * plus the returned artist, album and year into the player, then shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class PlayerInfoCallback implements TrackInfoListener2 {
	final AudioItem track;
	final Audio94043 player;

	PlayerInfoCallback(Audio94043 player, AudioItem track) {
		this.player = player;
		this.track = track;
	}

	public final void onTrackInfo(TrackInfo info) {
		this.player.removeDialog(3);
		this.player.pendingInfoItem = null;
		this.player.trackInfoTitle = this.track.getTitle();
		// A null info leaves artist, album and year as empty strings rather than null.
		if (info != null) {
			this.player.trackInfoArtist = info.getArtist();
			this.player.trackInfoAlbum = info.getAlbum();
			this.player.trackInfoYear = info.getYear();
		} else {
			this.player.trackInfoArtist = "";
			this.player.trackInfoAlbum = "";
			this.player.trackInfoYear = "";
		}
		this.player.trackInfoShoutcast = "";
		this.player.trackInfoDescription = this.track.getDescription();
		// Resetting the scroll offset makes ScrollRunnable3 open the new info at the top.
		this.player.trackInfoScrollY = 0;
		this.player.showingTrackInfo = true;
		// Clearing infoTask here lets CancelTaskListener2 see that nothing is running.
		this.player.infoTask = null;
		this.player.showDialog(2);
	}
}
