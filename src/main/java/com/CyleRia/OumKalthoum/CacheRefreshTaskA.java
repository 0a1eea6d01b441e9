/*
 * Background task that walks the Audio95412 screen's playlist and reconciles each track's entry in
 * the audio cache service with the network state and the player service, returning Boolean true
 * when any entry changed. doInBackground reads screen.playlist, audioCacheService and
 * audioService; onPostExecute, on the UI thread, redraws the list adapter only when the result is
 * true and the task was not cancelled. Cached flags are cleared unless NetworkState.isAvailable
 * and screen.isCached both hold, queued tracks start downloading when downloads are allowed, and
 * play status follows the service's current track. The screen field must be assigned before
 * execute is called.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Runs cache status updates in background. */
final class CacheRefreshTaskA extends AsyncTask {
    /**
     * Must be assigned before execute; doInBackground dereferences it at once and onPostExecute
     * uses it for the adapter.
     */
    Audio95412 screen;
    
    @Override
    protected final Object doInBackground(Object[] args) {
        boolean changed = false;
        
        // Null-safe check coordinator state
        Audio95412 coordinator = screen;
        // Without a playlist or a cache service nothing can be reconciled, so the task reports no
        // change and onPostExecute leaves the list alone.
        if (coordinator.playlist == null || coordinator.audioCacheService == null) {
            if (coordinator.playlist != null) {
                AudioCacheService service = coordinator.audioCacheService;
            }
            return new Boolean(false);
        }
        
        // Network and service state are sampled once before the loop, so a change during the walk
        // is only seen on the next run.
        boolean isOnline = NetworkState.isAvailable();
        boolean allowMobile = NetworkState.isDownloadAllowed();
        boolean hasService = coordinator.audioService != null;
        CacheState previousState;
        
        AudioItem currentTrack = null;
        boolean isCurrentPlaylist = false;
        
        // Remember the current track if playback comes from this playlist
        if (hasService) {
            isCurrentPlaylist = coordinator.playlist.isSameAs(coordinator.audioService.getPlaylist());
            if (isCurrentPlaylist) {
                currentTrack = coordinator.audioService.getCurrentItem();
            } else {
                // An empty item stands in for the current track so that isSameItem below is false
                // for every track of a different playlist.
                currentTrack = AudioItem.empty();
            }
        }
        
        // Without a player service only the cache flags are refreshed
        if (!hasService) {
            int trackCount = coordinator.playlist.size();
            for (int i = 0; i < trackCount && !isCancelled(); i++) {
                AudioItem currentItem = coordinator.playlist.getItem(i);
                // A null entry is skipped rather than ending the walk.
                if (currentItem == null) {
                    continue;
                }
                
                String trackId = currentItem.getId();
                // Only ids the cache service already holds are touched; other tracks are left as
                // they are.
                if (coordinator.audioCacheService.hasItem(trackId)) {
                    CacheItem ci = coordinator.audioCacheService.getItem(trackId);
                    if (ci.isCached()) {
                        boolean shouldRetain = false;
                        // Offline, no cached item is retained; online, only items isCached
                        // reports are kept flagged as cached.
                        if (isOnline) {
                            shouldRetain = coordinator.isCached(trackId);
                        }
                        if (!shouldRetain) {
                            coordinator.audioCacheService.setCached(trackId, false);
                            changed = true;
                        }
                    }
                }
            }
            return new Boolean(changed);
        }
        
        // Main cache refresh loop
        int playlistSize = coordinator.playlist.size();
        // The loop also stops when the task is cancelled, and the result then covers only the
        // tracks already visited.
        for (int i = 0; i < playlistSize && !isCancelled(); i++) {
            AudioItem item = coordinator.playlist.getItem(i);
            if (item == null) {
                continue;
            }
            
            String itemId = item.getId();
            
            // Computed once per track and used both to stop stale PLAYING or STREAMING entries and
            // to set the live status of the current track below.
            boolean isSameTrack = item.isSameItem(currentTrack);
            
            // Refresh the cache flag of items already known to the cache
            if (coordinator.audioCacheService.hasItem(itemId)) {
                CacheItem ci = coordinator.audioCacheService.getItem(itemId);
                if (ci.isCached()) {
                    boolean shouldRetain = false;
                    if (isOnline) {
                        shouldRetain = coordinator.isCached(itemId);
                    }
                    if (!shouldRetain) {
                        coordinator.audioCacheService.setCached(itemId, false);
                        changed = true;
                    }
                }
                // The state picks exactly one of the two branches below, so a QUEUED item may
                // start downloading but is never stopped in the same pass.
                previousState = ci.getState();
                
                // Start caching queued items
                if (allowMobile && previousState == CacheState.QUEUED) {
                    if (item.isDownloadable()) {
                        // A download starts only for downloadable tracks that isCached does not
                        // report, and it does not set changed, so starting one alone does not
                        // redraw the list.
                        if (!coordinator.isCached(item.getId())) {
                            coordinator.audioCacheService.download(item.getId(), false, false);
                        }
                    }
                }
                // Mark items that are no longer playing as stopped
                else if (previousState == CacheState.PLAYING || previousState == CacheState.STREAMING) {
                    // Example: the service is on track 3 of this playlist and track 5 is still
                    // PLAYING; track 5 gets STOPPED while track 3 is left for the sync step.
                    if (!isCurrentPlaylist || !isSameTrack) {
                        coordinator.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                        changed = true;
                    }
                }
            }
            
            // Sync currently playing item
            if (isCurrentPlaylist && isSameTrack) {
                // Playing wins over paused; when the service is neither playing nor paused the
                // current track's status is left unchanged.
                if (coordinator.audioService.isPlaying()) {
                    if (coordinator.audioService.isStreaming()) {
                        coordinator.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                        changed = true;
                    } else {
                        coordinator.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                        changed = true;
                    }
                } else if (coordinator.audioService.isPaused()) {
                    coordinator.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                    changed = true;
                }
            }
        }
        
        return new Boolean(changed);
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        Boolean hasChanged = (Boolean) result;
        // A cancelled task or a run with no change skips the redraw; every path of doInBackground
        // returns a Boolean, so the cast holds.
        if (!isCancelled() && hasChanged.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) screen.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Nothing needs undoing on cancel; the list is simply not redrawn.
     */
    @Override
    protected final void onCancelled() {
    }
}
