/*
 * Runs one reconciliation pass on a background thread over Audio95474's playlist, reading and
 * writing the activity's cache service and player service fields. On the UI thread it then calls
 * notifyDataSetChanged if any status or cached flag changed. During the pass an item may be
 * uncached, have its queued download started, be reset from a stale play state to STOPPED, or be
 * marked STREAMING, PLAYING or PAUSED to match the player.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache state of each playlist item in line with the settings and the player, and
 * refreshes the list when anything changed.
 */
final class CacheRefreshTask19
extends AsyncTask<Void, Void, Boolean> {
    /**
     * Must be assigned before execute, because doInBackground dereferences it without a check.
     */
    Audio95474 activity;
    
    @Override
    protected final void onCancelled() {}
    
    @Override
    protected final Boolean doInBackground(Void ... params)
    {
        int i;
        int j;
        AudioItem item;
        String id;
        boolean listDirty;

        // If either the playlist or the cache service is missing, nothing is touched and the
        // result is false.
        if ((activity.playlist != null) && (activity.audioCacheService != null))
            {
            // Both settings are read once, so the whole pass uses the same values.
            boolean autoCacheEnabled = NetworkState.isAvailable();
            // autoCacheEnabled decides whether cached items may stay cached, and
            // autoDownloadEnabled decides whether queued downloads start.
            boolean autoDownloadEnabled = NetworkState.isDownloadAllowed();

            if (activity.audioService != null)
                {
                boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                // When the service plays a different playlist, an empty item stands in for the
                // current one, so no item here matches it.
                AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                listDirty = false;

                // The size is read once. Cancelling stops the loop early and returns whatever was
                // changed so far.
                for (i = 0, j = activity.playlist.size(); i < j; i++)
                    {
                    if (isCancelled()) break;
                    item = activity.playlist.getItem(i);
                    if (item == null) continue;
                    id = item.getId();

                    // When the service plays another playlist, currentItem is the empty item, so
                    // this is true only for an item whose URL is empty.
                    boolean isCurrent = item.isSameItem(currentItem);

                    // Items missing from the cache service skip the uncaching and download rules,
                    // but can still be given a play state below.
                    if (activity.audioCacheService.hasItem(id))
                        {
                        CacheItem cacheItem = activity.audioCacheService.getItem(id);

                        // uncache cached items that should not be kept
                        if (cacheItem.isCached())
                            {
                            // A cached item is uncached when auto caching is off or the item
                            // should not be kept.
                            if (!autoCacheEnabled ||
                                !activity.isTrackCached(id))
                                {
                                activity.audioCacheService.setCached(id, false);
                                listDirty = true;
                                }
                            }

                        CacheState cacheState = cacheItem.getState();

                        // download queued items when downloading is enabled
                        if (autoDownloadEnabled && (cacheState == CacheState.QUEUED))
                            {
                            // A download starts only when the item is REMOTE and its TrackType is
                            // not local, and both boolean flags are passed as false. Starting a
                            // download does not set listDirty.
                            if (item.isDownloadable())
                                {
                                if (!item.getSource().isLocal())
                                    activity.audioCacheService.download(item.getId(), false, false);
                                }
                            }
                        else if ((cacheState == CacheState.PLAYING) ||
                            (cacheState == CacheState.STREAMING))
                            {
                            // A PLAYING or STREAMING mark stays only on the item the service is
                            // actually playing. Any other item goes back to STOPPED.
                            if (!isCurrentPlaylist ||
                                !isCurrent)
                                {
                                // Example: item A was PLAYING and the service moved on to item B.
                                // A becomes STOPPED here, and B gets its state in the block below.
                                activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                                listDirty = true;
                                }
                            }
                        }

                    // set status for playing audio service items
                    if (isCurrentPlaylist &&
                        isCurrent)
                        {
                        // A playing service sets STREAMING when the track is not an asset and
                        // PLAYING otherwise; a stopped or preparing service leaves the status as
                        // it is. listDirty is set even when the status was already the same, so
                        // the list refreshes on every pass while something plays or is paused.
                        if (activity.audioService.isPlaying())
                            {
                            if (activity.audioService.isStreaming())
                                {
                                activity.audioCacheService.setStatus(id, CacheState.STREAMING);
                                listDirty = true;
                                }
                            else
                                {
                                activity.audioCacheService.setStatus(id, CacheState.PLAYING);
                                listDirty = true;
                                }
                            }
                        else if (activity.audioService.isPaused())
                            {
                            activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                            listDirty = true;
                            }
                        }
                    }
                }
            else
                {
                // Without the player service, only the uncaching rule applies and play states are
                // left unchanged.
                listDirty = false;

                for (i = 0, j = activity.playlist.size(); i < j; i++)
                    {
                    if (isCancelled()) break;
                    item = activity.playlist.getItem(i);
                    if (item == null) continue;
                    id = item.getId();

                    // This applies the same uncaching rule as above. Play states and queued
                    // downloads wait for a pass that has the player service.
                    if (activity.audioCacheService.hasItem(id))
                        {
                        CacheItem cacheItem = activity.audioCacheService.getItem(id);

                        // uncache cached items that should not be kept
                        if (cacheItem.isCached())
                            {
                            if (!autoCacheEnabled ||
                                !activity.isTrackCached(id))
                                {
                                activity.audioCacheService.setCached(id, false);
                                listDirty = true;
                                }
                            }
                        }
                    }
                }
            }
        else
            {
            listDirty = false;
            }

        return new Boolean(listDirty);
    }

    @Override
    protected final void onPostExecute(Boolean listDirty)
    {
        // A cancelled task never touches the adapter, even if it found changes.
        if (!isCancelled())
            {
            if (listDirty)
                {
                // The cast assumes the activity's list adapter is a BaseAdapter.
                // notifyDataSetChanged redraws the rows with the new states.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
                }
            }
    }
}
