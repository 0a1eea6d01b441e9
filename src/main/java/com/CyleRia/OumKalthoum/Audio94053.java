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
import android.graphics.Color;
import android.os.AsyncTask;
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

public class Audio94053 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Static helper shared by all instances; onCreate uses it to decide whether the action bar
     * shows the home-as-up affordance for the "list" screen.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    /**
     * -1 means the theme index has not been resolved yet; onCreate looks it up once, and it is
     * also used for the fallback share text.
     */
    int themeId = -1;
    private static boolean sFirstRun = true;
    /**
     * Name of the preferences file that holds the shuffle and repeat modes; it is kept apart from
     * getPreferences, which stores the list scroll position and player state.
     */
    private static final String AUDIO_ACTIVITY_PREFERENCES = "com.CyleRia.OumKalthoum.AudioActivity";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    /**
     * File name handed to the playlist manager for every load, expand and save request, so all
     * three operate on the same stored playlist.
     */
    private static final String AUDIO_PLAYLIST_FILE = "Audio94053_playlist.json";
    /**
     * Prefix of the playlist key; onCreate and expandPlaylist build the same full key from it, so
     * both paths describe the same playlist.
     */
    private static final String PLAYLIST_FOLDER = "Audio94053/";
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private AsyncTask loadTask;
    PendingLoader trackTask;
    private Toast toast = null;
    /**
     * Cleared in onStop after unbinding; playTrack and onStart read it to decide whether a
     * bindService call is still needed.
     */
    boolean serviceBound = false;
    /**
     * Set when a bindService call has been issued, so onStart and playTrack do not bind a second
     * time while a bind is pending; onStop resets it together with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * True only when the activity is created without saved state; updateListAdapter uses it once
     * to start track 0 and then clears it.
     */
    boolean firstStart;
    /**
     * The four flags below gate both the context menu entries added in onCreateContextMenu and the
     * handling of those entries in onContextItemSelected.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action from the options menu.
     */
    private boolean shareMenuEnabled = true;
    boolean pendingUpdate = false;
    /**
     * Decides whether the refresh menu item is kept; set for expandable playlists and carried
     * across recreation under "NeedRefreshAction".
     */
    private boolean needRefreshAction;
    /**
     * Remembers that the progress spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu replays the request once the item has been found.
     */
    private boolean progressPending;
    /**
     * Dialog ids for showDialog: 0 is the about dialog, TRACK_INFO_DIALOG shows gathered details,
     * GET_TRACK_INFO_DIALOG is the indeterminate progress shown while details are fetched.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GET_TRACK_INFO_DIALOG = 3;
    /**
     * When true, the playlist comes from the playlist manager service instead of being built from
     * the resource arrays in onCreate, and onStop and onRestart save or reload it.
     */
    private boolean playlistExpandable;
    /**
     * onPrepareDialog fills the track info view only while this is set; it is saved so a recreated
     * activity can show the dialog again.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Scroll offset of the track info text, read from the live view in onSaveInstanceState and
     * restored from the bundle in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The six trackInfo strings are filled by setTrackInfo, shown section by section in
     * onPrepareDialog and round-tripped through the saved state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The activity's own playlist; it is compared with the service's playlist through isSameAs to
     * tell whether controls should act on the service.
     */
    Playlist playlist;
    AudioService audioService;
    boolean serviceReady;
    AudioCacheService audioCacheService;
    /**
     * Item whose details are being fetched; non-null means a fetch is in progress, and it is saved
     * as a parcelable so a recreated activity restarts the fetch.
     */
    AudioItem pendingTrackItem;
    /**
     * Background task fetching track details; onDestroy cancels it.
     */
    TrackInfoTask pendingInfoTask;
    /**
     * Marked volatile so a value written on one thread is seen by another; isNewHtml compares a
     * stream URL against it, and it is saved under "LastBad7Html".
     */
    volatile String lastHtml;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing so it can be
     * saved and reapplied in onCreate.
     */
    String statusText;
    /**
     * Created with the no-argument constructor during activity construction, so it posts to the
     * main thread's looper; the track info results are delivered through it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate; stays -1 until then.
     */
    private int rotation = -1;
    // Offset added to list positions to get playlist indexes
    private int streamOffset;
    /**
     * Cached title view; playTrack and onStop clear it, and refreshControls treats null as the
     * signal to fetch the now-playing text from the service again.
     */
    private TextView trackTitleView;

    /**
     * Thin wrapper so other classes can format a seconds count the same way this activity does.
     */
    static String formatTime(int seconds) {
        return TimeFormatter.format(seconds);
    }

    /**
     * Builds the "listening to" text for an item: the title with album, artists and year appended
     * in parentheses when present, falling back to the URL when the title is empty, and to an
     * empty string when both are empty. Example: title "Song", no album, artists "X", year "1960"
     * gives "Song (X, 1960)"; a subtitled item also gets " " plus its URL. The result is always
     * passed through the listening_to format string.
     */
    private String describeItem(AudioItem item) {
        String result = "";
        if (item != null) {
            result = item.getTitle();
            if (result == null || result.length() <= 0) {
                result = item.getUrl();
                if (result == null || result.length() <= 0) {
                    result = "";
                } else {
                    result = item.getUrl();
                }
            } else {
                String album = item.getAlbum();
                String artists = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtists = artists != null && artists.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Only the present parts are joined with ", ", so the parentheses never contain a
                // leading or doubled separator.
                if (hasAlbum || hasArtists || hasYear) {
                    result = result + " (";
                    if (hasAlbum) {
                        result = result + album;
                        if (hasArtists) {
                            result = result + ", " + artists;
                        }
                        if (hasYear) {
                            result = result + ", " + year;
                        }
                    } else if (hasArtists) {
                        result = result + artists;
                        if (hasYear) {
                            result = result + ", " + year;
                        }
                    } else if (hasYear) {
                        result = result + year;
                    }
                    result = result + ")";
                }
                if (item.hasSubtitle()) {
                    if (result.length() > 0) {
                        result = result + " ";
                    }
                    result = result + item.getUrl();
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the position holds a
     * non-live item and, for the ringtone type, that the device has telephony; each failure shows
     * its own toast. On success it hands the item, the playlist folder and the type to
     * SetRingtoneService, whose outcome arrives through the ringtone receiver registered in
     * onStart.
     */
    private void setAsRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getSource().isLive()) {
                        // getTypeName throws IllegalArgumentException for anything other than the
                        // three RingtoneManager types, so callers must pass one of those.
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getTypeName(type)), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra(
                                    "com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM",
                                    item);
                            intent.putExtra(
                                    "com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra(
                                    "com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(intent);
                        }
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
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the stored playlist file if it is not older than maxAge
     * milliseconds; the result arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
     * to playlistReceiver, not as a return value.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.action.LOAD",
                null, Audio94053.this, Audio94053_PlaylistManager.class);
        intent.putExtra(
                "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                AUDIO_PLAYLIST_FILE);
        intent.putExtra(
                "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
    }

    /**
     * Creates the list adapter the first time and afterwards only swaps in the current playlist,
     * then restores the scroll position written by saveListPosition, defaulting to index 0 and
     * offset 0. The restore uses getListView rather than the listView argument, which only serves
     * as a null check.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if ( getListAdapter() == null ) {
    	        setListAdapter(new PlaylistAdapter(Audio94053.this, playlist, R.layout.audio_list_row_audio94053));
            }
            else {
            	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            	if ( adapter != null ) {
            		adapter.setPlaylist(playlist);
            	}
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	        if ( prefs != null ) {
	        	int idx = prefs.getInt("listIndex", 0);
	        	int top = prefs.getInt("listTop", 0);
	        	getListView().setSelectionFromTop(idx, top);
	        }
            // On a fresh start, track 0 is started automatically when the service is idle, or
            // paused on a different playlist; a paused service on this same playlist is left alone
            // so the user's position is kept.
            if ( firstStart && playlist != null && audioService != null ) {
                boolean isMyPlaylist = playlist.isSameAs(audioService.getPlaylist());
            	if ( audioService.isIdle() ||
            	     (audioService.isPaused() && !isMyPlaylist ) ) {
            		playTrack(0);
            	}
            	firstStart = false;
            }
        }
    }

    /**
     * Fills the track info fields from an item and optional stream metadata. Metadata counts only
     * when it is non-null and not the exact StreamMetadata.empty() instance (a reference
     * comparison). With a song title the dialog title becomes item title, two line separators,
     * then the song title; the stream block has five lines: status, current and unique listeners,
     * peak, maximum, bitrate. Artist, album and year are cleared so onPrepareDialog hides their
     * sections.
     */
    static void setTrackInfo(Audio94053 activity, AudioItem item, StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline)).append(newline)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(newline)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(newline)
                    .append(activity.getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is connected, the URI is non-empty and a file exists at the
     * path the cache service maps it to.
     */
    static boolean isCached(Audio94053 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * A null argument counts as not new, so no fetch is started for it.
     */
    private boolean isNewHtml(String html) {
        return (html != null && !html.equals(lastHtml));
    }

    /**
     * Clears the pending fetch state before posting, so onSaveInstanceState no longer writes
     * "GettingTrackInfo" and a recreated activity does not fetch again; the result is handed on
     * through the main-thread handler.
     */
    void postTrackInfo(AudioItem trackItem, StreamMetadata metadata) {
        pendingInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new LoadTrackRunnableSecond(this, trackItem, metadata));
        }
    }

    /**
     * Makes position the current index, gives the playlist to the service, resets it with
     * auto-play off and starts it with the play action and the track index; it then binds if not
     * yet bound, otherwise refreshes the controls immediately. The list adapter must already be
     * set, because the item is read from it.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", position);
            startService(intent);
            // Forces refreshControls to reload the title from the service's now-playing text for
            // the new track.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            } else {
                refreshControls();
            }
        }
    }

    /**
     * Hands a freshly loaded playlist to the service while keeping its current track. If the
     * service holds a different playlist (not isSameAs the new one), nothing changes. Otherwise
     * the index is taken from the service playlist when it still points at the service's current
     * item, or else looked up in the new playlist by item and then by URL; -1 leaves the index
     * untouched. The player state is copied before the service is reset onto the new playlist.
     */
    static void updateServicePlaylist(Audio94053 activity, Playlist newPlaylist) {
        if (activity.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service's playlist already equals the activity's, the index carry-over
                // is skipped and only the state is copied.
                if (!servicePlaylist.isEqualTo(activity.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index),
                            activity.audioService.getCurrentItem())) {
                        AudioItem currentItem = activity.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setState(activity.audioService.getPlayerState());
            }
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.reset();
        }
    }

    /**
     * Any order other than SHUFFLE shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            switch (playOrder) {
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
     * Applies the play order to the activity's playlist and to the service's playlist, shuffling
     * each when SHUFFLE is chosen, then updates the icon, persists the order name and shows the
     * optional toast.
     */
    private void setPlaylistMode(PlayOrder playOrder, String toastStr) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                boolean shuffle = true;
                if (playlist != null) {
                    // If the service playlist already has the same order as the activity playlist
                    // just shuffled, it is not shuffled again, so both keep the same track order.
                    shuffle = !servicePlaylist.hasSameOrder(playlist);
                }
                if (shuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playOrder);
        SharedPreferences prefs = getSharedPreferences(
                AUDIO_ACTIVITY_PREFERENCES, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, playOrder.name());
                // commit writes synchronously, so getPlaylistMode sees the new value immediately
                // after this call.
                editor.commit();
            }
        }
        if (toastStr != null && toastStr.length() > 0) {
            showToast(toastStr);
        }
    }

    /**
     * Any mode outside the three known ones shows the repeat-off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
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
     * Sets the repeat mode on the service and the local playlist independently, so either may be
     * absent; the enum name is persisted for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastStr) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences(
                AUDIO_ACTIVITY_PREFERENCES, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, repeatMode.name());
                editor.commit();
            }
        }
        if (toastStr != null && toastStr.length() > 0) {
            showToast(toastStr);
        }
    }

    /**
     * The pause button is shown only when the service is playing and it is this activity's
     * playlist; otherwise the play button is shown, so another playlist's playback does not switch
     * these buttons.
     */
    void updatePlayButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reuses one Toast instance, so rapid toggles replace the text of the visible toast instead of
     * queueing new ones.
     */
    private void showToast(String toastStr) {
        if (toastStr != null && toastStr.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastStr);
                toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeName(int type) {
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

    private TextView timeTotal;

    /**
     * Looks the view up lazily and caches it; a missing view makes the call a no-op.
     */
    private void setTimeTotal(String text) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(text);
        }
    }

    TextView timeCurrent;

    /**
     * Same lazy lookup as setTimeTotal; the cached view is also used by stopTimeBlink to make the
     * time visible again.
     */
    final void setTimeCurrent(String text) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    /**
     * Builds an empty playlist carrying the key, the saved play order and repeat mode and this
     * class name, stores it as the manager's current playlist, then asks the manager to fill it
     * from the four resource arrays and save it afterwards. The spinner stays up until
     * hideProgressIndicator is called. If the builder returns null the user is told and the
     * existing playlist is shown again.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audio94053_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
                .withKey(PLAYLIST_FOLDER + "playlist_527128_499528_94053")
                .withSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).withClassName(getClass().getName()).build();
        if (newPlaylist != null) {
            // Set before startService because the intent carries only resource ids and the file
            // name, not the playlist itself.
            Audio94053_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio94053_track_files);
            intent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio94053_track_titles);
            intent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio94053_track_descriptions);
            intent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio94053_track_types);
            intent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                    AUDIO_PLAYLIST_FILE);
            intent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showProgressIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Records the text in statusText before touching the view, so it survives even when the title
     * view has not been inflated.
     */
    final void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Reads the saved repeat mode by enum name, defaulting to OFF; valueOf throws
     * IllegalArgumentException for a name that matches no constant. The playlist, service and OFF
     * fallbacks apply only when the preferences object is null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(
                AUDIO_ACTIVITY_PREFERENCES, Context.MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_KEY,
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
     * Same scheme as getRepeatMode for the play order, defaulting to SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playlistMode = null;
        SharedPreferences prefs = getSharedPreferences(
                AUDIO_ACTIVITY_PREFERENCES, Context.MODE_PRIVATE);
        if (prefs != null) {
            playlistMode = PlayOrder.valueOf(prefs.getString(
                    PLAYLIST_MODE_KEY, PlayOrder.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                playlistMode = audioService.getPlayOrder();
            } else {
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and the pixel offset of its top edge so updateListAdapter can
     * restore the exact scroll; with no child view the offset is 0. Player state and current index
     * are stored only when a playlist exists.
     */
    private void saveListPosition() {
    	int idx = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if ( prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if ( editor != null ) {
        		editor.putInt("listIndex", idx);
        		editor.putInt("listTop", top);
        		if ( playlist != null ) {
        			editor.putString("playerState", playlist.getState().name());
        			editor.putInt("currentTrack", playlist.getCurrentIndex() );
        		}
        		editor.commit();
        	}
        }
    }

    /**
     * True only when the service is connected and its playlist is the same playlist as this
     * activity's.
     */
    final boolean isPlaylistPlaying() {
        return (audioService != null && playlist != null && playlist
                .isSameAs(audioService.getPlaylist()));
    }

    /**
     * Stops the blinking and forces the current time visible, so it is not left hidden mid-blink;
     * does nothing until the time view has been looked up.
     */
    static void stopTimeBlink(Audio94053 activity) {
        if (activity.progressTicker != null && activity.timeCurrent != null) {
            activity.progressTicker.stop();
            activity.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Treats the device as having telephony when no TelephonyManager is available; only
     * PHONE_TYPE_NONE counts as no telephony.
     */
    private boolean hasTelephony() {
        boolean result = true;
        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            result = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return result;
    }

    /**
     * Chooses the share text in order: the service's now-playing text, skipping the no_track
     * placeholder, plus the URL for subtitled items; otherwise the activity's current item;
     * otherwise a listening_to line with the theme name. The result is a plain-text ACTION_SEND
     * intent.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, title);
            }
            AudioItem trackItem = audioService.getCurrentItem();
            if (trackItem != null && trackItem.hasSubtitle()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + trackItem.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = describeItem(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.themeNameFor(
                    this, themeId));
        }
        final Intent intent = new Intent(
                Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    private MenuItem refreshMenuItem;

    /**
     * If the refresh item does not exist yet the request is only remembered, and
     * onCreateOptionsMenu shows the spinner once the item is found.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Static so helper classes can reset the seek bar and elapsed time to zero; the seek bar is
     * looked up if it has not been cached yet.
     */
    static void resetProgress(Audio94053 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeCurrent("0:00");
    }

    /**
     * Also clears progressPending, so a recreated menu does not bring back a spinner that was
     * already dismissed.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    SeekBar seekBar;

    /**
     * Looks up the seek bar on every call, because onStop clears it. The bar is enabled only while
     * the service plays this playlist; then maximum, position, elapsed and total times come from
     * the service, with -1 shown as "0:00". Each call installs a fresh seek listener and updates
     * the play and pause buttons.
     */
    final void refreshControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlaylistPlaying()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Removing before posting keeps a single pending progress update even when
                        // refreshControls runs repeatedly; the next tick is due 1000 ms later.
                        seekBar.removeCallbacks(progressRunnable);
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerSecond(this));
                updatePlayButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * The playlist is passed through the manager's static setter before startService, because the
     * save intent names only the file.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.action.SAVE",
                null, Audio94053.this, Audio94053_PlaylistManager.class);
        intent.putExtra(
                "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                AUDIO_PLAYLIST_FILE);
        Audio94053_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Static counterpart of stopTimeBlink; does nothing when there is no ticker.
     */
    static void startTimeBlink(Audio94053 activity) {
        if (activity.progressTicker != null) {
            activity.progressTicker.start();
        }
    }

    /**
     * Static entry point that redraws both indicators from the saved preferences.
     */
    static void updateIndicators(Audio94053 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio94053 activity) {
        activity.playTrack(0);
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
     * Play restarts the service on this playlist at its current index (0 without a playlist);
     * pause and stop send the matching service actions. Previous and next go to the service only
     * when it plays this playlist; otherwise they move the local current index and redraw the list
     * so the highlight follows.
     */
    @Override
    public void onClick(View view) {

        if (view != null) {
            int viewId = view.getId();
            BaseAdapter adapter;
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent intent = new Intent(
                            audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra(
                            "com.CyleRia.OumKalthoum.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(
                            "com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(
                            audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(
                            audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(TrackChangeReason.MANUAL);
                    adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggles between the two orders, using the saved preference rather than the
                // playlist's own order as the current state.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for the
                // new mode.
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
                    // ignore
                    break;
                }
            }
        }

    }

    /**
     * Menu item ids hold the list position, so streamOffset is added to get the playlist index.
     * The group id selects the action: 1 to 3 ringtone, notification and alarm, 4 share, 6 track
     * info, 11 and 12 download with or without auto-play, 13 cancel download, 14 and 15 play, 16
     * pause, 17 stop, 18 rewind, 19 delete the cached copy. Of these, onCreateContextMenu adds
     * groups 1, 2, 3, 4 and 6.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean isHandled = false;
        int itemId = item.getItemId();
        if (itemId != -1) {
            itemId += streamOffset;
            switch (item.getGroupId()) {
            case 1:
                isHandled = true;
                if (ringtoneEnabled) {
                    setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                isHandled = true;
                if (notificationEnabled) {
                    setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                isHandled = true;
                if (alarmEnabled) {
                    setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                isHandled = true;
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String shareText = describeItem(audioItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to,
                                        ActionBarHelper.themeNameFor(this, themeId));
                            }
                            intent = new Intent(
                                    Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                isHandled = true;
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        audioItem.getSource().isLive();
                        // Storing the item before showDialog lets onPrepareDialog pick it up and
                        // start the fetch.
                        pendingTrackItem = audioItem;
                        showDialog(GET_TRACK_INFO_DIALOG);
                    }
                }
                break;
            case 11:
                isHandled = true;
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    // Only downloadable, non-live items are cached; the connected cache service is
                    // called directly, otherwise AudioCacheService is started with a DOWNLOAD
                    // intent carrying the URL and the auto-play flag.
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.getSource().isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUrl(), false, true);
                        } else {
                            Intent intent = new Intent(
                                    "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.CyleRia.OumKalthoum.extra.FROM_URI",
                                    audioItem.getUrl());
                            intent.putExtra(
                                    "com.CyleRia.OumKalthoum.extra.AUTOPLAY",
                                    true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12:
                isHandled = true;
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.getSource().isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUrl(), false, false);
                        } else {
                            Intent intent = new Intent(
                                    "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.CyleRia.OumKalthoum.extra.FROM_URI",
                                    audioItem.getUrl());
                            intent.putExtra(
                                    "com.CyleRia.OumKalthoum.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                isHandled = true;
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUrl());
                    }
                }
                break;
            case 14:
                isHandled = true;
                playTrack(itemId);
                break;
            case 15:
                isHandled = true;
                playTrack(itemId);
                break;
            case 16:
                isHandled = true;
                if (audioService != null && playlist != null) {
                    // Pause and stop act only when the chosen row is the current track of the
                    // playlist the service is playing; other rows are ignored.
                    boolean isStop = playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId);
                    if (isStop) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                isHandled = true;
                if (audioService != null && playlist != null) {
                    boolean isStop = playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId);
                    if (isStop) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18:
                isHandled = true;
                if (audioService != null && playlist != null) {
                    // Rewinding the current track seeks the service to 0 and also clears the
                    // cached position; for any other row only the cached position is reset. The
                    // list is redrawn only if something changed.
                    boolean refresh = false;
                    boolean isStop = playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId);
                    if (isStop) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(
                                    playlist.getUrlAt(itemId), 0);
                        }
                        refresh = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(
                                playlist.getUrlAt(itemId), 0);
                        refresh = true;
                    }
                    if (refresh) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                isHandled = true;
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    // Uses the connected cache service when available, otherwise starts
                    // AudioCacheService with a DELETE intent for the URL.
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUrl());
                        } else {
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
                break;
            default:
                isHandled = super.onContextItemSelected(item);
                break;
            }
        } else {
            isHandled = super.onContextItemSelected(item);
        }
        return isHandled;
    }

    /**
     * Inflates the music controls into the stub, wires click listeners, applies theme and action
     * bar settings, restores saved state and then obtains the playlist: either it asks the
     * playlist manager to load it, or it builds it directly from resources. The playlist manager
     * is not asked again while it is still loading or expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated view's own id, so lookups such as R.id.track_title inside
            // it still work.
            stub.setInflatedId(View.NO_ID);
            View stubView = stub.inflate();
            if (stubView != null) {
                TextView trackTitle = (TextView) stubView
                        .findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // parseColor may throw on bad input, in which case the layout's default
                        // color is kept.
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                    }
                }
            } else {
                // If inflation gave no view, the stub is hidden so it takes no space.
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
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ActionBarHelper.themeIndexFor(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureActionBar(actionBar, false,
                    themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
        }
        final ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94053_background_image);
        }
        // Becomes true when a fetch of track details was in progress before recreation; it then
        // forces a fresh playlist load.
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastHtml;
            pendingTrackItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            // A saved pending item means the progress dialog was open; keeping it lets
            // onPrepareDialog restart the fetch.
            gettingTrackInfo = pendingTrackItem != null;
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
            progressPending = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }
        // Computed after restoring state, so only a fresh launch, not a rotation, triggers the
        // auto-play in updateListAdapter.
        firstStart = savedInstanceState == null;
        if (!Audio94053_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist
                    .isExpandable(this, R.array.Audio94053_track_types,
                            R.array.Audio94053_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                boolean forceRefresh = showingTrackInfo || gettingTrackInfo;
                // A maxAge of 0 forces a reload; otherwise 24 * 60 * 60 * 1000 = 86,400,000 ms, so
                // a stored playlist up to one day old is accepted.
                loadPlaylist(forceRefresh ? 0 : 24 * 60 * 60 * 1000);
            } else {
                // Non-expandable playlists are built synchronously from the four resource arrays,
                // so the adapter can be set at once.
                PlaylistExpander builder = new PlaylistExpander(
                        this);
                playlist = builder.withKey(PLAYLIST_FOLDER +
                        "playlist_527128_499528_94053")
                        .fromResources(this,
                                R.array.Audio94053_track_files,
                                R.array.Audio94053_track_titles,
                                R.array.Audio94053_track_descriptions,
                                R.array.Audio94053_track_types)
                        .withSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode()).withClassName(getClass().getName()).build();
                // update adapter
                updateListAdapter(listView);
            }
        } else {
            // The manager is still busy from an earlier instance; its result will arrive by
            // broadcast, so only the flags are recomputed (on a fresh launch) and the spinner is
            // shown if an expansion is running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist
                        .isExpandable(this, R.array.Audio94053_track_types,
                                R.array.Audio94053_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio94053_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onActivityCreated(this,
                (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper.applyTheme(this);
        // Rotation is read only to record the current orientation; a missing display leaves it at
        // -1.
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
	}

    /**
     * Menu item ids are the raw list position while the validity check uses position plus
     * streamOffset; onContextItemSelected adds the offset again. The track info entry appears only
     * when an item exists at that index, and the ringtone entry also requires telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int itemId = info.position + streamOffset;
        if (playlist != null && playlist.isValidIndex(itemId)) {
            AudioItem audioItem = playlist.getItem(itemId);
            // Group ids are matched in onContextItemSelected
            if (audioItem != null) {
                String title = audioItem.getTitle();
                menu.setHeaderTitle(title);
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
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
     * Dialogs are created once and then reused; their contents are filled in onPrepareDialog each
     * time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 0:
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;
        case TRACK_INFO_DIALOG:
            trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);
            // The inflated view is kept in trackInfoView so onPrepareDialog and
            // onSaveInstanceState can reach its text fields and scroll view.
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListenerSecond(this))
                    .setOnCancelListener(new TrackInfoCancelListenerSecond(this)).create();
            break;
        case GET_TRACK_INFO_DIALOG:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new TrackInfoProgressCancelListenerSecond(this));
            dialog = progressDialog;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * Inflates the audio menu and then the default menu into the same Menu. The share provider
     * gets its intent at menu creation, so its text reflects the track playing at that moment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider =
                    (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            // Hide the share menu item.
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // Keeps a reference to the refresh item only when it is needed, and replays a spinner
        // request made before the menu existed.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The pending fetch is cancelled with interruption and references to the service and
     * background image are dropped; unbinding is left to onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        
        super.onDestroy();

        // no need to unbind service: done when activity stops
        AudioService tmpService = audioService;
        if (pendingInfoTask != null) {
            pendingInfoTask.cancel(true);
            pendingInfoTask = null;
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
     * A negative index after applying streamOffset is ignored; otherwise the tapped track starts
     * playing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        final int itemId = position + streamOffset;
        if (itemId >= 0) {
            playTrack(itemId);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Refresh saves the scroll position before expanding, so the list returns to the same place
     * when the expanded playlist arrives. Shuffle items leave isHandled false, and repeat items
     * count as handled only when a playlist exists; unhandled items go on to ActionBarHelper and
     * then super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        switch (item.getItemId()) {
        case R.id.stop:
            isHandled = true;
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
            break;
        case R.id.refresh:
            isHandled = true;
            saveListPosition();
            expandPlaylist();
            break;
        case R.id.share:
            isHandled = true;
            startActivity(createShareIntent());
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            isHandled = playlist != null;
            if (isHandled) {
                setRepeatMode(RepeatMode.OFF, null);
            }
            break;
        case R.id.repeat_mode_single:
            isHandled = playlist != null;
            if (isHandled) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
            break;
        case R.id.repeat_mode_all:
            isHandled = playlist != null;
            if (isHandled) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
            break;
        // Shows the no-current-track message and reports the item as handled.
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            isHandled = true;
            break;
        }

        return isHandled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saving the list position here covers every exit path, since onPause runs before stop or
     * destruction.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For the track info dialog, each optional section (artist, album, year, stream details,
     * description) has its heading, divider and text shown only when the text is non-empty, and
     * hidden otherwise; the title falls back to track_has_no_title. For the progress dialog it
     * starts the background fetch for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView trackTitle = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (trackTitle != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        trackTitle.setText(trackInfoTitle);
                    } else {
                        trackTitle.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView content = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (content != null) {
                        content.setText(trackInfoArtist);
                        content.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (content != null) {
                        content.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                content = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (content != null) {
                        content.setText(trackInfoAlbum);
                        content.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (content != null) {
                        content.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                content = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (content != null) {
                        content.setText(trackInfoYear);
                        content.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (content != null) {
                        content.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                content = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (content != null) {
                        content.setText(trackInfoShoutcast);
                        content.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (content != null) {
                        content.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                content = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (content != null) {
                        content.setText(trackInfoDescription);
                        content.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting defers the scroll until the scroll view has laid out the new
                            // text.
                            scrollView.post(new TrackInfoScrollRunnableSecond(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (content != null) {
                        content.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GET_TRACK_INFO_DIALOG) {
            AudioItem trackItem = pendingTrackItem;
            if (trackItem != null) {
                // For a live stream, metadata is fetched only when the URL differs from lastHtml;
                // otherwise empty metadata is posted directly.
                if (trackItem.getSource().isLive()) {
                    if (isNewHtml(trackItem.getUrl())) {
                        pendingTrackItem = trackItem;
                        ShoutcastInfoCallbackSecond callback = new ShoutcastInfoCallbackSecond(this, trackItem);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        pendingInfoTask = task;
                        task.execute(trackItem.getUrl());
                    } else {
                        postTrackInfo(trackItem, StreamMetadata.empty());
                    }
                } else {
                    pendingTrackItem = trackItem;
                    TrackInfoCallbackSecond callback = new TrackInfoCallbackSecond(this, trackItem);
                    // Bundled assets are opened as a file descriptor; a non-empty playlist folder
                    // is prefixed, so folder "tracks" and URL "a.mp3" open "tracks/a.mp3".
                    if (trackItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        pendingInfoTask = task;
                        try {
                            String assetPath = trackItem.getUrl();
                            String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
                            if (playlistFolder != null
                                    && !"".equals(playlistFolder)) {
                                assetPath = playlistFolder + "/" + assetPath;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(
                                    assetPath);
                            task.execute(fd);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            pendingInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new AssetErrorRunnableSecond(this, trackItem));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        pendingInfoTask = task;
                        task.execute(trackItem.getUrl());
                    }
                }
            } else {
                // With no pending item, a runnable is posted to report the missing item, since the
                // dialog is already being shown.
                if (handler != null) {
                    handler.post(new MissingItemRunnableSecond(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entry matching the saved shuffle and repeat modes each time the menu is
     * about to be shown, so it follows changes made through the on-screen toggles.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem submenuItem = menu.findItem(R.id.shuffle_mode);
        if (submenuItem != null) {
            SubMenu submenu = submenuItem.getSubMenu();
            if (submenu != null) {
                PlayOrder playlistMode = getPlaylistMode();
                MenuItem defaultItem = submenu
                        .findItem(playlistMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (defaultItem != null) {
                    defaultItem.setChecked(true);
                }
            }
        }
        submenuItem = menu.findItem(R.id.repeat_mode);
        if (submenuItem != null) {
            SubMenu submenu = submenuItem.getSubMenu();
            if (submenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int defaultId;
                switch (repeatMode) {
                case OFF:
                    defaultId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    defaultId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    defaultId = R.id.repeat_mode_all;
                    break;
                default:
                    defaultId = R.id.repeat_mode_off;
                    break;
                }
                MenuItem defaultItem = submenu.findItem(defaultId);
                if (defaultItem != null) {
                    defaultItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed on restart: an EXPANDED status reruns the expansion,
     * SAVED reloads the file if it is at most one day old, and any other status leaves the
     * playlist as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
        	PlaylistStatus status = Audio94053_PlaylistManager.getStoredStatus(this);
        	if ( status == PlaylistStatus.EXPANDED ) {
        		expandPlaylist();
        	}
        	else if ( status == PlaylistStatus.SAVED ) {
	            loadPlaylist(24 * 60 * 60 * 1000);
        	}
        }
    }

    /**
     * Scroll state of the list view, saved in onSaveInstanceState and applied once in onResume.
     */
    private Parcelable listState;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The list state is applied after the restore callbacks and then dropped, so it does not
     * override later scrolling.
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
     * The keys written here match those read in onCreate; the scroll offset is taken from the live
     * track info view only while that dialog is shown, otherwise the previously saved value is not
     * written again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService with the START action unless a bind is already bound or pending, then
     * registers three receivers (service state, ringtone results, playlist manager results) only
     * when not already registered. onStop unregisters and nulls each one, keeping registration
     * balanced across start and stop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        ActionBarHelper.setActionBarTheme(getSupportActionBar(),
            themeId);
        streamType = PodcastPreferences
                .getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null,
                    Audio94053.this, AudioService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
        if ( audioServiceReceiver == null ) {
        	IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Receivers are created against this activity, so the broadcasts they handle can
            // update its fields and views.
            audioServiceReceiver = new Audio94053$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if ( ringtoneReceiver == null ) {
        	IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio94053$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if ( playlistReceiver == null ) {
        	IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio94053$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }
        // Refreshes the controls at once from whatever service is already connected; when binding
        // has just begun the service may not be available yet.
        refreshControls();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * load task, unbinds, unregisters all receivers and drops cached views so they are looked up
     * again after restart.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable
                && !Audio94053_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if ( audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        if ( ringtoneReceiver != null) {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
        }
        if ( playlistReceiver != null) {
        	unregisterReceiver(playlistReceiver);
        	playlistReceiver = null;
        }
        // Clearing these makes refreshControls and setTrackTitle look the views up again on the
        // next start.
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();
        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    private Audio94053$AudioServiceReceiver audioServiceReceiver;

    private Audio94053$SetRingtoneReceiver ringtoneReceiver;

    private Audio94053$PlaylistManagerReceiver playlistReceiver;

    private ImageView backgroundImage;

    private ImageButton playButton;

    private ImageButton pauseButton;

    /**
     * Connection passed to every bindService and unbindService call for AudioService.
     */
    private ServiceConnection serviceConnection = new PlayerServiceConnectionSecond(this);

    private ServiceConnection unusedConnection = new CacheServiceConnectionSecond(this);

    /**
     * Ticker driving the blinking elapsed time; startTimeBlink and stopTimeBlink start and stop
     * it.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(
            new BlinkRunnableSecond(this));

    /**
     * Posted on the seek bar by refreshControls, one second after each refresh while the service
     * is playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnableSecond(this);

}
