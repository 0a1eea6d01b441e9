/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome by broadcast. A load reads a stored playlist through a
 * PlaylistStore and rejects it if it is older than the requested age. An expand builds a new
 * playlist from the current one plus four string-array resources through a PlaylistExpander, and
 * can save the result afterwards. Results are handed over through the class-level current
 * playlist, which receivers read with getCurrentPlaylist() once the broadcast arrives. Each step
 * records a PlaylistStatus in a field and in shared preferences, so other components can query
 * progress through readStatus() and its helpers.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
@Name: 		PlaylistManager
@Type: 		IntentService
@Package:	com.CyleRia.OumKalthoum
@Desc:		Loads, expands and saves playlists
 */
public class Audio95479_PlaylistManager extends IntentService
{
	// Name of the worker thread:
	private static final String TAG = Audio95479_PlaylistManager.class.getSimpleName();
	// Actions:
	public static final String ACTION_LOAD		= "com.CyleRia.OumKalthoum.Audio95479.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE		= "com.CyleRia.OumKalthoum.Audio95479.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND	= "com.CyleRia.OumKalthoum.Audio95479.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL	= "com.CyleRia.OumKalthoum.Audio95479.PlaylistManager.action.CANCEL";	// cancels whatever task is running
	// Broadcasts:
	public static final String BROADCAST_ERROR			= "com.CyleRia.OumKalthoum.Audio95479.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED		= "com.CyleRia.OumKalthoum.Audio95479.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED	= "com.CyleRia.OumKalthoum.Audio95479.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED		= "com.CyleRia.OumKalthoum.Audio95479.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED			= "com.CyleRia.OumKalthoum.Audio95479.PlaylistManager.broadcast.PLAYLIST_SAVED";
	// Extras:
	public static final String EXTRA_STATUS							= "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID					= "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME						= "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
	/**
	 * Read as a long by the load action; a value of zero or less turns off the age check in
	 * loadPlaylist().
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS				= "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * This id and the next three are string-array resource ids read with getStringArray() by the
	 * expand action; a missing extra reads as 0.
	 */
	public static final String EXTRA_FILES_RES_ID					= "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID					= "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID			= "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID				= "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Ignored when the filename extra is the empty string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING			= "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// Fields:
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the store of the latest load or save, so onStartCommand() and onDestroy() can mark it
	 * CANCELLED from the main thread.
	 */
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Held at class level, so the result stays reachable through getCurrentPlaylist() for
	 * receivers and for later expand and save requests.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set only by a cancel request and never cleared here, so later load and expand requests
	 * handled by this instance also report cancellation.
	 */
	private volatile boolean cancelled;


	/**
	 * TAG becomes the name of the worker thread.
	 */
	public Audio95479_PlaylistManager()
	{
		// Call the super IntentService constructor with the name for the worker thread:
		super(TAG);
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
	}


