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

public class Audio94045 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Key given to PlaylistExpander both when onCreate builds the playlist locally and when
     * expandPlaylist asks the manager to expand it, so both routes produce a playlist under the
     * same key.
     */
    private static final String EXPANDED_PLAYLIST_NAME = "Audio94045/playlist_527128_499528_94045";

    /**
     * Period in seconds; callers multiply it by 1000 to pass milliseconds as the manager's maximum
     * age, so 86400 becomes 86,400,000.
     */
    private static final long SCAN_PERIOD_SEC = 86400;
    /**
     * File name sent with the LOAD, EXPAND and SAVE requests, so a load reads the file that
     * expanding and saving wrote.
     */
    private static final String SCAN_RESULTS_FILENAME = "Audio94045_playlist.json";

    /**
     * Decides whether the action bar shows Home as Up.
     */
    private static HomeAsUpHelper sThemeHelper = new HomeAsUpHelper();

    private static boolean sAutoLoad = true;
    /**
     * Null until assigned outside the methods shown here; each use checks it, and the download and
     * delete actions fall back to starting AudioCacheService with an Intent when it is null.
     */
    AudioCacheService cacheService;

    /**
     * The same connection object is passed to bindService in onStart and playTrack and to
     * unbindService in onStop, so the unbind matches whichever bind was made.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection4(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection20(this);

    /**
     * Runs its checks in a fixed order and stops at the first failure with a long Toast: external
     * storage mounted, playlist present, index valid, item not a live stream, and a phone radio
     * when the type is a ringtone. On success the item, the playlist folder and the type go to
     * SetRingtoneService, and the outcome comes back as a broadcast caught by the receiver
     * registered in onStart. getTypeLabel throws for any type but the three RingtoneManager
     * constants, which are the only ones onContextItemSelected passes.
     */
    private void setRingtone(int index, int ringtoneType)
    {
        // Storage is checked before anything else, so without mounted external storage no playlist
        // lookup happens and the Toast names the sound type that could not be set.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item = null;

                // Only a valid index reaches getItem; otherwise item stays null and the "could not
                // get selected item" Toast is shown.
                if (playlist.isValidIndex(index))
                {
                    item = playlist.getItem(index);
                }
                if (item != null)
                {
                    if (item.getSource().isLive())
                    {
                        Toast.makeText(Audio94045.this, getString(R.string.unable_to_set_live_stream,
                                getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
                    {
                        Toast.makeText(Audio94045.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The three extras travel together: the item itself, the folder it lives
                        // in within the playlist, and which RingtoneManager type to set.
                        Intent ringtoneIntent = new Intent(Audio94045.this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        ringtoneIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(ringtoneIntent);
                    }
                }
                else
                {
                    Toast.makeText(Audio94045.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(Audio94045.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // Show why it didn't work
            Toast.makeText(
                Audio94045.this,
                getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
                Toast.LENGTH_LONG
                ).show();
        }
    }

    /**
     * Null until assigned outside the methods shown here and cleared again in onDestroy; nearly
     * every use checks it first.
     */
    AudioService audioService;
    /**
     * The playlist shown in the list; onCreate builds it for non-expandable lists, otherwise it
     * stays null until assigned elsewhere. playTrack, onClick and setServicePlaylist hand it to
     * the service.
     */
    Playlist playlist;

    /**
     * Receiver for playlist manager Intents.
     */
    private Audio94045$PlaylistManagerReceiver playlistReceiver;

    /**
     * -1 means not yet resolved; onCreate asks ActionBarHelper once, and the value then themes the
     * action bar in onCreate and onStart and names the fallback share text.
     */
    int themeIndex = -1;

    /**
     * Background task cancelled when the activity stops.
     */
    private CacheRefreshTaskAlt metadataTask;

    /**
     * Holds the view of the track info dialog.
     */
    private View trackInfoView;

    /**
     * Displays the current playback time.
     */
    TextView currentTimeView;

    /**
     * Displays the total playback time.
     */
    private TextView totalTimeView;

    /**
     * Displays the track title.
     */
    private TextView trackTitleView;

    /**
     * Filled from a drawable resource in onCreate; onDestroy clears its drawables and drops the
     * reference.
     */
    private ImageView backgroundImage;

    /**
     * Shows the playback position.
     */
    SeekBar seekBar;

    /**
     * The play button.
     */
    private ImageButton playButton;

    /**
     * The pause button.
     */
    private ImageButton pauseButton;

    /**
     * The current status text.
     */
    String statusText;

    /**
     * True while bound to the audio service.
     */
    boolean serviceBound;

    /**
     * True while bound to the cache service.
     */
    boolean serviceReady;

    /**
     * True once binding to the audio service has been requested.
     */
    private boolean bindRequested;

    /**
     * The five enable flags start true and nothing here changes them; onCreateContextMenu and
     * onContextItemSelected both read them, so a disabled action is neither offered nor run.
     */
    private boolean alarmEnabled = true;

    private boolean notificationEnabled = true;

    private boolean ringtoneEnabled = true;

    private boolean shareContextEnabled = true;

    private boolean shareMenuEnabled = true;

    /**
     * The type of player used by the service.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Toast reused for short messages.
     */
    private Toast toast = null;

    boolean pendingRefresh;

    boolean busy = false;

    /**
     * The item whose track info is being fetched.
     */
    AudioItem pendingItem;

    /**
     * Task started by onPrepareDialog for dialog 3; fetchTrackInfo and the asset-open failure set
     * it back to null, and onDestroy cancels it if it is still set.
     */
    TrackInfoTask fetchTask;

    /**
     * The value isNewTrack compares against; it is saved and restored with the instance state so
     * the comparison survives recreation.
     */
    volatile String lastTrackHtml;

    /**
     * Cached track info.
     */
    String trackInfoTitle;
    /**
     * With trackInfoTitle and the fields below, holds the text dialog 2 shows; setTrackInfo sets
     * them, onPrepareDialog hides every row whose text is null or empty, and onSaveInstanceState
     * and onCreate carry them across recreation.
     */
    String trackInfoAlbum;
    String trackInfoArtist;

    String trackInfoYear;
    String trackInfoShoutcast;

    String trackInfoDescription;
    /**
     * Scroll offset of the dialog's ScrollView; captured only when the dialog is showing at save
     * time and read back with a default of 0.
     */
    int trackInfoScrollY;

    /**
     * True while dialog 2 is on screen; only then does onPrepareDialog fill it, and on creation it
     * makes loadPlaylist pass a maximum age of 0.
     */
    boolean showingTrackInfo;

    /**
     * True only when onCreate runs without saved state; updateListAdapter uses it to start track 0
     * once and then clears it.
     */
    boolean firstLoad;

    /**
     * Whether the resource arrays describe an expandable playlist, per Playlist.isExpandable; it
     * chooses between loading through the manager and local building in onCreate, and drives
     * saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Set to true while the Activity is retained for a configuration change; false when paused.
     */
    private boolean retainingConfig;

    /**
     * List scroll state from onRestoreInstanceState, applied and cleared in onResume.
     */
    private Parcelable listState;

    /**
     * Options menu Refresh item.
     */
    private MenuItem refreshItem;

    /**
     * Offset added to list positions to get playlist indexes.
     */
    private int listOffset;

    /**
     * If true, show the progress indicator once the refresh item is available.
     */
    private boolean progressVisible;

    /**
     * If true, the options menu keeps the refresh item.
     */
    private boolean needRefreshAction;

    /**
     * Created with the activity, so it posts to the thread that constructs the activity, which for
     * an Android activity is the main thread.
     */
    private final Handler uiHandler = new Handler();

    private int displayRotation = -1;

    PendingLoader pendingTask;

    /**
     * Receiver for audio service broadcasts.
     */
    private Audio94045$AudioServiceReceiver audioReceiver;

    /**
     * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts between onStart and
     * onStop.
     */
    private Audio94045$SetRingtoneReceiver ringtoneReceiver;

    /**
     * The maximum age is in milliseconds; onCreate passes 0 when track info is showing or being
     * restored, and otherwise onCreate and onRestart pass SCAN_PERIOD_SEC * 1000. The manager
     * answers with the broadcasts filtered in onStart.
     */
    private void loadPlaylist(long maxAge)
    {
        // Start loading into the PlaylistManager.
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.action.LOAD", null,
                Audio94045.this, Audio94045_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", SCAN_RESULTS_FILENAME);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /*
     * Update the ListAdapter used by the activity.
     */
    void updateListAdapter(ListView list)
    {
        if (list != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94045));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                // Defaults of 0 and 0 put the first row at the top when nothing was saved; the
                // index is the first visible row and top its pixel offset, so a saved 12 and -30
                // show row 12 with 30 pixels scrolled off.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Autoplay happens once: firstLoad is cleared only here, when both playlist and
            // service exist, so a call made before the service is set keeps the chance for a later
            // call.
            if (firstLoad && (playlist != null) && (audioService != null))
            {
                boolean started = playlist.isSameAs(audioService.getPlaylist());
                // A preparing service gets track 0 regardless; an idle one gets track 0 only when
                // it holds a different playlist. A service idle on this same playlist, or in any
                // other non-preparing state, is left alone.
                if (!audioService.isPreparing())
                {
                    if (audioService.isIdle() && !started)
                    {
                        playTrack(0);
                    }
                }
                else
                {
                    playTrack(0);
                }
                firstLoad = false;
            }
        }
    }

    /**
     * Fills the track info fields from the item and its stream metadata.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        // Compared by reference with StreamMetadata.empty(), the value passed when isNewTrack
        // finds no change.
        if ((metadata != null) && (metadata != StreamMetadata.empty()))
        {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
            {
                // For an item titled "A" and a song title "B" this gives "A", a blank line, then
                // "B".
                this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else
            {
                this.trackInfoTitle = item.getTitle();
            }
            // A nonzero stream status reads as online; the lines that follow give current and
            // unique listeners, peak listeners, maximum listeners and bitrate, each separated by
            // the platform line separator.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        }
        else
        {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    void fetchTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        // Clearing the task and the pending item first means a later save of instance state no
        // longer records a fetch in progress. The runnable is posted rather than run, so its work
        // happens later on the main thread.
        fetchTask = null;
        pendingItem = null;
        if (uiHandler != null)
        {
            uiHandler.post(new TrackPlayRunnable(this, item, metadata));
        }
    }

    /**
     * Checks whether the file for the URI is in the cache.
     */
    boolean isCached(String uri)
    {
        // False for a null cache service, a null or empty URI, or when the path the cache service
        // gives for the URI has no file.
        return (this.cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(this.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Checks if a track is different.
     *
     * @param body
     * the body.
     * @return the result.
     */
    boolean isNewTrack(String body)
    {
        // A null body is never new; any other body is new unless it equals lastTrackHtml, and only
        // a new one makes dialog 3 start a live metadata fetch.
        boolean result = false;

        if ((body != null) && !body.equals(this.lastTrackHtml))
        {
            result = true;
        }
        return result;
    }

    /**
     * Plays a track.
     */
    void playTrack(int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if ((item != null) && (audioService != null))
        {
            audioService.setPlaylist(this.playlist);
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, Audio94045.this,
                    audioService.getClass());
            playIntent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Clearing the title view makes updateSeekBar reload the title from the service's
            // now-playing text.
            trackTitleView = null;
            if (!this.serviceBound)
            {
                this.bindRequested = true;
                // Binding with the play Intent creates and connects the service; bindRequested
                // stops onStart from binding a second time before the connection arrives. When
                // already bound, the seek bar refreshes at once.
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands the playlist to the service, keeping the service's current track where possible.
     */
    void setServicePlaylist(Playlist playlist)
    {
        if ((this.audioService != null) && (playlist != null))
        {
            Playlist current = this.audioService.getPlaylist();
            if (current != null)
            {
                if (!current.isEqualTo(this.playlist))
                {
                    if (!current.isSameAs(playlist))
                    {
                        // A service playlist that is neither equal to the field playlist nor the
                        // same as the argument is kept, and nothing is handed over.
                        return;
                    }
                    int index = current.getCurrentIndex();
                    if ((index == -1)
                            || !AudioItem.isSameTrack(current.getItem(index), this.audioService.getCurrentItem()))
                    {
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null)
                        {
                            // Example: if index 2 no longer holds the playing item and that item
                            // sits at 5 in the new list, the index becomes 5; if neither lookup
                            // finds it the index stays -1 and the current index is not changed.
                            index = playlist.indexOf(item);
                            if (index == -1)
                            {
                                index = playlist.indexOf(item.getUrl());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index))
                    {
                        playlist.setCurrentIndex(index);
                    }
                }
                playlist.setState(this.audioService.getPlayerState());
            }
            this.audioService.setPlaylist(playlist);
            this.audioService.reset();
        }
    }

    /**
     * Sets the displayed total time.
     *
     * @param displayTime
     * the displayed time.
     */
    private void setTotalTime(String displayTime)
    {
        // The view is looked up once and kept; onStop does not clear this reference, unlike the
        // title view and the seek bar.
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(displayTime);
        }
    }

    /**
     * Gets a string that describes the type of sound.
     *
     * @param which
     * the sound type.
     * @return the user-friendly string.
     */
    private String getTypeLabel(int which)
    {
        String result;

        switch (which)
        {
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
                // Callers pass only the three RingtoneManager types; any other value throws, which
                // also ends the Toast text being built in setRingtone.
                throw new IllegalArgumentException("Invalid type: " + which);
        }
        return result;
    }

    /**
     * Shows a short <b>Toast</b>.
     *
     * @param message
     * the message displayed; nothing is shown if it is <b>null</b> or empty.
     */
    private void showToast(String message)
    {
        // Null or empty text shows nothing. One Toast is created lazily and reused, so a new
        // message replaces the text of the one already shown instead of queueing another toast.
        if ((message != null) && (message.length() > 0))
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Asks the PlaylistManager to expand the playlist.
     */
    final void expandPlaylist()
    {
        // Start loading into the PlaylistManager.
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio94045_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this).withKey(EXPANDED_PLAYLIST_NAME)
                .withSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .withClassName(getClass().getName()).build();

        if (playlist != null)
        {
            // Published before startService so the playlist is in place when the manager handles
            // the request.
            Audio94045_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio94045_track_files);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio94045_track_titles);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio94045_track_descriptions);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio94045_track_types);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", SCAN_RESULTS_FILENAME);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Sets the displayed text for the track.
     */
    final void setTrackTitle(String title)
    {
        // Stored before the view lookup so onSaveInstanceState keeps the text even when the view
        // is not found; onCreate restores it through this method.
        this.statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Gets the repeat mode.
     *
     * @return the mode.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode result = null;
        SharedPreferences sharedPrefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (sharedPrefs != null)
        {
            result = RepeatMode.valueOf(sharedPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (result == null)
        {
            if (this.playlist != null)
            {
                result = this.playlist.getRepeatMode();
            }
            else if (this.audioService != null)
            {
                result = this.audioService.getRepeatMode();
            }
            else
            {
                result = RepeatMode.OFF;
            }
        }
        return result;
    }

    /**
     * Gets the playlist mode.
     *
     * @return the mode.
     */
    final PlayOrder getPlaylistMode()
    {
        // Works as getRepeatMode does, with the PLAYLIST_MODE key and SEQUENTIAL as the default;
        // setShuffleMode writes the key, so this reads back the last choice.
        PlayOrder result = null;
        SharedPreferences sharedPrefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);

        if (sharedPrefs != null)
        {
            result = PlayOrder.valueOf(sharedPrefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (result == null)
        {
            if (this.playlist != null)
            {
                result = this.playlist.getPlayOrder();
            }
            else if (this.audioService != null)
            {
                result = this.audioService.getPlayOrder();
            }
            else
            {
                result = PlayOrder.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Saves the current list position.
     */
    private void saveListPosition()
    {
        int selectedIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child, so the offset defaults to 0.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null)
            {
                editor.putInt("listIndex", selectedIndex);
                editor.putInt("listTop", top);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getState().name());

                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Checks if the service is playing this playlist.
     *
     * @return true if playing.
     */
    final boolean isPlayingPlaylist()
    {
        boolean result = false;

        if (this.audioService != null)
        {
            if (this.playlist != null)
            {
                result = this.playlist.isSameAs(audioService.getPlaylist());
            }
        }
        return result;
    }

    /**
     * Starts the progress ticker and shows the current time.
     */
    void startProgressTicker()
    {
        // Both the ticker and the time view must exist; otherwise nothing happens, not even the
        // visibility change.
        if ((this.progressHandler != null) && (this.currentTimeView != null))
        {
            this.progressHandler.start();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasTelephony()
    {
        // A null TelephonyManager counts as having telephony; only PHONE_TYPE_NONE, as on devices
        // without a phone radio, gives false.
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return (telManager == null) || (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Creates the Intent used to share what is playing or selected.
     *
     * @return the Intent.
     */
    private Intent createShareIntent()
    {
        String message = "";
        Intent shareIntent;

        if ((this.audioService != null) && this.audioService.hasTrack())
        {
            String nowPlaying = this.audioService.getNowPlayingText();
            if ((nowPlaying != null) && (nowPlaying.length() > 0)
                    && !nowPlaying.equals(getString(R.string.no_track)))
            {
                message = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem urlItem = this.audioService.getCurrentItem();
            if (urlItem != null)
            {
                if (urlItem.hasSubtitle())
                {
                    if (message.length() > 0)
                    {
                        message += " ";
                    }
                    message += urlItem.getUrl();
                }
            }
        }
        else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
        {
            message = buildTrackLabel(this.playlist.getCurrentItem());
        }
        if (message.length() == 0)
        {
            // Fall back to the default title.
            message = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, this.themeIndex));
        }
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        return shareIntent;
    }

    /**
     * Shows the progress icon, or remembers to show it once the refresh item exists.
     */
    private void showProgress()
    {
        // Before the options menu is built there is no refresh item, so the request is remembered
        // in progressVisible; onCreateOptionsMenu calls this again once the item exists, and the
        // flag is kept across recreation.
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        }
        else
        {
            progressVisible = true;
        }
    }

    /**
     * Resets the seek bar and the current time.
     */
    void resetPlaybackPosition()
    {
        // The seek bar is looked up only when the field is null, as it is after onStop.
        if (this.seekBar == null)
        {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null)
        {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Hides the progress icon.
     */
    final void hideProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        progressVisible = false;
    }

    /**
     * Updates the seek bar, the times, the title and the play/pause buttons from the service.
     */
    final void updateSeekBar()
    {
        // The seek bar is looked up on every call because onStop nulls the field. Only while the
        // service plays this playlist is the bar enabled and filled: its maximum is the duration,
        // a position of -1 shows 0 and "0:00", and a duration of -1 shows "0:00" as total.
        this.seekBar = ((SeekBar) findViewById(R.id.seekbar));

        if (this.seekBar != null)
        {
            if ((this.audioService != null) && isPlayingPlaylist())
            {
                int duration;
                int position;

                seekBar.setEnabled(true);
                if (this.audioService.hasTrack())
                {
                    seekBar.setMax(this.audioService.getDuration());
                    // The title is taken from the service only when the view reference was
                    // cleared, as playTrack and onStop do, so a title set by other means is not
                    // overwritten on every refresh.
                    if (this.trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    position = this.audioService.getCurrentPosition();
                    if (position != -1)
                    {
                        this.seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else
                    {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    duration = this.audioService.getDuration();
                    if (duration != -1)
                    {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else
                    {
                        setTotalTime("0:00");
                    }
                    if (this.audioService.isPlaying())
                    {
                        // Any pending update is removed before posting, so only one stays queued
                        // and repeated calls do not multiply the one-second updates.
                        seekBar.removeCallbacks(progressUpdater);
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else
                {
                    this.seekBar.setProgress(0);
                }
                // The listener is attached again on every refresh; when this playlist is not
                // playing the bar is only disabled and the play and pause buttons are left as they
                // are.
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener3(this));

                updatePlayPauseButtons(this.audioService.isPlaying());
            }
            else
            {
                this.seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Sets the displayed text for the time elapsed.
     *
     * @param displayTime
     * the displayed time.
     */
    final void setCurrentTime(String displayTime)
    {
        if (this.currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(displayTime);
        }
    }

    /**
     * Asks the PlaylistManager to save the playlist.
     */
    final void savePlaylist()
    {
        // Publishes the playlist to the manager before starting the SAVE request with the shared
        // file name; onStop calls this only for expandable playlists and not while a save is
        // already running.
        Intent saveIntent = new Intent("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.action.SAVE", null,
                Audio94045.this, Audio94045_PlaylistManager.class);
        saveIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", SCAN_RESULTS_FILENAME);
        Audio94045_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(saveIntent);
    }

    /**
     * Stops the progress ticker.
     */
    void stopProgressTicker()
    {
        if (this.progressHandler != null)
        {
            this.progressHandler.stop();
        }
    }

    /**
     * Shows the stored shuffle and repeat modes in the indicators.
     */
    void updateModeIndicators()
    {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Calls forward to super class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The tracker is told before the default handling, which may finish the activity.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles presses of the playback buttons and the shuffle and repeat indicators.
     */
    @Override
    public void onClick(View view)
    {
        // Each control maps to a service action Intent. Play hands this playlist to the service,
        // resets it and sends the current index, or 0 without a playlist, with player type 0.
        // Previous and next go to the service only when it is playing this playlist; otherwise
        // they move the playlist's own current index and redraw the list. The shuffle box toggles
        // between the two orders and the repeat box cycles through the three repeat modes, each
        // with a short Toast.
        if (view != null)
        {
            int id = view.getId();

            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent playIntent = new Intent(this.audioService.getPlayAction(), null, Audio94045.this,
                            this.audioService.getClass());

                    if (playlist != null)
                    {
                        playIntent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX",
                                this.playlist.getCurrentIndex());
                    }
                    else
                    {
                        playIntent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", 0);
                    }
                    playIntent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            }
            else if (id == R.id.pause)
            {
                if (this.audioService != null)
                {
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, Audio94045.this,
                            this.audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop)
            {
                if (this.audioService != null)
                {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, Audio94045.this,
                            this.audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev)
            {
                if (isPlayingPlaylist())
                {
                    // isPlayingPlaylist returned true, so audioService is not null in this branch.
                    Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, Audio94045.this,
                            this.audioService.getClass());
                    startService(prevIntent);
                }
                else if (this.playlist != null)
                {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(Audio94045.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    Intent nextIntent = new Intent(this.audioService.getNextAction(), null, Audio94045.this,
                            this.audioService.getClass());
                    startService(nextIntent);
                }
                else if (this.playlist != null)
                {
                    // Advancing by hand uses the MANUAL reason; notifyDataSetChanged makes the
                    // rows redraw with the new current track.
                    this.playlist.advance(TrackChangeReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(Audio94045.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                PlayOrder mode = getPlaylistMode();

                if (mode == PlayOrder.SEQUENTIAL)
                {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                RepeatMode repeatMode = getRepeatMode();

                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; from ONE_TRACK a tap stores
                // ALL_TRACKS and shows the "repeating all songs" Toast.
                switch (repeatMode)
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

    /**
     * Handles the context menu of a list row. The item id is the list position and the group id the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        // The menu item's id is the list position and its group id the action, as
        // onCreateContextMenu adds them; adding listOffset turns the position into a playlist
        // index, so position 3 with offset 0 gives index 3. Known groups return true after acting;
        // unknown groups and an id of -1 go to the superclass. The ringtone, notification, alarm
        // and share actions recheck their enable flags here.
        boolean result;
        int listIndex = menuItem.getItemId();

        if (listIndex != -1)
        {
            int groupId = menuItem.getGroupId();
            listIndex = listOffset + listIndex;
            switch (groupId)
            {
                case 1: // RINGTONE
                    if (this.ringtoneEnabled)
                    {
                        setRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2: // NOTIFICATION
                    if (this.notificationEnabled)
                    {
                        setRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3: // ALARM
                    if (this.alarmEnabled)
                    {
                        setRingtone(listIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4: // SHARE
                    // The share text is buildTrackLabel's, or the theme-name text when that is
                    // empty; a null item or playlist gives a Toast and no share activity.
                    if (this.shareContextEnabled)
                    {
                        Intent shareIntent = null;
                        if (this.playlist != null)
                        {
                            AudioItem item = this.playlist.getItem(listIndex);
                            if (item != null)
                            {
                                String message = buildTrackLabel(item);
                                if (message.length() == 0)
                                {
                                    message = getString(R.string.listening_to,
                                            ActionBarHelper.themeNameFor(this, this.themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                            }
                            else
                            {
                                Toast.makeText(Audio94045.this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(Audio94045.this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                // The item is stored in pendingItem before showDialog(3), because onPrepareDialog
                // for that dialog reads pendingItem to choose and start the fetch.
                case 6: // TRACK INFO
                    if (this.playlist != null)
                    {
                        AudioItem urlItem = this.playlist.getItem(listIndex);

                        if (urlItem != null)
                        {
                            urlItem.getSource().isLive();
                            pendingItem = urlItem;
                            showDialog(3);
                        }
                    }
                    break;

                // Only a downloadable, non-live item is downloaded. With the cache service set,
                // the call is direct and its last argument matches the AUTOPLAY extra of the
                // Intent path: true here, false for download only, which otherwise works the same
                // way.
                case 11: // DOWNLOAD AND PLAY
                    if (this.playlist != null)
                    {
                        AudioItem item = this.playlist.getItem(listIndex);
                        if ((item != null) && item.isDownloadable() && !item.getSource().isLive())
                        {
                            if (this.cacheService != null)
                            {
                                this.cacheService.download(item.getUrl(), false, true);
                            }
                            else
                            {
                                Intent cacheIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
                                cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                case 12: // DOWNLOAD ONLY
                    if (this.playlist != null)
                    {
                        AudioItem item = this.playlist.getItem(listIndex);
                        if ((item != null) && item.isDownloadable() && !item.getSource().isLive())
                        {
                            if (this.cacheService != null)
                            {
                                this.cacheService.download(item.getUrl(), false, false);
                            }
                            else
                            {
                                Intent cacheIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
                                cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                case 13: // CANCEL DOWNLOAD
                    // Cancelling needs the cache service to be set; there is no Intent path for
                    // it.
                    if ((this.playlist != null) && (this.cacheService != null))
                    {
                        AudioItem item = this.playlist.getItem(listIndex);
                        if (item != null)
                        {
                            this.cacheService.cancelDownload(item.getUrl());
                        }
                    }
                    break;

                case 14: // PLAY
                    // Play and resume both go through playTrack, which restarts the service on
                    // that index.
                    playTrack(listIndex);
                    break;

                case 15: // RESUME
                    playTrack(listIndex);
                    break;

                case 16: // PAUSE
                    // Pause and stop act only on the row that is the current track of the playlist
                    // the service is playing; other rows do nothing. The service is reset with
                    // autoplay off before the action Intent goes out.
                    if ((this.audioService != null) && (this.playlist != null))
                    {
                        boolean sent = false;

                        if (this.playlist.isSameAs(this.audioService.getPlaylist()))
                        {
                            if (this.playlist.isCurrentIndex(listIndex))
                            {
                                sent = true;
                            }
                        }
                        if (sent)
                        {
                            this.audioService.reset();
                            this.audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null,
                                    Audio94045.this, this.audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;

                case 17: // STOP
                    if ((this.audioService != null) && (this.playlist != null))
                    {
                        boolean sent = false;

                        if (this.playlist.isSameAs(this.audioService.getPlaylist()))
                        {
                            if (this.playlist.isCurrentIndex(listIndex))
                            {
                                sent = true;
                            }
                        }
                        if (sent)
                        {
                            this.audioService.reset();
                            this.audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(this.audioService.getStopAction(), null,
                                    Audio94045.this, this.audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;

                case 18: // REWIND
                    // For the current track of the playing playlist the service seeks to 0 and the
                    // cached position is zeroed; for any other row only the cached position is
                    // zeroed, which needs the cache service. The list redraws when either
                    // happened.
                    if ((this.audioService != null) && (this.playlist != null))
                    {
                        boolean updatePlaylist = false;

                        if (this.playlist.isSameAs(this.audioService.getPlaylist()))
                        {
                            if (this.playlist.isCurrentIndex(listIndex))
                            {
                                updatePlaylist = true;
                            }
                        }
                        if (updatePlaylist)
                        {
                            this.audioService.reset();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.cacheService != null)
                            {
                                this.cacheService.setPosition(this.playlist.getUrlAt(listIndex), 0);
                            }
                        }
                        else
                        {
                            if (this.cacheService != null)
                            {
                                this.cacheService.setPosition(this.playlist.getUrlAt(listIndex), 0);
                                updatePlaylist = true;
                            }
                        }
                        if (updatePlaylist)
                        {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19: // DELETE
                    if (this.playlist != null)
                    {
                        AudioItem item = this.playlist.getItem(listIndex);
                        if (item != null)
                        {
                            // With the cache service set the item is deleted directly; otherwise a
                            // DELETE Intent carries the URL to AudioCacheService.
                            if (this.cacheService != null)
                            {
                                this.cacheService.deleteItem(item.getUrl());
                            }
                            else
                            {
                                Intent deleteIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(menuItem);
            }
            result = true;
        }
        else
        {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    /**
     * Sets up the layout, the playback controls, the action bar and the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Order: superclass, layout, controls stub, listeners, action bar theme, context menu
        // registration, background, restored fields, then the playlist. The restore step must come
        // before the playlist step because showingTrackInfo and the restored pending item choose
        // the load's maximum age, and firstLoad depends on whether there was saved state.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub bottomBar = (ViewStub) findViewById(R.id.music_controls);
        if (bottomBar != null)
        {
            // Set the layout to be inflated
            bottomBar.setLayoutResource(R.layout.music_controls);
            // Set an id for the new inflated view.
            bottomBar.setInflatedId(View.NO_ID);
            // Inflate the ViewStub
            View music_controls = bottomBar.inflate();
            if (music_controls == null)
            {
                bottomBar.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitleView = (TextView) music_controls.findViewById(R.id.track_title);
                if (trackTitleView != null)
                {
                    try
                    {
                        // parseColor throws IllegalArgumentException for text it cannot parse; the
                        // catch then leaves the layout's colour.
                        int color = Color.parseColor("#bebebe");
                        trackTitleView.setTextColor(color);
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Do nothing
                    }
                }
            }
        }
        if (this.playButton == null)
        {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null)
        {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null)
        {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null)
        {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);

        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);

        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null)
        {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null)
        {
            repeatBox.setOnClickListener(this);
        }
        if (this.themeIndex == -1)
        {
            this.themeIndex = ActionBarHelper.themeIndexFor(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // Home is shown as Up only when sThemeHelper allows it for the "list" screen; the
            // theme index chosen above then styles the bar.
            ActionBarHelper.configureActionBar(actionBar, false,
                    sThemeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, this.themeIndex);
        }

        final ListView list = getListView();

        // Registering the list makes a long press on a row call onCreateContextMenu with the row's
        // position.
        registerForContextMenu(list);
        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94045_background_image);
        }
        // Restore the state of the Activity.
        boolean restoringTrackInfo;
        if (savedInstanceState != null)
        {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastTrackHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + this.lastTrackHtml;

            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as being restored when a fetch was pending at save time or the
            // dialog was showing.
            restoringTrackInfo = (this.pendingItem != null) ? true : this.showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");

            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");

            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");

            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");

            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null)
            {
                setTrackTitle(this.statusText);
            }
            this.progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            restoringTrackInfo = false;
        }
        // Only a fresh start counts as the first load, so a recreated activity does not autoplay
        // again.
        this.firstLoad = savedInstanceState == null;
        // When the manager is not already loading, the activity starts the work itself: an
        // expandable list is loaded through the manager and keeps the refresh action, and a plain
        // list is built locally from the four resource arrays with the stored modes and shown at
        // once.
        if (!Audio94045_PlaylistManager.isLoading(this))
        {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio94045_track_types, R.array.Audio94045_track_files);
            if (this.playlistExpandable)
            {
                this.needRefreshAction = true;
                // A fresh start passes 86400 * 1000 = 86,400,000 ms; if the track info dialog was
                // showing or being fetched, 0 is passed.
                loadPlaylist(((!this.showingTrackInfo && !restoringTrackInfo) ? SCAN_PERIOD_SEC * 1000L : 0L));
            }
            else
            {
                // If not expandable do a local load.
                playlist = new PlaylistExpander(this)
                        .withKey(EXPANDED_PLAYLIST_NAME)
                        .fromResources(Audio94045.this, R.array.Audio94045_track_files, R.array.Audio94045_track_titles,
                        R.array.Audio94045_track_descriptions, R.array.Audio94045_track_types)
                        .withSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode()).withClassName(getClass().getName()).build();
                updateListAdapter(list);
            }
        }
        else
        {
            // A load is already running, so no new request is sent. Expandability is recomputed
            // only on a fresh start, because otherwise it came from the saved state, and the
            // progress icon is shown again if the manager is expanding.
            if (savedInstanceState == null)
            {
                this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio94045_track_types, R.array.Audio94045_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audio94045_PlaylistManager.isExpanding(this))
            {
                showProgress();
            }
        }
        // Makes the volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Track the Activity.
        ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.applyTheme(this);
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null)
        {
            this.displayRotation = defaultDisplay.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int listIndex = info.position + this.listOffset;
        if ((this.playlist != null) && this.playlist.isValidIndex(listIndex))
        {
            AudioItem item = this.playlist.getItem(listIndex);

            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && hasTelephony())
            {
                menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled)
            {
                menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled)
            {
                menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareContextEnabled)
            {
                menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the dialogs: 0 is built by AboutDialogHelper, 2 shows the track info, 3 shows progress while
     * fetching it.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Managed dialogs are created once per id and then reused, with onPrepareDialog run before
        // each showing, so any work that must repeat for every showing is done there instead.
        Dialog result = null;

        switch (id)
        {
            case 3:
                ProgressDialog pdialog = new ProgressDialog(this);
                result = pdialog;
                pdialog.setMessage(getString(R.string.getting_track_info));
                pdialog.setIndeterminate(true);
                // Cancelling the progress dialog hands control to the listener built with this
                // activity, so the fetch can be dealt with when the user backs out.
                pdialog.setOnCancelListener(new CancelTaskListenerAlt(this));
                break;

            case 2:
                // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView).setPositiveButton(android.R.string.ok,
                        new ClickFlagListenerAlt(this))
                        .setOnCancelListener(new CancelFlagListenerAlt(this)).create();
                break;

            case 0:
                result = AboutDialogHelper.createAboutDialog(this);
                break;

            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The share provider's Intent is computed here, so it reflects what was playing when the
        // menu was built. The refresh item is kept only when needRefreshAction is set, and a
        // progress request remembered earlier is applied now that the item exists; otherwise the
        // item is removed and the field cleared so showProgress and hideProgress no longer touch
        // it.
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled)
        {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider) shareMenu
                        .getActionProvider();
                if (shareProvider != null)
                {
                    // Set up a filename for the share history.
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    // Fill in the Intent for the ShareActionProvider.
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction)
        {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.progressVisible)
            {
                showProgress();
            }
        }
        else
        {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the track info fetch and releases references.
     */
    @Override
    protected void onDestroy()
    {
        // The fetch task is cancelled and references are dropped after the superclass has run;
        // clearing the background's drawables means the view no longer holds the image once the
        // activity is gone.
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();

        AudioService service = audioService;

        if (this.fetchTask != null)
        {
            this.fetchTask.cancel(true);
            this.fetchTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (this.backgroundImage != null)
        {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * Plays the clicked track.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int listPosition, long id)
    {
        // A negative index, which needs a negative offset, plays nothing.
        int listIndex = listPosition + this.listOffset;
        if (listIndex >= 0)
        {
            playTrack(listIndex);
        }
        super.onListItemClick(list, view, listPosition, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handled items return true; anything returning false, including the shuffle items after
        // they have acted, is offered to ActionBarHelper and then to the superclass. The repeat
        // items act only when there is a playlist, and the go-to-current-track item always shows
        // the "no current track" Toast.
        boolean result;
        int id = item.getItemId();

        switch (id)
        {
            case R.id.stop:
                if (this.audioService != null)
                {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, Audio94045.this,
                            this.audioService.getClass());
                    startService(stopIntent);
                }
                result = true;
                break;

            case R.id.refresh:
                // The list position is saved before expanding so that updateListAdapter can return
                // to it when the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                result = false;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                result = false;
                break;

            case R.id.repeat_mode_off:
                if (this.playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                else
                {
                    result = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (this.playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                else
                {
                    result = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (this.playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                else
                {
                    result = false;
                }
                break;

            case R.id.goto_current_track:
                if (this.playlist != null)
                {
                    AudioService service = this.audioService;
                }
                Toast.makeText(Audio94045.this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                result = true;
                break;

            default:
                result = false;
                break;
        }
        if (!result)
        {
            result = ActionBarHelper.handleOptionsItem(this, item);
            if (!result)
            {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    /**
     * Track that the Activity is being paused and save the list position.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        // Saving the list position on every pause lets updateListAdapter restore it after a reload
        // or a new launch.
        saveListPosition();
        // Cleared here; onRetainNonConfigurationInstance sets it during a configuration change.
        this.retainingConfig = false;
    }

    /**
     * Fills the track info dialog, or starts fetching the track info for the progress dialog.
     *
     * @param id
     * the dialog ID.
     * @param dialog
     * the dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        AudioItem item;

        // For dialog 2, each of the artist, album, year, status and description rows has a
        // heading, a divider and a text view, shown with the text when it is non-empty and hidden
        // otherwise; nothing is filled unless showingTrackInfo is set. For dialog 3 a fetch for
        // pendingItem starts anew each time the progress dialog is shown.
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
            case 2:
                if (this.showingTrackInfo)
                {
                    if (this.trackInfoView != null)
                    {
                        TextView tv = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                        if (tv != null)
                        {
                            // A null or empty title shows the "track has no title" text instead.
                            if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
                            {
                                tv.setText(this.trackInfoTitle);
                            }
                            else
                            {
                                tv.setText(getString(R.string.track_has_no_title));
                            }
                        }
                        View v = this.trackInfoView.findViewById(R.id.artist_heading);
                        View v1 = this.trackInfoView.findViewById(R.id.artist_line);
                        tv = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
                        {
                            if (v != null)
                            {
                                v.setVisibility(View.VISIBLE);
                            }
                            if (v1 != null)
                            {
                                v1.setVisibility(View.VISIBLE);
                            }
                            if (tv != null)
                            {
                                tv.setText(this.trackInfoArtist);
                                tv.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (v != null)
                            {
                                v.setVisibility(View.GONE);
                            }
                            if (v1 != null)
                            {
                                v1.setVisibility(View.GONE);
                            }
                            if (tv != null)
                            {
                                tv.setVisibility(View.GONE);
                            }
                        }
                        v = this.trackInfoView.findViewById(R.id.album_heading);
                        v1 = this.trackInfoView.findViewById(R.id.album_line);
                        tv = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
                        {
                            if (v != null)
                            {
                                v.setVisibility(View.VISIBLE);
                            }
                            if (v1 != null)
                            {
                                v1.setVisibility(View.VISIBLE);
                            }
                            if (tv != null)
                            {
                                tv.setText(this.trackInfoAlbum);
                                tv.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (v != null)
                            {
                                v.setVisibility(View.GONE);
                            }
                            if (v1 != null)
                            {
                                v1.setVisibility(View.GONE);
                            }
                            if (tv != null)
                            {
                                tv.setVisibility(View.GONE);
                            }
                        }
                        v = this.trackInfoView.findViewById(R.id.year_heading);
                        v1 = this.trackInfoView.findViewById(R.id.year_line);
                        tv = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
                        {
                            if (v != null)
                            {
                                v.setVisibility(View.VISIBLE);
                            }
                            if (v1 != null)
                            {
                                v1.setVisibility(View.VISIBLE);
                            }
                            if (tv != null)
                            {
                                tv.setText(this.trackInfoYear);
                                tv.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (v != null)
                            {
                                v.setVisibility(View.GONE);
                            }
                            if (v1 != null)
                            {
                                v1.setVisibility(View.GONE);
                            }
                            if (tv != null)
                            {
                                tv.setVisibility(View.GONE);
                            }
                        }
                        v = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                        v1 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                        tv = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
                        {
                            if (v != null)
                            {
                                v.setVisibility(View.VISIBLE);
                            }
                            if (v1 != null)
                            {
                                v1.setVisibility(View.VISIBLE);
                            }
                            if (tv != null)
                            {
                                tv.setText(this.trackInfoShoutcast);
                                tv.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (v != null)
                            {
                                v.setVisibility(View.GONE);
                            }
                            if (v1 != null)
                            {
                                v1.setVisibility(View.GONE);
                            }
                            if (tv != null)
                            {
                                tv.setVisibility(View.GONE);
                            }
                        }
                        v = this.trackInfoView.findViewById(R.id.description_heading);
                        v1 = this.trackInfoView.findViewById(R.id.description_line);
                        tv = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
                        {
                            if (v != null)
                            {
                                v.setVisibility(View.VISIBLE);
                            }
                            if (v1 != null)
                            {
                                v1.setVisibility(View.VISIBLE);
                            }
                            if (tv != null)
                            {
                                tv.setText(this.trackInfoDescription);
                                tv.setVisibility(View.VISIBLE);
                                ScrollView scroll = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                                if (scroll != null)
                                {
                                    // Posted so the saved scroll offset is applied after the text
                                    // just set has been laid out.
                                    scroll.post(new ScrollToPositionRunnableAlt2(this, scroll));
                                }
                            }
                        }
                        else
                        {
                            if (v != null)
                            {
                                v.setVisibility(View.GONE);
                            }
                            if (v1 != null)
                            {
                                v1.setVisibility(View.GONE);
                            }
                            if (tv != null)
                            {
                                tv.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;

            case 3:
                item = this.pendingItem;
                if (item != null)
                {
                    // Live streams get metadata from their URL, but only when isNewTrack reports a
                    // change; an unchanged URL goes straight to fetchTrackInfo with the empty
                    // metadata, which setTrackInfo treats as none.
                    if (item.getSource().isLive())
                    {
                        // It's a live stream. Start the metadata task.
                        if (isNewTrack(item.getUrl()))
                        {
                            this.pendingItem = item;
                            PlaybackListener2 callback = new PlaybackListener2(this, item);
                            this.fetchTask = new MetadataFetchTask(callback);
                            ((MetadataFetchTask) this.fetchTask).execute(item.getUrl());
                        }
                        else
                        {
                            fetchTrackInfo(item, StreamMetadata.empty());
                        }
                    }
                    else
                    {
                        this.pendingItem = item;
                        TrackMetadataCallback2 trackCallback = new TrackMetadataCallback2(this, item);
                        // Assets are opened from the assets folder, under the playlist's folder
                        // when it is non-empty: folder "music" and file "a.mp3" give
                        // "music/a.mp3". If opening fails, the task and pending item are cleared
                        // and a runnable for the item is posted in place of a task result.
                        if (item.isAsset())
                        {
                            // It's an asset. Start the asset task.
                            this.fetchTask = new AssetInfoTask(trackCallback);
                            try
                            {
                                String assetFilename = item.getUrl();
                                String dir = this.playlist != null ? this.playlist.getFolder() : null;
                                if ((dir != null) && !"".equals(dir))
                                {
                                    assetFilename = dir + "/" + assetFilename;
                                }
                                ((AssetInfoTask) this.fetchTask).execute(getAssets().openFd(assetFilename));
                            }
                            catch (IOException ie)
                            {
                                ie.printStackTrace();
                                this.fetchTask = null;
                                this.pendingItem = null;
                                if (this.uiHandler != null)
                                {
                                    this.uiHandler.post(new TrackInfoLoadedRunnableAlt(this, item));
                                }
                            }
                        }
                        else
                        {
                            // Otherwise read the info from the stream.
                            this.fetchTask = new StreamInfoTask(trackCallback);
                            ((StreamInfoTask) this.fetchTask).execute(item.getUrl());
                        }
                    }
                }
                else
                {
                    if (this.uiHandler != null)
                    {
                        // Without a pending item there is nothing to fetch, so an error runnable
                        // is posted instead.
                        this.uiHandler.post(new TrackInfoErrorRunnableAlt3(this));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Runs before each showing of the menu, so the checked shuffle and repeat entries follow
        // the stored modes, including changes made through the indicator boxes.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        int checkId;
        if (item != null)
        {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null)
            {
                PlayOrder mode = getPlaylistMode();

                if (mode == PlayOrder.SEQUENTIAL)
                {
                    checkId = R.id.shuffle_mode_off;
                }
                else
                {
                    checkId = R.id.shuffle_mode_on;
                }
                MenuItem shuffleItem = submenu.findItem(checkId);
                if (shuffleItem != null)
                {
                    shuffleItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
        {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null)
            {
                RepeatMode mode = getRepeatMode();

                switch (mode)
                {
                    case OFF:
                        checkId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        checkId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        checkId = R.id.repeat_mode_all;
                        break;

                    default:
                        checkId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem repeatItem = submenu.findItem(checkId);
                if (repeatItem != null)
                {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reloads or expands an expandable playlist depending on the PlaylistManager status.
     */
    @Override
    protected void onRestart()
    {
        // Only expandable playlists are refreshed on restart: an EXPANDED status starts another
        // expansion, a SAVED one reloads with the scan period as maximum age, and any other status
        // changes nothing.
        super.onRestart();
        if (this.playlistExpandable)
        {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status = Audio94045_PlaylistManager.readStatus(Audio94045.this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(SCAN_PERIOD_SEC * 1000L);
            }
        }
    }

    /**
     * Restores the saved list state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Held and applied in onResume, then cleared there so a later resume does not jump back to
        // this position.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onActivityResumed(this);
    }

    /**
     * Marks that the Activity is retained for a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Called to save the current instance state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // The list state is both written to the bundle and kept in listState. Every key onCreate
        // reads back is written here; the pending item only when set, so onCreate reads null
        // otherwise.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (this.pendingItem != null)
        {
            savedInstanceState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", this.lastTrackHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The dialog's scroll offset is stored only while the dialog is showing and its view
        // exists; otherwise onCreate's default of 0 applies.
        if (this.showingTrackInfo)
        {
            if (this.trackInfoView != null)
            {
                View scroll = this.trackInfoView.findViewById(R.id.scrollview);

                if (scroll != null)
                {
                    this.trackInfoScrollY = scroll.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
                }
            }
        }
        savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressVisible);
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        savedInstanceState.putString("StatusText", this.statusText);
    }

    /**
     * Binds to the audio service and registers the broadcast receivers.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onActivityStarted(this);

        ActionBarHelper.setActionBarTheme(getSupportActionBar(), this.themeIndex);
        this.playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested stops a second bind between the request and the connection, including one
        // already made by playTrack; onStop clears both flags after unbinding.
        if (!this.serviceBound && !this.bindRequested)
        {
            this.bindRequested = true;
            Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            // Bind the service to this activity.
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null, and onStop
        // unregisters it and nulls the field, so registration and unregistration stay paired
        // across start and stop.
        if (this.audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new Audio94045$AudioServiceReceiver(this);
            if (this.audioReceiver != null)
            {
                registerReceiver(this.audioReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Audio94045$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null)
            {
                registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94045.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new Audio94045$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null)
            {
                registerReceiver(this.playlistReceiver, filter);
            }
        }
        // This also updates the play buttons.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist, unbinds from the service and unregisters the receivers.
     */
    @Override
    protected void onStop()
    {
        // Saving an expandable playlist is skipped while the manager is already saving. The
        // service is unbound only when serviceBound is set, and the title view and seek bar
        // references are cleared so they are looked up again after the next start.
        super.onStop();
        if (playlistExpandable)
        {
            if (!Audio94045_PlaylistManager.isSaving(this))
            {
                savePlaylist();
            }
        }
        if (this.metadataTask != null)
        {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        if (this.serviceBound)
        {
            unbindService(audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioReceiver != null)
        {
            unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null)
        {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null)
        {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        // Removes the progress icon from the refresh item and clears any remembered request to
        // show it.
        hideProgress();
        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = this.audioService;
    }

    /**
     * The label is the title followed, when any are non-empty, by artist, album and year in
     * brackets, comma-separated and skipping empty ones, plus the URL when the item has a
     * subtitle; without a title it is the URL, or an empty string. Example: title "T", no artist,
     * album "B", year "Y" gives "T (B, Y)". The result is always wrapped in the "listening to"
     * string.
     */
    private String buildTrackLabel(AudioItem item)
    {
        String result = "";

        if (item != null)
        {
            result = item.getTitle();
            if ((result != null) && (result.length() > 0))
            {
                // Despite their names, these three hold the item's artist, album and year.
                String shoutcastTitle = item.getArtist();
                String shoutcastUrl = item.getAlbum();
                String notes = item.getYear();
                boolean hasTitle = (shoutcastTitle != null) && (shoutcastTitle.length() > 0);
                boolean hasUrl = (shoutcastUrl != null) && (shoutcastUrl.length() > 0);
                boolean hasNotes = (notes != null) && (notes.length() > 0);

                if (hasTitle || hasUrl || hasNotes)
                {
                    result += " (";
                    if (hasTitle)
                    {
                        result += shoutcastTitle;
                        if (hasUrl)
                        {
                            result += ", " + shoutcastUrl;
                        }
                        if (hasNotes)
                        {
                            result += ", " + notes;
                        }
                    }
                    else if (hasUrl)
                    {
                        result += shoutcastUrl;
                        if (hasNotes)
                        {
                            result += ", " + notes;
                        }
                    }
                    else if (hasNotes)
                    {
                        result += notes;
                    }
                    result = result + ")";
                }
                if (item.hasSubtitle())
                {
                    if (result.length() > 0)
                    {
                        result += " ";
                    }
                    result += item.getUrl();
                }
            }
            else
            {
                // A title that is null or empty falls back to the URL, and a null or empty URL to
                // an empty string.
                result = item.getUrl();
                if ((result == null) || (result.length() <= 0))
                {
                    result = "";
                }
                else
                {
                    result = item.getUrl();
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * The ticker wraps its runnable and is driven by startProgressTicker and stopProgressTicker;
     * the updater is what updateSeekBar schedules one second ahead while playing.
     */
    ProgressTicker2 progressHandler = new ProgressTicker2(new BlinkRunnable12(this));
    Runnable progressUpdater = new ProgressUpdateRunnable9(this);

    /**
     * Sets the shuffle mode.
     *
     * @param mode
     * the mode.
     * @param message
     * the message indicating the new mode.
     */
    private void setShuffleMode(PlayOrder mode, String message)
    {
        // The local playlist gets the order first and is shuffled when shuffle is chosen. The
        // service's playlist gets the same order and is shuffled itself only when its order now
        // differs from the local one, or when there is no local playlist. The mode is then shown,
        // written to the shared preferences that getPlaylistMode reads, and announced when a
        // message is given; menu calls pass null and show no Toast.
        if (this.playlist != null)
        {
            this.playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE)
            {
                this.playlist.shuffle();
            }
        }
        Playlist played = null;
        if (this.audioService != null)
        {
            played = this.audioService.getPlaylist();
        }
        if (played != null)
        {
            played.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE)
            {
                if (this.playlist != null)
                {
                    if (!played.hasSameOrder(this.playlist))
                    {
                        played.shuffle();
                    }
                }
                else
                {
                    played.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences sharedPrefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (sharedPrefs != null)
        {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    /**
     * Updates the shuffle indicator.
     *
     * @param mode
     * the mode.
     */
    private void updateShuffleIndicator(PlayOrder mode)
    {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);

        if (indicator != null)
        {
            // Any value other than SHUFFLE shows the off icon.
            switch (mode)
            {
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
     * Sets the repeat mode.
     *
     * @param mode
     * the mode.
     * @param message
     * the message indicating the new mode.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        // The mode goes to the service, the playlist and the stored preference, so getRepeatMode
        // and onPrepareOptionsMenu read back the same value the indicator shows.
        if (this.audioService != null)
        {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null)
        {
            this.playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences sharedPrefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (sharedPrefs != null)
        {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    /**
     * Updates the repeat indicator.
     *
     * @param mode
     * the mode.
     */
    private void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

        if (indicator != null)
        {
            // Each of the three modes has its own icon; any other value shows the off icon.
            switch (mode)
            {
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
     * Shows the pause button while this playlist is playing, otherwise the play button.
     *
     * @param isPlaying
     * whether the service is playing.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        // The pause button shows only while playing this playlist; in every other case the play
        // button shows, so exactly one of the two is visible when both are found.
        boolean validState = isPlaying && isPlayingPlaylist();

        if (this.playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (validState)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null)
        {
            if (validState)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
}
