/*
 * Runs as an AsyncTask over the playlist of Audio94060: doInBackground checks each item against
 * AudioCacheService and reports whether it changed anything, and onPostExecute refreshes the list
 * adapter when it did. With AudioService bound, the item that service is on gets its PLAYING,
 * STREAMING or PAUSED state, and other items left PLAYING or STREAMING are set STOPPED. Without
 * it, only the cached flags are checked.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player and the network.
final class CacheSyncTask9 extends AsyncTask {

    /**
     * Must be assigned before execute; no constructor sets it, and doInBackground dereferences it
     * at once.
     */
    Audio94060 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        if(this.audio.mPlaylist != null && this.audio.mAudioCacheService != null) {
            boolean allowUncellular = NetworkState.isAvailable();
            boolean wifiOnly = NetworkState.isDownloadAllowed();
            if(this.audio.mAudioService != null) {
                // serviceList is true only when the activity's playlist matches the service's;
                // otherwise syncItem is AudioItem.empty(), which the loop compares each item
                // against.
                boolean serviceList = this.audio.mPlaylist.isSameAs(this.audio.mAudioService.getPlaylist());
                final AudioItem syncItem = serviceList ? this.audio.mAudioService.getCurrentItem() : AudioItem.empty();
                int max = this.audio.mPlaylist.size();

                // isCancelled is checked before each item, so a cancel stops the loop part-way and
                // the changes already made stay in the cache service.
                for(int i = 0; i < max && !this.isCancelled(); ++i) {
                    AudioItem item = this.audio.mPlaylist.getItem(i);
                    if(item != null) {
                        String key = item.getUrl();
                        boolean syncable = item.isSameItem(syncItem);
                        if(this.audio.mAudioCacheService.hasItem(key)) {
                            CacheItem cached = this.audio.mAudioCacheService.getItem(key);
                            // The cached flag is cleared when allowUncellular is false, or when
                            // Audio94060.isTrackCached reports the track as not cached.
                            if(cached.isCached() && (!allowUncellular || !Audio94060.isTrackCached(this.audio,key))) {
                                this.audio.mAudioCacheService.setCached(key,false);
                                changed = true;
                            }

                            // The state is read from the same CacheItem after its cached flag may
                            // have been cleared.
                            CacheState state = cached.getState();
                            // A QUEUED item only starts a download, and only when it is
                            // downloadable and not from a local source; this branch leaves changed
                            // untouched.
                            if(wifiOnly && state == CacheState.QUEUED) {
                                if(item.isDownloadable() && !item.getSource().isLocal()) {
                                    this.audio.mAudioCacheService.download(item.getUrl(),false,false);
                                }
                            } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!serviceList || !syncable)) {
                                this.audio.mAudioCacheService.setStatus(key,CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // This runs even when the cache service had no entry for the key, and each
                        // setStatus marks changed even if the state was already the same, so the
                        // adapter refreshes on every run while the current item is playing or
                        // paused.
                        if(serviceList && syncable) {
                            // Playing wins over paused; a stopped service leaves the current
                            // item's state as the earlier steps set it.
                            if(this.audio.mAudioService.isPlaying()) {
                                if(this.audio.mAudioService.isStreaming()) {
                                    this.audio.mAudioCacheService.setStatus(key,CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.mAudioCacheService.setStatus(key,CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if(this.audio.mAudioService.isPaused()) {
                                this.audio.mAudioCacheService.setStatus(key,CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no AudioService only the cached-flag check runs, and no status is touched.
                int max1 = this.audio.mPlaylist.size();
                changed = false;
                for(int i = 0; i < max1 && !this.isCancelled(); ++i) {
                    AudioItem item = this.audio.mPlaylist.getItem(i);
                    if(item != null) {
                        String key = item.getUrl();
                        if(this.audio.mAudioCacheService.hasItem(key)) {
                            CacheItem cached = this.audio.mAudioCacheService.getItem(key);
                            if(cached.isCached() && (!allowUncellular || !Audio94060.isTrackCached(this.audio,key))) {
                                this.audio.mAudioCacheService.setCached(key,false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else {
            if(this.audio.mPlaylist != null) {
                AudioCacheService cacheService = this.audio.mAudioCacheService;
            }

            changed = false;
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // A cancelled task or an unchanged run leaves the adapter as it is; the list adapter must
        // be a BaseAdapter or the cast throws.
        if(!this.isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
