/*
 * Receives the outcome of a metadata load for one item. On success, the item and its result go to
 * scheduleTrackInfo. Errors -3 and -1 store the failing id in lastMetadataHtml.
 */
package com.CyleRia.OumKalthoum;

final class PlaybackErrorListener implements LoadListener {
	
	final Audio95419 player;
	final AudioItem item;
	
	PlaybackErrorListener(final Audio95419 player,
			final AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onItemReady(final StreamMetadata result) {
		this.player.scheduleTrackInfo(this.item, result);
	}
	
	@Override
	public final void onError(final String id, final int error) {
		switch (error) {
			case -3:
			case -1: {
				this.player.lastMetadataHtml = id;
				break;
			}
			// Any other error code leaves the player unchanged.
			default:
				break;
		}
	}
	
}
