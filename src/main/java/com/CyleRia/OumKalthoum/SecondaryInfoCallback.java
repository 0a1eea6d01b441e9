/*
 * Receives the tag-reading result for one AudioItem and turns Audio94050's progress dialog into
 * the track-info dialog. It fills every track-info field, so nothing from a previous item remains.
 */
package com.CyleRia.OumKalthoum;

/**
 * Fills the track-info fields from the file's tags and opens the track-info dialog.
 */
final class SecondaryInfoCallback implements TrackInfoListener2 {
	final Audio94050 player;
	final AudioItem item;

	SecondaryInfoCallback(final Audio94050 player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		player.removeDialog(3);
		// pendingItem and currentTask are cleared, so a later cancel of the progress dialog finds
		// no task to interrupt.
		player.pendingItem = null;
		player.trackInfoTitle = item.getTitle();
		// Without tags, artist, album and year are blank.
		if (info != null) {
			player.trackInfoArtist = info.getArtist();
			player.trackInfoAlbum = info.getAlbum();
			player.trackInfoYear = info.getYear();
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		// The scroll offset resets for each item, so the dialog opens at its top.
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.currentTask = null;
		player.showDialog(2);
	}
}
