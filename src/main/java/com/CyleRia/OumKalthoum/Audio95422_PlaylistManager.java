/*
 * Runs playlist load, expand and save requests one at a time on a background worker. Each outcome
 * is reported by broadcast and by a status string kept in private shared preferences. A LOAD reads
 * a saved playlist and rejects it when it is older than the allowed age. An EXPAND rebuilds the
 * shared current playlist from four string-array resources and can save the result, and a SAVE
 * writes the current playlist to a file. Results are handed over through a static field that is
 * set before the success broadcast, and a CANCEL is acted on in onStartCommand by flagging the
 * service and cancelling any store or expander at work.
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

public class Audio95422_PlaylistManager extends IntentService {

	/**
	 * Holds the last status set; broadcastError and the PLAYLIST_NOT_LOADED broadcast read it, so
	 * setStatus must run before those intents are built.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static so that receivers in the same process can read the playlist after a LOADED or
	 * EXPANDED broadcast; it is also the input of EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * These volatile fields are written by the worker thread and read or cancelled from
	 * onStartCommand and onDestroy on the main thread.
	 */
	private volatile PlaylistStore store = null;
	private volatile PlaylistExpander expander = null;
	/**
	 * Only ever set to true, by a CANCEL in onStartCommand, and never cleared, so later LOAD or
	 * EXPAND requests handled by the same instance also end as cancelled.
	 */
	private volatile boolean cancelled = false;
	
	public Audio95422_PlaylistManager() {
		super("Audio95422_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the persisted status so callers without a service instance can poll progress; returns
	 * UNKNOWN when nothing is stored, and valueOf throws IllegalArgumentException if the stored
	 * string is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context) {
		PlaylistStatus statusInPrefs = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.CyleRia.OumKalthoum.Audio95422.PlaylistManager", 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				statusInPrefs = PlaylistStatus.valueOf(
						prefs.getString(
								"STATUS", 
								PlaylistStatus.UNKNOWN.name())
						);
			}
		}
		return statusInPrefs;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStoredStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus statusInPrefs = getStoredStatus(context);
		return ((statusInPrefs == PlaylistStatus.LOADING) || 
				(statusInPrefs == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus statusInPrefs = getStoredStatus(context);
		return ((statusInPrefs == PlaylistStatus.SAVING) || 
				(statusInPrefs == PlaylistStatus.EXPANDING));
	}
	
	/**
	 * Returns the stored playlist only when it loaded and is fresh; otherwise returns null with
	 * status NOT_FOUND, STALE or ERROR_LOADING, or leaves the status as it was when the store was
	 * cancelled. A maxAge of zero or less turns the age check off.
	 */
	private Playlist loadPlaylist(String fname, long maxAge) {
		Playlist playlist = null;
		store = new PlaylistStore();
		
		if (store != null) {
			try {
				// Taken before loading, so the time spent loading does not count toward the age.
				long now = System.currentTimeMillis();
				store.load(this, fname);
				if (store.isCancelled() || store.hasFailed()) {
					if (store.hasFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}
				long savedAge = now - store.timestamp;
				// Example: with the default maxAge of 86400000 ms and a save made two days ago,
				// savedAge exceeds maxAge, so the status is STALE and null is returned; a
				// timestamp later than now gives a negative age and is also STALE.
				if ((maxAge > 0) && ((savedAge < 0) || 
						(savedAge > maxAge))) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = store.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} catch (FileNotFoundException fnfe) {
				// FileNotFoundException is a subclass of IOException, so this catch must stay
				// ahead of the general one for NOT_FOUND to be reported.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Needs a non-null playlist and a non-empty file name; on a rejected argument or an
	 * IOException the status becomes ERROR_SAVING and an error broadcast carries the file name,
	 * which may be null.
	 */
	private void savePlaylist(Playlist playlist, String fname) {
		boolean saved = false;
		if ((playlist != null) && (fname != null) && (!"".equals(fname))) {
			setStatus(PlaylistStatus.SAVING);
			
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.save(this, fname);
					// Set only after save returns without throwing, so the check at the end
					// catches both failure paths.
					saved = true;
					setStatus(PlaylistStatus.SAVED);

					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(
							"com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(
							Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(
							"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
							fname
							);
					sendBroadcast(broadcastIntent);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			} 
		}
			
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fname, null);
		} 
	}
	
	/**
	 * commit writes synchronously, so getStoredStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.OumKalthoum.Audio95422.PlaylistManager", 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(
						"STATUS", 
						status.name()
						);
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status name plus whichever of file name and playlist ID is non-null.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(
				"com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS",
				status.name()
				);
		if (filename != null)
			broadcastIntent.putExtra(
				"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
				filename
				);
		if (playlistID != null)
			broadcastIntent.putExtra(
					"com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID",
					playlistID
					);
		sendBroadcast(broadcastIntent);
	}
		
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// While the status is SAVING the store is left alone so a save can finish; otherwise a
		// loading or saving store is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if ((store != null) && 
					(store.isLoading() || store.isSaving())) {
				store.state = TaskState.CANCELLED;
			}
		}
		if ((expander != null) &&
				(expander.isWaiting() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(
						"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				final long maxAge = intent.getLongExtra(
						"com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if ((filename != null) && (!"".equals(filename))) {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					// Checked after loading, because a CANCEL during the load only flags fields; a
					// cancelled expander left from an earlier EXPAND on this instance also yields
					// CANCELLED_LOADING.
					if (cancelled || 
							((store != null) && store.isCancelled()) ||
							((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(
										"com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast so receivers calling getCurrentPlaylist
								// see the new playlist.
								currentPlaylist = loadedPlaylist;
								broadcastIntent.putExtra(
										"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
										filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// Reached for a missing, stale or failed load; the STATUS extra tells
							// receivers which one.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", 
									status.name()
									);
							broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", 
									filename
									);
							sendBroadcast(broadcastIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
						
				// Expands whatever a LOAD or an earlier EXPAND last placed in the shared field;
				// with none, the status becomes ERROR_EXPANDING and no IDs are sent.
				Playlist playlistToExpand = currentPlaylist;
				Playlist expandedPlaylist = null;
				String playlistID = null;
				if (playlistToExpand != null) {
					playlistID = playlistToExpand.getId();
					// Each of the four array IDs defaults to 0 when absent and goes straight to
					// getStringArray.
					int filesResourceID = 
						intent.getIntExtra(
								"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResourceID = 
						intent.getIntExtra(
								"com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResourceID = 
							intent.getIntExtra(
									"com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					int trackTypesResourceID = 
							intent.getIntExtra(
									"com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					String filename = intent.getStringExtra(
							"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
					// A null file name passes the empty check, so a save request without FILENAME
					// reaches savePlaylist, which rejects it with ERROR_SAVING.
					boolean saveExpandedPlaylist = 
							(!"".equals(filename)) &&
							intent.getBooleanExtra(
								"com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
								false);
					// Leaves early when a CANCEL has already arrived, before any resources are
					// read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						return;
					} else if (playlistToExpand != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(
								playlistToExpand.getId(),
								playlistToExpand.getName()
								);
							if (expander != null) {
								String[] playlistFiles = resources.
									getStringArray(
											filesResourceID);
								String[] playlistTitles = resources.
									getStringArray(
											titlesResourceID);
								String[] playlistDescriptions = resources.
									getStringArray(
											descriptionsResourceID
											);
								String[] playlistTypes =
									resources.
									getStringArray(
											trackTypesResourceID);
								expandedPlaylist = expander.
									setDescription(playlistToExpand.getDescription()).
									setRepeatMode(playlistToExpand.getRepeatMode()).
									setPlayOrder(playlistToExpand.getPlayOrder()).
									setCurrentTrack(playlistToExpand.getCurrentItem()).
									addTracks(playlistFiles, 
											playlistTitles, 
											playlistDescriptions,
											playlistTypes).
									expand();
							}
						}
					}
					// A cancellation during expand is reported ahead of any playlist it returned.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(
									"com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID",
									expandedPlaylist.getId()
									);
							sendBroadcast(broadcastIntent);
						}
						// The save follows the EXPANDED broadcast, so a save failure does not undo
						// it; the status then moves to SAVING and on to SAVED or ERROR_SAVING.
						if (saveExpandedPlaylist) savePlaylist(
								expandedPlaylist, 
								filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again and reports the outcome itself.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(
						currentPlaylist, 
						intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME")
					);
			} else if ("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.action.CANCEL".equals(action)) {
				// stopSelf() in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as soon as the intent arrives, ahead of queued work, so a CANCEL
		// reaches a load or expansion already running on the worker; the intent is still passed to
		// super, where its branch in onHandleIntent does nothing.
		if ((intent != null) && 
			("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
			cancelled = true;
			if (store != null) {
				store.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
