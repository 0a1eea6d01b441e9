/*
 * Background pass over the Audio94035 playlist that brings each item's cache record in line with
 * the network settings and the player. It drops cached flags that no longer hold, stops stale
 * playing or streaming marks, starts queued downloads, and marks the current item playing,
 * streaming or paused. doInBackground returns whether any record changed, and onPostExecute uses
 * that result to refresh the list adapter. The audio field must be set before execute, since every
 * step reads it.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask3 extends AsyncTask {
    Audio94035 audio;

    @Override
    protected final Object doInBackground(Object[] voidArray) {
        boolean changed = false;
        // Without a playlist or a cache service no record is touched and false is returned.
        if (audio.playlist != null && audio.cacheService != null) {
            boolean cachingEnabled = NetworkState.isAvailable();
            boolean autoDownload = NetworkState.isDownloadAllowed();

            if (audio.audioService != null) {
                // When the service holds a different playlist, item becomes AudioItem.empty();
                // every check below also tests samePlaylist, so no entry is handled as current in
                // that case.
                boolean samePlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
                AudioItem item = !samePlaylist? AudioItem.empty() : audio.audioService.getCurrentItem();
                int i = 0;

                // The loop stops early if the task is cancelled; changes already made stay in
                // place.
                for (int l = audio.playlist.size(); i < l && !isCancelled(); i++) {
                    AudioItem item1 = audio.playlist.getItem(i);
                    if (item1 != null) {
                        String key = item1.getId();
                        boolean isCurrent = item1.isSameItem(item);

                        if (audio.cacheService.hasItem(key)) {
                            CacheItem cacheItem = audio.cacheService.getItem(key);
                            // A cached item loses its cached flag when caching is off or when the
                            // isCached check on its key fails.
                            if (cacheItem.isCached() && (!cachingEnabled || !audio.isCached(key))) {
                                audio.cacheService.setCached(key, false);

                                if (!changed) {
                                    changed = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            // Queued items are downloaded only when autoDownload is true.
                            // Otherwise a PLAYING or STREAMING record that is not the current item
                            // of the same playlist becomes STOPPED. Example: autoDownload false
                            // and state QUEUED enter this branch, and since QUEUED is neither
                            // PLAYING nor STREAMING nothing changes.
                            if (!autoDownload || state != CacheState.QUEUED) {
                                if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                    audio.cacheService.setStatus(key, CacheState.STOPPED);

                                    if (!changed) {
                                        changed = true;
                                    }
                                }
                            }
                            else if (item1.isDownloadable() && !item1.getSource().isLocal()) {
                                // Downloads start only for downloadable items whose source is not
                                // local.
                                audio.cacheService.download(item1.getId(), false, false);
                            }
                        }

                        // Runs whether or not the cache service holds a record for the key. Only
                        // playing, streaming or paused states are written here; a player in any
                        // other state leaves the record alone.
                        if (samePlaylist && isCurrent) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.cacheService.setStatus(key, CacheState.STREAMING);
                                    if (!changed) {
                                        changed = true;
                                    }
                                }
                                else {
                                    audio.cacheService.setStatus(key, CacheState.PLAYING);
                                    if (!changed) {
                                        changed = true;
                                    }
                                }
                            }
                            else {
                                if (audio.audioService.isPaused()) {
                                    audio.cacheService.setStatus(key, CacheState.PAUSED);
                                    if (!changed) {
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                // With no audio service bound, only cached flags are checked; states and downloads
                // are left alone.
                int i = 0;
                for (int l = audio.playlist.size(); i < l && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getId();
                        if (audio.cacheService.hasItem(key)
                            && audio.cacheService.getItem(key).isCached() && (!cachingEnabled || !audio.isCached(key))) {
                            audio.cacheService.setCached(key, false);
                            if (!changed) {
                                changed = true;
                            }
                        }
                    }
                }
            }

        }
        else {
            if (audio.playlist != null) {
                AudioCacheService service = audio.cacheService;
            }
        }

        // changed is true if any setCached or setStatus call ran during the pass; a started
        // download alone does not set it.
        return new Boolean(changed);
    }

    @Override
    final protected void onCancelled() {}

    @Override
    final protected void onPostExecute(Object data) {
        Boolean dataFlag = (Boolean) data;
        // The adapter is refreshed only if the task was not cancelled and some record changed.
        if (!isCancelled() && dataFlag.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
