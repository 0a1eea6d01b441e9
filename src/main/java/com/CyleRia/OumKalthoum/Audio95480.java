/*
 * Drives a list screen for one fixed playlist: it shows the tracks, starts and steers playback
 * through a bound AudioService, and offers per-track actions such as ringtone, share, download and
 * track info. The playlist is either built straight from four resource arrays or, when
 * Playlist.isExpandable says so, loaded or expanded by the Audio95480_PlaylistManager service.
 * That service receives the playlist through a static setter and answers with broadcasts that a
 * receiver registered in onStart listens for. Shuffle and repeat modes live in a shared
 * preferences file that the getters read first, while list scroll position and player state go to
 * the activity's own preferences. Track info uses two managed dialogs: id 3 shows progress while
 * onPrepareDialog starts a fetch task, and id 2 shows the trackInfo fields.
 */
package com.CyleRia.OumKalthoum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * The activity is its own click listener, so the play, pause, prev and next buttons and the
 * shuffle and repeat boxes all route through onClick, which tells them apart by view id.
 */
public class Audio95480 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean sEnabled = true;
	
	/**
	 * Shared by every instance; onCreate asks it whether the action bar should use home-as-up for
	 * the "list" screen.
	 */
	private static HomeAsUpHelper sHelper = new HomeAsUpHelper();
	
	/** How long a saved playlist is used without an update */
	private static final long SAVED_PLAYLIST_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

	/**
	 * Registered in onStart and unregistered and set to null in onStop, so null means "not
	 * registered" and onStart registers it at most once per start.
	 */
	private Audio95480$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Cancelled with interruption and dropped in onStop.
	 */
	private CacheSyncTask listTask;
	
	/** The track info dialog content */
	private View trackInfoView;
	
	/**
	 * Scroll offset of the track info dialog, saved with the instance state and read back in
	 * onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	
	/**
	 * The track info fields are shown by onPrepareDialog for dialog 2, where a null or empty value
	 * hides the whole section with its heading and line. All of them are saved and restored across
	 * recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/** The item whose track info is being fetched */
	AudioItem pendingTrack;
	
	/**
	 * The running track info task; onDestroy cancels it, and postTrackInfo and a failed asset open
	 * clear it.
	 */
	TrackInfoTask currentTask;
	
	/**
	 * Compared in isNewHtml: a live item whose URL equals this value gets empty metadata instead
	 * of a new fetch. Volatile so a write made on one thread is seen by the others. It is kept
	 * across recreation.
	 */
	volatile String lastBad7Html;
	
	/**
	 * True when the resource arrays need expanding; it decides whether the playlist goes through
	 * the manager, is saved in onStop and is reloaded in onRestart.
	 */
	private boolean playlistExpandable;
	
	/**
	 * True only when onCreate ran without saved state; updateList uses it once to start playback
	 * automatically.
	 */
	boolean firstLaunch;
	
	/** Indicates if the app may be destroyed for an orientation change */
	private boolean configChanging;
	
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;

	/**
	 * The refresh action item; null until the options menu is created or when no refresh action is
	 * needed, in which case showRefreshProgress only sets startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;

	/** Indicates whether progress should be started when ActionBar item is set */
	private boolean startProgressWhenReady;

	/** Indicates if the ActionBar refresh item is needed */
	private boolean needRefreshAction;

	/** Status indicator if the track information dialog is being shown */
	boolean showingTrackInfo;
	
	/**
	 * Added to every list and context-menu position to get the playlist index; with 0, list
	 * position 4 is playlist index 4.
	 */
	private int listOffset;
	
	/**
	 * The activity's playlist; it stays null while the manager is still loading, so nearly every
	 * use checks it first.
	 */
	Playlist playlist;
	
	AsyncTask playlistTask;
	
	/**
	 * Looked up lazily and set to null in onStop; refreshPlaybackControls looks it up again on
	 * every call.
	 */
	SeekBar seekBar;
	/**
	 * Looked up lazily by setCurrentTime; stopTimeBlink uses it to make the time visible again.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	
	/** The TextView for track name */
	private TextView trackTitleView;
	/**
	 * The buttons are looked up in onCreate, and updatePlayPauseButtons repeats the lookup if they
	 * are still null.
	 */
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Last text passed to setTrackTitle, saved with the instance state so onCreate can show it
	 * again after recreation.
	 */
	String statusText;
	
	/**
	 * Bound playback service; null before binding and after onDestroy, and every use checks it.
	 */
	AudioService audioService;
	
	/**
	 * Same register-once life cycle as playlistReceiver, for the service's state, text, position,
	 * track and error broadcasts.
	 */
	private Audio95480$AudioServiceReceiver audioServiceReceiver;
	
	boolean pendingStart;
	
	/**
	 * When non-null, downloads, cancels, deletes and stored positions go to it directly; otherwise
	 * download and delete are sent as intents to AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	
	private Audio95480$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * -1 means not resolved yet; onCreate fills it from ActionBarHelper.themeIndexFor, and onStart
	 * and the share fallback text use it.
	 */
	int themeId = -1;
	
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
	
	/**
	 * A single Toast reused by showToast, so a quick second message replaces the text shown
	 * instead of queueing behind it.
	 */
	private Toast toast = null;
	
	/**
	 * Together with bindRequested it keeps onStart and playTrack from binding twice; onStop clears
	 * both after unbinding.
	 */
	boolean bound = false;

	/** Set once a bind to the audio service has been requested */
	private boolean bindRequested = false;
	
	/**
	 * These flags decide which context menu entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on them; shareMenuEnabled also decides whether the action bar
	 * share item is kept.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	boolean trackInfoRequested = false;
	
	/**
	 * Created on the thread that builds the activity, so the runnables posted through it for track
	 * info run there rather than in the caller.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * Used by both bindService calls and by unbindService in onStop, so the binding can be
	 * released with the same object.
	 */
	private ServiceConnection audioConnection =
		new Audio95480ServiceConnection(this);
	
	private ServiceConnection playerConnection =
		new Audio95480CacheConnection(this);
	
	/**
	 * Started by startTimeBlink and stopped by stopTimeBlink.
	 */
	ProgressTicker2 blinkTimer = new ProgressTicker2(new TimeBlinkTask(this));
	
	/**
	 * Posted on the seek bar one second ahead by refreshPlaybackControls while the service plays.
	 */
	Runnable seekUpdateRunnable = new Audio95480SeekUpdateRunnable(this);

	/**
	 * Builds the share and label text. The title comes first, then the artist, album and year that
	 * are present, in parentheses, then the URI if the item asks for it. Example: title "Song",
	 * artist "A", year "1960" and no album give "Song (A, 1960)". With no title the URI alone is
	 * used, and with neither the label is empty. A null item still yields the listening_to string
	 * with an empty label.
	 */
	private String buildTrackLabel(AudioItem audioItem) {
		String label = "";
		if(audioItem != null) {
			label = audioItem.getTitle();
			// Metadata and the URL are added only after a non-empty title; with no title only the
			// URL is tried, so the URL never appears twice.
			if(label != null && label.length() > 0) {
				// Append some of the remaining metadata if it exists
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist =
					artist != null && artist.length() > 0;
				boolean hasAlbum =
					album != null && album.length() > 0;
				boolean hasYear =
					year != null && year.length() > 0;
				// Separators go only between present parts: album "B" and year "1961" with no
				// artist give "Song (B, 1961)".
				if(hasArtist || hasAlbum || hasYear) {
					label += " (";
					if(hasArtist) {
						label += artist;
						if(hasAlbum) {
							label += ", " + album;
						}
						if(hasYear) {
							label += ", " + year;
						}
					}
					else if(hasAlbum) {
						label += album;
						if(hasYear) {
							label += ", " + year;
						}
					}
					else if(hasYear) {
						label += year;
					}
					label += ")";
				}
				
				// Append the URI to the end
				if(audioItem.hasSubtitle()) {
					if(label.length() > 0) label += " ";
					label += audioItem.getUrl();
				}
			}
			else {
				// Fall back to the URI if it exists
				String uri = audioItem.getUrl();
				if(uri != null && uri.length() > 0) {
					label = audioItem.getUrl();
				}
				else {
					label = "";
				}
			}
		}
		// The label is always wrapped in the listening_to string, even when empty, so the result
		// is never just the label.
		return getString(R.string.listening_to, label);
	}
	
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not live, and, for TYPE_RINGTONE only, that the device has a phone radio. The first
	 * check that fails shows a long toast. ringtoneType must be one of the three RingtoneManager
	 * types, because the live and no-storage messages call getRingtoneTypeLabel, which throws for
	 * any other value.
	 */
	private void setRingtone(int position, int ringtoneType) {
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if(playlist != null) {
				AudioItem audioItem;
				if(playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				else {
					audioItem = null;
				}
				if(audioItem != null) {
					if(audioItem.getSource().isLive()) {
						Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)),
							Toast.LENGTH_LONG).show();
					}
					else if(!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// The item, the playlist folder and the type go to SetRingtoneService,
						// whose RINGTONE_SET and ERROR broadcasts ringtoneReceiver listens for.
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", audioItem);
						ringtoneIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(ringtoneIntent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)),
				Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the manager to load the saved JSON playlist, passing how old it may be. onCreate passes
	 * 0 while track info is shown or pending and one day otherwise, and onRestart always passes
	 * one day. The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long playlistMaxAgeMillisecs) {
		Intent playlistIntent =
			new Intent("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.action.LOAD", null,
							this, Audio95480_PlaylistManager.class);
		// The same file name is used by expandPlaylist and savePlaylist, so load, expand and save
		// all work on one file.
		playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95480_playlist.json");
		playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", playlistMaxAgeMillisecs);
		startService(playlistIntent);
	}
	
	/**
	 * Updates the track list using the provided data adapter.
	 * Updates the list selection and, the first time the activity is launched,
	 * may start playing the playlist.
	 * @param listView The list view
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls only swap its playlist, so the list
			// keeps a single adapter.
			if(getListAdapter() == null) {
				PlaylistAdapter adapter = 
					new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95480);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = 
					(PlaylistAdapter)getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restore a previous list position
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			// Restores the position written by savePlaybackState, defaulting to the top of the
			// list (index 0, offset 0).
			if(settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// Auto-play runs only on a first launch with both playlist and service ready. It
			// starts track 0 when the service is idle, or paused on a different playlist; a
			// service playing, or paused on this same playlist, is left alone.
			if(firstLaunch && playlist != null && audioService != null) {
				boolean playingCurrent = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !playingCurrent)) {
					// Start playing the list
					playTrack(0);
				}
				// Cleared only inside the branch, so if the service or playlist is not ready yet,
				// a later call can still start playback.
				firstLaunch = false;
			}
		}
	}

	/**
	 * Fills the track info fields for a live item. With metadata the title becomes the item title,
	 * a blank line and the song title, e.g. "Radio" and "Tune" give "Radio", blank line, "Tune".
	 * trackInfoShoutcast gets five lines: status, current and unique listeners, peak, maximum and
	 * bitrate.
	 */
	void applyStreamInfo(AudioItem audioItem, StreamMetadata metadata) {
		// The != compares references, so only the shared StreamMetadata.empty() instance takes the
		// plain-title branch.
		if(metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = audioItem.getTitle();
			}
			// A non-zero stream status counts as online, zero as offline.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()),
					Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Live items have no artist, album or year, so these are emptied and onPrepareDialog hides
		// their sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Clears the in-flight markers first, so a later dialog 3 starts a new fetch instead of seeing
	 * one still running. The dialog update is then posted to the handler's thread instead of
	 * running inside the caller.
	 */
	void postTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
		currentTask = null;
		pendingTrack = null;
		if(handler != null) {
			handler.post(new PostStreamInfoRunnable(this, audioItem, metadata));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the "off" icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		// Update the shuffle status indicator
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;

			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
				
			// Falls back to the "off" icon for play orders without their own case.
			default:
				shuffleIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, updates the
	 * icon, and persists the mode name under PLAYLIST_MODE, where getShuffleMode reads it back.
	 * commit writes before returning. A null or empty toastMessage, as passed from the options
	 * menu, shows no toast.
	 */
	private void setShuffleMode(PlayOrder mode, String toastMessage) {
		if(playlist != null) {
			playlist.setPlayOrder(mode);
			// Only shuffle here, as for sequential, no action is needed
			if(mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		// The service may be playing a different playlist object, so the mode has to be set on
		// that one too.
		Playlist currentPlaylist = audioService != null? audioService.getPlaylist(): null;
		if(currentPlaylist != null) {
			currentPlaylist.setPlayOrder(mode);
			// The service playlist is shuffled only when there is no local playlist or its order
			// differs from the one just shuffled locally; an equal order is left as is so both
			// lists keep the same sequence.
			if(mode == PlayOrder.SHUFFLE) {
				if(playlist != null ?
					!currentPlaylist.hasSameOrder(playlist) :
					true) {
					currentPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);

		// Persist the shuffle mode for next time
		SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor prefEditor = settings.edit();
			if(prefEditor != null) {
				prefEditor.putString("PLAYLIST_MODE", mode.name());
				prefEditor.commit();
			}
		}
		if(toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		// Update the repeat status indicator
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			case OFF:
				repeatIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				repeatIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				
			default:
				repeatIndicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Pushes the mode to the service and to the playlist, then updates the icon and persists the
	 * name under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if(audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		
		// Persist the repeat mode for next time
		SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor prefEditor = settings.edit();
			if(prefEditor != null) {
				prefEditor.putString("REPEAT_MODE", repeatMode.name());
				prefEditor.commit();
			}
		}
		if(toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Pause is offered only when the service is playing and the playlist it plays is this
	 * activity's playlist; in every other case Play is shown. When both buttons exist, exactly one
	 * is visible. Example: the service playing another playlist leaves Play visible.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean pauseAllowed = isPlaying && isPlayingCurrentPlaylist();
		// Show Play only when not playing
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
		   // Play is hidden exactly when Pause is shown, so the two buttons can share one spot in
		   // the layout.
		   if (pauseAllowed) {
				playButton.setVisibility(View.GONE);
		   }
		   else {
			   playButton.setVisibility(View.VISIBLE);
		   }
		}
		// Show Pause only when playing the current playlist
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if ( pauseButton != null ) {
			if(pauseAllowed) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False without a cache service or with a null or empty URI; otherwise true only if the cache
	 * service's file path for the URI exists on disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null html gives false; any other value counts as new unless it equals lastBad7Html, so a
	 * null lastBad7Html makes every non-null URL new.
	 */
	private boolean isNewHtml(String html) {
		boolean newHTML = html != null && !html.equals(lastBad7Html);
		return newHTML;
	}
	
	/**
	 * Selects the track in the playlist, hands the playlist to the service and sends the play
	 * action with the index. It needs the list adapter set, as updateList does, since the item
	 * comes from the adapter. Without a service only the selection changes.
	 */
	void playTrack(int position) {
		// Select the track in the playlist
		if(playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The adapter item is read only to skip positions that have no item.
		AudioItem currentAudioItem = 
		    (AudioItem)getListAdapter().getItem(position);
		if (currentAudioItem != null) {
			// Start the audio service and begin playback
			if(audioService != null) {
				// The playlist is handed over and the service reset before the play intent, so the
				// index in TRACK_INDEX refers to this playlist.
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setAutoPlay(false);
				Intent i = new Intent(audioService.getPlayAction(), null, 
					this, audioService.getClass());
				i.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", position);
				startService(i);
				// Cleared so that refreshPlaybackControls looks the title view up again and fills
				// it with the new now-playing text.
				trackTitleView = null;
				// Make sure we are bound to the audio service so we can get updates
				if (!bound) {
					// Binding with the same play intent makes sure the service sends updates; if
					// already bound the controls are refreshed right away.
					this.bindRequested = true;
					this.bindService(i, audioConnection, BIND_AUTO_CREATE);
				}
				else {
					// refresh direct UI
					refreshPlaybackControls();
				}
			}
		}
	}

	/**
	 * Gives the service a newly loaded or expanded playlist while keeping its current track. If
	 * the service plays a playlist that is neither the activity's playlist nor the same as
	 * newPlaylist, nothing changes. Otherwise the player state is copied into newPlaylist and the
	 * service gets it and is reset.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		if(audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if(servicePlaylist != null) {
				// When the service already plays the activity's playlist, the index search is
				// skipped and only the state is copied.
				if(!servicePlaylist.isEqualTo(playlist)) {
					// A service playlist unrelated to newPlaylist belongs to other playback, so it
					// is left untouched.
					if(!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's own index is trusted only if it still points at the item the
					// service is playing. If not, the item is looked up in newPlaylist, first as
					// an item and then by URL; e.g. a current item now at index 5 gives index 5.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if(trackIndex == -1 ||
					   !AudioItem.isSameTrack(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if(trackIndex == -1) {
								trackIndex = newPlaylist.indexOf(currentItem.getUrl());
							}
						}
						else {
							trackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves newPlaylist's current index unchanged.
					if(newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The player state is copied whenever the service had a playlist, including the
				// case where it equals the activity's playlist.
				newPlaylist.setState(audioService.getPlayerState());
			}
			// With no service playlist, the new one is simply handed over.
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}
	
	/**
	 * Empty or null messages are ignored.
	 */
	private void showToast(String message) {
		if(message != null && message.length() > 0) {
			// Created once with empty text and reused; later calls only change the text and show
			// it again.
			if(this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to their display strings.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		String ringtoneTypeLabel;
		switch(ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeLabel = getString(R.string.ringtone);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeLabel = getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeLabel = getString(R.string.alarm_sound);
			break;
			
		// Any other type throws, so callers must pass one of the three constants.
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeLabel;
	}
	
	/**
	 * Looks the view up lazily and keeps it for later calls.
	 */
	private void setTotalTime(String totalTimeText) {
		if(totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if(totalTimeView != null) {
			totalTimeView.setText(totalTimeText);
		}
	}

	/**
	 * Same lazy lookup for the elapsed time; resetProgress and refreshPlaybackControls call it.
	 */
	final void setCurrentTime(String currentTimeText) {
		if(currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if(currentTimeView != null) {
			currentTimeView.setText(currentTimeText);
		}
	}

	/**
	 * Sends an explicit intent to start getting the latest version of this playlist
	 */
	final void expandPlaylist() {
		Intent playlistIntent =
			new Intent("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Audio95480_PlaylistManager.class);
		// Builds a playlist with the same key, source, class name and stored shuffle and repeat
		// modes as the one onCreate builds from resources.
		Playlist expandedPlaylist =
			new PlaylistExpander(this)
				.withKey("Audio95480/playlist_527128_499528_95480")
				.withSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.withClassName(getClass().getName())
				.build();
		// The manager gets the playlist through a static setter rather than the intent, so it must
		// be set before startService.
		if(expandedPlaylist != null) {
			// Hand the playlist over to the playlist manager
			Audio95480_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			
			// The resource array ids tell the manager where the track files, titles, descriptions
			// and types are, and SAVE_AFTER_EXPANDING has it save the result to the shared JSON
			// file.
			playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95480_track_files);
			playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95480_track_titles);
			playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95480_track_descriptions);
			playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95480_track_types);
			playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95480_playlist.json");
			playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(playlistIntent);
			// The spinner stays until hideRefreshProgress runs.
			showRefreshProgress();
		}
		else {
			// When no playlist can be built, the list is redrawn with whatever playlist is already
			// held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			updateList(listView);
		}
	}
	
	/**
	 * Records the text in statusText so it can be restored after recreation, even when the view is
	 * not found.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if(trackTitleView == null) {
			trackTitleView =
				(TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * The stored value wins: the playlist and service fallbacks are used only when
	 * getSharedPreferences returns null. With nothing stored the default name gives OFF.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode =
			null;
		
		// Get the repeat mode from the shared preferences
		SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if(settings != null) {
			String repeatModeValue =
				settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			// valueOf needs the stored string to be an exact RepeatMode constant name, as
			// setRepeatMode writes it.
			repeatMode = RepeatMode.valueOf(repeatModeValue);
		}
		
		// Fallback to the playlist or the audio service
		if(repeatMode == null) {
			// The playlist is preferred over the service, and OFF is used when neither exists.
			if(playlist != null) {
				repeatMode =
					playlist.getRepeatMode();
			}
			else if(audioService != null) {
				repeatMode =
					audioService.getRepeatMode();
			}
			else {
				repeatMode =
					RepeatMode.OFF;
			}	
		}
		return repeatMode;
	}
	
	/**
	 * Mirrors getRepeatMode: the stored PLAYLIST_MODE name wins and defaults to SEQUENTIAL.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode =
			null;
		
		// Get the playlist mode from the shared preferences
		SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if(settings != null) {
			String shuffleModeValue =
				settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
		    // valueOf needs the stored string to be an exact PlayOrder constant name, as
		    // setShuffleMode writes it.
		    shuffleMode = PlayOrder.valueOf(shuffleModeValue);
		}
		
		// Fallback to the playlist or the audio service
		if(shuffleMode == null) {
			if(playlist != null) {
				shuffleMode =
					playlist.getPlayOrder();
			}
			else if(audioService != null) {
				shuffleMode =
					audioService.getPlayOrder();
			}
			else {
				shuffleMode =
					PlayOrder.SEQUENTIAL;
			}	
		}
		return shuffleMode;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top edge in the activity's own
	 * preferences, which updateList restores. Example: row 7 first with 12 pixels scrolled out
	 * gives listIndex 7 and listTop -12. The player state and current index are stored only when a
	 * playlist exists.
	 */
	private void savePlaybackState() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// An empty list has no child, so the offset falls back to 0.
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor prefEditor = settings.edit();
			if(prefEditor != null) {
				prefEditor.putInt("listIndex", firstVisiblePosition);
				prefEditor.putInt("listTop", top);
				if(playlist != null) {
					// The state is stored by enum name.
					prefEditor.putString("playerState", playlist.getState().name());
					prefEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefEditor.commit();
			}
		}
	}

    /**
     * True only when service and playlist both exist and the service plays this same playlist.
     */
    final boolean isPlayingCurrentPlaylist() {
    	return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

	/**
	 * Only acts once the time view has been looked up; it also makes the view visible in case the
	 * blink left it hidden.
	 */
	void stopTimeBlink() {
		if(blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A missing TelephonyManager counts as having phone service, so only a device reporting
	 * PHONE_TYPE_NONE is treated as phoneless.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telManager =
			(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// PHONE_TYPE_NONE is the only type that yields false.
		boolean hasPhoneService =
			telManager == null ||
			telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasPhoneService;
	}
	
	/**
	 * Picks the share text in this order: the service's now-playing text plus the URL for items
	 * with a subtitle, then the label of the playlist's current item, and finally the listening_to
	 * string with the theme name.
	 */
	private Intent buildShareIntent() {
		Intent shareIntent = null;
		String nowPlaying = "";
		// The service's text is skipped when it equals the no_track placeholder, but the URL may
		// still be added.
		if(audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if(title != null && title.length() > 0 &&
			   !title.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.hasSubtitle()) {
				if (nowPlaying.length() > 0) nowPlaying += " ";
				nowPlaying += audioItem.getUrl();
			}
		}
		else if(playlist != null && playlist.getCurrentIndex() != -1) {
			// Used only when the service has no track and the playlist has a current index.
			nowPlaying = buildTrackLabel(playlist.getCurrentItem());
		}
		// Falls back to the theme name so the shared text is never empty.
		if(nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, 
								ActionBarHelper.themeNameFor(this, themeId));
		}
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}

	/**
	 * Without the menu item yet, the flag asks onCreateOptionsMenu to start the spinner once the
	 * item exists.
	 */
	private void showRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Looks up the seek bar if needed, then sets it and the elapsed time to zero.
	 */
	void resetProgress() {
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Also clears the deferred-start flag, so a spinner requested before the menu existed will not
	 * appear later.
	 */
	final void hideRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	/**
	 * Syncs the seek bar, times, title and play/pause buttons with the service. The bar is enabled
	 * only while the service plays this playlist; otherwise it is disabled and nothing else
	 * changes.
	 */
	final void refreshPlaybackControls() {
		// Looked up on every call because onStop drops the cached view.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null) {
			if(audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if(audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is filled only when the view reference was cleared, as by
					// playTrack or onStop, so a title set elsewhere is not overwritten.
					if(trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getCurrentPosition();
					// -1 means the service knows no position, so the bar and time show zero; the
					// same rule applies to the duration below.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					if(audioService.isPlaying()) {
						// Refresh every 1 seconds
						seekBar.removeCallbacks(seekUpdateRunnable);
						// Removing the pending runnable first keeps repeated calls from stacking
						// several one-second updates.
						seekBar.postDelayed(seekUpdateRunnable, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener is set on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new Audio95480SeekListener(this));
				
				// Must come after the checks above, since it depends on the service playing this
				// same playlist.
				updatePlayPauseButtons(
						audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Sends an explicit intent to save the current playlist.
	 */
	final void savePlaylist() {
		// Writes to the same JSON file that loadPlaylist reads and expandPlaylist saves to.
		Intent saveIntent =
			new Intent("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.action.SAVE", null, 
				this, Audio95480_PlaylistManager.class);
    	saveIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95480_playlist.json");
    	
    	// As in expandPlaylist, the playlist goes to the manager through the static setter before
    	// the intent starts.
    	Audio95480_PlaylistManager.setCurrentPlaylist(playlist);
    	
		startService(saveIntent);
	}

	/**
	 * Starts the blinking of the elapsed time; stopTimeBlink undoes it.
	 */
	void startTimeBlink() {
		if(blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Reads both modes from preferences so the icons match what was last stored.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The tracker is told before super, which may finish the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Handles the playback control buttons and the shuffle and repeat indicators.
	 */
	@Override
	public void onClick(View v) {
		// Prev and next use the service only when it plays this playlist; otherwise they just move
		// the local selection without starting playback.
		if(v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Tell the service to start playback
				if(audioService != null) {
					// The playlist is handed over and the service reset before sending the current
					// index; without a playlist index 0 is sent.
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent i = new Intent(audioService.getPlayAction(), null, 
						this, audioService.getClass());
					i.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", 
							playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(i);
				}
			} else if (id == R.id.pause) {
				// Tell the service to pause playback
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, 
						this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				// Tell the service to stop playback
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, 
						this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// audioService is non-null here, since isPlayingCurrentPlaylist requires it.
				if(isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if(playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter playlistAdapter =
						(BaseAdapter)getListAdapter();
					if(playlistAdapter != null) {
						// Updates the selected item display
						playlistAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if(isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if(playlist != null) {
					playlist.advance(TrackChangeReason.MANUAL);
					BaseAdapter playlistAdapter =
						(BaseAdapter)getListAdapter();
					if(playlistAdapter != null) {
						// Updates the selected item display
						playlistAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
				if(getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
				}
			} else if(id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				RepeatMode repeatMode =
					getRepeatMode();
				switch(repeatMode) {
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
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Menu items carry the list position as item id and the action as group id;
		// onCreateContextMenu here adds groups 1, 2, 3, 4 and 6.
		int itemId = item.getItemId();
		boolean itemHandled;
		// An id of -1 is not a list position and goes straight to super.
		if(itemId != -1) {
			// Example: list position 4 with listOffset 0 acts on playlist index 4.
			int itemPosition = listOffset + itemId;
			// Unknown groups go to super through the default branch and skip the itemHandled
			// assignment below.
			switch(item.getGroupId()) {
			case 1:
				if(ringtoneEnabled) {
					setRingtone(itemPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if(notificationEnabled) {
					setRingtone(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if(alarmEnabled) {
					setRingtone(itemPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if(shareEnabled) {
					Intent shareIntent;
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(itemPosition);
						if(audioItem != null) {
							String label = buildTrackLabel(audioItem);
							String shareText = label.length() == 0
								? getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeId))
								: label;
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
					if(shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Only records the item and opens dialog 3; onPrepareDialog then starts the fetch.
			case 6:
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(itemPosition);
					if(audioItem != null) {
						audioItem.getSource().isLive();
						// onPrepareDialog reads this field, so it must be set before showDialog.
						pendingTrack = audioItem;
						showDialog(3);
					}
				}
				break;
			// Groups 11 and 12 download a downloadable, non-live item, with and without auto-play.
			// The break leaves the switch once the bound cache service is used, so no intent is
			// sent as well.
			case 11:
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(itemPosition);
					if(audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
						if(audioCacheService != null) {
							audioCacheService.download(audioItem.getUrl(), false, true);
							break;
						}
						// Without a bound cache service the request is sent as an intent, with
						// AUTOPLAY matching the group.
						Intent downloadIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
						downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
						startService(downloadIntent);
					}
				}
				break;
			case 12:
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(itemPosition);
					if(audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
						if(audioCacheService != null) {
							audioCacheService.download(audioItem.getUrl(), false, false);
							break;
						}
						Intent downloadIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
						downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; without it nothing happens.
				if(playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(itemPosition);
					if(audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUrl());
					}
				}
				break;
			// Groups 14 and 15 both start playback at the chosen position.
			case 14:
				playTrack(itemPosition);
				break;
			case 15:
				playTrack(itemPosition);
				break;
			// Pause and stop only apply to the track the service is playing from this playlist;
			// the service is reset and auto-play turned off before the action is sent.
			case 16:
				if(audioService != null && playlist != null &&
				   playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
					audioService.reset();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if(audioService != null && playlist != null &&
				   playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
					audioService.reset();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			// Rewinds a track to its start: the current one is also seeked to 0 in the service,
			// while others only get their stored cache position set to 0. The adapter is redrawn
			// only when something was reset.
			case 18:
				if(audioService != null && playlist != null) {
					boolean positionReset;
					// For the current track the cache position is cleared too, so a later resume
					// also starts at 0.
					if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if(audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUrlAt(itemPosition), 0);
						}
						positionReset = true;
					}
					else if(audioCacheService != null) {
						// Without a bound cache service a track that is not current cannot be
						// reset.
						audioCacheService.setPosition(playlist.getUrlAt(itemPosition), 0);
						positionReset = true;
					}
					else {
						positionReset = false;
					}
					if(positionReset) {
						BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
						if(playlistAdapter != null) {
							playlistAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached file directly, or through an intent to AudioCacheService when the
			// service is not bound.
			case 19:
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(itemPosition);
					if(audioItem != null) {
						if(audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUrl());
							break;
						}
						Intent deleteIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null,
							getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
						startService(deleteIntent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			itemHandled = true;
		}
		else {
			itemHandled = super.onContextItemSelected(item);
		}
		return itemHandled;
	}
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Sets up layout and listeners first, then restores state, then decides where the playlist
		// comes from; the last step relies on showingTrackInfo and pendingTrack already being
		// restored.
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.audio_list);
        // Lazy inflate the playback controls
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        // Inflating the stub replaces it with the playback controls layout, so the buttons looked
        // up below can be found.
        if(controlsStub != null) {
        	controlsStub.setLayoutResource(R.layout.music_controls);
        	// NO_ID makes the inflated view keep the id from its own layout.
        	controlsStub.setInflatedId(ViewStub.NO_ID);
        	View controlsView = controlsStub.inflate();
        	if(controlsView == null) {
        		controlsStub.setVisibility(View.GONE);
        	}
        	else {
        		TextView trackTitleView =
        				(TextView)controlsView.findViewById(R.id.track_title);
        		if(trackTitleView != null) {
        			// parseColor throws IllegalArgumentException for a string it cannot read; the
        			// catch keeps the layout's color.
        			try {
        				trackTitleView.setTextColor(Color.parseColor("#bebebe"));
        			}
        			catch(IllegalArgumentException iae) {
        				// Use default color
        			}
        		}
        	}
        }
        
        // Each listener is attached only when the view exists, so a layout without a control still
        // works.
        if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
        	playButton.setOnClickListener(this);
        }
        if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if ( pauseButton != null ) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if(prevButton != null) {
        	prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if(nextButton != null) {
        	nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if(shuffleBox != null) {
        	shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if(repeatBox != null) {
        	repeatBox.setOnClickListener(this);
        }
        
    	if(themeId == -1) {
    		themeId = ActionBarHelper.themeIndexFor(this);
    	}
        // The theme index is resolved before the action bar is themed with it.
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
        	// Setup the ActionBar
        	ActionBarHelper.configureActionBar(actionBar, false, sHelper.shouldUseHomeAsUp(this, "list"));
        	ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage =
				(ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95480_background_image);
        }

		// True when a track info fetch was in progress before recreation; it makes the playlist
		// load accept no saved copy older than 0 ms.
		boolean requestHasContentSource = false;
		
        // Keys match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastBad7Html = savedInstanceState.getString("LastBad7Html");
        	String msg = "got mLastBad7Html: " + lastBad7Html;
        	pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
        	if(pendingTrack != null) {
        		// Trigger getting track details if needed
        		requestHasContentSource = true;
        	}
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	statusText = savedInstanceState.getString("StatusText");
        	if(statusText != null) {
        		setTrackTitle(statusText);
        	}
        	startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // Set after restoring so that only a creation without saved state auto-plays.
        firstLaunch = savedInstanceState == null;

		// When the manager is idle, an expandable playlist is loaded through it, and any other
		// playlist is built from the resource arrays and shown at once. When the manager is busy,
		// its broadcast will bring the playlist.
		if(!Audio95480_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = 
				Playlist.isExpandable(this, 
						R.array.Audio95480_track_types,
						R.array.Audio95480_track_files);

			if(playlistExpandable) {
				needRefreshAction = true;

				// Example: with no dialog showing and nothing pending, a saved playlist up to a
				// day old is accepted; otherwise 0 is passed.
				long loadUpdates = !showingTrackInfo && !requestHasContentSource ? 
					SAVED_PLAYLIST_MAX_AGE_MILLISECS : 0L;
				loadPlaylist(loadUpdates);
			}
			else {
				// Use the local resource arrays as the playlist
				playlist =
					new PlaylistExpander(this)
					.withKey("Audio95480/playlist_527128_499528_95480")
					.fromResources(this, 
						R.array.Audio95480_track_files,
						R.array.Audio95480_track_titles,
						R.array.Audio95480_track_descriptions,
						R.array.Audio95480_track_types)
					.withSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.withClassName(getClass().getName())
					.build();

				updateList(listView);
			}
		}
        // Playlist is managed by the manager
        else {
			// Only a fresh creation recomputes expandability here; after recreation the restored
			// values are kept.
			if(savedInstanceState == null) {
				playlistExpandable =
					Playlist.isExpandable(this, R.array.Audio95480_track_types, R.array.Audio95480_track_files);
				
				needRefreshAction = playlistExpandable;
			}
			
			// Shows the spinner at once because the expand is already running.
			if(Audio95480_PlaylistManager.isExpanding(this)) {
				// Starts the progress spinner; the list is updated when the broadcast is received
				showRefreshProgress();
			}
		}
        
        // Hardware volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this, 
			(LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper.applyTheme(this);

        // Records the current display rotation.
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if(display != null) {
            displayRotation = display.getRotation();
        }
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The cast holds because only the list view is registered for context menus.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo)menuInfo;
        // Entries are added only for a valid playlist index, and each uses info.position as its
        // item id, which onContextItemSelected adds listOffset to again.
        int itemPosition = info.position + listOffset;
		if(playlist != null && playlist.isValidIndex(itemPosition)) {
			AudioItem audioItem =
					playlist.getItem(itemPosition);
			if(audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio, matching the check in setRingtone.
			if(ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs: onCreateDialog runs once per id and onPrepareDialog every time the
		// dialog is shown, so the content is filled in onPrepareDialog.
		Dialog specialDiag = null;
		switch (id) {

	        case 0:
	        	specialDiag = AboutDialogHelper.createAboutDialog(this);
	        	break;

	        // An indeterminate progress dialog shown while track info is fetched; its cancel
	        // listener handles backing out of the fetch.
	        case 3:
				ProgressDialog progressDiag = new ProgressDialog(this);
				specialDiag = progressDiag;
				progressDiag.setMessage(getString(R.string.getting_track_info));
				progressDiag.setIndeterminate(true);
				progressDiag.setOnCancelListener(new CancelLoadListener(this));
				break;

	        // The track info dialog; its OK button and cancel listener both handle closing it.
	        case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
				// views.
				trackInfoView =
					inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder b = 
					new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClearLoadingClickListener(this))
					.setOnCancelListener(new LoadCancelListener(this));
				specialDiag = b.create();
				break;

	        default:
	        	specialDiag = super.onCreateDialog(id);
	        	break;

		}
		return specialDiag;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share menu is inflated first and the default menu after, so the share item comes
		// first.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
        if(shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                // The share intent is built once here, so the provider shares the text current
                // when the menu was created.
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider)shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needed, and a spinner requested earlier starts now
        // that the item exists.
        if(needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
            if(startProgressWhenReady) {
            	showRefreshProgress();
            }
        }
        else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the info task with interruption, drops the service reference and clears the
		// background image.
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		AudioService _audioService = audioService;
		if(currentTask != null) {
			// true allows the running task to be interrupted.
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingTrack = null;
		audioService = null;
		// Clearing both drawables stops the view from holding on to the image after the activity
		// is gone.
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions are shifted by listOffset, and only non-negative results start playback.
		int itemPosition = listOffset + position;
        if(itemPosition >= 0) {
    		playTrack(itemPosition);
        }
        super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items this switch leaves unhandled pass to ActionBarHelper and then to super.
		int itemId = item.getItemId();
		boolean itemHandled = false;
		switch(itemId) {
		case R.id.stop:
	        if (audioService != null) {
	        	startService(new Intent(audioService.getStopAction(), null, 
					this, audioService.getClass()));
	        }
		    itemHandled = true;
		    break;
		case R.id.refresh:
			// The list position is saved before the expand so it can be restored when the new list
			// arrives.
			savePlaybackState();
			expandPlaylist();
			itemHandled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			itemHandled = true;
		    break;
		// The shuffle items leave itemHandled false, so the event still passes on to
		// ActionBarHelper and super.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items act only with a playlist; without one they fall through to the helper.
			if(playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				itemHandled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				itemHandled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				itemHandled = true;
			}
			break;
		// Always shows the no_current_track toast.
		case R.id.goto_current_track:
			if(playlist != null) {
				AudioService currentService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			itemHandled = true;
			break;
		}
		if(!itemHandled) {
			itemHandled =
				ActionBarHelper.handleOptionsItem(this, item);
			if(!itemHandled) {
	        	itemHandled = super.onOptionsItemSelected(item);
			}
		}
		return itemHandled;
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();

		// Saved every time the activity leaves the foreground, so updateList can restore the
		// position later.
		savePlaybackState();

		// Reset here after onRetainNonConfigurationInstance set it.
		configChanging = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 fills each section only while showingTrackInfo is set; every optional section
		// has a heading, a line and a text view that show or hide together.
		if(id == 2) {
			if(showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(titleTextView != null) {
					// An empty title is replaced by the track_has_no_title string.
					if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					}
					else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeadingView =
					trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView =
					trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView =
					(TextView)trackInfoView.findViewById(R.id.artist_text);
				// Artist, album, year, listener data and description follow the same rule: a
				// non-empty value shows its three views, and anything else hides them.
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(artistHeadingView    != null) artistHeadingView.setVisibility(View.VISIBLE);
					if(artistLineView       != null) artistLineView.setVisibility(View.VISIBLE);
					if(artistTextView       != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(artistHeadingView    != null) artistHeadingView.setVisibility(View.GONE);
					if(artistLineView       != null) artistLineView.setVisibility(View.GONE);
					if(artistTextView       != null) artistTextView.setVisibility(View.GONE);
				}
				View albumHeadingView =
					trackInfoView.findViewById(R.id.album_heading);
				View albumLineView =
					trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView =
					(TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(albumHeadingView  != null) albumHeadingView.setVisibility(View.VISIBLE);
					if(albumLineView     != null) albumLineView.setVisibility(View.VISIBLE);
					if(albumTextView     != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(albumHeadingView  != null) albumHeadingView.setVisibility(View.GONE);
					if(albumLineView     != null) albumLineView.setVisibility(View.GONE);
					if(albumTextView     != null) albumTextView.setVisibility(View.GONE);
				}
				View yearHeadingView =
					trackInfoView.findViewById(R.id.year_heading);
				View yearLineView =
					trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView =
					(TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if(yearHeadingView    != null) yearHeadingView.setVisibility(View.VISIBLE);
					if(yearLineView       != null) yearLineView.setVisibility(View.VISIBLE);
					if(yearTextView       != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(yearHeadingView    != null) yearHeadingView.setVisibility(View.GONE);
					if(yearLineView       != null) yearLineView.setVisibility(View.GONE);
					if(yearTextView       != null) yearTextView.setVisibility(View.GONE);
				}
				View shoutcastHeadingView =
					trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView =
					trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView =
					(TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(shoutcastHeadingView  != null) shoutcastHeadingView.setVisibility(View.VISIBLE);
					if(shoutcastLineView     != null) shoutcastLineView.setVisibility(View.VISIBLE);
					if(shoutcastTextView     != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(shoutcastHeadingView  != null) shoutcastHeadingView.setVisibility(View.GONE);
					if(shoutcastLineView     != null) shoutcastLineView.setVisibility(View.GONE);
					if(shoutcastTextView     != null) shoutcastTextView.setVisibility(View.GONE);
				}
				View descriptionHeadingView =
					trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView =
					trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView =
					(TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(descriptionHeadingView    != null) descriptionHeadingView.setVisibility(View.VISIBLE);
					if(descriptionLineView       != null) descriptionLineView.setVisibility(View.VISIBLE);
					if(descriptionTextView       != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						// Posting runs the scroll after the new text is laid out, so the restored
						// offset applies to the final height.
						ScrollView scrollView =
								(ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							scrollView.post(new Audio95480ScrollRunnable(this, scrollView));
						}
					}
				}
				else {
					if(descriptionHeadingView    != null) descriptionHeadingView.setVisibility(View.GONE);
					if(descriptionLineView       != null) descriptionLineView.setVisibility(View.GONE);
					if(descriptionTextView       != null) descriptionTextView.setVisibility(View.GONE);
				}
			}
		}
		else if(id == 3) {
			// Dialog 3 chooses how to fetch info by item kind: live streams fetch stream metadata,
			// assets are read from a file descriptor, and anything else is read from its URL.
			AudioItem playlistAudioItem = pendingTrack;
			if(playlistAudioItem != null) {
				if(playlistAudioItem.getSource().isLive()) {
					// Get stream metadata
					String streamHTML = playlistAudioItem.getUrl();
					// A live URL equal to lastBad7Html gets empty metadata at once instead of a
					// new fetch.
					if(isNewHtml(streamHTML)) {
						pendingTrack = playlistAudioItem;
						MetadataFetchTask task = 
								new MetadataFetchTask(
										new Audio95480MetadataCallback(this, playlistAudioItem));
						currentTask = task;
						task.execute(new String[] { playlistAudioItem.getUrl() });
					}
					else {
						// The empty instance sends applyStreamInfo down its plain-title branch.
						postTrackInfo(playlistAudioItem, StreamMetadata.empty());
					}
				}
				else if(playlistAudioItem.isAsset()) {
					pendingTrack = playlistAudioItem;
					TrackInfoCallback callback = 
							new TrackInfoCallback(this, playlistAudioItem);
					// The task is recorded before the asset is opened so onDestroy can cancel it.
					AssetInfoTask task = new AssetInfoTask(callback);
					currentTask = task;
					try {
						String filename = playlistAudioItem.getUrl();
						// Asset paths are relative to the playlist folder: folder "tracks" and URL
						// "a.mp3" open "tracks/a.mp3"; a null or empty folder uses the URL as is.
						String folderName = playlist != null ? playlist.getFolder() : null;
						if(!(folderName == null || "".equals(folderName))) {
							filename = folderName + "/" + filename;
						}
						AssetFileDescriptor afd = getAssets().openFd(filename);
						task.execute(new AssetFileDescriptor[] { afd });
					} catch (IOException e) {
						e.printStackTrace();
						// When the asset cannot be opened, the markers are cleared and a runnable
						// is posted to show what the item itself holds.
						currentTask = null;
						pendingTrack = null;
						if(handler != null) {
							Runnable r = new ApplyTrackInfoRunnable(this, playlistAudioItem);
							handler.post(r);
						}
					}
				}
				else {
					pendingTrack = playlistAudioItem;
					TrackInfoCallback callback = 
							new TrackInfoCallback(this, playlistAudioItem);
					// Other items are read from their stream URL.
					StreamInfoTask task = new StreamInfoTask(callback);
					currentTask = task;
					// Use the stream URL to get the metadata directly
					task.execute(new String[] { playlistAudioItem.getUrl() });
				}
			}
			else {
				// With no pending item an error runnable is posted instead of a fetch.
				if(handler != null) {
					Runnable r = new ShowTrackErrorRunnable(this);
					handler.post(r);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu items that match the stored shuffle and repeat modes each time the
		// menu is shown.
		MenuItem shuffleModeMenuItem =
			menu.findItem(R.id.shuffle_mode);
		if(shuffleModeMenuItem != null) {
			SubMenu shuffleModeMenu =
				shuffleModeMenuItem.getSubMenu();
			if(shuffleModeMenu != null) {
				int checkedItemId = getShuffleMode() == PlayOrder.SEQUENTIAL?
					R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem shuffleModeItem =
					shuffleModeMenu.findItem(checkedItemId);
				if(shuffleModeItem != null) {
					shuffleModeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeMenuItem =
			menu.findItem(R.id.repeat_mode);
		if(repeatModeMenuItem != null) {
			SubMenu repeatModeMenu =
				repeatModeMenuItem.getSubMenu();
			if(repeatModeMenu != null) {
				RepeatMode repeatMode =
					getRepeatMode();
				int repeatItemId;
				switch(repeatMode) {
				case OFF:
					repeatItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatItemId = R.id.repeat_mode_all;
					break;
				default:
					repeatItemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeatModeItem =
					repeatModeMenu.findItem(repeatItemId);
				if(repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed: EXPANDED expands again, SAVED reloads with the
		// one-day limit, and any other status does nothing.
		if(playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			PlaylistStatus status = Audio95480_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(SAVED_PLAYLIST_MAX_AGE_MILLISECS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Applied once and then cleared, so a later resume does not jump back.
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onActivityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Every key written here is read back in onCreate, except listState, which
        // onRestoreInstanceState reads.
        super.onSaveInstanceState(savedInstanceState);
        // Save the list scroll state
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        // Only a pending item is saved; its presence on restore is what sets
        // requestHasContentSource.
        if(pendingTrack != null) {
        	savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
        }
    	savedInstanceState.putString("LastBad7Html", lastBad7Html);
    	savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The dialog's scroll offset is saved only while the dialog is showing.
    	// Audio95480ScrollRunnable can then use trackInfoScrollY when the dialog is rebuilt.
    	if(showingTrackInfo && trackInfoView != null) {
			View scrollView =
				trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
    	}
    	savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    	savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    	savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    	savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    	savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
    	savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    	savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
    	savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	savedInstanceState.putString("StatusText", statusText);
    }
	
    @Override
    protected void onStart() {
    	// Applies the theme and player type, binds to the service, registers the three receivers
    	// and then refreshes the controls.
    	super.onStart();
    	
		ActivityTracker.onActivityStarted(this);
		
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.setActionBarTheme(actionBar, themeId);
		
		// Read again on every start so a changed preference takes effect.
		streamType = PodcastPreferences.getPlayerType(this);

		// Bind to the audio service
		if(!bound && !bindRequested) {
			// Set before binding so a second onStart or playTrack does not bind again before the
			// connection reports back.
			bindRequested = true;
			// The bind intent carries the START action and player type 0.
			Intent i = 
				new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(i, audioConnection, BIND_AUTO_CREATE);
		}

		IntentFilter filter;

		// Each receiver is registered only if it is null, the state onStop leaves it in.
		if(audioServiceReceiver == null) {
			filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver =
				new Audio95480$AudioServiceReceiver(this);

			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if(ringtoneReceiver == null) {
			filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver =
				new Audio95480$SetRingtoneReceiver(this);

			if(ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if(playlistReceiver == null) {
			filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Audio95480$PlaylistManagerReceiver(this);
			
			if(playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Run last so the controls reflect any service that is already bound.
		refreshPlaybackControls();
	}
	
	@Override
	protected void onStop() {
		// Undoes onStart: saves the playlist when allowed, cancels listTask, unbinds and
		// unregisters the receivers.
		super.onStop();
		
		// Saving is skipped while the manager is already saving or expanding.
		if(playlistExpandable && !Audio95480_PlaylistManager.isSavingOrExpanding(this)) {
			// Only save the changes if the playlist manager is not busy
			savePlaylist();
		}
		
		if(listTask != null) {
			listTask.cancel(true);
			listTask = null;
		}
		
		// Both flags are cleared so the next onStart binds again.
		if(bound) {
			this.unbindService(audioConnection);
			bound = false;
			bindRequested = false;
		}
		
		// Setting each receiver to null lets the next onStart register it again.
		if(audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if(ringtoneReceiver != null) {
			this.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if(playlistReceiver != null) {
			this.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// The cached views are dropped so the next refresh looks them up again and refills the
		// title.
		trackTitleView = null;
		seekBar = null;
		
		// Also clears a spinner request left pending, so it does not start after the activity
		// returns.
		hideRefreshProgress();
		
		ActivityTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService _audioService = audioService;
	}
}
