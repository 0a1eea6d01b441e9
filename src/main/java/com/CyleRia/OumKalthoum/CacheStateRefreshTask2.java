/*
 * Reconciles each Audio95487 playlist item's cache entry with the network and the playback service
 * in the background, then refreshes the list if any entry changed. doInBackground returns that
 * change flag. onPostExecute calls notifyDataSetChanged only for a true result from a task that
 * was not cancelled. The caller must assign audio before execute, because the constructor leaves
 * it null.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask2 extends AsyncTask<Object, Object, Object> {
    Audio95487 audio;

    CacheStateRefreshTask2() {
    }

    protected final Object doInBackground(Object... params) {
        String id;
        CacheItem cache;
        CacheState state;
        // With no playlist or no bound cache service there is nothing to reconcile, so false is
        // returned and the list stays as it is.
        if (this.audio.playlist == null || this.audio.cacheService == null) {
            if (this.audio.playlist != null) {
                AudioCacheService service = this.audio.cacheService;
            }
            return new Boolean(false);
        }
        // Both network checks are read once, so a single snapshot governs the whole pass even if
        // connectivity changes mid-loop.
        boolean wifiAvailable = NetworkState.isAvailable();
        boolean roamingAllowed = NetworkState.isDownloadAllowed();
        boolean changed = false;
        if (this.audio.audioService != null) {
            boolean playingOurPlaylist = this.audio.playlist.isSameAs(this.audio.audioService.getPlaylist());
            // Items are matched against the service's current item only when the service plays
            // this same playlist; otherwise the status updates below are skipped, since they also
            // require playingOurPlaylist.
            AudioItem currentlyPlaying = playingOurPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
            int i = 0;
            int c = this.audio.playlist.size();
            // Cancellation is checked before each item, so a cancelled pass stops early and its
            // result is never applied.
            while (i < c && !isCancelled()) {
                AudioItem item = this.audio.playlist.getItem(i);
                if (item != null) {
                    String itemId = item.getId();
                    boolean isCurrent = item.isSameItem(currentlyPlaying);
                    if (this.audio.cacheService.hasItem(itemId)) {
                        cache = this.audio.cacheService.getItem(itemId);
                        // A cached entry loses its cached flag when caching is off or its file is
                        // missing.
                        if (cache.isCached() && (!wifiAvailable || !this.audio.isCached(itemId))) {
                            this.audio.cacheService.setCached(itemId, false);
                            changed = true;
                        }
                        state = cache.getState();
                        // A QUEUED entry starts downloading only while downloads are allowed, and
                        // only for cacheable remote items.
                        if (!roamingAllowed || state != CacheState.QUEUED) {
                            // Example: with downloads allowed and state QUEUED, the else branch
                            // starts a download. In every other case a PLAYING or STREAMING entry
                            // drops to STOPPED unless it is the current item of this playlist.
                            if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                if (!playingOurPlaylist || !isCurrent) {
                                    this.audio.cacheService.setStatus(itemId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        } else if (item.isDownloadable() && !item.getSource().isLocal()) {
                            this.audio.cacheService.download(item.getId(), false, false);
                        }
                    }
                    // This sits outside the hasItem block, so the current item's status is set
                    // even without a cache entry. A service that is neither playing nor paused
                    // changes nothing.
                    if (playingOurPlaylist && isCurrent) {
                        if (this.audio.audioService.isPlaying()) {
                            if (this.audio.audioService.isStreaming()) {
                                this.audio.cacheService.setStatus(itemId, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.audio.cacheService.setStatus(itemId, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.audio.audioService.isPaused()) {
                            this.audio.cacheService.setStatus(itemId, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
                i++;
            }
        } else {
            // Without a playback service only stale cached flags are cleared; statuses and queued
            // downloads are left alone.
            int c = this.audio.playlist.size();
            for (int i = 0; i < c && !isCancelled(); i++) {
                AudioItem item = this.audio.playlist.getItem(i);
                if (item != null) {
                    id = item.getId();
                    if (this.audio.cacheService.hasItem(id)) {
                        cache = this.audio.cacheService.getItem(id);
                        if (cache.isCached() && (!wifiAvailable || !this.audio.isCached(id))) {
                            this.audio.cacheService.setCached(id, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            // A null list adapter skips the refresh.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
