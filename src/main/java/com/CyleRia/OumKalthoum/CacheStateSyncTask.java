/*
 * Runs the same background reconciliation for Audio95486. Each playlist item's cache entry is
 * checked against network state and the playback service, and the list is refreshed only when some
 * entry changed and the task was not cancelled. The caller assigns audio after construction and
 * must do so before execute.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateSyncTask extends AsyncTask<Object, Object, Object> {
    Audio95486 audio;

    CacheStateSyncTask() {
    }

    protected final Object doInBackground(Object... params) {
        String id;
        CacheItem cache;
        CacheState state;
        // Returns false at once when the playlist or the cache service is missing, which leaves
        // the list adapter untouched.
        if (this.audio.playlist == null || this.audio.cacheService == null) {
            if (this.audio.playlist != null) {
                AudioCacheService service = this.audio.cacheService;
            }
            return new Boolean(false);
        }
        boolean wifiAvailable = NetworkState.isAvailable();
        boolean roamingAllowed = NetworkState.isDownloadAllowed();
        boolean changed = false;
        if (this.audio.audioService != null) {
            // playingOurPlaylist gates every playback status change below, so items of a playlist
            // the service is not playing never become PLAYING, STREAMING or PAUSED.
            boolean playingOurPlaylist = this.audio.playlist.isSameAs(this.audio.audioService.getPlaylist());
            AudioItem currentlyPlaying = playingOurPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
            int i = 0;
            int c = this.audio.playlist.size();
            // isCancelled is checked before each item, so a cancel takes effect between items, not
            // partway through one.
            while (i < c && !isCancelled()) {
                AudioItem item = this.audio.playlist.getItem(i);
                if (item != null) {
                    String itemId = item.getId();
                    boolean isCurrent = item.isSameItem(currentlyPlaying);
                    if (this.audio.cacheService.hasItem(itemId)) {
                        cache = this.audio.cacheService.getItem(itemId);
                        // The cached flag is cleared when NetworkState.isAvailable is false or
                        // Audio95486.isCached returns false for the id; an entry that is not
                        // flagged cached is skipped.
                        if (cache.isCached() && (!wifiAvailable || !Audio95486.isCached(this.audio, itemId))) {
                            this.audio.cacheService.setCached(itemId, false);
                            changed = true;
                        }
                        state = cache.getState();
                        // Only a QUEUED entry with downloads allowed reaches the download branch,
                        // and then only for a downloadable item whose source is not local.
                        if (!roamingAllowed || state != CacheState.QUEUED) {
                            if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A PLAYING or STREAMING entry that is not this playlist's current
                                // item is marked STOPPED, clearing a status from a track that is
                                // no longer current.
                                if (!playingOurPlaylist || !isCurrent) {
                                    this.audio.cacheService.setStatus(itemId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        } else if (item.isDownloadable() && !item.getSource().isLocal()) {
                            this.audio.cacheService.download(item.getId(), false, false);
                        }
                    }
                    if (playingOurPlaylist && isCurrent) {
                        // Example: the current item of a service that is playing and streaming
                        // becomes STREAMING; playing without streaming gives PLAYING; paused gives
                        // PAUSED.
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
            // With no playback service, only the cached-flag check runs.
            int c = this.audio.playlist.size();
            for (int i = 0; i < c && !isCancelled(); i++) {
                AudioItem item = this.audio.playlist.getItem(i);
                if (item != null) {
                    id = item.getId();
                    if (this.audio.cacheService.hasItem(id)) {
                        cache = this.audio.cacheService.getItem(id);
                        if (cache.isCached() && (!wifiAvailable || !Audio95486.isCached(this.audio, id))) {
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
        // onPostExecute runs on the UI thread, where notifyDataSetChanged has to be called.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
