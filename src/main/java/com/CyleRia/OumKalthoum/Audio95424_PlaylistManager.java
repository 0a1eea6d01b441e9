/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * keeping the result in a static currentPlaylist that other components read through
 * getCurrentPlaylist. Each step writes its PlaylistStatus both to a field and to
 * SharedPreferences, so static helpers such as getStatus and isLoadingOrExpanding can query
 * progress from any context without a service instance. Outcomes are announced by broadcasts, and
 * error broadcasts carry the status set just before them. A CANCEL start is handled on the main
 * thread in onStartCommand, which flags the running store and expander so the worker reports a
 * cancelled result.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95424_PlaylistManager extends IntentService
{	
	/**
	 * Static, so it outlives a single service instance and is shared with the receivers that call
	 * getCurrentPlaylist; LOAD and EXPAND replace it only on success, before their broadcast is
	 * sent.
	 */
	private static Playlist currentPlaylist;
	/**
	 * volatile because onHandleIntent assigns store and expander on the worker thread while
	 * onStartCommand and onDestroy read them on the main thread.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Last status set here; broadcastError and the PLAYLIST_NOT_LOADED broadcast copy its name
	 * into the STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 
	/**
	 * Set only by a CANCEL start; once true, any later LOAD or EXPAND handled by this instance
	 * reports cancellation.
	 */
	private volatile boolean cancelled;

	public Audio95424_PlaylistManager()
	{
		super("Audio95424_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	// Returns the playlist that was loaded from file, or null if the file was not found, was not readable,
	// loading was cancelled or failed, or the saved playlist was older than maxAgeMillis.
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
		Playlist playlist = null;
		store = new PlaylistStore();
		if (store != null)
		{
			try
			{
				// Taken before the load, so time spent reading the file does not count toward the
				// playlist's age.
				long now = System.currentTimeMillis();
				
				store.load(this, filename);
				// A cancelled load returns null without changing status, leaving LOADING for the
				// LOAD handler to replace with CANCELLED_LOADING.
				if (store.isCancelled() || store.hasFailed())
				{
					if (store.hasFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}

				long ageMillis = now - store.timestamp;
				// A maxAgeMillis of zero or less disables the age check, and a negative age, from
				// a timestamp ahead of the clock, counts as stale. With the default 86400000 ms, a
				// playlist saved 25 hours ago gives an age of 90000000, so STALE is set and null
				// returned.
				if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis))
				{
					playlist = store.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
				else
					setStatus(PlaylistStatus.STALE);
			}
			catch (FileNotFoundException e)
			{
				// A missing file is not logged, unlike other IO errors, and yields NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
		  	    e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
        
        return playlist;
    }

	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
		SharedPreferences settings = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager", 0);
		if (settings != null
			&& settings.contains("STATUS"))
		{
			// valueOf needs the stored text to be a constant name, which setStatus provides by
			// writing name(); an absent key leaves UNKNOWN.
			status = PlaylistStatus.valueOf(settings.getString(
				"STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
    
    private void savePlaylist(Playlist playlist, String filename)
    {
    	// A null playlist, null filename or empty filename all fall through to ERROR_SAVING and an
    	// error broadcast.
    	if (playlist != null && filename != null && !"".equals(filename))
    	{
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store != null)
			{
				try
				{
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent broadcast = new Intent();
				  	broadcast.setAction("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.broadcast.PLAYLIST_SAVED");
				  	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				  	broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
				  	sendBroadcast(broadcast);
					// Returning here keeps a successful save from reaching the error path below.
					return;
				}
	    		catch (IOException e)
				{
	    	  	    e.printStackTrace();
				}
			}
    	}
    	
    	// Reached on invalid input or when save throws an IOException.
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status)
    {
    	this.status = status;
    	
    	SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager", 0);
    	if (settings != null)
    	{
    		SharedPreferences.Editor editor = settings.edit();
    		if (editor != null)
    		{
    			editor.putString("STATUS", status.name());
        		// commit writes synchronously on this thread, so getStatus sees the new value as
        		// soon as setStatus returns.
        		editor.commit();
    		}
    	}
    }

    private void broadcastError(String filename, String playlistID)
    {
		Intent broadcast = new Intent();
	  	broadcast.setAction("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.broadcast.ERROR");
	  	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	  	// Reads the field, so callers must call setStatus first, as each caller here does.
	  	broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
	  	if (filename != null)
	  		broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
	  	if (playlistID != null)
	  		broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistID);
	  	sendBroadcast(broadcast);
    }

    static boolean isExpanding(ContextWrapper context)
    {
    	return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
    	PlaylistStatus status = getStatus(context);
    	return status == PlaylistStatus.LOADING
			|| status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
    	PlaylistStatus status = getStatus(context);
    	return status == PlaylistStatus.SAVING
			|| status == PlaylistStatus.EXPANDING;
    }
    
	@Override
    public void onCreate()
    {    	
		super.onCreate();
    }

	@Override
    public void onDestroy()
    {
		// A store is flagged cancelled only while status is not SAVING; during SAVING it is left
		// as is.
		if (status != PlaylistStatus.SAVING
			&& store != null
			&& (store.isLoading() || store.isSaving()))
		{
			store.state = TaskState.CANCELLED;
		}
		if (expander != null
			&& (expander.isWaiting() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
    }
	
	@Override
    protected void onHandleIntent(Intent intent)
    {
		if (intent != null)
		{
		    String action = intent.getAction();
		    if ("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.action.LOAD".equals(action))
		    {
				// Set before the extras are read, so isLoadingOrExpanding reports true for the
				// whole request.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				// A missing max-age extra defaults to 86400000 ms, one day.
				long maxAgeMillis = intent.getLongExtra(
					"com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
					86400000L);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
			    	broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Any of the three cancel signals, set from onStartCommand during the load,
					// turns the result into CANCELLED_LOADING even if a playlist was read.
					if (!cancelled
						&& (store == null || !store.isCancelled())
						&& (expander == null || !expander.isCancelled()))
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								Intent broadcast = new Intent();
							  	broadcast.setAction("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.broadcast.PLAYLIST_LOADED");
							  	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							  	// Assigned before sending, so a receiver calling
							  	// getCurrentPlaylist sees the new playlist.
							  	currentPlaylist = playlist;
							  	broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
							  	sendBroadcast(broadcast);
							}
						}
						else
						{
							Intent broadcast = new Intent();
						  	broadcast.setAction("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						  	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						  	// Carries the status loadPlaylist left: STALE, NOT_FOUND or
						  	// ERROR_LOADING, which is also set if the store reported failure.
						  	broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
						  	broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
						  	sendBroadcast(broadcast);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
			        	broadcastError(filename, null);
					}
				}
		    }		
		    else if ("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.action.EXPAND".equals(action))
		    {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion starts from whatever LOAD or an earlier EXPAND left in
				// currentPlaylist.
				Playlist loadedPlaylist = currentPlaylist;
		    	
		    	if (loadedPlaylist != null)
		    	{
					String playlistID = loadedPlaylist.getId();
					int filesResID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
					// Only an empty filename disables saving here; a null filename with the flag
					// set still calls savePlaylist, which then reports ERROR_SAVING.
					boolean saveAfterExpanding = 
						!"".equals(filename) && intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
		    	
			    	Playlist expandedPlaylist = null;
			    	
			    	if (cancelled)
			    	{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.getId());
						return;
			    	}
			    	else if (loadedPlaylist != null)
					{
						Resources res = this.getResources();
						if (res != null)
						{
							expander = new PlaylistExpander(loadedPlaylist.getId(), loadedPlaylist.getName());
							if (expander != null)
							{
								String[] files = res.getStringArray(filesResID);
								String[] titles = res.getStringArray(titlesResID);
								String[] descriptions = res.getStringArray(descriptionsResID);
								String[] trackTypes = res.getStringArray(trackTypesResID);
								// The expander copies source, repeat mode, play order and current
								// item from the loaded playlist, then takes tracks from the four
								// resource arrays passed together.
								expandedPlaylist = expander.withSource(loadedPlaylist.getSource())
									.setRepeatMode(loadedPlaylist.getRepeatMode())
									.setPlayOrder(loadedPlaylist.getPlayOrder())
									.setCurrentTrack(loadedPlaylist.getCurrentItem())
									.addTracks(files, titles, descriptions, trackTypes)
									.expand();
							}
						}
					}
			    	
			    	// Cancellation is checked before the result, so a cancel during expand reports
			    	// CANCELLED_EXPANDING even if expand returned a playlist.
			    	if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
			    	else if (expandedPlaylist != null)
			    	{
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null)
						{
							Intent broadcast = new Intent();
						  	broadcast.setAction("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						  	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						  	currentPlaylist = expandedPlaylist;
						  	broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
						  	sendBroadcast(broadcast);
						}
						// Saving runs after the EXPANDED broadcast and moves status on to SAVING,
						// then SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
			    	}
			    	else
			    	{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
			    		broadcastError(null, playlistID);
			    	}
		    	}
		    	else
		    	{
					// With no loaded playlist, the error broadcast carries neither filename nor
					// playlist ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, null);
		    	}
		    }
		    else if ("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.action.SAVE".equals(action))
		    {
		    	setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
		    	// A null currentPlaylist makes savePlaylist report ERROR_SAVING.
		    	savePlaylist(currentPlaylist, filename);
		    }
		    else if ("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.action.CANCEL".equals(action))
		    {
		    	// Cancellation is handled in onStartCommand.
		    }
		}
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startID)
    {
		if (intent != null)
		{
			String action = intent.getAction();
			// onStartCommand runs on the main thread as each start arrives, before the intent is
			// queued, so CANCEL can flag a request that onHandleIntent is still working on.
			if ("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				if (store != null)
					store.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
		    	
				// Stops the service; its onDestroy then repeats the checks on any store or
				// expander still active.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startID);
	}
}
