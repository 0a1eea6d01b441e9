/*
 * Drives a list screen for one playlist of audio tracks and controls playback through a bound
 * AudioService. onCreate either builds the playlist straight from resource arrays and binds the
 * list adapter, or asks Audio95503_PlaylistManager to load a saved JSON copy, whose results come
 * back as broadcasts to playlistReceiver. onStart binds the service and registers three receivers,
 * and onStop saves an expandable playlist, unbinds and unregisters them, so the two must stay
 * paired. Play order and repeat mode live in a named shared preferences file and are pushed to
 * both the local and the service playlist. Track info goes through progress dialog 3, which starts
 * a background lookup, and then dialog 2, which shows the fields gathered in the trackInfo
 * strings.
 */
package com.CyleRia.OumKalthoum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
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
 * The activity is its own click listener, so every control button registered in onCreate lands in
 * onClick and is told apart there by view id.
 */
public class Audio95503 extends SherlockListActivity implements View.OnClickListener {
    private static boolean autoPlayEnabled = true;
    /**
     * Being static, one helper is shared by every instance of this activity. onCreate asks it
     * whether the action bar shows home-as-up for the "list" screen.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    /**
     * Package-visible and resolved once in onCreate. It is then reused for the action bar theme in
     * onStart and for the theme name in the share text fallbacks.
     */
    int themeId = -1;
    /**
     * Starts as STREAM and is replaced on every onStart by the value read from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created lazily by showToast and then reused for every later message.
     */
    private Toast toast = null;
    /**
     * Holds the display rotation taken at the end of onCreate, or stays -1 when the window manager
     * gives no display.
     */
    private int rotation = -1;
    /**
     * Package-visible. onStop clears it after unbinding, and playTrack reads it to choose between
     * binding and refreshing the controls directly.
     */
    boolean bound = false;
    /**
     * Set just before each bindService call and cleared with bound in onStop, so onStart does not
     * bind twice while a connection is still pending.
     */
    private boolean bindRequested = false;
    /**
     * Each of these flags both hides its entry in onCreateContextMenu and skips its action in
     * onContextItemSelected. They all start true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Controls the share item of the options menu rather than a context menu entry. When false,
     * onCreateOptionsMenu removes R.id.share.
     */
    private boolean shareMenuEnabled = true;
    /**
     * Re-fetched on each refreshControls and nulled in onStop, so a stale view from before a
     * restart is never written to.
     */
    SeekBar seekBar;
    /**
     * True only for an instance created without saved state. bindListAdapter clears it after its
     * one auto-play decision.
     */
    boolean firstResume;
    /**
     * The item whose info lookup is in progress. It is saved as "GettingTrackInfo" and cleared
     * once results are posted, on a failed asset open and in onDestroy.
     */
    AudioItem trackInfoItem;
    /**
     * Gates the field filling in onPrepareDialog for dialog 2 and the scroll capture in
     * onSaveInstanceState. It survives recreation through "ShowingTrackInfo".
     */
    boolean showingTrackInfo;
    /**
     * The URI of the last live metadata lookup, compared in hasNewHtml. Being volatile, a write
     * from any thread is visible to the reads on the UI thread.
     */
    volatile String lastHtml;
    /**
     * Text shown by track info dialog 2. Each field is written into the saved state and read back
     * in onCreate, so the dialog can be rebuilt after rotation.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Scroll offset of the track info view. It is captured in onSaveInstanceState only while the
     * dialog is showing, and defaults to 0 on restore.
     */
    int trackInfoScrollY;
    /**
     * Mirrors the text last passed to setTrackTitle, so the now-playing line can be restored from
     * saved state.
     */
    String statusText;
    /**
     * When null, the download and delete actions in onContextItemSelected fall back to starting
     * AudioCacheService with an intent, and isCached reports false.
     */
    AudioCacheService cacheService;
    /**
     * retainingConfig is set by onRetainNonConfigurationInstance and cleared by onPause.
     * playlistExpandable decides whether onRestart reloads and onStop saves the playlist.
     */
    private boolean retainingConfig, playlistExpandable;
    /**
     * Added to every adapter position to get a playlist index, in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and then dropped.
     */
    private Parcelable listState;
    /**
     * Looked up lazily by setTimeCurrent. startProgressTicker does nothing while it is still null.
     */
    TextView timeCurrent;
    /**
     * Nulling this field is the signal for refreshControls and playTrack to reload the now-playing
     * text from the service.
     */
    private TextView trackTitle, timeTotal;
    private ImageView backgroundImage;
    private View trackInfoView;
    /**
     * Kept only when needRefreshAction is true. showProgressAction swaps its action view for a
     * spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * progressWhenReady records a spinner request made before the menu existed. needRefreshAction
     * decides whether the refresh item is kept at all. Both are saved across recreation.
     */
    private boolean progressWhenReady, needRefreshAction;
    /**
     * The three receivers exist only between onStart and onStop, and each is built with this
     * activity as its owner.
     */
    private Audio95503$AudioServiceReceiver playerReceiver;
    private Audio95503$SetRingtoneReceiver ringtoneReceiver;
    private Audio95503$PlaylistManagerReceiver playlistReceiver;
    private ImageButton playButton, pauseButton;
    /**
     * The playlist shown in the list. It may still be null while the manager is loading, so almost
     * every method checks it first.
     */
    Playlist playlist;
    boolean playerReady;
    boolean updatePending = false;
    /**
     * Built with the no-argument constructor while the activity is constructed, so posted
     * runnables run on the main looper.
     */
    private final Handler handler = new Handler();
    /**
     * Null until the service connection reports, and set back to null in onDestroy. Every call
     * through it is guarded.
     */
    AudioService playerService;
    PendingLoader loadTask;
    /**
     * The running info lookup, if any. onDestroy cancels it with interruption allowed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Cancelled and dropped in onStop so that no result arrives after the activity stops.
     */
    private CacheSyncTaskAlt2 playerMetaLoader;

