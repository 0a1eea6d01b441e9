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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.graphics.Color;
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

public class Audio94046 extends SherlockListActivity implements View.OnClickListener {
	
	/** Static flag, always enabled. */
    private static boolean sharedPrefsEnabled = true;
    
    /** The one and only helper instance. */
	private static HomeAsUpHelper helper = new HomeAsUpHelper();

	/** About dialog ID. */
	static final int ABOUT_DIALOG_ID = 0;

	/** Track-info dialog ID. */
	static final int TRACK_INFO_DIALOG_ID = 2;

	/** Getting-track-info progress dialog ID. */
	static final int GET_TRACK_INFO_DIALOG_ID = 3;

	/** Context-menu group IDs. */
	static final int PLAYLIST_CONTEXT_MENU_RINGTONE_ID = 1;
	static final int PLAYLIST_CONTEXT_MENU_NOTIFICATION_ID = 2;
	static final int PLAYLIST_CONTEXT_MENU_ALARM_ID = 3;
	static final int PLAYLIST_CONTEXT_MENU_SHARE_ID = 4;
	static final int PLAYLIST_CONTEXT_MENU_ID = 6;
	static final int PLAYLIST_CONTEXT_MENU_PRECACHE_FOREVER_ID = 11;
	static final int PLAYLIST_CONTEXT_MENU_PRECACHE_TEMPORARY_ID = 12;
	static final int PLAYLIST_CONTEXT_MENU_ABORT_DOWNLOAD_ID = 13;
	static final int PLAYLIST_CONTEXT_MENU_PLAY_ID = 14;
	static final int PLAYLIST_CONTEXT_MENU_PLAY_AT_COOKIE_ID = 15;
	static final int PLAYLIST_CONTEXT_MENU_PAUSE_ID = 16;
	static final int PLAYLIST_CONTEXT_MENU_STOP_ID = 17;
	static final int PLAYLIST_CONTEXT_MENU_START_FROM_ZERO_ID = 18;
	static final int PLAYLIST_CONTEXT_MENU_DISPOSE_CACHED_DATA_ID = 19;

    /** One and only instance. */
	private Audio94046$PlaylistManagerReceiver playlistReceiver;
	
	/** The cache check task. */
	private CacheCheckTask loadTask;
		
	/** Bundle key for storing and retrieving the list state. */
	private static final String LIST_STATE_KEY = "listState";

	/** Bundle key for storing and retreiving {@link #lastHtml}. */
	private static final String LAST_BAD_7_HTML_KEY = "LastBad7Html";

	/** Bundle key for storing and retreiving {@link #showingTrackInfo}. */
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";

	/** Bundle key for storing and retreiving {@link #pendingItem}. */
	private final static String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	
	/** Bundle key for storing and retrieving the track-info track title. */
	private final static String TRACK_INFO_TITLE = "TrackInfoTitle";

	/** Bundle key for storing and retrieving the track-info track album. */
	private final static String TRACK_INFO_ALBUM = "TrackInfoAlbum";

	/** Bundle key for storing and retrieving the track-info track artist. */
	private final static String TRACK_INFO_ARTIST = "TrackInfoArtist";

	/** Bundle key for storing and retrieving the track-info track year. */
	private final static String TRACK_INFO_YEAR = "TrackInfoYear";

	/** Bundle key for storing and retrieving the track-info shoutcast info. */
	private final static String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

	/** Bundle key for storing and retrieving the track-info description. */
	private final static String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	
	/** Bundle key for storing and retrieving the track-info scroll position. */
	private final static String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	/** Bundle key for storing and retrieving the status text (current track info) */
	private final static String STATUS_TEXT = "StatusText";
	
	/** Bundle key for storing and retrieving refresh-pending state. */
	private final static String START_PROGRESS_KEY = "StartProgressWhenActionReady";
	
	/** Bundle key for storing and retrieving the playlist-source state. */
	private final static String PLAYLIST_SOURCE_KEY = "PlaylistIsExpandable";
	
	/** Bundle key for storing and retrieving the refresh-needed state. */
	private final static String NEED_REFRESH_KEY = "NeedRefreshAction";
	
	/** Position change broadcast action. */
	static final String POSITION_CHANGED_BROADCAST = "com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED";
	
	/** State change broadcast action. */
	static final String PLAYER_STATE_CHANGED_BROADCAST = "com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED";
	
	/** Now-Playing text changed broadcast action. */
	static final String NOW_PLAYING_TEXT_CHANGED_BROADCAST = "com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED";
	
	/** Playing track changed broadcast action. */
	static final String TRACK_CHANGED_BROADCAST = "com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED";
	
	/** Error broadcast action. */
	static final String ERROR_BROADCAST = "com.CyleRia.OumKalthoum.broadcast.ERROR";

	/** The playlist's ID. */
	static final String PLAYLIST_ID = "Audio94046/playlist_527128_499528_94046";

	/** The theme ID. */
    int themeId = -1;

    /** Player type for streams. */
	private PlayerType streamType = PlayerType.STREAM;
	
	/** Intent extra for the track position within the playlist. */
	static final String AUDIO_TRACK_EXTRA = 
				"com.CyleRia.OumKalthoum.extra.TRACK_INDEX";
		
	/** The toast used by {@link #showToast(String)}. Reused between messages. */
	private Toast toast = null;

	/** One and only instance. */
	private Audio94046$AudioServiceReceiver audioReceiver;

	/** One and only instance. */
	private Audio94046$SetRingtoneReceiver ringtoneReceiver;
	
	/** The actionbar refresh button. */
    private MenuItem refreshItem;

    /** Retained config save performed? */
    private boolean retainingConfig;
    
	/** The track-info dialog. Member reference lets us prepare it each time it's shown. */
	private View trackInfoView;
    
	/** Showing track-info dialog? */
	boolean showingTrackInfo;
	
	/** Track-info text. */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	
	/** Track-info dialog scroll position. */
	int trackInfoScrollY;
    
	/** True if the activity was created without saved state. */
	boolean restoreFromIntent;

	/** Is the playlist expandable? */
	private boolean playlistExpandable;

	/** Current task (track info). */
	TrackInfoTask currentTask;

	/** Start refresh progress display when the refresh action becomes available? */
	private boolean refreshPending;
	
	/** Need to add the Refresh item to the action bar? */
	private boolean needRefresh;
	
