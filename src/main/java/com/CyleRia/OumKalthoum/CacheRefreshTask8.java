/*
 * Runs a background pass over the player's playlist that brings each item's cache record in line
 * with the present state and reports whether anything was written. doInBackground clears stale
 * cached flags, starts auto-downloads for queued items, and rewrites PLAYING, STREAMING and PAUSED
 * states from the audio service. onPostExecute then runs on the UI thread and redraws the list
 * only for a true result of a pass that was not cancelled. The pass reads the player's playlist,
 * cacheService and audioService fields directly, so these must be set before execute. With no
 * playlist or no cache service it returns false and writes nothing.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask8 extends AsyncTask {
  @Override
  protected final Object doInBackground(final Object[] params) {
    // Set to true by every write made to the cache service; it becomes the task's result.
    boolean changed = false;

    if ((player.playlist == null) || (player.cacheService == null)) {
      if (player.playlist != null) {
        final AudioCacheService cacheService = player.cacheService;
      }
    } else {
      // Both flags are read once before the loop, so a network change during the pass is not seen
      // until the next run.
      boolean networkConnected = NetworkState.isAvailable();
      boolean autoDownload = NetworkState.isDownloadAllowed();

      // Without a bound audio service, only the cached flags are checked; no downloads start and
      // no playback states are rewritten.
      if (player.audioService == null) {
        final int count = player.playlist.size();
        for (int i = 0; i < count; i++) {
          // Cancellation is checked before each item, so a cancelled pass stops between items and
          // keeps the writes made so far.
          if (this.isCancelled()) {
            break;
          }

          final AudioItem audioItem = player.playlist.getItem(i);
          if (audioItem != null) {
            final String itemKey = audioItem.getId();

            // Check cache status
            if (player.cacheService.hasItem(itemKey)) {
              final CacheItem cacheItem = player.cacheService.getItem(itemKey);

              // Reset the cached flag unless the cache file exists
              if (cacheItem.isCached()) {
                // A cached flag survives only while online and confirmed by player.isCached; for
                // example, when offline every cached item in the list is reset.
                if (!(networkConnected && player.isCached(itemKey))) {
                  player.cacheService.setCached(itemKey, false);
                  changed = true;
                }
              }
            }
          }
        }
      } else {
        // When the service holds a different playlist, playing is AudioItem.empty(), and the later
        // checks also require isCurrentPlaylist, so no item here counts as current.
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
            if (player.cacheService.hasItem(itemKey)) {
              final CacheItem cacheItem = player.cacheService.getItem(itemKey);

              // Reset the cached flag unless the cache file exists
              if (cacheItem.isCached()) {
                // Cached items keep the flag only while online and their cache file exists;
                // offline clears all of them.
                if (!(networkConnected && player.isCached(itemKey))) {
                  player.cacheService.setCached(itemKey, false);
                  changed = true;
                }
              }

              final CacheState state = cacheItem.getState();
              // A QUEUED item downloads only when auto-download is allowed, the item is
              // downloadable and its source is not local; with auto-download off, QUEUED falls to
              // the else branch, which acts only on PLAYING or STREAMING.
              if (autoDownload && (state == CacheState.QUEUED)) {
                // Download auto downloadable items
                if (audioItem.isDownloadable() && !audioItem.getSource().isLocal()) {
                  player.cacheService.download(audioItem.getId(), false, false);
                }
              } else {
                if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                  if (!isCurrentItem || !isCurrentPlaylist) {
                    /*
                     * This item is a stale state but its not current anymore.
                     * Remove it
                     */
                    player.cacheService.setStatus(itemKey, CacheState.STOPPED);
                    changed = true;
                  }
                }
              }
            }

            // The live state is written outside the hasItem check, so the current item gets
            // STREAMING, PLAYING or PAUSED even without a cache record; in any other player state
            // it is left as is.
            if (isCurrentPlaylist) {
              if (isCurrentItem) {
                if (player.audioService.isPlaying()) {
                  if (player.audioService.isStreaming()) {
                    player.cacheService.setStatus(itemKey, CacheState.STREAMING);
                    changed = true;
                  } else {
                    player.cacheService.setStatus(itemKey, CacheState.PLAYING);
                    changed = true;
                  }
                } else if (player.audioService.isPaused()) {
                  player.cacheService.setStatus(itemKey, CacheState.PAUSED);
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

    // A cancelled task or a pass with no writes leaves the list as it is; otherwise the adapter
    // redraws every row.
    if (!this.isCancelled() && changed) {
      final BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Not assigned in this class; it must be set before execute, because doInBackground reads it on
   * the worker thread.
   */
  Audio95500 player;
}
