/*
 * AsyncTask that walks player.playlist on a background thread and reconciles each item's entry in
 * the cache service. Offline or rejected cached flags are cleared. Queued downloads start when
 * downloads are allowed. Stale PLAYING or STREAMING states become STOPPED, and the item the audio
 * service is on gets its live state. The Boolean result says whether any flag or status was
 * written, and onPostExecute uses it to refresh the list adapter on the UI thread.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskAlt2 extends AsyncTask{
    @Override
    protected final Object doInBackground(Object params[]){
    	
        // A missing playlist or cache service ends the pass at once with false, so no adapter
        // refresh follows.
        Playlist playlist = player.playlist;
        AudioCacheService cacheService = player.cacheService;
        boolean changed = false;
        if(playlist == null || cacheService == null)
            return Boolean.valueOf(changed);
        // Both network queries run once per pass, so a change in connectivity during the loop is
        // only seen on the next run.
        boolean network = NetworkState.isAvailable();
        boolean wifi = NetworkState.isDownloadAllowed();
        if(player.audioService != null){
            AudioService service = player.audioService;
            Playlist servicePlaylist = service.getPlaylist();
            boolean isMyPlaylist = playlist.isSameAs(servicePlaylist);
            
            // current is AudioItem.empty() when the service holds another playlist. isMyPlaylist
            // being false is what then keeps every item out of the current-status block below.
            AudioItem current;
            if(isMyPlaylist)
                current = service.getCurrentItem();
            else
                current = AudioItem.empty();
            int count = playlist.size();
            int i = 0;
            // The loop exits on reaching count or on cancellation. i++ sits at the bottom, so null
            // items still advance. Example: count 3 with item 1 null handles items 0 and 2, then
            // breaks at i == 3.
            do{
                if(i >= count || isCancelled())
                    break;
                AudioItem item = playlist.getItem(i);
                if(item != null){
                    String id = item.getId();
                    boolean isCurrent = item.isSameItem(current);
                    
                    if(cacheService.hasItem(id)){
                        CacheItem cacheItem = cacheService.getItem(id);
                        if(cacheItem.isCached()){
                            // Offline always clears the cached flag. Online, isCached decides.
                            boolean allow = network;
                            if(network)
                                allow = Audio95428.isCached(player, id);
                            if(!allow){
                            	cacheService.setCached(id, false);
                                changed = true;
                            }
                        }
                        CacheState status = cacheItem.getState();
                        // Only QUEUED items with downloads allowed reach the download call, and
                        // only if they are downloadable and not from a local source. Starting a
                        // download leaves changed as it was.
                        if(wifi && status == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getSource().isLocal()){
                                cacheService.download(item.getId(), false, false);
                            }
                        } else
                        if(status == CacheState.PLAYING || status == CacheState.STREAMING)
                            if(!isMyPlaylist || !isCurrent){
                            	// Any item still marked as sounding is stopped unless it is the
                            	// current item of the service's own playlist.
                            	cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                    }
                    // The playing, streaming and paused checks read player.audioService again on
                    // each item instead of the local service. If the service is neither playing
                    // nor paused, the status stays as it was.
                    if(isMyPlaylist && isCurrent)
                        if(player.audioService.isPlaying()){
                            if(player.audioService.isStreaming()){
                                cacheService.setStatus(id, CacheState.STREAMING);
                                changed = true;
                            } else{
                                cacheService.setStatus(id, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if(player.audioService.isPaused()){
                            cacheService.setStatus(id, CacheState.PAUSED);
                            changed = true;
                        }
                }
                // Advancing here, after the item is handled, is what moves the loop on. Without
                // it, the bounds check at the top would never end the loop.
                i++;
            } while(true);
        } else{
            // Service not connected: only the cached-flag check runs, and statuses are left alone
            // because there is no playback state to compare with.
            int i = 0;
            int count = playlist.size();
            do{
                if(i >= count || isCancelled())
                    break;
                AudioItem item = playlist.getItem(i);
                if(item != null){
                    String id = item.getId();
                    if(cacheService.hasItem(id)){
                        CacheItem cacheItem = cacheService.getItem(id);
                        if(cacheItem.isCached()){
                            boolean allow = network;
                            if(network)
                                allow = Audio95428.isCached(player, id);
                            if(!allow){
                            	cacheService.setCached(id, false);
                                changed = true;
                            }
                        }
                    }
                }
                i++;
            } while(true);
        }
        // true means at least one setCached or setStatus call was made in either branch.
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled(){
    }

    @Override
    protected final void onPostExecute(Object result){
        Boolean changed = (Boolean)result;
        // onPostExecute runs only for a task that was not cancelled, and the second check also
        // skips the refresh when nothing changed.
        if(!isCancelled() && changed.booleanValue()){
            BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be set before execute. It is read first thing on the background thread.
     */
    Audio95428 player;
}
