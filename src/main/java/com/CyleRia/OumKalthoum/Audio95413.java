/*
 * Runs a list screen for one fixed audio playlist. It builds the playlist from resource arrays, or
 * asks a separate manager service to load, expand or save it, and sends play, pause, stop, skip
 * and seek requests to a bound playback service through start intents. Results from the manager,
 * the playback service and the ringtone service come back as broadcasts, handled by three
 * receivers that are registered in onStart and removed in onStop. Shuffle and repeat modes are
 * stored as enum names in a shared preferences file and applied to both the local playlist and the
 * service. Track info is fetched by background tasks while a progress dialog shows, then displayed
 * in an info dialog whose text survives re-creation through saved instance state.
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
 * Activity that shows the playlist rows and hosts the playback controls. It also acts as click
 * listener for the play, pause, prev, next, shuffle and repeat views that onCreate wires up.
 */
public class Audio95413 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog. Id 2
     * shows the collected track info, and id 3 is the indeterminate progress dialog whose
     * preparation starts the fetch.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_WEBKIT = 3;

    /**
     * Key given to PlaylistExpander both when the playlist is built from resources and when an
     * empty playlist is built for an expand request.
     */
    private static final String CONTENT_URL = "Audio95413/playlist_527128_499528_95413";
    /**
     * CURRENT_TRACK, LIST_INDEX, LIST_TOP and PLAYER_STATE go into this activity's own preferences
     * (getPreferences), while REPEAT_MODE and PLAYLIST_MODE go into the shared AudioActivity
     * preferences file.
     */
    private static final String CURRENT_TRACK = "currentTrack";
    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String PLAYER_STATE = "playerState";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

    /**
     * Bundle keys written in onSaveInstanceState and read in onCreate. They carry the track info
     * dialog, the last remembered URL and the refresh progress flags across re-creation.
     */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String LAST_BAD_HTML = "LastBad7Html";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";

    private static boolean isRunningAsBackground = true;

    /**
     * Static and shared by every instance. onCreate asks it whether the action bar should show
     * home-as-up for the list screen.
     */
    private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();

    private View trackInfoView;
    private Audio95413$PlaylistManagerReceiver playlistManagerReceiver;
    private CacheRefreshTaskB2 pendingTask;

    /**
     * Track info dialog contents and scroll offset. setTrackInfo fills them, onCreate restores
     * them, onSaveInstanceState saves them, and onPrepareDialog renders them; a null or empty
     * field hides its whole section.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is set when the progress dialog is requested and
     * cleared by postTrackInfo or when an asset fails to open. It is saved only while non-null,
     * and a restored non-null value makes onCreate load the playlist with a max age of 0.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running info fetch task. onDestroy cancels it with interruption allowed, and postTrackInfo
     * clears the reference when a result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared against a live item's URL in hasNewHtml; when they match, no fetch starts and empty
     * metadata is posted instead. It is volatile, so a value written on one thread is visible to
     * reads on another.
     */
    volatile String lastBadHtml;

    /**
     * True when the resource track list is expandable by the manager service. It gates saving in
     * onStop, the status-driven reload in onRestart, and whether onCreate loads the playlist or
     * builds it from resources.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh start with no saved state. bindList uses it once to decide whether to
     * start track 0 and then clears it.
     */
    boolean needsInitialSync;

    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChangePending;
    /**
     * ListView state captured in onSaveInstanceState and read back in onRestoreInstanceState.
     * onResume applies it once and then drops it, so a later resume does not rewind the list.
     */
    private Parcelable listState;
    /**
     * Refresh item from the options menu. It is null before the menu exists or when refresh was
     * removed from it, and showExpandProgress swaps its action view for a spinner.
     */
    private MenuItem refreshMenuItem;

    /**
     * Records a spinner request made before refreshMenuItem existed; onCreateOptionsMenu sees it
     * and shows the spinner once the item is created.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
     * playlists and kept across re-creation.
     */
    private boolean needRefreshAction;

    boolean showingTrackInfo;

    /**
     * Added to a row position to get a playlist index in the click and context menu paths. At 0,
     * row 5 maps to playlist item 5.
     */
    private int listOffset;

    /**
     * Playlist this screen shows. It can differ from the playlist the service holds, and isSameAs
     * checks throughout decide which one a control acts on.
     */
    Playlist playlist;
    AsyncTask loadTask;

    /**
     * Looked up lazily and nulled in onStop, so lookups after a restart use the current view.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle, saved across re-creation and re-applied in onCreate.
     */
    String statusText;

    /**
     * Bound playback service. It is null until the connection supplies it and again after
     * onDestroy, so every use is null-checked.
     */
    AudioService audioService;
    private Audio95413$AudioServiceReceiver audioServiceReceiver;

    boolean serviceBound;

    /**
     * Download cache service. When it is null, download and delete requests are sent as start
     * intents to the cache service instead of direct calls.
     */
    AudioCacheService cacheService;
    private Audio95413$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means not yet resolved; onCreate resolves it once from ActionBarHelper.
     */
    int themeId = -1;
    /**
     * Re-read from the podcast preferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * One toast reused by showToast, so a new mode message replaces the text of the current toast.
     */
    private Toast toast = null;

    /**
     * isServiceBound is cleared after unbinding in onStop. serviceBindRequested keeps onStart and
     * playTrack from issuing a second bind while one is already pending.
     */
    boolean isServiceBound = false;
    private boolean serviceBindRequested = false;

    /**
     * Switches for the context menu and share actions; all start enabled.
     */
    private boolean ringtoneEnabled = (true);
    private boolean notificationEnabled = (true);
    private boolean alarmEnabled = (true);
    private boolean shareEnabled = (true);
    private boolean shareMenuEnabled = (true);

    boolean loadingFlag = false;

    /**
     * Created while the activity is constructed on the main thread, so the runnables posted to it
     * run on the UI thread.
     */
    private final Handler mainHandler = new Handler();

    private int lastRotation = -1;
    /**
     * Connection used for every bind and for the unbind in onStop; it is given this activity.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceConnectionA(
            this);
    private ServiceConnection secondaryServiceConnection = new CacheServiceConnectionA(
            this);

    /**
     * Ticker that drives a blink runnable. startTimeBlink starts it, and stopTimeBlink stops it
     * and makes the current time visible again.
     */
    ProgressTicker2 refreshTimer
            = new ProgressTicker2(new BlinkRunnableA(this));
    /**
     * Posted on the seek bar one second ahead by refreshControls while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnableA(this);

    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Builds the share text for an item. It starts from the title and adds the artist, album and
     * year that are present in parentheses, plus the URL for items with a subtitle. The result is
     * always wrapped in the listening_to string, even for a null item, which gives an empty
     * argument.
     */
    private String describeItem(AudioItem i) {
        String result;
        if (i != null) {
            result = i.getTitle();
            if (result != null && result.length() > 0) {
                final String artist = i.getArtist();
                final String album = i.getAlbum();
                final String year = i.getYear();

                final boolean hasArtist
                        = artist != null && artist.length() > 0;
                final boolean hasAlbum
                        = album != null && album.length() > 0;
                final boolean hasYear
                        = year != null && year.length() > 0;

                // Only the fields that are present go inside the parentheses, separated by commas.
                // Title "Song" with artist "Singer" and year "1965" but no album gives "Song
                // (Singer, 1965)", and year alone gives "Song (1965)".
                if (hasArtist || hasAlbum || hasYear) {
                    result += " (";
                    if (hasArtist) {
                        result += artist;
                        if (hasAlbum) { result += ", " + album; }
                        if (hasYear) { result += ", " + year; }
                    } else if (hasAlbum) {
                        result += album;
                        if (hasYear) { result += ", " + year; }
                    } else if (hasYear) {
                        result += year;
                    }
                    result += ")";
                }

                // The space goes in only when text precedes the URL, but the title is non-empty on
                // this branch, so the space is always added here.
                if (i.hasSubtitle()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += i.getUrl();
                }
            } else {
                // With no title, the URL stands in and nothing is added to it. With neither a
                // title nor a URL, the argument is empty.
                final String url = i.getUrl();
                if (url != null && url.length() > 0) {
                    result = i.getUrl();
                } else {
                    result = "";
                }
            }
        } else {
            result = "";
        }

        // The result of listening_to is never empty, because the format string surrounds even an
        // empty argument.
        return getString(R.string.listening_to, result);
    }

    /**
     * Checks in order: external storage is mounted, a playlist exists, the index is valid, the
     * item is not live, and the device has telephony when the type is a ringtone. Each failure
     * shows its own long toast. If all pass, the item, folder and type are sent to
     * SetRingtoneService. type must be one of the three RingtoneManager types, because typeLabel
     * throws for any other value on the live and no-storage paths.
     */
    private void setRingtone(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item
                        = playlist.isValidIndex(index) ? playlist.getItem(index)
                        : null;
                if (item != null) {
                    // Live stream items are refused for every sound type.
                    if (item.getSource().isLive()) {
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream,
                                typeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasCellular()
                            && type == RingtoneManager.TYPE_RINGTONE) {
                        // Only the ringtone type is refused when the phone type is NONE;
                        // notification and alarm sounds still go through.
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The work runs in SetRingtoneService, and its outcome is broadcast as
                        // RINGTONE_SET or ERROR, which are the actions the ringtone receiver from
                        // onStart listens for.
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);
                        intent.putExtra(
                                "com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra(
                                "com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra(
                                "com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                    typeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to load the saved JSON playlist. maxAge is passed as the accepted
     * age in milliseconds: onCreate passes 0 when track info must be restored and one day
     * otherwise. The playlist is returned as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
     * not as a return value.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.action.LOAD", null, this,
                Audio95413_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95413_playlist.json");
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Attaches the playlist to the list and restores the scroll position. The first call creates
     * the adapter; later calls swap the adapter's playlist so the ListView keeps the same adapter.
     * The row index and pixel offset come from the values saveListPosition stored, and both
     * default to 0, the top of the list.
     */
    void bindList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio95413));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int index = prefs.getInt(LIST_INDEX, 0);
                int top = prefs.getInt(LIST_TOP, 0);

                getListView().setSelectionFromTop(index, top);
            }

            // Runs on a fresh start only, and only once both the playlist and the service exist.
            // Track 0 starts when the service is idle or is playing a different playlist. A
            // service already playing this playlist, or one that is neither idle nor playing, is
            // left alone.
            if (needsInitialSync && playlist != null && audioService != null) {
                boolean matchesPlaylist
                        = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isIdle()
                        || (audioService.isPlaying() && !matchesPlaylist)) {
                    playTrack(0);
                }

                // Cleared even when nothing was started, so later binds after a reload never
                // restart playback on their own.
                needsInitialSync = false;
            }
        }
    }

    /**
     * Fills the info dialog fields. With metadata, the title is the item title, a blank line, then
     * the song title when there is one. The stream block then lists online or offline (online when
     * the status is nonzero), the current and unique listeners, the peak, the max and the bitrate,
     * one per line. Artist, album and year are always blanked, so onPrepareDialog hides those
     * sections for results that arrive here.
     */
    final void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // The empty() result is compared by reference, so only that exact instance counts as
        // having no metadata.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline
                        + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(),
                            metadata.getUniqueListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            metadata.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Completion path for a fetch. It clears the task and the pending item first, so a following
     * onSaveInstanceState no longer records a fetch in progress. It then moves the result to the
     * UI thread through mainHandler.
     */
    void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if (mainHandler != null) {
            mainHandler.post(new TrackPreparedRunnableA(this, item, metadata));
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon, which covers values added to the enum
     * later.
     */
    private void updateShuffleIndicator(PlayOrder shuffleMode) {
        ImageView indicator
                = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    indicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    indicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies an order to the local playlist and to the service's playlist, updates the icon,
     * stores the enum name in the shared preferences file, and toasts msg when it is non-empty.
     * The service's playlist is shuffled on its own only when isSameAs reports that it differs
     * from the local playlist, or when there is no local playlist.
     */
    private void setPlayOrder(PlayOrder shuffleMode, String msg) {
        if (playlist != null) {
            playlist.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceList = (audioService != null) ?
                audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE
                    && (playlist != null ?
                    !serviceList.isSameAs(playlist) : true)) {
                serviceList.shuffle();
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.OumKalthoum.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, shuffleMode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Any value other than the three known modes shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicator
                = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    indicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    indicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Unlike setPlayOrder, the mode is set on the service itself and on the local playlist, not on
     * the service's playlist object.
     */
    private void setRepeatMode(RepeatMode repeatMode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.OumKalthoum.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Pause shows only while the service is playing this screen's playlist. In every other case,
     * including while another playlist plays, play shows so the user can switch to this playlist.
     */
    void updatePlayButtons(boolean isPlaying) {
        final boolean onSamePlaylist = isPlaying
                && isServiceOnThisPlaylist();

        // Looked up lazily, because this can run before onCreate has cached the buttons or after a
        // view change.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (onSamePlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (onSamePlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when a cache service is bound, the URL is non-empty, and a file exists at the path
     * the cache service maps that URL to.
     */
    final boolean isCached(String url) {
        return cacheService != null && url != null && url.length() > 0
                && new File(cacheService.getFilePath(url)).exists();
    }

    /**
     * False for null and for the value stored in lastBadHtml. While lastBadHtml is null, every
     * non-null string counts as new.
     */
    boolean hasNewHtml(String html) {
        return html != null
                && !html.equals(lastBadHtml);
    }

    /**
     * Starts a track of this playlist. It moves the local index, hands this playlist to the
     * service, resets the service, turns auto-play off and sends a play intent carrying the index.
     * The list adapter must already be set. Without a service, only the local index moves.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        if (getListAdapter().getItem(index) != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
                startService(intent);
                // Nulling the cached title view makes the next refreshControls re-read the
                // service's now-playing text.
                trackTitleView = null;

                // When not bound yet, the play intent is also used to bind. When already bound,
                // the controls are refreshed at once.
                if (!isServiceBound) {
                    serviceBindRequested = true;
                    bindService(intent, serviceConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    refreshControls();
                }
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping the track the service is on.
    final void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                // When the service's playlist equals the current local one, only the player state
                // is copied over. Otherwise the new playlist must be the same playlist as the
                // service's, or the method returns without touching the service.
                if (!serviceList.isEqualTo(playlist)) {
                    if (!serviceList.isSameAs(newPlaylist)) {
                        return;
                    }

                    // The service's index is trusted only when the item at that index is the
                    // service's current item. Otherwise the current item is looked up in the new
                    // playlist, first as an item and then by URL. For example, if the service
                    // reports index 4 but the item there is not its current one, and the current
                    // item sits at 7 in the new playlist, 7 is used.
                    int index = serviceList.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(
                            serviceList.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOf(current.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1 or one outside the new playlist leaves the playlist's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                newPlaylist.setState(audioService.getPlayerState());
            }

            // The new playlist replaces the service's and the service is reset whenever the early
            // return was not taken, including when the service had no playlist.
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    /**
     * Null or empty messages are ignored, and the toast is created on first use.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
     * any other type.
     */
    private String typeLabel(int type) {
        String result;
        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    /**
     * Looked up lazily; nothing is shown if the layout has no total-time view.
     */
    private void setTotalTime(String s) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(s);
        }
    }

    final void setCurrentTime(String s) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    /**
     * Builds a keyed playlist with the current order and repeat mode and no resource step. It
     * stores that playlist as the manager's current playlist, then asks the manager to expand it
     * from the resource arrays and save it as JSON. The result arrives as a broadcast while the
     * refresh item shows a spinner. If building fails, an error toast shows and the list is
     * rebound to the playlist it already had.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.action.EXPAND", null,
                getApplicationContext(),
                Audio95413_PlaylistManager.class);

        Playlist tempList = new PlaylistExpander(this)
                .withKey(CONTENT_URL)
                .withSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getPlayOrder())
                .setRepeatMode(getRepeatMode())
                .withClassName(getClass().getName()).build();
        if (tempList != null) {
            // Must happen before startService, because the intent carries only resource ids, a
            // filename and a flag, not the playlist.
            Audio95413_PlaylistManager.setCurrentPlaylist(tempList);

            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio95413_track_files);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio95413_track_titles);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio95413_track_descriptions);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio95413_track_types);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95413_playlist.json");
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showExpandProgress();
        } else {
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            bindList(getListView());
        }
    }

    /**
     * Stores statusText even when the view is missing, so the title still survives into saved
     * state.
     */
    final void setTrackTitle(String s) {
        statusText = s;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(s);
        }
    }

    /**
     * The stored preference wins, with OFF as the default when nothing is stored. valueOf throws
     * IllegalArgumentException for a stored name that matches no constant. The playlist, service
     * and OFF fallbacks apply only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.OumKalthoum.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf((prefs.getString(REPEAT_MODE,
                    RepeatMode.OFF.name())));
        }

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
    }

    /**
     * Same rules as getRepeatMode, with SEQUENTIAL as the default and the last fallback.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder result = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.OumKalthoum.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            result = PlayOrder.valueOf((prefs.getString(PLAYLIST_MODE,
                    PlayOrder.SEQUENTIAL.name())));
        }

        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlayOrder();
            } else if (audioService != null) {
                result = audioService.getPlayOrder();
            } else {
                result = PlayOrder.SEQUENTIAL;
            }
        }

        return result;
    }

    /**
     * Stores the first visible row and its top offset in pixels, which is negative when the row is
     * partly scrolled off, so bindList can pass the same pair to setSelectionFromTop. For example,
     * row 12 scrolled up by 30 px stores 12 and -30. With no child view, the offset is 0. The
     * playlist's state name and current index are stored too.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, index);
                editor.putInt(LIST_TOP, top);

                if (playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.getState().name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both exist and isSameAs matches the service's playlist. The prev, next and
     * seek paths use this to decide whether to drive the service.
     */
    final boolean isServiceOnThisPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Does nothing until currentTimeView has been looked up. After stopping the ticker, the time
     * view is set visible again.
     */
    final void stopTimeBlink() {
        if (refreshTimer != null && currentTimeView != null) {
            refreshTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing telephony manager counts as having a phone; only an explicit PHONE_TYPE_NONE
     * returns false.
     */
    private boolean hasCellular() {
        TelephonyManager mgr = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        return mgr == null || mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in order. First comes the service's now-playing text, unless it equals
     * the no_track string, with the URL added for subtitled items. If the service has no track,
     * the local current item goes through describeItem. If the text is still empty, the theme name
     * is used. The result is returned as a plain-text ACTION_SEND intent.
     */
    private Intent buildShareIntent() {
        String playing = "";

        if (audioService != null
                && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                playing = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasSubtitle()) {
                if (playing.length() > 0) {
                    playing += " ";
                }

                playing += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            playing = describeItem(playlist.getCurrentItem());
        }

        if (playing.length() == 0) {
            playing = getString(R.string.listening_to,
                    ActionBarHelper.themeNameFor(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, playing);
        return intent;
    }

    /**
     * Before the options menu exists, the request is deferred through progressWhenReady and
     * carried out in onCreateOptionsMenu.
     */
    private void showExpandProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Puts the seek bar at 0 and the time at 0:00 without touching the service.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Also drops any deferred spinner request, so a menu built later does not show a stale
     * spinner.
     */
    final void hideExpandProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Re-reads the seek bar on every call and enables it only while the service holds this
     * playlist. With a track, the duration sets the maximum, a position of -1 shows 0:00, and a
     * duration of -1 shows a total of 0:00. While playing, removeCallbacks runs before the
     * one-second post, so only one progress update is pending however often this runs. The seek
     * listener is re-attached on each call.
     */
    final void refreshControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isServiceOnThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentTime = audioService.getCurrentPosition();
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        setCurrentTime(TimeFormatter.format(currentTime));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.removeCallbacks(progressUpdater);
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(
                        new ProgressSeekListenerA(this));

                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Uses the same hand-off as expandPlaylist: the playlist goes through the manager's static
     * slot and the intent carries only the filename. Completion comes back as a PLAYLIST_SAVED
     * broadcast.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.action.SAVE", null,
                this, Audio95413_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95413_playlist.json");
        Audio95413_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void startTimeBlink() {
        if (refreshTimer != null) {
            refreshTimer.start();
        }
    }

    /**
     * Both icons come from the stored preferences, not from the playlists.
     */
    final void updateModeIndicators() {
        updateShuffleIndicator(getPlayOrder());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play always hands this playlist to the service and resets it before starting at the local
     * current index, or at 0 with no playlist, so pressing play switches the service away from any
     * other playlist. Prev and next go to the service only when it holds this playlist. Otherwise
     * they move the local current index and redraw the rows. Pause and stop act on whatever the
     * service is doing.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();

                    Intent intent = new Intent(
                            audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isServiceOnThisPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isServiceOnThisPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.advance(TrackChangeReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Each tap flips between SEQUENTIAL and SHUFFLE and toasts the new state.
                if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();

                // Each tap moves the repeat mode one step: OFF to ONE_TRACK, ONE_TRACK to
                // ALL_TRACKS, and ALL_TRACKS back to OFF.
                switch (repeatMode) {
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

    /**
     * The item id holds the row position and the group id holds the action, which is how
     * onCreateContextMenu builds the items, and listOffset turns the row into a playlist index.
     * onCreateContextMenu adds only groups 1 to 4 and 6. Groups 11 to 19 are handled here but not
     * added there, and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        final int index = item.getItemId();
        if (index != -1) {
            final int position = listOffset + index;
            switch (item.getGroupId()) {

                // The ringtone, notification and alarm actions all report handled, even when their
                // switch is off.
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }

                    handled = true;
                    break;

                case 2:
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }

                    handled = true;
                    break;

                case 3:
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }

                    handled = true;
                    break;

                // Share text comes from describeItem, with a fallback to the theme name when it is
                // empty. The chooser opens only when an intent was built.
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String playing = describeItem(audioItem);

                                if (playing.length() == 0) {
                                    playing = getString(R.string.listening_to,
                                            ActionBarHelper.themeNameFor(this,
                                            themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, playing);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    handled = true;
                    break;

                // Records the item and shows the progress dialog; onPrepareDialog for that dialog
                // starts the actual fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem target = playlist.getItem(position);
                        if (target != null) {
                            target.getSource().isLive();
                            pendingTrackInfoItem = target;
                            showDialog(DIALOG_WEBKIT);
                        }
                    }
                    handled = true;
                    break;

                // Groups 11 and 12 differ only in passing true rather than false as the last
                // download argument and as the AUTOPLAY extra. Live streams and items not marked
                // downloadable are skipped in both.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getSource().isLive()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUrl(), false,
                                        true);
                            } else {
                                Intent intent = new Intent(
                                        "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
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
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getSource().isLive()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUrl(), false,
                                        false);
                            } else {
                                Intent intent = new Intent(
                                        "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
                                        audioItem.getUrl());
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;

                // Cancelling needs the bound cache service; there is no intent fallback here.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    handled = true;
                    break;

                // Groups 14 and 15 both start the chosen row.
                case 14:
                    playTrack(position);
                    handled = true;
                    break;

                case 15:
                    playTrack(position);
                    handled = true;
                    break;

                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service holds. Auto-play is switched off before the intent is sent.
                case 16:
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(
                                audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                    handled = true;
                    break;

                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(
                                audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                    handled = true;
                    break;

                // For the service's current track, this seeks to 0 and also resets the cached
                // position. For any other row, only the cached position is reset, which needs the
                // cache service. The rows redraw only when something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean change = false;

                        if (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);

                            if (cacheService != null) {
                                cacheService.setPosition(
                                        playlist.getUrlAt(position), 0);
                            }

                            change = true;
                        } else if (cacheService != null) {
                            cacheService.setPosition(
                                    playlist.getUrlAt(position), 0);
                            change = true;
                        }

                        if (change) {
                            BaseAdapter adapter
                                    = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;

                // Deletes the cached copy of the item, directly when the cache service is bound
                // and by a DELETE intent otherwise.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUrl());
                            } else {
                                Intent intent = new Intent(
                                        "com.CyleRia.OumKalthoum.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
                                        audioItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            // Items with id -1 carry no row, so the superclass decides.
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the views and listeners, resolves the theme, and restores the dialog text and flags
     * from saved state. It then either asks the manager service for a playlist or builds one from
     * resources and binds it. When the manager is already busy, no request is made and the
     * playlist arrives later through the manager's broadcasts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls come from a ViewStub, and the stub is hidden if inflation returns nothing.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);

            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView
                        = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(
                                Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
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

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View tap = findViewById(R.id.indicator_shuffle_box);
        if (tap != null) {
            tap.setOnClickListener(this);
        }

        tap = findViewById(R.id.indicator_repeat_box);
        if (tap != null) {
            tap.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.themeIndexFor(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureActionBar(actionBar, false,
                    actionBarHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio95413_background_image);
        }

        boolean haveTrackInfoItem = false;

        // Restores the info dialog state, the remembered URL, the status text and the refresh
        // flags saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean(SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState
                    .getString(LAST_BAD_HTML);
            String tmp = "got mLastBad7Html: " + lastBadHtml;
            pendingTrackInfoItem = (AudioItem) savedInstanceState
                    .getParcelable(GETTING_TRACK_INFO);

            haveTrackInfoItem = pendingTrackInfoItem
                    != null;

            trackInfoTitle = savedInstanceState
                    .getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState
                    .getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState
                    .getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState
                    .getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState
                    .getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState
                    .getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState
                    .getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState
                    .getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState
                    .getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState
                    .getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        // Only a fresh start may start track 0 automatically in bindList.
        needsInitialSync = (savedInstanceState == null);
        boolean loadingPlaylist = Audio95413_PlaylistManager.isLoadingOrExpanding(this);

        if (!loadingPlaylist) {
            // An expandable list is loaded by the manager. The max age is 0 when the info dialog
            // was showing or being fetched, and one day (86,400,000 ms) otherwise.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio95413_track_types,
                    R.array.Audio95413_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist((showingTrackInfo || haveTrackInfoItem) ? 0
                        : DateUtils.DAY_IN_MILLIS);
            } else {
                // A list that cannot be expanded is built synchronously from the four resource
                // arrays and bound at once.
                playlist = new PlaylistExpander(this).withKey(CONTENT_URL)
                        .fromResources(this,
                        R.array.Audio95413_track_files,
                        R.array.Audio95413_track_titles,
                        R.array.Audio95413_track_descriptions,
                        R.array.Audio95413_track_types)
                        .withSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getPlayOrder())
                        .setRepeatMode(getRepeatMode())
                        .withClassName(getClass().getName()).build();

                bindList(list);
            }
        } else {
            // Only a fresh start recomputes expandability, because a restored instance already has
            // the saved flags. The spinner is shown again if an expand is still running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio95413_track_types,
                    R.array.Audio95413_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio95413_PlaylistManager.isExpanding(this)) {
                showExpandProgress();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this,
                (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.applyTheme(this);

        final Display display = ((WindowManager) getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Each item gets the row position as its id and the action as its group, which is what
     * onContextItemSelected decodes. The track info entry needs a non-null item, and the ringtone
     * entry needs telephony. A position outside the playlist gets no menu items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info
               = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasCellular()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Runs once per id under the managed dialog mechanism; content that changes per showing is set
     * in onPrepareDialog. The info dialog's view is kept in trackInfoView for onPrepareDialog and
     * onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            case DIALOG_ABOUT:
                result = AboutDialogHelper.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                LayoutInflater vi = LayoutInflater.from(this);
                trackInfoView = vi.inflate(R.layout.audio_track_info, null);

                result = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                        new DialogClickListener6(this))
                    .setOnCancelListener(new DialogDismissCancelListener(this))
                    .create();
                break;

            case DIALOG_WEBKIT:
                ProgressDialog pdlg = new ProgressDialog(this);
                result = pdlg;
                pdlg.setMessage(getString(R.string.getting_track_info));
                pdlg.setIndeterminate(true);
                pdlg.setOnCancelListener(new TaskCancelListener5(this));
                break;

            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    /**
     * The share provider gets a share intent built at this moment, so its text reflects the track
     * at menu creation. The refresh item is captured only when needRefreshAction is set, and then
     * a deferred spinner request is carried out. Otherwise the item is removed and refreshMenuItem
     * is nulled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider
                        = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName(
                            "share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showExpandProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info fetch with interruption allowed, drops the service reference, and clears
     * the background image drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();

        AudioService oldService = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * The row position plus listOffset is the playlist index; negative results are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int newPosition = position + listOffset;
        if (newPosition >= 0) {
            playTrack(position + listOffset);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * The shuffle entries do not set handled, so they also pass to ActionBarHelper and the
     * superclass. The repeat entries count as handled only when a playlist exists. Refresh saves
     * the list position before expanding, so bindList can restore it afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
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
                setPlayOrder(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlayOrder(PlayOrder.SEQUENTIAL, null);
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
                Toast.makeText(this,
                            R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                break;
        }

        return handled
                || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    /**
     * The list position is saved on every pause, so bindList finds it after any reload.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();

        saveListPosition();
        configChangePending = false;
    }

    /**
     * For the info dialog, each section (artist, album, year, stream and description) shows its
     * heading, divider and text only when its field is non-empty, and the title falls back to
     * track_has_no_title. For the progress dialog, preparing it starts the fetch that matches the
     * pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)
                        trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View header = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView)
                        trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Posted to the scroll view instead of running at once, so it runs after
                        // the messages already queued, including layout of the new text.
                        ScrollView scrollView = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToRunnable2(
                                    this, scrollView));
                        }
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_WEBKIT) {
            AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                // Live items fetch stream metadata only when the URL differs from lastBadHtml.
                // Otherwise empty metadata is posted straight away, which fills the dialog with
                // the title and description only.
                if (audioItem.getSource().isLive()) {
                    if (hasNewHtml(audioItem.getUrl())) {
                        pendingTrackInfoItem = audioItem;
                        TrackLoadErrorListener listener = new TrackLoadErrorListener(this,
                                audioItem);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        trackInfoTask = task;
                        task.execute(audioItem.getUrl());
                    } else {
                        postTrackInfo(audioItem, StreamMetadata.empty());
                    }
                } else {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoCallback8 handler
                            = new TrackInfoCallback8(this, audioItem);

                    // Asset items are opened from the APK assets, with the playlist folder as a
                    // prefix when one is set: folder "a" and URL "b.mp3" open "a/b.mp3". If
                    // opening fails, the fetch state is cleared and a runnable is posted to report
                    // the failure.
                    if (audioItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(
                                 handler);
                        trackInfoTask = task;
                        try {
                            String url = audioItem.getUrl();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                url = folder + "/" + url;
                            }
                            AssetFileDescriptor afd
                                    = getAssets().openFd(url);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new TrackInfoRunnable8(this,
                                        audioItem));
                            }
                        }
                    } else {
                        // Items that are neither live nor assets are read from their URL.
                        StreamInfoTask task = new StreamInfoTask(
                               handler);
                        trackInfoTask = task;
                        task.execute(audioItem.getUrl());
                    }
                }
            } else {
                // Without a pending item, for example after restoration with none saved, an error
                // runnable is posted.
                if (mainHandler != null) {
                    mainHandler.post(new TrackInfoErrorRunnable13(this));
                }
            }
        }

    }

    /**
     * Checks the submenu entries that match the stored order and repeat mode; unknown repeat
     * values check OFF.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu shuffleMenu = item.getSubMenu();
            if (shuffleMenu != null) {
                int id = this.getPlayOrder() == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem setting = shuffleMenu.findItem(id);
                if (setting != null) {
                    setting.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu repeatMenu = item.getSubMenu();
            if (repeatMenu != null) {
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

                MenuItem setting = repeatMenu.findItem(id);
                if (setting != null) {
                    setting.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * After returning from the stopped state, an expandable playlist is refreshed according to the
     * manager's last status: EXPANDED starts another expand and SAVED reloads, accepting a copy up
     * to a day old. Any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();

            PlaylistStatus status
                    = Audio95413_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * Keeps the list state until onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onActivityResumed(this);
    }

    /**
     * Flags a configuration change in progress; onPause clears the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configChangePending = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The pending item is saved only while a fetch is running. The scroll offset is saved only
     * while the info dialog is showing and its view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingTrackInfoItem);
        }

        outState.putString(LAST_BAD_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Binds to the playback service once per start, unless a bind is already bound or pending. It
     * registers the player, ringtone and playlist manager receivers, each only if not already
     * registered, and then refreshes the controls. Everything set up here is undone in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);

        ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeId);
        streamType = PodcastPreferences.getPlayerType(this);

        if (!isServiceBound && !serviceBindRequested) {
            serviceBindRequested = true;

            Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio95413$AudioServiceReceiver(this);
            if(audioServiceReceiver!=null)
            registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio95413$SetRingtoneReceiver(this);
            if(setRingtoneReceiver!=null)
            registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95413.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio95413$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver!=null)
            registerReceiver(playlistManagerReceiver, filter);
        }

        refreshControls();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the pending task, unbinds, and unregisters the three receivers so onStart can
     * register them again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable
                && !Audio95413_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        if (isServiceBound)
        {
            unbindService(serviceConnection);
            isServiceBound = false;
            serviceBindRequested = false;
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

        // Cached views are dropped, so the next refreshControls looks them up and re-reads the
        // now-playing text.
        trackTitleView = null;
        seekBar = null;

        hideExpandProgress();
        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;

    }

}
