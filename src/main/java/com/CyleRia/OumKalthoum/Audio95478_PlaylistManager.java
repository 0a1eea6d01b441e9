/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * choosing the work by intent action and reporting each outcome by broadcast. Every step records a
 * PlaylistStatus in a volatile field and in private SharedPreferences, so the static isLoading,
 * isExpanding and isSavingOrExpanding checks can read progress from any context. The resulting
 * Playlist is not sent in the broadcast. It is kept in the static currentPlaylist, which receivers
 * read through getCurrentPlaylist and which EXPAND and SAVE take as input. A CANCEL intent is
 * caught in onStartCommand, ahead of the queue, to flag the service and cancel the active store or
 * expander.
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

/**
 * Background service that loads, expands and saves a <code>Playlist</code>.
 */
public class Audio95478_PlaylistManager extends IntentService {
	/**
	 * Last status passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast send
	 * its name so receivers can tell which step ended the request.
	 */
	private volatile PlaylistStatus status 
			= PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by a CANCEL intent and read on the worker thread, hence volatile;
	 * once true it stays true for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Replaced by each load or save, so onDestroy and a CANCEL intent act only on the most recent
	 * store.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander expander;
	/**
	 * Static so it outlives this service instance; receivers get only a filename or id in the
	 * broadcast and fetch the playlist itself from here.
	 */
	private static Playlist currentPlaylist = null;	//  the last fresh Playlist 
													//  loaded from disk or expanded 

