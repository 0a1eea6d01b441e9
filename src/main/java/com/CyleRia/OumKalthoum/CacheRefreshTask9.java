/*
 * In the background, checks each playlist item's cache entry against the network state and the
 * player, and returns whether anything changed. onPostExecute then refreshes the list. With the
 * audio service bound, it also starts downloads for queued items, stops stale PLAYING or STREAMING
 * marks, and stamps the current item with its live state. Without the service it checks only the
 * cached flags.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask9 extends AsyncTask {
    /**
     * Must be assigned before execute, because doInBackground dereferences it without a null
     * check.
     */
    Audio94040 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean anyChanged = false;
        // With no playlist or no cache service there is nothing to compare, so false is returned
        // and the list is not refreshed.
        if (this.audio.playlist == null || this.audio.cacheService == null) {
            if (this.audio.playlist != null) {
                AudioCacheService cacheService = this.audio.cacheService;
            }
            return new Boolean(false);
        }

        // Both network flags are read once per run, so every item is judged against the same
        // snapshot.
        boolean online = NetworkState.isAvailable();
        boolean metered = NetworkState.isDownloadAllowed();

        if (this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            boolean playlistMatch = this.audio.playlist.isSameAs(servicePlaylist);
            // The current item comes from the service only when both playlists match; otherwise
            // AudioItem.empty() is what each item is compared with.
            AudioItem currentAudioItem = playlistMatch ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
            int serviceItemCount = this.audio.playlist.size();

            // isCancelled is checked before each item, so cancel(true) stops the loop between
            // items.
            for (int i = 0; i < serviceItemCount && !isCancelled(); i++) {
                AudioItem item = this.audio.playlist.getItem(i);
                if (item != null) {
                    String itemUrl = item.getUrl();
                    boolean isCurrent = item.isSameItem(currentAudioItem);

                    if (this.audio.cacheService.hasItem(itemUrl)) {
                        CacheItem cacheItem = this.audio.cacheService.getItem(itemUrl);
                        boolean isCached = cacheItem.isCached();
                        // The cached flag is cleared when it is set and either the device is
                        // offline or audio.isCached reports the URL as uncached. For example,
                        // online with isCached false clears it, while online with isCached true
                        // keeps it.
                        if (isCached && (online && this.audio.isCached(itemUrl) ? false : true)) {
                            this.audio.cacheService.setCached(itemUrl, false);
                            anyChanged = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // While downloads are allowed, a QUEUED item starts downloading only if it
                        // is downloadable and its source is not local. This branch never sets
                        // anyChanged.
                        if (metered && cacheState == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getSource().isLocal()) {
                                this.audio.cacheService.download(item.getUrl(), false, false);
                            }
                        } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                && (!playlistMatch || !isCurrent)) {
                            this.audio.cacheService.setStatus(itemUrl, CacheState.STOPPED);
                            anyChanged = true;
                        }
                    }
                    // The current item's status is then overwritten from the live player:
                    // STREAMING or PLAYING while playing, PAUSED while paused, and left alone
                    // otherwise. This runs even when the item has no cache entry, and it always
                    // sets anyChanged.
                    if (playlistMatch && isCurrent) {
                        if (this.audio.audioService.isPlaying()) {
                            if (this.audio.audioService.isStreaming()) {
                                this.audio.cacheService.setStatus(itemUrl, CacheState.STREAMING);
                                anyChanged = true;
                            } else {
                                this.audio.cacheService.setStatus(itemUrl, CacheState.PLAYING);
                                anyChanged = true;
                            }
                        } else if (this.audio.audioService.isPaused()) {
                            this.audio.cacheService.setStatus(itemUrl, CacheState.PAUSED);
                            anyChanged = true;
                        }
                    }
                }
            }
        } else {
            // With no audio service, only the cached-flag check runs.
            int itemCount = this.audio.playlist.size();
            for (int i = 0; i < itemCount && !isCancelled(); i++) {
                AudioItem item = this.audio.playlist.getItem(i);
                if (item != null) {
                    String itemUrl = item.getUrl();
                    if (this.audio.cacheService.hasItem(itemUrl)) {
                        CacheItem cacheItem = this.audio.cacheService.getItem(itemUrl);
                        boolean isCached = cacheItem.isCached();
                        if (isCached && (online && this.audio.isCached(itemUrl) ? false : true)) {
                            this.audio.cacheService.setCached(itemUrl, false);
                            anyChanged = true;
                        }
                    }
                }
            }
        }
        return new Boolean(anyChanged);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean updated = (Boolean) result;
        // The list is refreshed only when the task was not cancelled and at least one entry
        // changed.
        if (!isCancelled() && updated.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    protected final void onCancelled() {}
}
