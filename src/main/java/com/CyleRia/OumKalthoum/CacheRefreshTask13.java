/*
 * Runs in the background to bring each playlist entry's record in audio.cacheService in line with
 * the files on disk and with the player service's state, then refreshes the list on the UI thread
 * if anything changed. doInBackground walks the playlist once, clearing cached flags that no
 * longer hold, downloading queued entries, and setting PLAYING, STREAMING, PAUSED or STOPPED. It
 * returns a Boolean, and onPostExecute reads it to decide whether to call notifyDataSetChanged. It
 * reads and writes the playlist, the cache service and the audio service through the shared
 * Audio95414 object.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheRefreshTask13 extends AsyncTask<Object, Void, Object> {
    Audio95414 audio;

    // Brings the cache entries of the playlist in line with the stored files and the player state;
    // returns whether anything changed.
    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object... params) {
        boolean changed;
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false.
        if (this.audio.playlist != null && this.audio.cacheService != null) {
            boolean storageReady = NetworkState.isAvailable();
            boolean downloadAllowed = NetworkState.isDownloadAllowed();
            // Without a bound audio service, only the on-disk check in the else branch runs, and
            // no status is changed.
            if (this.audio.audioService != null) {
                boolean samePlaylist = this.audio.playlist.isSameAs(this.audio.audioService.getPlaylist());
                // When the service holds a different playlist, items are compared against
                // AudioItem.empty() instead of the service's current item.
                AudioItem current = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.audio.playlist.size();
                changed = false;
                // The loop checks isCancelled before each item, so a cancelled task stops partway
                // and keeps the changes already made.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUrl();
                        boolean isCurrent = item.isSameItem(current);
                        if (this.audio.cacheService.hasItem(url)) {
                            CacheItem cacheItem = this.audio.cacheService.getItem(url);
                            // A cached flag stays set only when NetworkState.isAvailable() and
                            // Audio95414.isCached both hold. If either fails, the flag is cleared,
                            // even when the entry is also queued below.
                            if (cacheItem.isCached() && !(storageReady && Audio95414.isCached(this.audio, url))) {
                                this.audio.cacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheState status = cacheItem.getState();
                            // Queued entries are downloaded only when
                            // NetworkState.isDownloadAllowed() holds and the item is downloadable
                            // and not local. Otherwise, a PLAYING or STREAMING entry that is not
                            // the service's current item is set to STOPPED. For example, after the
                            // user moves to the next track, the old one goes from PLAYING to
                            // STOPPED.
                            if (downloadAllowed && status == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLocal()) {
                                    this.audio.cacheService.download(item.getUrl(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING)
                                    && (!samePlaylist || !isCurrent)) {
                                this.audio.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs even when the cache service has no record for the url. It sets
                        // the current item's status after the STOPPED step above, so the item the
                        // service is actually playing or pausing always ends with the live state.
                        if (samePlaylist && isCurrent) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.cacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                int count = this.audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUrl();
                        if (this.audio.cacheService.hasItem(url) && this.audio.cacheService.getItem(url).isCached()
                                && !(storageReady && Audio95414.isCached(this.audio, url))) {
                            this.audio.cacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        // The boxed Boolean is unboxed again in onPostExecute.
        return new Boolean(changed);
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        ListAdapter listAdapter;
        boolean changed = ((Boolean) obj).booleanValue();
        // A cancelled task, an unchanged cache, or a missing adapter means no redraw. The cast
        // below expects the list adapter to be a BaseAdapter.
        if (isCancelled() || !changed || (listAdapter = this.audio.getListAdapter()) == null) {
            return;
        }
        ((BaseAdapter) listAdapter).notifyDataSetChanged();
    }

    /**
     * Cancellation needs no cleanup here, because onPostExecute is then skipped and changes
     * already written stay.
     */
    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }
}
