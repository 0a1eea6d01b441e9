/*
 * Runs the playlist-to-cache sync for Audio94052 off the UI thread and returns a Boolean that says
 * whether any cache entry changed. It reads the activity's playlist, cacheService and audioService
 * fields directly. onPostExecute redraws the list adapter only for a true result. The activity
 * field must be set before execute, because it is dereferenced at once.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that syncs cache state with playback and playlist state.
 * Returns whether any cache entry changed, so the list can be redrawn.
 */
final class PlaylistCacheSyncTaskSecond extends AsyncTask<Object, Object, Object> {
    /**
     * Activity whose playlist, services and list adapter this task reads and updates.
     */
    Audio94052 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // With no playlist or cache service, false is returned at once and no redraw happens.
        if (activity.playlist == null || activity.cacheService == null) {
            return new Boolean(changed);
        }
        // Both network flags are sampled once, so all items in one pass are judged against the
        // same values.
        boolean isOnline = NetworkState.isAvailable();
        boolean canStream = NetworkState.isDownloadAllowed();
        boolean playbackHasTrack;
        if (activity.audioService != null) {
            // Outside the service's playlist, the current-item result is never acted on, because
            // every later status check also needs playbackHasTrack.
            playbackHasTrack = activity.playlist.isSameAs(activity.audioService.getPlaylist());
            AudioItem current = playbackHasTrack
                    ? activity.audioService.getCurrentItem()
                    : AudioItem.empty();
            int count = activity.playlist.size();
            for (int i = 0; i < count; i++) {
                // Checked before each item, so a cancelled pass stops partway without undoing
                // earlier setCached or setStatus calls.
                if (isCancelled()) break;
                AudioItem item = activity.playlist.getItem(i);
                if (item == null) continue;
                String url = item.getUrl();
                boolean isCurrentTrack = item.isSameItem(current);
                if (activity.cacheService.hasItem(url)) {
                    CacheItem cacheItem = activity.cacheService.getItem(url);
                    if (cacheItem.isCached()) {
                        // Offline always clears the mark. Online, it is cleared only when
                        // activity.isCached(url) returns false.
                        boolean shouldClear = !isOnline || !activity.isCached(url);
                        if (shouldClear) {
                            activity.cacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                    CacheState cacheState = cacheItem.getState();
                    // Start caching queued items that have no complete local copy yet
                    if (canStream && cacheState == CacheState.QUEUED) {
                        // A QUEUED item starts downloading only if it is downloadable and its
                        // source is not local. A QUEUED item with downloads disallowed matches
                        // neither branch and stays as it is.
                        if (item.isDownloadable() && !item.getSource().isLocal()) {
                            activity.cacheService.download(item.getUrl(), false, false);
                        }
                    } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                        // PLAYING or STREAMING is reset to STOPPED unless the service is on this
                        // playlist and this item is its current one.
                        if (!playbackHasTrack || !isCurrentTrack) {
                            activity.cacheService.setStatus(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }
                // Runs whether or not the cache service listed the URL, and writes the live
                // playback state for the current track.
                if (playbackHasTrack && isCurrentTrack) {
                    boolean isPlaying = activity.audioService.isPlaying();
                    if (isPlaying) {
                        boolean isStreaming = activity.audioService.isStreaming();
                        // A track that is playing is shown as STREAMING while the service streams,
                        // and as PLAYING otherwise. If the service is neither playing nor paused,
                        // nothing is written.
                        if (isStreaming) {
                            activity.cacheService.setStatus(url, CacheState.STREAMING);
                        } else {
                            activity.cacheService.setStatus(url, CacheState.PLAYING);
                        }
                        // Set even when the status was already the same, so each pass during
                        // playback triggers a redraw.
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
                // In this branch, items without a cache entry are skipped and only cached marks
                // can change.
                if (!activity.cacheService.hasItem(url)) continue;
                CacheItem cacheItem = activity.cacheService.getItem(url);
                if (cacheItem.isCached()) {
                    boolean shouldClear = !isOnline || !activity.isCached(url);
                    if (shouldClear) {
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
        // Every return path of doInBackground returns a Boolean, so this cast holds.
        Boolean changed = (Boolean) result;
        if (isCancelled()) return;
        if (changed) {
            BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
            if (listAdapter != null) listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty on purpose: cancellation needs no UI work, and partial cache changes are kept.
     */
    @Override
    protected final void onCancelled() {
    }
}
