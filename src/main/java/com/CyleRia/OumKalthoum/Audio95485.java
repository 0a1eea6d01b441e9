/*
 * Activity that lists one fixed album playlist and drives the audio service, the cache service and
 * the playlist manager service from it. onStart binds the player and registers three broadcast
 * receivers, and onStop undoes all of that and saves an expandable list. The playlist is either
 * built directly from resource arrays in onCreate or requested from the playlist manager through
 * load and expand intents. Shared state lives in package-visible fields such as playlist,
 * audioService, cacheService, seekBar and the trackInfo texts, which helper callbacks read and
 * write. Play order and repeat mode persist in a shared preferences file, and the list scroll
 * position persists in per-activity preferences.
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
 * Extends SherlockListActivity, so the screen is a list of playlist rows under an
 * ActionBarSherlock action bar. Implementing OnClickListener lets one onClick handle every
 * transport button and mode indicator by view id.
 */
public class Audio95485 extends SherlockListActivity implements View.OnClickListener {

    private static boolean unusedFlag = true;

    /**
     * Static, so one helper is shared by every instance of this activity. onCreate asks it whether
     * home-as-up applies to the "list" screen.
     */
    private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();

    /**
     * This flag is cleared in onStop together with serviceBindRequested. While it is false,
     * playTrack binds the service with its play intent instead of refreshing the seek bar
     * directly.
     */
    boolean isServiceBound = false;
    /**
     * Set whenever bindService is called from onStart or playTrack. onStart skips its own bind
     * while this flag is true, so a bind already issued is not repeated.
     */
    private boolean serviceBindRequested = false;
    /**
     * The alarm, notification, ringtone and share flags all start true. Each gates both its entry
     * in onCreateContextMenu and the handling of that entry in onContextItemSelected.
     */
    private boolean alarmEnabled = true;
    private boolean configChangePending;
    boolean loadingFlag = false;
    /**
     * True for expandable playlists. It decides in onCreateOptionsMenu whether the refresh item
     * stays, and it survives recreation through the saved state under NeedRefreshAction.
     */
    private boolean needRefreshAction;
    private boolean notificationEnabled = true;
    /**
     * Tells whether the track resource arrays describe a list that the playlist manager must
     * expand. It selects manager loading in onCreate, reloading or re-expanding in onRestart, and
     * saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Remembers a spinner request made before the options menu existed. It is saved across
     * recreation, so onCreateOptionsMenu can still show the spinner once the refresh item is
     * found.
     */
    private boolean progressWhenReady;
    private boolean ringtoneEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Controls only the action bar share provider in onCreateOptionsMenu. When it is false, the
     * share item is removed from the menu.
     */
    private boolean shareMenuEnabled = true;

    /**
     * Holds the rotation of the default display, captured at the end of onCreate. It stays -1 when
     * no display is returned.
     */
    private int lastRotation = -1;
    /**
     * Added to adapter positions to turn them into playlist indexes in onListItemClick,
     * onCreateContextMenu and onContextItemSelected. It starts at 0, so positions and indexes
     * match until it is changed.
     */
    private int listOffset;
    /**
     * A value of -1 means no theme has been chosen yet. onCreate fills it from
     * ActionBarHelper.themeIndexFor, and it then picks the action bar theme and the theme name
     * used as fallback share text.
     */
    int themeId = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * Created when the activity is constructed, so it posts to the thread that built the activity.
     * Track info results, fallbacks and error toasts are handed back through it as runnables.
     */
    private final Handler mainHandler = new Handler();

    /**
     * If set, this task is cancelled with interruption and dropped in onStop.
     */
    private CacheStateRefreshTask pendingTask;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again when the list is not
     * expandable. showProgressIndicator and hideProgressIndicator act on it only when it is set.
     */
    private MenuItem refreshMenuItem;
    private Toast toast = null;
    /**
     * Content view of dialog 2, inflated in onCreateDialog. onPrepareDialog fills its rows from
     * it, and onSaveInstanceState reads its scroll offset from it.
     */
    private View trackInfoView;

    /**
     * Holds the bound cache service, or null. When it is null, the download and delete choices in
     * the context menu fall back to start intents, and cancel download is skipped.
     */
    AudioCacheService cacheService;
    /**
     * The item whose info is being fetched. It is set before showDialog(3), saved under
     * GettingTrackInfo while set, and cleared by postTrackInfo, by the asset failure path and by
     * onDestroy.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Null until the service connection supplies it, and null again after onDestroy. Almost every
     * player action checks it before use.
     */
    AudioService audioService;
    /**
     * The list shown by the adapter. Whether it is the list being played is decided by isSameAs
     * against the service's list, not by identity.
     */
    Playlist playlist;
    AsyncTask loadTask;
    /**
     * Cached seek bar, which onStop sets to null. updateSeekBar looks it up again on every call,
     * and resetProgress looks it up only when it is null.
     */
    SeekBar seekBar;
    /**
     * Holds the last title passed to setTrackTitle. It is saved as StatusText and shown again in
     * onCreate after recreation.
     */
    String statusText;
    /**
     * These texts are shown in dialog 2, and a null or empty value hides its row. They are saved
     * and restored across recreation, so the dialog can be rebuilt without a new fetch.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoDescription;
    String trackInfoShoutcast;
    String trackInfoTitle;
    String trackInfoYear;
    /**
     * isNewHtml compares this value with an item URL, and a match skips a fresh metadata fetch in
     * favour of empty metadata. It is saved and restored under the key LastBad7Html.
     */
    volatile String lastBadHtml;
    TextView currentTimeView;
    /**
     * The running info task, if any. onDestroy cancels it with interruption, and postTrackInfo and
     * the asset failure path clear it.
     */
    TrackInfoTask trackInfoTask;
    boolean needsInitialSync;
    boolean serviceBound;
    /**
     * True while dialog 2 should fill its fields. A recreated activity that had it set forces a
     * playlist load with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog. onSaveInstanceState captures it, and onPrepareDialog
     * reapplies it through ScrollToPositionTask when a description is shown.
     */
    int trackInfoScrollY;
    private TextView totalTimeView;

    private ImageView backgroundImage;
    private ImageButton pauseButton;
    private ImageButton playButton;

    /**
     * Holds the ListView state between onRestoreInstanceState and onResume, and is cleared once
     * applied so a later resume does not restore it again.
     */
    private Parcelable listState;
    private TextView trackTitleView;

    /**
     * Each receiver is created and registered in onStart only when it is null, and unregistered
     * and set to null in onStop. Registration therefore happens once per start.
     */
    private Audio95485$AudioServiceReceiver audioServiceReceiver;
    private Audio95485$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio95485$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * This same instance is used for every bind and for the unbind in onStop, since unbindService
     * needs the connection that was bound.
     */
    private ServiceConnection serviceConnection = new PlayerServiceConnection4(this);

    private ServiceConnection secondaryServiceConnection = new CacheServiceConnection5(this);

    /**
     * Posted on the seek bar by updateSeekBar. removeCallbacks needs this same instance to cancel
     * an earlier post before a new one is scheduled.
     */
    Runnable progressUpdater = new ProgressUpdateTask(this);

