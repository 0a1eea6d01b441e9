/*
 * Brings the cache service's per-URL cached flag and state in line with the playlist and the
 * player, off the UI thread, then refreshes the list if anything changed. doInBackground walks the
 * playlist items and clears stale cached flags. When a playback service is bound, it also starts
 * queued downloads and sets the state of the playing item. Its Boolean result reaches
 * onPostExecute, which calls notifyDataSetChanged only when something changed and the task was not
 * cancelled. The activity field must be set before execute, because both methods read it.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
    /**
     * Read on the worker thread in doInBackground and on the UI thread in onPostExecute, and
     * neither read checks it for null.
     */
    Audio95488 activity;

    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean changed = false;

        // Without both a playlist and a cache service there is nothing to reconcile, so false is
        // returned and the list is not refreshed.
        if (activity.playlist == null || activity.audioCacheService == null) {
            if (activity.playlist != null) {
                final AudioCacheService cacheService = activity.audioCacheService;
            }
            return changed;
        } else {
            // Both network checks are read once per run, so every item in the loop sees the same
            // values.
            final boolean hasNetwork  = NetworkState.isAvailable();
            final boolean mobileLan   = NetworkState.isDownloadAllowed();

            // With no playback service bound, only cached flags are reconciled; no state is set
            // and no download starts.
            if (activity.audioService == null) {
                final int size = activity.playlist.size();

                // isCancelled is checked before each item so a cancel stops the walk early, though
                // flags already cleared stay cleared.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    final AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem == null) {
                        continue;
                    }

                    final String url = audioItem.getUrl();
                    if (activity.audioCacheService.hasItem(url)) {
                        final CacheItem cacheItem = activity.audioCacheService.getItem(url);
                        if (cacheItem.isCached()) {
                            // A cached flag survives only when the network is up and the activity
                            // still reports the URL cached; otherwise it is cleared and a change
                            // is recorded.
                            if (hasNetwork && activity.isCached(url)) {
                                continue;
                            } else {
                                activity.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                        }
                    }
                }

                return changed;
            } else {
                // The current item counts only when the service holds this same playlist;
                // otherwise the comparison below is made against AudioItem.empty().
                final boolean controllingPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                final AudioItem nowPlaying = controllingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                final int size = activity.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    final AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem == null) {
                        continue;
                    }

                    final String url = audioItem.getUrl();
                    final boolean isCurrent = audioItem.isSameItem(nowPlaying);

                    if (activity.audioCacheService.hasItem(url)) {
                        final CacheItem cacheItem = activity.audioCacheService.getItem(url);
                        if (cacheItem.isCached() && !(hasNetwork && activity.isCached(url))) {
                            activity.audioCacheService.setCached(url, false);
                            changed = true;
                        }

                        final CacheState status = cacheItem.getState();
                        // A QUEUED item is downloaded only when mobileLan allows it and the item
                        // is downloadable and not local. A PLAYING or STREAMING item that is not
                        // the current one of the controlling playlist is set to STOPPED.
                        if (mobileLan && status == CacheState.QUEUED) {
                            if (audioItem.isDownloadable() && !audioItem.getSource().isLocal()) {
                                activity.audioCacheService.download(audioItem.getUrl(), false, false);
                            }
                        } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING)
                                && (!controllingPlaylist || !isCurrent)) {
                            activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }

                    // Only the current item of the controlling playlist gets a live state; when
                    // the player is neither playing nor paused, its state is left unchanged.
                    if (!controllingPlaylist || !isCurrent) {
                        continue;
                    }

                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                            changed = true;
                        } else {
                            activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (activity.audioService.isPaused()) {
                        activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                        changed = true;
                    }
                }

                return changed;
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object arg) {
        // The cast relies on doInBackground returning a Boolean on every path.
        final boolean changed = (Boolean) arg;

        if (!isCancelled() && changed) {
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
