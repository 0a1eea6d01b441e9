/*
 * Runs in the background to bring each playlist item's cache entry in line with the network state
 * and the player. doInBackground returns false at once when the playlist or cache service is
 * missing; otherwise it returns whether any entry changed. onPostExecute uses that Boolean to
 * refresh the list adapter. With an audio service present it also starts queued downloads and sets
 * the PLAYING, STREAMING, PAUSED or STOPPED states. Without one it only clears stale cached flags.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that syncs the cache states of the playlist items
 */
final class CacheUpdateTask extends AsyncTask {
    /**
     * There is no constructor, so this field holds null until it is set, and doInBackground
     * dereferences it at once.
     */
    Audio95501 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        if (audio.playlist == null || audio.cacheService == null) {
            return false;
        }

        boolean changed = false;

        // Both network flags are read once, so the whole pass uses one snapshot even if the
        // network changes midway.
        boolean stream = NetworkState.isAvailable();
        boolean download = NetworkState.isDownloadAllowed();

        if (audio.audioService != null) {
            // isMine is true only when the service holds this same playlist. Otherwise nowItem is
            // AudioItem.empty() and the player-state block at the end of the loop is skipped.
            boolean isMine = audio.playlist.isSameAs(audio.audioService.getPlaylist());
            AudioItem nowItem = isMine ? audio.audioService.getCurrentItem() : AudioItem.empty();

            int size = audio.playlist.size();

            for (int index = 0; index < size; index++) {
                // Cancellation is checked before each item, so a cancelled pass stops early and
                // returns the changes made so far.
                if (isCancelled()) {
                    break;
                }

                AudioItem plistItem = audio.playlist.getItem(index);
                if (plistItem == null) {
                    continue;
                }

                String id = plistItem.getId();
                boolean sameId = plistItem.isSameItem(nowItem);

                if (audio.cacheService.hasItem(id)) {
                    CacheItem c = audio.cacheService.getItem(id);
                    // Clears the flag on c unless the network is available and its cache file
                    // exists.
                    if (c.isCached()) {
                        if (!(stream && audio.isCached(id))) {
                            audio.cacheService.setCached(id, false);
                            changed = true;
                        }
                    }

                    CacheState state = c.getState();
                    // With downloads off, a QUEUED item falls to the else-if. That branch does not
                    // match QUEUED, so the item simply stays queued.
                    if (download && state == CacheState.QUEUED) {
                        if (plistItem.isDownloadable()) {
                            if (!plistItem.getSource().isLocal()) {
                                audio.cacheService.download(plistItem.getId(), false, false);
                            }
                        }
                    } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // A PLAYING or STREAMING mark is set back to STOPPED unless this is the
                        // service's current item from this playlist.
                        if (!((isMine && sameId))) {
                            changed = true;
                            audio.cacheService.setStatus(id, CacheState.STOPPED);
                        }
                    }
                }

                // While the player runs, the current item gets STREAMING or PLAYING; while paused,
                // it gets PAUSED. changed is set even when the status already had that value, so
                // every such pass refreshes the list.
                if (isMine) {
                    if (sameId) {
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                changed = true;
                                audio.cacheService.setStatus(id, CacheState.STREAMING);
                            } else {
                                changed = true;
                                audio.cacheService.setStatus(id, CacheState.PLAYING);
                            }
                        } else if (audio.audioService.isPaused()) {
                            changed = true;
                            audio.cacheService.setStatus(id, CacheState.PAUSED);
                        }
                    }
                }
            }
        } else {
            // With no audio service, only stale cached flags are cleared, and play states are left
            // as they are.
            int size = audio.playlist.size();

            for (int index = 0; index < size; index++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem plistItem = audio.playlist.getItem(index);
                if (plistItem == null) {
                    continue;
                }

                String id = plistItem.getId();
                if (audio.cacheService.hasItem(id)) {
                    CacheItem c = audio.cacheService.getItem(id);
                    if (c.isCached()) {
                        if (!(stream && audio.isCached(id))) {
                            audio.cacheService.setCached(id, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return changed;
    }

    @Override
    protected final void onCancelled() {
        // Nothing
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled task skips the refresh. result is the boxed Boolean returned by
        // doInBackground.
        if (isCancelled()) {
            return;
        }

        if (((Boolean) result)) {
            BaseAdapter ps = (BaseAdapter) audio.getListAdapter();
            if (ps != null) {
                ps.notifyDataSetChanged();
            }
        }
    }
}
