/*
 * Off the UI thread, brings the cache service's entries for the activity's playlist in line with
 * current playback, and redraws the list only when something changed. Each item with a cache entry
 * loses its cached flag unless the network is available and the activity still counts the key as
 * cached. A queued entry starts downloading when downloads are allowed. An entry marked PLAYING or
 * STREAMING that is no longer current becomes STOPPED, and the service's current item receives
 * STREAMING, PLAYING or PAUSED.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask<Void, Void, Boolean> {
    /**
     * Assigned by the caller before execute; both doInBackground and onPostExecute read it.
     */
    Audio95481 activity;
    @Override protected Boolean doInBackground(Void... params) {
        // Turns true on any write to the cache service and drives the list refresh afterwards.
        boolean changed = false;
        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean wifiConnected = NetworkState.isAvailable();
            boolean allowCellular = NetworkState.isDownloadAllowed();
            if (activity.audioService != null) {
                // Only when the service plays this same playlist is its current item used;
                // otherwise currentItem comes from AudioItem.empty() and the matching below uses
                // that.
                boolean isPlayingCurrent = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem currentItem = isPlayingCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                for (int i = 0; i < count; i++) {
                    // Checked for each item, so cancelling stops the loop partway, keeping writes
                    // made so far.
                    if (isCancelled()) break;
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) continue;
                    String key = item.getId();
                    boolean isCurrent = item.isSameItem(currentItem);
                    if (activity.audioCacheService.hasItem(key)) {
                        CacheItem cached = activity.audioCacheService.getItem(key);
                        if (cached.isCached()) {
                            // Example: with NetworkState.isAvailable() false, every cached entry
                            // is uncached; with it true, an entry keeps its flag only if
                            // activity.isCached(key) also holds.
                            boolean keepForever = wifiConnected && activity.isCached(key);
                            if (!keepForever) {
                                activity.audioCacheService.setCached(key, false);
                                changed = true;
                            }
                        }
                        CacheState state = cached.getState();
                        // A download is started only for a QUEUED entry whose item is downloadable
                        // and not from a local source, and only while cellular download is
                        // allowed.
                        if (allowCellular && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getSource().isLocal()) {
                                activity.audioCacheService.download(item.getId(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Any PLAYING or STREAMING mark left on a non-current item, or on any
                            // item when another playlist is playing, is reset to STOPPED.
                            if (!isPlayingCurrent || !isCurrent) {
                                activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // This applies even to items without a cache entry; when the service is
                    // neither playing nor paused, the status is left as it is.
                    if (isPlayingCurrent && isCurrent) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // With no playback service bound, only the cached flags are checked; statuses and
                // downloads are untouched.
                int count = activity.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) break;
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) continue;
                    String key = item.getId();
                    if (activity.audioCacheService.hasItem(key) && activity.audioCacheService.getItem(key).isCached()) {
                        boolean keepForever = wifiConnected && activity.isCached(key);
                        if (!keepForever) {
                            activity.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return changed;
    }
    @Override protected void onPostExecute(Boolean changed) {
        // A cancelled run skips the refresh; the list adapter is assumed to be a BaseAdapter.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }
    /**
     * Empty, so cancelling triggers no UI update.
     */
    @Override protected void onCancelled() {}
}