	/** Pending AudioItem. Used to store and restore from Bundle. */
	AudioItem pendingItem;
	
	/** Last bad HTML. Saved in Bundle. */
	volatile String lastHtml;

	/** Saved list state. */
	private Parcelable listState;

	/** Offset added to list positions. */
	private int listOffset;

	/** The playlist object. */
	Playlist playlist;
	
	/** Pending operation. */
	AsyncTask pendingOperation;

	/** The seekbar object. */
	SeekBar seekBar;
	
	/** Track current-time view. */
	TextView currentTimeView;

	/** Track total-time view. */
	private TextView totalTimeView;
	
	/** Track title description. */
	private TextView trackTitleView;
	
	/** Background image. */
	private ImageView backgroundImage;
	
	/** Current status text. */
	String statusText;

	/**
	 * Play/pause icons
	 */
	private ImageButton playButton, pauseButton;

	/** Reference to our AudioService implementation. */
	AudioService audioService;

	/** Caching active? */
	boolean cacheEnabled;
	
	/** Reference to the AudioCacheService. */
	AudioCacheService cacheService;
	
	/** Service-bound status. */
	boolean serviceBound = false;

	/** Bind requested? */
	private boolean bindRequested = false;

	/** Ringtone-set allowed? */
	private boolean ringtoneAllowed = true;

	/** Notification-set allowed? */
	private boolean notificationAllowed = true;

	/** Alarm-set allowed? */
	private boolean alarmAllowed = true;

	/** Share allowed? */
	private boolean shareAllowed = true;

	/** Share menu visible? */
	private boolean shareMenuVisible = true;

	/** Service starting? */
	boolean serviceStarting = false;

    /** The UI handler. */
    private final Handler handler = new Handler();

	/** Display rotation at creation time. */
	private int displayRotation = -1;
	
	/** Service connection for fully bound service, used for playback. */
    private ServiceConnection playbackConnection;

	/** Service connection for the cache service. */
	private ServiceConnection cacheConnection;
	
    /** Blinks the current-time display. */
	ProgressTicker2 timeBlinker;

    /** Runnable for progress ticker. Updates current track position. */
    Runnable positionUpdater;

	/**
	 * Constructor. Creates the service connections and the progress runnables.
	 * All other initialization is performed in {@link #onCreate(Bundle)}.
	 */
	public Audio94046() {
		super();
		
  		playbackConnection = new PlaybackConnection(this);
    	cacheConnection = new CacheConnection(this);
        timeBlinker = new ProgressTicker2(new BlinkRunnable13(this));
        positionUpdater = new ProgressUpdater6(this);
	}

