/*
 * Runs playlist load, expand and save jobs on an IntentService worker thread, chosen by the
 * incoming intent's action, and reports each outcome through broadcasts. A loaded or expanded
 * playlist is parked in the static currentPlaylist before its broadcast goes out, so receivers
 * fetch it with getCurrentPlaylist. SAVE and EXPAND also start from that shared playlist, so
 * EXPAND needs a prior LOAD or setCurrentPlaylist. Every step change goes through setStatus, which
 * mirrors the status into SharedPreferences so the static readStatus helpers can answer from any
 * context. CANCEL is caught in onStartCommand on the main thread, which flags the running store or
 * expander and stops the service.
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

public class Audio94044_PlaylistManager extends IntentService {
	/**
	 * Expander of the EXPAND job in progress, kept in a field so onStartCommand and onDestroy,
	 * which run on the main thread, can cancel it while the worker thread is inside expand().
	 */
	private volatile PlaylistExpander playlistExpander;
	// The member fields here are declared volatile because accesses to them must always retrieve the current value from
	// memory rather than optimizing access through the use of local registers.
	private volatile PlaylistStore playlistFile;
	/**
	 * Set by a CANCEL intent in onStartCommand and checked by the worker after loading and before
	 * expanding; nothing in this class clears it.
	 */
	private volatile boolean cancelRequested;
	/**
	 * In-memory copy of the last status passed to setStatus; broadcastError and the
	 * PLAYLIST_NOT_LOADED broadcast send its name, and onDestroy reads it to leave a save alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Hand-off point between the service and its receivers: written on a successful LOAD or
	 * EXPAND, read by EXPAND and SAVE, and settable from outside through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	public Audio94044_PlaylistManager() {
	  super("Audio94044_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
	  return currentPlaylist;
	}

	/**
	 * Loads the named file into a fresh store and returns its playlist only when the file is young
	 * enough, else null with the reason left in status. Age is measured from the time taken before
	 * loading: with maxAge 1000 and a timestamp 5000 ms old, ageOfFile is 5000 and the result is
	 * STALE. A timestamp in the future gives a negative age and is also STALE, and a maxAge of
	 * zero or less skips the age test.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist loadedPlaylist = null;
		// Assigned to the field before load runs so a CANCEL arriving meanwhile marks this very
		// store cancelled.
		playlistFile = new PlaylistStore();
		if (playlistFile == null)
			return loadedPlaylist;

		try {
			long timeNow = System.currentTimeMillis();

			playlistFile.load(this, filename);

			// A cancelled or failed load that threw nothing sets no status here, so status keeps
			// its earlier value and null is returned.
			if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
				long ageOfFile = timeNow - playlistFile.timestamp;
				if (maxAge > 0 && (ageOfFile < 0 || ageOfFile > maxAge))
					setStatus(PlaylistStatus.STALE);
				else {
					loadedPlaylist = playlistFile.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return loadedPlaylist;
	}

	/**
	 * Reads the status last written by setStatus and returns UNKNOWN when nothing is stored yet;
	 * the stored string is a constant's name, which valueOf turns back into the constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences appSettings =
				context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager", Context.MODE_PRIVATE);

		if (appSettings != null && appSettings.contains("STATUS")) {
			playlistStatus = PlaylistStatus.valueOf(appSettings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return playlistStatus;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
	  currentPlaylist = playlist;
	}

	/**
	 * Writes playlist to filename and broadcasts PLAYLIST_SAVED with the filename, or sets
	 * ERROR_SAVING and broadcasts an error when the input is null or empty or the write throws.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new PlaylistStore(playlist);
		if (playlistFile == null)
			return;

		try {
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);

			// Broadcast the fact that the playlist is saved
			Intent broadcast = new Intent();
			broadcast.setAction("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);

			sendBroadcast(broadcast);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the field and persists the name with commit, which writes synchronously, so a
	 * readStatus call right after sees the new value.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {
		status = playlistStatus;

		SharedPreferences appSettings =
				getSharedPreferences("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager", Context.MODE_PRIVATE);

		if (appSettings != null) {
			SharedPreferences.Editor editor = appSettings.edit();
			if (editor != null) {
				editor.putString("STATUS", playlistStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the error broadcast with the current status name, so setStatus must run first for the
	 * status to name the failed step; the filename and ID extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		if (playlistID != null)
			broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistID);

		sendBroadcast(broadcast);
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * These checks only read the persisted status, so they reflect the last setStatus call even
	 * after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
	  PlaylistStatus playlistStatus = readStatus(context);
	  return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Marks an unfinished load or save as cancelled unless the status is SAVING, so a save in
	 * progress is not flagged; a waiting or running expander is cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && playlistFile != null)
		  if (playlistFile.isLoading() || playlistFile.isSaving())
		    playlistFile.state = TaskState.CANCELLED;
		if (playlistExpander != null && (playlistExpander.isWaiting() || playlistExpander.isRunning()))
			playlistExpander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction(); 

			if ("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.action.LOAD".equals(action)) {
			  // Set before the filename is checked so isLoadingOrExpanding reports true for the
			  // whole job.
			  setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
				long maxAge = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
			    broadcastError(filename, null);
			    return;
				}

        // The cancel test follows the load because CANCEL can arrive while loadPlaylist is
        // blocked; a cancelled job ends as CANCELLED_LOADING even if a playlist came back.
        Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
        if (cancelRequested || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }

        if (loadedPlaylist != null) {
          if (loadedPlaylist != null) {
            // Broadcast the fact that the playlist is loaded
            Intent broadcast = new Intent();
            broadcast.setAction("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Stored before sendBroadcast so a receiver calling getCurrentPlaylist gets this
            // playlist.
            currentPlaylist = loadedPlaylist;
            broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);

            sendBroadcast(broadcast);
          }
        } else {
					// Broadcast the fact that the playlist is not loaded
					Intent broadcast = new Intent();
					broadcast.setAction("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// The status tells why: STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
					// when the store failed without throwing.
					broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
					broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);

					sendBroadcast(broadcast);
				}
			} else if ("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.action.EXPAND".equals(action)) {
			  setStatus(PlaylistStatus.EXPANDING);
			  // EXPAND works on whatever currentPlaylist holds at this moment, so a LOAD or
			  // setCurrentPlaylist must have run before.
			  final Playlist compactPlaylist = currentPlaylist;
				if (compactPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null); // No playlist ID to report
					return;
				}
				final String playlistID = compactPlaylist.getId();

				// Each ID defaults to 0 when its extra is missing and is passed to getStringArray
				// as is.
				final int filesResourceID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResourceID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResourceID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int tracktypesResourceID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

        final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
        // Saving is off for an empty filename; a null filename still reads the extra, and
        // savePlaylist then reports ERROR_SAVING.
        final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

        Playlist fullPlaylist = null;
        
				if (cancelRequested) {
				  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				  broadcastError(null, compactPlaylist.getId());
				  return;
				} else if (compactPlaylist != null) {
					final Resources resources = getResources();
					if (resources != null) {
					  playlistExpander = new PlaylistExpander(compactPlaylist.getId(), compactPlaylist.getName());
					  if (playlistExpander != null) {
  						final String[] filenames = resources.getStringArray(filesResourceID);
  						final String[] titles = resources.getStringArray(titlesResourceID);
  						final String[] descriptions = resources.getStringArray(descriptionsResourceID);
  						final String[] tracktypes = resources.getStringArray(tracktypesResourceID);
  		
              // Copies description, current track, repeat mode and play order from the compact
              // playlist onto the expander, adds the four resource arrays as tracks, and expand()
              // builds the full playlist.
              fullPlaylist = playlistExpander.setDescription(compactPlaylist.getDescription())
                    .setCurrentTrack(compactPlaylist.getCurrentItem()).setRepeatMode(compactPlaylist.getRepeatMode())
                    .setPlayOrder(compactPlaylist.getPlayOrder()).addTracks(filenames, titles, descriptions, tracktypes)
                    .expand();
					  }
					}
				}
				
        // Cancellation wins over any result; otherwise a null result, including when getResources
        // returned null, ends as ERROR_EXPANDING.
        if (playlistExpander != null && playlistExpander.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistID);
        } else if (fullPlaylist != null) {
          setStatus(PlaylistStatus.EXPANDED);
          if (fullPlaylist != null) {
            // Broadcast the fact that the playlist is expanded
            Intent broadcast = new Intent();
            broadcast.setAction("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
  					currentPlaylist = fullPlaylist;
            broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", fullPlaylist.getId());

            sendBroadcast(broadcast);
          }

          // The save runs after the EXPANDED broadcast, so status moves from EXPANDED to SAVING,
          // then SAVED or ERROR_SAVING.
          if (saveAfterExpanding) {
            savePlaylist(fullPlaylist, filename);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistID);
        }
			} else if ("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.action.SAVE".equals(action)) {
			  setStatus(PlaylistStatus.SAVING);
			  // savePlaylist sets SAVING again and checks the playlist and filename itself.
			  savePlaylist(currentPlaylist, intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"));
			} else if ("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.action.CANCEL".equals(action)) {
			  // Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	  if (intent != null) {
	    final String action = intent.getAction(); 
	    if ("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.action.CANCEL".equals(action)) {
	      cancelRequested = true;

        if (playlistFile != null) {
          playlistFile.state = TaskState.CANCELLED;
        }
        if (playlistExpander != null) {
          playlistExpander.cancel();
        }

        // The CANCEL intent is still passed to super and queued; onHandleIntent takes no step for
        // it.
        stopSelf();
	    }
	  }
	  return super.onStartCommand(intent, flags, startId);
	}
}
