/*
 * Removes dialog 3, stores the item's metadata, resets the scroll and shows dialog 2. It then
 * passes the item id to isNewTrack and ignores the return value.
 */
package com.CyleRia.OumKalthoum;

final class SecondaryLoadedRunnable implements Runnable {
	final Audio94050 player;
	final AudioItem item;
	final StreamMetadata loadResult;

	SecondaryLoadedRunnable(final Audio94050 player, final AudioItem item, final StreamMetadata loadResult) {
		this.player = player;
		this.item = item;
		this.loadResult = loadResult;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		player.setTrackInfo(item, loadResult);
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
		player.isNewTrack(item.getId());
	}
}
