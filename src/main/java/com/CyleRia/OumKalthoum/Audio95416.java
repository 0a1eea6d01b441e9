/*
 * Shows a fixed list of audio tracks and lets the user play, pause, step through, shuffle and
 * repeat them, set one as a ringtone, share it or view its tag or stream details. Playback runs in
 * AudioService, reached through a bound connection for state queries and through startService
 * intents for commands. Loading, expanding and saving the playlist run in a playlist manager
 * service, and a cache service handles downloads. onStart binds the service and registers three
 * broadcast receivers that onStop unregisters. Shuffle and repeat modes live in a shared
 * preferences file and are copied to both the activity's playlist and the service's.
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
 * One list activity that is also the click listener for every transport and mode button wired up
 * in onCreate; playback state is not kept here but read back from the bound service whenever the
 * controls are redrawn.
 */
public class Audio95416 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Static, so every instance of this activity shares one helper; onCreate asks it whether the
     * Up affordance should be shown for the "list" screen.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    
    private static boolean isEnabled = true;
    
    /**
     * Cancelled and cleared in onStop whenever it is set, so a load never outlives the visible
     * activity.
     */
    private CacheStateTaskTwo loadTask;
    
    /**
     * The activity's own playlist, the one the list shows. The service may hold another playlist
     * or a different copy of this one, which is why isSameAs and isEqualTo checks appear before
     * the two are mixed.
     */
    Playlist playlist;
    /**
     * Null until the service connection supplies it and again after onDestroy, so nearly every
     * control path checks it before sending commands.
     */
    AudioService audioService;
    /**
     * -1 means no theme has been resolved yet; onCreate fills it once, and the share fallback text
     * and action bar styling both read it.
     */
    int themeIndex = -1;
    private Audio95416$AudioServiceReceiver audioReceiver;
    private Audio95416$SetRingtoneReceiver ringtoneReceiver;
    private Audio95416$PlaylistManagerReceiver playlistReceiver;
    /**
     * Refreshed from preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast reused by showToast, so quick repeated mode changes replace the text on
     * screen instead of queuing a new toast each time.
     */
    private Toast toast = null;
    /**
     * True while the AudioService connection is bound; onStop unbinds only when this is set.
     */
    boolean serviceBound = false;
    /**
     * Set as soon as a bind is issued, before the connection reports back, so onStart and
     * playTrack do not issue a second bind while the first is pending; onStop clears it together
     * with serviceBound.
     */
    private boolean bindRequested = false;
    private ImageView backgroundImage;
    
    /**
     * Whether the track resources can be expanded into a stored playlist; it decides between the
     * load, expand and save path and a plain in-memory playlist, and is saved across rotation.
     */
    private boolean playlistIsExpandable;
    /**
     * Controls whether onCreateOptionsMenu keeps the Refresh item; saved across rotation together
     * with playlistIsExpandable.
     */
    private boolean needRefreshAction;
    
    /**
     * The four flags below gate the context menu: an item is added in onCreateContextMenu and
     * acted on in onContextItemSelected only while its flag is true.
     */
    private boolean ringtoneAllowed = true;
    
    private boolean notificationAllowed = true;
    
    private boolean alarmAllowed = true;
    
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the Share action from the action bar.
     */
    private boolean showShareAction = true;

    /**
     * The fields below hold the contents of the track info dialog; they are written by
     * setTrackInfo, read in onPrepareDialog and carried across rotation through the saved-instance
     * bundle.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track info dialog, captured in onSaveInstanceState and reapplied
     * after the dialog is laid out again.
     */
    int trackInfoScrollY;
    /**
     * Compared with a stream item's URL in isDifferentHtml to skip a new metadata fetch; declared
     * volatile, so a write from any thread is seen by the next read.
     */
    volatile String lastHtml;
    /**
     * True only after a fresh start, with no saved state; refreshList uses it to start the first
     * track once and then clears it.
     */
    boolean pendingScroll;
    /**
     * Set just before a configuration change retains the instance and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * Records a Refresh spinner request made before the options menu existed, so
     * onCreateOptionsMenu can start the spinner once the item is available.
     */
    private boolean progressPending;
    boolean activeFlag = false;
    /**
     * Created on the thread that builds the activity, so runnables posted to it after background
     * work run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Added to list-view positions to turn them into playlist indices; with its default of 0 the
     * two are the same.
     */
    private int listOffset;
    /**
     * List view state taken from the bundle in onRestoreInstanceState and applied once in
     * onResume, after the adapter may have been replaced.
     */
    private Parcelable listState;
    private View trackInfoView;
    /**
     * Display rotation captured at the end of onCreate; -1 means no display was found.
     */
    private int rotation = -1;
    /**
     * The Refresh menu item, or null before the menu exists or when Refresh was removed;
     * showRefreshSpinner and hideRefreshSpinner both null-check it.
     */
    private MenuItem refreshItem;
    AsyncTask backgroundTask;
    boolean cacheServiceBound;
    
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing so it can be
     * saved and shown again after rotation.
     */
    String statusText;
    
    /**
     * Ticker started by startProgressTicker and stopped by stopProgressTicker; it is built around
     * a runnable that holds this activity.
     */
    ProgressTicker2 progressIndicator = new ProgressTicker2(new BlinkRunnable19(this));
    
    /**
     * Dialog IDs for showDialog; TRACK_INFO_DIALOG shows the gathered details and
     * GET_TRACK_INFO_DIALOG is the spinner shown while they are read.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GET_TRACK_INFO_DIALOG = 3;
    /**
     * Context menu group IDs: the group chooses the action in onContextItemSelected, while each
     * item's own ID carries the list position of the row that was long-pressed.
     */
    private static final int CONTEXT_MENU_GROUP_SET_RINGTONE = 1;
    private static final int CONTEXT_MENU_GROUP_SET_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_GROUP_SET_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE = 4;
    private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_GROUP_PLAY = 14;
    private static final int CONTEXT_MENU_GROUP_GO_PAUSE = 15;
    private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
    private static final int CONTEXT_MENU_GROUP_STOP = 17;
    private static final int CONTEXT_MENU_GROUP_RESET = 18;
    private static final int CONTEXT_MENU_GROUP_REMOVE_FROM_CACHE = 19;
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
    
    /**
     * These views are looked up lazily on first use and nulled in onStop, so a new layout after a
     * restart is found again instead of using stale references.
     */
    SeekBar seekBar;
    private TextView timeTotal;
    TextView timeCurrent;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Set only while the cache service is connected; when it is null, download and delete requests
     * fall back to startService intents.
     */
    AudioCacheService cacheService;

    /**
     * Passed to every bindService and unbindService call for the AudioService; a bound connection
     * can only be released with the same object that bound it.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection5(this);
    private ServiceConnection playerConnection = new CacheServiceConnection27(this);

    /**
     * Format a time value for the time labels.
     */
    static String formatTime(int time)
    {
        // Kept so other classes can format positions for the time labels the same way the activity
        // does.
        return TimeFormatter.format(time);
    }

    /**
     * Update the contents of the track list.  This is called when
     * the activity is restarted after the call to expandPlaylist
     * or loadPlaylist completes.
     */
    void refreshList(ListView list)
    {
        // A null list makes the whole call a no-op, including the auto-start of the first track.
        if (list != null)
        {
            // The adapter is created only when none exists; later calls swap the playlist into the
            // existing adapter so the list view keeps its adapter and scroll position.
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95416));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll written by saveListState, the first visible row and its pixel
            // offset; with no saved values both default to 0, the top of the list.
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null)
            {
                int selection = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(selection, top);
            }

            // On a fresh start, begin playback of the first track once the
            // playlist is shown, unless the service is already busy with it.
            if (pendingScroll && (playlist != null) && (audioService != null))
            {
                // Determine whether the AudioService is playing a track from this
                // playlist.
                boolean musicPlaying = false;
                // Auto-start rule: an idle service starts track 0; a service paused on some other
                // playlist also starts track 0; a service paused on this playlist, or playing
                // anything, is left alone.
                Playlist musicPlaylist = audioService.getPlaylist();
                musicPlaying = playlist.isSameAs(musicPlaylist);
                if (audioService.isIdle() || (audioService.isPaused() && !musicPlaying))
                {
                    playTrack(0);
                }

                // Cleared after the first check whatever the outcome, so later refreshes such as a
                // reload never restart playback.
                pendingScroll = false;
            }
        }
    }

    /**
     * Fill in the track info fields from the track and its stream metadata.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        // An identity comparison with the shared empty instance, which is what the paths with no
        // metadata pass in.
        if ((metadata != null) && (metadata != StreamMetadata.empty()))
        {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title, the title becomes the track title, two line breaks, then the
            // song; for example "Radio" and "Song A" give "Radio", a blank line, then "Song A".
            if (metadata.getSongTitle().length() > 0)
            {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else
            {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines in order: online or offline status, current and unique listeners,
            // peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        }
        else
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked on both branches, so onPrepareDialog hides those
        // three rows for any info set through this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Determine whether the specified track has been downloaded to the cache.
     */
    boolean isCached(String uri)
    {
        // Short-circuit order means no service, a null URI or an empty URI returns false without
        // touching the file system; only the existence of the cache file is checked, not its
        // contents.
        return (cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Posted on the seek bar one second after updatePlayerControls sees the service playing;
     * updatePlayerControls removes any pending copy first, so only one runs at a time.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable14(this);

    void postTrackInfo(final AudioItem item, final StreamMetadata metadata)
    {
        // Both fields are cleared before the result is posted, so a rotation after this point no
        // longer saves infoItem and the progress dialog is not resumed.
        infoTask = null;
        infoItem = null;
        if (handler != null)
        {
            handler.post(new PlayTrackRunnable3(this, item, metadata));
        }
    }

    /**
     * The track whose details are being read. onSaveInstanceState stores it under GettingTrackInfo
     * and onCreate restores it, which also selects the zero max age for the playlist load.
     */
    AudioItem infoItem;
    /**
     * The running details reader; onDestroy cancels it so it does not outlive the activity.
     */
    TrackInfoTask infoTask;

    /**
     * Hand a newly loaded playlist to the AudioService, keeping the track that
     * the service is currently on.
     */
    void syncServicePlaylist(Playlist loadedPlaylist)
    {
        // Nothing happens unless both the service and the loaded playlist exist; if the service
        // holds no playlist, the loaded one is installed as is.
        if ((audioService != null) && (loadedPlaylist != null))
        {
            Playlist musicPlaylist = audioService.getPlaylist();
            if (musicPlaylist != null)
            {
                // If the service is already on a playlist equal to the activity's, the index
                // search is skipped and only the player state is copied across.
                if (!musicPlaylist.isEqualTo(playlist))
                {
                    // A service playing a different logical playlist is left untouched, so loading
                    // this list never interrupts other playback.
                    if (!musicPlaylist.isSameAs(loadedPlaylist))
                    {
                        return;
                    }
                    int index = musicPlaylist.getCurrentIndex();
                    // The service's own index is trusted only while it points at the item the
                    // service reports as current; otherwise the item is looked up in the loaded
                    // playlist, first as an item and then by its URL.
                    if ((index == -1) || !AudioItem.isSameTrack(musicPlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null)
                        {
                            index = loadedPlaylist.indexOf(current);
                            if (index == -1)
                            {
                                index = loadedPlaylist.indexOf(current.getUrl());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    // An index of -1 from a failed lookup is skipped, leaving the loaded
                    // playlist's own current index in place.
                    if (loadedPlaylist.isValidIndex(index))
                    {
                        loadedPlaylist.setCurrentIndex(index);
                    }
                }
                loadedPlaylist.setState(audioService.getPlayerState());
            }
            audioService.setPlaylist(loadedPlaylist);
            // The playlist is always followed by reset, so the service drops any state prepared
            // for the previous playlist object.
            audioService.reset();
        }
    }

    /**
     * Update the shuffle mode indicator.
     */
    private void updateShuffleIndicator(PlayOrder playMode)
    {
        ImageView shuffleList = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleList != null)
        {
            // Any mode other than SHUFFLE, including one added later, shows the off icon.
            switch (playMode)
            {
                case SEQUENTIAL:
                    shuffleList.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleList.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleList.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Set shuffle mode to the specified value.  This method saves the new value to the SharedPreferences
     * database and to the playlist.
     */
    private void setShuffleMode(PlayOrder playMode, String message)
    {
        if (playlist != null)
        {
            // The activity's copy is reshuffled every time shuffle is chosen, even if it was
            // already shuffled.
            playlist.setPlayOrder(playMode);
            if (playMode == PlayOrder.SHUFFLE)
            {
                playlist.shuffle();
            }
        }

        // If the service is playing the activity's playlist, set the shuffle
        // to the same value.
        Playlist musicPlaylist = null;
        if (audioService != null)
        {
            musicPlaylist = audioService.getPlaylist();
        }
        if (musicPlaylist != null)
        {
            musicPlaylist.setPlayOrder(playMode);
            if (playMode == PlayOrder.SHUFFLE)
            {
                // Shuffle the playlist if it does not match the activity's
                // playlist.
                boolean same = (playlist != null) && musicPlaylist.hasSameOrder(playlist);
                if (!same)
                {
                    musicPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(playMode);

        // Save the playlist mode in the SharedPreferences database in case the
        // user rotates the device or exits the activity and then returns.  This
        // will make sure the current mode is displayed.
        SharedPreferences preferences = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                // Stored by enum name, which getShuffleMode turns back with valueOf; renaming a
                // constant would make an older stored value fail there.
                editor.putString("PLAYLIST_MODE", playMode.name());
                editor.commit();
            }
        }

        // Menu callers pass null and the indicator boxes pass a text, so only taps on the
        // indicator show a toast.
        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    /**
     * Update the repeat icon to match the current value of the repeat flag setting.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode)
    {
        ImageView repeatList = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatList != null)
        {
            switch (repeatMode)
            {
                case OFF:
                    repeatList.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatList.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatList.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatList.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Set repeat mode to the specified value.  This method saves the new value to the
     * SharedPreferences database, to the AudioService and to the playlist.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        if (audioService != null)
        {
            // The service gets the mode even when it is not playing this playlist, unlike shuffle,
            // which changes the service's playlist only when it has one.
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        // Save the mode in the SharedPreferences database in case the
        // user rotates the device or exits the activity and then returns.  This
        // will make sure the current mode is displayed.
        SharedPreferences preferences = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    /**
     * Update the play/pause button to show either the Play icon or the Pause icon.  The
     * icon is the one that indicates the action that will be taken if the user
     * presses the button.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        // Pause is shown only while the service plays this activity's playlist; playback of any
        // other list shows Play here, so a tap switches the service to this list.
        boolean showPause = playing && isPlayingPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (showPause)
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
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (showPause)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Determine whether the specified HTML is different from the last HTML
     * that was returned by metadata.
     */
    boolean isDifferentHtml(String html)
    {
        // A null URL never counts as different, so a live item without a URL takes the
        // empty-metadata path.
        boolean different = (html != null) && !html.equals(lastHtml);
        return different;
    }

    /**
     * Set the ringtone, notification sound, or alarm sound to the
     * track at the specified position.
     */
    private void setRingtone(int position, int whichItem)
    {
        // The checks run in order: storage mounted, playlist present, index valid, track not live,
        // and for a ringtone a phone device; each failure shows its own toast.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                // Get the selected track.
                AudioItem track = null;
                if (playlist.isValidIndex(position))
                {
                    track = playlist.getItem(position);
                }
                if (track != null)
                {
                    if (track.getSource().isLive())
                    {
                        // A live stream cannot be used as a ringtone, notification
                        // sound, or alarm sound.
                        String text = getString(R.string.unable_to_set_live_stream, getTypeLabel(whichItem));
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhoneDevice() && (whichItem == RingtoneManager.TYPE_RINGTONE))
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Send an Intent to start the SetRingtoneService with the
                        // selected track and the folder of the playlist.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", track);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", whichItem);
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
            String text = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(whichItem));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Initiate a request to load the playlist in a background thread.
     */
    private void loadPlaylist(long maxAgeInMillisecs)
    {
        // The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast from the
        // manager, which the receiver registered in onStart handles.
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.action.LOAD", null, this, Audio95416_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95416_playlist.json");
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillisecs);
        startService(intent);
    }

    /**
     * Start playback with the selected track.
     * @param index The index of the selected track.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
        {
            // The index is set on the activity's playlist before that playlist is given to the
            // service, so the service starts from the chosen track.
            playlist.setCurrentIndex(index);
        }

        // The item is read from the adapter at the same index, which relies on the adapter and
        // playlist having the same order.
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if ((item != null) && (audioService != null))
        {
            // Copy the activity's playlist to the service's playlist.
            audioService.setPlaylist(playlist);
            audioService.reset();
            // Cleared so that reset does not start playback by itself; the PLAY intent below, with
            // its explicit track index, is what starts the track.
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
            startService(intent);

            // Clear trackTitleView so that it is looked up again before the
            // Now Playing text is updated.
            trackTitleView = null;

            // The same PLAY intent is reused to bind when no binding exists; once bound, the
            // controls are refreshed at once instead of waiting for the connection.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else 
            {
                updatePlayerControls();
            }
        }
    }

    void playFirstTrack()
    {
        // Entry point for code outside this class to start the first track with the same steps as
        // a tap on row 0.
        playTrack(0);
    }

    private void showToast(String message)
    {
        if ((message != null) && (message.length() > 0))
        {
            // The toast is made once with empty text and then only has its text replaced, which
            // keeps a single toast on screen.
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
     * Get the name of the ringtone, notification sound, or
     * alarm sound type.
     */
    private String getTypeLabel(int type)
    {
        String label;

        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                // Callers pass only the three RingtoneManager constants, so any other value is a
                // programming error and fails immediately.
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return label;
    }

    /**
     * Set the text for the total time control.
     */
    private void setTimeTotal(String time)
    {
        if (timeTotal == null)
        {
            timeTotal = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotal != null)
        {
            timeTotal.setText(time);
        }
    }

    /**
     * Set the text for the current elapsed time control.
     */
    final void setTimeCurrent(String time)
    {
        if (timeCurrent == null)
        {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrent != null)
        {
            timeCurrent.setText(time);
        }
    }

    /**
     * Request a refresh of the playlist from the track resource arrays.
     */
    final void expandPlaylist()
    {
        // success is set only after the EXPAND request is sent; a null build result falls through
        // to the toast and a list refresh with the current playlist.
        boolean success = false;

        // Ask the playlist manager to expand the playlist from the title and
        // path arrays in the resources and save it afterwards.
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95416_PlaylistManager.class);

        PlaylistExpander playlistExpander = new PlaylistExpander(this);
        PlaylistSource source = PlaylistSource.AUTOMATIC;
        // Built with the stored shuffle and repeat modes, so the expanded playlist keeps the modes
        // the user last chose.
        Playlist result = playlistExpander.withKey("Audio95416/playlist_527128_499528_95416").withSource(source).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).withClassName(this.getClass().getName()).build();

        if (result != null)
        {
            // The built playlist goes to the manager through a static setter; the intent carries
            // only resource IDs, the file name and the save flag.
            Audio95416_PlaylistManager.setCurrentPlaylist(result);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95416_track_files);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95416_track_titles);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95416_track_descriptions);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95416_track_types);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95416_playlist.json");
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            // The spinner runs until the manager's broadcast arrives or onStop hides it.
            showRefreshSpinner();

            success = true;
        }
        if (!success)
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView list = getListView();
            refreshList(list);
        }
    }
 
    /**
     * Get a description of the specified track for the Share action.
     */
    private String describeItem(AudioItem track)
    {
        // Example: title "T", artist "A", no album, year "Y" gives "T (A, Y)"; if the item has a
        // subtitle its URL is added after a space. With no title the URL alone is used, else the
        // empty string.
        String description = "";
        if (track != null)
        {
            description = track.getTitle();
            if ((description != null) && (description.length() > 0))
            {
                // Add any information available about the track.
                String author = track.getArtist();
                String composer = track.getAlbum();
                String arranger = track.getYear();
                // Local names aside, the three parts are the artist, album and year, joined by ",
                // " inside one pair of parentheses only when at least one exists.
                boolean haveAuthor = (author != null) && (author.length() > 0);
                boolean haveComposer = (composer != null) && (composer.length() > 0);
                boolean haveArranger = (arranger != null) && (arranger.length() > 0);
                if (haveAuthor || haveComposer || haveArranger)
                {
                    description += " (";
                    if (haveAuthor)
                    {
                        description += author;
                        if (haveComposer)
                        {
                            description += ", " + composer;
                        }
                        if (haveArranger)
                        {
                            description += ", " + arranger;
                        }
                    }
                    else if (haveComposer)
                    {
                        description += composer;
                        if (haveArranger)
                        {
                            description += ", " + arranger;
                        }
                    }
                    else if (haveArranger)
                    {
                        description += arranger;
                    }
                    description += ")";
                }

                // If the track has a link, add it to the end.
                if (track.hasSubtitle())
                {
                    if (description.length() > 0)
                    {
                        description += " ";
                    }
                    description += track.getUrl();
                }
            }
            else if ((track.getUrl() != null) && (track.getUrl().length() > 0))
            {
                // No title; just include the audio filename.
                description = track.getUrl();
            }
            else
            {
                description = "";
            }
        }

        // Even an empty description is wrapped in the listening_to text, so the result is never
        // empty; the share path's fallback on an empty message does not fire for this result.
        return getString(R.string.listening_to, description);
    }    

    final void setTrackTitle(String title)
    {
        // Stored before the view lookup, so the text survives in statusText even when the layout
        // has no title view.
        statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Get the current activity's repeat mode.
     */
    final RepeatMode getRepeatMode()
    {
        // With a preferences object the stored value, or OFF when none is stored, is returned, so
        // the playlist and service fallbacks run only when no preferences object is returned.
        // valueOf throws IllegalArgumentException for a stored name that no constant has.
        RepeatMode repeatMode = null;

        SharedPreferences preferences = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Get the current activity's shuffle mode.
     */
    final PlayOrder getShuffleMode()
    {
        PlayOrder playMode = null;

        // Same rule as getRepeatMode, with SEQUENTIAL as the stored default.
        SharedPreferences preferences = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            playMode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playMode == null)
        {
            if (playlist != null)
            {
                playMode = playlist.getPlayOrder();
            }
            else if (audioService != null)
            {
                playMode = audioService.getPlayOrder();
            }
            else
            {
                playMode = PlayOrder.SEQUENTIAL;
            }
        }

        return playMode;
    }

    /**
     * Save the current state of the list (the position of the first item to show)
     * and the playlist's player state and current track so the list can be scrolled
     * to the correct position later.
     */
    private void saveListState()
    {
        // The first visible row and its pixel offset from the top; an empty list has no child, so
        // the offset falls back to 0.
        int listIndex = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int listTop = (topView == null) ? 0 : topView.getTop();
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null)
                {
                    // Player state and current index are saved only when a playlist exists, next
                    // to the scroll values that refreshList reads back.
                    editor.putString("playerState", playlist.getState().name());
                    int index = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", index);
                }

                editor.commit();
            }
        }
    }

    /**
     * Determine whether the AudioService is playing a track from the activity's playlist.
     */
    final boolean isPlayingPlaylist()
    {
        boolean playingPlaylist = false;

        // False whenever either side is missing, so controls stay disabled before the service
        // connects.
        if ((audioService != null) && (playlist != null))
        {
            Playlist musicPlaylist = audioService.getPlaylist();
            playingPlaylist = playlist.isSameAs(musicPlaylist);
        }

        return playingPlaylist;
    }

    /**
     * Start the ticker and show the current time label.
     */
    void startProgressTicker()
    {
        // Does nothing until timeCurrent has been looked up, which setTimeCurrent or
        // updatePlayerControls do on first use.
        if ((progressIndicator != null) && (timeCurrent != null))
        {
            progressIndicator.start();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Determine whether the device is a phone, based on the PhoneType property.
     * A device without a TelephonyManager is treated as a phone.
     */
    private boolean isPhoneDevice()
    {
        // Starts as true, so a device that returns no TelephonyManager is treated as a phone.
        boolean phoneDevice = true;

        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null)
        {
            int phoneType = telephonyManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
            {
                phoneDevice = false;
            }
        }

        return phoneDevice;
    }

    /**
     * Build an intent to start the share activity for the current track.
     */
    private Intent buildShareIntent()
    {
        // Share the now-playing text if the AudioService is prepared, otherwise
        // the current track of the playlist.  Fall back to the app name.
        String message = "";
        // The service's now-playing text is used only when it is non-empty and not the no_track
        // text; a track with a subtitle adds its URL after a space, so the message can be just the
        // URL.
        if ((audioService != null) && audioService.hasTrack())
        {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)))
            {
                message = getString(R.string.listening_to, title);
            }
            AudioItem track = audioService.getCurrentItem();
            if ((track != null) && track.hasSubtitle())
            {
                if (message.length() > 0)
                {
                    message += " ";
                }
                message += track.getUrl();
            }
        }
        else if (playlist != null)
        {
            // With no service track, the playlist's current item is described, if one is selected.
            int currentTrack = playlist.getCurrentIndex();
            if (currentTrack != -1)
            {
                message = describeItem(playlist.getCurrentItem());
            }
        }
        
        // If no message was generated, set the message to the app name.
        if (message.length() == 0)
        {
            // The last fallback names the theme, so the share text is never empty.
            message = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeIndex));
        }

        // Create the intent to start the Chooser activity for sharing.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        return shareIntent;
    }
    
    /**
     * Start the indeterminate progress animation for the Refresh action.
     */
    private void showRefreshSpinner()
    {
        // Without a menu item the request is remembered in progressPending, and
        // onCreateOptionsMenu starts the spinner once the item exists.
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
        {
            progressPending = true;
        }
    }

    /**
     * Reset the seek bar and the current time label.
     */
    void resetProgress()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        // The time label is reset even when no seek bar is found.
        setTimeCurrent("0:00");
    }

    /**
     * Stop the indeterminate progress animation and display the Refresh action.
     */
    final void hideRefreshSpinner()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Show the current state of the progress bar and its time labels.
     */
    final void updatePlayerControls()
    {
        // Looked up on every call instead of using the cached field, so the seek bar of the
        // current layout is used after a restart.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            // Only the service's own playlist drives the bar; if it plays something else, the bar
            // is disabled and keeps its last values.
            if ((audioService != null) && isPlayingPlaylist())
            {
                // Enable the seek bar and time labels.
                seekBar.setEnabled(true);

                // If ready, show the currently playing track.
                if (audioService.hasTrack())
                {
                    // Update the total time (maximum value) if the media player is in the prepared state.
                    int total = audioService.getDuration();
                    seekBar.setMax(total);

                    // Show the track that is currently playing.
                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // Update the progress bar and "position" (current time) value.
                    int position = audioService.getCurrentPosition();
                    // -1 from the service means no position, shown as 0 and 0:00.
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }

                    // Duration is read a second time for the label; -1 shows 0:00.
                    total = audioService.getDuration();
                    if (total != -1)
                    {
                        setTimeTotal(TimeFormatter.format(total));
                    }
                    else
                    {
                        setTimeTotal("0:00");
                    }

                    // Progress updates are scheduled one second ahead and only while playing; a
                    // paused track keeps its last position on the bar.
                    if (audioService.isPlaying())
                    {
                        seekBar.removeCallbacks(positionUpdater);
                        seekBar.postDelayed(positionUpdater, 1000L);
                    }
                }
                else
                {
                    // The service is not in the prepared state.
                    seekBar.setProgress(0);
                }

                // Create the seek bar listener to set the new progress value
                // when the user slides the thumb to another position.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener4(this));

                // Update the play/pause button based on whether the media player is currently playing.
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                // The service is not playing this playlist; disable the seek bar.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Save the modified playlist so its contents can be displayed if the app is killed.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.action.SAVE", null, this, Audio95416_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95416_playlist.json");
        // The playlist to save is handed over through the static setter before the SAVE intent is
        // sent, so the manager has it when the command arrives.
        Audio95416_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void stopProgressTicker()
    {
        if (progressIndicator != null)
        {
            progressIndicator.stop();
        }
    }

    /**
     * Show the stored shuffle and repeat modes in the indicators.
     */
    void updateModeIndicators()
    {
        // Both modes come from the preferences file, so the icons match what the menus and
        // indicator taps last stored.
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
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
        if (view != null)
        {
            int viewId = view.getId();
            // Play always hands the activity's playlist to the service and resets it, so a tap
            // switches the service to this list even if it was playing another.
            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    // Copy the activity's playlist to the service's playlist.
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // With no playlist the index falls back to 0.
                    int currentTrack = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", currentTrack);
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.prev)
            {
                // When the service is not playing this list, Previous and Next only move the
                // activity's cursor and redraw the rows; no playback starts.
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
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
            else if (viewId == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.advance(TrackChangeReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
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
            else if (viewId == R.id.indicator_shuffle_box)
            {
                // Any mode other than SEQUENTIAL counts as on, so a tap turns it off.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL)
                {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat_box)
            {
                RepeatMode repeatMode = getRepeatMode();
                // Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // naming the new mode.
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean processed = false;

        // The item ID is the position of the item in the list view.
        int id = item.getItemId();
        // Items added by onCreateContextMenu carry the list position as their ID; an ID of -1 is
        // not one of them and goes to the default handling.
        if (id != -1)
        {
            // Add the offset of the list view to get the index in the playlist.
            int position = listOffset + id;

            switch (item.getGroupId())
            {
                // If the user chose one of the set ringtone, set notification sound, or set alarm
                // sound commands, set the ringtone, notification setting, or alarm setting based
                // on the audio file corresponding to the list item that was context-clicked.
                case CONTEXT_MENU_GROUP_SET_RINGTONE:
                    // The permission flags are checked again here, not only when the menu is
                    // built.
                    if (ringtoneAllowed)
                    {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CONTEXT_MENU_GROUP_SET_NOTIFICATION_SOUND:
                    if (notificationAllowed)
                    {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CONTEXT_MENU_GROUP_SET_ALARM_SOUND:
                    if (alarmAllowed)
                    {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case CONTEXT_MENU_GROUP_SHARE:
                    if (shareAllowed)
                    {
                        Intent shareIntent = null;
                        if (playlist != null)
                        {
                            AudioItem track = playlist.getItem(position);
                            if (track != null)
                            {
                                String message = describeItem(track);
                                if (message.length() == 0)
                                {
                                    message = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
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

                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null)
                    {
                        AudioItem track = playlist.getItem(position);
                        // Live streams and tracks that are not downloadable are ignored; the last
                        // download argument is true here to start playback when done, and the
                        // intent fallback sends the same choice as AUTOPLAY.
                        if ((track != null) && track.isDownloadable() && !track.getSource().isLive())
                        {
                            if (cacheService != null)
                            {
                                cacheService.download(track.getUrl(), false, true);
                            }
                            else
                            {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", track.getUrl());
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_DOWNLOAD:
                    if (playlist != null)
                    {
                        AudioItem track = playlist.getItem(position);
                        if ((track != null) && track.isDownloadable() && !track.getSource().isLive())
                        {
                            if (cacheService != null)
                            {
                                cacheService.download(track.getUrl(), false, false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", track.getUrl());
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
                    // Cancel needs a connected cache service; there is no intent fallback for it.
                    if ((playlist != null) && (cacheService != null))
                    {
                        AudioItem track = playlist.getItem(position);
                        if (track != null)
                        {
                            cacheService.cancelDownload(track.getUrl());
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_TRACK_INFO:
                    if (playlist != null)
                    {
                        AudioItem track = playlist.getItem(position);
                        if (track != null)
                        {
                            boolean playlistTrack = track.getSource().isLive();
                            infoItem = track;
                            showDialog(GET_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                // Play and the pause toggle both restart the chosen track through playTrack.
                case CONTEXT_MENU_GROUP_PLAY:
                    playTrack(position);
                    break;
                case CONTEXT_MENU_GROUP_GO_PAUSE:
                    playTrack(position);
                    break;
                case CONTEXT_MENU_GROUP_PAUSE:
                    // Pause and Stop act only when the chosen row is the current track of the
                    // playlist the service is playing; any other row is ignored.
                    if ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                    {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case CONTEXT_MENU_GROUP_STOP:
                    if ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                    {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                // Example: resetting the row the service is on seeks the player to 0 and clears
                // the cached position; any other row only clears its stored position, which needs
                // the cache service. The list is redrawn only when something changed.
                case CONTEXT_MENU_GROUP_RESET:  // Reset Position
                    if ((audioService != null) && (playlist != null))
                    {
                        boolean updated = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                        {
                            // The track to reset is the current one; also reset the service's position.
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null)
                            {
                                cacheService.setPosition(playlist.getUrlAt(position), 0);
                            }
                            updated = true;
                        }
                        else if (cacheService != null)
                        {
                            // Otherwise just set the stored position for the item that was reset.
                            cacheService.setPosition(playlist.getUrlAt(position), 0);
                            updated = true;
                        }
                        if (updated)
                        {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_REMOVE_FROM_CACHE:  // Remove from Cache
                    if (playlist != null)
                    {
                        AudioItem track = playlist.getItem(position);
                        if (track != null)
                        {
                            if (cacheService != null)
                            {
                                cacheService.deleteItem(track.getUrl());
                            }
                            else
                            {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", track.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Returns super's result directly, so processed is not set to true for unknown
                    // groups.
                    return super.onContextItemSelected(item);
            }
            processed = true;
        }
        else
        {
            processed = super.onContextItemSelected(item);
        }

        return processed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before any findViewById below, and the controls stub is inflated
        // before the buttons are looked up.
        super.onCreate(savedInstanceState);

        // Set the content view.
        setContentView(R.layout.audio_list);

        // Inflate the music controls into their placeholder.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 keeps whatever ID the inflated layout declares, so lookups such as
            // R.id.track_title still work.
            stub.setInflatedId(-1);
            View layout = stub.inflate();
            if (layout == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitle = (TextView)layout.findViewById(R.id.track_title);
                if (trackTitle != null)
                {
                    try
                    {
                        // parseColor throws IllegalArgumentException for a bad string; the catch
                        // leaves the title in its default color.
                        int textColor = Color.parseColor("#bebebe");
                        trackTitle.setTextColor(textColor);  // Light gray for controls layout
                    }
                    catch (IllegalArgumentException e) {}                
                }
            }
        }
        // Every button is null-checked, so a layout without one of the controls still loads.
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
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

        if (themeIndex == -1)
        {
            // Resolved only once; a later onCreate on the same instance keeps the first value.
            themeIndex = ActionBarHelper.themeIndexFor(this);
        }

        // Update the ActionBar to show the Up button and our custom icon.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.configureActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeIndex);
        }

        ListView lv = getListView();
        
        registerForContextMenu(lv);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95416_background_image);
        }

        boolean showingInfo = false;
        // The saved bundle exists only after a configuration change or process restore; a fresh
        // start skips this whole block.
        if (savedInstanceState != null)
        {
            // Restore saved state for the track information dialog
            // in case the device is rotated.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastHtml;
            Parcelable itemState = savedInstanceState.getParcelable("GettingTrackInfo");
            if (itemState != null)
            {
                infoItem = (AudioItem)itemState;
                showingInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            // The title is shown again at once, before the service reconnects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // Only on a fresh start, playback may begin once the playlist is shown.
        pendingScroll = (savedInstanceState == null);

        // Nothing new is requested while the manager is already loading or expanding; its
        // broadcast will deliver the result.
        if (!Audio95416_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Audio95416_track_types, R.array.Audio95416_track_files);
            if (playlistIsExpandable)
            {
                needRefreshAction = true;

                // Accept a saved playlist up to one day old, unless track info
                // is being shown.
                long maxAge = (!showingTrackInfo && !showingInfo) ?  24 * 60 * 60 * 1000 : 0;
                loadPlaylist(maxAge);
            }
            else
            {
                // A playlist that cannot be expanded is built straight from the four resource
                // arrays and shown at once, without the manager.
                Playlist defaultPlaylist = new PlaylistExpander(this).withKey("Audio95416/playlist_527128_499528_95416").fromResources(this, R.array.Audio95416_track_files, R.array.Audio95416_track_titles,
                        R.array.Audio95416_track_descriptions, R.array.Audio95416_track_types).withSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(
                        getRepeatMode()).withClassName(this.getClass().getName()).build();
                playlist = defaultPlaylist;
                refreshList(lv);
            }
        }
        else
        {
            // The playlist manager is already active.
            if (savedInstanceState == null)
            {
                // After rotation both flags come from the bundle; only a fresh start reads them
                // from the resources again.
                playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Audio95416_track_types, R.array.Audio95416_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            
            // If an expansion is under way, the spinner is shown so the user sees the refresh is
            // still running.
            if (Audio95416_PlaylistManager.isExpanding(this))
            {
                showRefreshSpinner();
            }
        }

        // The volume keys adjust music volume while this activity is in front, even when nothing
        // is playing.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this, (LinearLayout)findViewById(R.id.contentLayout));

        ThemeHelper.applyTheme(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
        {
            // Rotation is recorded only when a default display is available.
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        // Base the position of the selected track on the visible offset of the Audio95416 list view.
        int position = listOffset + info.position;
        if ((playlist != null) && playlist.isValidIndex(position))
        {
            AudioItem track = playlist.getItem(position);
            if (track != null)
            {
                menu.setHeaderTitle(track.getTitle());
                // Track info is offered only for a row with an item; the ringtone item also needs
                // a phone device.
                menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && isPhoneDevice())
                menu.add(CONTEXT_MENU_GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationAllowed)
                menu.add(CONTEXT_MENU_GROUP_SET_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmAllowed)
                menu.add(CONTEXT_MENU_GROUP_SET_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareAllowed)
            {
                menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * showDialog calls this once per ID and reuses the dialog afterwards, so per-showing content
     * belongs in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
        case ABOUT_DIALOG:
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;
        case TRACK_INFO_DIALOG:
            LayoutInflater inflater = LayoutInflater.from(this);
            // The inflated view is kept in trackInfoView so onPrepareDialog and
            // onSaveInstanceState can reach its fields and scroll view.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView).setPositiveButton(android.R.string.ok,
                        new DismissOnClickListenerTwo(this)).setOnCancelListener(new DismissOnCancelListenerTwo(this)).create();
            break;
        case GET_TRACK_INFO_DIALOG:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog goes to a listener that receives this activity.
            progressDialog.setOnCancelListener(new CancelLoadOnCancelListenerTwo(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction)
        {
            MenuItem shareActionItem = menu.findItem(R.id.share);
            if (shareActionItem != null)
            {
                // The share intent is built when the menu is created, so the provider's text
                // reflects the state at that moment.
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareActionItem.getActionProvider();
                if (shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        // Get the default options menu that is shared by all activities.
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction)
        {
            // The Refresh item is kept only for an expandable playlist; a spinner requested
            // earlier starts now.
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending)
            {
                showRefreshSpinner();
            }
        }
        else
        {
            refreshItem = null;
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

        // The info reader is cancelled and both references dropped, so a late result has no task
        // or item to refer to.
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        infoItem = null;
        audioService = null;

        // Image drawables are released so the background bitmap is not kept alive by this view.
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // A negative index is skipped; the default click handling runs either way.
        int index = listOffset + position;  // list position + offset of visible items = item index to be played
        if(index > -1)
            playTrack(index);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;

        switch (item.getItemId())
        {
            // Stop the current track.
            case R.id.stop:
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            // Save the list position and expand the playlist again.
            case R.id.refresh:
                // The scroll position is saved first so refreshList can restore it when the
                // expanded playlist arrives.
                saveListState();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                result = true;
                break;
            // The shuffle items leave result false, so the item is also passed to ActionBarHelper
            // and then to super.
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat items act only with a playlist; without one, result stays false and
                // default handling runs.
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService service = audioService;
                }
                // The toast is shown on every path through this item.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }

        if (!result)
        {
            result = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onActivityPaused(this);

        super.onPause();
        // List position and playlist state are written each time the activity leaves the
        // foreground.
        saveListState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        // Track info rows are filled only while showingTrackInfo is set; each row's heading, rule
        // and text are shown for a non-empty value and hidden together otherwise.
        if (id == TRACK_INFO_DIALOG)
        {
            // Update the fields with the track info.
            if (showingTrackInfo && (trackInfoView != null))
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    // A missing title shows the track_has_no_title text instead of an empty row.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                    {
                        titleText.setText(trackInfoTitle);
                    }
                    else
                    {
                        String label = getString(R.string.track_has_no_title);
                        titleText.setText(label);
                    }
                }
                View artistHead = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                {
                    if (artistHead != null) artistHead.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHead != null) artistHead.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }
                View albumHead = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                {
                    if (albumHead != null) albumHead.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHead != null) albumHead.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                }
                View yearHead = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                {
                    if (yearHead != null) yearHead.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHead != null) yearHead.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }
                View shoutcastHead = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                {
                    if (shoutcastHead != null) shoutcastHead.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHead != null) shoutcastHead.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHead = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                {
                    if (descriptionHead != null) descriptionHead.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Restore the dialog's position.
                        ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null)
                        {
                            // The scroll is applied in a posted runnable so it runs after the
                            // dialog has been laid out and its height is known.
                            scroller.post(new ScrollToPositionRunnableTwo(this, scroller));
                        }
                    }
                }
                else
                {
                    if (descriptionHead != null) descriptionHead.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == GET_TRACK_INFO_DIALOG)  // Getting track info
        {
            // The item is chosen by type: a live stream fetches stream metadata, an asset is read
            // from an asset descriptor, anything else is read from its URL.
            AudioItem item = infoItem;
            if (item != null)
            {
                if (item.getSource().isLive())
                {
                    // If the playlist item is a stream, get the stream metadata,
                    // unless the HTML is the same as last time.
                    if (isDifferentHtml(item.getUrl()))
                    {
                        infoItem = item;
                        TrackLoadListener5 listener = new TrackLoadListener5(this, item);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                        infoTask = fetchTask;
                        fetchTask.execute(new String[]{item.getUrl()});
                    }
                    else
                    {
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                }
                else
                {
                    infoItem = item;
                    MetadataCallbackImpl callback = new MetadataCallbackImpl(this, item);
                    if (item.isAsset())
                    {
                        // If the playlist item is an asset, open the asset file descriptor
                        // and read the tag data from it.
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        infoTask = assetTask;
                        try
                        {
                            // The playlist folder is prefixed when non-empty: folder "music" and
                            // URL "a.mp3" open "music/a.mp3".
                            String path = item.getUrl();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if ((folder != null) && !"".equals(folder))
                            {
                                path = folder + "/" + path;
                            }
                            AssetFileDescriptor descriptor = getAssets().openFd(path);
                            assetTask.execute(new AssetFileDescriptor[]{descriptor});
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            infoTask = null;
                            infoItem = null;
                            if (handler != null)
                            {
                                handler.post(new TrackInfoReadyRunnable(this, item));
                            }
                        }
                    }
                    else
                    {
                        // Otherwise read the tag data from the item's location.
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        infoTask = streamTask;
                        streamTask.execute(new String[]{item.getUrl()});
                    }
                }
            }
            else
            {
                // With no item, the error runnable is posted so the progress dialog is dismissed
                // on the UI thread rather than left spinning.
                if (handler != null)
                {
                    // No item; dismiss the progress dialog on the UI thread.
                    handler.post(new TrackInfoErrorRunnable14(this));
                }
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Check the items to indicate the current shuffle and repeat modes.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        // Only the submenu item matching the stored mode is checked; the others are left as they
        // are.
        if (shuffleItem != null)
        {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null)
            {
                PlayOrder shuffleMode = getShuffleMode();
                int itemId = (shuffleMode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem checkItem = shuffleMenu.findItem(itemId);
                if (checkItem != null)
                {
                    checkItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null)
        {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null)
            {
                RepeatMode repeatMode = getRepeatMode();
                int itemId;
                switch (repeatMode)
                {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    // OFF and any unknown mode both check the Off item.
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem checkItem = repeatMenu.findItem(itemId);
                if (checkItem != null)
                {
                    checkItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only an expandable playlist is refreshed on restart; an EXPANDED status expands again
        // and a SAVED status reloads anything saved within one day (86400000 ms).
        if (playlistIsExpandable)
        {
            ActivityTracker.onActivityRestarted();

            PlaylistStatus status = Audio95416_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Only kept here; onResume applies it after the list may have new data.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            // Applied once and cleared, so a later resume does not jump back to this old position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that a configuration change is in progress; onPause clears it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored both in the bundle and in listState.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        // GettingTrackInfo is written only while a fetch is active, so onCreate resumes the
        // progress dialog only in that case.
        if (infoItem != null)
        {
            savedInstanceState.putParcelable("GettingTrackInfo", infoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll of the open dialog is captured now; otherwise the previous trackInfoScrollY
        // is kept in the field but not written to the bundle.
        if (showingTrackInfo && (trackInfoView != null))
        {
            // Save the track info view's position.
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null)
            {
                trackInfoScrollY = scroller.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        
        ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeIndex);
        
        // Re-read on every start so a preference change made elsewhere takes effect.
        playerType = PodcastPreferences.getPlayerType(this);

        // If the activity is not already bound to the audio service,
        // bind to it.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when null, and onStop unregisters and nulls
        // it, so registrations never stack.
        if (audioReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Audio95416$AudioServiceReceiver(this);
            if (audioReceiver != null)
            {
                registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio95416$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.CyleRia.OumKalthoum.Audio95416.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio95416$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Refreshed here so the controls match the service as soon as the activity is visible; if
        // the service is not connected yet, the seek bar stays as it was.
        updatePlayerControls();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        
        // Saved only for an expandable playlist, and only when the manager is not already saving
        // or expanding.
        if (playlistIsExpandable && !Audio95416_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        // If the playlist load task is running, cancel it.
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbind from the AudioService.
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cleared so the next onStart or update looks these views up again.
        trackTitleView = null;
        seekBar = null;

        // Stops any spinner and clears the pending flag, since the result broadcast can no longer
        // reach the unregistered receiver.
        hideRefreshSpinner();

        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }


}
