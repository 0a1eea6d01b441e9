/*
 * Shows one screen's audio tracks in a list and controls a bound playback service through intents.
 * Shuffle and repeat modes are kept in shared preferences and copied onto both the activity's
 * playlist and the service's. The playlist is built from resource arrays, or, when those tracks
 * are expandable, it is loaded, expanded and saved as JSON by a separate playlist manager service
 * that reports back by broadcast. onStart binds the service and registers receivers for playback,
 * ringtone and playlist events, and onStop undoes this. Long-press menus put the row in the item
 * id and the action in the group id, and track details are fetched asynchronously into a managed
 * dialog.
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
 * Receives clicks for every transport button and mode indicator through the single onClick method,
 * which dispatches on the view id; a click from a view whose id matches none of its branches does
 * nothing.
 */
public class Audio94048 extends SherlockListActivity implements View.OnClickListener {

    private static boolean sDefaultFlag = true;
    /**
     * Shared by all instances; onCreate asks it, with the key "list", whether the action bar's
     * home button should act as an up button.
     */
    private static HomeAsUpHelper sStyler = new HomeAsUpHelper();

    /**
     * Set before each bindService call made here and cleared together with isBound in onStop;
     * while it is set, onStart does not issue another bind even though isBound is still false.
     */
    private boolean bindRequested;
    private boolean alarmEnabled;
    /**
     * True only when onCreate ran without saved state. refreshList clears it once the playlist and
     * the service are both present, so autoplay can happen at most once, and only after a fresh
     * start.
     */
    boolean autoPlayPending;
    /**
     * One toast is created lazily and reused by showToast, so a new message replaces the text of a
     * toast still on screen instead of queueing behind it.
     */
    private Toast statusToast;
    /**
     * Saved and restored under the key "LastBad7Html". When a live item's URL equals this value,
     * preparing the progress dialog skips the metadata fetch and posts empty metadata instead. It
     * is volatile, so a write from another thread is visible to the UI thread.
     */
    volatile String lastBadHtml;
    boolean loadingFlag;
    /**
     * -1 means not yet resolved. onCreate resolves it from ActionBarHelper only while it is still
     * -1, and the value then drives the action bar theme and the fallback share text.
     */
    int themeId;
    /**
     * Records that a progress spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu replays the request once it finds the item. The flag is saved across
     * recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh item stays in the options menu. It is set when the track resources can
     * be expanded and is saved across recreation.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Set when the system asks for a non-configuration instance, and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * Added to list positions and context menu item ids to get playlist indexes. It starts at 0
     * and this class never changes it, so positions and indexes coincide here.
     */
    private int listOffset;
    /**
     * Holds the list view's saved state from onRestoreInstanceState until onResume applies it once
     * and clears it.
     */
    private Parcelable listState;
    /**
     * Whether the track resources contain items the playlist manager can expand. It decides
     * whether onRestart reloads or re-expands the playlist and whether onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * Each receiver field is non-null only between its registration in onStart and its
     * unregistration in onStop, and the null checks keep a receiver from being registered twice.
     */
    private Audio94048$AudioServiceReceiver audioReceiver;
    private Audio94048$SetRingtoneReceiver ringtoneReceiver;
    private Audio94048$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled and dropped in onStop.
     */
    private Audio94048StatusTask expandTask;
    /**
     * Together with alarmEnabled and shareEnabled, these switches gate the ringtone, notification,
     * alarm and share context entries. onCreateContextMenu adds an entry only when its switch is
     * on, and onContextItemSelected checks the same switch again before acting.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    /**
     * Decides whether the options menu keeps its share action, whose provider takes its intent
     * from buildShareIntent.
     */
    private boolean shareMenuEnabled;
    private boolean shareEnabled;
    /**
     * The bound cache service. While it is null, download and delete requests fall back to
     * starting the cache service with an intent, and cancel requests do nothing.
     */
    AudioCacheService cacheService;
    private ServiceConnection cacheConnection;
    /**
     * The activity's own playlist. The service holds its playlist separately, and this class
     * compares the two through isSameAs and isEqualTo.
     */
    Playlist playlist;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType;
    /**
     * Saved across recreation. While it is true, onPrepareDialog fills the track-info dialog,
     * onSaveInstanceState records the dialog's scroll offset, and onCreate loads the playlist with
     * a maximum age of 0.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * The task currently fetching track info. postTrackInfo clears it when results arrive, and
     * onDestroy cancels it.
     */
    TrackInfoTask infoTask;
    /**
     * The last text given to setTrackTitle, kept so onCreate can put the title back after
     * recreation.
     */
    String statusText;

