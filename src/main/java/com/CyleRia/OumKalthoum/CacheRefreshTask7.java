package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask used for updating the current playlist display with current cache state of each item.
 */
final class CacheRefreshTask7 extends AsyncTask {
	/** The activity whose list is being refreshed. */
	Audio95498 owner;

	/**
	 * Runs off the UI thread and returns true only when at least one cache entry was changed.
	 */
	@Override
    protected final Object doInBackground(Object... unused) {
		boolean changed = false;
		
		// Returns false when either the playlist or the cache service is missing, so the list is
		// not redrawn.
		if (owner.playlist == null || owner.audioCacheService == null) {
			// Exit early...nothing to do!
			return new Boolean(false);
		}
		// Network state is read once, so every item in this pass is judged by the same values.
		boolean isConnected = NetworkState.isAvailable();
		boolean isWifiConnected = NetworkState.isDownloadAllowed();
		
		if (owner.audioService != null) {
			// When another playlist is playing, the empty item is used as the current item, so no
			// item here counts as current.
			boolean isPlayingPlaylist = owner.playlist.isSameAs(owner.audioService.getPlaylist());
			AudioItem currentItem = (isPlayingPlaylist) ? owner.audioService.getCurrentItem() : AudioItem.empty();
			int listSize = owner.playlist.size();
			// Stops early on cancellation; changes already written to the cache stay in place.
			for (int i=0; i < listSize && !isCancelled(); ++i) {
				AudioItem audioItem = owner.playlist.getItem(i);
				if (audioItem == null) {
					continue;
				}
				String itemKey = audioItem.getId();
				boolean isCurrentItem = audioItem.isSameItem(currentItem);
				if (owner.audioCacheService.hasItem(itemKey)) {
					CacheItem cacheItem = owner.audioCacheService.getItem(itemKey);
					// Clear the cached flag unless the item is active while a network is connected.
					if (cacheItem.isCached() && !((isConnected) && (Audio95498.access$3400(owner, itemKey)))) {
						owner.audioCacheService.setCached(itemKey, false);
						changed = true;
					}
					CacheState cacheState = cacheItem.getState();
					// Items are only enqueued on Wi-Fi and only while QUEUED; this alone does not
					// set changed.
					if (isWifiConnected && (cacheState == CacheState.QUEUED)) {
						// On WIFI, queue the download of items that have not been completed yet.
						if (audioItem.isDownloadable() && !audioItem.getSource().isLocal()) {
							owner.audioCacheService.download(audioItem.getId(), false, false);
						}
					} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
						// Items marked as playing that are not the current item are stopped.
						if ((!isPlayingPlaylist) ||
							(!isCurrentItem)) {
							owner.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
							changed = true;
						}
					}
				}
				// If item is current then ensure that current playing status is correctly
				// reflected in the cache!
				if (isPlayingPlaylist &&
					(isCurrentItem)) {
					if (owner.audioService.isPlaying()) {
						if (owner.audioService.isStreaming()) {
							owner.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
							changed = true;
						} else {
							owner.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
							changed = true;
						}
					} else if (owner.audioService.isPaused()) {
                        owner.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
                        changed = true;
                    }
				}
			}
		} else {
			// Without the playback service only the cached flags are checked.
			int listSize = owner.playlist.size();
			for (int i=0; i < listSize && !isCancelled(); ++i) {
				AudioItem audioItem = owner.playlist.getItem(i);
				if (audioItem == null) {
					continue;
				}
				String itemKey = audioItem.getId();
				if (owner.audioCacheService.hasItem(itemKey)) {
					CacheItem cacheItem = owner.audioCacheService.getItem(itemKey);
					// Clear the cached flag unless the item is active while a network is connected.
					if (cacheItem.isCached() && !((isConnected) && (Audio95498.access$3400(owner, itemKey)))) {
						owner.audioCacheService.setCached(itemKey, false);
						changed = true;
					}
				}
			}
		}
		return new Boolean(changed);
	}

	@Override
    protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean)result;
		// Complete further UI updates that can only be done on the main UI thread.
		if (!isCancelled() && changed) {
			// Perform an update if any change was made to the cache entries.
			BaseAdapter adapter = ((BaseAdapter)(owner.getListAdapter()));
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
    protected final void onCancelled() {
	}
}
