/*
 * Runs as a background pass that brings each playlist track's entry in audioCacheService into line
 * with the network state and with what audioService is playing. doInBackground walks
 * owner.playlist. It clears stale cached flags, starts queued downloads and rewrites PLAYING,
 * STREAMING or PAUSED statuses, then returns whether any flag or status was written. onPostExecute
 * turns a true result into a list redraw. The owner field has no constructor, so it must be
 * assigned before execute is called.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * The screen whose playlist, services, cache check and list adapter this pass reads; it is
     * assigned directly by the caller.
     */
    Audio95477 owner;

    // Syncs the cache entries of the playlist with the current playback state.
    @Override
    protected final Object doInBackground(Object[] params) {
        // This is set to true on every write, so the adapter is redrawn only when at least one
        // entry really changed.
        boolean changed = false;
        // Without a playlist or a cache service there is nothing to compare, so the pass reports
        // no change.
        if (owner.playlist == null || owner.audioCacheService == null) {
            return new Boolean(changed);
        }
        // Both network checks are read once, so every track in this pass is judged against the
        // same snapshot.
        boolean keepCache = NetworkState.isAvailable();
        boolean allowDL = NetworkState.isDownloadAllowed();
        if (owner.audioService != null) {
            // Player state only counts when the service holds this same playlist. Otherwise
            // sameList is false, and that alone forces the resets below and skips the live status
            // writes.
            boolean sameList = owner.playlist.isSameAs(
                    owner.audioService.getPlaylist());
            AudioItem playingItem = sameList
                    ? owner.audioService.getCurrentItem() : AudioItem.empty();
            int len = owner.playlist.size();
            // Cancellation is checked on every iteration, so a cancelled pass stops partway
            // through. Entries already written stay written.
            for (int k = 0; k < len && !isCancelled(); k++) {
                AudioItem item = owner.playlist.getItem(k);
                if (item == null) continue;
                String foundID = item.getId();
                boolean samePosition = item.isSameItem(playingItem);
                // Tracks that have no cache entry skip the flag and download checks, but can still
                // receive a live status below.
                if (owner.audioCacheService.hasItem(foundID)) {
                    CacheItem cacheItem = owner.audioCacheService.getItem(foundID);
                    if (cacheItem.isCached()) {
                        // A cached flag is kept only when the network is available and the track's
                        // file is in the cache; otherwise it is cleared.
                        if (!keepCache || !owner.isCached(foundID)) {
                            owner.audioCacheService.setCached(foundID, false);
                            changed = true;
                        }
                    }
                    CacheState stateValue = cacheItem.getState();
                    // A queued entry starts downloading only when downloads are allowed, the item
                    // is downloadable and its source is not local.
                    if (allowDL && stateValue == CacheState.QUEUED) {
                        if (item.isDownloadable()
                                && !item.getSource().isLocal()) {
                            owner.audioCacheService.download(item.getId(),
                                    false, false);
                        }
                    } else if (stateValue == CacheState.PLAYING
                            || stateValue == CacheState.STREAMING) {
                        // A leftover PLAYING or STREAMING status becomes STOPPED unless this is
                        // the service's current track. For example, after the service moves from
                        // track 2 to track 3, track 2 is stopped and track 3 is rewritten just
                        // below.
                        boolean skipReset = sameList && samePosition;
                        if (!skipReset) {
                            owner.audioCacheService.setStatus(foundID,
                                    CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }
                // For the current track, the status is overwritten from the live player: STREAMING
                // or PLAYING while playing, and PAUSED when paused. In any other player state the
                // status is left unchanged.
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
            // Without the player service only the cached flags are reconciled; statuses and
            // downloads are not touched.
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
        // A cancelled task leaves the adapter alone even if it already changed some entries.
        if (!isCancelled() && dataUpdated) {
            ListAdapter playlistAdapter = owner.getListAdapter();
            // The cast requires the list adapter to be a BaseAdapter. notifyDataSetChanged makes
            // the rows redraw from the new cache states.
            if (playlistAdapter != null) {
                ((BaseAdapter) playlistAdapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancelling has nothing to undo, because writes are applied one at a time as the loop runs.
     */
    @Override
    protected final void onCancelled() {}
}
