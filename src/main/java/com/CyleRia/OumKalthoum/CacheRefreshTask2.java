/*
 * Reconciles the cache-service entries of Audio95478's playlist in the background and redraws the
 * list if anything changed. doInBackground compares every track against network availability,
 * download permission and the player service's current item and state. It counts any cached-flag
 * or status write as a change. onPostExecute uses that Boolean to decide whether to call
 * notifyDataSetChanged. No constructor sets owner, so the caller must set it before starting the
 * task.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheRefreshTask2 extends AsyncTask {
    /**
     * Source of the playlist, both services, the isCached file check and the list adapter; it is
     * assigned by the caller.
     */
    Audio95478 owner;

    // Syncs the cache entries of the playlist with the current playback state.
    @Override
    protected final Object doInBackground(Object[] params) {
        // This turns true on the first write and is never reset during the pass.
        boolean changed = false;
        // With a null playlist or cache service the task returns false straight away and the list
        // is not redrawn.
        if (owner.playlist == null || owner.audioCacheService == null) {
            return new Boolean(changed);
        }
        // The network checks are taken once up front instead of per track, so a mid-pass change of
        // connectivity does not split the results.
        boolean keepCache = NetworkState.isAvailable();
        boolean allowDL = NetworkState.isDownloadAllowed();
        if (owner.audioService != null) {
            // Matching against the current item only makes sense when the service plays this very
            // list. If it does not, no track is spared from a reset and no live status is written.
            boolean sameList = owner.playlist.isSameAs(
                    owner.audioService.getPlaylist());
            AudioItem playingItem = sameList
                    ? owner.audioService.getCurrentItem() : AudioItem.empty();
            int len = owner.playlist.size();
            // The loop ends early once the task is cancelled, and any partial updates remain in
            // place.
            for (int k = 0; k < len && !isCancelled(); k++) {
                AudioItem item = owner.playlist.getItem(k);
                // Null entries in the playlist are skipped rather than treated as errors.
                if (item == null) continue;
                String foundID = item.getId();
                boolean samePosition = item.isSameItem(playingItem);
                if (owner.audioCacheService.hasItem(foundID)) {
                    CacheItem cacheItem = owner.audioCacheService.getItem(foundID);
                    if (cacheItem.isCached()) {
                        // A cached flag survives only with a network and the cached file present.
                        if (!keepCache || !owner.isCached(foundID)) {
                            owner.audioCacheService.setCached(foundID, false);
                            changed = true;
                        }
                    }
                    CacheState stateValue = cacheItem.getState();
                    // Downloads are queued only for remote, downloadable items, and only while
                    // downloads are allowed.
                    if (allowDL && stateValue == CacheState.QUEUED) {
                        if (item.isDownloadable()
                                && !item.getSource().isLocal()) {
                            owner.audioCacheService.download(item.getId(),
                                    false, false);
                        }
                    } else if (stateValue == CacheState.PLAYING
                            || stateValue == CacheState.STREAMING) {
                        // The service's current track keeps its PLAYING or STREAMING status here,
                        // and any other track holding one is set to STOPPED.
                        boolean skipReset = sameList && samePosition;
                        if (!skipReset) {
                            owner.audioCacheService.setStatus(foundID,
                                    CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }
                // The live player state is written even when the track had no cache entry. Playing
                // maps to STREAMING or PLAYING, paused maps to PAUSED, and any other state writes
                // nothing.
                if (sameList && samePosition) {
                    if (owner.audioService.isPlaying()) {
                        if (owner.audioService.isStreaming()) {
                            owner.audioCacheService.setStatus(foundID,
                                    CacheState.STREAMING);
                            changed = true;
                        } else {
                            owner.audioCacheService.setStatus(foundID,
                                    CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (owner.audioService.isPaused()) {
                        owner.audioCacheService.setStatus(foundID,
                                CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // With no player service bound, only stale cached flags are cleared.
            int len = owner.playlist.size();
            for (int k = 0; k < len && !isCancelled(); k++) {
                AudioItem item = owner.playlist.getItem(k);
                if (item == null) continue;
                String foundID = item.getId();
                if (owner.audioCacheService.hasItem(foundID)) {
                    CacheItem cacheItem = owner.audioCacheService.getItem(foundID);
                    if (cacheItem.isCached()) {
                        if (!keepCache || !owner.isCached(foundID)) {
                            owner.audioCacheService.setCached(foundID, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object o) {
        boolean dataUpdated = ((Boolean) o).booleanValue();
        // If the task was cancelled or nothing changed, the list is not redrawn.
        if (!isCancelled() && dataUpdated) {
            ListAdapter playlistAdapter = owner.getListAdapter();
            // The adapter is cast to BaseAdapter, so any other adapter type would throw here.
            if (playlistAdapter != null) {
                ((BaseAdapter) playlistAdapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * Partial writes are kept on cancel, so there is nothing to roll back.
     */
    @Override
    protected final void onCancelled() {}
}
