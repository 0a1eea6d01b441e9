package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles the cache service's per-item flags with the current playlist
 * and, when an audio service is bound, with its playback state; returns whether any row needs
 * redrawing.
 */
final class CacheRefreshTaskB extends AsyncTask<Object, Void, Boolean> {
    Audio95494 activity;

    protected final Boolean doInBackground(Object[] params) {
        boolean changed = false;

        // Without a playlist or a bound cache service there is nothing to reconcile, so the list
        // is left untouched.
        if (activity.currentPlaylist == null || activity.cacheService == null) {
            return Boolean.valueOf(false);
        }

        boolean isWifi = NetworkState.isWifiConnected();
        boolean autoDownload = NetworkState.isAutoDownloadEnabled();

        if (activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // Only when both views show the same playlist can the service's current item be
            // matched; otherwise an empty item is used so no row counts as the current track.
            boolean isSamePlaylist = activity.currentPlaylist.isSame(servicePlaylist);
            AudioItem serviceItem = isSamePlaylist
                    ? activity.audioService.getCurrentItem()
                    : AudioItem.empty();

            int count = activity.currentPlaylist.size();

            // The loop checks cancellation on every item so a cancel from the UI stops the walk
            // early.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = activity.currentPlaylist.getItem(i);
                if (item == null) continue;

                String itemId = item.getId();
                boolean isCurrentTrack = item.matches(serviceItem);

                if (activity.cacheService.hasItem(itemId)) {
                    CacheItem ci = activity.cacheService.getItem(itemId);

                    // A cached flag is cleared unless Wi-Fi is up and the item is protected; on
                    // mobile data even protected items lose the flag.
                    if (ci.isCached() && !(isWifi && Audio95494.isItemProtected(activity, itemId))) {
                        activity.cacheService.setCached(itemId, false);
                        changed = true;
                    }

                    CacheState state = ci.getState();
                    // Queued items start a download only when auto-download is on and the source
                    // is not local.
                    if (autoDownload && state == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.getSource().isLocal()) {
                            activity.cacheService.download(item.getId(), false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)) {
                        if (!isSamePlaylist || !isCurrentTrack) {
                            activity.cacheService.setStatus(itemId, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // Update playback status for the current track
                if (isSamePlaylist && isCurrentTrack) {
                    // The current track always gets its live status written, even if the cache has
                    // no entry for it.
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.cacheService.setStatus(itemId, CacheState.STREAMING);
                        } else {
                            activity.cacheService.setStatus(itemId, CacheState.PLAYING);
                        }
                        changed = true;
                    } else if (activity.audioService.isPaused()) {
                        activity.cacheService.setStatus(itemId, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // With no audio service there is no playback state, so only the cached flags are
            // reconciled.
            int count = activity.currentPlaylist.size();

            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = activity.currentPlaylist.getItem(i);
                if (item == null) continue;

                String itemId = item.getId();
                if (!activity.cacheService.hasItem(itemId)) continue;

                CacheItem ci = activity.cacheService.getItem(itemId);

                if (ci.isCached() && !(isWifi && Audio95494.isItemProtected(activity, itemId))) {
                    activity.cacheService.setCached(itemId, false);
                    changed = true;
                }
            }
        }

        // The result is delivered to onPostExecute on the UI thread.
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Boolean result) {
        // A cancelled task must not touch the adapter, since the activity may be tearing down.
        if (isCancelled()) return;
        boolean changed = result.booleanValue();
        if (changed) {
            // Redraw is requested only when some flag or status actually changed.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
