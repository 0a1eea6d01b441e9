/*
 * Shows one fixed audio playlist as a list and controls playback through a bound AudioService. The
 * playlist is either built at once from resource arrays or loaded, expanded and saved by
 * Audio94040_PlaylistManager, which is started by intents and answered through broadcasts. onStart
 * binds the service and registers receivers for service, ringtone and playlist broadcasts; onStop
 * saves an expandable playlist, unbinds and unregisters them. Buttons, list taps and context items
 * become start intents to the service or the cache service, and shuffle and repeat modes are kept
 * in shared preferences and copied into both playlists. Track info uses two dialogs: dialog 3
 * shows progress and starts a fetch task, dialog 2 shows the info fields, and those fields plus
 * the pending item are saved in the bundle so either dialog can be rebuilt after recreation.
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

/**
 * Besides being the list screen, the activity is the click listener for the play, pause, prev,
 * next, shuffle and repeat controls that onCreate wires up, and onClick tells them apart by view
 * id.
 */
public class Audio94040 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean enabled = true;

    /**
     * Static, so one helper serves every instance; onCreate asks it whether the "list" screen
     * shows the home-as-up affordance.
     */
    static private HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();

    /**
     * Set to true in onRetainNonConfigurationInstance and back to false on every onPause, so it is
     * true only between a retain call and the next pause.
     */
    private boolean retainingInstance = false;
    /* package */ boolean firstLoad = false;
    /**
     * Chooses how the playlist is obtained: true hands loading, expanding and saving to
     * Audio94040_PlaylistManager, false builds the playlist from resources in onCreate. It also
     * gates the save in onStop and the reload in onRestart, and is kept in the bundle so a
     * recreated activity takes the same path.
     */
    private boolean playlistExpandable = false;
    /**
     * Filled by onRestoreInstanceState or onSaveInstanceState and applied once in onResume, after
     * the list has had its adapter set.
     */
    private Parcelable listState;        // for orientation change
    /**
     * Added to every list position to get a playlist index. onCreateContextMenu and
     * onContextItemSelected both add it, so menu item ids must stay raw positions for the sum to
     * come out right; with the value 0, position 5 is index 5.
     */
    private int listOffset =  0;
    /**
     * Null until the options menu is built with needRefresh set; spinner requests that arrive
     * while it is null wait in progressPending.
     */
    private MenuItem refreshItem = null;
    /**
     * Saved in the bundle, so a spinner requested just before recreation still appears once the
     * new menu exists.
     */
    private boolean progressPending = false;
    /**
     * Decides whether the options menu keeps the refresh item. onCreate sets it from
     * playlistExpandable, and it is saved across recreation.
     */
    private boolean needRefresh = false;

    /**
     * Loaded in onCreate; in onDestroy its drawables are dropped before the reference is cleared.
     */
    private ImageView backgroundView;
    /**
     * The play and pause buttons are looked up lazily and cached; updatePlayPauseButtons keeps
     * exactly one of them visible.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * These switches start true and nothing in this class changes them, so every context entry and
     * the share menu item are offered.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    private boolean showInfoMenu = true;

    /**
     * Cached title view. Setting it to null makes the next refreshSeekBar write the current
     * track's title again, which playTrack and onStop rely on.
     */
    private TextView trackTitleView;
    /* package */ TextView timeCurrentView;
    /**
     * Looked up lazily by setTotalTimeText and kept for later calls.
     */
    private TextView timeTotalView;
    /* package */ SeekBar seekBar;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /* package */ boolean serviceBound = false;
    /**
     * Set when bindService is called and cleared together with serviceBound in onStop. onStart
     * binds only when both are false, so a second onStart before the connection arrives does not
     * bind twice.
     */
    private boolean connecting = false;

    /**
     * Each receiver field is non-null exactly while it is registered: onStart creates and
     * registers it, and onStop unregisters it and sets it back to null.
     */
    private Audio94040$AudioServiceReceiver audioReceiver;
    private Audio94040$SetRingtoneReceiver ringtoneReceiver;
    private Audio94040$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheRefreshTask9 loaderTask;

    /**
     * One Toast reused by showToast, so a new message replaces the text of the toast already shown
     * rather than queuing another one.
     */
    private Toast toast = null;
    /**
     * Inflated when dialog 2 is created; onPrepareDialog fills its child views and
     * onSaveInstanceState reads its scroll offset, and both skip their work while it is null.
     */
    private View trackInfoView;
    /* package */ TrackInfoTask infoTask;
    /* package */ int infoScrollY;
    /* package */ String infoTitle;
    /* package */ AudioItem gettingTrackItem;
    /* package */ String infoArtist;
    /* package */ String infoAlbum;
    /* package */ String infoYear;
    /* package */ String infoShoutcast;
    /* package */ String infoDescription;
    /* package */ volatile String lastHtml;
    /* package */ String statusText;
    /* package */ AudioService audioService;
    /* package */ AudioCacheService cacheService;

    /**
     * This handler delivers track info results on the main thread.
     */
    private final Handler handler = new Handler();

    /* package */ boolean playerBusy;
    /* package */ boolean showingTrackInfo;
    /* package */ Playlist playlist;
    /* package */ PendingLoader infoLoader;
    /* package */ boolean trackInfoPending = false;

    /**
     * Set at the end of onCreate from the default display; it stays -1 when no display is
     * returned.
     */
    private int displayRotation = -1;

    /**
     * The same connection object is passed to bindService and to unbindService, which must match
     * for the unbind to release this binding.
     */
    private ServiceConnection audioConnection = new Audio94040ServiceConnection(this);

    private ServiceConnection cacheConnection = new Audio94040CacheConnection(this);

    /* package */ ProgressTicker2 progressIndicator = new ProgressTicker2(new Audio94040BlinkRunnable(this));

    /* package */ Runnable progressUpdater = new Audio94040ProgressUpdater(this);

    /* package */ int themeId = -1;

    /**
     * Builds the share and now-playing text. A track with no title falls back to its URI, or to an
     * empty name. Otherwise it becomes "Title (Artist, Album, Year)" with only the present parts,
     * and the URI is appended when the item has a link. For example, a title "T" with only a year
     * "1960" gives "T (1960)".
     */
    private String buildNowPlayingText(AudioItem item)
    {
        // Starts empty, so a null item still yields the listening_to text with an empty name.
        String musicTitle = "";
        if (item != null)
        {
            musicTitle = item.getTitle();
            if ((musicTitle == null) || (musicTitle.length() == 0))
            {
                // Without a title, no artist or album information is added. The URI alone is the
                // name.
                String fileName = item.getUrl();
                if ((fileName != null) && (fileName.length() > 0))
                    musicTitle = item.getUrl();
                else
                    musicTitle = "";
            }
            else
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                // Present parts are joined with ", " in artist, album, year order, and absent ones
                // leave no stray separator. For example, artist "A" with year "Y" and no album
                // adds " (A, Y)" after the title.
                if (hasArtist || hasAlbum || hasYear)
                {
                    musicTitle += " (";
                    if (hasArtist)
                    {
                        musicTitle += artist;
                        if (hasAlbum)
                            musicTitle += ", " + album;
                        if (hasYear)
                            musicTitle += ", " + year;
                    }
                    else if (hasAlbum)
                    {
                        musicTitle += album;
                        if (hasYear)
                            musicTitle += ", " + year;
                    }
                    else if (hasYear)
                        musicTitle += year;
                    musicTitle += ")";
                }

                if (item.hasSubtitle())
                {
                    // On this branch the title is non-empty, so a space always separates it from
                    // the appended URI.
                    if (musicTitle.length() > 0)
                        musicTitle += " ";
                    musicTitle += item.getUrl();
                }
            }
        }

        // Always wrapped in the listening_to string, so the result is never empty, even for a null
        // item.
        return getString(R.string.listening_to, musicTitle);
    }

    /**
     * item is a playlist index, not a list position. type must be one of the three RingtoneManager
     * types, because the live-stream and no-storage messages call ringtoneTypeName, which throws
     * on any other value. Every refusal below is a long toast, and nothing is started in those
     * cases.
     */
    private void setAudioAs(int item, int type)
    {
        // External storage must be mounted before a track can become a ringtone, notification or
        // alarm sound. Live streams are refused, and so are ringtones on devices without
        // telephony.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            // A null playlist gets the error_no_playlist toast before any index check.
            if (playlist != null)
            {
                // An out-of-range index is treated the same as a missing item.
                AudioItem audioItem = playlist.isValidIndex(item) ? playlist.getItem(item) : null;
                if (audioItem != null)
                {
                    if (audioItem.getSource().isLive())
                    {
                        Toast.makeText(
                            this,
                            getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                            Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE))
                    {
                        Toast.makeText(
                            this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The item, its asset folder and the RingtoneManager type go to the
                        // service as extras. The result comes back through the SetRingtoneService
                        // broadcasts registered in onStart.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(
                        this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only starts the manager and returns; nothing here waits for the load. The receiver
     * registered in onStart listens for the manager's playlist broadcasts. maxAgeMillis is passed
     * through unchanged, and the callers here pass 0 or 86400000.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent(
                "com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.action.LOAD", null, this,
                Audio94040_PlaylistManager.class);
        // The same file name is used by savePlaylist and expandPlaylist, so all three requests
        // name one stored playlist.
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94040_playlist.json");
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /* package */ void updateListAdapter(ListView listView)
    {
        // A null list view skips everything, including the position restore and the auto-start
        // check.
        if (listView != null)
        {
            // The adapter is created once and later only given the new playlist, so list views and
            // scroll state are reused.
            if (getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94040));
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            SharedPreferences savedState = getPreferences(MODE_PRIVATE);
            if (savedState != null)
            {
                // The position saved in saveListPosition is reapplied on every adapter update.
                // Missing keys give the top of the list.
                int listIndex = savedState.getInt("listIndex", 0);
                int listTop = savedState.getInt("listTop", 0);

                ListView myListView = getListView();
                // setSelectionFromTop puts row listIndex listTop pixels below the list's top edge.
                // For example, index 12 with top -30 shows row 12 with 30 pixels already scrolled
                // out of view.
                myListView.setSelectionFromTop(listIndex, listTop);
            }

            // The auto-start runs once, on the first adapter update after a cold start. It starts
            // track 0 when the service is buffering, or when the service is prepared but on a
            // different playlist.
            if (firstLoad && (playlist != null) && (audioService != null))
            {
                boolean isPlaylistStarted = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isPreparing() || (audioService.hasTrack() && !isPlaylistStarted))
                    playTrack(0);
                // Cleared whether or not a track was started, so later playlist reloads never
                // auto-start.
                firstLoad = false;
            }
        }
    }

    /* package */ void postTrackInfo(AudioItem trackItem, StreamMetadata metadata)
    {
        // Shoutcast-style stream details are shown only for real metadata. The shared empty()
        // instance is compared by reference and means none.
        if ((metadata != null) && (metadata != StreamMetadata.empty()))
        {
            String nl = System.getProperty("line.separator");
            // With a description, the title reads as the track title, a blank line, then the
            // description, using the platform line separator.
            if (metadata.getSongTitle().length() > 0)
                infoTitle = trackItem.getTitle() + nl + nl + metadata.getSongTitle();
            else
                infoTitle = trackItem.getTitle();

            // Any non-zero stream status counts as online; zero shows the offline string.
            String onState = metadata.getStreamStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline);
            String liveListeners = getString(
                R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners());
            String bestListeners = getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
            String maxListeners = getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
            String bitrate = getString(R.string.metadata_bitrate, metadata.getBitrate());
            // Five lines joined by the platform separator: status, current with unique listeners,
            // peak, maximum and bitrate.
            infoShoutcast = onState + nl + liveListeners + nl + bestListeners + nl + maxListeners + nl + bitrate;
        }
        else
        {
            infoTitle = trackItem.getTitle();
            infoShoutcast = "";
        }
        // Artist, album and year are always blanked here. onPrepareDialog then hides those three
        // rows.
        infoArtist = "";
        infoAlbum = "";
        infoYear = "";
        // The description always comes from the item, for live and non-live items alike. These
        // fields are what onPrepareDialog shows and what onSaveInstanceState stores.
        infoDescription = trackItem.getDescription();
    }

    /**
     * Clears the in-flight markers before posting. This way a later save of instance state does
     * not store a finished request for re-fetch.
     */
    /* package */ void trackInfoReceived(AudioItem trackItem, StreamMetadata metadata)
    {
        infoTask = null;
        gettingTrackItem = null;
        // Audio94040PlaybackStartRunnable receives the item and metadata and runs later on the
        // handler's thread, not inside this call.
        if (handler != null)
            handler.post(new Audio94040PlaybackStartRunnable(this, trackItem, metadata));
    }

    private void updateShuffleIcon(PlayOrder mode)
    {
        // Only SHUFFLE selects the on icon; SEQUENTIAL and any other PlayOrder value show the off
        // icon. A layout without indicator_shuffle leaves the screen unchanged.
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
        {
            switch (mode)
            {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    private void setShuffleMode(PlayOrder mode, String toastMessage)
    {
        // Changes the play order everywhere it is kept: the activity playlist, the service
        // playlist, the indicator icon and the stored preference, in that order. Either playlist
        // may be missing and is then skipped, but the icon and preference are always updated.
        if (playlist != null)
        {
            // The mode is set before shuffling, and the activity's copy is changed first so the
            // comparison below sees the new order.
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }

        Playlist svcPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (svcPlaylist != null)
        {
            svcPlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE)
            {
                // The service keeps its own Playlist instance. If it already holds the same tracks
                // as the activity's playlist, it is not shuffled a second time. When the activity
                // has no playlist, the service list is always shuffled.
                boolean doShuffle = playlist != null ? !svcPlaylist.hasSameOrder(playlist) : true;
                if (doShuffle)
                    svcPlaylist.shuffle();
            }
        }

        updateShuffleIcon(mode);

        // Shuffle and repeat modes live in a shared preferences file keyed by the activity class
        // name. getShuffleMode and getRepeatMode read the same file and keys, so the names must
        // stay in step.
        SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor settingsEditor = settings.edit();
            if (settingsEditor != null)
            {
                // Stored as name(), the form getShuffleMode passes to valueOf when reading it
                // back.
                settingsEditor.putString("PLAYLIST_MODE", mode.name());
                settingsEditor.commit();
            }
        }

        // A null or empty message skips the toast. The options-menu paths pass null, so only the
        // indicator box shows one.
        if ((toastMessage != null) && (toastMessage.length() > 0))
            showToast(toastMessage);
    }

    private void updateRepeatIcon(RepeatMode mode)
    {
        // Each of the three modes has its own icon; a layout without indicator_repeat ignores the
        // call.
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
            switch (mode)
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
            }
        }
    }

    private void setRepeatMode(RepeatMode mode, String toastMessage)
    {
        // Unlike the play order, the repeat mode needs no reordering, so it is only copied to the
        // service and the activity playlist before the icon and preference are updated.
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);

        updateRepeatIcon(mode);

        SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor settingsEditor = settings.edit();
            if (settingsEditor != null)
            {
                // REPEAT_MODE is the key getRepeatMode reads, and the value is the enum name.
                settingsEditor.putString("REPEAT_MODE", mode.name());
                settingsEditor.commit();
            }
        }

        if ((toastMessage != null) && (toastMessage.length() > 0))
            showToast(toastMessage);
    }

    /**
     * Pause is shown only while the service is playing this activity's playlist. When another
     * playlist plays, Play stays visible.
     */
    /* package */ void updatePlayPauseButtons(boolean playing)
    {
        boolean doPause = playing && isPlayingPlaylist();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        {
            // The hidden button is GONE rather than INVISIBLE, so only one of the two takes space
            // in the controls row.
            if (doPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (doPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /* package */ boolean isCached(String uri)
    {
        // Evaluated left to right, so the file system is touched only when the cache service
        // exists and the URI is non-empty. getFilePath therefore never sees a null or empty URI.
        return (cacheService != null) && (uri != null) && (uri.length() > 0) &&
            new File(cacheService.getFilePath(uri)).exists();
    }

    /* package */ boolean isHtmlChanged(String html)
    {
        // A null argument counts as unchanged. While lastHtml is null, any non-null argument
        // counts as changed, so the first live request always fetches.
        return (html != null) && !html.equals(lastHtml);
    }

    /**
     * Selects the track in the activity's playlist, then asks the service to play it. This
     * requires a non-null list adapter, because getItem is called on it directly.
     */
    /* package */ void playTrack(int index)
    {
        // The index is set on the playlist first, even when no service is connected, so the
        // selection still moves.
        if (playlist != null)
            playlist.setCurrentIndex(index);
        // The row is read from the list adapter rather than the playlist, and the service is told
        // to play only when it is connected.
        if (((AudioItem) getListAdapter().getItem(index) != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);
            audioService.reset();
            // Clearing pending work and disabling auto-start before the play intent keeps a queued
            // request from overriding this explicit choice.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(
                audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes refreshSeekBar look it up again and write the
            // new track's title.
            trackTitleView = null;
            // Binding after startService keeps the service alive beyond the binding. While already
            // bound, only the seek bar needs refreshing.
            if (!serviceBound)
            {
                connecting = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
                refreshSeekBar();
        }
    }

    /* package */ void applyPlaylistToService(Playlist loadedPlaylist)
    {
        // Both must exist. Otherwise nothing changes, not even the service's playlist.
        if ((audioService != null) && (loadedPlaylist != null))
        {
            Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null)
            {
                // Reconciliation is only needed when the service's playlist differs from the
                // activity's. A service playlist with a different identity from the loaded one is
                // left untouched, and the method returns before handing it over.
                if (!svcPlaylist.isEqualTo(playlist))
                {
                    if (!svcPlaylist.isSameAs(loadedPlaylist))
                        return;

                    // Find the service's current track in the loaded playlist
                    int index = svcPlaylist.getCurrentIndex();
                    // The service's index is trusted only if it still points at the item the
                    // service is actually playing. Otherwise the current item is looked up in the
                    // loaded playlist, first by item equality and then by URI. For example, an
                    // item whose metadata changed but whose URI did not is still found by the URI
                    // lookup.
                    if ((index == -1) ||
                        !AudioItem.isSameTrack(svcPlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            // For example, if the service plays item X from index 4 of its own
                            // list and X sits at index 6 in the loaded list, index becomes 6 and
                            // the loaded playlist is moved there.
                            index = loadedPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = loadedPlaylist.indexOf(currentItem.getUrl());
                        }
                        else
                            index = -1;
                    }
                    // An index of -1, or one past the loaded list's end, leaves the loaded
                    // playlist's current index as it was.
                    if (loadedPlaylist.isValidIndex(index))
                        loadedPlaylist.setCurrentIndex(index);
                }
                // The loaded playlist takes over the service's playback status, so the list shows
                // the running state rather than the state stored on disk.
                loadedPlaylist.setState(audioService.getPlayerState());
            }
            // Reached whenever both the service and the loaded playlist exist and the early return
            // above was not taken. The service then always ends up holding the loaded playlist,
            // with any queued request dropped.
            audioService.setPlaylist(loadedPlaylist);
            audioService.reset();
        }
    }

    private void showToast(String message)
    {
        // Empty or null messages are dropped here, so callers can pass optional text straight
        // through.
        if ((message != null) && (message.length() > 0))
        {
            // The Toast is made once with empty text and reused; later calls only change its text
            // and show it again.
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Accepts only the three RingtoneManager types used by the context menu. Any other value
     * throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type)
    {
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:         return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:     return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:            return getString(R.string.alarm_sound);
            default:                        throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    private void setTotalTimeText(String timeText)
    {
        // Looked up lazily and cached; a layout without time_total drops the text.
        if (timeTotalView == null)
            timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null)
            timeTotalView.setText(timeText);
    }

    /* package */ final void setCurrentTimeText(String timeText)
    {
        // Same lazy lookup for time_current. The cached view is also the one stopTimeBlink makes
        // visible.
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(timeText);
    }

    /* package */ final void expandPlaylist()
    {
        // This only starts the manager and shows the spinner; nothing here waits for the expansion
        // to finish.
        Intent intent = new Intent(
                "com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio94040_PlaylistManager.class);

        PlaylistExpander playlistBuilder = new PlaylistExpander(this);
        // Same key, source, modes and class name as the resource-built playlist in onCreate, but
        // without fromResources. The four resource arrays go to the manager as intent extras
        // instead.
        Playlist expandPlaylist = playlistBuilder
            .withKey("Audio94040/playlist_527128_499528_94040")
            .withSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .withClassName(getClass().getName())
            .build();
        if (expandPlaylist != null)
        {
            // As in savePlaylist, the playlist is handed over through the static setter before the
            // intent is started.
            Audio94040_PlaylistManager.setCurrentPlaylist(expandPlaylist);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Audio94040_track_files);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Audio94040_track_titles);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Audio94040_track_descriptions);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Audio94040_track_types);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94040_playlist.json");
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until the playlist broadcast receiver reports the result.
            showExpandingProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // When the playlist cannot be built, the current list is redrawn so the saved scroll
            // position is still reapplied.
            updateListAdapter(getListView());
        }
    }

    /* package */ final void setTrackTitle(String trackTitle)
    {
        // statusText is set even when no title view exists, so the text still reaches the bundle
        // in onSaveInstanceState.
        statusText = trackTitle;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(trackTitle);
    }

    /* package */ final RepeatMode getRepeatMode()
    {
        // With no REPEAT_MODE key, the default is OFF's own name, so a first run reads OFF.
        RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        // The preference holds an enum name(). valueOf throws IllegalArgumentException on a name
        // the enum no longer has, and never returns null. So the fallback chain below runs only
        // when no preferences object is returned.
        if (settings != null)
            mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if (mode == null)
        {
            if (playlist != null)
                mode = playlist.getRepeatMode();
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = RepeatMode.OFF;
        }
        return mode;
    }

    /* package */ final PlayOrder getShuffleMode()
    {
        // With no PLAYLIST_MODE key, the default name yields SEQUENTIAL.
        PlayOrder mode = null;
        SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        // Same rule as getRepeatMode: an unknown stored name throws instead of falling back to
        // SEQUENTIAL.
        if (settings != null)
            mode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        if (mode == null)
        {
            if (playlist != null)
                mode = playlist.getPlayOrder();
            else if (audioService != null)
                mode = audioService.getPlayOrder();
            else
                mode = PlayOrder.SEQUENTIAL;
        }
        return mode;
    }

    private void saveListPosition()
    {
        // Called from onPause and before a refresh expansion; updateListAdapter reads the two
        // position values back.
        int listIndex = getListView().getFirstVisiblePosition();
        View childView = getListView().getChildAt(0);
        // listTop is the first visible row's pixel offset, so the same partial scroll is restored.
        // An empty list stores 0.
        int listTop = childView == null ? 0 : childView.getTop();
        SharedPreferences savedState = getPreferences(MODE_PRIVATE);
        if (savedState != null)
        {
            SharedPreferences.Editor stateEditor = savedState.edit();
            if (stateEditor != null)
            {
                stateEditor.putInt("listIndex", listIndex);
                stateEditor.putInt("listTop", listTop);
                if (playlist != null)
                {
                    // The player status and current index are stored along with the scroll
                    // position.
                    stateEditor.putString("playerState", playlist.getState().name());
                    stateEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are stored before this method
                // returns.
                stateEditor.commit();
            }
        }
    }

    /* package */ final boolean isPlayingPlaylist()
    {
        // Needs both objects. The answer is isSameAs on the two playlists, whatever the service's
        // playing, paused or stopped state.
        return (audioService != null) && (playlist != null) &&
            playlist.isSameAs(audioService.getPlaylist());
    }

    /* package */ void stopTimeBlink()
    {
        // Visibility is forced after the ticker stops, so the blink never ends with the time
        // hidden.
        if ((progressIndicator != null) && (timeCurrentView != null))
        {
            progressIndicator.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasTelephony()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager is treated as having telephony, so only a reported
        // PHONE_TYPE_NONE turns the ringtone option off.
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Priority order: the service's live title plus link, then the activity playlist's current
     * track, then the themed app title.
     */
    private Intent createShareIntent()
    {
        String shareText = "";

        if ((audioService != null) && audioService.hasTrack())
        {
            String title = audioService.getNowPlayingText();

            // The service's no_track placeholder is not shared as a title.
            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)))
                shareText = getString(R.string.listening_to, title);

            AudioItem trackItem = audioService.getCurrentItem();
            // The link is appended even when no title text was added, so the share text can be the
            // URI alone.
            if ((trackItem != null) && (trackItem.hasSubtitle()))
            {
                if (shareText.length() > 0)
                    shareText += " ";
                shareText += trackItem.getUrl();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
        {
            // Used only when the service has no track; a current index of -1 skips straight to the
            // app-title fallback.
            AudioItem trackItem = playlist.getCurrentItem();
            shareText = buildNowPlayingText(trackItem);
        }
        // The final fallback guarantees non-empty share text.
        if (shareText.length() == 0)
            shareText = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeId));

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        return shareIntent;
    }

    /**
     * The action bar spinner can be requested before the options menu exists. The request is then
     * remembered in progressPending and applied in onCreateOptionsMenu.
     */
    private void showExpandingProgress()
    {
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

    /* package */ void resetSeekBar()
    {
        // Unlike refreshSeekBar, this keeps a cached bar and only zeroes progress and the current
        // time. Max, enabled state and total time stay as they were.
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }

    /* package */ final void hideExpandingProgress()
    {
        if (refreshItem != null)
            refreshItem.setActionView(null);
        // Cleared even without a menu item, so a spinner requested earlier does not appear when
        // the menu is built.
        progressPending = false;
    }

    /* package */ final void refreshSeekBar()
    {
        // Always looked up again, since onStop drops the cached bar.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            boolean playerActive = (audioService != null) && isPlayingPlaylist();
            // Disabled unless this playlist is the one in the service, so drags cannot seek a
            // track from another list.
            seekBar.setEnabled(playerActive);

            if (playerActive)
            {
                boolean hasTrack = audioService.hasTrack();
                if (hasTrack)
                {
                    // The max is the duration, so progress and position share one scale;
                    // TimeFormatter turns the same values into text.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int position = audioService.getCurrentPosition();
                    // A position or duration of -1 is shown as "0:00".
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1)
                        setTotalTimeText(TimeFormatter.format(duration));
                    else
                        setTotalTimeText("0:00");
                    // Removing any earlier post first keeps at most one update pending, so
                    // repeated refreshes do not stack timers.
                    seekBar.removeCallbacks(progressUpdater);
                    // Progress updates are scheduled only while playing. ProgressUpdater is
                    // expected to reschedule itself.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                }
                else
                    seekBar.setProgress(0);
                // A new listener is attached on every refresh, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new Audio94040SeekBarListener(this));
                // The buttons follow the playing state only in this branch; while the bar is
                // disabled they keep their last visibility.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /* package */ final void savePlaylist()
    {
        // The FILENAME extra matches loadPlaylist and expandPlaylist, so all three requests name
        // the same file.
        Intent intent = new Intent(
                "com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.action.SAVE", null, this,
                Audio94040_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94040_playlist.json");
        // The manager takes the playlist through a static setter before the intent. The save
        // action relies on that ordering.
        Audio94040_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /* package */ void startTimeBlink()
    {
        if (progressIndicator != null)
            progressIndicator.start();
    }

    /* package */ void updateModeIcons()
    {
        // Both icons follow the stored preferences rather than the playlist or service.
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The tracker is told before the superclass handles the press, which may finish the
        // activity.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        // A null view is ignored, and ids not listed below fall through the switch without effect.
        if (view != null)
        {
            switch (view.getId())
            {
                case R.id.play:
                {
                    if (audioService != null)
                    {
                        // The playlist is handed over and reset before the intent is built, the
                        // same order playTrack uses.
                        audioService.setPlaylist(playlist);
                        audioService.reset();
                        Intent intent = new Intent(
                            audioService.getPlayAction(), null, this, audioService.getClass());
                        // Resumes at the playlist's current index. With no playlist, track 0 is
                        // requested and the service is given a null playlist.
                        int startIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                        intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", startIndex);
                        intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                        startService(intent);
                    }
                } break;

                case R.id.pause:
                {
                    // Pause and stop are sent whatever playlist the service holds, unlike prev and
                    // next.
                    if (audioService != null)
                    {
                        Intent intent = new Intent(
                            audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                } break;

                case R.id.stop:
                {
                    if (audioService != null)
                    {
                        Intent intent = new Intent(
                            audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                } break;

                case R.id.prev:
                {
                    // Prev and next go to the service only while it plays this playlist. Otherwise
                    // they just move the list selection without starting playback.
                    if (isPlayingPlaylist())
                    {
                        Intent intent = new Intent(
                            audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null)
                    {
                        // Move the selection without playing
                        playlist.moveToPrevious();
                        // The adapter is redrawn so the moved selection shows in the list.
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                } break;

                case R.id.next:
                {
                    if (isPlayingPlaylist())
                    {
                        Intent intent = new Intent(
                            audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null)
                    {
                        // Move the selection without playing
                        playlist.advance(TrackChangeReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                } break;

                case R.id.indicator_shuffle_box:
                {
                    PlayOrder currentMode = getShuffleMode();
                    // The shuffle box toggles. Any mode other than SEQUENTIAL counts as on.
                    if (currentMode == PlayOrder.SEQUENTIAL)
                        setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    else
                        setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                } break;

                case R.id.indicator_repeat_box:
                {
                    RepeatMode currentMode = getRepeatMode();
                    // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                    switch (currentMode)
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
                    }
                } break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result;
        // Context menu items carry the list position as their item id (see onCreateContextMenu)
        // and the action as their group id. An id of -1 means the item was not built there.
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;

            switch (item.getGroupId())
            {
                case 1: // Make ringtone
                {
                    // The allowed flags are checked again here, so a disabled action does nothing
                    // even if its item was added.
                    if (ringtoneAllowed)
                        setAudioAs(index, RingtoneManager.TYPE_RINGTONE);
                } break;

                case 2: // Make notification sound
                {
                    if (notificationAllowed)
                        setAudioAs(index, RingtoneManager.TYPE_NOTIFICATION);
                } break;

                case 3: // Make alarm sound
                {
                    if (alarmAllowed)
                        setAudioAs(index, RingtoneManager.TYPE_ALARM);
                } break;

                case 4: // Share track link
                {
                    if (shareAllowed)
                    {
                        String mediaText = "";
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null)
                            {
                                mediaText = buildNowPlayingText(audioItem);
                                // buildNowPlayingText always returns a formatted string, so this
                                // fallback is reached only if listening_to formats to nothing.
                                if (mediaText.length() == 0)
                                    mediaText = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeId));
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, mediaText);
                            }
                            else
                            {
                                Toast.makeText(
                                    this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        // The send activity starts only when an intent was built; the error
                        // branches show a toast instead.
                        if (intent != null)
                            startActivity(intent);
                    }
                } break;

                case 6: // Get track info
                {
                    if (playlist != null)
                    {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null)
                        {
                            if (trackItem.getSource().isLive())
                                gettingTrackItem = trackItem;
                            else
                                gettingTrackItem = trackItem;
                            // Dialog 3 is the progress dialog. Its onPrepareDialog starts the
                            // metadata or tag fetch for gettingTrackItem.
                            showDialog(3);
                        }
                    }
                } break;

                case 11: // Download (play)
                {
                    if (playlist != null)
                    {
                        AudioItem trackItem = playlist.getItem(index);
                        if ((trackItem != null) && trackItem.isDownloadable() &&
                            !trackItem.getSource().isLive())
                        {
                            // When the cache service is not bound, the download is sent as an
                            // intent instead. The same tracks still qualify, and live streams are
                            // never cached.
                            if (cacheService != null)
                                cacheService.download(trackItem.getUrl(), false, true);
                            else
                            {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", trackItem.getUrl());
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                } break;

                case 12: // Download (no play)
                {
                    if (playlist != null)
                    {
                        AudioItem trackItem = playlist.getItem(index);
                        if ((trackItem != null) && trackItem.isDownloadable() &&
                            !trackItem.getSource().isLive())
                        {
                            if (cacheService != null)
                                cacheService.download(trackItem.getUrl(), false, false);
                            else
                            {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", trackItem.getUrl());
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                } break;

                case 13: // Cancel download
                {
                    // Cancelling needs the bound cache service; while it is unbound, nothing is
                    // sent.
                    if ((playlist != null) && (cacheService != null))
                    {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null)
                            cacheService.cancelDownload(trackItem.getUrl());
                    }
                } break;

                case 14: // Play
                {
                    // Play and Resume take the same path; playTrack also binds when the service is
                    // not bound.
                    playTrack(index);
                } break;

                case 15: // Resume
                {
                    playTrack(index);
                } break;

                case 16: // Pause
                {
                    // Pause and stop act only on the track the service is currently playing from
                    // this playlist. A request for any other row is ignored.
                    if ((audioService != null) && (playlist != null) &&
                        playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        // Same service calls as playTrack before the intent: reset, then
                        // setAutoPlay(false).
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(
                            audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                } break;

                case 17: // Stop
                {
                    if ((audioService != null) && (playlist != null) &&
                        playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(
                            audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                } break;

                case 18: // Reset position
                {
                    if ((audioService != null) && (playlist != null))
                    {
                        boolean updateList = false;
                        // The saved position is reset in the cache service even for tracks that
                        // are not playing. The list is redrawn only when something was reset.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                        {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            // seekTo(0) rewinds the playing track at once, and the cache service's
                            // stored position for its URI is also zeroed.
                            audioService.seekTo(0);
                            if (cacheService != null)
                                cacheService.setPosition(playlist.getUrlAt(index), 0);
                            updateList = true;
                        }
                        else if (cacheService != null)
                        {
                            cacheService.setPosition(playlist.getUrlAt(index), 0);
                            updateList = true;
                        }
                        if (updateList)
                        {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                } break;

                case 19: // Delete local copy
                {
                    if (playlist != null)
                    {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null)
                        {
                            // With the cache service unbound, deletion goes through a DELETE
                            // intent carrying the URI as FROM_URI.
                            if (cacheService != null)
                                cacheService.deleteItem(trackItem.getUrl());
                            else
                            {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", trackItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                } break;

                // Unknown groups are passed to the superclass, which skips setting result to true.
                default:
                    return super.onContextItemSelected(item);
            }
            // Every handled group returns true; the default case has already returned the
            // superclass result.
            result = true;
        }
        else
            result = super.onContextItemSelected(item);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The controls stub looked up below lives inside this layout.
        setContentView(R.layout.audio_list);

        // The controls stub is inflated with NO_ID, so the inflated layout keeps its own root id.
        // The title color parse is allowed to fail silently.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
            else
            {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    try
                    {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {}
                }
            }
        }

        // The six controls share this activity as their click listener, and a control missing from
        // the layout is skipped.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null)
            shuffleBox.setOnClickListener(this);
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null)
            repeatBox.setOnClickListener(this);

        // The theme is resolved once. themeId stays -1 until onCreate runs.
        if (themeId == -1)
            themeId = ActionBarHelper.themeIndexFor(this);
        // configureActionBar gets false plus the helper's home-as-up answer for the "list" screen,
        // and the resolved theme is applied afterwards.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.configureActionBar(
                    actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
        }

        // Long presses on rows open the menu built in onCreateContextMenu.
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundView = (ImageView) findViewById(R.id.background_image);
        // The background image is loaded into the view here and released in onDestroy.
        if (backgroundView != null)
            ImageLoader.loadImage(backgroundView, getResources(), R.drawable.audio94040_background_image);

        boolean needReloadTrackInfo = false;
        if (savedInstanceState != null)
        {
            // The saved bundle keys must match those written in onSaveInstanceState.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastHtml;
            gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // needReloadTrackInfo is used only for the playlist age limit below.
            needReloadTrackInfo = (gettingTrackItem != null) || showingTrackInfo;
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored status text is shown at once, before the service reconnects.
            if (statusText != null)
                setTrackTitle(statusText);
            // These three restore the refresh spinner request, the refresh item and the playlist
            // path exactly as saved.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // firstLoad is true only on a cold start. updateListAdapter reads it once to decide
        // whether to auto-start track 0, then clears it.
        firstLoad = savedInstanceState == null;

        // If the playlist manager is already loading or expanding, the activity builds nothing
        // itself. The playlist arrives later through the playlist broadcast receiver registered in
        // onStart.
        if (!Audio94040_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(
                this, R.array.Audio94040_track_types, R.array.Audio94040_track_files);
            if (playlistExpandable)
            {
                needRefresh = true;
                // A fresh launch accepts a saved playlist up to 86400000 ms old (24 × 60 × 60 ×
                // 1000, one day). When track info is being shown or fetched again after a restore,
                // the age limit is 0 so the playlist is always reloaded.
                long maxAge = !showingTrackInfo && !needReloadTrackInfo ? 86400000 : 0;
                loadPlaylist(maxAge);
            }
            else
            {
                // Built synchronously from the four resource arrays and shown at once, with no
                // manager or broadcast involved.
                PlaylistExpander playlistBuilder = new PlaylistExpander(this);
                playlist = playlistBuilder
                    .withKey("Audio94040/playlist_527128_499528_94040")
                    .fromResources(this, R.array.Audio94040_track_files, R.array.Audio94040_track_titles,
                                  R.array.Audio94040_track_descriptions, R.array.Audio94040_track_types)
                    .withSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .withClassName(getClass().getName())
                    .build();
                // This update sees firstLoad, but its auto-start check also needs audioService,
                // which only the service connection supplies.
                updateListAdapter(listView);
            }
        }
        else
        {
            // Only a cold start recomputes whether the playlist is expandable. After a restore,
            // playlistExpandable and needRefresh keep the values read back from the bundle above.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(
                    this, R.array.Audio94040_track_types, R.array.Audio94040_track_files);
                needRefresh = playlistExpandable;
            }

            // A manager that is still expanding gets its spinner back.
            if (Audio94040_PlaylistManager.isExpanding(this))
                showExpandingProgress();
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));

        ThemeHelper.applyTheme(this);

        // displayRotation is recorded last; a null display leaves it at -1.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast assumes the menu comes from the list view registered in onCreate, whose menu
        // info is an AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Items are added only for valid playlist indexes. Each item's id is the raw list
        // position, and onContextItemSelected adds listOffset back.
        int index = info.position + listOffset;
        if (playlist != null)
        {
            if (playlist.isValidIndex(index))
            {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null)
                {
                    menu.setHeaderTitle(audioItem.getTitle());
                    // Track info is offered only when the item exists. The ringtone-type entries
                    // below are still offered when it is null, and setAudioAs then reports the
                    // error.
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else
                {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // The ringtone entry is hidden on devices with no phone radio. setAudioAs repeats
                // this check for any other caller.
                if (ringtoneAllowed && hasTelephony())
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                // Each entry uses the action as group id and the raw position as item id, which
                // onContextItemSelected reads back.
                if (notificationAllowed)
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                if (alarmAllowed)
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                if (shareAllowed)
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        // Each id is built once here until removeDialog drops it; onPrepareDialog refills it
        // before every show.
        switch (id)
        {
            case 0: // About
            {
                dialog = AboutDialogHelper.createAboutDialog(this);
            } break;

            case 2: // Track info
            {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The view is kept in trackInfoView, since onPrepareDialog and onSaveInstanceState
                // look up its children.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog trackInfoDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
                    .setOnCancelListener(new DialogCancelListener4(this))
                    .create();
                dialog = trackInfoDialog;
            } break;

            case 3: // Get track info
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling this spinner, for example with the back button, goes to
                // TaskCancelListener4.
                progressDialog.setOnCancelListener(new TaskCancelListener4(this));
                dialog = progressDialog;
            } break;

            default:
            {
                // Other ids go to the superclass.
                dialog = super.onCreateDialog(id);
            }
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        // The audio menu is inflated before the default menu, so its items come first.
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showInfoMenu)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null)
                {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is captured when the menu is built, so it reflects the
                    // track at that moment rather than when share is tapped. The options-menu
                    // share item builds a fresh one instead.
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshItem is kept only when a refresh action is wanted. A progress request that
        // arrived before the menu existed (progressPending) is applied now.
        if (needRefresh)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showExpandingProgress();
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
        // The tracker is told before the superclass runs its own teardown.
        ActivityTracker.onActivityDestroyed(this);

        super.onDestroy();
        final AudioService audioService = this.audioService;

        // A running info fetch is cancelled so its callback does not reach a destroyed activity.
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }

        // The pending item is cleared along with the task, so no request is left marked as in
        // flight.
        gettingTrackItem = null;

        // Dropping the service reference means the service is no longer reached through this
        // field.
        this.audioService = null;

        // The background image is released when the activity is destroyed.
        if (backgroundView != null)
        {
            // Both the image and the background drawable are cleared before the view reference is
            // dropped.
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
        // listOffset is added to list positions in clicks and context menus alike. It is never
        // changed here, so list position and playlist index are equal.
        int index = listOffset + position;
        // Negative indexes are skipped; any other tap starts that track through playTrack.
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            // Stop is sent regardless of playlist and counts as handled even without a service.
            case R.id.stop:
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(
                        audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
            } break;

            case R.id.refresh:
            {
                // The scroll position is saved first, so updateListAdapter can restore it after
                // expansion replaces the list.
                saveListPosition();
                expandPlaylist();
                handled = true;
            } break;

            case R.id.share:
            {
                // The share intent is started directly with startActivity.
                startActivity(createShareIntent());
                handled = true;
            } break;

            case R.id.shuffle_mode_on:
            {
                setShuffleMode(PlayOrder.SHUFFLE, null);
            } break;

            case R.id.shuffle_mode_off:
            {
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
            } break;

            case R.id.repeat_mode_off:
            {
                // Repeat entries act only with a playlist; without one, handled stays false.
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
            } break;

            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
            } break;

            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
            } break;

            case R.id.goto_current_track:
            {
                if (playlist != null)
                {
                    final AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
            } break;
        }

        // Unhandled items go next to the shared action bar helper, then to the superclass.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onActivityPaused(this);

        super.onPause();

        // The scroll position and player state are written on every pause, so the list reopens
        // where it was left.
        saveListPosition();

        // retainingInstance is set in onRetainNonConfigurationInstance and cleared on every pause.
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 fills each section only when its text is non-empty. Otherwise the heading,
        // divider line and text of that section are all hidden together.
        if (id == 2)
        {
            // When showingTrackInfo is false, the dialog keeps the text from its last preparation.
            if (showingTrackInfo && (trackInfoView != null))
            {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null)
                {
                    // An empty or null title shows track_has_no_title instead.
                    if ((infoTitle != null) && (infoTitle.length() > 0))
                        titleView.setText(infoTitle);
                    else
                        titleView.setText(getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream and description follow the same rule, each with its
                // own heading, line and text view.
                if ((infoArtist != null) && (infoArtist.length() > 0))
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistView != null)
                    {
                        artistView.setText(infoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistView != null)
                        artistView.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((infoAlbum != null) && (infoAlbum.length() > 0))
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumView != null)
                    {
                        albumView.setText(infoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumView != null)
                        albumView.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((infoYear != null) && (infoYear.length() > 0))
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearView != null)
                    {
                        yearView.setText(infoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearView != null)
                        yearView.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((infoShoutcast != null) && (infoShoutcast.length() > 0))
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastView != null)
                    {
                        shoutcastView.setText(infoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastView != null)
                        shoutcastView.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((infoDescription != null) && (infoDescription.length() > 0))
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionView != null)
                    {
                        descriptionView.setText(infoDescription);
                        descriptionView.setVisibility(View.VISIBLE);

                        // Scrolling is posted, so it happens after layout, when the restored
                        // infoScrollY can take effect.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new ScrollToPositionRunnable9(this, scrollView));
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionView != null)
                        descriptionView.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3)
        {
            // The fetch starts from onPrepareDialog, so it runs every time the progress dialog is
            // shown. That includes re-showing after a restore, when gettingTrackItem comes back
            // from the bundle.
            AudioItem trackItem = gettingTrackItem;
            if (trackItem != null)
            {
                if (trackItem.getSource().isLive())
                {
                    // Stream metadata is fetched only when the item's URI differs from lastHtml.
                    // Otherwise empty metadata is delivered at once, and postTrackInfo then fills
                    // only the title and description.
                    if (isHtmlChanged(trackItem.getUrl()))
                    {
                        // Set again before the task starts, so the item stays in the bundle until
                        // the result clears it.
                        gettingTrackItem = trackItem;
                        AudioItemCallback metadataCallback = new AudioItemCallback(this, trackItem);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(metadataCallback);
                        infoTask = fetchTask;
                        fetchTask.execute(trackItem.getUrl());
                    }
                    else
                    {
                        trackInfoReceived(trackItem, StreamMetadata.empty());
                    }
                }
                else
                {
                    gettingTrackItem = trackItem;
                    TrackInfoCallback4 infoCallback = new TrackInfoCallback4(this, trackItem);
                    // openFd gives the task a descriptor into the app package; an IOException
                    // clears the pending state and posts TrackInfoUpdater2 instead of starting the
                    // task.
                    if (trackItem.isAsset())
                    {
                        AssetInfoTask assetTask = new AssetInfoTask(infoCallback);
                        infoTask = assetTask;
                        try
                        {
                            String fileName = trackItem.getUrl();
                            // Asset tracks are opened relative to the playlist folder when it is
                            // non-empty. For example, folder "a" and uri "b.mp3" open "a/b.mp3".
                            // Without a playlist, the uri is used as it is.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if ((folder != null) && !"".equals(folder))
                                fileName = folder + "/" + fileName;
                            assetTask.execute(getAssets().openFd(fileName));
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            infoTask = null;
                            gettingTrackItem = null;
                            if (handler != null)
                                handler.post(new TrackInfoUpdater2(this, trackItem));
                        }
                    }
                    else
                    {
                        // Non-asset, non-live items pass their URI string to StreamInfoTask.
                        StreamInfoTask streamTask = new StreamInfoTask(infoCallback);
                        infoTask = streamTask;
                        streamTask.execute(trackItem.getUrl());
                    }
                }
            }
            else
            {
                // With no pending item, TrackInfoErrorToast5 is posted, so it runs after this
                // preparation finishes.
                if (handler != null)
                    handler.post(new TrackInfoErrorToast5(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Runs each time the menu is shown, so the checked entries follow the stored modes.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null)
        {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null)
            {
                PlayOrder mode = getShuffleMode();
                // Any mode other than SEQUENTIAL checks the on entry.
                MenuItem item = subMenu.findItem(mode == PlayOrder.SEQUENTIAL
                                                 ? R.id.shuffle_mode_off
                                                 : R.id.shuffle_mode_on);
                if (item != null)
                    item.setChecked(true);
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null)
        {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null)
            {
                RepeatMode mode = getRepeatMode();
                // Starts at the off entry, so a mode missing from the switch checks off.
                int itemId = R.id.repeat_mode_off;
                switch (mode)
                {
                    case OFF:           itemId = R.id.repeat_mode_off; break;
                    case ONE_TRACK:     itemId = R.id.repeat_mode_single; break;
                    case ALL_TRACKS:    itemId = R.id.repeat_mode_all; break;
                }

                MenuItem item = subMenu.findItem(itemId);
                if (item != null)
                    item.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            ActivityTracker.onActivityRestarted();

            PlaylistStatus status = Audio94040_PlaylistManager.getStatus(this);
            // On return to the activity, an expandable playlist is re-expanded or reloaded
            // according to the status the manager last stored.
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // The list state is restored in onResume rather than here, after the adapter has had a
        // chance to be set.
        listState = savedInstanceState
            .getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
            // Applied and then cleared, so a later resume without a new saved state does not jump
            // back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The same field is reused, so a save followed by a resume without recreation reapplies
        // the current scroll state.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // The pending item is saved only while a fetch is in flight. On restore, a non-null item
        // or a showing dialog forces a playlist reload with an age limit of 0.
        if (gettingTrackItem != null)
            outState.putParcelable("GettingTrackInfo", gettingTrackItem);

        // Saved even when null; onCreate reads the same LastBad7Html key back.
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the info dialog is showing with a view. Otherwise
        // the value read on restore defaults to 0.
        if (showingTrackInfo && (trackInfoView != null))
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                infoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        // The info strings are written on every save, so dialog 2 can be refilled after recreation
        // without a new fetch.
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        // onCreate reads these three flags back to restore the action-bar state and the playlist
        // path.
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onActivityStarted(this);

        // The theme is applied on every start, using the id resolved in onCreate.
        ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the AudioService
        if (!serviceBound && !connecting)
        {
            // connecting is set before bindService, so another onStart before the connection
            // arrives does not bind again.
            connecting = true;
            Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Register the receiver for service broadcasts
        if (audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio94040$AudioServiceReceiver(this);
            // Each receiver is created only when its field is null, matching onStop, which
            // unregisters it and nulls the field.
            if (audioReceiver != null)
                registerReceiver(audioReceiver, filter);
        }

        // Register the receiver for ringtone broadcasts
        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio94040$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }

        // Register the receiver for playlist broadcasts
        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                "com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94040.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio94040$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }

        // With no service yet, refreshSeekBar leaves the bar disabled, since isPlayingPlaylist is
        // false.
        refreshSeekBar();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // An expandable playlist is saved on every stop, unless the manager is already saving or
        // expanding, which would make a second write overlap.
        if (playlistExpandable && !Audio94040_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (loaderTask != null)
        {
            loaderTask.cancel(true);
            // The field is cleared so a later stop does not cancel the same task again.
            loaderTask = null;
        }

        // Unbind from the AudioService
        if (serviceBound)
        {
            unbindService(audioConnection);
            // serviceBound is cleared here directly, since a ServiceConnection gets no
            // onServiceDisconnected call for an ordinary unbind.
            serviceBound = false;
            connecting = false;
        }

        // Unregister the receiver for service broadcasts
        if (audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        // Unregister the receiver for ringtone broadcasts
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // Unregister the receiver for playlist broadcasts
        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so that onStart looks them up again.
        trackTitleView = null;
        seekBar = null;

        // hideExpandingProgress also clears progressPending, so a spinner request does not outlive
        // the stop.
        hideExpandingProgress();

        // The tracker is told last, after receivers and bindings are released.
        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        final AudioService audioService = this.audioService;
    }
}
