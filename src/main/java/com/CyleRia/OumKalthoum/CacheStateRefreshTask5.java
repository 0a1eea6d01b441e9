/*
 * Background pass that updates the audioCacheService entries for each item of the player's
 * playlist from network state and playback state, and redraws the list when any entry changed.
 * Stale cached flags are cleared, queued downloads start when allowed, and the current item gets
 * its streaming, playing or paused status. When no audio service is bound, only the cached flags
 * are checked. The player field has no constructor, so it must be set before execute. The result
 * flows from doInBackground to onPostExecute on the UI thread.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask5 extends AsyncTask<Void, Void, Boolean> {
	
	Audio95418 player;
	
	@Override
	protected final Boolean doInBackground(final Void... params) {
		boolean changed = false;
		// Returns false at once if the playlist or the cache service is missing.
		if (this.player.playlist != null && this.player.audioCacheService != null) {
			final boolean wifiConnected = NetworkState.isAvailable();
			final boolean downloadsAllowed = NetworkState
					.isDownloadAllowed();
			if (this.player.audioService != null) {
				final boolean playingPlaylist = this.player.playlist
						.isSameAs(this.player.audioService.getPlaylist());
				// When another playlist is playing, an empty item is used so that isSameItem matches
				// nothing here.
				final AudioItem currentItem = playingPlaylist ? this.player.audioService
						.getCurrentItem() : AudioItem.empty();
				final int size = this.player.playlist.size();
				// Cancellation ends the loop between items; updates made before it are not rolled
				// back.
				for (int i = 0; (i < size) && !super.isCancelled(); i++) {
					final AudioItem item = this.player.playlist.getItem(i);
					if (item == null)
						continue;
					final String music95418_id1 = item.getId();
					final boolean localPlaying = item.isSameItem(currentItem);
					if (this.player.audioCacheService.hasItem(music95418_id1)) {
						final CacheItem cacheItem = this.player.audioCacheService
								.getItem(music95418_id1);
						if (cacheItem.isCached()) {
							// A cached copy stays enabled only while the network is available and
							// the cache file for that id exists; otherwise the flag is cleared.
							final boolean cachedEnabled = wifiConnected
									&& this.player.isCached(music95418_id1);
							if (!cachedEnabled) {
								this.player.audioCacheService.setCached(music95418_id1, false);
								changed = true;
							}
						}
						final CacheState cacheState = cacheItem.getState();
						// Downloads start only for queued items that are downloadable and not
						// local, and only when downloads are allowed; their status is not set
						// here.
						if (downloadsAllowed
								&& (cacheState == CacheState.QUEUED)) {
							if (item.isDownloadable()
									&& !item.getSource().isLocal()) {
								this.player.audioCacheService.download(item.getId(),
										false, false);
							}
						} else if ((cacheState == CacheState.PLAYING)
								|| (cacheState == CacheState.STREAMING)) {
							// A stale playing or streaming status is reset to stopped for every
							// item that is not the current item of the playlist in play.
							if (!playingPlaylist || !localPlaying) {
								this.player.audioCacheService.setStatus(
										music95418_id1, CacheState.STOPPED);
								changed = true;
							}
						}
					}
					// Runs even when the id has no cache entry; a service that is neither playing
					// nor paused leaves the status unchanged.
					if (playingPlaylist && localPlaying) {
						if (this.player.audioService.isPlaying()) {
							if (this.player.audioService.isStreaming()) {
								this.player.audioCacheService.setStatus(
										music95418_id1, CacheState.STREAMING);
								changed = true;
							} else {
								this.player.audioCacheService.setStatus(
										music95418_id1, CacheState.PLAYING);
								changed = true;
							}
						} else if (this.player.audioService.isPaused()) {
							this.player.audioCacheService
									.setStatus(music95418_id1, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			} else {
				final int size = this.player.playlist.size();
				for (int i = 0; (i < size) && !super.isCancelled(); i++) {
					final AudioItem item = this.player.playlist.getItem(i);
					if (item == null)
						continue;
					final String music95418_id1 = item.getId();
					if (this.player.audioCacheService.hasItem(music95418_id1)
							&& this.player.audioCacheService.getItem(music95418_id1)
									.isCached()) {
						final boolean cachedEnabled = wifiConnected
								&& this.player.isCached(music95418_id1);
						if (!cachedEnabled) {
							this.player.audioCacheService.setCached(music95418_id1, false);
							changed = true;
						}
					}
				}
			}
		}
		// The flag is boxed for AsyncTask and read again in onPostExecute.
		return new Boolean(changed);
	}
	
	@Override
	protected final void onCancelled() {}
	
	@Override
	protected final void onPostExecute(final Boolean changed) {
		// Skips the redraw when cancelled or when no entry changed.
		if (!super.isCancelled() && changed) {
			// The list adapter is cast to BaseAdapter; a null adapter means there is nothing to
			// redraw.
			final BaseAdapter listAdapter = (BaseAdapter) this.player
					.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
}
