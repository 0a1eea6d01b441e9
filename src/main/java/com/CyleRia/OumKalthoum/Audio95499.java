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

public class Audio95499 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean debugFlag = true;
    /**
     * Static, so every instance shares it; onCreate asks it whether the action bar should show
     * home-as-up for the "list" screen.
     */
    private static HomeAsUpHelper  themeHelper = new HomeAsUpHelper();
	
	// State save constants
	private static final String LIST_STATE = "listState";
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; each must be unique
	 * within the bundle and unchanged between the write and the read, or restored state comes back
	 * null, false or 0.
	 */
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	/**
	 * Key under which lastMetadataHtml is saved, so isNewMetadata keeps comparing against the same
	 * value after recreation.
	 */
	private static final String LAST_HTML = "LastBad7Html";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	/**
	 * Saved flag for a refresh spinner that was requested before the options menu existed, so the
	 * new instance can still show it once the menu is built.
	 */
	private static final String SHOW_REFRESH_PROGRESS = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";
	
	/**
	 * Ids for showDialog, onCreateDialog and onPrepareDialog; they must differ from each other
	 * because both callbacks switch on them.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int PLAYLIST_TRACK_INFO_DIALOG = 2;
	private static final int PLAYLIST_TRACK_INFO_LOADING_DIALOG = 3;
	
	// Context menu group ids
	private static final int MENU_SET_RINGTONE_GROUP_ID = 1;
	private static final int MENU_SET_NOTIFICATION_GROUP_ID = 2;
	private static final int MENU_SET_ALARM_GROUP_ID = 3;
	private static final int MENU_SHARE_GROUP_ID = 4;
	/**
	 * Group ids select the branch in onContextItemSelected; onCreateContextMenu adds only the
	 * track info, ringtone, notification, alarm and share groups, while the other ids are handled
	 * there too.
	 */
	private static final int MENU_TRACK_INFO_GROUP_ID = 6;
	private static final int MENU_DOWNLOAD_GROUP_ID = 11;
	private static final int MENU_DOWNLOAD_ONLY_GROUP_ID = 12;
	private static final int MENU_CANCEL_DOWNLOAD_GROUP_ID = 13;
	private static final int MENU_PLAY_GROUP_ID = 14;
	private static final int MENU_RESUME_GROUP_ID = 15;
	private static final int MENU_PAUSE_GROUP_ID = 16;
	private static final int MENU_STOP_GROUP_ID = 17;
	private static final int MENU_REWIND_GROUP_ID = 18;
	private static final int MENU_DELETE_CACHED_TRACK_GROUP_ID = 19;
	
	/**
	 * -1 means the theme has not been looked up yet; onCreate resolves it once and
	 * buildShareIntent and onStart reuse it.
	 */
	int  themeIndex = -1;
	/**
	 * Filled from the default display's rotation at the end of onCreate; stays -1 if no display is
	 * returned.
	 */
	private int  lastRotation = -1;
	/**
	 * Set to true in onRetainNonConfigurationInstance and put back to false in onPause.
	 */
	private boolean configChanging;
	/**
	 * List scroll state taken in onRestoreInstanceState, applied once in onResume and then cleared
	 * so a later resume does not scroll again.
	 */
	private Parcelable listState;

	private static final String PLAYLIST_NAME = "Audio95499_playlist";
	/**
	 * The same JSON file name is passed to the playlist manager for load, expand and save, so all
	 * three act on one stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = PLAYLIST_NAME + ".json";

	/**
	 * This screen's playlist, which can differ from the one the service is playing;
	 * isPlayingPlaylist compares the two to decide whether transport buttons act on the service or
	 * only move this list's current row.
	 */
	Playlist playlist;
	AsyncTask pendingRequest;
	private Audio95499$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Refreshed from preferences in every onStart.
     */
    private PlayerType streamSource = PlayerType.STREAM;
	/**
	 * Set only in onCreateOptionsMenu and only when needRefreshAction is true; while it is null,
	 * showRefreshProgress records the request in progressPending instead of showing the spinner.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask5 pendingLoadTask;
	private boolean progressPending;
	private boolean needRefreshAction;
	/**
	 * Whether the playlist comes through the manager service (load, expand, save) rather than
	 * straight from resources; it gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * True only when onCreate ran without saved state; updateListAdapter uses it once to start the
	 * first track and then clears it.
	 */
	boolean needsInitialScroll;
    
	/**
	 * Created lazily by showToast and reused for every later message.
	 */
	private Toast toast = null;
    private ImageView backgroundImage;
	
	// ---------- Now playing constants and members ----------
	private static final String PREFS_NAME = "com.CyleRia.OumKalthoum.AudioActivity";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	
	AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Bound flags for the cache service; the connection object manages them.
     */
    boolean cacheServiceBound;
    private Audio95499$AudioServiceReceiver audioServiceReceiver;
	/**
	 * serviceBound is cleared in onStop after unbinding; bindRequested marks a bind that is
	 * already in flight so onStart does not ask to bind a second time.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * These flags gate both which context menu entries are added and whether a chosen entry acts.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	
	private Audio95499$SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * Added to adapter positions to get playlist indices; nothing in this class assigns it, so it
	 * stays 0 and the two match.
	 */
	private int listOffset;
	
    boolean debugLogging = false;
	TextView timeCurrentView;
	SeekBar seekBar;
	private TextView timeTotalView;
	private TextView trackTitleView;
	String statusText;
	/**
	 * Ticker started by startTimeBlink and stopped by stopTimeBlink, which also makes the
	 * current-time view visible again.
	 */
	ProgressTicker2 playbackTimer = new ProgressTicker2(new CursorBlinkRunnable(this));
	/**
	 * Created with the activity on the main thread; work posted here (track info display, error
	 * toasts) runs on the UI thread after the current call returns.
	 */
	private final Handler uiHandler = new Handler();
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Volatile so that a value written from another thread is seen when isNewMetadata reads it on
	 * the UI thread.
	 */
	volatile String  lastMetadataHtml;

	/**
	 * The track info fields below are filled by setTrackInfo or restored from the bundle and read
	 * in onPrepareDialog, which hides any section whose text is null or empty.
	 */
	boolean showingTrackInfo;
	private View  trackInfoView;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoDescription;
	String trackInfoShoutcast;
	/**
	 * Saved only while the dialog is showing and its scroll view exists; otherwise the last value,
	 * or 0 after restore, is kept.
	 */
	int    trackInfoScrollY;// How far the text is scrolled to
	
	/**
	 * Item whose info is being fetched; it is saved in the bundle, and its presence on restart
	 * makes onCreate request the playlist with a maximum age of 0.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Holds whichever info task is running; onDestroy cancels it.
	 */
	TrackInfoTask metadataLoadTask;


	/**
	 * Thin wrapper so callers share one time format with the seek bar labels.
	 */
	static String formatTime(int time)
	{
		return TimeFormatter.format(time);
	}

	// Builds the "listening to" text for an item: title (artist, album, year) and, if wanted, its URI
	private String buildTrackTitle(AudioItem item)
	{
		// Builds title then details in parentheses: title "Song", artist "A", no album, year
		// "1960" gives "Song (A, 1960)"; only album "B" gives "Song (B)".
		String title;
		if(item != null)
		{
			title = item.getTitle();
			if(title != null && title.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if(hasArtist || hasAlbum || hasYear)
				{
					String details = title + " (";
					if(hasArtist)
					{
						details = details + artist;
						if(hasAlbum)
							details = details + ", " + album;
						if(hasYear)
							details = details + ", " + year;
					}
					else if(hasAlbum)
					{
						details = details + album;
						if(hasYear)
							details = details + ", " + year;
					}
					else if(hasYear)
					{
						details = details + year;
					}
					title = details + ")";
				}
				// Subtitled items also carry their URL, appended after a space.
				if(item.hasSubtitle())
				{
					if(title.length() > 0)
						title = title + " ";
					title = title + item.getUrl();
				}
			}
			else
			{
				// Without a title the URL is used instead, and with neither an empty string; the
				// result is always wrapped in the listening_to format string.
				String uri = item.getUrl();
				if(uri != null && uri.length() > 0)
					title = item.getUrl();
				else
					title = "";
			}
		}
		else
		{
			title = "";
		}
		return getString(R.string.listening_to, title);
	}

    /**
     * Nothing is started for a result from this screen, so every result is passed straight to the
     * superclass.
     */
    @Override
	protected void onActivityResult(int requestCode,
									int resultCode,
									Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onBackPressed() {
		// The tracker is told before the superclass handles the press, because the superclass may
		// finish the activity.
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

    /**
     * Dispatches on the clicked view's id; the transport buttons act only when a bound service
     * exists, while previous and next fall back to moving this list's own current row.
     */
    @Override
	public void onClick(View view)
	{
		if(view != null)
		{
			int id = view.getId();
			if(id == R.id.play)
			{
                if(audioService != null)
                {
                	// The service is given this screen's playlist and reset before the play intent
                	// so it starts from the playlist's current index, or 0 without a playlist.
                	audioService.setPlaylist(playlist);
                	audioService.reset();
                    Intent intent =
                    	new Intent(audioService.getPlayAction(),
                    			null,
                    			this,
                    			audioService.getClass());
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX",
                    		playlist == null? 0 : playlist.getCurrentIndex());
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
			else if(id == R.id.pause)
			{
                // Pause and stop send only the action intent and leave the service's playlist and
                // position as they are.
                if(audioService != null)
                {
                    Intent intent =
                    	new Intent(audioService.getPauseAction(),
                    			null,
                    			this,
                    			audioService.getClass());
                    startService(intent);
                }
            }
			else if(id == R.id.stop)
			{
                if(audioService != null)
                {
                    Intent intent =
                    	new Intent(audioService.getStopAction(),
                    			null,
                    			this,
                    			audioService.getClass());
                    startService(intent);
                }
            }
			else if(id == R.id.prev)
			{
				// If playing the current playlist, go to previous track, otherwise move the playlist's current track back
				if(isPlayingPlaylist())
				{
                    Intent intent =
                    	new Intent(audioService.getPreviousAction(),
                    			null,
                    			this,
                    			audioService.getClass());
                    startService(intent);
				}
				else
				{
					// Not playing this list, so only the current row moves and the adapter redraws
					// to show the new highlight; nothing is sent to the service.
					if(playlist != null)
					{
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if(adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
					{
						Toast toast = Toast.makeText(this, R.string.error_no_playlist,  Toast.LENGTH_LONG);
						toast.show();
					}
				}
            }
			else if(id == R.id.next)
			{
				// If playing the current playlist, go to next track, otherwise move the playlist's current track forward
				if(isPlayingPlaylist())
				{
                    Intent intent =
                    	new Intent(audioService.getNextAction(),
                    			null,
                    			this,
                    			audioService.getClass());
                    startService(intent);
				}
				else
				{
					if(playlist != null)
					{
						playlist.advance(TrackChangeReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if(adapter != null)
							adapter.notifyDataSetChanged();   
					}
					else
					{
						Toast toast = Toast.makeText(this, R.string.error_no_playlist,  Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
			else if(id == R.id.indicator_shuffle_box)
			{
				// Two-state toggle: SEQUENTIAL turns shuffle on, and any other mode turns it off.
				PlayOrder currentMode = getShuffleMode();
				if(currentMode == PlayOrder.SEQUENTIAL)
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if(id == R.id.indicator_repeat_box)
			{
				RepeatMode  currentMode = getRepeatMode();

				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step saved and announced
				// with a toast.
				switch(currentMode)
				{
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
	 * Checks in order: external storage mounted, a playlist present, a valid index, the track not
	 * a live stream, and for the ringtone type a phone radio; only then does SetRingtoneService
	 * receive the item, its folder and the type, and the result comes back as a RINGTONE_SET or
	 * ERROR broadcast.
	 */
	private void setTrackAsRingtone(int position, int ringtoneType)
	{
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if(playlist != null)
			{
				AudioItem item = (playlist.isValidIndex(position) ? playlist.getItem(position) : null);
				if(item != null)
				{
					// A live stream has no file to copy, so it is refused with a message naming
					// the sound type.
					if(item.getSource().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					// A ringtone can't be set on a device without a phone radio
                    else if(!hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
					else
					{
					    Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					    startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item,  Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist,  Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			// getRingtoneTypeName throws for any type other than ringtone, notification or alarm,
			// so callers must pass one of those three.
			String needSD = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast toast = Toast.makeText(this, needSD,  Toast.LENGTH_LONG);
			toast.show();
		}
	}


	/**
	 * Asks the playlist manager service to load the stored JSON playlist, passing maxAgeMillis as
	 * a limit; onCreate passes 0 while track info is showing or pending and one day otherwise,
	 * onRestart always one day.
	 */
	private void refreshPlaylist(long maxAgeMillis)
	{
	    Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.action.LOAD", null,
	                            				this, Audio95499_PlaylistManager.class);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	
	/**
	 * Creates the adapter on the first call and afterwards only swaps in the current playlist,
	 * then restores the scroll index and pixel offset written by savePlaybackPosition (0 and 0 if
	 * never saved).
	 */
	void updateListAdapter(ListView listView)
	{
		if(listView != null)
		{
			if(getListAdapter() == null)
			{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95499);
				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if(adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
			if(settings != null)
			{
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
		        
				getListView().setSelectionFromTop(index, top);
			}

			// When we first come to this activity we auto-play the first track
			if(needsInitialScroll && playlist != null && audioService != null)
			{
				// Plays track 0 when the service is idle, or paused on a different playlist; if it
				// is playing, or paused on this same list, nothing starts. The flag is cleared
				// only when both playlist and service exist, so a later call can still do the
				// auto-play.
				boolean playlistContainsCurrentTrack = playlist.isSameAs(audioService.getPlaylist());

				if(audioService.isIdle() ||
				   (audioService.isPaused() && !playlistContainsCurrentTrack))
					playTrack(0);
				
				needsInitialScroll = false;
			}
		}
	}

	void setTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// The empty metadata is compared by reference; for real metadata the song title follows
		// the item title after a blank line, e.g. "Radio", blank line, "Song X", and a status
		// block is built with one line each for online state, listeners, peak, maximum and
		// bitrate.
		if(metadata != null && metadata != StreamMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those sections
		// for every item shown through this path.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
   
   void showTrackInfo(AudioItem trackInfoItem, StreamMetadata trackInfo)
   {
	// Clears the running task and pending item first so the state saved on rotation no longer
	// reports a fetch in progress, then posts the display work to the main-thread handler.
	metadataLoadTask = null;
	pendingTrackInfoItem = null;
	if(uiHandler != null)
	{
		uiHandler.post(new PlaylistTrackStarter(this, trackInfoItem, trackInfo));
	}
}   
   
	/**
	 * Any mode other than SHUFFLE, including unexpected ones, shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode)
	{
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if(imageView != null)
		{
			switch(mode)
			{
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

   
	private void setShuffleMode(PlayOrder mode, String message)
	{
		// This screen's playlist takes the mode and is shuffled at once when shuffle is turned on.
		if(playlist != null)
		{
			playlist.setPlayOrder(mode);
			if(mode == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		
		Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if(servicePlaylist != null)
		{
			servicePlaylist.setPlayOrder(mode);
			
			// The service's playlist also takes the mode, but is reshuffled only when there is no
			// screen playlist or hasSameOrder reports a different order from it.
			if(mode == PlayOrder.SHUFFLE &&
			   (playlist == null || !servicePlaylist.hasSameOrder(playlist)))
				servicePlaylist.shuffle();
		}
		
		updateShuffleIndicator(mode);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null)
			{
				editor.putString(PLAYLIST_MODE, mode.name());
				// commit writes synchronously, so getShuffleMode reads the new value on the very
				// next call.
				editor.commit();
			}
		}
		
		// Menu callers pass null, so menu changes update state silently and only the indicator box
		// click shows a toast.
		if(message != null && message.length() > 0)
		{
			showToast(message);
		}
	}
   
	private void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if(imageView != null)
		{
			// Unknown modes fall back to the repeat-off icon.
			switch(mode)
			{
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
   
	/**
	 * Applies the mode to the service and to this playlist independently; either may be missing
	 * and the other still changes, and the indicator and preferences are updated in both cases.
	 */
	private void setRepeatMode( RepeatMode mode, String message)
	{
		if(audioService != null)
			audioService.setRepeatMode(mode);
		if(playlist != null)
			playlist.setRepeatMode(mode);
		
		updateRepeatIndicator(mode);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null)
			{
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		
		if(message != null && message.length() > 0)
		{
			showToast(message);
		}
	}
	
	void updatePlayPauseButtons(boolean playing)
	{
		// Pause shows only when playback is on and the service is playing this screen's playlist;
		// in every other case play shows, so the two buttons are never visible together.
		boolean audioPlaying =
				(playing && isPlayingPlaylist());
		
		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null)
			playButton.setVisibility(audioPlaying ? View.GONE : View.VISIBLE);
		
		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null)
			pauseButton.setVisibility(audioPlaying ? View.VISIBLE : View.GONE);
	}

	boolean isCached(String uri)
	{
		// True only with a bound cache service, a non-empty URI, and a file existing at the path
		// the cache service maps that URI to.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	boolean isNewMetadata(String html)
	{
		// Returns true if new metadata
		return (html != null && !html.equals(lastMetadataHtml)) ? true : false;
	}
	
	/**
	 * Requires the list adapter to be set, since the item is read from it; the playlist's current
	 * index is moved first so the service starts from the chosen row.
	 */
	void playTrack(int position) {
		if(playlist != null)
			playlist.setCurrentIndex(position);
		final AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if(item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoPlay(false);
			Intent intent =
            	new Intent(audioService.getPlayAction(),
            			null,
            			this,
            			audioService.getClass());
			intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the cached title view makes updateSeekBar call setTrackTitle again with the
			// service's now-playing text for the new track.
			trackTitleView = null;
				
    		// When not bound yet, the same play intent is used to bind; otherwise the seek bar is
    		// refreshed straight away.
    		if(!serviceBound)
    		{
    			bindRequested = true;
                bindService(
                    intent,
                    audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
    		}
    		else
    			updateSeekBar();
		}
    }

	// Hands a newly loaded playlist to the audio service, keeping the service's current track where possible
	void updateServicePlaylist(Playlist loadedPlaylist)
	{
		// If the service's playlist differs from this screen's playlist and is not the same as the
		// loaded one, the service is left untouched and the method returns.
		if(audioService != null && loadedPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if(servicePlaylist != null)
			{
				if(!servicePlaylist.isEqualTo(playlist))
				{
					if(!servicePlaylist.isSameAs(loadedPlaylist))
						return;
					// Keeps the service's index when it still points at the service's current
					// item; otherwise looks the item up in the loaded list, first by item and then
					// by URL, ending at -1 when nothing matches.
					int index = servicePlaylist.getCurrentIndex();
					if(index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null)
						{
							index = loadedPlaylist.indexOf(currentItem);
							if(index == -1)
								index = loadedPlaylist.indexOf(currentItem.getUrl());
						}
						else
							index = -1;
					}
					// An invalid index leaves the loaded list's own current index unchanged.
					if(loadedPlaylist.isValidIndex(index))
						loadedPlaylist.setCurrentIndex(index);
				}
				// The loaded list takes over the player state, is handed to the service, and the
				// service is reset; with no service playlist it is installed directly.
				loadedPlaylist.setState(audioService.getPlayerState());
			}
			audioService.setPlaylist(loadedPlaylist);
			audioService.reset();
		}
	}
	
	// We use this for just temporary notifications
	private void showToast(String message)
	{
		// One Toast object is created on first use and then reused, each call only replacing its
		// text; null or empty messages are ignored.
		if(message != null && message.length() > 0)
		{
			if(toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if(toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String  getRingtoneTypeName(int ringtoneType) {
		String typeName;
		
		switch(ringtoneType)
		{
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return typeName;
	}

	/**
	 * View lookups here and in setTimeCurrent are cached after the first success; onStop does not
	 * clear these two.
	 */
	private void  setTimeTotal(String totalTime) {
		if(timeTotalView == null)
			timeTotalView = (TextView) findViewById(R.id.time_total);
		if(timeTotalView != null)
			timeTotalView.setText(totalTime);
	}

	final void  setTimeCurrent(String currentTime) {
		if(timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if(timeCurrentView != null)
			timeCurrentView.setText(currentTime);
	}

	final void  expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95499_PlaylistManager.class);
		// The expanded playlist is built with the stored shuffle and repeat modes and handed to
		// the manager through a static setter before the intent is sent, so the service finds it
		// when it handles EXPAND.
		Playlist expandedPlaylist = new PlaylistExpander(this).withKey("Audio95499/playlist_527128_499528_95499").withSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).withClassName(getClass().getName()).expand();
		if(expandedPlaylist != null)
		{
			Audio95499_PlaylistManager.setLoadedPlaylist(expandedPlaylist);
		    intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95499_track_files);
		    intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95499_track_titles);
		    intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95499_track_descriptions);
		    intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95499_track_types);
		    intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		    // The manager also gets the four resource arrays and the file name, and is asked to
		    // save once expanded; the spinner shows until hideRefreshProgress runs.
		    intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			// Expansion failed: after the message, the list is rebuilt from whatever playlist this
			// screen already has.
			Toast toast = Toast.makeText(Audio95499.this, R.string.unable_to_expand_playlist,  Toast.LENGTH_LONG);
			toast.show();
			
			updateListAdapter(getListView());
		}
	}

	final void  setTrackTitle(String title) {
		// Kept in statusText so onSaveInstanceState can store the title and onCreate can show it
		// again.
		statusText = title;
		if(trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if(trackTitleView != null)
			trackTitleView.setText(title);
	}
	
	final RepeatMode getRepeatMode()
	{
		// Stored value first, defaulting to OFF; since valueOf never returns null, the playlist,
		// then service, then OFF fallback runs only when no preferences object is returned. An
		// unknown stored name makes valueOf throw.
		RepeatMode mode = null;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(settings != null)
		{
			mode = RepeatMode.valueOf(settings.getString(REPEAT_MODE, RepeatMode.OFF.name()));
		}

		if(mode == null)
		{
			if(playlist != null)
				mode = playlist.getRepeatMode();
			else if(audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF; 
		}
		
		return mode;
	}
	
	final PlayOrder getShuffleMode()
	{
		// Same lookup as getRepeatMode for the shuffle setting, defaulting to SEQUENTIAL.
		PlayOrder mode = null;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(settings != null)
		{
			mode = PlayOrder.valueOf(settings.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}

		if(mode == null)
		{
			if(playlist != null)
				mode = playlist.getPlayOrder();
			else if(audioService != null)
				mode = audioService.getPlayOrder();
			else
				mode = PlayOrder.SEQUENTIAL;
		}
		
		return mode;
	}
	
	private void  savePlaybackPosition() {
		// Saves the first visible row and its top edge in pixels, which is negative when that row
		// is partly scrolled off; updateListAdapter feeds both to setSelectionFromTop.
		int  scrollPos = getListView().getFirstVisiblePosition();
	    View view = getListView().getChildAt(0);
	    int  scrollTop = (view == null ? 0 : view.getTop());
	    
		SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
		if(settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null)
			{
				editor.putInt("listIndex", scrollPos);
				editor.putInt("listTop", scrollTop);

				// Player state and current index are stored only when a playlist exists.
				if(playlist != null)
				{
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}

    /**
     * The same connection object must be passed to bindService and unbindService, so it is kept as
     * a field.
     */
    private ServiceConnection audioServiceConnection =
		new PlaybackServiceConnection3(this);
    
    private ServiceConnection cacheServiceConnection =
		new CacheServiceConnection12(this);

	
	
	final boolean isPlayingPlaylist()
	{
		// True only when both service and playlist exist and the service's playlist is the same as
		// this one; play buttons, the seek bar and the previous and next buttons all depend on it.
		return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
	}

	void stopTimeBlink()
	{
		// Does nothing until the current-time view has been looked up.
		if(playbackTimer != null && timeCurrentView != null)
		{
			playbackTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	// Does the device we're running on has a phone radio
	// Returns true if it does and false if it doesn't
	private boolean hasPhoneRadio() {
		// Assumes a radio when no TelephonyManager is returned; only PHONE_TYPE_NONE counts as no
		// radio.
		boolean result = true;
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null && (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
        	result = false;
		}
        return result;
	}
	
	private Intent  buildShareIntent()
	{
		String message = "";
		// Prefers the service's now-playing text, skipping the no_track placeholder, plus the URL
		// for subtitled items; then this playlist's current item; and if still empty, the theme
		// name.
		if(!(audioService == null || !audioService.hasTrack()))
		{
			String title = audioService.getNowPlayingText();
			if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
				message = getString(R.string.listening_to, title);
				
			AudioItem item = audioService.getCurrentItem();
			if(item != null)
			{
				if(item.hasSubtitle())
				{
					if(message.length() > 0)
						message = message + " ";
					message = message + item.getUrl();
				}
			}
		}
		else if(playlist != null && playlist.getCurrentIndex() != -1)
			message = buildTrackTitle(playlist.getCurrentItem());
		if(message.length() == 0)
			message = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeIndex));
		Intent actionIntent = new Intent(Intent.ACTION_SEND);
		actionIntent.setType("text/plain");
		actionIntent.putExtra(Intent.EXTRA_TEXT, message);
		
		return actionIntent;
	}
	
	/**
	 * Before the options menu exists the request is stored in progressPending, which
	 * onCreateOptionsMenu applies once the refresh item is found.
	 */
	private void  showRefreshProgress() {
		if(refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	void resetSeekBar()
	{
		// Puts the bar and the current-time label back to the start without touching the total
		// time.
		if(seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if(seekBar != null)
			seekBar.setProgress(0);
		setTimeCurrent("0:00");
	}

	/**
	 * Clears the pending flag even when there is no menu item, so a stale request is not shown
	 * later.
	 */
	final void  hideRefreshProgress() {
		if(refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	final void  updateSeekBar() {
		// Unlike the other lookups this one runs on every call, since onStop clears seekBar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if(seekBar != null) {
			//if active -- enable, else -- disable
			if(audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				
				if(audioService.hasTrack() )
				{
					seekBar.setMax(audioService.getDuration());
					if(trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					
					int  currentTime = audioService.getCurrentPosition();
					// -1 means the position or duration is unknown, and "0:00" is shown instead.
					if(currentTime != -1) {
						seekBar.setProgress(currentTime);
						String timeString = TimeFormatter.format(currentTime);
						setTimeCurrent(timeString);
					}
					else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					
					int  totalTime = audioService.getDuration();
					if(totalTime != -1) {
						String timeString = TimeFormatter.format(totalTime);
						setTimeTotal(timeString);
					}
					else {
						setTimeTotal("0:00");
					}
					
					// Removing any queued updater first keeps at most one update in flight; a new
					// one is queued 1000 ms out only while playing.
					seekBar.removeCallbacks(seekUpdater);
					if(audioService.isPlaying())
						seekBar.postDelayed(seekUpdater, 1000);
				}
				else
					seekBar.setProgress(0);
				
				// A new change listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
				seekBar.setEnabled(false);
		}
	}
	
  /**
   * Posted by updateSeekBar; it runs on the seek bar's message queue.
   */
  Runnable  seekUpdater = new SeekUpdateRunnable(this);
	
	final void  savePlaylist() {
	    // Uses the same static handoff as expandPlaylist, putting the playlist in place before the
	    // SAVE intent is sent.
	    Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.action.SAVE", null, this, Audio95499_PlaylistManager.class);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio95499_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}

	void startTimeBlink()
	{
		// Safe to call repeatedly; stopTimeBlink undoes it.
		if(playbackTimer != null)
			playbackTimer.start();
	}

	void updateModeIndicators()
	{
		// Reads both modes from preferences so the icons match what the next session will load.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

    /**
     * Inflates the music controls, wires the buttons to onClick, restores saved state, then either
     * requests the playlist from the manager or builds it straight from resources; the order
     * matters because updateListAdapter needs the list view and the restored flags.
     */
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
	    
		final ViewStub  viewStub = (ViewStub) findViewById(R.id.music_controls);
		if(viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id instead of replacing it with one from the
			// stub.
			viewStub.setInflatedId(View.NO_ID);
			
			View view = viewStub.inflate();
			if(view == null) {
				viewStub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitleTextView = (TextView)view.findViewById(R.id.track_title);
				if(trackTitleTextView != null)
				{
					// parseColor throws IllegalArgumentException on a string it cannot read; the
					// exception is dropped and the default text color stays.
					try
					{
						trackTitleTextView.setTextColor(Color.parseColor("#bebebe"));
					}
					catch(IllegalArgumentException exception)
					{
					}
				}
			}
		}
		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
	    if(playButton != null)
	    	playButton.setOnClickListener(this);

		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
	    if(pauseButton != null)
	    	pauseButton.setOnClickListener(this);

	    ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
	    if(imageButton != null)
	    	imageButton.setOnClickListener(this);
	    imageButton = (ImageButton) findViewById(R.id.next);
	    if(imageButton != null)
	    	imageButton.setOnClickListener(this);
		
	    View view = findViewById(R.id.indicator_shuffle_box);
	    if(view != null)
	    	view.setOnClickListener(this);
	    
	    view = findViewById(R.id.indicator_repeat_box);
	    if(view != null)
	    	view.setOnClickListener(this);
        
        if(themeIndex == -1)
        	themeIndex = ActionBarHelper.themeIndexFor(this);
        
	    ActionBar  actionBar = getSupportActionBar();
        if(actionBar != null) {
     	   ActionBarHelper.configureActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
           ActionBarHelper.applyActionBarTheme(this, actionBar, themeIndex);
	    }

	    ListView listView = getListView();
	    // Registering the list is what makes a long press reach onCreateContextMenu.
	    registerForContextMenu(listView);

        backgroundImage =  (ImageView) this.findViewById(R.id.background_image);
        if(backgroundImage != null)
          	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95499_background_image);
        		
        if(savedInstanceState != null)
        {
        	showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);

    		lastMetadataHtml = savedInstanceState.getString(LAST_HTML);
    		String logMessage = "got mLastBad7Html: " + lastMetadataHtml;
            
            pendingTrackInfoItem =  (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO);

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            
    		statusText = savedInstanceState.getString(STATUS_TEXT);
    		if(statusText != null)
    			setTrackTitle(statusText);
            
            // These flags let a recreated screen keep its refresh item and spinner while a manager
            // task from the old instance is still running.
            progressPending = savedInstanceState.getBoolean(SHOW_REFRESH_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
        }
        
		// A fresh start auto-plays in updateListAdapter; a recreated one keeps what was playing.
		needsInitialScroll = (savedInstanceState == null);
        // When no load is running, an expandable playlist is requested from the manager and
        // arrives later by broadcast; a plain one is built here at once and shown.
        if(!Audio95499_PlaylistManager.isLoading(this))
    	{
    	    playlistExpandable = Playlist.isExpandable(this, R.array.Audio95499_track_types, R.array.Audio95499_track_files);
            if(playlistExpandable) {
                needRefreshAction = playlistExpandable;
            	// Track info showing or pending passes 0 instead of a day's worth of milliseconds.
            	refreshPlaylist(showingTrackInfo || pendingTrackInfoItem != null ? 0 : 86400000L);// 1 day
            }
            else
            {
            	playlist = new PlaylistExpander(this).withKey("Audio95499/playlist_527128_499528_95499").fromResources(this, R.array.Audio95499_track_files, R.array.Audio95499_track_titles, R.array.Audio95499_track_descriptions, R.array.Audio95499_track_types).withSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).withClassName(getClass().getName()).expand();
            	updateListAdapter(listView);
            }
    	}
    	else {
    		if(savedInstanceState == null)// This is the first time we got this Activity running
        	{
    			needRefreshAction =
    				playlistExpandable = Playlist.isExpandable(this, R.array.Audio95499_track_types, R.array.Audio95499_track_files);
        	}
        	// A running expansion shows the spinner, deferred until the menu exists.
        	if(Audio95499_PlaylistManager.isExpanding(this))
        		showRefreshProgress();
    	}

        // Volume keys on this screen change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        ThemeHelper.applyTheme(this);

	       // Initialize lastRotation variable
	       Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	       if(display != null)
	       {
				lastRotation = display.getRotation();
	       }
	}
	
	/**
	 * The menu item id is the adapter position passed to menu.add, so adding listOffset gives the
	 * playlist index; id -1 and unknown groups go to the superclass, and every handled group
	 * returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int  itemId = item.getItemId();
		if(itemId == -1)
			return super.onContextItemSelected(item);
		
		int  position = itemId + listOffset;
		String message = null;
		
		switch(item.getGroupId())
		{
		case MENU_SET_RINGTONE_GROUP_ID:
			if(ringtoneMenuEnabled)
				setTrackAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
			break;
		case MENU_SET_NOTIFICATION_GROUP_ID:
			if(notificationMenuEnabled)
				setTrackAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case MENU_SET_ALARM_GROUP_ID:
			if(alarmMenuEnabled)
				setTrackAsRingtone(position, RingtoneManager.TYPE_ALARM);
			break;
		case MENU_TRACK_INFO_GROUP_ID:
			if(playlist != null)
			{
				// Only records the item and shows the loading dialog; onPrepareDialog for that
				// dialog starts the fetch.
				AudioItem infoItem = playlist.getItem(position);
				if(infoItem != null)
				{
					infoItem.getSource().isLive();
					pendingTrackInfoItem = infoItem;
					showDialog(PLAYLIST_TRACK_INFO_LOADING_DIALOG);
				}
			}
			break;
		case MENU_SHARE_GROUP_ID:
			if(shareMenuEnabled) {
				Intent actionIntent = null;

				if(playlist != null)
				{
					AudioItem itemToShare = playlist.getItem(position);
					
					if(itemToShare != null)
					{
						// Shares one track's text, not the current one; with no text the theme
						// name is used.
						message = buildTrackTitle(itemToShare);
						if(message.length() == 0)
							message = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeIndex));
    					actionIntent = new Intent(Intent.ACTION_SEND);
    					actionIntent.setType("text/plain");
    					actionIntent.putExtra(Intent.EXTRA_TEXT, message);
					}
					else
					{
						Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item,  Toast.LENGTH_LONG);
						toast.show();
					}
				}
				else
				{
					Toast toast = Toast.makeText(this, R.string.error_no_playlist,  Toast.LENGTH_LONG);
					toast.show();
				}
				
				if(actionIntent != null)
    				startActivity(actionIntent);
			}
			break;
		case MENU_DOWNLOAD_GROUP_ID:
			if(playlist != null)
			{
				AudioItem urlItem = playlist.getItem(position);
				if(urlItem != null && urlItem.isDownloadable() && !urlItem.getSource().isLive()) {
					// With the cache service bound the download starts directly; otherwise the
					// cache service is started with an intent, and AUTOPLAY is true here and false
					// for download-only.
					if(audioCacheService != null)
					{
						audioCacheService.download(urlItem.getUrl(), false, true);
					}
					else
					{
					    Intent downloadIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", urlItem.getUrl());
						downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);// Auto play if successfully downloaded
						startService(downloadIntent);
					}
				}
			}
			break;
		case MENU_DOWNLOAD_ONLY_GROUP_ID:
			if(playlist != null)
			{
				AudioItem urlItem = playlist.getItem(position);
				if(urlItem != null && urlItem.isDownloadable() && !urlItem.getSource().isLive()) {
					if(audioCacheService != null)
					{
						audioCacheService.download(urlItem.getUrl(), false, false);
					}
					else
					{
					    Intent downloadIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", urlItem.getUrl());
						downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);// Download only, don't autoplay
						startService(downloadIntent);
					}
				}
			}
			break;
		case MENU_CANCEL_DOWNLOAD_GROUP_ID:
			if(playlist != null && audioCacheService != null)
			{
				AudioItem urlItem = playlist.getItem(position);
				if(urlItem != null)
				{
					audioCacheService.cancelDownload(urlItem.getUrl());
				}
			}
			break;
		case MENU_PLAY_GROUP_ID:
			playTrack(position);
			break;
		case MENU_RESUME_GROUP_ID:
			playTrack(position);
			break;
		case MENU_PAUSE_GROUP_ID:
			// Pause and stop act only on the track that is current in the service's own playlist;
			// for any other row nothing happens.
			if(audioService != null && playlist != null
					&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
			{
				audioService.reset();
				audioService.setAutoPlay(false);
                Intent pauseIntent =
                    	new Intent(audioService.getPauseAction(),
                    			null,
                    			this,
                    			audioService.getClass());
                startService(pauseIntent);
			}
			break;
		case MENU_STOP_GROUP_ID:
			if(audioService != null && playlist != null
					&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
			{
				audioService.reset();
				audioService.setAutoPlay(false);
                Intent stopIntent =
                    	new Intent(audioService.getStopAction(),
                    			null,
                    			this,
                    			audioService.getClass());
                startService(stopIntent);
			}
			break;
		case MENU_REWIND_GROUP_ID:
			if(audioService != null && playlist != null)
			{
				boolean sourceChanged;
				
				// For the current track the service seeks to 0 and the cached position is reset
				// too; for other rows only the cached position is reset, which needs the cache
				// service.
				if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
				{
					audioService.reset();
					audioService.setAutoPlay(false);
					audioService.seekTo(0);
					if(audioCacheService != null)
						audioCacheService.setPosition(playlist.getUrlAt(position), 0);
					sourceChanged = true;
				}
				// Rewind the cached position if this track isn't the one playing
				else if(audioCacheService != null)
				{
					audioCacheService.setPosition(playlist.getUrlAt(position), 0);
					sourceChanged = true;
				}
				else
				{
					sourceChanged = false;
				}
				
				// The list is redrawn only when a position was reset, so row state matches.
				if(sourceChanged)
				{
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			break;
		case MENU_DELETE_CACHED_TRACK_GROUP_ID:
			if(playlist != null)
			{
				AudioItem cacheableItem = playlist.getItem(position);
				if(cacheableItem != null)
				{
					if(audioCacheService != null)
					{
						audioCacheService.deleteItem(cacheableItem.getUrl());
					}
					else
					{
					    Intent deleteIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", cacheableItem.getUrl());
						startService(deleteIntent);
					}
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}

	    return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		// Assumes the list view is the only view registered, since menuInfo is cast to the adapter
		// form.
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo; 
		// Builds nothing for invalid positions; item ids carry the raw adapter position, which
		// onContextItemSelected offsets again.
		int  position = info.position + listOffset;
		
		if(playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if(item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(MENU_TRACK_INFO_GROUP_ID, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry is also hidden on devices without a phone radio.
			if(ringtoneMenuEnabled && hasPhoneRadio())
				menu.add(MENU_SET_RINGTONE_GROUP_ID, info.position, 0, R.string.audio_context_menu_ringtone);
			if(notificationMenuEnabled)
				menu.add(MENU_SET_NOTIFICATION_GROUP_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
			if(alarmMenuEnabled)
				menu.add(MENU_SET_ALARM_GROUP_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if(shareMenuEnabled)
				menu.add(MENU_SHARE_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Each dialog is created once per id and then reused; contents are filled in onPrepareDialog
	 * every time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case ABOUT_DIALOG:
	    	dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case PLAYLIST_TRACK_INFO_DIALOG:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can
				// read its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
							.setPositiveButton(android.R.string.ok, new PlaylistResetClickListener(this))
				.setOnCancelListener(new PlaylistCancelListener(this));
				dialog = builder.create();
			}
			break;
		case PLAYLIST_TRACK_INFO_LOADING_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new PlaylistLoadCancelListener(this));
			break;
		default:
		dialog = super.onCreateDialog(id);
		break;
		}
		
		return dialog;
	}

	/**
	 * The share provider gets an intent built now, so its text reflects the track at the time the
	 * menu is created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if(shareActionEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if(shareMenuItem != null) {
				ShareActionProvider  shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if(shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent  shareIntent = buildShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only for expandable playlists; otherwise it is removed and
		// refreshMenuItem stays null so spinner requests are deferred.
		if(needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressPending)
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy()
	{
	    ActivityTracker.onActivityDestroyed(this);

		super.onDestroy();
		
		AudioService service = audioService;
		// cancel(true) may interrupt the running task; the pending item is dropped so nothing
		// waits for its result.
		if(metadataLoadTask != null)
		{
			metadataLoadTask.cancel(true);
			metadataLoadTask = null;
		}
		pendingTrackInfoItem = null;
        audioService = null;
		// Drawables are cleared so the background view no longer holds the image after the
		// activity is gone.
		if(backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative playlist index is never played, but the superclass is still told of the
		// click.
		int  trackPosition = position + listOffset;
		if(trackPosition >= 0)
			playTrack(trackPosition);
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handledItemClick = false;
		
		// Items not marked handled here still go to ActionBarHelper and then the superclass.
		switch(item.getItemId()){
		case(R.id.stop):
	                    if(this.audioService != null)
	                    {
			                    Intent stopIntent =
			                        	new Intent(audioService.getStopAction(),
			                        			null,
			                        			this,
			                        			audioService.getClass());
			                        this.startService(stopIntent);
	                    }
	                    
	          	handledItemClick = true;
	            break;
		case(R.id.refresh):
			// The scroll position is saved before expanding so updateListAdapter can restore it
			// once the new list arrives.
			savePlaybackPosition();
            expandPlaylist();
            handledItemClick = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handledItemClick = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			handledItemClick = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			handledItemClick = false;
			break;
		case R.id.repeat_mode_off:
			if(playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handledItemClick = true;
			}
			break;
		case R.id.repeat_mode_single:
			if(playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handledItemClick = true;
			}
			break;
		case R.id.repeat_mode_all:
			if(playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handledItemClick = true;
			}
			break;
		case R.id.goto_current_track:
			// Whatever the playlist, this item ends by showing the no_current_track toast.
			if(playlist != null)
			{
				AudioService service = audioService;
			}
			Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
			toast.show();
			handledItemClick = true;
            break;
		default:
			handledItemClick = false;
				break;
		}
		
    	handledItemClick = handledItemClick || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    	
		return handledItemClick;
	}
	
	@Override
	protected void  onPause() {
	    ActivityTracker.onActivityPaused(this);
		super.onPause();

		// Saving the list position on every pause keeps it for the next updateListAdapter,
		// including after the process ends.
		savePlaybackPosition();

		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Runs each time a dialog is shown: for the info dialog it fills the sections; for the
		// loading dialog it starts the fetch that later leads to the info dialog.
		super.onPrepareDialog(id, dialog);
		if(id == PLAYLIST_TRACK_INFO_DIALOG)
		{
			if(showingTrackInfo && trackInfoView != null)
			{
	            TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
	            if(textView != null)
	            {
		            if(trackInfoTitle != null && trackInfoTitle.length() > 0)
		            	textView.setText(trackInfoTitle);
		            else
		            	textView.setText(getString(R.string.track_has_no_title));
	            }
	            
	            // Each section shows its heading, divider and text only when its string is
	            // non-empty; otherwise all three are hidden together.
	            View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
	            View artistLineView = trackInfoView.findViewById(R.id.artist_line);
	            textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
	            if(trackInfoArtist != null && trackInfoArtist.length() > 0)
	            {
	            	if(artistHeadingView != null)
	            		artistHeadingView.setVisibility(View.VISIBLE);
	            	if(artistLineView != null)
	            		artistLineView.setVisibility(View.VISIBLE);
		            if(textView != null)
		            {
		            	textView.setText(trackInfoArtist);
		            	textView.setVisibility(View.VISIBLE);
		            }
	            }
	            else
	            {
	            	if(artistHeadingView != null)
	            		artistHeadingView.setVisibility(View.GONE);
	            	if(artistLineView != null)
	            		artistLineView.setVisibility(View.GONE);
		            if(textView != null)
		            	textView.setVisibility(View.GONE);
	            }
	            
	            View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
	            View albumLineView = trackInfoView.findViewById(R.id.album_line);
	            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
	            if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
	            {
	            	if(albumHeadingView != null)
	            		albumHeadingView.setVisibility(View.VISIBLE);
	            	if(albumLineView != null)
	            		albumLineView.setVisibility(View.VISIBLE);
		            if(textView != null)
		            {
		            	textView.setText(trackInfoAlbum);
		            	textView.setVisibility(View.VISIBLE);
		            }
	            }
	            else
	            {
	            	if(albumHeadingView != null)
	            		albumHeadingView.setVisibility(View.GONE);
	            	if(albumLineView != null)
	            		albumLineView.setVisibility(View.GONE);
		            if(textView != null)
		            	textView.setVisibility(View.GONE);
	            }
	            
	            View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
	            View yearLineView = trackInfoView.findViewById(R.id.year_line);
	            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
	            if(trackInfoYear != null && trackInfoYear.length() > 0)
	            {
	            	if(yearHeadingView != null)
	            		yearHeadingView.setVisibility(View.VISIBLE);
	            	if(yearLineView != null)
	            		yearLineView.setVisibility(View.VISIBLE);
		            if(textView != null)
		            {
		            	textView.setText(trackInfoYear);
		            	textView.setVisibility(View.VISIBLE);
		            }
	            }
	            else
	            {
	            	if(yearHeadingView != null)
	            		yearHeadingView.setVisibility(View.GONE);
	            	if(yearLineView != null)
	            		yearLineView.setVisibility(View.GONE);
		            if(textView != null)
		            	textView.setVisibility(View.GONE);
	            }
	            
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
	            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	            if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
	            {
	            	if(shoutcastHeadingView != null)
	            		shoutcastHeadingView.setVisibility(View.VISIBLE);
	            	if(shoutcastLineView != null)
	            		shoutcastLineView.setVisibility(View.VISIBLE);
		            if(textView != null)
		            {
		            	textView.setText(trackInfoShoutcast);
		            	textView.setVisibility(View.VISIBLE);
		            }
	            }
	            else
	            {
	            	if(shoutcastHeadingView != null)
	            		shoutcastHeadingView.setVisibility(View.GONE);
	            	if(shoutcastLineView != null)
	            		shoutcastLineView.setVisibility(View.GONE);
		            if(textView != null)
		            	textView.setVisibility(View.GONE);
	            }
	            
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
	            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
	            if(trackInfoDescription != null && trackInfoDescription.length() > 0)
	            {
	            	if(descriptionHeadingView != null)
	            		descriptionHeadingView.setVisibility(View.VISIBLE);
	            	if(descriptionLineView != null)
	            		descriptionLineView.setVisibility(View.VISIBLE);
		            if(textView != null)
		            {
		            	textView.setText(trackInfoDescription);
		            	textView.setVisibility(View.VISIBLE);
		            	
			            // The restored scroll offset is applied in a posted runnable because the
			            // scroll view has no size until layout.
			            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
		            	// Scrolling has to wait until the view is laid out
		            	if(scrollView != null)
		            		scrollView.post(new PlaylistScrollRunnable(this, scrollView));
		            }
	            }
	            else
	            {
	            	if(descriptionHeadingView != null)
	            		descriptionHeadingView.setVisibility(View.GONE);
	            	if(descriptionLineView != null)
	            		descriptionLineView.setVisibility(View.GONE);
		            if(textView != null)
		            	textView.setVisibility(View.GONE);
	            }
			}
		}
        else if(id == PLAYLIST_TRACK_INFO_LOADING_DIALOG)
        {
        	AudioItem infoItem = pendingTrackInfoItem;
    		if(infoItem != null)
    		{
                // Live streams fetch stream metadata only when isNewMetadata says the URL differs
                // from lastMetadataHtml; otherwise the dialog shows at once with empty metadata.
                if(infoItem.getSource().isLive())
                {
            		if(isNewMetadata(infoItem.getUrl()))
            		{
            			pendingTrackInfoItem = infoItem;
                    	// Get the Shoutcast info for the stream
                        PlaylistErrorListener infoCallback = new PlaylistErrorListener(this, infoItem);   
                        metadataLoadTask = new MetadataFetchTask(infoCallback);
                        ((MetadataFetchTask)metadataLoadTask).execute(new String[]{infoItem.getUrl()});
            		}
                    else
            			showTrackInfo(infoItem, StreamMetadata.empty());
                }
                else
                {
                	pendingTrackInfoItem = infoItem;
                	PlaylistTrackInfoCallback infoCallback = new PlaylistTrackInfoCallback(this, infoItem);
                    if(infoItem.isAsset())
                    {
        				AssetInfoTask assetTask = new AssetInfoTask(infoCallback);
        				metadataLoadTask = assetTask;
        				try
        				{
        					// Asset paths get the playlist folder in front when it is set: folder
        					// "audio" and URL "a.mp3" give "audio/a.mp3".
        					String uri = infoItem.getUrl();
        					String folderPath = playlist != null ? playlist.getFolder() : null;
        					String uriPath = (folderPath != null && !"".equals(folderPath)) ? folderPath + "/" + uri : uri;
        					assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(uriPath)});
        				} catch (IOException e) {
        					// openFd failed: the task and pending item are cleared and the info is
        					// shown from the item alone, posted to the UI handler.
        					e.printStackTrace();
        					metadataLoadTask = null;
        					pendingTrackInfoItem = null;
        					if(uiHandler != null)
        						uiHandler.post(new PlaylistShowTrackRunnable(this, infoItem));
        				}
                    }
                    else
                    {
	    				// Non-asset, non-live tracks are read from their URL by a stream info
	    				// task.
	    				metadataLoadTask = new StreamInfoTask(infoCallback);
	                    ((StreamInfoTask)metadataLoadTask).execute(new String[]{infoItem.getUrl()});
                    }
                }
            }
            else
            {
				// Shown without a pending item, e.g. after state was lost, the dialog posts an
				// error toast instead of fetching.
				if(uiHandler != null)
					uiHandler.post(new PlaylistTrackInfoErrorToast(this));
    		}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Ticks the submenu entries matching the stored shuffle and repeat modes each time the
		// menu is shown.
		MenuItem modeMenuItem = menu.findItem(R.id.shuffle_mode);
		if(modeMenuItem != null)
		{
			SubMenu submenu = modeMenuItem.getSubMenu();
			if(submenu != null)
			{
				MenuItem itemToCheck = submenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if(itemToCheck != null)
					itemToCheck.setChecked(true);
			}
		}

		modeMenuItem = menu.findItem(R.id.repeat_mode);
		if(modeMenuItem != null)
		{
			SubMenu submenu = modeMenuItem.getSubMenu();
			if(submenu != null)
			{
				int  idToCheck = R.id.repeat_mode_off;
				
				RepeatMode mode = getRepeatMode();

				switch(mode)
				{
				case OFF:
					idToCheck = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					idToCheck = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					idToCheck = R.id.repeat_mode_all;
					break;
				}
				
				MenuItem itemToCheck = submenu.findItem(idToCheck);
				if(itemToCheck != null)
					itemToCheck.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void  onRestart() {
		super.onRestart();

    	// After a restart, an expanded playlist is expanded again and a saved one is reloaded with
    	// a one-day limit; any other status leaves the list as it is.
    	if(playlistExpandable)
    	{
    		ActivityTracker.onActivityRestarted();
    		PlaylistStatus status = Audio95499_PlaylistManager.getStatus(this);
    		if(status == PlaylistStatus.EXPANDED)
    			expandPlaylist();
    		else if(status == PlaylistStatus.SAVED)
            	refreshPlaylist(86400000L);// 1 day
    	}
	}
	
	@Override
	protected void  onRestoreInstanceState(Bundle bundle) {
		// The list state is only stored here; onResume, which runs afterwards, applies it to the
		// list view.
		super.onRestoreInstanceState(bundle);

		listState = bundle.getParcelable(LIST_STATE);
	}

	@Override
	protected void  onResume() {
		super.onResume();

    	if(listState != null) {
    	    getListView().onRestoreInstanceState(listState);
    	    listState = null;
    	}
        ActivityTracker.onActivityResumed(this);
	}

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the mark again.
        configChanging = true;
        
        return super.onRetainNonConfigurationInstance();
    }
	
	@Override
	public void  onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		
	    // The same value is also kept in listState.
	    listState = getListView().onSaveInstanceState();
	    bundle.putParcelable(LIST_STATE, listState);

        if(pendingTrackInfoItem != null)
            bundle.putParcelable(GETTING_TRACK_INFO, pendingTrackInfoItem);
        
		bundle.putString(LAST_HTML, lastMetadataHtml);
		
		bundle.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		
	    // Save the current scroll position in the Dialog.		        
	    if(showingTrackInfo)
	    {
	    	if(trackInfoView != null)
	    	{
	            View scrollView = trackInfoView.findViewById(R.id.scrollview);
	            if(scrollView != null)
	            {
	            	trackInfoScrollY = scrollView.getScrollY();
	            	bundle.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
	            }
	    	}
	    }
	    
	    bundle.putString(TRACK_INFO_TITLE, trackInfoTitle);
	    bundle.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
	    bundle.putString(TRACK_INFO_ARTIST, trackInfoArtist);
	    bundle.putString(TRACK_INFO_YEAR, trackInfoYear);
	    bundle.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
	    bundle.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		bundle.putBoolean(SHOW_REFRESH_PROGRESS, progressPending);
		bundle.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		bundle.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);
    	bundle.putString(STATUS_TEXT, statusText);
	}
	
	@Override
	protected void  onStart() {
		// Binds when neither bound nor already binding, and registers each receiver only when its
		// field is null; onStop unbinds and nulls them, so every start pairs with one stop.
		super.onStart();

        ActivityTracker.onActivityStarted(this);
		
	    ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeIndex);
     
    	streamSource = PodcastPreferences.getPlayerType(this);
		
		if(!serviceBound && !bindRequested)
		{
				bindRequested = true;
                Intent intent =
                	new Intent("com.CyleRia.OumKalthoum.audio.action.START",
                			null,
                			this,
                			AudioService.class);
                intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                bindService(
                    intent,
                    audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
		}
		
		if(audioServiceReceiver == null)
		{
			// Broadcasts from the audio service for state, now-playing text, position, track and
			// errors.
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio95499$AudioServiceReceiver(this);
			if(audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		
		if(setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio95499$SetRingtoneReceiver(this);
			if(setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}

	    if(playlistManagerReceiver == null)
	    {
			// Results of the playlist manager's load, save and expand requests arrive here.
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95499.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio95499$PlaylistManagerReceiver(this);
			if(playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
	    }
        
	    // Called last so the bar reflects a service that may already be bound.
	    updateSeekBar();
	}
	
	@Override
	protected void  onStop() {
		// An expandable playlist is saved unless a save is already running; then the loader is
		// cancelled, the service unbound and all receivers unregistered, undoing onStart.
		super.onStop();
		
		if(playlistExpandable && !Audio95499_PlaylistManager.isSaving(this))
		{
        	savePlaylist();
		}
		
        if(pendingLoadTask != null)
        {
            pendingLoadTask.cancel(true);
            pendingLoadTask = null;
        }
		
        if(serviceBound)
        {
        	unbindService(audioServiceConnection);
        	serviceBound = false;
        	bindRequested = false;
        }
        
        if(audioServiceReceiver != null)
        {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        
        if(setRingtoneReceiver != null)
        {
        	unregisterReceiver(setRingtoneReceiver);
        	setRingtoneReceiver = null;
        }
        
        if(playlistManagerReceiver != null)
        {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }
        
        // The cached title and seek bar views are dropped so they are looked up again after the
        // next start.
        trackTitleView = null;
        seekBar = null;
	    
        hideRefreshProgress();
	    
	    ActivityTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