	/**
	 * Runs on the main thread as each start request arrives, so a cancel takes effect while an
	 * earlier intent is still being handled on the worker.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (playlistFile != null)
					playlistFile.state = TaskState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				// stopSelf() leads to onDestroy(), which cancels the store and expander again if
				// they are still running.
				stopSelf();
			}
		}
		// The superclass queues every intent, cancels included, for onHandleIntent(), which does
		// nothing further with a cancel.
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))				// Load a playlist
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 86,400,000 ms is 24 × 60 × 60 × 1000, one day.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename))
				{
					// loadPlaylist() sets the status to FRESH, STALE, NOT_FOUND or ERROR_LOADING
					// as a side effect, and the not-loaded broadcast passes that status on.
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

					// The load counts as cancelled if the flag is set or either task object
					// reports it; the expander left from an earlier expand request is checked as
					// well.
					if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled()))
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								// Broadcast that the playlist has been loaded:
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Store the playlist for later retrieval:
								setCurrentPlaylist(playlist);
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								// setCurrentPlaylist() runs before the broadcast, so a receiver
								// calling getCurrentPlaylist() on PLAYLIST_LOADED gets this
								// playlist.
								sendBroadcast(broadcastIntent);
							}
						}
						else
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Example: a file saved two days ago gives an age of 172,800,000 ms
							// against the default 86,400,000, so receivers get "STALE" here.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else	// loading was cancelled
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))		// Expand the current playlist from the resource arrays
			{
				// Set the status for broadcast (on screen):
				setStatus(PlaylistStatus.EXPANDING);
				// This local copy hides the static field for the rest of the expand branch.
				Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist != null)
				{
					String historianId = currentPlaylist.getId();
					// Each of the four ids must name a string-array resource; the default 0 names
					// none.
					int appFileIdentifier = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int audioTitleIdentifier = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int audioDescriptionIdentifier = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int audioFileIdentifier = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename is not equal to "", so the flag is still read;
					// savePlaylist() then rejects the null name and reports ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist playlist = null;
					// The cancel flag is checked before any resources are read.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
					}
					else if (currentPlaylist != null)
					{
						Resources res = getResources();
						if (res != null)
						{
							// The expander takes the id and name of the current playlist. The
							// chain then copies its description, repeat mode, play order and
							// current item, appends tracks from the four arrays, and expand()
							// returns the new playlist or null.
							playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
							if (playlistExpander != null)
							{
								String[] appFileNames = res.getStringArray(appFileIdentifier);
								String[] audioTitles = res.getStringArray(audioTitleIdentifier);
								String[] audioDescs = res.getStringArray(audioDescriptionIdentifier);
								String[] audioFileNames = res.getStringArray(audioFileIdentifier);
								playlist =playlistExpander.setDescription(currentPlaylist.getDescription())
										.setRepeatMode(currentPlaylist.getRepeatMode())
										.setPlayOrder(currentPlaylist.getPlayOrder())
										.setCurrentTrack(currentPlaylist.getCurrentItem())
										.addTracks(appFileNames, audioTitles, audioDescs, audioFileNames)
										.expand();
							}
						}
					}
					// The status was set to EXPANDING at the top of this branch, so it can only be
					// CANCELLED_EXPANDING here through the cancel branch above.
					if (status == PlaylistStatus.CANCELLED_EXPANDING)
						;	// the cancellation has already been reported above
					else if (playlistExpander != null && playlistExpander.isCancelled())
					{
						// The expander was cancelled while expand() ran.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, historianId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null)
						{
							// Broadcast that the playlist has been expanded:
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Store the playlist for later retrieval:
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							// As with a load, the current playlist is replaced before the
							// broadcast is sent.
							sendBroadcast(broadcastIntent);
						}
						// The save runs on the same worker thread after the expanded broadcast and
						// sends its own SAVED or ERROR broadcast.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, historianId);
					}
				}
				else
				{
					// There is nothing to expand from until something has set the current
					// playlist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))	    // saves a playlist to a file
			{
				setStatus(PlaylistStatus.SAVING);
				// The current playlist is saved, not one carried in the intent; a null playlist or
				// filename ends in ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))	// cancels whatever task is running
			{
				;	// the cancellation itself is already done in onStartCommand()
			}
		}
	}


	// Reads and returns the stored playlist status:
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		// Reads the name that setStatus() stores under "STATUS", and gives UNKNOWN if it has never
		// been written.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95479.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}


	/**
	 * Returns true for SAVING and also for EXPANDING.
	 */
	static boolean isSaving(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}


	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}


	/**
	 * Returns true for LOADING and also for EXPANDING.
	 */
	static boolean isLoading(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}


	/**
	 * A running store task is left alone while the status is SAVING. An expander that is waiting
	 * or running is cancelled in every case.
	 */
	@Override
	public void onDestroy()
	{
		// Interrupt a running load task, unless a save is in progress:
		if (status != PlaylistStatus.SAVING && playlistFile != null)
		{
			if (playlistFile.isLoading() || playlistFile.isSaving())	// it is running
			{
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isWaiting() || playlistExpander.isRunning()))
			playlistExpander.cancel();	// this will interrupt it
		super.onDestroy();
	}


	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	static void setCurrentPlaylist(Playlist playlist) { Audio95479_PlaylistManager.currentPlaylist = playlist; }


	// Utility method to save a playlist to the application's data directory:
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, or a null or empty filename, skips the save and falls through to the
		// error report at the end.
		if (playlist != null && filename != null && !"".equals(filename))
		{
			// Set the status for broadcast (on screen):
			setStatus(PlaylistStatus.SAVING);
			// The new store replaces playlistFile, so a cancel or onDestroy() now reaches this
			// save.
			playlistFile = new PlaylistStore(playlist);
			if (playlistFile == null)
				return;
			try
			{
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcastIntent);
				// Returning here skips the error report below; an IOException falls through to it.
				return;
			}
			catch (IOException exc)
			{
				exc.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	// Utility method to load a playlist and return it, or null if it is missing, unreadable or older than maxAgeMillis:
	private Playlist loadPlaylist(String filename, long maxAgeMillis)	// called from onHandleIntent() when action == ACTION_LOAD
	{
		Playlist playlist = null;
		playlistFile = new PlaylistStore();
		if (playlistFile != null)
		{
			try
			{
				// The time is taken before the load, so time spent reading the file does not count
				// toward the playlist's age.
				long currentTimeMillis = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled load sets no status here, so it stays LOADING until onHandleIntent()
				// replaces it with CANCELLED_LOADING.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed())
				{
					// Example: with a max age of 86,400,000 and a file 3,600,000 ms old, the age
					// check passes and the status becomes FRESH. A timestamp ahead of the clock
					// gives a negative age, which is STALE unless the max age is zero or less.
					long ageMillis = currentTimeMillis - playlistFile.timestamp;
					// Only return the loaded playlist if it hasn't expired:
					if (maxAgeMillis <= 0 || ageMillis >= 0 && ageMillis <= maxAgeMillis)
					{
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if (!playlistFile.isCancelled())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException exc)
			{
				// FileNotFoundException is caught before IOException because it is a subclass of
				// it.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException exc)
			{
				exc.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}


	/**
	 * Every error broadcast carries the current status name. The filename and playlist id are
	 * added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(broadcastIntent);
	}


	/**
	 * The field serves this instance. The preference, written with commit() on the worker thread,
	 * serves readStatus() in other components.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95479.PlaylistManager", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
}
