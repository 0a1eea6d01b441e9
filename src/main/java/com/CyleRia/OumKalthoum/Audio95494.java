/*
 * An audio-player list screen that shows a playlist of tracks and drives playback through a bound
 * AudioService, sending play, pause, stop, previous and next requests to it as started-service
 * intents. The playlist is either built straight from resource arrays or loaded and expanded by
 * the Audio95494_PlaylistManager service, whose results come back as broadcasts. onStart binds the
 * player service and registers three broadcast receivers, and onStop saves the playlist, unbinds
 * and unregisters them, so each visible period has exactly one binding and one set of receivers.
 * Shuffle and repeat modes are kept in a shared-preferences group and pushed into both the local
 * playlist and the service's playlist. Long-pressing a row opens a context menu for setting
 * sounds, sharing, caching and a track-info dialog whose metadata is fetched by background tasks.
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

public class Audio95494 extends SherlockListActivity implements View.OnClickListener
{
	// ----------------------------------------------------------
	private static final String SAVED_FILENAME = "Audio95494_playlist.json";
	/**
	 * Shared-preferences group that holds PLAYLIST_MODE and REPEAT_MODE; the list scroll position
	 * goes to getPreferences() instead, so the two kinds of setting live in separate files.
	 */
	private static final String PREFS_GROUP = "com.CyleRia.OumKalthoum.AudioActivity";
	/**
	 * 24 h × 60 min × 60 s × 1000 ms = 86,400,000; passed as the maximum age of a saved playlist
	 * when asking the manager to load it.
	 */
	private static final long MILLISECS_PER_DAY = 86400000L;
	/**
	 * Delay before the progress updater runs again, so the seek bar and current time refresh about
	 * once a second while a track plays.
	 */
	private static final long PROGRESS_TIMER_MILLISECS = 1000L;

	// ----------------------------------------------------------
	// Dialog ids
	private static final int ABOUT_DIALOG_ID = 0;
	/**
	 * Dialog ids for showDialog(); the "getting" id shows an indeterminate spinner while metadata
	 * is fetched, and the info id then shows the result.
	 */
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int TRACK_INFO_GETTING_DIALOG_ID = 3;

	// ----------------------------------------------------------
	// Context menu group ids
	private static final int AUDIO_RINGTONE_GROUP_ID = 1;
	/**
	 * Group ids select the action in onContextItemSelected, while the menu item id carries the
	 * list row position. onCreateContextMenu adds only the details, ringtone, notification, alarm
	 * and share groups; the other groups are acted on if items with those ids are selected.
	 */
	private static final int AUDIO_NOTIFICATION_GROUP_ID = 2;
	private static final int AUDIO_ALARM_GROUP_ID = 3;
	private static final int SHARE_GROUP_ID = 4;
	private static final int DETAILS_GROUP_ID = 6;
	private static final int CACHE_AND_PLAY_GROUP_ID = 11;
	private static final int CACHE_GROUP_ID = 12;
	private static final int CLEAR_FOLLOWING_TRACKS_GROUP_ID = 13;
	private static final int PLAY_GROUP_ID = 14;
	private static final int PLAY_AGAIN_GROUP_ID = 15;
	private static final int PAUSE_GROUP_ID = 16;
	private static final int STOP_GROUP_ID = 17;
	private static final int RESUME_GROUP_ID = 18;
	private static final int DELETE_FROM_CACHE_GROUP_ID = 19;

	
	// ----------------------------------------------------------
	private static boolean m_changeListActivity = true;

	
	// ----------------------------------------------------------
	private static HomeAsUpHelper s_actionBarHelper = new HomeAsUpHelper();

	
	// ----------------------------------------------------------
	private Audio95494$PlaylistManagerReceiver m_playlistManagerReceiver;
	/**
	 * Background load task; onStop cancels it and clears the reference so it cannot outlive the
	 * visible period.
	 */
	private CacheRefreshTaskB m_loadTask;
	/**
	 * Content view of the track-info dialog, inflated once in onCreateDialog; onPrepareDialog
	 * fills it and onSaveInstanceState reads its scroll offset.
	 */
	private View m_trackInfoView;
	/**
	 * Vertical scroll of the track-info text, saved in the bundle so a recreated dialog can scroll
	 * back to the same spot.
	 */
	int m_trackInfoScrollY;
	/**
	 * The track-info strings are written by fillTrackInfo, shown by onPrepareDialog and saved in
	 * the bundle so the dialog can be rebuilt after recreation without fetching again.
	 */
	String m_trackInfoTitle;
	String m_trackInfoAlbum;
	String m_trackInfoArtist;
	String m_trackInfoYear;
	String m_trackInfoShoutcast;
	String m_trackInfoDescription;
	/**
	 * Item whose info is being fetched; non-null means a fetch is in progress, and it is saved as
	 * "GettingTrackInfo" so onCreate knows info was wanted.
	 */
	AudioItem m_pendingTrackInfoItem;
	/**
	 * Running metadata task, kept so onDestroy can cancel it; postTrackInfo clears it once a
	 * result arrives.
	 */
	TrackInfoTask m_trackInfoTask;
	/**
	 * URL of a live stream last found to have no usable metadata; isNewBadHtml compares against it
	 * so the same stream is not fetched again. Being volatile, a write from another thread is seen
	 * by the main thread.
	 */
	volatile String m_lastBad7Html;
	/**
	 * True when the playlist has to go through the playlist manager rather than being built
	 * directly from the resource arrays.
	 */
	private boolean m_playlistExpandable;
	/**
	 * True only when onCreate ran without saved state; refreshList uses it to auto-start the first
	 * track once and then clears it.
	 */
	boolean m_firstRun;
	/**
	 * Set when the activity is being kept across a configuration change and cleared again in
	 * onPause.
	 */
	private boolean m_configChangePending;
	/**
	 * List scroll state captured in onSaveInstanceState or onRestoreInstanceState and applied once
	 * in onResume.
	 */
	private Parcelable m_resultState;
	/**
	 * Refresh action item; null before the options menu exists or when the refresh item was
	 * removed.
	 */
	private MenuItem m_refreshMenuItem;
	/**
	 * Records that the refresh spinner was asked for before the menu item existed, so
	 * onCreateOptionsMenu can show it once the item is created.
	 */
	private boolean m_progressWhenReady;
	/**
	 * Whether the refresh item stays in the options menu; set when the playlist is expandable.
	 */
	private boolean m_needRefreshAction;
	/**
	 * True while the track-info dialog is showing; saved in the bundle and checked before the
	 * dialog views are filled.
	 */
	boolean m_showingTrackInfo;
	/**
	 * Added to a list row position to get the playlist index, both on row clicks and for
	 * context-menu items.
	 */
	private int m_listOffset;
	/**
	 * Playlist shown in the list; the adapter, the player service and the mode setters all read or
	 * change it.
	 */
	Playlist m_playlist;
	AsyncTask m_playlistTask;
	/**
	 * The views below are looked up lazily, and some are nulled in onStop so the next update looks
	 * them up again.
	 */
	SeekBar m_progressBar;
	TextView m_currentTimeView;
	private TextView m_totalTimeView;
	private TextView m_trackTitleView;
	private ImageView m_bg_image;
	private ImageButton m_playButton;
	private ImageButton m_pauseButton;
	/**
	 * Last text given to setTrackTitle, saved in the bundle and shown again in onCreate.
	 */
	String m_statusText;
	/**
	 * Player service obtained from the service connection; null until it connects and after
	 * onDestroy, so every use checks it first.
	 */
	AudioService m_audioService;
	private Audio95494$AudioServiceReceiver m_audioServiceReceiver;
	/**
	 * Cache service reference; when it is null, cache actions fall back to sending intents to
	 * AudioCacheService.
	 */
	boolean m_cacheServiceBound;
	AudioCacheService s_cacheService;
	private Audio95494$SetRingtoneReceiver m_setRingtoneReceiver;
	/**
	 * -1 means the theme index has not been worked out yet; onCreate fills it in once.
	 */
	int m_themeId = -1;
	/**
	 * Player type read from preferences on each onStart.
	 */
	private PlayerType m_streamType = PlayerType.STREAM;
	/**
	 * One toast is reused so a quick run of mode changes replaces the text instead of queueing
	 * several toasts.
	 */
	private Toast m_toast = null;
	/**
	 * m_isServiceBound says a binding is live; m_bindRequested stops a second bindService while
	 * the first is pending. onStop clears both.
	 */
	boolean m_isServiceBound = false;
	private boolean m_bindRequested = false;
	/**
	 * Feature switches that decide which context-menu items are added and acted on.
	 */
	private boolean m_ringtoneEnabled = true;
	private boolean m_notificationEnabled = true;
	private boolean m_alarmEnabled = true;
	private boolean m_shareEnabled = true;
	private boolean m_shareMenuEnabled = true;
	boolean m_restartPending = false;
	/**
	 * Created on the activity's construction thread, so posted runnables run on the main looper
	 * where views may be touched.
	 */
	private final Handler m_mainHandler = new Handler();
	/**
	 * Display rotation captured at the end of onCreate; -1 until then.
	 */
	private int m_lastRotation = -1;
	/**
	 * Connection callbacks for the player and cache services; the ticker toggles the current-time
	 * view for blinking, and the updater refreshes progress while playing.
	 */
	private ServiceConnection m_serviceConn = new PlayerServiceConnection5(this);
	private ServiceConnection s_cacheServiceConn = new CacheServiceConnection9(this);
	ProgressTicker2 m_refreshTimer = new ProgressTicker2(new BlinkRunnable5(this));
	Runnable m_progressUpdater = new ProgressUpdateRunnable6(this);
		
	// ==========================================================
	
	// ==========================================================
	// onCreate
	// ==========================================================

	// ----------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Read all restored fields after super.onCreate and setContentView so the views they
		// update already exist.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// --------------------------------
		// Set up the ViewStub
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// The layout may lack the controls stub, in which case the controls are not inflated and
		// the lookups below simply find nothing.
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the ids from their own layout, which
			// the findViewById calls below depend on.
			stub.setInflatedId(-1);
			// A ViewStub can be inflated only once; inflate() replaces the stub in the hierarchy
			// and returns the new view.
			View stubView = stub.inflate();
			if (stubView == null)
			{
				// Nothing was inflated, so hide the stub
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView trackTitle = (TextView) stubView.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					try
					{
						// Color.parseColor throws IllegalArgumentException for a string it cannot
						// parse, so the catch keeps the layout's colour in that case.
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException iae)
					{
						// Keep the default text colour
					}
				}
			}
		}
		
		// --------------------------------
		// Play/pause button setup
		if (m_playButton == null)
		{
			// Buttons are cached and looked up only when null, so a later call to
			// updatePlayPauseButtons can reuse them.
			m_playButton = (ImageButton)findViewById(R.id.play);
		}
		if (m_playButton != null)
		{
			m_playButton.setOnClickListener(this);
		}

		if (m_pauseButton == null)
		{
			m_pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (m_pauseButton != null)
		{
			m_pauseButton.setOnClickListener(this);
		}
		
		// --------------------------------
		// Prev/next button setup
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null)
		{
			button.setOnClickListener(this);
		}
			
		button = (ImageButton) findViewById(R.id.next);
		if (button != null)
		{
			button.setOnClickListener(this);
		}
			
		// --------------------------------
		// Shuffle/repeat setup
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null)
		{
			view.setOnClickListener(this);
		}
			
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null)
		{
			view.setOnClickListener(this);
		}
		
		// --------------------------------
		// Set theme
		if (m_themeId == -1)
		{
			// Computed only when still -1, so a value already set is kept.
			m_themeId = ActionBarHelper.themeIndexFor(this);
		}

		// --------------------------------
		// Set up ActionBar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			// Whether home-as-up is shown is decided by the helper for this activity and the
			// "list" key.
			ActionBarHelper.configureActionBar(actionBar, false, s_actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyActionBarTheme(this, actionBar, m_themeId);
		}
		
		// --------------------------------
		// Enable context menu for the list
		ListView lv = getListView();
		// Long-pressing a row will then call onCreateContextMenu with the row's
		// AdapterContextMenuInfo.
		registerForContextMenu(lv);
		
		// --------------------------------
		// Load background image
		m_bg_image = (ImageView) findViewById(R.id.background_image);
		if (m_bg_image != null)
		{
			// Background image is loaded only if the layout has the view; onDestroy clears its
			// drawables again.
			ImageLoader.loadImage(m_bg_image, getResources(), R.drawable.audio95494_background_image);
		}
		
		// --------------------------------
		// Restore previous state
		boolean trackInfoWanted;
		if (savedInstanceState != null)
		{
			// Display data is saved by onSaveInstanceState()
			boolean showingTrackInfo = m_showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			m_lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String logMessage = "got mLastBad7Html: " + m_lastBad7Html;
			m_pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as wanted if a fetch was pending or the dialog was showing; this
			// decides the playlist load age below.
			trackInfoWanted = m_pendingTrackInfoItem != null ? true : showingTrackInfo;
			m_trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			m_trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			m_trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			m_trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			m_trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			m_trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			// Default of 0 puts the dialog back at the top when no offset was saved.
			m_trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			m_statusText = savedInstanceState.getString("StatusText");
			if (m_statusText != null)
			{
				// Restores the visible title before the service reconnects and reports the current
				// track.
				setTrackTitle(m_statusText);
			}
			
			// Refresh UI elements
			m_progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			// These flags restore the refresh-button state so a spinner can be shown again once
			// the menu is built.
			m_needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			m_playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			trackInfoWanted = false;
		}

		// True only for a fresh start, never after a recreation with saved state.
		m_firstRun = savedInstanceState == null;
		
		// --------------------------------
		// Load playlist
		if (!Audio95494_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Expandability is decided from the track type and file arrays; an expandable list
			// goes through the manager, a plain one is built here.
			m_playlistExpandable = Playlist.isExpandable(	this,
																				R.array.Audio95494_track_types,
																				R.array.Audio95494_track_files);
			if (m_playlistExpandable)
			{
				// Set MENU_REFRESH, but wait for onCreateOptionsMenu()
				m_needRefreshAction = true;
				
				// With no track info in play, a saved playlist up to one day old is accepted; if
				// the info dialog was showing or being fetched, the age passed is 0.
				requestPlaylistLoad(!m_showingTrackInfo && !trackInfoWanted ? MILLISECS_PER_DAY : 0L);
			}
			else
			{
				// Plain playlist built straight from the file, title, description and type arrays,
				// with play order and repeat mode taken from preferences.
				m_playlist = new PlaylistExpander(this).withKey("Audio95494/playlist_527128_499528_95494")
																								.fromResources(	this,
																									R.array.Audio95494_track_files,
																									R.array.Audio95494_track_titles,
																									R.array.Audio95494_track_descriptions,
																									R.array.Audio95494_track_types)
																								.withSource(PlaylistSource.AUTOMATIC)
																								.setPlayOrder(getPlayOrder())
																								.setRepeatMode(getRepeatMode())
																								.withClassName(this.getClass().getName()).build();
				// Attaches the new playlist to the list adapter and restores the saved scroll
				// position.
				refreshList(lv);
			}
		}
		else
		{
			// When the manager is already busy, the flags are computed here only on a fresh start;
			// after a recreation they already came from the bundle.
			if (savedInstanceState == null)
			{
				m_needRefreshAction = m_playlistExpandable = Playlist.isExpandable(	this,
																																	R.array.Audio95494_track_types,
																																	R.array.Audio95494_track_files);
			}
			// While the manager expands, the spinner is requested; if the menu is not built yet it
			// is deferred through m_progressWhenReady.
			if (Audio95494_PlaylistManager.isExpanding(this))
			{
				// Manager is working, set progress indicator
				showRefreshProgress();
			}
		}

		// --------------------------------
		// Set volume control stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// --------------------------------
		// Activity life cycle tracking
		ActivityTracker.onActivityCreated(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		// --------------------------------
		ThemeHelper.applyTheme(this);
		
		// --------------------------------
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// getDefaultDisplay() is checked for null before reading the rotation.
		if (display != null)
		{
			m_lastRotation = display.getRotation();
		}
	}
			
	// ==========================================================
	// Options menu
	// ==========================================================
		
	// ----------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The screen's own items are inflated first and the default items after, so the share and
		// refresh items are found in the first menu.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// With sharing turned off, the share item is removed instead of being set up.
		if (m_shareMenuEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
				if (actionProvider != null)
				{
					// The history file name lets the provider remember which share targets are
					// used most.
					actionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once here, so its text reflects the track that was
					// playing when the menu was created.
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// If this function gets called *after* onResume(),
		// we need to program the MENU_REFRESH button
		if (m_needRefreshAction)
		{
			// Keeping the item lets showRefreshProgress swap in the spinner; if a spinner was
			// deferred, it is shown now.
			m_refreshMenuItem = menu.findItem(R.id.refresh);
			if (m_progressWhenReady)
			{
				showRefreshProgress();
			}
		}
		else
		{
			m_refreshMenuItem = null;
			// Clearing the field as well keeps showRefreshProgress and hideRefreshProgress from
			// touching a removed item.
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	// ----------------------------------------------------------
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Check the current items in the SubMenus
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null)
		{
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null)
			{
				// Ticks whichever shuffle item matches the stored play order each time the menu
				// opens, so it follows changes made with the on-screen buttons.
				MenuItem innerItem = subMenu.findItem(getPlayOrder() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (innerItem != null)
				{
					innerItem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null)
		{
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null)
			{
				RepeatMode repeatMode = getRepeatMode();
				int itemid;
				// Maps the stored repeat mode to its submenu item; any unknown value ticks "off".
				switch (repeatMode)
				{
					case OFF:
						itemid = R.id.repeat_mode_off;
						break;

					case ONE_TRACK:
						itemid = R.id.repeat_mode_single;
						break;
						
					case ALL_TRACKS:
						itemid = R.id.repeat_mode_all;
						break;

					default:
						itemid = R.id.repeat_mode_off;
						break;
				}
				MenuItem innerItem = subMenu.findItem(itemid);
				if (innerItem != null)
				{
					innerItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	// ==========================================================
	// Life cycle
	// ==========================================================

	// ----------------------------------------------------------
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// List scroll state is saved both in the bundle and in m_resultState.
		m_resultState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", m_resultState);
		
		// Only a pending fetch is saved, so on restore a null "GettingTrackInfo" means no fetch
		// was running.
		if (m_pendingTrackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", m_pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", m_lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", m_showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise the
		// last known value is not written.
		if (m_showingTrackInfo && m_trackInfoView != null)
		{
			View scrollView = m_trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				m_trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", m_trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", m_trackInfoTitle);
		outState.putString("TrackInfoAlbum", m_trackInfoAlbum);
		outState.putString("TrackInfoArtist", m_trackInfoArtist);
		outState.putString("TrackInfoYear", m_trackInfoYear);
		outState.putString("TrackInfoShoutcast", m_trackInfoShoutcast);
		outState.putString("TrackInfoDescription", m_trackInfoDescription);
		
		// ...and UI element state
		outState.putBoolean("StartProgressWhenActionReady", m_progressWhenReady);
		outState.putBoolean("NeedRefreshAction", m_needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", m_playlistExpandable);
		outState.putString("StatusText", m_statusText);
	}
	
	// ----------------------------------------------------------
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it once the list has been laid out.
		m_resultState = savedInstanceState.getParcelable("listState");
	}
	
	// ----------------------------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();
		// Applied once and cleared, so later resumes keep the user's own scrolling.
		if (m_resultState != null)
		{
			getListView().onRestoreInstanceState(m_resultState);
			m_resultState = null;
		}

		// --------------------------------
		// ActivityTracker stuff
		ActivityTracker.onActivityResumed(this);
	}

	// ----------------------------------------------------------
	@Override
	protected void onPause()
	{
		// --------------------------------
		// ActivityTracker stuff
		ActivityTracker.onActivityPaused(this);
		
		// --------------------------------
		super.onPause();
		
		// --------------------------------
		// Save the position in the list
		saveListPosition();

		// A pending configuration change is forgotten once the activity has paused.
		m_configChangePending = false;
	}

	// ----------------------------------------------------------
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable playlists are refreshed on restart, based on the status the manager last
		// recorded.
		if (m_playlistExpandable)
		{
			ActivityTracker.onActivityRestarted();
			PlaylistStatus managerState = Audio95494_PlaylistManager.readStatus(this);
			if (managerState == PlaylistStatus.EXPANDED)
			{
				// An expanded playlist is expanded again; a saved one is reloaded if it is at most
				// a day old; any other status leaves the list alone.
				expandPlaylist();
			}
			else if (managerState == PlaylistStatus.SAVED)
			{
				requestPlaylistLoad(MILLISECS_PER_DAY);
			}
		}
	}
	
	// ----------------------------------------------------------
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the activity is going away for a configuration change before handing back the
		// retained object.
		m_configChangePending = true;
		return super.onRetainNonConfigurationInstance();
	}

	// ----------------------------------------------------------
	@Override
	protected void onUserLeaveHint()
	{
		AudioService audioService = m_audioService;
	}

	// ----------------------------------------------------------
	@Override
	protected void onStart()
	{
		// --------------------------------
		super.onStart();
		
		// --------------------------------
		// ActivityTracker stuff
		ActivityTracker.onActivityStarted(this);
		
		// --------------------------------
		// Set ActionBar title and theme
		ActionBarHelper.setActionBarTheme(getSupportActionBar(), m_themeId);
		
		// --------------------------------
		m_streamType = PodcastPreferences.getPlayerType(this);
		
		// --------------------------------
		// Bind to the service so we can get information
		// about it as it plays
		if (!m_isServiceBound && !m_bindRequested)
		{
			// The flag is set before binding so a second onStart or startTrack does not bind again
			// while the connection is pending.
			m_bindRequested = true;
			Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null,
																 this, AudioService.class);
			// The play intent is used for binding, so the service starts with this player type
			// extra.
			intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(intent, m_serviceConn, Context.BIND_AUTO_CREATE);
		}
		
		// --------------------------------
		// Register the music player broadcast receiver
		if (m_audioServiceReceiver == null)
		{
			// The player receiver hears state, now-playing text, position, track changes and
			// errors; it is registered once per visible period and removed in onStop.
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			m_audioServiceReceiver = new Audio95494$AudioServiceReceiver(this);
			if (m_audioServiceReceiver != null)
			{
				registerReceiver(m_audioServiceReceiver, filter);
			}
		}

		// --------------------------------
		// Register the ringtone broadcast receiver
		if (m_setRingtoneReceiver == null)
		{
			// The ringtone receiver hears when SetRingtoneService has finished or failed, so the
			// result of setAsSound can be reported.
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			m_setRingtoneReceiver = new Audio95494$SetRingtoneReceiver(this);
			if (m_setRingtoneReceiver != null)
			{
				registerReceiver(m_setRingtoneReceiver, filter);
			}
		}
		
		// --------------------------------
		// Register the Audio95494_PlaylistManager broadcast receiver
		if (m_playlistManagerReceiver == null)
		{
			// The playlist manager receiver hears loaded, not loaded, saved, expanded and error
			// results for requests made by requestPlaylistLoad, expandPlaylist and savePlaylist.
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			m_playlistManagerReceiver = new Audio95494$PlaylistManagerReceiver(this);
			if (m_playlistManagerReceiver != null)
			{
				registerReceiver(m_playlistManagerReceiver, filter);
			}
		}
		
		// --------------------------------
		// Update the UI
		updatePlaybackUi();
	}
	
	
	// ----------------------------------------------------------
	@Override
	protected void onStop()
	{
		// --------------------------------
		super.onStop();
		
		// --------------------------------
		// Cleanup
		if (m_playlistExpandable && !Audio95494_PlaylistManager.isExpanding(this))
		{
			// An expandable playlist is saved when the screen stops, unless the manager is still
			// expanding and will save the result itself.
			savePlaylist();
		}

		// --------------------------------
		// Cancel any pending load task
		if (m_loadTask != null)
		{
			// Cancelling with interruption stops a running load so it does not deliver into a
			// stopped screen.
			m_loadTask.cancel(true);
			m_loadTask = null;
		}
		
		// --------------------------------
		// Unbind from the service
		if (m_isServiceBound)
		{
			// Clearing both flags lets the next onStart bind afresh.
			unbindService(m_serviceConn);
			m_isServiceBound = false;
			m_bindRequested = false;
		}

		// --------------------------------
		// Unregister the broadcast receivers
		if (m_audioServiceReceiver != null)
		{
			// Each receiver is unregistered and nulled so onStart's null checks register a new
			// one.
			unregisterReceiver(m_audioServiceReceiver);
			m_audioServiceReceiver = null;
		}
		if (m_setRingtoneReceiver != null)
		{
			unregisterReceiver(m_setRingtoneReceiver);
			m_setRingtoneReceiver = null;
		}
		if (m_playlistManagerReceiver != null)
		{
			unregisterReceiver(m_playlistManagerReceiver);
			m_playlistManagerReceiver = null;
		}
		
		// --------------------------------
		// Remove references
		m_trackTitleView = null;
		m_progressBar = null;
		
		// --------------------------------
		// Map progress indicator back to refresh action button in
		// the ActionBar
		hideRefreshProgress();

		// --------------------------------
		// ActivityTracker stuff
		ActivityTracker.onActivityStopped(this);
	}

	// ----------------------------------------------------------
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		AudioService audioService = m_audioService;
		// A running metadata fetch is cancelled so it cannot post results to a destroyed activity.
		if (m_trackInfoTask != null)
		{
			m_trackInfoTask.cancel(true);
			m_trackInfoTask = null;
		}
		m_pendingTrackInfoItem = null;
		m_audioService = null;
		// Drawables are detached from the background image before the reference is dropped.
		if (m_bg_image != null)
		{
			m_bg_image.setImageDrawable(null);
			m_bg_image.setBackgroundDrawable(null);
			m_bg_image = null;
		}
	}

	// ----------------------------------------------------------
	@Override
	public void onBackPressed()
	{
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	// ----------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// --------------------------------
		boolean wasOnOptionsItemSelectedHandled = false;
		// Items that are handled set the flag; the rest go to the ActionBar helper and then to the
		// superclass.
		int menuItem = item.getItemId();
		switch (menuItem)
		{
			case R.id.stop:
				if (m_audioService != null)
				{
					// Stop is sent as a started-service intent using the action name the service
					// supplies.
					startService(new Intent(	m_audioService.getStopAction(),
																		null, this, m_audioService.getClass()));
				}
				wasOnOptionsItemSelectedHandled = true;
				break;
				
			case R.id.refresh:
				// The scroll position is saved first so the list returns to it after the expanded
				// playlist arrives.
				saveListPosition();
				expandPlaylist();
				wasOnOptionsItemSelectedHandled = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				wasOnOptionsItemSelectedHandled = true;
				break;

			case R.id.shuffle_mode_on:
				// Set the shuffle_mode
				setPlayOrder(PlayOrder.SHUFFLE, null);
				// Shuffle items apply the mode but leave the flag false, so the helper and super
				// still see the selection.
				break;
				
			case R.id.shuffle_mode_off:
				// Set the shuffle_mode
				setPlayOrder(PlayOrder.SEQUENTIAL, null);
				break;
				
			case R.id.repeat_mode_off:
				// Repeat changes count as handled only when a playlist exists; otherwise they pass
				// on to the helper and super.
				if (m_playlist != null)
				{
					// Set repeat mode
					setRepeatMode(RepeatMode.OFF, null);
					wasOnOptionsItemSelectedHandled = true;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (m_playlist != null)
				{
					// Set repeat mode
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					wasOnOptionsItemSelectedHandled = true;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (m_playlist != null)
				{
					// Set repeat mode
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					wasOnOptionsItemSelectedHandled = true;
				}
				break;
				
			case R.id.goto_current_track:
				if (m_playlist != null)
				{
					AudioService audioService = m_audioService;
				}
				// This branch always shows the "no current track" toast.
				Toast.makeText(this,
											R.string.no_current_track,
											Toast.LENGTH_LONG).show();
				wasOnOptionsItemSelectedHandled = true;
				break;
				
			default:
				break;
		}
			
		// --------------------------------
		// Only if it wasn't actually handled should we call super
		if (wasOnOptionsItemSelectedHandled ||
				ActionBarHelper.handleOptionsItem(this, item) ||
				super.onOptionsItemSelected(item))
		{
			// true tells the framework the selection was consumed.
			return true;
		}
		else
		{
			return false;
		}
	}

	// ----------------------------------------------------------
	// Called when the user presses a button
	// ----------------------------------------------------------
	@Override
	public void onClick(View view)
	{
		// --------------------------------
		if (view != null)
		{
			// Each branch sends at most one request to the player service or changes the local
			// playlist.
			int viewId = view.getId();
			if (viewId == R.id.play)
			{
				// ----------------------------------------------------------
				// Pressed play button
				// ----------------------------------------------------------
				if (m_audioService != null)
				{
					// The service is given this playlist and reset before being told to play the
					// current index, or index 0 when there is no playlist.
					m_audioService.setPlaylist(m_playlist);
					m_audioService.reset();
					Intent intent = new Intent(m_audioService.getPlayAction(),
																	null,
																	this,
																	m_audioService.getClass());
					intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX",
													m_playlist != null ? m_playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (viewId == R.id.pause)
			{
				// ----------------------------------------------------------
				// Pressed pause button
				// ----------------------------------------------------------
				if (m_audioService != null)
				{
					startService(new Intent(m_audioService.getPauseAction(),
																	null,
																	this,
																	m_audioService.getClass()));
				}
			}
			else if (viewId == R.id.stop)
			{
				// ----------------------------------------------------------
				// Pressed stop button
				// ----------------------------------------------------------
				if (m_audioService != null)
				{
					startService(new Intent(m_audioService.getStopAction(),
																	null,
																	this,
																	m_audioService.getClass()));
				}
			}
			else if (viewId == R.id.prev)
			{
				// ----------------------------------------------------------
				// Pressed prev button
				// ----------------------------------------------------------
				if (isPlaybackActive())
				{
					// While this playlist is the one playing, previous and next go to the service;
					// otherwise only the local current index moves and the list is redrawn to show
					// it.
					startService(new Intent(m_audioService.getPreviousAction(),
																	null,
																	this,
																	m_audioService.getClass()));
				}
				else if (m_playlist != null)
				{
					// The adapter is told to redraw so the highlighted current row follows the
					// moved index.
					m_playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null)
					{
						listAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this,
												R.string.error_no_playlist,
												Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next)
			{
				// ----------------------------------------------------------
				// Pressed next button
				// ----------------------------------------------------------
				if (isPlaybackActive())
				{
					startService(new Intent(m_audioService.getNextAction(),
																	null,
																	this,
																	m_audioService.getClass()));
				}
				else if (m_playlist != null)
				{
					// MANUAL marks the step as a user action for the playlist's advance logic.
					m_playlist.advance(TrackChangeReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null)
					{
						listAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this,
												R.string.error_no_playlist,
												Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box)
			{
				// ----------------------------------------------------------
				// Pressed shuffle mode button
				// ----------------------------------------------------------
				if (getPlayOrder() == PlayOrder.SEQUENTIAL)
				{
					// The shuffle box toggles between sequential and shuffle and shows a toast
					// naming the new mode.
					setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box)
			{
				// ----------------------------------------------------------
				// Pressed repeat mode button
				// ----------------------------------------------------------
				RepeatMode repeatMode = getRepeatMode();
				// The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
				// toast each time.
				switch (repeatMode)
				{
					case OFF:
						// Set repeat mode
						setRepeatMode(RepeatMode.ONE_TRACK,
													getString(R.string.repeating_current_song));
						break;
						
					case ONE_TRACK:
						// Set repeat mode
						setRepeatMode(RepeatMode.ALL_TRACKS,
													getString(R.string.repeating_all_songs));
						break;
						
					case ALL_TRACKS:
						// Set repeat mode
						setRepeatMode(RepeatMode.OFF,
													getString(R.string.repeat_is_off));
						break;

					default:
						break;
				}
			}
		}
	}

	// ----------------------------------------------------------
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// --------------------------------
		int trackPosition = position + m_listOffset;
		
		// --------------------------------
		// Start playing if this is a valid position
		if (trackPosition >= 0)
		{
			// Only non-negative positions are started; the superclass handler runs in either case.
			startTrack(trackPosition);
		}

		// --------------------------------
		// Now do the default stuff
		super.onListItemClick(l, v, position, id);
	}

	// ----------------------------------------------------------
	// Deal with the long-press menu
	// ----------------------------------------------------------

	// ----------------------------------------------------------
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
																	ContextMenu.ContextMenuInfo menuInfo)
	{
		// --------------------------------
		super.onCreateContextMenu(menu, v, menuInfo);
		// The framework passes AdapterContextMenuInfo because the menu was registered on the
		// ListView.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		// --------------------------------
		// Work out the actual position in the list
		int position = info.position + m_listOffset;
		
		// --------------------------------
		// Add items to the context menu
		if (m_playlist != null && m_playlist.isValidIndex(position))
		{
			// Items are added only when the row maps to a valid playlist index, so an empty or
			// stale list gives an empty menu.
			AudioItem item = m_playlist.getItem(position);
			if (item != null)
			{
				// --------------------------------
				// Set the menu title to the track title
				menu.setHeaderTitle(item.getTitle());
				// The item id carries the row position, not the playlist index;
				// onContextItemSelected adds m_listOffset again to get the index.
				menu.add(	DETAILS_GROUP_ID, info.position,
									0, R.string.audio_context_menu_track_info);
			}
			else
			{
				// --------------------------------
				// Set the menu title
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
							
			// The ringtone item appears only on devices with telephony, as judged by
			// isPhoneCapable.
			if (m_ringtoneEnabled && isPhoneCapable())
			{
				// --------------------------------
				// Add ringtone menu item
				menu.add(	AUDIO_RINGTONE_GROUP_ID, info.position,
									0, R.string.audio_context_menu_ringtone);
			}
			
			if (m_notificationEnabled)
			{
				// --------------------------------
				// Add notification menu item
				menu.add(	AUDIO_NOTIFICATION_GROUP_ID, info.position,
									0, R.string.audio_context_menu_notification_sound);
			}
			
			if (m_alarmEnabled)
			{
				// --------------------------------
				// Add alarm menu item
				menu.add(	AUDIO_ALARM_GROUP_ID, info.position,
									0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (m_shareEnabled)
			{
				// --------------------------------
				// Add share menu item
				menu.add(	SHARE_GROUP_ID, info.position,
									0, R.string.audio_context_menu_share);
			}
		}
	}

	// ----------------------------------------------------------
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem)
	{
		// --------------------------------
		boolean wasOnContextItemSelectedHandled;
		int menuItemIndex = menuItem.getItemId();
		// Items with an id of -1 do not come from this screen's row menu and go straight to super.
		if (menuItemIndex != -1)
		{
			// --------------------------------
			// m_listOffset will have been noted when the context menu
			// was generated
			int clickPos = m_listOffset + menuItemIndex;
			// Each case below reads the playlist item at clickPos itself, since the playlist may
			// have changed since the menu was built.
			Intent intent;
			AudioItem item;
			String text;
			
			// --------------------------------
			// See which item was selected
			switch (menuItem.getGroupId())
			{
				// Each sound case checks its feature switch again before setAsSound runs.
				case AUDIO_RINGTONE_GROUP_ID:
					if (m_ringtoneEnabled)
					{
						setAsSound(clickPos, RingtoneManager.TYPE_RINGTONE);
					}
					break;
					
				case AUDIO_NOTIFICATION_GROUP_ID:
					if (m_notificationEnabled)
					{
						setAsSound(clickPos, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
					
				case AUDIO_ALARM_GROUP_ID:
					if (m_alarmEnabled)
					{
						setAsSound(clickPos, RingtoneManager.TYPE_ALARM);
					}
					break;
					
				// Sharing sends a plain-text ACTION_SEND with the item's formatted text, falling
				// back to a "listening to" line with the theme name when the text is empty.
				case SHARE_GROUP_ID:
					if (m_shareEnabled)
					{
						if (m_playlist != null)
						{
							item = m_playlist.getItem(clickPos);
							if (item != null)
							{
								text = formatTrackText(item);
								if (text.length() == 0)
								{
									text = getString(R.string.listening_to,
																	 ActionBarHelper.themeNameFor(this, m_themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else
							{
								Toast.makeText(this,
															R.string.error_could_not_get_selected_item,
															Toast.LENGTH_LONG).show();
								intent = null;
							}
						}
						else
						{
							Toast.makeText(this,
														R.string.error_no_playlist,
														Toast.LENGTH_LONG).show();
							intent = null;
						}
						
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					break;

				// Storing the item first lets onPrepareDialog for the spinner dialog pick it up
				// and start the fetch.
				case DETAILS_GROUP_ID:
					if (m_playlist != null)
					{
						item = m_playlist.getItem(clickPos);
						if (item != null)
						{
							// The result of isLive is not used here; onPrepareDialog asks again to
							// choose the fetch path.
							item.getSource().isLive();
							// Show the dialog, get the info
							m_pendingTrackInfoItem = item;
							showDialog(TRACK_INFO_GETTING_DIALOG_ID);
						}
					}
					break;

				// Downloads only non-live downloadable items; the third argument to download and
				// the AUTOPLAY extra both say to play once cached, unlike the plain cache case.
				case CACHE_AND_PLAY_GROUP_ID:
					if (m_playlist != null)
					{
						item = m_playlist.getItem(clickPos);
						if (item != null &&
								item.isDownloadable() &&
								!item.getSource().isLive())
						{
							if (s_cacheService != null)
							{
								// The Service is ready
								s_cacheService.download(item.getUrl(), false, true);
							}
							else
							{
								// The Service is not (yet) running
								Intent cacheIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
																								null, getApplicationContext(), AudioCacheService.class);
								// Without a bound cache service, the request goes as a
								// started-service intent carrying the URL.
								cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
								cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
								startService(cacheIntent);
							}
						}
					}
					break;

				case CACHE_GROUP_ID:
					if (m_playlist != null)
					{
						item = m_playlist.getItem(clickPos);
						if (item != null &&
								item.isDownloadable() &&
								!item.getSource().isLive())
						{
							if (s_cacheService != null)
							{
								// The Service is ready
								s_cacheService.download(item.getUrl(), false, false);
							}
							else
							{
								// The Service is not (yet) running
								Intent cacheIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
																								null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
								cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}
					}
					break;

				// Cancels the download for the selected item's URL; nothing happens without both a
				// playlist and a cache service.
				case CLEAR_FOLLOWING_TRACKS_GROUP_ID:
					if (m_playlist != null && s_cacheService != null)
					{
						item = m_playlist.getItem(clickPos);
						if (item != null)
						{
							s_cacheService.cancelDownload(item.getUrl());
						}
					}
					break;

				case PLAY_GROUP_ID:
					// Start the player with the new playlist
					startTrack(clickPos);
					break;

				// Playing again and playing both restart the selected track through startTrack.
				case PLAY_AGAIN_GROUP_ID:
					startTrack(clickPos);
					break;
					
				// Pause and stop act only when this playlist is the one the service plays and the
				// selected row is its current track.
				case PAUSE_GROUP_ID:
					if (m_audioService != null &&
							m_playlist != null &&
							m_playlist.isSameAs(m_audioService.getPlaylist()) && 
							m_playlist.isCurrentIndex(clickPos))
					{
						m_audioService.reset();
						m_audioService.setAutoPlay(false);
						
						startService(new Intent(m_audioService.getPauseAction(),
																		null,
																		this,
																		m_audioService.getClass()));
					}
					break;

				case STOP_GROUP_ID:
					// Stop playback
					if (m_audioService != null &&
							m_playlist != null &&
							m_playlist.isSameAs(m_audioService.getPlaylist()) && 
							m_playlist.isCurrentIndex(clickPos))
					{
						m_audioService.reset();
						m_audioService.setAutoPlay(false);
						
						startService(new Intent(m_audioService.getStopAction(),
																		null,
																		this,
																		m_audioService.getClass()));
					}
					break;

				case RESUME_GROUP_ID:
					if (m_audioService != null &&
							m_playlist != null)
					{
						boolean updateList;
						// For the current track of the playing playlist, the service rewinds to 0
						// and the cache records position 0; for any other track only the cache
						// position is reset, if a cache service exists.
						if (m_playlist.isSameAs(m_audioService.getPlaylist()) &&
								m_playlist.isCurrentIndex(clickPos))
						{
							// Rewind the current track
							m_audioService.reset();
							m_audioService.setAutoPlay(false);
							m_audioService.seekTo(0);
							
							if (s_cacheService != null)
							{
								s_cacheService.setPosition(m_playlist.getUrlAt(clickPos), 0);
							}
							updateList = true;
						}
						else if (s_cacheService != null)
						{
							s_cacheService.setPosition(m_playlist.getUrlAt(clickPos), 0);
							updateList = true;
						}
						else
						{
							updateList = false;
						}
						// The list is redrawn only when a position was reset, so rows showing
						// resume points update.
						if (updateList)
						{
							BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							if (listAdapter != null)
							{
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;

				// Deletes the cached copy of the item, either directly or through a DELETE intent
				// when the cache service is not bound.
				case DELETE_FROM_CACHE_GROUP_ID:
					if (m_playlist != null)
					{
						item = m_playlist.getItem(clickPos);
						if (item != null)
						{
							if (s_cacheService != null)
							{
								// The Service is ready
								s_cacheService.deleteItem(item.getUrl());
							}
							else
							{
								// The Service is not (yet) running
								Intent deleteIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE",
																								 null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
								startService(deleteIntent);
							}
						}
					}
					break;
					
				default:
					// Unknown groups return super's answer straight away instead of claiming the
					// event.
					return super.onContextItemSelected(menuItem);
			}
			wasOnContextItemSelectedHandled = true;
		}
		else
		{
			wasOnContextItemSelectedHandled = super.onContextItemSelected(menuItem);
		}
		
		return wasOnContextItemSelectedHandled;
	}
	
	// ==========================================================
	// Generate the Dialog
	// ==========================================================

	// ----------------------------------------------------------
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case ABOUT_DIALOG_ID:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;

			case TRACK_INFO_DIALOG_ID:
				// The view is kept in m_trackInfoView because onPrepareDialog fills it each time
				// the dialog is shown.
				m_trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
						.setView(m_trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogOkListener(this))
						.setOnCancelListener(new DialogDismissListener2(this))
						.create();
				break;

			case TRACK_INFO_GETTING_DIALOG_ID:
				// Indeterminate spinner shown while metadata is fetched; its cancel listener lets
				// the user abandon the fetch.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CacheCancelListener(this));
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}
	
	// ----------------------------------------------------------
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// --------------------------------
		super.onPrepareDialog(id, dialog);

		// --------------------------------
		// Dialogs which need preparation
		if (id == TRACK_INFO_DIALOG_ID)
		{
			// Fill in the TextViews
			if (m_showingTrackInfo && m_trackInfoView != null)
			{
				// Each section (artist, album, year, shoutcast, description) is shown with its
				// heading and divider only when its text is non-empty, and hidden entirely
				// otherwise.
				TextView textView;
				View heading, spacer;
					
				// --------------------------------
				// Do the title first
				textView = (TextView)m_trackInfoView.findViewById(R.id.title_text);
				// The title row is always shown, with a placeholder string when no title is known.
				if (textView != null)
				{
					if (m_trackInfoTitle != null && m_trackInfoTitle.length() > 0)
					{
						textView.setText(m_trackInfoTitle);
					}
					else
					{
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
					
				// --------------------------------
				// Do the artist next - don't bother if empty/null
				heading = m_trackInfoView.findViewById(R.id.artist_heading);
				spacer = m_trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)m_trackInfoView.findViewById(R.id.artist_text);
				if (m_trackInfoArtist != null && m_trackInfoArtist.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (spacer != null)
					{
						spacer.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(m_trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (spacer != null)
					{
						spacer.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
					
				// --------------------------------
				// Do the album name next - don't bother if empty/null
				heading = m_trackInfoView.findViewById(R.id.album_heading);
				spacer = m_trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)m_trackInfoView.findViewById(R.id.album_text);
				if (m_trackInfoAlbum != null && m_trackInfoAlbum.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (spacer != null)
					{
						spacer.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(m_trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (spacer != null)
					{
						spacer.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
					
				// --------------------------------
				// Do the year of publication next - don't bother if empty/null
				heading = m_trackInfoView.findViewById(R.id.year_heading);
				spacer = m_trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)m_trackInfoView.findViewById(R.id.year_text);
				if (m_trackInfoYear != null && m_trackInfoYear.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (spacer != null)
					{
						spacer.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(m_trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (spacer != null)
					{
						spacer.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
					
				// --------------------------------
				// Do the shoutcast level next - don't bother if empty/null
				heading = m_trackInfoView.findViewById(R.id.shoutcast_heading);
				spacer = m_trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)m_trackInfoView.findViewById(R.id.shoutcast_text);
				if (m_trackInfoShoutcast != null && m_trackInfoShoutcast.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (spacer != null)
					{
						spacer.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(m_trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (spacer != null)
					{
						spacer.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
					
				// --------------------------------
				// Do the description next - don't bother if empty/null
				heading = m_trackInfoView.findViewById(R.id.description_heading);
				spacer = m_trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)m_trackInfoView.findViewById(R.id.description_text);
				if (m_trackInfoDescription != null && m_trackInfoDescription.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (spacer != null)
					{
						spacer.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(m_trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// Restoring the scroll is posted to the scroll view so it runs after the
						// new text has been laid out.
						ScrollView container = (ScrollView)m_trackInfoView.findViewById(R.id.scrollview);
						if (container != null)
						{
							container.post(new ScrollToPositionRunnable5(this, container));
						}
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (spacer != null)
					{
						spacer.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == TRACK_INFO_GETTING_DIALOG_ID)
		{
			// --------------------------------
			// Get the track info
			AudioItem pendingTrackInfoItem = m_pendingTrackInfoItem;
			// Preparing the spinner dialog is what starts the fetch, using the item stored when
			// "details" was chosen.
			if (pendingTrackInfoItem != null)
			{
				// Live streams: only fetch metadata for a URL not
				// previously found to have none
				if (pendingTrackInfoItem.getSource().isLive())
				{
					// A live stream whose URL differs from the last metadata-less one is fetched;
					// the same URL skips the network and posts empty metadata at once.
					if (isNewBadHtml(pendingTrackInfoItem.getUrl()))
					{
						m_pendingTrackInfoItem = pendingTrackInfoItem;
						ActivityTrackListener callback = new ActivityTrackListener(this, pendingTrackInfoItem);
						MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
						m_trackInfoTask = fetchTask;
						fetchTask.execute(new String[] { pendingTrackInfoItem.getUrl() });
					}
					else
					{
						postTrackInfo(pendingTrackInfoItem, StreamMetadata.empty());
					}
				}
				else
				{
					// Kick off the async task to get the track metadata
					m_pendingTrackInfoItem = pendingTrackInfoItem;
					ActivityMetadataCallback callback = new ActivityMetadataCallback(this, pendingTrackInfoItem);
					// Asset files are opened from the APK assets, while other tracks are fetched
					// as streams by URL.
					if (pendingTrackInfoItem.isAsset())
					{
						// -----------------------------
						// Asset
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						m_trackInfoTask = assetTask;
						try
						{
							String filePath = pendingTrackInfoItem.getUrl();
							String audioFolder = m_playlist != null ? m_playlist.getFolder() : null;
							// A non-empty playlist folder is put in front of the asset path; for
							// example folder "audio" and file "a.mp3" give "audio/a.mp3".
							if (audioFolder != null && !"".equals(audioFolder))
							{
								filePath = audioFolder + '/' + filePath;
							}
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(filePath) });
						}
						catch (IOException ioe)
						{
							// If the asset cannot be opened, the fetch state is cleared and a
							// runnable is posted so the dialog flow still continues.
							ioe.printStackTrace();
							m_trackInfoTask = null;
							m_pendingTrackInfoItem = null;
							if (m_mainHandler != null)
							{
								m_mainHandler.post(new TrackInfoRunnable3(this, pendingTrackInfoItem));
							}
						}
					}
					else
					{
						// -----------------------------
						// Stream
						StreamInfoTask streamTask = new StreamInfoTask(callback);
						m_trackInfoTask = streamTask;
						streamTask.execute(new String[] { pendingTrackInfoItem.getUrl() });
					}
				}
			}
			else if (m_mainHandler != null)
			{
				// With no pending item, an error runnable is posted instead of starting a fetch.
				m_mainHandler.post(new TrackInfoErrorRunnable3(this));
			}
		}
	}

	// ----------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// ==========================================================
	// Private methods
	// ==========================================================

	// ----------------------------------------------------------
	private boolean isNewBadHtml(String bad7Url)
	{
		// A null URL is never new, so it is never fetched.
		return bad7Url != null && !bad7Url.equals(m_lastBad7Html);
	}

	// ----------------------------------------------------------
	private void requestPlaylistLoad(long maxMillis)
	{
		// The load request names the saved file and the maximum age; the manager reports back
		// through the playlist manager broadcasts.
		Intent loadIntent = new Intent(	"com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.action.LOAD",
																	null,
																	this, Audio95494_PlaylistManager.class);
		loadIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", SAVED_FILENAME);
		loadIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxMillis);
		startService(loadIntent);
	}

	// ----------------------------------------------------------
	final void startTrack(int position)
	{
		// Make sure the playlist is up to date
		if (m_playlist != null)
		{
			// The playlist's current index is moved before playback, so the service starts at the
			// same track the list shows.
			m_playlist.setCurrentIndex(position);
		}

		// Start playing if this is a valid track
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		// Playback starts only with a connected service and an item at that adapter position.
		if (item != null && m_audioService != null)
		{
			m_audioService.setPlaylist(m_playlist);
			m_audioService.reset();
			m_audioService.setAutoPlay(false);
			Intent intent = new Intent(m_audioService.getPlayAction(), null, this, m_audioService.getClass());
			intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", position);
			startService(intent);
			
			// Nulling the title view makes the next title update look it up again.
			m_trackTitleView = null;
			if (!m_isServiceBound)
			{
				// (Re)bind to the service
				m_bindRequested = true;
				// Binding uses the same play intent; if already bound, the UI is refreshed
				// straight away instead.
				bindService(intent, m_serviceConn, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updatePlaybackUi();
			}
		}
	}

	// ----------------------------------------------------------
	// Copies the fetched metadata into the track info fields
	final void fillTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// Identity comparison with StreamMetadata.empty(), so only real metadata objects fill the
		// shoutcast section.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				// The stream's current song goes under the item title with a blank line between;
				// title "Radio" and song "Tune" give "Radio", an empty line, then "Tune".
				m_trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else
			{
				m_trackInfoTitle = item.getTitle();
			}
			// Builds five lines: online or offline status, current and unique listeners, peak
			// listeners, maximum listeners and bitrate, joined by the platform line separator.
			m_trackInfoShoutcast = new StringBuilder()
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
		else
		{
			// Without metadata, only the item title is shown and the shoutcast section is hidden
			// because its text is empty.
			m_trackInfoTitle = item.getTitle();
			m_trackInfoShoutcast = "";
		}
		// Artist, album and year are always empty here, so those sections stay hidden; the
		// description comes from the item.
		m_trackInfoArtist = "";
		m_trackInfoAlbum = "";
		m_trackInfoYear = "";
		m_trackInfoDescription = item.getDescription();
	}

	// ----------------------------------------------------------
	final boolean isCached(String uri)
	{
		// Cached means a cache service exists, the URI is non-empty and the file path the cache
		// service gives for it exists on disk.
		return s_cacheService != null && uri != null && uri.length() > 0
				&& new File(s_cacheService.getFilePath(uri)).exists();
	}

	// ----------------------------------------------------------
	// Hands the given playlist to the service, keeping the
	// service's current track where possible
	final void syncServicePlaylist(Playlist playlist)
	{
		// Nothing happens without both a service and a playlist to hand over.
		if (m_audioService != null && playlist != null)
		{
			Playlist servicePlaylist = m_audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// When the service's playlist isEqualTo the local one, no index matching is needed
				// and only the player state is copied.
				if (!servicePlaylist.isEqualTo(m_playlist))
				{
					if (!servicePlaylist.isSameAs(playlist))
					{
						// A service playlist that isn't isSameAs the given one belongs to other
						// content, so it is left alone and the service keeps its own.
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// If the service playlist has no current index or its current item isn't the
					// track the service reports, the track is looked up in the new playlist by
					// item, then by URL.
					if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), m_audioService.getCurrentItem()))
					{
						AudioItem currentItem = m_audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = playlist.indexOf(currentItem);
							if (index == -1)
							{
								index = playlist.indexOf(currentItem.getUrl());
							}
						}
						else
						{
							index = -1;
						}
					}
					// Invalid indexes, including -1 from a failed lookup, leave the new playlist's
					// current index unchanged.
					if (playlist.isValidIndex(index))
					{
						playlist.setCurrentIndex(index);
					}
				}
				// Copying the player state lets rows show whether the current track is playing or
				// paused.
				playlist.setState(m_audioService.getPlayerState());
			}
			m_audioService.setPlaylist(playlist);
			m_audioService.reset();
		}
	}
	
	// ----------------------------------------------------------
	final void postTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// Clearing the task and pending item first marks the fetch as finished before the result
		// runnable runs on the main thread.
		m_trackInfoTask = null;
		m_pendingTrackInfoItem = null;
		if (m_mainHandler != null)
		{
			m_mainHandler.post(new TrackLoadedRunnable(this, item, metadata));
		}
	}

	// ----------------------------------------------------------
	private void setPlayOrderIcon(PlayOrder playMode)
	{
		ImageView m_shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (m_shuffleView != null)
		{
			// Any play order other than SHUFFLE shows the "shuffle off" icon.
			switch (playMode)
			{
				case SEQUENTIAL:
					// Set the image to "shuffle off"
					m_shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
					
				case SHUFFLE:
					// Set the image to "shuffle on"
					m_shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
					
				default:
					// Set the image to "shuffle off"
					m_shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	// ----------------------------------------------------------
	private void setPlayOrder(PlayOrder playMode, String msg)
	{
		// --------------------------------
		// Set playlist
		if (m_playlist != null)
		{
			// Switching to shuffle also reshuffles the local playlist.
			m_playlist.setPlayOrder(playMode);
			if (playMode == PlayOrder.SHUFFLE)
			{
				m_playlist.shuffle();
			}
		}

		// --------------------------------
		// Set the service's playlist
		Playlist backgroundPlaylist = m_audioService != null ? m_audioService.getPlaylist() : null;
		if (backgroundPlaylist != null)
		{
			backgroundPlaylist.setPlayOrder(playMode);
			// The service's playlist is reshuffled only when its order differs from the local one,
			// or when there is no local playlist to compare with.
			if (playMode == PlayOrder.SHUFFLE && (m_playlist != null ? !backgroundPlaylist.hasSameOrder(m_playlist) : true))
			{
				backgroundPlaylist.shuffle();
			}
		}
		
		// --------------------------------
		// Update icon
		setPlayOrderIcon(playMode);
		
		// --------------------------------
		// Save this preference
		SharedPreferences prefs = getSharedPreferences(PREFS_GROUP, MODE_PRIVATE);
		// The mode is stored by enum name so getPlayOrder can turn it back with valueOf.
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playMode.name());
				editor.commit();
			}
		}
		
		// --------------------------------
		// Show feedback
		if (msg != null && msg.length() > 0)
		{
			showToast(msg);
		}
	}
	
	// ----------------------------------------------------------
	final PlayOrder getPlayOrder()
	{
		// --------------------------------
		// Check preferences
		PlayOrder playMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_GROUP, MODE_PRIVATE);
		if (prefs != null)
		{
			// Defaults to SEQUENTIAL when nothing is stored; valueOf throws
			// IllegalArgumentException for a stored name that matches no constant.
			playMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		
		// --------------------------------
		// Otherwise use the current default
		if (playMode == null)
		{
			if (m_playlist != null)
			{
				playMode = m_playlist.getPlayOrder();
			}
			else if (m_audioService != null)
			{
				playMode = m_audioService.getPlayOrder();
			}
			else
			{
				playMode = PlayOrder.SEQUENTIAL;
			}
		}
		
		return playMode;
	}
	
	// ----------------------------------------------------------
	private void setRepeatIcon(RepeatMode repeatMode)
	{
		ImageView m_repeatView = (ImageView)findViewById(R.id.indicator_repeat);
		if (m_repeatView != null)
		{
			switch (repeatMode)
			{
				case OFF:
					// Set the repeat image
					m_repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
					
				case ONE_TRACK:
					// Set the repeat image
					m_repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
					
				case ALL_TRACKS:
					// Set the repeat image
					m_repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
					
				default:
					// Set the repeat image
					m_repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	// ----------------------------------------------------------
	private void setRepeatMode(RepeatMode repeatMode, String msg)
	{
		// --------------------------------
		// Set repeat mode in Service
		if (m_audioService != null)
		{
			// The mode goes to the service and to the local playlist, so both follow the same
			// repeat rule.
			m_audioService.setRepeatMode(repeatMode);
		}
		
		// --------------------------------
		// Set repeat mode in playlist
		if (m_playlist != null)
		{
			m_playlist.setRepeatMode(repeatMode);
		}
		
		// --------------------------------
		// Update repeat mode icon
		setRepeatIcon(repeatMode);
		
		// --------------------------------
		// Save this preference
		SharedPreferences prefs = getSharedPreferences(PREFS_GROUP, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				// Stored by enum name for getRepeatMode to read back.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		// --------------------------------
		// Show feedback
		if (msg != null && msg.length() > 0)
		{
			showToast(msg);
		}
	}
	
	// ----------------------------------------------------------
	final RepeatMode getRepeatMode()
	{
		// --------------------------------
		// Check preferences
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_GROUP, MODE_PRIVATE);
		if (prefs != null)
		{
			// Defaults to OFF when nothing is stored; an unknown stored name makes valueOf throw.
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		// --------------------------------
		// Otherwise use the current default
		if (repeatMode == null)
		{
			if (m_playlist != null)
			{
				repeatMode = m_playlist.getRepeatMode();
			}
			else if (m_audioService != null)
			{
				repeatMode = m_audioService.getRepeatMode();
			}
			else
			{
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}

	// ----------------------------------------------------------
	final void updateModeIcons()
	{
		// Refreshes both indicator icons from the stored modes.
		setPlayOrderIcon(getPlayOrder());
		setRepeatIcon(getRepeatMode());
	}

	// ----------------------------------------------------------
	final void updatePlayPauseButtons(boolean isPlaying)
	{
		// --------------------------------
		isPlaying = isPlaying && isPlaybackActive();
		
		// --------------------------------
		if (m_playButton == null)
		{
			// Play and pause are shown one at a time: pause only when the service reports playing
			// and this playlist is the one it plays.
			m_playButton = (ImageButton)findViewById(R.id.play);
		}

		if (m_playButton != null)
		{
			if (isPlaying)
			{
				m_playButton.setVisibility(View.GONE);
			}
			else
			{
				m_playButton.setVisibility(View.VISIBLE);
			}
		}
		
		// --------------------------------
		if (m_pauseButton == null)
		{
			m_pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (m_pauseButton != null)
		{
			if (isPlaying)
			{
				m_pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				m_pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// ----------------------------------------------------------
	// Called when the service connection is made and
	// when the playlist changes, keeps the progress
	// indicator up to date
	// ----------------------------------------------------------
	final void updatePlaybackUi()
	{
		// --------------------------------
		m_progressBar = (SeekBar)findViewById(R.id.seekbar);	
		// With no seek bar in the layout, nothing is updated.
		if (m_progressBar != null)
		{
			// The bar is enabled only while this playlist is the one the service plays; otherwise
			// it is disabled and left as is.
			if (m_audioService != null && isPlaybackActive())
			{
				m_progressBar.setEnabled(true);
				if (m_audioService.hasTrack())
				{
					// The duration is the seek bar's maximum, so progress is in the same units as
					// getCurrentPosition.
					m_progressBar.setMax(m_audioService.getDuration());
					if (m_trackTitleView == null)
					{
						setTrackTitle(m_audioService.getNowPlayingText());
					}
					
					int currentPosition = m_audioService.getCurrentPosition();
					// A position of -1 shows as 0:00 with an empty bar.
					if (currentPosition != -1)
					{
						m_progressBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					}
					else
					{
						m_progressBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					int duration = m_audioService.getDuration();
					if (duration != -1)
					{
						setTotalTime(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTime("0:00");
					}
					
					// --------------------------------
					// Schedule the progress updater while playing
					if (m_audioService.isPlaying())
					{
						// Removing any earlier callback first keeps at most one updater pending on
						// the bar.
						m_progressBar.removeCallbacks(m_progressUpdater);
						m_progressBar.postDelayed(m_progressUpdater, PROGRESS_TIMER_MILLISECS);
					}
				}
				else
				{
					m_progressBar.setProgress(0);
				}
				
				// --------------------------------
				// Set the progress listener
				m_progressBar.setOnSeekBarChangeListener(new ProgressSeekListener6(this));
				
				// --------------------------------
				// And the play/pause buttons
				updatePlayPauseButtons(m_audioService.isPlaying());
			}
			else
			{
				m_progressBar.setEnabled(false);
			}
		}
	}

	// ----------------------------------------------------------
	final void stopTimeBlink()
	{
		// Stopping the blink leaves the time view visible, so it is never stuck hidden halfway
		// through a blink.
		if (m_refreshTimer != null && m_currentTimeView != null)
		{
			m_refreshTimer.stop();
			m_currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// ----------------------------------------------------------
	final void startTimeBlink()
	{
		if (m_refreshTimer != null)
		{
			m_refreshTimer.start();
		}
	}

	// ----------------------------------------------------------
	final void resetProgress()
	{
		if (m_progressBar == null)
		{
			m_progressBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (m_progressBar != null)
		{
			// The time text resets to 0:00 even when the seek bar is missing.
			m_progressBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	// ----------------------------------------------------------
	private void setTotalTime(String time)
	{
		// --------------------------------
		if (m_totalTimeView == null)
		{
			// The view is looked up once and cached for later calls.
			m_totalTimeView = (TextView)findViewById(R.id.time_total);
		}

		if (m_totalTimeView != null)
		{
			m_totalTimeView.setText(time);
		}
	}
	
	// ----------------------------------------------------------
	final void setCurrentTime(String time)
	{
		// --------------------------------
		if (m_currentTimeView == null)
		{
			m_currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		
		if (m_currentTimeView != null)
		{
			m_currentTimeView.setText(time);
		}
	}

	// ----------------------------------------------------------
	final void expandPlaylist()
	{
		// --------------------------------
		// Start the Audio*PlaylistManager
		Intent expandIntent = new Intent( "com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.action.EXPAND", null,
																			getApplicationContext(), Audio95494_PlaylistManager.class);

		// First build the starting playlist...
		Playlist basePlaylist = new PlaylistExpander(this).withKey("Audio95494/playlist_527128_499528_95494")
																								.withSource(PlaylistSource.AUTOMATIC)
																								.setPlayOrder(getPlayOrder())
																								.setRepeatMode(getRepeatMode())
																								.withClassName(this.getClass().getName()).build();
		if (basePlaylist != null)
		{
			// Set the playlist to expand
			Audio95494_PlaylistManager.setCurrentPlaylist(basePlaylist);
			
			// Set up the expander
			expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95494_track_files);
			// The manager receives resource ids, not strings, and reads the arrays itself.
			expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95494_track_titles);
			expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95494_track_descriptions);
			expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95494_track_types);
		
			expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", SAVED_FILENAME);
			// Saving after expansion is why onStop skips its own save while the manager is still
			// expanding.
			expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);

			// Shows the spinner until a manager broadcast leads to hideRefreshProgress.
			showRefreshProgress();
		}
		else
		{
			// If no base playlist could be built, the user is told and the list is redrawn with
			// the current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	// ----------------------------------------------------------
	// Show the track title
	// ----------------------------------------------------------
	final void setTrackTitle(String title)
	{
		// --------------------------------
		m_statusText = title;
		// The text is stored in m_statusText even when the view is missing, so it survives into
		// the saved bundle.
		if (m_trackTitleView == null)
		{
			m_trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (m_trackTitleView != null)
		{
			m_trackTitleView.setText(title);
		}
	}
	
	// ----------------------------------------------------------
	private void showToast(String msg)
	{
		// --------------------------------
		if (msg != null && msg.length() > 0)
		{
			// The reused toast is created with empty text and then given the message, so repeated
			// calls replace what is showing.
			if (m_toast == null)
			{
				m_toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (m_toast != null)
			{
				m_toast.setText(msg);
				m_toast.show();
			}
		}
	}
	
	// ----------------------------------------------------------
	private void setAsSound(int clickPos, int type)
	{
		// --------------------------------
		if	(	Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			// Writing a sound needs mounted external storage and a playlist; each failure has its
			// own toast.
			if (m_playlist != null)
			{
				// --------------------------------
				// Only look up the item for a valid position
				AudioItem item;
				// Invalid positions are treated as a missing item rather than calling getItem.
				if (m_playlist.isValidIndex(clickPos))
				{
					item = m_playlist.getItem(clickPos);
				}
				else
				{
					item = null;
				}

				// --------------------------------
				if (item != null)
				{
					// Live streams cannot become sounds, and ringtones need telephony; other cases
					// hand the item, folder and sound type to SetRingtoneService.
					if (item.getSource().isLive())
					{
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getTypeLabel(type)),
										Toast.LENGTH_LONG).show();
					}
					else if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this,
													R.string.unable_to_set_ringtone_on_wifi,
													Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", m_playlist.getFolder());
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(	this,
																R.string.error_could_not_get_selected_item,
																Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this,
															R.string.error_no_playlist,
															Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this,
														getString(R.string.unable_to_set_no_external_storage,
																			getTypeLabel(type)),
														Toast.LENGTH_LONG).show();
		}
	}

	// ----------------------------------------------------------
	private boolean isPhoneCapable()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(	Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as phone-capable; only a phone type of PHONE_TYPE_NONE
		// counts as not.
		return	telephonyManager == null ||	telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	// ----------------------------------------------------------
	private String getTypeLabel(int type)
	{
		String ringtoneName;
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneName = getString(R.string.ringtone);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneName = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				ringtoneName = getString(R.string.alarm_sound);
				break;
				
			default:
				// Only the three RingtoneManager types have labels; any other type throws.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return ringtoneName;
	}
	
	// ----------------------------------------------------------
	final void savePlaylist()
	{
		// --------------------------------
		// Save the expanded playlist
		Intent torrentIntent = new Intent("com.CyleRia.OumKalthoum.Audio95494.PlaylistManager.action.SAVE", null,
																 				this, Audio95494_PlaylistManager.class);
		torrentIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", SAVED_FILENAME);
		// The current playlist is handed to the manager before the save request starts, so the
		// service saves this list.
		Audio95494_PlaylistManager.setCurrentPlaylist(m_playlist);
		startService(torrentIntent);
	}
	
	// ----------------------------------------------------------
	private void saveListPosition()
	{
		// The first visible row and its top offset are stored; for example, row 5 scrolled 20 px
		// up stores 5 and -20, which refreshList gives back to setSelectionFromTop.
		int listViewIndex = getListView().getFirstVisiblePosition();
		View listViewItem = getListView().getChildAt(0);
		// An empty list has no child, so the offset is 0.
		int listViewOffset = listViewItem == null ? 0 : listViewItem.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{		
			SharedPreferences.Editor pref_editor = prefs.edit();
			if (pref_editor != null)
			{
				pref_editor.putInt("listIndex", listViewIndex);
				pref_editor.putInt("listTop", listViewOffset);

				if (m_playlist != null)
				{
					// The player state and current track are also stored when there is a playlist.
					pref_editor.putString("playerState", m_playlist.getState().name());
					pref_editor.putInt("currentTrack", m_playlist.getCurrentIndex());
				}
				pref_editor.commit();
			}
		}
	}

	// ----------------------------------------------------------
	final boolean isPlaybackActive()
	{
		// Active means both the service and a playlist exist and the playlist isSameAs the one the
		// service plays.
		return m_audioService != null && m_playlist != null ?
					 m_playlist.isSameAs(m_audioService.getPlaylist()) :
					 false;
	}
	
	// ----------------------------------------------------------
	final void refreshList(ListView listView)
	{
		// --------------------------------
		// Load m_playlist
		if (listView != null)
		{
			// The adapter is created on first use; afterwards the existing one just receives the
			// new playlist.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, m_playlist, R.layout.audio_list_row_audio95494));
			}
			else
			{
				PlaylistAdapter myAdapter = (PlaylistAdapter)getListAdapter();
				if (myAdapter != null)
				{
					myAdapter.setPlaylist(m_playlist);
				}
			}
			
			// --------------------------------
			// Reset list position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int listPositionIndex = prefs.getInt("listIndex", 0);
				int listPositionOffset = prefs.getInt("listTop", 0);
				// Restores the position written by saveListPosition, defaulting to the top of the
				// list.
				getListView().setSelectionFromTop(listPositionIndex, listPositionOffset);
			}
			
			// --------------------------------
			// Start the track only the first time through
			if (m_firstRun &&
					m_playlist != null &&
					m_audioService != null)
			{
				// The first track auto-starts only once, and only if the service is idle, or
				// paused on a different playlist.
				boolean fromList = m_playlist.isSameAs(m_audioService.getPlaylist()); 
				
				if (m_audioService.isIdle() ||
						(m_audioService.isPaused() && !fromList))
				{
					// Start from the top
					startTrack(0);
				}
				m_firstRun = false;
			}
		}
	}

	// ----------------------------------------------------------
	// Show/hide an indefinite progress indicator when a playlist
	// manager is running
	// ----------------------------------------------------------
	private void showRefreshProgress()
	{
		// --------------------------------
		if (m_refreshMenuItem != null)
		{
			// If the menu item exists, the spinner replaces it at once; otherwise the request is
			// remembered for onCreateOptionsMenu.
			m_refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			m_progressWhenReady = false;
		}
		else
		{
			m_progressWhenReady = true;
		}
	}
	
	// ----------------------------------------------------------
	final void hideRefreshProgress()
	{
		if (m_refreshMenuItem != null)
		{
			m_refreshMenuItem.setActionView(null);
		}
		// Clearing the flag also drops a spinner request that was waiting for the menu.
		m_progressWhenReady = false;
	}

	// ----------------------------------------------------------
	// Create the intent for the Share menu
	private Intent createShareIntent()
	{
		// --------------------------------
		String text = "";
		
		// --------------------------------
		if (m_audioService != null && m_audioService.hasTrack())
		{
			String songTitle = null;

			songTitle = m_audioService.getNowPlayingText();

			// The now-playing text is used unless it is empty or equals the "no track" string.
			if (songTitle != null && songTitle.length() > 0 && !songTitle.equals(getString(R.string.no_track)))
			{
				text = getString(R.string.listening_to, songTitle);
			}

			AudioItem songItem = m_audioService.getCurrentItem();
			// For items with a subtitle, the URL is appended after a space.
			if (songItem != null && songItem.hasSubtitle())
			{
				if (text.length() > 0)
				{
					text += " ";
				}
				text += songItem.getUrl();
			}
		}
		else if (m_playlist != null && m_playlist.getCurrentIndex() != -1)
		{
			text = formatTrackText(m_playlist.getCurrentItem());
		}
		
		// If nothing else gave text, the message names the theme instead.
		if (text.length() == 0)
		{
			text = getString(R.string.listening_to,
											 ActionBarHelper.themeNameFor(this, m_themeId));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		
		return shareIntent;
	}

	// ----------------------------------------------------------
	private String formatTrackText(AudioItem item)
	{
		// --------------------------------
		String shareText;
		// A null item gives an empty inner text that is still wrapped in the "listening to"
		// format.
		if (item != null)
		{
			shareText = item.getTitle();
			if (shareText != null && shareText.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Details go in brackets separated by commas: title "Song", artist "A" and album
				// "B" give "Song (A, B)"; with only a year, "Song (Y)".
				if (hasArtist || hasAlbum || hasYear)
				{
					shareText += " (";
					if (hasArtist)
					{
						shareText += artist;
						if (hasAlbum)
						{
							shareText += ", " + album;
						}
						if (hasYear)
						{
							shareText += ", " + year;
						}
					}
					else if (hasAlbum)
					{
						shareText += album;
						if (hasYear)
						{
							shareText += ", " + year;
						}
					}
					else if (hasYear)
					{
						shareText += year;
					}
					
					shareText += ")";
				}
				
				// For items with a subtitle, the URL is added after the text.
				if (item.hasSubtitle())
				{
					if (shareText.length() > 0)
					{
						shareText += " ";
					}
					shareText += item.getUrl();
				}
			}
			else
			{
				// An untitled item falls back to its URL, or to an empty string if it has none.
				String uri = item.getUrl();
				if (uri != null && uri.length() > 0)
				{
					shareText = item.getUrl();
				}
				else
				{
					shareText = "";
				}
			}
		}
		else
		{
			shareText = "";
		}

		// The result is always passed through the "listening to" format string, with the text
		// built above as its argument.
		return getString(R.string.listening_to,
										 shareText);
	}
}
