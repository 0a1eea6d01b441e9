/*
 * Runs load, expand and save requests for one playlist on the IntentService worker thread, one
 * intent at a time, and reports each outcome as a broadcast. A LOAD reads the on-disk cache
 * through PlaylistStore and rejects copies older than a maximum age. An EXPAND builds a full
 * playlist from four string-array resources with PlaylistExpander and can then save it; a SAVE
 * writes the current playlist back. The result is kept in the static currentPlaylist, which
 * receivers read after a broadcast, and each status set is also stored in SharedPreferences so the
 * static helpers can check progress without a service instance. A CANCEL is caught in
 * onStartCommand on the main thread, which flags the running store or expander and stops the
 * service.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * @desc A background service for loading, expanding and caching the Audio94051 playlist off of the UI thread. When done, an intent will be broadcast.
 *
 */
public class Audio94051_PlaylistManager extends IntentService
{	
	/**
	 * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
	 * worker thread; broadcastError and the PLAYLIST_NOT_LOADED broadcast copy its name into the
	 * STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL in onStartCommand and never cleared; LOAD and EXPAND check it to report
	 * a cancellation, SAVE does not.
	 */
	private volatile boolean cancelled;

	/**
	 * Static so it outlives the service instance, which IntentService stops once its queue is
	 * empty; receivers fetch it through getCurrentPlaylist after a LOADED or EXPANDED broadcast,
	 * and EXPAND and SAVE act on it.
	 */
	private static Playlist currentPlaylist; // the playlist most recently loaded or expanded
	
	/**
	 * Replaced by each load or save and kept in a field so onStartCommand and onDestroy can flag
	 * it as cancelled while it runs.
	 */
	private volatile PlaylistStore playlistCache; // holds the on-disk cache of the
														// playlist
	
	private volatile PlaylistExpander playlistExpander; // for expanding playlists
			
	public Audio94051_PlaylistManager() 
	{
		// IntentService uses this name for its worker thread.
		super("Audio94051_PlaylistManager");
		
	} // default constructor
	
	
	// @return the current playlist loaded in this service
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
		
