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
import android.os.AsyncTask;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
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
 * List and play the app's audio tracks
 */
public class Audio94039 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Set to true to get debugging output
     */
    private static boolean DEBUG = true;
    /**
     * Sentinel -1 meaning "not set": it marks themeId before onCreate picks a theme, lastRotation
     * before the display is read, the inflated id given to the controls stub, and a context menu
     * item with no usable id.
     */
    private static final int INVALID_VALUE = -1;
    /**
     * Shared by every instance of this activity; onCreate asks it whether the action bar should
     * show home-as-up, passing the key "list".
     */
    private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();


    //......................................................................................................................................................................

    /**
     * Dialog id for displaying About information
     */
    private static final int ABOUT_DIALOG = 0;

    /**
     * Dialog id for displaying information about the current track
     */
    static final int TRACK_INFO_DIALOG = 2;

    /**
     * Dialog id for displaying a "working" variant of the track info dialog
     */
    static final int GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * The intent action we use to launch a service to download audio files.
     */
    private static final String DOWNLOAD_ACTION = "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD";

    /**
     * The intent action we use to launch a service to delete audio files from the storage card cache.
     */
    private static final String DELETE_ACTION = "com.CyleRia.OumKalthoum.AudioCache.action.DELETE";

    /**
     * The key we use to keep track of the current track index in the playlist
     */
    private static final String TRACK_INDEX_KEY = "currentTrack";

    /**
     * The key we use to keep track of the play mode
     */
    private static final String PLAYER_STATE_KEY = "playerState";

    /**
     * The key we use to persist information about track info we may be currently fetching.
     */
    private static final String TRACK_INFO_KEY = "GettingTrackInfo";

    /**
     * The key we use to save lastBadHtml.
     */
    private static final String LAST_BAD_ICY_KEY = "LastBad7Html";

    /**
     * The identifier we use for the one and only playlist in this app.
     */
    private static final String PLAYLIST_NAME = "Audio94039/playlist_527128_499528_94039";

    /**
     * The file name we use to remember this app's playlist contents and state.
     */
    private static final String PLAYLIST_FILE_NAME = "Audio94039_playlist.json";

    /**
     * The name of the shared preferences store where we keep the shuffle and repeat modes of the App.
     */
    private static final String PREFS_NAME = "com.CyleRia.OumKalthoum.AudioActivity";
    /**
     * Both keys live in the PREFS_NAME store and hold enum name() strings that getPlayOrder and
     * getRepeatMode turn back with valueOf, so renaming a PlayOrder or RepeatMode constant makes
     * valueOf throw IllegalArgumentException on a value stored under the old name.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";

//......................................................................................................................................................................

    /**
     * Id for desired theme
     */
    int themeId = INVALID_VALUE;

    /**
     * Stream type read from the podcast preferences
     */
    private PlayerType streamTypeDefault = PlayerType.STREAM;

    /**
     * Toast we can reuse to avoid lots of short-lived toasts
     */
    private Toast toast = null;

    /**
     * Flag indiciating whether we've binded the service to this activity or not.
     */
    boolean isServiceBound = false;

    /**
     * Flag indicating whether we've called bindService but haven't yet received a service connection
     */
    private boolean serviceBindRequested = false;

    /**
     * Flags controlling which context menu and share options are offered.
     */
    private boolean ringtoneEnabled = true;
    /**
     * In this class these flags are only read: onCreateContextMenu adds a menu group only when its
     * flag is true, and onContextItemSelected checks the same flag again before acting.
     * shareMenuEnabled decides whether the options menu keeps its share action provider or removes
     * the share item.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * The list of audio items we present to the user.
     */
    Playlist playlist;

    /**
     * The audio service we bind to for playback.
     */
    AudioService audioService;

    boolean loadingFlag = false;

    /**
     * Receiver we use to listen to AudioService broadcasts (the audio service broadcasts events).
     */
    private Audio94039$AudioServiceReceiver audioServiceReceiver;

    /**
     * Receiver we use to listen to SetRingtoneService broadcasts (the ringtone service broadcasts events).
     */
    private Audio94039$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Receiver we use to listen to PlaylistManager broadcasts (the playlist manager broadcasts events).
     */
    private Audio94039$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Text view where we display the total time of the track
     */
    private TextView totalTimeView;

    /**
     * Text view where we display the time elapsed (as a positive value, e.g. 1:25)
     */
    TextView currentTimeView;

    /**
     * Text view where we display the audio item we're currently playing
     */
    private TextView trackTitleView;

    /**
     * The refresh action item, which shows the progress indicator.
     */
    private MenuItem refreshMenuItem;

    /**
     * Background task cancelled when the activity stops.
     */
    private AsyncTask pendingTask;

    /**
     * Created with the no-argument constructor while the activity is being built, so it posts to
     * the looper of the thread that built it; postTrackInfo and the asset failure path use it so
     * that dialog work always runs on that thread, even when a background task delivers the
     * result.
     */
    private final Handler mainHandler = new Handler();

    /**
     * When the activity is first opened, this flag indicates whether we have "synced" our
     * playlist with the play status from the audio service.
     */
    boolean needsInitialSync;

    /**
     * Flag to keep track of whether we should be displaying a progress indicator in the action bar.
     */
    private boolean progressWhenReady;

    /**
     * Flag indicating whether the playlist has to be expanded by the playlist manager.
     */
    private boolean playlistExpandable;

    boolean showStationChangeAlert;

    /**
     * Flag indicating whether we should show the refresh button or not.
     */
    private boolean needRefreshAction;

    /**
     * Saved list view state, restored in onResume().
     */
    private Parcelable listState;

    /**
     * Offset added to list positions to get playlist indexes.
     */
    private int listOffset;

    /**
     * Background image and play/pause buttons.
     */
    private ImageView backgroundImage;
    /**
     * Cached after the first findViewById so that updatePlayPauseButtons can switch visibility
     * cheaply; onStop does not clear these two, unlike trackTitleView and seekBar.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Connection object built with this activity as its argument; it is kept here and is not bound
     * anywhere in this class.
     */
    private ServiceConnection secondaryServiceConnection = new Audio94039CacheConnection(this);
    /**
     * Every use of cacheService below checks it for null first. Download and delete then fall back
     * to sending an intent to AudioCacheService, while cancel and clear-position do nothing
     * without it.
     */
    AudioCacheService cacheService;
    /**
     * Restored from the "ShowingTrackInfo" key in onCreate; onPrepareDialog fills the info dialog
     * only when it is true, and onSaveInstanceState saves the dialog's scroll position only when
     * it is true.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched; set before GETTING_TRACK_INFO_DIALOG is shown, cleared by
     * postTrackInfo, by the asset failure path and by onDestroy, and saved as a Parcelable so a
     * rotation during a fetch can start it again.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Kept only so onDestroy can cancel the running fetch; postTrackInfo and the asset failure
     * path set it back to null.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Declared volatile so that a value written on one thread is seen at once by reads on another.
     * isNewHtml compares a stream URL against it, and when they match onPrepareDialog skips the
     * network fetch and posts empty metadata instead.
     */
    volatile String lastBadHtml;
    private View trackInfoView;
    private boolean configChangePending;
    /**
     * Mirror of the last text passed to setTrackTitle, kept even when the title view is missing,
     * so onSaveInstanceState can store it under "StatusText" and onCreate can show it again.
     */
    String statusText;
    AsyncTask loadTask;

    /**
     * Contents of the track info dialog. They are written by fillTrackInfo, saved in
     * onSaveInstanceState and read back in onCreate, so the dialog can be rebuilt after a
     * configuration change. A null or empty field hides that section of the dialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

//......................................................................................................................................................................

    SeekBar seekBar;

    /**
     * Set in onCreate from the default display's rotation, when a display is available.
     */
    private int lastRotation = INVALID_VALUE;

    /**
     * The same connection instance is passed to bindService in onStart and in playTrack and to
     * unbindService in onStop; unbinding needs the very object that was used to bind.
     */
    private ServiceConnection serviceConnection = new Audio94039ServiceConnection(this);

//......................................................................................................................................................................

    ProgressTicker2 refreshTimer = new ProgressTicker2(new Audio94039ProgressTickListener(this));

//......................................................................................................................................................................

    /**
     * Posted to the seek bar to refresh the progress display.
     */
    Runnable progressUpdater = new Audio94039ProgressUpdater(this);

//......................................................................................................................................................................

    /**
     * Formats a time in the m:ss format.
     */
    static String formatTime(int time)
    {
        // Shared with updateSeekBar, which formats positions and durations with TimeFormatter
        // directly, so both paths produce the same text.
        return TimeFormatter.format(time);
    }

