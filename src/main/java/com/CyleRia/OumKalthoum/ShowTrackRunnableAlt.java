package com.CyleRia.OumKalthoum;

final class ShowTrackRunnableAlt implements Runnable {
	
	public ShowTrackRunnableAlt(Audio95498 screen, AudioItem item, StreamMetadata metadata) {
		this.screen = screen;
		this.item = item;
		this.metadata = metadata;
	}
	
	public final void run() {
		// Dialog 3 is removed before dialog 2 is shown, so the two are never displayed together.
		screen.removeDialog(3);
		screen.populateTrackInfoFields(item, metadata);
		screen.setupTracklistButton();
		screen.showingTrackInfo = true;
		screen.showDialog(2);
		String guid = item.getGuid();
		// The rating is refreshed after the dialog is shown, for the item's guid.
		screen.refreshTrackRating(guid);
	}
	
	final Audio95498 screen;
	final AudioItem item;
	final StreamMetadata metadata;
	
}
