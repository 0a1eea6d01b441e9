/*
 * A background service that loads, expands and saves one playlist on its worker thread. It reports
 * each outcome as a broadcast and keeps the working playlist in a static field that other code
 * reads and replaces through static accessors. onHandleIntent runs LOAD, EXPAND and SAVE intents
 * one at a time. LOAD reads a stored file unless it is older than an allowed age, EXPAND builds a
 * playlist from string-array resources, and SAVE writes the current playlist to a file. Each step
 * records a PlaylistStatus in a field and in shared preferences, so the static checks can read it
 * from any context. A CANCEL intent is caught in onStartCommand on the main thread and flags the
 * running store or expander.
 */
package com.CyleRia.OumKalthoum;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95494_PlaylistManager extends IntentService {
	
	/**
	 * Set when an expansion starts; onStartCommand and onDestroy read it on the main thread while
	 * the worker uses it, so it is volatile.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Replaced for each load and save; the main thread may set its state to CANCELLED while the
	 * worker is inside load or save.
	 */
	private volatile PlaylistStore playlistFile;
	
	/**
	 * Set only by a CANCEL intent; LOAD checks it after loading and EXPAND checks it both before
	 * and after expanding.
	 */
	private volatile boolean cancelled;
	
	/**
	 * LOAD and EXPAND replace it on success, and SAVE writes whatever it holds at that moment.
	 */
	private static Playlist currentPlaylist;
	/**
	 * broadcastError and the NOT_LOADED broadcast send this field's name, so updateStatus must run
	 * before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio95494_PlaylistManager() 
	{
		super("Audio95494_PlaylistManager");
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) 
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns a playlist only when the file loads and is fresh; otherwise it returns null and
	 * leaves the reason in status, such as STALE, NOT_FOUND or ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) 
	{	
		Playlist playlist = null;
		
		boolean updatePlaylist = false;
		
		playlistFile = new PlaylistStore();
		
		if(playlistFile != null) 
		{
			try 
			{
				long fileLastModified, currentTimeMillisecs = System.currentTimeMillis();
				
				playlistFile.load(this, filename);
				
				// On a cancel, status is left as LOADING here; the caller checks the cancel flags
				// and reports the cancellation.
				if(playlistFile.isCancelled() || playlistFile.hasFailed()) { if(!playlistFile.isCancelled()) { updateStatus(PlaylistStatus.ERROR_LOADING); } }
				else
				{				
					fileLastModified = playlistFile.timestamp;
					
					// A non-positive maximum age means the stored playlist never goes stale.
					if(maxAgeMillisecs <= 0) 	{ updatePlaylist = false; }
					else 
					{
						// Example: with a maximum age of 86,400,000 ms and a file written two
						// hours ago, the age is 7,200,000, so the playlist is read and marked
						// FRESH. A timestamp in the future gives a negative age and counts as
						// stale.
						long playlistAge = currentTimeMillisecs - fileLastModified;
						
						if(playlistAge < 0 || playlistAge > maxAgeMillisecs) { updatePlaylist = true; }
					}
					
					// A stale file is not turned into a playlist, so the caller sends
					// PLAYLIST_NOT_LOADED with status STALE.
					if(updatePlaylist) { updateStatus(PlaylistStatus.STALE); }
					else 
					{
						// playlist is up-to-date;
						
						playlist = playlistFile.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				}				
			} 
			
			catch(FileNotFoundException exception) { updateStatus(PlaylistStatus.NOT_FOUND); } 
			catch(IOException exception) 
			{ 
				// Other I/O failures become ERROR_LOADING; FileNotFoundException, a subclass, is
				// caught first as NOT_FOUND.
				exception.printStackTrace(); 
				updateStatus(PlaylistStatus.ERROR_LOADING); 
			}
		}
		return playlist;		
	}
	
	/**
	 * A null playlist, a null or empty name, or an IOException leaves success false, which leads
	 * to ERROR_SAVING and an error broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) 
	{
		boolean success = false;
		
		Intent playlistSavedIntent;
		
		if(playlist != null && filename != null && !"".equals(filename)) 
		{			
			updateStatus(PlaylistStatus.SAVING);
			// Replacing the field means a later CANCEL or onDestroy acts on this save's store.
			playlistFile = new PlaylistStore(playlist);
			
            if (playlistFile != null) 
            {				
                try 
                {
                	playlistFile.save(this, filename);
                	updateStatus(PlaylistStatus.SAVED);                	
                	success = true;
                }
                
                catch (IOException e) { e.printStackTrace(); }                
            }
            else { return; }
		}
		
		if(success) 
        {
        	playlistSavedIntent = new Intent();
        	playlistSavedIntent.setAction("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	
        	playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	playlistSavedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        	sendBroadcast(playlistSavedIntent);
        }
        else 
        {
        	updateStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
        }	
	}
	
	/**
	 * Runs on the IntentService worker thread, one intent at a time; a null intent or an unknown
	 * action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent workIntent) 
	{
		String dataString, filename;
		
		Playlist playlist = null;		
		
		long maxAgeMillisecs;
		
		boolean saveOnExpansion = false;
        
        if (workIntent != null) 
        {
			dataString = workIntent.getAction();
			
			if("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.action.LOAD".equals(dataString)) 
			{
				updateStatus(PlaylistStatus.LOADING);
				
				filename = workIntent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				// A missing extra defaults to 86,400,000 ms, which is 24 hours; zero or less turns
				// the age check off.
				maxAgeMillisecs = workIntent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if(filename == null || "".equals(filename)) 
				{
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					
					return;
				}
				
				playlist = loadPlaylist(filename, maxAgeMillisecs);
				
				// A cancel takes priority over the result: even a loaded playlist is dropped and
				// CANCELLED_LOADING is broadcast.
				if(cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) 
				{
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
								
				if(playlist != null) 
				{					
					Intent playlistLoadedIntent = new Intent();
					playlistLoadedIntent.setAction("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_LOADED");
					
					playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					// Set before the broadcast, so a receiver calling getCurrentPlaylist already
					// sees the new playlist.
					currentPlaylist = playlist;
					
					playlistLoadedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
					
					
					sendBroadcast(playlistLoadedIntent);
				}
				else
				{
					Intent playlistNotLoadedIntent = new Intent();
					playlistNotLoadedIntent.setAction("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					
					playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					// The status name tells receivers why nothing loaded, for example STALE or
					// NOT_FOUND.
					playlistNotLoadedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
					playlistNotLoadedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
					
					sendBroadcast(playlistNotLoadedIntent);
				}
			}
			
			else if("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.action.EXPAND".equals(dataString)) 
			{
				updateStatus(PlaylistStatus.EXPANDING);
				
				String playlistID;
				
				Playlist sourcePlaylist = currentPlaylist;
				Playlist nextPlaylist;
				
				Resources resources;
				
				int fileIDsArrayRID, titlesArrayRID, descriptionsArrayRID, trackTypesArrayRID;
				String[] fileIDs, titles, descriptions, trackTypes;
				
				String fullPlaylistFileName;
				
				if(sourcePlaylist == null)
				{
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				// Kept here for the result broadcasts at the end of this branch.
				playlistID = sourcePlaylist.getId();
				
				// Each extra names a string-array resource, and the four arrays go to addTracks in
				// this order.
				fileIDsArrayRID = workIntent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
				titlesArrayRID = workIntent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
				descriptionsArrayRID = workIntent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				trackTypesArrayRID = workIntent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				
				// The file name for the 'full' playlist.
				fullPlaylistFileName = workIntent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				// The save flag is read for any name except the empty string, including null.
				if(!"".equals(fullPlaylistFileName)) 
				{
					saveOnExpansion = workIntent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				}
				
				// A cancel that arrived earlier broadcasts CANCELLED_EXPANDING at once and skips
				// the resource reads.
				if(cancelled) 
				{
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.getId());
					nextPlaylist = null;
				}
				else if(sourcePlaylist != null) 
				{									
					resources = getResources();
					if(resources != null) 
					{
						expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
						if(expander != null) 
						{
							fileIDs = resources.getStringArray(fileIDsArrayRID);
							titles = resources.getStringArray(titlesArrayRID);
							descriptions = resources.getStringArray(descriptionsArrayRID);
							trackTypes = resources.getStringArray(trackTypesArrayRID);
							
							nextPlaylist = expander.setDescription(sourcePlaylist.getDescription()).setPlayOrder(sourcePlaylist.getPlayOrder()).setRepeatMode(sourcePlaylist.getRepeatMode()).setCurrentTrack(sourcePlaylist.getCurrentItem()).addTracks(fileIDs, titles, descriptions, trackTypes).expand(); // initialize and expand
						}
						else { nextPlaylist = null; }
					}
					else { nextPlaylist = null; }
				}
				else { nextPlaylist = null; }
				
				// The expander's own cancel flag overrides any playlist it returned.
				if(expander != null && expander.isCancelled()) 
				{
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistID);
				}
				else if(nextPlaylist != null)
				{
					updateStatus(PlaylistStatus.EXPANDED);
					
					Intent playlistExpandedIntent = new Intent();
					playlistExpandedIntent.setAction("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					
					playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					// As with LOAD, the playlist is replaced before the broadcast, and the
					// optional save runs only after receivers have been told.
					currentPlaylist = nextPlaylist;
					playlistExpandedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", nextPlaylist.getId());
					sendBroadcast(playlistExpandedIntent);
					
					if(saveOnExpansion) { savePlaylist(nextPlaylist, fullPlaylistFileName); }
				}
				else if(!cancelled)
				{
					// Skipped when cancelled is set, because the early-cancel branch has already
					// broadcast CANCELLED_EXPANDING.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistID);
				}
			}
			
			else if("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.action.SAVE".equals(dataString)) 
			{
				updateStatus(PlaylistStatus.SAVING);
				
				filename = workIntent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			}
			
			else if("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.action.CANCEL".equals(dataString)) 
			{
				// Cancellation is handled in onStartCommand.
			}
		}		
	}
	
	/**
	 * commit writes synchronously, so readStatus in another component sees the new value once this
	 * returns.
	 */
	private void updateStatus(PlaylistStatus status)
	{
		this.status = status;
		
		SharedPreferences preferences;
		SharedPreferences.Editor preferencesEditor;
		
		preferences = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager", Activity.MODE_PRIVATE);
		if(preferences != null)
		{
			preferencesEditor = preferences.edit();
			
			if(preferencesEditor != null)
			{
				preferencesEditor.putString("STATUS", status.name());
				preferencesEditor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN until updateStatus has stored a value, and needs no service instance.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences;
		
		preferences = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager", Activity.MODE_PRIVATE);
		if(preferences != null)
		{
			if(preferences.contains("STATUS"))
			{
				status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}
	
	/**
	 * Relies on the stored status, which keeps the last value written even after the service
	 * stops.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		boolean expanding = false;
		PlaylistStatus status = readStatus(context);
		
		if(status == PlaylistStatus.EXPANDING)
		{
			expanding = true;
		}
		
		return expanding;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		boolean loadingOrExpanding = false;
		PlaylistStatus status = readStatus(context);
		
		if(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
		{
			loadingOrExpanding = true;
		}
		
		return loadingOrExpanding;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		boolean savingOrExpanding = false;
		PlaylistStatus status = readStatus(context);
		
		if(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
		{
			savingOrExpanding = true;
		}
		
		return savingOrExpanding;
	}
	
	/**
	 * Filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistID)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.ERROR");
		
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		errorIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		
		if(filename != null) { errorIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename); }
		if(playlistID != null) { errorIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistID); }
		
		sendBroadcast(errorIntent);		
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL reaches the running task at
	 * once; the queued CANCEL is then ignored by onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent workIntent, int flags, int startID) 
	{
		if(workIntent != null)
		{
			if("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.action.CANCEL".equals(workIntent.getAction())) 
			{				
				cancelled = true;
				
				if(playlistFile != null) { playlistFile.state = TaskState.CANCELLED; }
				
				if(expander != null) { expander.cancel(); }
				
				stopSelf();
			}
		}
		return super.onStartCommand(workIntent, flags, startID);
	}
	
	@Override
	public void onDestroy() 
	{
		// A store is marked cancelled only when the status is not SAVING and the store is still
		// loading or saving.
		if(status != PlaylistStatus.SAVING) 
		{ 
			if(playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving()))
			{
				playlistFile.state = TaskState.CANCELLED; 
			}
		} 
		
		if(expander != null && (expander.isRunning() || expander.isWaiting()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}
}