//......................................................................................................................................................................

    /**
     * Builds the "listening to" text for an audio item.
     */
    private String describeItem(AudioItem item)
    {
        // The result has the form "Title (artist, album, year)", keeping only the parts that are
        // not empty and joining them with ", ". The whole string is always wrapped in the
        // listening_to format string, so the return value is never empty, even for a null item.
        String trackInfo = "";
        boolean hasArtist = false;
        boolean hasAlbum = false;
        boolean hasYear = false;
        String artist = "";
        String album = "";
        String year = "";

        // A null item leaves trackInfo as "", and that empty string is what gets passed to the
        // format string.
        if (item != null)
        {
            trackInfo = item.getTitle();
            if (trackInfo != null && trackInfo.length() > 0)
            {
                artist = item.getArtist();
                album = item.getAlbum();
                year = item.getYear();

                hasArtist = artist != null && artist.length() > 0;
                hasAlbum = album != null && album.length() > 0;
                hasYear = year != null && year.length() > 0;
                // Worked example: title "Song", artist "", album "A", year "1960" gives hasArtist
                // false, so the else branch appends "A" and then ", 1960", and the result is "Song
                // (A, 1960)". With no artist, album or year, no parentheses are added at all.
                if (hasArtist || hasAlbum || hasYear)
                {
                    trackInfo += " (";
                    if (hasArtist)
                    {
                        trackInfo += artist;
                        if (hasAlbum)
                        {
                            trackInfo += ", " + album;
                        }
                        if (hasYear)
                        {
                            trackInfo += ", " + year;
                        }
                    }
                    else
                    {
                        if (hasAlbum)
                        {
                            trackInfo += album;

                            if (hasYear)
                            {
                                trackInfo += ", " + year;
                            }
                        }
                        else
                        {
                            if (hasYear)
                            {
                                trackInfo += year;
                            }
                        }
                    }
                    trackInfo += ")";
                }

                // An item with a subtitle also gets its URL appended after a space, both in this
                // method and in buildShareIntent.
                if (item.hasSubtitle())
                {
                    if (trackInfo.length() > 0)
                    {
                        trackInfo += " ";
                    }
                    trackInfo += item.getUrl();
                }
            }
            else
            {
                // No track title is available
                trackInfo = item.getUrl();
                // Without a title the URL is used alone; a null or empty URL becomes "" so that
                // the format call never gets null.
                if (trackInfo != null && trackInfo.length() > 0)
                {
                    trackInfo = item.getUrl();
                }
                else
                {
                    trackInfo = "";
                }
            }
        }

        // Formats the built text into the listening_to string of the current locale.
        return getString(R.string.listening_to, trackInfo);
    }

//......................................................................................................................................................................

    /**
     * Sets an audio item as the system ringtone, notification sound or alarm sound.
     *
     * @param index The index of the audio item to assign to the ringtone, notification, or alarm.
     * @param ringtoneType One of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION, or TYPE_ALARM.
     */
    private void setRingtone(int index, int ringtoneType)
    {

        // Checks run in a fixed order and stop at the first one that fails: external storage
        // mounted, a playlist present, a valid index, a non-null item, a stream that is not live,
        // and phone radio present for ringtones only. Only then is SetRingtoneService started. Its
        // outcome comes back later as a RINGTONE_SET or ERROR broadcast to the receiver registered
        // in onStart.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item = null;
                // An out-of-range index leaves item null, so the user sees an error toast instead
                // of an exception.
                if (playlist.isValidIndex(index))
                {
                    item = playlist.getItem(index);
                }

                if (item != null)
                {
                    // getTypeLabel throws IllegalArgumentException for any type other than
                    // ringtone, notification or alarm, so ringtoneType must be one of the three
                    // whenever a toast needs its label, both here and in the storage branch below.
                    if (item.getSource().isLive())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                    }
                    // Allow notification and alarm sounds to be set over wifi
                    else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The extra keys must match the names SetRingtoneService reads. The
                        // playlist folder is passed with the item so the service can find the
                        // item's file.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
                Toast.LENGTH_LONG).show();
        }
    }

    //......................................................................................................................................................................

    /**
     * Loads the app's playlist state from storage asynchronously.
     *
     * @param maxAge The maximum age of the previously persisted content
     */
    private void loadPlaylist(long maxAge)
    {
        // The load runs in the playlist manager service. Its answer arrives later as a
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, so the playlist field is unchanged
        // when this method returns.
        Intent intent;
        intent = new Intent("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.action.LOAD", (Uri) null, this,
            Audio94039_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        // maxAge is in milliseconds; onCreate and onRestart pass 86,400,000, which is 24 hours,
        // and onCreate passes 0 when a track info request is waiting after a restart.
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }
    
//......................................................................................................................................................................

    /**
     * Attaches the playlist to the list adapter, restores the list position and, on first start,
     * syncs with the audio service.
     */
    private void updateList(final ListView listView)
    {
        // Creates the adapter the first time and afterwards only swaps the playlist into the
        // existing one, which keeps the adapter's views. It then restores the scroll position
        // saved by saveListPosition. On a fresh start it syncs once with the audio service.
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94039));
            }
            else
            {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.setPlaylist(playlist);
                }
            }

            // getPreferences gives this activity's own private store, which is separate from the
            // PREFS_NAME store that holds the shuffle and repeat modes.
            SharedPreferences prefs = getPreferences(0);

            if (prefs != null)
            {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // restore index and position
                getListView().setSelectionFromTop(index, top);
            }

            // needsInitialSync is cleared only after both the playlist and the service exist, so
            // when this runs before the service connects, a later call after binding still
            // performs the sync.
            if (needsInitialSync && playlist != null && audioService != null)
            {
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());

                // Example: a service still preparing always restarts at track 0; an idle service
                // playing a different playlist also starts this playlist at track 0; an idle
                // service that already holds this playlist is left alone.
                if (audioService.isPreparing() || (audioService.isIdle() && !isSamePlaylist))
                {
                    // Start the first track
                    playTrack(0);
                }

                needsInitialSync = false;
            }
        }
    }

    /**
     * Static entry point for helper classes, which cannot call the private updateList themselves.
     */
    static void refreshList(Audio94039 audio, ListView listView)
    {
        audio.updateList(listView);
    }

