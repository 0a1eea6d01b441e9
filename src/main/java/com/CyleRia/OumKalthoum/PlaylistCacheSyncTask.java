/*
 * Walks Audio94051's playlist off the UI thread and brings each URL's cache entry in line with
 * network and playback state. It returns a Boolean that says whether any entry changed.
 * doInBackground reads the activity's playlist, cacheService and audioService fields directly.
 * onPostExecute redraws the list only when that result is true. The activity field must be
 * assigned before execute, because doInBackground dereferences it at once.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that syncs cache state with playback and playlist state.
 * Returns whether any cache entry changed, so the list can be redrawn.
 */
final class PlaylistCacheSyncTask extends AsyncTask<Object, Object, Object> {
    /**
     * Host whose playlist, cache service, audio service and list adapter the task reads and
     * updates.
     */
    Audio94051 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or a cache service there is nothing to sync, so false is returned and
        // no redraw follows.
        if (activity.playlist == null || activity.cacheService == null) {
            return new Boolean(changed);
        }
        // Network state is read once per pass, so every item in the loop sees the same online and
        // download-allowed values.
        boolean isOnline = NetworkState.isAvailable();
        boolean canStream = NetworkState.isDownloadAllowed();
        boolean playbackHasTrack;
        if (activity.audioService != null) {
            // Playback counts as being on this list only when the service's playlist is the same
            // one. When it is not, the current-item test is never acted on, because every later
            // check also requires playbackHasTrack.
            playbackHasTrack = activity.playlist.isSameAs(activity.audioService.getPlaylist());
            AudioItem playingItem = playbackHasTrack
                    ? activity.audioService.getCurrentItem()
                    : AudioItem.empty();
            int count = activity.playlist.size();
            for (int i = 0; i < count; i++) {
                // Cancellation is checked before each item, so a cancelled pass stops partway, and
                // changes already written to the cache service stay.
                if (isCancelled()) break;
                AudioItem item = activity.playlist.getItem(i);
                if (item == null) continue;
                String url = item.getUrl();
                boolean isCurrentlyPlaying = item.isSameItem(playingItem);
                if (activity.cacheService.hasItem(url)) {
                    CacheItem cacheItem = activity.cacheService.getItem(url);
                    if (cacheItem.isCached()) {
                        // A cached mark is cleared when offline, or when online and
                        // Audio94051.isCached returns false for the URL. For example, online with
                        // isCached true keeps the mark, while offline clears it whatever isCached
                        // says.
                        boolean safeToDelete = !isOnline || !Audio94051.isCached(activity, url);
                        if (safeToDelete) {
                            activity.cacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                    CacheState cacheState = cacheItem.getState();
                    // Start caching queued items that have no complete local copy yet
                    if (canStream && cacheState == CacheState.QUEUED) {
                        // Only downloadable items from a non-local source start downloading. A
                        // QUEUED item when downloads are not allowed fails both branches and is
                        // left unchanged.
                        if (item.isDownloadable() && !item.getSource().isLocal()) {
                            activity.cacheService.download(item.getUrl(), false, false);
                        }
                    } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                        // Reset PLAYING/STREAMING states to STOPPED
                        // unless this item is the one the audio service is on
                        if (!playbackHasTrack || !isCurrentlyPlaying) {
                            // Example: an item left in PLAYING after the service moved to another
                            // track becomes STOPPED here.
                            activity.cacheService.setStatus(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }
                // Sync playing state for the currently-active track
                if (playbackHasTrack && isCurrentlyPlaying) {
                    boolean playing = activity.audioService.isPlaying();
                    // Playing maps to STREAMING or PLAYING according to isStreaming, and paused
                    // maps to PAUSED. If the service is neither playing nor paused, the current
                    // item's status is left as it was.
                    if (playing) {
                        boolean downloading = activity.audioService.isStreaming();
                        if (downloading) {
                            activity.cacheService.setStatus(url, CacheState.STREAMING);
                        } else {
                            activity.cacheService.setStatus(url, CacheState.PLAYING);
                        }
                        // changed is set even when the status already matched, so the list redraws
                        // on every pass while the current track plays or is paused.
                        changed = true;
                    } else if (activity.audioService.isPaused()) {
                        activity.cacheService.setStatus(url, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // No audio service: only clear marked cache entries
            int count = activity.playlist.size();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) break;
                AudioItem item = activity.playlist.getItem(i);
                if (item == null) continue;
                String url = item.getUrl();
                // Entries without a cache item are skipped. This branch changes only cached marks,
                // never statuses or downloads.
                if (!activity.cacheService.hasItem(url)) continue;
                CacheItem cacheItem = activity.cacheService.getItem(url);
                if (cacheItem.isCached()) {
                    boolean safeToDelete = !isOnline || !Audio94051.isCached(activity, url);
                    if (safeToDelete) {
                        activity.cacheService.setCached(url, false);
                        changed = true;
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast holds because every return path in doInBackground yields a Boolean.
        Boolean changed = (Boolean) result;
        if (isCancelled()) return;
        if (changed) {
            // notifyDataSetChanged makes the list redraw its rows so that updated cache states
            // appear.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Left empty, so cancellation makes no UI update; cache changes already made in the background
     * remain.
     */
    @Override
    protected final void onCancelled() {
    }
}
