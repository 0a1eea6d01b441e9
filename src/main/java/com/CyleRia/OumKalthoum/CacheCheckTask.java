/*
 * Walks the Audio94046 playlist off the UI thread and brings the cache service's per-item records
 * in line with storage and playback. It returns whether any record changed. With an audio service
 * it unmarks missing cached copies, starts queued downloads, stops stale PLAYING or STREAMING
 * states and writes the current item's state; without one it only unmarks cached copies. On the UI
 * thread, a true result makes the list adapter redraw.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCheckTask extends AsyncTask {
   /**
    * Must be assigned before the task runs; doInBackground reads it with no null check.
    */
   Audio94046 player;

   protected final Object doInBackground(Object[] params) {
      boolean changed;
      if(this.player.playlist != null && this.player.cacheService != null) {
         boolean storageAvailable = NetworkState.isAvailable();
         boolean connected = NetworkState.isDownloadAllowed();
         if(this.player.audioService != null) {
            boolean samePlaylist = this.player.playlist.isSameAs(this.player.audioService.getPlaylist());
            // When the service holds another playlist, AudioItem.empty() stands in as the current
            // item, and isCurrent is only trusted together with samePlaylist.
            AudioItem current = samePlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.player.playlist.size();
            changed = false;
            // Cancellation is checked before each item, so a cancel stops the walk between items
            // and returns the changes made so far.
            for(int i = 0; i < count && !this.isCancelled(); i++) {
               AudioItem item = this.player.playlist.getItem(i);
               if(item != null) {
                  String path = item.getId();
                  boolean isCurrent = item.isSameItem(current);
                  if(this.player.cacheService.hasItem(path)) {
                     CacheItem cached = this.player.cacheService.getItem(path);
                     // A record marked cached is unmarked unless storageAvailable is true and the
                     // player's isCached check on the path also passes. For example, with
                     // storageAvailable false, every cached record in the list is unmarked.
                     if(cached.isCached() && !(storageAvailable && this.player.isCached(path))) {
                        this.player.cacheService.setCached(path, false);
                        changed = true;
                     }

                     CacheState status = cached.getState();
                     // A download starts only for a QUEUED record while connected, and only for a
                     // downloadable item whose source is not local.
                     if(connected && status == CacheState.QUEUED) {
                        if(item.isDownloadable() && !item.getSource().isLocal()) {
                           this.player.cacheService.download(item.getId(), false, false);
                        }
                     } else if((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        this.player.cacheService.setStatus(path, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // The current item's status is then written from the live service state, after
                  // the steps above, even when hasItem was false. A stopped service writes
                  // nothing.
                  if(samePlaylist && isCurrent) {
                     // Because changed becomes true on every pass while the current item plays or
                     // is paused, each run in those states ends with an adapter refresh.
                     if(this.player.audioService.isPlaying()) {
                        if(this.player.audioService.isStreaming()) {
                           this.player.cacheService.setStatus(path, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.player.cacheService.setStatus(path, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.player.audioService.isPaused()) {
                        this.player.cacheService.setStatus(path, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without an audio service, playback states are left alone and only the cached-mark
            // check runs.
            int count = this.player.playlist.size();
            changed = false;
            for(int i = 0; i < count && !this.isCancelled(); i++) {
               AudioItem item = this.player.playlist.getItem(i);
               if(item != null) {
                  String path = item.getId();
                  if(this.player.cacheService.hasItem(path) && this.player.cacheService.getItem(path).isCached() && !(storageAvailable && this.player.isCached(path))) {
                     this.player.cacheService.setCached(path, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         if(this.player.playlist != null) {
            AudioCacheService service = this.player.cacheService;
         }
         // With no playlist or no cache service, nothing is scanned and false is returned.
         changed = false;
      }

      return new Boolean(changed);
   }

   protected final void onCancelled() {}

   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // The adapter is notified only for a true result on a task not cancelled, and a null adapter
      // is skipped.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.player.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
