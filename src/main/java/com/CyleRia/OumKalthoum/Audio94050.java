/*
 * Shows the tracks named in the Audio94050 resource arrays as a list screen and drives playback
 * through a bound AudioService. A separate playlist manager service loads, expands and saves that
 * playlist in the background. Player, ringtone and playlist-manager broadcasts are heard by three
 * receivers that onStart registers and onStop unregisters, alongside binding and unbinding the
 * player. Shuffle and repeat choices are stored in one shared preferences file and pushed into
 * both the local playlist and the service's playlist, while the list scroll position goes into the
 * activity's own preferences. Track details are fetched by async tasks started when the progress
 * dialog is prepared, and shown in a second dialog filled from the trackInfo fields.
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
 * Implements View.OnClickListener so the transport buttons and the shuffle and repeat boxes all
 * send their clicks to onClick, which dispatches on the view id.
 */
public class Audio94050 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Root of the track info dialog's content, inflated in onCreateDialog. onPrepareDialog fills
     * its sections and onSaveInstanceState reads its scroll offset, and both skip that work while
     * this is still null.
     */
    private View trackInfoView;

    /**
     * Player type read from PodcastPreferences on each onStart; it holds STREAM until the first
     * onStart runs.
     */
    private PlayerType prefs = PlayerType.STREAM;
    /**
     * One toast is created lazily and reused by showToast, which only replaces its text and shows
     * it again, so repeated shuffle or repeat taps update a single toast object.
     */
    private Toast toast = null;

    /**
     * Theme index for the action bar, where -1 means not yet resolved. onCreate resolves it once,
     * and onStart, the share fallback text and the action bar setup reuse it.
     */
    int theme = -1;

    /**
     * Found lazily by setCurrentTime; startTimeDisplay does nothing until that lookup has
     * succeeded.
     */
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitleView;
    /**
     * Looked up again by updateSeekBar on every call and set to null in onStop, so a view found
     * before a stop is not reused after it.
     */
    SeekBar seekBar;
    private ImageButton pauseButton;
    private ImageButton playButton;
    private ImageView backgroundImage;
    /**
     * Refresh action from the options menu, or null before the menu is built or when the refresh
     * entry was removed; showRefreshProgress and hideRefreshProgress swap its action view.
     */
    private MenuItem refreshItem;

    /**
     * Last text passed to setTrackTitle, kept even when the title view is absent so
     * onSaveInstanceState can store it and onCreate can put it back.
     */
    String statusText;

    private int rotation = -1;

    /**
     * Whether the options menu keeps its refresh entry; it is set when the playlist can be
     * expanded and carried across recreation in the saved state.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Set when a refresh spinner is requested before refreshItem exists. onCreateOptionsMenu
     * replays the request once it finds the item, and both showing and hiding the spinner clear
     * it.
     */
    private boolean progressPending;
    /**
     * True only for an activity created without saved state; refreshList uses it to start track 0
     * once and then clears it.
     */
    boolean firstLoad;
    /**
     * Set when the framework asks for a non-configuration instance and cleared again in onPause.
     */
    private boolean retainingInstance;

    /**
     * List scroll state saved in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;

    private Audio94050$AudioServiceReceiver audioReceiver;
    private Audio94050$SetRingtoneReceiver ringtoneReceiver;
    private Audio94050$PlaylistManagerReceiver playlistReceiver;
    /**
     * onStop unbinds playerConnection only while this is true, and then resets it together with
     * bindRequested.
     */
    boolean serviceConnected = false;
    /**
     * Marks that a bind has already been sent, so onStart does not bind a second time while the
     * first connection is still pending.
     */
    private boolean bindRequested = false;

    /**
     * Gates for the ringtone, notification sound, alarm sound and share entries, checked both when
     * the long-press menu is built and when an entry is chosen; the ringtone entry also needs
     * isPhoneIdle to hold.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action from the bar instead of wiring a
     * ShareActionProvider to it.
     */
    private boolean shareMenuEnabled = true;

    boolean debugLog = false;

    private static boolean debugEnabled = true;

    /**
     * Bound player service. It is null before the connection delivers it and after onDestroy, so
     * the code here tests it before use, directly or through isPlayingPlaylist.
     */
    AudioService audioService;
    /**
     * Bound cache service. When it is null, the download and delete actions fall back to starting
     * AudioCacheService with an intent, while cancelling a download and clearing a cached position
     * are skipped.
     */
    AudioCacheService cacheService;
    /**
     * The activity's own playlist, which may differ from the one the service is playing;
     * isPlayingPlaylist compares the two, and several controls act on the service only when they
     * match.
     */
    Playlist playlist;
    /**
     * Created while the activity is constructed, so runnables posted here by loadTrackInfo and by
     * the track info failure paths run on the main thread, where the dialogs can be changed.
     */
    private final Handler uiHandler = new Handler();

    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

    /**
     * Connection for the player service, bound from onStart or playTrack and unbound in onStop;
     * the second connection serves the cache service.
     */
    private ServiceConnection playerConnection = new SecondaryServiceConnection(this);
    private ServiceConnection playlistConnection = new SecondaryCacheConnection(this);

    /**
     * Added to a list row position to turn it into a playlist index, both for list clicks and for
     * the long-press menu.
     */
    private int listOffset;
    PendingLoader trackLoader;
    boolean pendingStart;
    boolean showingTrackInfo;
    /**
     * Background task that onStop cancels, allowing interruption, and then drops.
     */
    private AsyncTask fetchTask;
    /**
     * Item whose details are being fetched. It is set before the progress dialog is shown and
     * cleared by loadTrackInfo or by a failed asset open. It is saved under "GettingTrackInfo" so
     * a recreated activity can pick the fetch up again.
     */
    AudioItem pendingItem;
    /**
     * Fetch task for track details that is currently running; loadTrackInfo clears it and
     * onDestroy cancels it.
     */
    TrackInfoTask currentTask;
    /**
     * Text shown by the track info dialog. setTrackInfo fills these, onSaveInstanceState stores
     * them and onCreate reads them back, and a null or empty one hides its dialog section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the track info dialog; it is saved only while that dialog is
     * showing and restored as 0 otherwise.
     */
    int trackInfoScrollY;
    /**
     * Stream URL that isNewTrack compares against, saved under "LastBad7Html". Being volatile, a
     * write from another thread is seen by the main thread.
     */
    volatile String lastHtml;

    /**
     * Ticker behind the current-time display, started by startTimeDisplay and stopped by
     * stopTimeDisplay.
     */
    ProgressTicker2 repeatingTimer = new ProgressTicker2(new SecondaryBlinkRunnable(this));

    /**
     * Context menu group ids. The group picks the action in onContextItemSelected, while the item
     * id carries the list row.
     */
    private static final int RINGTONE_MENUADD = 1;
    private static final int NOTIFICATION_MENUADD = 2;
    private static final int ALARM_MENUADD = 3;
    private static final int SHARE_MENUADD = 4;
    private static final int TRACK_INFO_MENUADD = 6;

    /**
     * Dialog ids for showDialog, where id 0 is the about dialog in onCreateDialog.
     * DIALOG_TRACK_INFO shows fetched details, and DIALOG_GETTING_TRACK_INFO is the spinner whose
     * preparation starts the fetch.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private static final int CONTEXT_PLAY_ITEM = 14;
    private static final int CONTEXT_PLAY_TRACK = 15;
    private static final int CONTEXT_PAUSE = 16;
    private static final int CONTEXT_STOP = 17;
    private static final int CONTEXT_SEEK = 18;
    private static final int W_STREAM_MENUADD = 11;
    private static final int W_PODCAST_MENUADD = 12;
    private static final int W_DELETE_MENUADD = 13;
    private static final int W_DELETE2_MENUADD = 19;

    /**
     * File name under which the playlist manager keeps this playlist, passed in every load, expand
     * and save request below.
     */
    private static final String AUDIO94050_PLAYLIST_FILENAME = "Audio94050_playlist.json";

    /**
     * maxAge is forwarded in milliseconds. onCreate passes 86400000, one day, or 0 while track
     * info is being shown or fetched, and onRestart passes one day.
     */
    private void loadPlaylist(long maxAge)
    {
        // Loads the saved playlist in the playlist manager service.
        Intent i = new Intent("com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.action.LOAD", null, this,
            Audio94050_PlaylistManager.class);
        i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", AUDIO94050_PLAYLIST_FILENAME);
        i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(i);
    }

    /**
     * Builds a playlist under the fixed key, with the stored play order, repeat mode and this
     * class's name. It hands that playlist to the manager through its static setter, then starts
     * the expand action with the four track resource arrays and a request to save the result.
     */
    final void expandPlaylist()
    {
        // Expands and saves the playlist in the playlist manager service.
        Intent i = new Intent("com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio94050_PlaylistManager.class);

        // build() can return null, in which case the else branch keeps whatever playlist is
        // already on screen.
        Playlist p =
            new PlaylistExpander(this).withKey("Audio94050/playlist_527128_499528_94050")
                .withSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode())
                .withClassName(getClass().getName())
                .build();
        if (p != null)
        {
            // The playlist reaches the manager through this static setter, not through the intent,
            // so it must be set before startService runs.
            Audio94050_PlaylistManager.setCurrentPlaylist(p);
            // The four arrays give files, titles, descriptions and track types by resource id, the
            // same arrays onCreate uses to build a playlist that cannot be expanded.
            i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio94050_track_files);
            i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio94050_track_titles);
            i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio94050_track_descriptions);
            i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio94050_track_types);

            i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", AUDIO94050_PLAYLIST_FILENAME);
            // Asks the manager to write the expanded playlist to the same file that loadPlaylist
            // reads.
            i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            // The spinner stays until hideRefreshProgress is called, which onStop does among
            // others.
            showRefreshProgress();
        }
        else
        {
	        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // Show whatever playlist there is.
            refreshList(getListView());
        }
    }

    /**
     * Finishes a track info fetch. Clearing pendingItem and currentTask first means a state save
     * made before the posted runnable runs stores no pending fetch. The live-stream path in
     * onPrepareDialog calls this directly with empty metadata.
     */
    void loadTrackInfo(AudioItem item, StreamMetadata sm)
    {
        pendingItem = null;
        currentTask = null;
        if (uiHandler != null)
        {
            uiHandler.post(new SecondaryLoadedRunnable(this, item, sm));
        }
    }

    /**
     * Builds the share text for an item. With a title, any non-empty artist, album and year follow
     * in parentheses, separated by commas, and a subtitled item adds its URL; for example title
     * "Song", artist "A", no album and year "1970" give "Song (A, 1970)". Without a title only the
     * URL is used, or empty text, and a null item also gives empty text. The result is formatted
     * into R.string.listening_to.
     */
    private String describeTrack(AudioItem ai)
    {
        String message = "";
        if (ai != null)
        {
            message = ai.getTitle();
            if (message == null || message.length() <= 0)
            {
                message = ai.getUrl();
                if ((message != null) && (message.length() > 0))
                {
                    message = ai.getUrl();
                }
                else
                {
                    message = "";
                }
            }
            else
            {
                String artist = ai.getArtist();
                String album = ai.getAlbum();
                String year = ai.getYear();
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                // Parentheses are added only when at least one of the three details is present.
                if (hasArtist || hasAlbum || hasYear)
                {
                    message += " (";
                    if (hasArtist)
                    {
                        message += artist;
                        if (hasAlbum)
                        {
                            message += ", " + album;
                        }
                        if (hasYear)
                        {
                            message += ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        message += album;
                        if (hasYear)
                        {
                            message += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        message += year;
                    }
                    message += ")";
                }
                // The URL follows the title and details, after a space when the text so far is
                // non-empty.
                if (ai.hasSubtitle())
                {
                    if (message.length() > 0)
                    {
                        message += " ";
                    }
                    message += ai.getUrl();
                }
            }
        }

        return getString(R.string.listening_to, message);
    }

    /**
     * Stores the text as statusText first, then looks up the title view once and caches it. onStop
     * and playTrack clear that cache, so the next call looks the view up again.
     */
    final void setTrackTitle(String title)
    {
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
     * Same lazy lookup and caching as setTrackTitle, for the total-time label.
     */
    private void setTotalTime(String time)
    {
        if (timeTotal == null)
        {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null)
        {
            timeTotal.setText(time);
        }
    }

    /**
     * Puts the indeterminate progress layout in place of the refresh item. Before that item
     * exists, it only records progressPending, and onCreateOptionsMenu calls this again once it
     * has found the item.
     */
    private void showRefreshProgress()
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

    /**
     * Maps the three RingtoneManager types used here to their display names; any other value
     * throws IllegalArgumentException. The callers pass only these three.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
            {
                return getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION:
            {
                return getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM:
            {
                return getString(R.string.alarm_sound);
            }
            default:
            {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the position names an
     * item, the item is not live, and, for the ringtone type, that isPhoneIdle holds. Each failure
     * shows its own long toast. Only when all checks pass does SetRingtoneService receive the
     * item, the playlist folder and the type, and its RINGTONE_SET or ERROR broadcast is what
     * ringtoneReceiver listens for.
     */
    private void setRingtone(int position, int ringtoneType)
    {
        String eState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(eState))
        {
            if (playlist != null)
            {
                AudioItem ai = null;
                // An out-of-range position leaves ai null and ends in the could-not-get-item
                // toast.
                if (playlist.isValidIndex(position))
                {
                    ai = playlist.getItem(position);
                }
                if (ai != null)
                {
    				if (ai.getSource().isLive())
                    {
	                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhoneIdle() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
                    {
	                    Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Do this in a service, so we don't have to wait.
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", ai);
                        i.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        i.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(i);
                    }
                }
                else
                {
                    Toast.makeText(this,
                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this,
                    R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Attaches a PlaylistAdapter on the first call and afterwards only swaps the adapter's
     * playlist. It then restores the scroll position that savePosition stored and, on a first
     * load, may start playback.
     */
    void refreshList(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94050));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }
            // Both default to 0, putting the list at the top when nothing was saved; the restore
            // acts on getListView() rather than on the argument.
            int position = 0;
            int posTop = 0;

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null)
            {
                position = prefs.getInt("listIndex", 0);
                posTop = prefs.getInt("listTop", 0);

                this.getListView().setSelectionFromTop(position, posTop);
            }

            // firstLoad is cleared only when both playlist and audioService are present, so a call
            // made before the service connects leaves the chance to autoplay for a later call.
            if (firstLoad && (playlist != null) && (audioService != null))
            {
                // On first load, start the first track unless the service is busy with this playlist.
                boolean inSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Track 0 starts only when the service is idle, or is paused on a different
                // playlist. A paused service on this same playlist is left alone.
                if (audioService.isIdle() ||
                    (audioService.isPaused() && !inSamePlaylist))
                {
                    playTrack(0);
                }
                firstLoad = false;
            }
        }
    }

    /**
     * Shows shuffle on only for SHUFFLE; SEQUENTIAL and any other order show it off.
     */
    private void updateShuffleIcon(PlayOrder lastPlayOrder)
    {
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null)
        {
            switch (lastPlayOrder)
            {
                case SEQUENTIAL:
                {
                     shuffleIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE:
                {
                    shuffleIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default:
                {
                    shuffleIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }

    /**
     * Applies the order to the local playlist and, when the service has one, to the service's
     * playlist. It then updates the icon, stores the enum name under "PLAYLIST_MODE" and shows the
     * text only when it is non-empty. The options menu passes null, so changes made there are
     * silent.
     */
    private void setShuffleMode(PlayOrder lastPlayOrder, String text)
    {
        if (playlist != null)
        {
            playlist.setPlayOrder(lastPlayOrder);
            if (lastPlayOrder == PlayOrder.SHUFFLE)
            {
                // The local list is shuffled first, so the check below can compare the service's
                // order against it.
                playlist.shuffle();
            }
        }
        Playlist p = audioService != null ? audioService.getPlaylist() : null;
        if (p != null)
        {
            p.setPlayOrder(lastPlayOrder);
            if (lastPlayOrder == PlayOrder.SHUFFLE)
            {
                // The service's list is shuffled only when there is no local playlist or when its
                // order differs from the local one; a list whose order already matches is left as
                // it is.
                if ((playlist != null) ? !p.hasSameOrder(playlist) : true)
                {
                    p.shuffle();
                }
            }
        }
        updateShuffleIcon(lastPlayOrder);
        
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity",
            Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null)
            {
                ed.putString("PLAYLIST_MODE", lastPlayOrder.name());
                // commit writes the preference before returning.
                ed.commit();
            }
        }

        if (text != null && text.length() > 0)
        {
            showToast(text);
        }
    }

    /**
     * Maps the repeat mode to its icon; an unknown mode shows repeat off.
     */
    private void updateRepeatIcon(RepeatMode lastRepeatMode)
    {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null)
        {
            switch (lastRepeatMode)
            {
                case OFF:
                {
                    repeatIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK:
                {
                    repeatIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS:
                {
                    repeatIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default:
                {
                    repeatIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }

    /**
     * Sets the mode on the service and on the local playlist, updates the icon, stores the enum
     * name under "REPEAT_MODE" and shows a toast only for non-empty text.
     */
    private void setRepeatMode(RepeatMode lastRepeatMode, String text)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(lastRepeatMode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(lastRepeatMode);
        }
        updateRepeatIcon(lastRepeatMode);

        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null)
            {
                ed.putString("REPEAT_MODE", lastRepeatMode.name());
                ed.commit();
            }
        }

        if (text != null && text.length() > 0)
        {
            showToast(text);
        }
    }

    /**
     * Reads the name stored under "REPEAT_MODE", defaulting to OFF's name when nothing is stored.
     * The stored text must be a RepeatMode name, because valueOf throws IllegalArgumentException
     * on any other string. The playlist, service and OFF fallbacks apply only when the preferences
     * object is null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Same pattern as getRepeatMode, using "PLAYLIST_MODE" with SEQUENTIAL as the default.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null)
        {
            if (playlist != null)
            {
                playOrder = playlist.getPlayOrder();
            }
            else if (audioService != null)
            {
                playOrder = audioService.getPlayOrder();
            }
            else
            {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Refreshes the seek bar, both time labels and the play and pause buttons from the service.
     * The bar is enabled only when the service is playing this activity's playlist. Otherwise it
     * is disabled and the labels and buttons are left as they were.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            boolean inSamePlaylist =
                (audioService != null) ? isPlayingPlaylist() : false;
            if (inSamePlaylist)
            {
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    // The bar's range is the duration as the service reports it, and positions
                    // below use the same units.
                    int max = audioService.getDuration();
                    seekBar.setMax(max);

                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int current = audioService.getCurrentPosition();
                    // The service's -1 is treated as an unknown position and shows as progress 0
                    // and "0:00"; a duration of -1 gets the same label.
                    if (current != -1)
                    {
                        seekBar.setProgress(current);
                        setCurrentTime(TimeFormatter.format(current));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int total = audioService.getDuration();
                    if (total != -1)
                    {
                        setTotalTime(TimeFormatter.format(total));
                    }
                    else
                    {
                        setTotalTime("0:00");
                    }
                    // While playing, the callback is removed before it is posted again, so however
                    // often this runs, only one update stays queued on the bar.
                    if (audioService.isPlaying())
                    {
                        // Check back roughly once per second.
                        seekBar.removeCallbacks(progressUpdater);
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every refresh while this playlist is playing.
                seekBar.setOnSeekBarChangeListener(new SecondarySeekListener(this));

                updatePlayButtons(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }

    Runnable progressUpdater = new SecondaryProgressRunnable(this);

    /**
     * Shows play and pause as opposites: pause only when playing is true and the service holds
     * this playlist, play in every other case. For example, a service playing another screen's
     * playlist passes true but still leaves play visible.
     */
    void updatePlayButtons(boolean playing)
    {
        boolean inSamePlaylist = playing ? isPlayingPlaylist() : false;
        if (this.playButton == null)
        {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null)
        {
            if (inSamePlaylist)
            {
                this.playButton.setVisibility(View.GONE);
            }
            else
            {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null)
        {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null)
        {
            if (inSamePlaylist)
            {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true for a non-null URL that differs from lastHtml. A null URL is never new, and
     * while lastHtml is null any non-null URL is.
     */
    boolean isNewTrack(String mUrl)
    {
        return (mUrl != null) && !(mUrl.equals(lastHtml));
    }

    static String formatTime(int time)
    {
        return TimeFormatter.format(time);
    }

    /**
     * Fills the track info fields. Metadata that is neither null nor the shared empty instance,
     * compared by reference, adds the song title after two line separators and builds the listener
     * block. Otherwise only the item title is kept and the block is empty. Artist, album and year
     * are always blanked, so their dialog sections stay hidden. The item must not be null.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
            {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            }
            else
            {
                trackInfoTitle = item.getTitle();
            }
            // The status reads online for any non-zero stream status, followed by current and
            // unique listeners, peak, maximum and bitrate, each on its own line with no separator
            // after the last.
            trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(newline)
                .append(getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
                .append(getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())).append(newline)
                .append(getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())).append(newline)
                .append(getString(R.string.metadata_bitrate,
                    metadata.getBitrate())).toString();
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
     * Returns true only when the cache service is bound, the URI is non-empty and a file exists at
     * the path the cache service maps that URI to.
     */
    boolean isCached(String uri)
    {
        return cacheService != null && uri != null && uri.length() > 0
            && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Hands newPlaylist to the service and resets it, unless the service holds some other list. If
     * the service's playlist differs from this activity's playlist and is not the same list as
     * newPlaylist, the method returns with nothing changed. When it is the same list, the current
     * track is carried over.
     */
    void updateServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist current = audioService.getPlaylist();
            if (current != null)
            {
                // The service's index is kept when its item is the track the service is playing.
                // Otherwise that track is looked up in newPlaylist, first as an item and then by
                // URL. For example, an index of -1 with the playing track at position 5 of
                // newPlaylist gives 5, while an index outside newPlaylist is not applied.
                if (!current.isEqualTo(playlist))
                {
                    if (!current.isSameAs(newPlaylist))
                    {
                        return;
                    }
                    // Carry the current track over to the new playlist.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(current.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null)
                        {
                            index = newPlaylist.indexOf(item);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOf(item.getUrl());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service had a playlist, including the
                // equal-playlist case that skips the carry-over.
                newPlaylist.setState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    /**
     * Starts the ticker and shows the label only if timeCurrent has been found, which happens the
     * first time setCurrentTime runs.
     */
    void startTimeDisplay()
    {
        if (repeatingTimer != null && timeCurrent != null)
        {
            repeatingTimer.start();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets progress to 0 and the label to "0:00" without touching the service.
     */
    void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    void stopTimeDisplay()
    {
        if (repeatingTimer != null)
        {
            repeatingTimer.stop();
        }
    }

    /**
     * Redraws both icons from the stored preferences, not from the playlist objects.
     */
    void updateModeIcons()
    {
        updateShuffleIcon(getPlaylistMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Inflates the controls stub and wires the buttons, resolves the theme, and restores saved
        // fields. It then chooses how to get the playlist: through the manager service when the
        // playlist can be expanded, from resources directly otherwise, or by waiting when the
        // manager is already busy.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id set in their own layout.
            stub.setInflatedId(-1);
            View stubView = stub.inflate();
            // A null result hides the stub, leaving the screen without the controls.
            if (stubView == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitleView = (TextView) stubView.findViewById(R.id.track_title);
                if (trackTitleView != null)
                {
                    try
                    {
                        trackTitleView.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Keep the default color.
                    }
                }
            }
        }

        // Each control sends its clicks to onClick, and a control missing from the layout is
        // skipped.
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

        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null)
        {
            prev.setOnClickListener(this);
        }

        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null)
        {
            next.setOnClickListener(this);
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

        // The theme is looked up only while it is still -1.
        if (this.theme == -1)
        {
            this.theme = ActionBarHelper.themeIndexFor(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.configureActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, theme);
        }

        ListView listView = getListView();
        // Registering the list makes a long press call onCreateContextMenu with an
        // AdapterContextMenuInfo, which that method casts to.
        registerForContextMenu(listView);

        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.audio94050_background_image);
        }

        boolean gettingTrackInfo = false;
        // Restores the fetch and dialog fields, the title text and the refresh flags; the scroll
        // offset falls back to 0 when it was not saved.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastHtml;
            pendingItem =
                savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending item means a fetch was interrupted. Either that or an open dialog makes
            // the load below pass 0 as the maximum age.
            gettingTrackInfo = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            progressPending =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start may autoplay; a recreated activity leaves playback as it is.
        firstLoad = savedInstanceState == null;

        // When the manager is idle, an expandable playlist is requested from it, while a plain one
        // is built here from the four resource arrays and shown at once.
        if (!Audio94050_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Audio94050_track_types, R.array.Audio94050_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // Allow a saved playlist up to a day old, unless track info is being shown.
                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
            }
            else
            {
                playlist =
                    new PlaylistExpander(this)
                    .withKey("Audio94050/playlist_527128_499528_94050")
                    .fromResources(this,
                        R.array.Audio94050_track_files, R.array.Audio94050_track_titles,
                        R.array.Audio94050_track_descriptions, R.array.Audio94050_track_types)
                    .withSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(this.getPlaylistMode())
                    .setRepeatMode(this.getRepeatMode())
                    .withClassName(getClass().getName())
                    .build();
                refreshList(listView);
            }
        }
        else
        {
            // The manager is busy. The flags are recomputed only on a fresh start, because saved
            // state has already restored them, and a running expansion gets its spinner back.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio94050_track_types, R.array.Audio94050_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio94050_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.applyTheme(this);

        // Records the display rotation at creation.
        WindowManager win = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display disp = win.getDefaultDisplay();

        if (disp != null)
        {
            int rot = disp.getRotation();
            rotation = rot;
        }
    }

    /**
     * Builds the long-press menu for a row.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The offset adjusts the item number to the actual track number in the playlist.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null)
        {
            // An index outside the playlist adds nothing beyond what super added.
            if (playlist.isValidIndex(index))
            {
                AudioItem ai = playlist.getItem(index);
                if (ai != null)
                {
                    menu.setHeaderTitle(ai.getTitle());
                    // Each entry's item id is the raw list position; onContextItemSelected adds
                    // listOffset when it handles the entry. The track info entry appears only when
                    // the row has an item.
                    menu.add(TRACK_INFO_MENUADD, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else
                {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // The ringtone entry needs isPhoneIdle as well as its flag.
                if (ringtoneEnabled && isPhoneIdle())
                {
                    menu.add(RINGTONE_MENUADD, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled)
                {
                    menu.add(NOTIFICATION_MENUADD, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled)
                {
                    menu.add(ALARM_MENUADD, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (this.shareEnabled)
                {
                    menu.add(SHARE_MENUADD, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Null or empty text shows nothing; otherwise the single lazily created toast gets the new
     * text.
     */
    private void showToast(String text)
    {
        if (text != null && text.length() > 0)
        {
            if (toast == null)
            {
			    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id)
    {
        // The offset adjusts the item number to the actual track number in the playlist.
        int trackNumber = position + listOffset;
        // Negative track numbers start nothing, but the click still reaches super.
        if (trackNumber >= 0)
        {
            playTrack(trackNumber);
        }
        super.onListItemClick(listView, v, position, id);
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the view id, and a null view is ignored.
        if (v != null)
        {
            int id = v.getId();
            if (id == R.id.play)
            {
                // Play hands this activity's playlist to the service, even when the service is
                // playing another one, and resets the service. It then starts the play action at
                // the local current index, or 0 with no playlist, with the same player type 0 that
                // onStart binds with.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                // Prev and next control the service only when it plays this playlist. Otherwise
                // they move the local cursor and redraw the list rows without starting playback,
                // or show a toast when there is no playlist.
                boolean inSamePlaylist = isPlayingPlaylist();
                if (inSamePlaylist)
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.moveToPrevious();

                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next)
            {
                boolean inSamePlaylist = isPlayingPlaylist();
                if (inSamePlaylist)
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.advance(TrackChangeReason.MANUAL);

                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Shuffle toggles between the two orders: SEQUENTIAL becomes SHUFFLE, and any
                // other order becomes SEQUENTIAL.
                PlayOrder pmode = this.getPlaylistMode();
                if (pmode == PlayOrder.SEQUENTIAL)
                {
                    setShuffleMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Repeat steps through OFF, ONE_TRACK and ALL_TRACKS, then back to OFF, with a
                // toast for each step.
                RepeatMode rmode = this.getRepeatMode();
                switch (rmode)
                {
                    case OFF:
                    {
                        setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK:
                    {
                        setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Items left unhandled fall through to ActionBarHelper and then to super. The shuffle entries
     * change the mode but stay unhandled, and the repeat entries count as handled only when a
     * playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean handled = false;
        int itemId = item.getItemId();
        switch (itemId)
        {
            case R.id.stop:
            {
                handled = true;

		        if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case R.id.refresh:
            {
                handled = true;
                // The scroll position is saved before expanding, so refreshList can put the list
                // back once the new playlist is shown.
                savePosition();
                expandPlaylist();
                break;
            }
            case R.id.share:
            {
                // A fresh intent is built from current playback, separate from the one given to
                // the share provider when the menu was created.
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on:
            {
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off:
            {
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.goto_current_track:
            {
                if (playlist != null)
                {
                    AudioService audio = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }

        if (!handled)
        {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Checks the submenu entry matching the stored mode each time the menu is prepared, so the
     * check marks follow changes made by tapping the indicators.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null)
        {
            SubMenu modeList = item.getSubMenu();
            if (modeList != null)
            {
                PlayOrder playMode = getPlaylistMode();
                int selectedMode = (playMode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem selectedItem = modeList.findItem(selectedMode);
                if (selectedItem != null)
                {
                    selectedItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
        {
            SubMenu modeList = item.getSubMenu();
            if (modeList != null)
            {
                RepeatMode repeatMode = getRepeatMode();
                // Starts at the off entry, which any mode outside the three cases keeps.
                int selectedMode = R.id.repeat_mode_off;
                switch (repeatMode)
                {
                    case OFF:
                    {
                        selectedMode = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK:
                    {
                        selectedMode = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        selectedMode = R.id.repeat_mode_all;
                        break;
                    }
                }
                MenuItem selectedItem = modeList.findItem(selectedMode);
                if (selectedItem != null)
                {
                    selectedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Creates each dialog by id. The managed-dialog mechanism creates a dialog once per id and
     * calls onPrepareDialog before each showing.
     */
    @SuppressWarnings("deprecation")
	@Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id) {
            case 0:
            {
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            }
            case DIALOG_TRACK_INFO:
            {
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its text and scroll views.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog =
                    new AlertDialog.Builder(this)
	                .setTitle(R.string.track_info_dialog_title)
	                .setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok, new SecondaryOkListener(this))
	                .setOnCancelListener(new SecondaryCancelListener(this))
	                .create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO:
            {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new SecondaryLoadCancelListener(this));
                break;
            }
            default:
            {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Fills the info dialog, or for the spinner starts the fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // The info dialog is filled only while showingTrackInfo is set and its view exists.
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
            case DIALOG_TRACK_INFO:
            {
                if (showingTrackInfo && trackInfoView != null)
                {
                    TextView trackTitleView =
                        (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (trackTitleView != null)
                    {
                        // An empty or null title falls back to track_has_no_title.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        {
                            trackTitleView.setText(trackInfoTitle);
                        }
                        else
                        {
                            trackTitleView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    // Each optional section shows its heading, divider and text together when the
                    // text is non-empty and hides all three otherwise. Artist, album, year, the
                    // listener block and the description all follow this rule, and any missing
                    // view is skipped on its own.
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null)
                        {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistView != null)
                        {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null)
                        {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumView != null)
                        {
                            albumView.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null)
                        {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearView != null)
                        {
                            yearView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView =
                        (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null)
                        {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null)
                        {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading =
                        trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView =
                        (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null)
                        {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);
                            ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                // The scroll runnable is posted so it runs after this preparation
                                // finishes, once the new text is in the view.
                                scrollView.post(new SecondaryScrollRunnable(this, scrollView));
                            }
                        }
                    }
                    else
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionView != null)
                        {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case DIALOG_GETTING_TRACK_INFO:
            {
                // The fetch is chosen by the kind of item: live streams, packaged assets and other
                // URLs each use their own task, and a missing item posts the error runnable
                // instead.
                AudioItem adapterPendingItem = pendingItem;
                if (adapterPendingItem != null)
                {
                    if (adapterPendingItem.getSource().isLive())
                    {
                        // A live URL equal to lastHtml skips the fetch and completes at once with
                        // empty metadata, which leaves the listener block out of the dialog.
                        if (isNewTrack(adapterPendingItem.getUrl()))
                        {
                            pendingItem = adapterPendingItem;
                            MetadataFetchTask metadataTask =
                                new MetadataFetchTask(new SecondaryLoadListener(this, adapterPendingItem));
                            currentTask = metadataTask;
                            // currentTask is set before execute, so onDestroy can cancel the
                            // running task.
                            metadataTask.execute(new String[] { adapterPendingItem.getUrl() });
                        }
                        else
                        {
                            loadTrackInfo(adapterPendingItem, StreamMetadata.empty());
                        }
                    }
                    else
                    {
                        pendingItem = adapterPendingItem;
                        SecondaryInfoCallback callback = new SecondaryInfoCallback(this, adapterPendingItem);
                        // Both non-live paths share one callback built for the item.
                        if (adapterPendingItem.isAsset())
                        {
                            AssetInfoTask fileTask =
                                new AssetInfoTask(callback);
                            currentTask = fileTask;
                            try
                            {
                                String filePath = adapterPendingItem.getUrl();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                // The playlist folder is prefixed when it is non-empty; for
                                // example, folder "audio" and URL "a.mp3" open "audio/a.mp3" from
                                // the assets.
                                if (folder != null && !"".equals(folder))
                                {
                                    filePath = folder + "/" + filePath;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(filePath);
                                fileTask.execute(new AssetFileDescriptor[] { fd });
                            }
                            catch (IOException e)
                            {
                                // If the asset cannot be opened, the pending state is cleared and
                                // a fallback runnable for the item is posted in place of a task
                                // result.
                                e.printStackTrace();
                                currentTask = null;
                                pendingItem = null;
                                if (uiHandler != null)
                                {
                                    uiHandler.post(new SecondaryInfoFallback(this, adapterPendingItem));
                                }
                            }
                        }
                        else
                        {
                            StreamInfoTask streamTask =
                                new StreamInfoTask(callback);
                            currentTask = streamTask;
                            streamTask.execute(new String[] { adapterPendingItem.getUrl() });
                        }
                    }
                }
                else
                {
                    if (uiHandler != null)
                    {
                        uiHandler.post(new SecondaryErrorRunnable(this));
                    }
                }
                break;
            }
        }
    }

    /**
     * With a loaded track, the service's now-playing text is used unless it is empty or equals
     * R.string.no_track, and a subtitled item adds its URL. Without a bound service or track, the
     * playlist's current item is described instead. If both give nothing, the theme name fills
     * R.string.listening_to.
     */
    private Intent createShareIntent()
    {
        String message = "";

        if (audioService != null && audioService.hasTrack())
        {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                !title.equals(getString(R.string.no_track)))
            {
                message = getString(R.string.listening_to, title);
            }
            AudioItem ai = audioService.getCurrentItem();
            if (ai != null)
            {
                if (ai.hasSubtitle())
                {
                    if (message.length() > 0)
                    {
                        message += " ";
                    }
                    message += ai.getUrl();
                }
            }
        }
        else
        {
            Playlist p = playlist;
            int current = p != null ? p.getCurrentIndex() : -1;
            // -1 means there is no current item, so the message stays empty here.
            if (current != -1)
            {
                message = this.describeTrack(p.getCurrentItem());
            }
        }
        if (message.length() == 0)
        {
            message = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, this.theme));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        return intent;
    }

    /**
     * Share gets a provider with its own history file and an intent built now, so its text
     * reflects playback at the moment the menu is created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater supportInflater = getSupportMenuInflater();
        supportInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider mShareActionProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (mShareActionProvider != null)
                {
                    mShareActionProvider.setShareHistoryFileName("share_history.xml");
                    mShareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        supportInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh entry is kept only when needRefreshAction is set, and a spinner requested
        // earlier is applied now that the item exists. Removing the entry sets refreshItem to
        // null, so later spinner requests are only recorded.
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The item id carries the raw list row and the group picks the action, and an id of -1 goes
     * straight to super. Groups with no case here also go to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        int position = item.getItemId();
        boolean handled = position != -1;
        if (handled)
        {
            // The offset adjusts the item number to the actual track number in the playlist.
            position = position + listOffset;
            int whichMenu = item.getGroupId();
            AudioItem ai = null;
            switch (whichMenu)
            {
                case TRACK_INFO_MENUADD:
                {
                    // The item becomes pendingItem and the spinner dialog is shown, and preparing
                    // that dialog starts the fetch.
                    if (playlist != null)
                    {
                        ai = playlist.getItem(position);
                        if (ai != null)
                        {
                            ai.getSource().isLive();
                            pendingItem = ai;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }
                // Stream and podcast downloads differ only in the last download flag and the
                // AUTOPLAY extra, true for stream and false for podcast. With no bound cache
                // service, a download intent is started instead, and live or non-downloadable
                // items are ignored.
                case W_STREAM_MENUADD:
                {
                    if (playlist != null)
                    {
                        ai = playlist.getItem(position);
                        if (ai != null)
                        {
                            if (ai.isDownloadable() && !ai.getSource().isLive())
                            {
	                            if (cacheService != null)
                                {
		                            cacheService.download(ai.getUrl(), false, true);
                                }
                                else
                                {
                                    Intent i = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", ai.getUrl());
                                    i.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                                    startService(i);
                                }
                            }
                        }
                    }
                    break;
                }
                case W_PODCAST_MENUADD:
                {
                    if (playlist != null)
                    {
                        ai = playlist.getItem(position);
                        if (ai != null)
                        {
                            if (ai.isDownloadable() && !ai.getSource().isLive())
                            {
		                        if (cacheService != null)
                                {
		                            cacheService.download(ai.getUrl(), false, false);
                                }
                                else
                                {
                                    Intent i = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", ai.getUrl());
                                    i.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                                    startService(i);
                                }
                            }
                        }
                    }
                    break;
                }
                case W_DELETE_MENUADD:
                {
                    // Cancelling needs a bound cache service; without one this entry does nothing.
                    if (playlist != null && cacheService != null)
                    {
                        ai = playlist.getItem(position);
                        if (ai != null)
                        {
		                    cacheService.cancelDownload(ai.getUrl());
                        }
                    }
                    break;
                }
                case W_DELETE2_MENUADD:
                {
                    if (playlist != null)
                    {
                        ai = playlist.getItem(position);
                        if (ai != null)
                        {
		                    // The cached copy is deleted through the bound service or, without it,
		                    // by a DELETE intent to AudioCacheService.
		                    if (cacheService != null)
                            {
                                cacheService.deleteItem(ai.getUrl());
                            }
                            else
                            {
                                Intent i = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", ai.getUrl());
                                startService(i);
                            }
                        }
                    }
                    break;
                }
                // Each sound entry checks its flag again, then setRingtone runs its own checks
                // with the offset-adjusted index.
                case RINGTONE_MENUADD:
                {
                    if (ringtoneEnabled)
                    {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case NOTIFICATION_MENUADD:
                {
                    if (notificationEnabled)
                    {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case ALARM_MENUADD:
                {
                    if (alarmEnabled)
                    {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case SHARE_MENUADD:
                {
                    // Share for a row describes that row's item, not the playing track; a missing
                    // playlist or item shows a toast and starts nothing.
                    if (shareEnabled)
                    {
                        Intent intent = null;

                        if (playlist != null)
                        {
                            AudioItem clickedAudioItem = playlist.getItem(position);
                            if (clickedAudioItem != null)
                            {
                                String message = this.describeTrack(clickedAudioItem);
                                if (message.length() == 0)
                                {
                                    message = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, this.theme));
                                }

                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                            }
                            else
                            {
                                Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case CONTEXT_PLAY_ITEM:
                {
                    playTrack(position);
                    break;
                }
                case CONTEXT_PLAY_TRACK:
                {
                    playTrack(position);
                    break;
                }
                case CONTEXT_PAUSE:
                {
                    // Pause and stop act only when the service plays this playlist and the row is
                    // its current index; the service is reset with autoplay off before the intent
                    // goes out.
                    boolean inSamePlaylist = playlist != null ? audioService != null ? isPlayingPlaylist() : false : false;
	                if (audioService != null && inSamePlaylist && playlist.isCurrentIndex(position))
                    {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case CONTEXT_STOP:
                {
	                boolean inSamePlaylist = playlist != null ? audioService != null ? isPlayingPlaylist() : false : false;
                    if (audioService != null && inSamePlaylist && playlist.isCurrentIndex(position))
                    {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case CONTEXT_SEEK:
                {
                    // For the current row of a playlist the service is playing, the service seeks
                    // to 0 and the cached position is cleared too. For any other row, only the
                    // cached position is set to 0, if the cache service is bound. The list is
                    // redrawn only when something changed.
                    if (audioService != null && playlist != null)
                    {
                        boolean changed = false;
                        boolean inSamePlaylist = isPlayingPlaylist();
                        if (inSamePlaylist && playlist.isCurrentIndex(position))
                        {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            // Seeks to beginning.
                            audioService.seekTo(0);
                            if (cacheService != null)
                            {
                                cacheService.setPosition(playlist.getUrlAt(position), 0);
                            }
                            changed = true;
                        }
                        else if (cacheService != null)
                        {
                            cacheService.setPosition(playlist.getUrlAt(position), 0);
                            changed = true;
                        }
                        if (changed)
                        {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                default:
                {
                    handled = super.onContextItemSelected(item);
                    break;
                }
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Looks up the label on first use and caches it; startTimeDisplay depends on this lookup
     * having happened.
     */
    final void setCurrentTime(String text)
    {
        if (timeCurrent == null)
        {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null)
        {
            timeCurrent.setText(text);
        }
    }

    /**
     * Sets the local index first, then reads the row from the list adapter, so an adapter must
     * already be attached, as refreshList does. With an item and a service, it hands over this
     * playlist, resets with autoplay off and starts the play action at trackNumber. Clearing
     * trackTitleView makes the next updateSeekBar show the service's now-playing text.
     */
    void playTrack(int trackNumber)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(trackNumber);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(trackNumber);
        if ((item != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", trackNumber);
            startService(intent);
            trackTitleView = null;

            // When not yet connected, the play intent doubles as the bind intent; otherwise the
            // seek bar is refreshed at once.
            if (!serviceConnected)
            {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBar();
            }
        }
    }

    /**
     * Returns true when no TelephonyManager is available, and otherwise true for any phone type
     * other than PHONE_TYPE_NONE.
     */
    private boolean isPhoneIdle()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean retval = true;
        if (tm != null)
        {
            retval = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return retval;
    }

    /**
     * The same-playlist test used by most controls; it is false whenever the service or the
     * playlist is missing.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Called by the framework before a restart caused by a configuration change; onPause clears
     * the flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys stored here must match the ones onCreate and onRestoreInstanceState read.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Remember position in case of rotation or navigation.
        this.listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", this.listState);
        // Stored only while a fetch is pending, so onCreate reads null otherwise.
        if (pendingItem != null)
        {
            savedInstanceState.putParcelable("GettingTrackInfo",
                pendingItem);
        }

        savedInstanceState.putString("LastBad7Html", lastHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read only while the info dialog shows; otherwise the key is left
        // out and onCreate restores 0.
        if (showingTrackInfo)
        {
            if (trackInfoView != null)
            {
                View scrollView =
                    trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null)
                {
                    trackInfoScrollY = scrollView.getScrollY();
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

        savedInstanceState.putBoolean("StartProgressWhenActionReady",
            progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Stores the first visible row and its top edge in pixels, the pair refreshList passes to
     * setSelectionFromTop; for example, row 12 scrolled 30 pixels above the top of the list saves
     * 12 and -30. It also stores the playlist's state name and current index.
     */
    private void savePosition()
    {
        int position = this.getListView().getFirstVisiblePosition();
        View firstView = this.getListView().getChildAt(0);
        int posTop = firstView == null ? 0 : firstView.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null)
            {
                ed.putInt("listIndex", position);
                ed.putInt("listTop", posTop);

                if (this.playlist != null)
                {
                    ed.putString("playerState", this.playlist.getState().name());
                    ed.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                // commit writes everything before returning.
                ed.commit();
            }
        }
    }

    /**
     * Binds the player unless it is connected or a bind is already pending, and registers each
     * receiver only while its field is null; onStop undoes both, so each start pairs with a stop.
     * It ends with updateSeekBar, which leaves the bar disabled until the service is bound and
     * playing this playlist.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.setActionBarTheme(actionBar, this.theme);

        prefs = PodcastPreferences.getPlayerType(this);

        if (!serviceConnected && !bindRequested)
        {
            bindRequested = true;
            // BIND_AUTO_CREATE creates the service if it is not running.
            Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null)
        {
            // Player broadcasts: state, now-playing text, position, track change and error.
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio94050$AudioServiceReceiver(this);
            if (audioReceiver != null)
            {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null)
        {
			// Ringtone service outcomes: sound set, or error.
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio94050$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null)
        {
			// Playlist manager outcomes: loaded, not loaded, saved, expanded, and error.
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio94050$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, filter);
            }
        }

        updateSeekBar();
    }

    /**
     * Acts only for an expandable playlist: it expands again when the stored status is EXPANDED,
     * reloads a save up to one day old when it is SAVED, and does nothing otherwise.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status =
                Audio94050_PlaylistManager.readStoredStatus(this);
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
     * The list state read here is applied later, in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onUserLeaveHint()
    {
	    AudioService audio = audioService;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The state is applied once, so a later resume without new saved state leaves the scroll
        // position alone.
        if (this.listState != null)
        {
            getListView().onRestoreInstanceState(this.listState);
            // Clear the field.
            listState = null;
        }
        ActivityTracker.onActivityResumed(this);
    }

    /**
     * The list position is saved on every pause, so refreshList can restore it.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        savePosition();
        retainingInstance = false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The playlist is saved here unless the manager reports that it is already saving or
        // expanding.
        if (playlistExpandable && !Audio94050_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (fetchTask != null)
        {
            fetchTask.cancel(true);
            fetchTask = null;
        }

        // Unbinding resets both flags, so the next onStart binds again.
        if (serviceConnected)
        {
            unbindService(playerConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        // Receivers are unregistered and set to null, matching the null checks in onStart.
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

        // Cached views are dropped so they are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityTracker.onActivityStopped(this);
    }

    /**
     * Removes the spinner and cancels any request still waiting for the menu.
     */
    final void hideRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Passes the playlist through the manager's static setter before the SAVE intent starts, the
     * same handoff expandPlaylist uses; a null playlist is passed on as it is.
     */
    final void savePlaylist()
    {
        Intent i = new Intent("com.CyleRia.OumKalthoum.Audio94050.PlaylistManager.action.SAVE", null, this,
            Audio94050_PlaylistManager.class);
        i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", AUDIO94050_PLAYLIST_FILENAME);
        Audio94050_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Cancels a running fetch and drops the references to the service, the pending item and the
     * background image and its drawables.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
        AudioService audio = audioService;
        if (currentTask != null)
        {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * No request codes are handled here; every result goes to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            default:
            {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * The tracker is notified before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed()
    {
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }
}
