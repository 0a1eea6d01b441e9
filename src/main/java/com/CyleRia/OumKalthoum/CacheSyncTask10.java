/*
 * Runs on a background thread to bring the cache service's entries for the activity's playlist,
 * keyed by each item's id, in line with network and playback state, and returns whether any entry
 * changed. When an audio service exists, it also stops stale PLAYING or STREAMING states, starts
 * queued downloads and copies the service's playing, streaming or paused state onto the current
 * item. Without an audio service it only clears stale cached flags. onPostExecute runs on the UI
 * thread and redraws the list when the result is true and the task was not cancelled.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

    //Cache data sync task ///////////////////////////////////////////////////////////////
    final class CacheSyncTask10 extends AsyncTask {


        @Override
        protected final Object doInBackground(Object params[]) {
			boolean changed = false;
			// Unless both a playlist and a cache service exist, nothing is examined and false is
			// returned.
			if (audio.localPlaylist == null || audio.audioCacheService == null)
			{
				if (audio.localPlaylist != null)
				{
					AudioCacheService svc = audio.audioCacheService;
				}
			}
			else
			{
				boolean isOnline = NetworkState.isAvailable();
				boolean downloadAllowed = NetworkState.isDownloadAllowed();

				if (audio.audioService != null)
				{
					boolean serviceIsSelectedPlaylist = audio.localPlaylist.isSameAs(audio.audioService.getPlaylist());
                    // For a different playlist an empty item is compared, but isCurrent is only
                    // read together with serviceIsSelectedPlaylist, which is then false.
                    AudioItem cur = (serviceIsSelectedPlaylist) ? audio.audioService.getCurrentItem() : AudioItem.empty();
					//get next item unless cancelled /////////////////
					int n = audio.localPlaylist.size();
					// isCancelled is re-checked for each item, so a cancel stops mid-walk and
					// keeps the changes already made.
					for (int pos=0; pos<n && !isCancelled(); pos++)
					{
						AudioItem item = audio.localPlaylist.getItem(pos);
						if (item != null)
						{
							String key = item.getId();
							boolean isCurrent = item.isSameItem(cur);

							if (audio.audioCacheService.hasItem(key))
							{
								CacheItem cacheItem = audio.audioCacheService.getItem(key);

								if (cacheItem.isCached())
								{
									// A cached entry keeps its flag only while online and
									// isCached holds for its key; offline, every cached flag
									// is cleared.
									boolean unchanged = (isOnline && audio.isCached(key));

									if (!unchanged)
									{
										audio.audioCacheService.setCached(key, false);  //remove cached status
										changed = true;
									}
								}

								CacheState status = cacheItem.getState();

								// Only a QUEUED entry while downloads are allowed goes to
								// download. Any other PLAYING or STREAMING entry becomes STOPPED
								// unless it is the service's current item in this playlist; for
								// example, a STREAMING entry left from an earlier track becomes
								// STOPPED.
								if (!(downloadAllowed && (status == CacheState.QUEUED)))
								{
									if ((status == CacheState.PLAYING) || (status == CacheState.STREAMING))
									{
										if (!serviceIsSelectedPlaylist || !isCurrent)
										{
											audio.audioCacheService.setStatus(key, CacheState.STOPPED);
											changed = true;
										}
									}
								}
								else
								{
									if (item.isDownloadable() && !item.getSource().isLocal())
									{
										// Starting a download does not set changed, so it causes
										// no redraw by itself.
										audio.audioCacheService.download(item.getId(), false, false);
									}
								}
							}

							// This runs whether or not the cache holds the key. changed is set
							// each time the current item is playing or paused, even if the state
							// was already the same.
							if (serviceIsSelectedPlaylist && isCurrent)
							{
								if (audio.audioService.isPlaying())
								{
									if (audio.audioService.isStreaming())
									{
										audio.audioCacheService.setStatus(key, CacheState.STREAMING);
										changed = true;
									}
									else
									{
										audio.audioCacheService.setStatus(key, CacheState.PLAYING);
										changed = true;
									}
								}
								else if (audio.audioService.isPaused())
								{
									audio.audioCacheService.setStatus(key, CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
				else
				{
					//get next item unless cancelled /////////////////
					int n = audio.localPlaylist.size();
					// With no audio service only cached flags are reconciled; states and downloads
					// stay as they are.
					for (int pos=0; pos<n && !isCancelled(); pos++)
					{
						AudioItem item = audio.localPlaylist.getItem(pos);
						if (item != null)
						{
							String key = item.getId();
							if (audio.audioCacheService.hasItem(key))
							{
								CacheItem cacheItem = audio.audioCacheService.getItem(key);

								if (cacheItem.isCached())
								{
									final boolean unchanged = (isOnline && audio.isCached(key));
									if (!unchanged)
									{
										audio.audioCacheService.setCached(key, false);  //remove cached status
										changed = true;
									}
								}
							}
						}
					}
				}
			}

            return changed;
        }

		@Override
		protected final void onCancelled() {}

		@Override
		protected final void onPostExecute(Object result) {
            boolean changed = ((Boolean) result).booleanValue();

            // A cancelled task skips the redraw even if entries changed before the cancel.
            if (isCancelled()) ;
            else if (changed) {
                BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

		}



		/**
		 * Must be assigned before the task executes, as doInBackground dereferences it
		 * immediately.
		 */
		Audio95421 audio;
    }
