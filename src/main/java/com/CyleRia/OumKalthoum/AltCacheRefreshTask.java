package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Same sync pass as the other cache task, for this activity; true means the list must redraw.
 */
final class AltCacheRefreshTask extends AsyncTask {
    Audio94055 player;

    @Override
    protected final Object doInBackground(Object object[]) {
        boolean flag;
        // Without both a playlist and a cache service the result is false.
        if (player.playlist == null || player.cacheService == null) {
            if (player.playlist != null) {
                AudioCacheService service = player.cacheService;
            }
            flag = false;
        } else {
            boolean flag1 = NetworkState.isAvailable();
            boolean flag2 = NetworkState.isDownloadAllowed();
            if (player.audioService != null) {
                // The current item counts only if the service plays this same playlist.
                boolean flag3 = player.playlist.isSameAs(player.audioService.getPlaylist());
                AudioItem audioitem;
                if (flag3) {
                    audioitem = player.audioService.getCurrentItem();
                } else {
                    audioitem = AudioItem.empty();
                }
                int j = player.playlist.size();
                flag = false;
                // Cancelling stops the loop; later items keep their old state.
                for (int i = 0; i < j && !isCancelled(); i++) {
                    AudioItem audioitem1 = player.playlist.getItem(i);
                    if (audioitem1 != null) {
                        String s = audioitem1.getId();
                        boolean flag4 = audioitem1.isSameItem(audioitem);
                        if (player.cacheService.hasItem(s)) {
                            CacheItem cacheitem = player.cacheService.getItem(s);
                            // A cached flag is cleared unless Wi-Fi is up and the song is busy.
                            if (cacheitem.isCached() && !(flag1 && player.isCached(s))) {
                                player.cacheService.setCached(s, false);
                                flag = true;
                            }
                            CacheState state = cacheitem.getState();
                            // Queued remote, downloadable items start downloading only with a
                            // network.
                            if (flag2 && state == CacheState.QUEUED) {
                                if (audioitem1.isDownloadable() && !audioitem1.getSource().isLocal()) {
                                    player.cacheService.download(audioitem1.getId(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!flag3 || !flag4)) {
                                player.cacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // The current item's state follows the service: streaming, playing or
                        // paused.
                        if (flag3 && flag4) {
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.cacheService.setStatus(s, CacheState.STREAMING);
                                    flag = true;
                                } else {
                                    player.cacheService.setStatus(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else if (player.audioService.isPaused()) {
                                player.cacheService.setStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                        }
                    }
                }

            } else {
                // With no audio service, only cached flags are updated.
                int k = player.playlist.size();
                flag = false;
                for (int l = 0; l < k && !isCancelled(); l++) {
                    AudioItem audioitem2 = player.playlist.getItem(l);
                    if (audioitem2 != null) {
                        String s1 = audioitem2.getId();
                        if (player.cacheService.hasItem(s1) && player.cacheService.getItem(s1).isCached() && !(flag1 && player.isCached(s1))) {
                            player.cacheService.setCached(s1, false);
                            flag = true;
                        }
                    }
                }

            }
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean) obj;
        // Redraws only on a change and when not cancelled.
        if (!isCancelled() && boolean1.booleanValue() == true) {
            BaseAdapter baseadapter = (BaseAdapter) player.getListAdapter();
            if (baseadapter != null) {
                baseadapter.notifyDataSetChanged();
            }
        }
    }
}
