/*
 * Passes a finished load for one item to the player's loadTrackInfo. Errors -3 and -1 store the
 * url in lastHtml; other codes are ignored.
 */
package com.CyleRia.OumKalthoum;

final class SecondaryLoadListener implements LoadListener {
	final Audio94050 player;
	final AudioItem item;

	SecondaryLoadListener(final Audio94050 player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onItemReady(final StreamMetadata result) {
		player.loadTrackInfo(item, result);
	}

	@Override
	public final void onError(final String url, final int error) {
		switch (error) {
			case -3:
			case -1:
				player.lastHtml = url;
				break;
		}
	}
}
