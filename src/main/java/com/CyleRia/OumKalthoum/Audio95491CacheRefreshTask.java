/*
 * Runs in the background to bring the cache service's entries into line with the activity's
 * playlist, the network state and the playback service. It returns whether any entry changed.
 * After a run that was not cancelled, it refreshes the list adapter if something changed.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio95491CacheRefreshTask extends AsyncTask {
    /**
     * This must be set before execute, because both doInBackground and onPostExecute use it
     * without a null check.
     */
    Audio95491 audio;

    @Override
    protected Object doInBackground(Object... params) {
        // It stays false unless some entry's cached flag or status is rewritten, and only a true
        // value triggers the adapter refresh.
        boolean listChanged = false;
        if (audio.playlist != null && audio.cacheService != null) {
            // Both network checks are read once per run, so every item in one pass is judged
            // against the same snapshot.
            boolean onWifi = NetworkState.isAvailable();
            boolean onMobile = NetworkState.isDownloadAllowed();
            String trackId;
            if (audio.audioService != null) {
                // When the service holds a different playlist, items are compared against an empty
                // item, so none of them counts as current.
                boolean isCurrentPlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = audio.playlist.size();

                int position;
                // Cancellation is checked before each item, so a cancelled run stops partway
                // through the list and keeps the changes it has already made.
                for(position = 0; position < count && !this.isCancelled(); ++position) {
                    AudioItem item = audio.playlist.getItem(position);
                    if (item != null) {
                        trackId = item.getId();
                        boolean isCurrent = item.isSameItem(currentItem);
                        if (audio.cacheService.hasItem(trackId)) {
                            CacheItem center = audio.cacheService.getItem(trackId);
                            // A cached entry is unmarked unless the network check is true and the
                            // activity confirms the file is cached; for example, when isAvailable
                            // is false every cached entry gets unmarked.
                            if (center.isCached() && !(onWifi && Audio95491.isCached(audio, trackId))) {
                                audio.cacheService.setCached(trackId, false);
                                listChanged = true;
                            }

                            CacheState state = center.getState();
                            // A queued entry starts a download only when downloads are allowed and
                            // the item is downloadable from a non-local source.
                            if (onMobile && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLocal()) {
                                    audio.cacheService.download(item.getId(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A playing or streaming status on anything but the service's
                                // current item is reset to stopped.
                                if (!isCurrentPlaylist || !isCurrent) {
                                    audio.cacheService.setStatus(trackId, CacheState.STOPPED);
                                    listChanged = true;
                                }
                            }
                        }

                        // The current item's status then follows the player: PLAYING or STREAMING
                        // while it plays, PAUSED while paused, and unchanged otherwise.
                        if (isCurrentPlaylist && isCurrent) {
                            if (audio.audioService.isPlaying()) {
                                if (!audio.audioService.isStreaming()) {
                                    audio.cacheService.setStatus(trackId, CacheState.PLAYING);
                                    listChanged = true;
                                } else {
                                    audio.cacheService.setStatus(trackId, CacheState.STREAMING);
                                    listChanged = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setStatus(trackId, CacheState.PAUSED);
                                listChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service, only the cached flags are reconciled and play
                // statuses are left alone.
                int count = audio.playlist.size();

                for(int position = 0; position < count && !this.isCancelled(); ++position) {
                    AudioItem item = audio.playlist.getItem(position);
                    if (item != null) {
                        trackId = item.getId();
                        if (audio.cacheService.hasItem(trackId) && audio.cacheService.getItem(trackId).isCached() && !(onWifi && Audio95491.isCached(audio, trackId))) {
                            audio.cacheService.setCached(trackId, false);
                            listChanged = true;
                        }
                    }
                }
            }
        } else {
            if (audio.playlist != null) {
                AudioCacheService service = audio.cacheService;
            }

            listChanged = false;
        }

        // The value is boxed to a Boolean, which onPostExecute casts back.
        return listChanged;
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean listChanged = (Boolean) result;
        // A cancelled task skips the refresh even if entries changed.
        if (!this.isCancelled() && listChanged) {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * No cleanup is needed on cancellation, since AsyncTask calls this instead of onPostExecute.
     */
    @Override
    protected void onCancelled() {
    }
}
