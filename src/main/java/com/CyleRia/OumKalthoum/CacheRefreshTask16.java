/*
 * Runs on a background thread to bring the cache service's entries for the activity's playlist,
 * keyed by each item's URL, in line with network and playback state. It returns whether any entry
 * changed. doInBackground clears cached flags that no longer hold, stops stale PLAYING or
 * STREAMING states, starts queued downloads, and copies the service's playing, streaming or paused
 * state onto the current item. onPostExecute then redraws the list on the UI thread unless the
 * task was cancelled.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

    //Cache data sync task ///////////////////////////////////////////////////////////////
    final class CacheRefreshTask16 extends AsyncTask {

		@Override
		protected final Object doInBackground(Object params[]) {
            boolean changed = false;
            
			// Unless both a playlist and a cache service exist, no item is examined and false is
			// returned.
			if (audio.mPlaylist == null || audio.mCacheService == null)
			{
				if (audio.mPlaylist != null)
				{
					AudioCacheService svc = audio.mCacheService;
				}
			}
			else
			{
				boolean inetEnabled = NetworkState.isAvailable();
				boolean downloadAllowed = NetworkState.isDownloadAllowed();

				if (audio.mAudioService != null)
				{
					//playlist same as service
					boolean playlistSame = audio.mPlaylist.isSameAs(audio.mAudioService.getPlaylist());
                    
                    // With a different playlist an empty item is compared instead, but isCurrent
                    // only decides anything together with playlistSame, which is then false.
                    AudioItem item = (playlistSame) ? audio.mAudioService.getCurrentItem() : AudioItem.empty();
                    
					int n = audio.mPlaylist.size();
					// isCancelled is checked before each item, so a cancel stops the walk early
					// and keeps the changes already made.
					for (int pos=0; pos<n && !isCancelled(); pos++)
					{
						AudioItem item1 = audio.mPlaylist.getItem(pos);
						if (item1 != null) {
							String key = item1.getUrl();
							boolean isCurrent = item1.isSameItem(item);

							if (audio.mCacheService.hasItem(key)) {
								CacheItem cacheItem = audio.mCacheService.getItem(key);
								// A cached flag survives only while online and isCached still
								// holds for the URL; for example, offline every cached entry is
								// cleared.
								if (cacheItem.isCached() && !(inetEnabled && audio.isCached(key))){
									audio.mCacheService.setCached(key, false);  //remove cached status
									changed = true;
								}
								CacheState cst = cacheItem.getState();
								// A QUEUED entry goes to download only while downloads are
								// allowed. Otherwise a PLAYING or STREAMING entry becomes STOPPED
								// unless it is the service's current item in this same playlist.
								if (!downloadAllowed || cst != CacheState.QUEUED){
									if (cst == CacheState.PLAYING || cst == CacheState.STREAMING){
										if (!playlistSame || !isCurrent){
											audio.mCacheService.setStatus(key, CacheState.STOPPED);
											changed = true;
										}
									}
								}
								else{
									// Starting a download does not set changed, so on its own it
									// causes no redraw.
									if (item1.isDownloadable() && !item1.getSource().isLocal())
										audio.mCacheService.download(item1.getUrl(), false, false);
								}
							}
                            //If selected item, show its playing state
							if (playlistSame)
							{
								// This runs even when the cache has no entry for the key. changed
								// is set each time the current item is playing or paused, even if
								// its state was already the same.
								if (isCurrent)
								{
									if (audio.mAudioService.isPlaying())
									{
										if (audio.mAudioService.isStreaming())
										{
											audio.mCacheService.setStatus(key, CacheState.STREAMING);
											changed = true;
										}
										else
										{
											audio.mCacheService.setStatus(key, CacheState.PLAYING);
											changed = true;
										}
									}
									else if (audio.mAudioService.isPaused())
									{
										audio.mCacheService.setStatus(key, CacheState.PAUSED);
										changed = true;
									}
								}
							}
						}
					}
				}
				else
				{
					// With no audio service only stale cached flags are cleared; states and
					// downloads are left untouched.
					int n1 = audio.mPlaylist.size();
					for (int pos1=0; pos1<n1 && !isCancelled(); pos1++)
					{
						AudioItem item2 = audio.mPlaylist.getItem(pos1);
						if (item2 != null)
						{
							String key1 = item2.getUrl();
							if (audio.mCacheService.hasItem(key1))
							{
								CacheItem cacheItem1 = audio.mCacheService.getItem(key1);

								if (cacheItem1.isCached())
								{
									final boolean unchanged = (inetEnabled && audio.isCached(key1));
									if (!unchanged)
									{
										audio.mCacheService.setCached(key1, false);  //remove cached status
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
		protected final void onCancelled() {
		}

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
		 * Must be assigned before the task executes, since doInBackground dereferences it at once.
		 */
		Audio95422 audio;
    }
