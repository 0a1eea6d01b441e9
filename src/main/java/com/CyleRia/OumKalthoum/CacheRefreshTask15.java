/*
 * Reconciles each playlist entry's cache record with network and playback state on a background
 * thread. It returns whether anything changed, so that onPostExecute can refresh the list adapter
 * on the UI thread. The loop stops early once the task is cancelled.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask15 extends AsyncTask
{
	/**
	 * Must be assigned before the task executes, because doInBackground dereferences it without a
	 * null check.
	 */
	Audio95420 player;

	protected final Object doInBackground(Object params[])
	{
		boolean result;
		if(player.playlist != null && player.cacheService != null) {
			// Both flags are read once, so every item in this run is judged against the same
			// network snapshot.
			final boolean skipCache = NetworkState.isAvailable();
			final boolean savedStream = NetworkState.isDownloadAllowed();
			final boolean playing;
			final AudioItem currentItem;
			if(player.audioService != null) {
				// Playback states are applied only when the service's playlist is this same one;
				// otherwise each item is compared with an empty AudioItem instead.
				playing = player.playlist.isSameAs(player.audioService.getPlaylist());
				if(playing) {
					currentItem = player.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}
				int itemCount = player.playlist.size();
				result = false;
				for(int i = 0; i < itemCount && !isCancelled(); i++) {
					final AudioItem item = player.playlist.getItem(i);
					if(item == null) {
						continue;
					}
					final String url = item.getUrl();
					final boolean currentPlayItem = item.isSameItem(currentItem);
					if (player.cacheService.hasItem(url)) {
						final CacheItem cv2Item = player.cacheService.getItem(url);

						// The cached flag is cleared unless the network is available and the
						// player also reports the URL as cached.
						if(cv2Item.isCached() && !(skipCache && player.isCached(url))) {
							player.cacheService.setCached(url, false);
							result = true;
						}
						final CacheState cv2State = cv2Item.getState();
						// A queued item starts caching only on an unmetered network, and only if
						// downloadable and not local.
						if(savedStream && cv2State == CacheState.QUEUED) {
							if(item.isDownloadable() && !item.getSource().isLocal()) {
								player.cacheService.download(item.getUrl(), false, false);
							}
						} else if((cv2State == CacheState.PLAYING || cv2State == CacheState.STREAMING) && (!playing || !currentPlayItem)) {
							// A PLAYING or STREAMING record is stopped when it is not the current
							// item of the playlist being played.
							player.cacheService.setStatus(url, CacheState.STOPPED);
							result = true;
						}
					}
					// This runs after the stop check, so the current item ends as STREAMING,
					// PLAYING or PAUSED; if the service is neither playing nor paused, the status
					// is left unchanged.
					if(playing && currentPlayItem) {
						if(player.audioService.isPlaying()) {
							if(player.audioService.isStreaming()) {
								player.cacheService.setStatus(url, CacheState.STREAMING);
								result = true;
							} else {
								player.cacheService.setStatus(url, CacheState.PLAYING);
								result = true;
							}
						} else if(player.audioService.isPaused()) {
							player.cacheService.setStatus(url, CacheState.PAUSED);
							result = true;
						}
					}
				}
			} else {
				// Without an AudioService only the cached flags are reconciled, and statuses and
				// downloads are left alone.
				int itemCount = player.playlist.size();
				result = false;
				for(int i = 0; i < itemCount && !isCancelled(); i++) {
					final AudioItem item = player.playlist.getItem(i);
					if(item == null) {
						continue;
					}
					final String url = item.getUrl();
					if(player.cacheService.hasItem(url)) {
						final CacheItem cv2Item = player.cacheService.getItem(url);
						if(cv2Item.isCached() && !(skipCache && player.isCached(url))) {
							player.cacheService.setCached(url, false);
							result = true;
						}
					}
				}
			}
		} else {
			if(player.playlist != null) {
				AudioCacheService musicService = player.cacheService;
			}
			result = false;
		}
		return new Boolean(result);
	}

	protected final void onCancelled()
	{
	}

	protected final void onPostExecute(Object obj)
	{
		Boolean changed;
		changed = (Boolean)obj;
		// A cancelled or unchanged result skips the redraw.
		if(isCancelled() || !changed.booleanValue())
		{
			return;
		}
		final BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
			return;
		}
	}
}
