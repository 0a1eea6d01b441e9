/*
 * Runs when the file cannot be read. It closes the progress dialog, clears the pending item and
 * task, and fills the same fields as SecondaryInfoCallback does for a null result, so both paths
 * open an identical dialog.
 */
package com.CyleRia.OumKalthoum;

/**
 * Opens the track-info dialog with only the item's title and description, when its file can't be
 * read.
 */
final class SecondaryInfoFallback implements Runnable {
	final Audio94050 player;
	final AudioItem item;

	SecondaryInfoFallback(final Audio94050 player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		player.pendingItem = null;
		player.currentTask = null;
		player.trackInfoTitle = item.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
