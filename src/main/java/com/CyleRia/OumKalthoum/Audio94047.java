/*
 * Shows a fixed list of audio tracks with transport controls and a track-info dialog, and drives a
 * separately bound AudioService by sending it action intents. onCreate builds the controls and
 * either builds the playlist straight from resource arrays or asks the playlist manager service to
 * load or expand it. onStart binds the audio service and registers receivers for service, ringtone
 * and playlist broadcasts, and onStop undoes both and saves an expandable playlist. The static
 * helpers give the companion listener, receiver, callback and runnable classes access to this
 * activity's fields and private methods. Shuffle and repeat modes are stored in a shared
 * preferences file, and list scroll and track position are stored in the activity's own
 * preferences.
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
 * All on-screen control buttons and the shuffle and repeat indicator boxes share this activity as
 * their click listener, and onClick tells them apart by view id.
 */
public class Audio94047 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Preference keys written by savePosition. refreshList reads back only the list position and
     * top offset.
     */
    private static final String SAVED_LIST_POSITION = "listIndex";
    private static final String SAVED_LIST_TOP = "listTop";
    private static final String SAVED_PLAYER_STATE = "playerState";
    private static final String SAVED_CURRENT_TRACK = "currentTrack";

    /**
     * Ids passed to showDialog, which route the request through onCreateDialog and
     * onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_LOADING_TRACK_INFO = 3;

    private static boolean flagEnabled = true;
    /**
     * -1 means no theme has been chosen yet. onCreate resolves it once through ActionBarHelper,
     * and a value already set is kept.
     */
    int themeId = -1;
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

    private View trackInfoView;
    private Audio94047$PlaylistManagerReceiver playlistReceiver;

    /**
     * Vertical scroll of the track-info text. onSaveInstanceState stores it while the dialog is
     * open, and the scroll runnable posted from onPrepareDialog can use it to restore the view.
     */
    int trackInfoScrollY;

    /**
     * Text shown in the track-info dialog. fillTrackInfo fills it, onPrepareDialog reads it, and
     * it is saved and restored through the instance-state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose info is being fetched for the loading dialog. If a restored bundle holds one,
     * onCreate loads the playlist with a maximum age of 0 instead of a day.
     */
    AudioItem pendingItem;
    /**
     * isNewHtml compares a live stream's URL with this value. A match makes the loading dialog
     * show empty metadata rather than fetching again. It is volatile so that a write from a fetch
     * callback on another thread is seen on the main thread.
     */
    volatile String lastHtml;
    private Audio94047StatusTask trackInfoTask;

    /**
     * initialLoad is true only when onCreate runs without a saved bundle, and it lets the first
     * refreshList start track 0 automatically.
     */
    boolean initialLoad, showingTrackInfo, loadingFlag = false;
    /**
     * progressWhenReady remembers a spinner request made before the refresh menu item existed.
     * needRefreshAction decides whether onCreateOptionsMenu keeps that item.
     */
    private boolean playlistExpandable, progressWhenReady, needRefreshAction, retainedInstance;

    private PlayerType streamType = PlayerType.STREAM;
    Playlist playlist;
    AudioService audioService;
    AsyncTask expandTask;
    /**
     * List scroll state taken from the restored bundle in onRestoreInstanceState and applied once
     * in onResume, after the list has been rebuilt.
     */
    private Parcelable listState;

    /**
     * A single toast is reused so that repeated messages replace each other's text instead of
     * queueing up.
     */
    private Toast toast = null;

    private int rotation = -1;
    
    /**
     * The currently-running task to load or refresh the track info.
     */
    TrackInfoTask currentTask;

    /**
     * The seek bar and current-time view are looked up lazily and cleared again in onStop, so
     * their lookups repeat after a restart.
     */
    SeekBar seekBar;
    TextView currentTimeView;

    private TextView totalTimeView;

    private TextView trackTitleView;
    private ImageView backgroundImage;

    private ImageButton playButton;
    private ImageButton pauseButton;

    String statusText;

    private MenuItem refreshMenuItem;

    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Created while the activity is constructed, so it posts the info-dialog runnables to the main
     * thread.
     */
    private final Handler handler = new Handler();

    private ServiceConnection serviceConnection = new AltPlaybackConnection(this);

    /**
     * bound is set by code outside this listing once the connection completes. bindPending stops
     * onStart and playTrack from binding twice while a bind is still outstanding.
     */
    boolean bound = false, serviceBound;
    private boolean bindPending = false;

    /**
     * Added to every list position to get a playlist index, in click handling, context-menu
     * building and context-menu handling.
     */
    private int listOffset;

    private Audio94047$AudioServiceReceiver audioReceiver;
    private Audio94047$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Blinks the playback controls. startBlink and stopBlink start and stop it through the static
     * helpers.
     */
    ProgressTicker2 controlsAnimator = new ProgressTicker2(
            new AltBlinkRunnable(this));
    /**
     * Posted on the seek bar by updateSeekBar, 1000 ms ahead, while the service is playing.
     */
    Runnable progressUpdater = new AltProgressUpdater(this);

    /**
     * Separate connection for the cache service. Until it connects, cacheService stays null and
     * the download and delete actions fall back to sending intents.
     */
    private ServiceConnection playlistConnection = new AltCacheConnection(this);

    AudioCacheService cacheService;

    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Builds the share text for one item. The title comes first, then whichever of artist, album
     * and year are non-empty, comma-joined in parentheses. For title "Song", artist "A", no album
     * and year "1970" the name is "Song (A, 1970)". Items with a subtitle also get their URL
     * appended after a space. Without a title the URL is used alone, or an empty string if there
     * is none. The name is always passed through the listening_to format string.
     */
    private String describeItem(AudioItem item) {
        String name = "";
        if (item != null) {
            name = item.getTitle();
            if (name != null && name.length() > 0) {
                String channel = item.getArtist();
                String publisher = item.getAlbum();
                String date = item.getYear();
                boolean channelOk = channel != null && channel.length() > 0;
                boolean publisherOk = publisher != null && publisher.length() > 0;
                boolean dateOk = date != null && date.length() > 0;

                if (channelOk || publisherOk || dateOk) {
                    name += " (";

                    if (channelOk) {
                        name += channel;

                        if (publisherOk) {
                            name += ", " + publisher;
                        }

                        if (dateOk) {
                            name += ", " + date;
                        }
                    } else if (publisherOk) {
                        name += publisher;

                        if (dateOk) {
                            name += ", " + date;
                        }
                    } else if (dateOk) {
                        name += date;
                    }

                    name += ")";
                }

                if (item.hasSubtitle()) {
                    if (name.length() > 0) {
                        name += " ";
                    }
                    name += item.getUrl();
                }
            } else {
                // With no title, the URL stands in as the name. A null or empty URL collapses to
                // "" so the format string never receives null.
                name = item.getUrl();

                if (name != null && name.length() > 0) {
                    name = item.getUrl();
                } else {
                    name = "";
                }
            }
        }

        return getString(R.string.listening_to, name);
    }

    /**
     * True only when the service exists and its playlist is the same one this activity shows.
     * Prev, next, the seek bar and the play buttons depend on it to act on the service rather than
     * the local cursor.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing a maximum age in
     * milliseconds. The outcome arrives as one of the PLAYLIST_* broadcasts that onStart's filter
     * listens for.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent getIntent = new Intent("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.action.LOAD", null,
                this, Audio94047_PlaylistManager.class);
        getIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94047_playlist.json");
        getIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);

        startService(getIntent);
    }

    /**
     * Puts the playlist into the list. The adapter is created once, and afterwards only its
     * playlist is swapped, so the list view keeps the same adapter object. The scroll position
     * saved by savePosition is then re-applied, defaulting to the top.
     */
    private void refreshList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94047));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int index = prefs.getInt(SAVED_LIST_POSITION, 0);
                int top = prefs.getInt(SAVED_LIST_TOP, 0);

                this.getListView().setSelectionFromTop(index, top);
            }

            // On a fresh launch, track 0 starts by itself when the service is idle, or when it is
            // paused on a different playlist. The && binds tighter than ||, so if the service is
            // paused on this same playlist, nothing starts. initialLoad is then cleared so that
            // later refreshes never auto-play.
            if (initialLoad && playlist != null && audioService != null) {
                boolean isFile = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle() || audioService.isPaused() && !isFile) {
                    playTrack(0);
                }

                initialLoad = false;
            }
        }
    }

    static void reloadList(Audio94047 audio, ListView list) {
        audio.refreshList(list);
    }

    /**
     * Fills the dialog fields from an item and optional stream metadata, compared by reference
     * with StreamMetadata.empty(). With a song title the title becomes item title, two line
     * separators, then the song. For example "Radio" and "Tune" give "Radio\n\nTune" on Unix-like
     * systems. The status block has five lines: status, current and unique listeners, peak, max
     * and bitrate. Artist, album and year are always cleared, so onPrepareDialog hides those rows.
     */
    static void fillTrackInfo(Audio94047 audio, AudioItem item, StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // A stream status of 0 reads as offline, and any other value as online.
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)).append(separator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())).append(separator)
                    .append(audio.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())).append(separator)
                    .append(audio.getString(R.string.metadata_bitrate,
                    metadata.getBitrate())).toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    /**
     * A track counts as cached only while the cache service is bound and its file path for the URI
     * exists on disk. It is false for null or empty URIs.
     */
    static boolean isCached(Audio94047 audio, String uri) {
        return audio.cacheService != null && uri != null && uri.length() > 0
                && new File(audio.cacheService.getFilePath(uri)).exists();
    }

    static void postTrackInfo(Audio94047 audio, AudioItem item, StreamMetadata metadata) {
        audio.showTrackInfo(item, metadata);
    }

    // hands the given playlist to the service, keeping its current track where it can be found
    static void syncServicePlaylist(Audio94047 audio, Playlist playlist) {
        // There is nothing to hand over without a service and a playlist.
        if (audio.audioService != null && playlist != null) {
            Playlist current = audio.audioService.getPlaylist();
            if (current != null) {
                // When the service already holds a playlist equal to the activity's own, the index
                // and state are not recomputed. When it holds an unrelated playlist, the method
                // returns and leaves it untouched.
                if (!current.isEqualTo(audio.playlist)) {
                    if (!current.isSameAs(playlist)) {
                        return;
                    }
                    // The service's saved index is trusted only if its item is still the service's
                    // current track. Otherwise the track is searched for in the new playlist, by
                    // item first and then by URL. For example, if a refresh moved the playing
                    // track from position 3 to 5, the lookup finds 5.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(current.getItem(index), audio.audioService.getCurrentItem())) {
                        AudioItem item = audio.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOf(item.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or any index out of range, leaves the new playlist's cursor
                    // where it was.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's player state so that play and pause
                // status survive the swap.
                playlist.setState(audio.audioService.getPlayerState());
            }
            audio.audioService.setPlaylist(playlist);
            audio.audioService.reset();
        }
    }

    static void setPlayButtons(Audio94047 audio, boolean started) {
        audio.updatePlayButtons(started);
    }

    static boolean checkNewHtml(Audio94047 audio, String html) {
        return audio.isNewHtml(html);
    }

    /**
     * These small helpers return the value they store, so a caller can use the reset inside an
     * expression.
     */
    static int resetTrackInfoScroll(Audio94047 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    static AudioItem clearPendingItem(Audio94047 audio) {
        audio.pendingItem = null;
        return null;
    }

    static TrackInfoTask clearCurrentTask(Audio94047 audio) {
        audio.currentTask = null;
        return null;
    }

    /**
     * The controls only blink when both the animator and the current-time view exist, and the time
     * view is made visible so the blink can be seen.
     */
    static void startBlink(Audio94047 audio) {
        if (audio.controlsAnimator != null && audio.currentTimeView != null) {
            audio.controlsAnimator.start();
            audio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the progress display back to zero. The seek bar is looked up again if onStop has
     * cleared it.
     */
    static void resetProgress(Audio94047 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

    static void stopBlink(Audio94047 audio) {
        if (audio.controlsAnimator != null) {
            audio.controlsAnimator.stop();
        }
    }

    static void refreshModeIcons(Audio94047 audio) {
        audio.updateShuffleIcon(audio.getShuffleMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio94047 audio) {
        audio.playTrack(0);
    }

    static boolean clearInitialLoad(Audio94047 audio) {
        audio.initialLoad = false;
        return false;
    }

    static AsyncTask clearExpandTask(Audio94047 audio) {
        audio.expandTask = null;
        return null;
    }

    /**
     * Checks run in this order, each with its own toast: external storage mounted, a playlist, a
     * valid item, not a live stream, and, for ringtones only, a phone radio. Notification and
     * alarm sounds are allowed without telephony. The work is done by SetRingtoneService, which
     * reports back through the RINGTONE_SET or ERROR broadcasts registered in onStart.
     */
    private void setAsSound(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem metadata = playlist.isValidIndex(position) ?  playlist.getItem(position) : null;
                if (metadata != null) {
                    if (metadata.getSource().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", metadata);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            soundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types are accepted. Any other value throws
     * IllegalArgumentException, so callers must pass one of those constants.
     */
    private String soundTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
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
     * Play hands the activity's playlist to the service, resets it, and starts playback at the
     * playlist's current index, or 0 if there is no playlist. Pause and stop only send the
     * matching action, so they do nothing while the service is unbound.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();

                    Intent playIntent = new Intent(
                            audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);

                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(
                            audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    // only do it if we're playing this playlist
                    Intent prevIntent = new Intent(
                            audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    // only do it if we're playing this playlist
                    Intent nextIntent = new Intent(
                            audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.advance(TrackChangeReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two play orders. Repeat cycles OFF to ONE_TRACK to
                // ALL_TRACKS and back to OFF, with a toast for each step.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The menu item id holds the list position, as added in onCreateContextMenu, and adding
        // listOffset turns it back into a playlist index. The group id selects the action. An id
        // of -1 and unknown groups go to the superclass, and every handled group returns true.
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            int index = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    // Each sound action is still checked against its enable flag, even though the
                    // menu only offers enabled entries.
                    if (ringtoneEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareEnabled) {
                        Intent shareIntent;
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(index);
                            if (selected != null) {
                                String description = describeItem(selected);
                                // If the description is empty, the share text falls back to the
                                // theme's display name.
                                String text = description.length() == 0
                                        ? getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeId))
                                        : description;
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case 6:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            selected.getSource().isLive();
                            // Remembers the item before showing the loading dialog, because
                            // onPrepareDialog starts the fetch from pendingItem.
                            pendingItem = selected;
                            showDialog(DIALOG_LOADING_TRACK_INFO);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        // Only downloadable, non-live items are downloaded. A bound cache service
                        // is called directly and the case ends at the break. Otherwise a DOWNLOAD
                        // intent starts the service with autoplay set to true here and false in
                        // the next case.
                        if (selected != null && selected.isDownloadable() && !selected.getSource().isLive()) {
                            if (cacheService != null) {
                                cacheService.download(selected.getUrl(), false, true);
                                break;
                            }

                            Intent downloadIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selected.getUrl());
                            downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null && selected.isDownloadable() && !selected.getSource().isLive()) {
                            if (cacheService != null) {
                                cacheService.download(selected.getUrl(), false, false);
                                break;
                            }

                            Intent downloadIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selected.getUrl());
                            downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                    break;

                case 13:
                    // Cancelling a download needs the bound cache service, and there is no intent
                    // fallback.
                    if (playlist != null && cacheService != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            cacheService.cancelDownload(selected.getUrl());
                        }
                    }
                    break;

                case 14:
                    playTrack(index);
                    break;

                case 15:
                    playTrack(index);
                    break;

                case 16:
                    // Pause and stop from the menu act only when the chosen row is the current
                    // track of the playlist the service is playing. Auto-play is switched off
                    // first so the service does not move on by itself.
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;

                case 18:
                    // Restart resets the stored position for the track to 0 in the cache service.
                    // If the track is the one currently loaded, playback also seeks to 0. The list
                    // is redrawn only if something changed, and with no cache service and another
                    // track nothing happens.
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUrlAt(index), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setPosition(playlist.getUrlAt(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            // Delete uses the bound cache service if there is one, and otherwise
                            // sends a DELETE intent that starts the service.
                            if (cacheService != null) {
                                cacheService.deleteItem(selected.getUrl());
                                break;
                            }

                            Intent deleteIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selected.getUrl());
                            startService(deleteIntent);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Looks up the total-time label on first use and skips the update if the layout has none.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    final void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Builds an empty playlist carrying the key, the stored play order and repeat mode, and this
     * class name, and passes it to the manager through its static setter. It then sends the
     * resource array ids so the manager can fill and save it, and shows the refresh spinner. If
     * the builder returns null, the existing list is simply re-shown.
     */
    final void expandPlaylist() {
        // expand the playlist
        Intent expandIntent = new Intent("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio94047_PlaylistManager.class);
        Playlist expanded = new PlaylistExpander(this)
                .withKey("Audio94047/playlist_527128_499528_94047")
                .withSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                .withClassName(getClass().getName()).build();
        if (expanded != null) {
            Audio94047_PlaylistManager.setPlaylist(expanded);

            expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio94047_track_files);
            expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio94047_track_titles);
            expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio94047_track_descriptions);
            expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio94047_track_types);
            expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                    "Audio94047_playlist.json");
            expandIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(expandIntent);
            showRefreshing();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The text is kept in statusText as well as on screen, so onSaveInstanceState can carry it
     * across recreation.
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
     * The stored preference wins, and OFF is the default. Because getString is given a default,
     * the fallback to the playlist or the service is reached only when the preferences object is
     * null. valueOf throws if the stored name matches no constant.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.OumKalthoum.AudioActivity", 0);

        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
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
     * Same lookup as getRepeatMode, for the PLAYLIST_MODE key with SEQUENTIAL as the default.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.OumKalthoum.AudioActivity", 0);

        if (prefs != null) {
            mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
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

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);

        // The controls are inflated into the stub with no id assigned to the inflated root. If
        // inflation yields nothing, the stub is hidden.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView)inflatedView.findViewById(R.id.track_title);

                if (textView != null) {
                    try {
                        // A parse failure of the colour string is ignored, and the title keeps its
                        // default colour.
                        textView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignore) {
                    }
                }
            }
        }

        // Play and pause are kept in fields because updatePlayButtons swaps their visibility. Prev
        // and next only need a listener.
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

        // setup click listeners for shuffle and repeat indicator boxes in the shuffle/repeat bar
        View box = findViewById(R.id.indicator_shuffle_box);
        if (box != null) {
            box.setOnClickListener(this);
        }

        box = findViewById(R.id.indicator_repeat_box);
        if (box != null) {
            box.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.themeIndexFor(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.configureActionBar(bar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, bar, themeId);
        }

        ListView listView = getListView();

        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio94047_background_image);
        }

        boolean needInfoDialog = false;
        // Restores what onSaveInstanceState wrote. A pending item means the loading dialog was
        // open, so the playlist is reloaded at once rather than accepting a day-old copy.
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");

            lastHtml = icicle.getString("LastBad7Html");

            String html = "got mLastBad7Html: " + lastHtml;

            pendingItem = (AudioItem)icicle.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                needInfoDialog = true;
            }

            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);

            statusText = icicle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");

            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        initialLoad = icicle == null;

        // Nothing new is started while the manager is already loading or expanding. In that case
        // the flags are only recomputed on a fresh start, and the spinner is shown if an expansion
        // is running.
        boolean needsLoad = !Audio94047_PlaylistManager.isLoadingOrExpanding(this);

        if (needsLoad) {
            // When expandable, the playlist comes from the manager service, which reports back by
            // broadcast. Otherwise it is built synchronously from the four resource arrays and
            // shown immediately.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio94047_track_types,
                    R.array.Audio94047_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
            }
            if (playlistExpandable) {
                // For example, a fresh start with no dialog pending passes 86400000 ms (24 hours)
                // as the maximum age, while a restore with the info dialog shown or pending passes
                // 0.
                loadPlaylist(!showingTrackInfo && !needInfoDialog ? 86400000L
                        : 0L);
            } else {
                playlist = new PlaylistExpander(this)
                        .withKey("Audio94047/playlist_527128_499528_94047")
                        .fromResources(this, R.array.Audio94047_track_files,
                                R.array.Audio94047_track_titles,
                                R.array.Audio94047_track_descriptions,
                                R.array.Audio94047_track_types)
                        .withSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                        .withClassName(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio94047_track_types,
                        R.array.Audio94047_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio94047_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this,
                (LinearLayout)findViewById(R.id.contentLayout));

        ThemeHelper.applyTheme(this);

        // Records the display rotation at creation time.
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The menu entries store info.position, not the playlist index, as their item id, and
        // onContextItemSelected adds listOffset back. Group ids 1 to 4 and 6 pick the action. The
        // track-info entry is offered only when the item exists.
        int index = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also requires a phone radio, matching the check in setAsSound.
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

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Each dialog is built here once and then reused. onPrepareDialog runs before every show
        // and fills or starts the work for it.
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                // The track-info view is kept in a field because onPrepareDialog and
                // onSaveInstanceState look up its children.
                dialog = new AlertDialog.Builder(this).setTitle(
                        R.string.track_info_dialog_title).setView(
                        trackInfoView).setPositiveButton(android.R.string.ok,
                        new Audio94047ClickListener(this)).setOnCancelListener(
                        new Audio94047CancelListener(this)).create();
                break;

            case DIALOG_LOADING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);

                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                // Cancelling the loading dialog goes to a listener that receives this activity,
                // which can stop the fetch.
                progressDialog
                        .setOnCancelListener(new Audio94047CancelTaskListener(
                                this));
                break;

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

        // The share action provider gets its intent when the menu is built, so it reflects the
        // track at that moment. When sharing is disabled, the item is removed.
        if (shareMenuEnabled) {
            MenuItem subMenuItem = menu.findItem(R.id.share);
            if (subMenuItem != null) {
                ShareActionProvider provider = (ShareActionProvider)subMenuItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists. A spinner requested before the
        // menu existed is shown now that the item can be found.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshing();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();

        // The task is cancelled before the service reference is dropped, so a late callback finds
        // no current task.
        AudioService service = this.audioService;
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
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
    protected void onListItemClick(ListView list, View v, int position, long id) {
        // Clicks whose adjusted index is negative are ignored.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(list, v, position, id);
    }

    /**
     * Moves the playlist cursor, then reads the item through the adapter at the same index. The
     * service gets the playlist, is reset, and has auto-play switched off before the play intent
     * carries the index. The cached title view is dropped so the next updateSeekBar rewrites the
     * title.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem metadata = (AudioItem)getListAdapter().getItem(index);
        if (metadata != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setAutoPlay(false);
                Intent broadcastIntent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                broadcastIntent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
                startService(broadcastIntent);

                trackTitleView = null;

                // When not yet bound, the same play intent is used to bind, and bindPending blocks
                // a second bind from onStart. When bound, the seek bar is refreshed right away.
                if (!bound) {
                    bindPending = true;
                    bindService(broadcastIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Items that leave result false, such as the shuffle entries or the repeat entries with no
        // playlist, are offered to ActionBarHelper and then to the superclass.
        switch (item.getItemId()) {
            case R.id.stop:
                result = true;
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stopIntent);
                }
                break;

            case R.id.refresh:
                result = true;

                // The scroll position is saved before expanding so that refreshList can restore it
                // once the expanded playlist arrives.
                savePosition();

                expandPlaylist();
                break;

            case R.id.share:
                result = true;
                startActivity(createShareIntent());
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                result = playlist != null;
                if (result) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;

            case R.id.repeat_mode_single:
                result = playlist != null;
                if (result) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;

            case R.id.repeat_mode_all:
                result = playlist != null;
                if (result) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;

            case R.id.goto_current_track:
                // This entry always ends with the no_current_track toast.
                if (playlist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }

        return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * If the refresh item does not exist yet, the request is remembered in progressWhenReady, and
     * onCreateOptionsMenu shows the spinner once the item is created.
     */
    private void showRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Clears the request flag even when there is no menu item, so a stale request is not replayed
     * later.
     */
    final void hideRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressWhenReady = false;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        // Position and player state are written on every pause so that refreshList can restore
        // them after any restart.
        savePosition();

        retainedInstance = false;
    }

    /**
     * Saves the first visible row and its pixel offset from the top. For example, row 5 scrolled
     * up by 20 pixels saves 5 and -20, which setSelectionFromTop later restores exactly. An empty
     * list saves 0 and 0.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        int offset = child == null ? 0 : child.getTop();

        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt(SAVED_LIST_POSITION, index);
                edit.putInt(SAVED_LIST_TOP, offset);

                if (playlist != null) {
                    edit.putString(SAVED_PLAYER_STATE,
                            playlist.getState().name());
                    edit.putInt(SAVED_CURRENT_TRACK,
                            playlist.getCurrentIndex());
                }

                // commit writes the changes before returning.
                edit.commit();
            }
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // For the info dialog, each of the five sections is filled or hidden as a group. Its
        // heading, divider and text are shown only when the value is non-empty. Missing views are
        // skipped one by one.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView)trackInfoView.findViewById(
                            R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            // An empty title still shows a placeholder, since the title section is
                            // never hidden.
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View infoView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);

                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (infoView != null) {
                            infoView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    infoView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (infoView != null) {
                            infoView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    infoView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (infoView != null) {
                            infoView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    infoView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (infoView != null) {
                            infoView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    infoView = trackInfoView.findViewById(
                            R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (infoView != null) {
                            infoView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            ScrollView scroller = (ScrollView)trackInfoView.findViewById(
                                    R.id.scrollview);
                            if (scroller != null) {
                                // The scroll position is set by a posted runnable rather than
                                // directly, so it runs after the newly set text has been laid out.
                                scroller.post(new Audio94047ScrollRunnable(
                                    this, scroller));
                            }
                        }
                    } else {
                        if (infoView != null) {
                            infoView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_LOADING_TRACK_INFO) {
            // Picks a fetch for the pending item. Live streams query their URL with
            // MetadataFetchTask, or show empty metadata straight away if the URL equals lastHtml.
            // Assets are read from an asset file descriptor by AssetInfoTask. Other items use
            // StreamInfoTask on the URL. Each started task becomes currentTask.
            AudioItem localMetadata = pendingItem;
            if (localMetadata != null) {
                if (localMetadata.getSource().isLive()) {
                    String html = localMetadata.getUrl();
                    if (isNewHtml(html)) {
                        pendingItem = localMetadata;
                        AltItemLoadCallback callback = new AltItemLoadCallback(this,
                            localMetadata);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        currentTask = task;

                        task.execute(localMetadata.getUrl());
                    } else {
                        showTrackInfo(localMetadata, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = localMetadata;

                    AltInfoLoadCallback callback = new AltInfoLoadCallback(this,
                            localMetadata);
                    if (localMetadata.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        currentTask = task;

                        try {
                            String f = localMetadata.getUrl();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Asset items are stored relative to the playlist folder, so a
                            // non-empty folder is joined with a "/". For example, folder "a" and
                            // URL "b.mp3" open "a/b.mp3".
                            if (folder != null && !"".equals(folder)) {
                                f = folder + "/" + f;
                            }

                            AssetFileDescriptor fd = getAssets().openFd(f);
                            task.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            currentTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new AltShowInfoRunnable(this, localMetadata));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        currentTask = task;
                        task.execute(localMetadata.getUrl());
                    }
                }
            } else if (handler != null) {
                // With no pending item, for example after the dialog was shown with nothing to
                // load, an error runnable is posted instead.
                handler.post(new TrackInfoErrorRunnable9(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Ticks the submenu entries that match the stored shuffle and repeat modes each time the
        // menu opens, so changes made from the indicator boxes show up here.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                item = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int id;
                RepeatMode mode = getRepeatMode();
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

                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // After a restart, an expandable playlist is refreshed according to the manager's status.
        // EXPANDED runs the expansion again, and SAVED reloads with a maximum age of 86400000 ms.
        // Other statuses do nothing.
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus playlistStatus = Audio94047_PlaylistManager.getStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Only stored here. The list may not hold its data yet, so onResume applies it.
        listState = state.getParcelable("listState");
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
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change. onPause clears
        // the flag again.
        retainedInstance = true;
        Object answer = super.onRetainNonConfigurationInstance();

        return answer;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Every key written here is read back under the same name in onCreate or
        // onRestoreInstanceState, so renaming one side alone drops that value.
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        if (pendingItem != null) {
            state.putParcelable("GettingTrackInfo", pendingItem);
        }

        state.putString("LastBad7Html", lastHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while it is showing. Otherwise the last
        // stored value is written.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Registration here pairs with the unbinding and unregistering in onStop. Each receiver
        // field is null-checked so that a repeated start never registers twice.
        super.onStart();

        ActivityTracker.onActivityStarted(this);

        ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeId);

        streamType = PodcastPreferences.getPlayerType(this);

        // Binds with a START action and player type 0. The bindPending flag stops a second bind
        // while the first is still outstanding, including one started by playTrack.
        if (!bound) {
            if (!bindPending) {
                bindPending = true;

                Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null,
                        this, AudioService.class);
                intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Audio94047$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio94047$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio94047$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Refreshes the seek bar so the progress display is correct as soon as the activity
        // becomes visible.
        updateSeekBar();
    }

    /**
     * A null URL never counts as new, and neither does one equal to the last stored value.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Clears the task and pending item right away, then posts the dialog change to the handler.
     * Callers on other threads therefore never touch the views directly.
     */
    private void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        currentTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new ShowTrackRunnable3(this, item, metadata));
        }
    }

    private void showToast(String message) {
        // Empty or null messages are dropped. Otherwise the shared toast's text is replaced and
        // shown again.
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

    private void updateShuffleIcon(PlayOrder mode) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (mode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to this playlist and to the service's playlist, and saves it to
     * preferences. When shuffling, the local list is shuffled first. The service's list is
     * shuffled separately only if its order differs from the freshly shuffled local list, for
     * example not when both are the same object. A null message means no toast, as from the
     * options menu.
     */
    private void setShuffleMode(PlayOrder mode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);

            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist listToUpdate = null;
        if (audioService != null) {
            listToUpdate = audioService.getPlaylist();
        }

        if (listToUpdate != null) {
            listToUpdate.setPlayOrder(mode);

            if (mode == PlayOrder.SHUFFLE) {
                // shuffle the service's list too, unless it has the same order as the list shuffled above
                boolean sameList = playlist == null ? false : listToUpdate.hasSameOrder(playlist);
                if (!sameList) {
                    listToUpdate.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.OumKalthoum.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIcon(RepeatMode mode) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (mode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Repeat mode goes to the service, the local playlist and preferences, whichever exist, and
     * the indicator icon is always updated.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIcon(mode);

        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.OumKalthoum.AudioActivity", 0);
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
     * Pause is shown and play hidden only when playback has started and the service is on this
     * playlist. In every other case play is shown and pause hidden.
     */
    private void updatePlayButtons(boolean started) {
        boolean matched = started && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            if (matched) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (matched) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable && !Audio94047_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinding also clears bindPending, so the next onStart binds afresh.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
            bindPending = false;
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

        // Cached views are dropped so they are looked up again after the activity comes back.
        trackTitleView = null;
        seekBar = null;

        hideRefreshing();
        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    // true unless the device reports that it has no phone radio
    private boolean hasTelephony() {
        boolean answer = true;

        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            answer = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return answer;
    }

    /**
     * Prefers the service's now-playing text, wrapped in the listening_to format. Empty text, or
     * text equal to the no_track string, counts as nothing. A current item with a subtitle adds
     * its URL. Without a track in the service, the playlist's current item is described instead.
     * If all of this is empty, the theme name is used.
     */
    private Intent createShareIntent() {
        String content = "";

        AudioItem item = null;
        if (audioService != null && audioService.hasTrack()) {
            content = audioService.getNowPlayingText();
            if (content == null || content.length() == 0 || content.equals(getString(R.string.no_track))) {
                content = "";
            } else {
                content = getString(R.string.listening_to, content);
            }

            item = audioService.getCurrentItem();
            if (item != null && item.hasSubtitle()) {
                if (content.length() > 0) {
                    content += " ";
                }
                content += item.getUrl();
            }
        } else {
            if (playlist == null || playlist.getCurrentIndex() == -1) {
                item = null;
            } else {
                item = playlist.getCurrentItem();
                content = describeItem(item);
            }
        }

        if (content == null || content.length() == 0) {
            content = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeId));
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);

        return sendIntent;
    }

    /**
     * The seek bar is looked up on every call and stays disabled unless the service is on this
     * playlist. A position or duration of -1 shows "0:00". While playing, any pending progress
     * update is removed before a new one is posted 1000 ms ahead, so only one update is ever
     * queued.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService == null || !isPlayingPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is written only when the cached title view is null, as after
                    // playTrack or onStop.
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

                    int total = audioService.getDuration();
                    if (total != -1) {
                        setTotalTime(TimeFormatter.format(total));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.removeCallbacks(progressUpdater);
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBarListener8(this));
                updatePlayButtons(audioService.isPlaying());
            }
        }
    }

    final void savePlaylist() {
        Intent saveIntent = new Intent("com.CyleRia.OumKalthoum.Audio94047.PlaylistManager.action.SAVE", null,
                this, Audio94047_PlaylistManager.class);
        saveIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94047_playlist.json");
        // The playlist is handed to the manager through its static setter before the SAVE intent
        // starts, since the intent carries only the file name.
        Audio94047_PlaylistManager.setPlaylist(playlist);

        startService(saveIntent);
    }
}