    /**
     * Drives the blinking time label. startRefreshTimer starts it, and stopRefreshTimer stops it
     * and leaves the label visible.
     */
    ProgressTicker2 refreshTimer = new ProgressTicker2(new VisibilityToggleTask(this));

    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Builds the share text for one playlist item. The context menu share choice and
     * createShareIntent, when the service has no track, both use it.
     */
    private String describeItem(AudioItem item) {
        // This produces "Title (Album, Artist, Year)" with empty parts left out. For example, a
        // title "Song" with only year "1960" gives "Song (1960)". Without a title the URI is used
        // instead. A null item gives an empty name inside the listening_to string.
        String itemName = "";

        if (item != null) {
            itemName = item.getTitle();

            if (itemName != null && itemName.length() > 0) {
                String albumName = item.getAlbum();
                String albumArtist = item.getArtist();
                String year = item.getYear();

                boolean hasAlbum = albumName != null && albumName.length() > 0;
                boolean hasArtist = albumArtist != null && albumArtist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    itemName += " (";

                    if (hasAlbum) {
                        itemName += albumName;
                        if (hasArtist) {
                            itemName += ", " + albumArtist;
                        }
                        if (hasYear) {
                            itemName += ", " + year;
                        }
                    } else if (hasArtist) {
                        itemName += albumArtist;
                        if (hasYear) {
                            itemName += ", " + year;
                        }
                    } else if (hasYear) {
                        itemName += year;
                    }

                    itemName += ")";
                }

                // The URI is appended only when the item asks for it to be shared.
                if (item.hasSubtitle()) {
                    // itemName already holds the non-empty title here, so a space always comes
                    // before the URI.
                    if (itemName.length() > 0)
                        itemName += " ";
                    itemName += item.getUrl();
                }
            } else {
                // The title is null or empty in this branch, so the URI alone names the item, and
                // a null or empty URI leaves the name empty.
                itemName = item.getUrl();
                if (itemName == null || itemName.length() <= 0)
                    itemName = "";
                else
                    itemName = item.getUrl();
            }
        }

