/*
 * Runs in the background to bring the cache service's records for the player's playlist in line
 * with network state and playback, then has the UI thread refresh the list if anything changed.
 * doInBackground walks every item, clearing cached flags, queuing downloads and setting statuses,
 * and returns a Boolean that onPostExecute reads. The player field must be set before execute();
 * without a playlist or a cache service the task reports no change.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AltCacheRefreshTask extends AsyncTask {
    /**
     * Assigned by the caller before execute(); read on the worker thread and again on the UI
     * thread.
     */
    Audio94055 player;

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed;
        if (player.playlist == null || player.cacheService == null) {
            if (player.playlist != null) {
                AudioCacheService service = player.cacheService;
            }
            changed = false;
        } else {
            // Both network checks are made once, so every item in this pass is judged the same
            // way.
            boolean connected = NetworkState.isAvailable();
            boolean downloadAllowed = NetworkState.isDownloadAllowed();
            if (player.audioService != null) {
                // When the service holds a different playlist, currentItem is AudioItem.empty()
                // and no status is taken from playback.
                boolean currentPlaylist = player.playlist.isSameAs(player.audioService.getPlaylist());
                AudioItem currentItem;
                if (currentPlaylist) {
                    currentItem = player.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int count = player.playlist.size();
                changed = false;
                // Cancelling stops the walk between items; changes already applied remain.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getId();
                        boolean current = item.isSameItem(currentItem);
                        if (player.cacheService.hasItem(id)) {
                            CacheItem cacheItem = player.cacheService.getItem(id);
                            // A cached flag survives only if the network is available and
                            // player.isCached(id) agrees; for example, offline, every cached entry
                            // is cleared.
                            if (cacheItem.isCached() && !(connected && player.isCached(id))) {
                                player.cacheService.setCached(id, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED item starts downloading only when downloads are allowed and
                            // its source is not local; starting a download does not count as a
                            // change.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLocal()) {
                                    player.cacheService.download(item.getId(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!currentPlaylist || !current)) {
                                // A playing or streaming status left on any item other than the
                                // service's current one is reset to STOPPED.
                                player.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item mirrors the service even if the cache service had no
                        // record for it; a service state that is neither playing nor paused leaves
                        // it as is.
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
                // With no audio service, only stale cached flags are cleared; statuses and
                // downloads are left alone.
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
        // A cancelled task or an unchanged pass leaves the list as drawn.
        if (!isCancelled() && changed.booleanValue() == true) {
            BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
