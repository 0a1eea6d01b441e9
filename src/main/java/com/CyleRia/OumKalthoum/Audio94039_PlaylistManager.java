/*
 * Runs playlist work on an IntentService worker thread, one queued intent at a time: LOAD reads a
 * stored playlist and checks its age, EXPAND builds a full playlist from the current one plus four
 * string-array resources, and SAVE writes the current playlist to a file. The result is kept in
 * the static currentPlaylist and announced by broadcast, so receivers read it through
 * getCurrentPlaylist after the broadcast arrives. Each step goes through setStatus, which also
 * persists the status to shared preferences so the static is... helpers can query progress from
 * any context. CANCEL is handled in onStartCommand on the main thread, so it can reach the storage
 * or expander of a task already running.
 */
package com.CyleRia.OumKalthoum;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// Background service that loads, expands and saves playlists
public class Audio94039_PlaylistManager extends IntentService {

	/**
	 * Set only by CANCEL and never cleared, so it stays true for the rest of this service
	 * instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status;
	/**
	 * Kept in fields rather than locals so that onStartCommand and onDestroy, running on the main
	 * thread, can cancel the task in progress.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;
	private static Playlist currentPlaylist;


	/**
	 * Returns the stored playlist only when the load neither failed nor was cancelled and its age
	 * is within cacheDuration; otherwise returns null with the status set to STALE, NOT_FOUND or
	 * ERROR_LOADING. A cancelled load sets no status here, and the caller detects it. For example,
	 * with the default one-day limit of 86,400,000 ms, a timestamp 7,200,000 ms old is FRESH. A
	 * cacheDuration of 0 or less turns off the age check. A timestamp later than now gives a
	 * negative delta, which counts as STALE.
	 */
	private Playlist loadPlaylist(final String filename, final long cacheDuration) {
		Playlist pl = null;
		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// Taken before the load, so time spent reading the file does not count toward the
				// playlist's age.
				final long curtime = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.hasFailed()) {
					final long delta = curtime - storage.timestamp;
					if ((cacheDuration <= 0) || ((delta >= 0) && (delta <= cacheDuration))) {
						pl = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						// playlist too old
						setStatus(PlaylistStatus.STALE);
					}
				} else if (storage.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}

	/**
	 * Reads the persisted status, giving UNKNOWN when none was stored. valueOf throws
	 * IllegalArgumentException if the stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStoredStatus(final ContextWrapper ctx) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences sp = ctx.getSharedPreferences("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager", 0);
		if ((sp != null) && sp.contains("STATUS")) {
			result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Static, so the playlist is shared by this service and the activity receivers for as long as
	 * the process lives.
	 */
	static void setCurrentPlaylist(final Playlist pl) {
		currentPlaylist = pl;
	}