    /**
     * Sets up the views, restores saved fields, and then either builds the playlist synchronously
     * or leaves it to the playlist manager.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first. Every findViewById below, including the stub lookup,
        // depends on it.
        setContentView(R.layout.audio_list);

        // The control bar is inflated from a stub when the layout provides one. Inflated id -1
        // keeps the inflated view's own id.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if(stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View v = stub.inflate();
            if(v == null) {
                // Make View stub disappear if not used.
                stub.setVisibility(View.GONE);
            }
            else {
                // Only the title inside the inflated control bar gets the grey colour. A layout
                // without that view is silently left alone.
                TextView tv = (TextView)v.findViewById(R.id.track_title);
                if(tv != null) {
                    try {
                        // A parse failure leaves the default color. It is not an error.
                        tv.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch(IllegalArgumentException e) {
                        // Do nothing (leave the text color default)
                    }
                }
            }
        }

        // Buttons are looked up only once, and are looked up again lazily in
        // updatePlayPauseButtons if still null.
        if(playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null) playButton.setOnClickListener(this);
        if(pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null) pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if(prevButton != null) prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if(nextButton != null) nextButton.setOnClickListener(this);
        // The boxes around the shuffle and repeat indicators are the tap targets. The images
        // inside them are swapped by updateShuffleIndicator and updateRepeatIndicator.
        View tappable = findViewById(R.id.indicator_shuffle_box);
        if(tappable != null) {
            tappable.setOnClickListener(this);
        }
        tappable = findViewById(R.id.indicator_repeat_box);
        if(tappable != null) {
            tappable.setOnClickListener(this);
        }

        // themeId -1 means "not yet resolved". The theme is looked up only the first time.
        if(themeId == -1) {
            themeId = ActionBarHelper.themeIndexFor(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            // The second argument is passed as false, and the third comes from the shared helper's
            // answer for the "list" screen.
            ActionBarHelper.configureActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
        }
        // Registering the list means a long press on a row calls onCreateContextMenu with the
        // row's adapter position.
        ListView listView = getListView();
        registerForContextMenu(listView);
        // Set when saved state shows a track info lookup was pending, which forces the playlist
        // reload below to ignore file age.
        boolean restoredShowingDialog = false;
        String filename;
        // The background drawable is loaded only when the layout has the view. onDestroy releases
        // it again.
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95503_background_image);
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The saved keys here match those written in onSaveInstanceState. Renaming one side
            // loses the value across recreation.
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastHtml;
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if(trackInfoItem != null) {
                // A pending track info item means the progress dialog was up, so the playlist
                // reload below skips its age check.
                restoredShowingDialog = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            // A missing key gives 0, which is the top of the info view.
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // setTrackTitle writes statusText again as well as the view, so the restored value is
            // kept consistent.
            if(statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // firstResume is true only on a fresh start. bindListAdapter uses it to decide once
        // whether to auto-play.
        firstResume = savedInstanceState == null;
        // The manager is not loading or expanding. An expandable playlist is loaded from its JSON
        // file; otherwise it is built directly from the resource arrays.
        if(!Audio95503_PlaylistManager.isLoadingOrExpanding(this)) {
            // Whether the playlist is expandable is judged from the track type and file arrays
            // alone.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio95503_track_types, R.array.Audio95503_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;
                boolean checkDate = !showingTrackInfo && !restoredShowingDialog;
                // 86400000 ms is 24 hours. A max age of 0 is passed instead while track info is
                // being restored.
                loadPlaylist(checkDate ? 86400000L : 0L);
            }
            else {
                // This key names the playlist and is the same one expandPlaylist uses, so both
                // paths build playlists under one identity.
                filename = "Audio95503/playlist_527128_499528_95503";
                // The builder reads play order and repeat mode from preferences, so a fresh
                // playlist starts with the user's last choices.
                playlist = new PlaylistExpander(this)
                        .withKey(filename)
                        .fromResources(this, R.array.Audio95503_track_files,
                                 R.array.Audio95503_track_titles,
                                 R.array.Audio95503_track_descriptions,
                                 R.array.Audio95503_track_types)
                        .withSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        // Playlist name is taken from this class
                        .withClassName(getClass().getName())
                        .build();
                // Only this branch binds the adapter here, because only here the playlist exists
                // by the end of onCreate.
                bindListAdapter(listView);
            }
        }
        else {
            // The manager is still loading or expanding; leave it alone.
            if(savedInstanceState == null) {
                // needRefreshAction and playlistExpandable get the same value. The assignment runs
                // only on a fresh start, because saved state restores both flags.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio95503_track_types, R.array.Audio95503_track_files);
            }
            // If the manager is expanding, the refresh action shows progress. It is deferred
            // until the menu exists.
            if(Audio95503_PlaylistManager.isExpanding(this))
                showProgressAction();
        }
        // Routes the hardware volume keys to the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The tracker receives the content layout with every lifecycle call made here. It is
        // notified on create, start, resume, pause, stop, restart, back and destroy.
        ActivityTracker.onActivityCreated(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper.applyTheme(this);
        // Remember the current display rotation
        Display display = ((WindowManager)getSystemService(
                            Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The rotation stays -1 when no display is available.
        if(display != null)
            rotation = display.getRotation();
    }

    /**
     * Builds "title (creator, album, label)" with empty parts left out, plus the URI when the
     * track asks for it. For example, title "T" with album "A" only gives "T (A)". With no title,
     * the URI is used alone, or "" if it is empty too.
     */
    private String describeTrack(AudioItem track) {
        String message = "";
        if(track != null) {
            message = track.getTitle();
            if(message == null || message.length() <= 0) {
                // Fall back to the track's URI
                message = track.getUrl();
                if(message != null && message.length() > 0)
                    message = track.getUrl();
                else message = "";
            }
            else {
                // The year field fills the third slot of the parenthesised text.
                String creator = track.getArtist();
                String album = track.getAlbum();
                String label = track.getYear();
                // Each part counts only when non-null and non-empty, so an empty album adds
                // neither text nor a comma.
                boolean hasCreator = creator != null && creator.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasLabel = label != null && label.length() > 0;
                // Example: creator "C" and label "L" with no album give "title (C, L)". A single
                // part gives "title (C)".
                if(hasCreator || hasAlbum || hasLabel) {
                    message += " (";
                    if(hasCreator) {
                        message += creator;
                        if(hasAlbum)
                            message += ", " + album;
                        if(hasLabel)
                            message += ", " + label;
                    }
                    else if(hasAlbum) {
                        message += album;
                        if(hasLabel)
                            message += ", " + label;
                    }
                    else if(hasLabel)
                        message += label;
                    message += ")";
                }
                // A track with a subtitle gets its URI appended after one space, so the shared
                // text points at the source.
                if(track.hasSubtitle()) {
                    if(message.length() > 0) {
                        message += " ";
                    }
                    message += track.getUrl();
                }
            }
        }
        // The text always goes through the listening_to format, even when empty. Callers that
        // check for an empty message therefore see the formatted string.
        return getString(R.string.listening_to, message);
    }

