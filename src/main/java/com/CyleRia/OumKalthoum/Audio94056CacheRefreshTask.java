/*
 * Runs off the UI thread to bring the activity's playlist in line with the cache service. Entries
 * no longer truly cached lose their cached flag, and queued ones start downloading when allowed.
 * With an audio service bound, stale playing or streaming marks become stopped, and the service's
 * current item gets its live status. When anything changed, onPostExecute refreshes the list
 * adapter on the UI thread.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio94056CacheRefreshTask extends AsyncTask
{
    /**
     * Must be assigned before execute, because the constructor leaves it null and doInBackground
     * reads it at once.
     */
    Audio94056 audio;

    Audio94056CacheRefreshTask()
    {
        super();
    }

    // Brings the cache entries of the playlist in line with the player state; returns whether any entry changed.
    @Override
    protected final Object doInBackground(Object[] params)
    {
        boolean changed;

        // Without a playlist or a cache service no work is done and the result is false.
        if (audio.playlist != null && audio.cacheService != null)
        {
            boolean connected = NetworkState.isAvailable();
            boolean downloadAllowed = NetworkState.isDownloadAllowed();

            // With no audio service bound, the else branch below checks only the cached flags.
            if (audio.audioService != null)
            {
                boolean samePlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
                AudioItem current;

                // The current item counts only when the activity's playlist is the service's;
                // otherwise each item is compared with AudioItem.empty().
                if (samePlaylist)
                {
                    current = audio.audioService.getCurrentItem();
                }
                else
                {
                    current = AudioItem.empty();
                }

                int count = audio.playlist.size();
                changed = false;

                // Stops at the next item once cancelled; changes already made remain in the cache
                // service.
                for (int i = 0; i < count && !this.isCancelled(); i++)
                {
                    AudioItem item = audio.playlist.getItem(i);

                    if (item != null)
                    {
                        String key = item.getId();
                        boolean isCurrent = item.isSameItem(current);

                        if (audio.cacheService.hasItem(key))
                        {
                            CacheItem cacheItem = audio.cacheService.getItem(key);

                            // The flag is cleared unless the device is connected and
                            // audio.isCached confirms the key, so when offline every cached entry
                            // is cleared.
                            if (cacheItem.isCached() && !(connected && audio.isCached(key)))
                            {
                                audio.cacheService.setCached(key, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();

                            // Starting a download is not counted as a change, so it alone triggers
                            // no list refresh. A queued entry with downloads disallowed fails the
                            // next test too and is left alone.
                            if (downloadAllowed && state == CacheState.QUEUED)
                            {
                                if (item.isDownloadable() && !item.getSource().isLocal())
                                    audio.cacheService.download(item.getId(), false, false);
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // Only a playing or streaming entry that is not the service's
                                // current item is stopped.
                                audio.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The current item's status comes from the player even when it has no
                        // cache entry. If the player is neither playing nor paused, the status is
                        // left unchanged.
                        if (samePlaylist && isCurrent)
                        {
                            if (audio.audioService.isPlaying())
                            {
                                if (audio.audioService.isStreaming())
                                {
                                    audio.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                }
                                else
                                {
                                    audio.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (audio.audioService.isPaused())
                            {
                                audio.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Same cached-flag check as above, without any status handling.
                int count = audio.playlist.size();
                changed = false;

                for (int i = 0; i < count && !this.isCancelled(); i++)
                {
                    AudioItem item = audio.playlist.getItem(i);

                    if (item != null)
                    {
                        String key = item.getId();

                        if (audio.cacheService.hasItem(key) && audio.cacheService.getItem(key).isCached() && !(connected && audio.isCached(key)))
                        {
                            audio.cacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else
        {
            changed = false;
        }

        // Boxed so the untyped AsyncTask can hand it to onPostExecute.
        return new Boolean(changed);
    }

    /**
     * Nothing is done on cancellation, so the list is not refreshed.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;

        // A cancelled task or an unchanged result leaves the list as it is.
        if (!this.isCancelled() && changed)
        {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();

            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
