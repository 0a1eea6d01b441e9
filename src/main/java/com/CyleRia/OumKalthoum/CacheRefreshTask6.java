/*
 * Reconciles AudioCacheService entries with the current playlist on a background thread and
 * reports whether anything changed. doInBackground walks the playlist items and clears the cached
 * flag of entries that fail the network and isTrackCached check. When the audio service is bound,
 * it also resumes queued downloads and sets the PLAYING, STREAMING, PAUSED or STOPPED status to
 * match the track the service is on. onPostExecute then refreshes the list adapter, but only when
 * a change was recorded and the task was not cancelled. The audio field must be assigned before
 * execute, because the constructor leaves it null.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask6 extends AsyncTask {

    Audio95495 audio;

    CacheRefreshTask6() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed = false;
        // With no playlist or no bound cache service nothing is checked and false is returned, so
        // the adapter is not refreshed.
        if (this.audio.playlist == null || this.audio.audioCacheService == null) {
            if (this.audio.playlist != null) {
                AudioCacheService audioCacheService = this.audio.audioCacheService;
            }
            return new Boolean(false);
        }
        // Network state is read once per run, so every item in this pass is judged against the
        // same snapshot.
        boolean connected = NetworkState.isAvailable();
        boolean wifiConnected = NetworkState.isDownloadAllowed();
        AudioItem item;
        String trackId;
        boolean isCurrentTrack;
        CacheItem cacheItem;
        CacheState status;
        if (this.audio.audioService != null) {
            // isPlayingPlaylist is true only when this screen's playlist matches the service's.
            // Otherwise the comparison target becomes AudioItem.empty() rather than the service's
            // current item.
            boolean isPlayingPlaylist = this.audio.playlist.isSameAs(this.audio.audioService.getPlaylist());
            AudioItem currentTrack = isPlayingPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
            int size = this.audio.playlist.size();
            for (int i = 0; i < size; i++) {
                // Cancellation is checked before each item, so a cancelled run stops partway
                // through the list and returns whatever it changed so far.
                if (isCancelled()) {
                    break;
                }
                item = this.audio.playlist.getItem(i);
                if (item != null) {
                    trackId = item.getId();
                    isCurrentTrack = item.isSameItem(currentTrack);
                    if (this.audio.audioCacheService.hasItem(trackId)) {
                        cacheItem = this.audio.audioCacheService.getItem(trackId);
                        // A cached track is marked unavailable when offline or when the
                        // isTrackCached check fails for its id.
                        if (cacheItem.isCached() && !(connected && this.audio.isTrackCached(trackId))) {
                            this.audio.audioCacheService.setCached(trackId, false);
                            changed = true;
                        }
                        status = cacheItem.getState();
                        // Queued downloads resume only when downloads are allowed and only for
                        // downloadable, non-local tracks.
                        if (wifiConnected && status == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getSource().isLocal()) {
                                this.audio.audioCacheService.download(item.getId(), false, false);
                            }
                        } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isPlayingPlaylist || !isCurrentTrack)) {
                            this.audio.audioCacheService.setStatus(trackId, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current track's status is written even when it had no cache entry.
                    // Because changed is set each time, a pass that reaches a playing or paused
                    // current track always reports a change. Example: playing while streaming
                    // gives STREAMING, playing otherwise gives PLAYING, paused gives PAUSED, and
                    // stopped leaves the status untouched.
                    if (isPlayingPlaylist && isCurrentTrack) {
                        if (this.audio.audioService.isPlaying()) {
                            if (this.audio.audioService.isStreaming()) {
                                this.audio.audioCacheService.setStatus(trackId, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.audio.audioCacheService.setStatus(trackId, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.audio.audioService.isPaused()) {
                            this.audio.audioCacheService.setStatus(trackId, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // With no audio service bound, only the cached flag is checked; queued downloads and
            // statuses are left as they are.
            int count = this.audio.playlist.size();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }
                item = this.audio.playlist.getItem(i);
                if (item != null) {
                    trackId = item.getId();
                    if (this.audio.audioCacheService.hasItem(trackId)) {
                        cacheItem = this.audio.audioCacheService.getItem(trackId);
                        if (cacheItem.isCached() && !(connected && this.audio.isTrackCached(trackId))) {
                            this.audio.audioCacheService.setCached(trackId, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // The result is boxed as a Boolean, which onPostExecute casts back and unboxes.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean optionsChanged = (Boolean) result;
        // Both conditions must hold: a cancelled task or an unchanged result leaves the list as it
        // is.
        if (!isCancelled() && optionsChanged) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