    /**
     * Checks run in order: mounted storage, a playlist, a valid index, a track that is not live,
     * and telephony for the ringtone type. Only when all pass is SetRingtoneService started.
     */
    private void setAsRingtone(int trackIndex, int type) {
        String state = Environment.getExternalStorageState();
        // The ringtone service needs mounted external storage. Each failure path shows its own
        // toast instead of starting the service.
        if(Environment.MEDIA_MOUNTED.equals(state)) {
            if(playlist != null) {
                AudioItem track = null;
                // An invalid index leaves track null, so the "could not get selected item" toast
                // is shown instead of calling getItem.
                if(playlist.isValidIndex(trackIndex)) {
                    track = playlist.getItem(trackIndex);
                }
                if(track != null) {
                    // Live streams cannot become ringtones, and the ringtone type also needs
                    // telephony. Notification and alarm sounds do not.
                    if(track.getSource().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                                       Toast.LENGTH_LONG).show();
                    }
                    else if(!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The service gets the track, the playlist folder and the RingtoneManager
                        // type as extras. It answers with the RINGTONE_SET or ERROR broadcast that
                        // onStart registers for.
                        Intent message = new Intent(this, SetRingtoneService.class);
                        message.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", track);
                        String folder = playlist.getFolder();
                        message.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", folder);
                        message.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(message);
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
            // ringtoneTypeName throws for types other than the three RingtoneManager constants, so
            // callers must pass one of those.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * maxAgeMillis tells the manager how old a saved file may be before it is ignored. The result
     * arrives as a broadcast caught by playlistReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // An explicit component intent with the LOAD action. The manager reads the filename and
        // the age limit from its extras.
        final Intent msg = new Intent("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.action.LOAD",
                                      null, this, Audio95503_PlaylistManager.class);
        // The same file name is used by savePlaylist and expandPlaylist, so load, save and expand
        // all work on one JSON file.
        String filename = "Audio95503_playlist.json";
        msg.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        msg.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(msg);
    }

    /**
     * Attaches the current playlist to the list, restores the saved scroll position, and on a
     * fresh start may begin playback.
     */
    void bindListAdapter(ListView listView) {
        if(listView != null) {
            // The adapter is created once. Later calls only swap its playlist, so the list view
            // keeps its adapter.
            if(getListAdapter() == null) {
                setListAdapter(
                        new PlaylistAdapter(this, playlist,
                                R.layout.audio_list_row_audio95503));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Mode 0 is the activity-private preferences file, the same one saveListPosition
            // writes.
            SharedPreferences prefs = getPreferences(0);
            if(prefs != null) {
                final int oldIndex = prefs.getInt("listIndex", 0);
                final int oldTop = prefs.getInt("listTop", 0);
                // This restores the row and pixel offset stored by saveListPosition. Both default
                // to 0, which means the top of the list.
                getListView().setSelectionFromTop(oldIndex, oldTop);
            }
            // Auto-play is decided only once per fresh start, and only when the service is already
            // bound. The service may ask for the first track, or auto-play may be on while it is
            // playing another playlist.
            if(firstResume && playlist != null && playerService != null) {
                // Compared before deciding, so auto-play does not restart this playlist while the
                // service is already idle on it.
                final boolean playlistActive = playlist.isSameAs(playerService.getPlaylist());
                if(playerService.isPreparing() ||
                        (playerService.isIdle() && !playlistActive)) {
                    // Start first track or auto-play is on and this playlist is not playing.
                    playTrack(0);
                }
                firstResume = false;
            }
        }
    }

    // Fills the track info fields from the stream metadata
    void applyStreamMetadata(AudioItem track, StreamMetadata metadata) {
        // Both null and the shared empty instance mean "no stream data".
        if(metadata != null && metadata != StreamMetadata.empty()) {
            // The platform line separator is used between the lines of the metadata text, and
            // twice before the song title to leave a blank line.
            String newline = System.getProperty("line.separator");
            if(metadata.getSongTitle().length() > 0) {
                // The song title goes below the track title, separated by one blank line.
                trackInfoTitle = track.getTitle() + newline + newline + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = track.getTitle();
            }
            // Five lines result: online or offline (any non-zero status counts as online), current
            // and unique listeners, peak listeners, maximum listeners, then bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        }
        else {
            trackInfoTitle = track.getTitle();
            trackInfoShoutcast = "";
        }
        // Stream tracks have no artist, album or year, so these are cleared. Stale values from a
        // previous track would otherwise show in the dialog.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // The description is taken from the track in both branches, so it shows whether or not
        // stream data arrived.
        trackInfoDescription = track.getDescription();
    }

    /**
     * Called when a lookup finishes. The dialog update is posted to the main looper rather than
     * run inside the caller.
     */
    void showTrackMetadata(AudioItem info, StreamMetadata metadata) {
        // The task fields are cleared before posting, so a recreated activity does not restart the
        // lookup.
        trackInfoTask = null;
        trackInfoItem = null;
        if(handler != null) {
            // TrackLoadRunnable receives this activity, the item and the metadata, which may be
            // the shared empty instance.
            Runnable track = new TrackLoadRunnable(this, info, metadata);
            handler.post(track);
        }
    }

    /**
     * Picks the shuffle image. Only SHUFFLE shows it as on; SEQUENTIAL and any other order show it
     * off.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if(shuffleIndicator != null) {
            switch(mode) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIndicator.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleIndicator.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the order to the local playlist, then to the service playlist, then updates the
     * indicator, stores the choice, and finally shows the message if one was given.
     */
    private void setPlaylistMode(PlayOrder mode, String message) {
        if(playlist != null) {
            playlist.setPlayOrder(mode);
            // Shuffling the activity's playlist makes a new order.
            if(mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The service may hold another playlist object, so it is updated separately even when this
        // activity's playlist is null.
        Playlist servicePlaylist = playerService != null ? playerService.getPlaylist() : null;
        if(servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            // The service playlist is reshuffled only when it is not already in the same shuffle
            // as this playlist. That keeps the two orders in step.
            if (mode == PlayOrder.SHUFFLE && (playlist == null
                                              || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // The mode is stored by enum name. getPlaylistMode reads it back with valueOf.
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if(prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if(ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a following getPlaylistMode sees the new value.
                ed.commit();
            }
        }
        if(message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Maps each repeat mode to its indicator image. An unmatched mode falls back to the off image.
     */
    private void updateRepeatIndicator(RepeatMode repeat) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if(repeatIndicator != null) {
            switch(repeat) {
            case OFF:
                repeatIndicator.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatIndicator.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * The repeat mode is applied to both the service and the local playlist, so whichever one
     * drives playback agrees.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Unlike play order, repeat mode goes to the service itself rather than to the service's
        // playlist.
        if(playerService != null)
            playerService.setRepeatMode(mode);
        if(playlist != null)
            playlist.setRepeatMode(mode);
        updateRepeatIndicator(mode);
        // Stored under REPEAT_MODE in the same named file that getRepeatMode reads.
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if(prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if(ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }
        if(message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Play and pause are shown as opposites: one is VISIBLE while the other is GONE.
     */
    void updatePlayPauseButtons(boolean mediaIsPlaying) {
        // The pause button shows only when the service is playing this activity's playlist.
        // Playback of another playlist shows play.
        mediaIsPlaying = mediaIsPlaying && isPlayingPlaylist();
        // Looked up again here in case onCreate found no button, for example before the control
        // stub was inflated.
        if(playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null) {
            if(mediaIsPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if(pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null) {
            if(mediaIsPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    // True if a cached copy of the given URI exists on disk
    boolean isCached(String uri) {
        // False when there is no cache service or the URI is null or empty, so no path is ever
        // built from an empty URI.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    boolean hasNewHtml(String html) {
        // Null is never "new", so a null key never starts a fetch.
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Sends a play request for the given index and makes sure the service is bound so the controls
     * can follow it.
     */
    void playTrack(int trackIndex) {
        if(playlist != null) {
            // The index is set on the playlist before it is handed to the service, so the service
            // starts from it.
            playlist.setCurrentIndex(trackIndex);
        }
        // The track is read through the list adapter, so an adapter must be set before this call.
        AudioItem track = (AudioItem)getListAdapter().getItem(trackIndex);
        if(track != null) {
            if(playerService != null) {
                // The service gets this activity's playlist first, so the track index in the
                // intent refers to it.
                playerService.setPlaylist(playlist);
                playerService.reset();
                // Auto-resume is turned off because this is an explicit user choice of track.
                playerService.setAutoPlay(false);
                // The play action string comes from the service itself, and the intent targets the
                // service's own class.
                Intent msg = new Intent(playerService.getPlayAction(), null, this,
                                        playerService.getClass());
                msg.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", trackIndex);
                startService(msg);
                // Clearing trackTitle makes refreshControls reload the now-playing text.
                trackTitle = null;
                // If the service is not yet bound, binding is requested. Otherwise the controls
                // are refreshed straight away.
                if(!bound) {
                    bindRequested = true;
                    // The play intent doubles as the bind intent. BIND_AUTO_CREATE creates the
                    // service if it is not running.
                    bindService(msg, playerConnection,
                                Service.BIND_AUTO_CREATE);
                }
                else
                    refreshControls();
            }
        }
    }

    // Hands a loaded playlist to the player service, keeping the current track
    void syncServicePlaylist(Playlist loaded) {
        // This hands a freshly loaded playlist to the service while keeping the track the service
        // is on.
        if(playerService != null && loaded != null) {
            Playlist current = playerService.getPlaylist();
            if(current != null) {
                // When the service already holds the activity's playlist, index mapping is skipped
                // and only the playback state is carried over.
                if(!current.isEqualTo(playlist)) {
                    // A service playlist unrelated to the loaded one is left alone. Nothing is
                    // replaced.
                    if(!current.isSameAs(loaded)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The service's index is trusted only if it still points at the item being
                    // played. Otherwise the item is searched for, first by identity and then by
                    // URI.
                    if(index == -1 || !AudioItem.isSameTrack(current.getItem(index), playerService.getCurrentItem())) {
                        AudioItem track = playerService.getCurrentItem();
                        if(track != null) {
                            index = loaded.indexOf(track);
                            if(index == -1) {
                                index = loaded.indexOf(track.getUrl());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index that is not found (-1) leaves the loaded playlist's own current
                    // index.
                    if(loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // The playback state is copied so the new playlist shows playing or paused the
                // same way.
                loaded.setState(playerService.getPlayerState());
            }
            // Setting and resetting run whenever both service and loaded playlist exist, including
            // when the service held no playlist before.
            playerService.setPlaylist(loaded);
            playerService.reset();
        }
    }

    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            // A single Toast is reused, so a rapid series of messages replaces the text instead of
            // stacking toasts.
            if(toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if(toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Lazily finds the total-time view. Nothing happens if the layout has none.
     */
    private void setTimeTotal(String time) {
        if(timeTotal == null) {
            timeTotal = (TextView)findViewById(R.id.time_total);
        }
        if(timeTotal != null) {
            timeTotal.setText(time);
        }
    }

    /**
     * Only the three RingtoneManager types are accepted. Any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String message = null;
        switch(type) {
        case RingtoneManager.TYPE_RINGTONE:
            message = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            message = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            message = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: "+type);
        }
        return message;
    }

    /**
     * Same lazy lookup as setTimeTotal, but timeCurrent is package-visible, so other classes can
     * read the view once it is found.
     */
    final void setTimeCurrent(String time) {
        if(timeCurrent == null) {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if(timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }

    /**
     * Builds an empty playlist shell with the same key and modes as onCreate. The manager fills it
     * from the resource array ids passed as extras and saves it to the JSON file.
     */
    final void expandPlaylist() {
        // The expanded playlist is handed to the manager statically before the intent starts. The
        // manager expands it in the background and saves it afterwards.
        final Intent msg = new Intent("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.action.EXPAND",
                                      null, getApplicationContext(),
                                      Audio95503_PlaylistManager.class);
        String filename = "Audio95503/playlist_527128_499528_95503";
        // No fromResources call here. The resource arrays reach the manager as extras instead.
        Playlist pl = new PlaylistExpander(this)
                .withKey(filename)
                .withSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                // Playlist name is taken from this class
                .withClassName(getClass().getName())
                .build();
        if(pl != null) {
            Audio95503_PlaylistManager.setCurrentPlaylist(pl);
            msg.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                         R.array.Audio95503_track_files);
            msg.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                         R.array.Audio95503_track_titles);
            msg.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                         R.array.Audio95503_track_descriptions);
            msg.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                         R.array.Audio95503_track_types);
            String cname = "Audio95503_playlist.json";
            msg.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", cname);
            // Asks the manager to write the JSON file once expansion finishes, so a later
            // loadPlaylist can read it.
            msg.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(msg);
            // The spinner stays until hideProgressAction is called, or until onStop clears it.
            showProgressAction();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // Without an expander result, the adapter is rebound so that the list still reflects
            // the current playlist.
            bindListAdapter(getListView());
        }
    }

    final void setTrackTitle(String message) {
        // statusText is saved with the instance state and reapplied in onCreate.
        statusText = message;
        if(trackTitle == null) {
            trackTitle = (TextView)findViewById(R.id.track_title);
        }
        if(trackTitle != null) trackTitle.setText(message);
    }

    /**
     * Reads the stored repeat mode. A stored name that is not a constant throws from valueOf
     * rather than falling back.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if(prefs != null) {
            String modeString = prefs.getString(
                                    "REPEAT_MODE",
                                    RepeatMode.OFF.name());
            // valueOf throws IllegalArgumentException for a stored name that matches no constant.
            // A missing key defaults to OFF.
            mode = RepeatMode.valueOf(modeString);
        }
        // The fallbacks run only when preferences were unavailable.
        if(mode == null) {
            if(playlist != null) mode = playlist.getRepeatMode();
            else if(playerService != null)
                mode = playerService.getRepeatMode();
            else mode = RepeatMode.OFF;
        }
        return mode;
    }

    /**
     * Reads the stored play order with the same rules as getRepeatMode, using the PLAYLIST_MODE
     * key and SEQUENTIAL as default.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if(prefs != null) {
            String modeString = prefs.getString(
                                    "PLAYLIST_MODE",
                                    PlayOrder.SEQUENTIAL.name());
            // valueOf throws for an unknown stored name. A missing key defaults to SEQUENTIAL.
            mode = PlayOrder.valueOf(modeString);
        }
        if(mode == null) {
            if(playlist != null) mode = playlist.getPlayOrder();
            else if(playerService != null)
                mode = playerService.getPlayOrder();
            else mode = PlayOrder.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Writes the scroll position used by bindListAdapter, plus the playlist state and current
     * index when a playlist exists.
     */
    private void saveListPosition() {
        // The first visible row and its top offset in pixels are stored, since the offset is 0
        // when no row is laid out.
        final int oldIndex = getListView().getFirstVisiblePosition();
        View cell = getListView().getChildAt(0);
        final int oldTop = cell == null ? 0 : cell.getTop();
        SharedPreferences prefs = getPreferences(0);
        if(prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if(ed != null) {
                ed.putInt("listIndex", oldIndex);
                ed.putInt("listTop", oldTop);
                if(playlist != null) {
                    // The playback state and current index are stored with the scroll position in
                    // the same commit.
                    ed.putString("playerState", playlist.getState().name());
                    // The current index may be -1 when the playlist has no current track, and it
                    // is stored as is.
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        // True only when this activity's playlist is the one the service holds.
        return playerService != null && playlist != null &&
               playlist.isSameAs(playerService.getPlaylist());
    }

    private boolean hasTelephony() {
        final TelephonyManager tm = (TelephonyManager)getSystemService(
                                        Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony, so only an explicit
        // PHONE_TYPE_NONE disables ringtone setting.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds an ACTION_SEND text intent describing what is playing, used by the share provider and
     * by the share menu item.
     */
    private Intent buildShareIntent() {
        String message = "";
        // The service's now-playing text is preferred. Otherwise the share text falls back to the
        // playlist's current item, and finally to the app title.
        if(playerService != null && playerService.hasTrack()) {
            String title = playerService.getNowPlayingText();
            if(title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, title);
            }
            AudioItem track = playerService.getCurrentItem();
            // As in describeTrack, a subtitle track adds its URI after a space, even when no title
            // text was found.
            if(track != null && track.hasSubtitle()) {
                if(message.length() > 0) {
                    message += " ";
                }
                message += track.getUrl();
            }
        }
        else if(playlist != null && playlist.getCurrentIndex() != -1) {
            message = describeTrack(playlist.getCurrentItem());
        }
        // Example: a service with no track and a playlist with index -1 leave message empty, so
        // the text becomes listening_to with the theme name.
        if(message.length() == 0) {
            message = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeId));
        }
        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.setType("text/plain");
        msg.putExtra(Intent.EXTRA_TEXT, message);
        return msg;
    }

    private void showProgressAction() {
        // Before the menu exists, the request is remembered in progressWhenReady and applied in
        // onCreateOptionsMenu.
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else progressWhenReady = true;
    }

    // Starts the progress ticker and shows the current time
    void startProgressTicker() {
        // The ticker starts only once timeCurrent has been found, because the ticker and the time
        // view are shown together.
        if(progressTicker != null && timeCurrent != null) {
            progressTicker.start();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    // Moves the seek bar and current time back to zero
    void resetProgress() {
        if(seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if(seekBar != null) {
            seekBar.setProgress(0);
        }
        // The time text is reset even when there is no seek bar in the layout.
        setTimeCurrent("0:00");
    }

    /**
     * Removes the spinner and also cancels any deferred spinner request, so onCreateOptionsMenu
     * will not show it later.
     */
    final void hideProgressAction() {
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Syncs the seek bar, time labels, title and buttons with the service. Controls are enabled
     * only while the service holds this activity's playlist.
     */
    final void refreshControls() {
        // The seek bar is looked up again each time because onStop drops the reference.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null) {
            // isPlayingPlaylist already requires a service, so the first test only short-circuits
            // the call.
            if(playerService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if(playerService.hasTrack()) {
                    int duration = playerService.getDuration();
                    // The maximum is the track duration, so seek bar progress is a position in the
                    // same units.
                    seekBar.setMax(duration);
                    if(trackTitle == null) {
                        String title = playerService.getNowPlayingText();
                        setTrackTitle(title);
                    }
                    int position = playerService.getCurrentPosition();
                    // -1 means the position is unknown. The display then shows 0:00.
                    if(position != -1) {
                        seekBar.setProgress(position);
                        String message = TimeFormatter.format(position);
                        setTimeCurrent(message);
                    }
                    else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    // The duration is read again for the label. -1 shows as 0:00.
                    duration = playerService.getDuration();
                    if(duration != -1) {
                        String message = TimeFormatter.format(duration);
                        setTimeTotal(message);
                    }
                    else setTimeTotal("0:00");
                    if(playerService.isPlaying()) {
                        // Updates continue one second later only while playing, so a paused track
                        // does not keep posting.
                        seekBar.removeCallbacks(progressUpdater);
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each refresh, replacing the previous one. It is
                // attached whether or not a track is loaded.
                seekBar.setOnSeekBarChangeListener(
                            new SeekBarListener6(this));
                // Buttons follow the service's playing state, and updatePlayPauseButtons narrows
                // that to this playlist.
                updatePlayPauseButtons(playerService.isPlaying());
            }
            else {
                // Disable widgets if player not being used
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands the current playlist to the manager and asks it to write the JSON file. A null
     * playlist is handed over as is.
     */
    final void savePlaylist() {
        final Intent msg = new Intent("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.action.SAVE",
                                      null, this,
                                      Audio95503_PlaylistManager.class);
        String filename = "Audio95503_playlist.json";
        msg.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        // The playlist is handed to the manager statically before the save intent, so the service
        // saves this exact instance.
        Audio95503_PlaylistManager.setCurrentPlaylist(playlist);
        startService(msg);
    }

    // Stops the progress ticker
    void stopProgressTicker() {
        // Stops the ticker without touching the time view, which keeps its last text.
        if(progressTicker != null) {
            progressTicker.stop();
        }
    }

    // Brings the shuffle and repeat indicators in line with the stored modes
    void updateIndicators() {
        // Both indicators are taken from stored preferences, not from the playlist objects.
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super, while the activity is still in front.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if(view != null) {
            final int id = view.getId();
            if(id == R.id.play) {
                // Play always goes through the service. Before the start intent, the service is
                // given this playlist and reset.
                if(playerService != null) {
                    playerService.setPlaylist(playlist);
                    playerService.reset();
                    Intent msg = new Intent(playerService.getPlayAction(), null, this,
                                            playerService.getClass());
                    // A null playlist falls back to index 0.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    msg.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", trackIndex);
                    // Player type 0 is passed, the same value onStart sends when binding.
                    msg.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(msg);
                }
            }
            else if(id == R.id.pause) {
                if(playerService != null) {
                    // Pause and stop send the service's own action strings. The service decides
                    // what to do if nothing is playing.
                    Intent msg = new Intent(playerService.getPauseAction(),
                                        null, this, playerService.getClass());
                    startService(msg);
                }
            }
            else if(id == R.id.stop) {
                if(playerService != null) {
                    Intent msg = new Intent(playerService.getStopAction(),
                                        null, this, playerService.getClass());
                    startService(msg);
                }
            }
            else if(id == R.id.prev) {
                // Prev and next go through the service only while it plays this playlist.
                // Otherwise they just move the local cursor and redraw the list.
                if(isPlayingPlaylist()) {
                    Intent msg = new Intent(playerService.getPreviousAction(),
                                            null, this, playerService.getClass());
                    startService(msg);
                }
                else if(playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(id == R.id.next) {
                if(isPlayingPlaylist()) {
                    Intent msg = new Intent(playerService.getNextAction(),
                                            null, this, playerService.getClass());
                    startService(msg);
                }
                else if(playlist != null) {
                    // With no service playback of this playlist, advancing moves only the local
                    // cursor and marks the change as manual.
                    playlist.advance(TrackChangeReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(id == R.id.indicator_shuffle_box) {
                // The shuffle toggle compares against SEQUENTIAL, so any other stored mode
                // switches back to SEQUENTIAL.
                if(getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if(id == R.id.indicator_repeat_box) {
                // A mode outside the three cases matches no branch, so nothing changes and no
                // toast appears.
                RepeatMode mode = getRepeatMode();
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                switch(mode) {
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
                }
            }
        }
    }

    /**
     * Dispatches a context menu choice on the item's group id. Most cases report the item as
     * handled even when a guard skipped the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        // Items without an id (-1) go straight to the superclass.
        int id = item.getItemId();
        if(id != -1) {
            // Menu items carry the adapter position as their item id. Adding listOffset turns it
            // back into a playlist index, the same mapping that onCreateContextMenu and
            // onListItemClick use.
            id += listOffset;
            // The group id picks the action. Groups 1 to 4 and 6 are added in onCreateContextMenu.
            // Any group not handled here falls through to the superclass.
            switch(item.getGroupId()) {
            case 1:
                // Set as ringtone
                if(ringtoneEnabled)
                    setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
                // result is true even when the flag is off, so the superclass never sees a
                // disabled group.
                result = true;
                break;
            case 2:
                // Set as notification
                if(notificationEnabled)
                    setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
                result = true;
                break;
            case 3:
                // Set as alarm
                if(alarmEnabled)
                    setAsRingtone(id, RingtoneManager.TYPE_ALARM);
                result = true;
                break;
            case 4:
                // Share track
                if(shareEnabled) {
                    Intent msg = null;
                    if(playlist != null) {
                        AudioItem track = playlist.getItem(id);
                        if(track != null) {
                            // describeTrack wraps the text in the listening_to format even for an
                            // empty description.
                            String message = describeTrack(track);
                            if(message.length() == 0) {
                                message = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeId));
                            }
                            msg = new Intent(Intent.ACTION_SEND);
                            msg.setType("text/plain");
                            msg.putExtra(Intent.EXTRA_TEXT, message);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if(msg != null)
                        startActivity(msg);
                }
                result = true;
                break;
            case 6:
                // Get track info
                if(playlist != null) {
                    AudioItem track = playlist.getItem(id);
                    if(track != null) {
                        // The result of this call is ignored. Both live streams and files go on to
                        // open progress dialog 3, and onPrepareDialog splits them there.
                        track.getSource().isLive();
                        // Stored on the activity so that the progress dialog branch of
                        // onPrepareDialog can find the item.
                        this.trackInfoItem = track;
                        // Dialog 3 is the progress dialog. Its onPrepareDialog branch starts the
                        // metadata lookup for trackInfoItem, so trackInfoItem must be set before
                        // this call.
                        showDialog(3);
                    }
                }
                result = true;
                break;
            case 11:
                if(playlist != null) {
                    AudioItem track = playlist.getItem(id);
                    // Downloads are offered only for downloadable items that are not live streams.
                    // Anything else is consumed with no action.
                    if(track != null && track.isDownloadable() && !track.getSource().isLive()) {
                        if(cacheService != null) {
                            // The boolean arguments match the AUTOPLAY extra in the intent
                            // fallback below. Group 11 passes true and group 12 passes false.
                            cacheService.download(track.getUrl(), false, true);
                        }
                        else {
                            // The intent fallback uses the application context, so the service is
                            // started independently of this activity.
                            Intent msg = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                            msg.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", track.getUrl());
                            msg.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                            startService(msg);
                        }
                    }
                }
                result = true;
                break;
            case 12:
                if(playlist != null) {
                    AudioItem track = playlist.getItem(id);
                    if(track != null && track.isDownloadable() && !track.getSource().isLive()) {
                        if(cacheService != null) {
                            cacheService.download(track.getUrl(), false, false);
                        }
                        else {
                            Intent msg = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                            msg.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", track.getUrl());
                            msg.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                            startService(msg);
                        }
                    }
                }
                result = true;
                break;
            case 13:
                // Cancel download
                if(playlist != null && cacheService != null) {
                    AudioItem track = playlist.getItem(id);
                    if(track != null)
                        cacheService.cancelDownload(track.getUrl());
                }
                result = true;
                break;
            case 14:
                // Groups 14 and 15 both start the chosen track through playTrack.
                playTrack(id);
                result = true;
                break;
            case 15:
                playTrack(id);
                result = true;
                break;
            case 16: // Pause
                // Pause and stop only act when this playlist is the one the service holds and the
                // chosen row is its current track. Otherwise they would stop some other playback.
                if(playerService != null && playlist != null &&
                        playlist.isSameAs(playerService.getPlaylist()) &&
                        playlist.isCurrentIndex(id)) {
                    // The state is saved and auto-resume is cleared before the pause intent is
                    // sent, so the service does not resume on its own afterwards.
                    playerService.reset();
                    playerService.setAutoPlay(false);
                    startService(new Intent(playerService.getPauseAction(),
                        null, this, playerService.getClass()));
                }
                result = true;
                break;
            case 17: // Stop
                if(playerService != null && playlist != null &&
                        playlist.isSameAs(playerService.getPlaylist()) &&
                        playlist.isCurrentIndex(id)) {
                    playerService.reset();
                    playerService.setAutoPlay(false);
                    startService(new Intent(playerService.getStopAction(),
                        null, this, playerService.getClass()));
                }
                result = true;
                break;
            case 18: // Clear playback progress
                if(playerService != null && playlist != null) {
                    // Tracks whether any position was cleared, so the adapter is notified at most
                    // once.
                    boolean update = false;
                    if(playlist.isSameAs(playerService.getPlaylist()) &&
                            playlist.isCurrentIndex(id)) {
                        // Current song
                        playerService.reset();
                        playerService.setAutoPlay(false);
                        // For the track that is playing now, the live position is rewound as well
                        // as the cached position. Other rows only have their stored cache position
                        // reset.
                        playerService.seekTo(0);
                        if(cacheService != null)
                            cacheService.setPosition(
                                playlist.getUrlAt(id), 0);
                        update = true;
                    }
                    else if(cacheService != null) {
                        cacheService.setPosition(
                            playlist.getUrlAt(id), 0);
                        update = true;
                    }
                    // The adapter is refreshed only when a position was actually cleared, so the
                    // row's progress display updates.
                    if(update) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if(adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                result = true;
                break;
            // Deletes the cached copy, directly through the cache service when connected,
            // otherwise by a DELETE intent carrying the URI.
            case 19:
                if(playlist != null) {
                    AudioItem track = playlist.getItem(id);
                    if(track != null) {
                        if(cacheService != null) {
                            cacheService.deleteItem(track.getUrl());
                        }
                        else {
                            Intent msg = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                            msg.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", track.getUrl());
                            startService(msg);
                        }
                    }
                }
                result = true;
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
            }
        }
        else
            result = super.onContextItemSelected(item);
        return result;
    }

    /**
     * Builds the long-press menu for one row. Each entry's item id is the row's adapter position,
     * which onContextItemSelected shifts by listOffset.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast holds because the menu is registered for the ListView, which supplies adapter
        // menu info.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // info.position is an adapter position. The offset converts it to a playlist index for the
        // lookup, but the raw position is what gets stored as the item id.
        int position = info.position + listOffset;
        // An invalid index adds no entries and no header, so no menu items are added for that row.
        if(playlist != null && playlist.isValidIndex(position)) {
            AudioItem track = playlist.getItem(position);
            if(track != null) {
                menu.setHeaderTitle(track.getTitle());
                // Track info (group 6) is only offered when the item exists. The other groups
                // depend on their flags.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is hidden on devices without telephony, which matches the check
            // made again in setAsRingtone.
            if(ringtoneEnabled && hasTelephony()) {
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

    /**
     * Creates dialogs by id. Activity dialog management caches them, and onPrepareDialog refreshes
     * them before each show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Dialog ids: 0 is About, 2 is the track info view, and 3 is the indeterminate progress
        // shown while metadata loads.
        switch(id) {
        case 0:
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;
        case 2:
            // The inflated view is kept so that onPrepareDialog and onSaveInstanceState can fill
            // in its fields and read its scroll position.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogOkListener3(this))
                .setOnCancelListener(new DialogCancelListener3(this))
                .create();
            break;
        case 3:
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            // Cancelling the progress dialog goes to LoadCancelListener4, which is handed this
            // activity.
            progress.setOnCancelListener(new LoadCancelListener4(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Inflates the list menu, then the default menu, and keeps or removes the share and refresh
     * items according to the flags.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share intent is built once, when the menu is created. It reflects the track at that
        // moment, not tracks played later.
        if(shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                // Set up a ShareActionProvider
                ShareActionProvider actionProvider =
                    (ShareActionProvider)shareItem.getActionProvider();
                if(actionProvider != null) {
                    // ShareActionProvider keeps its own history under this file name to rank share
                    // targets.
                    String historyFileName = "share_history.xml";
                    actionProvider.setShareHistoryFileName(historyFileName);

                    // Set the share intent
                    Intent msg = buildShareIntent();
                    actionProvider.setShareIntent(msg);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshMenuItem is kept only when a refresh action is needed. A progress request that
        // arrived before the menu existed (progressWhenReady) is applied now.
        if(needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(progressWhenReady)
                showProgressAction();
        }
        else {
            // Clearing the reference makes showProgressAction defer again instead of touching a
            // removed item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The tracker is notified before super.onDestroy, and the cleanup below runs afterwards.
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
        final AudioService playerService = this.playerService;
        if(trackInfoTask != null) {
            // Passing true lets AsyncTask interrupt the worker if it is running, and the field is
            // dropped so it is not cancelled twice.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        // Dropped so that later code in this instance finds no service.
        this.playerService = null;
        if(backgroundImage != null) {
            // Clearing both the image and the background lets the drawables be released with the
            // view.
            backgroundImage.setImageDrawable(null);
            // Play order and repeat mode are stored in a shared preferences file named for
            // AudioActivity, not in this activity's own preferences. getPlaylistMode,
            // getRepeatMode, setPlaylistMode and setRepeatMode all depend on that file name.
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int trackIndex = position + listOffset;
        // A negative index after adding the offset belongs to no track, so it is ignored.
        if(trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(list, view, position, id);
    }

    /**
     * Handles stop, refresh, share, play order and repeat items. The final expression passes
     * unhandled items to ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch(item.getItemId()) {
        // Stop is reported handled even without a service.
        case R.id.stop:
            if(playerService != null) {
                Intent msg = new Intent(playerService.getStopAction(), null,
                            this, playerService.getClass());
                startService(msg);
            }
            result = true;
            break;
        case R.id.refresh:
            // The list position is saved before expanding so that bindListAdapter can restore the
            // scroll once the expanded playlist arrives.
            saveListPosition();
            expandPlaylist();
            result = true;
            break;
        case R.id.share:
            // A fresh intent is built on each tap, so this path shares the current track, unlike
            // the provider intent built when the menu was created.
            Intent msg = buildShareIntent();
            startActivity(msg);
            result = true;
            break;
        case R.id.shuffle_mode_on:
            // The shuffle cases leave result false, so the item still goes on to ActionBarHelper
            // and the superclass after the mode is set.
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // The repeat choices are applied only when a playlist exists. Otherwise the item is
            // passed on as unhandled.
            if(playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
            break;
        case R.id.repeat_mode_single:
            if(playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
            break;
        case R.id.repeat_mode_all:
            if(playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
            break;
        // This item ends with the no-current-track toast and is reported handled.
        case R.id.goto_current_track:
            if(playlist != null) {
                AudioService player = playerService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
            break;
        }
        // Evaluation short-circuits, so the helper and the superclass only see items not already
        // handled here.
        return result || ActionBarHelper.handleOptionsItem(this, item)
                    || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The list position is saved after super.onPause, while the list still has its children
        // laid out.
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        // Saved on every pause so that the next bindListAdapter can restore the same first visible
        // row and its offset.
        saveListPosition();
        // A pause always ends any configuration change begun in onRetainNonConfigurationInstance.
        retainingConfig = false;
    }

    /**
     * For dialog 2, fills each section from the trackInfo fields. For dialog 3, starts the
     * matching background lookup, or posts an error runnable when there is no item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            // The fields are filled only while showingTrackInfo is set. Each section below is
            // hidden when its text is null or empty, and shown with its heading and line
            // otherwise.
            if(showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(title != null) {
                    // An empty or null title shows the "no title" text instead of hiding the
                    // title.
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    }
                    else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = (View)trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = (View)trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if(artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if(text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if(artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                View albumHeading = (View)trackInfoView.findViewById(R.id.album_heading);
                View albumLine = (View)trackInfoView.findViewById(R.id.album_line);
                text = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if(albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if(text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if(albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                View yearHeading = (View)trackInfoView.findViewById(R.id.year_heading);
                View yearLine = (View)trackInfoView.findViewById(R.id.year_line);
                text = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0) {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if(yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if(text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if(yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = (View)trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if(text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = (View)trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = (View)trackInfoView.findViewById(R.id.description_line);
                text = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if(text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if(scroll != null) {
                            // Posted so the scroll happens after layout. Scrolling directly here
                            // would act on a view with no size yet.
                            scroll.post(new ScrollRunnable2(this, scroll));
                        }
                    }
                }
                else {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if(id == 3) {
            // Read into a local so the checks below work on one value even if the field is
            // reassigned.
            AudioItem track = trackInfoItem;
            if(track != null) {
                if(track.getSource().isLive()) {
                    // For live streams the track URI is the key of the metadata lookup. A new
                    // fetch starts only when it differs from lastHtml.
                    String html = track.getUrl();
                    if(hasNewHtml(html)) {
                        trackInfoItem = track;
                        ItemLoadListener4 callback =
                                new ItemLoadListener4(this, track);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        trackInfoTask = task;
                        // AsyncTask.execute runs the fetch off the UI thread. Its listener
                        // receives this activity and the track.
                        task.execute(html);
                    }
                    else {
                        // Update track info dialog immediately
                        StreamMetadata info = StreamMetadata.empty();
                        showTrackMetadata(track, info);
                    }
                }
                else {
                    trackInfoItem = track;
                    InfoLoadListener callback =
                            new InfoLoadListener(this, track);
                    // Non-live tracks split into packaged assets, read through a file descriptor,
                    // and other URIs, read by StreamInfoTask.
                    if(track.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String filename = track.getUrl();
                            // Asset tracks are stored relative to the playlist folder. For
                            // example, folder "a" and URI "b.mp3" open "a/b.mp3". A null or empty
                            // folder leaves the URI unchanged.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if(folder != null && !"".equals(folder))
                                filename = folder + "/" + filename;
                            // openFd works only for assets stored uncompressed. A missing or
                            // compressed file throws IOException, handled below.
                            final AssetFileDescriptor afd = getAssets().openFd(filename);
                            task.execute(afd);
                        }
                        catch(IOException e) {
                            // When opening fails, both task fields are cleared so that no result
                            // is waited for, and the error is posted instead of shown inline.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if(handler != null) {
                                Runnable error = new InfoApplyRunnable(this, track);
                                handler.post(error);
                            }
                        }
                    }
                    else {
                        // Files that are neither live nor assets are read by URI.
                        StreamInfoTask task = new StreamInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(track.getUrl());
                    }
                }
            }
            else {
                // Dialog 3 was shown with no item, for example after the item was cleared. An
                // error runnable is posted to handle it.
                if(handler != null) {
                    Runnable error = new UnableInfoRunnable(this);
                    handler.post(error);
                }
            }
        }
    }

    /**
     * Checks the submenu items that match the stored play order and repeat mode each time the menu
     * is about to show.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if(shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if(shuffleMenu != null) {
                // Any mode other than SEQUENTIAL checks the "shuffle on" item.
                MenuItem runningMode = shuffleMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL
                                     ? R.id.shuffle_mode_off
                                     : R.id.shuffle_mode_on);
                if(runningMode != null) runningMode.setChecked(true);
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if(repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if(repeatMenu != null) {
                // OFF is also the fallback, so a mode outside the three cases checks the off item.
                int repeatId = R.id.repeat_mode_off;
                final RepeatMode mode = getRepeatMode();
                switch(mode) {
                case OFF:
                    repeatId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    repeatId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    repeatId = R.id.repeat_mode_all;
                    break;
                default:
                    repeatId = R.id.repeat_mode_off;
                    break;
                }
                MenuItem repeatMode = repeatMenu.findItem(repeatId);
                if(repeatMode != null) repeatMode.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For a non-expandable playlist nothing happens here, not even the tracker call.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are reloaded on restart. An expanded status re-expands; a
        // saved status reloads the file when it is at most 24 hours (86400000 ms) old.
        if(playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            // The status is read from the manager. A status other than EXPANDED or SAVED causes no
            // reload.
            PlaylistStatus status = Audio95503_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if(status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This is kept until onResume, because the list may not have its adapter yet.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // listState is set by onRestoreInstanceState and used only once here, then cleared so
        // later resumes keep the live scroll.
        if(listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        // The tracker is notified after the scroll is restored.
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // This marks a configuration change in progress. onPause clears the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every field onCreate reads back. The key names must match those read in onCreate and
     * onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The live list state is captured here and stored in listState as well.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // trackInfoItem is saved only while a lookup is pending. onCreate treats its presence as
        // "the progress dialog was showing".
        if(trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        // The key is written even when lastHtml is null, which restores as null.
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if(scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
                // The scroll position is taken only while the info dialog is open. Otherwise the
                // last value is not written.
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // The deferred spinner request is saved so a recreated activity can show it once its menu
        // exists.
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Applies the theme, rereads the player type, binds the service, registers receivers, then
     * refreshes the controls.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested stops a second bind while one is in flight. onStop resets both flags after
        // unbinding.
        if(!bound && !bindRequested) {
            bindRequested = true;
            // The START action with player type 0 is used only to bind. BIND_AUTO_CREATE creates
            // the service if needed.
            Intent msg = new Intent("com.CyleRia.OumKalthoum.audio.action.START",
                                    null, this, AudioService.class);
            msg.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(msg, playerConnection, Service.BIND_AUTO_CREATE);
        }
        if(playerReceiver == null) {
            // The player receiver hears state, now-playing text, position, track changes and
            // errors from the service.
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playerReceiver = new Audio95503$AudioServiceReceiver(this);
            // Receivers are created only when null, and onStop nulls them after unregistering, so
            // each start registers exactly once.
            if(playerReceiver != null)
                registerReceiver(playerReceiver, filter);
        }
        if(ringtoneReceiver == null) {
            // The ringtone receiver hears the result of the service started in setAsRingtone.
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio95503$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }
        if(playlistReceiver == null) {
            // The playlist receiver hears the results of the LOAD, SAVE and EXPAND requests sent
            // to the manager.
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio95503$PlaylistManagerReceiver(this);
            if(playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }
        // Controls are refreshed now, before the service connection reports. Without a service the
        // seek bar is disabled.
        refreshControls();
    }

    /**
     * Releases everything acquired in onStart, in reverse order. An expandable playlist is saved
     * first.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(playlistExpandable) {
            // An expandable playlist is saved on stop unless a save is already pending, which
            // avoids queuing duplicates.
            if(!Audio95503_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        // The cache sync task is cancelled and dropped so it cannot deliver results to a stopped
        // activity.
        if(playerMetaLoader != null) {
            playerMetaLoader.cancel(true);
            playerMetaLoader = null;
        }
        if(bound) {
            // Only unbinds when bound is set. A bind that is still pending keeps bindRequested.
            unbindService(playerConnection);
            bound = false;
            bindRequested = false;
        }
        if(playerReceiver != null) {
            unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }
        if(ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // View references are dropped so that they are looked up again after restart. A null
        // trackTitle also makes refreshControls reload the now-playing text.
        trackTitle = null;
        seekBar = null;
        // Clears the action view and any deferred progress request, since the menu item may not
        // survive.
        hideProgressAction();
        ActivityTracker.onActivityStopped(this);
    }

    /**
     * Built at construction, before onCreate. The same connection object is used for bindService
     * in onStart and playTrack and for unbindService in onStop.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection(this);

    private ServiceConnection playlistConnection = new CacheServiceConnection15(this);

    @Override
    protected void onUserLeaveHint() {
        AudioService player = playerService;
    }

    /**
     * Created once with a BlinkRunnable9 owned by this activity. startProgressTicker and
     * stopProgressTicker drive it.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(
        new BlinkRunnable9(this));

    /**
     * Posted on the seek bar one second ahead by refreshControls while playing. Earlier posts are
     * removed first, so only one is pending at a time.
     */
    Runnable progressUpdater = new ProgressRunnable(this);
}
