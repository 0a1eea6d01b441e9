package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Syncs the cache with the current playlist in the background, off the UI thread. */
final class CacheSyncTaskAlt extends AsyncTask {
	
	Audio95497 screen;
	
	/** Called on a worker thread to perform the sync operation. Returns a Boolean indicating whether the UI must be refreshed. */
	@Override
	protected final Object doInBackground(Object[] args) {
		// The UI needs to be refreshed upon completion of the sync operation if some
		// playlist item has changed its status.
		boolean result = false;
		// Does nothing unless both the playlist and the cache service are present; the result then
		// stays false.
		if ((screen.playlist != null) && (screen.audioCacheService != null))	{
			boolean connected = NetworkState.isAvailable();
			boolean allowDownload = NetworkState.isDownloadAllowed();
			if (screen.audioService != null) {
				// Only when the screen shows the player's own playlist can its current item be
				// trusted; otherwise an empty item is used so no entry matches.
				boolean playerInControl = screen.playlist.isSameAs(screen.audioService.getPlaylist());
				AudioItem currentItem = (playerInControl ? screen.audioService.getCurrentItem() : AudioItem.empty());
				int count = screen.playlist.size();
				for (int index = 0; index < count; ++index) {
					// Cancellation is checked per item, so a cancelled pass may leave later items
					// unsynced.
					if (isCancelled())
						break;
					AudioItem item = (AudioItem)screen.playlist.getItem(index);
					if (item != null) {
						String guid = item.getId();
						boolean match = item.isSameItem(currentItem);  // Is it the current playlist item?
						if (screen.audioCacheService.hasItem(guid)) {
							CacheItem cacheItem = screen.audioCacheService.getItem(guid);
							if (cacheItem.isCached()) {  // Item cached?
								// The cached flag is cleared unless the device is connected and
								// mustDelete holds for this guid.
								if (!(connected && screen.isCached(guid))) {
									screen.audioCacheService.setCached(guid, false);
									result = true;
								}
							}
							CacheState state = cacheItem.getState();
							// Queued items start downloading only for active, non-local sources; a
							// QUEUED state with downloads disallowed falls through to the playback
							// checks.
							if (allowDownload && (state == CacheState.QUEUED)) {  // Download allowed?
								if (item.isDownloadable() && !item.getSource().isLocal()) {
									screen.audioCacheService.download(item.getId(), false, false);  // Download.
								}
							}
							else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
								// A PLAYING or STREAMING mark on any item other than the player's
								// current one is stale and is reset to STOPPED.
								if (!playerInControl || !match) {
									screen.audioCacheService.setStatus(guid, CacheState.STOPPED);
									result = true;
								}
							}
						}
						// The current item's state comes from the live player, overriding whatever
						// the cache recorded above.
						if (playerInControl && match) {  // Does the current playlist item need an update?
							if (screen.audioService.isPlaying())  // Is the player playing?
							{
								if (screen.audioService.isStreaming()) {
									screen.audioCacheService.setStatus(guid, CacheState.STREAMING);
									result = true;
								}
								else {
									screen.audioCacheService.setStatus(guid, CacheState.PLAYING);
									result = true;
								}
							}
							else if (screen.audioService.isPaused()) {  // Paused?
								screen.audioCacheService.setStatus(guid, CacheState.PAUSED);
								result = true;
							}
						}
					}
				}
			}
			else {  // Service not bound.
				// Without the player service only the cached flags can be reconciled; playback
				// states are left untouched.
				int count = screen.playlist.size();
				for (int index = 0; index < count; ++index) {
					if (isCancelled())
						break;
					AudioItem item = (AudioItem)screen.playlist.getItem(index);
					if (item != null) {
						String guid = item.getId();
						if (screen.audioCacheService.hasItem(guid) && screen.audioCacheService.getItem(guid).isCached()) {
							if (!(connected && screen.isCached(guid))) {
								screen.audioCacheService.setCached(guid, false);
								result = true;
							}
						}
					}
				}
			}
		}
		else {
			if (screen.playlist != null) {
				AudioCacheService service = screen.audioCacheService;
			}
		}
		return new Boolean(result);
	}
	
	/** Called when the operation is cancelled. */
	@Override
	protected final void onCancelled() {
	}
	
	/** Called after the operation has completed. */
	@Override
	protected final void onPostExecute(Object arg) {
		// Update the UI only if the sync operation was not aborted and the secondary
		// thread's result is true.
		Boolean result = (Boolean)arg;
		// The result is unboxed here, so doInBackground must always return a non-null Boolean.
		if (!isCancelled() && result) {
			BaseAdapter adapter = (BaseAdapter)screen.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
	
}