	// @desc load the Audio94051 playlist from the file system cache, if it exists.
	// Returns null if the playlist is missing, stale, cancelled or could not be read.
	private Playlist loadPlaylist(String fileName, long maxAge_msecs)
	{
		Playlist retVal = null;
		playlistCache = new PlaylistStore();
		if (playlistCache != null)
		{
			try
			{
				// The time is sampled before the read, so the age below does not include time
				// spent loading.
				long now_msecs = System.currentTimeMillis();
				
				playlistCache.load(this, fileName);
				
				// A cancelled load returns null without touching status, leaving it at
				// LOADING; onHandleIntent then reports cancellation from the store's flag.
				// A failed load returns null with status ERROR_LOADING.
				if (playlistCache.isCancelled())
					return null;
				if (playlistCache.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}
				
				// The age is measured against the timestamp stored with the cache. With the
				// default maxAge of 86400000 (one day) and a file written 25 hours ago, the age is
				// 90000000, which exceeds the limit, so the status becomes STALE and null is
				// returned. A negative age, where the timestamp is later than now, is also stale,
				// and a maxAge of zero or less turns the check off.
				long playlistAge_msecs = now_msecs - playlistCache.timestamp;
				
				// determine if playlist is fresh or stale
				if (maxAge_msecs > 0L && (playlistAge_msecs < 0L || playlistAge_msecs > maxAge_msecs))
				{
					setStatus(PlaylistStatus.STALE);
				}
				else
				{
					// Only a fresh cache is turned into a Playlist; the caller treats null as not
					// loaded and reads the reason from status.
					retVal = playlistCache.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
			catch (FileNotFoundException fnfe)
			{
				// A missing cache file is reported as NOT_FOUND rather than ERROR_LOADING; this
				// catch must come before the IOException one because FileNotFoundException is its
				// subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return retVal;
	}

	/**
	 * Reads the status stored by setStatus, so it works from any context even when the service is
	 * not running, and gives UNKNOWN if nothing was stored yet. setStatus stores a constant's
	 * name(), which valueOf maps back to the same constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager", 0);
		if (settings != null && settings.contains("STATUS"))
			retVal = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return retVal;
	}
	
	/**
	 * Seeds the playlist that EXPAND and SAVE act on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audio94051_PlaylistManager.currentPlaylist = playlist;
	}

	// @desc write a playlist to the local file system.
	private void savePlaylist(Playlist playlist, String fileName)
	{
		// A null playlist or a null or empty file name skips the save and falls through to
		// ERROR_SAVING with an ERROR broadcast.
		if (playlist != null && fileName != null && !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);
			
			playlistCache = new PlaylistStore(playlist);
			if (playlistCache == null)
				return;
			try
			{
				playlistCache.save(this, fileName);
				// On success the PLAYLIST_SAVED broadcast carries the file name, and the return
				// skips the error path below.
				setStatus(PlaylistStatus.SAVED);
				
				Intent response = new Intent();
				response.setAction("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_SAVED");
				response.addCategory(Intent.CATEGORY_DEFAULT);
				response.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
				sendBroadcast(response); 
				return; 
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * Keeps the field and the stored preference in step; commit() writes to disk before returning,
	 * which is acceptable here because callers run on the worker thread.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences settings = this.getSharedPreferences("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager", 0);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra is taken from the current status, so callers set the failing status first;
	 * the file name and playlist id are attached only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId)
	{
		Intent response = new Intent();
		response.setAction("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.broadcast.ERROR");
		response.addCategory(Intent.CATEGORY_DEFAULT);
		response.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null)
			response.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
		if (playlistId != null)
			response.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(response); 
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	} 

	/**
	 * These helpers read the stored status through getStatus, so they need no running service
	 * instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	} // isLoadingOrExpanding
		
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	} // isSavingOrExpanding	
	
    @Override
    public void onCreate() 
    {
    	super.onCreate();
    } // onCreate
    
    @Override
    public void onDestroy() 
    {
    	// Runs on the main thread when the service stops; loadPlaylist sees a flagged store
    	// through isCancelled once load returns.
    	if (status != PlaylistStatus.SAVING && 
    			playlistCache != null && 
    				(playlistCache.isLoading() || playlistCache.isSaving()))
    	{
    		// a file save is not cancelled
    		playlistCache.state = TaskState.CANCELLED;
    	}
    	
    	if (playlistExpander != null &&
    			(playlistExpander.isWaiting() ||
    					playlistExpander.isRunning()))
    	{
    		playlistExpander.cancel();
    	}
    	
      	super.onDestroy();
    } // onDestroy
    
    @Override
    protected void onHandleIntent(Intent intent) 
    {
    	String action = null;
    	
        if (intent != null)
        {
            // Intents reach this method one after another on the worker thread; a null or unknown
            // action does nothing.
            action = intent.getAction();
    		if ("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.action.LOAD".equals(action))
            {
            	// LOADING is stored first, so isLoadingOrExpanding reports true for the whole
            	// read.
            	setStatus(PlaylistStatus.LOADING);
            	 
            	String fileName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
            	
            	// The maximum age allowed for a playlist to be used (in milliseconds).
            	// Defaults to one day if this value was not set.
            	long maxAge_msecs = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            	// A missing or empty file name goes straight to ERROR_LOADING, and broadcastError
            	// leaves out the FILENAME extra only when it is null.
            	if (fileName != null && !"".equals(fileName))
            	{
					Playlist playlist = loadPlaylist(fileName, maxAge_msecs);
					// Cancellation is checked before the result, so a playlist read just before a
					// CANCEL is dropped. The expander test can only match one left by an earlier
					// EXPAND on this instance, because LOAD never creates one.
					if (cancelled ||
							(playlistCache!= null && playlistCache.isCancelled()) ||
								(playlistExpander != null && playlistExpander.isCancelled()))
					{
						// service shutting down or was explicitly cancelled
				        setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent broadCastMsg = new Intent();
							broadCastMsg.setAction("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadCastMsg.addCategory(Intent.CATEGORY_DEFAULT);
				       		// The static field is set before the broadcast, so a receiver calling
				       		// getCurrentPlaylist gets the new playlist.
				       		Audio94051_PlaylistManager.currentPlaylist = playlist;
							broadCastMsg.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(broadCastMsg);
						}
					}
					else
					{
	        			// Reached when loadPlaylist returned null without a cancellation; the
	        			// STATUS extra then holds NOT_FOUND, STALE or ERROR_LOADING.
	        			Intent response = new Intent();
	        			response.setAction("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        			response.addCategory(Intent.CATEGORY_DEFAULT);
	        			response.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
	        			response.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
	        			sendBroadcast(response);
					}
            	}
            	else
            	{
	        		setStatus(PlaylistStatus.ERROR_LOADING);
	        		broadcastError(fileName, null);
            	}
            } // if load
    		else if ("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.action.EXPAND".equals(action)) 
            {
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	// EXPAND works on the playlist left by an earlier LOAD or by setCurrentPlaylist;
            	// without one it ends in ERROR_EXPANDING with an ERROR broadcast that names
            	// neither file nor playlist.
            	Playlist playlist = Audio94051_PlaylistManager.currentPlaylist;
            	if (playlist != null)
            	{
	            	// The id is kept because playlist may be set to null below, and the cancel and
	            	// error broadcasts still need it.
	            	String playlistId = playlist.getId();
					// Each ID defaults to 0; Resources.getStringArray throws
					// Resources.NotFoundException for an ID it cannot find, so callers must supply
					// all four.
					int filesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String fileName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
					
					// SAVE_AFTER_EXPANDING defaults to false, and an empty FILENAME turns the save
					// off even when it is set.
					boolean saveAfterExpanding = !"".equals(fileName) && 
												intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					if (cancelled) 
					{
						// service shutting down or was explicitly cancelled
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					else if (playlist != null) 
					{
						Resources resources = this.getResources();
						if (resources != null)
						{
							// Kept in the field so onStartCommand and onDestroy can cancel it
							// while expand() runs.
							playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (playlistExpander != null) 
							{
								String[] trackFileNames = resources.getStringArray(filesResId);
								String[] trackTitles = resources.getStringArray(titlesResId);
								String[] trackDescriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								// The builder copies the description, repeat mode, play order and
								// current item from the loaded playlist and adds the four arrays
								// of track data; expand() returns the playlist that replaces it.
								playlist = playlistExpander
										.setDescription(playlist.getDescription())
										.setRepeatMode(playlist.getRepeatMode())
										.setPlayOrder(playlist.getPlayOrder())
										.setCurrentTrack(playlist.getCurrentItem())
										.addTracks(trackFileNames, trackTitles,
											trackDescriptions, trackTypes).expand();
							}
							else
							{
								playlist = null;
							}
						} 
						else
						{
							playlist = null;
						}
					}

					// Checked after expand() returns because a CANCEL on the main thread can flag
					// the expander while it runs; a cancellation takes precedence over any result.
					if (playlistExpander != null && playlistExpander.isCancelled())
					{
				        // service shutting down or was explicitly cancelled
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
		        		setStatus(PlaylistStatus.EXPANDED);
						
						if (playlist != null)
						{
							Intent broadCastMsg = new Intent();
							broadCastMsg.setAction("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					        broadCastMsg.addCategory(Intent.CATEGORY_DEFAULT);
					        Audio94051_PlaylistManager.currentPlaylist = playlist;
					        broadCastMsg.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
					        sendBroadcast(broadCastMsg);
						}

						// The save runs after the EXPANDED broadcast and moves status on to SAVING
						// and then SAVED or ERROR_SAVING, with its own broadcast.
						if (saveAfterExpanding)
						{
							savePlaylist(playlist, fileName);
						}
					}
					else
					{
			        	// Reached when resources or the expander were unavailable or expand()
			        	// returned null.
			        	setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
            	}
            	else
	        	{
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
	        	}
            
            } // if expand
            else if ("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.action.SAVE".equals(action))
            {
            	// Writes whatever currentPlaylist holds; a null playlist or a missing file name
            	// ends in ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
            	savePlaylist(Audio94051_PlaylistManager.currentPlaylist, intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.action.CANCEL".equals(action))
            {
            	// do nothing - the cancellation is done in onStartCommand()
            } // if cancel
       }
    } // onHandleIntent()
        
	// used here to detect the cancel action when the service is already
    // started
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	// This runs on the main thread for each start request before the intent is queued, so a
    	// CANCEL takes effect at once instead of waiting behind the request it stops. The intent
    	// still goes on to super and later reaches onHandleIntent, which ignores it.
    	if (intent != null && "com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.action.CANCEL".equals(intent.getAction()))
    	{
    		cancelled = true;
    		if (playlistCache != null)
    			playlistCache.state = TaskState.CANCELLED;
    		if (playlistExpander != null)
    			playlistExpander.cancel();
    		// Stopping leads to onDestroy, which flags any running store or expander again.
    		stopSelf();
    	}
    	return super.onStartCommand(intent, flags, startId);
    } // onStartCommand()
    
} // Audio94051_PlaylistManager