	static Playlist getCurrentPlaylist() {
		return Audio95478_PlaylistManager.currentPlaylist;
	}
	
	
	public Audio95478_PlaylistManager() {
		super("Audio95478_PlaylistManager");
	}

	
	/**
	 * Reads the file into a new PlaylistStore and returns its playlist only when the load was
	 * neither cancelled nor failed and the file is young enough; otherwise it returns null and
	 * leaves the reason in the status. A cancelled load leaves the status unchanged. Example with
	 * a limit of 86,400,000 ms: a file saved 3,600,000 ms ago is FRESH, one saved 90,000,000 ms
	 * ago is STALE, and a timestamp later than now gives a negative age, which is also STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxFileAgeMillis) {
		Playlist playlist = null;
		this.playlistStore = new PlaylistStore();
		if (null != this.playlistStore) {
			try {
				// Taken before load() so the time spent reading the file does not count toward the
				// file's age.
				long timeNowMillis = System.currentTimeMillis();

				this.playlistStore.load(
						this,
	    				filename);

	    		//  If not cancelled while loading from disk, 
	    		//  no errors found while loading playlist, and either no 
	    		//  maximum age is given or file age is in range, return this playlist.
	    		if ( ! (  this.playlistStore.isCancelled()
	    				|| this.playlistStore.hasFailed() ) ) {
		    		long playlistAgeMillis =   timeNowMillis 
											 - this.playlistStore.timestamp;
		    		// A limit of zero or less turns the age check off.
		    		if (   maxFileAgeMillis <= 0
		    			|| ( playlistAgeMillis >= 0 
		    				&& playlistAgeMillis <= maxFileAgeMillis ) ) {
			    		playlist =
			    				this.playlistStore.getPlaylist(this);
			    		
			    		this.setStatus(PlaylistStatus.FRESH);
		    		} else {
		    			this.setStatus(PlaylistStatus.STALE);
		    		}
	    		} else if (this.playlistStore.hasFailed()) {
	    			this.setStatus(PlaylistStatus.ERROR_LOADING);
	    		}
			
			} catch (FileNotFoundException fnfe) {
				this.setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	
	/**
	 * Returns the status persisted by setStatus, or UNKNOWN when nothing has been stored yet; the
	 * stored text is an enum name, which valueOf maps back to the constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences settings = 
				context.getSharedPreferences(
						"com.CyleRia.OumKalthoum.Audio95478.PlaylistManager", 
						Context.MODE_PRIVATE);
		if (   null != settings
		    && settings.contains("STATUS") ) {
			status =
					PlaylistStatus.valueOf(
							settings.getString(
									"STATUS", 
									PlaylistStatus.UNKNOWN.name()) );
		}
		return status;
	}

	
	static void setCurrentPlaylist(Playlist playlist) {
		Audio95478_PlaylistManager.currentPlaylist = playlist;
	}


	/**
	 * Saves only when there is a playlist and a non-empty filename. Success sets SAVED, broadcasts
	 * PLAYLIST_SAVED with the filename and returns early; every other path, including an
	 * IOException, falls through to ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(Playlist dirtyPlaylist, String filename) {
		if (   null != dirtyPlaylist
			&& null != filename && ! "".equals(filename) ) {
			this.setStatus(PlaylistStatus.SAVING);
			
			this.playlistStore = 
					new PlaylistStore(
							dirtyPlaylist);
			
			if (null != this.playlistStore) {
				try {
					this.playlistStore.save(
							this, filename);
					
					this.setStatus(PlaylistStatus.SAVED);

					//  Notify host activity via broadcast announcement 
					//  that playlist is saved
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(
							"com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(
							Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(
							"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", 
							filename);
					this.sendBroadcast(
							broadcastIntent);
					return;
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		this.setStatus(PlaylistStatus.ERROR_SAVING);

		broadcastError(filename, null);
	}

	
	/**
	 * Writes the status to the field and to shared preferences; commit() writes synchronously, so
	 * a static reader called afterwards sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences settings = 
				this.getSharedPreferences(
						"com.CyleRia.OumKalthoum.Audio95478.PlaylistManager", 
						Context.MODE_PRIVATE);
		if ( null != settings ) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putString(
						"STATUS", 
						status.name());
				editor.commit();
			}
		}
	}
	
	
	/**
	 * Sends the ERROR broadcast with the current status name so a receiver can tell which step
	 * failed; filename and playlist id are attached only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent =
				new Intent();
		broadcastIntent.setAction(
				"com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(
				Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(
				"com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", 
				this.status.name());

		if (null != filename)
			broadcastIntent.putExtra(
					"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", 
					filename);
		if (null != playlistId)
			broadcastIntent.putExtra(
					"com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", 
					playlistId);

		this.sendBroadcast(
				broadcastIntent);
	}

	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = 
				readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	
	/**
	 * EXPANDING also counts as loading here.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = 
				readStatus(context);
		return    status == PlaylistStatus.LOADING
		       || status == PlaylistStatus.EXPANDING;
	}

	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = 
				readStatus(context);
		return    status == PlaylistStatus.SAVING
			   || status == PlaylistStatus.EXPANDING;
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		
		// A running store is marked cancelled unless the status is SAVING, so a save underway is
		// not cut short when the service is destroyed.
		if (   this.status != PlaylistStatus.SAVING
			&&    this.playlistStore != null 
			   && (  this.playlistStore.isLoading()
					|| this.playlistStore.isSaving() ) ) {
			this.playlistStore.state = TaskState.CANCELLED;
		}

		if (   this.expander != null 
	        && (  this.expander.isWaiting() 
	        	|| this.expander.isRunning() ) ) {
			this.expander.cancel();
		}
		
		super.onDestroy();
	}
	
	
	/**
	 * Runs on the worker thread for each queued intent in turn, so LOAD, EXPAND and SAVE never
	 * overlap within one service instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.action.LOAD".equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				
				String filename = 
							intent
							.getStringExtra(
									"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");

				// A missing age extra defaults to 86,400,000 ms, that is 24 hours.
				long maxFileAgeMillis = 
						intent.getLongExtra(
								"com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 
								86400000L);

				
				if (   null != filename && ! "".equals(filename)) {
					Playlist freshPlaylist = 
							loadPlaylist(
									filename, 
									maxFileAgeMillis);
					
					// Cancellation is checked before the result, so a cancelled load reports
					// CANCELLED_LOADING even if a playlist came back.
					if (   this.cancelled 
						||    null != this.playlistStore 
						   && this.playlistStore.isCancelled()		//  terminated
						||    null != this.expander 
						   && this.expander.isCancelled() ) {				//  terminated
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);

					} else if (freshPlaylist != null) {
						if (null != freshPlaylist) {
							//  Notify host activity via broadcast announcement 
							//  that playlist is ready
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
									"com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(
									Intent.CATEGORY_DEFAULT);

							//  Keep loaded playlist as current playlist
							Audio95478_PlaylistManager.this.currentPlaylist = freshPlaylist;
						
							broadcastIntent.putExtra(
									"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", 
									filename);
							this.sendBroadcast(
									broadcastIntent);
						}

					} else {
						//  Notify host activity via broadcast announcement 
						//  that playlist could not be loaded
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(
								"com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(
								Intent.CATEGORY_DEFAULT);
						// The status tells the receiver why nothing was returned, for example
						// NOT_FOUND, STALE or ERROR_LOADING.
						broadcastIntent.putExtra(
								"com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", 
								this.status.name());
						broadcastIntent.putExtra(
								"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", 
								filename);
						this.sendBroadcast(
								broadcastIntent);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);

					broadcastError(filename, null);
				}
				
			} else if ("com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.action.EXPAND".equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion builds on the playlist kept from the last load or expand; with none,
				// the request ends as ERROR_EXPANDING and the error broadcast carries no ids.
				Playlist dirtyPlaylist = Audio95478_PlaylistManager.this.currentPlaylist;
				if (null != dirtyPlaylist) {
					String dirtyPlaylistId = dirtyPlaylist.getId();

					// Each of the four extras names a string-array resource; a missing extra gives
					// id 0.
					int filesId =
							intent
									.getIntExtra(
											"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
											0);

					int titlesId =
							intent
									.getIntExtra(
											"com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
											0);

					int descriptionsId =
							intent
									.getIntExtra(
											"com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
											0);

					int typesId =
							intent
									.getIntExtra(
											"com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
											0);
					
					String filename = 
								intent
								.getStringExtra(
										"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");

					// Saving afterwards needs both the flag and a filename that is not empty;
					// savePlaylist also rejects a null filename.
					boolean saveAfterExpanding =
								! "".equals(filename)
							&& intent
								.getBooleanExtra(
										"com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
										false);

					Playlist expandedPlaylist = null;
					// A CANCEL that arrived before this point ends the request without building an
					// expander.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, dirtyPlaylist.getId());
						return;

					} else if (null != dirtyPlaylist) {
						Resources res = getResources();

						if (null != res) {
							this.expander =
									new PlaylistExpander(
											dirtyPlaylist.getId(), 
											dirtyPlaylist.getName());
							
							if (null != this.expander) {
							
								String[] audioFiles = 
										res.getStringArray(filesId);
								
								String[] audioTitles = 
										res.getStringArray(titlesId);
								
								String[] audioDescriptions = 
										res.getStringArray(descriptionsId);
								
								String[] trackTypes = 
										res.getStringArray(typesId);
								
								// The new playlist keeps the old one's description, repeat mode,
								// current track and play order, and takes its tracks from the four
								// resource arrays.
								expandedPlaylist = 
										this.expander
												.setDescription(dirtyPlaylist.getDescription())
												.setRepeatMode(dirtyPlaylist.getRepeatMode())
												.setCurrentTrack(dirtyPlaylist.getCurrentItem())
												.setPlayOrder(dirtyPlaylist.getPlayOrder())
												.addTracks(
														audioFiles, 
														audioTitles, 
														audioDescriptions, 
														trackTypes)

												.expand();
							}
						}
					}

					// An expander cancelled during expand() is reported as CANCELLED_EXPANDING
					// even if a playlist was returned.
					if (   null != this.expander 
						&& this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, dirtyPlaylistId);

					} else if (expandedPlaylist != null) {
						this.setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null) {
							//  Notify host activity via broadcast announcement 
							//  that expanded playlist is ready
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
									"com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(
									Intent.CATEGORY_DEFAULT);

							//  Keep expanded playlist as current playlist
							Audio95478_PlaylistManager.this.currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(
									"com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", 
											expandedPlaylist.getId());
							this.sendBroadcast(
									broadcastIntent);
						}
						// Saving runs after the PLAYLIST_EXPANDED broadcast, so the status moves
						// on to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							this.savePlaylist(expandedPlaylist, filename);
					} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, dirtyPlaylistId);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);
				}

			} else if ("com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again and reports the outcome itself; a null current
				// playlist or a missing filename ends as ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(
						Audio95478_PlaylistManager.this.currentPlaylist,
						intent
								.getStringExtra(
										"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"));
				
			} else if ("com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.action.CANCEL".equals(action)) {
				
				//	Cancelling is handled in onStartCommand()
			}
		}
		
	}
	
	/**
	 * IntentService queues intents for a single worker thread, so a CANCEL handled only in
	 * onHandleIntent would wait behind the request it should stop. Catching it here sets the flag,
	 * cancels the store and expander, and asks the service to stop. The intent is still passed to
	 * super, and onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (   null != intent
			&& "com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.action.CANCEL".equals(
					intent.getAction()) ) {
				this.cancelled = true;
				
				if (null != this.playlistStore) {
					this.playlistStore.state = TaskState.CANCELLED;
				}
				if (null != this.expander) {
					this.expander.cancel();
				}
				
				this.stopSelf();;
				
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
