/*
 * Background task for Audio94057 that reconciles the cache service entries of every playlist item,
 * keyed by item id, with the network state and the player. Cached marks are dropped when there is
 * no connection or the activity's isCached check fails. With the player bound, queued entries
 * start downloading when downloads are allowed, stale playing or streaming marks become stopped,
 * and the player's current item takes the player's state. onPostExecute refreshes the list adapter
 * on the UI thread when anything changed.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask8 extends AsyncTask {
    /**
     * Must be assigned before execute; doInBackground dereferences it at once.
     */
    Audio94057 activity;

    // Brings the cache entries of the shown playlist in line with the cache rules and the player state.
    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean changed = false;

        if (activity.playlist != null && activity.cacheService != null) {
            // Network state is sampled once, so all items see the same values even if the network
            // changes mid-walk.
            boolean connected = NetworkState.isAvailable();
            boolean wifi = NetworkState.isDownloadAllowed();

            if (activity.audioService != null) {
                // Player bound: the item it plays gets its play state copied
                boolean playingThisList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                // For another playing list the empty item is never decisive, because isCurrent
                // matters only when playingThisList is true.
                AudioItem currentItem = playingThisList ? activity.audioService.getCurrentItem() : AudioItem.empty();

                int count = activity.playlist.size();
                // The loop exits early when the task is cancelled; updates already applied are
                // kept.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem listItem = activity.playlist.getItem(i);
                    if (listItem != null) {
                        // Here the item id, not its URL, keys the cache service.
                        String key = listItem.getId();
                        boolean isCurrent = listItem.isSameItem(currentItem);
                        if (activity.cacheService.hasItem(key)) {
                            CacheItem cacheItem = activity.cacheService.getItem(key);
                            // Example: connected true and isCached true keeps the mark; either one
                            // false clears it and sets changed.
                            if (cacheItem.isCached() && !(connected && activity.isCached(key))) {
                                activity.cacheService.setCached(key, false);
                                changed = true;
                            }
                            CacheState status = cacheItem.getState();
                            // Downloads start only for downloadable, non-local items, and a
                            // started download alone does not count as a change.
                            if (wifi && status == CacheState.QUEUED) {
                                if (listItem.isDownloadable() && !listItem.getSource().isLocal()) {
                                    activity.cacheService.download(listItem.getId(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING)
                                    && (!playingThisList || !isCurrent)) {
                                // Any playing or streaming mark outside the player's current item
                                // of this list is reset to stopped.
                                activity.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The item the player is on takes its state from the player
                        if (playingThisList && isCurrent) {
                            // Applied after the stop check, so the player's state wins for the
                            // current item; a player neither playing nor paused leaves the entry
                            // as set above.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // No player bound: only the cache rules are applied
                int count = activity.playlist.size();
                // Without a player only the cached mark is corrected; no downloads and no status
                // changes.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem listItem = activity.playlist.getItem(i);
                    if (listItem != null) {
                        String key = listItem.getId();
                        if (activity.cacheService.hasItem(key)) {
                            CacheItem cacheItem = activity.cacheService.getItem(key);
                            if (cacheItem.isCached() && !(connected && activity.isCached(key))) {
                                activity.cacheService.setCached(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else if (activity.playlist != null) {
            AudioCacheService service = activity.cacheService;
        }

        return new Boolean(changed);
    }

    /**
     * Cancelling undoes nothing; partial cache service updates stay.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        // No refresh after cancel or when nothing changed; a null adapter is skipped.
        if (!isCancelled() && result) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
