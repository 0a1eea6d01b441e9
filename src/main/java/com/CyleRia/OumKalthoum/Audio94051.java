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

public class Audio94051 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sUseRemoteCache = true;

    /**
     * Static, so one resolver is shared by every instance of this activity; onCreate asks it, with
     * the key "list", whether the action bar should show the home-as-up affordance.
     */
    private static HomeAsUpHelper sThemeResolver = new HomeAsUpHelper();

    /**
     * Listens for the PlaylistManager LOADED, NOT_LOADED, SAVED, EXPANDED and ERROR broadcasts. It
     * is registered in onStart only while null and is unregistered and nulled in onStop, so the
     * activity never holds two registrations at once.
     */
    private Audio94051$PlaylistManagerReceiver playlistManagerReceiver;

    /** Background task that is cancelled when the activity stops */
    private PlaylistCacheSyncTask metadataTask;

    /** The view for the track info dialog */
    private View trackInfoView;

    // Saved state for the TrackInfo dialog
    /** Track info y scroll position */
    int trackInfoScrollY;

    /** Track info title */
    String trackInfoTitle;

    /** Track info album */
    String trackInfoAlbum;

    /** Track info artist */
    String trackInfoArtist;

    /** Track info year */
    String trackInfoYear;

    /** Track info Shoutcast metadata */
    String trackInfoShoutcast;

    /** Track info description */
    String trackInfoDescription;

    /** Saved instance state key for track info scroll position */
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    /** Saved instance state key for track info title */
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";

    /** Saved instance state key for track info album title */
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";

    /** Saved instance state key for track info artist */
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";

    /** Saved instance state key for track info year */
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";

    /** Saved instance state key for track info Shoutcast metadata */
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

    /** Saved instance state key for track info description */
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

    /** Saved instance state key for track info last-failed HTML */
    private static final String LAST_BAD_HTML = "LastBad7Html";

    /** The audio item we are getting track info for */
    AudioItem pendingItem;

    /** A reference to the current track info task */
    TrackInfoTask infoTask;

    /**
     * The last HTML that has failed track info metadata request for - we keep
     * track of it to avoid making the request repeatedly
     */
    volatile String lastBadHtml;

    /** When true, this activity's playlist can be expanded */
    private boolean playlistExpandable;

    /**
     * When true, playback may start from the first track once the list adapter
     * has been set up
     */
    boolean needsSync;

    /** When true, the app is changing configuration instead of being destroyed */
    private boolean retainingInstance;

    /** Saved instance key for playlist expandability */
    private static final String STATE_EXPANDABLE = "PlaylistIsExpandable";

    /** Saved instance state key for list position */
    private static final String LIST_STATE = "listState";

    /** Saved instance state key for "start progress task when ready" flag */
    private static final String START_PROGRESS = "StartProgressWhenActionReady";

    /** Saved instance state key for "need a Refresh command in the ActionBar" */
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";

    /** Key for showing if we are showing track info */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";

    /** Key for saving the current status text */
    private static final String STATUS_TEXT = "StatusText";

    /** Key for saving the pending audio item when getting track info */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";

    /**
     * Saved instance state Parcelable for the list state (scroll position,
     * focus) + set it on first onResume()
     */
    private Parcelable listState;

    /** A reference to the Refresh menu item in the ActionBar */
    private MenuItem refreshMenuItem;

    /**
     * When true, we want to show the indeterminate progress task as soon as we
     * get a reference to our Refresh menu item
     */
    private boolean progressWhenReady;

    /**
     * When true, we need to explicitly create a Refresh command in the
     * ActionBar
     */
    private boolean needRefreshAction;

    /** When true, the track info dialog is being shown */
    boolean showingTrackInfo;

    /** Offset added to list positions to get playlist indexes */
    private int positionOffset;

    /** The current playlist */
    Playlist playlist;

    /**
     * Reset to null through clearPendingLoader, which returns the new value so a caller can use
     * the call inside an expression.
     */
    PendingLoader pendingLoader;

    /**
     * A reference to the SeekBar we use to display play position and let the
     * user control the current play position
     */
    SeekBar seekBar;

    /** TextView for our current track time counter */
    TextView currentTimeView;

    /** TextView for the current track length */
    private TextView totalTimeView;

    /**
     * TextView for the current track title or a message (eg, "Buffering...") if
     * content is buffering or similar
     */
    private TextView titleView;

    /** Our background image */
    private ImageView backgroundImage;

    /** ImageButton we use to press the Play button on */
    private ImageButton playButton;

    /** ImageButton we use to press the Pause button on */
    private ImageButton pauseButton;

    /**
     * Saved current track title or message (see instance variable titleView,
     * above)
     */
    String statusText;

    /** A reference to the AudioService */
    AudioService audioService;

    /**
     * Broadcast receiver for receiving broadcasts about changes in the
     * AudioService playback state
     */
    private Audio94051$AudioServiceReceiver audioServiceReceiver;

    boolean playerBound;

    /** A reference to the AudioCacheService */
    AudioCacheService cacheService;

    /**
     * Broadcast receiver for receiving broadcasts about changes in the
     * SetRingtoneService state
     */
    private Audio94051$SetRingtoneReceiver ringtoneReceiver;

    /** The current theme */
    int themeId = -1;

    /** The player type read from the podcast preferences */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * A reference to the toast we display when playing a track, to prevent
     * successive queued toasts from displaying when the user is tapping through
     * a playlist and a new toast should immediately replace an existing one
     */
    private Toast toast = null;

    /** When true, we are bound to the AudioService */
    boolean playerBinded = false;

    /**
     * When true, we are trying to bind to the AudioService (we check this
     * before trying again to prevent a double-bind)
     */
    private boolean playerBindRequested = false;

    /** When true, allow the user to set a ringtone in the context menu */
    private boolean ringtoneAllowed = true;

    /**
     * When true, allow the user to set a notification sound in the context menu
     */
    private boolean notificationAllowed = true;

    /** When true, allow the user to set an alarm sound in the context menu */
    private boolean alarmAllowed = true;

    /** When true, allow the user to share in the context menu */
    private boolean shareAllowed = true;

    /** When true, we have a Share menu in the Options menu */
    private boolean shareMenuVisible = true;

    boolean paused = false;

    /** Handler we can post UI runnables to */
    private final Handler uiHandler = new Handler();

    /** The display rotation read in onCreate() */
    private int displayRotation = -1;

    /** Connection to the AudioService */
    private ServiceConnection playerConnection = new Audio94051ServiceConnection(this);

    /** Connection to the AudioCacheService */
    private ServiceConnection cacheConnection = new Audio94051CacheConnection(this);

    /** Blinks the current time counter */
    ProgressTicker2 timeBlinker = new ProgressTicker2(new Audio94051TimeBlinkTask(this));

    /** Periodically updates the play position */
    Runnable progressUpdater = new Audio94051ProgressUpdater(this);

    /** Formats a time in the form used by the time counters */
    static String formatTime(int time) {
        // Delegates to TimeFormatter.format, the same formatter updateSeekBar uses for both
        // counters, so text built elsewhere with this helper matches the on-screen counters.
        return TimeFormatter.format(time);
    }

    /**
     * Gets the "now playing" text for use in a notification or the title bar
     *
     * @param item The AudioItem to get text from
     * @return the "now playing" text
     */
    private String getNowPlayingText(AudioItem item) {
        // Builds "title (artist, album, year)", leaving out empty or null parts and adding the
        // parentheses only when at least one part is present. For example, with title "A", no
        // artist, album "B" and year "C", the text becomes "A (B, C)". With no title at all, the
        // item's URL is used instead, and a null item yields an empty string.
        String nowPlayingText = "";
        if (item != null) {
            nowPlayingText = item.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                final String trackName = item.getArtist();
                final String programName = item.getAlbum();
                final String groupName = item.getYear();
                final boolean haveTrackName = trackName != null
                        && trackName.length() > 0;
                final boolean haveProgramName = programName != null
                        && programName.length() > 0;
                final boolean haveGroupName = groupName != null
                        && groupName.length() > 0;
                // Parts keep the fixed order artist, album, year and are joined by ", ". When
                // artist is missing the first present part starts right after the opening
                // parenthesis, so there is never a leading comma.
                if (haveTrackName || haveProgramName || haveGroupName) {
                    nowPlayingText += " (";
                    if (haveTrackName) {
                        nowPlayingText += trackName;
                        if (haveProgramName) {
                            nowPlayingText += ", " + programName;
                        }
                        if (haveGroupName) {
                            nowPlayingText += ", " + groupName;
                        }
                    } else if (haveProgramName) {
                        nowPlayingText += programName;
                        if (haveGroupName) {
                            nowPlayingText += ", " + groupName;
                        }
                    } else if (haveGroupName) {
                        nowPlayingText += groupName;
                    }
                    nowPlayingText += ")";
                }
                // Only reached when the title is non-empty, so the length test always holds here
                // and the URL is always preceded by a single space.
                if (item.hasSubtitle()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUrl();
                }
            } else {
                // An empty title falls back to the raw URL, and to an empty string when the URL is
                // null or empty too.
                final String uri = item.getUrl();
                if (uri != null && uri.length() > 0) {
                    nowPlayingText = item.getUrl();
                } else {
                    nowPlayingText = "";
                }
            }
        }
        // The composed text, possibly empty, is always substituted into the listening_to string
        // resource, so every caller receives the formatted sentence rather than the bare text.
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Starts the SetRingtoneService for a track in the playlist, or shows a
     * toast telling the user why that is not possible
     *
     * @param position The position in the playlist of the track to set a
     *                 ringtone for
     * @param ringtoneType One of RingtoneManager.TYPE_NOTIFICATION,
     *            RingtoneManager.TYPE_RINGTONE, or RingtoneManager.TYPE_ALARM
     */
    private void setRingtoneFromItem(int position, int ringtoneType) {
        // Each check runs in turn: external storage must be mounted, a playlist must exist, the
        // position must hold an item, the item must not be live, and a plain ringtone needs a
        // phone. A failure stops at the first check with a long toast; only when all pass is
        // SetRingtoneService started.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range position leaves item null, which leads to the could-not-get-item
                // toast instead of an exception from getItem.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // getRingtoneTypeName throws IllegalArgumentException for anything but the
                    // three RingtoneManager types, so ringtoneType must be one of them whenever
                    // this message or the storage message is built.
                    if (item.getSource().isLive()) {
                        Toast.makeText(
                                Audio94051.this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService()
                            && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Audio94051.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The service receives the item, the playlist's folder and the type as
                        // extras. The ringtoneReceiver registered in onStart listens for the
                        // RINGTONE_SET and ERROR actions of that service.
                        Intent initialIntent = new Intent(Audio94051.this,
                                SetRingtoneService.class);
                        initialIntent.putExtra(
                                "com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                        initialIntent.putExtra(
                                "com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        initialIntent.putExtra(
                                "com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(initialIntent);
                    }
                } else {
                    Toast.makeText(Audio94051.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audio94051.this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    Audio94051.this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist
     *
     * @param maxAgeMillis The maximum age of the saved playlist
     */
    private void loadPlaylistManager(long maxAgeMillis) {
        // Sends a LOAD request naming the same JSON file that expandPlaylist and savePlaylist use,
        // so all three operations work on one stored playlist. The activity does not wait; any
        // outcome arrives later as a broadcast to playlistManagerReceiver. onCreate passes either
        // one day in milliseconds or 0, and onRestart passes one day.
        final Intent loadIntent = new Intent(
                "com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.action.LOAD",
                null, this, Audio94051_PlaylistManager.class);
        loadIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                "Audio94051_playlist.json");
        loadIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Sets our ListView adapter or refreshes it
     *
     * @param listView our ListView
     */
    private void updateListAdapter(ListView listView) {
        // Does nothing when there is no ListView. The adapter is created once; later calls keep
        // that adapter and swap its playlist, so a reloaded or expanded playlist refreshes the
        // rows in place.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio94051));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the row index and pixel offset written by saveListPosition. With no saved
            // values both default to 0, which selects the first row flush with the top.
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Auto-play happens at most once per fresh create. The service must be idle, or
            // paused on a different playlist, so a track already in progress is not restarted.
            if (needsSync && playlist != null && audioService != null) {
                final boolean playingPlaylist = playlist
                        .isSameAs(audioService.getPlaylist());
                if (audioService.isIdle()
                        || (audioService.isPaused() && !playingPlaylist)) {
                    playTrackAt(0);
                }
                // Cleared only inside the guarded block: if the playlist or the service is not
                // ready yet, needsSync stays true and a later call after the service connects can
                // still start the first track.
                needsSync = false;
            }
        }
    }

    /**
     * Static entry point that re-runs updateListAdapter for a given activity and ListView, so code
     * holding only the activity reference can refresh the list.
     */
    static void refreshList(Audio94051 activity, ListView listView) {
        activity.updateListAdapter(listView);
    }

    /**
     * Sets info view variables to be used for the "track info" dialog from
     * StreamMetadata
     *
     * @param activity The activity to fill in
     * @param audioItem The AudioItem from which we are getting metadata
     * @param metadata The metdata for the current stream
     */
    static void fillTrackInfo(Audio94051 activity, AudioItem audioItem, StreamMetadata metadata) {
        // A null metadata object or one identical to StreamMetadata.empty() takes the else branch,
        // which shows just the item title and leaves the Shoutcast section empty so
        // onPrepareDialog hides it.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            final String eol = System.getProperty("line.separator");
            // A current song title is placed after a blank line. For example, item title "Radio X"
            // and song "Y" give "Radio X", two line separators, then "Y".
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = audioItem.getTitle() + eol + eol
                        + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = audioItem.getTitle();
            }
            // Five lines joined by the platform line separator: online when the stream status is
            // non-zero and offline when it is 0, then current and unique listeners, peak
            // listeners, maximum listeners and bitrate, each formatted through a string resource.
            activity.trackInfoShoutcast = (metadata.getStreamStatus() != 0
                    ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline))
                    + eol
                    + activity.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())
                    + eol
                    + activity.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())
                    + eol
                    + activity.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())
                    + eol
                    + activity.getString(R.string.metadata_bitrate,
                    metadata.getBitrate());
        } else {
            activity.trackInfoTitle = audioItem.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked, so onPrepareDialog hides those three sections
        // for this path; only the description still comes from the item.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Clears the pending request and posts the track info for the given item
     * to the UI thread
     *
     * @param audioItem The AudioItem from which we are getting metadata
     * @param metadata The metdata for the current stream
     */
    private void postTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
        // Clearing infoTask and pendingItem first means onSaveInstanceState stops saving a pending
        // item, so a restart after this point does not reopen the progress dialog for the same
        // request. The null check on uiHandler holds trivially because the field is final and set
        // at construction.
        infoTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Audio94051TrackInfoRunnable(this, audioItem, metadata));
        }
    }

    /**
     * Updates the state of the Shuffle indicator
     *
     * @param mode The new play mode
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        // Only SHUFFLE shows the "on" image; SEQUENTIAL and any other order show "off". mode must
        // not be null, since a switch on a null enum throws NullPointerException. Nothing happens
        // when the layout has no shuffle indicator.
        final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator
                            .setImageDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator
                            .setImageDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator
                            .setImageDrawable(getResources()
                                    .getDrawable(
                                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the current playlist mode
     *
     * @param mode The new playlist play mode
     * @param msg A message to show in a toast after setting the mode, or null
     */
    private void setPlaylistMode(PlayOrder mode, String msg) {
        // The mode goes to the activity's playlist first, shuffling it for SHUFFLE, then to the
        // service's playlist. The service's copy is reshuffled only when its order differs from
        // the activity's playlist or no activity playlist exists, so when both references share
        // one order the tracks are not shuffled a second time.
        Playlist servicePlaylist = null;
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE
                    && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // The mode name is stored in the same shared preferences file as the repeat mode;
        // getPlaylistMode reads it back with Enum.valueOf. commit writes synchronously before the
        // toast is shown.
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Updates the state of the Repeat indicator
     *
     * @param mode The new repeat mode
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        // OFF and any unrecognized value show the "off" image, ONE_TRACK the single-track image
        // and ALL_TRACKS the all-tracks image. As with the shuffle indicator, a null mode would
        // throw in the switch.
        final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(
                                    R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(
                                    R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(
                                    R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(
                                    R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the current playlist repeat mode
     *
     * @param mode The new playlist repeat mode
     * @param msg A message to show in a toast after setting the mode, or null
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        // Order of steps: the service and the activity's playlist each get the mode when present,
        // then the indicator is redrawn, the name is persisted under REPEAT_MODE for
        // getRepeatMode, and a toast is shown only for a non-empty message.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Enables/disables the "play" and "pause" buttons depending on whether our
     * service is playing
     *
     * @param isPlaying When true, service is playing
     */
    private void updatePlayButtons(boolean isPlaying) {
        // The pause button shows only when the service is playing and is playing this activity's
        // playlist; while the service plays some other playlist, the play button stays visible
        // here. Both buttons are looked up lazily, and exactly one of them is visible whenever
        // both exist.
        boolean playing = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true unconditionally.
     */
    static boolean useRemoteCache() {
        return true;
    }

    /** Returns true if the cache service has a cached file for the given URI */
    static boolean isCached(Audio94051 activity, String uri) {
        // Returns false while the cache service is not connected or the URI is null or empty, even
        // if a cached file exists; otherwise it asks the service for the file path and checks that
        // path on disk.
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Determines whether the passed-in HTML is the same we tried before and
     * failed
     *
     * @param html The HTML to check
     * @return true if it is not the same, or false if it is
     */
    private boolean isDifferentFromLastHtml(String html) {
        // A null string counts as not different, so a live item with a null URL never starts a
        // metadata fetch; onPrepareDialog posts empty metadata for it instead.
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Starts the playback service playing at a specified position
     *
     * @param position The 0-based position
     */
    private void playTrackAt(int position) {
        // Precondition: the list adapter must already be set, because the item is read through
        // getListAdapter() with the same position used for the playlist index. When no service is
        // connected nothing is sent, although the playlist's current index has already moved.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            // The service gets this playlist, is reset and has auto-play turned off before the
            // play intent carries the chosen index in TRACK_INDEX.
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent audioIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            audioIntent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", position);
            startService(audioIntent);
            // Nulling titleView makes the next updateSeekBar call setTrackTitle with the service's
            // now-playing text, replacing any earlier status message.
            titleView = null;
            // While unbound, the same play intent is used to bind, and playerBindRequested is set
            // so onStart does not issue a second bind; once bound, the seek bar is refreshed at
            // once.
            if (!playerBinded) {
                playerBindRequested = true;
                bindService(audioIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Static entry point to postTrackInfo for code holding only the activity reference.
     */
    static void postTrackInfoFor(Audio94051 activity, AudioItem audioItem, StreamMetadata metadata) {
        activity.postTrackInfo(audioItem, metadata);
    }

    /**
     * Hands a playlist to the AudioService, keeping the service's current
     * track when the service is already playing the same playlist
     */
    static void syncServicePlaylist(Audio94051 activity, Playlist newPlaylist) {
        // Does nothing without a connected service or a new playlist. When the service has no
        // playlist, the new one is handed over directly; otherwise the service's current track is
        // carried into the new playlist before the hand-over.
        if (activity.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service's playlist is equal to the activity's current one, index
                // recovery is skipped and only the player state is copied.
                if (!servicePlaylist.isEqualTo(activity.playlist)) {
                    // A service busy with an unrelated playlist is left untouched: the method
                    // returns before any state copy, setPlaylist or reset.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if it still points at the item the service is
                    // playing. Otherwise the current item is searched for in the new playlist,
                    // first as an item and then by URL. For example, if index 3 no longer matches
                    // but the playing item sits at 5 in the new list, index becomes 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index),
                            activity.audioService.getCurrentItem())) {
                        AudioItem item = activity.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOf(item.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one the new playlist cannot hold, leaves the new
                    // playlist's current index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied so the new playlist reports the same playing or
                // paused state the service holds before the service is reset onto it.
                newPlaylist.setState(activity.audioService.getPlayerState());
            }
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.reset();
        }
    }

    /**
     * Static entry point to updatePlayButtons.
     */
    static void refreshPlayButtons(Audio94051 activity, boolean isPlaying) {
        activity.updatePlayButtons(isPlaying);
    }

    /**
     * Displays a toast with a custom message
     *
     * @param toastMessage The message to show in the toast
     */
    private void showToast(String toastMessage) {
        // Null or empty messages are ignored. The toast is created once with empty text, and later
        // calls only change its text and show it again.
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * Returns false unconditionally.
     */
    static boolean isDebugEnabled() {
        return false;
    }

    /**
     * Static entry point to isDifferentFromLastHtml for code holding only the activity reference.
     */
    static boolean isNewHtml(Audio94051 activity, String html) {
        return activity.isDifferentFromLastHtml(html);
    }

    /**
     * Gets the toast message for a particular ringtone type
     */
    private String getRingtoneTypeName(int type) {
        // Maps the three RingtoneManager types to their display strings and throws
        // IllegalArgumentException for any other value, so callers must pass one of those
        // constants.
        String ringtoneName = null;
        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return ringtoneName;
    }

    /**
     * Sets the text shown for the total time of the current track
     */
    private void setTotalTime(String timeString) {
        // The view is looked up once and cached; if the layout has no total-time view the call is
        // a silent no-op.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeString);
        }
    }

    /**
     * Returns true unconditionally.
     */
    static boolean autoDownloadRemote() {
        return true;
    }

    /**
     * Resets the saved track-info scroll offset and returns the new value, 0.
     */
    static int resetTrackInfoScroll(Audio94051 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Sets the text shown for the current play position of the current track
     */
    final void setCurrentTime(String timeString) {
        // Caches the view on first use. stopTimeBlink only restores visibility once this lookup
        // has happened, because it checks currentTimeView for null.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * Returns false unconditionally.
     */
    static boolean isVerboseEnabled() {
        return false;
    }

    /**
     * Drops the pending track-info item and returns the new value, null.
     */
    static AudioItem clearPendingItem(Audio94051 activity) {
        activity.pendingItem = null;
        return null;
    }

    /**
     * Spawns a PlaylistManager service to download and expand a new playlist
     */
    final void expandPlaylist() {
        // The playlist object does not travel in the intent: it is built with the stored play
        // order and repeat mode and handed over through the static setCurrentPlaylist before the
        // EXPAND request is sent. The intent carries the four resource array ids, the shared file
        // name and a flag to save after expanding.
        final Intent loadIntent = new Intent(
                "com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio94051_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this)
                .withKey("Audio94051/playlist_527128_499528_94051")
                .withSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).withClassName(getClass().getName()).build();
        // build() may return null; the user then gets a toast and the list is refreshed with
        // whatever playlist the activity already holds.
        if (playlist != null) {
            Audio94051_PlaylistManager.setCurrentPlaylist(playlist);
            loadIntent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio94051_track_files);
            loadIntent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio94051_track_titles);
            loadIntent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio94051_track_descriptions);
            loadIntent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio94051_track_types);
            loadIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                    "Audio94051_playlist.json");
            loadIntent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(loadIntent);
            // Shows the spinner now if the Refresh item exists, or records progressWhenReady so
            // onCreateOptionsMenu shows it once the menu is built.
            showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Sets the text shown for the current track title or a status message
     */
    final void setTrackTitle(String title) {
        // The text is kept in statusText so onSaveInstanceState can store it and onCreate can put
        // it back after a restart.
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Drops the reference to the track-info task and returns the new value, null.
     */
    static TrackInfoTask clearInfoTask(Audio94051 activity) {
        activity.infoTask = null;
        return null;
    }

    /**
     * Gets the current repeat mode from the preferences, or else from the
     * Playlist or the AudioService if it exists
     *
     * @return the repeat mode
     */
    final RepeatMode getRepeatMode() {
        // A missing key defaults to OFF. Enum.valueOf never returns null: an unrecognized stored
        // name throws IllegalArgumentException, so the playlist and service fallbacks below run
        // only when prefs is null.
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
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
     * Gets the current play order from the preferences, or else from the
     * Playlist or the AudioService if it exists
     *
     * @return the play order
     */
    final PlayOrder getPlaylistMode() {
        // Same lookup as getRepeatMode for the play order: a missing key gives SEQUENTIAL, and the
        // fallbacks run only when prefs is null.
        PlayOrder playMode = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if (prefs != null) {
            playMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        }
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
    }

    /**
     * Saves the player state and the list position
     */
    private void saveListPosition() {
        // Stores the first visible row and its top pixel offset in the activity's own preferences,
        // which are separate from the shared mode file. For example, with row 7 at the top shifted
        // up 20 pixels it stores 7 and -20, and setSelectionFromTop(7, -20) later restores that
        // view. An empty list stores the first visible position with offset 0.
        final int index = getListView().getFirstVisiblePosition();
        final View v = getListView().getChildAt(0);
        final int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // Player state name and current index are saved only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Returns whether we are playing the current playlist
     *
     * @return true if we are playing the current playlist, otherwise false
     */
    final boolean isPlayingPlaylist() {
        // True only when both references exist and the service's playlist is the same as this
        // activity's, as judged by isSameAs.
        return audioService != null && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /** Stops blinking the current time counter and leaves it visible */
    static void stopTimeBlink(Audio94051 activity) {
        // Stops blinking and forces the counter visible, so it cannot be left hidden mid-blink; it
        // does nothing until currentTimeView has been looked up.
        if (activity.timeBlinker != null && activity.currentTimeView != null) {
            activity.timeBlinker.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true if this device is a phone or false if not (eg, a tablet or
     * Wi-Fi-only device)
     */
    private boolean hasPhoneService() {
        // Defaults to true when no TelephonyManager is available, so only a device that reports
        // PHONE_TYPE_NONE counts as lacking phone service.
        boolean hasPhone = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            hasPhone = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasPhone;
    }

    /**
     * Builds an intent for sharing the name of the currently-playing track
     */
    private Intent createShareIntent() {
        // Picks the text in priority order: the service's now-playing text, unless it equals the
        // no_track string, followed by the item's URL when it has a subtitle; else the activity
        // playlist's current item; else a sentence naming the current theme. The fallback means
        // the shared text is never empty.
        String message = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.hasSubtitle()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += audioItem.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = getNowPlayingText(playlist.getCurrentItem());
        }
        if (message.length() == 0) {
            message = getString(
                    R.string.listening_to,
                    ActionBarHelper.themeNameFor(this, themeId));
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        return sendIntent;
    }

    /**
     * Shows an indeterminate progress spinner in the ActionBar, or remembers
     * to show it once the Refresh menu item exists
     */
    private void showRefreshSpinner() {
        // When the Refresh item does not exist yet, the request is remembered in progressWhenReady
        // and carried out in onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /** Resets the SeekBar and the current time counter */
    static void resetProgress(Audio94051 activity) {
        // Looks up the SeekBar if onStop cleared it, zeroes its progress and sets the counter to
        // "0:00".
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    /**
     * Hides the indeterminate progress spinner in the ActionBar
     */
    final void hideRefreshSpinner() {
        // progressWhenReady is cleared even without a menu item, so a menu built later does not
        // start a stale spinner.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Manages the SeekBar for controlling play position
     */
    final void updateSeekBar() {
        // The SeekBar is looked up on every call because onStop nulls it. It is enabled only while
        // the service is playing this playlist; otherwise it is disabled and its progress left as
        // is.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The maximum is the track duration, so progress values are in the same units
                    // as getCurrentPosition.
                    seekBar.setMax(audioService.getDuration());
                    if (titleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int position = audioService.getCurrentPosition();
                    // A position of -1 means none is known, so the bar and counter go back to
                    // zero.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    final int duration = audioService.getDuration();
                    // Likewise, a duration of -1 shows "0:00" as the total.
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Removing before posting keeps at most one pending progressUpdater on the
                        // SeekBar, so repeated calls do not start parallel one-second update
                        // chains.
                        seekBar.removeCallbacks(progressUpdater);
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each call, replacing the previous one, and the
                // play/pause buttons are synced to the service's playing flag.
                seekBar.setOnSeekBarChangeListener(new Audio94051SeekBarListener(this));
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Saves the current playlist
     */
    final void savePlaylist() {
        // As with expanding, the playlist itself is handed over through the static setter and the
        // SAVE intent carries only the shared file name.
        Intent saveIntent = new Intent(
                "com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.action.SAVE", null,
                this, Audio94051_PlaylistManager.class);
        saveIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                "Audio94051_playlist.json");
        Audio94051_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /** Starts blinking the current time counter */
    static void startTimeBlink(Audio94051 activity) {
        // Does nothing if the blinker is null; it is normally created with the activity.
        if (activity.timeBlinker != null) {
            activity.timeBlinker.start();
        }
    }

    /** Updates the shuffle and repeat indicators from the saved modes */
    static void refreshModeIndicators(Audio94051 activity) {
        // Redraws both indicators from the persisted modes, not from the playlist or service.
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    /**
     * Static entry point that plays position 0; it shares playTrackAt's need for a list adapter.
     */
    static void playFirstTrack(Audio94051 activity) {
        activity.playTrackAt(0);
    }

    /**
     * Clears the auto-play flag and returns the new value, false.
     */
    static boolean clearNeedsSync(Audio94051 activity) {
        activity.needsSync = false;
        return false;
    }

    /**
     * Static entry point that clears pendingLoader and returns null.
     */
    static PendingLoader clearPendingLoader(Audio94051 activity) {
        activity.pendingLoader = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super.onBackPressed, which may finish the activity.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Handles the transport buttons and the two mode boxes, dispatching on the clicked view's
        // id.
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play re-sends this activity's playlist and restarts the service at the
                    // playlist's current index, or 0 when there is no playlist, with player type
                    // 0; nothing happens while the service is not connected.
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent startIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    startIntent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", trackIndex);
                    startIntent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(startIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service is playing this playlist, previous and next go to the service;
                // otherwise only the playlist's cursor moves and the list redraws, with no audio
                // started.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.advance(TrackChangeReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE based on the stored mode, showing a toast
                // that confirms the new state.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(
                            PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(
                            PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, each step with
                // its own toast.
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
        // Menu items carry the raw row position as their item id and the action in their group id.
        // The row becomes a playlist index by adding positionOffset; for example, with an offset
        // of 0 a long press on row 4 acts on playlist index 4. An id of -1 is passed to the
        // superclass.
        boolean result = false;
        final int idx = item.getItemId();
        if (idx != -1) {
            result = true;
            final int listIndex = positionOffset + idx;
            switch (item.getGroupId()) {
                case 1:
                    // Each ringtone-type action is taken only while its allow flag is still set;
                    // otherwise the item is consumed silently.
                    if (ringtoneAllowed) {
                        setRingtoneFromItem(
                                listIndex,
                                RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setRingtoneFromItem(
                                listIndex,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setRingtoneFromItem(listIndex,
                                RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        // Shares the selected row's now-playing text rather than the track the
                        // service is playing, with the theme-name sentence as a fallback. The
                        // intent is started directly, without a chooser; errors only toast.
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist
                                    .getItem(listIndex);
                            if (audioItem != null) {
                                String message = getNowPlayingText(audioItem);
                                if (message.length() == 0) {
                                    message = getString(
                                            R.string.listening_to,
                                            ActionBarHelper.themeNameFor(this,
                                                    themeId));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT,
                                        message);

                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item2 = playlist
                                .getItem(listIndex);
                        if (item2 != null) {
                            item2.getSource().isLive();
                            // The item is stored before showing dialog 3 because onPrepareDialog
                            // reads pendingItem to decide what fetch to start.
                            pendingItem = item2;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist
                                .getItem(listIndex);
                        // Live or non-downloadable items are skipped silently. With the cache
                        // service bound the download is requested directly; otherwise a DOWNLOAD
                        // intent is sent with the URL and an AUTOPLAY extra matching the direct
                        // call's last argument, here true.
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getSource().isLive()) {
                            if (cacheService != null) {
                                cacheService.download(
                                        audioItem.getUrl(),
                                        false, true);
                            } else {
                                Intent listIntent = new Intent(
                                        "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                listIntent
                                        .putExtra(
                                                "com.CyleRia.OumKalthoum.extra.FROM_URI",
                                                audioItem
                                                        .getUrl());
                                listIntent
                                        .putExtra(
                                                "com.CyleRia.OumKalthoum.extra.AUTOPLAY",
                                                true);
                                startService(listIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist
                                .getItem(listIndex);
                        // Same as the previous case, but with AUTOPLAY false in both the direct
                        // call and the intent.
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getSource().isLive()) {
                            if (cacheService != null) {
                                cacheService.download(
                                        audioItem.getUrl(),
                                        false, false);
                            } else {
                                Intent listIntent = new Intent(
                                        "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                listIntent
                                        .putExtra(
                                                "com.CyleRia.OumKalthoum.extra.FROM_URI",
                                                audioItem
                                                        .getUrl());
                                listIntent
                                        .putExtra(
                                                "com.CyleRia.OumKalthoum.extra.AUTOPLAY",
                                                false);
                                startService(listIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a connected cache service; there is no intent fallback as
                    // there is for download and delete.
                    if (playlist != null
                            && cacheService != null) {
                        AudioItem audioItem = playlist
                                .getItem(listIndex);
                        if (audioItem != null) {
                            cacheService
                                    .cancelDownload(audioItem.getUrl());
                        }
                    }
                    break;
                case 14:
                    // Both groups start playback at the selected index through playTrackAt.
                    playTrackAt(listIndex);
                    break;
                case 15:
                    playTrackAt(listIndex);
                    break;
                case 16:
                    // Pauses only when the selected row is the current track of the playlist the
                    // service is playing; for any other row nothing happens.
                    if (audioService != null
                            && playlist != null) {
                        final boolean playingPlaylist = playlist
                                .isSameAs(audioService.getPlaylist());
                        final boolean selectedPlaying = playingPlaylist ? playlist
                                .isCurrentIndex(listIndex) : false;
                        if (selectedPlaying) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            Intent serviceIntent = new Intent(
                                    audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case 17:
                    // Same guard as pause, sending the stop action instead.
                    if (audioService != null
                            && playlist != null) {
                        final boolean playingPlaylist = playlist
                                .isSameAs(audioService.getPlaylist());
                        final boolean selectedPlaying = playingPlaylist ? playlist
                                .isCurrentIndex(listIndex) : false;
                        if (selectedPlaying) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            Intent serviceIntent = new Intent(
                                    audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case 18:
                    // Rewinds a track to the start. For the track now playing, the service seeks
                    // to 0 and the cached position is also cleared. For another track, only the
                    // cached position is cleared, which needs the cache service. The list redraws
                    // only when something changed.
                    if (audioService != null
                            && playlist != null) {
                        boolean update = false;
                        final boolean playingPlaylist = playlist
                                .isSameAs(audioService.getPlaylist());
                        final boolean selectedPlaying = playingPlaylist ? playlist
                                .isCurrentIndex(listIndex) : false;
                        if (selectedPlaying) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService
                                        .setPosition(playlist.getUrlAt(listIndex), 0);
                            }
                            update = true;
                        } else if (cacheService != null) {
                            cacheService
                                    .setPosition(playlist.getUrlAt(listIndex), 0);
                            update = true;
                        }
                        if (update) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Deletes the cached copy through the bound service, or with a DELETE intent
                    // carrying the URL when the service is not connected.
                    if (playlist != null) {
                        AudioItem audioItem = playlist
                                .getItem(listIndex);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUrl());
                            } else {
                                Intent listIntent = new Intent(
                                        "com.CyleRia.OumKalthoum.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                listIntent
                                        .putExtra(
                                                "com.CyleRia.OumKalthoum.extra.FROM_URI",
                                                audioItem
                                                        .getUrl());
                                startService(listIntent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen, wires the controls, restores saved state, then chooses where the
        // playlist comes from.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        final ViewStub musicStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicStub != null) {
            musicStub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1, View.NO_ID, makes the inflated controls keep the ids from
            // their own layout, so later findViewById calls for play, pause and the rest still
            // work.
            musicStub.setInflatedId(-1);
            View inflated = musicStub.inflate();
            if (inflated == null) {
                musicStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) inflated
                        .findViewById(R.id.track_title);
                if (titleView != null) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse; the catch leaves the default text color in place.
                    try {
                        titleView.setTextColor(Color
                                .parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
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
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        // -1 marks the theme as not yet resolved, so the theme index is looked up only once per
        // instance.
        if (themeId == -1) {
            themeId = ActionBarHelper.themeIndexFor(this);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.configureActionBar(supportActionBar, false,
                    sThemeResolver.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, supportActionBar, themeId);
        }
        ListView listView = getListView();
        // Registering the list makes long presses call onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(
                    backgroundImage,
                    getResources(),
                    R.drawable.audio94051_background_image);
        }
        // true when track info was being shown or fetched before a restart
        boolean showingOrPending;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean(SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML);
            final String s1 = "got mLastBad7Html: " + lastBadHtml;
            pendingItem = (AudioItem) savedInstanceState
                    .getParcelable(GETTING_TRACK_INFO);
            // True when a track-info fetch was pending or the dialog was showing; it makes the
            // playlist load below pass a max age of 0.
            showingOrPending = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState
                    .getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState
                    .getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(
                    TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            // A restored status line is pushed back into the title view at once.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState
                    .getBoolean(START_PROGRESS);
            needRefreshAction = savedInstanceState
                    .getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState
                    .getBoolean(STATE_EXPANDABLE);
        } else {
            showingOrPending = false;
        }
        // Auto-play is armed only on a fresh create, so a configuration change does not restart
        // playback.
        needsSync = savedInstanceState == null ? true : false;
        // When the manager is idle, an expandable playlist is loaded from storage and arrives by
        // broadcast, while a plain one is built from resources and shown at once. For example, on
        // a fresh start with no dialog the max age is 86400000 ms, one day.
        if (!Audio94051_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio94051_track_types,
                    R.array.Audio94051_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                final long maxAge = (!showingTrackInfo && !showingOrPending) ? 86400000L
                        : 0L;
                loadPlaylistManager(maxAge);
            } else {
                playlist = new PlaylistExpander(this)
                        .withKey("Audio94051/playlist_527128_499528_94051")
                        .fromResources(this,
                                R.array.Audio94051_track_files,
                                R.array.Audio94051_track_titles,
                                R.array.Audio94051_track_descriptions,
                                R.array.Audio94051_track_types)
                        .withSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
                        .withClassName(getClass().getName()).build();
                updateListAdapter(listView);
            }
        } else {
            // While the manager is busy, expandability is recomputed only on a fresh create
            // because restored state already holds it, and the spinner is shown if an expansion is
            // under way; the playlist then arrives through the receiver.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio94051_track_types,
                        R.array.Audio94051_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio94051_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final LinearLayout ll = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityTracker.onActivityCreated(this, ll);
        ThemeHelper.applyTheme(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is filled only for a row that maps to a valid playlist index; otherwise it is
        // left with whatever the superclass added.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int position = info.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Item ids get the raw row position, not the offset index, because
                // onContextItemSelected adds positionOffset again; storing the offset index here
                // would apply it twice.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is hidden on devices without phone service, matching the check
            // setRingtoneFromItem makes.
            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs: 0 is the about dialog, 2 the track info dialog and 3 the progress
        // dialog shown while fetching; any other id goes to the superclass. Each is created once,
        // so per-show content is filled in onPrepareDialog.
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case 2:
                // trackInfoView is kept because onPrepareDialog fills it and onSaveInstanceState
                // reads its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Audio94051TrackInfoOkListener(this))
                        .setOnCancelListener(new Audio94051TrackInfoCancelListener(this))
                        .create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio94051ProgressCancelListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider receives an intent built now, so its text reflects the track at menu
        // creation time.
        if (shareMenuVisible) {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null) {
                ShareActionProvider sap = (ShareActionProvider) shareMenu
                        .getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    sap.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The Refresh item is kept only when needRefreshAction is set; a spinner request made
        // before the menu existed is carried out here.
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels a running info task and drops the service reference; unbinding already happened
        // in onStop. The background view loses its drawables so it no longer holds the image.
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
        AudioService service = audioService;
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

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        // The row is shifted by positionOffset and negative results are ignored, so playTrackAt is
        // never called with a negative index.
        final int trackPosition = positionOffset + position;
        if (trackPosition >= 0) {
            playTrackAt(trackPosition);
        }
        super.onListItemClick(lv, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        boolean actionHandled = false;
        final int itemId = item.getItemId();
        if (itemId == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass()));
            }
            actionHandled = true;
        } else if (itemId == R.id.refresh) {
            // The list position is saved before expanding so updateListAdapter can restore it when
            // the new playlist arrives.
            saveListPosition();
            expandPlaylist();
            actionHandled = true;
        } else if (itemId == R.id.share) {
            startActivity(createShareIntent());
            actionHandled = true;
        } else if (itemId == R.id.shuffle_mode_on) {
            setPlaylistMode(PlayOrder.SHUFFLE, null);
        } else if (itemId == R.id.shuffle_mode_off) {
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
        } else if (itemId == R.id.repeat_mode_off) {
            // Repeat changes from the menu are applied only when a playlist exists.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                actionHandled = true;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                actionHandled = true;
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                actionHandled = true;
            }
        } else if (itemId == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this,
                    R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            actionHandled = true;
        }
        // Items not handled above go first to ActionBarHelper and then to the superclass.
        handled = actionHandled ? actionHandled : ActionBarHelper.handleOptionsItem(this, item);
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        // The list position is written on every pause, so updateListAdapter can restore it the
        // next time the list is filled.
        saveListPosition();
        // Cleared on each pause; onRetainNonConfigurationInstance sets it again during a
        // configuration change.
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 2 is reused, so each show sets every section's visibility again: the heading,
        // divider and text appear only for non-empty content and are GONE otherwise. Dialog 3
        // starts the fetch for pendingItem.
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (titleText != null) {
                        // A null or empty title shows the track_has_no_title string instead.
                        if (trackInfoTitle == null
                                || trackInfoTitle.length() == 0) {
                            titleText.setText(getString(R.string.track_has_no_title));
                        } else {
                            titleText.setText(trackInfoTitle);
                        }
                    }
                    View artistHeading = trackInfoView
                            .findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView
                            .findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    if (trackInfoArtist != null
                            && trackInfoArtist.length() > 0) {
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
                    View albumHeading = trackInfoView
                            .findViewById(R.id.album_heading);
                    View albumLine = trackInfoView
                            .findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView
                            .findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                    View yearHeading = trackInfoView
                            .findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView
                            .findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                    View shoutcastHeading = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView
                            .findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0) {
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
                    View descriptionHeading = trackInfoView
                            .findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView
                            .findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll restore is posted to the ScrollView's queue, so it
                                // runs on a later pass of the UI loop, once the new description
                                // text is in place.
                                scrollView.post(new Audio94051ScrollRestoreRunnable(this, scrollView));
                            }
                        }
                    } else {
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
            final AudioItem item = pendingItem;
            if (item != null) {
                // A live stream starts a metadata fetch unless its URL equals the last one that
                // failed, in which case empty metadata is posted at once and the dialog shows just
                // the title.
                if (item.getSource().isLive()) {
                    if (isDifferentFromLastHtml(item.getUrl())) {
                        pendingItem = item;
                        Audio94051MetadataCallback metadataCallback = new Audio94051MetadataCallback(this, item);
                        MetadataFetchTask metaTask2 = new MetadataFetchTask(metadataCallback);
                        infoTask = metaTask2;
                        metaTask2.execute(item.getUrl());
                    } else {
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    Audio94051TrackInfoCallback callback = new Audio94051TrackInfoCallback(
                            this, item);
                    // Bundled assets are opened as file descriptors. For example, folder "audio"
                    // and URL "t1.mp3" open "audio/t1.mp3"; a null or empty folder uses the URL as
                    // is.
                    if (item.isAsset()) {
                        AssetInfoTask trackTask2 = new AssetInfoTask(callback);
                        infoTask = trackTask2;
                        try {
                            String localFilename = item.getUrl();
                            final String audioFolder = playlist != null ? playlist.getFolder() : null;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                localFilename = audioFolder + "/"
                                        + localFilename;
                            }
                            trackTask2.execute(getAssets().openFd(localFilename));
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Audio94051AssetInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        // Other non-live items are read through StreamInfoTask with the URL.
                        StreamInfoTask trackTask2 = new StreamInfoTask(
                                callback);
                        infoTask = trackTask2;
                        trackTask2.execute(item.getUrl());
                    }
                }
            } else {
                // With no pending item, a runnable is posted to report the missing track.
                if (uiHandler != null) {
                    uiHandler.post(new Audio94051MissingTrackRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the radio items for the current modes on every menu show, reading them from
        // preferences so they match the indicators.
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            final SubMenu submenu = shuffleMenu.getSubMenu();
            if (submenu != null) {
                MenuItem shuffleMenuItem = null;
                final PlayOrder mode = getPlaylistMode();
                if (mode == PlayOrder.SEQUENTIAL) {
                    shuffleMenuItem = submenu
                            .findItem(R.id.shuffle_mode_off);
                } else {
                    shuffleMenuItem = submenu
                            .findItem(R.id.shuffle_mode_on);
                }
                if (shuffleMenuItem != null) {
                    shuffleMenuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            final SubMenu submenu = repeatMenu.getSubMenu();
            if (submenu != null) {
                MenuItem repeatMenuItem = null;
                RepeatMode mode = getRepeatMode();
                int repeatId = R.id.repeat_mode_off;
                switch (mode) {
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
                repeatMenuItem = submenu.findItem(repeatId);
                if (repeatMenuItem != null) {
                    repeatMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // Only expandable playlists are refreshed: after an expansion the playlist is expanded
        // again, after a save it is reloaded with a one-day max age, and any other status does
        // nothing.
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            final PlaylistStatus status = Audio94051_PlaylistManager
                    .getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistManager(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The list state is only stored here; onResume applies it once and then clears it.
        listState = state.getParcelable(LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and nulled, so a later resume does not jump back to an old scroll position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause clears the
        // flag again.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The pending item is written only when non-null, so onCreate reads null and no fetch
        // resumes after it finished.
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable(LIST_STATE, listState);
        if (pendingItem != null) {
            savedInstanceState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }
        savedInstanceState.putString(LAST_BAD_HTML, lastBadHtml);
        savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // key is absent and onCreate restores 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    savedInstanceState
                            .putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
                }
            }
        }
        savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(TRACK_INFO_DESCRIPTION,
                trackInfoDescription);
        savedInstanceState.putBoolean(START_PROGRESS, progressWhenReady);
        savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(STATE_EXPANDABLE, playlistExpandable);
        savedInstanceState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        // Binds to the service at most once per start, registers the three receivers if needed,
        // then refreshes the seek bar.
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeId);
        streamType = PodcastPreferences.getPlayerType(this);
        // playerBindRequested stops a second bind while the first is still connecting; both flags
        // are reset in onStop so the next start binds again.
        if (!playerBinded) {
            if (!playerBindRequested) {
                playerBindRequested = true;
                Intent audioIntent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null,
                        this, AudioService.class);
                audioIntent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                bindService(audioIntent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter messageIntentFilter = new IntentFilter(
                    "com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            messageIntentFilter
                    .addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            messageIntentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            messageIntentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            messageIntentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            messageIntentFilter
                    .addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio94051$AudioServiceReceiver(this);
            // The null checks after construction always pass; registration happens right after
            // each receiver is created.
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, messageIntentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter = new IntentFilter(
                    "com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            ringtoneIntentFilter
                    .addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio94051$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerIntentFilter = new IntentFilter(
                    "com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerIntentFilter
                    .addAction("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerIntentFilter
                    .addAction("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerIntentFilter
                    .addAction("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerIntentFilter
                    .addAction("com.CyleRia.OumKalthoum.Audio94051.PlaylistManager.broadcast.ERROR");
            playlistManagerIntentFilter
                    .addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio94051$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver,
                        playlistManagerIntentFilter);
            }
        }
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding, then
        // releases everything onStart acquired.
        super.onStop();
        if (playlistExpandable) {
            if (!Audio94051_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // Unbinding only when bound, and resetting both flags, lets the next onStart bind again.
        if (playerBinded) {
            unbindService(playerConnection);
            playerBinded = false;
            playerBindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Nulling the views makes setTrackTitle and updateSeekBar look them up again, and a null
        // titleView makes updateSeekBar reload the title from the service.
        titleView = null;
        seekBar = null;
        // The spinner is removed and progressWhenReady cleared, so a stopped activity does not
        // bring it back when its menu is rebuilt.
        hideRefreshSpinner();
        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
