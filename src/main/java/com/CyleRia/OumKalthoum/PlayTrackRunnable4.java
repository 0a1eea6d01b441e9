package com.CyleRia.OumKalthoum;

final class PlayTrackRunnable4 implements Runnable {
	
	final Audio95419 player;
	final AudioItem item;
	final StreamMetadata result;
	
	PlayTrackRunnable4(final Audio95419 player,
			final AudioItem item, final StreamMetadata result) {
		this.player = player;
		this.item = item;
		this.result = result;
	}
	
	@Override
	public final void run() {
		// Closes dialog 3 first, then fills the track info fields before showing the info
		// dialog 2.
		this.player.removeDialog(3);
		this.player.setTrackInfo(this.item, this.result);
		this.player.trackInfoScrollY = 0;
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
		// Checks the item's id against the last failed page after the dialog is up.
		this.player.isNewMetadata(this.item.getId());
	}
	
}
