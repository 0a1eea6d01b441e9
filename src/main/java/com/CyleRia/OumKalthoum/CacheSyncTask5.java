/*
 * Runs a background pass over the player's playlist that updates each item's record in
 * audioCacheService and returns whether any record changed. With an audio service bound, the pass
 * also starts allowed auto-downloads, marks stale PLAYING or STREAMING records as STOPPED, and
 * writes the live playback state onto the current item. onPostExecute, on the UI thread, then
 * notifies the list adapter, but only for a true result of a pass that was not cancelled. The pass
 * needs the player field and its playlist and audioCacheService set first; without both, the
 * result is false.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask5 extends AsyncTask {
  @Override
  protected final Object doInBackground(final Object[] params) {
    // Becomes true on every setCached, setStatus or download-triggering write path that marks a
    // change; it is returned boxed.
    boolean changed = false;

    if ((player.playlist == null) || (player.audioCacheService == null)) {
      if (player.playlist != null) {
        final AudioCacheService cacheService = player.audioCacheService;
      }
    } else {
      // Sampled once for the whole pass; an item's flag is reset whenever the network was down at
      // this moment.
      boolean networkConnected = NetworkState.isAvailable();
      boolean autoDownload = NetworkState.isDownloadAllowed();

      if (player.audioService == null) {
        final int count = player.playlist.size();
        // With no audio service, the loop only checks cached flags, because nothing is known about
        // which item is playing.
        for (int i = 0; i < count; i++) {
          if (this.isCancelled()) {
            break;
          }

          final AudioItem audioItem = player.playlist.getItem(i);
          if (audioItem != null) {
            final String itemKey = audioItem.getId();

            // Check cache status
            if (player.audioCacheService.hasItem(itemKey)) {
              final CacheItem cacheItem = player.audioCacheService.getItem(itemKey);

              // Reset the cached flag unless the metadata check passes
              if (cacheItem.isCached()) {
                // Online and confirmed by player.isCached keeps the flag; any other combination
                // clears it. For example, an item that is online but fails isCached is reset.
                if (!(networkConnected && player.isCached(itemKey))) {
                  player.audioCacheService.setCached(itemKey, false);
                  changed = true;
                }
              }
            }
          }
        }
      } else {
        // Comparing the whole playlist first means that, for a different playlist, the empty item
        // is used and every PLAYING or STREAMING record here is treated as stale.
        final boolean isCurrentPlaylist = player.playlist.isSameAs(player.audioService
            .getPlaylist());
        final AudioItem playing = isCurrentPlaylist ? player.audioService.getCurrentItem()
            : AudioItem.empty();

        final int count = player.playlist.size();
        for (int i = 0; i < count; i++) {
          if (this.isCancelled()) {
            break;
          }

          final AudioItem audioItem = player.playlist.getItem(i);
          if (audioItem != null) {
            final String itemKey = audioItem.getId();
            final boolean isCurrentItem = audioItem.isSameItem(playing);

            // Check cache status
            if (player.audioCacheService.hasItem(itemKey)) {
              final CacheItem cacheItem = player.audioCacheService.getItem(itemKey);

              // Reset the cached flag unless the metadata check passes
              if (cacheItem.isCached()) {
                if (!(networkConnected && player.isCached(itemKey))) {
                  player.audioCacheService.setCached(itemKey, false);
                  changed = true;
                }
              }

              final CacheState state = cacheItem.getState();
              // Auto-download applies only to QUEUED records of downloadable, non-local items;
              // when it is off, a QUEUED record is neither downloaded nor changed.
              if (autoDownload && (state == CacheState.QUEUED)) {
                // Download auto downloadable items
                if (audioItem.isDownloadable() && !audioItem.getSource().isLocal()) {
                  player.audioCacheService.download(audioItem.getId(), false, false);
                }
              } else {
                if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                  // Either condition alone is enough to mark the record as stale; only the
                  // service's current item in the service's own playlist keeps PLAYING or
                  // STREAMING.
                  if (!isCurrentItem || !isCurrentPlaylist) {
                    /*
                     * This item is a stale state but its not current anymore.
                     * Remove it
                     */
                    player.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
                    changed = true;
                  }
                }
              }
            }

            // This write runs even for items without a cache record; a current item that is
            // neither playing nor paused keeps its state.
            if (isCurrentPlaylist) {
              if (isCurrentItem) {
                if (player.audioService.isPlaying()) {
                  if (player.audioService.isStreaming()) {
                    player.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
                    changed = true;
                  } else {
                    player.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
                    changed = true;
                  }
                } else if (player.audioService.isPaused()) {
                  player.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
                  changed = true;
                }
              }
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
  protected final void onPostExecute(final Object result) {
    final Boolean changed = (Boolean) result;

    // Only a finished pass that changed something triggers notifyDataSetChanged; a null adapter is
    // skipped.
    if (!this.isCancelled() && changed) {
      final BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  Audio95499 player;
}
