/*
 * Fills the compact player's track-info fields once info arrives, then shows dialog 2. It first
 * removes dialog 3 and clears the pending item.
 */
package com.CyleRia.OumKalthoum;

final class CompactInfoCallback implements TrackInfoListener2 {
	final AudioItem track;
	final Audio94044 player;

	CompactInfoCallback(Audio94044 player, AudioItem track) {
		this.player = player;
		this.track = track;
	}

	public final void onTrackInfo(TrackInfo info) {
		this.player.removeDialog(3);
		Audio94044.clearPendingItem(this.player);
		this.player.trackInfoTitle = this.track.getTitle();
		// A null info still opens the dialog, with artist, album and year left blank and only the
		// track's own title and description.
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
		Audio94044.resetTrackInfoScrollY(this.player);
		this.player.showingTrackInfo = true;
		// The task reference is cleared just before the dialog opens, so a later request can start
		// a new task.
		Audio94044.clearTrackInfoTask(this.player);
		this.player.showDialog(2);
	}
}
