/*
 * Background pass that brings each playlist row's cache entry in line with network state and with
 * what the playback service is doing. doInBackground clears stale cached flags, starts queued
 * downloads, stops rows the service no longer plays and marks the current track as playing,
 * streaming or paused. onPostExecute then refreshes the list only when something changed.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask extends AsyncTask {
    /**
     * Must be set before execute(), because doInBackground reads it without a null check.
     */
    Audio95415 context;

    CacheStateTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean updated = false;
        // Without a playlist or a cache service nothing is touched and the result is false.
        if (this.context.playlist != null && this.context.cacheService != null) {
            boolean onWifi = NetworkState.isAvailable();
            boolean mayDownload = NetworkState.isDownloadAllowed();
            if (this.context.audioService != null) {
                boolean playlistLinked = this.context.playlist.isSameAs(this.context.audioService.getPlaylist());
                // When the activity's playlist is not the one the service plays, no row is treated
                // as current, so only the cached-flag, stop and download rules apply.
                AudioItem activeItem = playlistLinked ? this.context.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.context.playlist.size();
                int i = 0;
                while (true) {
                    // Cancellation is checked before each item, so a cancelled pass stops partway
                    // and keeps the changes already made.
                    if (i >= count || isCancelled()) {
                        break;
                    }
                    AudioItem item = this.context.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getId();
                        boolean matchesActive = item.isSameItem(activeItem);
                        if (this.context.cacheService.hasItem(key)) {
                            CacheItem cacheEntry = this.context.cacheService.getItem(key);
                            // A cached flag survives only when NetworkState.isAvailable() is true
                            // and the activity also reports the key as cached; otherwise it is
                            // cleared.
                            if (cacheEntry.isCached() && !(onWifi && this.context.isCached(key))) {
                                this.context.cacheService.setCached(key, false);
                                updated = true;
                            }
                            CacheState state = cacheEntry.getState();
                            // A download starts only for a QUEUED entry while downloading is
                            // allowed, and only for a downloadable item whose source is not local;
                            // starting one does not count as an update.
                            if (!mayDownload || state != CacheState.QUEUED) {
                                // Example: an entry marked STREAMING whose item is not the
                                // service's current track is set to STOPPED and updated becomes
                                // true.
                                if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistLinked || !matchesActive)) {
                                    this.context.cacheService.setStatus(key, CacheState.STOPPED);
                                    updated = true;
                                }
                            } else if (item.isDownloadable() && !item.getSource().isLocal()) {
                                this.context.cacheService.download(item.getId(), false, false);
                            }
                        }
                        // Runs even when the cache service does not know the key, and after the
                        // stop rule, so the current track ends as PLAYING, STREAMING or PAUSED; if
                        // the service is neither playing nor paused, its status is left as is.
                        if (playlistLinked && matchesActive) {
                            if (this.context.audioService.isPlaying()) {
                                CacheState mediaState = this.context.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING;
                                this.context.cacheService.setStatus(key, mediaState);
                                updated = true;
                            } else if (this.context.audioService.isPaused()) {
                                this.context.cacheService.setStatus(key, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // With no playback service bound, only the cached-flag rule runs.
                int count2 = this.context.playlist.size();
                int i2 = 0;
                while (true) {
                    if (i2 >= count2 || isCancelled()) {
                        break;
                    }
                    AudioItem item2 = this.context.playlist.getItem(i2);
                    if (item2 != null) {
                        String key2 = item2.getId();
                        if (this.context.cacheService.hasItem(key2) && this.context.cacheService.getItem(key2).isCached() && !(onWifi && this.context.isCached(key2))) {
                            this.context.cacheService.setCached(key2, false);
                            updated = true;
                        }
                    }
                    i2++;
                }
            }
        } else {
            if (this.context.playlist != null) {
                AudioCacheService audioCacheService = this.context.cacheService;
            }
            updated = false;
        }
        return new Boolean(updated);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean updated = (Boolean) result;
        // The result is a Boolean on every path of doInBackground, so the unboxing here cannot
        // meet null.
        if (!isCancelled() && updated) {
            BaseAdapter rows = (BaseAdapter) this.context.getListAdapter();
            if (rows != null) {
                rows.notifyDataSetChanged();
            }
        }
    }
}
