/*
 * Background task that reconciles each track of the Audio95413 screen's playlist with its entry in
 * the cache service and reports through a Boolean whether any entry changed. doInBackground
 * samples network and player state once, then either runs the full pass (cache flag, queued
 * downloads, stale play states, live status of the current track) when a player service is
 * present, or only clears cache flags when it is not. onPostExecute, on the UI thread, redraws the
 * list adapter when the result is true and the task was not cancelled. The screen field must be
 * set before execute.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Runs cache status updates in background. */
final class CacheRefreshTaskB2 extends AsyncTask {
    /**
     * Must be assigned before execute; both doInBackground and onPostExecute read through it.
     */
    Audio95413 screen;
    
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean updated = false;
        // Without a playlist or cache service the task changes nothing and returns false.
        if (screen.playlist != null && screen.cacheService != null) {
            boolean onWifi = NetworkState.isAvailable();
            boolean useMobileData = NetworkState.isDownloadAllowed();
            boolean hasPlayer = screen.audioService != null;
            AudioItem currentItem = null;
            boolean alreadyPlaying = false;
            if (hasPlayer) {
                // alreadyPlaying is true when the service's playlist isSameAs this screen's;
                // otherwise the empty item stands in as current so no track of this playlist
                // matches.
                alreadyPlaying = screen.playlist.isSameAs(screen.audioService.getPlaylist());
                if (alreadyPlaying) {
                    currentItem = screen.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
            }
            CacheState state;
            if (hasPlayer) {
                int total = screen.playlist.size();
                // Cancelling ends the walk early, and the result then reflects only the tracks
                // already visited.
                for (int i = 0; i < total && !isCancelled(); i++) {
                    AudioItem item = screen.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String key = item.getId();
                    // trackChanged is true when this item isSameItem as the service's current one,
                    // and false for every item while another playlist plays.
                    boolean trackChanged = item.isSameItem(currentItem);
                    AudioCacheService cache = screen.cacheService;
                    if (cache.hasItem(key)) {
                        cache = screen.cacheService;
                        CacheItem ci = cache.getItem(key);
                        if (ci.isCached()) {
                            // The cached flag survives only when NetworkState.isAvailable and
                            // screen.isCached both hold; with no network every cached flag here is
                            // cleared.
                            boolean oldCached = onWifi && screen.isCached(key);
                            if (!oldCached) {
                                cache = screen.cacheService;
                                cache.setCached(key, false);
                                updated = true;
                            }
                        }
                        // The state picks exactly one branch below, so a QUEUED item can start
                        // downloading but is never stopped in the same pass.
                        state = ci.getState();
                        if (useMobileData && state == CacheState.QUEUED) {
                            boolean shouldCache = item.isDownloadable();
                            if (shouldCache) {
                                // Only downloadable items that are not local start caching.
                                if (!item.getSource().isLocal()) {
                                    cache = screen.cacheService;
                                    // Starting a download does not set updated, so it alone does
                                    // not redraw the list.
                                    cache.download(item.getId(), false, false);
                                }
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!alreadyPlaying || !trackChanged)) {
                            // Example: the service is on track 2 of this playlist and track 4 is
                            // still STREAMING; alreadyPlaying is true and trackChanged false, so
                            // track 4 becomes STOPPED.
                            cache = screen.cacheService;
                            cache.setStatus(key, CacheState.STOPPED);
                            updated = true;
                        }
                    }
                    // Only the service's current track in this playlist gets a live status;
                    // playing wins over paused, and a player that is neither leaves the status as
                    // it is.
                    if (alreadyPlaying && trackChanged) {
                        boolean playingNow = screen.audioService.isPlaying();
                        if (playingNow) {
                            boolean streaming = screen.audioService.isStreaming();
                            if (streaming) {
                                cache = screen.cacheService;
                                cache.setStatus(key, CacheState.STREAMING);
                                updated = true;
                            } else {
                                cache = screen.cacheService;
                                cache.setStatus(key, CacheState.PLAYING);
                                updated = true;
                            }
                        } else {
                            boolean paused = screen.audioService.isPaused();
                            if (paused) {
                                cache = screen.cacheService;
                                cache.setStatus(key, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service only the cached flags are checked, using the same rule as
                // the full pass.
                int total = screen.playlist.size();
                for (int i = 0; i < total && !isCancelled(); i++) {
                    AudioItem item = screen.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String key = item.getId();
                    AudioCacheService cache = screen.cacheService;
                    if (cache.hasItem(key)) {
                        cache = screen.cacheService;
                        CacheItem ci = cache.getItem(key);
                        if (ci.isCached()) {
                            boolean oldCached = onWifi && screen.isCached(key);
                            if (!oldCached) {
                                cache = screen.cacheService;
                                cache.setCached(key, false);
                                updated = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (screen.playlist != null) {
                AudioCacheService cache = screen.cacheService;
            }
        }
        Boolean result = new Boolean(updated);
        return result;
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        Boolean updated = (Boolean) result;
        // A cancelled task skips the redraw even if it changed entries before the cancel.
        if (!isCancelled() && updated.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) screen.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    protected final void onCancelled() {}
}
