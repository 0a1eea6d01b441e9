package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player and the network.
final class CacheSyncTask9 extends AsyncTask {

    /**
     * Has to be set before execute, since doInBackground reads it with no null check.
     */
    Audio94060 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        // The return value tells onPostExecute whether the list needs redrawing.
        boolean changed = false;
        if(this.audio.playlist != null && this.audio.audioCacheService != null) {
            boolean allowUncellular = NetworkState.isOnline();
            boolean wifiOnly = NetworkState.isWifi();
            if(this.audio.audioService != null) {
                // Only when the service is playing this playlist can an item be marked as the
                // current one.
                boolean serviceList = this.audio.playlist.contains(this.audio.audioService.getPlaylist());
                // AudioItem.empty() stands in for the current item, so sameAs should match no
                // playlist entry.
                final AudioItem syncItem = serviceList ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int max = this.audio.playlist.size();

                // Checks isCancelled on every pass so a cancelled sync stops partway through.
                for(int i = 0; i < max && !this.isCancelled(); ++i) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if(item != null) {
                        String key = item.getKey();
                        boolean syncable = item.sameAs(syncItem);
                        if(this.audio.audioCacheService.hasItem(key)) {
                            CacheItem cached = this.audio.audioCacheService.getItem(key);
                            // A cached flag is cleared when offline, or when online and the item
                            // is not pinned.
                            if(cached.isCached() && (!allowUncellular || !Audio94060.isPinnedItem(this.audio,key))) {
                                this.audio.audioCacheService.setCached(key,false);
                                changed = true;
                            }

                            CacheState state = cached.getState();
                            // On wifi a queued item is downloaded, but only when it is cacheable
                            // and not local.
                            if(wifiOnly && state == CacheState.QUEUED) {
                                if(item.isCacheable() && !item.getSource().isLocal()) {
                                    this.audio.audioCacheService.download(item.getKey(),false,false);
                                }
                            } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!serviceList || !syncable)) {
                                this.audio.audioCacheService.setStatus(key,CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The current item gets its state from the service: streaming, playing or
                        // paused.
                        if(serviceList && syncable) {
                            if(this.audio.audioService.isPlaying()) {
                                if(this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setStatus(key,CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.audioCacheService.setStatus(key,CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if(this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setStatus(key,CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service bound, only the cached flags are brought up to date.
                int max1 = this.audio.playlist.size();
                changed = false;
                for(int i = 0; i < max1 && !this.isCancelled(); ++i) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if(item != null) {
                        String key = item.getKey();
                        if(this.audio.audioCacheService.hasItem(key)) {
                            CacheItem cached = this.audio.audioCacheService.getItem(key);
                            if(cached.isCached() && (!allowUncellular || !Audio94060.isPinnedItem(this.audio,key))) {
                                this.audio.audioCacheService.setCached(key,false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else {
            // Without a playlist or cache service nothing is touched and false is returned.
            if(this.audio.playlist != null) {
                AudioCacheService cacheService = this.audio.audioCacheService;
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
        // The adapter is redrawn only if something changed and the task was not cancelled.
        if(!this.isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
