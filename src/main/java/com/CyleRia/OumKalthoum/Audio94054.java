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
 * Activity that lists the tracks of one playlist, drives the bound audio service from the player
 * controls and context menu, and keeps list position, shuffle and repeat modes in preferences.
 */
public class Audio94054 extends SherlockListActivity implements View.OnClickListener {
    private static HomeAsUpHelper styleHelper = new HomeAsUpHelper();
    private static boolean autoRefreshEnabled = true;
    int themeIndex = -1;
    /** Background task, cancelled in onStop(). */
    private CacheRefreshTask11 loadTask;
    /** Is the playlist expandable? */
    private boolean playlistExpandable;
    /** Should playback be started at the first list update? */
    boolean initialRefreshPending;
    private PlayerType playerType = PlayerType.STREAM;
    private int listOffset;
    private Parcelable listState;
    private boolean progressPending;
    private boolean needRefreshAction;
    private MenuItem refreshItem;
    private boolean configRetained;
    private Toast toast = null;
    /** The tracks displayed in the list view. */
    Playlist playlist;
    AsyncTask playlistLoader;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /** Scroll offset of the Track Info dialog window. */
    int trackInfoScrollY;
    /** The dialog's view. */
    private View trackInfoView;
    /** An item for which we need to get track info. */
    AudioItem pendingItem;
    /** 
     * An AsyncTask that loads track info off the UI thread. May be a 
     * {@link com.CyleRia.OumKalthoum.MetadataFetchTask},
     * a {@link com.CyleRia.OumKalthoum.StreamInfoTask} 
     * or an {@link com.CyleRia.OumKalthoum.AssetInfoTask}.
     */
    TrackInfoTask metadataTask;
    /** 
     * The media player service, if available. If null, then 
     * {@link #serviceBound} and {@link #bindRequested} should be false.
     */
    AudioService audioService;
    boolean serviceBound = false;
    boolean cacheBound;
    /** The cache service, if available. */
    AudioCacheService cacheService;
    private boolean bindRequested = false;
    /** A broadcast receiver that listens for messages from the media player service. */
    private Audio94054$AudioServiceReceiver audioServiceReceiver;
    /** A broadcast receiver that listens for messages from the SetRingtoneService. */
    private Audio94054$SetRingtoneReceiver setRingtoneReceiver;
    /** A receiver that listens for messages from the PlaylistManager. */
    private Audio94054$PlaylistManagerReceiver playlistManagerReceiver;
    /** Does the context menu offer setting a ringtone? */
    private boolean ringtoneMenuEnabled = true;
    /** Does the context menu offer setting a notification sound? */
    private boolean notificationMenuEnabled = true;
    /** Does the context menu offer setting an alarm sound? */
    private boolean alarmMenuEnabled = true;
    /** Does the context menu offer sharing a track? */
    private boolean shareMenuEnabled = true;
    /** The options menu includes a "Share track" action? */
    private boolean shareActionEnabled = true;
    boolean resumePending = false;
    /** SeekBar for the player controls, if any. */
    SeekBar seekBar;
    /** The track title in the player controls, if any. */
    private TextView trackTitleView;
    /** Displays the total time for the current file. */
    private TextView timeTotalView;
    /** Displays the current elapsed time. */
    TextView timeCurrentView;
    /** Status message stored by {@link #setTrackTitle(String)}. */
    String statusText;
    /** The ListView background image, if any. */
    private ImageView backgroundImage;
    /** The media controls' play button, if any. */
    private ImageButton playButton;
    /** The media controls' pause button, if any. */
    private ImageButton pauseButton;
    /** The rotation of the display when the activity was created, if known. */
    private int displayRotation = -1;
    /** A Handler to post Runnables that update the UI. */
    private final Handler handler = new Handler();
    private ServiceConnection audioConnection = new AudioServiceConnection11(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection33(this);
    /** Timer for the elapsed time display. */
    ProgressTicker2 progressTimer = new ProgressTicker2(new ProgressListener2(this));
    Runnable progressUpdater = new ProgressRunnable6(this);
    /** The last bad HTML page seen, kept across instances. */
    volatile String lastBadHtml;

    /**
     * Build a "listening to" message describing an {@link AudioItem}.
     *
     * @param item An AudioItem.
     * @return A string describing the AudioItem.
     */
    private String describeItem(final AudioItem item) {
        // Output is "title (artist, album, year)", with missing parts left out; with no title, the
        // text is just the URL or empty.
        String description = "";
        if (item != null) {
            description = item.getTitle();
            if (description != null && description.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    description += " (";
                    if (hasArtist) {
                        description += artist;
                        if (hasAlbum) {
                            description += ", ";
                            description += album;
                        }
                        if (hasYear) {
                            description += ", ";
                            description += year;
                        }
                    }
                    else if (hasAlbum) {
                        description += album;
                        if (hasYear) {
                            description += ", ";
                            description += year;
                        }
                    }
                    else if (hasYear) {
                        description += year;
                    }
                    description += ")";
                }
                // When hasSubtitle() is true, the URL is also appended after a space.
                if (item.hasSubtitle()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUrl();
                }
            }
            else {
                description = item.getUrl();
                // This branch yields "" or the URL; both lines assign the same value.
                if (description == null || description.length() <= 0) {
                    description = "";
                }
                else {
                    description = item.getUrl();
                }
            }
        }
        // An empty description still passes through the listening_to format.
        return getString(R.string.listening_to, description);
    }
    
