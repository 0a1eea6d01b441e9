/*
 * Background task that reconciles each Audio94048 playlist entry with the cache service and the
 * audio service. Outdated cached flags are reset, queued items may be downloaded, entries that
 * stopped playing become STOPPED, and the service's current item takes its live state. It returns
 * a Boolean that onPostExecute uses to decide whether to refresh the list adapter. If the playlist
 * or cache service is missing, the task reports no change.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio94048StatusTask extends AsyncTask
{

    // Brings the cache entries of the playlist in line with the playback state; the result tells whether anything changed.
    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        if (player.playlist != null && player.cacheService != null)
        {
            // Both network checks are read once, so each entry in this run is judged against the
            // same values.
            boolean onWifi = NetworkState.isAvailable();
            boolean downloadAllowed = NetworkState.isDownloadAllowed();
            if (player.audioService != null)
            {
                // isSameAs decides whether the service is working on this playlist. Only then is
                // its current item used, and the status writes below depend on it as well.
                boolean inServicePlaylist = player.playlist.isSameAs(player.audioService.getPlaylist());
                AudioItem currentItem = inServicePlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
                int count = player.playlist.size();
                changed = false;
                // isCancelled is checked before each entry, so a cancelled run stops partway and
                // keeps its earlier writes.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null)
                    {
                        String url = item.getUrl();
                        // Computed for each entry, including those without a cache entry, because
                        // the current-item branch below runs regardless of hasItem.
                        boolean isCurrent = item.isSameItem(currentItem);
                        if (player.cacheService.hasItem(url))
                        {
                            CacheItem cacheItem = player.cacheService.getItem(url);
                            // The cached flag is cleared unless caching is available and the
                            // cached file exists.
                            if (cacheItem.isCached() && !(onWifi && player.isCached(url)))
                            {
                                player.cacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued entry is downloaded only when downloads are allowed and it is a
                            // remote file. That branch never marks a change.
                            if (downloadAllowed && state == CacheState.QUEUED)
                            {
                                if (item.isDownloadable() && !item.getSource().isLocal())
                                    player.cacheService.download(item.getUrl(), false, false);
                            } else
                            if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!inServicePlaylist || !isCurrent))
                            {
                                // Only entries that are not the service's current item reach this;
                                // for example, an entry left PLAYING from an earlier track is
                                // reset to STOPPED.
                                player.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        if (inServicePlaylist && isCurrent)
                        {
                            // STREAMING takes precedence over PLAYING, and a paused service writes
                            // PAUSED; any other service state leaves the status as it is.
                            if (player.audioService.isPlaying())
                            {
                                if (player.audioService.isStreaming())
                                {
                                    player.cacheService.setStatus(url, CacheState.STREAMING);
                                    // Each write here sets changed even when the stored status was
                                    // the same, so a run during playback or pause always triggers
                                    // a refresh.
                                    changed = true;
                                } else
                                {
                                    player.cacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (player.audioService.isPaused())
                            {
                                player.cacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // With no audio service, only the cached flags are checked and states are left as
                // they are.
                int count = player.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null)
                    {
                        String url = item.getUrl();
                        if (player.cacheService.hasItem(url) && player.cacheService.getItem(url).isCached() && !(onWifi && player.isCached(url)))
                        {
                            player.cacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if (player.playlist != null)
            {
                AudioCacheService cacheService = player.cacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // A cancelled run never refreshes the list, even when it made changes before stopping.
        if (!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be assigned before execute; it is read on the background thread without a null check.
     */
    Audio94048 player;
}
