/*
 * Reconciles the cache service's per-track records for Audio94054's playlist off the UI thread:
 * stale cached flags are cleared, queued downloads are started, and the playing track's status
 * follows the audio service. The Boolean it returns tells onPostExecute whether the list needs
 * redrawing. The player field must be set before execute(); a missing playlist or cache service
 * yields false.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask11 extends AsyncTask {
    /**
     * Set by the caller before execute(); used on both the worker and the UI thread.
     */
    Audio94054 player;

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed;
        if (player.playlist == null || player.cacheService == null) {
            if (player.playlist != null) {
                AudioCacheService service = player.cacheService;
            }
            changed = false;
        } else {
            // Network state is sampled once, so all items in one pass see the same values.
            boolean connected = NetworkState.isAvailable();
            boolean downloadAllowed = NetworkState.isDownloadAllowed();
            if (player.audioService != null) {
                // If the service plays another playlist, currentItem is AudioItem.empty() and no
                // item gets a playback status in this pass.
                boolean currentPlaylist = player.playlist.isSameAs(player.audioService.getPlaylist());
                AudioItem currentItem;
                if (currentPlaylist) {
                    currentItem = player.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int count = player.playlist.size();
                changed = false;
                // A cancel is noticed between items; earlier updates are not undone.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getId();
                        boolean current = item.isSameItem(currentItem);
                        if (player.cacheService.hasItem(id)) {
                            CacheItem cacheItem = player.cacheService.getItem(id);
                            // A cached flag is kept only while online and player.isCached(id)
                            // holds; for example, with no network, each cached entry is cleared.
                            if (cacheItem.isCached() && !(connected && player.isCached(id))) {
                                player.cacheService.setCached(id, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Downloads start only for QUEUED, downloadable, non-local items while
                            // downloads are allowed; they do not set changed.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLocal()) {
                                    player.cacheService.download(item.getId(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!currentPlaylist || !current)) {
                                // A stale PLAYING or STREAMING status on a non-current item
                                // becomes STOPPED.
                                player.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The service's current item takes STREAMING, PLAYING or PAUSED from the
                        // service, whether or not the cache service had a record; any other state
                        // changes nothing.
                        if (currentPlaylist && current) {
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.cacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    player.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (player.audioService.isPaused()) {
                                player.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else {
                // Without the audio service, the pass only clears stale cached flags.
                int count = player.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getId();
                        if (player.cacheService.hasItem(id) && player.cacheService.getItem(id).isCached() && !(connected && player.isCached(id))) {
                            player.cacheService.setCached(id, false);
                            changed = true;
                        }
                    }
                }

            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The list is redrawn only when the task was not cancelled and something changed.
        if (!isCancelled() && changed.booleanValue() == true) {
            BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
