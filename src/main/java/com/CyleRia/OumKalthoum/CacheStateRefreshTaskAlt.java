/*
 * Reconciles every playlist entry's cache record with network availability, cached files and the
 * playback service on a background thread, then redraws the list when something changed. The loops
 * read the shared player fields, write through cacheService and hand a boolean to onPostExecute.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles each playlist item's cache state with the cache service and the
 * player off the main thread. Returns whether anything changed; if so, the
 * list adapter is told to redraw.
 */
final class CacheStateRefreshTaskAlt extends AsyncTask {
	/**
	 * Assigned before execute; doInBackground uses it without a null check.
	 */
	Audio94037 player;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;

		// Returns false without touching anything when the playlist or cache service is missing.
		if (player.playlist != null && player.cacheService != null) {
			boolean online = NetworkState.isAvailable();
			boolean metered = NetworkState.isDownloadAllowed();

			if (player.audioService != null) {
				boolean playlistMatches = player.playlist.isSameAs(player.audioService.getPlaylist());
				// A mismatched service playlist means rows are tested against an empty item
				// instead of the service's current one.
				AudioItem current = playlistMatches ? player.audioService.getCurrentItem() : AudioItem.empty();
				int size = player.playlist.size();

				for (int i = 0; i < size; i++) {
					// On cancel the loop exits; earlier writes remain but no redraw happens.
					if (isCancelled()) {
						break;
					}

					AudioItem item = player.playlist.getItem(i);
					if (item == null) {
						continue;
					}

					String key = item.getId();
					boolean sameItem = item.isSameItem(current);

					if (player.cacheService.hasItem(key)) {
						CacheItem entry = player.cacheService.getItem(key);
						// A cached entry is unmarked as cached unless the network is available and its
						// file is there.
						if (entry.isCached() && !(online && player.isCached(key))) {
							player.cacheService.setCached(key, false);
							changed = true;
						}

						CacheState status = entry.getState();
						// Where downloads are allowed, a queued downloadable item that is not local
						// is sent to download.
						if (metered && status == CacheState.QUEUED) {
							if (item.isDownloadable() && !item.getSource().isLocal()) {
								player.cacheService.download(item.getId(), false, false);
							}
						} else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
							// Stale PLAYING or STREAMING rows that are not the service's current
							// item become STOPPED.
							if (!playlistMatches || !sameItem) {
								player.cacheService.setStatus(key, CacheState.STOPPED);
								changed = true;
							}
						}
					}

					// For the current row, playing while streaming gives STREAMING, playing
					// otherwise PLAYING, paused PAUSED; changed is set regardless of the prior
					// status.
					if (playlistMatches && sameItem) {
						if (player.audioService.isPlaying()) {
							if (player.audioService.isStreaming()) {
								player.cacheService.setStatus(key, CacheState.STREAMING);
								changed = true;
							} else {
								player.cacheService.setStatus(key, CacheState.PLAYING);
								changed = true;
							}
						} else if (player.audioService.isPaused()) {
							player.cacheService.setStatus(key, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			} else {
				// No playback service: only stale cached flags are cleared.
				int size = player.playlist.size();
				for (int i = 0; i < size; i++) {
					if (isCancelled()) {
						break;
					}

					AudioItem item = player.playlist.getItem(i);
					if (item == null) {
						continue;
					}

					String key = item.getId();
					if (player.cacheService.hasItem(key)) {
						CacheItem entry = player.cacheService.getItem(key);
						if (entry.isCached() && !(online && player.isCached(key))) {
							player.cacheService.setCached(key, false);
							changed = true;
						}
					}
				}
			}
		}

		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() { }

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// Skips the redraw after a cancel or when nothing changed.
		if (!isCancelled() && changed.booleanValue()) {
			BaseAdapter listAdapter = (BaseAdapter) player.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
