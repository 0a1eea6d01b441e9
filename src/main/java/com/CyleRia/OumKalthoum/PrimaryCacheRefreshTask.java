/*
 * Brings cache-service entries for the player's playlist in line with network and playback state
 * in the background, then refreshes the list adapter if any entry changed. With an audio service
 * it also starts queued downloads and sets each entry's playing, streaming, paused or stopped
 * status. Without one it only clears stale cached flags. The player field must be set before
 * execute, because doInBackground reads it directly.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PrimaryCacheRefreshTask extends AsyncTask<Object, Integer, Object> {
	Audio94049 player;

	@Override
	protected final Object doInBackground(final Object... params) {
		boolean needsRefresh = false;

		// Without a playlist or cache service there is nothing to reconcile, and false makes
		// onPostExecute skip the refresh.
		if (player.playlist == null || player.cacheService == null) {
			return new Boolean(needsRefresh);
		}

		boolean online = NetworkState.isAvailable();
		boolean metered = NetworkState.isDownloadAllowed();

		if (player.audioService != null) {
			// When the service plays a different playlist, wantUpdate is false, so the status
			// block at the end of the loop never runs.
			final boolean wantUpdate = player.playlist.isSameAs(player.audioService.getPlaylist());
			final AudioItem currentItem = wantUpdate ? player.audioService.getCurrentItem() : AudioItem.empty();

			final int capacity = player.playlist.size();
			for (int i = 0; i < capacity; i++) {
				// Checked per item, so a cancel stops the loop early; changes made to earlier
				// items stay.
				if (this.isCancelled()) {
					break;
				}

				final AudioItem item = player.playlist.getItem(i);
				if (item != null) {
					final String id = item.getId();
					final boolean match = item.isSameItem(currentItem);
					if (player.cacheService.hasItem(id)) {
						CacheItem cached = player.cacheService.getItem(id);
						// A cached entry is cleared when offline or when the isCached check
						// fails for the id.
						if (cached.isCached() && !(online && Audio94049.isCached(player, id))) {
							player.cacheService.setCached(id, false);
							needsRefresh = true;
						}
						CacheState stateNow = cached.getState();
						// When downloads are allowed, queued cacheable non-local items start
						// downloading.
						if (metered && stateNow == CacheState.QUEUED) {
							if (item.isDownloadable() && !item.getSource().isLocal()) {
								player.cacheService.download(item.getId(), false, false);
							}
						} else if (stateNow == CacheState.PLAYING || stateNow == CacheState.STREAMING) {
							// A playing or streaming mark on an entry that is not the service's
							// current item is reset to stopped.
							if (!wantUpdate || !match) {
								player.cacheService.setStatus(id, CacheState.STOPPED);
								needsRefresh = true;
							}
						}
					}
					// The current item's status is rewritten on every pass, so needsRefresh
					// becomes true whenever the service is playing or paused.
					if (wantUpdate && match) {
						if (player.audioService.isPlaying()) {
							if (player.audioService.isStreaming()) {
								player.cacheService.setStatus(id, CacheState.STREAMING);
								needsRefresh = true;
							} else {
								player.cacheService.setStatus(id, CacheState.PLAYING);
								needsRefresh = true;
							}
						} else if (player.audioService.isPaused()) {
							player.cacheService.setStatus(id, CacheState.PAUSED);
							needsRefresh = true;
						}						
					}
				}
			}
		} else {
			final int capacity = player.playlist.size();
			for (int i = 0; i < capacity; i++) {
				if (this.isCancelled()) {
					break;
				}
				final AudioItem item = player.playlist.getItem(i);
				if (item != null) {
					final String id = item.getId();
					if (player.cacheService.hasItem(id)) {
						CacheItem cached = player.cacheService.getItem(id);
						if (cached.isCached() && !(online && Audio94049.isCached(player, id))) {
							player.cacheService.setCached(id, false);
							needsRefresh = true;
						}
					}
				}
			}
		}

		return new Boolean(needsRefresh);
	}

	@Override
	protected final void onCancelled() {}

	@Override
	protected final void onPostExecute(final Object result) {
		boolean needUpdate = ((Boolean) result).booleanValue();
		// A cancelled task skips the refresh even if it found changes.
		if (!this.isCancelled() && needUpdate) {
			final BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
