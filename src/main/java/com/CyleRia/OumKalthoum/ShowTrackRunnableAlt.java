/*
 * Replaces dialog id 3 with dialog id 2 on an Audio95498 screen. It calls access$3200 with the
 * item and metadata and access$4600, then marks track info as showing.
 */
package com.CyleRia.OumKalthoum;

final class ShowTrackRunnableAlt implements Runnable {
	
	public ShowTrackRunnableAlt(Audio95498 screen, AudioItem item, StreamMetadata metadata) {
		this.screen = screen;
		this.item = item;
		this.metadata = metadata;
	}
	
	public final void run() {
		screen.removeDialog(3);
		Audio95498.access$3200(screen, item, metadata);
		Audio95498.access$4600(screen);
		screen.showingTrackInfo = true;
		screen.showDialog(2);
	}
	
	final Audio95498 screen;
	final AudioItem item;
	final StreamMetadata metadata;
	
}
