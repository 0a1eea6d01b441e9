/*
 * Runs playlist jobs on the IntentService worker thread, one queued intent at a time. LOAD reads a
 * stored playlist file and checks its age. EXPAND rebuilds the current playlist's tracks from four
 * string-array resources. SAVE writes the current playlist to a file. Results are shared through
 * the static currentPlaylist and announced by broadcasts: a playlist that loads to nothing goes
 * out as PLAYLIST_NOT_LOADED, and other failures go out as an ERROR broadcast carrying the status
 * name. Each status change is also committed to private SharedPreferences, so the static
 * readStatus helpers can report progress without the service instance, while CANCEL is caught in
 * onStartCommand on the main thread and the worker checks the flags it sets after loading and
 * around expanding.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio94057_PlaylistManager extends IntentService {

	/**
	 * Written on the worker thread and read on the main thread in onDestroy, hence volatile;
	 * setStatus is its only writer and keeps the stored copy in step.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent in onStartCommand and never reset here, so once set, every later
	 * LOAD and EXPAND handled by this instance reports as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Store of the load or save in progress; it is replaced on each load and save so onDestroy and
	 * CANCEL can mark that task cancelled.
	 */
	private volatile PlaylistStore cache;
	/**
	 * Expander of the last EXPAND, kept so onDestroy and CANCEL can stop it; it is not cleared
	 * afterwards, so its cancelled state is also seen by the cancel check after a later LOAD.
	 */
	private volatile PlaylistExpander expander;
	
	/**
	 * Shared by every instance of the service and read by other classes through
	 * getCurrentPlaylist; LOAD and a successful EXPAND replace it, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist = null;

	public Audio94057_PlaylistManager() {
		super("Audio94057_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING the store is left alone so the file write can finish;
		// otherwise a load or save still in progress is marked cancelled, which the worker's
		// checks then report.
		if (status != PlaylistStatus.SAVING) {
			if (cache != null
				&& (cache.isLoading()
					|| cache.isSaving()
				)
			) {
				cache.state = TaskState.CANCELLED;
			}
		}

		// The expander is stopped whatever the status, as long as it is waiting or running.
		if (expander != null
			&& (expander.isWaiting()
				|| expander.isRunning()
			)
		) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			// load
			if (
				"com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.action.LOAD".equals(action)
			) {

				// Status is set first so readers of the stored status see LOADING for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);

				// retrieve values
				String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86,400,000 ms, that is 24 hours; loadPlaylist treats
				// zero or a negative value as no age limit.
				long maxAge = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				// load
				if (filename == null
					|| "".equals(filename)
					) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// loadPlaylist returns null for a missing, stale, failed or cancelled file; a
					// failed or cancelled store leaves the status at LOADING.
					Playlist playlist = loadPlaylist(filename, maxAge);

					// handle load task state
					if (cancelled
						|| (cache != null
							&& cache.isCancelled()
							)
						|| (expander != null
							&& expander.isCancelled()
							)
					) {
						// Cancellation wins over the result: even a playlist that did load is
						// dropped, and currentPlaylist keeps its old value.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist == null) {
							// send broadcast if not found or error occurred
							Intent playlist_nloaded_intent = new Intent();
							playlist_nloaded_intent.setAction("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							playlist_nloaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells why nothing was loaded, for example NOT_FOUND,
							// STALE, or LOADING when the store failed.
							playlist_nloaded_intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
							playlist_nloaded_intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(playlist_nloaded_intent);
						} else {
							// loaded playlist is not null at this point

							// send playlist loaded broadcast
							if (playlist != null) {
								Intent playlist_loaded_intent = new Intent();
								playlist_loaded_intent.setAction("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_LOADED");
								playlist_loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is set before the broadcast goes out, so a
								// receiver that reads getCurrentPlaylist on it sees the new
								// playlist; the broadcast itself carries only the filename.
								currentPlaylist = playlist;
								playlist_loaded_intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(playlist_loaded_intent);
							}
						}
					}
				}

			// expand
			} else if (
				"com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.action.EXPAND".equals(action)
			) {

				// set status
				setStatus(PlaylistStatus.EXPANDING);

				// These are declared outside the branches so the error broadcasts below can send
				// whatever was filled in; with no current playlist they stay null and the ERROR
				// broadcast carries only the status.
				Playlist playlist = null;
				String filename = null;
				String playlist_id = null;
				boolean save_after_expanding = false;

				// EXPAND needs a playlist already in currentPlaylist, from a LOAD or
				// setCurrentPlaylist, because its id, name and settings seed the expander.
				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(filename, playlist_id);
				} else {
					// retrieve values
					playlist_id = currentPlaylist.getId();
					// Each of the four extras must name a string-array resource, because each
					// value is passed to getStringArray without a check.
					int files_res_id = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					int titles_res_id = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptions_res_id = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int track_types_res_id = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
					// With a null filename this test still passes when the flag is true, and
					// savePlaylist then reports ERROR_SAVING after EXPANDED has been broadcast.
					save_after_expanding = (!"".equals(filename)
											&& intent.getBooleanExtra(
												"com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
												false)
											);

					// expand
					if (cancelled) {
						// A cancel that arrived before expansion skips the resource work; the
						// ERROR broadcast carries the playlist id but no filename.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;

					} else if (currentPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// A new expander per EXPAND replaces the field, so onDestroy and
							// CANCEL reach the one now running.
							expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
							if (expander != null) {
								String[] files = resources.getStringArray(files_res_id);
								String[] titles = resources.getStringArray(titles_res_id);
								String[] descriptions = resources.getStringArray(descriptions_res_id);
								String[] track_types = resources.getStringArray(track_types_res_id);
								// The description, mode, order and current track come from the loaded playlist;
								// only the track list is rebuilt from the four resource arrays.
								playlist = expander
											.setDescription(currentPlaylist.getDescription())
											.setRepeatMode(currentPlaylist.getRepeatMode())
											.setPlayOrder(currentPlaylist.getPlayOrder())
											.setCurrentTrack(currentPlaylist.getCurrentItem())
											.addTracks(files, titles, descriptions, track_types)
											.expand()
											;
							}
						}
					}

					// handle expand task state
					if (expander != null
						&& expander.isCancelled()
					) {
						// expander task was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);

					} else if (playlist != null) {

						// set status
						setStatus(PlaylistStatus.EXPANDED);

						// send playlist expanded broadcast
						if (playlist != null) {
							// currentPlaylist is replaced before the broadcast, which carries only
							// the playlist id, so receivers fetch the expanded playlist through
							// getCurrentPlaylist.
							Intent playlist_expanded_intent = new Intent();
							playlist_expanded_intent.setAction("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlist_expanded_intent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							playlist_expanded_intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(playlist_expanded_intent);
						}

						// save playlist if requested
						if (save_after_expanding) {
							// savePlaylist moves the status on from EXPANDED to SAVING and then to
							// SAVED or ERROR_SAVING, and sends its own broadcast.
							savePlaylist(playlist, filename);
						}
					} else {
						// Reached when getResources returned null or expand returned null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
					}
				}

			// save
			} else if (
					"com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.action.SAVE".equals(action)
			) {
				// SAVE writes whatever currentPlaylist holds; with nothing loaded or expanded yet,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"));
				
			// cancel
			} else if (
					"com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.action.CANCEL".equals(action)
			) {
				// handled in onStartCommand
			}
		}
	}

	/**
	 * Returns the playlist only when the store loaded without failing or being cancelled and the
	 * file is fresh enough; every other outcome returns null.
	 */
	private Playlist loadPlaylist(String filename, long max_age_millisecs) {
		Playlist playlist = null;
		// The new store goes into the field before loading so a CANCEL or onDestroy during the
		// load can mark this store cancelled.
		cache = new PlaylistStore();
		if (cache != null) {
			try {

				// retrieve current time
				long current_time = System.currentTimeMillis();
				
				// load the store file from filename
				cache.load(this, filename);
				if (cache.isCancelled()
					|| cache.hasFailed()
				) {
					// playlist was not successfully loaded
				} else {
					// verify age (if positive)
					long age_msec = current_time - cache.timestamp;
					// Worked example: a timestamp two days back gives an age of 172,800,000 ms,
					// over the default 86,400,000, so the file is STALE and no playlist is
					// returned; a timestamp in the future gives a negative age and is STALE too.
					if (max_age_millisecs > 0
						&& (age_msec < 0
							|| age_msec > max_age_millisecs
							)
						) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// read the playlist data
						playlist = cache.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before its superclass IOException, so a missing
				// file gets NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Bad arguments and write failures both end in ERROR_SAVING plus an ERROR broadcast with the
	 * filename; success ends in SAVED plus PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null
			|| filename == null
			|| "".equals(filename)
		) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// SAVING is set before the store is replaced so that onDestroy, which spares the store
			// while the status is SAVING, does not cancel this write.
			setStatus(PlaylistStatus.SAVING);
			cache = new PlaylistStore(playlist);
			if (cache != null) {
				try {
					
					cache.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					// send broadcast
					Intent playlist_saved_intent = new Intent();
					playlist_saved_intent.setAction("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_SAVED");
					playlist_saved_intent.addCategory(Intent.CATEGORY_DEFAULT);
					playlist_saved_intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(playlist_saved_intent);

				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * The status extra is read from the field at call time, so each caller sets the error status
	 * first; filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlist_id) {
		Intent error_intent = new Intent();
		error_intent.setAction("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.broadcast.ERROR");
		error_intent.addCategory(Intent.CATEGORY_DEFAULT);
		error_intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			error_intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlist_id != null) {
			error_intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
		}
		sendBroadcast(error_intent);
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before super queues it for onHandleIntent,
	 * so CANCEL takes effect at once instead of waiting behind queued jobs.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
        	String action = intent.getAction();
            if ( "com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.action.CANCEL".equals(action) ) {
            	// Marking the store and expander cancelled stops the work under way, and stopSelf
            	// leads to onDestroy, which repeats those checks.
            	cancelled = true;
        		if (cache != null) {
    				cache.state = TaskState.CANCELLED;
        		}
        		if (expander != null) {
    				expander.cancel();
        		}
                stopSelf();
            }
        }
        // CANCEL is still passed to super and queued, and onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

	/**
	 * commit writes synchronously, so the stored status is updated before the worker moves on, and
	 * readStatus elsewhere reads the same value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		// store status for later access
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN until a status has been stored; values written by setStatus are enum names,
	 * which valueOf turns back into constants.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager", MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(preferences.getString(
											"STATUS",
											PlaylistStatus.UNKNOWN.name())
											);
		}
		return status;
	}

	/**
	 * Reads the stored status rather than the field, so it works from any context without the
	 * service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * True only while LOADING or EXPANDING is recorded; a status that has moved on, for example to
	 * FRESH or EXPANDED, gives false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING
		);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Lets other code seed the playlist that EXPAND and SAVE work on.
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio94057_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * Same stored status, here matching SAVING or EXPANDING.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING
		);
	}
}