    /**
     * The bound playback service. Nearly every control checks it for null before use, and
     * onDestroy drops it.
     */
    AudioService audioService;
    /**
     * The same connection object is passed to every bindService call here and to unbindService in
     * onStop; unbinding needs the object that was used to bind.
     */
    private ServiceConnection audioConnection;
    /**
     * These strings are filled by showTrackInfo, shown by onPrepareDialog in the track-info
     * dialog, and saved in the instance state. showTrackInfo sets artist, album and year to empty
     * strings, which hides those sections of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The scroll offset of the track-info dialog. It is captured in onSaveInstanceState while the
     * dialog shows, saved as TrackInfoScrollY, and read back in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Cleared together with bindRequested when onStop unbinds.
     */
    boolean isBound;
    /**
     * Created in the instance initializer, so it posts to the looper of the thread that constructs
     * the activity. The track-info completion paths post their UI work through it.
     */
    final private Handler handler;
    SeekBar seekBar;
    /**
     * Started by startTimeBlink and stopped by stopTimeBlink, which then forces the current-time
     * view visible whatever state the ticker left it in.
     */
    ProgressTicker2 progressUpdater;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
     */
    Runnable seekRunnable;
    /**
     * The item whose information the progress dialog fetches. The track-info context entry sets it
     * before the dialog opens, onSaveInstanceState saves it as GettingTrackInfo, and postTrackInfo
     * and the asset failure path clear it.
     */
    AudioItem pendingTrackItem;
    PendingLoader metadataTask;

    /**
     * onDestroy clears both its image and background drawables and then drops the reference.
     */
    private ImageView backgroundImage;

    /**
     * The screen rotation read from the default display at the end of onCreate; it stays -1 until
     * then.
     */
    private int lastRotation;
    boolean isServiceReady;

    {
        // The instance initializer runs before any lifecycle callback, so every field set below
        // already has its value when onCreate reads it.
        themeId = -1; // Uninitialized theme
        playerType = PlayerType.STREAM;
        listOffset = 0;

        statusToast = null;
        isBound = false;
        bindRequested = false;
        ringtoneEnabled = true;
        notificationEnabled = true;
        alarmEnabled = true;
        shareEnabled = true;
        shareMenuEnabled = true;
        loadingFlag = false;

        handler = new Handler();

        lastRotation = -1;
        // Each connection and runnable receives this activity so its callbacks can reach the
        // activity's state.
        cacheConnection = new Audio94048CacheServiceConnection(this);

        audioConnection = new Audio94048PlayerServiceConnection(this);

        progressUpdater = new ProgressTicker2(new Audio94048BlinkRunnable(this));
        seekRunnable = new Audio94048ProgressRunnable(this);
    }

    // Formats a playback position for display.
    static String formatTime(int millis) {
        // updateSeekBar formats both the position and the duration through the same formatter, and
        // writes the literal 0:00 when either is unknown.
        return TimeFormatter.format(millis);
    }

