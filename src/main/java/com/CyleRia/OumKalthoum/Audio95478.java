/*
 * Shows one fixed audio playlist as a list with player controls. It drives a separately bound
 * AudioService by sending start intents that carry play, pause, stop, next and previous actions.
 * The playlist is either built from resource arrays at once or, when expandable, loaded and
 * expanded by Audio95478_PlaylistManager, whose broadcasts come in through receivers registered in
 * onStart. onStart binds the service and registers the receivers, and onStop saves the playlist,
 * unbinds and unregisters. Track info moves from progress dialog 3 through a background task and a
 * handler post, and ends in dialog 2.
 */
package com.CyleRia.OumKalthoum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * The activity is its own click listener, so play, pause, prev, next and both mode indicator boxes
 * all go through the single onClick switch.
 */
public class Audio95478 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Group ids tag context menu entries: onContextItemSelected switches on the group, and the
     * item id carries the row position. onCreateContextMenu adds only groups 1, 2, 3, 4 and 6; the
     * other groups are handled but not added here.
     */
    private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
    private static final int CONTEXT_MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_GROUP_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE = 4;
    private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_GROUP_STREAM_CACHE_AND_PLAY = 11;
    private static final int CONTEXT_MENU_GROUP_STREAM_CACHE = 12;
    private static final int CONTEXT_MENU_GROUP_STREAM_UNCACHE = 13;
    private static final int CONTEXT_MENU_GROUP_PLAY = 14;
    private static final int CONTEXT_MENU_GROUP_START_PLAYING_AT_POSITION = 15;
    private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
    private static final int CONTEXT_MENU_GROUP_STOP = 17;
    private static final int CONTEXT_MENU_GROUP_RESET_LOOP = 18;
    private static final int CONTEXT_MENU_GROUP_REMOVE_FROM_CACHE = 19;

    /**
     * Dialog ids used by onCreateDialog and onPrepareDialog: 2 shows the collected track fields,
     * and 3 is the indeterminate progress shown while they are fetched. Id 0 is the about dialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * Static, so every instance shares it; it is only used to decide whether the action bar shows
     * home as up for the "list" screen.
     */
    private static HomeAsUpHelper contentHelper = new HomeAsUpHelper();

    private static boolean autoPlayEnabled = true;

    /**
     * 86,400,000 ms. It is the age limit loadPlaylist passes for a saved playlist on a normal
     * create and on restart.
     */
    private static final long ONE_DAY = 1000 * 60 * 60 * 24;

    /**
     * Looked up on first use and cached. updatePlayPauseButtons keeps exactly one of play and
     * pause visible.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Package-visible and nulled in onStop. updateSeekBar looks it up again on every call, while
     * resetProgress looks it up only when it is null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * The last title passed to setTrackTitle, saved as StatusText, so the title survives
     * recreation even before the service reports one.
     */
    String statusText;
    private ImageView backgroundImage;
    
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
     * playlists and restored from the bundle after recreation.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a refresh progress request made before refreshMenuItem existed. Showing or hiding
     * the progress clears it.
     */
    private boolean progressWhenActionReady;
    private MenuItem refreshMenuItem;
    /**
     * Each receiver is non-null exactly while it is registered: onStart creates and registers it,
     * and onStop unregisters it and sets it back to null.
     */
    private Audio95478$SetRingtoneReceiver ringtoneReceiver;
    private Audio95478$AudioServiceReceiver audioServiceReceiver;
    private Audio95478$PlaylistManagerReceiver playlistManagerReceiver;
    private AsyncTask metadataTask;

    // Member variables for getting and showing additional track info
    AudioItem pendingItem;
    /**
     * The track info task in flight. onPrepareDialog sets it, onDestroy cancels it, and
     * postTrackInfo or a failed asset open clears it.
     */
    TrackInfoTask loadTask;
    /**
     * The URL that last failed a metadata fetch; hasNewHtml compares against it so the same stream
     * is not fetched again. It is volatile, so a write made on any thread is visible here, and it
     * is saved under the key LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * True while dialog 2 is meant to show track info. It gates filling the dialog in
     * onPrepareDialog and capturing the scroll offset in onSaveInstanceState.
     */
    boolean showingTrackInfo;
    /**
     * These fields hold the text for dialog 2. They are filled by setTrackInfo or by the task
     * callbacks and written to and read back from the saved bundle, so the dialog can be rebuilt
     * with the same content after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of dialog 2's ScrollView. It is captured in onSaveInstanceState and applied
     * again by a runnable posted in onPrepareDialog.
     */
    int trackInfoScrollY;
    private View trackInfoView;

    /**
     * -1 means unset, and onCreate fills it from ActionBarHelper.themeIndexFor. After that it is
     * passed as the theme index for the action bar and for the fallback share text.
     */
    int pendingRingtoneType = -1;
    /**
     * Feature switches, all true in this class. Each one gates both adding its context or options
     * menu entry and acting on the choice.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    // Playlist-related member variables
    Playlist playlist;
    /**
     * ListView state taken in onRestoreInstanceState, applied once in onResume and then cleared,
     * so it is not applied twice.
     */
    private Parcelable listState;
    /**
     * Added to adapter positions to turn them into playlist indexes. Being private and never
     * assigned, it is always 0, so positions and indexes are equal.
     */
    private int listOffset;

    // Member variables for audio playback
    AudioService audioService;
    AsyncTask playbackTask;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast reused by showToast, so a new message replaces the text of the toast already
     * on screen instead of queuing another one.
     */
    private Toast toast = null;
    /**
     * Set by the connection callbacks and cleared in onStop. Together with serviceBindRequested it
     * keeps onStart and playTrack from binding twice in one start cycle.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;        
    boolean needsInitialSync;
    /**
     * Null until the cache service binds. While it is null, the cache actions in the context menu
     * fall back to start intents, except cancelling a download, which needs the bound service.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    boolean pendingAutoPlay = false;

    // Member variables for recurring updates
    private final Handler handler = new Handler();

    // Member variables for tracking device orientation
    private int displayRotation = -1;

    // Member variables for activity state maintenance
    private boolean retainingConfig;
    
    // Playlist state
    private boolean playlistExpandable;

    /**
     * The same connection binds from onStart and from playTrack, and onStop unbinds it.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

    /**
     * Started by startBlinking and stopped by stopBlinking, which also makes the time view visible
     * again.
     */
    ProgressTicker2 progressController = new ProgressTicker2(new BlinkIndicatorRunnable(this));
    Runnable progressUpdater = new ProgressUpdateRunnable(this);

    /**
     * statusText is stored before the view lookup, so the title is kept for saving even when the
     * layout has no track_title view.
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
     * Looks up the seek bar on every call. For this activity's playlist it sets the maximum to the
     * duration, shows the position, total time and title, attaches a seek listener and updates the
     * play and pause buttons. onStart calls it, and so does playTrack once the service is already
     * bound.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null) {
                // The seek bar is enabled only for this activity's playlist; for any other
                // playlist it is disabled and no listener or buttons are updated.
                if (isPlayingPlaylist()) {
                    seekBar.setEnabled(true);
                } else {
                    seekBar.setEnabled(false);
                    return;
                }
                if (audioService.hasTrack()) {
                    // The maximum is set before the progress, so a position beyond the old maximum
                    // is not clamped to it.
                    int max = audioService.getDuration();
                    seekBar.setMax(max);

                    // The title is refreshed from the service only when the cached view has been
                    // cleared, as playTrack and onStop do.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int pos = audioService.getCurrentPosition();
                    // A position or duration of -1 means the service cannot report it yet, so the
                    // display falls back to "0:00".
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    pos = audioService.getDuration();
                    if (pos != -1) {
                        setTotalTime(TimeFormatter.format(pos));
                    } else {
                        setTotalTime("0:00");
                    }

                    // Re-posts the updater once a second while playing; each run of updateSeekBar
                    // schedules the next tick.
                    if (audioService.isPlaying()) {
                        // Keep the seek bar updated
                        seekBar.removeCallbacks(progressUpdater);
                        // Removing the callback first leaves at most one pending tick, even when
                        // updateSeekBar runs again before the last tick fires.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // With no track only the progress is zeroed; the listener and the buttons
                    // below are still updated.
                    seekBar.setProgress(0);
                }

                // A new listener is attached on every call and replaces the previous one, because
                // a SeekBar holds a single change listener.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Without a bound service the bar is only disabled; the buttons keep their last
                // state.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The time_current view is looked up once and cached. Unlike the seek bar and title views,
     * onStop does not clear it.
     */
    final void setCurrentTime(String s) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    /**
     * Looked up once and then cached, like the current time view.
     */
    private void setTotalTime(String s) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(s);
        }
    }

    /**
     * Puts the display back to 0:00 without calling the service. The seek bar is looked up only if
     * it is not cached.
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

    void startBlinking() {
        if (progressController != null) {
            progressController.start();
        }
    }

    /**
     * After the controller stops, the time view is forced visible, because blinking may have left
     * it invisible. If the time view has not been looked up yet, nothing happens, not even the
     * stop.
     */
    void stopBlinking() {
        if (progressController != null && currentTimeView != null) {
            progressController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removing the action view brings back the normal refresh icon. The pending flag is also
     * cleared, so a later onCreateOptionsMenu does not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressWhenActionReady = false;
    }

    /**
     * Checks run in this order: storage, playlist, item, live source, then telephony for
     * ringtones. The first check that fails shows a toast, and SetRingtoneService is started with
     * the item, the playlist folder and the type only when all of them pass.
     */
    private void setRingtoneFromItem(int position, int type) {
        // Setting any ringtone type requires mounted external storage; live streams and, on
        // devices without telephony, ringtones specifically are refused with a message.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;

            if (playlist != null) {
                // An out-of-range position leaves item null, which leads to the could-not-get-item
                // message.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    if (item.getSource().isLive()) {
                        Toast.makeText(Audio95478.this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG)
                                .show();
                    } else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        // Only TYPE_RINGTONE is refused on devices without telephony; notification
                        // and alarm sounds still go ahead.
                        Toast.makeText(Audio95478.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // ringtoneReceiver, registered in onStart, listens for the RINGTONE_SET
                        // and ERROR actions that belong to this service.
                        Intent intent = new Intent(Audio95478.this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(Audio95478.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audio95478.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Audio95478.this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON file, accepting it only if it is no
     * older than maxAgeMillis. onCreate passes 0 while track info is pending and ONE_DAY
     * otherwise. playlistManagerReceiver listens for the loaded, not-loaded and error broadcasts.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
                "com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.action.LOAD", null, this,
                Audio95478_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                "Audio95478_playlist.json");
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Builds a new playlist under the shared key with the stored shuffle and repeat modes, hands
     * it to the manager as the current one, and then starts EXPAND with the four resource arrays
     * and saving enabled. The refresh spinner is shown once the request has been sent.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Audio95478_PlaylistManager.class);
        // getShuffleMode and getRepeatMode read the stored preferences first, so the rebuilt
        // playlist keeps the user's modes.
        Playlist p = new PlaylistExpander(Audio95478.this)
                .withKey("Audio95478/playlist_527128_499528_95478").withSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).withClassName(getClass().getName())
                .build();

        // If the playlist cannot be built, a message is shown and the list is rebuilt from the
        // current playlist.
        if (p != null) {
            // The playlist is handed over statically before startService, so it is already in
            // place when the EXPAND intent is delivered.
            Audio95478_PlaylistManager.setCurrentPlaylist(p);
            intent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio95478_track_files);
            intent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio95478_track_titles);
            intent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio95478_track_descriptions);
            intent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio95478_track_types);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                    "Audio95478_playlist.json");
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        } else {
            Toast.makeText(Audio95478.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toast text. Any other value throws
     * IllegalArgumentException, but the only caller, setRingtoneFromItem, receives just the three
     * handled types.
     */
    private String ringtoneTypeName(int type) {
        String typeName = null;
        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * On the first call it creates the adapter; after that it only swaps the adapter's playlist.
     * It then restores the saved scroll row and pixel offset. The first call that has both a
     * playlist and a bound service may also start track 0.
     */
    void updateList(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio95478));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Missing keys default to row 0 at offset 0, the top of the list.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // On first creation, sync up with the state of the audio service
            if (needsInitialSync && playlist != null && audioService != null) {
                // Auto-play happens when the service is stopped, or when it is paused on a
                // different playlist; a paused track from this playlist is left alone.
                boolean playingPlaylist = playlist.isSameAs(audioService.getPlaylist());

                // For example, a service paused on another playlist gives isPaused true and
                // playingPlaylist false, so track 0 starts. A service paused on this same playlist
                // gives false, and nothing is played.
                if (audioService.isIdle() || (audioService.isPaused() && !playingPlaylist)) {
                    // Automatically play the first track
                    playTrack(0);
                }

                // Cleared after the first successful sync, so later list refreshes never restart
                // playback.
                needsInitialSync = false;
            }
        }
    }

    /**
     * Marks position as current in the playlist, gives the whole playlist to the service and
     * starts it with a play intent carrying TRACK_INDEX. The track is read through getListAdapter,
     * so an adapter must already be set. Without a service, nothing is started.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            // The index is set even when no track is found or no service is bound.
            playlist.setCurrentIndex(position);
        }

        AudioItem track = (AudioItem) getListAdapter().getItem(position);

        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);

                audioService.reset();

                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, Audio95478.this,
                        audioService.getClass());

                intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", position);

                startService(intent);

                // Reset the track title view so that it is looked up again
                trackTitleView = null;

                // The start intent is also used to bind, so a first play both starts and binds the
                // service; once bound, only the UI is refreshed.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    // BIND_AUTO_CREATE creates the service if needed; onStop later unbinds through
                    // the same connection.
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // Update the UI
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Swaps a newly loaded playlist into the service while keeping the track being played. With no
     * service or no new playlist, nothing changes.
     */
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();

            if (currentPlaylist != null) {

                // When the service already holds a playlist that differs from ours but is the same
                // logical playlist, its current track is carried over into the new playlist
                // object; an unrelated playlist returns early and is not replaced.
                if (!currentPlaylist.isEqualTo(playlist)) {
                    if (!currentPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    // The old index is used as it is when it still points at the track the service
                    // is playing. Only when it is -1 or no longer matches is the track looked up
                    // in newPlaylist. For example, an index of -1 with the service playing item X,
                    // found at 5 in newPlaylist, gives 5.
                    int index = currentPlaylist.getCurrentIndex();

                    // Find the track the service is playing in the new playlist
                    if (index == -1 || !AudioItem.isSameTrack(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();

                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                // Falls back to matching by URL when the item itself is not found.
                                index = newPlaylist.indexOf(item.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1 (track not found) is not applied, so the new playlist keeps
                    // its own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The player state is copied even when the playlists are equal, so the new
                // playlist reports the service's actual state.
                newPlaylist.setState(audioService.getPlayerState());
            }

            // Reached for equal playlists, carried-over positions and an empty service playlist
            // alike; only an unrelated playlist returned earlier.
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    /**
     * Reads REPEAT_MODE from the shared AudioActivity preferences. A missing key gives OFF.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            // valueOf throws IllegalArgumentException on an unknown stored name, and never returns
            // null, so the fallbacks below run only when getSharedPreferences returns null.
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Reads PLAYLIST_MODE from the same preferences as the repeat mode. A missing key gives
     * SEQUENTIAL.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder shuffleMode = null;

        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 
                MODE_PRIVATE);

        if (prefs != null) {
            String audioModeName = prefs.getString("PLAYLIST_MODE", 
                    PlayOrder.SEQUENTIAL.name());

            // As with the repeat mode, an unknown stored name throws rather than falling back to
            // SEQUENTIAL.
            shuffleMode = PlayOrder.valueOf(audioModeName);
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
     * Only SHUFFLE shows the on icon; every other play order shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);

        if (indicator != null) {
            switch (mode) {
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
     * Applies the order to the activity playlist and to the service's playlist, shuffling each at
     * most once. It then updates the icon, stores PLAYLIST_MODE and shows the message if it is
     * non-empty. onClick passes a message, and the options menu passes null for a silent change.
     */
    private void setShuffleMode(PlayOrder mode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);

            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);

            // Don't shuffle the same playlist twice
            if (mode == PlayOrder.SHUFFLE && (playlist != null ? !servicePlaylist.isEqualTo(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();

            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the stored value is already in place when
                // getShuffleMode reads it again.
                edit.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Each repeat mode has its own icon, and an unknown mode falls back to the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

        if (indicator != null) {
            switch (mode) {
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
     * Unlike shuffle, the mode is set on the service directly rather than through its playlist.
     * The activity playlist, the icon and the REPEAT_MODE preference are then updated the same
     * way.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();

            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Redraws both icons from the stored preferences, not from the service's state.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * GONE, rather than INVISIBLE, takes the hidden button out of the layout entirely.
     */
    void updatePlayPauseButtons(boolean playing) {
        // Pause is shown only while the service is playing this activity's playlist; playback of
        // another playlist leaves the play button visible.
        boolean showPause = playing && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the service gives for that URI. An unbound cache service always reads as not cached.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Empty or null messages are dropped. The one Toast is created on first use and then only has
     * its text changed.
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
     * False whenever the service is unbound or no playlist is loaded. Otherwise isSameAs decides,
     * not reference equality, so a different object may still count as this playlist.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    private boolean isPhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);        

        // A null TelephonyManager is treated as a phone, so the ringtone option stays available
        // when the service cannot be queried.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * refreshMenuItem is null until onCreateOptionsMenu inflates the refresh action; the flag
     * makes that method show the progress once it exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            // The indeterminate progress layout replaces the refresh icon in the action bar.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenActionReady = false;
        } else {
            // The refresh action hasn't been inflated yet, set flag so that this will be called later
            progressWhenActionReady = true;
        }
    }

    private void savePlaybackPosition() {
        // Records the first visible row and its pixel offset so updateList can restore the scroll
        // position with setSelectionFromTop.
        int lastVisibleItem = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // An empty list has no child at index 0, so the offset becomes 0.
        int listTop = view == null ? 0 : view.getTop();

        // Save these values for when the activity leaves then returns
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();

            if (edit != null) {
                edit.putInt("listIndex", lastVisibleItem);
                edit.putInt("listTop", listTop);

                // The playlist's state name and current index are stored with the scroll position,
                // but only when a playlist is loaded.
                if (playlist != null) {
                    edit.putString("playerState", playlist.getState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }

                // commit is synchronous, so the values are written before onPause returns.
                edit.commit();
            }
        }
    }

    /**
     * Hands the current playlist to the manager statically, then asks it to save to the same JSON
     * file that loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.action.SAVE", null, this,
                Audio95478_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                "Audio95478_playlist.json");
        Audio95478_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Tries three sources in turn: the service's now-playing text, then the playlist's current
     * item, then a themed fallback. The result is wrapped in a plain-text ACTION_SEND intent, used
     * both for the share action provider and for the share menu item.
     */
    private Intent buildShareIntent() {
        String message = "";
        
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
                
            // The no_track placeholder counts as no title, so it is never shared as one.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                message  = getString(R.string.listening_to, title);
            }
            
            AudioItem item = audioService.getCurrentItem();
            
            // For an item with a subtitle, the URL is appended after a space.
            if (item != null && item.hasSubtitle()) {
                if (message.length() > 0) message += " ";
                message += item.getUrl();
            }
        } else {
            // Without a prepared service the share text comes from the playlist's current item; an
            // empty result falls back to the app name below.
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                message = buildNowPlayingText(item);
            }
        }
        
        if (message.length() == 0) {
            // The fallback names the theme for pendingRingtoneType inside the listening_to text.
            message = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, pendingRingtoneType));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ActivityTracker is notified before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Fills dialog 2's fields for a live stream. Artist, album and year are always cleared, the
     * song title is appended to the item title after a blank line, and the stream figures become
     * one text block of status, listeners, peak, max and bitrate lines.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";

        // line.separator gives the platform's newline, which is used between the title and the
        // song and between the stream lines.
        String lineSep = System.getProperty("line.separator");

        // Empty metadata leaves the stream section blank, so onPrepareDialog hides it.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        } else {
            if (metadata.getSongTitle().length() > 0) {
                // For example, item "Radio" with song "Tune" gives "Radio", two newlines, then
                // "Tune".
                trackInfoTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }

            // A non-zero stream status is shown as online, zero as offline.
            trackInfoShoutcast = (metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                    + lineSep
                    + getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
                            metadata.getUniqueListeners())
                    + lineSep
                    + getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                    + lineSep
                    + getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners()) + lineSep
                    + getString(R.string.metadata_bitrate, metadata.getBitrate());
        }

        // The description comes from the item on both branches.
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the task and pending item before posting, so a later cancel of the progress dialog
     * does not act on finished work.
     */
    void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        loadTask = null;
        pendingItem = null;

        if (handler != null) {
            // Posting runs PlayItemRunnable later on the handler's thread, after this call has
            // returned, rather than inside it.
            handler.post(new PlayItemRunnable(this, item, metadata));
        }
    }

    /**
     * Play sends the whole playlist and its current index again. Pause and stop only send actions.
     * Prev and next go to the service when it is playing this playlist; otherwise they only move
     * the playlist's own index and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.reset();
                        Intent intent = new Intent(audioService.getPlayAction(), null,
                                Audio95478.this, audioService.getClass());
                        // Without a playlist the index defaults to 0.
                        intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                        // PLAYER_TYPE is always 0 here, whatever the playerType field holds.
                        intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                        startService(intent);
                    }
                    break;

                case R.id.pause:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                Audio95478.this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.stop:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null,
                                Audio95478.this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.prev:
                    if (isPlayingPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null,
                                Audio95478.this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        // Moving locally only changes which row is current; nothing is played.
                        playlist.moveToPrevious();
                        
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.next:
                    if (isPlayingPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(), null,
                                Audio95478.this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        // MANUAL is passed as the reason, the same way a user-requested skip would
                        // be.
                        playlist.advance(TrackChangeReason.MANUAL);
                        
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.indicator_shuffle_box:
                    // Toggles: SEQUENTIAL goes to SHUFFLE, and any other order goes back to
                    // SEQUENTIAL.
                    if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                        setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.indicator_repeat_box:
                    RepeatMode repeatMode = getRepeatMode();

                    // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
                    // toast for each step.
                    switch (repeatMode) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK,
                                    getString(R.string.repeating_current_song));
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
                    break;
            }
        }
    }

    /**
     * Handles the groups added in onCreateContextMenu as well as the caching and playback groups.
     * Every handled group reports true, even when its enabled flag or a null check meant nothing
     * was done.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean processed;

        int itemId = item.getItemId();

        if (itemId != -1) {
            // Context menu items carry the adapter position as their id, so listOffset is added to
            // turn it into a playlist index; -1 marks an item not added by this activity.
            int position = listOffset + itemId;

            switch (item.getGroupId()) {
                case CONTEXT_MENU_GROUP_RINGTONE:
                    if (ringtoneEnabled) {
                        setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case CONTEXT_MENU_GROUP_NOTIFICATION_SOUND:
                    if (notificationSoundEnabled) {
                        setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case CONTEXT_MENU_GROUP_ALARM_SOUND:
                    if (alarmSoundEnabled) {
                        setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case CONTEXT_MENU_GROUP_SHARE:
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);

                            if (audioItem != null) {
                                String message = buildNowPlayingText(audioItem);                            
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, pendingRingtoneType));
                                }
                                
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
        
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
        
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case CONTEXT_MENU_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            // The item is kept in pendingItem, and onPrepareDialog for dialog 3
                            // starts the lookup from it.
                            pendingItem = audioItem;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;

                case CONTEXT_MENU_GROUP_STREAM_CACHE_AND_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        // Only downloadable, non-live items are cached. When the cache service is
                        // bound it is called directly; otherwise a DOWNLOAD intent with AUTOPLAY
                        // true starts it.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(
                                        "com.CyleRia.OumKalthoum.extra.FROM_URI",
                                        audioItem.getUrl());
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case CONTEXT_MENU_GROUP_STREAM_CACHE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        // Differs from cache-and-play only in the false last argument and the
                        // AUTOPLAY false extra.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case CONTEXT_MENU_GROUP_STREAM_UNCACHE:
                    // Cancelling needs the bound cache service; there is no intent fallback, so
                    // while it is unbound this does nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    break;

                // PLAY and START_PLAYING_AT_POSITION both simply call playTrack with the position.
                case CONTEXT_MENU_GROUP_PLAY:
                    playTrack(position);
                    break;

                case CONTEXT_MENU_GROUP_START_PLAYING_AT_POSITION:
                    playTrack(position);
                    break;

                case CONTEXT_MENU_GROUP_PAUSE:
                    if (audioService != null && playlist != null) {
                        // Only for the current item of the playlist being played
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null,
                                    Audio95478.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case CONTEXT_MENU_GROUP_STOP:
                    if (audioService != null && playlist != null) {
                        // Only for the current item of the playlist being played
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null,
                                    Audio95478.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case CONTEXT_MENU_GROUP_RESET_LOOP:
                    if (audioService != null && playlist != null) {
                        boolean changed;

                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                // The position is reset both in the service and in the cache
                                // keyed by this playlist position; a non-current item resets only
                                // the cache value.
                                audioCacheService.setPosition(playlist.getUrlAt(position), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUrlAt(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }

                        // The list is redrawn only when a stored position was actually reset, so
                        // the row reflects its new position.
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case CONTEXT_MENU_GROUP_REMOVE_FROM_CACHE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // Deletion goes to the bound cache service, or out as a DELETE
                                // intent with the URL when it is unbound.
                                audioCacheService.deleteItem(audioItem.getUrl());
                            } else {
                                Intent intent = new Intent(
                                        "com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(
                                        "com.CyleRia.OumKalthoum.extra.FROM_URI",
                                        audioItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups go to the superclass, which decides the result.
                    return super.onContextItemSelected(item);
            }

            processed = true;
        } else {
            processed = super.onContextItemSelected(item);
        }

        return processed;
    }

    /**
     * Inflates the list and the controls, wires up click listeners and the action bar, and
     * restores track info and title state from the bundle. It then gets a playlist either right
     * away from resources or later from the playlist manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // With NO_ID the inflated controls keep the id from their own layout instead of taking the
        // stub's.
        ViewStub controls = (ViewStub) this.findViewById(R.id.music_controls);

        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(View.NO_ID);
            View controlsView = controls.inflate();

            if (controlsView == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A parse failure leaves the layout's default title color.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default color
                    }
                }
            }
        }

        // Set up control buttons for player service calls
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

        ImageButton buttonPrev = (ImageButton) findViewById(R.id.prev);
        if (buttonPrev != null) {
            buttonPrev.setOnClickListener(this);
        }

        ImageButton buttonNext = (ImageButton) findViewById(R.id.next);
        if (buttonNext != null) {
            buttonNext.setOnClickListener(this);
        }

        View indicatorHolder = findViewById(R.id.indicator_shuffle_box);
        if (indicatorHolder != null) {
            indicatorHolder.setOnClickListener(this);
        }

        indicatorHolder = findViewById(R.id.indicator_repeat_box);
        if (indicatorHolder != null) {
            indicatorHolder.setOnClickListener(this);
        }

        // Filled only while it is still -1, so a value that is already set is kept.
        if (pendingRingtoneType == -1) {
            pendingRingtoneType = ActionBarHelper.themeIndexFor(this);
        }

        ActionBar bar = getSupportActionBar();

        if (bar != null) {
            // Home-as-up depends on contentHelper's decision for the "list" screen.
            ActionBarHelper.configureActionBar(bar, false, contentHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, bar, pendingRingtoneType);
        }

        ListView lv = getListView();
        
        // Registering the list is what lets a long press open the menu built by
        // onCreateContextMenu.
        registerForContextMenu(lv);

        // Set the list view background
        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio95478_background_image);
        }

        boolean trackInfoPending;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Uses the same LastBad7Html key that onSaveInstanceState writes.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as pending when a lookup was in progress or the dialog was open;
            // this forces a fresh playlist load below.
            trackInfoPending = pendingItem != null || showingTrackInfo;
            // The track info strings are restored even when no dialog is pending; they only appear
            // if showingTrackInfo is true.
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Going through setTrackTitle also puts the restored title into the view.
                setTrackTitle(statusText);
            }
            progressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        // needsInitialSync is true only on a fresh start, so updateList auto-plays the first track
        // only then and never after a configuration change or restore.
        needsInitialSync = savedInstanceState == null;

        // The variable holds isLoading. False means a load or build is started below; true leaves
        // the load already in progress to finish.
        boolean savedPlaylistIsLoaded = Audio95478_PlaylistManager
                .isLoading(this);

        // When the saved playlist is not loaded yet, an expandable playlist is loaded
        // asynchronously through the playlist manager, and a fixed playlist is built from
        // resources at once and shown immediately.
        if (savedPlaylistIsLoaded == false) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio95478_track_types,
                    R.array.Audio95478_track_files);
            
            if (playlistExpandable) {
                // needRefreshAction is set here too, so onCreateOptionsMenu keeps the refresh
                // item.
                needRefreshAction = true;
                
                long maxAge = 0;
                
                // A pending or visible track-info dialog forces a max age of 0, so the playlist is
                // reloaded without any cached-age allowance; otherwise a saved playlist up to
                // ONE_DAY old (86,400,000 ms) is accepted.
                if (showingTrackInfo || trackInfoPending) {
                    maxAge = 0;
                } else {
                    maxAge = ONE_DAY;
                }
                                
                loadPlaylist(maxAge);
            } else {
                // A fixed playlist uses the same key and stored modes as expandPlaylist, but is
                // built here from all four resource arrays.
                playlist = new PlaylistExpander(this)
                        .withKey("Audio95478/playlist_527128_499528_95478")
                        .fromResources(this, R.array.Audio95478_track_files,
                                R.array.Audio95478_track_titles,
                                R.array.Audio95478_track_descriptions,
                                R.array.Audio95478_track_types)
                        .withSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .withClassName(getClass().getName()).build();

                // The adapter is created now. audioService is still null before onStart binds, so
                // no auto-play happens on this call.
                updateList(lv);
            }
        } else {
            // After a restore, playlistExpandable and needRefreshAction come from the saved
            // bundle, so they are recomputed only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio95478_track_types,
                        R.array.Audio95478_track_files);
                needRefreshAction = playlistExpandable;
            }

            // If an expansion is running, the spinner is shown again for the recreated activity.
            if (Audio95478_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust music volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));

        ThemeHelper.applyTheme(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (display != null) {
            displayRotation = display.getRotation();            
        }
    }

    /**
     * Entries are added only for a valid playlist index, so a long press on any other row gets an
     * empty menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Items are added with info.position as id, not itemId; onContextItemSelected adds
        // listOffset back when handling the choice.
        int itemId = info.position + listOffset;
        
        if (playlist != null && playlist.isValidIndex(itemId)) {
            AudioItem audioItem = playlist.getItem(itemId);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());

                // Track info is offered only for a non-null item; the sound and share entries are
                // added either way.
                menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

    		// The ringtone entry is offered only on devices with a phone radio, matching the check
    		// in setRingtoneFromItem.
    		if (ringtoneEnabled) {
	    		if (isPhone()) {
	                menu.add(CONTEXT_MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
	            }
    		}
    		
            if (notificationSoundEnabled) {
                menu.add(CONTEXT_MENU_GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled) {
                menu.add(CONTEXT_MENU_GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * showDialog calls this once per id. The dialog is then reused and refreshed by
     * onPrepareDialog until removeDialog drops it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its child views.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener2(this))
                    .setOnCancelListener(new ResetFlagOnCancelListener2(this));

                dialog = builder.create();
                break;

            case DIALOG_GET_TRACK_INFO:
                // The progress dialog has no task of its own; onPrepareDialog starts the lookup
                // each time it is shown.
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelTaskOnCancelListener2(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the list menu and then the default menu. Share is removed, or given a
     * ShareActionProvider with a history file, and the refresh item is kept or removed depending
     * on needRefreshAction.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();

        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem
                        .getActionProvider();

                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once here, so its text reflects what was playing
                    // when the menu was created.
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        // The refresh action is kept only for expandable playlists; otherwise it is removed and
        // refreshMenuItem is cleared so progress calls become no-ops.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            // Completes a refresh progress that was requested before the menu existed, including
            // one carried over through saved state.
            if (progressWhenActionReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track info task with interruption and drops the pending item, the
     * service reference and the background drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);

        super.onDestroy();

        AudioService serviceCopy = audioService;

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        pendingItem = null;
        audioService = null;

        if (backgroundImage != null) {
            // Both the image and the background drawable are cleared, so the view no longer holds
            // the loaded image.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        // Since listOffset is 0, the index equals the tapped position.
        int index = position + listOffset;
        
        // Negative indexes, possible when listOffset is negative, are ignored rather than played.
        if (index >= 0) {           
            playTrack(index);
        }
        
        super.onListItemClick(lv, v, position, id);
    }

    /**
     * Shuffle items leave processed false, so after the mode changes they still reach
     * ActionBarHelper and the superclass. Repeat items are consumed only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            Audio95478.this, audioService.getClass());
                    startService(intent);
                }
                processed = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding, since expansion rebuilds the
                // list.
                savePlaybackPosition();
                expandPlaylist();
                processed = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                processed = true;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                // This option always ends with the no-current-track message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;

            default:
                break;
        }

        if (!processed) {
            // ActionBarHelper handles the item first; the superclass is asked only when the helper
            // declines it.
            if (!ActionBarHelper.handleOptionsItem(this, item)) {
                processed = super.onOptionsItemSelected(item);
            } else {
                processed = true;
            }
        }

        return processed;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);

        super.onPause();

        // The scroll position is saved on every pause, so it is available the next time updateList
        // runs, even in a new process.
        savePlaybackPosition();

        retainingConfig = false;
    }

    /**
     * For dialog 2, each of five sections is shown or hidden depending on its field. For dialog 3,
     * it starts the right loader: a metadata fetch for live streams, asset info for bundled files,
     * and stream info for other URLs.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each section is shown only when its text is non-empty, so the dialog carries no
                // blank headings.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);

                    if (titleTextView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleTextView.setText(trackInfoTitle);
                        } else {
                            // A missing or empty title shows the track_has_no_title text instead.
                            titleTextView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                    
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // Restore the saved scroll position
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            // Scrolling is posted so it runs after layout, when the restored
                            // offset can take effect.
                            if (scrollView != null) {
                                scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                }
                break;

            case DIALOG_GET_TRACK_INFO:
                // Started each time the progress dialog is prepared; the result arrives through
                // the listener, and a missing item posts a no-info message.
                AudioItem item = pendingItem;

                if (item != null) {
                    if (item.getSource().isLive()) {
                        // A stream URI equal to lastBadHtml is not fetched again; empty metadata
                        // is shown instead.
                        if (hasNewHtml(item.getUrl())) {
                            // pendingItem is set again, so a state save during the fetch still
                            // records the request.
                            pendingItem = item;
                            PlaybackCallback callbacks = new PlaybackCallback(this, item);
                            MetadataFetchTask task = new MetadataFetchTask(callbacks);
                            loadTask = task;
                            task.execute(new String[] { item.getUrl() });
                        } else {
                            // A known-bad URL skips the fetch and goes straight to posting empty
                            // metadata.
                            postTrackInfo(item, StreamMetadata.empty());
                        }
                    } else {
                        pendingItem = item;

                        MetadataCallback2 callbacks = new MetadataCallback2(this, item);

                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callbacks);
                            loadTask = task;

                            try {
                                String filename = item.getUrl();
                                String folder = playlist != null ? playlist.getFolder() : null;

                                // Asset files live under the playlist folder when one is set; an
                                // empty folder means the URI is used as is.
                                if (folder != null && !"".equals(folder)) {
                                    // For example, folder "audio" and URL "track.mp3" give
                                    // "audio/track.mp3".
                                    filename = folder + "/" + filename;
                                }

                                // openFd throws IOException for a missing asset, and also for one
                                // stored compressed, so both end up in the catch.
                                task.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
                            } catch (IOException e) {
                                e.printStackTrace();
                                // On failure the pending state is cleared, and a details runnable
                                // is posted with only the item.
                                loadTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new ShowDetailsRunnable(
                                            this, item));
                                }
                            }
                        } else {
                            StreamInfoTask task = new StreamInfoTask(callbacks);
                            loadTask = task;
                            task.execute(new String[] { item.getUrl() });
                        }
                    }
                } else {
                    if (handler != null) {
                        // With no pending item, an error runnable is posted and no task starts.
                        handler.post(new TrackInfoErrorRunnable(this));
                    }
                }
                break;
        }
    }

    /**
     * True only for a non-null URI that differs from the last one recorded as bad.
     */
    boolean hasNewHtml(String s) {
        return s != null && !s.equals(lastBadHtml);
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * is prepared, so the checked state follows changes made with the indicator buttons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shufflePlaylistItem = menu.findItem(R.id.shuffle_mode);

        if (shufflePlaylistItem != null) {
            SubMenu shuffleMenu = shufflePlaylistItem.getSubMenu();
            
            if (shuffleMenu != null) {
                PlayOrder shuffleMode = getShuffleMode();
                // Any order other than SEQUENTIAL checks shuffle-on.
                int shuffleStateRes = shuffleMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
    
                MenuItem modeSettingItem = shuffleMenu.findItem(shuffleStateRes);
                if (modeSettingItem != null) {
                    modeSettingItem.setChecked(true);
                }
            }
        }

        MenuItem repeatPlaylistItem = menu.findItem(R.id.repeat_mode);
        
        if (repeatPlaylistItem != null) {
            SubMenu repeatMenu = repeatPlaylistItem.getSubMenu();
            
            if (repeatMenu != null) {            
                RepeatMode repeatMode = getRepeatMode();
            
                int repeatStateRes;
                switch (repeatMode) {
                    case OFF:
                        repeatStateRes = R.id.repeat_mode_off;
                        break;
            
                    case ONE_TRACK:
                        repeatStateRes = R.id.repeat_mode_single;
                        break;
            
                    case ALL_TRACKS:
                        repeatStateRes = R.id.repeat_mode_all;
                        break;
            
                    default:
                        repeatStateRes = R.id.repeat_mode_off;
                        break;
                }
            
                MenuItem modeSettingItem = repeatMenu.findItem(repeatStateRes);
                if (modeSettingItem != null) {
                    modeSettingItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart: an expanded one is expanded again, a
        // saved one reloaded if under ONE_DAY old.
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            
            // readStatus reports the manager's last stored result; any status other than EXPANDED
            // or SAVED leaves the playlist as it is.
            PlaylistStatus status = Audio95478_PlaylistManager.readStatus(this);
            
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(ONE_DAY);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The state is kept aside and applied in onResume.
        this.listState = savedInstanceState.getParcelable("listState");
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

    @Override
    @Deprecated
    public Object onRetainNonConfigurationInstance() {
        // The flag stays set until the next onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state together with everything needed to rebuild the track info
     * dialog, the refresh flags and the title. onCreate reads the same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        this.listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // Store current state in case activity gets destroyed for a recreate
        if (pendingItem != null) {
            // Only a non-null pending item is stored; with none saved, onCreate reads null and
            // treats no lookup as pending.
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the dialog is shown; otherwise the last stored
        // value is kept.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenActionReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type, binds the audio service once, registers the three receivers and
     * refreshes the seek bar. onStop undoes the bind and the registrations.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityTracker.onActivityStarted(this);

        ActionBar actionBar = getSupportActionBar();

        ActionBarHelper.setActionBarTheme(actionBar, pendingRingtoneType);

        playerType = PodcastPreferences
                .getPlayerType(this);
        
        // Binds only once per start cycle; playTrack may already have requested a bind.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;

            // The bind intent carries the START action and PLAYER_TYPE 0.
            Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers are registered in onStart and unregistered in onStop; the null checks keep
        // each one registered at most once.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio95478$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio95478$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.Audio95478.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio95478$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // If audioService is still null here, updateSeekBar only disables the seek bar.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // The expandable playlist is saved on stop unless the manager is busy, to avoid
        // overlapping a load, save or expand already in progress.
        if (playlistExpandable && !Audio95478_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinding resets both flags so onStart binds again; serviceBindRequested also blocks
        // duplicate binds while a bind is still pending.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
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

        // Cached views are dropped so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;

        // Clears the spinner and its pending flag while the activity is not visible.
        hideRefreshProgress();

        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
    
    /**
     * Builds "title (album, artist, year) uri", leaving out empty parts, e.g. "Song (Album,
     * 1965)"; with no title the URI is used instead, and the result is always wrapped in the
     * listening_to string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        
        if (item != null)  {
            String title = item.getTitle();
        
            if (title != null && title.length() > 0) {
                text = title;
                
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                
                boolean albumSpecified = album != null && album.length() > 0;
                boolean artistSpecified = artist != null && artist.length() > 0;
                boolean yearSpecified = year != null && year.length() > 0;
                
                // All parts go inside one pair of parentheses, separated by ", ". For example,
                // artist and year only give "Title (Artist, 1965)".
                if (albumSpecified || artistSpecified || yearSpecified) {
                    text += " (";
                    
                    if (albumSpecified) {
                        text += album;
                        if (artistSpecified) {
                            text += ", " + artist;
                        }
                        if (yearSpecified) {
                            text += ", " + year;
                        }
                    } else if (artistSpecified) {
                        text += artist;
                        if (yearSpecified) {
                            text += ", " + year;
                        }
                    } else if (yearSpecified) {
                        text += year;
                    }
                    
                    text += ")";
                }
                
                if (item.hasSubtitle()) {
                    if (text.length() > 0) text += " ";
                    text += item.getUrl();
                }
            } else {
                // Without a title the URL alone is used, or an empty string when the URL is also
                // empty.
                String badge = item.getUrl();
                if (badge != null && badge.length() > 0) text = item.getUrl();
            }
        }
        
        return getString(R.string.listening_to, text);
    }
}
