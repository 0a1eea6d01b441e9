/*
 * Background pass over m_playlist that brings s_cacheService entries in line with NetworkState and
 * m_audioService. It clears cached flags, downloads QUEUED entries when allowed, sets non-current
 * PLAYING or STREAMING entries to STOPPED, and gives the current track STREAMING, PLAYING or
 * PAUSED. Without m_audioService, only the cached-flag pass runs. A true result makes
 * onPostExecute notify the adapter, unless the task was cancelled.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskB extends AsyncTask<Object, Void, Boolean> {
    /**
     * The caller must assign this before execute, because doInBackground reads it at once and no
     * constructor sets it.
     */
    Audio95494 activity;

    protected final Boolean doInBackground(Object[] params) {
        boolean changed = false;

        // A missing playlist or cache service returns false, so onPostExecute does nothing.
        if (activity.m_playlist == null || activity.s_cacheService == null) {
            return Boolean.valueOf(false);
        }

        // isWifi holds NetworkState.isAvailable(), and only that value feeds the cached-flag test
        // below.
        boolean isWifi = NetworkState.isAvailable();
        boolean autoDownload = NetworkState.isDownloadAllowed();

        if (activity.m_audioService != null) {
            Playlist servicePlaylist = activity.m_audioService.getPlaylist();
            boolean isSamePlaylist = activity.m_playlist.isSameAs(servicePlaylist);
            // Rows are matched against AudioItem.empty() when the service holds another playlist.
            AudioItem serviceItem = isSamePlaylist
                    ? activity.m_audioService.getCurrentItem()
                    : AudioItem.empty();

            int count = activity.m_playlist.size();

            // The loop ends early once the task is cancelled.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = activity.m_playlist.getItem(i);
                if (item == null) continue;

                String itemId = item.getId();
                boolean isCurrentTrack = item.isSameItem(serviceItem);

                if (activity.s_cacheService.hasItem(itemId)) {
                    CacheItem ci = activity.s_cacheService.getItem(itemId);

                    // The cached flag survives only when isWifi and activity.isCached(itemId) are
                    // both true. For example, with isWifi false every cached entry is uncached.
                    if (ci.isCached() && !(isWifi && activity.isCached(itemId))) {
                        activity.s_cacheService.setCached(itemId, false);
                        changed = true;
                    }

                    CacheState state = ci.getState();
                    if (autoDownload && state == CacheState.QUEUED) {
                        // Downloads start only for downloadable items whose source is not local.
                        if (item.isDownloadable() && !item.getSource().isLocal()) {
                            activity.s_cacheService.download(item.getId(), false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)) {
                        // PLAYING or STREAMING on any row other than the service's current one
                        // becomes STOPPED.
                        if (!isSamePlaylist || !isCurrentTrack) {
                            activity.s_cacheService.setStatus(itemId, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // Update playback status for the current track
                if (isSamePlaylist && isCurrentTrack) {
                    if (activity.m_audioService.isPlaying()) {
                        if (activity.m_audioService.isStreaming()) {
                            activity.s_cacheService.setStatus(itemId, CacheState.STREAMING);
                        } else {
                            activity.s_cacheService.setStatus(itemId, CacheState.PLAYING);
                        }
                        // This marks a change even if the status was already STREAMING or PLAYING,
                        // so the adapter is notified on every run during playback.
                        changed = true;
                    } else if (activity.m_audioService.isPaused()) {
                        activity.s_cacheService.setStatus(itemId, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            int count = activity.m_playlist.size();

            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = activity.m_playlist.getItem(i);
                if (item == null) continue;

                String itemId = item.getId();
                if (!activity.s_cacheService.hasItem(itemId)) continue;

                CacheItem ci = activity.s_cacheService.getItem(itemId);

                if (ci.isCached() && !(isWifi && activity.isCached(itemId))) {
                    activity.s_cacheService.setCached(itemId, false);
                    changed = true;
                }
            }
        }

        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Boolean result) {
        // A cancelled task leaves the list untouched even if entries were already changed.
        if (isCancelled()) return;
        boolean changed = result.booleanValue();
        if (changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
