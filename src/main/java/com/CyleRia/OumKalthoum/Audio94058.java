/*
 * Presents a playlist of audio tracks as a list screen and drives playback through a bound
 * AudioService, with play, pause, previous and next buttons, a seek bar, shuffle and repeat
 * indicators, and a long-press menu of per-track actions. onCreate either builds the playlist
 * straight from resource arrays or, when the playlist is expandable, asks
 * Audio94058_PlaylistManager to load a saved copy. onStart binds the service and registers three
 * broadcast receivers, and onStop unbinds and unregisters them. Shuffle and repeat modes are read
 * from SharedPreferences first and pushed into both mPlaylist and the service, so the indicators,
 * menu checks and playback stay in step. Downloads, deletions, ringtones and track-info lookups
 * are handed to AudioCacheService, SetRingtoneService or background tasks, and track-info results
 * come back to the main thread through mHandler.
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

/**
 * Playlist screen with media controls (play/pause/previous/next and seek bar),
 * indicators for the shuffle and repeat settings, and playlist expansion.
 * User selects item from playlist.
 * Tracks are played by a background Service.
 */
public class Audio94058 extends SherlockListActivity implements View.OnClickListener {

    private static boolean defaultEnabled = true;

    /**
     * Shared by every instance; onCreate asks it whether the action bar should show home-as-up for
     * the "list" screen.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and it is then used to
     * theme the action bar and to name the station in share text when no track text is available.
     */
    int themeIndex = -1;

    /**
     * Replaced in each onStart with the value stored in PodcastPreferences, so this initial value
     * only holds until the first start.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Playlist shown in the list; null until built from resources or supplied after loading, so
     * callers check it first. Comparing it with the service's playlist through isSameAs decides
     * whether the controls act on the service or only move the local selection.
     */
    Playlist mPlaylist;
    AsyncTask mPlaylistLoader;
    /**
     * Written by setTrackTitle, saved under "StatusText" and written back into the title view by
     * onCreate after recreation.
     */
    String mStatusText;  // track title and error messages
    /**
     * Looked up lazily; playTrack and onStop set it to null, and updateSeekBar then re-reads the
     * now-playing text into the title the next time it runs.
     */
    private TextView mTrackTitleView;
    /**
     * Its drawables are released and the reference dropped in onDestroy.
     */
    private ImageView mBackgroundImage;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queuing behind it.
     */
    private Toast mToast = null;


    /**
     * Null until the player service connection supplies it and cleared again in onDestroy, so
     * callers test it for null before use.
     */
    AudioService mAudioService;
    /**
     * Set back to false in onStop after unbindService, together with mServiceBindRequested.
     */
    boolean mServiceBound = false;
    /**
     * Stops onStart and playTrack from calling bindService a second time while an earlier bind is
     * still waiting for its connection.
     */
    private boolean mServiceBindRequested = false;

    /**
     * When this is null, downloads and deletions are sent to AudioCacheService as started-service
     * intents carrying the track URL instead of direct calls.
     */
    AudioCacheService mAudioCacheService;

    /**
     * The play and pause buttons swap visibility in updatePlayPauseButtons, so exactly one of them
     * is shown when both exist.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView mTimeTotalView;
    TextView mTimeCurrentView;
    /**
     * Re-found on every updateSeekBar call and set to null in onStop, so a stale view is never
     * kept across a stop.
     */
    SeekBar mSeekBar;

    boolean mPendingDialog = false;
    boolean pendingDialog;
    /**
     * Feature switches checked both when building the context menu and again when an item is
     * chosen; setting one to false hides and disables that action.
     */
    private boolean mRingtoneEnabled = true;
    private boolean mNotificationEnabled = true;
    private boolean mAlarmEnabled = true;
    private boolean mShareEnabled = true;
    /**
     * When true the share item gets a ShareActionProvider; when false onCreateOptionsMenu removes
     * the share item entirely.
     */
    private boolean mShareProviderEnabled = true;

    /**
     * Created during construction on the main thread, so runnables posted to it from background
     * work run on the UI thread.
     */
    private final Handler mHandler = new Handler();  // for scheduling/posting runnables

    /**
     * Captured in onSaveInstanceState, read back in onRestoreInstanceState and applied once in
     * onResume, which then clears it.
     */
    private Parcelable mListState;  // saved state of the list view
    /**
     * Added to list row positions to turn them into playlist indexes in click and context-menu
     * handling.
     */
    private int mListOffset;

    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int mRotation = -1;


    /**
     * Each receiver is created and registered in onStart only when the field is null and is
     * unregistered and nulled in onStop, so every start registers it once.
     */
    private Audio94058$AudioServiceReceiver mAudioServiceReceiver;

    private Audio94058$SetRingtoneReceiver mSetRingtoneReceiver;

    private Audio94058$PlaylistManagerReceiver mPlaylistReceiver;

    /**
     * Both connections receive this activity so they can update its service fields when the bind
     * completes.
     */
    private ServiceConnection mPlayerConnection = new PlayerServiceConnection11(this);

    private ServiceConnection mCacheConnection = new CacheServiceConnection24(this);

    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private CacheRefreshTask12 mMetadataTask;

    /**
     * Inflated in onCreateDialog for the track-info dialog, filled in onPrepareDialog, and read
     * for its scroll position in onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Saved under "TrackInfoScrollY" only while the track-info dialog is showing, and restored
     * with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * onPrepareDialog fills the track-info dialog only when this is true; it is saved across
     * recreation and, when set, makes onCreate ask for a playlist with a maximum age of 0.
     */
    boolean mShowingTrackInfo;
    /**
     * Track whose information is being fetched; set from the context menu, cleared by
     * postTrackInfo, by the asset-open failure path and in onDestroy, and saved as a Parcelable so
     * a fetch in progress is resumed after recreation.
     */
    AudioItem pendingItem;
    /**
     * Fetch task started in onPrepareDialog; cancelled with interruption in onDestroy and cleared
     * when results are posted.
     */
    TrackInfoTask currentTask;
    /**
     * Volatile so a value written on another thread is seen by the UI thread; hasChangedHtml
     * compares a live item's URL with it to decide whether to fetch metadata again.
     */
    volatile String mLastHtml;
    /**
     * The six track-info strings are filled by setTrackInfo and saved across recreation; in
     * onPrepareDialog a null or empty string hides its heading, divider and text.
     */
    String mTrackInfoTitle;
    String mTrackInfoAlbum;
    String mTrackInfoArtist;
    String mTrackInfoYear;
    String mTrackInfoShoutcast;
    String mTrackInfoDescription;

