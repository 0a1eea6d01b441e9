package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Service that can load, expand and save playlists.
 */
public class Audio95501_PlaylistManager extends IntentService
{
    /** The current playlist. */
    private static Playlist currentPlaylist;
    
    /** True if this service has been cancelled; false otherwise. */
    private volatile boolean cancelled;
    
    /** The playlist expander. */
    private volatile PlaylistExpander expander;
    
    /** The playlist store. */
    private volatile PlaylistStore playlistStore;
    
    /** The status of the playlist task. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /** Default constructor. */
    public Audio95501_PlaylistManager()
    {
        // Names the worker thread. IntentService handles queued intents one at a time on that
        // thread, in arrival order.
        super("Audio95501_PlaylistManager");
    }
    
    /**
     * Returns the current playlist.
     * @return The current playlist.
     */
    static Playlist getCurrentPlaylist()
    {
        // Static so receivers can read it after a broadcast. It is assigned before PLAYLIST_LOADED
        // or PLAYLIST_EXPANDED is sent.
        return currentPlaylist;
    }
    
    /**
     * Loads the playlist with the specified file name.
     * @param fileName The file name of the playlist. PRE: fileName != null
     * @param maxAgeMillis The maximum age of the cached playlist, in milliseconds.
     * @return The playlist.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis)
    {
        // Stays null for STALE, NOT_FOUND and ERROR_LOADING, and when the store reports cancelled
        // or failed. In those last two cases the status is left as it was.
        Playlist result = null;
        
        playlistStore = new PlaylistStore();
        if(playlistStore != null)
        {
            try
            {
                // The time is taken before the read, so time spent reading does not count toward
                // the playlist's age.
                long nowMillis = System.currentTimeMillis();
                playlistStore.load(this, fileName);
                if(!playlistStore.isCancelled() && !playlistStore.hasFailed())
                {
                    // check the timestamp
                    long diffMillis = nowMillis - playlistStore.timestamp;
                    // A maxAgeMillis of zero or less turns the age check off. A timestamp in the
                    // future (negative diff) counts as stale. Example: with max 86400000 and a
                    // timestamp saved 90000000 ms ago, diff > max gives STALE.
                    if(maxAgeMillis > 0 && (diffMillis < 0 || diffMillis > maxAgeMillis))
                    {
                        // the playlist is too old
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // load the playlist from the cache
                        result = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch(FileNotFoundException ex)
            {
                // A missing file gets its own status, so callers can tell "never cached" apart
                // from a read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }
    
    /**
     * Reads the status of the PlaylistManager.
     * @param contextWrapper The context wrapper. PRE: contextWrapper != null
     * @return The current status of the PlaylistManager.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        // UNKNOWN is returned when the preferences are unavailable or no status has been written
        // yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
            "com.CyleRia.OumKalthoum.Audio95501.PlaylistManager", Context.MODE_PRIVATE);
        
        if(sharedPreferences != null)
        {
            if(sharedPreferences.contains("STATUS"))
            {
                // valueOf throws IllegalArgumentException for a string that is not a constant
                // name. Only setStatus writes this key, and it always writes name().
                result = PlaylistStatus.valueOf(sharedPreferences.getString(
            		"STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }
    
    /**
     * Sets the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
    	currentPlaylist = playlist;
    }
    
    /**
     * Saves the specified playlist to the playlist store.
     * @param playlist The playlist to save. PRE: playlist != null
     * @param fileName The file name to save the playlist with. PRE: fileName != null
     */
    private void savePlaylist(Playlist playlist, String fileName)
    {
        boolean error = false;
        // A null or empty fileName skips the write and ends in ERROR_SAVING plus an error
        // broadcast. That broadcast omits the file name when it is null.
        if(playlist != null && fileName != null && !"".equals(fileName))
        {
            setStatus(PlaylistStatus.SAVING);
            
            // create a new PlaylistStore and store the playlist in it
            playlistStore = new PlaylistStore(playlist);
            if(playlistStore != null)
            {
                try
                {
                    playlistStore.save(this, fileName);
                    // SAVED is persisted before the broadcast, so receivers that call readStatus
                    // see the final state.
                    setStatus(PlaylistStatus.SAVED);
                    
                    // send "playlist saved" broadcast
                    Intent intent = new Intent();
                    intent.setAction("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(intent);
                }
                catch(IOException ex)
                {
                    ex.printStackTrace();
                    error = true;
                }
            }
        }
        else
        {
            error = true;
        }
        
        if(error)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }
    
    /**
     * Sets the current PlaylistStatus.
     * @param status The new status of the PlaylistManager. PRE: status != null
     */
    private void setStatus(PlaylistStatus status)
    {
        // The field feeds broadcastError. The preference copy feeds the static readStatus checks
        // in other components.
        this.status = status;
        
        // write status to shared prefs
        SharedPreferences sharedPreferences = getSharedPreferences(
            "com.CyleRia.OumKalthoum.Audio95501.PlaylistManager", Context.MODE_PRIVATE);
        
        if(sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null)
            {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so the new status is visible to readStatus once
                // this method returns.
                editor.commit();
            }
        }
    }
    
