/*
 * Does for an Audio94041 screen what the refresh task does: it walks the screen's playlist in the
 * background and matches each entry's cache state to connectivity and playback. It clears stale
 * cached flags, starts queued downloads where allowed, and moves playing or streaming entries that
 * are not current to STOPPED. It then stamps the current entry with the service's streaming,
 * playing or paused state. When no playback service is set, only the cached flags are checked. The
 * list adapter is told to redraw only if some status changed and the task was not cancelled.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioStateSyncTask extends AsyncTask
{
  /**
   * Set this before execute, since every branch of doInBackground reads it unchecked.
   */
  Audio94041 owner;

  AudioStateSyncTask()
  {
  }

  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    if ((this.owner.playlist != null) && (this.owner.cacheService != null))
    {
      boolean connected = NetworkState.isAvailable();
      // Read once per run, so a mid-scan change in connectivity or download permission waits for
      // the next run.
      boolean downloadAllowed = NetworkState.isDownloadAllowed();
      if (this.owner.audioService != null)
      {
        boolean samePlaylist = this.owner.playlist.isSameAs(this.owner.audioService.getPlaylist());
        // When the service plays another playlist, AudioItem.empty() stands in so no entry here
        // counts as current.
        AudioItem currentItem = samePlaylist ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.owner.playlist.size();
        changed = false;
        // The scan stops at the first pass after a cancel, and entries processed earlier keep
        // their new status.
        for (int index = 0; (index < count) && (!isCancelled()); index++)
        {
          AudioItem item = this.owner.playlist.getItem(index);
          if (item != null)
          {
            String url = item.getUrl();
            boolean isCurrent = item.isSameItem(currentItem);
            if (this.owner.cacheService.hasItem(url))
            {
              CacheItem cacheItem = this.owner.cacheService.getItem(url);
              // Offline, the condition holds for every cached entry; online, it holds only when
              // the owner's isCached no longer confirms the URL.
              if ((cacheItem.isCached()) && (!(connected && this.owner.isCached(url))))
              {
                this.owner.cacheService.setCached(url, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // Downloads start only for queued, downloadable, non-local items, and only when
              // downloads are allowed.
              if ((downloadAllowed) && (state == CacheState.QUEUED))
              {
                if ((item.isDownloadable()) && (!item.getSource().isLocal()))
                  this.owner.cacheService.download(item.getUrl(), false, false);
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                // A playing or streaming entry that is not the current item, or any such entry
                // while the service plays another playlist, is set to STOPPED.
                this.owner.cacheService.setStatus(url, CacheState.STOPPED);
                changed = true;
              }
            }
            // This step does not depend on hasItem, so the current URL gets its playing, streaming
            // or paused status even if the cache has no entry for it.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.owner.audioService.isPlaying())
              {
                if (this.owner.audioService.isStreaming())
                {
                  this.owner.cacheService.setStatus(url, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.owner.cacheService.setStatus(url, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.owner.audioService.isPaused())
              {
                this.owner.cacheService.setStatus(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        int count = this.owner.playlist.size();
        changed = false;
        for (int index = 0; (index < count) && (!isCancelled()); index++)
        {
          AudioItem item = this.owner.playlist.getItem(index);
          if (item != null)
          {
            String url = item.getUrl();
            if ((this.owner.cacheService.hasItem(url)) && (this.owner.cacheService.getItem(url).isCached()) && (!(connected && this.owner.isCached(url))))
            {
              this.owner.cacheService.setCached(url, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      if (this.owner.playlist != null)
      {
        AudioCacheService cacheService = this.owner.cacheService;
      }
      changed = false;
    }
    return new Boolean(changed);
  }

  protected final void onCancelled()
  {
  }

  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    // Redraw is skipped after a cancel, even if statuses were already changed.
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      BaseAdapter adapter = (BaseAdapter)this.owner.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