        return this.getString(R.string.listening_to,
                itemName);
    }

    /**
     * Checks the chosen row and hands it to SetRingtoneService. Every rejection is reported by a
     * long toast rather than an exception. An unknown ringtoneType throws only in the branches
     * whose toast names the type, which are the live stream and no storage branches.
     */
    private void setSound(int id, int ringtoneType) {
        // Setting a sound needs external storage to be mounted. Otherwise only a toast is shown.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            AudioItem item = null;

            if (playlist != null) {
                // An out-of-range id leaves item null, and that ends in the could-not-get-item
                // toast instead of a lookup error.
                if (playlist.isValidIndex(id)) {
                    item = playlist.getItem(id);
                }

                if (item != null) {
                    // Live stream items are refused before any service call, whatever the sound
                    // type.
                    if (item.getSource().isLive()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        // The item, the playlist folder and the sound type go to the service as
                        // extras. Nothing here waits for a result.
                        Intent svcIntent = new Intent(this, SetRingtoneService.class);
                        svcIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                        svcIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        svcIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(svcIntent);
                    } else {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Audio95485_PlaylistManager to load the saved playlist file. maxAge is in milliseconds:
     * onCreate passes 0 when track info is involved and 86400000 otherwise, and onRestart passes
     * 86400000 for a saved list. No reply is awaited here. The receiver registered in onStart
     * listens for the PlaylistManager broadcasts.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent playlistManagerIntent = new Intent(
                "com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.action.LOAD", null,
                this, Audio95485_PlaylistManager.class);
        playlistManagerIntent.putExtra(
                "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                "Audio95485_playlist.json");
        playlistManagerIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);

        startService(playlistManagerIntent);
    }

    /**
     * Binds the current playlist to the list, restores the saved scroll position and, on a fresh
     * launch with a bound service, may start the first track. It is called after a direct build in
     * onCreate and after a failed expand.
     */
    void updateListAdapter(ListView list) {
        if (list != null) {
            // The adapter is created once, and later calls only swap its playlist, so the ListView
            // keeps the same adapter object.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, this.playlist,
                        R.layout.audio_list_row_audio95485);
                this.setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // These values are the scroll position written by saveListPosition. Both default to 0,
            // the top of the list.
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }

            // needsInitialSync is true only on a fresh start (see onCreate) and is cleared after
            // the first check with a bound service. A rotation therefore never restarts playback.
            if (this.needsInitialSync && this.playlist != null
                    && this.audioService != null) {
                boolean playingPlaylist = this.playlist
                        .isSameAs(this.audioService.getPlaylist());
                // Track 0 is started automatically only if the service is idle, or if it is paused
                // on a different list. A pause on this same list is kept so the user can resume
                // it.
                boolean needsPlaylist = this.audioService.isIdle()
                        || (this.audioService.isPaused() && !playingPlaylist);

                if (needsPlaylist) {
                    this.playTrack(0);
                }
                this.needsInitialSync = false;
            }

        }
    }

    /**
     * Fills the track info fields from the title of the item and the status
     * reported by the stream server.
     */
    static void applyStreamMetadata(Audio95485 activity, AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by identity, so only that exact instance counts as
        // "no metadata". An equal but separate instance is formatted as real data.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");

            // The song title reported by the stream is placed below the item title, separated by a
            // blank line. For example, "Radio" and "Song" become "Radio\n\nSong".
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            // A non-zero status is shown as online. Each figure goes on its own line, in the order
            // listeners, peak, max, bitrate.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners()))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners()))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_bitrate,
                            metadata.getBitrate()))
                    .toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        // Streams carry no artist, album or year, so those fields are cleared. onPrepareDialog
        // then hides their rows.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        // Only the description comes from the item. A null description hides its row in
        // onPrepareDialog just as an empty one does.
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * onPrepareDialog calls this with StreamMetadata.empty() when a fetch is skipped. The dialog
     * work itself runs later in PlayerReadyRunnable, on mainHandler's thread.
     */
    void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Both fields are cleared before the post, so a later save does not record a fetch that
        // has already finished.
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if (mainHandler != null) {
            mainHandler.post(new PlayerReadyRunnable(this, item, metadata));
        }
    }

    /**
     * Only SHUFFLE shows the on icon, and SEQUENTIAL or any other mode shows the off icon. A
     * missing indicator view is skipped without error.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicator = (ImageView) this
                .findViewById(R.id.indicator_shuffle);

        if (indicator != null) {
            switch (mode) {
            case SEQUENTIAL:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the order to the activity's list and to the service's list, updates the indicator,
     * saves the mode name under PLAYLIST_MODE, and shows message only when it is non-empty.
     * shuffle() is called every time SHUFFLE is set, even when the order was already SHUFFLE.
     */
    private void setPlayOrder(PlayOrder mode, String message) {
        if (this.playlist != null) {
            this.playlist.setPlayOrder(mode);

            if (mode == PlayOrder.SHUFFLE)
                this.playlist.shuffle();
        }

        // The service may hold its own Playlist object, so the order is applied to it separately.
        Playlist svcList;
        if (this.audioService != null) {
            svcList = this.audioService.getPlaylist();
        } else {
            svcList = null;
        }

        if (svcList != null) {
            svcList.setPlayOrder(mode);

            // The activity's list was already shuffled above. The service list is shuffled
            // separately only when its tracks differ, so that shared tracks are not shuffled into
            // two different orders.
            if (mode == PlayOrder.SHUFFLE && (this.playlist == null || !svcList.hasSameOrder(this.playlist)))
                svcList.shuffle();
        }

        updateShuffleIndicator(mode);

        // Play order and repeat mode are stored in a shared preferences file that other audio
        // activities can read. The list position goes to per-activity preferences instead
        // (getPreferences).
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();

            if (prefsEdit != null) {
                prefsEdit.putString("PLAYLIST_MODE", mode.name());

                // commit writes synchronously, and its success result is not checked.
                prefsEdit.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Maps each RepeatMode to its icon, and an unexpected value shows the off icon. A missing
     * indicator view is skipped.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicator = (ImageView) this
                .findViewById(R.id.indicator_repeat);

        if (indicator != null) {
            switch (repeatMode) {
            case OFF:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Unlike setPlayOrder, this tells the service directly through setRepeatMode and not only
     * through its playlist. The mode name is then saved under REPEAT_MODE, where getRepeatMode
     * reads it back first.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity",
                MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();

            if (prefsEdit != null) {
                prefsEdit.putString("REPEAT_MODE", mode.name());

                prefsEdit.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * After each call exactly one of play and pause is visible, provided both views exist. The
     * button views are looked up lazily and cached in fields.
     */
    void updatePlayPauseButtons(boolean pauseVisible) {
        // The pause button is shown only when playing and the playing list is this one. Every
        // other case shows play.
        boolean palyingPl = pauseVisible && this.isPlayingPlaylist();

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (palyingPl) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (palyingPl) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Whether the given track is already in the audio cache.
     */
    static boolean isCached(Audio95485 activity, String uri) {
        // Returns false when the cache service is unbound or uri is null or empty. Because of the
        // short-circuit, the service is not asked for a path in those cases, and otherwise the
        // answer is whether that file exists on disk.
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    /**
     * A null html is never new. Any other string that differs from lastBadHtml is new, including
     * every string while lastBadHtml is null.
     */
    boolean isNewHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Marks id as current in the activity's list, hands the list to the service and sends it a
     * play intent with the index. Without a bound service only the current index changes.
     */
    private void playTrack(int id) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(id);
        }

        // The adapter index equals the playlist index here. Callers pass position + listOffset,
        // and onListItemClick drops negative values.
        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(id);

        if (selectedItem != null) {
            if (audioService != null) {
                // The service always gets this activity's list before playing, which replaces
                // whatever list it held.
                audioService.setPlaylist(playlist);

                audioService.reset();
                audioService.setAutoPlay(false);
                // The intent carries the service's own play action and class, so the same intent
                // also serves for the bind below.
                Intent serviceIntent = new Intent(audioService.getPlayAction(),
                        null, Audio95485.this,
                        audioService.getClass());
                serviceIntent.putExtra(
                        "com.CyleRia.OumKalthoum.extra.TRACK_INDEX",
                        id);
                startService(serviceIntent);
                // Clearing the cached view makes updateSeekBar set the title again from the
                // service's now-playing text.
                trackTitleView = null;
                // If the service is not bound yet, it is bound here and the seek bar is refreshed
                // by the connection callback. If it is already bound, the seek bar is updated at
                // once.
                if (!isServiceBound) {
                    serviceBindRequested = true;
                    bindService(serviceIntent, serviceConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, carrying over the
     * current track and player state when it is the list the service plays.
     */
    static void syncServicePlaylist(Audio95485 activity, Playlist newList) {
        if (activity.audioService != null && newList != null) {
            Playlist svcList = activity.audioService.getPlaylist();

            // When the service has no list there is nothing to carry over, and newList is
            // installed as it is.
            if (svcList != null) {

                // The track and player state are carried over only when the service's list is a
                // copy of newList, not the activity's own list. If the service plays some
                // unrelated list, the method returns before calling setPlaylist, so that playback
                // is left alone.
                if (!svcList.isEqualTo(activity.playlist)) {
                    if (!svcList.isSameAs(newList)) {
                        return;
                    }

                    // The service's current index is trusted only if it still points at the item
                    // the service is playing. Otherwise the current item is looked up in newList,
                    // first as an object and then by URI. For example, if the index is 4 but the
                    // playing item is now at position 2 of newList, index becomes 2. If it is
                    // found in neither form, index stays -1 and the current index of newList is
                    // not touched.
                    int index = svcList.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(svcList.getItem(index),
                            activity.audioService.getCurrentItem())) {
                        AudioItem current = activity.audioService.getCurrentItem();
                        if (current != null) {
                            index = newList.indexOf(current);
                            if (index == -1) {
                                index = newList.indexOf(current.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if (newList.isValidIndex(index)) {
                        newList.setCurrentIndex(index);
                    }
                }

                // The player state is copied whenever the service had a list, even when the list
                // already matched, so the new list shows the same playing or paused state.
                newList.setState(activity.audioService.getPlayerState());
            }

            // newList replaces the service's list whenever both are non-null and the early return
            // above was not taken. resetState runs after every swap.
            activity.audioService.setPlaylist(newList);
            activity.audioService.reset();
        }
    }

    /**
     * Looks up the total-time label once and caches it. Unlike the title view and the seek bar,
     * this cache is not cleared in onStop.
     */
    private void setTotalTime(String totalTimeText) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(totalTimeText);
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One toast is reused, so a new message replaces the text of the one on screen instead
            // of queueing behind it.
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    private String getRingtoneTypeName(int type) {
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        default:
            // Only the three RingtoneManager types are valid. Any other value throws.
            throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Uses the same lazy lookup as setTotalTime. currentTimeView is package-visible, and
     * stopRefreshTimer also reads it to make the label visible again.
     */
    final void setCurrentTime(String currentTimeText) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this
                    .findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(currentTimeText);
        }
    }

    /**
     * Builds a playlist with this key, source, stored order and repeat mode, and asks the playlist
     * manager to expand it from the track resource arrays and save it. The refresh spinner is
     * shown after the request is sent.
     */
    final void expandPlaylist() {
        Intent plManagerService = new Intent(
                "com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(),
                Audio95485_PlaylistManager.class);

        // onCreate uses the same key, source and class name for its direct build, so both paths
        // describe the same list.
        Playlist newList = new PlaylistExpander(this)
                .withKey("Audio95485/playlist_527128_499528_95485")
                .withSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(this.getPlayOrder()).setRepeatMode(this.getRepeatMode())
                .withClassName(this.getClass().getName())
                .build();

        // A null result means the list could not be built. The current list is then rebound as it
        // is, and no expand request is sent.
        if (newList != null) {
            // The playlist manager reads the list from this static slot, so it must be set before
            // startService.
            Audio95485_PlaylistManager.setCurrentPlaylist(newList);

            // Resource array ids are passed, not the arrays themselves.
            plManagerService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio95485_track_files);
            plManagerService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio95485_track_titles);

            plManagerService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio95485_track_descriptions);

            plManagerService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio95485_track_types);

            // requestPlaylistLoad and requestPlaylistSave use this same file name.
            plManagerService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                    "Audio95485_playlist.json");

            plManagerService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(plManagerService);

            this.showProgressIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            this.updateListAdapter(this.getListView());
        }
    }

    /**
     * statusText is updated even when the view is missing, so the title survives recreation
     * through onSaveInstanceState.
     */
    final void setTrackTitle(String newTitle) {
        this.statusText = newTitle;

        if (trackTitleView == null) {
            trackTitleView = (TextView) this
                    .findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(newTitle);
        }
    }

    /**
     * The indicators, the check marks in the options menu, the repeat cycle in onClick and
     * playlist building all call this method, so they all see the same stored value. For example,
     * a stored "ALL_TRACKS" returns ALL_TRACKS, and a missing key returns OFF.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode result = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity",
                MODE_PRIVATE);

        if (prefs != null) {
            // The stored preference takes priority over the playlist and the service. valueOf
            // throws IllegalArgumentException when the stored text is not a RepeatMode name. With
            // preferences present the result is never null, so the fallbacks below apply only when
            // prefs is null.
            result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }

        if (result == null) {
            if (playlist != null) {
                result = playlist.getRepeatMode();
            } else if (audioService != null) {
                result = audioService.getRepeatMode();
            } else {
                result = RepeatMode.OFF;
            }
        }

        return result;
    }

    /**
     * The same sources are read in the same order as in getRepeatMode. For example, a stored
     * "SHUFFLE" returns SHUFFLE, and a missing key returns SEQUENTIAL.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder result = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity",
                MODE_PRIVATE);

        if (prefs != null) {
            // This has the same rule as getRepeatMode: the stored name takes priority, valueOf
            // throws on an unknown name, and the fallbacks run only without preferences.
            result = PlayOrder.valueOf(prefs.getString(
                    "PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
     * The first visible row and its pixel offset are saved. An empty list saves a top of 0.
     * updateListAdapter restores both.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();

        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();

            if (prefsEdit != null) {
                prefsEdit.putInt("listIndex", index);
                prefsEdit.putInt("listTop", top);

                // The player state and current track are saved only when a playlist exists.
                if (this.playlist != null) {
                    prefsEdit.putString("playerState",
                            this.playlist.getState().name());
                    prefsEdit.putInt("currentTrack",
                            this.playlist.getCurrentIndex());
                }

                prefsEdit.commit();
            }
        }
    }

    /**
     * True only when both sides exist and the service's list isSameAs this one. It gates seeking,
     * the pause button, the seek bar and whether prev and next go to the service.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Stops the time display blinking and leaves the current time visible.
     */
    static void stopRefreshTimer(Audio95485 activity) {
        // Nothing is stopped if the label was never looked up, because both fields must be
        // non-null.
        if (activity.refreshTimer != null && activity.currentTimeView != null) {
            activity.refreshTimer.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // If no TelephonyManager is returned, the device counts as having telephony, so ringtone
        // options stay available.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the text/plain share intent for the action bar provider and for the share menu item.
     * The text is taken from the service first, then the playlist, then the theme name.
     */
    private Intent createShareIntent() {
        String trackName = "";

        // The service's now-playing text takes priority. The "no track" placeholder text is never
        // shared.
        if (audioService != null && audioService.hasTrack()) {
            String nowPlaying = audioService.getNowPlayingText();

            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(this.getString(R.string.no_track))) {
                trackName = getString(R.string.listening_to, nowPlaying);
            }

            // The URI is added whenever the current item asks for a subtitle, even when no
            // now-playing text was used. In that case the text is the URI alone.
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasSubtitle()) {
                if (trackName.length() > 0)
                    trackName += " ";
                trackName += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            trackName = describeItem(item);
        }

        // If neither the service nor the playlist gives a track, the text falls back to the action
        // bar title.
        if (trackName.length() == 0) {
            trackName = getString(R.string.listening_to,
                    ActionBarHelper.themeNameFor(this, themeId));
        }

        Intent result = new Intent(android.content.Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, trackName);

        return result;
    }

    /**
     * If the options menu is not built yet, the request is remembered. onCreateOptionsMenu shows
     * the spinner once the refresh item exists.
     */
    private void showProgressIndicator() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressWhenReady = false;
        } else {
            this.progressWhenReady = true;
        }
    }

    /**
     * Resets the seek bar and the current time to the start of the track.
     */
    static void resetProgress(Audio95485 activity) {
        // Unlike updateSeekBar, this looks up the seek bar only when the cached field is null. The
        // time label is reset even when no seek bar is found.
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    /**
     * The pending spinner request is always cleared, even when no menu item exists to reset.
     */
    final void hideProgressIndicator() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressWhenReady = false;
    }

    /**
     * onStart and playTrack call this to bring the seek bar, the times, the title and the buttons
     * back in line with the service.
     */
    final void updateSeekBar() {
        // The seek bar is looked up on every call because onStop clears the cached reference.
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);

        if (this.seekBar != null) {
            // The seek bar is enabled only while this activity's list is the one being played.
            // Otherwise it cannot seek another list's track.
            if (this.audioService != null && this.isPlayingPlaylist()) {
                this.seekBar.setEnabled(true);

                if (this.audioService.hasTrack()) {
                    // The seek bar's max is the duration in milliseconds, so progress is set
                    // directly from getPosition.
                    this.seekBar.setMax(audioService.getDuration());

                    if (this.trackTitleView == null) {
                        this.setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getCurrentPosition();

                    // A position or duration of -1 means unknown, and the display falls back to
                    // 0:00.
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTime(TimeFormatter
                                .format(position));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();

                    if (duration != -1) {
                        this.setTotalTime(TimeFormatter
                                .format(duration));
                    } else {
                        this.setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // While playing, the first progress update is scheduled 1000 ms later. The
                        // updater keeps the seek bar moving from there.
                        this.seekBar.removeCallbacks(progressUpdater);
                        this.seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // Without a track the bar is zeroed, but its max and both time labels keep
                    // their previous values.
                    this.seekBar.setProgress(0);
                }

                // A new listener is attached on every refresh, replacing the previous one.
                this.seekBar.setOnSeekBarChangeListener(new PlayerProgressSeekListener(this));
                boolean playing = this.audioService.isPlaying();

                // The play and pause buttons are updated only in this branch. When this list is
                // not the one being played, they keep their last state.
                this.updatePlayPauseButtons(playing);
            } else {
                this.seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Asks the playlist manager to write the current list to the JSON file. onStop calls it for
     * expandable lists unless the manager is already saving or expanding.
     */
    final void requestPlaylistSave() {
        Intent plManagerService = new Intent(
                "com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.action.SAVE", null, this,
                Audio95485_PlaylistManager.class);
        plManagerService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                "Audio95485_playlist.json");
        // This has the same rule as expandPlaylist: the static slot is set before the save request
        // is sent.
        Audio95485_PlaylistManager.setCurrentPlaylist(playlist);

        startService(plManagerService);
    }

    /**
     * Starts the time display blinking.
     */
    static void startRefreshTimer(Audio95485 activity) {
        if (activity.refreshTimer != null) {
            activity.refreshTimer.start();
        }
    }

    /**
     * Shows the stored shuffle and repeat modes on the indicators.
     */
    static void updateModeIndicators(Audio95485 activity) {
        // The stored preferences are read, not the playlist, so the icons follow what was last
        // saved.
        activity.updateShuffleIndicator(activity.getPlayOrder());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    /**
     * Static, package-visible wrapper around the private playTrack for index 0.
     */
    static void playFirstTrack(Audio95485 activity) {
        activity.playTrack(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the superclass handles the press.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches on the clicked view's id. A null view or an unknown id does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (this.audioService != null) {
                    // Play always installs this activity's list in the service first, so pressing
                    // play while another list is loaded switches the service to this one.
                    audioService.setPlaylist(playlist);

                    audioService.reset();
                    Intent serviceIntent = new Intent(audioService
                            .getPlayAction(), null, this, audioService
                            .getClass());
                    serviceIntent
                            .putExtra(
                                    "com.CyleRia.OumKalthoum.extra.TRACK_INDEX",
                                    (this.playlist != null) ? this.playlist
                                            .getCurrentIndex() : 0);
                    // The play request passes the list's current index, or 0 without a list.
                    serviceIntent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE",
                            0);

                    this.startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    // Pause and stop go straight to the service, whichever list it is playing.
                    Intent svcIntent = new Intent(
                            this.audioService.getPauseAction(), null,
                            this, this.audioService.getClass());
                    this.startService(svcIntent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent svcIntent = new Intent(
                            this.audioService.getStopAction(), null,
                            this, this.audioService.getClass());
                    this.startService(svcIntent);
                }
            } else if (id == R.id.prev) {
                // If this list is not the one playing, prev and next only move the list's current
                // index and refresh the rows. No playback starts.
                if (this.isPlayingPlaylist()) {
                    Intent svcIntent = new Intent(
                            this.audioService.getPreviousAction(), null,
                            this, this.audioService.getClass());
                    this.startService(svcIntent);
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast
                            .makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    Intent svcIntent = new Intent(
                            this.audioService.getNextAction(), null,
                            this, this.audioService.getClass());
                    this.startService(svcIntent);
                } else if (playlist != null) {
                    playlist.advance(TrackChangeReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast
                            .makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL is treated as shuffle, and tapping switches to
                // sequential.
                if (this.getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    this
                            .setPlayOrder(PlayOrder.SHUFFLE, this
                                    .getString(R.string.audio_shuffle_is_on));
                } else {
                    this
                            .setPlayOrder(PlayOrder.SEQUENTIAL, this
                                    .getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode currentMode = this.getRepeatMode();

                // Tapping cycles the repeat mode from off to one track, to all tracks, and back to
                // off.
                switch (currentMode) {
                case OFF:
                    this.setRepeatMode(RepeatMode.ONE_TRACK, this
                            .getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, this
                            .getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    this.setRepeatMode(RepeatMode.OFF, this
                            .getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }

        }
    }

    /**
     * Dispatches context menu choices by group id, and the item id carries the row position. Every
     * item with a position returns true, even when its enable flag is false and nothing is done.
     * Only unknown groups and items without a position are passed to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result = false;
        int id = menuItem.getItemId();

        // An id of -1 means the item carries no list position, so the item is passed to the
        // superclass unhandled.
        if (id != -1) {
            result = true;

            // Menu item ids hold the raw list position given in onCreateContextMenu. Adding
            // listOffset turns that position into a playlist index, the same mapping
            // onListItemClick uses.
            id += listOffset;
            // For example, a long press on row 3 with listOffset 0 gives id 3, and choosing the
            // alarm entry, which is group 3, then calls setSound(3, TYPE_ALARM).
            int group = menuItem.getGroupId();

            switch (group) {
            case 1: // ringtone
                if (ringtoneEnabled) {
                    setSound(id, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: // notification sound
                if (notificationEnabled) {
                    setSound(id, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: // alarm sound
                if (alarmEnabled) {
                    setSound(id, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4: // share
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem item = playlist.getItem(id);
                        if (item != null) {
                            String toSend = describeItem(item);
                            // An empty description falls back to the listening_to text with the
                            // theme name, as createShareIntent does.
                            if (toSend.length() == 0) {
                                toSend = getString(
                                        R.string.listening_to,
                                        ActionBarHelper.themeNameFor(this, themeId));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, toSend);
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(
                                this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 14: // play now
            // Groups 14 and 15 both start the track at this index.
            case 15:
                playTrack(id);
                break;
            case 16: // pause track
                // Without both the service and a playlist, this choice does nothing.
                if (audioService != null && playlist != null) {
                    boolean playingList = this.playlist
                            .isSameAs(audioService.getPlaylist());
                    // Pause, stop and rewind act only when this list is the one the service plays
                    // and the chosen row is its current track.
                    boolean selectTrack = playingList
                            && this.playlist.isCurrentIndex(id);

                    if (selectTrack) {
                        // reset and setAutoPlay(false) run before the pause intent, as they do
                        // before the play intent in playTrack.
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        Intent svcIntent = new Intent(
                                audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(svcIntent);
                    }
                }
                break;
            case 17: // stop track
                if (audioService != null && playlist != null) {
                    boolean playingList = this.playlist
                            .isSameAs(audioService.getPlaylist());
                    boolean selectTrack = playingList
                            && this.playlist.isCurrentIndex(id);

                    if (selectTrack) {
                        audioService.reset();
                        audioService.setAutoPlay(false);

                        Intent svcIntent = new Intent(
                                audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(svcIntent);
                    }
                }
                break;
            case 18: // rewind track
                // The row counts as changed when it is the playing track, or, for any other row,
                // when a cache service is bound to zero its stored position. The adapter is
                // refreshed only when it changed.
                boolean trackChanged = false;

                if (audioService != null && this.playlist != null) {
                    boolean playingList = this.playlist
                            .isSameAs(audioService.getPlaylist());
                    boolean selectTrack = playingList
                            && this.playlist.isCurrentIndex(id);

                    if (selectTrack) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        // The playing track is sought to 0, and its cache position is also set to
                        // 0 when a cache service is bound.
                        audioService.seekTo(0);

                        if (cacheService != null) {
                            cacheService
                                    .setPosition(
                                            this.playlist.getUrlAt(id), 0);
                        }

                        trackChanged = true;
                    } else if (cacheService != null) {
                        cacheService.setPosition(this.playlist
                                .getUrlAt(id), 0);
                        trackChanged = true;
                    }

                    if (trackChanged) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 6: // track info
                if (this.playlist != null) {
                    AudioItem item = playlist.getItem(id);
                    if (item != null) {
                        item.getSource().isLive();

                        pendingTrackInfoItem = item;
                        // Dialog 3 is the progress spinner. Its onPrepareDialog branch starts the
                        // info fetch for pendingTrackInfoItem, so that field must be set before
                        // this call.
                        this.showDialog(3);
                    }
                }
                break;
            case 11: // download and play
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(id);
                    // Live streams and non-cacheable items are never downloaded. Without a bound
                    // cache service the request is sent as a start intent instead.
                    if (item != null && item.isDownloadable()
                            && !item.getSource().isLive()) {
                        // A bound cache service is called directly. Both download cases pass false
                        // as the second argument and differ only in the last one, which is true
                        // here and false for download later.
                        if (cacheService != null) {
                            cacheService.download(item.getUrl(), false,
                                    true);
                        } else {
                            Intent svcIntent = new Intent(
                                    "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                                    this.getApplicationContext(),
                                    AudioCacheService.class);
                            svcIntent.putExtra(
                                    "com.CyleRia.OumKalthoum.extra.FROM_URI", item
                                            .getUrl());
                            // AUTOPLAY true starts playback once the download completes. "Download
                            // later" sends false.
                            svcIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY",
                                    true);
                            startService(svcIntent);
                        }
                    }
                }
                break;
            case 12: // download later
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(id);
                    if (item != null && item.isDownloadable()
                            && !item.getSource().isLive()) {
                        if (cacheService != null) {
                            cacheService.download(item.getUrl(), false,
                                    false);
                        } else {
                            Intent svcIntent = new Intent(
                                    "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                                    this.getApplicationContext(),
                                    AudioCacheService.class);
                            svcIntent.putExtra(
                                    "com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
                            svcIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY",
                                    false);
                            startService(svcIntent);
                        }
                    }
                }
                break;
            case 13: // cancel download
                // Cancelling needs a bound cache service. Without one the choice is ignored and no
                // intent is sent.
                if (this.playlist != null && cacheService != null) {
                    AudioItem item = this.playlist.getItem(id);
                    if (item != null) {
                        cacheService.cancelDownload(item.getUrl());
                    }
                }
                break;
            case 19: // delete cached file
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(id);
                    if (item != null) {
                        // Like downloading, deleting works whether or not the service is bound,
                        // through a DELETE start intent when it is not.
                        if (cacheService != null) {
                            cacheService.deleteItem(item.getUrl());
                        } else {
                            Intent svcIntent = new Intent(
                                    "com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null,
                                    this.getApplicationContext(),
                                    AudioCacheService.class);
                            svcIntent.putExtra(
                                    "com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
                            startService(svcIntent);
                        }
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(menuItem);
                break;
            }
        } else {
            result = super.onContextItemSelected(menuItem);
        }

        return result;
    }

    /**
     * Inflates the controls and wires every button to onClick, applies the theme and the
     * background, and restores the track info state. It then either asks the manager for the
     * playlist or builds the playlist directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.audio_list);

        ViewStub controlViewStub = (ViewStub) this
                .findViewById(R.id.music_controls);
        if (controlViewStub != null) {
            // The stub is filled with R.layout.music_controls, and a failed inflate hides the
            // stub.
            controlViewStub.setLayoutResource(R.layout.music_controls);

            // NO_ID keeps the inflated layout's own id, so R.id lookups into the controls still
            // match.
            controlViewStub.setInflatedId(View.NO_ID);
            View controlView = controlViewStub.inflate();

            if (controlView == null) {
                controlViewStub.setVisibility(View.GONE);
            } else {
                TextView tv;

                tv = (TextView) controlView
                        .findViewById(R.id.track_title);
                if (tv != null) {
                    // Color.parseColor can throw IllegalArgumentException. In that case the
                    // layout colour stays.
                    try {
                        tv.setTextColor(Color
                                .parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the layout's text colour
                    }
                }
            }
        }

        // Play and pause are cached in fields because updatePlayPauseButtons switches their
        // visibility. The other controls are only wired to the click handler.
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleIndicator = this
                .findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        View repeatIndicator = this.findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // themeId is resolved only once per instance, so a value already set before onCreate is
        // kept.
        if (this.themeId == -1)
            this.themeId = ActionBarHelper.themeIndexFor(this);
        // The action bar is configured only when one is returned.
        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.configureActionBar(ab, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, ab, this.themeId);
        }

        ListView listView = this.getListView();
        registerForContextMenu(listView);

        this.backgroundImage = (ImageView) this
                .findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(),
                    R.drawable.audio95485_background_image);
        }

        boolean gettingTrackInfo;

        // The keys match the ones written in onSaveInstanceState. A missing string comes back
        // null, a missing boolean false, and TrackInfoScrollY defaults to 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(
                    "ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            String lastBadHtmlLog = "got mLastBad7Html: " + lastBadHtml;
            pendingTrackInfoItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            // Either an unfinished fetch or an open info dialog counts as getting track info, and
            // that forces a playlist load with a max age of 0 below.
            gettingTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState
                    .getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState
                    .getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState
                    .getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY", 0);

            this.statusText = savedInstanceState.getString("StatusText");
            // The saved title is shown at once, before any service is bound.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.progressWhenReady = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean(
                    "NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean(
                    "PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }

        // Only a first launch may auto-play. A recreation from saved state must not restart
        // playback.
        this.needsInitialSync = (savedInstanceState == null);

        // While the playlist manager is loading or expanding, no second load is started. The
        // running load reports back through the playlist manager receiver.
        if (!Audio95485_PlaylistManager.isLoadingOrExpanding(this)) {
            // isExpandable reads the track types and files arrays, and its answer decides between
            // a manager load and a direct build.
            this.playlistExpandable = Playlist
                    .isExpandable(this,
                            R.array.Audio95485_track_types,
                            R.array.Audio95485_track_files);

            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // A max age of 0 forces a fresh load while the track info dialog is showing or
                // pending. Otherwise 86400000 ms (24 h) lets a recent saved playlist be reused.
                this.requestPlaylistLoad(showingTrackInfo
                        || gettingTrackInfo ? 0L : 86400000L);
            } else {
                // A non-expandable playlist is built directly from the track resource arrays and
                // bound to the list at once. No playlist manager round trip is needed.
                this.playlist = new PlaylistExpander(this)
                        .withKey("Audio95485/playlist_527128_499528_95485")
                        .fromResources(
                                this,
                                R.array.Audio95485_track_files,
                                R.array.Audio95485_track_titles,
                                R.array.Audio95485_track_descriptions,
                                R.array.Audio95485_track_types)
                        .withSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getPlayOrder())
                        .setRepeatMode(this.getRepeatMode()).withClassName(this.getClass().getName())
                        .build();

                this.updateListAdapter(listView);
            }
        } else {
            /*
             * The playlist manager is still busy with the playlist; show
             * progress if it is expanding
             */
            if (savedInstanceState == null) {
                // This chained assignment sets both flags to the same value. It runs only without
                // saved state, because the saved state already restored both flags.
                this.needRefreshAction = this.playlistExpandable = Playlist
                        .isExpandable(this,
                                R.array.Audio95485_track_types,
                                R.array.Audio95485_track_files);
            }

            if (Audio95485_PlaylistManager.isExpanding(this)) {
                this.showProgressIndicator();
            }
        }

        // The hardware volume keys then adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this, (LinearLayout) this.findViewById(R.id.contentLayout));

        ThemeHelper.applyTheme(this);

        // The current rotation is stored in lastRotation. If getDefaultDisplay returns null,
        // lastRotation keeps its earlier value.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu only for a valid playlist index. For an invalid row, no entries or
     * header are added here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // This cast assumes the menu was registered on an AdapterView. Only the list view is
        // registered in onCreate.
        int id = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        // id is the playlist index, used for the validity check and the item lookup, and the menu
        // items below keep the raw position. For example, with listOffset 2, row 0 checks playlist
        // index 2, but its menu items carry id 0.
        id += this.listOffset;

        if (this.playlist != null && this.playlist.isValidIndex(id)) {
            AudioItem item = playlist.getItem(id);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());

                // The item id is the raw adapter position, not the playlist index.
                // onContextItemSelected adds listOffset back, so the offset must not be applied
                // twice here.
                menu.add(6,
                        ((AdapterView.AdapterContextMenuInfo) menuInfo).position,
                        0, R.string.audio_context_menu_track_info);
            } else {
                // A null item still gets the sound and share entries, under a generic title, but
                // no track info entry.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry is offered only where setSound would accept it, which means
            // telephony is present.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1,
                        ((AdapterView.AdapterContextMenuInfo) menuInfo).position,
                        0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2,
                        ((AdapterView.AdapterContextMenuInfo) menuInfo).position,
                        0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3,
                        ((AdapterView.AdapterContextMenuInfo) menuInfo).position,
                        0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4,
                        ((AdapterView.AdapterContextMenuInfo) menuInfo).position,
                        0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates dialog 0 (about), dialog 2 (track info) and dialog 3 (the fetch spinner), and other
     * ids go to the superclass. Created dialogs are reused across showDialog calls, so the content
     * for each showing is filled in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case 0: // about
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;
        case 2: // track info
            LayoutInflater inflater = LayoutInflater.from(this);
            // The inflated view is kept in trackInfoView, so onPrepareDialog and
            // onSaveInstanceState can reach its rows after creation.
            trackInfoView = inflater.inflate(R.layout.audio_track_info,
                    null);

            dialog = new AlertDialog.Builder(this).setTitle(
                    R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new DismissClickListener(this))
                    .setOnCancelListener(new CancelDismissListener(this))
                    .create();
            break;
        case 3: // getting track info
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;

            pd.setMessage(this.getString(R.string.getting_track_info));
            pd.setIndeterminate(true);

            // Cancelling the spinner runs a listener that stops the pending load.
            pd.setOnCancelListener(new CancelLoadListener3(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share provider gets its intent when the menu is built, so its text reflects the
        // track at that moment.
        if (this.shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");

                    Intent toSend = createShareIntent();
                    shareProvider.setShareIntent(toSend);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default items are inflated after the audio items, so they follow them in the menu.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item exists only for expandable playlists. Without it, refreshMenuItem is
        // null and the spinner request is deferred.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                this.showProgressIndicator();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info task and drops the references to the service and to the background
     * drawables. The tracker and the superclass run first.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();

        AudioService audioService = this.audioService;

        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackInfoItem = null;

        // The field is set to null without unbinding. The unbind happens in onStop.
        this.audioService = null;

        if (this.backgroundImage != null) {
            // Both the image drawable and the background drawable are cleared, so the view no
            // longer holds either.
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * Tapping a row plays it at once, at its position plus listOffset.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int playId = this.listOffset + position;

        // Negative indexes, which a negative listOffset can produce, are ignored.
        if (playId >= 0) {
            this.playTrack(playId);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onSuperclassCalled = false;
        boolean onHelperCalled = false;

        switch (item.getItemId()) {
        // Stop always reports the item as handled, even when no service is bound.
        case R.id.stop:
            if (this.audioService != null) {
                Intent intent = new Intent(this.audioService
                        .getStopAction(), null, this, this.audioService
                        .getClass());
                startService(intent);
            }
            onSuperclassCalled = true;
            break;
        case R.id.refresh:
            // The scroll position is saved before expanding, so that updateListAdapter can restore
            // it when the new list arrives.
            this.saveListPosition();
            this.expandPlaylist();
            onSuperclassCalled = true;
            break;
        case R.id.share:
            Intent shareIntent = this.createShareIntent();
            this.startActivity(shareIntent);
            onSuperclassCalled = true;
            break;
        // The shuffle entries do not set onSuperclassCalled, so after the order changes they are
        // also passed to ActionBarHelper.handleOptionsItem.
        case R.id.shuffle_mode_on:
            this.setPlayOrder(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            this.setPlayOrder(PlayOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // The repeat menu entries are handled only when a playlist exists. Without one they
            // fall through to the helper.
            if (this.playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                onSuperclassCalled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (this.playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                onSuperclassCalled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (this.playlist != null) {
                this
                        .setRepeatMode(RepeatMode.ALL_TRACKS,
                                null);
                onSuperclassCalled = true;
            }
            break;
        case R.id.goto_current_track:
            if (this.playlist != null) {
                AudioService audioService = this.audioService;
            }
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            onSuperclassCalled = true;
            break;
        default:
            break;
        }

        // The helper is asked only about items not handled above, and its answer decides whether
        // the superclass still runs.
        if (!onSuperclassCalled) {
            onHelperCalled = ActionBarHelper.handleOptionsItem(this, item);
        }

        // The handled flags stop the action bar helper and the superclass from acting on items
        // already processed here. Unknown items fall through to both.
        return onSuperclassCalled || onHelperCalled
                || super.onOptionsItemSelected(item);
    }

    /**
     * The list position is saved on every pause, and configChangePending is reset after the
     * superclass runs.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();

        this.saveListPosition();

        this.configChangePending = false;
    }

    /**
     * For dialog 2 this fills the rows from the trackInfo fields. For dialog 3 it starts the
     * background fetch for pendingTrackInfoItem and shows no fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // The info fields are applied only when the dialog is marked as showing. Each empty
            // field hides its heading, divider and text.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView tv;

                tv = (TextView) this.trackInfoView
                        .findViewById(R.id.title_text);
                // A missing title shows the track_has_no_title text instead of hiding the row, so
                // the title row is always visible.
                if (tv != null) {
                    if (this.trackInfoTitle != null
                            && this.trackInfoTitle.length() > 0) {
                        tv.setText(this.trackInfoTitle);
                    } else {
                        tv
                                .setText(this
                                        .getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = this.trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView
                        .findViewById(R.id.artist_line);
                tv = (TextView) this.trackInfoView
                        .findViewById(R.id.artist_text);

                if (this.trackInfoArtist != null
                        && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(this.trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                // For stream items applyStreamMetadata sets the artist, album and year to empty
                // strings, so these rows are hidden.
                View albumHeading = this.trackInfoView
                        .findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView
                        .findViewById(R.id.album_line);
                tv = (TextView) this.trackInfoView
                        .findViewById(R.id.album_text);

                if (this.trackInfoAlbum != null
                        && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(this.trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                View yearHeading = this.trackInfoView
                        .findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) this.trackInfoView.findViewById(R.id.year_text);

                if (this.trackInfoYear != null
                        && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(this.trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                // The stream status text holds several lines joined with the line separator, and
                // one TextView shows all of them.
                View shoutcastHeading = this.trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView
                        .findViewById(R.id.shoutcast_line);
                tv = (TextView) this.trackInfoView
                        .findViewById(R.id.shoutcast_text);

                if (this.trackInfoShoutcast != null
                        && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(this.trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                View descHeading = this.trackInfoView
                        .findViewById(R.id.description_heading);
                View descLine = this.trackInfoView
                        .findViewById(R.id.description_line);
                tv = (TextView) this.trackInfoView
                        .findViewById(R.id.description_text);

                if (this.trackInfoDescription != null
                        && this.trackInfoDescription.length() > 0) {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.VISIBLE);
                    }

                    if (descLine != null) {
                        descLine.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(this.trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        // Only the description branch restores the scroll offset. With no
                        // description, the saved trackInfoScrollY is not applied.
                        ScrollView sv = (ScrollView) this.trackInfoView
                                .findViewById(R.id.scrollview);
                        if (sv != null) {
                            // The scroll is posted so that it runs after layout, when the
                            // description height is known.
                            sv.post(new ScrollToPositionTask(this, sv));
                        }
                    }
                } else {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.GONE);
                    }

                    if (descLine != null) {
                        descLine.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = this.pendingTrackInfoItem;
            if (item != null) {
                // Live streams, assets and other files each use a different task, and each task is
                // stored in trackInfoTask so onDestroy can cancel it.
                boolean stream = item.getSource().isLive();

                if (stream) {
                    // If this URI equals the last HTML response stored in lastBadHtml, no new
                    // fetch is made and the dialog gets empty metadata. Otherwise the stream
                    // metadata is fetched in the background.
                    if (this.isNewHtml(item.getUrl())) {
                        // pendingTrackInfoItem stays set while the task runs, so
                        // onSaveInstanceState can record that the fetch is unfinished.
                        this.pendingTrackInfoItem = item;
                        ItemLoadListener listener =
                                new ItemLoadListener(this, item);
                        MetadataFetchTask mdTask = new MetadataFetchTask(listener);
                        this.trackInfoTask = mdTask;
                        mdTask.execute(new String[] { item.getUrl() });
                    } else {
                        this.postTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    this.pendingTrackInfoItem = item;
                    TrackInfoReadyCallback callback =
                            new TrackInfoReadyCallback(
                            this, item);

                    // openFd throws IOException when the asset cannot be opened as a descriptor,
                    // and the catch below handles that case.
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        this.trackInfoTask = assetTask;
                        try {
                            String inFileName = item.getUrl();
                            String audioFolder = this.playlist != null ? this.playlist.getFolder() : null;

                            // An asset inside an audio folder is opened at folder + "/" + name.
                            // For example, "music" and "a.mp3" give "music/a.mp3". A null or empty
                            // folder opens the name as it stands.
                            String outFileName = audioFolder != null && !"".equals(audioFolder)
                                    ? audioFolder + "/" + inFileName
                                    : inFileName;

                            assetTask.execute(new AssetFileDescriptor[] {
                                    this.getAssets().openFd(outFileName) });
                        } catch (IOException e) {
                            // On failure, both fields are cleared as in postTrackInfo.
                            // TrackInfoFallbackTask is then posted with the item instead of a
                            // result.
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackInfoItem = null;
                            if (this.mainHandler != null) {
                                this.mainHandler.post(new TrackInfoFallbackTask(this, item));
                            }
                        }
                    } else {
                        // Items that are neither live nor assets are read from their URL by
                        // StreamInfoTask.
                        StreamInfoTask infoTask = new StreamInfoTask(callback);
                        this.trackInfoTask = infoTask;
                        infoTask.execute(new String[] { item.getUrl() });
                    }
                }
            } else {
                // With no pending item there is nothing to fetch, so an error runnable is posted
                // instead of starting a task.
                if (this.mainHandler != null) {
                    this.mainHandler.post(new TrackInfoErrorToast(this));
                }
            }
        }
    }

    /**
     * Each time the menu is prepared, this checks the submenu entries that match the stored modes.
     * Any order other than SEQUENTIAL checks the shuffle-on entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                MenuItem modeItem = null;
                PlayOrder mode = this.getPlayOrder();

                if (mode == PlayOrder.SEQUENTIAL) {
                    modeItem = shuffleMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    modeItem = shuffleMenu.findItem(R.id.shuffle_mode_on);
                }

                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode mode = this.getRepeatMode();

                MenuItem modeItem;
                switch (mode) {
                case OFF:
                    modeItem = repeatMenu.findItem(R.id.repeat_mode_off);
                    break;
                case ONE_TRACK:
                    modeItem = repeatMenu.findItem(R.id.repeat_mode_single);
                    break;
                case ALL_TRACKS:
                    modeItem = repeatMenu.findItem(R.id.repeat_mode_all);
                    break;
                default:
                    modeItem = repeatMenu.findItem(R.id.repeat_mode_off);
                    break;
                }

                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable lists are refreshed. Statuses other than EXPANDED and SAVED do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (this.playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status = Audio95485_PlaylistManager.readStatus(this);

            // After a restart, an expanded but unsaved playlist is expanded again. A saved one is
            // reloaded with the 24 h max age.
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.requestPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Reads the list state written in onSaveInstanceState. This runs after onCreate and before
     * onResume, which applies the state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The stored state is applied once and then cleared, so later resumes keep the user's
        // current scroll.
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Setting this marks that the activity is going away for a configuration change. onPause
        // clears it again.
        configChangePending = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Stores everything that onCreate reads back, plus the list state for onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is saved here and applied in onResume after onRestoreInstanceState has
        // read it back.
        this.listState = getListView().onSaveInstanceState();

        outState.putParcelable("listState", this.listState);

        // GettingTrackInfo is written only while a fetch is pending, so if it is absent, onCreate
        // restores null.
        if (this.pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

        // The scroll offset is stored only while the info dialog is open. onPrepareDialog scrolls
        // back to it.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            // The offset is read from the live view and written to both the field and the bundle.
            View sv = this.trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                this.trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString(
                "TrackInfoTitle", this.trackInfoTitle);
        outState.putString(
                "TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist",
                this.trackInfoArtist);
        outState.putString(
                "TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast",
                this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription",
                this.trackInfoDescription);

        // The spinner and refresh flags are saved, so a recreated activity rebuilds the same menu
        // state before any manager reply.
        outState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service, registers the three broadcast receivers and resyncs the seek bar.
     * onStop reverses each of these steps.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);

        ActionBar ab = this.getSupportActionBar();
        ActionBarHelper.setActionBarTheme(ab, this.themeId);

        this.streamType = PodcastPreferences.getPlayerType(this);

        // Both flags are checked so that a bind already in flight from playTrack is not repeated.
        if (!this.isServiceBound && !this.serviceBindRequested) {
            this.serviceBindRequested = true;

            Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);

            // BIND_AUTO_CREATE creates the service if it is not already running.
            bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (this.audioServiceReceiver == null) {
            IntentFilter statusFilter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            statusFilter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            statusFilter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            statusFilter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            statusFilter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            statusFilter.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioServiceReceiver = new Audio95485$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, statusFilter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            IntentFilter statusFilter = new IntentFilter(
                    "com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            statusFilter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            statusFilter.addCategory(Intent.CATEGORY_DEFAULT);

            this.setRingtoneReceiver = new Audio95485$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, statusFilter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter statusFilter = new IntentFilter(
                    "com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_LOADED");

            statusFilter
                    .addAction("com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            statusFilter
                    .addAction("com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_SAVED");
            statusFilter
                    .addAction("com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            statusFilter
                    .addAction("com.CyleRia.OumKalthoum.Audio95485.PlaylistManager.broadcast.ERROR");
            statusFilter.addCategory(Intent.CATEGORY_DEFAULT);

            this.playlistManagerReceiver = new Audio95485$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, statusFilter);
            }
        }

        // This runs before the bind completes. With no service, or with a service playing another
        // list, it only disables the bar.
        this.updateSeekBar();
    }

    /**
     * Mirrors onStart: it saves an expandable list, cancels the pending task, unbinds, unregisters
     * the receivers and drops the cached views.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (this.playlistExpandable && !Audio95485_PlaylistManager.isSavingOrExpanding(this)) {
            this.requestPlaylistSave();
        }

        // A pending cache sync task is cancelled and dropped on stop.
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }

        // The request flag is cleared together with the bound flag, so that the next onStart binds
        // again.
        if (this.isServiceBound) {
            this.unbindService(this.serviceConnection);
            this.isServiceBound = false;
            this.serviceBindRequested = false;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // These cached views are cleared on stop and looked up again lazily after the restart.
        this.trackTitleView = null;
        this.seekBar = null;

        // The spinner is cleared on stop, and progressWhenReady is reset with it.
        this.hideProgressIndicator();
        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

}
