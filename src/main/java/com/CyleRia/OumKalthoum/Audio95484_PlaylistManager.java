/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * picking the task from the intent action. A load reads a stored playlist and judges it fresh or
 * stale by age. An expand builds a full playlist from the static current playlist plus
 * string-array resources, and a save writes the current playlist to a file. Results go out as
 * broadcasts, and the static current playlist carries loaded or expanded data between requests.
 * Each status is also written to shared preferences so static helpers can query it, and a CANCEL
 * action is seen at once on the main thread to flag the running task.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95484_PlaylistManager extends IntentService
{
	/**
	 * An <tt>IntentService</tt> that can be used to save, load and expand
	 * playlists.
	 */

	private static Playlist currentPlaylist = null;

	/**
	 * Written on the worker thread in onHandleIntent and read on the main thread by onStartCommand
	 * and onDestroy, which is why these fields are volatile.
	 */
	private volatile PlaylistStore store = null;
	private volatile PlaylistExpander expander = null;
	private volatile boolean cancelled = false;

	/**
	 * Holds the value last persisted by setStatus; broadcastError reads it for its STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio95484_PlaylistManager()
	{
		super("Audio95484_PlaylistManager");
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
	 * Reads the status persisted by setStatus from the same preferences file, so callers can ask
	 * without a service instance. UNKNOWN is returned when no STATUS key exists; a stored string
	 * that is not a PlaylistStatus name would make valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus loadStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager", 0);
		
		if (prefs != null && prefs.contains("STATUS"))
			status = (PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())));
		
		return status;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = loadStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = loadStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = loadStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish when the service is destroyed; otherwise a running
		// load or save is marked cancelled, and a waiting or running expansion is cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			if (store != null && (store.isLoading() || store.isSaving()))
				store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isWaiting() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// IntentService queues each intent for onHandleIntent, but this method runs on the main
		// thread right away, so a CANCEL can flag the task still running on the worker thread. The
		// CANCEL intent is still passed to super and later reaches onHandleIntent.
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				if (store != null) store.state = TaskState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		/**
		 * The loading process is interrupted by a CANCEL action intent, which
		 * sets the store's state to cancelled.
		 */

		Playlist playlist = null;

		store = new PlaylistStore();
		if (store != null)
		{
			try
			{
				// The time is taken before loading so the time spent reading the file does not add
				// to the age.
				final long currentTime = System.currentTimeMillis();
				store.load(this, filename);

				// A cancelled load sets no status here; onHandleIntent detects the cancellation
				// and sets CANCELLED_LOADING.
				if (!store.isCancelled() && !store.hasFailed())
				{
					long age = currentTime - store.timestamp;
					// A max age of zero or less turns the check off, and a timestamp in the future
					// (negative age) counts as stale. Example: with the default 86400000 ms and a
					// file stamped 90000000 ms ago, the age exceeds the limit, the status becomes
					// STALE and null is returned, so the caller broadcasts PLAYLIST_NOT_LOADED.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
						setStatus(PlaylistStatus.STALE);
					else
					{
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (store.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException e)
			{
				// A missing file yields NOT_FOUND rather than ERROR_LOADING, so the STATUS extra
				// of PLAYLIST_NOT_LOADED tells the two apart.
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

	private void savePlaylist(Playlist playlist, String filename)
	{
		/**
		 * The saving process is interrupted by a CANCEL action intent, which
		 * sets the store's state to cancelled.
		 */

		boolean saved = false;

		// A null playlist, or a null or empty filename, skips the write and falls through to the
		// ERROR_SAVING report below.
		if (playlist != null)
		{
			if (filename != null && !"".equals(filename))
			{
				setStatus(PlaylistStatus.SAVING);

				store = new PlaylistStore(playlist);
				if (store == null) return;

				try
				{
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					Intent savedIntent = new Intent();
					savedIntent.setAction("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.broadcast.PLAYLIST_SAVED");
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(savedIntent);

					saved = true;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					saved = false;
				}
			}
		}

		// Reached after a failed write or a rejected argument; the error broadcast carries the
		// filename, which may be null.
		if (!saved)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the field first, then writes the name with commit, which writes synchronously, so a
	 * loadStatus call right after sees the new value. The preferences file name must match the one
	 * loadStatus reads.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager", 0);
		if (prefs != null)
		{
			SharedPreferences.Editor e = prefs.edit();
			if (e != null)
			{
				e.putString("STATUS", status.name());
				e.commit();
			}
		}
	}

	/**
	 * The STATUS extra comes from the status field, so callers must set the status before calling
	 * this. Null filename or id values are left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) errorIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) errorIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(errorIntent);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Intent resultBroadcastIntent = null;

		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				// The max age defaults to 86400000 ms, one day, when the intent gives none.
				long maxAgeMillisecs = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (filename != null && !"".equals(filename))
				{
					// Try to load playlist from file
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// Checked after loading so that a CANCEL arriving mid-load overrides any
					// result.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						// Broadcast result
						resultBroadcastIntent = new Intent();
						resultBroadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.broadcast.PLAYLIST_LOADED");
						resultBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist goes into the static field before broadcasting, since the
						// broadcast carries only the filename, not the playlist.
						setCurrentPlaylist(playlist);
						resultBroadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);						
						sendBroadcast(resultBroadcastIntent);
					}
					else
					{
						// Broadcast result
						resultBroadcastIntent = new Intent();
						resultBroadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						resultBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS tells why nothing was returned: STALE, NOT_FOUND or
						// ERROR_LOADING.
						resultBroadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
						resultBroadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(resultBroadcastIntent);
					}							
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}

			else if ("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion starts from whatever playlist an earlier load or expand left in the
				// static field.
				Playlist unexpandedPlaylist = getCurrentPlaylist();

				String playlistId = null;
				Playlist expandedPlaylist = null;
				if (unexpandedPlaylist != null)
				{
					playlistId = unexpandedPlaylist.getId();
					
					// Get playlist data resource ids from the intent
					int filesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
					// A missing filename gives null, which passes the empty-string test; a
					// requested save then reaches savePlaylist with null and reports ERROR_SAVING.
					boolean saveAfterwards = !"".equals(filename) &&
											 intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					/**
					 * The expanding process is interrupted by a CANCEL action
					 * intent, which cancels the expander.
					 */

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
						return;
					}
					else if (unexpandedPlaylist != null)
					{
						/* Get a Resources object from which to load the
						 * playlist data.
						 */
						Resources res = getResources();
						if (res != null)
						{
							expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
							if (expander != null)
							{
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								expandedPlaylist = expander
										.setDescription(unexpandedPlaylist.getDescription())
										.setRepeatMode(unexpandedPlaylist.getRepeatMode())
										.setCurrentTrack(unexpandedPlaylist.getCurrentItem())
										.setPlayOrder(unexpandedPlaylist.getPlayOrder())
										.addTracks(files, titles, descriptions, trackTypes)
										.expand();
							}
						}
					}

					// Cancellation is tested before the result, so a cancelled expansion reports
					// CANCELLED_EXPANDING even if expand returned a playlist.
					if ((expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						// Broadcast result
						resultBroadcastIntent = new Intent();
						resultBroadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						resultBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(expandedPlaylist);
						resultBroadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
						// The EXPANDED broadcast goes out before the optional save, so receivers
						// are told without waiting for the file write.
						sendBroadcast(resultBroadcastIntent);

						// Save on request, without cancellation option
						if (saveAfterwards) savePlaylist(expandedPlaylist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}						

				}
				else
				{
					// There was no current playlist, so playlistId is still null and the error
					// broadcast has no PLAYLIST_ID extra.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}

			else if ("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				// Saves whatever the static field holds; if it is null, savePlaylist reports
				// ERROR_SAVING.
				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, filename);
			}

			else if ("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.action.CANCEL".equals(action))
			{
				// The cancel work was done in onStartCommand; this queued copy needs nothing more.
				return;
			}

		}

	}
}
