package com.CyleRia.OumKalthoum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Activity listing the audio tracks, with playback controls
 * that drive the {@link AudioService}.
 */
public class Audio95500 extends SherlockListActivity implements View.OnClickListener {
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	private boolean configRetained;
	private Parcelable listState;
	boolean firstLoad;
	private ImageView backgroundImage;
	
	/**
	 * Offset added to list positions to get playlist indexes
	 */
	private int listOffset;
	
	// Activity persistent state
	int selectedIndex = -1;	// Item in dropdown nav list that is currently selected/active
	private PlayerType playerType = PlayerType.STREAM;
	String statusText;
	
	/** 
	 * Whether the Action Bar refresh progress indicator should be shown once the refresh item exists
	 */
	private boolean progressPending;
	
	// Context menu behavior
	private static boolean unusedFlag = true;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	boolean liveFlag = false;
	
	// Time and position views
	boolean ready;
	/** View displaying the elapsed time of the current track */
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	private TextView trackTitleView;
	
	// Runtime info and control
	/**
	 * The bound audio service
	 */
	AudioService audioService;
	/** 
	 * Current playlist
	 */
	Playlist playlist;
	int scrollY;
	/**
	 * Item whose track info is being fetched
	 */
	AudioItem pendingItem;
	TrackInfoTask infoTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	volatile String lastHtml;
	boolean showingTrackInfo;
	private View trackInfoView;
	/** File-caching service to use, or null if it is not bound */
	AudioCacheService cacheService;
	private Audio95500$PlaylistManagerReceiver playlistReceiver;
	CacheRefreshTask8 loadTask;
	private boolean playlistExpandable;
	AsyncTask listLoadTask;

	// Service-related
	private Audio95500$AudioServiceReceiver serviceReceiver;
	private MenuItem refreshItem;
	private boolean needRefreshAction;
	// Toast used for brief notifications to the user
	private Toast toast = null;

	// Receives broadcast notifications when the device finishes processing a request to set ringtone
	private Audio95500$SetRingtoneReceiver ringtoneReceiver;

	boolean bound = false;
	private boolean bindRequested = false;
	final private Handler handler = new Handler();
	ProgressTicker2 progressHandler = new ProgressTicker2(new BlinkRunnable8(this));
	Runnable positionUpdater = new ProgressUpdater2(this);
	private int rotation = -1;
	
	// ImageButtons for media playback controls
	private ImageButton playButton;
	private ImageButton pauseButton;
	// Connections to the audio and cache services
	private ServiceConnection serviceConnection = new AudioServiceConnection6(this);
	private ServiceConnection playlistConnection = new CacheServiceConnection13(this);

	/**
	 * Builds the "listening to" text for the given item: its title,
	 * its details in parentheses and, if the item asks for it, its URI.
	 */
	private String buildListeningText(AudioItem item) {
        // The result is always wrapped in the listening_to string, even when the item is null or
        // has neither a title nor a URI, in which case the text inside is empty.
        String listeningText = "";
		if (null != item) {
	        listeningText = item.getTitle();
	        // Without a title the URI stands in for the whole text. In that case the language,
	        // channel, description and visible-URI parts are skipped.
	        if (null == listeningText || listeningText.length() <= 0) {
	        	listeningText = item.getUrl();
	        	if (null == listeningText || listeningText.length() <= 0) {
	        		listeningText = "";
	        	} else {
	                listeningText = item.getUrl();
	        	}
	        } else {
	        	String language = item.getArtist();
	        	String channel = item.getAlbum();
	        	String description = item.getYear();
	        	boolean hasLanguage = null != language && language.length() > 0;
	        	boolean hasChannel = null != channel && channel.length() > 0;
	        	boolean hasDescription = null != description && description.length() > 0;
	        	// The details appear in the order language, channel, description, separated by ",
	        	// ". For example, a title "Song" with language "ar" and description "live" gives
	        	// "Song (ar, live)".
	        	if (hasLanguage || hasChannel || hasDescription) {
	        		listeningText += " (";
	        		if (hasLanguage) {
	        			listeningText += language;
	        			if (hasChannel) {
	        				listeningText += ", " + channel;
	        			}
	        			if (hasDescription) {
	        				listeningText += ", " + description;
	        			}
	        		} else if (hasChannel) {
	        			listeningText += channel;
	        			if (hasDescription) {
	        				listeningText += ", " + description;
	        			}
	        		} else if (hasDescription) {
	        			listeningText += description;
	        		}
	        		listeningText += ")";
	        	}
	            if (item.hasSubtitle()) {
	            	if (listeningText.length() > 0) {
	            		listeningText += " ";
	            	}
	            	listeningText += item.getUrl();
	            }
	        }
		}
        return getString(R.string.listening_to, listeningText);
	}

