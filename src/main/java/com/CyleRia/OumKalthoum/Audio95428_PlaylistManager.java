/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time. LOAD reads a
 * stored playlist through PlaylistStore and checks its age, EXPAND builds a new playlist from
 * string-array resources through PlaylistExpander, and SAVE writes the current playlist back. Each
 * result or failure is reported by broadcast, and each phase goes through setStatus, which also
 * persists the status so the static helpers can read it from any ContextWrapper. A loaded or
 * expanded playlist is put in the static currentPlaylist before its broadcast, so a receiver can
 * fetch it with getCurrentPlaylist. CANCEL is caught in onStartCommand on the main thread, which
 * marks the running store and expander as cancelled while the worker is busy.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95428_PlaylistManager extends IntentService
{
// ======================================================================================================
//
//    Construction
//
// ======================================================================================================    
    public Audio95428_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Audio95428_PlaylistManager");
    }

// ======================================================================================================
//
//    Interface
//
//    Events
//
// ======================================================================================================    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A null intent is ignored, and so is an action that matches none of the branches below.
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                // Load the playlist synchronously from the given filename
                final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // Without the extra, the limit is one day (86,400,000 ms). A value of zero or less
                // turns off the stale check in loadPlaylist.
                long maxAgeMilliseconds = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

                // A null or empty filename gives ERROR_LOADING. A null filename is left out of the
                // error broadcast, while an empty one is sent as "".
                if ((filename != null) && !"".equals(filename))
                {
                    // loadPlaylist returns null for a stale, missing, failed or cancelled load.
                    // The check below looks at the service flag and at the store's and expander's
                    // own state, so a cancel that arrives during the load wins over any playlist
                    // that came back.
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

                    // If operation has NOT been cancelled
                    if (!cancelled &&
                        ((storage == null) || !storage.isCancelled()) &&
                        ((expander == null) || !expander.isCancelled()))
                    {
                        if (playlist == null)
                        {
                            // The status extra carries whatever loadPlaylist set (STALE, NOT_FOUND
                            // or ERROR_LOADING), so a receiver can tell why nothing loaded. It can
                            // also be FRESH when the store returned no playlist.
                            Intent playlistNotLoadedIntent = new Intent();
                            playlistNotLoadedIntent.setAction("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            playlistNotLoadedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                            playlistNotLoadedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(playlistNotLoadedIntent);
                        }
                        else
                        {
                            if (playlist != null)
                            {
                                Intent playlistLoadedIntent = new Intent();
                                playlistLoadedIntent.setAction("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Set before the broadcast, so a receiver that calls
                                // getCurrentPlaylist sees the new playlist.
                                setCurrentPlaylist(playlist);

                                playlistLoadedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(playlistLoadedIntent);
                            }
                        }
                    }
                    // Operation has been cancelled
                    else
                    {
                        // The status must be set before broadcastError, because the error
                        // broadcast copies the current status.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else
                {
                    // ---------------------------------------------------------------
                    // Invalid filename, possibly extra wasn't in intent
                    // ---------------------------------------------------------------
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // Expansion works on the playlist left by an earlier load or expand. Without one,
                // the error broadcast carries neither a filename nor a playlist id.
                Playlist currentPlaylist = getCurrentPlaylist();

                if (currentPlaylist != null)
                {
                    final String playlistIdString = currentPlaylist.getId();
                    // A missing id extra leaves 0. That names no resource, so getStringArray would
                    // throw Resources.NotFoundException.
                    final int filesResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String saveFilename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                    // Only an empty filename turns saving off here. A null filename still reads
                    // the flag, and savePlaylist then rejects the name with ERROR_SAVING.
                    final boolean saveAfterExpanding = ("".equals(saveFilename) ? false : intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    if (!cancelled)
                    {
                        if (currentPlaylist != null) 
                        {
                            Resources resources = getResources();
                            if (resources != null)
                            {
                                // The expander is kept in a field so onStartCommand and onDestroy
                                // can cancel it while expand runs.
                                expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                                if (expander != null)
                                {
                                    String[] paths = resources.getStringArray(filesResourceId);
                                    String[] titles = resources.getStringArray(titlesResourceId);
                                    String[] descriptions = resources.getStringArray(descResourceId);
                                    String[] types = resources.getStringArray(trackTypesResourceId);

                                    // The expanded playlist keeps the id, name, description,
                                    // repeat mode, play order and current track of the current one and
                                    // only replaces the tracks.
                                    playlist = expander.setDescription(currentPlaylist.getDescription()).
                                                        setRepeatMode(currentPlaylist.getRepeatMode()).
                                                        setPlayOrder(currentPlaylist.getPlayOrder()).
                                                        setCurrentTrack(currentPlaylist.getCurrentItem()).
                                                        addTracks(paths, titles, descriptions, types).
                                                        expand();
                                }
                            }
                        }
                    }
                    // If cancelled, report it
                    else
                    {
                        // The return skips the checks below. The cancelled flag is checked before
                        // any expander is built for this intent.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    }

                    // This check also runs after a finished expansion, so a cancel that reached
                    // the expander during the expansion wins over the expanded playlist.
                    if ((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistIdString);
                    }
                    else if (playlist != null)
                    {
                        // This status lasts only until the optional save below, which sets SAVING
                        // and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null)
                        {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set before the broadcast so receivers read the expanded playlist.
                            setCurrentPlaylist(playlist);

                            playlistExpandedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", ((Playlist)playlist).getId());
                            sendBroadcast(playlistExpandedIntent);
                        }

                        // If requested, save the playlist
                        if (saveAfterExpanding)
                        {
                            savePlaylist(playlist, saveFilename);
                        }
                    }
                    else
                    {
                        // No cancel and no playlist, for example because the resources were null,
                        // ends here with the playlist id of the old current playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistIdString);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.action.SAVE".equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                // A null current playlist or a missing filename makes savePlaylist report
                // ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.action.CANCEL".equals(action))
            {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
	    // Cancel any load or expansion still in progress
        if (status != PlaylistStatus.SAVING)
        {
            // Reached only when the last status isn't SAVING, so a running save is left to finish.
            // The store is cancelled by writing its state field directly.
            if ((storage != null) &&
                (storage.isLoading() || storage.isSaving()))
            {
                storage.state = TaskState.CANCELLED;
            }
        }
        
        // The expander is cancelled whatever the status, but only while it waits or runs.
        if ((expander != null) &&
            (expander.isWaiting() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     *
     * @param intent The value passed to {@link android.content.Context#startService(android.content.Intent)}.
     * @param flags Additional data about this start request.
     * @param startId A unique integer representing this specific request to start. Use with
     * {@link #stopSelfResult(int)}.
     *
     * @return The return value indicates what semantics the system should
     * use for the service's current started state. It may be one of the constants:
     * <p>{@link #START_CONTINUATION_MASK},
     * {@link #START_STICKY_COMPATIBILITY},
     * {@link #START_STICKY},
     * {@link #START_NOT_STICKY}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel takes
        // effect at once, even while the worker is busy with an earlier intent.
        if ((intent != null) && "com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;

            // **************************************************************
            // Cancel anything currently running.
            // **************************************************************
            if (storage != null)
            {
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null)
            {
                expander.cancel();
            }

            // stopSelf ends the service, and onDestroy then repeats the cancel checks.
            stopSelf();
        }

	    // The CANCEL intent is still queued by the base class, and onHandleIntent ignores it
	    // there.
	    return super.onStartCommand(intent,flags,startId);
    }
// ======================================================================================================






// ======================================================================================================
//
//    Implementation
//
//    Methods
//
// ======================================================================================================
    // <summary>
	// Load the playlist synchronously from the given filename
	// </summary>
	// <param name="filename">Filename of playlist to load</param>
	// <param name="ageMilliseconds">Maximum age in milliseconds
	// that playlist can be before it's considered "stale"</param>
	// <returns>The playlist, or if error occurs, null.</returns>
    private Playlist loadPlaylist(final String filename, final long ageMilliseconds)
    {
        // Each load gets a new store in the shared field, so a cancel reaches this load and not an
        // older one.
        Playlist playlist = null;

        storage = new PlaylistStore();
        if (storage != null)
        {
            try
            {
                // now is taken before the load, so the time the load takes doesn't count toward
                // the age.
                final long now = System.currentTimeMillis();

                // --------------------------------
                // Load data from playlist
                // --------------------------------
                storage.load(this, filename);

                // Only go on if loading was neither cancelled nor failed
                if (!storage.isCancelled() && !storage.hasFailed())
                {
                    // ********************************************************************
                    // Age of the loaded playlist
                    // ********************************************************************
                    final long age = now - storage.timestamp;

                    // With a limit of 5,000 and now = 10,000, a timestamp of 4,000 gives age
                    // 6,000, which is stale. A timestamp of 12,000 gives -2,000, also stale. A
                    // limit of 0 skips the check.
                    if ((ageMilliseconds > 0) && ((age < 0) || (age > ageMilliseconds)))
                    {
                        // ***********************
                        // This playlist is stale
                        // ***********************
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // -----------------------------------------------------------------------------
                        // Playlist info loaded.  Load the playlist.
                        // -----------------------------------------------------------------------------
                        playlist = storage.getPlaylist(this);
                        // FRESH is set even if getPlaylist returns null, and the caller then
                        // broadcasts PLAYLIST_NOT_LOADED.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (storage.hasFailed())
                {
                    // A cancelled but not failed store leaves the status at LOADING. The cancel
                    // check in onHandleIntent then sets CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }

            // -----------------------------------------
            // File not found: only the status is set
            // -----------------------------------------
            catch(FileNotFoundException ex)
            {
                // This handler must come before the IOException one, because FileNotFoundException
                // is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            // --------------------------------------------------------------
            // Errors are ignored, playlist is just not loaded (returned null)
            // --------------------------------------------------------------
            catch(IOException ex)
            {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

	static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Gives UNKNOWN when no status was stored. valueOf throws IllegalArgumentException if the
     * stored string isn't a PlaylistStatus name. Mode 0 is MODE_PRIVATE.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager", 0);
		if ((prefs != null) && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return status;
	}

    static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

    /**
     * Without a playlist or with a null or empty filename, this goes straight to ERROR_SAVING and
     * an error broadcast.
     */
    private void savePlaylist(Playlist playlist, final String filename)
	{
	    if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);

			// This replaces the shared store field, so onDestroy and a cancel act on this save.
			storage = new PlaylistStore(playlist);

			if (storage != null)
			{
				try
				{
					storage.save(this, filename);

					setStatus(PlaylistStatus.SAVED);

					Intent playlistSavedIntent = new Intent();

					playlistSavedIntent.setAction("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_SAVED");
					playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistSavedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);

					sendBroadcast(playlistSavedIntent);
					// The return skips the error path, which is reached only on bad input or an
					// I/O exception.
					return;
				}
				catch(FileNotFoundException ex)
				{
				    ex.printStackTrace();
				}
				catch(IOException ex)
				{
				    ex.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

    /**
     * Writes both the field and the shared preferences. commit writes before returning, so a
     * readStatus that follows sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;

		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager", 0);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString("STATUS", newStatus.name());
				prefsEditor.commit();
			}
		}
	}

    /**
     * Null arguments leave out their extras, and the status extra is always the current status.
     */
    private void broadcastError(final String filename, final String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			errorIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);

		if (playlistId != null)
			errorIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		sendBroadcast(errorIntent);
	}

	/**
	 * These checks read the persisted status, so they show the last status written and not a live
	 * task state.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus savedStatus = readStatus(context);

		return (savedStatus == PlaylistStatus.LOADING) ||
			(savedStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus savedStatus = readStatus(context);

		return (savedStatus == PlaylistStatus.SAVING) ||
			(savedStatus == PlaylistStatus.EXPANDING);
	}
// ======================================================================================================





// ======================================================================================================
//
//    Implementation
//
//    Members
//
// ======================================================================================================
    private volatile PlaylistStore storage;
    /**
     * The worker thread reads these fields and the main thread writes them in onStartCommand and
     * onDestroy. volatile makes those writes visible across the threads.
     */
    private volatile PlaylistExpander expander;

	/**
	 * Set by a CANCEL in onStartCommand. Only LOAD and EXPAND check it.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives this service instance and can be read through getCurrentPlaylist
     * after the service stops.
     */
    private static Playlist currentPlaylist;
// ======================================================================================================
}
