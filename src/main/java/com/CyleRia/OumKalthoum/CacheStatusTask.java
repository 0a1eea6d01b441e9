/*
 * Walks the playlist on a background thread and brings each track's cache entry in line with
 * network and playback state. It returns whether any entry changed. Cached flags are cleared when
 * caching is unavailable or the file check fails, and queued items are downloaded when downloads
 * are allowed. Stale PLAYING or STREAMING marks go back to STOPPED, and the current track gets
 * PLAYING, STREAMING or PAUSED. onPostExecute refreshes the list adapter on the UI thread only
 * when something changed and the task was not cancelled.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task to update cache status
 */
final class CacheStatusTask extends AsyncTask {

    /**
     * Must be set before execute(), because doInBackground reads it without a null check.
     */
    Audio95423 player;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean changed = (Boolean) obj;
        if ((!isCancelled()) && changed) {
            BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // With no playlist or no cache service, nothing is touched and false is returned.
        if ((player.mPlaylist != null) && (player.mCacheService != null)) {
            // If isAvailable() is false, every cached entry in the playlist is marked uncached. If
            // isDownloadAllowed() is true, queued entries get downloaded.
            boolean useCache = NetworkState.isAvailable();
            boolean cacheOnWifi = NetworkState.isDownloadAllowed();
            if (player.mAudioService != null) {
                // The current item counts only when the service is playing this same playlist;
                // otherwise AudioItem.empty() stands in.
                boolean serviceActive = player.mPlaylist
                        .isSameAs(player.mAudioService.getPlaylist());
                AudioItem currentItem = serviceActive ? player.mAudioService
                        .getCurrentItem() : AudioItem.empty();
                int playlistSize = player.mPlaylist.size();
                int i = 0;
                // isCancelled() is checked before each item, so a cancel stops the walk between
                // tracks while earlier changes stay applied.
                while ((i < playlistSize) && (!isCancelled())) {
                    AudioItem item = player.mPlaylist.getItem(i);
                    if (item != null) {
                        String track = item.getUrl();
                        boolean current = item.isSameItem(currentItem);
                        if (player.mCacheService.hasItem(track)) {
                            CacheItem trackCache = player.mCacheService
                                    .getItem(track);
                            // A cached entry keeps its flag only while caching is available and
                            // Audio95423.isCached confirms the track.
                            if (trackCache.isCached()) {
                                if ((!useCache)
                                        || !Audio95423.isCached(player, track)) {
                                    player.mCacheService.setCached(track, false);
                                    changed = true;
                                }
                            }
                            CacheState state = trackCache.getState();
                            if (cacheOnWifi && state == CacheState.QUEUED) {
                                // Only downloadable items from a non-local source are fetched;
                                // other queued entries stay queued.
                                if (item.isDownloadable() && !item.getSource().isLocal()) {
                                    player.mCacheService.download(item.getUrl(), false,
                                            false);
                                }
                            } else {
                                // Any entry not sent for download lands here. A PLAYING or
                                // STREAMING mark on a track that is not the service's current one
                                // is reset to STOPPED. Example: after moving from track 2 to track
                                // 3, track 2's PLAYING becomes STOPPED, and track 3 is set just
                                // below.
                                if ((state == CacheState.PLAYING)
                                        || (state == CacheState.STREAMING)) {
                                    if ((!serviceActive) || (!current)) {
                                        player.mCacheService.setStatus(track,
                                                CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                        // Runs whether or not the cache service had an entry for this track.
                        if (serviceActive && current) {
                            if (player.mAudioService.isPlaying()) {
                                // isStreaming() selects STREAMING over PLAYING for the playing track.
                                if (player.mAudioService.isStreaming()) {
                                    player.mCacheService.setStatus(track,
                                            CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    player.mCacheService.setStatus(track,
                                            CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (player.mAudioService.isPaused()) {
                                // If the service is neither playing nor paused, the current
                                // track's status stays as it is and changed is not set.
                                player.mCacheService.setStatus(track,
                                        CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without an audio service, only stale cached flags are cleared and playback
                // statuses are left alone.
                int playlistSize = player.mPlaylist.size();
                int i = 0;
                while ((i < playlistSize) && (!isCancelled())) {
                    AudioItem item = player.mPlaylist.getItem(i);
                    if (item != null) {
                        String track = item.getUrl();
                        if ((player.mCacheService.hasItem(track))
                                && (player.mCacheService
                                .getItem(track).isCached())
                                && ((!useCache)
                                || !Audio95423
                                .isCached(player, track))) {
                            player.mCacheService.setCached(track, false);
                            changed = true;
                        }
                    }
                    i++;
                }
            }
        }

        // Read back by onPostExecute to decide whether the list needs redrawing.
        return new Boolean(changed);
    }
}
