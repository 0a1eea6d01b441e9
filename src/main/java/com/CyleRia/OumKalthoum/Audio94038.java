/*
 * An activity that shows a bundled audio playlist as a list and drives playback of it. The list
 * itself comes from a playlist manager service that loads, expands and saves it, and results come
 * back as broadcasts. Playback runs in a bound audio service that the activity controls by sending
 * intents with its play, pause, stop, next and previous actions. Caching goes to a cache service,
 * called directly when bound and started by intent when not. The `playlist` and `audioService`
 * fields are the shared state, and most UI methods first check `isPlayingOwnPlaylist`. onCreate
 * builds the views and starts loading, onStart binds the service and registers the receivers, and
 * onStop undoes both and saves the playlist.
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
 * The activity also acts as the click listener: onCreate points the play, pause, previous and next
 * buttons and the shuffle and repeat boxes at this same onClick, which then dispatches on the view
 * id.
 */
public class Audio94038 extends SherlockListActivity
                       implements View.OnClickListener {

    /**
     * Dialog ids passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog
     * refreshes it every time it is shown.
     */
    private static final int ABOUT_DIALOG_ID = 0;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int UPDATING_TRACK_INFO_DIALOG_ID = 3;
    /**
     * Context-menu group for the track info entry; onCreateContextMenu uses groups 1 to 4 for
     * ringtone, notification, alarm and share, and onContextItemSelected switches on the same
     * group numbers.
     */
    private static final int CONTEXT_MENU_GROUP_INFO = 6;

    private static boolean enabled = true;
    /**
     * Static, so one helper is shared by every instance of this activity; onCreate asks it whether
     * the action bar should offer home-as-up for the "list" screen.
     */
    private static HomeAsUpHelper titleHelper = new HomeAsUpHelper();

    /**
     * Receives the playlist manager's loaded, not-loaded, saved, expanded and error broadcasts. It
     * is non-null only between its registration in onStart and its unregistration in onStop.
     */
    private Audio94038$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and cleared in onStop, so no load outlives the visible activity.
     */
    AsyncTask loadTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, saved in onSaveInstanceState only while the dialog
     * is showing and read back in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The track info strings below are what onPrepareDialog shows; applyStreamMetadata and the
     * fetch callbacks fill them, and they go through the instance-state bundle so an open dialog
     * survives recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while the progress dialog is up. It is saved in the state
     * bundle, and finding it on restore makes onCreate reload the playlist with no age allowance.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * Running info fetch; onDestroy cancels it so a late result does not reach a destroyed
     * activity.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Volatile, so a write from another thread is seen by the UI thread. isDifferentHtml compares
     * a stream URL against it, and it is carried across recreation in the state bundle.
     */
    volatile String lastBad7Html;
    /**
     * True when the resource arrays mark the playlist as expandable. It enables the refresh
     * action, saving in onStop and reloading in onRestart.
     */
    private boolean playlistIsExpandable;
    /**
     * True only for a fresh create (no saved state). bindListAdapter uses it once to decide on
     * auto-play and then clears it.
     */
    boolean initialLoad;
    private boolean configurationRetained;
    /**
     * List scroll state captured in onSaveInstanceState or onRestoreInstanceState and applied once
     * in onResume, then dropped.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * showRefreshProgress can run before the options menu exists. This flag records the request,
     * and onCreateOptionsMenu turns the spinner on once refreshMenuItem is found.
     */
    private boolean startProgressWhenActionReady;
    /**
     * Whether the refresh menu entry is kept; onCreateOptionsMenu removes it when false.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list positions to turn them into playlist indexes in the click and context-menu
     * handlers.
     */
    private int listOffset;
    Playlist playlist;
    PendingLoader pendingTask;
    /**
     * Package-visible, with the current-time view below, so the seek listener and progress updater
     * objects can reach them. Both are looked up lazily because onStop clears them.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTrackTitle, saved in the state bundle and shown again in onCreate.
     */
    String statusText;
    /**
     * Bound audio service, null until the connection supplies it and cleared again in onDestroy;
     * every use checks for null.
     */
    AudioService audioService;
    private Audio94038$AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private Audio94038$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means no theme has been resolved yet; onCreate resolves it once.
     */
    int themeId = -1;
    /**
     * Refreshed from the podcast preferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One reused Toast, so a quick run of messages replaces the text on screen instead of queueing
     * toasts.
     */
    private Toast toast = null;
    /**
     * serviceBound reflects an active binding. serviceBindRequested stops onStart or playTrack
     * from calling bindService again while a bind is pending. onStop resets both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Feature switches that decide which context-menu entries are offered and acted on and whether
     * the share action stays in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean loadingPlaylist = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread even when posted from a task callback.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int displayRotation = -1;
    private ServiceConnection audioServiceConnection = new Audio94038ServiceConnection(this);
    private ServiceConnection audioCacheServiceConnection = new Audio94038CacheConnection(this);
    /**
     * Ticker started by startTicker and stopped by stopTickerAndShowTime, which then forces the
     * current-time view visible.
     */
    ProgressTicker2 playbackTicker = new ProgressTicker2(new Audio94038VisibilityBlinker(this));
    /**
     * Posted on the seek bar one second ahead by updatePlaybackUi while a track is playing.
     */
    Runnable seekUpdater = new Audio94038ProgressUpdater(this);

    /**
     * Static wrapper so helper classes can format a time the same way the activity does.
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Builds the share text for a playlist item. Example: title "Song", artist "A", no album, year
     * "1960" gives "Song (A, 1960)", which is then wrapped in the listening_to string. A null item
     * yields the wrapper with an empty description.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            String title = item.getTitle();
            // Without a title the URL is the whole description; without a URL either, it stays
            // empty.
            if (title == null || title.length() == 0) {
                String uri = item.getUrl();
                if (uri != null && uri.length() > 0) {
                    description = item.getUrl();
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                description = title;
                // The parenthesised part lists only the fields that are present, comma-separated
                // in the order artist, album, year. Album "B" and year "1960" with no artist give
                // " (B, 1960)".
                if (hasArtist || hasAlbum || hasYear) {
                    description += " (";
                    if (hasArtist) {
                        description += artist;
                        if (hasAlbum) {
                            description += ", " + album;
                        }
                        if (hasYear) {
                            description += ", " + year;
                        }
                    } else if (hasAlbum) {
                        description += album;
                        if (hasYear) {
                            description += ", " + year;
                        }
                    } else if (hasYear) {
                        description += year;
                    }
                    description += ")";
                }
                // Items with a subtitle also get their URL appended after a space.
                if (item.hasSubtitle()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUrl();
                }
            }
        }
        // The description is passed as the format argument of the listening_to resource string.
        return getString(R.string.listening_to, description);
    }

    /**
     * Asks SetRingtoneService to install a track as ringtone, notification or alarm sound. In
     * order, it checks mounted external storage, a playlist, a valid index, a non-live source and,
     * for the ringtone type only, telephony support. Each failed check shows its own toast. The
     * outcome arrives as a RINGTONE_SET or ERROR broadcast caught by the receiver registered in
     * onStart.
     */
    private void setAsRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        // Both this toast and the live-stream toast name the sound kind through getTypeLabel, so
        // type must be one of the three RingtoneManager constants.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Playlist pl = playlist;
            if (pl != null) {
                AudioItem selectedItem = null;
                if (pl.isValidIndex(position)) {
                    selectedItem = pl.getItem(position);
                }
                if (selectedItem != null) {
                    if (selectedItem.getSource().isLive()) {
                        Toast.makeText(Audio94038.this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(Audio94038.this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", pl.getFolder());
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(Audio94038.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Audio94038.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audio94038.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Audio94038.this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a LOAD request for the playlist JSON file to the playlist manager. The max age limits
     * how old the saved copy may be: onCreate passes 24 h, which is 24 × 60 × 60 × 1000 =
     * 86,400,000 ms, or 0 to force a reload. The result comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylistWithMaxAge(long maxStalenessMilliseconds) {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.action.LOAD",
                null,
                Audio94038.this,
                Audio94038_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                "Audio94038_playlist.json");
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxStalenessMilliseconds);
        startService(intent);
    }

    /**
     * Attaches the current playlist to the list, creating the adapter on the first call and
     * swapping the playlist into it after that. It then restores the scroll position that
     * saveListPosition stored, and on the first load may start playback.
     */
    void bindListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this,
                        playlist,
                        R.layout.audio_list_row_audio94038));
            } else {
                PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(playlist);
                }
            }
            // restore where the user was on the list
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // An idle service starts track 0, and a service paused on a different playlist also
            // starts track 0. A service paused on this same playlist, or one that is already
            // playing, is left alone. initialLoad is cleared only once both playlist and service
            // exist, so a call that comes before binding can still trigger this later.
            if (initialLoad && (playlist != null) && (audioService != null)) {
                // On first load, start playback unless the service is paused on this same playlist
                boolean sameList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle()) {
                    playTrack(0);
                } else if (audioService.isPaused()) {
                    if (!sameList) {
                        playTrack(0);
                    }
                }
                initialLoad = false;
            }
        }
    }

    /**
     * Static so fetch callbacks can fill the dialog fields on a given activity. Null metadata or
     * the StreamMetadata.empty() instance (an identity check) gives just the item title and no
     * stream block. Otherwise a song title is added under two line breaks: "Radio" with song "X"
     * becomes "Radio", a blank line, then "X".
     */
    static void applyStreamMetadata(Audio94038 audio, AudioItem item, StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // One line each for online/offline status (any non-zero status means online), current
            // and unique listeners, peak, maximum and bitrate, joined by the platform line
            // separator.
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                            : audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Streams carry no artist, album or year here, so those sections are blanked and
        // onPrepareDialog hides them; the description still comes from the item.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    /**
     * Ends a fetch by clearing the task and the pending item, then posts the dialog switch to the
     * main handler so it runs on the UI thread even when a background callback calls this.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        this.trackInfoTask = null;
        this.gettingTrackInfoItem = null;
        if (mainHandler != null) {
            mainHandler.post(new PlaylistLoadRunnableAlt(this, item, metadata));
        }
    }

    /**
     * Any order other than SHUFFLE shows the shuffle-off icon; a missing indicator view is
     * ignored.
     */
    private void updateShuffleIndicator(PlayOrder order) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (order) {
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
     * Applies the order first to the activity's playlist, reshuffling it for SHUFFLE, and then to
     * the service's playlist.
     */
    private void setShuffleMode(PlayOrder order, String message) {
        Playlist pl = playlist;
        if (pl != null) {
            pl.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                pl.shuffle();
            }
        }
        // The service's list is reshuffled only when its order does not already match the local
        // one. When both references point at the same list, the shuffle above has already
        // reordered it and a second shuffle is skipped.
        pl = (audioService != null) ? audioService.getPlaylist()
                                    : null;
        if (pl != null) {
            pl.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                boolean changed = ((playlist != null) && pl.hasSameOrder(playlist));
                if (!changed) {
                    pl.shuffle();
                }
            }
        }
        updateShuffleIndicator(order);
        // Stores the order by enum name under PLAYLIST_MODE, which getShuffleMode reads back;
        // commit writes synchronously, so the next read sees it.
        SharedPreferences preferences = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }
        // The options-menu path passes null and changes the mode without a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Unknown modes fall back to the repeat-off icon, like OFF.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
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
     * Pushes the mode to the service and the local playlist, updates the icon and persists it
     * under REPEAT_MODE for getRepeatMode. A null or empty message suppresses the toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        AudioService axEss = audioService;
        if (axEss != null) {
            axEss.setRepeatMode(mode);
        }
        Playlist pl = playlist;
        if (pl != null) {
            pl.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences preferences = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Pause is visible only when something plays and the service is on this activity's playlist;
     * in every other case play is visible. If the service plays another screen's list, play stays
     * shown here.
     */
    void updatePlayPauseButtons(boolean isPlaying) {

        boolean istThisPlayingPlaylist = isPlaying && isPlayingOwnPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (istThisPlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (istThisPlayingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static helper for other classes. It is true only with a bound cache service, a non-empty URI
     * and an existing file at the path the cache service reports for that URI.
     */
    static boolean isCached(Audio94038 audio, String uri) {
        return audio.audioCacheService != null
                && uri != null
                && uri.length() > 0
                && new File(audio.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * A null URL counts as not different, and so does one equal to lastBad7Html; onPrepareDialog
     * then shows empty metadata without starting a fetch.
     */
    private boolean isDifferentHtml(String html) {
        return (html != null) && !html.equals(lastBad7Html);
    }

    /**
     * Plays the item at pos: it marks pos as current, hands the playlist to the service, resets it
     * with auto-play off and sends the play action with TRACK_INDEX. It reads the item through the
     * list adapter, so bindListAdapter must have run first.
     */
    void playTrack(int pos) {
        Playlist pl = playlist;
        if (pl != null) {
            pl.setCurrentIndex(pos);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(pos);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                null,
                Audio94038.this,
                audioService.getClass());
            intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX",
                    pos);
            startService(intent);
            // Clearing the title view makes updatePlaybackUi look it up again and refill it from
            // the service's now-playing text.
            trackTitleView = null;
            // With no binding yet, the same intent is used to bind, and the UI is refreshed only
            // once the service is connected; with a binding, it is refreshed now.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent,
                        audioServiceConnection,
                        BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    // Hands a freshly loaded playlist to the service, keeping the service's current track selected
    static void syncServicePlaylist(Audio94038 audio, Playlist loaded) {
        // If the service's list is neither equal to the activity's nor the same as the loaded one,
        // it belongs to another screen and is left untouched.
        if (audio.audioService != null && loaded != null) {
            Playlist current = audio.audioService.getPlaylist();
            if (current != null) {
                if (!current.isEqualTo(audio.playlist)) {
                    if (!current.isSameAs(loaded)) {
                        return;
                    }
                    // Keeps the service's index when the item at that index still matches the
                    // service's current item. Otherwise it looks the current item up in the new
                    // list, first by item and then by URL, and uses -1 when it finds nothing.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(current.getItem(index), audio.audioService.getCurrentItem())) {
                        AudioItem item = audio.audioService.getCurrentItem();
                        if (item != null) {
                            index = loaded.indexOf(item);
                            if (index == -1) {
                                index = loaded.indexOf(item.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is not valid for the loaded list leaves its current index as
                    // it was.
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // The new list takes over the player state of the list the service had before it
                // is installed and the service is reset.
                loaded.setState(audio.audioService.getPlayerState());
            }
            audio.audioService.setPlaylist(loaded);
            audio.audioService.reset();
        }
    }

    /**
     * Empty or null text is ignored; otherwise the single shared Toast is created on first use and
     * its text replaced.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(Audio94038.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their label strings; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        String typeLabel = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeLabel = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeLabel;
    }

    /**
     * Lazily looks up the total-time view and keeps it; a missing view is skipped.
     */
    private void setTotalTime(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /**
     * Same lazy lookup for the current-time view; helper classes call it from progress updates.
     */
    final void setCurrentTime(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Rebuilds the playlist skeleton with the same key, source, modes and class name, then asks
     * the manager to EXPAND it from the four resource arrays and save the result. The refresh
     * spinner runs until a manager broadcast arrives.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio94038_PlaylistManager.class);
        Playlist loadedPlaylist = new PlaylistExpander(Audio94038.this)
                .withKey("Audio94038/playlist_527128_499528_94038")
                .withSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .withClassName(getClass().getName())
                .build();

        if (loadedPlaylist != null) {
            // The intent carries only resource ids and the file name, so the playlist object is
            // handed over through the manager's static setter before the intent is sent.
            Audio94038_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio94038_track_files);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio94038_track_titles);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio94038_track_descriptions);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio94038_track_types);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                    "Audio94038_playlist.json");
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(Audio94038.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Also records the text in statusText, so the title survives recreation through the state
     * bundle.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Reads the stored mode by name, defaulting to OFF. Enum valueOf throws
     * IllegalArgumentException for a name that is not a RepeatMode constant. The fallback chain of
     * playlist, then service, then OFF runs only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String s = prefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(s);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same scheme as getRepeatMode for the play order under PLAYLIST_MODE, defaulting to
     * SEQUENTIAL.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder mode = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String s = prefs.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name());
            mode = PlayOrder.valueOf(s);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top pixel offset. For example, row 12 scrolled 30 px
     * above the edge stores 12 and -30, and bindListAdapter restores that with
     * setSelectionFromTop. With no child views the top is 0. The playlist's state and current
     * track are stored too.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0
                : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                Playlist pl = playlist;
                if (pl != null) {
                    editor.putString("playerState", pl.getState().name());
                    editor.putInt("currentTrack", pl.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both references exist and the service's playlist is the same as this
     * activity's; pause, seek and next/previous routing depend on it.
     */
    final boolean isPlayingOwnPlaylist() {
        return audioService != null &&
            playlist != null &&
            playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Does nothing unless both the ticker and the current-time view exist; the view is made
     * visible after the ticker stops.
     */
    static void stopTickerAndShowTime(Audio94038 audio) {
        if (audio.playbackTicker != null && audio.timeCurrentView != null) {
            audio.playbackTicker.stop();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE reports false.
     */
    private boolean hasPhoneService() {
        boolean hasService = false;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
                hasService = true;
            }
        } else {
            hasService = true;
        }
        return hasService;
    }

    /**
     * Builds a plain-text send intent. The service's now-playing text is used unless it equals the
     * no_track string, with the URL added for items with a subtitle. With no service track, the
     * local playlist's current item is described instead. If all that yields nothing, the theme
     * name is used in the listening_to string.
     */
    private Intent createShareIntent() {
        String shareSubject = "";
        if (audioService != null && audioService.hasTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                if (nowPlaying.equals(getString(R.string.no_track)) == false) {
                    shareSubject = getString(R.string.listening_to, nowPlaying);
                }
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasSubtitle()) {
                if (shareSubject.length() > 0) {
                    shareSubject += " ";
                }
                shareSubject += item.getUrl();
            }
        } else {
            Playlist pl = playlist;
            if (pl != null) {
                int currentTrackIndex = pl.getCurrentIndex();
                if (currentTrackIndex != -1) {
                    AudioItem item = pl.getCurrentItem();
                    shareSubject = describeItem(item);
                }
            }
        }
        if (shareSubject.length() == 0) {
            shareSubject = getString(R.string.listening_to,
                ActionBarHelper.themeNameFor(this,
                    themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareSubject);
        return intent;
    }

    /**
     * Shows the spinner on the refresh action if the menu exists; otherwise it remembers the
     * request for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenActionReady = false;
        } else {
            startProgressWhenActionReady = true;
        }
    }

    /**
     * Static helper that zeroes the seek bar, looking it up if onStop cleared it, and shows
     * "0:00".
     */
    static void resetSeekBar(Audio94038 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

    /**
     * Clears the spinner and any pending request, so a menu created later starts without it.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenActionReady = false;
    }

    /**
     * Looks the seek bar up again on every call, since onStop drops it. It stays disabled unless
     * the service plays this activity's playlist. The bar's maximum is the duration, and position
     * or duration values of -1 show as "0:00".
     */
    final void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingOwnPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is refreshed only when the view reference is null, which playTrack
                    // and onStop arrange.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    // Removing the updater before posting it keeps at most one pending update, one
                    // second ahead.
                    if (audioService.isPlaying()) {
                        seekBar.removeCallbacks(seekUpdater);
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new Audio94038SeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands the current playlist to the manager through its static setter, then sends SAVE with
     * the JSON file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.action.SAVE",
                null,
                Audio94038.this,
                Audio94038_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                "Audio94038_playlist.json");
        Audio94038_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Static so the service-state receiver can start the ticker; it does nothing without a ticker.
     */
    static void startTicker(Audio94038 audio) {
        if (audio.playbackTicker != null) {
            audio.playbackTicker.start();
        }
    }

    /**
     * Static helper that redraws both indicators from the stored preferences.
     */
    static void refreshModeIndicators(Audio94038 audio) {
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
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
        ActivityTracker.onActivityBackPressed(Audio94038.this);
        super.onBackPressed();
    }

    /**
     * play: gives the playlist to the service and plays its current index, or 0 with no playlist.
     * pause and stop: send the matching action. prev and next: go to the service when it plays
     * this playlist; otherwise they only move the local selection and redraw rows, without
     * starting playback.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null,
                            Audio94038.this,
                            audioService.getClass());
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE",
                            0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                        null,
                        Audio94038.this,
                        audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                        null,
                        Audio94038.this,
                        audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingOwnPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(),
                        null,
                        Audio94038.this,
                        audioService.getClass()));
                } else {
                    Playlist pl = playlist;
                    if (pl != null) {
                        playlist.moveToPrevious();
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Audio94038.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingOwnPlaylist()) {
                    startService(new Intent(audioService.getNextAction(),
                        null,
                        Audio94038.this,
                        audioService.getClass()));
                } else {
                    Playlist pl = playlist;
                    if (pl != null) {
                        playlist.advance(TrackChangeReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Audio94038.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder mode = getShuffleMode();
                if (mode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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
     * The menu item id holds the list position set in onCreateContextMenu, and listOffset turns it
     * into a playlist index. The group picks the action, and items with id -1 go straight to
     * super. Every handled group returns true, and unknown groups return super's result.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result;
        int pos = menuItem.getItemId();
        if (pos != -1) {
            pos += listOffset;
            switch (menuItem.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationSoundEnabled) {
                        setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        Playlist pl = playlist;
                        if (pl != null) {
                            AudioItem item = pl.getItem(pos);
                            if (item != null) {
                                String subject = describeItem(item);
                                if (subject.length() == 0) {
                                    subject = getString(R.string.listening_to,
                                            ActionBarHelper.themeNameFor(this,
                                            themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
                            } else {
                                Toast.makeText(Audio94038.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audio94038.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Stores the item and opens the progress dialog; onPrepareDialog starts the actual
                // fetch for gettingTrackInfoItem.
                case CONTEXT_MENU_GROUP_INFO:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null) {
                            item.getSource().isLive();
                            this.gettingTrackInfoItem = item;
                            showDialog(UPDATING_TRACK_INFO_DIALOG_ID);
                        }
                    }
                    break;
                // Groups 11 and 12 download a non-live, downloadable track, with and without
                // auto-play. A bound cache service is called directly and the case ends; otherwise
                // the cache service is started with a DOWNLOAD intent.
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null && item.isDownloadable() && !item.getSource().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUrl(), false, true);
                                break;
                            }
                            Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
                                    item.getUrl());
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY",
                                    true);
                            startService(intent);
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null && item.isDownloadable() && !item.getSource().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUrl(), false, false);
                                break;
                            }
                            Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
                                    item.getUrl());
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }
                    break;
                // Cancel needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUrl());
                        }
                    }
                    break;
                case 14:
                    playTrack(pos);
                    break;
                case 15:
                    playTrack(pos);
                    break;
                // Pause (16) and stop (17) act only when the service plays this playlist and pos
                // is its current track.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean same = playlist.isSameAs(audioService.getPlaylist());
                        if (same && playlist.isCurrentIndex(pos)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(),
                                null,
                                Audio94038.this,
                                audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean same = playlist.isSameAs(audioService.getPlaylist());
                        if (same && playlist.isCurrentIndex(pos)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(),
                                null,
                                Audio94038.this,
                                audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Rewinds: for the current track of the playing list, the service seeks to 0 and
                // the cached position is zeroed. For any other track only the cached position is
                // zeroed, which needs the cache service. Rows are redrawn only if something
                // changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean removed;
                        boolean same = playlist.isSameAs(audioService.getPlaylist());
                        if (same && playlist.isCurrentIndex(pos)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUrlAt(pos), 0);
                            }
                            removed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUrlAt(pos), 0);
                            removed = true;
                        } else {
                            removed = false;
                        }
                        if (removed) {
                            BaseAdapter ba = (BaseAdapter) getListAdapter();
                            if (ba != null) {
                                ba.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached copy, directly when the cache service is bound and by a
                // DELETE intent otherwise.
                case 19:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item.getUrl());
                                break;
                            }
                            Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
                                    item.getUrl());
                            startService(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    /**
     * Builds the screen in order: inflates the controls, wires the click targets, applies the
     * theme and action bar, restores saved fields, then either starts loading or builds the
     * playlist at once. It finishes with the volume stream, tracker and rotation setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID (-1) keeps the id the controls layout gives its root view instead of replacing
            // it.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated != null) {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse; the catch leaves the default text color in place.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException pce) {}
                }
            } else {
                stub.setVisibility(View.GONE);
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
        // Resolved only once, so a value set earlier is not overwritten.
        if (themeId == -1) {
            themeId = ActionBarHelper.themeIndexFor(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureActionBar(actionBar,
                    false,
                    titleHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this,
                    actionBar,
                    themeId);
        }

        ListView listView = getListView();
        // Long-press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage,
                    getResources(),
                    R.drawable.audio94038_background_image);
        }
        boolean restored = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            String lastBad7HtmlMessage = "got mLastBad7Html: " + lastBad7Html;
            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending fetch or an open info dialog marks the state as restored, which forces a
            // zero-age reload below.
            restored = (gettingTrackInfoItem != null) || showingTrackInfo;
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
            startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        initialLoad = (savedInstanceState == null);
        // When the manager is idle, an expandable playlist is loaded from its saved file, allowed
        // up to 24 h old or 0 ms after a restore. A non-expandable one is built straight from the
        // resource arrays and bound. When the manager is busy, no second load starts: the flags
        // are recomputed only on a fresh start, and the spinner appears only if it is expanding.
        if (Audio94038_PlaylistManager.isLoadingOrExpanding(Audio94038.this) == false) {
            playlistIsExpandable = Playlist.isExpandable(Audio94038.this,
                    R.array.Audio94038_track_types,
                    R.array.Audio94038_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // Reload immediately when track info was being shown or fetched
                long maxStalenessMilliseconds = ((showingTrackInfo == false) && (restored == false))
                                                    ? (long) (24L * 60L * 60L * 1000L)
                                                    : (long) 0L;
                loadPlaylistWithMaxAge(maxStalenessMilliseconds);
            } else {
                PlaylistExpander expander = new PlaylistExpander(Audio94038.this);
                playlist = expander.withKey("Audio94038/playlist_527128_499528_94038")
                    .fromResources(this,
                        R.array.Audio94038_track_files,
                        R.array.Audio94038_track_titles,
                        R.array.Audio94038_track_descriptions,
                        R.array.Audio94038_track_types)
                    .withSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .withClassName(getClass().getName())
                    .build();
                bindListAdapter(listView);
            }
        } else {
            if (savedInstanceState == null) {
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(Audio94038.this,
                        R.array.Audio94038_track_types,
                        R.array.Audio94038_track_files);
            }
            // Just show progress if we're indeed currently busy
            if (Audio94038_PlaylistManager.isExpanding(Audio94038.this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onActivityCreated(Audio94038.this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.applyTheme(this);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            // Rotation is read from the default display at create time.
            displayRotation = display.getRotation();
        }
    }

    /**
     * Offers track info (only for a non-null item), then the ringtone entry (only with telephony),
     * then the notification, alarm and share entries. Each entry's id is the raw list position and
     * its group is the action, matching onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Nothing is added for an invalid index or a missing playlist, so no menu entries appear.
        int pos = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem item = playlist.getItem(pos);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_MENU_GROUP_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case ABOUT_DIALOG_ID: {
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            }
            case TRACK_INFO_DIALOG_ID : {
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                        new Audio94038OkListener(this))
                        .setOnCancelListener(new Audio94038CancelListener(this))
                        .create();
                break;
            }
            case UPDATING_TRACK_INFO_DIALOG_ID: {
                // An indeterminate progress dialog; its cancel listener handles the user backing
                // out of a running fetch.
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new Audio94038LoadCancelListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * The share action gets its intent when the menu is created, so it reflects the track at that
     * moment. The refresh entry exists only when needRefreshAction is set, and a spinner requested
     * earlier is applied here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    shareActionProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady == true) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * cancel(true) may interrupt the running fetch. The item and service references are dropped so
     * a late callback finds nothing to act on, and the background drawables are released.
     */
    @Override
    protected void onDestroy() {

        ActivityTracker.onActivityDestroyed(Audio94038.this);

        super.onDestroy();

        AudioService axEss = audioService;

        // Clean up the track info task if it's still running.
        //
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }

    }

    /**
     * Plays the tapped row; a negative index after adding the offset is ignored, and super still
     * runs.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Shuffle selections are applied but return false, so ActionBarHelper and then super also get
     * the item. Repeat selections count as handled only when a playlist exists. Anything not
     * handled here goes to ActionBarHelper and then to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                        null,
                        Audio94038.this,
                        audioService.getClass()));
                }
                result = true;
                break;
            }
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                result = true;
                break;
            }
            case R.id.share: {
                startActivity(createShareIntent());
                result = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(PlayOrder.SHUFFLE, null);
                result = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                result = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                } else {
                    result = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                } else {
                    result = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                } else {
                    result = false;
                }
                break;
            }
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService axEss = audioService;
                }
                Toast.makeText(Audio94038.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        if (result == false) {
            result = ActionBarHelper.handleOptionsItem(this, item);
            if (result == false) {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    /**
     * Saving on every pause means bindListAdapter can restore the list position after any return.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(Audio94038.this);
        super.onPause();
        saveListPosition();
        configurationRetained = false;
    }

    /**
     * For the info dialog, each section (artist, album, year, stream status, description) shows
     * its heading, rule and text only when its string is non-empty. A missing title shows the
     * track_has_no_title string.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG_ID) {
            if (showingTrackInfo && (trackInfoView != null)) {
                // show whatever info we may have...
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View divider = trackInfoView.findViewById(R.id.artist_heading);
                View skipLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (skipLine != null) {
                        skipLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (skipLine != null) {
                        skipLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                divider = trackInfoView.findViewById(R.id.album_heading);
                skipLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (skipLine != null) {
                        skipLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (skipLine != null) {
                        skipLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                divider = trackInfoView.findViewById(R.id.year_heading);
                skipLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (skipLine != null) {
                        skipLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (skipLine != null) {
                        skipLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                divider = trackInfoView.findViewById(R.id.shoutcast_heading);
                skipLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (skipLine != null) {
                        skipLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (skipLine != null) {
                        skipLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                divider = trackInfoView.findViewById(R.id.description_heading);
                skipLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (skipLine != null) {
                        skipLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            // Posting runs the runnable from the scroll view's queue, after the
                            // description text has been set.
                            scroll.post(new Audio94038ScrollRunnable(this, scroll));
                        }
                    }
                } else {
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (skipLine != null) {
                        skipLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == UPDATING_TRACK_INFO_DIALOG_ID) {
            // If we've yet to fetch track info for this item, do so now.
            //
            AudioItem item = gettingTrackInfoItem;
            // Live streams use MetadataFetchTask, unless isDifferentHtml is false for the URL, in
            // which case empty metadata is shown at once. Asset items are read through an asset
            // file descriptor. Any other item goes to StreamInfoTask. Each task is kept in
            // trackInfoTask for cancellation.
            if (item != null) {
                if (item.getSource().isLive()) {
                    if (isDifferentHtml(item.getUrl())) {
                        // Keep the track being queried in case the list changes before the task finishes
                        gettingTrackInfoItem = item;
                        MetadataFetchTask statusTask = new MetadataFetchTask(new Audio94038ItemCallback(this, item));
                        trackInfoTask = statusTask;
                        statusTask.execute(new String[]{item.getUrl()});
                    } else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    // Keep the track being queried in case the list changes before the task finishes
                    gettingTrackInfoItem = item;
                    Audio94038TrackInfoCallback callback = new Audio94038TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        trackInfoTask = assetInfoTask;
                        try {
                            String uri = item.getUrl();
                            String assetsFolder = (playlist != null) ? playlist.getFolder() : null;
                            // The playlist folder is prefixed when non-empty: folder "audio" and
                            // URL "t1.mp3" open "audio/t1.mp3", and an empty folder opens
                            // "t1.mp3".
                            String assetPath = ((assetsFolder != null) && !"".equals(assetsFolder))
                                    ? assetsFolder + "/" + uri
                                    : uri;
                            assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Audio94038TrackInfoFallback(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{item.getUrl()});
                    }
                }
            } else if (mainHandler != null) {
                // No pending item means there is nothing to fetch, so an error runnable is posted
                // instead.
                mainHandler.post(new Audio94038TrackInfoErrorToast(this));
            }
        }
    }

    /**
     * Checks the shuffle and repeat radio entries from the stored preferences each time the menu
     * is shown; unknown repeat modes check the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itm = menu.findItem(R.id.shuffle_mode);
        if (itm != null) {
            SubMenu subMenu = itm.getSubMenu();
            if (subMenu != null) {
                PlayOrder order = getShuffleMode();
                itm = subMenu.findItem((order == PlayOrder.SEQUENTIAL)
                    ? R.id.shuffle_mode_off
                    : R.id.shuffle_mode_on);
                if (itm != null) {
                    itm.setChecked(true);
                }
            }
        }
        itm = menu.findItem(R.id.repeat_mode);
        if (itm != null) {
            SubMenu subMenu = itm.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int id = -1;
                switch (mode) {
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
                itm = subMenu.findItem(id);
                if (itm != null) {
                    itm.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react. A manager status of EXPANDED runs the expansion again,
     * SAVED reloads the saved copy allowing up to 24 h of age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            ActivityTracker.onActivityRestarted();

            // Expand or reload the list depending on the manager's last status
            //
            PlaylistStatus status = Audio94038_PlaylistManager.readStatus(Audio94038.this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Load the saved version
                loadPlaylistWithMaxAge(24L * 60L * 60L * 1000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, after the list has been restored.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onActivityResumed(Audio94038.this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flag is cleared again in onPause.
        configurationRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Stores the list scroll state and every track info field. The dialog's scroll offset is
     * stored only while it is showing, and the pending item only when one exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service with a START intent unless it is already bound or a bind is
     * pending. Each of the three receivers is registered at most once, guarded by its null check.
     * updatePlaybackUi then leaves the seek bar disabled until the service is available and
     * playing this playlist.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onActivityStarted(Audio94038.this);

        ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(Audio94038.this);

        if (serviceBound == false && serviceBindRequested == false) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE",
                    0);
            bindService(intent,
                    audioServiceConnection,
                    BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio94038$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio94038$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94038.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio94038$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
     * loading, unbinds, unregisters the receivers and drops the cached views. The bind and
     * registration flags are reset so onStart can repeat its work.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistIsExpandable && !Audio94038_PlaylistManager.isSavingOrExpanding(Audio94038.this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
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

        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onActivityStopped(Audio94038.this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService axEss = audioService;
    }
}
