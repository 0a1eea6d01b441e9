/*
 * Shows one playlist of tracks as a list and drives playback of it through a bound AudioService,
 * with a seek bar and play, pause, previous, next, shuffle and repeat controls. The list is built
 * at once from resource arrays, or, when those arrays mark it expandable, by
 * Audio95493_PlaylistManager, which loads, expands and saves it to one JSON file and answers
 * through broadcasts that the receivers registered in onStart pick up. onStart binds the service
 * and registers the receivers, and onStop saves the list, unbinds and unregisters, so every
 * service call is null-checked. Shuffle and repeat are stored as enum names in shared preferences
 * and applied to both the local list and the service's list. Per-row context menus set ringtones,
 * share, download and show track info. Track info is fetched by an AsyncTask that starts when its
 * progress dialog is prepared, and the result reaches the UI thread through the handler.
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
 * Lists the tracks of the Audio95493 playlist and controls playback through the audio service.
 */
public class Audio95493 extends SherlockListActivity implements View.OnClickListener {
    /**
     * One file name is passed to the manager for load, expand and save, so all three requests act
     * on the same stored list.
     */
    private static final String PLAYLIST_FILENAME = "Audio95493_playlist.json";
    /**
     * These ids go to showDialog; onCreateDialog builds each dialog once and onPrepareDialog fills
     * it every time it is shown.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;
    // for settings that need to persist across launches
    private static final String PREFS_NAME = "com.CyleRia.OumKalthoum.AudioActivity";
    private static boolean verboseLogging = true;
    /**
     * Static, so every instance of this activity shares one helper for the home-as-up decision
     * made in onCreate.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    /**
     * -1 means not resolved yet; onCreate resolves it once, and it then selects the action bar
     * theme and the app name used in share text.
     */
    int themeIndex = -1;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only for expandable
     * lists and survives recreation through the saved bundle.
     */
    private boolean needRefreshAction;
    /**
     * Null before the options menu exists or when the refresh item was removed, so the progress
     * methods check it before changing the action view.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before the menu was built; onCreateOptionsMenu replays it,
     * and it is saved across recreation.
     */
    private boolean progressPending;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * onPrepareDialog fills the info dialog only while this is true, and onSaveInstanceState
     * stores the scroll offset only then.
     */
    boolean trackInfoDialogShown;
    /**
     * Inflated once in onCreateDialog; onPrepareDialog and onSaveInstanceState look up its child
     * views, so both need the dialog to have been created first.
     */
    private View trackInfoView;
    /**
     * These strings feed the info dialog. An empty or null artist, album, year, stream status or
     * description hides that row with its heading and divider.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, restored after a description is filled in and saved with
     * the other info fields.
     */
    int trackInfoScrollY;
    /**
     * One Toast is created lazily and reused, so a new message replaces the one on screen.
     */
    private Toast toast = null;
    // the bound audio service
    AudioService audioService;
    boolean serviceBound;
    // flag for whether we are bound to the service
    boolean isServiceBound = false;
    /**
     * Set when a bind to the service is requested and cleared in onStop after unbinding, so
     * onStart and playTrack never issue a second bind while one is pending.
     */
    private boolean bindRequested = false;
    // whether the user can set ringtone, notification, alarm, and share from the context menu
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    // whether to put the share button in the options menu
    private boolean shareMenuEnabled = true;
    boolean loadingFlag = false;
    /**
     * The three receivers are registered in onStart and unregistered and set to null in onStop;
     * null means not registered, which guards against registering twice.
     */
    private Audio95493$AudioServiceReceiver audioServiceReceiver;
    private Audio95493$SetRingtoneReceiver ringtoneReceiver;
    private Audio95493$PlaylistManagerReceiver playlistReceiver;
    /**
     * Created with the activity, so posted runnables such as ResultRunnable run on the thread that
     * built the activity, not on a task's worker thread.
     */
    private final Handler handler = new Handler();
    /**
     * May stay null until the manager delivers a list; every use checks it, and the list adapter
     * is backed by this object.
     */
    Playlist playlist;
    private ImageButton playButton;
    private ImageButton pauseButton;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Rotation read at the end of onCreate; -1 until then or when no display is returned.
     */
    private int displayRotation = -1;
    /**
     * List scroll state captured in onSaveInstanceState or read in onRestoreInstanceState, applied
     * once in onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * True only for a creation with no saved state; updateListView clears it once a playlist and a
     * service both exist.
     */
    boolean needsInitialSync;
    /**
     * True only between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig;
    // The album has no cache-state task of its own; nothing starts one, so onStop finds none.
    private AsyncTask fetchTask;
    /**
     * Null while the cache service is not bound; the download and delete actions then send the
     * same request as an intent.
     */
    AudioCacheService cacheService;
    /**
     * The info task now running. It is cancelled in onDestroy and cleared when its result is
     * posted by showTrackInfo.
     */
    TrackInfoTask trackInfoTask;
    AsyncTask pendingTask;
    /**
     * Item whose info is being fetched. It is saved in the bundle, so a restored activity with it
     * set requests its playlist with maximum age 0.
     */
    AudioItem pendingTrack;
    /**
     * isNewTrack compares stream URLs against this, so a URL equal to it is not fetched again. It
     * is volatile because it may be read and written from more than one thread, and it survives
     * recreation under the "LastBad7Html" key.
     */
    volatile String lastBadHtml;
    /**
     * Computed from the track type and file arrays; when true, the list comes from the manager and
     * is saved on stop and reloaded or re-expanded on restart.
     */
    private boolean playlistExpandable;
    /**
     * Last title passed to setTrackTitle; saved and reapplied in onCreate so the controls show the
     * same text after recreation.
     */
    String statusText;
    /**
     * Added to every list position to form a playlist index, both when the context menu is built
     * and when a menu item or row is handled.
     */
    private int listOffset;
    /**
     * Both connections take this activity; bindService in onStart and playTrack uses the first,
     * and onStop unbinds it.
     */
    private ServiceConnection serviceConnection = new AudioServiceConnection4(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection8(this);
    /**
     * Started and stopped through startBlinking and stopBlinking; BlinkRunnable4 is given this
     * activity.
     */
    ProgressTicker2 progressUpdater = new ProgressTicker2(new BlinkRunnable4(this));
    /**
     * Posted on the seek bar every 1000 ms by updateSeekBar while the service is playing.
     */
    Runnable seekUpdater = new ProgressUpdateRunnable5(this);

    /**
     * Builds the share text for one item: the title plus any artist, album and year in
     * parentheses, the URL appended for items with a subtitle, or the bare URL when there is no
     * title. The result always passes through the listening_to format string.
     */
    private String buildTrackLabel(AudioItem audioItem) {
        String trackLabel = "";
        if (audioItem != null) {
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                trackLabel = title;
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                // the title comes first, followed by whichever of artist, album and year
                // are present, in parentheses
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Examples: artist and year give "Title (Artist, Year)", and album alone gives
                // "Title (Album)".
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
                    } else if (hasAlbum) {
                        trackLabel += album;
                        if (hasYear) {
                            trackLabel += ", " + year;
                        }
                    } else if (hasYear) {
                        trackLabel += year;
                    }
                    trackLabel += ")";
                }
                // A shared URI is appended after a space.
                if (audioItem.hasSubtitle()) {
                    if (trackLabel.length() > 0) {
                        trackLabel += " ";
                    }
                    trackLabel += audioItem.getUrl();
                }
            } else {
                // Without a title the URL alone is the label; the subtitle check is skipped in
                // this branch.
                String uri = audioItem.getUrl();
                if (uri != null && uri.length() > 0) {
                    trackLabel = audioItem.getUrl();
                }
            }
        }
        // A null item, or one with no title and no URI, still yields the listening text with an
        // empty label.
        return getString(R.string.listening_to, trackLabel);
    }

    /**
     * Checks run in a fixed order: storage mounted, a playlist present, a valid index, the item
     * not live, then for TYPE_RINGTONE a phone present. The first that fails shows its own toast
     * and nothing is started. getRingtoneTypeName throws for any type other than the three
     * RingtoneManager types.
     */
    private void setRingtone(int index, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        // External storage must be mounted, or the user only gets a toast naming the sound type.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                // An out-of-range index leaves the item null and gives the
                // could-not-get-selected-item toast rather than an exception.
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    // Live streams cannot become a ringtone, notification or alarm sound.
                    if (audioItem.getSource().isLive()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        // Refused only for TYPE_RINGTONE; notification and alarm sounds can still
                        // be set on a device without a phone radio.
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // start ringtone service
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        // The service gets the item, the playlist folder and the type; its outcome
                        // returns as the RINGTONE_SET or ERROR broadcasts that ringtoneReceiver
                        // listens for.
                        setRingtoneIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", audioItem);
                        setRingtoneIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        setRingtoneIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(setRingtoneIntent);
                    }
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
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the saved list no older than the given age; the answer arrives as
     * the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by playlistReceiver.
     */
    private void requestPlaylistLoad(long maxAgeMillisecs) {
        Intent intent = new Intent(
                        "com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.action.LOAD",
                        null,
                        this,
                        Audio95493_PlaylistManager.class);
        // The same file name that expandPlaylist and savePlaylist use.
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Called when a playlist becomes available. It attaches or refreshes the adapter, restores the
     * saved scroll position, and on a first launch may start track 0. A null list view makes it do
     * nothing at all.
     */
    void updateListView(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls swap the playlist into the same
            // adapter so the list keeps its view.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95493));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // restore position in list
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            // The saved index and offset default to 0, so the first launch shows the top of the
            // list.
            if (settings != null) {
                // Values written by saveListPosition in onPause and before a refresh.
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                ListView lv = getListView();
                // For example, index 5 and top -20 put row 5 at the top, scrolled up by 20 pixels.
                lv.setSelectionFromTop(index, top);
            }
            if (needsInitialSync && playlist != null && audioService != null) {
                // on first launch, start this list from its first track depending on the service state
                boolean matchingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                // On first launch, track 0 starts when the service is idle, or when it is paused
                // on a list from a different source. A list from the same source is left alone.
                if (audioService.isIdle()
                        || (audioService.isPaused() && !matchingPlaylist)) {
                    // playTrack reads the item from the adapter, which this method has just set.
                    playTrack(0);
                }
                // Cleared only when both a playlist and a service exist, so a later call can still
                // trigger the first-launch play.
                needsInitialSync = false;
            }
        }
    }

    // hands the track info over to the UI thread
    void showTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
        // Both are cleared before posting, so a new info request is no longer blocked by this one.
        trackInfoTask = null;
        pendingTrack = null;
        if (handler != null) {
            // The result is shown from the handler's thread because this is called from task
            // callbacks.
            handler.post(new ResultRunnable(this, audioItem, metadata));
        }
    }

    /**
     * Rebuilds the playlist under the same key as onCreate with the stored shuffle and repeat
     * modes, hands it to the manager through its static holder and asks the manager to expand it
     * and save the result. The refresh spinner stays until the manager reports back.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio95493_PlaylistManager.class);
        String resPath = "Audio95493/playlist_527128_499528_95493";
        // The builder's result replaces only this local variable; the activity's playlist field
        // changes when the manager's answer arrives.
        Playlist playlist = new PlaylistExpander(Audio95493.this)
                .withKey(resPath)
                .withSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .withClassName(getClass().getName())
                .build();
        // When the playlist cannot be built, the current list view is refreshed in place of a
        // manager request.
        if (playlist != null) {
            // The list is placed in the manager's holder before the intent is sent, so the service
            // finds it when it handles EXPAND.
            Audio95493_PlaylistManager.setCurrentPlaylist(playlist);
            // configure the playlist manager service
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio95493_track_files);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio95493_track_titles);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio95493_track_descriptions);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio95493_track_types);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            // The manager saves the list to PLAYLIST_FILENAME once expansion finishes.
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            // The four resource array ids give the manager the same files, titles, descriptions
            // and types that onCreate reads for a non-expandable list.
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(Audio95493.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Any order other than SHUFFLE, including one added later, shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlayOrder shuffleMode) {
        ImageView view = (ImageView)findViewById(R.id.indicator_shuffle);
        if (view != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    view.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    view.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;

            }
        }
    }

    /**
     * Applies a play order to the local list and to the service's list, updates the indicator,
     * stores the order and shows the message if one is given. Both lists are shuffled when the
     * order is SHUFFLE.
     */
    private void setShuffleMode(PlayOrder shuffleMode, String message) {
        Playlist activePlaylist = null;
        if (playlist != null) {
            playlist.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // also apply the mode to the playlist the service is using
        if (audioService != null) {
            // The service may hold a different Playlist object than the local one, so both need
            // the new order.
            activePlaylist = audioService.getPlaylist();
        }
        if (activePlaylist != null) {
            activePlaylist.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE) {
                // The service's list is reshuffled only when there is no local list or it holds
                // different tracks.
                if (playlist == null || !activePlaylist.hasSameOrder(playlist)) {
                    activePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        // remember for next time
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Stored under PREFS_NAME rather than the activity's own preferences, so every activity
        // using that name reads the same mode.
        if (settings != null) {
            SharedPreferences.Editor settingsEditor = settings.edit();
            if (settingsEditor != null) {
                // The enum name is stored, which getShuffleMode reads back with valueOf.
                settingsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so getShuffleMode right after this call reads the
                // new value.
                settingsEditor.commit();
            }
        }
        // The options menu passes null, so menu changes show no toast, while the indicator buttons
        // pass a message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;

            }
        }
    }

    /**
     * Sets the repeat mode on the service and on the local list, updates the indicator and stores
     * the name under PREFS_NAME. Either target may be absent and is then skipped.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // set repeat mode
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        // The indicator changes even when neither list exists, because it reflects the stored
        // preference.
        updateRepeatIndicator(repeatMode);
        // remember for next time
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor settingsEditor = settings.edit();
            if (settingsEditor != null) {
                // The enum name is stored, which getRepeatMode reads back with valueOf.
                settingsEditor.putString("REPEAT_MODE", repeatMode.name());
                settingsEditor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The buttons are looked up lazily and cached; a missing button in the layout is skipped.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only when the service is playing and its list has this list's
        // source. In every other case play is shown.
        boolean playingThisList = isPlaying
                && isPlayingPlaylist();
        // The same lookup as in onCreate, repeated because this can run before or after the views
        // were cached.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThisList) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThisList) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False for null, so a stream with no URL goes straight to empty metadata in onPrepareDialog.
     * For example, with lastBadHtml "u", the URL "u" gives false and "v" gives true.
     */
    boolean isNewTrack(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Starts the track at a playlist index: sets the local current index, points the service at
     * this list, then sends the play intent with the index. If the activity is not yet bound, the
     * same intent is used to bind.
     */
    void playTrack(int which) {
        if (playlist != null) {
            // The playlist's current index is set before the adapter item is read. Both use the
            // same index, so the adapter must be backed by this playlist.
            playlist.setCurrentIndex(which);
        }
        // The adapter is read without a null check, so this needs a list adapter to be set, which
        // updateListView does.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(which);
        if (audioItem != null) {
            if (audioService != null) {
                // tell the service to use the current playlist
                audioService.setPlaylist(this.playlist);
                // reset and setAutoPlay(false) run before the play intent so the service starts
                // from a cleared state.
                audioService.reset();
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                // The service reads the track to play from this extra.
                intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", which);
                startService(intent);
                // the title view is looked up again on the next update
                trackTitleView = null;
                // If no bind is pending or done, the bind is made here with the same play intent.
                // The seek bar is then updated once the connection arrives.
                if (!isServiceBound) {
                    // Set before bindService so onStart does not issue a second bind before the
                    // connection arrives.
                    bindRequested = true;
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // already bound, so just update the seek bar
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Empty or null messages are dropped without creating a toast.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                // Only the three RingtoneManager types are accepted, and any other value throws.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * The view is looked up on first use and cached.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Recording the text in statusText first means it is saved even when the title view cannot be
     * found.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Reads the stored repeat mode, with OFF when nothing is stored. The fallback chain below runs
     * only when no preferences object is returned, since valueOf either returns a constant or
     * throws.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            // The stored name must match a RepeatMode constant, because valueOf throws
            // IllegalArgumentException for an unknown name. The default makes OFF the result when
            // nothing is stored.
            repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        // When reached, the local list wins over the service, and OFF is the last resort.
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
     * Same scheme as getRepeatMode for the play order: preferences first, then the local list, the
     * service, and finally SEQUENTIAL.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder shuffleMode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            // The stored name must match a PlayOrder constant, because valueOf throws for an
            // unknown name. SEQUENTIAL is used when nothing is stored.
            shuffleMode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                shuffleMode = audioService.getPlayOrder();
            } else {
                shuffleMode = PlayOrder.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Records the first visible row and its pixel offset in the activity's own preferences, plus
     * the list's player state and current index when a list exists. updateListView restores the
     * row and offset.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // With no child view the offset is 0, so the saved row is shown flush with the top.
        int top = view == null ? 0 : view.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // The state is stored by enum name.
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False whenever the service is unbound or there is no local list; isSameAs decides whether
     * the service's list counts as this one.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlayingPlaylist = false;
        if (audioService != null && playlist != null) {
            isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
        }
        return isPlayingPlaylist;
    }

    private boolean isPhoneAvailable() {
        boolean isAvailable = true;
        TelephonyManager telephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        // Only a device that reports PHONE_TYPE_NONE counts as having no phone. A missing
        // TelephonyManager counts as having one.
        if (telephonyManager != null
                && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * Share text is taken in order from the service's now-playing text plus the URL for subtitle
     * items, then the local current item's label, then the listening text with the app's theme
     * name.
     */
    private Intent buildShareIntent() {
        String trackLabel = "";
        // Only a service that has a track supplies text; otherwise a local current index other
        // than -1 is used.
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0) {
                // The placeholder "no track" text is not shared as a title.
                if (!title.equals(getString(R.string.no_track))) {
                    trackLabel = getString(R.string.listening_to, title);
                }
            }
            // The URL is appended even when the title was the placeholder, so the text may then
            // hold only the URL.
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.hasSubtitle()) {
                if (trackLabel.length() > 0) {
                    trackLabel += " ";
                }
                trackLabel += audioItem.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // buildTrackLabel always returns listening text, so this branch never leaves the label
            // empty.
            trackLabel = buildTrackLabel(playlist.getCurrentItem());
        }
        // With nothing else to share, the text names the app title.
        if (trackLabel.length() == 0) {
            trackLabel = getString(
                    R.string.listening_to,
                    ActionBarHelper.themeNameFor(this, themeIndex));
        }
        // A plain-text ACTION_SEND intent; both the share menu provider and the share item use it.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
        return intent;
    }

    /**
     * If the menu is not built yet, the request is remembered, and onCreateOptionsMenu shows the
     * spinner later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Looked up on first use and cached; resetSeekBar, updateSeekBar and the ticker share this
     * view.
     */
    final void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Clears the pending flag too, so a later onCreateOptionsMenu does not restart the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Hands the current list to the manager through its static holder and asks it to write
     * PLAYLIST_FILENAME; the answer is the PLAYLIST_SAVED broadcast.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                        "com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.action.SAVE",
                        null,
                        this,
                        Audio95493_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The holder is filled before startService so the service finds the list when it handles
        // SAVE.
        Audio95493_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Syncs the seek bar, clock, title and play or pause buttons with the service. It runs in
     * onStart, after binds and on each 1000 ms tick while playing, and each tick schedules the
     * next.
     */
    final void updateSeekBar() {
        // The bar is looked up again on every call because onStop sets the field to null.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only while the service is playing this activity's list. Otherwise
            // it stays disabled and the buttons are not touched.
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The bar's maximum is the duration in the same unit the service reports
                    // positions in, so progress and maximum match.
                    seekBar.setMax(audioService.getDuration());
                    // The title comes from the service only while the view reference is null, so a
                    // title already shown is not overwritten on every tick.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getCurrentPosition();
                    // A position of -1 means the service has none, and the bar and clock show 0
                    // and 0:00.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    // Example: a duration of 185000 is formatted by TimeFormatter for the
                    // total-time label, while -1 shows 0:00.
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTimeText(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // The updater is posted again every 1000 ms only while playing. A paused
                        // track is never polled.
                        seekBar.removeCallbacks(seekUpdater);
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A fresh listener is set on every update, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener5(this));

                // Buttons are updated only in this branch, when the service plays this list.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // The play and pause buttons keep whatever state they had.
                seekBar.setEnabled(false);
            }
        }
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

    @Override
    public void onClick(View src) {
        // implement the click callback (for play, pause, stop, prev, next, and indicator buttons)
        if (src != null) {
            switch (src.getId()) {
                case R.id.play:
                    // Play sends the local current index, or 0 with no list, and player type 0;
                    // nothing happens while unbound.
                    if (audioService != null) {
                        // tell the service to use the current playlist
                        audioService.setPlaylist(this.playlist);
                        // The service is pointed at this list and reset before the play intent, as
                        // in playTrack.
                        audioService.reset();
                        Intent intent = new Intent(audioService.getPlayAction(),
                                null,
                                this,
                                audioService.getClass());
                        intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX",
                                playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                        startService(intent);
                    }
                    break;
                case R.id.pause:
                    // Pause and stop are sent whether or not the service is playing this list.
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.prev:
                    // When the service plays this list, the service moves to the previous track.
                    // Otherwise only the local index moves and the rows are redrawn, with no
                    // playback started.
                    if (isPlayingPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.moveToPrevious();
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if (isPlayingPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            // MANUAL is passed as the reason for advancing.
                            playlist.advance(TrackChangeReason.MANUAL);
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    // Anything but SEQUENTIAL counts as on, so a click from any other order turns
                    // shuffle off.
                    if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                        setShuffleMode(PlayOrder.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(PlayOrder.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat_box:
                    // Each click moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS to
                    // OFF, showing the matching toast.
                    RepeatMode repeatMode = getRepeatMode();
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
                    break;
            }
        }
    }

    /**
     * Dispatches context actions by group id: 1 to 3 set sounds, 4 shares, 6 shows info, 11 and 12
     * download with and without autoplay, 13 cancels a download, 14 and 15 play, 16 to 18 pause,
     * stop or rewind the current track, and 19 deletes a cached file. Unknown groups go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // respond to context item callbacks according to the selected item group
        boolean handled = false;
        final int itemIndex = item.getItemId();
        // An item id of -1 has no list position and goes to the superclass.
        if (itemIndex != -1) {
            boolean trackAdded = false;
            // Context item ids carry the visible list position, so listOffset is added here just
            // as it was when the menu was built. For example, offset 0 and position 3 give
            // playlist index 3.
            final int index = listOffset + itemIndex;
            // Group ids must match those used in onCreateContextMenu.
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    // Handled is true even when the option is disabled, so the superclass is not
                    // asked.
                    handled = true;
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(index,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            // The item is looked up directly; an invalid index is handled by
                            // getItem and gives the error toast when it yields null.
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String trackLabel = buildTrackLabel(audioItem);
                                // buildTrackLabel always returns listening text, so this fallback
                                // applies only if that format yields an empty string.
                                if (trackLabel.length() == 0) {
                                    trackLabel = getString(
                                            R.string.listening_to,
                                            ActionBarHelper.themeNameFor(this, themeIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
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
                case 6:
                    if (playlist != null) {
                        // showDialog triggers onPrepareDialog, which starts the fetch for
                        // pendingTrack.
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getSource().isLive();
                            // the track info is fetched when the progress dialog is prepared
                            pendingTrack = audioItem;
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    handled = true;
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Downloads are offered only for downloadable, non-live items; others are
                        // ignored silently.
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getSource().isLive()) {
                            if (cacheService != null) {
                                // When the cache service is bound the download is started
                                // directly. Otherwise the same request goes out as an intent,
                                // which also starts the service.
                                cacheService.download(audioItem.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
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
                                // The same download request without autoplay, bound or by intent.
                                cacheService.download(audioItem.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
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
                case 13:
                    // Cancelling needs a bound cache service; there is no intent fallback here.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    handled = true;
                    break;
                case 14:
                    // Groups 14 and 15 both start the chosen track.
                    playTrack(index);
                    handled = true;
                    break;
                case 15:
                    playTrack(index);
                    handled = true;
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        // The action applies only when the service plays this list and the chosen
                        // row is its current track; otherwise nothing happens.
                        boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (isCurrentTrack) {
                            // pause playback immediately
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(),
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
                        boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (isCurrentTrack) {
                            // stop playback immediately
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (isCurrentTrack) {
                            // After reset the track is sought to 0 and the cached position
                            // cleared, so it restarts from the beginning.
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            // seek to the start, which resets the track time
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUrlAt(index), 0);
                            }
                            trackAdded = true;
                        } else {
                            // reset track time
                            if (cacheService != null) {
                                // For a track that is not playing, only the cached position is
                                // cleared, and only when the cache service is bound.
                                cacheService.setPosition(playlist.getUrlAt(index), 0);
                                trackAdded = true;
                            }
                        }
                        if (trackAdded) {
                            // The rows are redrawn so a stored position shown by the adapter
                            // updates.
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                // Deletes the cached file directly when bound, otherwise through a
                                // DELETE intent to the cache service.
                                cacheService.deleteItem(audioItem.getUrl());
                            } else {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the view, restores saved state, then gets the playlist either from resources or by
     * asking the manager to load it. Display rotation is read last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must run first, because every findViewById below depends on the layout.
        setContentView(R.layout.audio_list);

        // The stub is replaced by the controls layout; NO_ID keeps the ids of the inflated views,
        // which later lookups depend on.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                // set text color for track title view
                TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // If the color cannot be parsed, the layout's own color is kept.
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // leave text color as is
                    }
                }
            }
        }
        // Click handling for all controls goes through onClick, dispatched by view id.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View view = null;
        view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        // set theme
        if (themeIndex == -1) {
            // Resolved once; a value kept from earlier is not recomputed.
            themeIndex = ActionBarHelper.themeIndexFor(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // shouldUseHomeAsUp decides whether the home button acts as up for the "list" key.
            ActionBarHelper.configureActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeIndex);
        }

        ListView lv = getListView();
        // Long presses on rows open onCreateContextMenu.
        registerForContextMenu(lv);

        // The background is loaded through ImageLoader and released in onDestroy.
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio95493_background_image);
        }
        // restore track info state
        if (savedInstanceState != null) {
            trackInfoDialogShown = savedInstanceState.getBoolean("ShowingTrackInfo");
            // "LastBad7Html" must match the key written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String logMessage = "got mLastBad7Html: " + lastBadHtml;
            pendingTrack = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            // Missing in the bundle when the info dialog was not shown at save time, so 0 is the
            // default.
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Restoring this lets onCreateOptionsMenu restart a spinner that was running before
            // recreation.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // First launch means no saved state, so a rotation or restore never counts. updateListView
        // uses this to decide whether to auto-play track 0.
        needsInitialSync = savedInstanceState == null;
        // When the manager already holds a playlist, the list is not rebuilt here. The saved
        // expandable flag is kept across restores, and it is recomputed only on a fresh start.
        if (!Audio95493_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio95493_track_types,
                    R.array.Audio95493_track_files);
            if (playlistExpandable) {
                // let the playlist manager service load the playlist
                needRefreshAction = true;
                // 86400000 ms is 24 hours, the maximum age passed to the playlist manager. While
                // track info is showing or being fetched, 0 is passed instead.
                long fetchTime = 86400000;
                requestPlaylistLoad(trackInfoDialogShown || pendingTrack != null
                        ? 0 : fetchTime);
            } else {
                // get files from local resources
                playlist = new PlaylistExpander(this)
                        .withKey("Audio95493/playlist_527128_499528_95493")
                        .fromResources(this,
                                R.array.Audio95493_track_files,
                                R.array.Audio95493_track_titles,
                                R.array.Audio95493_track_descriptions,
                                R.array.Audio95493_track_types)
                        .withSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .withClassName(getClass().getName())
                        .build();
                // The list is built synchronously from resources, so the adapter and first-launch
                // play can happen right away.
                updateListView(lv);
            }
        } else {
            // While the manager is busy, the saved expandable flag is kept on restore and
            // recomputed only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio95493_track_types,
                        R.array.Audio95493_track_files);
                // The refresh item follows the expandable flag, as in the branch above.
                needRefreshAction = playlistExpandable;
            }
            // An expansion already running gets its spinner again after recreation.
            if (Audio95493_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // contentLayout is passed to the tracker along with the activity.
        ActivityTracker.onActivityCreated(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper.applyTheme(this);
        // get initial display state
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the per-row menu for rows inside the playlist. Item ids carry the list position so
     * onContextItemSelected can rebuild the same index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // check to see whether it is in the playlist range
        AdapterView.AdapterContextMenuInfo selectedItem
                = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The menu item ids below use selectedItem.position, not index. onContextItemSelected adds
        // listOffset again.
        final int index = selectedItem.position + listOffset;
        // Without a playlist, or for a position outside it, only the superclass entries appear.
        boolean accessible = playlist != null && playlist.isValidIndex(index);
        // An out-of-range row, for example a header, gets a menu with no actions of this activity.
        if (accessible) {
            // set up the menu header to show track info
            AudioItem audioItem = playlist.getItem(index);
            // A null item still gets the sound and share entries but no info entry, and a generic
            // header.
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // add track info
                menu.add(6, selectedItem.position, 0,
                        R.string.audio_context_menu_track_info);

            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is offered only on devices with a phone radio. setRingtone checks
            // the same condition again.
            if (ringtoneEnabled && isPhoneAvailable()) {
                // add item for ringtone
                menu.add(1, selectedItem.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                // add item for notification
                menu.add(2, selectedItem.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                // add item for alarm
                menu.add(3, selectedItem.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                // add item for share
                menu.add(4, selectedItem.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs are created once per id and kept; onPrepareDialog fills them each time they
     * are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case ABOUT_DIALOG:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach the
                // fields and the scroll view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this))
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                    .setOnCancelListener(new DialogCancelListener(this))
                    .create();
                break;
            case GETTING_TRACK_INFO_DIALOG:
                // An indeterminate spinner; cancelling it goes to CancelTaskListener with this
                // activity.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Builds the share and default menus. The share intent is fixed when the menu is created and
     * is not updated in this method when the track later changes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null) {
                    // Share history is kept in share_history.xml through the provider.
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent intent = buildShareIntent();
                    provider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default menu is inflated after the list menu, so its items follow.
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh action exists only for expandable playlists. A spinner requested before the
        // menu existed is started now.
        if (needRefreshAction) {
            // refreshItem is kept so the progress methods can swap its action view.
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            // Clearing refreshItem makes showRefreshProgress record a pending request instead of
            // touching a removed item.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Notifies the tracker, cancels any running info task, clears the service reference and
     * releases the background image.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);

        super.onDestroy();

        AudioService audioService2 = audioService;
        // cancel(true) may interrupt the task's thread.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;
        audioService = null;
        // Both the image and the background drawable are cleared before the view reference is
        // dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Maps the tapped row to a playlist index with listOffset and plays it.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        // A negative index is ignored, but the click still reaches the superclass.
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles stop, refresh, share, shuffle, repeat and go-to-current. Unhandled items, including
     * the shuffle items, also go to ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Stop is reported handled even while unbound.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved first so updateListView can restore it after the
                // expanded list arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                // Shuffle items leave handled false, so ActionBarHelper and possibly the
                // superclass still see them.
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items act only with a local list; otherwise they fall through to
                // ActionBarHelper.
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
                // Shows the no-current-track toast and reports the item handled.
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        // Items already handled, or handled by ActionBarHelper, return true. Otherwise the
        // superclass decides.
        return !handled && !ActionBarHelper.handleOptionsItem(this, item)
                ? super.onOptionsItemSelected(item)
                        : true;
    }

    /**
     * Saves the list position every time the activity leaves the foreground, so updateListView can
     * restore it.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();

        saveListPosition();
        // Any retain request made before this pause no longer applies.
        retainingConfig = false;
    }

    /**
     * Fills the info dialog from the saved fields, or for the progress dialog starts the fetch
     * matching the pending item's kind. Every result is routed through callbacks to showTrackInfo
     * or to posted runnables.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // When the flag is false the dialog keeps whatever it showed last.
            if (trackInfoDialogShown && trackInfoView != null) {
                // Set Track Title
                TextView text;
                // Title always shows, falling back to the no-title string.
                text = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text.setText(trackInfoTitle);
                    } else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Set Track Artist
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View divider = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream status and description rows follow the same rule:
                // all three views visible when the text is non-empty, all gone otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                // Set Track Album
                heading = trackInfoView.findViewById(R.id.album_heading);
                divider = trackInfoView.findViewById(R.id.album_line);
                text = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                // Set Track Year
                heading = trackInfoView.findViewById(R.id.year_heading);
                divider = trackInfoView.findViewById(R.id.year_line);
                text = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                // Set Shoutcast status, listeners and bitrate
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                divider = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                // Set Track Description
                heading = trackInfoView.findViewById(R.id.description_heading);
                divider = trackInfoView.findViewById(R.id.description_line);
                text = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // restore the scroll position after the views are populated
                        ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            // Posted so the scroll happens after the new text is laid out;
                            // DelayedScrollRunnable gets the activity and the scroll view.
                            scroll.post(new DelayedScrollRunnable(this, scroll));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GETTING_TRACK_INFO_DIALOG) {
            // Live items use MetadataFetchTask on the URL, assets use AssetInfoTask on an opened
            // descriptor, and anything else uses StreamInfoTask on the URL.
            if (pendingTrack != null) {
                AudioItem audioItem = pendingTrack;
                // Live streams report through AudioLoadCallback, other items through
                // TrackInfoCallback2.
                if (audioItem.getSource().isLive()) {
                    String url = audioItem.getUrl();
                    // A stream URL equal to lastBadHtml is not fetched again, and empty metadata is
                    // shown instead.
                    if (isNewTrack(url)) {
                        pendingTrack = audioItem;
                        // The callback takes the activity and the item so the result can be
                        // matched to the item.
                        AudioLoadCallback errorListener = new AudioLoadCallback(
                                this,
                                audioItem);
                        MetadataFetchTask metadataTask = new MetadataFetchTask(errorListener);
                        // The task is recorded before execute so onDestroy can cancel it.
                        trackInfoTask = metadataTask;
                        metadataTask.execute(new String[] {url});
                    } else {
                        showTrackInfo(audioItem, StreamMetadata.empty());
                    }
                } else {
                    // pendingTrack stays set until the callback reaches showTrackInfo, which
                    // clears it.
                    pendingTrack = audioItem;
                    TrackInfoCallback2 callback = new TrackInfoCallback2(
                            this,
                            audioItem);
                    // Asset items are opened from the APK through the asset manager rather than by
                    // URL.
                    if (audioItem.isAsset()) {
                        String assetPath = null;
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            assetPath = audioItem.getUrl();
                            String assetFolder = playlist != null ? playlist.getFolder() : null;
                            // A non-empty playlist folder is prefixed to the asset path. For
                            // example, folder "a" and URI "b.mp3" give "a/b.mp3".
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                assetPath = assetFolder + "/" + assetPath;
                            }
                            // openFd throws an IOException when the asset cannot be opened, which
                            // the catch below handles.
                            assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Clearing both fields lets a new info request start;
                            // TrackInfoRunnable2 then runs with the item on the handler's thread.
                            trackInfoTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new TrackInfoRunnable2(this, audioItem));
                            }
                        }
                    } else {
                        // Non-asset items pass the URL string to the task, as live streams do.
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[] {audioItem.getUrl()});
                    }
                }
            } else {
                // The progress dialog was shown with no pending track, for example after a
                // restore, so an error toast is posted instead.
                if (handler != null) {
                    handler.post(new UnableToGetInfoRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the entries in the shuffle and repeat submenus that match the stored modes each time
     * the menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // check the current modes in the submenus
        MenuItem menuItem = null;
        SubMenu menu2 = null;
        int menuItemId = -1;
        menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            menu2 = menuItem.getSubMenu();
            if (menu2 != null) {
                // Any order other than SEQUENTIAL checks the shuffle-on item.
                switch (getShuffleMode()) {
                    case SEQUENTIAL:
                        menuItemId = R.id.shuffle_mode_off;
                        break;
                    default:
                        menuItemId = R.id.shuffle_mode_on;
                        break;
                }
                MenuItem item = menu2.findItem(menuItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            menu2 = menuItem.getSubMenu();
            if (menu2 != null) {
                // Unknown repeat values check the off item.
                switch (getRepeatMode()) {
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem item = menu2.findItem(menuItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        // The superclass decides whether the menu is shown.
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable lists, brings the list up to date on return from the background, following
     * the manager's status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            // expand or reload the playlist depending on the playlist manager's state
            ActivityTracker.onActivityRestarted();
            // EXPANDED re-expands the playlist, and SAVED reloads it with a 24-hour maximum age.
            // Any other status does nothing.
            PlaylistStatus playlistStatus = Audio95493_PlaylistManager.getStatus(this);
            // The status is read from the manager, which keeps it between runs.
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000);
            }
        }
    }

    /**
     * Keeps the list state for onResume; the view may not hold its data yet at this point.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key must match "listState" in onSaveInstanceState.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Applies saved list state once, after the adapter may have been set, then clears it so a
     * later resume does not reapply it.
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

    /**
     * Returns the superclass value unchanged; the only effect here is the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // retainingConfig is true only between this call and the next onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back: list state, track info fields, the pending item, the
     * last bad URL, progress flags and the status text.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The list state is saved here and applied once in onResume, then cleared.
        listState = getListView().onSaveInstanceState();
        // The list state is kept in the field too, so onResume applies it even when
        // onRestoreInstanceState does not run.
        savedInstanceState.putParcelable("listState", listState);
        // keep the track info state
        if (pendingTrack != null) {
            // Left out when null, so onCreate reads null back.
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        // Saved under "LastBad7Html", the key onCreate reads.
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", trackInfoDialogShown);
        if (trackInfoDialogShown) {
            if (trackInfoView != null) {
                View v = trackInfoView.findViewById(R.id.scrollview);
                if (v != null) {
                    // The scroll offset is saved only while the dialog is shown and its view
                    // exists. Otherwise the previous value is left out.
                    trackInfoScrollY = v.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        // Saved so a spinner request made before the menu existed survives recreation.
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // Track Status
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the service, registers the three receivers and syncs the controls. onStop undoes each
     * step, so the two must stay paired.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // The action bar theme is applied again on each start from the resolved themeIndex.
        ActivityTracker.onActivityStarted(this);
        ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeIndex);
        // Re-read here so a change made elsewhere takes effect on return.
        streamType = PodcastPreferences.getPlayerType(this);
        // bindRequested stops a second bindService while a bind from here or from playTrack is
        // still pending.
        if (!isServiceBound && !bindRequested) {
            // start and bind to the audio service
            bindRequested = true;
            // The START action with player type 0 is what the service receives when this bind
            // creates it.
            Intent startServiceIntent = new Intent("com.CyleRia.OumKalthoum.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            startServiceIntent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if needed; the connection object then supplies
            // the service reference.
            bindService(startServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // The service's state, now-playing text, position, track and error broadcasts keep the
        // controls current.
        if (audioServiceReceiver == null) {
            // register for broadcast messages so the UI shows correct status
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            // DEFAULT category is added to each filter alongside its actions.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio95493$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        // Receives the outcome of requests sent by setRingtone.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio95493$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        // Receives load, save, expand and error results for requests sent by requestPlaylistLoad,
        // expandPlaylist and savePlaylist.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95493.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio95493$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // With the service not yet connected this disables the bar; the connection later makes the
        // controls current.
        updateSeekBar();
    }

    /**
     * Saves an expandable list, cancels any fetch task, unbinds the service and unregisters the
     * receivers registered in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable list is saved to PLAYLIST_FILENAME on stop unless the manager reports it
        // is already saved.
        if (playlistExpandable) {
            // Skipped while the manager is already saving or expanding.
            if (!Audio95493_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        // A running task is cancelled with interruption allowed.
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }

        // unbind from the service
        if (isServiceBound) {
            // Unbinding only when bound; both flags are reset so the next onStart binds again.
            unbindService(serviceConnection);
            isServiceBound = false;
            bindRequested = false;
        }
        // Each receiver is unregistered once and nulled so onStart registers a new one.
        if (audioServiceReceiver != null) {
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
        // The cached views are dropped so the next update looks them up again and takes the title
        // from the service.
        trackTitleView = null;
        seekBar = null;
        // Also clears any pending spinner request.
        hideRefreshProgress();

        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService2 = audioService;
    }

    // fills the track info fields from the item and, for streams, its metadata
    void populateTrackInfoFields(AudioItem audioItem, StreamMetadata metadata) {
        // Empty metadata is detected by identity with StreamMetadata.empty(), so only that shared
        // instance counts as empty. Any other metadata object adds the status block.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // The platform line separator joins the lines of the title and of the status block.
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // With a song title the dialog title becomes the item title, a blank line, then
                // the song title. For example, "Radio", newline, newline, "Song".
                trackInfoTitle = audioItem.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = audioItem.getTitle();
            }
            // A non-zero status shows as online and zero shows as offline. Listener counts and
            // bitrate follow, one per line.
            String status = metadata.getStreamStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline);
            // Each of these lines comes from a format string filled with metadata counts, ending
            // with the bitrate.
            status += newline
                    + getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(),
                            metadata.getUniqueListeners());
            status += newline
                    + getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
            status += newline
                    + getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
            status += newline
                    + getString(R.string.metadata_bitrate, metadata.getBitrate());
            trackInfoShoutcast = status;
        } else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so the dialog hides those rows for info
        // built this way.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // The description always comes from the item itself, even for streams.
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * The cache service maps the URI to a file path, and the file must exist on disk.
     */
    boolean isCached(String uri) {
        // True only with a bound cache service, a non-empty URI, and an existing cached file.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    // hands a newly loaded playlist to the service, keeping the current track if it is the same list
    void updateServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new list.
        if (audioService != null && newPlaylist != null) {
            // With no list in the service, the new list is handed over without copying any index
            // or state.
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds a list equal to this activity's, the index
                // matching below is skipped.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // A service playing a list from a different source is left untouched, with no
                    // hand-over and no reset.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Example: the service index is 2 and its item 2 is the item playing, so 2 is
                    // kept. If item 2 is a different track but the playing item sits at 5 in the
                    // new list, indexOf gives 5.
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's stored index is trusted only if it still points at the item
                    // the service is playing. Otherwise the item is looked up in the new list,
                    // first as an object and then by URI. If neither lookup finds it, the index
                    // stays -1.
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Object lookup first, then URL lookup, so an item rebuilt with the
                            // same URL is still found.
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one past the end of the new list, leaves the new list's
                    // current index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        // The new list's current index then points at the track the service is
                        // playing.
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied even when the service's list equals this activity's
                // list, so the new list always reflects what the service is doing.
                newPlaylist.setState(audioService.getPlayerState());
            }
            // The playlist is handed over and then reset() is called, in that order, whenever a
            // service and a new list both exist.
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    /**
     * The ticker is stopped only together with making the clock visible; with no clock view
     * neither happens.
     */
    void stopBlinking() {
        // The ticker is stopped and the clock is left visible, and only when the clock view
        // exists.
        if (progressUpdater != null && currentTimeView != null) {
            // stop and start are paired on the same ticker.
            progressUpdater.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the bar and the clock back to zero, looking the bar up only when not cached.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        // The clock is reset even when the seek bar cannot be found.
        setCurrentTimeText("0:00");
    }

    /**
     * Starts the ticker when one exists; no view is checked here.
     */
    void startBlinking() {
        if (progressUpdater != null) {
            progressUpdater.start();
        }
    }

    /**
     * Refreshes both indicators from the stored modes, which fall back to the list or service as
     * described in the getters.
     */
    void updateIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }
}
