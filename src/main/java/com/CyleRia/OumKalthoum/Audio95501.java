/*
 * Lists a playlist of tracks and drives playback through a bound AudioService, sending it play,
 * pause, stop, previous and next intents and reading its playlist, position and duration to keep
 * the seek bar, time labels and play/pause buttons current. The playlist is either built directly
 * from string-array resources in onCreate or, when Playlist.isExpandable reports true, loaded,
 * expanded and saved by the Audio95501_PlaylistManager service, whose answers come back as
 * broadcasts. Three broadcast receivers are created and registered in onStart and unregistered in
 * onStop, alongside the service binding. Shuffle and repeat choices are saved to shared
 * preferences and pushed to both this activity's playlist and the service's. A track-info request
 * from the context menu sets pendingItem, shows a progress dialog whose onPrepareDialog starts a
 * background task, and ends in publishTrackInfo, which posts the result back to the UI thread.
 */
package com.CyleRia.OumKalthoum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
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
 * Lists the tracks of a playlist and controls their playback through the AudioService.
 */
public class Audio95501 extends SherlockListActivity implements
		View.OnClickListener {
	private static boolean firstRun = true;
	/**
	 * Shared by every instance of this activity; onCreate asks it, with the key "list", whether
	 * the action bar should show home-as-up.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	// dialog ids
	private static final int ABOUT_DIALOG = 0;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog:
	 * TRACK_INFO_DIALOG shows the gathered trackInfo fields, GETTING_TRACK_INFO_DIALOG shows a
	 * spinner while a task fetches them.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;

	/**
	 * File name sent to the playlist manager with every load, save and expand request, so all
	 * three act on the same saved playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio95501_playlist.json";
	/**
	 * 86400000 ms is 24 × 60 × 60 × 1000, one day: the maximum age of a saved playlist that a
	 * normal load accepts; onCreate passes 0 instead while track info is being restored.
	 */
	private static final long PROD_EXPIRE_MILLISECS = 86400000L;
	/**
	 * Named preferences file holding the shuffle and repeat choices; the list scroll position goes
	 * to the activity's own getPreferences file instead.
	 */
	private static final String PREFERENCES_NAME = "com.CyleRia.OumKalthoum.AudioActivity";
	/**
	 * Extra keys read by the AudioService; TRACK_INDEX_KEY carries the playlist index to start
	 * playing.
	 */
	private static final String PLAYER_TYPE_KEY = "com.CyleRia.OumKalthoum.extra.PLAYER_TYPE";
	private static final String TRACK_INDEX_KEY = "com.CyleRia.OumKalthoum.extra.TRACK_INDEX";
	/**
	 * These two preference values are enum names written with name() and read back with valueOf,
	 * so renaming a PlayOrder or RepeatMode constant breaks previously saved values.
	 */
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate, so the track-info
	 * dialog, the refresh progress and the status text survive a configuration change.
	 */
	private static final String LASTBAD7_HTML_KEY = "LastBad7Html";
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String PROGRESS_PENDING_KEY = "StartProgressWhenActionReady";
	private static final String IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_KEY = "StatusText";

	/**
	 * Null until onCreate builds it from resources or the playlist manager delivers one; most
	 * methods check for null before using it.
	 */
	Playlist playlist;
	/**
	 * When true the playlist is loaded from and saved to a file by the playlist manager service,
	 * the refresh menu item is kept, and onStop saves it; when false onCreate builds it inline.
	 */
	private boolean playlistExpandable;       // if the <item></item> resources exist

	// views
	private ImageView backgroundImage;
	/**
	 * View references looked up lazily by their setters and helpers; onStop drops trackTitleView
	 * and seekBar so the next use looks them up again.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView totalTimeView;
	private TextView trackTitleView;
	/**
	 * Written by setTrackTitle and saved in the bundle, so onCreate can put the same title back
	 * after recreation.
	 */
	String statusText;  // the track title if applicable
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playbackType = PlayerType.STREAM;
	// cache the option menu's refresh item so the progress view can be started and stopped at will
	private MenuItem refreshMenuItem;
	/**
	 * Set when showRefreshProgress runs before the options menu exists; onCreateOptionsMenu sees
	 * it and starts the progress view once refreshMenuItem is found.
	 */
	private boolean progressPending;
	/**
	 * True when the playlist is expandable; onCreateOptionsMenu removes the refresh item when it
	 * is false.
	 */
	private boolean needRefreshAction;
	private final Handler handler = new Handler();  // posts results back to the UI thread
	/**
	 * May be null; the download and delete actions in onContextItemSelected fall back to sending
	 * intents to AudioCacheService when it is.
	 */
	AudioCacheService cacheService;
	PendingLoader activeTask;
	/**
	 * Cancelled and cleared in onStop.
	 */
	CacheUpdateTask metadataTask;
	/**
	 * Saved in the bundle and compared by isNewTrack against a live item's URL to decide whether
	 * stream metadata must be fetched again; volatile, so a write from any thread is visible to
	 * the UI thread reading it.
	 */
	volatile String lastHtml;
	// for the task that gets the stream or asset information
	TrackInfoTask infoTask;
	/**
	 * Item whose info is being fetched; saved as a Parcelable in the bundle so onCreate can resume
	 * the request after recreation.
	 */
	AudioItem pendingItem;
	// for showing track info
	private View trackInfoView;  // for initializing the dialog and setting the text
	/**
	 * Gates the filling of the track-info dialog in onPrepareDialog and decides whether
	 * onSaveInstanceState records the dialog's scroll offset.
	 */
	boolean showingTrackInfo;
	/**
	 * Texts shown by the track-info dialog; a null or empty value hides that section's heading,
	 * line and text together.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the dialog's scroll view, captured in onSaveInstanceState and reapplied
	 * by the task posted in onPrepareDialog.
	 */
	int trackInfoScrollY;

	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Captured in onSaveInstanceState, read in onRestoreInstanceState and applied then cleared in
	 * onResume.
	 */
	private Parcelable listState;  // for the list scroll position
	/**
	 * Added to every list position to get a playlist index, in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected.
	 */
	private int listOffset;
	/**
	 * True only when onCreate ran without saved state; refreshListView consumes it once, the first
	 * time both the playlist and the service are available.
	 */
	boolean needsInitialSeek;

	// control visibility of menu items
	private boolean shareProviderEnabled = true;
	boolean unusedFlag = false;
	boolean timerRunning = false;

	/**
	 * Rotation of the default display taken at the end of onCreate; stays -1 when no display is
	 * returned.
	 */
	private int displayRotation = -1;

	// reused for all short messages
	private Toast toast = null;

	/**
	 * Binder to the Service for controlling playback
	 */
	AudioService audioService;
	/**
	 * Cleared in onStop together with serviceBinding after the service is unbound.
	 */
	boolean serviceConnected = false;
	/**
	 * Flag for checking if we are currently binding to the service
	 */
	private boolean serviceBinding = false;

	/**
	 * Each receiver is created and registered in onStart only when its field is null, then
	 * unregistered and nulled in onStop, so a start/stop cycle registers it exactly once.
	 */
	private Audio95501$AudioServiceReceiver audioServiceReceiver;
	private Audio95501$SetRingtoneReceiver setRingtoneReceiver;
	private Audio95501$PlaylistManagerReceiver playlistManagerReceiver;

	// ringtone settings
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;

	/**
	 * Gates the share entry of the long-press context menu, while shareProviderEnabled gates the
	 * share action in the options menu.
	 */
	private boolean shareEnabled = true;

	/**
	 * -1 means no theme chosen yet; onCreate resolves it through ActionBarHelper and onStart and
	 * the share fallback text reuse it.
	 */
	int currentThemeId = -1;

	// for updating the seek bar
	SeekBar seekBar;
	/**
	 * Lazily found by setCurrentTimeText; stopTimeBlink makes it visible again after blinking.
	 */
	TextView currentTimeView;

	/**
	 * Connection objects for binding the audio and cache services; audioServiceConnection is the
	 * one bound in onStart and playTrack and unbound in onStop.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnectionVariant(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionVariant(this);
	/**
	 * progressRunnable is posted on the seek bar one second ahead by updateSeekBar while the
	 * service is playing.
	 */
	ProgressTicker2 timeBlinker = new ProgressTicker2(new BlinkRunnableVariant(this));
	Runnable progressRunnable = new ProgressUpdaterVariant(this);

	/**
	 * Thin wrapper over TimeFormatter.format, the same formatter updateSeekBar uses for the
	 * current and total time labels.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Builds the "listening to" line for an item: the title followed by any present artist, album
	 * and year in parentheses, then the URL when the item has a subtitle; with no title the URL
	 * alone is used, and a null item gives an empty argument. Example: title "A", artist "B", no
	 * album, year "1960" gives "A (B, 1960)" passed into R.string.listening_to.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Each part joins with ", " only after an earlier part, so album alone gives
				// "(album)" and album plus year gives "(album, year)".
				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasYear) {
						text += year;
					}
					text += ")";
				}
				// A subtitle item appends its URL after a single space, so the shared text
				// includes the stream address.
				if (item.hasSubtitle()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUrl();
				}
			} else {
				// Without a title the URL stands in for it, and a null or empty URL collapses to
				// "".
				text = item.getUrl();
				if (text == null || text.length() <= 0) {
					text = "";
				} else {
					text = item.getUrl();
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Starts SetRingtoneService for the item at position only when external storage is mounted,
	 * the playlist and item exist, the item is not a live stream, and, for TYPE_RINGTONE, the
	 * device has phone hardware; every other case ends in a long toast. The outcome arrives later
	 * through the RINGTONE_SET and ERROR broadcasts that setRingtoneReceiver listens for.
	 */
	private void setAsRingtoneType(int position, int ringtoneType) {
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			AudioItem item = null;
			if (playlist == null) {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else {
				// An out-of-range position leaves item null, which falls into the "could not get
				// selected item" toast.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item == null) {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				} else {
					if (item.getSource().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneHardware() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// don't try to set the ringtone if there isn't phone hardware
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The service receives the item itself, the playlist folder it lives in
						// and the ringtone type as extras.
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						ringtoneIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(ringtoneIntent);
					}
				}
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved playlist.
	 * @param minimumAgeMilliSecs the maximum age of the saved playlist
	 */
	private void requestPlaylistLoad(long minimumAgeMilliSecs) {
		// The answer arrives as one of the PlaylistManager broadcasts that onStart registers
		// playlistManagerReceiver for; a max age of 0 is what onCreate passes while track info is
		// being restored.
		Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.action.LOAD", null, this, Audio95501_PlaylistManager.class);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", minimumAgeMilliSecs);
		startService(intent);
	}

	void refreshListView(ListView listView) {
		if (listView != null) {
			// The adapter is created once; later calls only swap its playlist, keeping the
			// ListView bound to the same adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95501));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// restore the list scroll position
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int lastScrollPosition = prefs.getInt("listIndex", 0);
				int lastScrollPositionOffset = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(lastScrollPosition, lastScrollPositionOffset);
			}

			// on a fresh start, play the first track unless the service is already on this playlist
			if (needsInitialSeek && playlist != null && audioService != null) {
				boolean audioServiceIsInPlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isIdle() ||
						(audioService.isPlaying() && !audioServiceIsInPlaylist)) {
					playTrack(0);
				}
				needsInitialSeek = false;
			}
		}
	}

	/**
	 * Fills the track info fields from the item and its stream metadata.
	 */
	void setStreamTrackInfo(AudioItem item, StreamMetadata metadata) {
		// metadata is compared by reference with StreamMetadata.empty(), so only a fetched result
		// builds the listener details.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// With a song title the dialog title becomes the item title, a blank line, then
				// the song: "Station" and "Song" give "Station", newline, newline, "Song".
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines joined by the platform line separator: online or offline status, current
			// and unique listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Stream info has no artist, album or year, so those sections are emptied and
		// onPrepareDialog hides them.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Called by {@link #onPrepareDialog(int, Dialog)}.
	 * Shows track info as soon as it is received.
	 */
	void publishTrackInfo(AudioItem item, StreamMetadata md) {
		// Clearing these first means onSaveInstanceState no longer stores a pending request, and
		// onDestroy has no task left to cancel; the result itself is applied on the UI thread
		// through the handler.
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PrepareTrackVariantRunnable(this, item, md));
		}
	}

	/**
	 * Any mode other than SHUFFLE, including future ones, shows the "off" icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies a play order to this activity's playlist, then to the service's playlist, updates
	 * the indicator, saves the choice and optionally toasts. The service playlist is shuffled only
	 * when there is no local playlist or hasSameOrder reports the two orders differ, so a single
	 * list is not shuffled twice.
	 */
	private void setPlaylistMode(PlayOrder mode, String toastMessage) {
		// update the current playlist
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		// update the AudioService's playlist
		Playlist playbackPlaylist = null;
		if (audioService != null) {
			playbackPlaylist = audioService.getPlaylist();
		}
		if (playbackPlaylist != null) {
			playbackPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE
					&& (playlist == null || !playbackPlaylist.hasSameOrder(playlist))) {
				playbackPlaylist.shuffle();
			}
		}
		// change the shuffle indicator
		updateShuffleIndicator(mode);
		// save the user preference
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_KEY, mode.name());
				// commit writes synchronously, so getShuffleMode reads the new value immediately
				// afterwards.
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Picks one of three repeat icons; an unexpected value falls back to the "off" icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeatState) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatState) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Pushes the repeat mode to the service and the local playlist, updates the indicator and
	 * saves it as the value getRepeatMode reads next.
	 */
	private void setRepeatMode(RepeatMode loopState, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(loopState);
		}
		// update the list's mode
		if (playlist != null) {
			playlist.setRepeatMode(loopState);
		}
		updateRepeatIndicator(loopState);
		// save user preference
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_KEY, loopState.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Exactly one of play and pause is visible: pause only when playing is true and the service is
	 * on this activity's playlist, play in every other case.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean playingPlayList = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingPlayList) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (playingPlayList) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns whether the given URI exists as a file in the audio cache.
	 */
	boolean isCached(String uri) {
		// The file path comes from the cache service, so this is false whenever the cache service
		// is not bound.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * True only when the argument is non-null and differs from the stored lastHtml;
	 * onPrepareDialog passes a live item's URL to decide whether to refetch its metadata.
	 */
	private boolean isNewTrack(String lastHtml) {
		boolean newTrack = false;
		 if (lastHtml != null && !lastHtml.equals(this.lastHtml)) {
			 newTrack = true;
		 }
		 return newTrack;
	}

	/**
	 * Called when a list view row it tapped.
	 * @param index The index to play
	 */
	void playTrack(int index) {
		// Requires the list adapter to exist, as refreshListView sets it; the service gets this
		// playlist, is reset with auto-play off, and is started with the play action and the
		// index. trackTitleView is dropped so updateSeekBar re-reads the now-playing title, and
		// when the service is not yet connected it is also bound.
		if (playlist != null) {
				playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoPlay(false);
			Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			audioIntent.putExtra(TRACK_INDEX_KEY, index);
			startService(audioIntent);
			trackTitleView = null;
			if (!serviceConnected) {
				serviceBinding = true;
				bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the AudioService, keeping the track it is currently on.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Hands newPlaylist to the service. If the service holds a different playlist that
		// isSameAs the new one, its current track is carried over: the service playlist's index
		// when it still points at the service's current item, otherwise a search of newPlaylist by
		// item and then by URL. If it isSameAs neither, nothing changes. Example: the service is
		// on index 3 but that slot now holds another track; the current item is found at 5, so
		// newPlaylist starts at 5.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.getUrl());
							}
						} else {
							index = -1;
						}
					}
					// A -1 from a failed search fails isValidIndex, leaving newPlaylist's own
					// current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service had a playlist, so the new list
				// reflects whether playback is running.
				newPlaylist.setState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	/**
	 * Before the options menu is created there is no item to attach the spinner to, so the request
	 * is remembered in progressPending and replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Checks if the refresh menu item exists and clears its ActionView.
	 */
	void hideRefreshProgress() {
		// Clears progressPending too, so a later onCreateOptionsMenu does not restart a spinner
		// that was already stopped.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Stops the blinking of the current time and leaves it visible.
	 */
	void stopTimeBlink() {
		// Does nothing until currentTimeView has been looked up by setCurrentTimeText.
		if (timeBlinker != null && currentTimeView != null) {
			timeBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Resets the bar to 0 and the current time label to "0:00", finding the bar first if it is not
	 * cached.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Refreshes both indicators from the saved preferences rather than from the playlist.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Sets the <code>SeekBar</code> values dependent on the state of the
	 * AudioService and enables or disables it depending on whether
	 * this playlist is playing.
	 */
	void updateSeekBar() {
		// The bar is looked up again on each call because onStop drops the reference. It is
		// disabled unless the service plays this playlist; otherwise max is the duration, a
		// position or duration of -1 shows "0:00", and while playing progressRunnable is re-posted
		// one second ahead after removing any pending copy, so only one update is queued. The
		// change listener is replaced on every call.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null) {
			return;
		}
		if (audioService == null || !isPlayingPlaylist()) {
			seekBar.setEnabled(false);
			return;
		} else {
			seekBar.setEnabled(true);
		}
		if (audioService.hasTrack()) {
			seekBar.setMax(audioService.getDuration());
			if (trackTitleView == null) {
				setTrackTitle(audioService.getNowPlayingText());
			}
			int pos = audioService.getCurrentPosition();
			if (pos != -1) {
				seekBar.setProgress(pos);
				setCurrentTimeText(TimeFormatter.format(pos));
			} else {
				seekBar.setProgress(0);
				setCurrentTimeText("0:00");
			}

			int dur = audioService.getDuration();
			if (dur != -1) {
				setTotalTimeText(TimeFormatter.format(dur));
			} else {
				setTotalTimeText("0:00");
			}
			if (audioService.isPlaying()) {
				seekBar.removeCallbacks(progressRunnable);
				seekBar.postDelayed(progressRunnable, 1000);
			}
		} else {
			seekBar.setProgress(0);
		}
		seekBar.setOnSeekBarChangeListener(new SeekBarProgressListenerVariant(this));
		updatePlayPauseButtons(audioService.isPlaying());
	}

	/**
	 * Saves playlist.
	 */
	void savePlaylist() {
		// the PlaylistManager service does the saving
		Intent playlistIntent = new Intent("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.action.SAVE", null, this, Audio95501_PlaylistManager.class);
		// The playlist is handed over through a static setter before startService, so it is in
		// place when the service handles the intent; only the file name travels in the intent.
		playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio95501_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}

	/**
	 * Only forwards to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reports the back press to ActivityTracker before the default handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Called when the user clicks one of the media buttons or the shuffle and repeat indicators.
	 * @param v the visual <code>View</code> that was clicked
	 */
	@Override
	public void onClick(View v) {
		// Play always restarts the service on this playlist at its current index with player type
		// 0. Previous and next go to the service only when it is on this playlist; otherwise they
		// just move the local selection and redraw the list. The shuffle box toggles the mode, and
		// the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
		if (v == null) {
			return;
		}
		boolean needsListRefresh = false;
		switch(v.getId()) {
		case R.id.play:
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.reset();
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// With no playlist the service is told to start at index 0.
				playIntent.putExtra(TRACK_INDEX_KEY, playlist != null ? playlist.getCurrentIndex() : 0);
				playIntent.putExtra(PLAYER_TYPE_KEY, 0);
				startService(playIntent);
			}
			break;
		case R.id.pause:
			if (audioService != null) {
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(pauseIntent);
			}
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			break;
		case R.id.prev:
			if (isPlayingPlaylist()) {
				Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(prevIntent);
			} else {
				if (playlist == null) {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				} else {
					playlist.moveToPrevious();
					needsListRefresh = true;
				}
			}
			break;
		case R.id.next:
			if (isPlayingPlaylist()) {
				Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(nextIntent);
			} else {
				if (playlist == null) {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				} else {
					playlist.advance(TrackChangeReason.MANUAL);
					needsListRefresh = true;
				}
			}
			break;
		case R.id.indicator_shuffle_box:
			if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
				setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			break;
		case R.id.indicator_repeat_box:
			RepeatMode loopState = getRepeatMode();
			switch (loopState) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			}
			break;
		}
		// Only the local previous and next moves set this flag; the redraw lets the rows show the
		// new current index.
		if (needsListRefresh) {
			BaseAdapter adapter = (BaseAdapter) getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		if (itemId != -1) {
			itemId += listOffset;
			switch (item.getGroupId()) {
			case 14:
				playTrack(itemId);
				break;
			case 15:
				playTrack(itemId);
				break;
			case 16:
				// pause if the selected item is playing
				if (audioService != null && playlist != null) {
					boolean playing = playlist.isSameAs(audioService.getPlaylist());
					if (playing && playlist.isCurrentIndex(itemId)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 17:
				// stop if the selected item is playing
				if (audioService != null && playlist != null) {
					boolean playing = playlist.isSameAs(audioService.getPlaylist());
					if (playing && playlist.isCurrentIndex(itemId)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 18:
				// check if the selected item is playing
				boolean notify = false;
				if (audioService != null && playlist != null) {
					boolean playing = playlist.isSameAs(audioService.getPlaylist());
					if (playing && playlist.isCurrentIndex(itemId)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setPosition(playlist.getUrlAt(itemId), 0);
						}
						notify = true;
					} else {
						if (cacheService != null) {
							cacheService.setPosition(playlist.getUrlAt(itemId), 0);
							notify = true;
						}
					}
					if (notify) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Groups 11 and 12 both download a non-live, downloadable item and differ only in the
			// auto-play flag, true for 11 and false for 12, sent to the bound cache service or in
			// an intent when it is not bound.
			case 11:
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(itemId);
					if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.getSource().isLive()) {
						if (cacheService != null) {
							cacheService.download(cacheItem.getUrl(), false, true);
						} else {
							Intent cacheIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", cacheItem.getUrl());
							cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(itemId);
					if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.getSource().isLive()) {
						if (cacheService != null) {
							cacheService.download(cacheItem.getUrl(), false, false);
						} else {
							Intent cacheIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", cacheItem.getUrl());
							cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 13:
				// currently downloading, so cancel the download
				if (playlist != null && cacheService != null) {
					AudioItem cacheItem = playlist.getItem(itemId);
					if (cacheItem != null) {
						cacheService.cancelDownload(cacheItem.getUrl());
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(itemId);
					if (cacheItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(cacheItem.getUrl());
						} else {
							Intent cacheIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", cacheItem.getUrl());
							startService(cacheIntent);
						}
					}
				}
				break;
			case 6:
				// Remembers the item and shows the progress dialog; onPrepareDialog starts the
				// fetch that fills the track-info dialog.
				if (playlist != null) {
					AudioItem infoItem = playlist.getItem(itemId);
					if (infoItem != null) {
						infoItem.getSource().isLive();
						pendingItem = infoItem;
						showDialog(GETTING_TRACK_INFO_DIALOG);
					}
				}
				break;
			case 4:
				// Uses the same text builder as the share provider, falling back to the theme name
				// when the built text is empty.
				Intent shareIntent = null;
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem shareItem = playlist.getItem(itemId);
						if (shareItem != null) {
							String nowPlaying = buildNowPlayingText(shareItem);
							String subject = nowPlaying.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, currentThemeId)) : nowPlaying;
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				break;
			// Groups 1 to 3 map to notification, alarm and ringtone only while the matching flag
			// is on.
			case 2:
				if (notificationEnabled) {
					setAsRingtoneType(itemId, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtoneType(itemId, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 1:
				if (ringtoneEnabled) {
					setAsRingtoneType(itemId, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
			}

		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the controls, wires click listeners, applies the theme, restores track-info and
	 * menu state from the bundle, then obtains the playlist: it waits when the manager is busy,
	 * requests a load when the playlist is expandable, or builds it from resources and fills the
	 * list right away.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// player controls
		ViewStub musicControlStub = (ViewStub) findViewById(R.id.music_controls);
		// When the stub or its inflation is missing, the controls are simply absent and later
		// findViewById calls return null, which every control method checks.
		if (musicControlStub != null) {
			musicControlStub.setLayoutResource(R.layout.music_controls);
			// make sure the view doesn't just have the stub's ID
			musicControlStub.setInflatedId(View.NO_ID);
			View inflatedMediaControls = musicControlStub.inflate();
			if (inflatedMediaControls == null) {
				musicControlStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflatedMediaControls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// Parsing a fixed literal; on failure the layout's colour is kept.
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// just leave the value set in the XML layout
					}
				}
			}
		}
		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		// indicators
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		// load the theme
		if (currentThemeId == -1) {
			currentThemeId = ActionBarHelper.themeIndexFor(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configureActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyActionBarTheme(this, actionBar, currentThemeId);
		}
		ListView listView = getListView();
		// Registers the list so long presses call onCreateContextMenu.
		registerForContextMenu(listView);
		// theme controls
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95501_background_image);
		}

		// for restoring track info, handle before playlist
		boolean restoreTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
			lastHtml = savedInstanceState.getString(LASTBAD7_HTML_KEY);

			// for restoring track-related AsyncTasks
			pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			// A pending fetch or an open dialog both count as track info to restore, which decides
			// the max age of the playlist load further down.
			restoreTrackInfo = pendingItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);

			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(PROGRESS_PENDING_KEY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState.getBoolean(IS_EXPANDABLE_KEY);
		} else {
			restoreTrackInfo = false;
		}

		// Only a fresh start may trigger the automatic play in refreshListView; a recreation
		// leaves playback alone.
		needsInitialSeek = (savedInstanceState == null);

		// While the manager is already loading or expanding no new request is made, since its
		// broadcast will deliver the playlist; expandability is recomputed only on a fresh start,
		// and the spinner is shown only for an expansion.
		if (Audio95501_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio95501_track_types, R.array.Audio95501_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio95501_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio95501_track_types, R.array.Audio95501_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// accept any saved playlist while track info is being shown
				requestPlaylistLoad(showingTrackInfo || restoreTrackInfo ? 0 : PROD_EXPIRE_MILLISECS);
			} else {
				// not expandable, enqueue the <item> resources
				playlist = new PlaylistExpander(this)
				                .withKey("Audio95501/playlist_527128_499528_95501")
				                .fromResources(this, R.array.Audio95501_track_files, R.array.Audio95501_track_titles, R.array.Audio95501_track_descriptions, R.array.Audio95501_track_types)
				                .withSource(PlaylistSource.AUTOMATIC)
				                .setPlayOrder(getShuffleMode())
				                .setRepeatMode(getRepeatMode())
				                .withClassName(getClass().getName())
				                .build();
				refreshListView(listView);
			}
		}

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.applyTheme(this);

		// Records the current display rotation, leaving -1 if no display is returned.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Titles the menu with the item and adds entries whose item id is the raw list position;
	 * onContextItemSelected adds listOffset to it again. A null item gets a generic title and no
	 * info entry, and an out-of-range position gets no entries at all.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		position += listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneHardware()) {
				// don't display the set as ringtone menu items if there isn't phone hardware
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

	/**
	 * Each dialog is created once and reused; onPrepareDialog fills it every time it is shown. The
	 * track-info layout is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
	 * reach its views, and both dialogs get cancel listeners that act on this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case GETTING_TRACK_INFO_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelPreparationListener(this));
			dialog = progressDialog;
			break;
		case TRACK_INFO_DIALOG:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogOkListener2(this))
			.setOnCancelListener(new CancelResetListener(this))
			.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Sets up the share provider with the current share intent or removes the share item, then
	 * keeps the refresh item only when needRefreshAction is true. The item is cached in
	 * refreshMenuItem, and a spinner requested earlier is started now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info task and drops the service and pending item references; the
	 * background image's drawables are cleared so the image can be freed with the activity.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();

		AudioService svc = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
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
	 * A negative index is ignored rather than passed to playTrack.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Returns true for handled items; otherwise the item is offered to ActionBarHelper and then
	 * the superclass. The shuffle cases leave handled false, so they also fall through to those
	 * handlers after changing the mode.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;

		case R.id.refresh:
			// The scroll position is saved first so refreshListView can restore it once the
			// expanded playlist arrives.
			saveListState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on: {
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		}
		case R.id.shuffle_mode_off: {
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		}
		case R.id.repeat_mode_off: {
			// The repeat options only count as handled when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService svc = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the list scroll position and the playlist state.
	 */
	@Override
	protected void onPause() {
		// Persists the scroll position, player state and current index on every pause.
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		saveListState();
		retainingConfig = false;
	}

	/**
	 * For the track-info dialog, fills each section from the trackInfo fields, hiding empty ones.
	 * For the progress dialog, starts a fetch for pendingItem: stream metadata for a live item
	 * whose URL differs from lastHtml, an immediate empty result for an unchanged live item, an
	 * asset-file task for an asset, or a stream-info task otherwise; a missing item posts an error
	 * toast.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				boolean hasArtist = trackInfoArtist != null && trackInfoArtist.length() > 0;
				if (!hasArtist) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				} else {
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
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				boolean hasAlbum = trackInfoAlbum != null && trackInfoAlbum.length() > 0;
				if (!hasAlbum) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				} else {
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
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				boolean hasYear = trackInfoYear != null && trackInfoYear.length() > 0;
				if (!hasYear) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				} else {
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
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				boolean hasShoutcast = trackInfoShoutcast != null && trackInfoShoutcast.length() > 0;
				if (!hasShoutcast) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				} else {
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
				}
				View descHeading = trackInfoView.findViewById(R.id.description_heading);
				View descLine = trackInfoView.findViewById(R.id.description_line);
				TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
				boolean hasDesc = trackInfoDescription != null && trackInfoDescription.length() > 0;
				if (!hasDesc) {
					if (descHeading != null) {
						descHeading.setVisibility(View.GONE);
					}
					if (descLine != null) {
						descLine.setVisibility(View.GONE);
					}
					if (descText != null) {
						descText.setVisibility(View.GONE);
					}
				} else {
					if (descHeading != null) {
						descHeading.setVisibility(View.VISIBLE);
					}
					if (descLine != null) {
						descLine.setVisibility(View.VISIBLE);
					}
					if (descText != null) {
						descText.setText(trackInfoDescription);
						descText.setVisibility(View.VISIBLE);
						// Scrolling is posted so it runs after the dialog's views are laid out.
						ScrollView details = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (details != null) {
							details.post(new ScrollToPositionTask3(this, details));
						}
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
			final AudioItem item = pendingItem;
			if (item != null) {
				// An unchanged live URL skips the network and shows only the item title and
				// description.
				if (item.getSource().isLive()) {
					if (isNewTrack(item.getUrl())) {
						pendingItem = item;
						final ItemLoadListener3 metadataUpdate = new ItemLoadListener3(this, item);
						MetadataFetchTask fetchTask = new MetadataFetchTask(metadataUpdate);
						infoTask = fetchTask;
						fetchTask.execute(item.getUrl());
					} else {
						publishTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					pendingItem = item;
					final InfoResultCallback info = new InfoResultCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(info);
						infoTask = assetTask;
						try {
							String filename = item.getUrl();
							// Asset paths are joined to the playlist folder: folder "audio" and
							// URL "a.mp3" open "audio/a.mp3"; with no or an empty folder the URL
							// is used as is.
							String assetDir = playlist != null ? playlist.getFolder() : null;
							if (assetDir != null && !"".equals(assetDir)) {
								filename = assetDir + "/" + filename;
							}
							assetTask.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new PlaybackStarter(this, item));
							}
						}
					} else {
						StreamInfoTask streamTask = new StreamInfoTask(info);
						infoTask = streamTask;
						streamTask.execute(item.getUrl());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new TrackInfoErrorToast3(this));
				}
			}
		}
	}

	/**
	 * Ticks the submenu entries that match the saved shuffle and repeat modes each time the menu
	 * is prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				MenuItem shuffleModeOption = shuffleMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleModeOption != null) {
					shuffleModeOption.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatMenu = repeatModeItem.getSubMenu();
			if (repeatMenu != null) {
				int resourceId = R.id.repeat_mode_off;
				RepeatMode loopState = getRepeatMode();
				switch (loopState) {
				case OFF:
					break;
				case ONE_TRACK:
					resourceId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					resourceId = R.id.repeat_mode_all;
					break;
				default:
					resourceId = R.id.repeat_mode_off;
				}
				MenuItem repeatModeOption = repeatMenu.findItem(resourceId);
				if (repeatModeOption != null) {
					repeatModeOption.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, reacts to the manager's stored status: an expanded playlist is
	 * expanded again and a saved one is reloaded within the one-day limit; other statuses do
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			PlaylistStatus plStatus = Audio95501_PlaylistManager.readStatus(this);
			if (plStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (plStatus == PlaylistStatus.SAVED) {
				requestPlaylistLoad(PROD_EXPIRE_MILLISECS);
			}
		}
	}

	/**
	 * Keeps the list state for onResume to apply once the list has its data.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// the list position is restored in onResume()
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Applies the saved list state once and clears it so later resumes do not jump back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// restore the state of the list
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onActivityResumed(this);
	}

	/**
	 * Only records that a configuration change is retaining state.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Stores the list state, the pending item when there is one, and all track-info and menu
	 * flags. The dialog scroll offset is written only while the dialog is shown, so otherwise the
	 * key is absent and onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
		}
		outState.putString(LASTBAD7_HTML_KEY, lastHtml);
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
		outState.putBoolean(PROGRESS_PENDING_KEY, progressPending);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
		outState.putBoolean(IS_EXPANDABLE_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	/**
	 * Reapplies the theme and reads the player type, then binds the service with its START action
	 * and BIND_AUTO_CREATE unless already bound or binding. It registers the three receivers and
	 * updates the seek bar, which is simply disabled if audioService is still null.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onActivityStarted(this);
		ActionBarHelper.setActionBarTheme(getSupportActionBar(), currentThemeId);
		playbackType = PodcastPreferences.getPlayerType(this);

		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent keepAliveIntent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
			keepAliveIntent.putExtra(PLAYER_TYPE_KEY, 0);
			bindService(keepAliveIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
			broadcastFilter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			broadcastFilter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
			broadcastFilter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
			broadcastFilter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio95501$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, broadcastFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio95501$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio95501$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}

		updateSeekBar();

	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * metadata task, unbinds the service, unregisters all receivers and drops view references so
	 * onStart starts clean.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio95501_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceConnected) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// player-related views
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onActivityStopped(this);
	}

	/**
	 * Only copies the service reference into a local.
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}

	/**
	 * A missing TelephonyManager counts as having phone hardware; only PHONE_TYPE_NONE reports
	 * none.
	 */
	private boolean hasPhoneHardware() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, unless it equals the no_track string, followed by
	 * the URL of a subtitle item; with no service track it uses this playlist's current item, and
	 * as a last resort the theme name.
	 */
	private Intent createShareIntent() {
		String currentTitle = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				currentTitle = getString(R.string.listening_to, title);
			}
			AudioItem streamItem = audioService.getCurrentItem();
			if (streamItem != null && streamItem.hasSubtitle()) {
				if (currentTitle.length() > 0) {
					currentTitle += " ";
				}
				currentTitle += streamItem.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			currentTitle = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (currentTitle.length() == 0) {
			currentTitle = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, currentThemeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, currentTitle);
		return shareIntent;
	}

	/**
	 * One Toast is reused so a new message replaces the one on screen instead of queuing behind
	 * it; null or empty text shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Looks up the total-time label on first use and caches it.
	 */
	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Returns the display name of a ringtone type.
	 *
	 * @param type the ringtone type
	 * @return the type's string value
	 */
	private String getRingtoneTypeName(int type) {
		// Only the three RingtoneManager types used in this class are accepted; any other value
		// throws IllegalArgumentException.
		String typeName;
		switch(type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Helper method to modify the TextView containing the current time.
	 *
	 * @param text
	 */
	final void setCurrentTimeText(String text) {
		// Looks up the label on first use; stopTimeBlink relies on the cached reference.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Starts a service to expand the playlist from the track resources.
	 */
	final void expandPlaylist() {
		// Builds an empty playlist with the saved modes and hands it to the manager through a
		// static setter, while the intent carries only the four track array ids, the file name and
		// a save-after-expanding flag. The spinner shows until hideRefreshProgress runs; if
		// building fails the list is redrawn with the current playlist.
		Intent expandIntent = new Intent("com.CyleRia.OumKalthoum.Audio95501.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio95501_PlaylistManager.class);
		Playlist expanded = new PlaylistExpander(this)
		.withKey("Audio95501/playlist_527128_499528_95501")
		.withSource(PlaylistSource.AUTOMATIC)
		.setPlayOrder(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.withClassName(getClass().getName())
		.build();
		if (expanded != null) {
			// the playlist is handed to the service directly rather than through the intent
			Audio95501_PlaylistManager.setCurrentPlaylist(expanded);
			expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95501_track_files);
			expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95501_track_titles);
			expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95501_track_descriptions);
			expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95501_track_types);
			expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
	}

	/**
	 * Stores the text in statusText even when the view is missing, so onSaveInstanceState can keep
	 * it.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
				trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Returns the saved repeat mode, falling back to the playlist's or the service's.
	 * @return the repeat mode
	 */
	final RepeatMode getRepeatMode() {
		// Reads the saved name, defaulting to OFF. valueOf either returns a constant or throws for
		// an unknown name, so the playlist and service fallbacks run only when
		// getSharedPreferences returns null.
		RepeatMode loopMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			loopMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
		}
		if (loopMode == null) {
			if (playlist != null) {
				loopMode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					loopMode = audioService.getRepeatMode();
				} else {
					loopMode = RepeatMode.OFF;
				}
			}
		}
		return loopMode;
	}

	/**
	 * Returns the saved play order, falling back to the playlist's or the service's.
	 * @return the play order
	 */
	final PlayOrder getShuffleMode() {
		// Same lookup as getRepeatMode for the play order, defaulting to SEQUENTIAL, with the same
		// fallback order.
		PlayOrder shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			shuffleMode = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE_KEY, PlayOrder.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					shuffleMode = audioService.getPlayOrder();
				} else {
					shuffleMode = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return shuffleMode;
	}

	/**
	 * Records the first visible row and the top pixel offset of its view; for example row 12
	 * scrolled 30 pixels above the top saves listIndex 12 and listTop -30, which
	 * setSelectionFromTop(12, -30) restores. With a playlist, its player state name and current
	 * index are saved as well.
	 */
	private void saveListState() {
		int lastScrollPosition = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int lastScrollPositionOffset = firstView == null? 0 : firstView.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// the scroll position is restored in refreshListView()
				editor.putInt("listIndex", lastScrollPosition);
				editor.putInt("listTop", lastScrollPositionOffset);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Return whether the audio service is playing this Activity's playlist.
	 * @return true if currently playing this playlist
	 */
	final boolean isPlayingPlaylist() {
		// False when either the service or the playlist is null; otherwise isSameAs decides
		// whether the service is on this activity's playlist.
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}
}