    /**
     * Builds the "listening to" text for one item: the title, followed in parentheses by whichever
     * of artist, album and year are non-empty, joined by commas. For title "Song", artist "A", no
     * album and year "1960" the label is "Song (A, 1960)". With no title it falls back to the URL,
     * and a null item gives an empty label. Every result is passed through the listening_to string
     * resource.
     */
    private String formatTrackLabel(AudioItem audioItem) {
        String trackLabel = "";

        if (audioItem != null) {
            trackLabel = audioItem.getTitle();
            if (trackLabel != null && trackLabel.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Parentheses are added only when at least one of the three parts exists, so a
                // bare title stays as it is.
                if (hasArtist || hasAlbum || hasYear) {
                    trackLabel += " (";
                    if (hasArtist) {
                        trackLabel += artist;
                        if (hasAlbum) {
                            trackLabel += ", " + album;
                        }
                        if (hasYear) {
                            trackLabel += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        trackLabel += album;
                        if (hasYear) {
                            trackLabel += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        trackLabel += year;
                    }
                    trackLabel += ")";
                }
                // For items flagged with a subtitle, the URL is appended after a space, so it
                // follows the closing parenthesis.
                if (audioItem.hasSubtitle()) {
                    if (trackLabel.length() > 0) {
                        trackLabel += " ";
                    }
                    trackLabel += audioItem.getUrl();
                }
            }
            else {
                // Without a title, the URL alone becomes the label, and a null or empty URL leaves
                // the label empty; the subtitle rule does not run on this path.
                String url = audioItem.getUrl();
                if (url != null && url.length() > 0) {
                    trackLabel = audioItem.getUrl();
                }
                else {
                    trackLabel = "";
                }
            }
        }
        return getString(R.string.listening_to, trackLabel);
    }

    /**
     * The checks run in order: external storage must be mounted, a playlist must exist, the index
     * must be valid, the item must not be a live stream, and a ringtone needs telephony. Each
     * failure shows a long toast. Only when all checks pass does SetRingtoneService receive the
     * item, the playlist folder and the RingtoneManager type. Its outcome comes back as a
     * RINGTONE_SET or ERROR broadcast to the receiver registered in onStart.
     */
    private void setAsSound(int position, int type) {
        String state = Environment.getExternalStorageState();
        String sdcard = Environment.MEDIA_MOUNTED;
        if (!sdcard.equals(state)) {
            Toast toast = Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeLabel(type)),
                    Toast.LENGTH_LONG);
            toast.show();
        }
        else {
            if (playlist != null) {
                // An out-of-range position becomes null here and ends in the could-not-get-item
                // toast.
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getSource().isLive()) {
                        Toast toast = Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getTypeLabel(type)),
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        // Devices whose phone type is none can still set notification and alarm
                        // sounds; only the ringtone type is refused here.
                        Toast toast = Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                    Toast toast = Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else {
                Toast toast = Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing how old the saved
     * copy may be in milliseconds. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast to the receiver registered in onStart. onCreate passes 86,400,000 (one day) or 0,
     * and onRestart passes 86,400,000.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94048.PlaylistManager.action.LOAD",
                null, this, Audio94048_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94048_playlist.json");
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * With a null list view it does nothing at all, not even autoplay.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter over the current playlist; later calls only swap
            // the playlist into the existing adapter, so the adapter object survives reloads.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                        this,
                        playlist,
                        R.layout.audio_list_row_audio94048));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // The scroll position comes from the activity-private preferences that savePosition
            // writes, so the list reopens where it was left, including after a reload. Without
            // saved values it goes to row 0 with offset 0.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Until both the playlist and the service are present, the flag stays set, so a later
            // call can still act on it.
            if (autoPlayPending && playlist != null && audioService != null) {
                boolean sameAs = playlist.isSameAs(audioService.getPlaylist());
                // Autoplay starts track 0 when the service is idle, or when it is paused on a
                // different playlist. If it is paused on this same playlist, nothing is restarted.
                // The flag is cleared either way, so this runs at most once.
                if (audioService.isIdle() ||
                        (audioService.isPaused() && !sameAs)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Fills the fields that the track-info dialog shows, and the item must be non-null. With no
     * metadata, or with the shared empty instance (compared by reference), only the title is set
     * and the stream section is blank. Otherwise a non-empty song title is appended after two line
     * separators, giving "Station", a blank line, then "Song". The stream section lists status,
     * current and maximum listeners, peak listeners, maximum listeners and bitrate, one per line.
     */
    void showTrackInfo(AudioItem audioItem, StreamMetadata streamMetadata) {
        StreamMetadata info = streamMetadata;
        AudioItem item = audioItem;

        if (info == null || info == StreamMetadata.empty()) {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        else {
            final String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle()
                        + lineSeparator
                        + lineSeparator
                        + info.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            String online = getString(R.string.metadata_status_offline);
            // Any non-zero stream status counts as online; 0 shows the offline text.
            if (info.getStreamStatus() != 0) {
                online = getString(R.string.metadata_status_online);
            }
            trackInfoShoutcast = online
                    + lineSeparator
                    + getString(
                    R.string.metadata_current_listeners,
                    info.getCurrentListeners(),
                    info.getMaxListeners())
                    + lineSeparator
                    + getString(R.string.metadata_peak_listeners, info.getPeakListeners())
                    + lineSeparator
                    + getString(R.string.metadata_max_listeners, info.getMaxListeners())
                    + lineSeparator
                    + getString(R.string.metadata_bitrate, info.getBitrate());
        }
        // Artist, album and year are blanked and the description is copied from the item, so after
        // this call onPrepareDialog hides the first three sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * The completion path for a metadata fetch. It clears the in-flight task and the pending item
     * first, so a later onSaveInstanceState no longer records a pending fetch. It then posts the
     * display runnable through the handler so the dialog work runs on the handler's thread.
     */
    void postTrackInfo(AudioItem audioItem, StreamMetadata streamMetadata) {
        infoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Audio94048PlayTrackRunnable(this, audioItem, streamMetadata));
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    private void showShuffleIndicator(PlayOrder playlistMode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (playlistMode) {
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
     * Applies a play order everywhere it lives: the activity's playlist (reshuffled when the mode
     * is SHUFFLE), the service's playlist, the indicator and the shared preferences. It then shows
     * the message if one is given. Passing null, as the options menu does, changes the mode
     * without a toast.
     */
    private void setPlaylistMode(PlayOrder playlistMode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The service holds its own playlist object, so the mode is applied to both. When
        // shuffling, the service shuffles its own list only if its order differs from the
        // activity's or the activity has no playlist.
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE
                    && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        showShuffleIndicator(playlistMode);
        // These preferences use a fixed file name rather than the activity's own preferences, so
        // the modes can be read from any context that opens the same name.
        SharedPreferences preferences =
                getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // The mode is stored by enum name, and getPlaylistMode reads it back with valueOf.
                // Renaming a PlayOrder constant makes stored values unreadable.
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void showRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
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
     * Sets the repeat mode on the service and on the activity's playlist, whichever exist. It then
     * updates the indicator, stores the mode's name under REPEAT_MODE for getRepeatMode to parse,
     * and shows the optional message.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        showRepeatIndicator(repeatMode);
        SharedPreferences preferences =
                getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The pause button is shown only when the caller reports playing and the service is playing
     * this activity's playlist; if the service plays another playlist, this screen shows play.
     * When both views exist they are always in opposite states. Each view is looked up once and
     * cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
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
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URL is non-empty, and a file exists at the
     * path the cache service gives for that URL.
     */
    boolean isCached(String url) {
        return cacheService != null && url != null && url.length() > 0
                && new File(cacheService.getFilePath(url)).exists();
    }

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Starts playback of one position. It marks the position current in the activity's playlist,
     * hands that playlist to the service, resets the service, turns its autoplay off and sends the
     * play action with the track index. The item is read from the list adapter, so the adapter
     * must already be set. If the activity is not bound, the same intent also binds the service;
     * otherwise the seek bar is refreshed at once.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        // Without an item or a service nothing is sent, but the playlist's current index has
        // already moved.
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", position);
                startService(intent);
                // Dropping the cached title view makes the next updateSeekBar call set the title
                // again from the service's now-playing text, because updateSeekBar does that only
                // while this view is null.
                trackTitleView = null;
                if (!isBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updateSeekBar();
                }
            }
        }
    }

    // Hands a freshly loaded playlist to the service, keeping its current track where possible.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens when the service is unbound or no playlist is given. A service without a
        // playlist simply receives the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                // A service list equal to the activity's current list skips the index search and
                // only copies the player state.
                if (!currentPlaylist.isEqualTo(playlist)) {
                    // A service busy with an unrelated playlist is left untouched.
                    if (!currentPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = currentPlaylist.getCurrentIndex();
                    // The service's stored index is used only while it still points at the
                    // service's current item. Otherwise the item is looked up in the new list,
                    // first as an item and then by its URL. For example, if the current item moved
                    // from index 3 to index 5 in the reloaded list, the new list's index becomes
                    // 5. When neither lookup finds it, the index is -1 and the new list keeps its
                    // own current index.
                    if (index == -1 || !AudioItem.isSameTrack(currentPlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.getUrl());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // In both the equal and the carried-over cases, the new list takes on the
                // service's player state.
                newPlaylist.setState(audioService.getPlayerState());
            }
            // Replacing the playlist is followed by reset on the service, the same pairing used
            // before each play request.
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    /**
     * Returns false for null, so a live item without a URL gets empty metadata without a fetch.
     */
    private boolean isDifferentFromLast(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Only the three RingtoneManager types used by setAsSound have labels; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        String label;
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    private void setTotalTime(String label) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(label);
        }
    }

    /**
     * The view is looked up lazily and cached; a missing view is skipped without error.
     * resetProgress and updateSeekBar both write through this method.
     */
    final void setCurrentTime(String label) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(label);
        }
    }

    /**
     * Builds a playlist shell with this screen's key and its stored play order and repeat mode,
     * and publishes it through the manager's static setter. It then asks the manager service to
     * expand it from the four track resource arrays and save the result to the JSON file that
     * loadPlaylist reads. The spinner starts here, and the receiver registered in onStart listens
     * for PLAYLIST_EXPANDED and ERROR. If the builder returns null, a toast appears and the list
     * is redrawn from the playlist already held.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.CyleRia.OumKalthoum.Audio94048.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio94048_PlaylistManager.class);

        // This local variable shadows the field, so the activity's playlist is not replaced by the
        // shell.
        Playlist playlist = new PlaylistExpander(this)
                .withKey("Audio94048/playlist_527128_499528_94048")
                .withSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .withClassName(getClass().getName())
                .build();

        if (playlist != null) {
            // The playlist object is handed over through a static setter rather than as an intent
            // extra; the intent carries only resource ids and options.
            Audio94048_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio94048_track_files);
            intent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio94048_track_titles);
            intent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio94048_track_descriptions);
            intent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio94048_track_types);
            intent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                    "Audio94048_playlist.json");
            intent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showProgressIndicator();
        }
        else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            refreshList(getListView());
        }
    }

    /**
     * The text is stored in statusText even when the view is missing, so onSaveInstanceState still
     * saves it.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Reads the stored name, defaulting to the name of OFF, and parses it with valueOf, which
     * throws IllegalArgumentException if the stored text is not a constant name. The fallback
     * through the playlist, then the service, then OFF is used only when the preferences object is
     * null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode playlistRepeatMode = null;
        SharedPreferences preferences =
                getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            String prefRepeatMode =
                    preferences.getString(
                            "REPEAT_MODE",
                            RepeatMode.OFF.name());
            playlistRepeatMode = RepeatMode.valueOf(prefRepeatMode);
        }
        if (playlistRepeatMode == null) {
            if (playlist != null) {
                playlistRepeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                playlistRepeatMode = audioService.getRepeatMode();
            }
            else {
                playlistRepeatMode = RepeatMode.OFF;
            }
        }
        return playlistRepeatMode;
    }

    /**
     * Uses the same scheme as getRepeatMode, under the PLAYLIST_MODE key and with SEQUENTIAL as
     * the default.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playlistPlayMode = null;
        SharedPreferences preferences =
                getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            String prefPlayOrder =
                    preferences.getString(
                            "PLAYLIST_MODE",
                            PlayOrder.SEQUENTIAL.name());
            playlistPlayMode = PlayOrder.valueOf(prefPlayOrder);
        }
        if (playlistPlayMode == null) {
            if (playlist != null) {
                playlistPlayMode = playlist.getPlayOrder();
            }
            else if (audioService != null) {
                playlistPlayMode = audioService.getPlayOrder();
            }
            else {
                playlistPlayMode = PlayOrder.SEQUENTIAL;
            }
        }
        return playlistPlayMode;
    }

    /**
     * Stores the first visible row and its top offset in the activity-private preferences for
     * refreshList to restore. If row 7 is first and scrolled 12 pixels above the top, it stores 7
     * and -12. With no rows on screen the offset stored is 0. When a playlist exists, its state
     * name and current index are stored with them.
     */
    private void savePosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View itemView = getListView().getChildAt(0);
        int listTop = itemView == null ? 0 : itemView.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Decides whether transport clicks drive the service or only move this screen's cursor, and
     * whether the seek bar is enabled.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Works only once the time view has been looked up; before that, the ticker is not stopped.
     */
    void stopTimeBlink() {
        if (progressUpdater != null && currentTimeView != null) {
            progressUpdater.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes telephony when the system service is unavailable; only a phone type of none reports
     * false.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = true;
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                hasTelephony = false;
            }
        }
        return hasTelephony;
    }

    /**
     * Chooses the share text in this order: the service's now-playing text unless it equals the
     * no-track string, with the URL appended for subtitled items; then the activity's current item
     * through formatTrackLabel; then a listening-to line naming the theme. The result is a
     * plain-text send intent.
     */
    private Intent buildShareIntent() {
        String trackLabel = "";
        // The service branch wins whenever the service has a track, even one from another
        // playlist.
        if (audioService != null && audioService.hasTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0
                    && !trackName.equals(getString(R.string.no_track))) {
                trackLabel = getString(R.string.listening_to, trackName);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (audioItem.hasSubtitle()) {
                    if (trackLabel.length() > 0) {
                        trackLabel += " ";
                    }
                    trackLabel += audioItem.getUrl();
                }
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            trackLabel = formatTrackLabel(playlist.getCurrentItem());
        }
        if (trackLabel.length() == 0) {
            trackLabel = getString(
                    R.string.listening_to,
                    ActionBarHelper.themeNameFor(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
        return intent;
    }

    /**
     * Before the options menu is built there is no item to hold the spinner, so the request is
     * remembered and onCreateOptionsMenu calls this method again.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Puts the seek bar at 0 and the elapsed label at 0:00 without touching the total time.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Also clears any pending request, so a menu created later does not show the spinner.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Unlike the other view helpers, this one looks the seek bar up on every call, which also
     * brings it back after onStop drops the reference.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only while the service plays this activity's playlist; otherwise
            // it is disabled and keeps its old values.
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // Max and progress use the service's millisecond values, so a three-minute
                    // track gives a max of 180000.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    // -1 marks an unknown position and sets the bar and label to zero; the
                    // duration uses the same marker.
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
                    // removeCallbacks comes first so repeated calls do not stack several pending
                    // updates. The runnable is posted only while playing, so a paused player shows
                    // a frozen position.
                    if (audioService.isPlaying()) {
                        seekBar.removeCallbacks(seekRunnable);
                        seekBar.postDelayed(seekRunnable, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                // A new listener is installed on every call.
                seekBar.setOnSeekBarChangeListener(
                        new Audio94048SeekBarListener(this));

                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the activity's playlist through the manager's static setter and asks the manager
     * service to write it to the JSON file; the receiver registered in onStart listens for
     * PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.CyleRia.OumKalthoum.Audio94048.PlaylistManager.action.SAVE",
                null,
                this,
                Audio94048_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94048_playlist.json");
        Audio94048_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startTimeBlink() {
        if (progressUpdater != null) {
            progressUpdater.start();
        }
    }

    /**
     * Rereads both modes from preferences and redraws the two indicators.
     */
    void refreshModeIndicators() {
        showShuffleIndicator(getPlaylistMode());
        showRepeatIndicator(getRepeatMode());
    }

    void playFirstTrack() {
        playTrack(0);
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

    /**
     * Play, pause and stop are always sent to the service when a service reference exists.
     * Previous and next go to the service only when it plays this activity's playlist; otherwise
     * they just move the activity's cursor and redraw the list, without starting playback.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play restarts at the activity's current index, or at 0 without a playlist, after
                // handing the playlist to the service and resetting it.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();

                    Intent intent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    int track = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", track);
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast toast = Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.advance(TrackChangeReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast toast = Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any stored order other than SEQUENTIAL toggles back to SEQUENTIAL.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
                // the new mode.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(
                                RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(
                                RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(
                                RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Context entries carry the list position as their item id and the action as their group id,
     * as set in onCreateContextMenu; the position plus listOffset gives the playlist index. Every
     * listed group reports the event handled, even when its action is switched off or fails, so
     * only unknown groups and the id -1 reach the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        if (itemId != -1) {
            int index = listOffset + itemId;
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4:
                    if (shareEnabled) {
                        // The share text for the chosen row comes from formatTrackLabel, falling
                        // back to a listening-to line with the theme name if empty. Nothing is
                        // started when the item or the playlist is missing.
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String trackLabel = formatTrackLabel(audioItem);
                                if (trackLabel.length() == 0) {
                                    trackLabel = getString(
                                            R.string.listening_to,
                                            ActionBarHelper.themeNameFor(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
                            }
                            else {
                                Toast toast = Toast
                                        .makeText(
                                                this,
                                                R.string.error_could_not_get_selected_item,
                                                Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                        else {
                            Toast toast = Toast
                                    .makeText(
                                            this,
                                            R.string.error_no_playlist,
                                            Toast.LENGTH_LONG);
                            toast.show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    handled = true;
                    break;
                // The item is stored before the progress dialog opens, because onPrepareDialog
                // reads pendingTrackItem to start the fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            boolean isLive = audioItem.getSource().isLive();
                            pendingTrackItem = audioItem;
                            if (isLive) {
                                showDialog(3);
                            }
                            else {
                                showDialog(3);
                            }
                        }
                    }
                    handled = true;
                    break;
                // Groups 11 and 12 download a downloadable, non-live item and differ only in the
                // autoplay flag. The request goes through the bound cache service, or otherwise
                // starts that service with a DOWNLOAD intent carrying the URL and the flag.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getSource().isLive()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUrl(), false, true);
                            }
                            else {
                                Intent intent = new Intent(
                                        "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.CyleRia.OumKalthoum.extra.FROM_URI",
                                        audioItem.getUrl());
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getSource().isLive()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUrl(), false, false);
                            }
                            else {
                                Intent intent = new Intent(
                                        "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    handled = true;
                    break;
                // Both groups play the chosen position the same way a row tap does.
                case 14:
                    playTrack(index);
                    handled = true;
                    break;
                case 15:
                    playTrack(index);
                    handled = true;
                    break;
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is playing. The service is reset and its autoplay turned off before
                // the action is sent.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isSame = playlist
                                .isSameAs(audioService.getPlaylist());
                        if (isSame && playlist.isCurrentIndex(index)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            Intent intent =
                                    new Intent(
                                            audioService.getPauseAction(),
                                            null,
                                            this,
                                            audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isSame = playlist.isSameAs(audioService.getPlaylist());
                        if (isSame && playlist.isCurrentIndex(index)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            Intent intent =
                                    new Intent(audioService.getStopAction(),
                                            null,
                                            this,
                                            audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                // Rewinding the current track seeks the service to 0 and, when the cache service
                // is bound, clears its saved position for that URL. For any other row only the
                // saved position is cleared, which needs the cache service. The list redraws only
                // when something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean isSame = playlist.isSameAs(audioService.getPlaylist());
                        boolean updated = false;
                        if (isSame && playlist.isCurrentIndex(index)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUrlAt(index), 0);
                            }
                            updated = true;
                        }
                        else {
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUrlAt(index), 0);
                                updated = true;
                            }
                        }
                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                // Deletes the cached copy, either directly through the bound cache service or with
                // a DELETE intent carrying the URL.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUrl());
                            }
                            else {
                                Intent intent = new Intent(
                                        "com.CyleRia.OumKalthoum.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.CyleRia.OumKalthoum.extra.FROM_URI",
                                        audioItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                default:
                    break;
            }
        }
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the layout and the controls stub, wires the buttons and the action bar, and
     * restores the saved fields. It then gets the playlist in one of three ways. Expandable
     * resources are loaded from the manager's saved JSON, and other resources are built directly
     * from the arrays. While the manager is already loading or expanding, the activity waits for
     * its broadcast and only restores the spinner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id declared in the inflated layout instead of replacing it with an
            // id from the stub.
            controls.setInflatedId(View.NO_ID);
            View controlsInflated = controls.inflate();
            if (controlsInflated == null) {
                controls.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle =
                        (TextView) controlsInflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // parseColor throws IllegalArgumentException on a string it cannot parse; the
                    // title then keeps its layout color.
                    try {
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Do nothing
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

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleView = (View) findViewById(R.id.indicator_shuffle_box);
        if (shuffleView != null) {
            shuffleView.setOnClickListener(this);
        }

        View repeatView = (View) findViewById(R.id.indicator_repeat_box);
        if (repeatView != null) {
            repeatView.setOnClickListener(this);
        }

        // A value already set is kept, so the theme is resolved at most once per instance.
        if (themeId == -1) {
            themeId = ActionBarHelper.themeIndexFor(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureActionBar(
                    actionBar,
                    false,
                    sStyler.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Registering the list makes long presses on its rows call onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94048_background_image);
        }

        boolean keepPosition = false;
        if (savedInstanceState != null) {
            // Restores what onSaveInstanceState wrote, under the same keys. A saved pending
            // track-info item makes onCreate load the playlist with a maximum age of 0.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String debugMessage = "got mLastBad7Html: " + lastBadHtml;
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                keepPosition = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Autoplay is requested only on a fresh start, never after rotation or another recreation.
        autoPlayPending = savedInstanceState == null;
        boolean isLoadingOrExpanding = Audio94048_PlaylistManager.isLoadingOrExpanding(this);
        if (!isLoadingOrExpanding) {
            boolean hasExpandableTracks = Playlist.isExpandable(
                    this,
                    R.array.Audio94048_track_types,
                    R.array.Audio94048_track_files);
            playlistExpandable = hasExpandableTracks;
            if (hasExpandableTracks) {
                needRefreshAction = true;
                // 24 * 3600 * 1000 is 86,400,000 milliseconds, one day, computed in int before
                // widening to long.
                long allowableAgeMillis = 24 * 3600 * 1000;
                // While the track-info dialog shows or its fetch is pending, 0 is passed as the
                // maximum age instead.
                if (showingTrackInfo || keepPosition) {
                    allowableAgeMillis = 0;
                }
                loadPlaylist(allowableAgeMillis);
            }
            else {
                // Non-expandable tracks are built synchronously from the four resource arrays, so
                // the list is filled at once.
                playlist = new PlaylistExpander(this)
                        .withKey("Audio94048/playlist_527128_499528_94048")
                        .fromResources(
                                this,
                                R.array.Audio94048_track_files,
                                R.array.Audio94048_track_titles,
                                R.array.Audio94048_track_descriptions,
                                R.array.Audio94048_track_types)
                        .withSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .withClassName(getClass().getName())
                        .build();
                refreshList(listView);
            }
        }
        else {
            // While the manager is busy, expandability is recomputed only on a fresh start; after
            // recreation the restored flags are kept.
            if (savedInstanceState == null) {
                boolean hasExpandableTracks =
                        Playlist.isExpandable(
                                this,
                                R.array.Audio94048_track_types,
                                R.array.Audio94048_track_files);
                playlistExpandable = hasExpandableTracks;
                if (hasExpandableTracks) {
                    needRefreshAction = true;
                }
            }
            // An expansion already in progress shows the spinner again; a plain load does not.
            if (Audio94048_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Sends the hardware volume keys to the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(
                this,
                (LinearLayout) findViewById(R.id.contentLayout));

        ThemeHelper.applyTheme(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Entries use the group id for the action and the raw list position, without listOffset, as
     * the item id; onContextItemSelected adds the offset back. The header is the item's title, and
     * the track-info entry appears only for a non-null item. The ringtone entry also needs
     * telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu info is cast to the adapter form, which holds while the menu comes from the
        // list view registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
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

    /**
     * Dialogs opened with showDialog are created once per activity through this method and reused;
     * onPrepareDialog refreshes them before each showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog outerDialog = null;
        switch (id) {
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio94048CancelTaskListener(this));
                outerDialog = progressDialog;
                break;
            case 0:
                outerDialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case 2:
                // Create the track info dialog on demand
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can find its text views and scroll view.
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                                // Add close button
                        .setPositiveButton(android.R.string.ok, new Audio94048ClickListener(this))
                        .setOnCancelListener(new Audio94048CancelListener(this))
                        .create();
                outerDialog = alertDialog;
                break;
            default:
                outerDialog = super.onCreateDialog(id);
                break;
        }
        return outerDialog;
    }

    /**
     * The share provider gets its intent when the menu is built, so the intent reflects the track
     * playing at that moment. The refresh item is kept only when needRefreshAction is set, and a
     * spinner requested earlier is shown once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgressIndicator();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the pending metadata task with interruption, clears the pending item and the service
     * reference, and removes the background drawables from the image view.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
        AudioService audioServiceTmp = audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A row tap plays at once, provided the offset-adjusted index is not negative.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handled cases stop here; the others go to ActionBarHelper and then to the superclass. The
     * shuffle cases leave handled false, so after the mode changes those items are also offered to
     * the helper and the superclass. The repeat items change the mode only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent =
                            new Intent(
                                    audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            // The scroll position is saved before the expansion so that refreshList can reopen the
            // rebuilt list at the same place.
            case R.id.refresh:
                savePosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.goto_current_track:
                handled = true;
                if (playlist != null) {

                    if (audioService != null) {

                    }
                }
                Toast toast = Toast.makeText(
                        this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG);
                toast.show();
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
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
            default:
                break;
        }

        if (handled ||
                ActionBarHelper.handleOptionsItem(this, item) ||
                super.onOptionsItemSelected(item)) {
            handled = true;
        }
        return handled;
    }

    /**
     * Saves the scroll position each time the activity leaves the foreground, and clears the
     * retaining flag.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();

        savePosition();

        retainingConfig = false;
    }

    /**
     * Refills the track-info dialog from the track-info fields, and for the progress dialog starts
     * the fetch that produces those fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // The artist, album, year, stream and description sections follow one rule: with
            // non-empty text, the heading, line and text views are shown; otherwise all three are
            // hidden.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText =
                            (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        }
                        else {
                            // A missing title shows the no-title text instead of an empty line.
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posting defers the scroll until the view has handled its pending
                                // work, such as the layout for the new text; the runnable receives
                                // this activity and the scroll view.
                                scrollView.post(new Audio94048ScrollRunnable(this, scrollView));
                            }
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == 3) {
            // A live item fetches stream metadata by URL, unless the URL is null or equals
            // lastBadHtml; then empty metadata is posted at once. Other items go to an asset task
            // given an open file descriptor, or to a stream task given the URL.
            AudioItem audioItem = pendingTrackItem;
            if (audioItem != null) {
                boolean isLive = audioItem.getSource().isLive();
                if (isLive) {
                    if (isDifferentFromLast(audioItem.getUrl())) {
                        pendingTrackItem = audioItem;
                        Audio94048ResolveListener listener =
                                new Audio94048ResolveListener(this, audioItem);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        infoTask = task;
                        task.execute(audioItem.getUrl());
                    }
                    else {
                        postTrackInfo(audioItem, StreamMetadata.empty());
                    }
                }
                else {
                    pendingTrackItem = audioItem;
                    Audio94048InfoCallback callback = new Audio94048InfoCallback(this, audioItem);
                    boolean isAsset = audioItem.isAsset();
                    if (isAsset) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoTask = task;
                        AssetFileDescriptor fileDescriptor;
                        try {
                            String fileName = audioItem.getUrl();
                            // Asset names are prefixed with the playlist's folder when it has one:
                            // folder "audio" and URL "a.mp3" open "audio/a.mp3".
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                fileName = audioFolder + "/" + fileName;
                            }
                            fileDescriptor = getAssets().openFd(fileName);
                            task.execute(fileDescriptor);
                        } catch (IOException e) {
                            // When the asset cannot be opened, the task is dropped, the pending
                            // item is cleared, and a reset runnable is posted for the item.
                            e.printStackTrace();
                            infoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Audio94048ResetRunnable(this, audioItem));
                            }
                        }
                    }
                    else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        infoTask = task;
                        task.execute(audioItem.getUrl());
                    }
                }
            }
            else if (handler != null) {
                // With no pending item, an error runnable is posted instead.
                handler.post(new Audio94048TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Each time the menu is about to show, checks the submenu entries that match the stored
     * shuffle and repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu shuffleModeMenu = menuItem.getSubMenu();
            if (shuffleModeMenu != null) {
                PlayOrder playMode = getPlaylistMode();
                int id = playMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                menuItem = shuffleModeMenu.findItem(id);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu repeatModeMenu = menuItem.getSubMenu();
            if (repeatModeMenu != null) {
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
                menuItem = repeatModeMenu.findItem(id);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react to a restart. An EXPANDED status from the manager triggers
     * another expansion, a SAVED status reloads the JSON with a one-day maximum age, and any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status = Audio94048_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                long allowableAgeMillis = 24 * 3600 * 1000;
                loadPlaylist(allowableAgeMillis);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        // The list state is only held here, and onResume applies it.
        super.onRestoreInstanceState(inState);
        listState = inState.getParcelable("listState");
    }

    /**
     * Applying the held state and then clearing it restores the scroll position once per restore.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list view state, the pending track-info item when there is one, and every
     * track-info field. The scroll offset is written only while the dialog shows and its view
     * exists; otherwise the key is absent and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service unless the activity is already bound or a bind is pending,
     * registers the three receivers for service state, ringtone results and playlist manager
     * results, and refreshes the seek bar. onStop undoes the binding and the registrations.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onActivityStarted(this);

        ActionBarHelper
                .setActionBarTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);
        if (!isBound) {
            if (!bindRequested) {
                bindRequested = true;

                // The intent goes to bindService, not startService, so BIND_AUTO_CREATE creates
                // the service for the binding alone.
                Intent intent = new Intent(
                        "com.CyleRia.OumKalthoum.audio.action.START",
                        null,
                        this,
                        AudioService.class);
                intent.putExtra(
                        "com.CyleRia.OumKalthoum.extra.PLAYER_TYPE",
                        0);
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (audioReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio94048$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio94048$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.OumKalthoum.Audio94048.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94048.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94048.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94048.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94048.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio94048$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * expand task, unbinds only when bound, and unregisters the receivers. It drops the cached
     * title view and seek bar so they are looked up again later. The spinner is hidden and any
     * pending spinner request is cleared.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable
                && !Audio94048_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }
        if (isBound) {
            unbindService(audioConnection);
            isBound = false;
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
        trackTitleView = null;
        seekBar = null;

        hideProgressIndicator();

        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioServiceTmp = audioService;
    }
}
