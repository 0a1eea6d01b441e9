/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome by broadcast. Every step goes through setStatus, which keeps the status
 * in a field and also in shared preferences, so the static status checks can read it from any
 * component without a service instance. Results are handed over through the static current
 * playlist rather than inside the broadcast, which carries only a filename, status name or
 * playlist id. A CANCEL intent is acted on in onStartCommand on the main thread, where it sets
 * volatile flags and cancels whichever store or expander the worker is using.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio94050_PlaylistManager extends IntentService {

	/**
	 * Shared by every caller in the process. It is replaced after a successful load or expansion
	 * and read by the SAVE and EXPAND actions, so those find null unless a load, an expansion or
	 * setCurrentPlaylist has run first.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Written from onStartCommand on the main thread and read by the worker thread; volatile makes
	 * the write visible there.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Replaced on each load or save, so onStartCommand and onDestroy can reach only the most
	 * recent store.
	 */
	private volatile PlaylistStore playlistStore = null;

	private volatile PlaylistExpander playlistExpander = null;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio94050_PlaylistManager() {
		super("Audio94050_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {

		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist, or null when it is stale, missing, unreadable or cancelled. The
	 * matching status is set in every case except cancellation, which the caller reports. The
	 * clock is read before loading, so the age is measured from the start of the load. A
	 * maxAgeMillis of zero or less turns the age check off.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAgeMillis) {

		Playlist playlist = null;

		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				long now = System.currentTimeMillis();
				playlistStore.load(this, playlistFilename);
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					long ageInMillis = now - playlistStore.timestamp;
					// A timestamp in the future, giving a negative age, also counts as stale.
					// Example with the default 86,400,000 ms: a file written 25 hours ago has an
					// age of 90,000,000 ms, which is over the limit, so the status becomes STALE
					// and null is returned.
					if (maxAgeMillis > 0
							&& (ageInMillis < 0 || ageInMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore
								.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Falls back to UNKNOWN when nothing has been stored yet. The stored value must be a
	 * PlaylistStatus constant name, as setStatus writes it, or valueOf throws.
	 */
	static PlaylistStatus readStoredStatus(ContextWrapper wrapper) {

		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences sp = wrapper.getSharedPreferences(
				"com.CyleRia.OumKalthoum.Audio94050.PlaylistManager",
				MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains("STATUS")) {
				String s = sp.getString("STATUS",
						playlistStatus.name());
				playlistStatus = PlaylistStatus.valueOf(s);
			}
		}

		return playlistStatus;
	}

	static void setCurrentPlaylist(Playlist playlist) {

		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {

		// Starts true so that any path that does not finish the save falls through to the error
		// branch. Those paths are a null playlist, a null or empty filename, or an IOException.
		boolean error = true;

		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore != null) {
				try {
					playlistStore
							.save(this, filename);

					error = false;
					setStatus(PlaylistStatus.SAVED);

					Intent intent = new Intent();
					intent.setAction(
							"com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
							filename);
					// Sent only after save returned without throwing.
					sendBroadcast(intent);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit writes synchronously, so the stored status is already updated before any broadcast
	 * that follows this call is sent.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {

		status = playlistStatus;
		SharedPreferences sp = getSharedPreferences(
				"com.CyleRia.OumKalthoum.Audio94050.PlaylistManager",
				MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("STATUS",
						playlistStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra is taken from the status field at send time, so every caller sets its error
	 * status just before calling this.
	 */
	private void broadcastError(String filename, String playlistID) {

		Intent intent = new Intent();
		intent.setAction(
				"com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID != null) {
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper wrapper) {

		return readStoredStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {

		PlaylistStatus playlistStatus = readStoredStatus(wrapper);
		return playlistStatus == PlaylistStatus.LOADING
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {

		PlaylistStatus playlistStatus = readStoredStatus(wrapper);
		return playlistStatus == PlaylistStatus.SAVING
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// Cancel any loads in progress.
		// However, we allow saving to be completed.
		// We can't have an incompletely saved
		// or corrupted file as a result.
		if (status != PlaylistStatus.SAVING && playlistStore != null
				&& (playlistStore.isLoading() || playlistStore.isSaving())) {
			playlistStore.state = TaskState.CANCELLED;
		}

		// Cancel playlist expansion if in progress
		if (playlistExpander != null
				&& (playlistExpander.isWaiting() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * LOAD, EXPAND and SAVE are handled here in the order they arrive. CANCEL also reaches this
	 * queue, but by then onStartCommand has done its work.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		String filename = null;
		Playlist playlist;
		long maxAgeMillis;

		Intent broadcastIntent;

		if (intent != null) {

			final String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.action.LOAD".equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				filename = intent
						.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");

				// Defaults to 86,400,000 ms, which is one day, when the extra is absent.
				maxAgeMillis = intent.getLongExtra(
						"com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);

				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// A cancel that arrived during the load takes priority over any playlist that
					// was read, so nothing is published.
					if (cancelled
							|| (playlistStore != null && playlistStore
									.isCancelled())
							|| (playlistExpander != null && playlistExpander
									.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							broadcastIntent = new Intent();
							broadcastIntent.setAction(
									"com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(
									"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
									filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// The STATUS extra carries the reason that loadPlaylist recorded, such as
						// STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent = new Intent();
						broadcastIntent.setAction(
								"com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(
								"com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra(
								"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if ("com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.action.EXPAND".equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				playlist = getCurrentPlaylist();
				if (playlist != null) {
					String playlistID = playlist.getId();

					// Each of the four ids defaults to 0 when it is absent. All four must name
					// string-array resources for getStringArray to find them.
					int filesResId = intent.getIntExtra(
							"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra(
							"com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent
							.getIntExtra(
									"com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					int trackTypesResId = intent.getIntExtra(
							"com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					filename = intent
							.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off. A null filename leaves it on, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfter = !"".equals(filename)
							&& intent.getBooleanExtra(
									"com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false);

					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else {
						Resources r = getResources();
						if (r != null) {
							playlistExpander = new PlaylistExpander(
									playlist.getId(), playlist.getName());

							if (playlistExpander != null) {
								// Expand the playlist, i.e. add Track objects
								// to it, from the arrays of file names, track
								// titles, descriptions and track types held in
								// embedded resources.

								String[] fileNames = null;
								String[] trackTitles = null;
								String[] trackDescriptions = null;
								String[] trackTypes = null;
								fileNames = r.getStringArray(filesResId);
								trackTitles = r.getStringArray(titlesResId);
								trackDescriptions = r
										.getStringArray(descriptionsResId);
								trackTypes = r
										.getStringArray(trackTypesResId);
								// The expander copies the description, play order, repeat mode and
								// current item from the current playlist, then builds its tracks
								// from the four parallel arrays.
								expandedPlaylist = playlistExpander
										.setDescription(playlist.getDescription())
										.setPlayOrder(playlist.getPlayOrder())
										.setRepeatMode(playlist.getRepeatMode())
										.setCurrentTrack(playlist.getCurrentItem())

										.addTracks(fileNames, trackTitles,
												trackDescriptions,
												trackTypes).expand();
							}
						}
					}

					// Checked before the result, so an expansion cancelled from onStartCommand is
					// reported as cancelled even if expand returned a playlist.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							broadcastIntent = new Intent();
							broadcastIntent.setAction(
									"com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							broadcastIntent
									.putExtra(
											"com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID",
											expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}

						// Runs after PLAYLIST_EXPANDED is broadcast, so SAVED or ERROR_SAVING then
						// replaces EXPANDED in preferences.
						if (saveAfter) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if ("com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again, then sets SAVED or ERROR_SAVING. A null current
				// playlist or filename ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(
						getCurrentPlaylist(),
						intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"));

			} else if ("com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand().
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// This runs on the main thread while onHandleIntent may be busy on the worker, so the
		// flags and cancel calls here let a running task stop early. The intent is still passed to
		// super, which queues it for onHandleIntent.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancel this and any running sub-tasks.
				cancelled = true;

				// Cancel load and save requests.
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}

				// Cancel playlist expansion.
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
