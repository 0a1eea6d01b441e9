/*
 * Checks each playlist track's cache entry against the network and the audio service on a
 * background thread, and reports whether anything changed. doInBackground works on the activity's
 * shared playlist, cacheService and audioService fields and returns a Boolean flag. onPostExecute
 * then calls notifyDataSetChanged on the list adapter, but only when the flag is set and the task
 * was not cancelled.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Refreshes cache on playlist items.
 */

final class CacheRefreshTaskAlt extends AsyncTask {

	Audio94045 activity;
	
	@Override
	protected Object doInBackground(Object... params) {
		boolean			dataSetChanged = false;
		
		// Without both a playlist and a cache service, the method returns false and the list is
		// not refreshed.
		if ((activity.playlist != null) && (activity.cacheService != null)) {
			boolean		networkAvailable = NetworkState.isAvailable();
			boolean		onWifi = NetworkState.isDownloadAllowed();
			
			if (activity.audioService != null) {
				// Matching against the service's current item happens only when both hold the same
				// playlist; otherwise an empty item is used, so no track is treated as current.
				boolean			currentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
				AudioItem		currentTrack = (currentPlaylist) ? activity.audioService.getCurrentItem() :
										  AudioItem.empty();
				int				trackCount = activity.playlist.size();
				
				// Cancellation is checked before every track, so the loop can end partway, keeping
				// the updates already made.
				for (int i = 0; ((i < trackCount) && (!isCancelled())); i++) {
					AudioItem		track = activity.playlist.getItem(i);
					
					if (track != null) {
						String			trackKey = track.getId();
						boolean			current = track.isSameItem(currentTrack);
						
						if (activity.cacheService.hasItem(trackKey)) {
							CacheItem		cache = activity.cacheService.getItem(trackKey);
							
							if (cache.isCached()) {
								// A cached flag survives only if the network is available and the
								// activity's isCached still reports the track; otherwise it is
								// cleared and the change is recorded.
								boolean			canPlay = (networkAvailable) && (activity.isCached(trackKey));
								
								if (!canPlay) {
									activity.cacheService.setCached(trackKey, false);
									dataSetChanged = true;
								}
							}

							CacheState		cacheState = cache.getState();
							
							// A QUEUED entry is downloaded only when downloads are allowed on the
							// current connection and the track is downloadable and not local. A
							// PLAYING or STREAMING entry that is not the service's current track
							// is set to STOPPED.
							if ((onWifi) && (cacheState == CacheState.QUEUED)) {
								if ((track.isDownloadable()) && (!track.getSource().isLocal())) {
									activity.cacheService.download(track.getId(), false, false);
								}
							} else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) &&
							    	   ((!currentPlaylist) || (!current))) {
								activity.cacheService.setStatus(trackKey, CacheState.STOPPED);
								dataSetChanged = true;
							}
						}
						
						// For the current track, the service state wins: STREAMING or PLAYING
						// while playing, PAUSED while paused, and no change when neither applies.
						if ((currentPlaylist) && (current)) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(trackKey, CacheState.STREAMING);
									dataSetChanged = true;
								} else {
									activity.cacheService.setStatus(trackKey, CacheState.PLAYING);
									dataSetChanged = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(trackKey, CacheState.PAUSED);
								dataSetChanged = true;
							}
						}
					}
				}
			} else {
				// With no audio service bound, only stale cached flags are cleared; no downloads
				// start and no play states change.
				int				trackCount = activity.playlist.size();
				
				for (int i = 0; ((i < trackCount) && (!isCancelled())); i++) {
					AudioItem		track = activity.playlist.getItem(i);
					
					if (track != null) {
						String			trackKey = track.getId();
						
						if (activity.cacheService.hasItem(trackKey) &&
							activity.cacheService.getItem(trackKey).isCached()) {
							boolean			canPlay = (networkAvailable) && (activity.isCached(trackKey));
							
							if (!canPlay) {
								activity.cacheService.setCached(trackKey, false);
								dataSetChanged = true;
							}
						}
					}
				}
			}
		} else {
			if (activity.playlist != null) {
				AudioCacheService	service = activity.cacheService;
			}
		}

		return new Boolean(dataSetChanged);
	}
	
	@Override
	protected void onCancelled() {
		
	}
	
	@Override
	protected void onPostExecute(Object result) {
		Boolean		dataSetChanged = (Boolean) result;
		
		// The result is true only if some entry was updated, which keeps needless list redraws
		// away.
		if ((!isCancelled()) && (dataSetChanged)) {
			BaseAdapter		adapter = (BaseAdapter) activity.getListAdapter();
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