    /**
     * Broadcasts an error encountered by the PlaylistManager.
     * @param fileName The file name of the playlist, or null.
     * @param playlistId The id of the playlist, or null.
     */
    private void broadcastError(String fileName, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the status last set. Every caller sets an error or cancel status before calling
        // this.
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if(fileName != null)
        {
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
        }
        if(playlistId != null)
        {
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }
    
    /**
     * Determines if PlaylistManager is currently expanding a playlist.
     * @param contextWrapper The context wrapper. PRE: contextWrapper != null
     * @return True if PlaylistManager is currently expanding a playlist; false otherwise.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        // Reads the persisted status, so the answer reflects the last written value even when the
        // service is not running.
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Determines if PlaylistManager is currently loading or expanding a playlist.
     * @param contextWrapper The context wrapper. PRE: contextWrapper != null
     * @return True if PlaylistManager is currently loading or expanding a playlist; false otherwise.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Determines if PlaylistManager is currently saving or expanding a playlist.
     * @param contextWrapper The context wrapper. PRE: contextWrapper != null
     * @return True if PlaylistManager is currently saving or expanding a playlist; false otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
    
    @Override
    public void onDestroy()
    {
        // cancel the playlist store if present
        if(status != PlaylistStatus.SAVING && playlistStore != null)
        {
            if(playlistStore.isLoading() || playlistStore.isSaving())
            {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        
        // cancel the expander if present
        if(expander != null)
        {
            if(expander.isRunning() || expander.isWaiting())
            {
                expander.cancel();
            }
        }
        
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Returns early on a null intent, so nothing is handled and no status is written.
        if(intent == null)
        {
            return;
        }
        
        final String action = intent.getAction();
        if("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.action.LOAD".equals(action))
        {
            setStatus(PlaylistStatus.LOADING);
            
            // load the specified playlist
            String fileName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
            long maxAgeMillis = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
                86400000L);
            if(fileName != null && !"".equals(fileName))
            {
                Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                // cancelled and the task states are set from onStartCommand on the main thread.
                // The volatile fields make those writes visible here.
                if(!cancelled && (playlistStore == null || !playlistStore.isCancelled()) &&
                   (expander == null || !expander.isCancelled()))
                {
                    // the active playlist task has not been cancelled, and neither the store nor
                    // the expander has been cancelled
                    if(playlist != null)
                    {
                        if(playlist != null)
                        {
                            // playlist loaded successfully - fire a "playlist loaded" broadcast
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before sendBroadcast, so a receiver calling
                            // getCurrentPlaylist gets the new playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        // no playlist loaded - fire a "playlist not loaded" broadcast
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left behind: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the store failed without an exception.
                        broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(broadcastIntent);
                    }
                }
                else
                {
                    // the active playlist task was cancelled, or the store or the expander
                    // has been cancelled
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                }
            }
            else
            {
                // a null or empty playlist file name was specified
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
            }
        }
        else if("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.action.EXPAND".equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            
            // the playlist that will be expanded
            Playlist playlistToExpand = currentPlaylist;
            if(playlistToExpand != null)
            {
                String playlistId = playlistToExpand.getId();
                
                // get the resource ids
                int filesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String fileName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // Only an empty file name turns saving off. A null name still reaches
                // savePlaylist, which reports ERROR_SAVING.
                boolean saveAfterExpanding = ("".equals(fileName)) ? false :
                    intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                
                Playlist expandedPlaylist = null;
                if(!cancelled)
                {
                	if(playlistToExpand != null)
                	{
                		Resources res = getResources();
	                	if(res != null)
	                	{
	                		// instantiate the expander
	        	            expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
	        	            if(expander != null)
	        	            {
	        	                // get the string arrays
	        	                String[] files = res.getStringArray(filesResId);
	        	                String[] titles = res.getStringArray(titlesResId);
	        	                String[] descriptions = res.getStringArray(descriptionsResId);
	        	                String[] trackTypes = res.getStringArray(trackTypesResId);
	        	                
	        	                // expand the playlist with its description, modes and current track,
	        	                // adding the tracks from the string arrays
	        	                expandedPlaylist = expander.setDescription(playlistToExpand.getDescription())
	        	                    .setRepeatMode(playlistToExpand.getRepeatMode())
	        	                    .setPlayOrder(playlistToExpand.getPlayOrder())
	        	                    .setCurrentTrack(playlistToExpand.getCurrentItem())
	        	                    .addTracks(files, titles, descriptions, trackTypes).expand();
	        	            }
	                	}
                	}
                }
                else
                {
                	// the playlist task has been cancelled
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, playlistToExpand.getId());
                	return;
                }
                
                if(expander == null || !expander.isCancelled())
                {
                    // the expander task has not been cancelled
                    if(expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        
                        if(expandedPlaylist != null)
                        {
                        	// fire a "playlist expanded" broadcast
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        
                        // check if playlist should be saved after expanding
                        if(saveAfterExpanding)
                        {
                            // Runs after the EXPANDED broadcast, so the status moves EXPANDED,
                            // then SAVING, then SAVED or ERROR_SAVING.
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    }
                    else
                    {
                        // playlist couldn't be expanded
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // the expander task was cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else
            {
                // there is no playlist to expand
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        }
        else if("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.action.SAVE".equals(action))
        {
            // savePlaylist sets SAVING again for valid input, and overwrites it with ERROR_SAVING
            // for a null playlist or file name.
            setStatus(PlaylistStatus.SAVING);
            
            // save the current playlist
            Playlist playlist = currentPlaylist;
            String fileName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
            savePlaylist(playlist, fileName);
        }
        else if("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.action.CANCEL".equals(action))
        {
            // nothing to do here - cancellation is handled in onStartCommand()
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent != null)
        {
            String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued. This lets CANCEL
            // take effect while another intent is still being handled on the worker thread.
            if("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.action.CANCEL".equals(action))
            {
                // cancel the task, then stop self
                cancelled = true;
                
                if(playlistStore != null)
                {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if(expander != null)
                {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        
        // super queues the intent, so CANCEL also reaches onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