//......................................................................................................................................................................

    /**
     * Fills the track info fields from an audio item and the metadata of its stream.
     */
    static void fillTrackInfo(Audio94039 audio, AudioItem item, StreamMetadata metadata)
    {
        // null and the shared StreamMetadata.empty() object both mean "no metadata"; the check is
        // by reference, so some other instance with no data still takes the first branch.
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            // When the stream reports a song, the dialog title becomes the item title, a blank
            // line, then the song. For example, item "Radio" and song "Tune" give "Radio", an
            // empty line, and "Tune".
            if (metadata.getSongTitle().length() > 0)
            {
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else
            {
                audio.trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online when the stream status is nonzero and offline when it is
            // zero, current and unique listeners, peak listeners, maximum listeners, and bitrate.
            // Each line is a formatted string resource.
            audio.trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStreamStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
                .append(audio.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                .append(lineSeparator)
                .append(audio.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                .append(audio.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                .append(audio.getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        }
        else
        {
            // Without metadata the Shoutcast section is set to "", so onPrepareDialog hides it.
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Stream results leave artist, album and year empty, so onPrepareDialog hides
        // those rows.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        // The description comes from the item itself, not from the stream, so it shows either way.
        audio.trackInfoDescription = item.getDescription();
    }

//......................................................................................................................................................................

    /**
     * Clears the pending track info request and posts the result to the UI thread.
     */
    private void postTrackInfo(final AudioItem item, final StreamMetadata metadata)
    {
        // Clears the request state before posting, so onSaveInstanceState stops saving the item
        // and a new request can start. The post makes the dialog work run on the handler's thread,
        // whether this was called from onPrepareDialog or from a task listener.
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        // Post this back to the UI thread
        if (mainHandler != null)
        {
            mainHandler.post(new Audio94039TrackInfoReadyRunnable(this, item, metadata));
        }
    }

    /**
     * Static entry point that lets the task listener classes hand results to the private
     * postTrackInfo.
     */
    static void deliverTrackInfo(Audio94039 audio, AudioItem item, StreamMetadata metadata)
    {
        audio.postTrackInfo(item, metadata);
    }

//......................................................................................................................................................................

    /**
     * Update the shuffle indicator icon.
     *
     * @param shuffleMode The shuffle mode (SHUFFLE or SEQUENTIAL).
     */
    private void updateShuffleIcon(PlayOrder shuffleMode)
    {

        // The indicator is looked up on every call, and the null check covers layouts without it.
        // Any mode other than SHUFFLE shows the "off" icon.
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
        {
            switch (shuffleMode)
            {
                case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
                case SHUFFLE:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
                default :
               shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
            }
        }
    }

//......................................................................................................................................................................

    /**
     * Update the audio service and SharedPreferences with the new shuffle mode.
     *
     * @param newMode The new play order (SHUFFLE or SEQUENTIAL).
     * @param toastMsg Message to display in a toast, or NULL for no toast.
     */
    private void setPlayOrder(PlayOrder newMode, String toastMsg)
    {

        // Steps: set the order on this activity's playlist and shuffle it when entering SHUFFLE;
        // do the same for the service's playlist; refresh the icon; persist the order; then toast.
        // Shuffling happens on every call with SHUFFLE, so picking shuffle again while already
        // shuffled reshuffles the list.
        if (playlist != null)
        {
            playlist.setPlayOrder(newMode);

            // We care about transitions INTO shuffle mode only
            if (newMode == PlayOrder.SHUFFLE)
            {
                playlist.shuffle();
            }
        }

        // Update service state too, if not the same object
        Playlist servicePlaylist = null;
        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null)
        {
            servicePlaylist.setPlayOrder(newMode);
            if (newMode == PlayOrder.SHUFFLE)
            {
                // When the service holds the same list object, or a copy already in the same
                // order, shuffling it again would undo the match with this activity's playlist, so
                // it is shuffled only when the orders differ or this activity has no playlist.
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist))
                {
                    servicePlaylist.shuffle();
                }
            }
        }

        // Update indicator icon
        updateShuffleIcon(newMode);

        // Save new mode in SharedPreferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                // Stored as the enum name, which getPlayOrder reads back with PlayOrder.valueOf.
                editor.putString(PLAYLIST_MODE, newMode.name());
                // commit writes synchronously, so getPlayOrder sees the new value as soon as this
                // method returns.
                editor.commit();
            }
        }

        // If toast message is passed in, use it to notify the user
        if (toastMsg != null && toastMsg.length() > 0)
        {
            showToast(toastMsg);
        }
    }

//......................................................................................................................................................................

    /**
     * Update the repeat mode ImageView. Doesn't modify the repeat mode itself.
     *
     * @param newRepeatMode The mode of repeat.
     */
    private void updateRepeatIcon(RepeatMode newRepeatMode)
    {

        // Any mode without its own case falls back to the "off" icon; a missing indicator view is
        // ignored.
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
            switch (newRepeatMode)
            {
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

//......................................................................................................................................................................

    /**
     * Sets the service's and current playlist's repeat mode, updates the repeat icon, then saves
     * the setting to prefs.
     */
    private void setRepeatMode(RepeatMode newRepeatMode, String toastMsg)
    {

        // Unlike setPlayOrder, the repeat mode is set on the service object itself rather than on
        // the service's playlist.
        if (audioService != null)
        {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(newRepeatMode);
        }

        updateRepeatIcon(newRepeatMode);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                // Stored as the enum name for RepeatMode.valueOf in getRepeatMode; commit writes
                // synchronously.
                editor.putString(REPEAT_MODE, newRepeatMode.name());
                editor.commit();
            }
        }

        // Post a notification to the user that the repeat mode changed
        if (toastMsg != null && toastMsg.length() > 0)
        {
            showToast(toastMsg);
        }
    }

//......................................................................................................................................................................

    /**
     * Shows the pause button while this playlist is playing, and the play button otherwise.
     *
     * @param isPlaying Whether the audio service is playing.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {

        // The pause button shows only when the service is playing and holds this playlist. When
        // the service plays some other playlist, this screen shows the play button.
        boolean showPauseButton = false;
        if (isPlaying && isCurrentPlaylistPlaying())
        {
            showPauseButton = true;
        }

        // Views are looked up lazily and cached, so this method still works when called before the
        // controls are wired in onCreate.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (showPauseButton)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (showPauseButton)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

//......................................................................................................................................................................

    /**
     * Returns true if the given item's file is in the audio cache.
     */
    static boolean isCached(Audio94039 audio, String uri)
    {
        // True only when the cache service is set, the URI is not empty, and the file at the cache
        // path for that URI exists on disk. The file system is checked on every call.
        return audio.cacheService != null && uri != null && uri.length() > 0
            && new File(audio.cacheService.getFilePath(uri)).exists();
    }

    /**
     * False for null or for the URL that last failed, which is saved across restarts under
     * LAST_BAD_ICY_KEY.
     */
    private boolean isNewHtml(String html)
    {
        return html != null && !html.equals(lastBadHtml);
    }

//......................................................................................................................................................................

    /**
     * Plays the selected track
     */
    private void playTrack(int index)
    {
        // The playlist index is set before the adapter is asked for the row, so the highlight
        // moves even when no service is bound. getListAdapter must be non-null, which means
        // updateList has run. Then the service gets this playlist, is reset with auto-play off,
        // and receives the play action with the index.
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }

        // Verify that the user selected an available track
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null)
        {

            // Set the audio service's playlist
            if (audioService != null)
            {
                // Replaces whatever playlist the service held, which is why updatePlayPauseButtons
                // and updateSeekBar afterwards treat this playlist as the one playing.
                audioService.setPlaylist(playlist);

                audioService.reset();

                audioService.setAutoPlay(false);

                // The same intent serves both startService and the bindService below, so the
                // service is both started and bound.
                Intent intent = new Intent(audioService.getPlayAction(), (Uri) null, this, audioService.getClass());
                intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
                startService(intent);
                // Dropping the cached view makes updateSeekBar take the branch where
                // trackTitleView is null, so it sets the title from the service's now-playing text
                // for the new track.
                trackTitleView = null;

                // Bind to the audio service if we aren't bound yet.
                if (!isServiceBound)
                {
                    serviceBindRequested = true;
                    // serviceBindRequested stops onStart from binding a second time while this
                    // bind is still waiting for its connection.
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {
                    // Already bound, so the seek bar can be refreshed at once; otherwise the
                    // connection callback handles it.
                    updateSeekBar();
                }
            }
        }
    }

//......................................................................................................................................................................

    /**
     * Hands the given playlist to the audio service, keeping the service's current track selected.
     */
    static void syncServicePlaylist(Audio94039 audio, Playlist newPlaylist)
    {
        // If the service's playlist is neither equal to this activity's playlist nor the same list
        // as newPlaylist, the service is playing some other list and is left untouched. Otherwise
        // newPlaylist takes over the service's current track and player state before being handed
        // to the service. A service without a playlist simply receives newPlaylist.
        if (audio.audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                if (!servicePlaylist.isEqualTo(audio.playlist))
                {
                    if (!servicePlaylist.isSameAs(newPlaylist))
                    {
                        return;
                    }
                    // The service's index is trusted only when the item at that index is the same
                    // track the service is playing. Example: index 3 points at a different item
                    // after a reload, so the current item is searched in newPlaylist, first by
                    // object and then by URL, and found at 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audio.audioService.getCurrentItem()))
                    {
                        AudioItem current = audio.audioService.getCurrentItem();
                        if (current != null)
                        {
                            index = newPlaylist.indexOf(current);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOf(current.getUrl());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    // An index of -1, or any index outside newPlaylist, leaves newPlaylist's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the playing or paused state so the service continues in the same state
                // with the new list object.
                newPlaylist.setState(audio.audioService.getPlayerState());
            }
            // Handing over and resetting happens even when the index lookup found nothing.
            audio.audioService.setPlaylist(newPlaylist);
            audio.audioService.reset();
        }
    }

    /**
     * Static entry point for helper classes that need the private updatePlayPauseButtons.
     */
    static void refreshPlayPauseButtons(Audio94039 audio, boolean isPlaying)
    {
        audio.updatePlayPauseButtons(isPlaying);
    }

//......................................................................................................................................................................

    /**
     * Shows a toast message, creating it if necessary.
     */
    private void showToast(String msg)
    {
        // A single Toast is reused and its text replaced, so repeated taps on shuffle or repeat
        // update one message instead of queuing many. Null or empty messages are ignored.
        if (msg != null && msg.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Static entry point that exposes the private isNewHtml to helper classes.
     */
    static boolean checkNewHtml(Audio94039 audio, String html)
    {
        return audio.isNewHtml(html);
    }

//......................................................................................................................................................................

    /**
     * Returns the human-readable name of a RingtoneManager.TYPE_FOO audio file type.
     */
    private String getTypeLabel(int type)
    {
        // Maps the three RingtoneManager types to their label strings; any other value throws
        // IllegalArgumentException.
        int id = 0;
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(id);
    }

//......................................................................................................................................................................

    /**
     * Sets the text of the view showing the total duration in m:ss format.
     */
    private void setTotalTime(String text)
    {
        // Looks up the view lazily and caches it; this view is never cleared in onStop.
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(text);
        }
    }

//......................................................................................................................................................................

    /**
     * Sets the text of the view showing the position in the stream in m:ss format.
     */
    final void setCurrentTime(String text)
    {
        // Package-visible so other classes in this package can update the elapsed time; the view
        // is looked up lazily and cached.
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(text);
        }
    }

    //......................................................................................................................................................................

    /**
     * Asks the PlaylistManager to expand the playlist from the app's resources and save it.
     */
    final void expandPlaylist()
    {
        // Builds a playlist with the fixed key, automatic source, the persisted order and repeat
        // mode, and this class name. It hands that playlist to the manager through a static field,
        // then starts the EXPAND action with the ids of the resource arrays. SAVE_AFTER_EXPANDING
        // asks the manager to write the result to PLAYLIST_FILE_NAME. The answer comes back as a
        // PLAYLIST_EXPANDED broadcast.
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio94039_PlaylistManager.class);
        final Playlist temp = new PlaylistExpander(this).withKey(PLAYLIST_NAME).withSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).withClassName(getClass().getName()).build();

        if (temp != null)
        {
            // The hand-off goes through static state rather than the intent, so it must happen
            // before startService for the manager to find it.
            Audio94039_PlaylistManager.setCurrentPlaylist(temp);

            // Pass the resource ids of the track files, titles, descriptions, and types.
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio94039_track_files);
            // These are the same four arrays that onCreate passes to fromResources for a playlist
            // that is not expandable, so both paths describe the same tracks.
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94039_track_titles);
            intent
                .putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio94039_track_descriptions);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94039_track_types);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
            // Saving after expansion writes the status that onRestart later reads with
            // readStoredStatus.
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shows the spinner now, or sets progressWhenReady so onCreateOptionsMenu shows it
            // once the refresh item exists.
            showProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // On failure the list is refreshed with whatever playlist is already held, which may
            // be null.
            updateList(getListView());
        }
    }

