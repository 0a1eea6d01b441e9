package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task to update cache status
 */
final class CacheStatusTask extends AsyncTask {

    Audio95423 player;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean changed = (Boolean) obj;
        // Refreshes the list only when the background pass changed some cache state and the task
        // was not cancelled.
        if ((!isCancelled()) && changed) {
            BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or cache service the pass returns false and changes nothing.
        if ((player.playlist != null) && (player.cacheService != null)) {
            boolean useCache = NetworkState.a();
            boolean cacheOnWifi = NetworkState.b();
            if (player.audioService != null) {
                // The current item counts only when the service is playing this same playlist;
                // otherwise AudioItem.a() stands in.
                boolean serviceActive = player.playlist
                        .b(player.audioService.t());
                AudioItem currentItem = serviceActive ? player.audioService
                        .z() : AudioItem.a();
                int playlistSize = player.playlist.c();
                int i = 0;
                // Checks cancellation per item so a long playlist stops early.
                while ((i < playlistSize) && (!isCancelled())) {
                    AudioItem item = player.playlist.b(i);
                    if (item != null) {
                        String track = item.b();
                        boolean current = item.a(currentItem);
                        if (player.cacheService.b(track)) {
                            CacheItem trackCache = player.cacheService
                                    .a(track);
                            // Clears the flag unless caching is on and this track is the one
                            // playing.
                            if (trackCache.c()) {
                                if ((!useCache)
                                        || !Audio95423.isCurrentlyPlaying(player, track)) {
                                    player.cacheService.a(track, false);
                                    changed = true;
                                }
                            }
                            CacheState state = trackCache.b();
                            // With the cache-on-wifi setting, a QUEUED track is handled here and
                            // never downgraded to STOPPED.
                            if (cacheOnWifi && state == CacheState.QUEUED) {
                                if (item.l() && !item.e().b()) {
                                    player.cacheService.a(item.b(), false,
                                            false);
                                }
                            } else {
                                if ((state == CacheState.PLAYING)
                                        || (state == CacheState.STREAMING)) {
                                    // PLAYING or STREAMING on a track that is not current becomes
                                    // STOPPED.
                                    if ((!serviceActive) || (!current)) {
                                        player.cacheService.a(track,
                                                CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                        // Runs after the reset above so the current track always ends with its
                        // live state.
                        if (serviceActive && current) {
                            if (player.audioService.B()) {
                                // F() selects STREAMING over PLAYING for the playing track.
                                if (player.audioService.F()) {
                                    player.cacheService.a(track,
                                            CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    player.cacheService.a(track,
                                            CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (player.audioService.C()) {
                                player.cacheService.a(track,
                                        CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // With no audio service only the flag clearing runs, with the same condition as
                // above.
                int playlistSize = player.playlist.c();
                int i = 0;
                while ((i < playlistSize) && (!isCancelled())) {
                    AudioItem item = player.playlist.b(i);
                    if (item != null) {
                        String track = item.b();
                        if ((player.cacheService.b(track))
                                && (player.cacheService
                                .a(track).c())
                                && ((!useCache)
                                || !Audio95423
                                .isCurrentlyPlaying(player, track))) {
                            player.cacheService.a(track, false);
                            changed = true;
                        }
                    }
                    i++;
                }
            }
        }

        // Boxed because AsyncTask here is raw; onPostExecute casts it back to Boolean.
        return new Boolean(changed);
    }
}
