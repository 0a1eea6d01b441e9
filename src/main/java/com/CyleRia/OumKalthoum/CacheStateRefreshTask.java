/*
 * Reconciles the cache service's entries for every playlist row with the network state and the
 * live player, off the UI thread, and reports whether anything changed. Without a player service
 * it only clears cached flags that no longer hold. With a player service it also does three
 * things: it starts queued downloads when mobile is true, it stops PLAYING or STREAMING entries
 * that are not the current track, and it stamps the current row with the player's state.
 * onPostExecute then redraws the list only when the result is true and the task was not cancelled.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

@SuppressWarnings("unchecked")
final class CacheStateRefreshTask extends AsyncTask {
    /**
     * This must be set before execute, because doInBackground dereferences it without a null
     * check.
     */
    Audio95485 audio;

    @Override
    protected final Object doInBackground(Object... params) {
        // This becomes true as soon as any entry is changed; its boxed value is the task result
        // that decides whether the list is redrawn.
        boolean dirty = false;
        if (audio.playlist != null && audio.cacheService != null) {
            // Both network checks are read once per run, so a change during the loop is seen only
            // on the next run.
            boolean wifi = NetworkState.isAvailable();
            boolean mobile = NetworkState.isDownloadAllowed();
            if (audio.audioService == null) {
                AudioItem item;
                int count = audio.playlist.size();
                for (int i = 0; i < count; i++) {
                    // The check runs for each row, so a cancelled run stops early while keeping
                    // whatever dirty value it has reached.
                    if (isCancelled()) break;
                    item = audio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getId();
                        // An entry keeps cached=true only if wifi is true and Audio95485.isCached
                        // confirms the id. For example, with wifi false every cached entry in the
                        // list is cleared.
                        if (audio.cacheService.hasItem(id) && audio.cacheService.getItem(id).isCached()
                                && !(wifi && Audio95485.isCached(audio, id))) {
                            audio.cacheService.setCached(id, false);
                            dirty = true;
                        }
                    }
                }
            } else {
                Playlist service = audio.audioService.getPlaylist();
                boolean samePlaylist = audio.playlist.isSameAs(service);
                // The service's current item is used only when both playlists match; otherwise the
                // rows are compared against AudioItem.empty().
                AudioItem safe = (samePlaylist) ? audio.audioService.getCurrentItem() : AudioItem.empty();
                AudioItem lp;
                int count = audio.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) break;
                    lp = audio.playlist.getItem(i);
                    if (lp == null) continue;
                    String id = lp.getId();
                    CacheItem cache;
                    CacheState state;
                    boolean current = lp.isSameItem(safe);

                    if (audio.cacheService.hasItem(id)) {
                        cache = audio.cacheService.getItem(id);
                        boolean cached = cache.isCached();
                        // Drop the cached flag unless on wifi and the file still checks out
                        if (cached && !(wifi && Audio95485.isCached(audio, id))) {
                            audio.cacheService.setCached(id, false);
                            if (!dirty) dirty = true;
                        }
                        state = cache.getState();
                        // A QUEUED entry starts downloading only if the item is downloadable and
                        // its source is not local. With mobile false it stays queued, and starting
                        // a download does not set dirty.
                        if (mobile && state == CacheState.QUEUED) {
                            if (lp.isDownloadable() && !lp.getSource().isLocal()) {
                                audio.cacheService.download(lp.getId(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Take an entry on row 2 that is still PLAYING while the service plays
                            // row 3: it becomes STOPPED. If the playlists differ, every PLAYING or
                            // STREAMING entry is stopped.
                            if (!samePlaylist || !current) {
                                audio.cacheService.setStatus(id, CacheState.STOPPED);
                                if (!dirty) dirty = true;
                            }
                        }
                    }
                    // This step runs even for rows with no cache entry. While playing, the row is
                    // set to STREAMING or PLAYING; while paused, it is set to PAUSED; in any other
                    // player state it is left untouched.
                    if (samePlaylist && current) {
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.cacheService.setStatus(id, CacheState.STREAMING);
                                if (!dirty) dirty = true;
                            } else {
                                audio.cacheService.setStatus(id, CacheState.PLAYING);
                                if (!dirty) dirty = true;
                            }
                        } else if (audio.audioService.isPaused()) {
                            audio.cacheService.setStatus(id, CacheState.PAUSED);
                            if (!dirty) dirty = true;
                        }
                    }
                }
            }
        } else {
            if (audio.playlist != null) {
                AudioCacheService service = audio.cacheService;
            }
        }
        return new Boolean(dirty);
    }

    @Override
    protected final void onCancelled() { }

    @Override
    protected final void onPostExecute(Object dirty) {
        Boolean flag = (Boolean) dirty;
        if (!isCancelled() && flag) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }
}
