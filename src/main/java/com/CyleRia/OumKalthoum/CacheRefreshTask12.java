/*
 * Background task that walks the activity's playlist and brings each item's entry in the cache
 * service in line with the network state and the player, then refreshes the list adapter if any
 * entry changed. An entry loses its cached mark when there is no connection or the activity no
 * longer finds the track cached. With the player bound, queued entries start downloading when
 * downloads are allowed. Playing or streaming marks on items other than the player's current one
 * are set to stopped, and the current item copies the player's streaming, playing or paused state.
 * doInBackground reads activity fields on the worker thread; onPostExecute runs on the UI thread.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask12 extends AsyncTask {
    /**
     * Set by the caller before execute; no constructor assigns it, and a null value fails on first
     * use in doInBackground.
     */
    Audio94058 activity;

    // Brings the cache entries of the shown playlist in line with the cache rules and the player state.
    @Override
    protected final Object doInBackground(Object[] objArr) {
        Object changed = false;

        if (activity.mPlaylist != null && activity.mAudioCacheService != null) {
            // Both network checks are read once before the loop, so every item is judged against
            // the same snapshot.
            boolean connected = NetworkState.isAvailable();
            boolean wifi = NetworkState.isDownloadAllowed();

            if (activity.mAudioService != null) {
                // Player bound: the item it plays gets its play state copied
                boolean playingThisList = activity.mPlaylist.isSameAs(activity.mAudioService.getPlaylist());
                // When this list is not the one playing, the empty item is only a placeholder:
                // both later uses of isCurrent are guarded by playingThisList, so its result does
                // not matter.
                AudioItem currentItem = playingThisList ? activity.mAudioService.getCurrentItem() : AudioItem.empty();

                int count = activity.mPlaylist.size();
                // isCancelled is checked before each item, so a cancel stops the walk between
                // items and changes already made stay in the cache service.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem listItem = activity.mPlaylist.getItem(i);
                    if (listItem != null) {
                        // The item URL is the key for every cache service call.
                        String key = listItem.getUrl();
                        boolean isCurrent = listItem.isSameItem(currentItem);
                        if (activity.mAudioCacheService.hasItem(key)) {
                            CacheItem cacheItem = activity.mAudioCacheService.getItem(key);
                            // Example: an entry marked cached while connected is false is unmarked
                            // whether or not the file exists; while connected, it is unmarked only
                            // if isTrackCached reports false.
                            if (cacheItem.isCached() && !(connected && Audio94058.isTrackCached(activity, key))) {
                                activity.mAudioCacheService.setCached(key, false);
                                changed = true;
                            }
                            CacheState status = cacheItem.getState();
                            // A queued item starts downloading only if downloads are allowed, it
                            // is downloadable and its source is not local; starting a download
                            // does not set changed.
                            if (wifi && status == CacheState.QUEUED) {
                                if (listItem.isDownloadable() && !listItem.getSource().isLocal()) {
                                    activity.mAudioCacheService.download(listItem.getUrl(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING)
                                    && (!playingThisList || !isCurrent)) {
                                // This branch is reached only when the status is not a queued
                                // entry with downloads allowed, and it stops a stale playing or
                                // streaming mark.
                                activity.mAudioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The item the player is on takes its state from the player
                        if (playingThisList && isCurrent) {
                            // This runs after the stop check, so the current item ends with the
                            // player's state; if the player is neither playing nor paused, the
                            // entry keeps what the checks above left.
                            if (activity.mAudioService.isPlaying()) {
                                if (activity.mAudioService.isStreaming()) {
                                    activity.mAudioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.mAudioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.mAudioService.isPaused()) {
                                activity.mAudioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // No player bound: only the cache rules are applied
                int count = activity.mPlaylist.size();
                // Only the cached mark is corrected here: no downloads start and no status changes
                // without a bound player.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem listItem = activity.mPlaylist.getItem(i);
                    if (listItem != null) {
                        String key = listItem.getUrl();
                        if (activity.mAudioCacheService.hasItem(key)) {
                            CacheItem cacheItem = activity.mAudioCacheService.getItem(key);
                            if (cacheItem.isCached() && !(connected && Audio94058.isTrackCached(activity, key))) {
                                activity.mAudioCacheService.setCached(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else if (activity.mPlaylist != null) {
            AudioCacheService service = activity.mAudioCacheService;
        }

        return new Boolean(((Boolean) changed).booleanValue());
    }

    /**
     * Nothing is undone on cancel, so partial updates to the cache service remain.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        // The adapter is refreshed only for a result that reports a change from a task that was
        // not cancelled, and only if the activity has a list adapter.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter mediaRecyclerAdapter = (BaseAdapter) activity.getListAdapter();
            if (mediaRecyclerAdapter != null) {
                mediaRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }
}
