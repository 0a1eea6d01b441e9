/*
 * Runs playlist load, expand and save requests one after another on a worker thread, and reports
 * each outcome to the rest of the app through broadcasts. A load reads a stored playlist and
 * rejects it if older than the requested age; when a load fails, callers can ask for an expand,
 * which rebuilds the playlist from string-array resources; either result may then be saved. The
 * finished playlist is handed over through a static field that receivers read with
 * getCurrentPlaylist after the broadcast arrives. Progress is tracked in an instance field and
 * also persisted to shared preferences, so the static status checks work without a service
 * instance.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio94040_PlaylistManager extends IntentService {
    
    /**
     * Hand-off point between the worker thread and readers of getCurrentPlaylist; it is assigned
     * before the matching broadcast is sent so receivers see the new playlist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * In-memory copy of the last status passed to setStatus; broadcastError reports it and
     * onDestroy checks it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by a CANCEL request and read on the worker thread between steps.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each load or save, so cancellation and onDestroy act on the most recent storage
     * task.
     */
    private volatile PlaylistStore storage;
    private volatile PlaylistExpander expander;

    public Audio94040_PlaylistManager() {
        super("Audio94040_PlaylistManager");
    }
    
    static Playlist getCurrentPlaylist(){ return currentPlaylist; }
    
    static boolean isExpanding(final ContextWrapper context) { return (getStatus(context) == PlaylistStatus.EXPANDING); }
    static boolean isLoadingOrExpanding(final ContextWrapper context) { 
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING); 
    }
    static boolean isSavingOrExpanding(final ContextWrapper context) { 
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING); 
    }  
    /**
     * Reads the status persisted by setStatus, which stores the enum's name() so valueOf turns it
     * back into the constant; with no stored value the result is UNKNOWN.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus rtnVal = PlaylistStatus.UNKNOWN;   
        // Mode 0 is MODE_PRIVATE; this name must match the one used in setStatus.
        final SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager", 0);
        if (prefs != null && prefs.contains("STATUS")) {
            final String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            rtnVal = PlaylistStatus.valueOf(statusStr);  
        }
        return rtnVal;
    } 
    static void setCurrentPlaylist (final Playlist playlist) { 
        Audio94040_PlaylistManager.currentPlaylist = playlist;
    }
        
    @Override
    public void onCreate() {
        // Called when the service is instantiated before any intents come in
        super.onCreate();
    }
    
    /**
     * Runs on the main thread as soon as an intent is delivered, unlike onHandleIntent, so a
     * cancel can reach a load or expand already running on the worker thread.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Cancel requests are handled here, before the queued intents are processed
        if (intent != null) {
            final String action = intent.getAction();
            
            if ("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                // Marks the running storage task as cancelled so its own checks and the checks
                // after loadPlaylist see it.
                if (storage != null) { storage.state = TaskState.CANCELLED; }
                if (expander != null) { expander.cancel(); }
                stopSelf();
            } 
        }
        // The intent still goes to the superclass, which queues it; onHandleIntent then ignores
        // CANCEL.
        return super.onStartCommand(intent, flags, startId); 
    }
        
    @Override
    protected void onHandleIntent(final Intent intent) {
        // Called asynchronously (and sequentially) for each request queued to the service.
        if (intent != null) {
            final String action = intent.getAction();   // Each service request is associated with an 'action'
            
            if ("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.action.LOAD".equals(action)) {    
                setStatus(PlaylistStatus.LOADING);    
                
                final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // The default maximum age is 24 * 3,600,000 = 86,400,000 ms, that is one day.
                final long maxAgeMS = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", (24 * 3600000));
                Playlist loadedPlaylist = null;

                // A missing or empty filename goes straight to an error broadcast that carries no
                // FILENAME extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);    
                } else {
                    loadedPlaylist = loadPlaylist(filename, maxAgeMS);     // Attempt to load the playlist from file
                    // Cancellation is checked after loading because onStartCommand can cancel
                    // during storage.load on the other thread; a cancelled load is reported as an
                    // error even if a playlist came back.
                    if (cancelled || 
                        (storage != null && storage.isCancelled()) || 
                        (expander != null && expander.isCancelled())) {   // Ensure user hasn't cancelled the load operation 
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);    
                    } else if (loadedPlaylist != null && loadedPlaylist != null) { 
                        final Intent broadcast = new Intent();
                        broadcast.setAction("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_LOADED"); 
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        currentPlaylist = loadedPlaylist;
                        
                        broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                        
                        sendBroadcast(broadcast);           // Broadcast the 'playlist loaded' message
                    } else {
                        final Intent broadcast = new Intent();
                        broadcast.setAction("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); 
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status explains the failure to the receiver, for example STALE,
                        // NOT_FOUND or ERROR_LOADING as set inside loadPlaylist.
                        broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);           // Broadcast the 'playlist not loaded' message      
                    }
                }                    
            }
            
            else if ("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);    
                boolean save = false;
                
                // Expansion works on whatever playlist the last load or expand left in the static
                // field; with none, the request ends as ERROR_EXPANDING with no playlist ID.
                Playlist unExpanded = currentPlaylist;
                Playlist expanded = null;
                String playlistID = null;
                
                if (unExpanded != null) {
                    playlistID = unExpanded.getId();
                    // A resource ID extra that is missing stays 0, and getStringArray rejects 0
                    // with Resources.NotFoundException.
                    final int filesResID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                    // Saving after expansion needs both the SAVE_AFTER_EXPANDING flag and a
                    // filename that is not empty.
                    save = (!"".equals(filename) && intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unExpanded.getId());    
                        return;
                    } else if (unExpanded != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(unExpanded.getId(), unExpanded.getName());
                            if (expander != null) {
                                final String[] filesStrArr = resources.getStringArray(filesResID);
                                final String[] titlesStrArr = resources.getStringArray(titlesResID);
                                final String[] descriptionsStrArr = resources.getStringArray(descriptionsResID);
                                final String[] trackTypesStrArr = resources.getStringArray(trackTypesResID);
                                // Source, repeat mode, play order and current item are copied from
                                // the unexpanded playlist before the resource tracks are added, so
                                // the expanded playlist keeps its playback settings.
                                expanded = expander.withSource(unExpanded.getSource())
                                                   .setRepeatMode(unExpanded.getRepeatMode())
                                                   .setPlayOrder(unExpanded.getPlayOrder())
                                                   .setCurrentTrack(unExpanded.getCurrentItem())
                                                   .addTracks(filesStrArr, titlesStrArr, descriptionsStrArr, trackTypesStrArr)
                                                   .expand();
                            }
                        }
                    } 
                    // Checked again after expand() returns, because a cancel from onStartCommand
                    // can arrive while expansion runs.
                    if ((expander != null && expander.isCancelled())) {   // Ensure user hasn't cancelled the expansion operation 
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);    
                    } else if (expanded != null) {  
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null){
                            final Intent broadcast = new Intent();
                            broadcast.setAction("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); 
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                      
                            currentPlaylist = expanded;
                            
                            broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            sendBroadcast(broadcast);           // Broadcast the 'playlist expanded' message  
                        }
                        // Saving happens after the expanded broadcast, so listeners get the
                        // playlist without waiting for the file write.
                        if (save) { 
                            savePlaylist(expanded, filename); 
                        } 
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);    
                        broadcastError(null, playlistID);    
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } 
            }
            
            else if ("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // savePlaylist handles a null playlist or filename itself by setting ERROR_SAVING
                // and broadcasting an error.
                savePlaylist(playlist, filename);
            }
                               
            else if ("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.action.CANCEL".equals(action)) {
                // Already handled in onStartCommand
            }
        }       
    }
           
    /**
     * Returns the stored playlist only when the load succeeded, was not cancelled and is fresh
     * enough; every other path returns null and leaves the reason in the status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMS) {
        Playlist rtnVal = null;
        
        storage = new PlaylistStore();
        if (storage != null) {
        	try {
        		// The time is read before loading, so the load's own duration does not add to the
        		// file's age.
        		final long currentTime = System.currentTimeMillis();
        		storage.load(this, filename);
        		if (!storage.isCancelled() && !storage.hasFailed()) {
        			long fileAge = currentTime - storage.timestamp;
	        		// A maxAgeMS of 0 or less turns the age check off. A future timestamp gives a
	        		// negative age and also counts as stale; for example, a file 90,000,000 ms old
	        		// with the one-day default is STALE and null is returned.
	        		if (maxAgeMS > 0 && (fileAge < 0 || fileAge > maxAgeMS)) {
	        			setStatus(PlaylistStatus.STALE);
	        		} else {
	            		rtnVal = storage.getPlaylist(this);
	            		setStatus(PlaylistStatus.FRESH);
	        		}
        		} else if (storage.hasFailed()) {
        			setStatus(PlaylistStatus.ERROR_LOADING);
        		}
        	} catch (FileNotFoundException e) {
        		setStatus(PlaylistStatus.NOT_FOUND);
        	} catch (IOException e) {
        		e.printStackTrace();
        		setStatus(PlaylistStatus.ERROR_LOADING);
        	}
        }
        return rtnVal;
    }
    
    /**
     * Status is SAVING while writing, so onDestroy leaves the write alone; success broadcasts
     * PLAYLIST_SAVED and returns early, and both bad arguments and an IOException fall through to
     * the error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {  
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStore(playlist);
            if (storage == null) {
                return;
            }
            try {
                storage.save(this, filename);
        
                setStatus(PlaylistStatus.SAVED);
                final Intent broadcast = new Intent();
                broadcast.setAction("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_SAVED"); 
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcast);          // Broadcast the 'playlist saved' message  
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } 
        
        // Invalid arguments or the save failed, so handle as an error
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);    
    }
         
    /**
     * The field is set first so a broadcastError right after reports this status; commit writes
     * synchronously, so getStatus sees the value as soon as this returns.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;   
        final SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager", 0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }        
    }
    
    /**
     * Only the extras that are not null are added, so receivers must allow either FILENAME or
     * PLAYLIST_ID to be absent.
     */
    private void broadcastError(final String filename, final String playlistID){
        final Intent broadcast = new Intent();
        broadcast.setAction("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.ERROR"); 
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);  
        }
        if (playlistID != null) {
            broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistID);  
        }
        sendBroadcast(broadcast);           // Broadcast the 'error' message 
    }
        
    /**
     * A storage task that is loading or saving is cancelled unless the status is SAVING, so an
     * unfinished write is left to complete; a waiting or running expansion is always cancelled.
     */
    @Override
    public void onDestroy() {
        // Called when the service is destroyed; cancel any unfinished work here
        if (status != PlaylistStatus.SAVING) { 
            if (storage != null && (storage.isLoading() || storage.isSaving())) {
                storage.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isWaiting() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }
}
