/*
 * Background pass that brings the cache service's per-item flags and states in line with the
 * network and with what the audio service is playing, then refreshes the list. doInBackground
 * reads player.playlist, player.cacheService and player.audioService. It writes through
 * AudioCacheService and returns a Boolean that is true if it cleared a cached flag or set a
 * status. onPostExecute runs on the UI thread and uses that Boolean to decide whether to call
 * notifyDataSetChanged. Without a connected audio service, only the cached-flag check runs.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask17 extends AsyncTask {

    @Override
    protected final Object doInBackground(Object[] params) {
        // Both fields are read once into locals. If either is null, the task returns false before
        // any network query, and onPostExecute then does nothing.
        Playlist p = player.playlist;
        AudioCacheService cs = player.cacheService;
        boolean changed = false;
        if ((p == null) || (cs == null)) {
            return Boolean.valueOf(changed);
        }
        // network decides whether a cached flag may stay. wifi, from isDownloadAllowed, decides
        // whether queued downloads start.
        boolean network = NetworkState.isAvailable();
        boolean wifi = NetworkState.isDownloadAllowed();
        if (player.audioService != null) {
            AudioService us = player.audioService;
            Playlist sp = us.getPlaylist();
            boolean isMyPlaylist = p.isSameAs(sp);
            // When the service plays another playlist, isMyPlaylist is false. That alone stops
            // every PLAYING or STREAMING item and skips the current-status block, whatever
            // isCurrent turns out to be.
            AudioItem currentItem = isMyPlaylist ? us.getCurrentItem() : AudioItem.empty();
            int cnt = p.size();
            for (int i = 0; i < cnt; i++) {
                // Cancellation is checked once per item, so a cancelled pass stops partway and
                // keeps the cache changes made so far. AsyncTask then calls the empty onCancelled
                // instead of onPostExecute.
                if (isCancelled()) {
                    break;
                }
                AudioItem item = p.getItem(i);
                if (item == null) {
                    continue;
                }
                String id = item.getId();
                boolean isCurrent = item.isSameItem(currentItem);
                if (cs.hasItem(id)) {
                    CacheItem ci = cs.getItem(id);
                    // A cached item keeps its flag only while there is a network and isCached
                    // accepts it. Offline, the flag is always cleared.
                    if (ci.isCached()) {
                        boolean allow = (network) &&
                            player.isCached(id);
                        if (!allow) {
                            cs.setCached(id, false);
                            changed = true;
                        }
                    }
                    // Start queued downloads, or clear stale playback status for items that are no longer active
                    CacheState status = ci.getState();
                    // A QUEUED item starts downloading only if downloads are allowed, the item is
                    // downloadable and its source is not local. Starting a download does not set
                    // changed.
                    if (wifi && (status == CacheState.QUEUED)) {
                        if ((item.isDownloadable()) && !item.getSource().isLocal()) {
                            cs.download(item.getId(), false, false);
                        }
                    } else if ((status == CacheState.PLAYING) || (status == CacheState.STREAMING)) {
                        // Example: item A is STREAMING but the service now plays item B of the
                        // same playlist. A's isCurrent is false, so A becomes STOPPED and changed
                        // turns true.
                        if ((!isMyPlaylist) || (!isCurrent)) {
                            cs.setStatus(id, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }
                // Set current item status
                if (isMyPlaylist && isCurrent) {
                    if (us.isPlaying()) {
                        if (us.isStreaming()) {
                            cs.setStatus(id, CacheState.STREAMING);
                        } else {
                            cs.setStatus(id, CacheState.PLAYING);
                        }
                        changed = true;
                    } else if (us.isPaused()) {
                        cs.setStatus(id, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // Audio service is not connected
            int cnt = p.size();
            for (int i = 0; i < cnt; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = p.getItem(i);
                if (item == null) {
                    continue;
                }
                String id = item.getId();
                if (cs.hasItem(id)) {
                    CacheItem ci = cs.getItem(id);
                    if (ci.isCached()) {
                        boolean allow = (network) &&
                            player.isCached(id);
                        if (!allow) {
                            cs.setCached(id, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground returns a Boolean on every path, so the cast and the unboxing hold.
        Boolean changed = (Boolean)result;
        if (!isCancelled() && changed.booleanValue()) {
            // The adapter is cast to BaseAdapter so that notifyDataSetChanged can redraw the rows
            // with the new cache flags and states.
            BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Not final and not set in this class. It must be assigned before the task executes, or the
     * first field read in doInBackground throws NullPointerException.
     */
    Audio95424 player;

}