	/**
	 * Call the SetRingtoneService to change the device ringtone, system notification sound, or system alarm sound.
	 * 
	 * @param selectedPosition - index of the selected item in the playlist
	 * @param type - unique identifier indicating whether the selected track is to be
	 * 		the device ringtone, system notification sound, or system alarm sound.
	 * @see RingtoneManager
	 */
	private void setRingtone(int selectedPosition, int type) {
		// The checks run in a fixed order. External storage must be mounted, a playlist must
		// exist, the index must be valid, the track must not be a live stream, and a ringtone
		// needs telephony. Only then is the service started, and each failure shows its own toast.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// An invalid index yields null instead of an exception, which leads to the "could
				// not get selected item" toast.
				AudioItem item =
						playlist.isValidIndex(selectedPosition)
								? playlist.getItem(selectedPosition)
								: null;
				if (item != null) {
					if (item.getSource().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// Call a service to set the ringtone asynchronously
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						// The ringtone is set asynchronously. The result comes back as the
						// RINGTONE_SET or ERROR broadcast, which the receiver registered in
						// onStart listens for.
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The same value is sent as the maximum age of a saved playlist that the manager may reuse.
	 */
	private void requestPlaylistLoad(final long delayMilliseconds) {
		final long maxAgeMilliseconds = delayMilliseconds;
		Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.action.LOAD", null, this, Audio95500_PlaylistManager.class);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95500_playlist.json");
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}

	void refreshList(ListView listView) {
		if (null != listView) {
			// The adapter is created once. Later refreshes swap in the new playlist so the list
			// and its position survive.
			if (null == getListAdapter()) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95500));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (null != adapter) {
					adapter.setPlaylist(playlist);
				}
			}
			// The position saved by saveListPosition is reapplied on every refresh. listTop is the
			// pixel offset of the first visible row, so the list returns to the exact scroll spot.
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (null != settings) {
				// Restore last position
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// firstLoad is cleared only when both the playlist and the service exist. If the
			// service binds later, the next refresh still gets its chance to auto-play.
			if (firstLoad && null != playlist && null != audioService) {
				// On first load, play the first track if the player is stopped,
				// or paused on another playlist
				boolean playerHasPlaylist = playlist.isSameAs(audioService.getPlaylist());
				boolean stopped = audioService.isIdle();
				// && binds tighter than ||, so this plays when the player is stopped, or when it
				// is paused on a different playlist. A pause on this same playlist is kept.
				if (stopped || audioService.isPaused() && !playerHasPlaylist) {
					playTrack(0);
				}
				firstLoad = false;
			}
		}
	}

	/**
	 * Fills the track info fields from the item and, for a stream, its metadata.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// The shared empty instance is compared by identity. An empty metadata object built
		// elsewhere would take this branch.
		if (null != metadata && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// The song title goes under the item title after a blank line, for example "Station",
			// a blank line, then "Song".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A status of 0 is shown as offline, and any other value as online.
			String disk = metadata.getStreamStatus() != 0
				? getString(R.string.metadata_status_online)
				: getString(R.string.metadata_status_offline);
			trackInfoShoutcast =
					disk + newline +
					getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newline +
					getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newline +
					getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline +
					getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so their sections in the dialog are hidden.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending track info request and posts the result to the UI thread.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		// The request state is cleared before posting, so a later dialog 3 sees no pending item.
		infoTask = null;
		pendingItem = null;
		if (null != handler) {
			handler.post(new PrepareTrackRunnable(this, item, metadata));
		}
	}

	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Updates persistent playlist mode state.
	 * 
	 * @param mode - desired mode. Can be any of the values corresponding to the PlayOrder enum. 
	 * @param message - brief toast Android UI status message to display
	 */
	private void setPlaylistMode(PlayOrder mode, String message) {
		// Reorder the track list if necessary and update the player
		if (null != playlist) {
			playlist.setPlayOrder(mode);
			// Only the shuffle mode reorders the list. Going back to sequential leaves the current
			// order as it is.
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioServicePlaylist = null;
		if (null != audioService) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		if (null != audioServicePlaylist) {
			audioServicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The service's list is shuffled only when its order differs from the activity's.
				// This keeps a list that is already shuffled from being reshuffled a second time.
				if (null != playlist && audioServicePlaylist.hasSameOrder(playlist)) {
					// The service already has the shuffled list, so ignore the request to shuffle
				} else {
					audioServicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// Save the mode so it persists
		SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				// The enum name is stored. getShuffleMode reads it with valueOf, so a stored
				// string that is not a PlayOrder name would throw IllegalArgumentException.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
		      }
		}
		
		// Display the toast notification indicating the new mode, if supplied
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Updates persistent playlist repeat mode state.
	 * 
	 * @param mode - desired mode. Can be any of the values corresponding to the RepeatMode enum. 
	 * @param message - brief toast Android UI status message to display
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// Update the player
		if (null != audioService) {
			audioService.setRepeatMode(mode);
		}
		if (null != playlist) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		// Save the mode so it persists
		SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				// The enum name is stored. getRepeatMode reads it with valueOf, so the stored
				// string must be a RepeatMode name.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
		      }
		}