    /**
     * Decided from the track-type and file resource arrays; when true, the playlist is loaded,
     * saved and expanded through Audio94058_PlaylistManager and the refresh action is offered.
     */
    private boolean mPlaylistIsExpandable;
    /**
     * True only when the activity was created without saved state; refreshListAdapter uses it to
     * auto-start playback once and then clears it.
     */
    boolean mFirstLoad;
    private boolean retainingConfig;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; saved across recreation.
     */
    private boolean mNeedRefreshAction;
    /**
     * Records a progress request made before the refresh menu item existed, so onCreateOptionsMenu
     * can start it later.
     */
    private boolean mStartProgressWhenActionReady;
    /**
     * Refresh item from the last menu build, or null when the menu has none.
     */
    private MenuItem mRefreshItem;

    /**
     * Show the indeterminate progress indicator while loading
     */
    ProgressTicker2 mLoadingIndicator = new ProgressTicker2(new BlinkRunnable16(this));

    /**
     * If a track is playing, keeps the seek bar and timer up to date.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable11(this);

    /**
     * Delegates to TimeFormatter.format; the seek bar and time labels work in the same units as
     * the service's position and duration.
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Looks the view up on first use and does nothing if the layout has no total-time view.
     */
    private void setTotalTime(String time) {
        if (mTimeTotalView == null) {
            mTimeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (mTimeTotalView != null) {
            mTimeTotalView.setText(time);
        }
    }

    /**
     * Same lazy lookup as setTotalTime; package-visible so the static helpers and the progress
     * updater can reset or advance the current-time label.
     */
    final void setCurrentTime(String time) {
        if (mTimeCurrentView == null) {
            mTimeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (mTimeCurrentView != null) {
            mTimeCurrentView.setText(time);
        }
    }

    /**
     * Builds the text shared by the share action in three steps: the service's now-playing text
     * plus the URL for items with subtitles, else the text for mPlaylist's current item, else the
     * station name from the theme index.
     */
    private Intent buildShareIntent() {
        String trackName = "";

        // Only a service that holds a track supplies the text; otherwise the local playlist's
        // selected item is used.
        if (mAudioService != null && mAudioService.hasTrack()) {
            // we have a Track
            String titleText = mAudioService.getNowPlayingText();
            if (titleText != null && titleText.length() > 0 &&
                    ! titleText.equals(getString(R.string.no_track))) {
                // show what is playing
                trackName = getString(R.string.listening_to, titleText);
            }
            AudioItem item = mAudioService.getCurrentItem();
            if (item != null && item.hasSubtitle()) {
                if (trackName.length() > 0) {
                    trackName = trackName + " ";
                }
                trackName = trackName + item.getUrl();
            }
        }
        else if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
            // buildListeningText already wraps its text in the listening_to format string.
            trackName = buildListeningText(mPlaylist.getCurrentItem());
        }

        // If all else fails, show station title
        if (trackName.length() == 0) {
            // Reached when neither the service nor the playlist gave any text, e.g. no service and
            // no selected track.
            trackName = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);
        return shareIntent;
    }

    /**
     * Builds the screen, wires the controls, restores saved track-info and menu state, and obtains
     * the playlist: from resources directly, or through the playlist manager when it is expandable
     * and no load or expansion is already under way.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        // The music controls are inflated from a ViewStub; with the inflated id set to NO_ID the
        // inflated root keeps its own layout id.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            // If inflation gave nothing the stub is hidden, and the later findViewById calls
            // simply return null for the controls.
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // Color.parseColor throws IllegalArgumentException for a string it can't
                    // parse, so the title's existing color is kept in that case.
                    try {
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Do nothing, leave text color as is
                    }
                }
            }
        }

        // Each control is null-checked, so a layout without one of them still starts; all share
        // this activity's onClick.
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // A theme index already set is kept; otherwise it is read once here.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.themeIndexFor(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeIndex);
        }

        // Registering the list for context menus makes a long press call onCreateContextMenu with
        // the row's position.
        final ListView playlistView = getListView();
        registerForContextMenu(playlistView);


        mBackgroundImage = (ImageView) findViewById(R.id.background_image);

        if (mBackgroundImage != null) {
            ImageLoader.loadImage(mBackgroundImage, getResources(), R.drawable.audio94058_background_image);
        }

        boolean gettingInfo = false;
        // Keys read here must match the ones written in onSaveInstanceState; any missing key gives
        // null, false or the stated default.
        if (savedInstanceState != null) {
            mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            mLastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch in progress or an open dialog both count as getting info, which later forces
            // the playlist load to pass a maximum age of 0.
            gettingInfo = pendingItem != null || mShowingTrackInfo;
            mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
            mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            mStatusText = savedInstanceState.getString("StatusText");
            // The restored status text is written back into the title view straight away.
            if (mStatusText != null) {
                setTrackTitle(mStatusText);
            }
            mStartProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            mPlaylistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Without saved state this is a fresh start, which allows refreshListAdapter to auto-play
        // once.
        mFirstLoad = savedInstanceState == null;
        // When the manager is already loading or expanding, no new load or build is started here,
        // so two requests for the same playlist are not sent.
        boolean gotRestoredPlaylist = Audio94058_PlaylistManager.isLoadingOrExpanding(this);
        if (! gotRestoredPlaylist) {
            mPlaylistIsExpandable = Playlist.isExpandable(this,
                    R.array.Audio94058_track_types, R.array.Audio94058_track_files);
            if (mPlaylistIsExpandable) {
                mNeedRefreshAction = true;
                long maxAgeMillis;
                // Passes a maximum age of 0 while track info is involved, and one day otherwise.
                if (mShowingTrackInfo || gettingInfo) {
                    maxAgeMillis = 0;
                }
                else {
                    // 86,400,000 = 24h * 60m/h * 60s/m * 1000ms/s
                    maxAgeMillis = 60 * 60 * 24 * 1000;
                }
                loadPlaylist(maxAgeMillis);
            }
            else {
                // Non-expandable playlist: built synchronously from the four resource arrays with
                // the play order and repeat mode read from preferences, then shown at once.
                mPlaylist = new PlaylistExpander(this)
                            .withKey("Audio94058/playlist_527128_499528_94058")
                            .fromResources(this, R.array.Audio94058_track_files,
                                    R.array.Audio94058_track_titles, R.array.Audio94058_track_descriptions,
                                    R.array.Audio94058_track_types)
                            .withSource(PlaylistSource.AUTOMATIC)
                            .setPlayOrder(getPlaylistMode())
                            .setRepeatMode(getRepeatMode())
                            .withClassName(getClass().getName())
                            .build();
                refreshListAdapter(playlistView);
            }
        }
        else {
            // Only a fresh start recomputes expandability here; after recreation the restored
            // flags are kept.
            if (savedInstanceState == null) {
                mPlaylistIsExpandable = Playlist.isExpandable(this,
                        R.array.Audio94058_track_types, R.array.Audio94058_track_files);
                mNeedRefreshAction = mPlaylistIsExpandable;
            }
            // An expansion still running keeps the refresh progress indicator on, deferred until
            // the menu exists if need be.
            if (Audio94058_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys control the music audio stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityTracker.onActivityCreated(this, contentLayout);

        ThemeHelper.applyTheme(this);

        // The display rotation is read once at creation.
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            mRotation = display.getRotation();
        }
    }

    /**
     * removes menu items if they have been disabled
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share provider gets its intent only when the menu is built, so its text reflects the
        // track at that moment.
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (mShareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    // Share choices are remembered in this history file by the provider.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        // The default options menu is appended after the list menu.
        menuInflater.inflate(R.menu.default_options_menu, menu);

        // When the refresh item is kept its reference is stored so showRefreshProgress can put a
        // progress view on it.
        if (mNeedRefreshAction) {
            mRefreshItem = menu.findItem(R.id.refresh);
            // progress requested before the menu existed is started now
            if (mStartProgressWhenActionReady) {
                showRefreshProgress();
            }
        }
        else {
            mRefreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each added item uses the row position as its id and the action as its group, so
     * onContextItemSelected can recover both; e.g. a long press on row 3 with offset 0 gives id 3,
     * which maps back to playlist index 3.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast relies on the menu having been registered for the list view in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + mListOffset;
        if (mPlaylist != null && mPlaylist.isValidIndex(index)) {
            AudioItem item = mPlaylist.getItem(index);
            // A null item only changes the header; the ringtone, notification, alarm and share
            // entries are still offered.
            if (item != null) {
                String trackTitle = item.getTitle();
                menu.setHeaderTitle(trackTitle);
                menu.add(MENU_GROUP_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires isPhoneIdle to hold.
            if (mRingtoneEnabled && isPhoneIdle()) {
                menu.add(MENU_GROUP_SET_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (mNotificationEnabled) {
                menu.add(MENU_GROUP_SET_NOTIFICATION_SOUND, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (mAlarmEnabled) {
                menu.add(MENU_GROUP_SET_ALARM_SOUND, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (mShareEnabled) {
                menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Handles the context menu actions for the selected list item.
     *
     * @param item Selected context menu item
     * @return true if the item was handled
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Row positions are 0 or more, so an id of -1 marks an item not created here and goes to
        // the superclass.
        if (item.getItemId() == -1) {
            return super.onContextItemSelected(item);
        }
        // Reverses onCreateContextMenu: the item id is the row position, and adding mListOffset
        // gives the playlist index.
        int index = mListOffset + item.getItemId();
        boolean result = true;
        switch (item.getGroupId()) {
            case MENU_GROUP_TRACK_INFO:
                if (mPlaylist != null) {
                    AudioItem audioItem = mPlaylist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getSource().isLive();
                        pendingItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            // Live streams and items that aren't downloadable are skipped; the last argument asks
            // the cache service to play once downloaded, and the AUTOPLAY extra carries the same
            // choice when the service isn't bound.
            case MENU_GROUP_DOWNLOAD_AND_PLAY:
                if (mPlaylist != null) {
                    AudioItem audioItem = mPlaylist.getItem(index);
                    // don't try to download live streams
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                        if (mAudioCacheService != null) {
                            mAudioCacheService.download(audioItem.getUrl(), false, true);
                        } else {
                            Intent downloadIntent = new Intent(
                             "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                             getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
                             audioItem.getUrl());
                            downloadIntent.putExtra(
                             "com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            // Same path as download-and-play, but with autoplay off.
            case MENU_GROUP_DOWNLOAD_ONLY:
                if (mPlaylist != null) {
                    AudioItem audioItem = mPlaylist.getItem(index);
                    // don't try to download live streams
                    if (audioItem != null && audioItem.isDownloadable() && ! audioItem.getSource().isLive()) {
                        if (mAudioCacheService != null) {
                            mAudioCacheService.download(audioItem.getUrl(), false, false);
                        }
                        else {
                            Intent downloadIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
                                    audioItem.getUrl());
                            downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            // Works only while the cache service is bound; there is no intent fallback here.
            case MENU_GROUP_DELETE_METADATA_AND_TRACK:
                if (mPlaylist != null && mAudioCacheService != null) {
                    AudioItem audioItem = mPlaylist.getItem(index);
                    if (audioItem != null) {
                        mAudioCacheService.deleteItem(audioItem.getUrl());
                    }
                }
                break;
            // Each sound type is rechecked against its switch before setRingtone runs.
            case MENU_GROUP_SET_RINGTONE:
                if (mRingtoneEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case MENU_GROUP_SET_NOTIFICATION_SOUND:
                if (mNotificationEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case MENU_GROUP_SET_ALARM_SOUND:
                if (mAlarmEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            // Builds the share text for the long-pressed track rather than the playing one,
            // falling back to the station name when the text is empty.
            case MENU_GROUP_SHARE:
                if (mShareEnabled) {
                    Intent shareIntent = null;
                    if (mPlaylist != null) {
                        AudioItem selectedItem = mPlaylist.getItem(index);
                        if (selectedItem != null) {
                            String trackName = buildListeningText(selectedItem);

                            if (trackName.length() == 0) {
                                trackName = getString(R.string.listening_to,
                                     ActionBarHelper.themeNameFor(this, themeIndex));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);
                        }
                        else {
                            Toast.makeText(Audio94058.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(Audio94058.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case MENU_GROUP_DOWNLOAD:
                playTrack(index);
                break;
            case MENU_GROUP_DELETE:
                playTrack(index);
                break;
            // Pause only acts when this playlist is the service's and the pressed row is its
            // current track; the service is reset with autoplay off before the pause action is
            // sent.
            case MENU_GROUP_PAUSE:
                if (mAudioService != null && mPlaylist != null) {
                    boolean isCurrentPlaylist = mPlaylist.isSameAs(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(index);
                    if (isCurrentPlaylist) {
                        mAudioService.reset();
                        mAudioService.setAutoPlay(false);
                        startService(new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass()));
                    }
                }
                break;
            // Stop follows the same rule as pause: only the service's current track of this
            // playlist is affected.
            case MENU_GROUP_STOP:
                if (mAudioService != null && mPlaylist != null) {
                    boolean isCurrentPlaylist = mPlaylist.isSameAs(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(index);
                    if (isCurrentPlaylist) {
                        mAudioService.reset();
                        mAudioService.setAutoPlay(false);
                        startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
                    }
                }
                break;
            // Rewinds the track to the start: for the service's current track it seeks to 0 and
            // stores position 0 in the cache; for other tracks only the cached position is set to
            // 0, and only when the cache service is bound.
            case MENU_GROUP_SET_CURRENT_TRACK:
                if (mAudioService != null && mPlaylist != null) {
                    boolean isCurrentPlaylist = mPlaylist.isSameAs(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(index);
                    boolean updateListView = false;
                    if (isCurrentPlaylist) {
                        // rewind the playing track to the start
                        mAudioService.reset();
                        mAudioService.setAutoPlay(false);
                        mAudioService.seekTo(0);
                        if (mAudioCacheService != null) {
                            mAudioCacheService.setPosition(mPlaylist.getUrlAt(index), 0);
                        }
                        updateListView = true;
                    }
                    else {
                        if (mAudioCacheService != null) {
                            mAudioCacheService.setPosition(mPlaylist.getUrlAt(index), 0);
                            updateListView = true;
                        }
                    }
                    // The list is redrawn so rows showing a stored position pick up the reset.
                    if (updateListView) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy of the track, directly when the cache service is bound or
            // through a DELETE intent carrying the URL otherwise.
            case MENU_GROUP_DELETE_TRACK:
                if (mPlaylist != null) {
                    AudioItem audioItem = mPlaylist.getItem(index);
                    if (audioItem != null) {
                        if (mAudioCacheService != null) {
                            mAudioCacheService.deleteItem(audioItem.getUrl());
                        }
                        else {
                            Intent deleteIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Shuffle items set the mode but still return false from the switch, so ActionBarHelper and
     * then the superclass are also offered them; repeat items return true only when a playlist
     * exists.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                result = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                result = false;
                break;
            case R.id.repeat_mode_off:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else {
                    result = false;
                }
                break;
            case R.id.goto_current_track:
                if (mPlaylist != null) {
                    AudioService audioService = mAudioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            // Stop goes through the service as a started-service intent and is ignored while no
            // service is bound.
            case R.id.stop:
                // stop the service
                if (mAudioService != null) {
                    startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
                }
                break;
            // The list position is saved before expansion so refreshListAdapter can restore it
            // when the new playlist is shown.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                break;
            default:
                result = false;
                break;
        }

        // if this activity isn't acting on the selected item, let the helper and then the superclass try
        return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Null is never a change; e.g. with mLastHtml "a", the value "b" is a change and "a" is not.
     */
    private boolean hasChangedHtml(String newHtml) {
        return (newHtml != null && ! newHtml.equals(mLastHtml));
    }

    /**
     * Fills the dialog strings from the item and stream metadata: with a song title the title
     * becomes item title, two line separators, then the song title; the status, listener, peak,
     * maximum and bitrate lines are joined with line separators.
     */
    static void setTrackInfo(Audio94058 activity, AudioItem item, StreamMetadata metadata) {
        // The comparison with StreamMetadata.empty() is by reference.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                activity.mTrackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                activity.mTrackInfoTitle = item.getTitle();
            }
            activity.mTrackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate,
                    metadata.getBitrate())).toString();
        }
        else {
            activity.mTrackInfoTitle = item.getTitle();
            activity.mTrackInfoShoutcast = "";
        }
        // Artist, album and year are cleared, so onPrepareDialog hides those sections; the
        // description always comes from the item.
        activity.mTrackInfoArtist = "";
        activity.mTrackInfoAlbum = "";
        activity.mTrackInfoYear = "";
        activity.mTrackInfoDescription = item.getDescription();
    }

    /**
     * Clearing the task and pending item first means a state save after this point won't restart
     * the fetch; the dialog work runs later on the UI thread.
     */
    void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        currentTask = null;
        pendingItem = null;

        if (mHandler != null) {
            mHandler.post(new TrackLoadedRunnable2(this, item, metadata));
        }
    }

    /**
     * False when the cache service is unbound or the URI is null or empty; otherwise true only if
     * the cache's file for that URI exists on disk.
     */
    static boolean isTrackCached(Audio94058 activity, String uri) {
        return activity.mAudioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.mAudioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Makes the given playlist the service's playlist, keeping the service's current track selected.
     */
    static void syncServicePlaylist(Audio94058 activity, Playlist playlist) {
        if (activity.mAudioService != null && playlist != null) {
            Playlist servicePlaylist = activity.mAudioService.getPlaylist();
            if (servicePlaylist != null) {
                // A service playlist that equals mPlaylist skips index matching but still gets its
                // state copied; one that is neither equal to mPlaylist nor the same as the new
                // playlist leaves the service untouched.
                if (! servicePlaylist.isEqualTo(activity.mPlaylist)) {
                    if (! servicePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    // The service's index is trusted only if it points at the track the service is
                    // playing; otherwise the playing item is looked up in the new playlist, first
                    // as an item and then by URL, and -1 means not found.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || ! AudioItem.isSameTrack(servicePlaylist.getItem(index),
                            activity.mAudioService.getCurrentItem())) {
                        AudioItem item = activity.mAudioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOf(item.getUrl());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index that isn't valid in the new playlist leaves its current index
                    // unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The player state is carried over whenever the service already had a playlist.
                playlist.setState(activity.mAudioService.getPlayerState());
            }
            // Reached with no service playlist too, so a service without one simply adopts the
            // given playlist.
            activity.mAudioService.setPlaylist(playlist);
            activity.mAudioService.reset();
        }
    }

    /**
     * Sync the shuffle indicator with the given mode.
     *
     * @param playOrder
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            // Any order other than SHUFFLE shows the off icon.
            switch (playOrder) {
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
     * Used by menu and indicator to set playlist mode in the activity's Playlist,
     * the service's Playlist, and SharedPreferences.
     *
     * @param playOrder
     * @param logMessage message to show in a toast (null = no message)
     */
    private void setPlaylistMode(final PlayOrder playOrder, final String logMessage) {
        if (mPlaylist != null) {
            mPlaylist.setPlayOrder(playOrder);
            // Shuffling reorders mPlaylist itself, not only a flag.
            if (playOrder == PlayOrder.SHUFFLE) {
                mPlaylist.shuffle();
            }
        }

        // Also sync the service's playlist, shuffling it only if it isn't the one shuffled above
        Playlist servicePlaylist = null;
        if (mAudioService != null) {
            servicePlaylist = mAudioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE &&
                    (mPlaylist == null || ! servicePlaylist.hasSameOrder(mPlaylist))) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(playOrder);

        // Save the setting
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // Stored as the enum name, which getPlaylistMode turns back with valueOf.
                editor.putString(PREFS_LAST_PLAYLIST_MODE, playOrder.name());
                editor.commit();
            }
        }

        // Menu choices pass null and get no toast; indicator taps pass a message.
        if (logMessage != null && logMessage.length() > 0) {
            showToast(logMessage);
        }
    }

    /**
     * Sync the repeat indicator with the given mode.
     *
     * @param mode
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            // Anything other than ONE_TRACK or ALL_TRACKS shows the off icon.
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Set repeat mode in the service, the activity's Playlist and SharedPreferences.
     *
     * @param repeatMode
     * @param logMessage message to show in a toast (null = no message)
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String logMessage) {
        if (mAudioService != null) {
            // The service and mPlaylist get the mode separately, so a bound service changes at
            // once even when it holds a different playlist.
            mAudioService.setRepeatMode(repeatMode);
        }
        if (mPlaylist != null) {
            mPlaylist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);

        // Save the setting
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREFS_LAST_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (logMessage != null && logMessage.length() > 0) {
            showToast(logMessage);
        }
    }

    /**
     * Pause is shown only when streaming and the service holds this playlist; e.g. streaming
     * another playlist still shows play.
     */
    void updatePlayPauseButtons(boolean streaming) {
        // show pause only while this activity's playlist is playing
        boolean streamIsPlaying = streaming && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (streamIsPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (streamIsPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Call service to start playing track.
     *
     * @param position The position in the list of tracks
     */
    void playTrack(int position) {
        if (mPlaylist != null) {
            mPlaylist.setCurrentIndex(position);
        }
        // getListAdapter() must already be set, which refreshListAdapter does before any row can
        // be tapped.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (mAudioService != null) {
                // The service is given this playlist and reset with autoplay off before the play
                // action starts the chosen index.
                mAudioService.setPlaylist(mPlaylist);
                mAudioService.reset();
                mAudioService.setAutoPlay(false);
                Intent startPlayerIntent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
                startPlayerIntent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", position);
                startService(startPlayerIntent);
                // Clearing the cached title view makes the next updateSeekBar refresh the title
                // from the service.
                mTrackTitleView = null;
                // A first bind lets the connection update the UI; when already bound the seek bar
                // is refreshed now.
                if (! mServiceBound) {
                    mServiceBindRequested = true;
                    bindService(startPlayerIntent, mPlayerConnection, BIND_AUTO_CREATE);
                }
                else {
                    updateSeekBar();
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        if (v != null) {
            int id = v.getId();
            // Play sends mPlaylist's current index, which is -1 when nothing is selected, or 0
            // when there is no playlist, with player type 0.
            if(id == (R.id.play)) {
            if (mAudioService != null) {
                mAudioService.setPlaylist(mPlaylist);
                mAudioService.reset();
                Intent startPlayerIntent = new Intent(mAudioService.getPlayAction(),
                        null, this, mAudioService.getClass());
                int index = 0;
                if (mPlaylist != null) {
                    index = mPlaylist.getCurrentIndex();
                }
                startPlayerIntent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
                startPlayerIntent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                startService(startPlayerIntent);
            }
        }
        else if (id == (R.id.pause)) {
            if (mAudioService != null) {
                startService(new Intent(mAudioService.getPauseAction(),
                     null, this, mAudioService.getClass()));
            }
        }
        else if (id == (R.id.stop)) {
            if (mAudioService != null) {
                startService(new Intent(mAudioService.getStopAction(),
                     null, this, mAudioService.getClass()));
            }
        }
        else if (id == R.id.prev) {
            // When the service holds this playlist it moves tracks itself; otherwise only the
            // local selection moves and the list is redrawn to show it.
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(mAudioService.getPreviousAction(),
                     null, this, mAudioService.getClass()));
            }
            else if (mPlaylist != null) {
                mPlaylist.moveToPrevious();
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(Audio94058.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if(id == (R.id.next)) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(mAudioService.getNextAction(), null, this, mAudioService.getClass()));
            }
            else if (mPlaylist != null) {
                // Moving locally is marked as a manual change, the same as pressing next.
                mPlaylist.advance(TrackChangeReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(Audio94058.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle_box) {
            // Toggles between the two orders; any mode other than SEQUENTIAL turns shuffle off.
            PlayOrder currentMode = getPlaylistMode();
            if (currentMode == PlayOrder.SEQUENTIAL) {
                setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
                setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if(id == R.id.indicator_repeat_box) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the
            // new mode.
            RepeatMode currentMode = getRepeatMode();
            switch (currentMode) {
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
     * Empty or null messages are ignored; the Toast is created once with empty text and then
     * reused.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (mToast == null) {
               mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (mToast != null) {
                mToast.setText(message);
                mToast.show();
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Adds the list offset; a negative result, e.g. a header row with offset 0 and position
        // -1, plays nothing.
        int jump = position + mListOffset;
        if (jump >= 0) {
            playTrack(jump);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore state members from saved instance
        mListState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The saved list scroll state is applied once and cleared, so a later resume doesn't jump
     * back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mListState != null) {
            getListView().onRestoreInstanceState(mListState);
            mListState = null;
        }
        ActivityTracker.onActivityResumed(this);
    }

    /**
     * Marks that a configuration change is retaining this instance; onPause clears the mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }


    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String result = null;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return result;
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, a non-live track, then
     * the phone condition; each failure shows its own toast and nothing is started.
     */
    private void setRingtone(int arrayPosition, int ringtoneType) {
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (mPlaylist != null) {
                AudioItem selectedTrack = null;
                if (mPlaylist.isValidIndex(arrayPosition)) {
                    selectedTrack = mPlaylist.getItem(arrayPosition);
                }
                if (selectedTrack != null) {
                    if (selectedTrack.getSource().isLive()) {
                        String typeName = ringtoneTypeName(ringtoneType);
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, typeName),
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The isPhoneIdle check applies only to ringtones; notification and alarm
                        // sounds skip it.
                        if (isPhoneIdle() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            // start SetRingtoneService to do the work
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", selectedTrack);
                            setRingtoneIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getFolder());
                            setRingtoneIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(setRingtoneIntent);
                        }
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Save the list's current index and offset, and the playlist's state and current track.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        // The first visible child's top is its pixel offset, negative when the row is partly
        // scrolled off; an empty list stores 0.
        View child = getListView().getChildAt(0);
        int offset = (child == null) ? 0 : child.getTop();
        // List position goes into the activity's own preferences, not the PREFS_NAME file used for
        // the modes.
        SharedPreferences settings = getPreferences(0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt(PREFS_LIST_INDEX, index);
                editor.putInt(PREFS_LIST_TOP, offset);
                if (mPlaylist != null) {
                    // Playlist state is stored by enum name along with the current index, which
                    // may be -1.
                    editor.putString(PREFS_LAST_PLAYLIST_STATE, mPlaylist.getState().name());
                    editor.putInt(PREFS_LAST_KNOWN_TRACK, mPlaylist.getCurrentIndex());
                }
                // Commit the edits!
                editor.commit();
            }
        }
    }

    /**
     * Builds an empty keyed playlist with the stored modes, hands it to the manager through
     * setCurrentPlaylist, and sends the four resource array ids so the manager fills and then
     * saves it; progress is shown until the manager reports back.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.action.EXPAND", null,
         getApplicationContext(), Audio94058_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this)
            .withKey("Audio94058/playlist_527128_499528_94058")
            .withSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .withClassName(getClass().getName()).build();

        if (playlist != null) {
            // The playlist is set on the manager before startService, so it is ready when the
            // expand intent is handled.
            Audio94058_PlaylistManager.setCurrentPlaylist(playlist);
            expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                 R.array.Audio94058_track_files);
            expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94058_track_titles);
            expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                 R.array.Audio94058_track_descriptions);
            expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94058_track_types);
            expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", DEFAULT_FILENAME);
            expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);

            showRefreshProgress();
        }
        else {
            // If no playlist could be built the user is told and the current list is redrawn.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Show mPlaylist in the list, restore the saved list position, and on first load
     * start playing if the service is idle or paused on another playlist.
     */
    void refreshListAdapter(ListView l) {
        if (l != null) {
            // The adapter is created once; later calls swap the playlist inside the same adapter.
            if (getListAdapter() == null) {
                PlaylistAdapter listAdapter = new PlaylistAdapter(this, mPlaylist, R.layout.audio_list_row_audio94058);
                setListAdapter(listAdapter);
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(mPlaylist);
                }
            }

            SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                int index = settings.getInt(PREFS_LIST_INDEX, 0);
                int offset = settings.getInt(PREFS_LIST_TOP, 0);
                // Restores the position saved by saveListPosition, e.g. index 12 with top -30 puts
                // row 12 partly scrolled 30 pixels off the top.
                getListView().setSelectionFromTop(index, offset);
            }

            // Auto-play is only decided while the service is bound; if it isn't yet, mFirstLoad
            // stays true for a later call.
            if (mFirstLoad && mPlaylist != null && mAudioService != null) {
                boolean isSameAsCurrent = mPlaylist.isSameAs(mAudioService.getPlaylist());
                // On first load, playback starts at track 0 if the service is idle, or is
                // paused on a different playlist.
                if (mAudioService.isIdle() ||
                        (mAudioService.isPaused() && ! isSameAsCurrent)) {
                    playTrack(0);
                }
                mFirstLoad = false;
            }
        }
    }

    /**
     * Preferences win over the playlist and service; with nothing stored the default is
     * SEQUENTIAL. The later fallbacks run only when no preferences object is returned.
     */
    final PlayOrder getPlaylistMode() {
        // first check Preferences, since this is what is being displayed
        PlayOrder result = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            String modeString = settings.getString(PREFS_LAST_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());
            // valueOf throws IllegalArgumentException for a stored name that isn't a PlayOrder
            // constant.
            result = PlayOrder.valueOf(modeString);
        }
        if (result == null) {
            if (mPlaylist != null) {
                result = mPlaylist.getPlayOrder();
            }
            else if (mAudioService != null) {
                result = mAudioService.getPlayOrder();
            }
            else {
                result = PlayOrder.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Same lookup order as getPlaylistMode, defaulting to OFF; an unknown stored name makes
     * valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        // first check Preferences, since this is what is being displayed
        RepeatMode result = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            String modeString = settings.getString(PREFS_LAST_REPEAT_MODE, RepeatMode.OFF.name());
            result = RepeatMode.valueOf(modeString);
        }
        if (result == null) {
            if (mPlaylist != null) {
                result = mPlaylist.getRepeatMode();
            }
            else if (mAudioService != null) {
                result = mAudioService.getRepeatMode();
            }
            else {
                result = RepeatMode.OFF;
            }
        }
        return result;
    }

    /**
     * Static helpers let other classes drive this activity's indicators and views.
     */
    static void showLoadingIndicator(Audio94058 activity) {
        if (activity.mLoadingIndicator != null) {
            activity.mLoadingIndicator.start();
        }
    }

    /**
     * Puts the seek bar back to 0 and the label to "0:00", looking the seek bar up if needed.
     */
    static void resetSeekBar(Audio94058 activity) {
        if (activity.mSeekBar == null) {
            activity.mSeekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.mSeekBar != null) {
            activity.mSeekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    static void hideLoadingIndicator(Audio94058 activity) {
        // Stopping is skipped until the current-time view has been found, since the same step
        // makes that view visible again.
        if (activity.mLoadingIndicator != null && activity.mTimeCurrentView != null) {
            activity.mLoadingIndicator.stop();
            activity.mTimeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes both indicators from the stored modes.
     */
    static void updateModeIndicators(Audio94058 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    /**
     * Enables seeking only while the service holds this playlist; it sets the bar's maximum to the
     * duration, shows position and total with -1 read as "0:00", and while playing reschedules
     * progressUpdater every PROGRESS_UPDATE_MILLISECS.
     */
    final void updateSeekBar() {

        mSeekBar = (SeekBar) findViewById(R.id.seekbar);

        if (mSeekBar != null) {
            if (mAudioService == null || ! isPlayingCurrentPlaylist()) {
                mSeekBar.setEnabled(false);
            }
            else {
                // only enable seeking while this playlist is in the service
                mSeekBar.setEnabled(true);
                if (mAudioService.hasTrack()) {
                    mSeekBar.setMax(mAudioService.getDuration());
                    if (mTrackTitleView == null) {
                        setTrackTitle(mAudioService.getNowPlayingText());
                    }
                    int currentTime = mAudioService.getCurrentPosition();
                    if (currentTime != -1) {
                        mSeekBar.setProgress(currentTime);
                        setCurrentTime(TimeFormatter.format(currentTime));
                    }
                    else {
                        mSeekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = mAudioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    if (mAudioService.isPlaying()) {
                        // schedule next update of seek bar progress
                        mSeekBar.removeCallbacks(progressUpdater);
                        mSeekBar.postDelayed(progressUpdater, PROGRESS_UPDATE_MILLISECS);
                    }
                }
                else {
                    mSeekBar.setProgress(0);
                }
                // A fresh seek listener is attached on every enabled update.
                mSeekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
                updatePlayPauseButtons(mAudioService.isPlaying());
            }
        }
    }

    /**
     * Stores the text even when there is no title view, so it is still saved across recreation.
     */
    final void setTrackTitle(String trackTitle) {

        mStatusText = trackTitle;
        if (mTrackTitleView == null) {
            mTrackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (mTrackTitleView != null) {
            mTrackTitleView.setText(trackTitle);
        }
    }

    /**
     * True when the service holds the same playlist as mPlaylist, whether or not anything is
     * playing; false when either is null.
     */
    final boolean isPlayingCurrentPlaylist() {
        boolean result = false;
        if (mAudioService != null && mPlaylist != null) {
            result = mPlaylist.isSameAs(mAudioService.getPlaylist());
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Builds "title (artist, album, year)" from the parts present, then adds the URL for items
     * with subtitles; e.g. title "T", artist "A", no album, year "Y" gives "T (A, Y)". Without a
     * title only the URL is used, and the text is wrapped in listening_to.
     */
    private String buildListeningText(AudioItem item) {
        String text = "";
        if (item != null) {
            String station = item.getTitle();
            if (station != null && station.length() > 0) {
                text = station;
                String genre = item.getArtist();
                String subGenre = item.getAlbum();
                String location = item.getYear();
                boolean hasGenre = genre != null && genre.length() > 0;
                boolean hasSubGenre = subGenre != null && subGenre.length() > 0;
                boolean hasLocation = location != null && location.length() > 0;
                if (hasGenre || hasSubGenre || hasLocation) {
                    text += " (";
                    if (hasGenre) {
                        text += genre;
                        if (hasSubGenre) {
                            text += ", " + subGenre;
                        }
                        if (hasLocation) {
                            text += ", " + location;
                        }
                    }
                    else if (hasSubGenre) {
                        text += subGenre;
                        if (hasLocation) {
                            text += ", " + location;
                        }
                    }
                    else if (hasLocation) {
                        text += location;
                    }
                    text += ")";
                }
                if (item.hasSubtitle()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUrl();
                }
            }
            else {
                String uri = item.getUrl();
                if (uri != null && uri.length() > 0) {
                    text = item.getUrl();
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    private void showRefreshProgress() {
        // Starting the progress action before the menu is created is deferred
        // until onCreateOptionsMenu.
        if (mRefreshItem != null) {
            mRefreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            mStartProgressWhenActionReady = false;
        }
        else {
            // Without a menu item the request is remembered for onCreateOptionsMenu.
            mStartProgressWhenActionReady = true;
        }
    }

    /**
     * Also drops any deferred request, so progress asked for before the menu existed won't start
     * later.
     */
    final void hideRefreshProgress() {
        if (mRefreshItem != null) {
            mRefreshItem.setActionView(null);
        }
        mStartProgressWhenActionReady = false;
    }


    /**
     * Sends command to PlaylistManager Service to save the current
     * mPlaylist to a file.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.action.SAVE", null, this, Audio94058_PlaylistManager.class);
        saveIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", DEFAULT_FILENAME);
        // The playlist is handed to the manager before the SAVE intent is sent so the service has
        // it to write.
        Audio94058_PlaylistManager.setCurrentPlaylist(mPlaylist);
        startService(saveIntent);
    }

    /**
     * Binds the audio service once, registers the three receivers that carry service, ringtone and
     * playlist-manager broadcasts, and refreshes the seek bar for the current state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeIndex);

        playerType = PodcastPreferences.getPlayerType(this);

        // Binding is skipped while bound or while an earlier bind is still pending.
        if (! mServiceBound && ! mServiceBindRequested) {
            mServiceBindRequested = true;
            Intent startAudioIntent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
            startAudioIntent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(startAudioIntent, mPlayerConnection, BIND_AUTO_CREATE);
        }
        if (mAudioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            mAudioServiceReceiver = new Audio94058$AudioServiceReceiver(this);
            if (mAudioServiceReceiver != null) {
                registerReceiver(mAudioServiceReceiver, intentFilter);
            }
        }
        if (mSetRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            mSetRingtoneReceiver = new Audio94058$SetRingtoneReceiver(this);
            if (mSetRingtoneReceiver != null) {
                registerReceiver(mSetRingtoneReceiver, intentFilter);
            }
        }
        if (mPlaylistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            mPlaylistReceiver = new Audio94058$PlaylistManagerReceiver(this);
            if (mPlaylistReceiver != null) {
                registerReceiver(mPlaylistReceiver, intentFilter);
            }
        }

        updateSeekBar();
    }

    /**
     * The list position is saved on every pause so refreshListAdapter can restore it.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels
     * metadata work, unbinds the service, unregisters every receiver and drops cached views so
     * onStart can redo all of it.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (mPlaylistIsExpandable && ! Audio94058_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (mMetadataTask != null) {
            mMetadataTask.cancel(true);
            mMetadataTask = null;
        }

        if (mServiceBound) {
            unbindService(mPlayerConnection);
            mServiceBound = false;
            mServiceBindRequested = false;
        }
        if (mAudioServiceReceiver != null) {
            unregisterReceiver(mAudioServiceReceiver);
            mAudioServiceReceiver = null;
        }
        if (mSetRingtoneReceiver != null) {
            unregisterReceiver(mSetRingtoneReceiver);
            mSetRingtoneReceiver = null;
        }
        if (mPlaylistReceiver != null) {
            unregisterReceiver(mPlaylistReceiver);
            mPlaylistReceiver = null;
        }
        // Dropping these views makes the next lookups find fresh ones after a restart.
        mTrackTitleView = null;
        mSeekBar = null;
        hideRefreshProgress();
        ActivityTracker.onActivityStopped(this);
    }


    /**
     * Cancels any track-info task and drops the item, the service reference and the background
     * image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();

        AudioService audioService = mAudioService;

        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        mAudioService = null;

        if (mBackgroundImage != null) {
            mBackgroundImage.setImageDrawable(null);
            mBackgroundImage.setBackgroundDrawable(null);
            mBackgroundImage = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is kept in the field too, not only in the Bundle.
        mListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", mListState);


        // track info dialog
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", mLastHtml);
        outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
        // Scroll position is taken from the dialog only while it is showing; otherwise the key is
        // left out and onCreate reads 0.
        if (mShowingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", mTrackInfoTitle);
        outState.putString("TrackInfoAlbum", mTrackInfoAlbum);
        outState.putString("TrackInfoArtist", mTrackInfoArtist);
        outState.putString("TrackInfoYear", mTrackInfoYear);
        outState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
        outState.putString("TrackInfoDescription", mTrackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", mStartProgressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", mPlaylistIsExpandable);
        outState.putString("StatusText", mStatusText);
    }

    /**
     * The track-info dialog keeps its inflated view in trackInfoView for onPrepareDialog and
     * onSaveInstanceState; the fetching dialog is an indeterminate progress dialog whose cancel
     * listener is given this activity.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {

        Dialog result = null;
        switch(dialogId) {
        case DIALOG_ABOUT: {
            result = AboutDialogHelper.createAboutDialog(this);
            break;
        }
        case DIALOG_TRACK_INFO: {
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            result = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogOkListener4(this))
            .setOnCancelListener(new DialogCancelListener6(this))
            .create();
            break;
        }
        case DIALOG_GETTING_TRACK_INFO: {
            ProgressDialog progressDialog = new ProgressDialog(this);
            result = progressDialog;
            String message = getString(R.string.getting_track_info);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogCancelTaskListener(this));
            break;
        }
        default: {
            result = super.onCreateDialog(dialogId);
        }
        }
        return result;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each section is shown only for a non-empty string, otherwise its heading, divider and
        // text are hidden; a missing title shows a placeholder instead.
        if (id == DIALOG_TRACK_INFO) {
            if (mShowingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
                        titleView.setText(mTrackInfoTitle);
                    }
                    else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(mTrackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(mTrackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(mTrackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(mTrackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (mTrackInfoDescription != null && mTrackInfoDescription.length() > 0) {

                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(mTrackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog has been laid out.
                            scrollView.post(new ScrollRunnable8(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Live items fetch stream metadata only when the URL differs from mLastHtml; other
            // items read tags from an asset or from the stream URL. With no pending item an error
            // runnable is posted instead.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getSource().isLive()) {
                    if (hasChangedHtml(item.getUrl())) {
                        pendingItem = item;
                        TrackLoadListener4 listener = new TrackLoadListener4(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        currentTask = task;
                        task.execute(new String[] { item.getUrl() });
                    }
                    else {
                        // metadata won't have changed, just show current
                        StreamMetadata metadata = StreamMetadata.empty();
                        // An unchanged URL posts empty metadata, so only the item's own title and
                        // description are shown.
                        postTrackInfo(item, metadata);
                    }
                }
                else {
                    pendingItem = item;
                    TrackInfoDialogCallback callback = new TrackInfoDialogCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        currentTask = task;
                        try {
                            String path = item.getUrl();
                            String folder = mPlaylist != null ? mPlaylist.getFolder() : null;
                            String assetPath;
                            // The asset path is prefixed with the playlist folder when there is
                            // one, e.g. folder "f" and path "a.mp3" give "f/a.mp3".
                            if (folder == null || "".equals(folder)) {
                                assetPath = path;
                            }
                            else {
                                assetPath = folder + "/" + path;
                            }
                            AssetFileDescriptor fileDescriptor = getAssets().openFd(assetPath);
                            task.execute(new AssetFileDescriptor[] { fileDescriptor });
                        } catch (IOException e) {
                            e.printStackTrace();
                            currentTask = null;
                            pendingItem = null;
                            if (mHandler != null) {
                                mHandler.post(new TrackInfoFallbackRunnable(this, item));
                            }
                        }
                    }
                    else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        currentTask = task;
                        task.execute(new String[] { item.getUrl() });
                    }
                }
            }
            else if (mHandler != null) {
                mHandler.post(new TrackInfoErrorRunnable12(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the stored modes, so the menu shows the same
        // choice as the indicators.
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu subMenu = shuffleMenuItem.getSubMenu();
            if (subMenu != null) {
                PlayOrder playOrder = getPlaylistMode();
                MenuItem selectedItem = subMenu.findItem(playOrder == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu subMenu = repeatMenuItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int id;
                switch (repeatMode) {
                case OFF:
                    id = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    id = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    id = R.id.repeat_mode_all;
                    break;
                default:
                    id = R.id.repeat_mode_off;
                    break;
                }
                MenuItem selectedItem = subMenu.findItem(id);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, the manager's status decides the reload: an expanded playlist is
     * expanded again, a saved one is loaded with a one-day maximum age, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mPlaylistIsExpandable) {

            ActivityTracker.onActivityRestarted();
            PlaylistStatus status = Audio94058_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                // 86,400,000 = 24h * 60m/h * 60s/m * 1000ms/s
                loadPlaylist(60 * 60 * 24 * 1000);
            }
        }
    }

    /**
     * Asks the manager to load DEFAULT_FILENAME with the given maximum age in milliseconds; the
     * result arrives through mPlaylistReceiver.
     */
    private void loadPlaylist(long maxPlaylistAgeMillis) {
        Intent loadIntent = new Intent("com.CyleRia.OumKalthoum.Audio94058.PlaylistManager.action.LOAD", null, this, Audio94058_PlaylistManager.class);
        loadIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", DEFAULT_FILENAME);
        loadIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAgeMillis);
        startService(loadIntent);
    }

    /**
     * Returns true unless the device reports that it has no telephony.
     */
    private boolean isPhoneIdle() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean result = true;
        if (tm != null) {
            result = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return result;
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = mAudioService;
    }

    /**
     * Group ids for the context menu; the item id carries the row position and the group carries
     * the action.
     */
    private static final int MENU_GROUP_SET_RINGTONE = 1;
    private static final int MENU_GROUP_SET_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_SET_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD_ONLY = 12;
    private static final int MENU_GROUP_DELETE_METADATA_AND_TRACK = 13;
    private static final int MENU_GROUP_DELETE = 14;
    private static final int MENU_GROUP_DOWNLOAD = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_SET_CURRENT_TRACK = 18;
    private static final int MENU_GROUP_DELETE_TRACK = 19;

    /**
     * Ids passed to showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Milliseconds between automatic updates of the seek bar.
     */
    private static final int PROGRESS_UPDATE_MILLISECS = 1000;
    /**
     * File name given to the playlist manager for load, save and expand.
     */
    private static final String DEFAULT_FILENAME = "Audio94058_playlist.json";
    /**
     * Preferences file holding the shuffle and repeat modes; list position and playlist state go
     * into the activity's own preferences instead.
     */
    private static final String PREFS_NAME = "com.CyleRia.OumKalthoum.AudioActivity";
    private static final String PREFS_LAST_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Written by saveListPosition with the playlist state's enum name.
     */
    private static final String PREFS_LAST_PLAYLIST_STATE = "playerState";
    private static final String PREFS_LIST_INDEX = "listIndex";
    private static final String PREFS_LIST_TOP = "listTop";
    private static final String PREFS_LAST_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREFS_LAST_KNOWN_TRACK = "currentTrack";
}