//......................................................................................................................................................................

    /**
     * Displays a string describing the audio file that's currently playing.
     */
    final void setTrackTitle(String text)
    {
        // statusText is stored before the view is checked, so the text survives a configuration
        // change even when the view is not found.
        this.statusText = text;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }

    //......................................................................................................................................................................

    /**
     * Gets the persisted repeat mode setting from SharedPreferences. If there is no persisted
     * value, returns the existing default value.
     */
    final RepeatMode getRepeatMode()
    {
        // The stored value defaults to OFF, so whenever the preferences object exists this never
        // returns null and the fallback chain below is skipped. valueOf throws on a stored name
        // that is not a RepeatMode constant.
        RepeatMode repeatMode = null;
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (settings != null)
        {
            repeatMode = RepeatMode.valueOf(settings.getString(REPEAT_MODE, RepeatMode.OFF.name()));
        }

        // If no persisted value, get existing playlist's, or the service's, setting. Return 'off' if no playlist.
        if (repeatMode == null)
        {
            // Used only when no preferences store is returned: this activity's playlist first,
            // then the service, then OFF.
            if (playlist != null)
            {
                repeatMode = playlist.getRepeatMode();
            }
            else
            {
                if (audioService != null)
                {
                    repeatMode = audioService.getRepeatMode();
                }
                else
                {
                    repeatMode = RepeatMode.OFF;
                }
            }
        }
        return repeatMode;
    }

    /**
     * Gets the persisted play mode setting from SharedPreferences. If there is no persisted
     * value, returns the existing default value.
     */
    final PlayOrder getPlayOrder()
    {
        // Like getRepeatMode: the stored value defaults to SEQUENTIAL, so the fallback below runs
        // only when no preferences store is returned.
        PlayOrder mode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (settings != null)
        {
            mode = PlayOrder.valueOf((settings.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name())));
        }

        // If no persisted value, get existing playlist's setting. Return SEQUENTIAL if no playlist.
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlayOrder();
            }
            else
            {
                if (audioService != null)
                {
                    mode = audioService.getPlayOrder();
                }
                else
                {
                    mode = PlayOrder.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

//......................................................................................................................................................................

    /**
     * Saves the list state to the app's preferences
     */
    private void saveListPosition()
    {
        // save index and top position
        int index = getListView().getFirstVisiblePosition();
        // The first visible row's top may be negative when it is scrolled partly off screen.
        // Example: first visible row 7 with top -20 is restored by setSelectionFromTop(7, -20),
        // giving the same view.
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                // These keys are read back by updateList; the player state and track index below
                // are stored in the same private store.
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                // Save current position in our playlist and whether we're playing
                if (playlist != null)
                {
                    // Saved only when a playlist exists; the state is stored as its enum name and
                    // the index as an int.
                    editor.putString(PLAYER_STATE_KEY, playlist.getState().name());
                    editor.putInt(TRACK_INDEX_KEY, playlist.getCurrentIndex());
                }

                // commit writes synchronously, before onPause returns.
                editor.commit();
            }
        }
    }

