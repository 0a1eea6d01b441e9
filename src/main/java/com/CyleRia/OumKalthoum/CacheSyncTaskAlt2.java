/*
 * Walks the activity's playlist on a background thread and checks each item's cache entry against
 * network availability. When the player service is bound, it also checks each entry against what
 * the service is playing. The Boolean result carries whether anything changed to onPostExecute,
 * which notifies the adapter only in that case. Cancellation is checked per item and again before
 * the refresh.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Drops cache entries whose files are gone and mirrors the player state into the cache list.
final class CacheSyncTaskAlt2 extends AsyncTask {
    Audio95503 activity;

    @Override
    protected final Object doInBackground(Object[] parms) {
        // Every setCached and setStatus call below sets this flag; download requests do not.
        boolean isUpdate = false;
        // A missing playlist or cache service leaves everything as is and returns false.
        if (activity.playlist != null && activity.cacheService != null) {
            boolean networkState = NetworkState.isAvailable();
            boolean streamingNet = NetworkState.isDownloadAllowed();
            if (activity.playerService != null) {
                // isPlaylist holds only when the service has this same playlist. Otherwise each
                // row is compared with AudioItem.empty() instead of a live current item.
                boolean isPlaylist = activity.playlist.isSameAs(activity.playerService.getPlaylist());
                AudioItem currentItem = isPlaylist ? activity.playerService.getCurrentItem() : AudioItem.empty();
                int i = 0;
                for (int c = activity.playlist.size(); i < c && !isCancelled(); i++) {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String audioId = audioItem.getId();
                        boolean isCurrent = audioItem.isSameItem(currentItem);
                        if (activity.cacheService.hasItem(audioId)) {
                            CacheItem cacheItem = activity.cacheService.getItem(audioId);
                            boolean cachedState = cacheItem.isCached();
                            // A cached entry is kept only if the network is available and its file
                            // exists. For example, the network down clears it even with the file
                            // present.
                            if (cachedState && !(networkState && activity.isCached(audioId))) {
                                activity.cacheService.setCached(audioId, false);
                                isUpdate = true;
                            }
                            CacheState currentState = cacheItem.getState();
                            // QUEUED entries are downloaded only when downloads are allowed and
                            // the item is downloadable and non-local. When downloads are barred,
                            // QUEUED fails the else test and stays as it is.
                            if (streamingNet && currentState == CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.getSource().isLocal()) {
                                    activity.cacheService.download(audioItem.getId(), false, false);
                                }
                            } else if (currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) {
                                // PLAYING or STREAMING on any row other than the service's current
                                // item becomes STOPPED.
                                if (!isPlaylist || !isCurrent) {
                                    activity.cacheService.setStatus(audioId, CacheState.STOPPED);
                                    isUpdate = true;
                                }
                            }
                        }
                        // This runs even when the cache has no entry for the id. It sets STREAMING
                        // or PLAYING while playing and PAUSED while paused; other states leave the
                        // status unchanged.
                        if (isPlaylist && isCurrent) {
                            if (activity.playerService.isPlaying()) {
                                if (activity.playerService.isStreaming()) {
                                    activity.cacheService.setStatus(audioId, CacheState.STREAMING);
                                    isUpdate = true;
                                } else {
                                    activity.cacheService.setStatus(audioId, CacheState.PLAYING);
                                    isUpdate = true;
                                }
                            } else if (activity.playerService.isPaused()) {
                                activity.cacheService.setStatus(audioId, CacheState.PAUSED);
                                isUpdate = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service bound, only the cached-flag check is applied.
                int i = 0;
                for (int c = activity.playlist.size(); i < c && !isCancelled(); i++) {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String audioId = audioItem.getId();
                        if (activity.cacheService.hasItem(audioId)) {
                            CacheItem cacheItem = activity.cacheService.getItem(audioId);
                            boolean cachedState = cacheItem.isCached();
                            if (cachedState && !(networkState && activity.isCached(audioId))) {
                                activity.cacheService.setCached(audioId, false);
                                isUpdate = true;
                            }
                        }
                    }
                }
            }
        }
        // The flag is boxed so the untyped AsyncTask can hand it to onPostExecute.
        return new Boolean(isUpdate);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // No adapter refresh happens if the task was cancelled.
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