    /**
     * Retrieves the selected item from the Playlist
     * and sends it to {@link com.CyleRia.OumKalthoum.SetRingtoneService}.
     *
     * @param position The current position.
     *
     * @param ringtoneType The type of thing to set -- 
     * {@link android.media.RingtoneManager#TYPE_RINGTONE}, 
     * {@link android.media.RingtoneManager#TYPE_NOTIFICATION}, or
     * {@link android.media.RingtoneManager#TYPE_ALARM}.
     */
    private void startSetRingtone(int position, int ringtoneType) {
        // SetRingtoneService needs mounted external storage; all other checks come after this one.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // A live stream cannot be set as any ringtone type, so this is checked first.
                    if (item.getSource().isLive()) {
                        Toast.makeText(this, 
                                        getString(R.string.unable_to_set_live_stream, 
                                                getRingtoneTypeName(ringtoneType)), 
                                        Toast.LENGTH_LONG)
                                .show();
                    }
                    else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                .show(); 
                    }
                    else {
                        // start a service to handle the request
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", (Parcelable)item);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", 
                                                playlist.getFolder());
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", 
                            ringtoneType);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show(); 
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();     
            }
        } else {
            // no external storage
            Toast.makeText(this, 
                            getString(R.string.unable_to_set_no_external_storage, 
                               getRingtoneTypeName(ringtoneType)), 
                       Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ask the playlist manager service to load the saved playlist.
     *
     * @param maxAgeMillis Maximum age of the saved playlist in milliseconds.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.action.LOAD", null, 
            this, Audio94054_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94054_playlist.json");
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * If there isn't already a ListAdapter, create one, otherwise give it
     * the current playlist.  Then restore the saved list position.
     *
     * @param listView The activity's ListView.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, 
                    R.layout.audio_list_row_audio94054));
            }
            else {
                PlaylistAdapter adapt = (PlaylistAdapter)getListAdapter();
                if (adapt != null) {
                    adapt.setPlaylist(playlist);
                }
            }
            // get the persistent list position and restore it
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // Position comes from getPreferences, the per-activity store written by
                // saveListPosition, not the shared store used for modes.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // only on the first update after a fresh start
            if (initialRefreshPending && playlist != null && audioService != null) {
                // Playback is restarted from track 0 either when isPreparing() is true or when isIdle() is true
                // and the service holds a different playlist.
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isPreparing() || 
                        (audioService.isIdle() && !isCurrentPlaylist)) {
                    // start playing from the beginning
                    playTrackAt(0);
                }
                initialRefreshPending = false;
            }
        }
    }

    /**
     * Fill in the track info fields from an item and its stream metadata.
     *
     * @param item The AudioItem whose info was requested.
     * @param info The stream metadata, or null if none is available.
     */
    void setTrackInfo(AudioItem item, StreamMetadata info) {
        // StreamMetadata.empty() is the shared empty value and is handled like null.
        if (info != null && info != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // With a stream title getSongTitle(), the item title and stream title are joined by a blank
                // line, as in "Name\n\nSong".
                trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
                        : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                        Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                        Integer.valueOf(info.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                        Integer.valueOf(info.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                        Integer.valueOf(info.getBitrate())))
                    .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared; only the title, stream info and description
        // getDescription() are filled.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }
    
    /**
     * Clear the pending track info request and post the result 
     * to the UI thread.
     *
     * @param item The AudioItem whose info we were getting.
     * @param info The StreamMetadata that will be displayed.
     */
    void postTrackInfo(AudioItem item, StreamMetadata info) {
        // Pending state is cleared before posting, so a new request can begin while the result is
        // still in the UI queue.
        metadataTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new TrackInfoRunnable10(this, item, info));
        }
        
    }
    
    /**
     * Update the shuffle button in the player controls to reflect the
     * shuffle mode.
     *
     * @param mode The shuffle mode, {@link PlayOrder#SEQUENTIAL} or
     * {@link PlayOrder#SHUFFLE}
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffleView = 
                (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            switch(mode) {
                case SEQUENTIAL:
                    shuffleView.setImageDrawable(
                                     getResources().getDrawable(
                                             R.drawable.ic_indicator_shuffle_off
                                                 ));
                    break;
                case SHUFFLE:
                    shuffleView.setImageDrawable(
                            getResources().getDrawable(
                                R.drawable.ic_indicator_shuffle_on
                            ));
                    break;
                default:
                    shuffleView.setImageDrawable(
                            getResources().getDrawable(
                                R.drawable.ic_indicator_shuffle_off
                            ));
                    break;
            }
        }        
    }

    /**
     * Save the shuffle mode in the Playlist, 
     * in the service's Playlist, if any, and in 
     * this activity's persistent storage.  The shuffle mode affects 
     * the playback order.
     *
     * @param mode The shuffle mode:  {@link PlayOrder#SEQUENTIAL}, 
     * to play the tracks in sequence, or {@link PlayOrder#SHUFFLE},
     * to play them in random order.
     *
     * @param msg A message to be shown in a Toast.
     */
     private void setShuffleMode(PlayOrder mode, String msg) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // A new shuffle order is generated on every switch to SHUFFLE, even if already
                // shuffled.
                playlist.shuffle();
            }
        }
        Playlist svcList = null;
        if (audioService != null) {
            svcList = audioService.getPlaylist();
        }
        if (svcList != null) {
            svcList.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                boolean generate = true;
                // If the service's list matches this playlist under hasSameOrder(), it reuses the order just
                // generated above instead of generating its own.
                if (playlist != null && svcList.hasSameOrder(playlist)) {
                    generate = false;
                }
                if (generate) {
                    svcList.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // Modes live in the shared store under this name, separate from getPreferences, so other
        // activities using the same name see them.
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putString("PLAYLIST_MODE", mode.name());
                // commit() writes synchronously, so getShuffleMode reads the new value right away.
                prefsEdit.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Update the repeat indicator in the player controls to reflect the
     * repeat mode.
     *
     * @param mode The repeat mode, {@link RepeatMode#OFF},
     * {@link RepeatMode#ONE_TRACK}, or {@link RepeatMode#ALL_TRACKS}.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatView =
                (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            switch(mode) {
                case OFF:
                    repeatView.setImageDrawable(
                                         getResources().getDrawable(
                                                 R.drawable.ic_indicator_repeat_off
                                                     ));
                    break;
                case ONE_TRACK:
                    repeatView.setImageDrawable(
                                         getResources().getDrawable(
                                                 R.drawable.ic_indicator_repeat_one
                                                     ));
                    break;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(
                            getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_all
                            ));
                    break;
                default:
                    repeatView.setImageDrawable(
                            getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_off
                            ));
                    break;
            }
        }
    }
    
    /**
     * Set the repeat mode on a few objects, save it to persistent storage,
     * and optionally report it to the user with a Toast.
     * The repeat mode may affect the playback order.
     *
     * @param mode The repeating mode, RepeatMode.OFF, 
     * RepeatMode.ONE_TRACK, or RepeatMode.ALL_TRACKS.
     *
     * @param msg An optional message to display to the user if it has a
     * non-zero length.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putString("REPEAT_MODE", mode.name());
                prefsEdit.commit();
            }
        }
        if (msg!= null && msg.length() > 0) {
            showToast(msg);
        }
    }
    
    /**
     * Show or hide the pause and play buttons depending on whether the
     * player is playing this playlist.
     *
     * @param playing Is the player playing?
     */
    void updatePlayPauseButtons(boolean playing) {
        // Pause is shown only while playing this activity's playlist; another list playing shows
        // play.
        boolean shouldShowPause = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (shouldShowPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (shouldShowPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Is there a cached file for the given URI?
     * @param uri The item's URI.
     * @return True if the cache service is available and the cached file exists.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Is an HTML error page an old one or a new one?  
     * @param html A possible HTML 404 or other error page.
     * @return True if it is a new error page.
     */
    private boolean isNewHtml(final String html) {
        // A null page is never new; any other page counts as new unless it equals lastBadHtml.
        if (html != null && ! html.equals(lastBadHtml)) {
            return true;
        }
        return false;
    }

    /**
     * Save a possibly new Playlist in the AudioService, and start
     * the service.  If we haven't bound to the service yet, do so.
     *
     * @param position Zero-based position in the playlist.
     */
    void playTrackAt(int position) {
        AudioItem item = null;
        if (playlist != null) {
            // The playlist's selection moves even when no service is bound and nothing plays.
            playlist.setCurrentIndex(position);
        }
        // The item is read from the adapter, not the playlist, and getListAdapter() must be set or
        // this throws NullPointerException.
        item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.reset();
            // c(false) is called before the start intent, as in the context-menu pause and stop
            // paths.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, 
                            Audio94054.this, audioService.getClass());
            intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", position);
            startService(intent);
            // Cleared so updateSeekBar looks the title view up again and shows the new track's
            // title.
            trackTitleView = null;
            // The first play with no bound service binds using the same intent; updateSeekBar then
            // waits for the connection callback.
            if (! serviceBound) {
                // bind to the service
                bindRequested = true;
                bindService(intent, 
                    audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hand a newly loaded playlist to the audio service, keeping the
     * service's current track selected where possible.
     *
     * @param newList The new playlist.
     */
    void updateServicePlaylist(Playlist newList) {
        if (audioService != null && newList != null) {
            Playlist svcList = audioService.getPlaylist();
            if (svcList != null) {
                // When the service already holds this activity's playlist, the track-matching
                // below is skipped and only the repeat mode is copied over.
                if (! svcList.isEqualTo(playlist)) {
                    // When the service's list does not match the new list by isSameAs(), the service
                    // keeps its own playlist and nothing is replaced.
                    if (! svcList.isSameAs(newList)) {
                        return;
                    }
                    int position = svcList.getCurrentIndex();
                    // The service's index is trusted only if the item there matches its current
                    // item; otherwise the current item is looked up in the new list, first as an
                    // object and then by URL.
                    if (position == -1 || ! AudioItem.isSameTrack(svcList.getItem(position), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            position = newList.indexOf(current);
                            if (position == -1) {
                                position = newList.indexOf(current.getUrl());
                            }
                        }
                        else {
                            position = -1;
                        }
                    }
                    // Position can be -1 here; the isValidIndex() range check keeps an invalid index from
                    // being selected.
                    if (newList.isValidIndex(position)) {
                        newList.setCurrentIndex(position);
                    }
                }
                // The repeat mode is taken from the service so replacing the list does not reset
                // it.
                newList.setState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newList);
            audioService.reset();
        }
    }
    
    /**
     * Show a popup toast, but reuse any existing one, and set the text and
     * show it.
     *
     * @param toastText The desired message.  Nothing is shown if it is
     * null or empty.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }
    
    /**
     * Get a short string that says which sort of sound you are setting.
     *
     * @param type The RingtoneManager type.
     * @return The name of the ringtone, notification sound or alarm sound.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE :
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION :
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM :
                return getString(R.string.alarm_sound);
            default :
                // Only the three RingtoneManager types are accepted; any other type throws.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }
    
    /**
     * Set the Track Time total view to the given time.
     * @param timeTotal A time such as "1:23".
     */
    private void setTimeTotal(final String timeTotal) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(timeTotal);
        }
    }
    
    /**
     * Set the Track Time current view to the given time.
     * @param timeCurrent A time such as "1:23".
     */
    final void setTimeCurrent(final String timeCurrent) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeCurrent);
        }
    }
    
    /**
     * Ask the playlist manager service to expand the playlist from the
     * Audio94054 track files/titles/descriptions/track types resources
     * and save it afterwards.
     *
     * @see PlaylistExpander
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.action.EXPAND", null, 
            getApplicationContext(), Audio94054_PlaylistManager.class);
        Playlist expandedList = new PlaylistExpander(this)
                .withKey("Audio94054/playlist_527128_499528_94054")
                .withSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .withClassName(getClass().getName())
                .build();
        if (expandedList != null) {
            // As in savePlaylist, the list is handed over through the static setter before the
            // start intent.
            Audio94054_PlaylistManager.setCurrentPlaylist(expandedList);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 
                               R.array.Audio94054_track_files);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 
                               R.array.Audio94054_track_titles);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                               R.array.Audio94054_track_descriptions);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
                               R.array.Audio94054_track_types);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94054_playlist.json");
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Progress stays up until the playlist manager broadcasts a result.
            showRefreshProgress();
        }
        else {
            Toast.makeText(Audio94054.this, R.string.unable_to_expand_playlist, 
                    Toast.LENGTH_LONG).show();
            // When expansion fails the old playlist stays in the list.
            updateListAdapter(getListView());
        }
    }

    /**
     * Display a new string as track title, and remember it in
     * {@link #statusText}.
     *
     * @param newText Text to be displayed as track title.
     */
    final void setTrackTitle(final String newText) {
        statusText = newText;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(newText);
        }
    }

    /**
     * Get the repeat mode, from persistent storage, the current playlist, the
     * service, or the default repeat mode in that order.
     * @return The repeat mode, RepeatMode.OFF,
     * RepeatMode.ONE_TRACK, or RepeatMode.ALL_TRACKS.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = RepeatMode.OFF;
        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored name matches no constant.
            mode = RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", 
                        RepeatMode.OFF.name()));
        }
        else if (playlist != null) {
            mode = playlist.getRepeatMode();
        }
        else if (audioService != null) {
            mode = audioService.getRepeatMode();
        }
        else {
            mode = RepeatMode.OFF;
        }
        return mode;
    }
    
    /**
     * Get the shuffle mode, from persistent storage, the current playlist,
     * the service, or the default playlist order, in that order.
     * @return The mode, PlayOrder.SEQUENTIAL or PlayOrder.SHUFFLE.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder mode = PlayOrder.SEQUENTIAL;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored name matches no constant.
            mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        }
        else if (playlist != null) {
            mode = playlist.getPlayOrder();
        }
        else if (audioService != null) {
            mode = audioService.getPlayOrder();
        }
        else {
            mode = PlayOrder.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Save the first visible list position to the activity's preferences,
     * and save the player state and current track, if any.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View listItem = getListView().getChildAt(0);
        int listTop = 0;
        if (listItem == null) {
            listTop = 0;
        }
        else {
            listTop = listItem.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putInt("listIndex", listIndex);
                prefsEdit.putInt("listTop", listTop);
                if (playlist != null) {
                    prefsEdit.putString("playerState", 
                        playlist.getState().name());
                    prefsEdit.putInt("currentTrack",
                                        playlist.getCurrentIndex());
                }
                prefsEdit.commit();
            }
        }
    }

    /**
     * Is the audio service playing a stream from this playlist?
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * Does the device have phone service?
     *
     * @return True if the device has phone service, false if it doesn't.
     */
    private boolean hasPhoneService() {
       TelephonyManager teleManager = 
           (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
       // A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE counts as
       // none.
       return (teleManager == null || 
               teleManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Build an intent for the Share action.
     */
    private Intent buildShareIntent() {
        String description = "";
        // While the service hasTrack() is true its status text is used, except the "no track" text;
        // otherwise the playlist's selected item is described.
        if (audioService != null && audioService.hasTrack()) {
            String statusText = audioService.getNowPlayingText();
            if (statusText != null && statusText.length() > 0 && 
                                        ! statusText.equals(getString(R.string.no_track))) {
                description = getString(R.string.listening_to, statusText);
            }
            AudioItem currentTrack = audioService.getCurrentItem();
            if (currentTrack != null && currentTrack.hasSubtitle()) {
                if (description.length() > 0) {
                    description += " ";
                }
                description += currentTrack.getUrl();    
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            description = describeItem(playlist.getCurrentItem());
        }
        // With nothing playing or selected, the share text falls back to ShareHelper.a.
        if (description.length() == 0) {
            description = getString(R.string.listening_to, 
                ActionBarHelper.themeNameFor(Audio94054.this, themeIndex));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, description);
        return intent;
    }   
    
    /**
     * Show the progress item in the refresh action.
     */
    private void showRefreshProgress() {
        // Before the options menu exists there is no refresh item, so progress is deferred via
        // progressPending, which onCreateOptionsMenu reads.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Stop the elapsed time ticker and show the current time.
     */
    void stopTimeTicker() {
        // The ticker is stopped only when the time view has been looked up, because that view is
        // made visible.
        if (progressTimer != null && timeCurrentView != null) {
            progressTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reset the seek bar and the current time to zero.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }
    
    /**
     * Remove the progress item and resume the refresh action.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Update the track title and time in the player controls.
     */
    final void updateSeekBar() {
        // The seek bar is looked up again on every call, because onStop clears it.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is set from the service only if no view is cached; playTrackAt and
                    // onStop clear the cache to force this.
                    if (trackTitleView == null) { 
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    // A getCurrentPosition() of -1 means no position; the bar and time reset to zero.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    }
                    else {
                        setTimeTotal("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // While isPlaying() is true, progressUpdater is posted every 1000 ms.
                        seekBar.removeCallbacks(progressUpdater);
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener13(this));
                // Play/pause visibility follows isPlaying() only when this playlist is playing;
                // updatePlayPauseButtons hides pause otherwise.
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Start the PlaylistManager to save the playlist.  Note that this method 
     * calls Audio94054_PlaylistManager.setCurrentPlaylist(playlist).
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.action.SAVE", null, 
            this, Audio94054_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94054_playlist.json");
        // The PlaylistManager reads the list from this static setter, not from the intent, so this
        // must run before startService.
        Audio94054_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Start the elapsed time ticker.
     */
    void startTimeTicker() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    /**
     * Show the stored shuffle and repeat modes in the player controls.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, 
        Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Start the service, specifying the type of action you want it to perform.
     * @param v The clicked view.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // make the current list the service's list
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent intent = new Intent(audioService.getPlayAction(), null, 
                            Audio94054.this, audioService.getClass());
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", 
                              ((playlist != null) ? playlist.getCurrentIndex() : 0));
                    // Player type 0 goes with this intent, as in the bind intent in onStart.
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                                            Audio94054.this, audioService.getClass()));
                }
            }
            else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            Audio94054.this, audioService.getClass()));
                }
            }
            else if (viewId == R.id.prev) {
                // Prev and next go to the service only when it plays this playlist; otherwise only
                // the list's selection moves.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            Audio94054.this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapt = (BaseAdapter) getListAdapter();
                    if (adapt != null) {
                        adapt.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            }
            else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            Audio94054.this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.advance(TrackChangeReason.MANUAL);
                    BaseAdapter adapt = (BaseAdapter) getListAdapter();
                    if (adapt != null) {
                        adapt.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            }
            else if (viewId == R.id.indicator_shuffle_box) {
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, 
                            getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, 
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Each click steps the repeat mode OFF, ONE_TRACK, ALL_TRACKS, then OFF.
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
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        // An item id of -1 is passed to the superclass unhandled; every other id is treated as a
        // list position.
        if (itemId != -1) {
            // Menu item ids carry the adapter position, so listOffset is added back to get the
            // playlist position; onCreateContextMenu adds items with info.position for this
            // reason.
            int position = listOffset + itemId;
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1 : // set ringtone
                    if (ringtoneMenuEnabled) {
                        startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2 : // set notification sound
                    if (notificationMenuEnabled) {
                        startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3 : // set alarm sound
                    if (alarmMenuEnabled) {
                        startSetRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Share text is built here instead of calling buildShareIntent, so it describes
                // the selected row rather than the current track.
                case 4 : { // share
                        Intent intent = null;
                        if (shareMenuEnabled) {
                            if (playlist != null) {
                                AudioItem selectedItem = playlist.getItem(position);
                                if (selectedItem != null) {
                                    String description = describeItem(selectedItem);
                                    if (description.length() == 0) {
                                        description = getString(R.string.listening_to, 
                                            ActionBarHelper.themeNameFor(Audio94054.this, themeIndex));
                                    }
                                    intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, description);
                                }
                                else {
                                    Toast.makeText(this, 
                                                    R.string.error_could_not_get_selected_item, 
                                                    Toast.LENGTH_LONG)
                                            .show(); 
                                }
                            }
                            else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                        .show();    
                            }
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    }
                    break;
                case 6 : // track info
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            // The live-stream check result is discarded here; the track-info path
                            // decides between stream and file in onPrepareDialog for dialog 3.
                            selectedItem.getSource().isLive();
                            pendingItem = selectedItem;
                            // Dialog 3 is the progress dialog; onPrepareDialog starts the metadata
                            // task for pendingItem when it is shown.
                            showDialog(3);
                        }
                    }
                    break;
                case 11 : // download and play
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            // Download is offered only for items where isDownloadable() and that are not
                            // live streams.
                            if (selectedItem.isDownloadable() && ! selectedItem.getSource().isLive()) {
                                // With a bound cache service the request goes to it; otherwise an
                                // intent to the service carries the URI.
                                if (cacheService != null) {
                                    cacheService.download(
                                        selectedItem.getUrl(),
                                        false, true);
                                }
                                else {
                                    Intent intent = new Intent(
                                        "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, 
                                        getApplicationContext(), 
                                        AudioCacheService.class);
                                    intent.putExtra(
                                        "com.CyleRia.OumKalthoum.extra.FROM_URI", 
                                        selectedItem.getUrl());
                                    intent.putExtra(
                                        "com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12 : // download only
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            if (selectedItem.isDownloadable() && ! selectedItem.getSource().isLive()) {
                                if (cacheService != null) {
                                    cacheService.download(
                                            selectedItem.getUrl(),
                                            false, false);
                                }
                                else {
                                    Intent intent = new Intent(
                                        "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, 
                                        getApplicationContext(), 
                                        AudioCacheService.class);
                                    intent.putExtra(
                                        "com.CyleRia.OumKalthoum.extra.FROM_URI", 
                                        selectedItem.getUrl());
                                    intent.putExtra(
                                        "com.CyleRia.OumKalthoum.extra.AUTOPLAY", 
                                        false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 13 :
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.getUrl());
                        }
                    }
                    break;
                case 14 : // play
                    playTrackAt(position);
                    break;
                case 15 : // play
                    playTrackAt(position);
                    break;
                case 16 : // pause
                    if (audioService != null && playlist != null) {
                        // Pause, stop and the action below need the service on this playlist and
                        // d(position) true; nothing happens otherwise.
                        boolean playing = playlist.isSameAs(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position);
                        if (playing) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, 
                                Audio94054.this, audioService.getClass()));
                        }
                    }
                    break;
                case 17 : // stop
                    if (audioService != null && playlist != null) {
                        boolean playing = playlist.isSameAs(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position);
                        if (playing) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null,
                                Audio94054.this, audioService.getClass()));
                        }
                    }
                    break;
                case 18 :
                    if (audioService != null && playlist != null) {
                        boolean updated;
                        boolean playing = playlist.isSameAs(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position);
                        if (playing) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            // When playing, the service position resets to 0 along with the cache
                            // entry's stored position.
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUrlAt(position), 0);
                            }
                            updated = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setPosition(playlist.getUrlAt(position), 0);
                            updated = true;
                        }
                        else {
                            updated = false;
                        }
                        if (updated) {
                            BaseAdapter adapt = (BaseAdapter) getListAdapter();
                            if (adapt != null) {
                                adapt.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19 : // delete cached file
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(selectedItem.getUrl());
                            }
                            else {
                                Intent intent = new Intent(
                                    "com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, 
                                        getApplicationContext(), 
                                        AudioCacheService.class);
                                intent.putExtra(
                                    "com.CyleRia.OumKalthoum.extra.FROM_URI", 
                                    selectedItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default :
                    // Unknown groups return the superclass result directly and skip the handled =
                    // true below.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    
    /**
     * Initialize the player, the ListView, the ListAdapter, and the
     * ContextMenu.
     * @param savedState A Bundle with saved instance state, if available.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1 keeps the ids of the inflated layout, so findViewById still
            // finds the player controls by their own ids.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitleText = (TextView)inflated.findViewById(
                    R.id.track_title);
                if (trackTitleText != null) {
                    // ColorParser may reject the string with IllegalArgumentException; the
                    // layout's colour is then kept.
                    try {
                        int trackTitleBrightColor = 
                            Color.parseColor("#bebebe");
                        trackTitleText.setTextColor(trackTitleBrightColor);
                    } 
                    catch (IllegalArgumentException e) {
                        // keep the color defined in the layout
                    }
                }
            }
        }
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
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.themeIndexFor(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureActionBar(actionBar, false, styleHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeIndex);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(
                R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), 
                    R.drawable.audio94054_background_image);
        }
        boolean retry = false;
        if (savedState != null) {
            showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedState.getString("LastBad7Html");
            pendingItem = (AudioItem)savedState.getParcelable("GettingTrackInfo");
            // A pending track-info request or an open track-info dialog survives recreation;
            // either one counts as a retry.
            retry = (pendingItem != null || showingTrackInfo);
            trackInfoTitle = savedState.getString("TrackInfoTitle");
            trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            trackInfoArtist = savedState.getString("TrackInfoArtist");
            trackInfoYear = savedState.getString("TrackInfoYear");
            trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedState.getString("TrackInfoDescription");
            trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            statusText = savedState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh start (no saved state) may auto-start playback on the first list update; a
        // recreated activity must not restart playback.
        initialRefreshPending = (savedState == null);
        // While the playlist manager is already loading or expanding, a second request is not
        // sent; the receiver delivers that result instead.
        if (! Audio94054_PlaylistManager.isLoadingOrExpanding(this)) {
            // should this activity display an expandable playlist?
            playlistExpandable = Playlist.isExpandable(this, 
                       R.array.Audio94054_track_types,
                       R.array.Audio94054_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // saved playlist may be up to a day old; load at once when track info is pending
                loadPlaylist(showingTrackInfo || retry ? 
                        0 : 
                            86400000L);
            }
            else { // track list built from the array resources
                playlist = new PlaylistExpander(this)
                    .withKey("Audio94054/playlist_527128_499528_94054")
                    .fromResources(this, 
                        R.array.Audio94054_track_files,
                        R.array.Audio94054_track_titles,
                        R.array.Audio94054_track_descriptions,
                        R.array.Audio94054_track_types)
                    .withSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .withClassName(getClass().getName())
                    .build();
                updateListAdapter(listView);
            }
        }
        else { // already loading
            // With saved state, playlistExpandable and needRefreshAction were already restored
            // from the bundle, so they are recomputed only on a fresh start.
            if (savedState == null) {
                playlistExpandable = Playlist.isExpandable(this, 
                       R.array.Audio94054_track_types,
                       R.array.Audio94054_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio94054_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onActivityCreated(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper.applyTheme(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, 
        ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = 
            (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The header and item checks use the playlist position, but menu items store the raw
        // adapter position, which onContextItemSelected offsets again.
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, 
                               R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0, 
                                   R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0, 
                               R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0, 
                                   R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, 
                                   R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0 : // about
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case 3 : // getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new PlayerCancelListener2(this));
                break;
            case 2 : // track info
                trackInfoView = LayoutInflater.from(this)
                               .inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                        new TrackInfoOkListener2(this))
                    .setOnCancelListener(
                        new TrackInfoCancelListener2(this))
                    .create();
                break;

            default :
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) 
                    item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent intent = buildShareIntent();
                    shareProvider.setShareIntent(intent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            // refreshItem is kept only when the refresh action is wanted; otherwise the item is
            // removed and cleared.
            refreshItem = menu.findItem(R.id.refresh);
            // Shows progress requested before the menu existed.
            if (progressPending) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
        // audioService is cleared without unbinding; onStop has already unbound it.
        AudioService midService = audioService;
        if (metadataTask != null) {
            // A still-running metadata task is cancelled so its callback does not reach a
            // destroyed activity.
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    /**
     * Play the track at the clicked position.
     *
     * @param listView The ListView for the track list.
     *
     * @param view The View for an item in the track list.
     *
     * @param position The position of the view in the ListView.
     *
     * @param id The list item's id.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, 
            int position, long id) {
        // A negative sum means the click was above the first playlist entry, for example on a
        // header, and is ignored.
        int serviceListPosition = listOffset + position;
        if (serviceListPosition >= 0) {
            playTrackAt(serviceListPosition);
        }
        super.onListItemClick(listView, view, position, id);
    }
    
    /**
     * Handle menu item clicks.
     * @param item The item selected by a click.
     * @return true if the click was handled, else false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop :
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                                            Audio94054.this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh :
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share :
                Intent intent = buildShareIntent();
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_on :
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off :
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off :
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single :
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all :
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track :
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                handled = true;
                break;
        }
        if (! handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    /**
     * Save the current list position to persistent storage.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        // List position and player state are saved on every pause, so a later fresh start can
        // restore the scroll.
        saveListPosition();
        configRetained = false;
    }

    /**
     * Update an existing Dialog, if necessary.
     * @param id The Dialog id.
     * @param dialog An existing Dialog object.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Fields are filled only while track info is shown and the view exists; an empty field
            // hides its heading, divider and text together.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    }
                    else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistDividerView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistDividerView != null) {
                        artistDividerView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistDividerView != null) {
                        artistDividerView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumDividerView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumDividerView != null) {
                        albumDividerView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumDividerView != null) {
                        albumDividerView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }
                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearDividerView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearDividerView != null) {
                        yearDividerView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearDividerView != null) {
                        yearDividerView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastDividerView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastDividerView != null) {
                        shoutcastDividerView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastDividerView != null) {
                        shoutcastDividerView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                View descHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descDividerView = trackInfoView.findViewById(R.id.description_line);
                TextView descTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descHeadingView != null) {
                        descHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descDividerView != null) {
                        descDividerView.setVisibility(View.VISIBLE);
                    }
                    if (descTextView != null) {
                        descTextView.setText(trackInfoDescription);
                        descTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll applies after layout, when the view has its
                            // height.
                            scrollView.post(new ScrollRunnable7(this, scrollView));
                        }
                    }
                }
                else {
                    if (descHeadingView != null) {
                        descHeadingView.setVisibility(View.GONE);
                    }
                    if (descDividerView != null) {
                        descDividerView.setVisibility(View.GONE);
                    }
                    if (descTextView != null) {
                        descTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // start the metadata task
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getSource().isLive()) {
                    String html = item.getUrl();
                    // Only a page other than the last bad one is fetched; a repeat gets the empty
                    // StreamMetadata.empty() at once, so the same bad page is not fetched twice.
                    if (isNewHtml(html)) {
                        pendingItem = item;
                        HtmlLoadCallback callback = new HtmlLoadCallback(this, item);
                        MetadataFetchTask htmlLoader = new MetadataFetchTask(callback);
                        // cancelled in onDestroy()
                        metadataTask = htmlLoader;
                        htmlLoader.execute(html);
                    }
                    else {
                        StreamMetadata info = StreamMetadata.empty();
                        postTrackInfo(item, info);
                    }
                }
                else {
                    pendingItem = item;
                    TrackInfoCallback12 callback = new TrackInfoCallback12(this, item);
                    if (item.isAsset()) {
                        // get file metadata
                        AssetInfoTask assetLoader = new AssetInfoTask(callback);
                        metadataTask = assetLoader;
                        String fileName = null;
                        try {
                            fileName = item.getUrl();
                            // With no playlist yet the name is used as it is; a non-empty folder
                            // getFolder() is prefixed, so "a.mp3" in "music" opens "music/a.mp3".
                            String folder = playlist != null ? playlist
                                .getFolder() : null;
                            if (folder != null && ! "".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(fileName);
                            assetLoader.execute(fd);
                        } 
                        catch (IOException e) {
                            // report the error on the UI thread
                            e.printStackTrace();
                            // openFd failed, so the task never ran; pending state is cleared here
                            // because no callback will.
                            metadataTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable19(this, item));
                            }
                        }
                    }
                    else { // get streaming metadata
                        StreamInfoTask streamLoader = new StreamInfoTask(callback);
                        metadataTask = streamLoader;
                        streamLoader.execute(item.getUrl());       
                    }
                }
            }
            else {
                // No pending item, so NoItemRunnable4 is posted to the UI thread.
                if (handler != null) {
                    handler.post(new NoItemRunnable4(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // update the shuffle item
        MenuItem playlistModeItem = menu.findItem(R.id.shuffle_mode);
        if (playlistModeItem != null) {
            SubMenu playlistModeMenu = playlistModeItem.getSubMenu();
            if (playlistModeMenu != null) {
                MenuItem selectedPlaylistMode = 
                    playlistModeMenu.findItem((getShuffleMode() == PlayOrder.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (selectedPlaylistMode != null) {
                    selectedPlaylistMode.setChecked(true);
                }
            }
        }
        // update the repeat item
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
            if (repeatModeMenu != null) {
                int selectedId = 0;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF :
                        selectedId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK :
                        selectedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS :
                        selectedId = R.id.repeat_mode_all;
                        break;
                    default :
                        selectedId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem selectedRepeatMode = repeatModeMenu.findItem(selectedId);
                if (selectedRepeatMode != null) {
                    selectedRepeatMode.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Re-expand or reload an expandable playlist, depending on the
     * playlist manager's status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            // On return the playlist is re-expanded or reloaded, based on the manager's saved
            // status.
            PlaylistStatus status = Audio94054_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // (re-)expand the playlist and update the list display
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }
    
    /**
     * Restore the saved list state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        listState = savedState.getParcelable("listState");
    }

    /**
     * Restore the list position state.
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
        // Reset to false in onPause.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Save the list state, the pending track info request and the
     * track info fields.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);    
        // Also kept in listState so onResume can restore it directly.
        listState = getListView().onSaveInstanceState();
        savedState.putParcelable("listState", listState);
        if (pendingItem != null) {
            savedState.putParcelable("GettingTrackInfo", pendingItem);
        }
        String html = lastBadHtml;
        savedState.putString("LastBad7Html", html);
        savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // Scroll offset is read only when the dialog view exists; otherwise the stored
        // trackInfoScrollY is kept.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedState.putString("TrackInfoTitle", trackInfoTitle);
        savedState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedState.putString("TrackInfoArtist", trackInfoArtist);
        savedState.putString("TrackInfoYear", trackInfoYear);
        savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedState.putString("TrackInfoDescription", trackInfoDescription);
        savedState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedState.putString("StatusText", statusText);
    }
    
    /**
     * Bind to the audio service and start listening to its broadcasts
     * and those of the ringtone service and the playlist manager.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested stops a second bind while the first is still connecting.
        if (! serviceBound && ! bindRequested) {
            // bind to the service (and start it if not running)
            bindRequested = true;
            Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, 
                Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only if null; onStop unregisters and nulls it, so start and
        // stop stay paired.
        if (audioServiceReceiver == null) {
            // set up the Broadcast receiver
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio94054$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio94054$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = 
                new IntentFilter("com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94054.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio94054$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateSeekBar();
    }
    
    /**
     * Stop listening to the broadcasts, unbind from the service and
     * save an expandable playlist.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && 
                ! Audio94054_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // bindRequested is reset only with serviceBound; an unanswered request stays set.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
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
        // Cached views are cleared so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        // The refresh spinner is removed and progressPending cleared on stop.
        hideRefreshProgress();
        ActivityTracker.onActivityStopped(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService midService = audioService;
    }
}
