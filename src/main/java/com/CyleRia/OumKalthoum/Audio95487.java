/*
 * Runs a playlist screen for one fixed set of tracks: it drives playback through a bound
 * AudioService, caching through AudioCacheService, and shows per-track info dialogs. onStart binds
 * the audio service and registers three broadcast receivers for player, ringtone and
 * playlist-manager events. onStop saves the playlist, unbinds and unregisters them again, so every
 * use of audioService has to tolerate it being null. The playlist is either built straight from
 * resource arrays or loaded, expanded and saved as a JSON file by the Audio95487_PlaylistManager
 * service, which is driven by intents plus a static current-playlist handoff. Shuffle and repeat
 * choices persist in a shared preferences file, list scroll in per-activity preferences, and
 * transient dialog state in the instance bundle. Track info flows from the context menu to
 * progress dialog 3, which starts a background fetch, and then to info dialog 2, which is filled
 * from the trackInfo fields.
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

public class Audio95487 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Shared by all instances; onCreate asks it whether the action bar should show the home-as-up
     * affordance for the "list" screen.
     */
    private static HomeAsUpHelper sLayoutHelper = new HomeAsUpHelper();

    private static boolean sEnabled = true;

    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service is playing;
     * updateSeekBar removes any pending copy before reposting, so only one tick is queued at a
     * time.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable4(this);

    /**
     * Title, album, artist, year, stream-status and description text for info dialog 2, filled by
     * setTrackInfo and read in onPrepareDialog; all six round-trip through the instance bundle so
     * the dialog survives recreation. setTrackInfo sets album, artist and year to empty strings,
     * which makes onPrepareDialog hide those three sections.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the info dialog's scroll view, captured in onSaveInstanceState
     * only while that dialog is showing and read back from the bundle with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Fetch task started by onPrepareDialog for dialog 3; kept so onDestroy can cancel it, and
     * cleared by showTrackInfoLater or when an asset cannot be opened.
     */
    TrackInfoTask currentTask;
    /**
     * Item whose info is being fetched; set before showDialog(3) so onPrepareDialog knows what to
     * load, saved under "GettingTrackInfo" so a recreated activity knows a fetch was under way,
     * and nulled once the result is handed on.
     */
    AudioItem pendingTrackItem;
    // This field has happens-before semantics.
    volatile String lastHtml;

    // Start the refresh progress indicator as soon as the refresh action item exists.
    private boolean progressPending;

    /**
     * True while info dialog 2 is meant to be visible; onPrepareDialog fills the dialog only when
     * it is set, and onCreate uses it, together with the pending item, to load the saved playlist
     * with a max age of 0 instead of one day.
     */
    boolean showingTrackInfo;

    /**
     * The refresh action item, captured in onCreateOptionsMenu only when needRefreshAction is set;
     * showProgressIndicator swaps an indeterminate progress view onto it, or records
     * progressPending while it does not exist yet.
     */
    private MenuItem refreshMenuItem;

    // Whether the options menu shows the refresh action.
    private boolean needRefreshAction;

    /**
     * Whether the track list comes from the playlist manager (load, expand, save) rather than
     * straight from resource arrays; decided in onCreate or restored from the bundle, and checked
     * by onRestart and onStop.
     */
    private boolean playlistExpandable;

    /**
     * List view state taken from the bundle in onRestoreInstanceState and applied once in
     * onResume, then cleared so later resumes keep the user's own scroll.
     */
    private Parcelable listState;

    // True on the first start of the activity; the first track may then be played once the playlist
    // and the service are ready.
    boolean needsInitialSelection;
    private boolean retainingConfig;

    /**
     * The playlist this screen shows; it can be null until a load or expansion finishes, so every
     * use is guarded. Comparing it with the service's playlist via isSameAs decides whether
     * controls act on the service or only move the local selection.
     */
    Playlist playlist;

    // Text shown in the track title view.
    String statusText;

    /**
     * Holds the loaded background image; onDestroy clears both of its drawables and the reference.
     */
    private ImageView backgroundImage;
    private ImageButton pauseButton;
    private ImageButton playButton;

    PendingLoader pendingLoader;

    /**
     * Looked up lazily by setCurrentTime; it is also the view stopBlinking makes visible again,
     * which is why stopBlinking does nothing while this is still null.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * Looked up again on every updateSeekBar call and nulled in onStop together with
     * trackTitleView, so both are found afresh after the activity restarts.
     */
    SeekBar seekBar;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it
     * (track info results, the error toast) run on the UI thread after the current callback
     * returns.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Display rotation recorded at the end of onCreate; -1 means it could not be read.
     */
    private int rotation = -1;
    private View trackInfoView;

    // Communication with the AudioService:
    AudioService audioService;
    /**
     * bindRequested keeps onStart and playTrack from issuing a second bindService while one is
     * outstanding; playTrack and onStop test serviceBound, and onStop clears both flags after
     * unbinding.
     */
    private boolean bindRequested = false;
    boolean serviceBound = false;
    /**
     * Callback object for the AudioService binding; the same instance goes to bindService in
     * onStart and playTrack and to unbindService in onStop, as Android requires for a matching
     * unbind.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection3(this);

    // Communication with the AudioCacheService:
    AudioCacheService cacheService;
    boolean cacheBound;
    /**
     * Connection object for the cache service; while cacheService is null, download and delete
     * requests fall back to starting AudioCacheService with an intent.
     */
    private ServiceConnection audioCacheConnection = new CacheServiceConnection6(this);

    /**
     * -1 means no theme index yet; onCreate then asks ActionBarHelper for this activity's index,
     * which also names the theme in the share fallback text.
     */
    int themeIndex = -1;
    /**
     * Player type read from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * One reusable Toast, so repeated mode changes replace the visible text instead of queueing
     * one toast per tap.
     */
    private Toast toast = null;
    /**
     * Feature switches for the context and options menus; a disabled entry is neither added to the
     * menu nor acted on when selected.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    boolean fetchingMetadata = false;

    // Offset added to list positions to get playlist indexes.
    private int trackOffset;

    /**
     * Each receiver is created and registered in onStart only when null, then unregistered and
     * nulled in onStop, so each start registers each receiver at most once.
     */
    private Audio95487$AudioServiceReceiver audioServiceReceiver;
    private Audio95487$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio95487$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Drives the blinking of the current-time view through BlinkRunnable3; startBlinking starts it
     * and stopBlinking stops it.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkRunnable3(this));
    /**
     * Running cache-state refresh; refreshCacheStatus cancels it before starting a new one, and
     * onStop cancels and drops it.
     */
    private CacheStateRefreshTask2 metadataTask;

    /**
     * Formats a millisecond value through TimeFormatter, the same formatter updateSeekBar calls
     * directly for position and duration.
     */
    static String formatTime(int millis)
    {
        return TimeFormatter.format(millis);
    }

    /**
     * Builds the "listening to" text for the given item.
     *
     * @return The string appropriate to display in the UI.
     */
    private String buildTrackLabel(AudioItem item)
    {
        String result;

        // With no title the URL is used alone. With a title, any non-empty album, artist and year
        // are appended in that order inside parentheses, separated by commas: title "Intro", album
        // "Live", no artist and year "Y" give "Intro (Live, Y)", and a subtitled item then gets a
        // space and its URL. The result is always wrapped by the listening_to format, so a null
        // item yields that format with an empty argument rather than an empty string.
        if (item != null)
        {
            result = item.getTitle();
            if (result == null || result.length() <= 0)
            {
                result = item.getUrl();
                if (result == null || result.length() <= 0)
                    result = "";
                else
                    result = item.getUrl();
            }
            else
            {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // Parentheses are added only when at least one of the three parts exists, so a
                // bare title never gets an empty "()".
                if (hasAlbum || hasArtist || hasYear)
                {
                    result += " (";
                    if (hasAlbum)
                    {
                        result += album;
                        if (hasArtist)
                        {
                            result += ", " + artist;
                        }
                        if (hasYear)
                        {
                            result += ", " + year;
                        }
                    }
                    else
                    {
                        if (hasArtist)
                        {
                            result += artist;
                            if (hasYear)
                            {
                                result += ", " + year;
                            }
                        }
                        else if (hasYear)
                        {
                            result += year;
                        }
                    }
                    result += ")";
                }
                if (item.hasSubtitle())
                {
                    if (result.length() > 0)
                        result += " ";
                    result += item.getUrl();
                }
            }
        }
        else
        {
            result = "";
        }
        result = getString(R.string.listening_to, result);
        return result;
    }

    /**
     * Sets the item at the given playlist index as a ringtone, notification or alarm sound.
     *
     * @param position The playlist index of the item.
     * @param type     The type of sound being set.
     */
    private void setAsSound(int position, int type)
    {
        // Checks run in order: external storage mounted, a playlist present, a valid index, not a
        // live stream, and for ringtones a telephony radio. Each failure shows its own toast, and
        // the first failing check stops the rest.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            if (playlist != null)
            {
                // An out-of-range position becomes null here, so it leads to the
                // could-not-get-item toast instead of throwing.
                AudioItem selected = (playlist.isValidIndex(position) ? playlist.getItem(position) : null);

                if (selected != null)
                {
                    if (selected.getSource().isLive())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        // Reached only for TYPE_RINGTONE on a device whose telephony manager
                        // reports no phone type; notification and alarm sounds are still allowed
                        // there.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // SetRingtoneService does the work; setRingtoneReceiver, registered in
                        // onStart, listens for its RINGTONE_SET and ERROR broadcasts. The playlist
                        // folder is sent along with the item, the same folder onPrepareDialog
                        // joins to asset URLs.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", selected);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);

                        startService(intent);
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, with maxAgeMillis
     * bounding the file's age: onCreate passes one day, or 0 while track info is showing or
     * pending. The receiver registered in onStart listens for the PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED outcomes.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.action.LOAD", null, this, Audio95487_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95487_playlist.json");
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Attaches an adapter on the first call and afterwards swaps the playlist into the existing
     * one, then restores the scroll position savePreferences stored. On a fresh start it may also
     * play track 0, but only when both playlist and service exist and the service is idle, or
     * paused on a different playlist (&& binds tighter than ||, so a service paused on this same
     * playlist is left alone). needsInitialSelection is cleared only inside that branch, so a call
     * made before the service connects leaves it set for a later call.
     */
    void bindListAdapter(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95487));
            }
            else
            {
                PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();

                if (pa != null)
                    pa.setPlaylist(playlist);
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);

                // listIndex and listTop are the first visible row and its pixel offset from the
                // top, so the list reopens at the same scroll position, not just at the same row.
                getListView().setSelectionFromTop(index, top);
            }

            if (needsInitialSelection && playlist != null && audioService != null)
            {
                boolean playingPlaylist = (playlist.isSameAs(audioService.getPlaylist()));

                if (audioService.isIdle() || audioService.isPaused() && !playingPlaylist)
                {
                    playTrack(0);
                }

                needsInitialSelection = false;
            }
        }
    }

    /**
     * Builds the dialog 2 text from an item and optional stream metadata; item must not be null.
     * StreamMetadata.empty() is compared by reference, so only that shared instance counts as no
     * metadata. With metadata, the title gains the current song after a blank line, and the stream
     * text stacks status, listeners, peak, max and bitrate on separate lines using the platform
     * line separator.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            String lineSeparator = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0)
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            else
                trackInfoTitle = item.getTitle();
            // Any non-zero stream status reads as online; 0 reads as offline.
            trackInfoShoutcast = (metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
                    + lineSeparator
                    + getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
                    + lineSeparator
                    + getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                    + lineSeparator
                    + getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                    + lineSeparator
                    + getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        else
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Drops the fetch bookkeeping first, so onSaveInstanceState no longer records a fetch in
     * progress, then posts the display step to the UI thread with the item and metadata.
     */
    void showTrackInfoLater(AudioItem itemForDialog, StreamMetadata metadata)
    {
        currentTask = null;
        pendingTrackItem = null;
        if (uiHandler != null)
            uiHandler.post(new PlayItemRunnable3(this, itemForDialog, metadata));
    }

    /**
     * Only SHUFFLE shows the on drawable; SEQUENTIAL and any other order share the off drawable.
     */
    private void updateShuffleIndicator(PlayOrder mode)
    {
        ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);

        if (shuffleImage != null)
        {
            switch (mode)
            {
                case SHUFFLE:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                case SEQUENTIAL:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                default:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order both to the shown playlist and to the one the service holds, which may be
     * a different object. After the shown playlist is shuffled, the service's playlist is
     * reshuffled only if its order now differs, so when both are the same playlist it is not
     * shuffled twice. The choice is then shown, committed synchronously under PLAYLIST_MODE, and
     * toasted if text is given.
     */
    private void setPlaylistMode(PlayOrder playOrder, String toastText)
    {
        Playlist oldPlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (playlist != null)
        {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        if (oldPlaylist != null)
        {
            oldPlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
            {
                if (playlist == null || !oldPlaylist.hasSameOrder(playlist))
                    oldPlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playOrder);

        // Save the selected play mode:
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                // Stored by enum name and parsed back by getPlaylistMode with PlayOrder.valueOf,
                // so renaming a constant would make stored values throw on parsing.
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    /**
     * OFF and any unknown mode share the off drawable.
     */
    private void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatImage != null)
        {
            switch (mode)
            {
                case OFF:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ALL_TRACKS:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                case ONE_TRACK:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                default:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Pushes the mode to the service and the shown playlist, updates the indicator and persists it
     * under REPEAT_MODE, in the same way setPlaylistMode handles play order.
     */
    private void setRepeatMode(RepeatMode mode, String toastText)
    {
        // Tell the AudioService what option is selected:
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
            playlist.setRepeatMode(mode);
        updateRepeatIndicator(mode);

        // Save the selected repeat mode:
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    /**
     * The pause button shows only when something is playing and the service's playlist is this
     * screen's; otherwise play shows, even while another playlist is playing.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean isPlayingPlayList = isPlaying && isPlayingPlaylist();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null)
        {
            if (isPlayingPlayList)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null)
        {
            if (isPlayingPlayList)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the cache service is connected, the URI is non-empty and a file exists at the
     * path the service maps the URI to.
     */
    boolean isCached(String uri)
    {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * A null value is never new; any other string that differs from lastHtml counts, including
     * while lastHtml is still null.
     */
    private boolean hasNewHtml(String newHtml)
    {
        return (newHtml != null && !newHtml.equals(lastHtml));
    }

    /**
     * Makes track i current, hands this playlist to the service with auto-play off, and sends the
     * play action with TRACK_INDEX i. The list adapter must already be set, because the item is
     * read from it. trackTitleView is nulled so the next updateSeekBar looks the view up again and
     * refreshes the title from the service. When not yet bound, the same intent is used to bind,
     * and the seek bar is not updated here.
     */
    void playTrack(int i)
    {
        if (playlist != null)
            playlist.setCurrentIndex(i);
        AudioItem selected = (AudioItem) getListAdapter().getItem(i);
        if (selected != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", i);
            startService(intent);
            trackTitleView = null;

            if (serviceBound)
                updateSeekBar();
            else
            {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Replaces the service's playlist with a freshly loaded one while keeping its position. If the
     * service holds some other playlist, neither equal to the shown one nor the same as
     * newPlaylist, nothing changes. Otherwise, when the service's playlist differs from the shown
     * one, its index is reused if it still points at the service's current item; else that item is
     * looked up in newPlaylist, first as an item and then by URL. Example: index 4 points
     * elsewhere, and the playing item sits at 7 in newPlaylist, so 7 becomes current.
     */
    void updateServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null)
            {
                if (!servicePlaylist.isEqualTo(playlist))
                {
                    if (!servicePlaylist.isSameAs(newPlaylist))
                        return;

                    // Carry the service's current track over to the new playlist.
                    int index = servicePlaylist.getCurrentIndex();

                    // An index of -1 means the service's playlist has no current track, so the
                    // lookup is used instead.
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem current = audioService.getCurrentItem();

                        if (current != null)
                        {
                            index = newPlaylist.indexOf(current);
                            if (index == -1)
                                index = newPlaylist.indexOf(current.getUrl());
                        }
                        else
                            index = -1;
                    }
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // Copied even when the playlists are equal, so the new playlist starts with the
                // player's current state before the swap and reset.
                newPlaylist.setState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    /**
     * Null or empty text shows nothing; the shared toast is created on first use with short
     * duration, then only its text changes.
     */
    private void showToast(String toastText)
    {
        if (toastText != null && toastText.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    private void setTotalTime(String text)
    {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(text);
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other type throws
     * IllegalArgumentException, so callers pass only the three constants.
     */
    private String getRingtoneTypeName(int type)
    {
        String result;

        switch (type)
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    final void setCurrentTime(String text)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * Builds an empty keyed playlist with the current modes and parks it in the manager's static
     * slot, then asks the manager service to fill it from the four track resource arrays and save
     * it to the JSON file, showing the refresh spinner. If the builder returns null, the user is
     * told and the list is rebound to the existing playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95487_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this).withKey("Audio95487/playlist_527128_499528_95487")
                .withSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .withClassName(getClass().getName())
                .build();

        if (playlist != null)
        {
            Audio95487_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95487_track_files);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95487_track_titles);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95487_track_descriptions);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95487_track_types);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95487_playlist.json");
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressIndicator();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * statusText keeps the text so onSaveInstanceState can put it back after recreation.
     */
    final void setTrackTitle(String text)
    {
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * Reads the saved repeat mode, with OFF as the default when nothing is stored. valueOf either
     * returns a constant or throws IllegalArgumentException for an unknown name, so the playlist
     * and service fallbacks below are reached only when the preferences object is null.
     */
    final RepeatMode getRepeatMode()
    {
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        RepeatMode result = null;

        if (prefs != null)
        {
            result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (result == null)
        {
            if (playlist != null)
                result = playlist.getRepeatMode();
            else if (audioService != null)
                result = audioService.getRepeatMode();
            else
                result = RepeatMode.OFF;
        }
        return result;
    }

    /**
     * Same scheme as getRepeatMode, with SEQUENTIAL as the default order.
     */
    final PlayOrder getPlaylistMode()
    {
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        PlayOrder result = null;

        if (prefs != null)
        {
            result = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (result == null)
        {
            if (playlist != null)
                result = playlist.getPlayOrder();
            else if (audioService != null)
                result = audioService.getPlayOrder();
            else
                result = PlayOrder.SEQUENTIAL;
        }
        return result;
    }

    /**
     * Records the first visible row, its top offset, and the playlist's state and current index in
     * per-activity preferences for bindListAdapter to restore. Called from onPause and before a
     * refresh. An empty list has no child 0, so its offset is stored as 0.
     */
    private void savePreferences()
    {
        int listIndex = getListView().getFirstVisiblePosition();
        View childView = getListView().getChildAt(0);
        int listTop = (childView == null ? 0 : childView.getTop());
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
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
     * The test that decides whether playback controls act on the service: true only when both
     * exist and the service's playlist is the same as this screen's.
     */
    final boolean isPlayingPlaylist()
    {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    void stopBlinking()
    {
        if (progressTicker != null && currentTimeView != null)
        {
            progressTicker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing telephony manager counts as having telephony, so only a device that reports
     * PHONE_TYPE_NONE loses the ringtone option.
     */
    private boolean hasTelephony()
    {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Subject priority: first the service's now-playing text when it has a track (skipping the
     * no_track placeholder), plus the URL for subtitled items; then the shown playlist's current
     * item through buildTrackLabel; last a listening_to line naming the theme. The text goes out
     * in a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent()
    {
        String shareSubject = "";

        if (audioService != null && audioService.hasTrack())
        {
            String title = audioService.getNowPlayingText();

            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
            {
                shareSubject = getString(R.string.listening_to, title);
            }
            AudioItem selected = audioService.getCurrentItem();
            if (selected != null && selected.hasSubtitle())
            {
                if (shareSubject.length() > 0)
                    shareSubject += " ";
                shareSubject += selected.getUrl();
            }
        }
        else if (playlist != null)
        {
            int index = playlist.getCurrentIndex();

            if (index != -1)
            {
                AudioItem selected = playlist.getCurrentItem();
                shareSubject = buildTrackLabel(selected);
            }
        }
        if (shareSubject.length() == 0)
            shareSubject = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeIndex));

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);
        return sharingIntent;
    }

    /**
     * If the refresh item exists, the spinner goes on now; otherwise progressPending records the
     * request and onCreateOptionsMenu applies it once the item is captured. The flag is also saved
     * in the bundle, so a request made before recreation comes back.
     */
    private void showProgressIndicator()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
            progressPending = true;
    }

    /**
     * Puts the seek bar back to 0 and the current time to 0:00.
     */
    void resetProgress()
    {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Clears the pending flag even when no item exists, so a later menu creation does not start a
     * spinner that was already dismissed.
     */
    final void hideProgressIndicator()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Syncs the controls with the service. When the service is not playing this playlist, the bar
     * is disabled. Otherwise max and progress come from duration and position in milliseconds,
     * with -1 shown as 0:00; the title is filled only when trackTitleView has not been looked up
     * yet; and while playing, a one-second refresh is queued. The seek listener is reattached on
     * every call.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null)
        {
            if (audioService != null && isPlayingPlaylist())
            {
                seekBar.setEnabled(true);

                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getCurrentPosition();

                    if (currentPosition != -1)
                    {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1)
                        setTotalTime(TimeFormatter.format(duration));
                    else
                        setTotalTime("0:00");

                    if (audioService.isPlaying())
                    {
                        seekBar.removeCallbacks(progressRunnable);
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
                else
                    seekBar.setProgress(0);

                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener4(this));

                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
                seekBar.setEnabled(false);
        }
    }

    /**
     * Hands the current playlist to the manager through its static slot and asks it to write the
     * JSON file; the receiver registered in onStart listens for the PLAYLIST_SAVED and ERROR
     * broadcasts.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.action.SAVE", null, this, Audio95487_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95487_playlist.json");
        Audio95487_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startBlinking()
    {
        if (progressTicker != null)
            progressTicker.start();
    }

    /**
     * Starts a fresh pass that brings the cache states of the playlist's tracks up to date.
     */
    final void refreshCacheStatus()
    {
        // Any earlier pass is cancelled first, and each pass gets a new task object.
        if (metadataTask != null)
            metadataTask.cancel(true);
        metadataTask = new CacheStateRefreshTask2();
        // The task reaches this activity through its audio field, which is set before execute is
        // called.
        metadataTask.audio = this;
        metadataTask.execute();
    }

    /**
     * Redraws both indicators from the stored preferences rather than from the playlist.
     */
    void updateModeIndicators()
    {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Lets ActivityTracker see the back press before the default handling runs.
     */
    @Override
    public void onBackPressed()
    {
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play always hands this playlist to the service and starts its current index, or 0 with no
     * playlist; pause and stop just send their actions. Previous and next go to the service only
     * when it is playing this playlist. Otherwise they move the local selection and redraw the
     * list so the rows reflect the new current track.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();

            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    int selected = 0;

                    audioService.setPlaylist(playlist);
                    audioService.reset();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    if (playlist != null)
                        selected = playlist.getCurrentIndex();

                    intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", selected);
                    // Player type 0 is the same value onStart sends when binding.
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            else if (id == R.id.prev)
            {
                if (isPlayingPlaylist())
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                else if (playlist != null)
                {
                    playlist.moveToPrevious();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                else if (playlist != null)
                {
                    playlist.advance(TrackChangeReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE; any other stored order switches
                // to SEQUENTIAL.
                PlayOrder mode = getPlaylistMode();

                if (mode == PlayOrder.SEQUENTIAL)
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // for each step.
                RepeatMode mode = getRepeatMode();

                switch (mode)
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
     * The item id carries the tapped row's list position, as set in onCreateContextMenu, and
     * trackOffset turns it into a playlist index; the group id picks the action, and an id of -1
     * goes to the superclass. Groups 11 and 12 start a download with or without auto-play and 13
     * cancels one. Groups 14 and 15 play the row, 16 and 17 pause or stop it only when it is the
     * service's current track on this playlist, 18 resets its position to 0, and 19 asks the cache
     * to delete it.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        boolean handled = false;
        int listPosition = menuItem.getItemId();

        if (listPosition != -1)
        {
            handled = true;
            listPosition += trackOffset;
            switch (menuItem.getGroupId())
            {
                case 1:
                    if (ringtoneEnabled)
                    {
                        setAsSound(listPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled)
                        setAsSound(listPosition, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    if (alarmEnabled)
                        setAsSound(listPosition, RingtoneManager.TYPE_ALARM);
                    break;
                case 4:
                    if (shareEnabled)
                    {
                        Intent sharingIntent = null;

                        if (playlist != null)
                        {
                            AudioItem selected = playlist.getItem(listPosition);

                            if (selected != null)
                            {
                                String shareSubject = buildTrackLabel(selected);

                                if (shareSubject.length() == 0)
                                    shareSubject = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeIndex));
                                sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);
                            }
                            else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                        if (sharingIntent != null)
                            startActivity(sharingIntent);
                    }
                    break;
                case 6:
                    if (playlist != null)
                    {
                        AudioItem selected = playlist.getItem(listPosition);

                        if (selected != null)
                        {
                            selected.getSource().isLive();
                            pendingTrackItem = selected;
                            // Dialog 3 is the progress dialog; its onPrepareDialog step starts the
                            // fetch for pendingTrackItem.
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null)
                    {
                        AudioItem selected = playlist.getItem(listPosition);

                        // Only downloadable, non-live items are cached. A connected cache service
                        // is called directly; otherwise AudioCacheService is started with a
                        // DOWNLOAD intent carrying the URL and the auto-play flag, true here and
                        // false for group 12.
                        if (selected != null && selected.isDownloadable() && !selected.getSource().isLive())
                        {
                            if (cacheService != null)
                                cacheService.download(selected.getUrl(), false, true);
                            else
                            {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selected.getUrl());
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);

                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null)
                    {
                        AudioItem selected = playlist.getItem(listPosition);

                        if (selected != null && selected.isDownloadable() && !selected.getSource().isLive())
                        {
                            if (cacheService != null)
                                cacheService.download(selected.getUrl(), false, false);
                            else
                            {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selected.getUrl());
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);

                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && cacheService != null)
                    {
                        AudioItem selected = playlist.getItem(listPosition);

                        if (selected != null)
                            cacheService.cancelDownload(selected.getUrl());
                    }
                    break;
                case 14:
                    playTrack(listPosition);
                    break;
                case 15:
                    playTrack(listPosition);
                    break;
                case 16:
                    if (audioService != null && playlist != null)
                    {
                        boolean playingPlaylist = (playlist.isSameAs(audioService.getPlaylist()));

                        if (playingPlaylist && playlist.isCurrentIndex(listPosition))
                        {
                            audioService.reset();
                            audioService.setAutoPlay(false);

                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                            startService(pauseIntent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null)
                    {
                        boolean playingPlaylist = (playlist.isSameAs(audioService.getPlaylist()));

                        if (playingPlaylist && playlist.isCurrentIndex(listPosition))
                        {
                            audioService.reset();
                            audioService.setAutoPlay(false);

                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                            startService(stopIntent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null)
                    {
                        boolean playingPlaylist = (playlist.isSameAs(audioService.getPlaylist()));
                        boolean updatePlaylist = false;

                        // For the track playing here, the player is reset, auto-play turned off
                        // and the player sought to 0, and the cache's stored position is zeroed
                        // too. For any other row only the stored position can be reset, and only
                        // through a connected cache service. The list is redrawn only when
                        // something changed.
                        if (playingPlaylist && playlist.isCurrentIndex(listPosition))
                        {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null)
                                cacheService.setPosition(playlist.getUrlAt(listPosition), 0);
                            updatePlaylist = true;
                        }
                        else if (cacheService != null)
                        {
                            cacheService.setPosition(playlist.getUrlAt(listPosition), 0);
                            updatePlaylist = true;
                        }
                        if (updatePlaylist)
                        {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19:
                    if (playlist != null)
                    {
                        AudioItem selected = playlist.getItem(listPosition);

                        if (selected != null)
                        {
                            // Deletes through the connected cache service, or by starting
                            // AudioCacheService with a DELETE intent when it is not connected.
                            if (cacheService != null)
                                cacheService.deleteItem(selected.getUrl());
                            else
                            {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selected.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(menuItem);
                    break;
            }
        }
        else
            handled = super.onContextItemSelected(menuItem);
        return handled;
    }

    /**
     * Inflates the player controls into the stub, wires the buttons to onClick, themes the action
     * bar, then restores any saved dialog and status state before deciding how to obtain the
     * playlist. It ends by choosing the volume stream, registering with ActivityTracker and
     * reading the display rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub playerControls = (ViewStub) findViewById(R.id.music_controls);

        if (playerControls != null)
        {
            playerControls.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root with the id from its own layout rather than an
            // override.
            playerControls.setInflatedId(View.NO_ID);
            View inflated = playerControls.inflate();
            if (inflated == null)
                playerControls.setVisibility(View.GONE);
            else
            {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null)
                {
                    try
                    {
                        // A bad color string throws IllegalArgumentException; catching it leaves
                        // the title in its default color.
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }
            }
        }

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

        if (themeIndex == -1)
            themeIndex = ActionBarHelper.themeIndexFor(this);
        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ActionBarHelper.configureActionBar(ab, false, sLayoutHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, ab, themeIndex);
        }

        ListView listView = getListView();

        registerForContextMenu(listView);

        // Initialize our (non-List) views:
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95487_background_image);

        // Whether track info was being shown or fetched before the activity was recreated.
        boolean trackInfoPending = false;

        // Restore saved instance, if any:
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String debugMessage = "got mLastBad7Html: " + lastHtml;

            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item or a showing dialog means track info state has to be preserved,
            // which changes the max age passed to the load below.
            trackInfoPending = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // We play initially after opening the list if first starting up:
        needsInitialSelection = (savedInstanceState == null);

        // While the manager is already loading or expanding, no new load is started here.
        // Expandability is recomputed only on a fresh start, since otherwise it came from the
        // bundle, and the spinner is shown while an expansion runs.
        if (!Audio95487_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio95487_track_types, R.array.Audio95487_track_files);
            if (playlistExpandable)
            {
                // Load the saved playlist; it may be at most one day old unless track info is being shown.
                needRefreshAction = true;
                // 86,400,000 ms is 24 hours; 0 is passed while track info is showing or being
                // fetched.
                loadPlaylist((!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L);
            }
            else
            {
                // Create a static playlist from the track resource arrays.
                playlist = new PlaylistExpander(this).withKey("Audio95487/playlist_527128_499528_95487")
                        .fromResources(this, R.array.Audio95487_track_files, R.array.Audio95487_track_titles, R.array.Audio95487_track_descriptions, R.array.Audio95487_track_types)
                        .withSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .withClassName(getClass().getName())
                        .build();
                // A playlist built from resources is ready at once, so the adapter is bound here.
                bindListAdapter(listView);
            }
        }
        else
        {
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio95487_track_types, R.array.Audio95487_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio95487_PlaylistManager.isExpanding(this))
            {
                showProgressIndicator();
            }
        }

        // Hardware volume keys then adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.applyTheme(this);

        // Rotation is read from the default display; the null check keeps the -1 sentinel when no
        // display is returned.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null)
            rotation = display.getRotation();
    }

    /**
     * Builds the long-press menu for a row. Items use the raw list position as their id and
     * onContextItemSelected adds trackOffset once, so the offset must not be added here as well. A
     * row outside the playlist gets no entries. A null item still gets the sound and share entries
     * under a generic title, but no info entry. The ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + trackOffset;

        if (playlist != null && playlist.isValidIndex(index))
        {
            AudioItem item = playlist.getItem(index);

            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (ringtoneEnabled && hasTelephony())
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 0 is the about box, 2 the track info view with listeners on OK and cancel, and 3 an
     * indeterminate progress dialog with an AbortLoadOnCancelListener. trackInfoView is kept
     * because onPrepareDialog and onSaveInstanceState read it. A managed dialog is created once
     * per id, so filling it in happens in onPrepareDialog each time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog result = null;

        if (id == 0)
            result = AboutDialogHelper.createAboutDialog(this);
        else if (id == 2)
        {
            LayoutInflater inflater = LayoutInflater.from(this);

            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            result = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener(this))
                    .setOnCancelListener(new ClearFlagOnCancelListener(this))
                    .create();
        }
        else if (id == 3)
        {
            ProgressDialog pd = new ProgressDialog(this);

            result = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new AbortLoadOnCancelListener(this));
        }
        else
            result = super.onCreateDialog(id);
        return result;
    }

    /**
     * Displays the options menu.
     *
     * @param menu The menu object reference (never null).
     * @return The result of the superclass implementation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets a fresh intent each time the menu is built, so its text matches
        // the track at that moment.
        if (shareMenuEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();

                if (shareProvider != null)
                {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
            menu.removeItem(R.id.share);
        inflater.inflate(R.menu.default_options_menu, menu);
        // If we need an ActionView, ref the menu item and set it NOW:
        if (needRefreshAction)
        {
            // Captured here so showProgressIndicator can use it, and any spinner request made
            // before the menu existed is applied now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showProgressIndicator();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info fetch, drops the service reference and releases the background
     * drawables.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();

        AudioService aService = audioService;

        // Cancel any pending fetch task and free its resources:
        if (currentTask != null)
        {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingTrackItem = null;

        audioService = null;

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Row position plus trackOffset is the playlist index; negative results are ignored.
     */
    @Override
    protected void onListItemClick(ListView view, View clickedView, int position, long id)
    {
        int listPosition = position + trackOffset;

        if (listPosition >= 0)
            playTrack(listPosition);
        super.onListItemClick(view, clickedView, position, id);
    }

    /**
     * Items that handle themselves set handled. Shuffle entries, and repeat entries without a
     * playlist, leave it false, so they also pass through ActionBarHelper and the superclass. The
     * method returns true unless nothing handled the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            // handle item selection
            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                handled = true;
                break;
            case R.id.refresh:
                // Scroll state is saved first so the list can return to the same place when it is
                // rebound after the expansion.
                savePreferences();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService aService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        if (!handled && !ActionBarHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item))
        {
            return false;
        }
        return true;
    }

    /**
     * Saves scroll and playlist position each time the screen loses the foreground, so
     * bindListAdapter can restore them; retainingConfig is reset here and set again only by
     * onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onActivityPaused(this);
        super.onPause();

        savePreferences();
        retainingConfig = false;
    }

    /**
     * For dialog 2, each of the artist, album, year, stream and description sections shows its
     * heading, rule and text only when its field is non-empty, and hides all three otherwise; an
     * empty title falls back to track_has_no_title. For dialog 3, it starts the fetch that fits
     * pendingTrackItem: MetadataFetchTask for live streams unless the URL matches lastHtml,
     * AssetInfoTask for assets opened from the playlist folder, and StreamInfoTask for the rest.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog theDialog)
    {
        super.onPrepareDialog(id, theDialog);

        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (textView != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textView.setText(trackInfoTitle);
                    else
                        textView.setText(getString(R.string.track_has_no_title));
                }

                View separatorLeft = trackInfoView.findViewById(R.id.artist_heading);
                View separatorRight = trackInfoView.findViewById(R.id.artist_line);

                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (separatorLeft != null)
                        separatorLeft.setVisibility(View.VISIBLE);
                    if (separatorRight != null)
                        separatorRight.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (separatorLeft != null)
                        separatorLeft.setVisibility(View.GONE);
                    if (separatorRight != null)
                        separatorRight.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                separatorLeft = trackInfoView.findViewById(R.id.album_heading);
                separatorRight = trackInfoView.findViewById(R.id.album_line);

                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (separatorLeft != null)
                        separatorLeft.setVisibility(View.VISIBLE);
                    if (separatorRight != null)
                        separatorRight.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (separatorLeft != null)
                        separatorLeft.setVisibility(View.GONE);
                    if (separatorRight != null)
                        separatorRight.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                separatorLeft = trackInfoView.findViewById(R.id.year_heading);
                separatorRight = trackInfoView.findViewById(R.id.year_line);

                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (separatorLeft != null)
                        separatorLeft.setVisibility(View.VISIBLE);
                    if (separatorRight != null)
                        separatorRight.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (separatorLeft != null)
                        separatorLeft.setVisibility(View.GONE);
                    if (separatorRight != null)
                        separatorRight.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                separatorLeft = trackInfoView.findViewById(R.id.shoutcast_heading);
                separatorRight = trackInfoView.findViewById(R.id.shoutcast_line);

                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (separatorLeft != null)
                        separatorLeft.setVisibility(View.VISIBLE);
                    if (separatorRight != null)
                        separatorRight.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (separatorLeft != null)
                        separatorLeft.setVisibility(View.GONE);
                    if (separatorRight != null)
                        separatorRight.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                separatorLeft = trackInfoView.findViewById(R.id.description_heading);
                separatorRight = trackInfoView.findViewById(R.id.description_line);

                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (separatorLeft != null)
                        separatorLeft.setVisibility(View.VISIBLE);
                    if (separatorRight != null)
                        separatorRight.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (sv != null)
                        {
                            // Posted so the scroll offset is applied after the dialog has been
                            // laid out; scrolling before layout would have no effect.
                            sv.post(new ScrollToOffsetRunnable(this, sv));
                        }
                    }
                }
                else
                {
                    if (separatorLeft != null)
                        separatorLeft.setVisibility(View.GONE);
                    if (separatorRight != null)
                        separatorRight.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3)
        {
            AudioItem itemForDialog = pendingTrackItem;

            if (itemForDialog != null)
            {
                String audioUrl = itemForDialog.getUrl();

                if (itemForDialog.getSource().isLive())
                {
                    // Stream metadata is only fetched for a URL other than the last one.
                    if (!hasNewHtml(audioUrl))
                    {
                        // The URL matches lastHtml, so no fetch runs and the info is shown at once
                        // with empty metadata.
                        showTrackInfoLater(itemForDialog, StreamMetadata.empty());
                    }
                    else
                    {
                        pendingTrackItem = itemForDialog;
                        ItemLoadListenerImpl infoCallback = new ItemLoadListenerImpl(this, itemForDialog);
                        MetadataFetchTask task = new MetadataFetchTask(infoCallback);

                        currentTask = task;
                        task.execute(audioUrl);
                    }
                }
                else
                {
                    pendingTrackItem = itemForDialog;

                    TrackInfoCallbackImpl infoCallback = new TrackInfoCallbackImpl(this, itemForDialog);

                    if (itemForDialog.isAsset())
                    {
                        AssetInfoTask metaTask = new AssetInfoTask(infoCallback);

                        currentTask = metaTask;
                        try
                        {
                            String filePath = itemForDialog.getUrl();
                            String assetFolder = playlist != null ? playlist.getFolder() : null;
                            // The asset path joins the playlist folder and the item URL: folder
                            // "f" and URL "t.mp3" give "f/t.mp3", while a null or empty folder
                            // leaves "t.mp3".
                            String fullPath = (assetFolder != null && !"".equals(assetFolder) ? assetFolder + "/" + filePath : filePath);

                            metaTask.execute(getAssets().openFd(fullPath));

                        }
                        catch (IOException e)
                        {
                            // If the asset cannot be opened, the fetch is abandoned, the
                            // bookkeeping is cleared, and info is shown from the item alone.
                            e.printStackTrace();
                            currentTask = null;
                            pendingTrackItem = null;
                            if (uiHandler != null)
                                uiHandler.post(new ShowLoadedTrackInfoRunnable(this, itemForDialog));
                        }
                    }
                    else
                    {
                        StreamInfoTask metaTask = new StreamInfoTask(infoCallback);

                        currentTask = metaTask;
                        metaTask.execute(itemForDialog.getUrl());
                    }
                }
            }
            else
            {
                // With no pending item there is nothing to fetch, so an error toast is posted
                // instead.
                if (uiHandler != null)
                    uiHandler.post(new TrackInfoErrorToastRunnable(this));
            }
        }
    }

    /**
     * Each time the menu opens, checks the submenu entries that match the stored shuffle order and
     * repeat mode; unknown modes check the off entries.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.shuffle_mode);

        if (item != null)
        {
            SubMenu subMenu = item.getSubMenu();

            if (subMenu != null)
            {
                PlayOrder mode = getPlaylistMode();
                MenuItem subItem = subMenu.findItem(mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

                if (subItem != null)
                    subItem.setChecked(true);
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
        {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null)
            {
                RepeatMode mode = getRepeatMode();
                int id;

                switch (mode)
                {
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
                MenuItem subItem = subMenu.findItem(id);

                if (subItem != null)
                    subItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For manager-backed playlists, re-syncs on return from the stopped state: an EXPANDED status
     * repeats the expansion, and SAVED reloads the file with a one-day max age.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status = Audio95487_PlaylistManager.readStatus(this);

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

    /**
     * Only the list state is read here; onCreate already read the rest of the bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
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
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * onCreate reads everything written here back under the same keys, except listState, which
     * onRestoreInstanceState reads. The info dialog's scroll offset is sampled only while that
     * dialog is showing; otherwise no offset is saved and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);

        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);

        if (pendingTrackItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        bundle.putString("LastBad7Html", lastHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService with a START action unless a bind is already up or requested,
     * registers the three receivers, and syncs the seek bar. Each receiver filter lists the
     * broadcast actions the activity reacts to, all with the default category.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onActivityStarted(this);
        ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeIndex);

        // Read again on every start so a preference change made elsewhere takes effect.
        streamType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;

            Intent startIntent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);

            startIntent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio95487$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }
        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio95487$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }
        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio95487$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }

        // With no service connected yet, this only disables the seek bar.
        updateSeekBar();
    }

    /**
     * Undoes onStart. It saves a manager-backed playlist unless the manager is already saving or
     * expanding, cancels the cache refresh, and unbinds. It unregisters all three receivers and
     * nulls them so the next onStart registers fresh ones. The cached title and seek views are
     * dropped and the refresh spinner cleared.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Audio95487_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        if (metadataTask != null)
        {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // Unbind and unregister from the AudioService:
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // With trackTitleView null, the next updateSeekBar sets the title from the service again.
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();
        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService aService = audioService;
    }
}
