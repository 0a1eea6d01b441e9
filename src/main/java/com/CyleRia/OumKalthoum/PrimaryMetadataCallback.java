/*
 * Handles a track info result for one item: removes dialog 3, fills the player's info fields, and
 * shows dialog 2 with the scroll reset. Works like PrimaryInfoRunnable, except that artist, album
 * and year come from the result.
 */
package com.CyleRia.OumKalthoum;

final class PrimaryMetadataCallback implements TrackInfoListener2 {
	final Audio94049 player;
	final AudioItem item;

	PrimaryMetadataCallback(final Audio94049 player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo result) {
		player.removeDialog(3);
		player.pendingItem = null;

		player.infoTitle = item.getTitle();

		// A null result leaves those three fields empty rather than null.
		if (result != null) {
			player.infoArtist = result.getArtist();
			player.infoAlbum = result.getAlbum();
			player.infoYear = result.getYear();
		} else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoYear = "";
		}

		player.infoShoutcast = "";

		player.infoDescription = item.getDescription();

		player.infoScrollY = 0;

		player.trackInfoShowing = true;
		player.currentTask = null;
		player.showDialog(2);
	}
}