	/**
	 * Formats a time value for display.
	 * 
	 * @param time  The time to format.
	 * 
	 * @return Returns the formatted time.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}
	
	/**
	 * Builds a track label from an audio item.
	 * 
	 * @param item  The audio item to be labeled.
	 * 
	 * @return Returns a track label consisting of the title item from the 
	 * supplied {@code item}, plus the artist, album and year items (if present),
	 * plus the URL (if this is a live stream).
	 */
	private String buildTrackLabel(AudioItem item) {
		String label = "";
		
		// A null item gives the listening_to string with an empty label.
		if (item != null) {
			label = item.getTitle();

			if ((label != null) && (label.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean haveArtist, haveAlbum, haveYear;
				haveArtist = (artist != null) && (artist.length() > 0);
				haveAlbum = (album != null) && (album.length() > 0);
				haveYear = (year != null) && (year.length() > 0);
				
				// For example, artist "X" and year "1960" with no album give "Title (X, 1960)".
				if (haveArtist || haveAlbum || haveYear) {
					label += " (";
					
					if (haveArtist) {
						label += artist;
						
						if (haveAlbum) {
							label += ", " + album;
						}
						
						if (haveYear) {
							label += ", " + year;
						}
					} else if (haveAlbum) {
						label += album;
						
						if (haveYear) {
							label += ", " + year;
						}
					} else if (haveYear) {
						label += year;
					}
					
					label += ")";
				}

				// The stream URI is appended only when a title is present; with no title, the URI
				// alone is used.
				if (item.hasSubtitle()) {
					// Live stream. Append URL.
					if (label.length() > 0) {
						label += " ";
					}

					label += item.getUrl();
				}
				
			} else {
				String uri = item.getUrl();
				
				if ((uri != null) && (uri.length() > 0)) {
					// No metadata available. Use URI.
					label = item.getUrl();
				} else {
					label = "";
				}
			}
		}

		return getString(R.string.listening_to, label);
	} /* buildTrackLabel() */
	
	/**
	 * Sets the specified track as a ringtone, notification or alarm sound. 
	 * 
	 * @param position  The track position.
	 * @param type  The sound type.
	 */
	private void setAsSound(final int position, int type) {
		final String state = Environment.getExternalStorageState();
		
		// Setting a sound needs mounted external storage; otherwise a toast names the requested
		// sound type.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
			
				if (item != null) {
					if (item.getSource().isLive()) {
						// Live stream.
						String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	} /* setAsSound() */

	/**
	 * Initiates a load of the last-saved playlist.
	 * 
	 * @param duration  The maximum playlist age in milliseconds.
	 */
	private void loadPlaylist(long duration) {
		Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.action.LOAD", null, this,
				Audio94046_PlaylistManager.class);
    	intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94046_playlist.json");
    	intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", duration);
		startService(intent);
	}
	
	/**
	 * Refreshes the track list.
	 * 
	 * @param list  The list to refresh.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94046));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

        	// Restores the row index and pixel offset stored by saveListPosition; when nothing is
        	// stored, both default to 0, which means the top of the list.
        	SharedPreferences state = getPreferences(MODE_PRIVATE);
        	if (state != null) {
        		// Restore list position.
            	int index = state.getInt("listIndex", 0);
            	int top = state.getInt("listTop", 0);
            	getListView().setSelectionFromTop(index, top);
        	}

			if (restoreFromIntent && (playlist != null) && (audioService != null)) {
				boolean playing = playlist.isSameAs(audioService.getPlaylist());
				// Playback starts at track 0 on a fresh launch only when the service is preparing,
				// or when it is stopped and not already playing this playlist. The flag is then
				// cleared so this happens only once.
				if (audioService.isPreparing() || audioService.isIdle() && !playing) {
					playTrack(0);
				}

				restoreFromIntent = false;
			}
		}
	} /* refreshList() */

	/**
	 * Sets the track-info fields from an item and its stream metadata.
	 * 
	 * @param item  The audio item.
	 * @param streamMetadata  The stream metadata, if applicable.
	 */
	final void setTrackInfo(AudioItem item, StreamMetadata streamMetadata) {
		// The empty-metadata instance is compared by reference, so any other instance counts as
		// real metadata.
		if ((streamMetadata != null) && (streamMetadata != StreamMetadata.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			
			if (streamMetadata.getSongTitle().length() > 0) {
				// For example, title "A" with stream song "B" gives "A", two line separators, then
				// "B".
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamMetadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			
			trackInfoShoutcast = new StringBuilder()
					.append(streamMetadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							streamMetadata.getPeakListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							streamMetadata.getMaxListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							streamMetadata.getBitrate())).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always cleared, so those rows stay hidden in the dialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	} /* setTrackInfo() */
	
	/**
	 * Displays the track-info alert.
	 * 
	 * @param item  The pending audio item.
	 * @param streamMetadata  The stream metadata, if applicable.
	 */
	void showTrackInfoLater(AudioItem item, StreamMetadata streamMetadata) {
		// The running task and the pending item are cleared before posting, so the dialog is not
		// restored as still in progress.
		currentTask = null;
		pendingItem = null;
		
		if (handler != null) {
			handler.post(new TrackPlayRunnableAlt(this, item, streamMetadata));
		}
	} /* showTrackInfoLater() */
	
	/**
	 * Updates the shuffle indicator.
	 * 
	 * @param mode  The shuffle mode.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
		if (view != null) {
			switch (mode) {
			case SEQUENTIAL:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	} /* updateShuffleIndicator() */

	/**
	 * Sets the shuffle mode.
	 * 
	 * @param mode  One of the supported shuffle modes.
	 * @param toastText  Text to display in a toast message, or {@code null} to
	 * suppress the toast.
	 */
	private void setShuffleMode(PlayOrder mode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
		
		if (serviceList != null) {
			serviceList.setPlayOrder(mode);

			// The service list is reshuffled only when its order differs from the activity list
			// that was just shuffled, so both lists do not end up in different random orders.
			boolean isSamePlaylist = playlist == null ? false : serviceList.hasSameOrder(playlist);
			if ((mode == PlayOrder.SHUFFLE) && !isSamePlaylist) {
				serviceList.shuffle();
			}
		}
		
		updateShuffleIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE); 
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	} /* setShuffleMode() */
	
	/**
	 * Updates the repeat indicator. 
	 * 
	 * @param mode  The repeat mode.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			switch (mode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	} /* updateRepeatIndicator() */

	/**
	 * Sets the repeat mode.
	 * 
	 * @param mode  One of the supported repeat modes.
	 * @param toastText  Text to display in a toast message, or {@code null} to
	 * suppress the toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE); 
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	} /* setRepeatMode() */
	
	/**
	 * Updates the play/pause button statuses.
	 * 
	 * @param isPlaying  Whether or not playback is active.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause is shown only when playback is active and it belongs to this playlist; in every
		// other case Play is shown.
		boolean showPause = isPlaying && isServicePlayingPlaylist();
		
		// Play.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE); 
			} else {
				playButton.setVisibility(View.VISIBLE); 
			}
		}

		// Pause.
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE); 
			} else {
				pauseButton.setVisibility(View.GONE); 
			}
		}
	} /* updatePlayPauseButtons() */

	/**
	 * Checks whether the specified URI has a cached file.
	 * 
	 * @param uri  The URI to check.
	 * 
	 * @return Returns true if the cached file exists, otherwise false.
	 */
	final boolean isCached(String uri) {
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Is the specified HTML new?
	 * 
	 * @param html  The HTML to check.
	 * 
	 * @return Returns true if the HTML is new, otherwise false.
	 */
	boolean isNewHtml(String html) {
		return (html != null) && !html.equals(lastHtml);
	}
	
	/**
	 * Plays the specified track in the current playlist.
	 * 
	 * @param position  The position to play.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setAutoPlay(false);
				
				Intent intent = new Intent(audioService.getPlayAction(), 
						null, 
						this, 
						audioService.getClass());
				intent.putExtra(AUDIO_TRACK_EXTRA, position);
				
				startService(intent);
				
				// Cleared so that updateSeekBar sets the title again from the service's
				// now-playing text.
				trackTitleView = null;
				
				// The bind runs only once per unbound period, and playback state is then refreshed
				// from the connection callback. When the service is already bound, the seekbar is
				// updated right away.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, playbackConnection, 
							BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	} /* playTrack() */

	/**
	 * Hands the specified playlist to the service, keeping the service's
	 * current track where possible.
	 * 
	 * @param newPlaylist  The playlist to hand over.
	 */
	final void updateServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				
				// When the service list differs from the activity's list, it is replaced only if
				// it describes the same playlist as newPlaylist; a different playlist is left
				// untouched.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is trusted only when it still points at the item
					// being played; otherwise the current item is looked up in the new playlist,
					// first by identity and then by URI, and -1 means it was not found.
					if ((index == -1) || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOf(item.getUrl());
							}
						} else {
							index = -1;
						}
					}
					
					// An index of -1 or one outside the new list leaves the new playlist's current
					// index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				
				// The playback state is copied across whenever the service had a playlist, so the
				// new list reflects whether the service is playing.
				newPlaylist.setState(audioService.getPlayerState());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	} /* updateServicePlaylist() */
	
	/**
	 * Displays a toast message.
	 * 
	 * @param text  The text to display.
	 */
	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
		    if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		    }
		    
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	} /* showToast() */

	/**
	 * Returns the type name for a given ringtone type.
	 * 
	 * @param type  A ringtone type.
	 * 
	 * @return  Returns the name of the specified type.
	 */
	private String ringtoneTypeName(int type) {
		String typeName;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		default:
			// Only the three RingtoneManager types are accepted.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	} /* ringtoneTypeName() */

	/**
	 * Sets the total-time display value.
	 * 
	 * @param time  The time string to show. For example, "1:35" or "59:11"
	 * or "1:07:54".
	 */
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	} /* setTotalTime() */

	/**
	 * Sets the current-time display value.
	 * 
	 * @param time  The time string to show. For example, "1:35" or "59:11"
	 * or "1:07:54".
	 */
	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	} /* setCurrentTime() */

    /**
     * Expands the playlist.
     */
    final void expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), Audio94046_PlaylistManager.class);

		Playlist list = new PlaylistExpander(this)
				.withKey(PLAYLIST_ID)
				.withSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
                .withClassName(getClass().getName())
				.build();
		
		if (list != null) {
			Audio94046_PlaylistManager.setCurrentPlaylist(list);
			
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio94046_track_files);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94046_track_titles);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio94046_track_descriptions);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94046_track_types);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94046_playlist.json");
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	} /* expandPlaylist() */
    
    /**
     * Sets the track-title display.
     * 
     * @param title  Title string to show.
     */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	} /* setTrackTitle() */

	/**
	 * Gets the current repeat mode.
	 * 
	 * @return  Returns the current repeat mode.
	 */
	final RepeatMode getRepeatMode() {
    	SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		// RepeatMode.valueOf throws IllegalArgumentException if the stored name matches no
		// constant. The fallbacks below run only when prefs is null.
		RepeatMode repeatMode = prefs != null ? RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name())) : null;
		
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}			
		
		return repeatMode;
	} /* getRepeatMode() */
	
	/**
	 * Gets the current shuffle mode.
	 * 
	 * @return  Returns the current shuffle mode.
	 */
	final PlayOrder getShuffleMode() {
    	SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
    	// PlayOrder.valueOf throws IllegalArgumentException if the stored name matches no
    	// constant. The fallbacks below run only when prefs is null.
    	PlayOrder playMode = prefs != null ? PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name())) : null;
		
		if (playMode == null) {
			if (playlist != null) {
				playMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playMode = audioService.getPlayOrder();
			} else {
				playMode = PlayOrder.SEQUENTIAL;
			}
		}			
		
		return playMode;
	} /* getShuffleMode() */

	/**
     * Saves the list position and player state to {@link SharedPreferences}.
     */
    private void saveListPosition() {
        // Save the list position as the top row and its offset.
    	int index = getListView().getFirstVisiblePosition();
    	// The first visible child's top offset is saved as well, so the list restores to the exact
    	// pixel position and not just to the row.
    	View listRow = getListView().getChildAt(0);
        int top = listRow == null ? 0 : listRow.getTop();

    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putInt("listIndex", index);
    			editor.putInt("listTop", top);
    			
    			if (playlist != null) {
        			editor.putString("playerState", playlist.getState().name());
        			editor.putInt("currentTrack", playlist.getCurrentIndex());
        		}
    			
    			editor.commit();
    		}
    	}
    } /* saveListPosition() */

    /**
     * Checks to see whether the service is playing the current playlist.
     * 
     * @return Returns {@code true} if the service is playing 
     * {@link #playlist} or {@code false} otherwise.
     */
    final boolean isServicePlayingPlaylist() {
    	return (audioService != null) && (playlist != null) &&
    			playlist.isSameAs(audioService.getPlaylist());
    }
    
	/**
	 * Checks to see if we're on a telephony device.
	 * 
	 * @return Returns true if so, false otherwise.
	 */
	private boolean hasTelephony() {
		// Telephony is assumed when no TelephonyManager is available.
		boolean hasTelephony = true;

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			
			// A non-telephony device reports PHONE_TYPE_NONE.
			hasTelephony = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
		}
		
		return hasTelephony;
	}
	
	/**
	 * Builds an intent for sharing the current track.
	 * 
	 * @return  Returns an intent containing a message describing the current
	 * track.
	 */
    private Intent buildShareIntent() {	        	
		String trackLabel = "";

		if ((audioService != null) && audioService.hasTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if ((nowPlayingText != null) && (nowPlayingText.length() > 0) &&
					!nowPlayingText.equals(getString(R.string.no_track))) {
				trackLabel = getString(R.string.listening_to, nowPlayingText);
			}

			AudioItem item = audioService.getCurrentItem();

			if (item != null) {
				if (item.hasSubtitle()) {
					// Live stream. Append URL.
					if (trackLabel.length() > 0) {
						trackLabel += " ";
					}

					trackLabel += item.getUrl();
				}
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
			    trackLabel = buildTrackLabel(playlist.getCurrentItem());
			}
		}

		// With no label built, the message falls back to naming the app.
		if (trackLabel.length() == 0) {
		    trackLabel = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeId));
		}

	    Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
		
		return intent;
	} /* buildShareIntent() */

	/**
	 * Shows refresh-progress indicator.
	 */
	private void showRefreshProgress() {
		// When the refresh action view does not exist yet, the request is remembered and carried
		// out in onCreateOptionsMenu once the menu item is available.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Hides refresh-progress indicator.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Stops blinking the current-time display and shows it.
	 */
	final void stopBlinking() {
		if ((timeBlinker != null) && (currentTimeView != null)) {
			timeBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts blinking the current-time display.
	 */
	final void startBlinking() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Resets the seekbar and the current-time display.
	 */
	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Updates the shuffle and repeat indicators from the current modes.
	 */
	final void updateIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
	    
    /**
     * Shows/hides the seekbar and updates its status.
     */
    final void updateSeekBar() {
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null) {
    		// The seekbar is enabled only when the service is playing this activity's own
    		// playlist, so it never drives another playlist.
    		if ((audioService != null) && isServicePlayingPlaylist()) {
    			seekBar.setEnabled(true);

    			if (audioService.hasTrack()) {
    				int max = audioService.getDuration();
    				seekBar.setMax(max);
    				
    				if (trackTitleView == null) {
    					setTrackTitle(audioService.getNowPlayingText());
    				}
    				
    				int pos = audioService.getCurrentPosition();
    				// A position of -1 means the position is unknown, and the display falls back
    				// to 0:00.
    				if (pos != -1) {
    					seekBar.setProgress(pos);
    					setCurrentTime(TimeFormatter.format(pos));
    				} else {
    					seekBar.setProgress(0);
    					setCurrentTime("0:00");
    				}
    				
    				int total = audioService.getDuration();
    				if (total != -1) {
	    				setTotalTime(TimeFormatter.format(total));
    				} else {
    					setTotalTime("0:00");
    				}
    				
    				if (audioService.isPlaying()) {
    					// Polls the position once a second, but only while playing.
    					seekBar.removeCallbacks(positionUpdater);
    					seekBar.postDelayed(positionUpdater, 1000);
    				}
    			} else {
					seekBar.setProgress(0);
    			}

    			seekBar.setOnSeekBarChangeListener(new SeekBarProgressListenerAlt(this));
    			updatePlayPauseButtons(audioService.isPlaying());
    		} else {
    			seekBar.setEnabled(false);
    		}
    	}
    } /* updateSeekBar() */

    /**
     * Saves the playlist.
     */
	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.action.SAVE", 
				null, this, Audio94046_PlaylistManager.class);
    	intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94046_playlist.json");
    	Audio94046_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Activity result callback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Back-key handler. Saves tracking info first.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Button click handler.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			
			if (id == R.id.play) {
				// Start playback.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reset();
					
					Intent intent = new Intent(audioService.getPlayAction(), 
							null, this, audioService.getClass());
					// Playback resumes at the playlist's current index, or at 0 when there is no
					// playlist.
					int index = (playlist != null ? playlist.getCurrentIndex() : 0);
			    	intent.putExtra(AUDIO_TRACK_EXTRA, index);
					intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				// Pause playback.
				if (audioService != null) {
					startService(new Intent(
							audioService.getPauseAction(), 
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				// Stop playback.
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is playing this playlist, it moves the track; otherwise only
				// the local current index moves and the list is redrawn.
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), 
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), 
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(TrackChangeReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				
				// Cycles through OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, 
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, 
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, 
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	} /* onClick() */	
	
	/**
	 * Context-menu item selection callback.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int position = item.getItemId();
		
		// An item ID of -1 carries no list position, so the item goes to the superclass unchanged.
		if (position != -1) {
			// Menu items are added with the adapter position as their item ID, so listOffset is
			// added here to get the playlist index, the same way onCreateContextMenu computes it.
			position = listOffset + position;
			int menuGroupId = item.getGroupId();
			
			switch (menuGroupId) {
			case PLAYLIST_CONTEXT_MENU_RINGTONE_ID:
				if (ringtoneAllowed) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case PLAYLIST_CONTEXT_MENU_NOTIFICATION_ID:
				if (notificationAllowed) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case PLAYLIST_CONTEXT_MENU_ALARM_ID:
				if (alarmAllowed) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case PLAYLIST_CONTEXT_MENU_SHARE_ID:
				if (shareAllowed) {
					Intent intent;

					if (playlist != null) {
						AudioItem audioItem = 
								playlist.getItem(position);
						if (audioItem != null) {
							String trackLabel = buildTrackLabel(audioItem);

							if (trackLabel.length() == 0) {
							    trackLabel = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
						    intent.setType("text/plain");
						    intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case PLAYLIST_CONTEXT_MENU_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getSource().isLive();
						pendingItem = audioItem;
						showDialog(GET_TRACK_INFO_DIALOG_ID);
					}
				}
				break;
			case PLAYLIST_CONTEXT_MENU_PRECACHE_FOREVER_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
						if (cacheService != null) {
							// With the cache service bound, the download is handed to it directly
							// and the switch ends here; otherwise the service is started with an
							// intent.
							cacheService.download(audioItem.getUrl(), false, true);
							break;
						}
						
						// Start service.
						Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", 
								null, getApplicationContext(), AudioCacheService.class);
				    	intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
				    	intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
				break;
			case PLAYLIST_CONTEXT_MENU_PRECACHE_TEMPORARY_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUrl(), false, false);
							break;
						}
						
						// Start service.
						Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", 
								null, getApplicationContext(), AudioCacheService.class);
				    	intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
				    	intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
				break;
			case PLAYLIST_CONTEXT_MENU_ABORT_DOWNLOAD_ID:
				if ((playlist != null) && (cacheService != null)) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUrl());								
					}
				}
				break;
			case PLAYLIST_CONTEXT_MENU_PLAY_ID:
				playTrack(position);
				break;
			case PLAYLIST_CONTEXT_MENU_PLAY_AT_COOKIE_ID:
				playTrack(position);
				break;
			case PLAYLIST_CONTEXT_MENU_PAUSE_ID:				
				if ((audioService != null) && 
						(playlist != null) && 
						(playlist.isSameAs(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position))) {
					audioService.reset();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), 
							null, this, audioService.getClass()));
				}
				break;
			case PLAYLIST_CONTEXT_MENU_STOP_ID:
				if ((audioService != null) && 
						(playlist != null) && 
						(playlist.isSameAs(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position))) {
					audioService.reset();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass()));
				}
				break;
			case PLAYLIST_CONTEXT_MENU_START_FROM_ZERO_ID:
				if ((audioService != null) && 
						(playlist != null)) {
					boolean changed;
					// The service position is reset only when this row is the track now playing in
					// this playlist. Otherwise only the cached resume position is cleared.
					if (playlist.isSameAs(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setPosition(playlist.getUrlAt(position), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setPosition(playlist.getUrlAt(position), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case PLAYLIST_CONTEXT_MENU_DISPOSE_CACHED_DATA_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUrl());
							break;
						}
						
						// Start service.
						Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", 
								null, getApplicationContext(), AudioCacheService.class);
				    	intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
						startService(intent);
					}
				}
				break;
			default:
				// Unknown groups return straight away without setting handled, which leaves them
				// to the superclass.
				return super.onContextItemSelected(item);
			}
			
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	} /* onContextItemSelected() */
	
    /**
     * Called when the activity starts.
     * 
     * @param  savedInstanceState  Saved activity state. 
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// INVALID_POSITION is -1, which is View.NO_ID, so the inflated view keeps its own ID.
			stub.setInflatedId(AdapterView.INVALID_POSITION);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// Parse errors are caught so that a bad color string keeps the default
						// color.
						trackTitleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Color parsing error. Leave text color as is.
					}
				}
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton controlButton = (ImageButton) findViewById(R.id.prev);
		if (controlButton != null) {
			controlButton.setOnClickListener(this);
		}

		controlButton = (ImageButton) findViewById(R.id.next);
		if (controlButton != null) {
			controlButton.setOnClickListener(this);
		}
		
		View controlView = findViewById(R.id.indicator_shuffle_box);
		if (controlView != null) {
			controlView.setOnClickListener(this);
		}

		controlView = findViewById(R.id.indicator_repeat_box);
		if (controlView != null) {
			controlView.setOnClickListener(this);
		}

		// Cache the theme ID.
		if (themeId == -1) {
		    themeId = ActionBarHelper.themeIndexFor(this);
		}

		// Set up the ActionBar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configureActionBar(actionBar, false, helper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
		}

		ListView list = this.getListView();
		registerForContextMenu(list);

		// Load the background image.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
		    ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94046_background_image);
		}
				
		boolean restoreInfo = false;		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
			lastHtml = savedInstanceState.getString(LAST_BAD_7_HTML_KEY);
			String debugText = "got mLastBad7Html: " + lastHtml;

			pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			restoreInfo = pendingItem != null ? true : showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			refreshPending = savedInstanceState.getBoolean(START_PROGRESS_KEY);
			needRefresh = savedInstanceState.getBoolean(NEED_REFRESH_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_SOURCE_KEY);
		}

		restoreFromIntent = savedInstanceState == null;
		
		if (!Audio94046_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio94046_track_types, R.array.Audio94046_track_files);

			if (playlistExpandable) {
				// Start service. Playlist will be loaded from file or expanded.
				needRefresh = true;
				// With no saved state and no dialog to restore, a saved playlist up to 86400000 ms
				// (24 hours) old is accepted; when a track-info dialog is being restored, the
				// maximum age is 0.
				loadPlaylist((!showingTrackInfo && !restoreInfo) ? 86400000L : 0L);
			}  else {
				playlist = new PlaylistExpander(this)
						.withKey(PLAYLIST_ID)
						.fromResources(this, R.array.Audio94046_track_files, R.array.Audio94046_track_titles, R.array.Audio94046_track_descriptions, R.array.Audio94046_track_types)
						.withSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
		                .withClassName(getClass().getName())
						.build();
	
				refreshList(list);
			}
		} else {
			if (savedInstanceState == null) {
				// On a fresh start with a playlist already held by the manager, the expandable and
				// refresh flags are worked out again here because there is no saved state to read
				// them from.
				needRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Audio94046_track_types, R.array.Audio94046_track_files);
			}
			
			if (Audio94046_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ThemeHelper.applyTheme(this);

	    // Record the display rotation.
	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    if (display != null) {
	        displayRotation = display.getRotation();
	    }
    } /* onCreate() */
	
    /**
     * Called when the user views the context menu.
     * 
     * @param menu  The current context menu.
     * @param view  The selected view/item.
     * @param menuInfo  The list-item menu info.
     */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = 
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu carries the adapter position, and onContextItemSelected adds listOffset again
		// to reach the same playlist index.
		int selectedPosition = info.position + listOffset;

		if ((playlist != null) && playlist.isValidIndex(selectedPosition)) {
			AudioItem audioItem = playlist.getItem(selectedPosition);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(PLAYLIST_CONTEXT_MENU_ID, 
						info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed && hasTelephony()) {
				menu.add(PLAYLIST_CONTEXT_MENU_RINGTONE_ID, 
						info.position, 0, R.string.audio_context_menu_ringtone);
			}
				
			if (notificationAllowed) {
				menu.add(PLAYLIST_CONTEXT_MENU_NOTIFICATION_ID, 
						info.position, 0, R.string.audio_context_menu_notification_sound);
			}
				
			if (alarmAllowed) {
				menu.add(PLAYLIST_CONTEXT_MENU_ALARM_ID, 
						info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareAllowed) {
				menu.add(PLAYLIST_CONTEXT_MENU_SHARE_ID, 
						info.position, 0, R.string.audio_context_menu_share);
			}
		}
	} /* onCreateContextMenu() */

	/**
	 * Creates a dialog to be displayed.
	 * 
	 * @param id  The ID value of the dialog to show.
	 * 
	 * @return  Returns the specified dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case ABOUT_DIALOG_ID:
			// About.
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;

		case TRACK_INFO_DIALOG_ID:
			// Track info.
        	LayoutInflater inflater = LayoutInflater.from(this);
        	trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

        	AlertDialog.Builder builder = new AlertDialog.Builder(this)
                       .setTitle(R.string.track_info_dialog_title)
                       .setView(trackInfoView)
                       .setPositiveButton(android.R.string.ok, new DialogClickListener4(this))
                       .setOnCancelListener(new DialogCancelListener5(this));
        	
			dialog = builder.create();
			break;

		case GET_TRACK_INFO_DIALOG_ID:
			// Getting track info.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener4(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	} /* onCreateDialog() */

	/**
	 * Options menu callback.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareMenuVisible) {
	        // Set up the share provider.
	        MenuItem item = menu.findItem(R.id.share);
	        if (item != null) {
	        	ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
	        	if (shareProvider != null) {
	        		shareProvider.setShareHistoryFileName("share_history.xml");
		        	shareProvider.setShareIntent(buildShareIntent());
	        	}
	        }
        } else {
        	// Remove the share icon.
        	menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			
			// Carries out a progress display that was requested before the menu existed.
			if (refreshPending) {
				showRefreshProgress();
			}
        } else {
			// When no refresh is needed, the item is cleared so that showRefreshProgress falls
			// back to setting the pending flag.
			refreshItem = null;
			menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Called when the activity is about to be destroyed.
	 */
	@Override
    protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		
		AudioService service = audioService;
		
		if (currentTask != null) {
			currentTask.cancel(true /* mayInterruptIfRunning */);
			currentTask = null;
		}
		
		pendingItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * List item click handler.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int selectedPosition = listOffset + position;
		
		// Negative positions, for example from list headers, are ignored.
		if (selectedPosition >= 0) {
			playTrack(selectedPosition);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Options item selection callback.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		int selectedItem = item.getItemId();
		
		switch (selectedItem) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), 
						null, this, audioService.getClass()));
			}

			handled = true;
			break;

		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
			
		case R.id.share:
		    startActivity(buildShareIntent());
			handled = true;
			break;
		
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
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
			if (playlist != null) {
				AudioService service = audioService;
			}
			
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			
			handled = true;
			break;
			
		default:
			break;
		}
		
		// When a case did not handle the item, ShareHelper may handle it; if it does, the item
		// counts as handled.
		if (!handled && !ActionBarHelper.handleOptionsItem(this, item)) {
    		handled = super.onOptionsItemSelected(item);
		} else {
			handled = true;
		}
		
		return handled;
	} /* onOptionsItemSelected() */
	
	/**
	 * Called when the activity pauses so necessary tracking info can be saved.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		// The position is saved on every pause so that refreshList can restore it later.
		saveListPosition();
		retainingConfig = false;
	}
	
	/**
	 * Prepares the specified dialog to be displayed.
	 * 
	 * @param id  The ID of the dialog to prepare.
	 * 
	 * @param dialog  The dialog to prepare.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == TRACK_INFO_DIALOG_ID) {
	    	if (showingTrackInfo) {
	    		if (trackInfoView != null) {
	    			// Title.
	    			TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
	        		if (textView != null) {
	        	    	if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
	        	    		textView.setText(trackInfoTitle);
	        	    	} else {
	        	    		textView.setText(getString(R.string.track_has_no_title));
	        	    	}	        		
	        		}
	    			
	    			// Artist.
	    			View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
	    			View artistLineView = trackInfoView.findViewById(R.id.artist_line);
	        		textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
	        		if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
	        			// Have track info artist name.
	        			if (artistHeadingView != null) {
	        				artistHeadingView.setVisibility(View.VISIBLE);
	        			}
	        			if (artistLineView != null) {
	        				artistLineView.setVisibility(View.VISIBLE);
	        			}
	        			if (textView != null) {
	        				textView.setText(trackInfoArtist);
	        				textView.setVisibility(View.VISIBLE);
	        			}
	        		} else {
	        			// No track info artist name.
	        			if (artistHeadingView != null) {
	        				artistHeadingView.setVisibility(View.GONE);
	        			}
	        			if (artistLineView != null) {
	        				artistLineView.setVisibility(View.GONE);
	        			}
	        			if (textView != null) {
	        				textView.setVisibility(View.GONE);
	        			}
	        		}

	        		// Album.
	    			View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
	    			View albumLineView = trackInfoView.findViewById(R.id.album_line);
	        		textView = (TextView) trackInfoView.findViewById(R.id.album_text);
	        		if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
	        			// Have track info album name.
	        			if (albumHeadingView != null) {
	        				albumHeadingView.setVisibility(View.VISIBLE);
	        			}
	        			if (albumLineView != null) {
	        				albumLineView.setVisibility(View.VISIBLE);
	        			}
	        			if (textView != null) {
	        				textView.setText(trackInfoAlbum);
	        				textView.setVisibility(View.VISIBLE);
	        			}
	        		} else {
	        			// No track info album name.
	        			if (albumHeadingView != null) {
	        				albumHeadingView.setVisibility(View.GONE);
	        			}
	        			if (albumLineView != null) {
	        				albumLineView.setVisibility(View.GONE);
	        			}
	        			if (textView != null) {
	        				textView.setVisibility(View.GONE);
	        			}
	        		}

	        		// Year.
	    			View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
	    			View yearLineView = trackInfoView.findViewById(R.id.year_line);
	        		textView = (TextView) trackInfoView.findViewById(R.id.year_text);
	        		if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
	        			// Have track info year.
	        			if (yearHeadingView != null) {
	        				yearHeadingView.setVisibility(View.VISIBLE);
	        			}
	        			if (yearLineView != null) {
	        				yearLineView.setVisibility(View.VISIBLE);
	        			}
	        			if (textView != null) {
	        				textView.setText(trackInfoYear);
	        				textView.setVisibility(View.VISIBLE);
	        			}
	        		} else {
	        			// No track info year.
	        			if (yearHeadingView != null) {
	        				yearHeadingView.setVisibility(View.GONE);
	        			}
	        			if (yearLineView != null) {
	        				yearLineView.setVisibility(View.GONE);
	        			}
	        			if (textView != null) {
	        				textView.setVisibility(View.GONE);
	        			}
	        		}

	        		// Live stream SHOUTcast data.
	    			View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
	    			View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
	        		textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	        		if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
	        			// Have shoutcast info.
	        			if (shoutcastHeadingView != null) {
	        				shoutcastHeadingView.setVisibility(View.VISIBLE);
	        			}
	        			if (shoutcastLineView != null) {
	        				shoutcastLineView.setVisibility(View.VISIBLE);
	        			}
	        			if (textView != null) {
	        				textView.setText(trackInfoShoutcast);
	        				textView.setVisibility(View.VISIBLE);
	        			}
	        		} else {
	        			// No shoutcast info.
	        			if (shoutcastHeadingView != null) {
	        				shoutcastHeadingView.setVisibility(View.GONE);
	        			}
	        			if (shoutcastLineView != null) {
	        				shoutcastLineView.setVisibility(View.GONE);
	        			}
	        			if (textView != null) {
	        				textView.setVisibility(View.GONE);
	        			}
	        		}

	        		// Description data.
	    			View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
	    			View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
	        		textView = (TextView) trackInfoView.findViewById(R.id.description_text);
	        		if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
	        			// Have description info.
	        			if (descriptionHeadingView != null) {
	        				descriptionHeadingView.setVisibility(View.VISIBLE);
	        			}
	        			if (descriptionLineView != null) {
	        				descriptionLineView.setVisibility(View.VISIBLE);
	        			}
	        			if (textView != null) {
	        				textView.setText(trackInfoDescription);
	        				textView.setVisibility(View.VISIBLE);
	        				
	        				ScrollView scrollView = 
	        						(ScrollView) trackInfoView.findViewById(R.id.scrollview);
	        				if (scrollView != null) {
	        					// Scrolling is posted so that it runs after layout, when the
	        					// restored scroll offset can take effect.
	        					scrollView.post(new ScrollRunnable4(this, scrollView));
	        				}
	        			}
	        		} else {
	        			// No description.
	        			if (descriptionHeadingView != null) {
	        				descriptionHeadingView.setVisibility(View.GONE);
	        			}
	        			if (descriptionLineView != null) {
	        				descriptionLineView.setVisibility(View.GONE);
	        			}
	        			if (textView != null) {
	        				textView.setVisibility(View.GONE);
	        			}
	        		}
	    		}
	    	}
		} else if (id == GET_TRACK_INFO_DIALOG_ID) {
			// The field is copied into a local because showTrackInfoLater and the error path set
			// pendingItem to null.
			final AudioItem newPendingItem = pendingItem;
			
			if (newPendingItem != null) {
				if (newPendingItem.getSource().isLive()) {
					// Live stream.
					if (isNewHtml(newPendingItem.getUrl())) {
						// New info. Get it from the stream.
						pendingItem = newPendingItem;
						ItemLoadCallback callback = new ItemLoadCallback(this, newPendingItem);
			    		MetadataFetchTask task = new MetadataFetchTask(callback);
			    		currentTask = task;
						task.execute(new String[] { newPendingItem.getUrl() });
					} else {
						// No new info. Just update the track-info view.
						showTrackInfoLater(newPendingItem, StreamMetadata.empty());
					}
				} else {
					// Track.
					pendingItem = newPendingItem;
		    		InfoLoadCallback callback = new InfoLoadCallback(this, newPendingItem);
		    		
		    		if (newPendingItem.isAsset()) {
		    			AssetInfoTask task = new AssetInfoTask(callback);
		    			currentTask = task;
		    			
		    			try {
		    				String uri = newPendingItem.getUrl();
		    				String folder = playlist != null ? playlist.getFolder() : null;
		    				// Assets are opened relative to the playlist folder when one is set.
		    				// For example, folder "a" and uri "b.mp3" give "a/b.mp3".
		    				String path = (folder != null) && !"".equals(folder) ? folder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							e.printStackTrace();
							
							currentTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowInfoRunnable(this, newPendingItem));
							}
						}
		    		} else {
		    			StreamInfoTask task = new StreamInfoTask(callback);
		    			currentTask = task;
			    		task.execute(new String[] { newPendingItem.getUrl() });
		    		}
				}
			} else if (handler != null) {
				handler.post(new ErrorToastRunnable2(this));
			}
		}
	}
	
	/**
	 * Prepares the options menu for display.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Shuffle mode. Only the currently-set option is checked.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				MenuItem subMenuItem = subMenu.findItem((getShuffleMode() == PlayOrder.SEQUENTIAL) ? 
							R.id.shuffle_mode_off : 
							R.id.shuffle_mode_on);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
	
		// Repeat mode. Only the currently-set option is checked.
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				
				int menuId;
				switch (repeatMode) {
				case OFF:
					menuId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuId = R.id.repeat_mode_all;
					break;
				default:
					menuId = R.id.repeat_mode_off;
					break;
				}

				MenuItem subMenuItem = subMenu.findItem(menuId);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	} /* onPrepareOptionsMenu() */
	
	/**
	 * Called when the activity restarts after being stopped.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists reload on restart: an expanded playlist is expanded again, and
		// a saved one is loaded if it is under 24 hours old.
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			PlaylistStatus status = Audio94046_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}

	/**
	 * Called when the activity resumes.
	 */
	@Override
	protected void onResume() {
        super.onResume();
		// The state is applied once and then cleared, so later resumes do not jump the list back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onActivityResumed(this);
	}

	/**
	 * Called when the activity is about to be destroyed due to a configuration
	 * change, such as device rotation.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		
		return super.onRetainNonConfigurationInstance();
	}
	
    /**
     * Called when the user leaves this activity.
     */
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Saves instance state.
     */
	@Override
	public void onSaveInstanceState(Bundle outcicle) {
		super.onSaveInstanceState(outcicle);
		listState = getListView().onSaveInstanceState();
		outcicle.putParcelable(LIST_STATE_KEY, listState);
        // The key is written only when an item is pending, so onCreate reads null when none is.
        if (pendingItem != null) {
        	outcicle.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
        }
        outcicle.putString(LAST_BAD_7_HTML_KEY, lastHtml);
        outcicle.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The scroll offset is stored only while the dialog is showing and its view exists.
        if (showingTrackInfo && (trackInfoView != null)) {
        	View scrollView = trackInfoView.findViewById(R.id.scrollview);
        	if (scrollView != null) {
        		trackInfoScrollY = scrollView.getScrollY();
        		outcicle.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
        	}
        }
        outcicle.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outcicle.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outcicle.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outcicle.putString(TRACK_INFO_YEAR, trackInfoYear);
        outcicle.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outcicle.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outcicle.putBoolean(START_PROGRESS_KEY, refreshPending);
        outcicle.putBoolean(NEED_REFRESH_KEY, needRefresh);
        outcicle.putBoolean(PLAYLIST_SOURCE_KEY, playlistExpandable);
        outcicle.putString(STATUS_TEXT, statusText);
	}
	
	/**
	 * Called when the activity is starting. Binds the service, registers
	 * the receivers and refreshes the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onActivityStarted(this);

		ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeId);
		
		// Set stream type.
		streamType = PodcastPreferences.getPlayerType(this);
		
		// Bind the service.
    	if (!serviceBound && !bindRequested) {
    		// Marked before binding so that a second onStart call does not bind twice while the
    		// connection is still pending.
    		bindRequested = true;
			Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", 
					null, this, AudioService.class);
			intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(intent, playbackConnection, BIND_AUTO_CREATE);
    	}

    	// Register audio change receivers.
        if (audioReceiver == null) {
    		IntentFilter filter = new IntentFilter(PLAYER_STATE_CHANGED_BROADCAST);
    		filter.addAction(NOW_PLAYING_TEXT_CHANGED_BROADCAST);
    		filter.addAction(POSITION_CHANGED_BROADCAST);
    		filter.addAction(TRACK_CHANGED_BROADCAST);
    		filter.addAction(ERROR_BROADCAST);
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioReceiver = new Audio94046$AudioServiceReceiver(this);
    		if (audioReceiver != null) {
    			registerReceiver(audioReceiver, filter);
    		}
        }

    	// Register ringtone receiver.
        if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio94046$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
        }

        // Set up playlist receiver.
        if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.CyleRia.OumKalthoum.Audio94046.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio94046$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
        }
		
		// Update seekbar.
		updateSeekBar();
	} /* onStart() */
	
	/**
	 * Called when the activity is about to stop. Saves the playlist if needed,
	 * unbinds the service and unregisters the receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist that has not been saved yet is saved before stopping.
		if (playlistExpandable && !Audio94046_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		// Cancel any pending load task.
	    if (loadTask != null) {
			loadTask.cancel(true /* mayInterruptIfRunning */);
			loadTask = null;
	    }

	    // Both flags are reset so that the next onStart binds again.
	    if (serviceBound) {
        	unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// The cached views are cleared so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		ActivityTracker.onActivityStopped(this);
	} /* onStop() */
	
}
