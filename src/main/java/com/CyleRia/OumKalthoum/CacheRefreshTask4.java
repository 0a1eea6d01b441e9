/*
 * Walks the activity's playlist on a background thread and compares each item's cache entry with
 * network state and with what the audio service is playing. It writes corrected cached flags and
 * states back to the cache service. doInBackground returns whether any write marked a change, and
 * onPostExecute then redraws the list on the UI thread. The activity field must be set before
 * execute, since it is read without a null check.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the current playback.
final class CacheRefreshTask4 extends AsyncTask {
    Audio95492 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            boolean connected = NetworkState.isAvailable();
            boolean downloadAllowed = NetworkState.isDownloadAllowed();
            if (this.activity.audioService != null) {
                // isCurrent is true only when the activity's playlist is the one loaded in the
                // service, and it gates every playing, streaming or paused state below.
                boolean isCurrent = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                // An empty item stands in so isSameItem() has something to compare against when the
                // playlist is not the current one.
                AudioItem currentItem = isCurrent ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                changed = false;
                // The loop also stops once the task is cancelled, returning whatever was changed
                // so far.
                for (int i = 0; i < size && !this.isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getId();
                        boolean matches = item.isSameItem(currentItem);
                        if (this.activity.cacheService.hasItem(key)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(key);
                            // A ready entry is marked not cached unless there is a connection and
                            // the isCached check holds for this key.
                            if (cacheItem.isCached() && !(connected && Audio95492.isCached(this.activity, key))) {
                                this.activity.cacheService.setCached(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued entry starts a download only when downloads are allowed and
                            // the item is downloadable and not local; this path does not set
                            // changed.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLocal()) {
                                    this.activity.cacheService.download(item.getId(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrent || !matches)) {
                                this.activity.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The item now in the service gets STREAMING, PLAYING or PAUSED from the
                        // service state, even if it has no cache entry, and each such write counts
                        // as a change; a player in any other state writes nothing.
                        if (isCurrent && matches) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only the cached flags are checked; no states are set.
                int size = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < size && !this.isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getId();
                        if (this.activity.cacheService.hasItem(key) && this.activity.cacheService.getItem(key).isCached() && !(connected && Audio95492.isCached(this.activity, key))) {
                            this.activity.cacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.cacheService;
            }
            // No playlist or no cache service: nothing is checked and false is returned.
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean optionsSet = (Boolean) result;
        // The adapter is told to redraw only when something changed and the task was not
        // cancelled.
        if (!this.isCancelled() && optionsSet) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