		// Display the toast notification indicating the new mode, if supplied
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		// Update the button highlighting
		boolean playingPlaylist = isPlaying && isPlayingPlaylist();
		if (null == playButton) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (null != playButton) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (null == pauseButton) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (null != pauseButton) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** Whether the given URI has a file in the audio cache. */
	boolean isCached(String uri) {
		// A null or empty URI, or an unbound cache service, counts as not cached. No file lookup
		// is made in those cases.
		return null != cacheService && null != uri && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	private boolean isDifferentFromLast(String test) {
		// A null value is never reported as different. Any other value that does not equal
		// lastHtml is, including the first one after lastHtml is null.
		boolean isDifferent = null != test && !test.equals(lastHtml);
		return isDifferent;
	}

	/**
	 * Start playing the track at the specified position.
	 * @param position - index of the track to be played
	 */
	void playTrack(int position) {
		if (null != playlist) {
			playlist.setCurrentIndex(position);
		}
		// The list item is looked up at the given position through the adapter, not the playlist.
		// A null item skips playback, but the playlist's current index has already changed.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && null != audioService) {
			// Start playing the track
			audioService.setPlaylist(playlist);
			audioService.reset();
			// Auto-play is turned off before the explicit play intent is sent.
			audioService.setAutoPlay(false);
			Intent audioPlayIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			audioPlayIntent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", position);
			startService(audioPlayIntent);
			// Look up the title view again on the next update
			trackTitleView = null;
			// Make sure the service is bound to this activity
			if (!bound) {
				bindRequested = true;
				bindService(audioPlayIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				// Update the UI
				refreshPlayerUi();
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected when the playlists match.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		// This keeps the service in step when a reloaded playlist replaces the one it holds. The
		// service's current track is carried over by item, or failing that by URI.
		if (null != audioService && null != newPlaylist) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (null != servicePlaylist) {
				// If the service already holds a playlist equal to the activity's, indexes are
				// assumed to match, and only the player state is copied.
				if (!servicePlaylist.isEqualTo(playlist)) {
					// A service playing an unrelated playlist is left untouched, and the method
					// returns without calling setPlaylist.
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service index is trusted only if it still points at the service's
					// current item. Otherwise the item is searched for in the new playlist.
					if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						// Find the service's current track in the new playlist
						AudioItem currentItem = audioService.getCurrentItem();
						if (null != currentItem) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.getUrl());
							}
						} else {
							index = -1;
						}
					}
					// An index that was not found (-1) or is out of range leaves the new
					// playlist's own current index in place.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service had a playlist, so the list
				// shows playing or paused correctly.
				newPlaylist.setState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				// One Toast is reused, so a new message replaces the one on screen instead of
				// queuing behind it.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Only the three RingtoneManager types have labels. Any other type throws
	 * IllegalArgumentException, so callers must pass one of these constants.
	 */
	private String getTypeLabel(int type) {
		String typeString;
		switch(type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeString = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeString = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeString = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeString;
	}

	/**
	 * Set the text of the view with the id 'time_total',
	 * looking up and caching the view if needed.
	 */
	private void setTimeTotal(final String trackTime) {
		if (null == timeTotalView) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (null != timeTotalView) {
			timeTotalView.setText(trackTime);
		}
	}

	final void setTimeCurrent(final String trackTime) {
		if (null == timeCurrentView) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (null != timeCurrentView) {
			timeCurrentView.setText(trackTime);
		}
	}

	/**
	 * Build an automatic playlist and ask the playlist manager service
	 * to expand it from the track resources and save it afterwards.
	 * If no playlist could be built, show an error and refresh the list.
	 */
	final void expandPlaylist() {
		Intent playlistIntent = new Intent(	"com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio95500_PlaylistManager.class);
		PlaylistExpander playlistExpander = new PlaylistExpander(this);
		Playlist expandedPlaylist = playlistExpander
				.withKey("Audio95500/playlist_527128_499528_95500")
				.withSource(PlaylistSource.AUTOMATIC)				
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.withClassName(getClass().getName())
				.build();
		if (null != expandedPlaylist) {
			// The playlist is handed to the manager through a static field before the intent
			// starts, so it must be set first.
			Audio95500_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95500_track_files);
			playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95500_track_titles);
			playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95500_track_descriptions);
			playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95500_track_types);
			playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95500_playlist.json");
			playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Set the text of the view with the id 'track_title',
	 * looking up and caching the view if needed.
	 */
	final void setTrackTitle(String statusText) {
		this.statusText = statusText;
		if (null == trackTitleView) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (null != trackTitleView) {
			trackTitleView.setText(statusText);
		}
	}

	/**
	 * Return the current playlist repeat mode.
	 * 
	 * @return RepeatMode.<one of the enum values>
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (null != settings) {
			// The default OFF name means valueOf gets a value when the key is absent. The fallback
			// below runs only when no preferences object was returned.
			repeatMode =
					RepeatMode.valueOf(
							settings.getString(
									"REPEAT_MODE",
									RepeatMode.OFF.name()));
		}
		if (null == repeatMode) {
			// No saved setting, so read from the playlist or audio service
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Return the current playlist shuffle mode,
	 * either from the persistent setting,
	 * the playlist object,
	 * the audio service,
	 * or the default. 
	 * 
	 * @return PlayOrder.<one of the enum values> the playlist order
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;
		SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (null != settings) {
			// The default SEQUENTIAL name means valueOf gets a value when the key is absent. The
			// playlist and service fallbacks run only when no preferences object was returned.
			shuffleMode =
					PlayOrder.valueOf(
							settings.getString(
									"PLAYLIST_MODE",
									PlayOrder.SEQUENTIAL.name()));
		}
		if (null == shuffleMode) {
			// No saved setting, so read from the playlist or audio service
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				shuffleMode = audioService.getPlayOrder();
			} else {
				shuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Save the list's position in persistent storage
	 * so it can be restored to the same place
	 * if the user leaves the activity and returns.
	 */
	private void saveListPosition() {
		// The index of the first visible row and the top pixel offset of its view are saved. When
		// no rows exist, index 0 with offset 0 is stored.
		int listIndex = 0;
		int listTop = 0;
		listIndex = getListView().getFirstVisiblePosition();
		View listChild = getListView().getChildAt(0);
		listTop = (listChild == null) ? 0 : listChild.getTop();
		
		// Save previous playlist and position to persistent storage
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (null != playlist) {
					// The player state and current track are saved alongside the scroll position.
					// Nothing here reads them back.
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		return (null != audioService) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
	}

	/** Stops the progress ticker and shows the elapsed time again. */
	void stopBlinking() {
		if (null != progressHandler && null != timeCurrentView) {
			progressHandler.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony. Only a device that reports
		// PHONE_TYPE_NONE is treated as having no phone.
		boolean telephony = null == manager || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return telephony;
	}

	/**
	 * Build an ACTION_SEND intent to start the activity for sharing
	 * the current track or the selected navigation item.
	 * 
	 * @return Intent instance with the current text to share and a type "text/plain"
	 */
	private Intent createShareIntent() {
		// A service track comes first. Otherwise the playlist's current item is used. If both are
		// missing or empty, the navigation label is used, so the shared text is never empty.
		String listeningText = "";
		if (null != audioService && audioService.hasTrack()) {
			String track = audioService.getNowPlayingText();
			// The service's placeholder text for "no track" is not shared as if it were a title.
			if (null != track && track.length() > 0
					&& !track.equals(getString(R.string.no_track))) {
				listeningText = getString(R.string.listening_to, track);
			}
			AudioItem item = audioService.getCurrentItem();
			if (null != item && item.hasSubtitle()) {
				if (listeningText.length() > 0) {
					listeningText += " ";
				}
				listeningText += item.getUrl();
			} 
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			listeningText = buildListeningText(playlist.getCurrentItem());
		}
        if (listeningText.length() == 0) {
        	listeningText = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, selectedIndex));
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
		return sendIntent;
	}

	/**
	 * Request display of an action-bar progress indicator,
	 * saving for later if not ready yet.
	 */
	private void showRefreshProgress() {
		// If the menu has not been built yet, the request is remembered. onCreateOptionsMenu then
		// shows the spinner once the refresh item exists.
		if (null != refreshItem) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/** Resets the seek bar and the elapsed time to zero. */
	void resetProgress() {
		if (null == seekBar) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (null != seekBar) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	/**
	 * Hide the action-bar progress indicator,
	 * putting away the view and clearing the flag.
	 */
	final void hideRefreshProgress() {
		if (null != refreshItem) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Update the seek bar, times, title and play/pause buttons
	 * from the audio service.
	 */
	final void refreshPlayerUi() {
		// The seek bar is looked up again on every call because onStop clears the cached field.
		int position;
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (null != seekBar) {
			// The seek bar is disabled unless the service is playing this activity's playlist, so
			// another playlist's progress cannot be changed from here.
			if (null == audioService || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (null == trackTitleView) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					position = audioService.getCurrentPosition();
					// A position of -1 means the service has no position yet, and it is shown as
					// 0:00. The same applies to a duration of -1.
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int totalPosition = audioService.getDuration();
					// Update the displayed total play time
					if (totalPosition != -1) {
						setTimeTotal(TimeFormatter.format(totalPosition));
					} else {
						setTimeTotal("0:00");
					}
					// Restart updating the music position on screen if necessary
					if (audioService.isPlaying()) {
						// positionUpdater is posted only while playing, one second ahead, to move
						// the elapsed time forward.
						seekBar.removeCallbacks(positionUpdater);
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// The listener is set again on each refresh, so it always refers to this activity
				// instance.
				seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener2(this));
				// Update play/pause button state
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	final void savePlaylist() {
		Intent playlistIntent = new Intent(	"com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.action.SAVE", null, this, Audio95500_PlaylistManager.class);
		playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95500_playlist.json");
		Audio95500_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}

	/** Starts the progress ticker. */
	void startBlinking() {
		if (null != progressHandler) {
			progressHandler.start();
		}
	}

	/** Shows the saved shuffle and repeat modes on the indicators. */
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}
		
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (null != audioService) {
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent audioPlayIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist, track index 0 is sent.
					audioPlayIntent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					audioPlayIntent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(audioPlayIntent);
				}
			} else if (viewId == R.id.pause) {
				Intent audioPauseIntent;
				if (null != audioService) {
					audioPauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(audioPauseIntent);
				}
			} else if (viewId == R.id.stop) {
				Intent audioStopIntent;
				if (null != audioService) {
					audioStopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(audioStopIntent);
				}
			} else if (viewId == R.id.prev) {
				// Previous and next go through the service only when it is playing this playlist.
				// Otherwise only the activity's playlist index moves, and the list redraws to show
				// it.
				if (isPlayingPlaylist()) {
					Intent audioPrevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(audioPrevIntent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (null != adapter) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent audioNextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(audioNextIntent);
				} else {
					if (playlist != null) {
						playlist.advance(TrackChangeReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (null != adapter) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle is a toggle, so just reverse it from its current state
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Step through the repeat orders in sequence
				RepeatMode repeatMode = getRepeatMode();
				// Move to the next repeat mode
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Handles the list's context menu: the item id is the list position
	 * and the group id selects the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int selectedPosition = item.getItemId();
		// Note: itemId = -1 if the item carries no list position
		if (selectedPosition != -1) {
			// This converts the list position into a playlist index, the same shift used in
			// onCreateContextMenu and onListItemClick. For example, position 2 with an offset of 1
			// gives playlist index 3.
			selectedPosition += listOffset;
			switch (item.getGroupId()) {
				case 1:
					// Set as ringtone
					if (ringtoneEnabled) {
						setRingtone(selectedPosition, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				case 2:
					// Set as notification sound
					if (notificationEnabled) {
						setRingtone(selectedPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				case 3:
					// Set as alarm sound
					if (alarmEnabled) {
						setRingtone(selectedPosition, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				case 4:
					// Share the track
					if (shareEnabled) {
						Intent sendIntent = null;
						if (null != playlist) {
							AudioItem selectedItem = playlist.getItem(selectedPosition);
							if (null != selectedItem) {
								String listeningText = buildListeningText(selectedItem);
								// buildListeningText wraps even an empty text in the listening_to
								// string, so its result is never empty. This fallback only runs if
								// that wrapping yields an empty string.
								if (listeningText.length() == 0) {
									listeningText = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, selectedIndex));
								}
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					handled = true;
					break;
				case 6:
					// Show track info
					if (null != playlist) {
						AudioItem selectedItem = playlist.getItem(selectedPosition);
						if (null != selectedItem) {
							// The result of this call is not used. The same branch is taken for
							// live streams and files, and onPrepareDialog for dialog 3 makes the
							// distinction.
							selectedItem.getSource().isLive();
							pendingItem = selectedItem;
							// Dialog 3 is the progress dialog. Its onPrepareDialog branch reads
							// pendingItem to start the fetch, so pendingItem must be set before
							// this call.
							showDialog(3);
						}
					}
					handled = true;
					break;
				case 11:
					// Download to the cache and play
					if (null != playlist) {
						AudioItem offlineItem = playlist.getItem(selectedPosition);
						if (offlineItem != null) {
							if (offlineItem.isDownloadable()) {
								if (!offlineItem.getSource().isLive()) {
									if (cacheService != null) {
										// With a bound cache service the download is requested
										// directly. Without one, an intent starts the service, and
										// the AUTOPLAY extra carries the same choice as the last
										// argument here.
										cacheService.download(offlineItem.getUrl(), false, true);
									} else {
										Intent cacheIntent = new Intent(
												"com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
												null,
												getApplicationContext(),
												AudioCacheService.class);
										cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", offlineItem.getUrl());
										cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
										startService(cacheIntent);
									}
								}
							}
						}
					}
					handled = true;
					break;
				case 12:
					// Download to the cache without playing
					if (null != playlist) {
						AudioItem offlineItem = playlist.getItem(selectedPosition);
						if (offlineItem != null) {
							if (offlineItem.isDownloadable()) {
								if (!offlineItem.getSource().isLive()) {
									if (cacheService != null) {
										cacheService.download(offlineItem.getUrl(), false, false);
									} else {
										Intent cacheIntent = new Intent(
												"com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
												null,
												getApplicationContext(),
												AudioCacheService.class);
										cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", offlineItem.getUrl());
										cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
										startService(cacheIntent);
									}
								}
							}
						}
					}
					handled = true;
					break;
				case 13:
					// Cancel a download
					if (null != playlist && cacheService != null) {
						AudioItem offlineItem = playlist.getItem(selectedPosition);
						if (offlineItem != null) {
							cacheService.cancelDownload(offlineItem.getUrl());
						}
					}
					handled = true;
					break;
				case 14:
					// Groups 14 and 15 both start the selected track from the beginning of its
					// playlist entry through playTrack.
					playTrack(selectedPosition);
					handled = true;
					break;
				case 15:
					playTrack(selectedPosition);
					handled = true;
					break;
				case 16:
					// Pause playback if the track is the current one
					if (null != audioService) {
						if (null != playlist && playlist.isSameAs(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(selectedPosition)) {
								audioService.reset();
								audioService.setAutoPlay(false);
								Intent audioPauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
								startService(audioPauseIntent);
							}
						}
					}
					handled = true;
					break;
				case 17:
					// Stop playback if the track is the current one
					if (null != audioService) {
						if (null != playlist && playlist.isSameAs(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(selectedPosition)) {
								audioService.reset();
								audioService.setAutoPlay(false);
								Intent audioStopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
								startService(audioStopIntent);
							}
						}
					}
					handled = true;
					break;
				case 18:
					// Restart the track from the beginning
					if (null != audioService && null != playlist) {
						boolean needUpdate = false;
						// The service is only sought to zero when it is playing this playlist and
						// this exact track. Otherwise only the cached resume position is reset, so
						// the next play starts from the start.
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition)) {
							audioService.reset();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (null != cacheService) {
								cacheService.setPosition(playlist.getUrlAt(selectedPosition), 0);
							}
							needUpdate = true;
						} else if (null != cacheService) {
							cacheService.setPosition(playlist.getUrlAt(selectedPosition), 0);
							needUpdate = true;
						}
						// The adapter is refreshed only when a position was actually reset, so
						// rows that show progress redraw.
						if (needUpdate) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (null != adapter) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;
				case 19:
					// Delete the cached file
					if (null != playlist) {
						AudioItem offlineItem = playlist.getItem(selectedPosition);
						if (offlineItem != null) {
							if (cacheService != null) {
								cacheService.deleteItem(offlineItem.getUrl());
							} else {
								Intent cacheIntent = new Intent(
										"com.CyleRia.OumKalthoum.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", offlineItem.getUrl());
								startService(cacheIntent);
							}
						}
					}
					handled = true;
					break;
				default:
					// Group ids with no case here go to the superclass. Its result is returned
					// directly instead of passing through handled.
					return super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Inflate the music controls
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (null != stub) {
			stub.setLayoutResource(R.layout.music_controls);
	        // NO_ID keeps the id of the inflated root from replacing the stub's id.
	        stub.setInflatedId(ViewStub.NO_ID);
	        View musicControls = stub.inflate();
	        if (null == musicControls){
	           stub.setVisibility(View.GONE);
	        } else {
				TextView titleText = (TextView) musicControls.findViewById(R.id.track_title);
				if (titleText != null) {
					// Color.parseColor is treated as able to throw IllegalArgumentException. The
					// layout's own text color then stays in place.
					try {
						int textColor = Color.parseColor("#bebebe");
						titleText.setTextColor(textColor);
					} catch (IllegalArgumentException e) {
						// Default color was set by resource file - no need to know this problem
					}
				}
	        }
		}
		if (null == playButton) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (null != playButton) {
			playButton.setOnClickListener(this);
		}
		if (null == pauseButton) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (null != pauseButton) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton rewindButton = (ImageButton) findViewById(R.id.prev);
		if (null != rewindButton) {
			rewindButton.setOnClickListener(this);
		}
		ImageButton skipButton = (ImageButton) findViewById(R.id.next);
		if (null != skipButton) {
			skipButton.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (null != shuffleBox) {
			// The item id of each context-menu entry is the raw list position, and the group id
			// picks the action. onContextItemSelected adds listOffset to that id, so the id here
			// must stay the unshifted info.position.
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (null != repeatBox) {
			repeatBox.setOnClickListener(this);
		}

        // selectedIndex keeps its value across instances of this activity only if it was already
        // set. Otherwise it is read from the navigation helper.
        if (selectedIndex == -1) {
        	selectedIndex = ActionBarHelper.themeIndexFor(this);
        }
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			boolean customTitleEnabled = false;
			boolean useHomeAsUp = themeHelper.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.configureActionBar(actionBar, customTitleEnabled, useHomeAsUp);
			ActionBarHelper.applyActionBarTheme(this, actionBar, selectedIndex);
		}
		
		final ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95500_background_image);
		}

		boolean trackInfoPending = false;
		if ( null != savedInstanceState ) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// The saved last fetched value is restored so isDifferentFromLast still compares
			// against it after recreation.
			String testHtml = savedInstanceState.getString("LastBad7Html");
			lastHtml = testHtml;
			String logLine = "got mLastBad7Html: " + testHtml;
			
			// A track-info request that was in flight is resumed through pendingItem. It also
			// makes the playlist load use a max age of 0.
			AudioItem fromBundle = savedInstanceState.getParcelable("GettingTrackInfo");
			if (fromBundle != null) {
				pendingItem = fromBundle;
				trackInfoPending = true;
			}
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			// The dialog's scroll offset is restored later by ScrollToPositionRunnable8 in
			// onPrepareDialog.
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (null != statusText) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Auto-play in refreshList only happens on a fresh start. A restore after a configuration
		// change or process death leaves the player as it was.
		firstLoad = (savedInstanceState == null);

		// Load the playlist unless the playlist manager is already handling it
		if (!Audio95500_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio95500_track_types, R.array.Audio95500_track_files);
			if (playlistExpandable == true) {
				needRefreshAction = true;
				// A max age of 0 instead of 24 hours is passed when track info is showing or
				// pending. 24 hours is 1000 x 60 x 60 x 24 = 86,400,000 ms.
				requestPlaylistLoad(
						showingTrackInfo || trackInfoPending
								? 0
								: (long) (1000L * 60L * 60L * 24L)	// 24 hours
						);
			} else {
				// A playlist that cannot be expanded is built directly from the track resource
				// arrays and shown at once, with no service round trip or refresh action.
				PlaylistExpander playlistExpander = new PlaylistExpander(this);
				playlist = playlistExpander
						.withKey("Audio95500/playlist_527128_499528_95500")
						.fromResources(this,
								R.array.Audio95500_track_files,
								R.array.Audio95500_track_titles,
								R.array.Audio95500_track_descriptions,
								R.array.Audio95500_track_types)
						.withSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.withClassName(getClass().getName())
						.build();
				refreshList(listView);
			}
		} else {
			// After a restore these flags were already read from the bundle. They are recomputed
			// only on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio95500_track_types, R.array.Audio95500_track_files);
				needRefreshAction = playlistExpandable;
			}
			// If the manager is still working, the spinner is requested now. It shows once the
			// refresh menu item exists, through progressPending.
			if (Audio95500_PlaylistManager.isExpanding(this) == true) {
				showRefreshProgress();
			}
		}

		// Set the volume rocker keys for Music playback
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onActivityCreated(this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper.applyTheme(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// The rotation is recorded once at creation. It stays -1 if no display is available.
			rotation = display.getRotation();
		}
	}
	

	/**
	 * Add the context menu containing options for this list.
	 * Called on a long press on a list item.
	 * The group ids select the action in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);  
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;  
        // The list position is shifted by listOffset to reach the playlist index. The menu is only
        // built when that index is valid in the current playlist, so a long press with no playlist
        // shows just the superclass menu.
        int selectedPosition = info.position + listOffset;
        if (playlist != null) {
        	if (playlist.isValidIndex(selectedPosition)) {
        		AudioItem selectedItem = playlist.getItem(selectedPosition);
		        if (selectedItem != null) {
		        	menu.setHeaderTitle(selectedItem.getTitle());  
		        	// The header title and the track-info entry need a non-null item. The
		        	// ringtone, notification, alarm and share entries below are still added when
		        	// the item is null.
		        	menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		        } else {
		        	menu.setHeaderTitle(R.string.audio_context_menu_title);  
		        }
	        
				// The ringtone entry also needs telephony, which matches the check setRingtone
				// makes before it starts the service.
				if (ringtoneEnabled && hasTelephony()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);  
				}
				if (notificationEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);  
				}
				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);  
				}
			}
        } 
	}
	
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;
		switch (dialogId) {
		case 0:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case 2:
			// Track info dialog
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogConfirmListener(this))
			.setOnCancelListener(new DialogDismissListener3(this))
			.create();
			break;
		case 3:
			// Display a progress dialog while looking up the track info
			ProgressDialog infoProgress = new ProgressDialog(this);
			dialog = (Dialog) infoProgress;
			infoProgress.setMessage(getString(R.string.getting_track_info));
			infoProgress.setIndeterminate(true);
			infoProgress.setOnCancelListener(new TaskCancelListener3(this));
			break;
		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}
		return dialog;
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the list menu via the Action Bar or "Sherlock"
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					// The share history file name is set before the share intent.
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Inflate the default options menu via the Action Bar or "Sherlock"
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			// If the refresh progress spinner is pending, show it now
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			// Without a refresh action the item is dropped, so later showRefreshProgress calls
			// only set the pending flag.
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		
		// Cancel the track info task if it is pending
		if (null != infoTask) {
			// A running track-info fetch is cancelled so it does not post back into a destroyed
			// activity.
			infoTask.cancel(true);
			infoTask = null;
		}
		
		AudioService serviceObsolete = audioService;
		pendingItem = null;
		audioService = null;
		if (null != backgroundImage) {
			// The background image's drawables are released when the activity is destroyed.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative playlist indexes are ignored. The superclass still receives the click.
		int pos = position + listOffset;
		if (pos >= 0) {
			// Start to play the touched track
			playTrack(pos);
		}
		super.onListItemClick(l, v, position, id);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				// Stop playback through the service
				if (null != audioService) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.refresh:
				// The position is saved first, so refreshList can restore it after the expanded
				// playlist arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			// The shuffle cases leave handled false, so the navigation helper and the superclass
			// also see these items.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if (null != playlist) {
					AudioService currentService = audioService;
				}
				// This toast is shown whether or not a playlist exists.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		
		// Handle navigation item clicks, then let the superclass handle the rest
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		return handled;
	}

	
	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		// Remember the list position
		saveListPosition();
		// onRetainNonConfigurationInstance sets this flag, and each pause clears it again.
		configRetained = false;
	}
	
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Track info dialog
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					// Set the dialog content dynamically based on which fields have been retrieved successfully
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						// Display the artist info
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						// Hide the Artist part of the dialog
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						// Display the album info
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						// Hide the album part of the dialog
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						// Display the year info
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						// Hide the year part of the dialog
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						// Display the shoutcast metadata
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						// Hide the shoutcast part of the dialog box
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						// Display the description metadata
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Restore the saved scroll position
								scrollView.post(new ScrollToPositionRunnable8(this, scrollView));
							}
						}
					} else {
						// Hide the description part of the dialog box
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			// Track info progress dialog: start fetching the track info
			if (pendingItem != null) {
				if (pendingItem.getSource().isLive()) {
					// The track is a live stream
					if (isDifferentFromLast(pendingItem.getUrl()) == true) {
						// Fetch the stream metadata and display the track info
						String streamUri = pendingItem.getUrl();
						AudioItem pendingCopy = pendingItem;	// Get the item to avoid concurrency problems
						pendingItem = pendingCopy;
						TrackPreparationListener listener = new TrackPreparationListener(
								this, pendingCopy);
						MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
						// infoTask is kept so onDestroy can cancel the fetch.
						infoTask = fetchTask;
						fetchTask.execute(streamUri);
					} else {
						// Show the track info without stream metadata
						AudioItem testItem = pendingItem;	// Get the item to avoid concurrency problems
						StreamMetadata emptyMetadata = StreamMetadata.empty();
						// postTrackInfo clears infoTask and pendingItem before posting. This means
						// a dialog shown again later does not start a second fetch.
						postTrackInfo(testItem, emptyMetadata);
					}
				} else {
					// The track is a file
					AudioItem testItem = pendingItem;	// Get the item to avoid concurrency problems
					pendingItem = testItem;
					TrackInfoCallback3 listener = new TrackInfoCallback3(this, testItem);
					if (testItem.isAsset()) {
						// Read the metadata from the file in the assets
						AssetInfoTask fileTask = new AssetInfoTask(listener);
						infoTask = fileTask;
						try {
							AssetManager assetManager = getAssets();
							String fileName = testItem.getUrl();
							String dirName = null != playlist ? playlist.getFolder() : null;
							// Asset URIs are relative to the playlist's folder. For example,
							// folder "a" and file "b.mp3" open "a/b.mp3".
							if (null != dirName && !"".equals(dirName)) {
								fileName = dirName + "/" + fileName;
							}
							AssetFileDescriptor afd = assetManager.openFd(fileName);
							fileTask.execute(afd);
						} catch (IOException e) {
							// On failure the pending state is cleared and an update is posted
							// anyway, so the progress dialog does not wait forever for a result.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							// Post the result to ensure that the wait for the metadata
							// notification does not continue forever
							if (null != handler) {
								handler.post(new TrackInfoUpdater(this, testItem));
							}
						}
					} else {
						// Read the metadata from the item's URI
						StreamInfoTask streamTask = new StreamInfoTask(listener);
						infoTask = streamTask;
						String dataSource = testItem.getUrl();
						streamTask.execute(dataSource);
					}
				}
			} else {
				// With no pending item, for example after the request was cleared, an "unknown
				// info" toast is posted instead of a fetch.
				if (null != handler) {
					handler.post(new UnknownInfoToast(this));
				}
			}
		}
	}
	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Show the correct shuffle mode in the menu
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu submenu = shuffleMenu.getSubMenu();
			if (submenu != null) {
				MenuItem item = submenu.findItem(
						getShuffleMode() == PlayOrder.SEQUENTIAL
							? R.id.shuffle_mode_off
							: R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		// Show the correct repeat mode in the menu
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu submenu = repeatMenu.getSubMenu();
			if (submenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int repeatModeId;
				switch (repeatMode) {
					case OFF:
						repeatModeId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatModeId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatModeId = R.id.repeat_mode_all;
						break;
					default:
						repeatModeId = R.id.repeat_mode_off;
				}
				MenuItem item = submenu.findItem(repeatModeId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
 
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is reloaded on return. An expanded but unsaved one is
		// expanded again, and a saved one is loaded with a 24-hour max age.
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			PlaylistStatus playlistStatus = Audio95500_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				// Reload the saved playlist
				requestPlaylistLoad((long) (1000L * 60L * 60L * 24L));	// 24 hours
			}
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Restore the scroll position if the activity is restarting after onSaveInstanceState
		if (listState != (Parcelable) null) {
			getListView().onRestoreInstanceState((Parcelable) listState);
			listState = null;
		}
		ActivityTracker.onActivityResumed(this);
	}

	
	@Override
	public Object onRetainNonConfigurationInstance() {
		configRetained  = true;
		return super.onRetainNonConfigurationInstance();
	}

	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Save the scroll position to restore onResume
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		
		if (pendingItem != null) {
			state.putParcelable("GettingTrackInfo", pendingItem);
		}
		state.putString("LastBad7Html", lastHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if ( null != trackInfoView ) {
				// Save the track info scroll position
				View scrollView = trackInfoView != null ? trackInfoView.findViewById(R.id.scrollview) : null;
				if (null != scrollView) {
					scrollY = scrollView.getScrollY();
					state.putInt("TrackInfoScrollY", scrollY);
				}
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", progressPending);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}


    @Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onActivityStarted(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.setActionBarTheme(actionBar, selectedIndex);
		// Get the last used player type setting
		playerType = PodcastPreferences.getPlayerType(this);
		// Get the audio service and bind it to this activity
		if (!bound && !bindRequested) {
			bindRequested = true;
			Intent audioStartIntent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
			audioStartIntent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(audioStartIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// Set the service broadcast listener
		if (serviceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			serviceReceiver = new Audio95500$AudioServiceReceiver(this);
			if (null != serviceReceiver) {
				registerReceiver(serviceReceiver, intentFilter);
			}
		}
		// Set the ringtone successful broadcast listener
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio95500$SetRingtoneReceiver(this);
			if (null != ringtoneReceiver) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		// Set the playlist broadcast listener
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.broadcast.PLAYLIST_LOADED"); 
			intentFilter.addAction("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CyleRia.OumKalthoum.Audio95500.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio95500$PlaylistManagerReceiver(this);
			if (null != playlistReceiver) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		// The UI is refreshed at start. It shows the disabled seek bar until the service connects.
		refreshPlayerUi();
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager reports it already saved, so
		// onRestart can reload it.
		if (playlistExpandable && !Audio95500_PlaylistManager.isSavingOrExpanding(this)) {
			// Cache the playlist before exiting the activity
			savePlaylist();
		}
		
		// Cancel the load task if it is still pending or running
		if (null != loadTask) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// The service is unbound only if the bind completed. Both flags are reset so the next
		// onStart binds again.
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
			bindRequested = false;
		}
		
		if (null != serviceReceiver) {
			unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
		}
		
		if (null != ringtoneReceiver) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (null != playlistReceiver) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// The cached views are cleared so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onActivityStopped(this);
	}


	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = audioService;
	}
}
