/*
 * Background pass that brings each playlist item's cache entry in line with network state and the
 * audio service. It clears stale cached flags, starts queued downloads, and resets or sets each
 * item's playing state. It returns true when anything changed, so onPostExecute can refresh the
 * list.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask7 extends AsyncTask<Object, Void, Boolean> {
	/**
	 * The constructor does not set this field, so the caller must assign it before execute, or
	 * doInBackground throws on its first access.
	 */
	Audio94043 player;

	CacheSyncTask7() {
	}

	protected final Boolean doInBackground(Object... args) {
		boolean rc = false;
		// With no playlist or no cache service there is nothing to compare, so the task reports no
		// change.
		if (this.player.playlist == null || this.player.audioCacheService == null) {
			if (this.player.playlist != null) {
				AudioCacheService audioCacheService = this.player.audioCacheService;
			}
			return Boolean.valueOf(false);
		}
		if (this.player.audioService != null) {
			boolean isOnline = NetworkState.isAvailable();
			boolean isBatchLoad = NetworkState.isDownloadAllowed();
			// Playback states are applied only when the service is playing this same playlist;
			// otherwise currentItem is an empty item that matches no entry.
			boolean isServicePlaylist = this.player.playlist.isSameAs(this.player.audioService
					.getPlaylist());
			AudioItem currentItem = isServicePlaylist ? this.player.audioService.getCurrentItem()
					: AudioItem.empty();
			int c = this.player.playlist.size();
			for (int i = 0; i < c && !isCancelled(); i++) {
				AudioItem item = this.player.playlist.getItem(i);
				if (item != null) {
					String location = item.getId();
					boolean isCurrentItem = item.isSameItem(currentItem);
					if (this.player.audioCacheService.hasItem(location)) {
						CacheItem cacheItem = this.player.audioCacheService
								.getItem(location);
						// A cached flag survives only when online and the player still reports the
						// item cached. For example, offline with cached true, the flag is cleared
						// and rc becomes true.
						if (cacheItem.isCached()
								&& !(isOnline && this.player.isCached(location))) {
							this.player.audioCacheService.setCached(location,
									false);
							rc = true;
						}
						CacheState status = cacheItem.getState();
						// A queued entry is downloaded only when batch loading is allowed and the
						// item is downloadable from a non-local source. Otherwise a PLAYING or
						// STREAMING entry that is not the service's current item drops to STOPPED.
						if (isBatchLoad && status == CacheState.QUEUED) {
							if (item.isDownloadable() && !item.getSource().isLocal()) {
								this.player.audioCacheService.download(
										item.getId(), false, false);
							}
						} else if (status == CacheState.PLAYING
								|| status == CacheState.STREAMING) {
							if (!isServicePlaylist || !isCurrentItem) {
								this.player.audioCacheService.setStatus(
										location, CacheState.STOPPED);
								rc = true;
							}
						}
					}
					// Runs after the stale-state reset, so the service's current item always ends
					// with its live state. Streaming is checked inside isPlaying, and paused is
					// the fallback.
					if (isServicePlaylist && isCurrentItem) {
						if (this.player.audioService.isPlaying()) {
							if (this.player.audioService.isStreaming()) {
								this.player.audioCacheService.setStatus(
										location, CacheState.STREAMING);
								rc = true;
							} else {
								this.player.audioCacheService.setStatus(
										location, CacheState.PLAYING);
								rc = true;
							}
						} else if (this.player.audioService.isPaused()) {
							this.player.audioCacheService.setStatus(location,
									CacheState.PAUSED);
							rc = true;
						}
					}
				}
			}
		} else {
			// Without an audio service, only the cached-flag check runs, using the same online
			// rule as above.
			boolean online = NetworkState.isAvailable();
			NetworkState.isDownloadAllowed();
			int count = this.player.playlist.size();
			for (int index = 0; index < count && !isCancelled(); index++) {
				AudioItem track = this.player.playlist.getItem(index);
				if (track != null) {
					String html = track.getId();
					if (this.player.audioCacheService.hasItem(html)
							&& this.player.audioCacheService.getItem(html)
									.isCached()
							&& !(online && this.player.isCached(html))) {
						this.player.audioCacheService.setCached(html, false);
						rc = true;
					}
				}
			}
		}
		return Boolean.valueOf(rc);
	}

	protected final void onPostExecute(Boolean result) {
		// The adapter is refreshed only on a true result from a task that was not cancelled, which
		// avoids redrawing when nothing changed.
		if (!isCancelled() && result.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	protected final void onCancelled() {
	}
}
