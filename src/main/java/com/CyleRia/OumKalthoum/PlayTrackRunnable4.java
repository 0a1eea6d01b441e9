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
		// Closes dialog 3 first, then starts playback and fills the text before showing the info
		// dialog 2.
		this.player.removeDialog(3);
		this.player.playTrackInternal(this.item, this.result);
		this.player.setTrackInfoText();
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
		// Restore completion runs last, after the dialog is up, using this item's id.
		this.player.completeRestore(this.item.getId());
	}
	
}
