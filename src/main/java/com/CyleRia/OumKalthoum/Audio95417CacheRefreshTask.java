/*
 * Reconciles the cache service's per-item states with the playlist and the player off the UI
 * thread, then redraws the list if anything changed. doInBackground walks the activity's playlist
 * and clears cached flags that fail the network and isCached check. It also starts queued
 * downloads, stops playing or streaming marks on items that are not current, and copies the
 * player's state onto the current item. Its Boolean result tells onPostExecute whether to call
 * notifyDataSetChanged.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio95417CacheRefreshTask extends AsyncTask {
    /**
     * The constructor leaves this null, so a caller must assign it before execute, or
     * doInBackground throws a NullPointerException.
     */
    Audio95417 audio;

    Audio95417CacheRefreshTask() {
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] arg0) {
        // Set by each setCached or setStatus call below; a download call alone does not set it.
        boolean refresh = false;

        // Without a playlist or a cache service, no item is checked and false is returned.
        if ((this.audio.playlist != null) && (this.audio.audioCacheService != null))  {
            boolean onWifi = NetworkState.isAvailable();
            boolean metered = NetworkState.isDownloadAllowed();

            if (this.audio.audioService != null) {
                boolean inPlaylist = this.audio.playlist
                        .isSameAs(this.audio.audioService.getPlaylist());
                // When the service holds another playlist, current is AudioItem.empty();
                // inPlaylist is then false, so the current-item branches below stay off anyway.
                AudioItem current = inPlaylist ? this.audio.audioService
                        .getCurrentItem() : AudioItem.empty();
                int c = this.audio.playlist.size();

                // Cancelling stops the walk before the next item, and changes already made are
                // kept.
                for (int i = 0; (i < c) && (!isCancelled()); ++i) {
                    AudioItem item = this.audio.playlist.getItem(i);

                    if (item != null) {
                        String id = item.getId();
                        boolean currentItem = item.isSameItem(current);

                        if (this.audio.audioCacheService.hasItem(id)) {
                            CacheItem ci = this.audio.audioCacheService
                                    .getItem(id);

                            if (ci.isCached()) {
                                // A cached entry keeps its flag only if onWifi is true and the
                                // activity's isCached(id) agrees; with onWifi false, each cached
                                // entry met here is cleared and refresh is set.
                                boolean k = onWifi
                                        && this.audio.isCached(id);

                                if (!k) {
                                    this.audio.audioCacheService.setCached(id, false);
                                    refresh = true;
                                }
                            }

                            CacheState state = ci.getState();

                            // While downloads are allowed, a queued downloadable item that isn't
                            // local is downloaded.
                            if (metered && (state == CacheState.QUEUED)) {
                                // Items that are local or not downloadable stay queued.
                                if (item.isDownloadable()
                                        && !item.getSource().isLocal()) {
                                    this.audio.audioCacheService
                                            .download(item.getId(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING)
                                    || (state == CacheState.STREAMING)) {
                                // A playing or streaming mark on an item that is not the service's
                                // current one, or on any item of another playlist, becomes
                                // stopped.
                                if (!inPlaylist || !currentItem) {
                                    this.audio.audioCacheService.setStatus(id,
                                            CacheState.STOPPED);
                                    refresh = true;
                                }
                            }
                        }

                        // Runs even when the cache service has no entry for the id, and sets
                        // refresh on each run while playing or paused; in other player states the
                        // mark is left as is.
                        if (inPlaylist && currentItem) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setStatus(
                                            id, CacheState.STREAMING);
                                    refresh = true;
                                }
                                else {
                                    this.audio.audioCacheService.setStatus(
                                            id, CacheState.PLAYING);
                                    refresh = true;
                                }
                            }
                            else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setStatus(
                                            id, CacheState.PAUSED);
                                refresh = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without the audio service no item counts as current, so only stale cached flags
                // are cleared: an uncached entry passes k, and a cached one needs both onWifi and
                // isCached(id).
                int c = this.audio.playlist.size();

                for (int i = 0; (i < c) && (!isCancelled()); ++i) {
                    AudioItem item = this.audio.playlist.getItem(i);

                    if (item != null) {
                        String id = item.getId();

                        if (this.audio.audioCacheService.hasItem(id)) {
                            CacheItem ci = this.audio.audioCacheService
                                    .getItem(id);
                            boolean k = !ci.isCached()
                                    || (onWifi && this.audio
                                            .isCached(id));

                            if (!k) {
                                this.audio.audioCacheService.setCached(id, false);
                                refresh = true;
                            }
                        }
                    }
                }
            }
        }
        else if (this.audio.playlist != null) {
            if (this.audio.audioCacheService == null) {
            }
        }

        return new Boolean(refresh);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean r = (Boolean) result;

        // A cancelled task skips the redraw even when it already changed states.
        if (!isCancelled() && r) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();

            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
