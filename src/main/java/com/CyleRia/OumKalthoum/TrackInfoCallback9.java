/*
 * Fills the player's track info fields from the lookup result for one item, closes dialog 3 and
 * then shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoCallback9 implements TrackInfoListener2 {
	
	final Audio95419 player;
	final AudioItem item;
	
	TrackInfoCallback9(final Audio95419 player,
			final AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo result) {
		this.player.removeDialog(3);
		this.player.pendingItem = null;
		this.player.trackInfoTitle = this.item.getTitle();
		// A null result leaves artist, album and year blank. Title and description always come
		// from the item, and the shoutcast field is always blank.
		if (result != null) {
			this.player.trackInfoArtist = result.getArtist();
			this.player.trackInfoAlbum = result.getAlbum();
			this.player.trackInfoYear = result.getYear();
		} else {
			this.player.trackInfoArtist = "";
			this.player.trackInfoAlbum = "";
			this.player.trackInfoYear = "";
		}
		this.player.trackInfoShoutcast = "";
		this.player.trackInfoDescription = this.item.getDescription();
		this.player.trackInfoScrollY = 0;
		this.player.showingTrackInfo = true;
		// The task reference is cleared only after all fields are set, just before the dialog is
		// shown.
		this.player.trackInfoTask = null;
		this.player.showDialog(2);
	}
	
}
