package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Same reconciliation as CacheRefreshTask17: returns true if any cache flag or status changed, so
 * the list is redrawn only then.
 */
final class CacheRefreshTaskAlt2 extends AsyncTask{
    @Override
    protected final Object doInBackground(Object aobj[]){
    	
        Playlist playlist = player.playlist;
        AudioCacheService cacheService = player.cacheService;
        boolean flag = false;
        // With no playlist or no cache service the result is false and nothing is touched.
        if(playlist == null || cacheService == null)
            return Boolean.valueOf(flag);
        // Connectivity is sampled once per pass for a consistent result.
        boolean network = NetworkState.isAvailable();
        boolean wifi = NetworkState.isDownloadAllowed();
        if(player.audioService != null){
            AudioService service = player.audioService;
            Playlist playlist1 = service.getPlaylist();
            // An item can be current only if the service plays this same playlist. Otherwise the
            // empty item matches nothing.
            boolean isMyPlaylist = playlist.isSameAs(playlist1);
            
            AudioItem current;
            if(isMyPlaylist)
                current = service.getCurrentItem();
            else
                current = AudioItem.empty();
            int count = playlist.size();
            int i = 0;
            do{
                // The loop ends at the playlist end or on cancellation. Changes made earlier in
                // the pass remain.
                if(i >= count || isCancelled())
                    break;
                AudioItem item = playlist.getItem(i);
                if(item != null){
                    String s = item.getId();
                    boolean isCurrent = item.isSameItem(current);
                    
                    if(cacheService.hasItem(s)){
                        CacheItem citem = cacheService.getItem(s);
                        if(citem.isCached()){
                            // Offline always clears the cached flag. Online, isCached decides.
                            boolean allow = network;
                            if(network)
                                allow = Audio95428.isCached(player, s);
                            if(!allow){
                            	cacheService.setCached(s, false);
                                flag = true;
                            }
                        }
                        CacheState status = citem.getState();
                        // Queued, cacheable, non-local items download only on wifi.
                        if(wifi && status == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getSource().isLocal()){
                                cacheService.download(item.getId(), false, false);
                            }
                        } else
                        if(status == CacheState.PLAYING || status == CacheState.STREAMING)
                            if(!isMyPlaylist || !isCurrent){
                            	cacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                    }
                    // Applies even with no cache entry, and marks a change on every pass while
                    // playing or paused.
                    if(isMyPlaylist && isCurrent)
                        if(player.audioService.isPlaying()){
                            if(player.audioService.isStreaming()){
                                cacheService.setStatus(s, CacheState.STREAMING);
                                flag = true;
                            } else{
                                cacheService.setStatus(s, CacheState.PLAYING);
                                flag = true;
                            }
                        } else
                        if(player.audioService.isPaused()){
                            cacheService.setStatus(s, CacheState.PAUSED);
                            flag = true;
                        }
                }
                i++;
            } while(true);
        } else{
            // Without the playback service, only cached flags are checked.
            int i = 0;
            int j = playlist.size();
            do{
                if(i >= j || isCancelled())
                    break;
                AudioItem audioitem2 = playlist.getItem(i);
                if(audioitem2 != null){
                    String s = audioitem2.getId();
                    if(cacheService.hasItem(s)){
                        CacheItem cacheItem = cacheService.getItem(s);
                        if(cacheItem.isCached()){
                            boolean flag1 = network;
                            if(network)
                                flag1 = Audio95428.isCached(player, s);
                            if(!flag1){
                            	cacheService.setCached(s, false);
                                flag = true;
                            }
                        }
                    }
                }
                i++;
            } while(true);
        }
        return Boolean.valueOf(flag);
    }

    @Override
    protected final void onCancelled(){
    }

    @Override
    protected final void onPostExecute(Object obj){
        Boolean flag = (Boolean)obj;
        // The adapter is refreshed only for a finished pass that changed something. The adapter
        // may be null.
        if(!isCancelled() && flag.booleanValue()){
            BaseAdapter baseadapter = (BaseAdapter)player.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Audio95428 player;
}