	public Audio94039_PlaylistManager() {
		super("Audio94039_PlaylistManager"); //$NON-NLS-1$
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Writes playlist to file
	 * @param pl Playlist to write out
	 * @param filename Name of file to save playlist to
	 */
	private void savePlaylist(final Playlist pl, final String filename) {
		boolean success = false;
		// A null playlist, a null filename or an empty filename skips the write and falls through
		// to the ERROR_SAVING path below.
		if ((pl != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStore(pl);
			if (storage != null) {
				try {
					storage.save(this, filename);
					success = true;
					setStatus(PlaylistStatus.SAVED);

					// broadcast the fact that everything's been saved
					final Intent i = new Intent();
					i.setAction("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.PLAYLIST_SAVED");	
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(i);
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		} 
		
		// Reached both on rejected input and on an IOException from save. Receivers get the ERROR
		// action with status ERROR_SAVING.
		if (!success) {
			// error
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

//	   Changes the current playlist status.
//	   @param aStatus  new status
	private void setStatus(final PlaylistStatus aStatus) {
		// commit writes synchronously, so a static helper that reads the status right after this
		// returns sees the new value.
		status = aStatus;
		// persist the status in shared prefs
		final SharedPreferences sp = getSharedPreferences("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager", 0);
		if (sp != null) {
			final SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("STATUS", aStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status as an extra, so setStatus must be called first; receivers switch on
	 * that status to tell which stage failed.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent i = new Intent();
		i.setAction("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.ERROR");	
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(i);
	}

	/**
	 * The static checks below read the persisted status, not the field, so a caller needs only a
	 * context and no reference to the service.
	 */
	static boolean isExpanding(final ContextWrapper ctx) {
		return readStoredStatus(ctx) == PlaylistStatus.EXPANDING; 
	}

	static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
		final PlaylistStatus sts = readStoredStatus(ctx);
		return (sts == PlaylistStatus.LOADING) || (sts == PlaylistStatus.EXPANDING); 
	}

	static boolean isSavingOrExpanding(final ContextWrapper ctx) {
		final PlaylistStatus sts = readStoredStatus(ctx);
		return (sts == PlaylistStatus.SAVING) || (sts == PlaylistStatus.EXPANDING); 
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// cancel any work still in progress
		if ((status != PlaylistStatus.SAVING) && (storage != null) && (storage.isLoading() || storage.isSaving())) { 
			storage.state = TaskState.CANCELLED;
		}
		if ((expander != null) && (expander.isWaiting() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override 
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.action.LOAD".equals(action)) {
				// attempt to load specified playlist
				String plFileName = null;
				setStatus(PlaylistStatus.LOADING);
				plFileName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				// With no MAX_AGE extra, a playlist older than one day counts as stale.
				final long maxAge = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", AlarmManager.INTERVAL_DAY);
				if ((plFileName != null) && !"".equals(plFileName)) { 
					final Playlist pl = loadPlaylist(plFileName, maxAge);

					// Cancellation is checked before the result, so a playlist that did load is
					// discarded if CANCEL arrived during the load.
					if (cancelled || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(plFileName, null);
					}
					else if (pl != null) {
						// success
						if (pl != null) {
							// loaded
							final Intent i = new Intent();
							i.setAction("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.PLAYLIST_LOADED");	
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast goes out, so a receiver calling
							// getCurrentPlaylist sees the new playlist.
							currentPlaylist = pl;
							i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", plFileName);
							sendBroadcast(i);
						}
					} else { 
						// playlist not loaded
						final Intent i = new Intent();
						i.setAction("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");	
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The status explains the failure to receivers, for example STALE when the
						// file was too old or NOT_FOUND when it was missing.
						i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
						i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", plFileName);
						sendBroadcast(i);
					}
				} else { 
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(plFileName, null);
				}
			}
			else if ("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist p = currentPlaylist;
				String plId = null;
				if (p != null) {
					plId = p.getId();
					// get several fields passed in here
					final int filesId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String plFileName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
					// A null filename still passes the empty check when the flag is set;
					// savePlaylist then rejects it and reports ERROR_SAVING.
					final boolean saveIt = !"".equals(plFileName) && intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false); 

					Playlist expandedPl = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.getId());
						return;
					} else if (p != null) {
						final Resources res = getResources();
						if (res != null) {
							// expand this playlist
							expander = new PlaylistExpander(p.getId(), p.getName());
							if (expander != null) {
								final String[] files = res.getStringArray(filesId);
								final String[] titles = res.getStringArray(titlesId);
								final String[] descs = res.getStringArray(descriptionsId);
								final String[] types = res.getStringArray(typesId);

								// Copies the current track, repeat mode, play order and
								// description from the source onto the new playlist, then adds the
								// resource tracks. A null result leads to ERROR_EXPANDING below.
								expandedPl = expander.setCurrentTrack(p.getCurrentItem()).setRepeatMode(p.getRepeatMode()).setPlayOrder(p.getPlayOrder())
										.setDescription(p.getDescription()).addTracks(files, titles, descs, types).expand();
							}
						}
					}

					// Checked before the result, so a cancelled expansion reports
					// CANCELLED_EXPANDING even when expand returned a playlist.
					if ((expander != null) && expander.isCancelled()) {
						// cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plId);
					}
					// success
					else if (expandedPl != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPl != null) {
							// expanded
							final Intent i = new Intent();
							i.setAction("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.PLAYLIST_EXPANDED");	
							i.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPl;
							i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", expandedPl.getId());
							sendBroadcast(i);
						}

						// Runs after the EXPANDED broadcast, so the status then moves to SAVING
						// and then to SAVED or ERROR_SAVING.
						if (saveIt) {
							// save playlist
							savePlaylist(expandedPl, plFileName);
						}
					} else { 
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, plId);
					}
				} else { 
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// No current playlist to expand, so the error carries neither a filename nor
					// an id.
					broadcastError((String)null, (String)null);
				}

			} else if ("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.action.SAVE".equals(action)) {
				// save the current playlist
				setStatus(PlaylistStatus.SAVING);
				// A null current playlist or filename makes savePlaylist report ERROR_SAVING.
				final Playlist pl = currentPlaylist;
				final String plFileName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				savePlaylist(pl, plFileName);
			} else if ("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.action.CANCEL".equals(action)) {
				// do nothing here.  onStartCommand handles it
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so CANCEL acts
			// at once instead of waiting behind the task in progress.
			if ("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// CANCEL is still queued by the superclass; onHandleIntent ignores it when it comes up.
		return super.onStartCommand(intent, flags, startId);
	}
}
