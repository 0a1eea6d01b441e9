/*
 * Shows one bundled audio collection as a list and passes play, pause, seek, shuffle, repeat,
 * caching, ringtone and sharing requests to background services, mostly by starting them with
 * action intents. The audio service is bound in onStart and unbound in onStop. While it is bound,
 * comparing the service's playlist with the local one through isSameAs decides whether a control
 * acts on the service or only on the local list. Receivers registered in onStart and dropped in
 * onStop bring playback, ringtone and playlist-manager results back. Track details load behind a
 * progress dialog and then fill a detail dialog whose text survives rotation.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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

public class Audio94035
        extends SherlockListActivity
        implements View.OnClickListener
{

    /**
     * Shared starting value for the five feature switches further down. Each instance copies it
     * when the activity object is constructed, so a change affects only activities created
     * afterwards.
     */
    private static boolean defaultEnabled = true;

    /**
     * One helper shared by every instance of the activity. onCreate asks it whether the action bar
     * should offer home-as-up for the "list" screen.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

    /**
     * -1 means no theme has been resolved yet. onCreate fills it once through ActionBarHelper, and
     * the theming and share-text code later pass it back to that helper.
     */
    int themeIndex = -1;

    /**
     * Overwritten in onStart from PodcastPreferences each time the activity becomes visible.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * The activity's own playlist. It stays null until it is built from the track resources or
     * delivered by the playlist manager, so nearly every handler checks it for null before use.
     */
    Playlist playlist;
    /**
     * Each receiver field is null while unregistered. onStart creates and registers only the null
     * ones, and onStop unregisters and clears them, so registrations cannot pile up across start
     * and stop cycles.
     */
    private Audio94035$AudioServiceReceiver audioServiceReceiver = null;
    private Audio94035$PlaylistManagerReceiver playlistReceiver = null;
    private Audio94035$SetRingtoneReceiver ringtoneReceiver = null;

    /**
     * Created lazily by showToast and then reused, so successive short messages go through one
     * Toast object with its text replaced.
     */
    private Toast toast = null;

    /**
     * Root of the inflated track-info dialog layout. onPrepareDialog and onSaveInstanceState look
     * up its rows and its scroll view through it.
     */
    private View trackInfoView;

    /**
     * Vertical scroll offset of the track-info dialog. It is read from the dialog's scroll view in
     * onSaveInstanceState and read back from the bundle in onCreate, defaulting to 0.
     */
    int trackInfoScrollY;

    /**
     * Text for the rows of the track-info dialog. A null or empty value hides its row in
     * onPrepareDialog. setTrackInfo fills these fields, and they travel through the instance-state
     * bundle across rotation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /** True while showing Track Info dialog. */
    boolean showingTrackInfo;
    /** Track whose info is being fetched. */
    AudioItem pendingTrack;
    /** Async task for retrieving the track description. */
    TrackInfoTask infoLoadTask;

    /** Last URL for which no stream metadata could be fetched. */
    volatile String lastBadHtml;

    /**
     * True only when onCreate ran without saved state. restoreListState may then start track 0 and
     * clears the flag, so that start happens at most once per fresh launch.
     */
    boolean needsListRefresh;

    /**
     * Whether the track resources describe a playlist the playlist manager must expand. It chooses
     * between loading the saved JSON and building the list directly, and it gates saving in onStop
     * and reloading in onRestart.
     */
    private boolean playlistExpandable = false;

    /**
     * Set when the system asks for a retained non-configuration instance, and cleared again in
     * onPause.
     */
    private boolean retainingInstance;

    /**
     * Refresh item found in the options menu. It is kept only while needRefreshAction is set, and
     * it hosts the indeterminate progress view.
     */
    private MenuItem refreshMenuItem;

    /**
     * Remembers a spinner request made before the options menu existed. onCreateOptionsMenu
     * replays it once refreshMenuItem has been found, and onSaveInstanceState carries it across
     * rotation.
     */
    private boolean progressPending;

    /**
     * Decides whether the options menu keeps its refresh item. It is set for expandable playlists
     * and saved with the instance state.
     */
    private boolean needRefreshAction;

    /**
     * List scroll state saved in onSaveInstanceState and read in onRestoreInstanceState. onResume
     * applies it once and then clears it.
     */
    private Parcelable listState;

    /**
     * Added to list positions to turn them into playlist indices in the item-click and
     * context-menu handlers.
     */
    private int listOffset;

    AsyncTask playlistTask;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheStateRefreshTask3 infoTask;

    /**
     * The seek bar and the current-time label are looked up lazily with findViewById while null.
     * onStop clears seekBar so that a recreated layout is searched again.
     */
    SeekBar seekBar;

    TextView currentTimeView;

    private TextView totalTimeView;

    /**
     * Cleared by playTrack and onStop. refreshSeekBar writes the now-playing title only while this
     * field is null, so clearing it forces the title to be fetched from the service again.
     */
    private TextView trackTitleView;

    private ImageView backgroundImage;

    private ImageButton playButton;

    private ImageButton pauseButton;

    /**
     * Last text passed to setTrackTitle. It is kept even when the view is gone and is written back
     * to the title view from the bundle in onCreate.
     */
    String statusText;

    /**
     * Connection used by both bindService calls and by the unbindService call in onStop.
     */
    private ServiceConnection audioConnection = new Audio94035ServiceConnection(this);

    /**
     * onStop checks this before unbinding, and playTrack checks it to choose between refreshing
     * the seek bar and binding again.
     */
    boolean serviceConnected = false;

    /**
     * Set before each bindService call and cleared in onStop after unbinding. It stops onStart
     * from issuing a second bind while one is still pending.
     */
    private boolean bindRequested = false;

    /**
     * Null until a binding supplies the service, and cleared again in onDestroy. Most uses test it
     * for null first or sit behind isPlayingThisPlaylist, which already requires it.
     */
    AudioService audioService;

    boolean serviceBoundFlag;

    /**
     * Connection for the audio cache service. While cacheService is null, most cache actions fall
     * back to starting that service with an action intent.
     */
    private ServiceConnection cacheConnection = new Audio94035CacheConnection(this);

    AudioCacheService cacheService;

    /**
     * Feature switches copied from defaultEnabled. They decide which context-menu entries are
     * added and whether the chosen action then runs.
     */
    private boolean ringtoneEnabled = defaultEnabled;
    private boolean notificationEnabled = defaultEnabled;
    private boolean alarmEnabled = defaultEnabled;
    private boolean shareEnabled = defaultEnabled;
    private boolean shareMenuEnabled = defaultEnabled;

    boolean pendingRestore = false;

    /**
     * Built during construction on the thread that creates the activity, so the runnables posted
     * to it run on that thread's looper.
     */
    private final Handler handler = new Handler();

    /**
     * Rotation of the default display, recorded in onCreate. It is -1 until then.
     */
    private int displayRotation = -1;

    /** Blinks the current time while playback is paused. */
    ProgressTicker2 blinkTimer = new ProgressTicker2(new VisibilityBlinker(this));

    /** Periodically refreshes the seek bar while playing. */
    Runnable seekUpdater = new ProgressUpdater3(this);

    /**
     * Builds the "listening to" line from the title plus a bracket holding whichever of artist,
     * album and year are non-empty, separated by ", ". For example, title "Song" with artist
     * "Ali", no album and year "1960" gives "Song (Ali, 1960)". An item with a subtitle also gets
     * its URL appended after a space. When the title is empty the URL alone is used, and a null
     * item or empty URL leaves the description empty.
     */
    private String describeTrack(AudioItem item)
    {
        String trackDescription = "";
        String title;
        if (item != null) {
            title = item.getTitle();
            if ((title != null) && (title.length() > 0)) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist =
                        (artist != null) && (artist.length() > 0);
                boolean hasAlbum =
                        (album != null) && (album.length() > 0);
                boolean hasYear =
                        (year != null) && (year.length() > 0);
                // The bracket is added only when at least one part exists, so a title without
                // metadata stays bare.
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                // The URL is appended only for items that report a subtitle, with a separating
                // space whenever text precedes it.
                if (item.hasSubtitle()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUrl();
                }
                trackDescription = title;
            } else {
                // Fallback for an untitled item: its URL becomes the whole description, provided
                // the URL is non-empty.
                title = item.getUrl();
                if ((title != null) && (title.length() > 0)) {
                    trackDescription = item.getUrl();
                }
            }
        }
        // Every path ends here, so the result is always formatted through R.string.listening_to,
        // including when the description is empty.
        title = getString(R.string.listening_to, trackDescription);
        return title;
    }

    /**
     * Start service to set a track as ringtone, notification or alarm
     * sound.
     * 
     * @param index track index in the playlist
     * @param ringtoneType RingtoneManager type
     */
    private void startSetRingtone(int index, int ringtoneType)
    {
        // The checks run in order: external storage mounted, playlist present, index valid, track
        // not a live stream and, for ringtones only, a phone radio present. Each failure shows a
        // long toast naming the problem, and SetRingtoneService is started only when every check
        // passes.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Make sure we have a playlist
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // Live streams are refused by name of the requested type, using
                    // getRingtoneTypeName to fill the message.
                    if (item.getSource().isLive()) {
                        // Inform user they can't set live stream as ringtone
                        String typeName = getRingtoneTypeName(ringtoneType);
                        String msg = getString(R.string.unable_to_set_live_stream,
                                typeName);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item itself, the playlist folder and the
                        // RingtoneManager type as extras. onStart registers a receiver for this
                        // service's RINGTONE_SET and ERROR broadcasts.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                        // Pass the folder, if it exists
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = getRingtoneTypeName(ringtoneType);
            String msg = getString(R.string.unable_to_set_no_external_storage,
                    typeName);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist.
     */
    private void loadPlaylist(long maxAge)
    {
        // Tell service to load a playlist
        Intent intent = new Intent(
                "com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.action.LOAD",
                null, this, Audio94035_PlaylistManager.class);
        // The manager reads and writes the same JSON file name that savePlaylist and
        // expandPlaylist use, so all three operate on one stored playlist.
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                "Audio94035_playlist.json");
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        // maxAge is in milliseconds. onCreate passes 0 when track info was on screen and 86400000,
        // one day, otherwise, and onRestart always passes one day. The answer comes back as one of
        // the PlaylistManager broadcasts registered in onStart.
        startService(intent);
    }

    /**
     * Shows the playlist and restores the scroll position.
     * 
     * @param listView
     */
    void restoreListState(ListView listView)
    {
        // Restore position and selection
        if (listView != null) {
            // The adapter is created once. Later calls only hand it the current playlist, so
            // titles changed by the playlist manager show up without building a new adapter.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio94035);
                setListAdapter(adapter);
            } else {
                // Refresh playlist in case we updated title, etc.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Position comes from listIndex and listTop written by savePosition. With nothing
            // saved, both default to 0, which puts the first row at the top.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int selectedIndex = settings.getInt("listIndex", 0);
                int selectionTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(selectedIndex, selectionTop);
            }

            // If playlist was updated and the service exists...
            if (needsListRefresh && (playlist != null)
                    && (audioService != null)) {
                // This block runs only on a fresh start with both the playlist and the service
                // present. Otherwise needsListRefresh stays set for a later call, such as the one
                // after a playlist load.
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean isSamePlaylist = playlist.isSameAs(servicePlaylist);

                // Start from the first track if the service is
                // preparing, or idle with another playlist.
                if (audioService.isPreparing()
                        || (audioService.isIdle() && !isSamePlaylist)) {
                    // Example: the service is idle on another screen's playlist, so isSamePlaylist
                    // is false and track 0 of this list starts. If the service is already playing
                    // any list and is not preparing, nothing is started.
                    playTrack(0);
                }

                // Cleared only after the check above has run, so the automatic start cannot repeat
                // on later list restores.
                needsListRefresh = false;
            }
        }
    }

    /**
     * Fills the track info fields from the item and its stream metadata.
     */
    void setTrackInfo(AudioItem item, StreamMetadata info)
    {
        // StreamMetadata.empty() is compared by identity and marks missing metadata. Both it and
        // null take the plain branch, which leaves the stream block empty.
        if ((info != null) && (info != StreamMetadata.empty())) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Radio" with song title "Tune" gives "Radio", two line
            // separators, then "Tune". An empty song title leaves just "Radio".
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the platform line separator: online or offline from a non-zero
            // stream status, then current and unique listeners, peak listeners, maximum listeners
            // and bitrate, each formatted through its own string resource.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()),
                            Integer.valueOf(info.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared on every call, so onPrepareDialog hides those rows
        // and only title, stream block and description can appear.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    void showTrackInfo(AudioItem item, StreamMetadata info)
    {
        // The loading state is cleared before the dialog work is posted, so onDestroy finds no
        // task to cancel and onSaveInstanceState stores no pending track from here on.
        infoLoadTask = null;
        pendingTrack = null;
        if (handler != null) {
            // The dialog update is deferred to the handler's queue rather than run inside the
            // caller.
            handler.post(new Audio94035ShowTrackInfoRunnable(this, item, info));
        }
    }

    private void updateShuffleIndicator(PlayOrder shuffleMode)
    {
        // Show shuffle selection
        ImageView shuffleIndicator =
                (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            // Only SHUFFLE shows the "on" icon. SEQUENTIAL and any other order show the "off"
            // icon.
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Applies the order to both the local and the service playlist, updates the icon, stores the
     * mode name under PLAYLIST_MODE and optionally shows a toast. A null or empty message shows
     * nothing, which is what the options-menu path passes.
     */
    private void setPlaylistMode(PlayOrder mode, String message)
    {
        // Update current playlist
        if (playlist != null) {
            // Setting SHUFFLE reshuffles the local list at once, and setting it again gives a new
            // order each time.
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // Update audio service playlist
        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }
        if (currentPlaylist != null) {
            currentPlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // With no local playlist the service list is always shuffled. Otherwise it is
                // shuffled only when its order differs from the freshly shuffled local one, and a
                // list already in that order is left as it is.
                boolean canShuffle = (playlist != null ? !currentPlaylist.hasSameOrder(playlist)
                        : true);
                if (canShuffle) {
                    currentPlaylist.shuffle();
                }
            }
        }

        // Update indicator
        updateShuffleIndicator(mode);

        // Save shuffle mode
        SharedPreferences settings =
                getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        // The mode is stored in the named preferences file that getShuffleMode reads. commit
        // writes it before returning.
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Show toast to acknowledge change
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Three icons match the three repeat modes, and any other value falls back to the "off" icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode)
    {
        // Show repeat selection
        ImageView repeatIndicator =
                (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));

            }
        }
    }

    /**
     * Same sequence as setPlaylistMode, applied to repeat: service first, then the local playlist,
     * the icon, the REPEAT_MODE preference and an optional toast.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        // Update current playlist in audio service
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        // Update current playlist
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Update indicator
        updateRepeatIndicator(mode);

        // Save repeat mode
        SharedPreferences settings =
                getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // Show toast to acknowledge change
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Pause is shown and play hidden only when playing is true and the service is playing this
     * activity's playlist. Every other case shows play and hides pause, so the two buttons are
     * never visible together.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        // A service that is playing some other screen's list still leaves this screen showing its
        // play button.
        boolean isCurrentPlayer = (playing && isPlayingThisPlaylist());

        // Update play button state
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isCurrentPlayer) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // Update pause button state
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isCurrentPlayer) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true if the URL's file exists in the audio cache.
     */
    boolean isCached(String url)
    {
        // Needs a bound cache service and a non-empty URL before it checks for the file at the
        // path the cache service gives for that URL. A missing piece returns false without
        // touching the file system.
        return (cacheService != null) && (url != null) && (url.length() > 0)
                && new File(cacheService.getFilePath(url)).exists();
    }

    /**
     * True only for a non-null URL that differs from lastBadHtml, the last URL whose metadata
     * could not be fetched. A null URL gives false, so the dialog shows empty metadata instead of
     * fetching.
     */
    private boolean differsFromLastHtml(String urlString)
    {
        boolean isLoading = false;
        if (urlString != null) {
            if (!urlString.equals(lastBadHtml)) {
                isLoading = true;
            }
        }
        return isLoading;
    }

    /**
     * Makes the index current locally, hands the whole playlist to the service and sends the
     * service's play action with a TRACK_INDEX extra. Nothing is sent when the adapter has no item
     * at that index or the service is not yet bound.
     */
    void playTrack(int trackIndex)
    {
        // Make selected track current playlist index
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        ListAdapter listAdapter = getListAdapter();
        AudioItem item = (AudioItem) listAdapter.getItem(trackIndex);
        // The order is setPlaylist, reset, setAutoPlay(false), then the play intent, so the
        // service receives the new list before the command that names the index.
        if ((item != null) && (audioService != null)) {
            // Set the audio service playlist
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", trackIndex);

            // Tell service to begin playback
            startService(intent);

            // If audio service is bound to app, refresh seek bar
            trackTitleView = null;
            // trackTitleView was just cleared, so refreshSeekBar will rewrite the title from the
            // service.
            if (serviceConnected) {
                refreshSeekBar();
            } else {
                // If the connection is not marked connected, the same play intent is used to bind
                // again, and bindRequested keeps onStart from binding a second time.
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Hands a new playlist to the audio service, keeping the track it
     * is currently on.
     */
    void updateServicePlaylist(Playlist newPlaylist)
    {
        // Does nothing without a bound service or a new list. When the service has no playlist,
        // the new one is installed directly.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service list equals the local one, the index search is skipped. When it
                // is not the same as the new list, the method returns and leaves the service list
                // in place.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept if it still points at the item being
                    // played. Otherwise the item is searched for in the new list, first as an item
                    // and then by URL. Example: the service is at index 3, but item 3 is no longer
                    // the playing track, which sits at 5 in the new list, so the index becomes 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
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
                    // An index of -1, or one outside the new list, leaves the new list's own
                    // current index untouched.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's player state before replacing the
                // service's playlist, and reset follows.
                newPlaylist.setState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    /**
     * Ignores null or empty text. The Toast is created once with LENGTH_SHORT, and later calls
     * only replace its text before showing it.
     */
    private void showToast(String toastText)
    {
        if ((toastText != null) && (toastText.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to display names. Any other value throws
     * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String typeName;
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: "
                        + ringtoneType);
        }
        return typeName;
    }

    /**
     * Looks the label up lazily and does nothing when the layout lacks it. setCurrentTime works
     * the same way on the current-time label.
     */
    private void setTotalTime(String time)
    {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    final void setCurrentTime(String time)
    {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Expands the playlist from the track resources in the playlist
     * manager service.
     */
    final void expandPlaylist()
    {
        // Expand tracks from resource lists in XML
        Intent intent = new Intent(
                "com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audio94035_PlaylistManager.class);
        // The new playlist starts with the stored shuffle and repeat modes and this class's name.
        // It is parked in Audio94035_PlaylistManager before the EXPAND intent is sent, and the
        // intent carries the four resource-array IDs, the JSON file name and a flag to save the
        // result afterwards.
        Playlist newPlaylist = new PlaylistExpander(this)
                .withKey("Audio94035/playlist_527128_499528_94035")
                .withSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .withClassName(getClass().getName())
                .build();
        // On success the spinner is shown. hideProgressAction clears it, which onStop also does.
        if (newPlaylist != null) {
            // Save pending playlist for service
            Audio94035_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio94035_track_files);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio94035_track_titles);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio94035_track_descriptions);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio94035_track_types);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                    "Audio94035_playlist.json");
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);

            // Notify user that playlist is being refreshed
            showProgressAction();
        } else {
            // When the builder returns null, the user is told, and the list is shown with whatever
            // playlist the activity already holds.
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            // Restart playlist
            restoreListState(getListView());
        }
    }

    /**
     * statusText is stored before the view lookup, so the text survives even when the title view
     * cannot be found.
     */
    final void setTrackTitle(String trackTitle)
    {
        // Remember status text in case view was destroyed
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Reads REPEAT_MODE from the named preferences file, with OFF as the default. valueOf throws
     * IllegalArgumentException for a string that is not a RepeatMode constant name, so only values
     * written by setRepeatMode through name() belong there.
     */
    final RepeatMode getRepeatMode()
    {
        // First see if we've got an explicit repeat mode preference
        RepeatMode repeatMode = null;
        SharedPreferences settings =
                getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            // Get repeat mode from preference settings
            repeatMode = RepeatMode
                    .valueOf(settings.getString("REPEAT_MODE",
                            RepeatMode.OFF.name()));
        }

        // If app had no preference, if there's a playlist, use it
        if (repeatMode == null) {
            if (playlist != null) {
                // Grab playlist's repeat mode
                repeatMode = playlist.getRepeatMode();
            } else {
                // Get repeat mode from current preference setting in service
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    repeatMode = RepeatMode.OFF;
                }
            }
        }
        return repeatMode;
    }

    /**
     * Same lookup for PLAYLIST_MODE, defaulting to SEQUENTIAL. The stored string must be a
     * PlayOrder constant name, as setPlaylistMode writes it.
     */
    final PlayOrder getShuffleMode()
    {
        // First see if we've got an explicit shuffle mode preference
        PlayOrder shuffleMode = null;
        SharedPreferences settings =
                getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            // Get shuffle mode from preference settings
            shuffleMode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        }

        // If app had no preference, if there's a playlist, use it
        if (shuffleMode == null) {
            if (playlist != null) {
                // Grab playlist's shuffle order
                shuffleMode = playlist.getPlayOrder();
            } else {
                // Get shuffle mode from current preference setting in service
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
     * Stores the first visible row and the pixel offset of its top edge, using 0 when the list has
     * no child views. Example: row 12 first, with 30 px scrolled above, saves listIndex 12 and
     * listTop -30, which restoreListState passes back to setSelectionFromTop(12, -30).
     */
    private void savePosition()
    {
        // Save list scroll position
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        // Save the preferences
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // Save playlist state
                if (playlist != null) {
                    // Player state and current track are written only when a playlist exists, and
                    // all keys are committed together in one edit.
                    editor.putString("playerState", playlist
                            .getState().name());
                    editor.putInt("currentTrack",
                            playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False whenever either the service or the local playlist is missing. Otherwise isSameAs
     * decides.
     */
    final boolean isPlayingThisPlaylist()
    {
        return (audioService != null) && (playlist != null)
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Returns true unless the telephony manager reports that the device
     * has no phone radio.
     * 
     * @return Device can make phone calls
     */
    private boolean hasTelephony()
    {
        // A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE means the
        // device has no phone radio.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return ((tm == null) || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Constructs intent describing what player is doing: the track the
     * service is on, else the current playlist track, else the app.
     * 
     * @return Intent describing what is playing
     */
    private Intent buildShareIntent()
    {
        // The share text has three fallbacks: what the service reports as now playing, then the
        // local playlist's current track, then the theme name.
        String shareText = "";
        if (audioService != null && audioService.hasTrack()) {
            // The service's text is used unless it is empty or equals the no_track string. A
            // current item with a subtitle also gets its URL appended.
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0)
                    && !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.hasSubtitle()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += item.getUrl();
                }
            }
        } else if (playlist != null) {
            // A current index of -1 means the local list has no current track, and the text stays
            // empty.
            if (playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                shareText = describeTrack(item);
            }
        }
        // The last resort names the theme in the listening_to format, so the share text is not
        // empty at this point.
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this,
                    themeIndex));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Without a refresh item yet, the request is remembered in progressPending and replayed when
     * the options menu is created.
     */
    private void showProgressAction()
    {
        // Start animated refresh action
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears any pending spinner request as well, so a later menu creation does not start one.
     */
    final void hideProgressAction()
    {
        // Stop animated refresh action
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Forces the label visible after stopping the timer, whatever state the blinking left it in.
     */
    void stopBlinking()
    {
        if ((blinkTimer != null) && (currentTimeView != null)) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the progress to 0 and the label to "0:00" without touching the service.
     */
    void resetSeekBar()
    {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    void startBlinking()
    {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Redraws both icons from the stored preferences.
     */
    void updateIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    final void refreshSeekBar()
    {
        // Look for seek bar and init if found
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // The seek bar is looked up again on every call. It is enabled only when the bound service
        // is playing this activity's playlist, and is otherwise disabled.
        if (seekBar != null) {
            boolean isSamePlaylist = isPlayingThisPlaylist();
            // Make seek bar enabled if app is bound to service and
            // service plays this playlist
            if ((audioService != null) && isSamePlaylist) {
                seekBar.setEnabled(true);
                // Only do the following if there is at least one thing to play
                if (audioService.hasTrack()) {
                    // The maximum is set to the service's duration. Position and duration share
                    // the same units, and TimeFormatter turns them into labels, with -1 meaning
                    // unknown and shown as "0:00".
                    int duration = audioService.getDuration();
                    int position = -1;
                    seekBar.setMax(duration);

                    // Show the title if no title view is known yet
                    if (trackTitleView == null) {
                        // The title is fetched from the service only while trackTitleView is null,
                        // so playTrack and onStop clear that field to force a refresh.
                        String title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }

                    position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(
                                duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // Keep the seek bar updating while playing
                    if (audioService.isPlaying()) {
                        // Removing before posting keeps a single pending update one second later,
                        // however often this method runs.
                        seekBar.removeCallbacks(seekUpdater);
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is replaced on every refresh, and it reads audioService at the
                // moment the user lets go.
                seekBar.setOnSeekBarChangeListener(
                        new OnSeekBarChangeListener() {

                            @Override
                            public void onProgressChanged(
                                    SeekBar seekBar,
                                    int progress,
                                    boolean fromUser)
                            {
                                // Do nothing
                            }

                            // Pending updates stop while the user drags, so the thumb is not
                            // pulled back. Releasing it seeks the service to the dragged progress.
                            @Override
                            public void onStartTrackingTouch(
                                    SeekBar seekBar)
                            {
                                // Remove seek updater
                                seekBar.removeCallbacks(seekUpdater);
                            }

                            @Override
                            public void onStopTrackingTouch(
                                    SeekBar seekBar)
                            {
                                if (audioService != null) {
                                    audioService.seekTo(seekBar
                                            .getProgress());
                                }
                            }

                        });

                // audioService is known to be non-null inside this branch.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Disable seek bar if playlists don't match or service
                // isn't bound
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Saves the local playlist under the shared JSON name through the playlist manager.
     */
    final void savePlaylist()
    {
        Intent intent;
        intent = new Intent(
                "com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.action.SAVE",
                null, this, Audio94035_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                "Audio94035_playlist.json");
        // The playlist is parked in the manager's static slot before the SAVE intent is sent.
        Audio94035_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode,
            int resultCode,
            Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The tracker is told before the default back handling finishes the activity.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if (view != null) {
            int buttonId = view.getId();
            // Play hands the local playlist to the service and resets it, then requests the
            // current index, or 0 with no playlist, with PLAYER_TYPE 0.
            if (buttonId == R.id.play) {
                if (audioService != null) {
                    // Set the audio service playlist
                    audioService.setPlaylist(playlist);
                    audioService.reset();

                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this,
                            audioService.getClass());
                    // Pass the current track number
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    // onStart binds with the same PLAYER_TYPE value.
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);

                    // Play the current track
                    startService(intent);
                }
            } else if (buttonId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (buttonId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (buttonId == R.id.prev) {
                // If same playlist, use audio service
                if (isPlayingThisPlaylist()) {
                    // Previous and next go through the service only while it plays this list.
                    // Otherwise they move the local current index and redraw the rows, and with no
                    // playlist they show an error.
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)
                            getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (buttonId == R.id.next) {
                // If same playlist, use audio service
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(TrackChangeReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)
                            getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (buttonId == R.id.indicator_shuffle_box) {
                // Toggle: SEQUENTIAL becomes SHUFFLE, and anything else becomes SEQUENTIAL.
                PlayOrder shuffleMode = getShuffleMode();
                if (shuffleMode == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (buttonId == R.id.indicator_repeat_box) {
                // Get the next repeat mode setting
                RepeatMode repeatMode = getRepeatMode();
                // Cycle: OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, each with its own
                // toast.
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

                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // onCreateContextMenu gives each entry the list position as its item ID and the action as
        // its group ID. An ID of -1 goes straight to the superclass.
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        // The playlist index is the list position plus listOffset.
        int index =
                listOffset + itemId;
        // The group id tells which action was chosen
        switch (item.getGroupId()) {
            // Groups 1 to 3 check their feature switch again and then go through
            // startSetRingtone's checks.
            case 1: { // set as ringtone
                if (ringtoneEnabled) {
                    startSetRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
            }
                break;
            case 2: { // set as notification sound
                if (notificationEnabled) {
                    startSetRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
                break;
            case 3: { // set as alarm sound
                if (alarmEnabled) {
                    startSetRingtone(index, RingtoneManager.TYPE_ALARM);
                }
            }
                break;
            case 6: { // track info
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 != null) {
                        item2.getSource().isLive();
                        // Remembers the track and opens dialog 3, the progress dialog.
                        // onPrepareDialog then starts the fetch for pendingTrack.
                        pendingTrack = item2;
                        showDialog(3);
                    }
                }
            }
                break;
            case 14: {
                playTrack(index);
            }
                break;
            case 15: {
                playTrack(index);
            }
                break;
            case 16: { // pause
                // If same playlist, use audio service
                if ((audioService != null)
                        && (playlist != null)) {
                    boolean isSamePlaylist =
                            playlist.isSameAs(audioService.getPlaylist());
                    // Pause and stop act only on the row that is current in the list the service
                    // is playing. Any other row is ignored.
                    if (isSamePlaylist && playlist.isCurrentIndex(index)) {
                        // If item to be paused is playing, issue pause
                        // command to service
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                }
            }
                break;
            case 17: { // stop
                // If same playlist, use audio service
                if ((audioService != null)
                        && (playlist != null)) {
                    boolean isSamePlaylist =
                            playlist.isSameAs(audioService.getPlaylist());
                    if (isSamePlaylist && playlist.isCurrentIndex(index)) {
                        // If item to be stopped is playing, issue stop
                        // command to service
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                }
            }
                break;
            // Restart rewinds the service and clears the cached position when the row is the one
            // playing. For any other row it only clears the cached position, which needs a bound
            // cache service. The list redraws when either happened.
            case 18: { // restart from the beginning
                if ((audioService != null)
                        && (playlist != null)) {
                    boolean isSamePlaylist =
                            playlist.isSameAs(audioService.getPlaylist());
                    boolean isPlaying = false;
                    // Here isPlaying only records that a reset was done, which triggers the redraw
                    // below.
                    if (isSamePlaylist && playlist.isCurrentIndex(index)) {
                        // If item to be restarted is playing, rewind it
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getUrlAt(index), 0);
                        }
                        isPlaying = true;
                    } else if (cacheService != null) {
                        // Reset the cached audio position
                        String itemUrl = playlist.getUrlAt(index);
                        cacheService.setPosition(itemUrl, 0);
                        isPlaying = true;
                    }
                    if (isPlaying) {
                        // Reset the GUI for that specific row
                        BaseAdapter adapter = (BaseAdapter)
                                getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
                break;
            // Groups 11 and 12 cache a downloadable, non-live track. They differ only in the
            // autoplay flag, which is true for 11.
            case 11: { // stream to cache and play
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if ((item2 != null)
                            && item2.isDownloadable()
                            && !item2.getSource().isLive()) {
                        // A bound cache service is called directly. Otherwise the cache service is
                        // started with a DOWNLOAD intent carrying the URL and the same autoplay
                        // flag.
                        if (cacheService != null) {
                            cacheService.download(item2.getUrl(), false, true);
                        } else {
                            Intent intent = new Intent(
                                    "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
                                    item2.getUrl());
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY",
                                    true);
                            startService(intent);
                        }
                    }
                }
            }
                break;
            case 12: { // stream to cache only
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if ((item2 != null)
                            && item2.isDownloadable()
                            && !item2.getSource().isLive()) {
                        // Stream to cache
                        if (cacheService != null) {
                            cacheService.download(item2.getUrl(), false, false);
                        } else {
                            // Cache stream using service
                            Intent intent = new Intent(
                                    "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
                                    item2.getUrl());
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }
                }
            }
                break;
            case 13: { // stop streaming to cache
                if (playlist != null) {
                    AudioItem item2;
                    // Cancelling a download needs a bound cache service, and there is no intent
                    // fallback.
                    if (cacheService != null) {
                        item2 = playlist.getItem(index);
                        if (item2 != null) {
                            // Stop streaming to cache
                            cacheService.cancelDownload(item2.getUrl());
                        }
                    }
                }
            }
                break;
            case 19: { // delete cached file
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 != null) {
                        // Deletion falls back to a DELETE intent when the cache service is not
                        // bound.
                        if (cacheService != null) {
                            cacheService.deleteItem(item2.getUrl());
                        } else {
                            // If service is not available, start it with
                            // command to delete item, instead.
                            Intent intent = new Intent(
                                    "com.CyleRia.OumKalthoum.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
                                    item2.getUrl());
                            startService(intent);
                        }
                    }
                }
            }
                break;
            // Shares the selected row, not the playing track. Errors are shown for a missing
            // playlist or item, and an empty description falls back to the theme name.
            case 4: { // share
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            String shareText = describeTrack(item2);

                            if (shareText.length() == 0) {
                                shareText =
                                        getString(R.string.listening_to,
                                                ActionBarHelper.themeNameFor(this, themeIndex));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
            }
                break;
            default: {
                return super.onContextItemSelected(item);
            }

        }
        // Every handled group returns true, even when its feature switch blocked the action.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The playback controls are inflated from a ViewStub. If inflation returns null, the stub
        // is hidden and the button lookups below find nothing.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1, View.NO_ID, keeps the inflated layout's own root ID.
            stub.setInflatedId(-1);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) view.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Color string couldn't be parsed, don't set it.
                    }
                }
            }
        }

        // The same activity listens to every control button, and onClick tells them apart by view
        // ID.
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
        ImageButton b = (ImageButton) findViewById(R.id.prev);
        if (b != null) {
            b.setOnClickListener(this);
        }
        b = (ImageButton) findViewById(R.id.next);
        if (b != null) {
            b.setOnClickListener(this);
        }

        // Set the click listeners for the playback indicators
        View v;
        // The shuffle and repeat boxes are clickable, not just the icons inside them.
        v = findViewById(R.id.indicator_shuffle_box);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.indicator_repeat_box);
        if (v != null) {
            v.setOnClickListener(this);
        }

        // The theme is resolved only while themeIndex is still -1.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.themeIndexFor(this);
        }

        // Restore the action bar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.configureActionBar(ab, false, themeHelper
                    .shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, ab, themeIndex);
        }

        // Long press on a track opens the context menu
        ListView listView = getListView();
        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            int defaultBackground =
                    R.drawable.audio94035_background_image;
            // Loads the default background drawable into the image view through the shared loader.
            ImageLoader.loadImage(backgroundImage, getResources(), defaultBackground);
        }

        // Restore state saved before a configuration change
        boolean wasShowingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String highlight = "got mLastBad7Html: " + lastBadHtml;
            // Restore the track whose info was being fetched
            pendingTrack =
                    savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending fetch or an open dialog counts as showing track info, which makes the
            // playlist load below ask for maxAge 0.
            wasShowingTrackInfo = (pendingTrack != null) || showingTrackInfo;
            // Restore track info from saved state
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                    savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                    savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
                    savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Restore status text as well
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The restored title is written to the view right away.
                setTrackTitle(statusText);
            }
            // Restore the refresh action state
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // needsListRefresh is true only on a fresh start, which lets restoreListState start the
        // first track once.
        needsListRefresh = (savedInstanceState == null);
        // Leave a running playlist manager alone
        if (!Audio94035_PlaylistManager.isLoadingOrExpanding(this)) {
            // Reached only while the playlist manager is neither loading nor expanding. An
            // expandable list is loaded from the stored JSON. Otherwise the playlist is built from
            // the four resource arrays with the stored modes, and the list is shown at once.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio94035_track_types,
                    R.array.Audio94035_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // 0 when track info was on screen, otherwise one day in milliseconds.
                long maxAge = wasShowingTrackInfo || showingTrackInfo ? 0
                        : 86400000L;
                loadPlaylist(maxAge);
            } else {
                // Build the playlist from the track resources
                playlist = new PlaylistExpander(this)
                        .withKey("Audio94035/playlist_527128_499528_94035")
                        .fromResources(this,
                                R.array.Audio94035_track_files,
                                R.array.Audio94035_track_titles,
                                R.array.Audio94035_track_descriptions,
                                R.array.Audio94035_track_types)
                        .withSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .withClassName(getClass().getName())
                        .build();
                restoreListState(listView);
            }
        } else {
            // The manager is busy, so no new request is sent. A fresh start only recomputes the
            // expandable flag, and the spinner is shown if an expansion is running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio94035_track_types,
                        R.array.Audio94035_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Display progress ring if list is being created
            if (Audio94035_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }

        // Allow control of volume when no music is playing
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Hands the tracker the content layout found by ID, which may be null if the layout lacks
        // it.
        ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));

        ThemeHelper.applyTheme(this);

        // Save rotation state
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // The rotation is stored only when a default display is returned.
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu,
            View view,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo;
        adapterMenuInfo =
                (android.widget.AdapterView.AdapterContextMenuInfo) menuInfo;
        // Entries are added only for valid playlist indices, and each entry keeps the raw list
        // position as its item ID for onContextItemSelected.
        int trackNumber = adapterMenuInfo.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(trackNumber)) {
            AudioItem item = playlist.getItem(trackNumber);
            // The track-info entry appears only when the item exists. Otherwise a generic header
            // is used.
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtones only on devices that can take calls
            if (ringtoneEnabled && hasTelephony()) {
                // The ringtone entry also needs a phone radio, while the notification, alarm and
                // share entries need only their switches.
                menu.add(1, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            // Now for the 'notification' sound option
            if (notificationEnabled) {
                menu.add(2,
                        adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            // Now for the 'alarm' sound option
            if (alarmEnabled) {
                menu.add(3, adapterMenuInfo.position,
                        0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        // IDs: 0 is the about dialog, 2 is the track-info dialog and 3 is the loading dialog. Any
        // other ID goes to the superclass.
        switch (id) {
            case 0: // about
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;

            case 2: // track info
                LayoutInflater inflater = LayoutInflater.from(this);
                // trackInfoView is replaced whenever dialog 2 is created, and onPrepareDialog
                // fills it before each showing.
                trackInfoView =
                        inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.track_info_dialog_title)
                                .setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok, new Audio94035OkListener(this))
                                .setOnCancelListener(new Audio94035CancelListener(this));
                dialog = builder.create();
                break;

            case 3: // loading track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // The loading dialog is indeterminate and cancellable through its own cancel
                // listener.
                progressDialog.setOnCancelListener(new Audio94035LoadCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The activity menu is inflated first and the default menu after it, so both sets of items
        // appear in one menu.
        MenuInflater inflater = getSupportMenuInflater();
        // Inflate menu from XML resource
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // Associate the menu item data file for sharing
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item
                        .getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built at menu creation time, so it describes the state
                    // at that moment.
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            // The refresh item is captured only when it is needed. A spinner requested earlier is
            // started now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressAction();
            }
        } else {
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

        // Cancel load task or dialog
        if (infoLoadTask != null) {
            // cancel(true) lets the running fetch be interrupted, and the field is cleared
            // afterwards.
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }

        pendingTrack = null;
        audioService = null;
        // Both drawables are detached and the view reference dropped so the image is no longer
        // held by this activity.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Positions are shifted by listOffset, and negative indices are ignored.
        int index = position + listOffset;
        if (index >= 0) {
            // Play selected track
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        // Only items that set handled stop here. Anything else goes on to ActionBarHelper and then
        // the superclass.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expansion, so restoreListState can return to
                // the same row afterwards.
                savePosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share: {
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
            }
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;

            // The repeat items take effect, and count as handled, only when a local playlist
            // exists.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
            }
                break;

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
            }
                break;

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
            }
                break;
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
            }
                break;
        }

        return handled || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onActivityPaused(this);
        super.onPause();

        // The scroll position and player state are saved each time the activity leaves the
        // foreground.
        savePosition();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set and its view exists. Each of the
        // five rows shows its heading, divider and text when its value is non-empty, and hides all
        // three otherwise.
        if (id == 2) {
            if ((showingTrackInfo && (trackInfoView != null))) {
                TextView title = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (title != null) {
                    // An empty or missing title falls back to the track_has_no_title string
                    // instead of hiding the row.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                title = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (title != null) {
                        title.setText(trackInfoArtist);
                        title.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                title = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (title != null) {
                        title.setText(trackInfoAlbum);
                        title.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                title = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (title != null) {
                        title.setText(trackInfoYear);
                        title.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                title = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (title != null) {
                        title.setText(trackInfoShoutcast);
                        title.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView
                        .findViewById(R.id.description_line);
                title = (TextView) trackInfoView.findViewById(
                        R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (title != null) {
                        title.setText(trackInfoDescription);
                        title.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll step is posted to the scroll view, so it runs after this
                            // preparation has returned.
                            scrollView.post(new ScrollToPositionTask4(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts a fetch for pendingTrack. Live streams use MetadataFetchTask,
            // bundled assets use AssetInfoTask and anything else uses StreamInfoTask, and each
            // task is stored in infoLoadTask so onDestroy can cancel it.
            AudioItem item = pendingTrack;
            if (item != null) {
                if (item.getSource().isLive()) {
                    // A URL whose metadata failed before skips the fetch and goes straight to
                    // showTrackInfo with empty metadata.
                    if (differsFromLastHtml(item.getUrl())) {
                        // Save pointer to download task in case we need
                        // to cancel
                        pendingTrack = item;
                        Audio94035ItemCallback callback =
                                new Audio94035ItemCallback(this, item);
                        MetadataFetchTask infoTask2 = new MetadataFetchTask(
                                callback);
                        infoLoadTask = infoTask2;
                        infoTask2.execute(item.getUrl());
                    } else {
                        // Metadata failed for this URL before; show
                        // the info without it
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    // Save pointer to download task in case we need
                    // to cancel
                    pendingTrack = item;
                    Audio94035TrackInfoCallback callback = new Audio94035TrackInfoCallback(this,
                            item);
                    // For local files, read the info from the asset
                    if (item.isAsset()) {
                        // A non-empty playlist folder is prefixed to the asset path. For example,
                        // folder "audio" and URL "a.mp3" open "audio/a.mp3".
                        AssetInfoTask infoTask2 = new AssetInfoTask(callback);
                        infoLoadTask = infoTask2;
                        try {
                            String path = item.getUrl();
                            String assetFolder = (playlist != null) ? playlist.getFolder() : null;
                            if ((assetFolder != null) && !"".equals(assetFolder)) {
                                // Include asset folder in path
                                path = assetFolder + "/" + path;
                            }
                            AssetFileDescriptor afd = getAssets()
                                    .openFd(path);
                            infoTask2.execute(afd);
                        } catch (IOException e) {
                            // When the asset cannot be opened, the loading state is cleared and a
                            // fallback runnable is posted instead.
                            e.printStackTrace();
                            infoLoadTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new Audio94035TrackInfoFallback(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask infoTask2 = new StreamInfoTask(callback);
                        infoLoadTask = infoTask2;
                        infoTask2.execute(item.getUrl());
                    }
                }
            } else if (handler != null) {
                // With no pending track, an error toast runnable is posted.
                handler.post(new TrackInfoErrorToast4(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Checks the submenu item that matches the stored shuffle mode. Only SEQUENTIAL maps to
        // "off".
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu shuffleMenu = menuItem.getSubMenu();
            if (shuffleMenu != null) {
                PlayOrder shuffleMode = getShuffleMode();
                menuItem = shuffleMenu.findItem((shuffleMode == PlayOrder.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on));
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu repeatMenu = menuItem.getSubMenu();
            if (repeatMenu != null) {
                int itemId;
                RepeatMode repeatMode = getRepeatMode();
                // Repeat modes map one to one onto the three submenu items, and anything else
                // checks "off".
                switch (repeatMode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;

                    default:
                        itemId = R.id.repeat_mode_off;
                }
                menuItem = repeatMenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists are reloaded. An EXPANDED status expands again, a SAVED status
        // loads the stored JSON with one day as the maximum age, and any other status does
        // nothing.
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            // Check if playlist should be loaded or expanded
            PlaylistStatus playlistStatus = Audio94035_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                // Expand playlist
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                // Load playlist
                loadPlaylist(86400000L); // 24 * 60 * 60 * 1000
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);

        // Kept in a field because it can be applied only once the list is ready, in onResume.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Applied once and cleared, so later resumes keep the current scroll position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that a configuration change is in progress, and onPause clears the mark.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The list state goes into both the bundle and the field, and onRestoreInstanceState reads
        // it back from the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Save the pending track, if there is one
        if (pendingTrack != null) {
            // The pending track is stored only when one exists, and onCreate treats its presence
            // as the track-info dialog having been up.
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // If dialog is showing, fetch scroll position from scrollview
        if (showingTrackInfo && (trackInfoView != null)) {
            // The scroll offset is read from the live dialog only while it is showing. Otherwise
            // the bundle gets no value and onCreate falls back to 0.
            View scrollView = trackInfoView
                    .findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // Save progress state, so we don't lose progress handler on
        // rotation
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        // These three flags let onCreate rebuild the refresh item and spinner without asking the
        // playlist manager again.
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // Save status text as well
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onActivityStarted(this);

        // Apply the current theme to the action bar
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.setActionBarTheme(actionBar, themeIndex);

        // The player type is re-read on every start.
        streamType = PodcastPreferences.getPlayerType(this);

        // If service not already bound, bind to it
        if (!serviceConnected && !bindRequested) {
            // Binds only when not connected and no bind is already pending, with PLAYER_TYPE 0 as
            // in onClick.
            bindRequested = true;
            Intent intent = new Intent(
                    "com.CyleRia.OumKalthoum.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Register the predefined list of broadcast actions
        if (audioServiceReceiver == null) {
            // Playback broadcasts (state, now-playing text, position, track and error) go to one
            // receiver. Every filter also requires CATEGORY_DEFAULT.
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            // Register request category
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio94035$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio94035$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio94035$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Process the current audio service state
        refreshSeekBar();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Save an expandable playlist unless it is already being saved
        if (playlistExpandable) {
            // An expandable playlist is saved on stop unless the manager is already saving or
            // expanding.
            if (!Audio94035_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // Free the loader task
        if (infoTask != null) {
            // The loader task is cancelled with interruption allowed and then forgotten.
            infoTask.cancel(true);
            infoTask = null;
        }

        // Unbinding clears both flags, so the next onStart binds again.
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }

        // Unregister all predefined broadcast actions
        if (audioServiceReceiver != null) {
            // Every receiver registered in onStart is removed here and its field reset to null.
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Set TrackTitle to null so that it gets reset
        trackTitleView = null;
        // The cached views are dropped so the next refresh looks them up again.
        seekBar = null;

        // The spinner is removed and any pending spinner request cleared before the tracker is
        // told about the stop.
        hideProgressAction();

        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }

}
