/*
 * Runs in the background to bring the cache service's per-item flags in line with network state
 * and with what the audio service is playing, then refreshes the list if anything changed.
 * doInBackground walks the playlist: an item the cache service holds can lose its cached flag,
 * start a queued download, or drop from playing or streaming to stopped. The service's current
 * item is marked playing, streaming or paused. A Boolean result tells onPostExecute on the UI
 * thread whether any flag changed.
 */
package com.CyleRia.OumKalthoum;

import android.widget.BaseAdapter;

final class CacheSyncTask3 extends android.os.AsyncTask {
    /**
     * This must be set before the task runs; nothing in this class assigns it, and a null value
     * makes the first field access throw.
     */
    Audio95483 audio;
    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed = false;
        // With no playlist or no cache service nothing is checked and the result is false.
        if (audio.playlist == null || audio.audioCacheService == null) {
            return new Boolean(changed);
        }
        boolean connected = NetworkState.isAvailable();
        boolean currentWifi = NetworkState.isDownloadAllowed();
        if (audio.audioService != null) {
            // The service's current item counts only when the screen's playlist is the service's
            // playlist; otherwise no item matches.
            boolean currentPlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
            AudioItem currentItem = null;
            if (currentPlaylist) {
                currentItem = audio.audioService.getCurrentItem();
            } else {
                // The empty item stands in so that isSameItem() does not get a null current item.
                currentItem = AudioItem.empty();
            }
            int count = audio.playlist.size();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = audio.playlist.getItem(i);
                if (item != null) {
                    String key = item.getId();
                    boolean matchesCurrent = item.isSameItem(currentItem);
                    if (audio.audioCacheService.hasItem(key)) {
                        CacheItem cacheObj = audio.audioCacheService.getItem(key);
                        // The cached flag is cleared unless the network is up and the screen also
                        // reports the key as cached; for example, when offline, each cached item
                        // held by the service loses the flag.
                        if (cacheObj.isCached() && !(connected && audio.isCached(key))) {
                            audio.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                        CacheState status = cacheObj.getState();
                        // Queued downloads start only on Wi-Fi, and only for downloadable items
                        // whose source is not local.
                        if (currentWifi && status == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getSource().isLocal()) {
                                // Starting a download is not counted as a change, so on its own it
                                // does not refresh the list.
                                audio.audioCacheService.download(item.getId(), false, false);
                            }
                        } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!currentPlaylist || !matchesCurrent)) {
                            audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // This also runs for items the cache service does not hold yet; a player that
                    // is neither playing nor paused sets nothing here.
                    if (currentPlaylist && matchesCurrent) {
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                            } else {
                                audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                            }
                            changed = true;
                        } else if (audio.audioService.isPaused()) {
                            audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // Without an audio service only the cached flags are checked; playback marks and
            // queued downloads are left as they are.
            int count = audio.playlist.size();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = audio.playlist.getItem(i);
                if (item != null) {
                    String key = item.getId();
                    if (audio.audioCacheService.hasItem(key)) {
                        CacheItem cacheItem = audio.audioCacheService.getItem(key);
                        if (cacheItem.isCached() && !(connected && audio.isCached(key))) {
                            audio.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }
    @Override
    protected void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task skips the refresh even if it changed flags.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    protected void onCancelled() {
    }
}
