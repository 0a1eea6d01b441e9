/*
 * Replaces dialog id 3 with dialog id 2. It fills the track info fields from the item and
 * metadata, resets the scroll position to the top and marks track info as showing.
 */
package com.CyleRia.OumKalthoum;

final class ShowTrackRunnable implements Runnable {
	
	public ShowTrackRunnable(Audio95497 screen, AudioItem item, StreamMetadata metadata) {
		this.screen = screen;
		this.item = item;
		this.metadata = metadata;
	}
	
	public final void run() {
		screen.removeDialog(3);
		screen.populateTrackInfoFields(item, metadata);
		screen.trackInfoScrollY = 0;
		screen.showingTrackInfo = true;
		screen.showDialog(2);
	}
	
	final Audio95497 screen;
	final AudioItem item;
	final StreamMetadata metadata;
	
}