//......................................................................................................................................................................

    /**
     * Returns true if this playlist is the one the AudioService is using.
     */
    final boolean isCurrentPlaylistPlaying()
    {
        // Checks only that the service holds this playlist, not whether it is actually playing;
        // playback state is checked separately with audioService.isPlaying().
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

//......................................................................................................................................................................

    /**
     * Stops blinking the current time and shows it again.
     */
    static void stopTimeBlinking(Audio94039 audio)
    {
        // Does nothing unless both the timer and the view exist. Setting VISIBLE makes the time
        // show after the ticker stops, whatever visibility the ticker had left it in.
        if (audio.refreshTimer != null && audio.currentTimeView != null)
        {
            audio.refreshTimer.stop();
            audio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

//......................................................................................................................................................................

    /**
     * Returns true unless the device reports that it has no phone radio.
     */
    private boolean hasPhoneService()
    {
        // Defaults to true when no TelephonyManager is returned; only a reported phone type of
        // NONE counts as having no phone service.
        boolean result = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
        {
            result = false;
        }
        return result;
    }

//......................................................................................................................................................................

    /**
     * Creates an ACTION_SEND Intent used to share what we're listening to.
     */
    private Intent buildShareIntent()
    {
        // Text is chosen in this order: the service's now-playing text, unless it equals the
        // no_track string, plus the URL when the item has a subtitle; otherwise a description of
        // this activity's current item; and when both give nothing, the theme name.
        String nowPlaying = "";

        // Once the service has a track, the playlist branch is skipped even if the service text
        // turns out empty; the theme-name fallback then applies.
        if (audioService != null && audioService.hasTrack())
        {
            String title = audioService.getNowPlayingText();
            // The no_track placeholder is compared against the localized string so it is never
            // shared as if it were a title.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
            {
                nowPlaying = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasSubtitle())
            {
                if (nowPlaying.length() > 0)
                {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUrl();
            }
        }
        else
        {
            // An index of -1 means no current item, so describeItem is not called.
            if (playlist != null && playlist.getCurrentIndex() != -1)
            {
                nowPlaying = describeItem(playlist.getCurrentItem());
            }
        }

        if (nowPlaying.length() == 0)
        {
            // Last fallback: "listening to" followed by the name of the theme selected in
            // onCreate.
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeId));
        }

        // A plain-text ACTION_SEND that both the share action provider and the share menu item
        // use.
        final Intent msg = new Intent(Intent.ACTION_SEND);
        msg.setType("text/plain");
        msg.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return msg;
    }

//......................................................................................................................................................................

    /**
     * Shows the progress indicator in the refresh action, or remembers to show it once the
     * action exists.
     */
    private void showProgress()
    {

        // The refresh item exists only after onCreateOptionsMenu, and only when needRefreshAction
        // is true. Until then the request is remembered in progressWhenReady, which
        // onCreateOptionsMenu replays and onSaveInstanceState keeps.
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else
        {
            progressWhenReady = true;
        }
    }

//......................................................................................................................................................................

    /**
     * Resets the seek bar and the current time display.
     */
    static void resetSeekBar(Audio94039 audio)
    {
        // Re-finds the seek bar when onStop has cleared it, then shows position 0 and "0:00".
        if (audio.seekBar == null)
        {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null)
        {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

//......................................................................................................................................................................

    /**
     * Hides the progress indicator in the refresh action.
     */
    final void hideProgress()
    {
        // Clearing progressWhenReady also cancels any spinner that was still waiting for the menu.
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

//......................................................................................................................................................................

    /**
     * Queries the audio service and puts its state into the seek bar, time displays and buttons.
     */
    final void updateSeekBar()
    {
        // Always re-finds the seek bar, because onStop sets the field to null. The bar is enabled
        // only when the service holds this playlist. With a track, the max, title, elapsed and
        // total time are refreshed and, while playing, progressUpdater is scheduled one second
        // later.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null)
        {

            if (audioService == null || !isCurrentPlaylistPlaying())
            {
                seekBar.setEnabled(false);
            }
            else
            {
                seekBar.setEnabled(true);

                // Without a track the bar is set to 0, but the listener and buttons are still
                // refreshed below.
                if (audioService.hasTrack())
                {
                    // Update the seek bar's max value
                    seekBar.setMax(audioService.getDuration());

                    // Make sure the track title is set
                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // update the current seek bar time
                    int curPos = audioService.getCurrentPosition();
                    // A position of -1 means unknown and is shown as 0 with "0:00"; otherwise the
                    // bar and text both show the position.
                    if (curPos != -1)
                    {
                        seekBar.setProgress(curPos);
                        setCurrentTime(TimeFormatter.format(curPos));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    // A duration of -1 likewise shows as "0:00".
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1)
                    {
                        setTotalTime(TimeFormatter.format(totalTime));
                    }
                    else
                    {
                        setTotalTime("0:00");
                    }

                    // Schedule a screen update
                    if (audioService.isPlaying())
                    {
                        // Removing any queued updater first keeps repeated calls from stacking
                        // several one-second updaters on the same view.
                        seekBar.removeCallbacks(progressUpdater);
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }

                // Add a listener to track the user's seek actions
                seekBar.setOnSeekBarChangeListener(new Audio94039SeekBarListener(this));

                // Buttons are refreshed only when the bar is enabled, that is, when the service
                // holds this playlist.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

//......................................................................................................................................................................

    /**
     * Saves the list of audio items to storage
     */
    final void savePlaylist()
    {
        // Like expandPlaylist, the playlist to save is handed over through the manager's static
        // field before the SAVE intent is sent.
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.action.SAVE", null, this,
            Audio94039_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        Audio94039_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

//......................................................................................................................................................................

    /**
     * Starts blinking the current time.
     */
    static void startTimeBlinking(Audio94039 audio)
    {
        // Does nothing when the timer is null.
        if (audio.refreshTimer != null)
        {
            audio.refreshTimer.start();
        }
    }

    /**
     * Reads both modes from preferences, so the icons match the stored settings rather than the
     * service.
     */
    static void refreshModeIcons(Audio94039 audio)
    {
        audio.updateShuffleIcon(audio.getPlayOrder());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    /**
     * Static entry point that lets helper classes start the first track through the private
     * playTrack.
     */
    static void playFirstTrack(Audio94039 audio)
    {
        audio.playTrack(0);
    }

//......................................................................................................................................................................

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The tracker is told before super, which may finish the activity.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

//......................................................................................................................................................................

    /**
     * Handles clicks on the player controls and the shuffle and repeat indicators.
     */
    @Override
    public void onClick(View v)
    {

        // Play hands this playlist to the service and starts its current index, or 0 when there is
        // no playlist. Pause and stop send the service's own actions. Previous and next go through
        // the service only when it holds this playlist; otherwise they just move the highlighted
        // row. The two indicator boxes toggle shuffle and cycle repeat.
        if (v != null)
        {
            int id = v.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // Unlike playTrack, this path does not turn auto-play off and does not bind
                    // when the service is missing; without audioService the tap does nothing.
                    audioService.setPlaylist(playlist);
                    audioService.reset();

                    Intent intent = new Intent(audioService.getPlayAction(), (Uri) null, this, audioService.getClass());
                    int index = (playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
                    // Passes PLAYER_TYPE 0, the same value onStart uses when it binds.
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), (Uri) null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), (Uri) null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev)
            {
                // When another playlist is playing, or none is, previous only moves the playlist's
                // current index and redraws the list, so no playback starts.
                if (isCurrentPlaylistPlaying())
                {
                    // If we're playing this playlist, use the service to go to the previous track
                    startService(new Intent(audioService.getPreviousAction(), (Uri) null, this, audioService.getClass()));
                }
                else
                {
                    // Change the highlighted index in the list adapter.
                    if (playlist != null)
                    {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next)
            {
                if (isCurrentPlaylistPlaying())
                {
                    // If we're playing this playlist, use the service to go to the next track
                    startService(new Intent(audioService.getNextAction(), (Uri) null, this, audioService.getClass()));
                }
                else
                {
                    if (playlist != null)
                    {
                        // The move is tagged as MANUAL so the playlist can tell a user step from
                        // other causes.
                        playlist.advance(TrackChangeReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // The user toggled shuffle mode with the shuffle indicator
                if (getPlayOrder() == PlayOrder.SEQUENTIAL)
                {
                    // The toggle is based on the stored order, not the playlist's own, so it
                    // follows what the icon shows.
                    setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {

                // Cycle repeat mode
                RepeatMode mode = getRepeatMode();
                // Cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF,
                // with a toast at each step; a mode with no case leaves everything unchanged.
                switch (mode)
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

//......................................................................................................................................................................

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // The item id carries the list row, since onCreateContextMenu uses info.position as the
        // id, and the group id chooses the action. onCreateContextMenu adds only groups 1, 2, 3, 4
        // and 6; the other group ids handled below are never added by that method.
        boolean result = false;
        int id = item.getItemId();

        // An id of -1 carries no row, so the item goes to super.
        if (id != INVALID_VALUE)
        {
            result = true;
            // Adding listOffset turns a list row into a playlist index. Example: with offset 0,
            // row 4 is index 4; with offset 2, it would be 6.
            int selectedItemPosition = listOffset + id;
            final int groupId = item.getGroupId();
            // Groups 1 to 3 assign the item as ringtone, notification sound or alarm; each checks
            // its flag again, and a disabled flag still returns true.
            if (groupId == 1)
            {
                if (ringtoneEnabled)
                {
                    setRingtone(selectedItemPosition, RingtoneManager.TYPE_RINGTONE);
                }
            }
            else
            {
                if (groupId == 2)
                {
                    if (notificationEnabled)
                    {
                        setRingtone(selectedItemPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                }
                else
                {
                    if (groupId == 3)
                    {
                        if (alarmEnabled)
                        {
                            setRingtone(selectedItemPosition, RingtoneManager.TYPE_ALARM);
                        }
                    }
                    else
                    {
                        if (groupId == 4) // Share
                         {
                            if (shareEnabled)
                            {

                                Intent intent = null;
                                if (playlist != null)
                                {
                                    AudioItem selItem = playlist.getItem(selectedItemPosition);
                                    if (selItem != null)
                                    {
                                        String msgText = describeItem(selItem);
                                        // describeItem wraps the text in the listening_to string,
                                        // so its result already holds the sentence to share.
                                        if (msgText.length() == 0)
                                        {
                                            msgText = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this,
                                                themeId));
                                        }

                                        intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, msgText);
                                    }
                                    else
                                    {
                                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                    }
                                }
                                else
                                {
                                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                }

                                if (intent != null)
                                {
                                    startActivity(intent);
                                }
                            }
                        }
                        else if (groupId == 6)
                        {
                            if (playlist != null)
                            {
                                final AudioItem item1 = playlist.getItem(selectedItemPosition);
                                if (item1 != null)
                                {
                                    item1.getSource().isLive();
                                    // Bring up a progress dialog and fetch the track info.
                                    pendingTrackInfoItem = item1;
                                    // showDialog makes the framework call onPrepareDialog, which
                                    // is where the fetch starts, so pendingTrackInfoItem must be
                                    // set before this call.
                                    showDialog(GETTING_TRACK_INFO_DIALOG);
                                }
                            }
                        }
                        else if (groupId == 11)
                        {
                            if (playlist != null)
                            {
                                AudioItem item2 = playlist.getItem(selectedItemPosition);
                                // Only downloadable items that are not live streams can be cached;
                                // other items are ignored silently.
                                if (item2 != null && item2.isDownloadable() && !item2.getSource().isLive())
                                {
                                    if (cacheService != null)
                                    {
                                        // The third argument is true here and false for group 12,
                                        // matching the AUTOPLAY extra sent when the service is
                                        // absent.
                                        cacheService.download(item2.getUrl(), false, true);
                                    }
                                    else
                                    {
                                        // Without a cache service reference, the request goes to
                                        // AudioCacheService as an intent carrying the URL and
                                        // auto-play true.
                                        Intent intent = new Intent(DOWNLOAD_ACTION, (Uri) null, getApplicationContext(),
                                            AudioCacheService.class);
                                        intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item2.getUrl());
                                        intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                        else if (groupId == 12)
                        {

                            if (playlist != null)
                            {
                                AudioItem item3 = playlist.getItem(selectedItemPosition);
                                if (item3 != null && item3.isDownloadable() && !item3.getSource().isLive())
                                {
                                    if (cacheService != null)
                                    {
                                        cacheService.download(item3.getUrl(), false, false);
                                    }
                                    else
                                    {
                                        // Download without playing afterwards
                                        Intent intent = new Intent(DOWNLOAD_ACTION, (Uri) null, getApplicationContext(),
                                            AudioCacheService.class);
                                        intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item3.getUrl());
                                        intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                        else if (groupId == 13)
                        {
                            // Cancelling needs the cache service reference; there is no intent
                            // fallback, so without it nothing happens.
                            if (playlist != null && cacheService != null)
                            {
                                AudioItem item4 = playlist.getItem(selectedItemPosition);
                                if (item4 != null)
                                {
                                    cacheService.cancelDownload(item4.getUrl());
                                }
                            }
                        }
                        else if (groupId == 14) // Play
                         {
                            playTrack(selectedItemPosition);
                        }
                        else if (groupId == 15) // Play
                         {
                            playTrack(selectedItemPosition);
                        }
                        else if (groupId == 16) // Pause
                         {
                            if (audioService != null && playlist != null)
                            {
                                // Pauses only when the service holds this playlist and the pressed
                                // row is its current track; the service is reset and auto-play
                                // turned off before the pause action is sent.
                                boolean mustPause = playlist.isSameAs(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(selectedItemPosition);
                                if (mustPause)
                                {
                                    audioService.reset();
                                    audioService.setAutoPlay(false);
                                    startService(new Intent(audioService.getPauseAction(), (Uri) null, this, audioService
                                        .getClass()));
                                }
                            }
                        }
                        else if (groupId == 17) // Stop
                         {
                            if (audioService != null && playlist != null)
                            {
                                // Same rule as pause: only the current track of this playlist,
                                // while the service holds it, is stopped.
                                boolean mustStop = playlist.isSameAs(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(selectedItemPosition);
                                if (mustStop)
                                {
                                    audioService.reset();
                                    audioService.setAutoPlay(false);
                                    startService(new Intent(audioService.getStopAction(), (Uri) null, this, audioService.getClass()));
                                }
                            }
                        }
                        else if (groupId == 18) // Clear last position, refreshing the list if it was cleared
                         {
                            if (audioService != null && playlist != null)
                            {
                                boolean lastPositionCleared = false;
                                // When the row is the track the service holds, the player also
                                // seeks to 0; for any other row only the cached position is
                                // cleared, which needs the cache service.
                                boolean mustStop = playlist.isSameAs(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(selectedItemPosition);
                                if (mustStop)
                                {
                                    audioService.reset();
                                    audioService.setAutoPlay(false);
                                    audioService.seekTo(0);
                                    lastPositionCleared = true;
                                    if (cacheService != null)
                                    {
                                        // The stored position for the row's URL is set to 0 so a
                                        // later play starts from the beginning.
                                        cacheService.setPosition(playlist.getUrlAt(selectedItemPosition), 0);
                                    }
                                }
                                else
                                {
                                    if (cacheService != null)
                                    {
                                        cacheService.setPosition(playlist.getUrlAt(selectedItemPosition), 0);
                                        lastPositionCleared = true;
                                    }
                                }

                                // The list is redrawn only when something was actually cleared, so
                                // rows reflect the new position.
                                if (lastPositionCleared)
                                {
                                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                    if (adapter != null)
                                    {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                        else if (groupId == 19)
                        {
                            if (playlist != null)
                            {
                                AudioItem item5 = playlist.getItem(selectedItemPosition);
                                if (item5 != null)
                                {
                                    if (cacheService != null)
                                    {
                                        // Deletes the cached file for the URL, or sends
                                        // DELETE_ACTION to AudioCacheService when no reference is
                                        // held.
                                        cacheService.deleteItem(item5.getUrl());
                                    }
                                    else
                                    {
                                        Intent intent = new Intent(DELETE_ACTION, (Uri) null, getApplicationContext(),
                                            AudioCacheService.class);
                                        intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item5.getUrl());
                                        startService(intent);
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Any other group goes to super, whose answer becomes the result.
                            result = super.onContextItemSelected(item);
                        }
                    }
                }
            }
        }
        else
        {
            // Items without a row id are handled by super.
            result = super.onContextItemSelected(item);
        }

        return result;
    }

//......................................................................................................................................................................

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // The order matters: layout and controls first so listeners and views exist, then theme
        // and action bar, then state restored from the bundle, then the playlist built or
        // requested, and finally tracker, theme and rotation.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        final ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null)
        {
            // Setting the inflated id to -1, the platform's "no id" value, leaves the inflated
            // root with the id it has in its own layout, so findViewById can reach the controls by
            // their own ids.
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(INVALID_VALUE);
            final View controlsInflated = controlsStub.inflate();
            // When inflation yields no view, the stub is hidden and the lookups below return null;
            // every later use of these views checks for null.
            if (controlsInflated == null)
            {
                controlsStub.setVisibility(View.GONE);
            }
            else
            {
                final TextView trackTitleView = (TextView) controlsInflated.findViewById(R.id.track_title);
                if (trackTitleView != null)
                {
                    try
                    {
                        // parseColor throws IllegalArgumentException for a string it can't parse,
                        // so the catch keeps a bad color from stopping onCreate.
                        trackTitleView.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException iae)
                    { /* NOP */
                    }
                }
            }
        }

        // These lookups also fill the fields that updatePlayPauseButtons reuses.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        final ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
        if (previousButton != null)
        {
            previousButton.setOnClickListener(this);
        }

        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }

        View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null)
        {
            shuffleIndicatorBox.setOnClickListener(this);
        }

        View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null)
        {
            repeatIndicatorBox.setOnClickListener(this);
        }

        // A theme already chosen is kept; otherwise the helper picks one for this activity.
        if (themeId == INVALID_VALUE)
        {
            themeId = ActionBarHelper.themeIndexFor(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // The static helper decides home-as-up for the "list" key; the action bar is then
            // configured and themed.
            final boolean shouldUseHomeAsUp = actionBarHelper.shouldUseHomeAsUp(this, "list");
            ActionBarHelper.configureActionBar(actionBar, false, shouldUseHomeAsUp);
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
        }

        final ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu and handled in
        // onContextItemSelected.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            // The background image is released again in onDestroy.
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94039_background_image);
        }

        boolean waitForInput = false;
        if (savedInstanceState != null)
        {
            // Restores what onSaveInstanceState wrote. waitForInput becomes true when a fetch was
            // pending or the info dialog was showing.
            boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString(LAST_BAD_ICY_KEY);
            String message = "got mLastBad7Html: " + lastBadHtml;

            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(TRACK_INFO_KEY);
            // The restored item lets the framework's re-shown progress dialog start the fetch
            // again in onPrepareDialog.
            waitForInput = pendingTrackInfoItem != null || wasShowingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Reapplies the last status line right away, before the service reconnects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            // These three flags decide whether the refresh action and its spinner appear once the
            // options menu is created.
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start syncs with the service in updateList, so a rotation does not restart
        // playback at track 0.
        needsInitialSync = savedInstanceState == null;

        // When the manager is already loading or expanding, no new request is sent; its broadcast
        // will arrive at the receiver registered in onStart. Expandability is worked out only on a
        // fresh start, since a restart restored it from the bundle.
        if (Audio94039_PlaylistManager.isLoadingOrExpanding(this))
        {
            // Determine whether the playlist is expandable
            if (savedInstanceState == null)
            {
                // Expandability depends on the track types and files arrays; the refresh action is
                // offered only for an expandable playlist.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio94039_track_types, R.array.Audio94039_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Display the progress indicator
            if (Audio94039_PlaylistManager.isExpanding(this))
            {
                showProgress();
            }
        }
        else
        {
            // Determine whether the playlist is expandable
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio94039_track_types, R.array.Audio94039_track_files);
            if (playlistExpandable)
            {
                // Loads the stored playlist if it is at most one day old. With a track info
                // request pending, maxAge 0 is passed instead.
                needRefreshAction = true;
                // Accept a stored playlist up to one day old
                loadPlaylist(!showingTrackInfo && !waitForInput ? 86400000L : 0L);
            }
            else
            {

                // The playlist doesn't need expansion, just create it from the app's resources.
                playlist = new PlaylistExpander(this).withKey(PLAYLIST_NAME).fromResources(this,
                    R.array.Audio94039_track_files,
                    R.array.Audio94039_track_titles,
                    R.array.Audio94039_track_descriptions,
                    R.array.Audio94039_track_types).withSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).withClassName(getClass().getName()).build();

                // A playlist that is not expandable is built synchronously from the four arrays,
                // with the stored order and repeat mode, and shown at once. needRefreshAction
                // stays as it is, false unless restored from the bundle, so the refresh item is
                // removed.
                updateList(listView);
            }
        }

        // Set the default stream for volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Manage this activity's presence
        ActivityTracker
            .onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));

        // Applied after the content and action bar are set up.
        ThemeHelper.applyTheme(this);

        // Save the current orientation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Rotation is read only when a display is returned; otherwise lastRotation stays -1.
        if (display != null)
        {
            lastRotation = display.getRotation();
        }
    }

//......................................................................................................................................................................

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // The cast holds because only the list view is registered for this menu in onCreate. A
        // position outside the playlist adds no items.
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int selectedPosition = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(selectedPosition))
        {

            AudioItem item = playlist.getItem(selectedPosition);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                // Group 6 (track info) is added only for a non-null item. Every item's id is the
                // list row, which onContextItemSelected turns back into a playlist index.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                // Without an item, only the generic header is set; the ringtone, notification,
                // alarm and share items are still added below.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Disable ringtone menu items if there's no phone service
            if (ringtoneEnabled && hasPhoneService())
            {
                // The ringtone item needs a phone radio, the same rule setRingtone applies;
                // notification and alarm items are offered without it.
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                // Share is group 4, handled by building a plain-text ACTION_SEND from
                // describeItem.
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

//......................................................................................................................................................................

    @Override
    protected Dialog onCreateDialog(int dialogId)
    {
        // With managed dialogs the framework calls this once per id and keeps the dialog; content
        // that changes per showing is set in onPrepareDialog.
        Dialog dialog = null;
        switch (dialogId)
        {
            case ABOUT_DIALOG:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case GETTING_TRACK_INFO_DIALOG:
                // Indeterminate spinner shown while a fetch runs; its cancel listener receives
                // this activity.
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new Audio94039TrackInfoProgressCancelListener(this));
                break;
            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The view is kept in a field so that onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position; it is inflated with no parent
                // because the dialog hosts it.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Audio94039TrackInfoOkListener(this))
                    .setOnCancelListener(new Audio94039TrackInfoCancelListener(this)).create();
                break;
            default:
                // Unknown ids go to super, which may return null.
                dialog = super.onCreateDialog(dialogId);
                break;
        }

        return dialog;
    }

//......................................................................................................................................................................

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Both menu resources inflate into the same menu: the list menu first, then the default
        // menu.
        final MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled)
        {
            // Initializes the Share Provider on the Share Button
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null)
                {
                    // The share intent is a snapshot made while the menu is created, so it holds
                    // the text from that moment until the menu is built again.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else
        {
            // With sharing disabled, the share item is removed from the inflated menu.
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        // Keep the refresh action, which shows the progress indicator, only when needed.
        if (needRefreshAction)
        {
            // Keeping the item lets showProgress and hideProgress set its action view; a spinner
            // requested earlier is shown now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
            {
                showProgress();
            }
        }
        else
        {
            // Without a refresh action, refreshMenuItem is cleared so showProgress only records
            // progressWhenReady.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

//......................................................................................................................................................................

    @Override
    protected void onDestroy()
    {

        // Manage this activity's presence
        ActivityTracker.onActivityDestroyed(this);

        // After super, the running info task is cancelled with interruption allowed, and
        // references to the service, pending item and image are dropped.
        super.onDestroy();

        // Try to prevent memory leaks
        final AudioService svc = audioService;
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImage != null)
        {
            // Both drawables are cleared so the large background bitmap is no longer held by the
            // view.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

//......................................................................................................................................................................

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id)
    {
        // listOffset maps the row to a playlist index; negative results are ignored, but super is
        // called either way.
        int selectedPosition = listOffset + position;
        if (selectedPosition >= 0)
        {
            // Start playing the selected item
            playTrack(selectedPosition);
        }
        super.onListItemClick(lv, v, position, id);
    }

//......................................................................................................................................................................

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Items handled here set result to true. The shuffle items leave it false, so after the
        // mode changes they are also offered to ActionBarHelper and then super. The repeat items
        // count as handled only when a playlist exists.
        boolean result = false;

        int id = item.getItemId();
        if (id == R.id.stop)
        {
            result = true;
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), (Uri) null, this, audioService.getClass()));
            }
        }
        else
        {
            if (id == R.id.refresh)
            {
                result = true;
                // The scroll position is saved before the expansion, so updateList can restore the
                // same spot once the new list arrives.
                saveListPosition();
                expandPlaylist();
            }
            else
            {
                if (id == R.id.share)
                {
                    result = true;
                    // Builds the share text when the item is chosen, so it reflects the current
                    // track.
                    final Intent msg = buildShareIntent();
                    startActivity(msg);
                }
                else
                {
                    if (id == R.id.shuffle_mode_on)
                    {

                        // Go into shuffle mode
                        setPlayOrder(PlayOrder.SHUFFLE, null);
                    }
                    else
                    {
                        if (id == R.id.shuffle_mode_off)
                        {

                            // Go out of shuffle mode
                            setPlayOrder(PlayOrder.SEQUENTIAL, null);
                        }
                        else
                        {
                            if (id == R.id.repeat_mode_off)
                            {
                                // Without a playlist the repeat items are not handled here and go
                                // to the helper and super.
                                if (playlist != null)
                                {
                                    setRepeatMode(RepeatMode.OFF, null);
                                    result = true;
                                }
                            }
                            else
                            {
                                if (id == R.id.repeat_mode_single)
                                {
                                    if (playlist != null)
                                    {
                                        setRepeatMode(RepeatMode.ONE_TRACK, null);
                                        result = true;
                                    }
                                }
                                else
                                {
                                    if (id == R.id.repeat_mode_all)
                                    {
                                        if (playlist != null)
                                        {
                                            setRepeatMode(RepeatMode.ALL_TRACKS, null);
                                            result = true;
                                        }
                                    }
                                    else
                                    {
                                        if (id == R.id.goto_current_track)
                                        {
                                            if (playlist != null)
                                            {
                                                final AudioService svc = audioService;
                                            }
                                            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                                                .show();
                                            result = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // If no menu item callback had handled the item above, check the helper
        // or super class's options item selected behavior and return its value
        if (!result)
        {
            // Short-circuit evaluation: super runs only when ActionBarHelper did not handle the
            // item.
            result = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        return result;
    }

//......................................................................................................................................................................

    @Override
    protected void onPause()
    {

        // Manage this activity's presence
        ActivityTracker.onActivityPaused(this);

        // Saves the list position on every pause, so updateList can restore it after a restart.
        super.onPause();

        saveListPosition();
        this.configChangePending = false;
    }

//......................................................................................................................................................................

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog)
    {
        // For TRACK_INFO_DIALOG, each of the five sections (heading, rule line and text) is shown
        // only when its field is non-empty, and the title falls back to track_has_no_title. For
        // GETTING_TRACK_INFO_DIALOG this is where the fetch starts, each time the progress dialog
        // is shown.
        super.onPrepareDialog(dialogId, dialog);

        if (dialogId == TRACK_INFO_DIALOG)
        {
            // Nothing is filled unless showingTrackInfo is true and the dialog view has been
            // inflated.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        title.setText(trackInfoTitle);
                    }
                    else
                    {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // A section with text shows its heading, line and text; an empty or null value
                // hides all three so no empty heading remains. Album, year, Shoutcast and
                // description below follow the same pattern.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null)
                    {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (artistView != null)
                    {
                        artistView.setVisibility(View.GONE);
                    }
                }

                // Album section: fillTrackInfo always leaves this field empty, so it shows only
                // with a value restored from the bundle or set elsewhere.
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null)
                    {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (albumView != null)
                    {
                        albumView.setVisibility(View.GONE);
                    }
                }

                // Year section, handled the same way as artist and album.
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null)
                    {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (yearView != null)
                    {
                        yearView.setVisibility(View.GONE);
                    }
                }

                // Shoutcast section: it holds the multi-line stream status built by fillTrackInfo
                // and is hidden when there was no metadata.
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null)
                    {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null)
                    {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }

                // Description section; only this one also restores the dialog's scroll position.
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null)
                    {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null)
                        {
                            // Posting delays the scroll restore until the scroll view has handled
                            // the text just set, so the saved offset can be reached.
                            sv.post(new Audio94039ScrollPositionRestorer(this, sv));
                        }
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (descriptionView != null)
                    {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else
        {
            if (dialogId == GETTING_TRACK_INFO_DIALOG)
            {
                final AudioItem item = pendingTrackInfoItem;
                // Create and execute the appropriate type of task, stream vs. file.
                if (item != null)
                {
                    // Live streams fetch stream metadata; other items read their tags, either from
                    // a bundled asset or from the URL.
                    if (item.getSource().isLive())
                    {
                        // A URL that matches lastBadHtml skips the network, and empty metadata is
                        // posted at once, which leaves the dialog without a Shoutcast section.
                        if (isNewHtml(item.getUrl()))
                        {
                            pendingTrackInfoItem = item;
                            Audio94039StreamInfoListener listener = new Audio94039StreamInfoListener(this, item);
                            MetadataFetchTask streamTask = new MetadataFetchTask(listener);
                            // The task is kept so onDestroy can cancel it; the listener gets the
                            // item so it can report for the right track.
                            trackInfoTask = streamTask;
                            streamTask.execute(item.getUrl());
                        }
                        else
                        {
                            postTrackInfo(item, StreamMetadata.empty());
                        }
                    }
                    else
                    {
                        pendingTrackInfoItem = item;
                        final Audio94039TagInfoListener listener = new Audio94039TagInfoListener(this, item);
                        // Asset items are opened through the asset manager, with the playlist
                        // folder used as a path prefix.
                        if (item.isAsset())
                        {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            trackInfoTask = assetTask;
                            try
                            {
                                String assetPath = item.getUrl();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                // Example: folder "audio" and URL "track.mp3" give
                                // "audio/track.mp3"; a null or empty folder leaves the URL as it
                                // is.
                                if (folder != null && !"".equals(folder))
                                {
                                    assetPath = folder + '/' + assetPath;
                                }
                                // openFd throws IOException when the asset can't be opened, which
                                // leads to the catch below.
                                AssetFileDescriptor fd = getAssets().openFd(assetPath);
                                assetTask.execute(fd);
                            }
                            catch (IOException ioe)
                            {
                                // On failure the request state is cleared, the same as in
                                // postTrackInfo, and the failure is reported on the main thread.
                                ioe.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;

                                // Report the failure on the main thread
                                if (mainHandler != null)
                                {
                                    mainHandler.post(new Audio94039TrackInfoFailedRunnable(this, item));
                                }
                            }
                        }
                        else
                        {
                            // Non-asset files are read through the URL on a background task.
                            StreamInfoTask fileTask = new StreamInfoTask(listener);
                            trackInfoTask = fileTask;
                            fileTask.execute(item.getUrl());
                        }
                    }
                }
                else
                {
                    // With no pending item, for example after the request state was cleared, a
                    // runnable is posted to report that there is no info.
                    if (mainHandler != null)
                    {
                        mainHandler.post(new Audio94039NoTrackInfoRunnable(this));
                    }
                }
            }
        }
    }

//......................................................................................................................................................................

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {

        // Each time the menu opens, the submenu item that matches the stored shuffle mode is
        // checked, so the menu follows changes made with the indicator boxes.
        MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
        if (shuffle != null)
        {
            SubMenu shuffleSubmenu = shuffle.getSubMenu();
            if (shuffleSubmenu != null)
            {
                MenuItem subMenuItem;
                if (getPlayOrder() == PlayOrder.SEQUENTIAL)
                {
                    subMenuItem = shuffleSubmenu.findItem(R.id.shuffle_mode_off);
                }
                else
                {
                    subMenuItem = shuffleSubmenu.findItem(R.id.shuffle_mode_on);
                }
                if (subMenuItem != null)
                {
                    subMenuItem.setChecked(true);
                }
            }
        }

        MenuItem repeat = menu.findItem(R.id.repeat_mode);
        if (repeat != null)
        {
            SubMenu repeatSubmenu = repeat.getSubMenu();
            if (repeatSubmenu != null)
            {
                MenuItem subMenuItem;
                RepeatMode mode = getRepeatMode();
                // The stored repeat mode picks the checked item; a mode without its own case
                // checks "off".
                switch (mode)
                {
                    case OFF:
                        subMenuItem = repeatSubmenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        subMenuItem = repeatSubmenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        subMenuItem = repeatSubmenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        subMenuItem = repeatSubmenu.findItem(R.id.repeat_mode_off);
                        break;
                }
                if (subMenuItem != null)
                {
                    subMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

//......................................................................................................................................................................

    @Override
    protected void onRestart()
    {
        // Only expandable playlists are refreshed here, and the tracker is told of the restart
        // only in that case. The stored status decides the path: EXPANDED expands again from
        // resources, SAVED loads the saved file if it is at most one day old, and any other status
        // does nothing.
        super.onRestart();

        // Expand or reload an expandable playlist, depending on its stored status.
        if (playlistExpandable)
        {

            // Manage this activity's presence
            ActivityTracker.onActivityRestarted();

            PlaylistStatus status = Audio94039_PlaylistManager.readStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                // Accept a stored playlist up to one day old
                loadPlaylist(86400000L);
            }
        }
    }

//......................................................................................................................................................................

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework calls this between onStart and onResume, so onResume applies the list
        // state after the adapter may have been set.
        listState = savedInstanceState.getParcelable("listState");
    }
//......................................................................................................................................................................

    @Override
    protected void onResume()
    {

        super.onResume();

        // Restore the saved list view state
        if (listState != null)
        {
            // Cleared after use so a later resume does not put back an old scroll state.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        // Manage this activity's presence
        ActivityTracker.onActivityResumed(this);
    }

//......................................................................................................................................................................

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // The flag is raised only while the activity is being replaced for a configuration change,
        // and onPause lowers it again.
        this.configChangePending = true;
        return super.onRetainNonConfigurationInstance();
    }

//......................................................................................................................................................................

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Keys written here are read back in onCreate, and listState in onRestoreInstanceState;
        // changing a key on one side alone loses that value.
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Saved only while a fetch is pending; onCreate treats a restored item as a reason to wait
        // for input.
        if (pendingTrackInfoItem != null)
        {
            outState.putParcelable(TRACK_INFO_KEY, pendingTrackInfoItem);
        }

        outState.putString(LAST_BAD_ICY_KEY, lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Save the scroll position of the track info dialog
        if (showingTrackInfo && trackInfoView != null)
        {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                // The scroll offset is read from the live dialog view, so it is saved only while
                // the dialog is showing.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        // Save the fields from the track info dialog
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // The spinner and refresh flags are kept so the options menu looks the same after a
        // rotation.
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);

        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        // Flag indicating whether playlist is expandable
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

//......................................................................................................................................................................

    @Override
    protected void onStart()
    {
        // Binds the service unless a bind is done or pending, registers the three broadcast
        // receivers, and refreshes the seek bar. Each receiver is created only when its field is
        // null, so it is never registered twice before onStop clears it.
        super.onStart();

        // Manage this activity's presence
        ActivityTracker.onActivityStarted(this);

        ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeId);

        // The player type is read from the podcast preferences on every start, so changes made
        // elsewhere apply on return.
        streamTypeDefault = PodcastPreferences.getPlayerType(this);

        final Intent intent;
        // Both flags are checked so a bind started by playTrack, and not yet connected, is not
        // repeated.
        if (!isServiceBound && !serviceBindRequested)
        {
            serviceBindRequested = true;
            // Bind to the audio service, creating it if necessary.
            intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", (Uri) null, this, AudioService.class);
            // Binding with BIND_AUTO_CREATE creates the service when it isn't running.
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // Register a receiver for the audio service's broadcasts.
        if (audioServiceReceiver == null)
        {
            // Covers every event the service broadcasts: state, now-playing text, position and
            // track changes, and errors.
            IntentFilter audioServiceFilter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio94039$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        // Create a new ringtone receivers that listens for broadcast events
        if (setRingtoneReceiver == null)
        {
            // Receives the outcome of requests sent by setRingtone.
            IntentFilter setRingtoneFilter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio94039$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }

        // Create a new playlist manager receiver that listens for broadcast events when the
        // PlaylistManager loads, saves or expands a playlist file.
        if (playlistManagerReceiver == null)
        {
            // Receives the outcome of loadPlaylist, savePlaylist and expandPlaylist.
            IntentFilter playlistManagerFilter = new IntentFilter(
                "com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.CyleRia.OumKalthoum.Audio94039.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio94039$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }

        // When the bind has not connected yet, audioService is null and the bar stays disabled
        // until the connection refreshes it.
        updateSeekBar();
    }

//......................................................................................................................................................................

    @Override
    protected void onStop()
    {
        // Saves an expandable playlist unless the manager is already saving or expanding, cancels
        // the pending task, unbinds, and unregisters each receiver. Fields are cleared so the next
        // onStart binds and registers afresh.
        super.onStop();

        // Skipped while the manager is busy, so a second save does not overlap a running save or
        // expansion.
        if (playlistExpandable && !Audio94039_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (pendingTask != null)
        {
            // The task is cancelled with interruption allowed, and the field is cleared so it is
            // not cancelled twice.
            pendingTask.cancel(true);
            pendingTask = null;
        }

        if (isServiceBound)
        {
            // Both flags are reset after unbinding so onStart will bind again.
            unbindService(serviceConnection);
            isServiceBound = false;
            serviceBindRequested = false;
        }

        // Unregister our audioServiceReceiver
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Unregister our setRingtoneReceiver
        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        // Unregister our playlistManagerReceiver
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Prevent Activity leaks
        this.trackTitleView = null;
        // updateSeekBar and setTrackTitle look these views up again when they are null.
        this.seekBar = null;

        // Also clears progressWhenReady, so a spinner requested before stopping won't show on
        // return unless requested again.
        hideProgress();

        // Manage this activity's presence
        ActivityTracker.onActivityStopped(this);
    }

//......................................................................................................................................................................

    @Override
    protected void onUserLeaveHint()
    {
        final AudioService svc = audioService;
    }
}
