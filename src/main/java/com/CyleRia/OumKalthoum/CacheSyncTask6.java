/*
 * Walks the activity's playlist on a background thread and reconciles each item's cache entry with
 * the network state. When the audio service is bound, it also reconciles each entry with what the
 * service is playing. The returned Boolean tells onPostExecute whether any entry changed, and the
 * list adapter is refreshed only then. isCancelled is checked before each item and again before
 * the refresh.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Drops cache entries whose files are gone and mirrors the player state into the cache list.
final class CacheSyncTask6 extends AsyncTask {
    Audio95502 activity;

    @Override
    protected final Object doInBackground(Object[] parms) {
        // Every setCached and setStatus call below sets this flag; download requests do not.
        boolean isUpdate = false;
        // With no playlist or no cache service, the task does nothing and reports no change.
        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean networkState = NetworkState.isAvailable();
            boolean streamingNet = NetworkState.isDownloadAllowed();
            if (activity.audioService != null) {
                // isPlaylist is true only when the service holds this same playlist. Otherwise
                // AudioItem.empty() is compared against each row in place of a real current item.
                boolean isPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem currentItem = isPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int i = 0;
                for (int c = activity.playlist.size(); i < c && !isCancelled(); i++) {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String audioId = audioItem.getId();
                        boolean isCurrent = audioItem.isSameItem(currentItem);
                        if (activity.audioCacheService.hasItem(audioId)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(audioId);
                            boolean cachedState = cacheItem.isCached();
                            // A cached entry is marked uncached unless the network is available
                            // and its cache file exists.
                            if (cachedState && !(networkState && activity.isCached(audioId))) {
                                // Example: cached true with the network down is cleared even if
                                // the file exists. Cached true with the network up and the file
                                // present is kept.
                                activity.audioCacheService.setCached(audioId, false);
                                isUpdate = true;
                            }
                            CacheState currentState = cacheItem.getState();
                            // A QUEUED entry is downloaded only when downloads are allowed and the
                            // item is downloadable and not local. When downloads are barred, the
                            // else branch fails for QUEUED, so the entry keeps its state.
                            if (streamingNet && currentState == CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.getSource().isLocal()) {
                                    activity.audioCacheService.download(audioItem.getId(), false, false);
                                }
                            } else if (currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) {
                                // A PLAYING or STREAMING mark on any row that is not the service's
                                // current item is reset to STOPPED.
                                if (!isPlaylist || !isCurrent) {
                                    activity.audioCacheService.setStatus(audioId, CacheState.STOPPED);
                                    isUpdate = true;
                                }
                            }
                        }
                        // This runs whether or not the cache holds the id. It gives STREAMING or
                        // PLAYING while playing and PAUSED while paused. Any other service state
                        // leaves the status unchanged.
                        if (isPlaylist && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(audioId, CacheState.STREAMING);
                                    isUpdate = true;
                                } else {
                                    activity.audioCacheService.setStatus(audioId, CacheState.PLAYING);
                                    isUpdate = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(audioId, CacheState.PAUSED);
                                isUpdate = true;
                            }
                        }
                    }
                }
            } else {
                // Without a bound audio service, only the cached-flag check runs and statuses are
                // left untouched.
                int i = 0;
                for (int c = activity.playlist.size(); i < c && !isCancelled(); i++) {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String audioId = audioItem.getId();
                        if (activity.audioCacheService.hasItem(audioId)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(audioId);
                            boolean cachedState = cacheItem.isCached();
                            if (cachedState && !(networkState && activity.isCached(audioId))) {
                                activity.audioCacheService.setCached(audioId, false);
                                isUpdate = true;
                            }
                        }
                    }
                }
            }
        }
        // The flag is boxed because the untyped AsyncTask passes results as Object to
        // onPostExecute.
        return new Boolean(isUpdate);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A task cancelled after its background work is done skips the refresh.
        if (!isCancelled()) {
            Boolean isUpdated = (Boolean) result;
            if (isUpdated) {
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
