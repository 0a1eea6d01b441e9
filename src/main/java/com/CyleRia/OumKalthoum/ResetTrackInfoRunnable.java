/*
 * Shows track info built from the item alone. It closes dialog 3, clears the pending item and
 * task, and shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class ResetTrackInfoRunnable implements Runnable {
	
	final Audio95419 player;
	final AudioItem item;
	
	ResetTrackInfoRunnable(final Audio95419 player,
			final AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// Fallback path: shows the item title and description with all other fields blank.
		this.player.removeDialog(3);
		this.player.pendingItem = null;
		this.player.trackInfoTask = null;
		this.player.trackInfoTitle = this.item.getTitle();
		this.player.trackInfoArtist = "";
		this.player.trackInfoAlbum = "";
		this.player.trackInfoYear = "";
		this.player.trackInfoShoutcast = "";
		this.player.trackInfoDescription = this.item.getDescription();
		// The scroll offset restarts at 0, and showingTrackInfo is set before showDialog so both
		// are in place when dialog 2 is built.
		this.player.trackInfoScrollY = 0;
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
	}
	
}
