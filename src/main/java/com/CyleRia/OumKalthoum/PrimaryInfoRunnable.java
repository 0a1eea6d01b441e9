/*
 * Fills the player's info fields from the item alone, leaving artist, album, year and shoutcast
 * empty. Clears the pending item and the task, removes dialog 3, and shows dialog 2 scrolled to
 * the top.
 */
package com.CyleRia.OumKalthoum;

final class PrimaryInfoRunnable implements Runnable {
	final Audio94049 player;
	final AudioItem item;

	PrimaryInfoRunnable(final Audio94049 player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		player.pendingItem = null;

		player.currentTask = null;

		player.infoTitle = item.getTitle();
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoYear = "";
		player.infoShoutcast = "";
		player.infoDescription = item.getDescription();

		player.infoScrollY = 0;

		player.trackInfoShowing = true;
		player.showDialog(2);
	}
}
