/*
 * Drives one audio playlist screen. It builds or loads a track list, shows it in a list view, and
 * sends play, pause, stop, skip, shuffle and repeat commands to a bound audio service as
 * start-service intents. The playlist comes straight from resource arrays, or, when those arrays
 * call for expansion, from a playlist manager service that loads, expands and saves it. That
 * service reports back through broadcast receivers registered in onStart and unregistered in
 * onStop. A seek bar, time labels, play/pause buttons and mode icons mirror the service state, and
 * shuffle and repeat modes persist in shared preferences. Long-pressing a row offers track info,
 * sharing, or using the track as a ringtone, notification or alarm sound; track info is fetched in
 * a background task and shown in a managed dialog whose contents survive recreation through the
 * saved-instance bundle.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * Implements View.OnClickListener so that one onClick method serves the play, pause, previous and
 * next buttons and the two mode indicator boxes; onCreate registers this activity as their
 * listener and onClick tells them apart by view id.
 */
public class Audio94049 extends SherlockListActivity implements View.OnClickListener {
    
    //--------------------------------------------------------------------------
    //
    // Statics
    //
    //--------------------------------------------------------------------------
    
    private static boolean sLoggingEnabled = true;
    
    /**
     * Shared by every instance of this activity. onCreate asks it, with the key "list", whether
     * the action bar should show the home-as-up affordance.
     */
    private static HomeAsUpHelper sViewHelper = new HomeAsUpHelper();
    
    
    //--------------------------------------------------------------------------
    //
    // Other variables
    //
    //--------------------------------------------------------------------------
    
    String infoAlbum;
    String infoArtist;
    private boolean notificationEnabled = true;
    SeekBar seekBar;
    /**
     * The playlist for this activity.
     */
    Playlist playlist;
    AsyncTask listTask;
    /**
     * Receiver for playlist manager broadcasts. It is non-null exactly while registered: onStart
     * creates and registers it only when null, and onStop unregisters it and sets it back to null
     * so the next onStart registers a fresh one.
     */
    private Audio94049$PlaylistManagerReceiver playlistReceiver;
    /**
     * The value -1 means the theme index has not been resolved yet. onCreate resolves it once
     * through ActionBarHelper, and buildShareIntent and onStart then reuse the stored index.
     */
    int themeId = -1;
    /**
     * Starts at STREAM, but onStart overwrites it from the podcast preferences each time the
     * activity becomes visible.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * The last stream URL whose metadata was handled. It is volatile so that a write made on one
     * thread is seen by others, it is compared by isNewHtml, and it round-trips through the
     * saved-instance bundle.
     */
    volatile String lastHtml;
    private boolean showShareAction = true;
    /**
     * Background refresh task. onStop cancels it with interruption and drops the reference so it
     * does not outlive the visible activity.
     */
    private PrimaryCacheRefreshTask expandTask;
    /**
     * True only when onCreate ran with no saved state. refreshListAdapter uses it to decide once
     * whether to start playback automatically, then clears it.
     */
    boolean firstLoad;
    /**
     * List view state captured in onSaveInstanceState and read back in onRestoreInstanceState.
     * onResume applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * Set when the refresh spinner was requested before the options menu existed.
     * onCreateOptionsMenu replays the request once the refresh item is available, and the flag is
     * saved across recreation.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item. onCreateOptionsMenu removes the item when
     * this is false, so non-expandable playlists show no refresh action.
     */
    private boolean needRefresh;
    /**
     * Added to every list row position to get a playlist index, both for list clicks and for
     * context-menu items. With the default value 0, the row position and the playlist index are
     * the same.
     */
    private int listOffset;
    
    /**
     * True when the resource arrays describe a playlist that must be expanded by the playlist
     * manager. It decides the loading path in onCreate, the reload in onRestart and the save in
     * onStop.
     */
    private boolean playlistExpandable;
    
    
    /**
     * Flags that gate the share, ringtone, notification and alarm context-menu entries, both when
     * the menu is built and when an item is chosen.
     */
    private boolean shareEnabled = true;
    
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause, so it is true only between a
     * configuration-change retain and the next pause.
     */
    private boolean configRetained;
    /**
     * Cached views. Each setter looks its view up lazily when the field is null, so a field set to
     * null forces a fresh findViewById on the next update.
     */
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    
    /**
     * The refresh action item, kept so that the spinner can be attached or removed later. It is
     * null when the menu has no refresh item or has not been created yet.
     */
    private MenuItem refreshItem;
    
    //--------------------------------------------------------------------------
    //
    // Private variables
    //
    //--------------------------------------------------------------------------
    
    /**
     * Return value for the {@link #onContextItemSelected(android.view.MenuItem) Context Menu} listener.
     */
    private static final boolean HANDLED_HERE = true;
    
    /**
     * Ringtone type for setting ringtone.
     */
    private static final int TYPE_RINGTONE = 1;
    
    /**
     * Ringtone type for setting notification sound.
     */
    private static final int TYPE_NOTIFICATION = 2;
    
    /**
     * Ringtone type for setting alarm sound.
     */
    private static final int TYPE_ALARM = 4;
    
    /**
     * Context menu item id that is not handled here.
     */
    private static final int BASE_ID = -1;
    
    /**
     * Dialog ids.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_LOADING_INFO = 3;
    
    /**
     * The audio service that this class will be communicating with.
     */
    AudioService audioService;
    /**
     * Receiver for the audio service's state, text, position, track and error broadcasts. It
     * follows the same register-when-null and null-after-unregister rule as the playlist receiver.
     */
    private Audio94049$AudioServiceReceiver audioReceiver;
    /**
     * Cache service handle. When it is non-null, downloads, cancels, deletes and resume positions
     * are sent to it directly; when it is null, context-menu actions fall back to start-service
     * intents, and isCached reports false.
     */
    boolean cacheConnected;
    AudioCacheService cacheService;
    /**
     * Receiver for the set-ringtone service's success and error broadcasts. It is registered in
     * onStart and unregistered in onStop.
     */
    private Audio94049$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Last text passed to setTrackTitle. It is saved in the bundle and reapplied in onCreate so
     * the title survives recreation.
     */
    String statusText;
    /**
     * A single Toast created on first use by showToast. Each new message replaces the text of the
     * one already showing instead of queueing another toast.
     */
    private Toast toast = null;
    /**
     * serviceConnected marks a live binding. bindingRequested stops onStart from binding a second
     * time while a bind is still pending. onStop clears both so the next onStart binds again.
     */
    boolean serviceConnected = false;
    private boolean bindingRequested = false;
    /**
     * Context-menu entries are offered only while their flag is true; the ringtone entry also
     * needs a telephony-capable device.
     */
    private boolean ringtoneEnabled = true;
    
    private boolean alarmEnabled = true;
    boolean loadingFlag = false;
    
    /**
     * Created when the activity object is constructed, so it is tied to the main thread's looper.
     * Runnables posted here from background results therefore run on the UI thread.
     */
    private final Handler handler = new Handler();
    
    /**
     * Display rotation recorded at the end of onCreate. The value -1 means the default display was
     * not available.
     */
    private int displayRotation = -1;
    
    /**
     * Connection objects are created once per activity instance. The same audio connection is
     * passed to bindService in onStart and playTrackAt and to unbindService in onStop, which needs
     * the identical object.
     */
    private ServiceConnection audioConnection = new PrimaryServiceConnection(this);
    private ServiceConnection cacheConnection = new PrimaryCacheConnection(this);
    
    /**
     * Ticker that drives the current-time blinking, with one blink runnable; startTimeBlink and
     * stopTimeBlink start and stop it.
     */
    ProgressTicker2 loadingOverlay = new ProgressTicker2(new PrimaryBlinkRunnable(this));
    
    /**
     * Progress runnable that updateSeekBar schedules on the seek bar one second ahead while the
     * service is playing.
     */
    Runnable progressUpdater = new PrimaryProgressRunnable(this);
    
    //--------------------------------------------------------------------------
    //
    // Helper methods
    //
    //--------------------------------------------------------------------------
    
    static String formatTime(int time) {
        // Delegates to TimeFormatter; updateSeekBar uses the same formatter for the current-time
        // and total-time labels.
        return TimeFormatter.format(time);
    }
    
    /**
     * Set the "now listening to" text.
     * @param currentItem the current track.
     * @return The "now listening to" text.
     */
    private String buildNowPlayingText(AudioItem currentItem) {
        // Builds the text from the title, then a parenthesised list of whichever of artist, album
        // and year are non-empty, then the URL for items with a subtitle. Example: title "Song",
        // artist "A", no album, year "1970" gives "Song (A, 1970)". When the title is empty, only
        // the URL is used. A null item leaves the builder empty, and the empty string is still
        // passed to the listening_to format.
        String title;
        StringBuilder titleText = new StringBuilder();
        
        if (currentItem != null) {
            // Show the track title; or if it has none, the url of the stream
            title = currentItem.getTitle();
            
            if (title != null && title.length() > 0) {
                boolean showArtist = false;
                boolean showAlbum = false;
                boolean showYear = false;
                
                String artist = currentItem.getArtist();
                String album = currentItem.getAlbum();
                String year = currentItem.getYear();
                
                // Add the track title
                titleText.append(title);
                
                // Does the track have artist, album, or year information?
                if (artist != null && artist.length() > 0) {
                    showArtist = true;
                }
                if (album != null && album.length() > 0) {
                    showAlbum = true;
                }
                if (year != null && year.length() > 0) {
                    showYear = true;
                }
                // The parentheses appear only when at least one field is present. The comma rules
                // put a separator only between fields that are actually printed. Example: album
                // "B" and year "1970" with no artist gives " (B, 1970)"; year alone gives "
                // (1970)".
                if (showArtist || showAlbum || showYear) {
                    titleText.append(" (");
                    if (showArtist) {
                        titleText.append(artist);
                        if (showAlbum) {
                            titleText.append(", ");
                            titleText.append(album);
                        }
                        if (showYear) {
                            titleText.append(", ");
                            titleText.append(year);
                        }
                    }
                    else if (showAlbum) {
                        titleText.append(album);
                        if (showYear) {
                            titleText.append(", ");
                            titleText.append(year);
                        }
                    }
                    else {
                        if (showYear) {
                            titleText.append(year);
                        }
                    }
                    titleText.append(")");
                }
                
                // The URL is appended after a space, after the parenthesised part. Example: "Song
                // (A)" with a subtitle becomes "Song (A) " followed by the URL.
                if (currentItem.hasSubtitle()) {
                    if (titleText.length() > 0) {
                        titleText.append(" ");
                    }
                    titleText.append(currentItem.getUrl());
                }
            }
            else {
                // Without a title the URL stands in for the whole text. If both are empty, the
                // builder stays empty.
                title = currentItem.getUrl();
                if (title != null && title.length() > 0) {
                    titleText.append(currentItem.getUrl());
                }
            }
        }
        
        // The assembled text is substituted into the listening_to string resource, so the returned
        // value also carries that resource's own wording.
        return getString(R.string.listening_to, titleText.toString());
    }
    
    /**
     * Set the specified item as a sound.
     * @param index The index in the list to set as sound.
     * @param type  The sound type.
     */
    private void setItemAsSound(int index, int type) {
        // Checks run in order: external storage mounted, playlist present, index valid, item
        // found, item not a live stream, and for ringtones a telephony-capable device. Each failed
        // check shows its own long toast instead of starting the service. Only a request that
        // passes every check reaches the set-ringtone service, which reports back through the
        // receiver registered in onStart.
        String state;
        Intent intent;
        AudioItem currentItem = null;
        
        state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    currentItem = playlist.getItem(index);
                }
                if (currentItem != null) {
                    // Live streams have no fixed file to copy, so they are refused with a toast
                    // naming the sound type.
                    if (currentItem.getSource().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Notification and alarm sounds are allowed on any device. A ringtone is
                        // allowed only where hasCellularPhone reports a phone radio. Example: type
                        // 1 on a device with PHONE_TYPE_NONE goes to the Wi-Fi-only toast.
                        if (hasCellularPhone() || type != TYPE_RINGTONE) {
                            // The service gets the whole item, the playlist folder, used to locate
                            // the file, and the numeric sound type 1, 2 or 4.
                            intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", currentItem);
                            intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to load the saved playlist file. maxAgeMillis is passed to the
     * manager as the maximum age; onCreate passes one day normally and 0 while track info is
     * showing or being fetched, and onRestart passes one day. The result arrives later as a
     * playlist broadcast.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent intent;
        
        // Start the playlist loader
        intent = new Intent("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.action.LOAD", null, this, Audio94049_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94049_playlist.json");
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    /**
     * Refresh the list adapter
     * @param listView The list view for this activity
     */
    void refreshListAdapter(ListView listView) {
        // Keeps a single PlaylistAdapter: on the first call it creates one, and on later calls it
        // swaps the playlist into the existing adapter so the list view keeps its adapter
        // instance. A null listView makes the whole method do nothing.
        SharedPreferences prefs;
        PlaylistAdapter listAdapter;
        int listIndex;
        int listTop;
        Playlist audioPlaylist;
        
        if (listView != null) {
            if (getListAdapter() == null) {
                // Use my custom adapter
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94049));
            }
            else {
                // It already has an adapter
                listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            
            // Restore the previous list position
            prefs = getPreferences(MODE_PRIVATE);
            // Restores the position that saveListPosition stored in this activity's own
            // preferences file. With no saved values the list goes to row 0 at offset 0.
            if (prefs != null) {
                listIndex = prefs.getInt("listIndex", 0);
                listTop = prefs.getInt("listTop", 0);
                // setSelectionFromTop restores both the first visible row and its pixel offset.
                // Example: index 12 with top -30 shows row 12 scrolled 30 pixels up, as it was
                // when saved.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            // If this is the first time the list is being displayed and the player is currently
            // active, start here
            if (firstLoad) {
                // Both the playlist and the service must exist. If either is missing, firstLoad
                // stays true, and a later call after the service connects or the playlist arrives
                // gets another chance.
                if (playlist != null && audioService != null) {
                    audioPlaylist = audioService.getPlaylist();
                    boolean matches = playlist.isSameAs(audioPlaylist);
                    // Starts at track 0 when the service is still preparing, or when it is idle
                    // and holding a different playlist. An idle service that already holds this
                    // playlist is left alone.
                    if (audioService.isPreparing() || (audioService.isIdle() && !matches)) {
                        playTrackAt(0);
                    }
                    firstLoad = false;
                }
            }
        }
    }
    
    /**
     * Store the track information that is shown in the track info dialog.
     */
    static void setTrackInfo(Audio94049 audio, AudioItem item, StreamMetadata metadata) {
        // Only a real metadata object fills the stream details. Comparing by reference against
        // StreamMetadata.empty() sends the shared empty instance down the plain branch with no
        // stream details.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // With a stream song title, the dialog title becomes the item title, a blank line,
                // then the song title, joined with the platform line separator.
                audio.infoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            }
            else {
                audio.infoTitle = item.getTitle();
            }
            // Builds five lines: online or offline, depending on whether the stream status is
            // non-zero; current and unique listeners; peak listeners; maximum listeners; and
            // bitrate. These are the lines shown under the stream heading of the dialog.
            audio.infoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)).append(separator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(separator)
                    .append(audio.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(separator)
                    .append(audio.getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        }
        else {
            // An empty string hides the stream section in onPrepareDialog, which shows a section
            // only for non-empty text.
            audio.infoTitle = item.getTitle();
            audio.infoShoutcast = "";
        }
        // Artist, album and year are always reset to empty here, so their sections are hidden in
        // the track info dialog.
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoDescription = item.getDescription();
    }
    
    /**
     * Clears currentTask and pendingItem before posting. Once the result is delivered,
     * onSaveInstanceState no longer saves the item as an unfinished request, and onDestroy has no
     * task to cancel.
     */
    void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Discard the task
        currentTask = null;
        
        // We have the data now, so we can stop holding a pointer to the AudioItem.
        pendingItem = null;
        
        // Show the information to the user
        if (handler != null) {
            // The display runnable is posted to the UI-thread handler, so this method may be
            // called from a task callback on another thread.
            handler.post(new Audio94049PlayTrackRunnable(this, item, metadata));
        }
    }
    
    
    /**
     * Update the shuffle mode icon.
     * @param mode the shuffle mode;
     */
    private void updateShuffleIcon(PlayOrder mode) {
        ImageView shuffleImageView;
        
        // Only SHUFFLE shows the "on" icon; SEQUENTIAL and any other order show "off". A layout
        // without the indicator view is skipped.
        shuffleImageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImageView != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    
    /**
     * Applies the order to this activity's playlist and to the service's playlist, updates the
     * icon, stores the enum name under PLAYLIST_MODE for loadPlaylistMode, and shows the message
     * if it is non-empty. Menu calls pass null, so they change the mode without a toast.
     */
    private void applyPlaylistMode(PlayOrder mode, String message) {
        Playlist audioPlaylist;
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        
        // Update the playlist
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // Switching to SHUFFLE reshuffles the list each time, so toggling shuffle off and
                // on gives a new order.
                playlist.shuffle();
            }
        }
        
        // Update the audio playlist
        audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // Only shuffle if the playlist was not shuffled above
                if (playlist == null || !audioPlaylist.isSameAs(playlist)) {
                    audioPlaylist.shuffle();
                }
            }
        }
        
        // Update the indicators
        updateShuffleIcon(mode);
        
        // Update the preferences
        prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        
        // Show a toast
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * OFF and any unlisted mode show the "off" icon; ONE_TRACK and ALL_TRACKS each have their own
     * icon.
     */
    private void updateRepeatIcon(RepeatMode mode) {
        ImageView repeatImageView;
        
        repeatImageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImageView != null) {
            switch (mode) {
                case OFF:
                    repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    
    /**
     * Unlike the play order, the repeat mode is set on the service itself, not on the service's
     * playlist. The mode is also stored under REPEAT_MODE for loadRepeatMode.
     */
    private void applyRepeatMode(RepeatMode mode, String message) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        
        // Update the audio service
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        
        // Update the playlist
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        
        // Update the indicators
        updateRepeatIcon(mode);
        
        // Update the preferences
        prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        
        // Show a toast
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Update the play/pause buttons
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button appears only when the service is playing this screen's playlist. A
        // service playing another playlist still shows play here, so exactly one of the two
        // buttons is visible whenever both exist.
        boolean showPause;
        
        // Only show pause if this playlist is the one that is currently being played
        showPause = (isPlaying && isPlayingCurrentPlaylist());
        
        // Show/hide the play button
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        // Show/hide the pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Check whether the given url has been cached by the cache service.
     */
    static boolean isCached(Audio94049 audio, String url) {
        // True only when a cache service is bound, the URL is non-empty, and the cache's file path
        // for that URL exists on disk.
        return audio.cacheService != null && url != null && url.length() > 0
                && new File(audio.cacheService.getFilePath(url)).exists();
    }
    
    /**
     * A null URL counts as not new, and neither does the same URL as last time. In that case the
     * track info is shown with empty stream metadata instead of starting a fetch.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastHtml);
    }
    
    /**
     * Moves the playlist to the index, hands it to the service, and asks the service to play that
     * index. If the service is not bound yet, this also binds it; otherwise the seek bar is
     * refreshed at once.
     */
    void playTrackAt(int index) {
        AudioItem listItem;
        Intent intent;
        
        // Set the current playlist index
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        
        // Validate the list item
        listItem = (AudioItem) getListAdapter().getItem(index);
        if (listItem != null) {
            
            // Start playback
            if (audioService != null) {
                
                // First, reset everything
                audioService.setPlaylist(playlist);
                // The service gets this playlist and is reset before the play intent, so it does
                // not continue a previous playlist. Auto-play is turned off before the explicit
                // play request.
                audioService.reset();
                audioService.setAutoPlay(false);
                
                // Create the intent
                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
                
                // Start the play action
                startService(intent);
                
                // Force the track title to be updated
                trackTitleView = null;
                
                // Bind to the audio service
                if (!serviceConnected) {
                    // bindingRequested is set before bindService so that onStart does not issue a
                    // second bind while this one is pending.
                    bindingRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updateSeekBar();
                }
            }
        }
    }
    
    /**
     * Hand the given playlist to the audio service, keeping the service's current track
     * selected when the service is playing a matching playlist.
     */
    static void updateServicePlaylist(Audio94049 audio, Playlist newPlaylist) {
        // Returns early, without touching the service, when the service is on a different playlist
        // that is neither equal to this activity's nor the same as the new one. Otherwise it
        // carries the service's current track and player state over to the new playlist, then
        // installs it and resets the service. A service with no playlist gets the new playlist
        // directly, with no index or state copied.
        if (audio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isEqualTo(audio.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is kept only if the item at that index is still the
                    // track the service is on. Otherwise the track is searched in the new list by
                    // item, then by URL. Example: service index -1 with a current item found at
                    // position 5 of the new list sets index 5; not found leaves -1, and the index
                    // is not set.
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
                        AudioItem currentItem = audio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.getUrl());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the player state lets the new playlist report playing or paused just as
                // the service does.
                newPlaylist.setState(audio.audioService.getPlayerState());
            }
            audio.audioService.setPlaylist(newPlaylist);
            audio.audioService.reset();
        }
    }
    
    /**
     * Show a toast message if the message text is not null or empty. A single Toast object
     * is reused for all messages.
     * @param message The message to be displayed.
     */
    private void showToast(String message) {
        // Null or empty messages are ignored. The first real message creates the shared toast with
        // an empty text, and every message after that reuses it.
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
    
    /**
     * Given a sound type, return the name as a string.
     * @param type One of the types supported by Ringtone Manager.
     * @return The name as a string.
     */
    private String ringtoneTypeName(int type) {
        // Only the codes 1, 2 and 4 map to names; any other value throws IllegalArgumentException.
        // The alarm is code 4 even though its context-menu group is 3.
        String name;
        switch (type) {
            case TYPE_RINGTONE: name = getString(R.string.ringtone); break;
            case TYPE_NOTIFICATION: name = getString(R.string.notification_sound); break;
            case TYPE_ALARM: name = getString(R.string.alarm_sound); break;
            default: throw new IllegalArgumentException("Invalid type: " + type);
        }
        
        return name;
    }
    
    /**
     * Looks the label up lazily and ignores layouts without it.
     */
    private void setTotalTimeText(String timeTotalText) {
        if(timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(timeTotalText);
        }
    }
    
    /**
     * Like setTotalTimeText, it finds the view on first use and then reuses it. resetSeekBar and
     * updateSeekBar call it with formatted or "0:00" text.
     */
    final void setCurrentTimeText(String text) {
        if(timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }
    
    /**
     * Expand the playlist by handing a new playlist to the PlaylistManager.
     */
    final void expandPlaylist() {
        // Builds an empty descriptor playlist with the saved modes, places it in the manager's
        // static current-playlist slot, then starts the manager with the resource array ids so
        // that it can expand and save the list. The intent uses the application context. The
        // refresh spinner starts immediately, and the result arrives as a playlist broadcast.
        Intent intent;
        
        intent = new Intent("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio94049_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
                .withKey("Audio94049/playlist_527128_499528_94049")
                .withSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(loadPlaylistMode())
                .setRepeatMode(loadRepeatMode())
                .withClassName(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Audio94049_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio94049_track_files);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94049_track_titles);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio94049_track_descriptions);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94049_track_types);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94049_playlist.json");
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            // If no playlist could be built, the existing playlist is redisplayed and no spinner
            // is started.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }
    
    /**
     * The text is also stored in statusText so onSaveInstanceState can persist it and onCreate can
     * reapply it.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * Load the last used repeat mode so that it persists across sessions; if the mode was
     * never saved, use the mode saved in the playlist itself. If neither is available, then
     * use whatever the player is using.
     * @return the last used repeat mode, or the mode saved in the playlist, or the service
     * default.
     */
    final RepeatMode loadRepeatMode() {
        // The saved enum name is parsed with valueOf, which throws for an unknown name and never
        // returns null. The fallback chain below is therefore reached only when
        // getSharedPreferences returns null. When no mode was saved, the default name gives OFF.
        SharedPreferences prefs;
        RepeatMode mode = null;

        prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }
        
        return mode;
    }
    
    /**
     * Load the last used playlist mode so that it persists across sessions; if the mode was
     * never saved, use the mode saved in the playlist itself. If neither is available, then
     * use whatever the player is using.
     * @return the last used playlist mode, or the mode saved in the playlist, or the service
     * default.
     */
    final PlayOrder loadPlaylistMode() {
        // Same rules as loadRepeatMode: a missing entry yields SEQUENTIAL, an unknown stored name
        // throws, and the fallbacks run only without a preferences object.
        SharedPreferences prefs;
        PlayOrder mode = null;
        
        // Init shared preferences
        prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            }
            else if (audioService != null) {
                mode = audioService.getPlayOrder();
            }
            else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        
        return mode;
    }
    
    /**
     * Save the current list position so it can be reloaded later.
     */
    private void saveListPosition() {
        // Stores the first visible row and its top offset in this activity's private preferences,
        // along with the playlist state name and current index. refreshListAdapter reads listIndex
        // and listTop back.
        int listIndex;
        int listTop;
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // The top of the first child is negative when that row is partly scrolled off the top. An
        // empty list has no child and stores 0.
        listTop = (v == null ? 0 : v.getTop());
        prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * Determine whether this playlist is the one that is being played in the audio service.
     * @return True if so.
     */
    final boolean isPlayingCurrentPlaylist() {
        // False when the service is unbound or there is no playlist. Otherwise it relies on
        // Playlist.isSameAs against the service's playlist.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }
    
    /**
     * Stop blinking the current time and leave it visible.
     */
    static void stopTimeBlink(Audio94049 audio) {
        // Does nothing unless both the ticker and the time view exist. Visibility is set after
        // stopping, so the label ends up shown whatever state the ticker left it in.
        if (audio.loadingOverlay != null && audio.timeCurrentView != null) {
            audio.loadingOverlay.stop();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * A missing TelephonyManager counts as having a phone. Only a reported PHONE_TYPE_NONE returns
     * false.
     */
    private boolean hasCellularPhone() {
        TelephonyManager tm;
        
        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Picks the share text in priority order. First comes the service's now-playing text, unless
     * it is the "no track" placeholder, plus the URL for subtitled items. Next is the playlist's
     * current item formatted by buildNowPlayingText. Last is the theme name inside the
     * listening_to string.
     */
    private Intent buildShareIntent() {
        Intent shareIntent;
        String nowPlaying = "";
        String trackName;
        AudioItem currentItem;
        
        if (audioService != null && audioService.hasTrack()) {
            trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackName);
            }
            currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.hasSubtitle()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += currentItem.getUrl();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }
        // Reached when the service has no usable text and the playlist has no current item, so the
        // share text is never empty.
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeId));
        }
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        
        return shareIntent;
    }
    
    /**
     * The spinner replaces the refresh item's view. Before the menu exists there is no item, so
     * the request is remembered in progressPending.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Finds the seek bar if it is not cached, sets progress to 0 and shows "0:00" as the current
     * time.
     */
    static void resetSeekBar(Audio94049 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTimeText("0:00");
    }

    /**
     * Clears the pending flag even without a menu item, so a later onCreateOptionsMenu does not
     * restart the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }
    
    /**
     * The seek bar is looked up on every call and is enabled only while the service is playing
     * this screen's playlist. Its maximum is the track duration in the service's units, and
     * unknown positions or durations, reported as -1, show "0:00".
     */
    final void updateSeekBar() {
        int duration;
        int position;
        
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(false);
            }
            else {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }
                    // Removing the callback before posting keeps at most one progress update
                    // pending, even when this method is called repeatedly. The runnable runs one
                    // second later.
                    if (audioService.isPlaying()) {
                        seekBar.removeCallbacks(progressUpdater);
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                
                // A new change listener is attached on each enabled update, and the play/pause
                // buttons are refreshed from the service's playing state.
                seekBar.setOnSeekBarChangeListener(new Audio94049SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }
    
    /**
     * Start the playlist saver.
     */
    final void savePlaylist() {
        // The playlist is placed in the manager's static slot before the save intent is started,
        // and the manager is told which file to write.
        Intent intent;
        
        intent = new Intent("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.action.SAVE", null, this, Audio94049_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94049_playlist.json");
        Audio94049_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * Start blinking the current time.
     */
    static void startTimeBlink(Audio94049 audio) {
        // Starts the ticker if it exists; stopTimeBlink undoes this and makes the label visible
        // again.
        if (audio.loadingOverlay != null) {
            audio.loadingOverlay.start();
        }
    }
    
    /**
     * Update the shuffle and repeat indicators from the saved modes.
     */
    static void updateModeIcons(Audio94049 audio) {
        // Reads both modes from preferences and updates the two indicator icons to match.
        audio.updateShuffleIcon(audio.loadPlaylistMode());
        audio.updateRepeatIcon(audio.loadRepeatMode());
    }
    
    
    //--------------------------------------------------------------------------
    //
    // Track Info Task
    //
    //--------------------------------------------------------------------------
    AudioItem pendingItem;
    /**
     * The running track-info task. It is set when a fetch starts, cleared by postTrackInfo or on
     * asset open failure, and cancelled in onDestroy.
     */
    TrackInfoTask currentTask;
    /**
     * True while the track info dialog is shown. It is saved in the bundle and checked in
     * onPrepareDialog and onSaveInstanceState before the dialog contents are used.
     */
    boolean trackInfoShowing;
    /**
     * Texts shown in the track info dialog. setTrackInfo fills them, onSaveInstanceState saves
     * each one, and onCreate restores them. An empty or null text hides its section.
     */
    String infoTitle;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Scroll offset of the dialog's scroll view, captured in onSaveInstanceState and restored in
     * onCreate.
     */
    int infoScrollY;
    /**
     * Root view of the track info dialog, inflated in onCreateDialog and read by onPrepareDialog
     * and onSaveInstanceState.
     */
    private View infoView;
    
    //--------------------------------------------------------------------------
    //
    // Activity Overrides
    //
    //--------------------------------------------------------------------------
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Nothing to do here beyond the default handling.
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onBackPressed() {
        // The tracker is told before the default handling finishes the activity.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * {@inheritDoc}
     *
     * <p>This method implements the Activity's <strong>Play/Pause</strong>, <strong>Stop</strong> and
     * <strong>Previous/Next</strong> buttons, and also the <strong>Shuffle Mode</strong> and
     * <strong>Repeat Mode</strong> indicators.</p>
     */
    @Override
    public void onClick(View view) {
        // Each control is matched by view id. A null view or an unknown id does nothing.
        Intent intent;
        BaseAdapter listAdapter;
        PlayOrder playlistMode;
        RepeatMode repeatMode;
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    // Play hands this playlist to the service and resets it, then asks for the
                    // playlist's current index, or 0 without a playlist. Nothing happens until the
                    // service is bound.
                    if (audioService != null) {
                        // First, reset everything
                        audioService.setPlaylist(playlist);
                        audioService.reset();
                        
                        // Create the intent
                        intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                        
                        // Start the play action
                        startService(intent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.prev:
                    // While this playlist is playing, skipping is left to the service. Otherwise
                    // only the local current index moves, and the list is redrawn to show the new
                    // selection.
                    if (isPlayingCurrentPlaylist()) {
                        intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null) {
                        playlist.moveToPrevious();
                        listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isPlayingCurrentPlaylist()) {
                        intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null) {
                        playlist.advance(TrackChangeReason.MANUAL);
                        listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    // Toggles between SEQUENTIAL and SHUFFLE from the saved mode. The new mode is
                    // applied, stored and announced with a toast.
                    playlistMode = loadPlaylistMode();
                    if (playlistMode == PlayOrder.SEQUENTIAL) {
                        applyPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else {
                        applyPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat_box:
                    // Cycles the repeat mode OFF, then ONE_TRACK, then ALL_TRACKS, then back to
                    // OFF, announcing each step.
                    repeatMode = loadRepeatMode();
                    switch (repeatMode) {
                        case OFF:
                            applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }
    
    /**
     * Respond when the user selects an item from the context menu.
     *
     * @param menuItem The item selected by the user.
     * @return <code>true</code> if the item was handled.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // Items with id -1 go to the default handler. Any other item id is the list row position
        // from onCreateContextMenu, and the group id selects the action.
        boolean handled;
        int itemID = menuItem.getItemId();
        if (itemID != BASE_ID) {
            handled = HANDLED_HERE;
            // Turns the row position into a playlist index. Example: row 2 with offset 0 is
            // playlist index 2.
            int index = listOffset + itemID;
            // Group ids match the ones used when building the menu: 1 ringtone, 2 notification, 3
            // alarm, 4 share (FIRST + 3), and 6 track info (FIRST + 5). Groups 11 to 19 carry the
            // cache and playback actions below.
            switch (menuItem.getGroupId()) {
                case TYPE_RINGTONE:
                    if (ringtoneEnabled) {
                        setItemAsSound(index, TYPE_RINGTONE);
                    }
                    break;
                case TYPE_NOTIFICATION:
                    if (notificationEnabled) {
                        setItemAsSound(index, TYPE_NOTIFICATION);
                    }
                    break;
                // Group 3 is the alarm entry, but the sound type passed on is TYPE_ALARM, which is
                // 4.
                case 3:
                    if (alarmEnabled) {
                        setItemAsSound(index, TYPE_ALARM);
                    }
                    break;
                // Shares the selected row's track rather than the playing one. Missing playlist or
                // item shows an error toast and starts nothing.
                case android.view.Menu.FIRST + 3:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        String nowPlaying;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(index);
                            if (item != null) {
                                nowPlaying = buildNowPlayingText(item);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Remembers the item and opens the loading dialog; onPrepareDialog then starts the
                // fetch that fits this item.
                case android.view.Menu.FIRST + 5:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            item.getSource().isLive();
                            pendingItem = item;
                            showDialog(DIALOG_LOADING_INFO);
                        }
                    }
                    break;
                // Downloads are started only for downloadable, non-live items. A bound cache
                // service is called directly; otherwise an intent starts the cache service. This
                // entry sets auto-play on the intent, and the FIRST + 11 entry below is the same
                // without auto-play.
                case android.view.Menu.FIRST + 10:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.getSource().isLive()) {
                            if (cacheService != null) {
                                cacheService.download(item.getUrl(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case android.view.Menu.FIRST + 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.getSource().isLive()) {
                            if (cacheService != null) {
                                cacheService.download(item.getUrl(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing is done.
                case android.view.Menu.FIRST + 12:
                    if (playlist != null && cacheService != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            cacheService.cancelDownload(item.getUrl());
                        }
                    }
                    break;
                // Both entries start playback of the chosen index through playTrackAt.
                case android.view.Menu.FIRST + 13:
                    playTrackAt(index);
                    break;
                case android.view.Menu.FIRST + 14:
                    playTrackAt(index);
                    break;
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is playing. Other rows are ignored.
                case android.view.Menu.FIRST + 15:
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                audioService.reset();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case android.view.Menu.FIRST + 16:
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                audioService.reset();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                // For the current track of the playing playlist, the service seeks to 0 and the
                // cached resume position is cleared. For any other track only the cached position
                // is cleared, which needs the cache service. The list is redrawn only when
                // something was reset.
                case android.view.Menu.FIRST + 17:
                    boolean restart = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.reset();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUrlAt(index), 0);
                            }
                            restart = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setPosition(playlist.getUrlAt(index), 0);
                            restart = true;
                        }
                        if (restart) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file, directly through the cache service when it is bound,
                // otherwise through a delete intent.
                case android.view.Menu.FIRST + 18:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(item.getUrl());
                            }
                            else {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Unknown groups fall back to the default handler, which decides the return value.
                default:
                    handled = super.onContextItemSelected(menuItem);
            }
        }
        else {
            handled = super.onContextItemSelected(menuItem);
        }
        
        return handled;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the UI, restores saved state, and then either starts the playlist manager or
        // builds the playlist from resources. The manager's state decides which path runs.
        super.onCreate(savedInstanceState);
        View musicControlView;
        ImageButton button;
        ActionBar actionBar;
        ListView listView;
        ViewStub viewStub;
        boolean trackInfoShown = false;
        
        // Set up the content view
        setContentView(R.layout.audio_list);
        // The music controls are inflated into the stub. If inflation returns nothing, the stub is
        // hidden.
        viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID, the inflated root keeps the id from its own layout.
            viewStub.setInflatedId(View.NO_ID);
            musicControlView = viewStub.inflate();
            if (musicControlView == null) {
                viewStub.setVisibility(View.GONE);
            }
            else {
                TextView titleView = (TextView) musicControlView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a malformed color, so the
                        // title keeps its default color in that case.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Ignore
                    }
                }
            }
        }
        
        // Set up the UI elements
        if (playButton == null) {
            // All six controls share this activity as their click listener; any view missing from
            // the layout is skipped.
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
        button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        
        // Resolve the theme id
        if (themeId == -1) {
            // A restored or already-set theme index is kept; only -1 triggers resolution.
            themeId = ActionBarHelper.themeIndexFor(this);
        }
       
        // Set up the action bar
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureActionBar(actionBar, false, sViewHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
        }
        
        // Register context menu
        listView = getListView();
        // Long-presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            // The background image is loaded through ImageLoader and released again in onDestroy.
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94049_background_image);
        }
        
        // Restore the saved state
        if (savedInstanceState != null) {
            // Restores the fields that onSaveInstanceState wrote, key for key, including the track
            // info texts and the refresh-spinner flags.
            trackInfoShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastHtml;
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending item counts as track info in progress, even if the dialog flag is false,
            // so the playlist load below gets a max age of 0.
            trackInfoShown = pendingItem != null ? true : trackInfoShowing;
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // Playback starts automatically only on a fresh creation, never after recreation from
        // saved state.
        firstLoad = (savedInstanceState == null);
        
        // Does the playlist need to be expanded?
        if (!Audio94049_PlaylistManager.isLoadingOrExpanding(this)) {
            // When the manager is idle, expandability is recomputed from the track type and file
            // arrays. Expandable playlists are loaded through the manager and get the refresh
            // action.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio94049_track_types, R.array.Audio94049_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // Example: with no track info involved the max age is one day
                // (DateUtils.DAY_IN_MILLIS); with track info showing or pending it is 0.
                startPlaylistLoad(!trackInfoShowing && !trackInfoShown ? DateUtils.DAY_IN_MILLIS : 0L);
            }
            else {
                // Create a new playlist from the arrays
                playlist = new PlaylistExpander(this)
                        .withKey("Audio94049/playlist_527128_499528_94049")
                        .fromResources(this,
                                R.array.Audio94049_track_files,
                                R.array.Audio94049_track_titles,
                                R.array.Audio94049_track_descriptions,
                                R.array.Audio94049_track_types)
                        .withSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(loadPlaylistMode())
                        .setRepeatMode(loadRepeatMode())
                        .withClassName(getClass().getName())
                        .build();
                // The non-expandable playlist is built synchronously from the four resource arrays
                // with the saved modes, so the list can be filled at once.
                refreshListAdapter(listView);
            }
        }
        else {
            if (savedInstanceState == null) {
                // While the manager is busy, a fresh start still computes expandability, but a
                // recreation keeps the restored values. The spinner is shown only while an
                // expansion is running.
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio94049_track_types, R.array.Audio94049_track_files);
                needRefresh = playlistExpandable;
            }
            if (Audio94049_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Setup the ActivityTracker
        ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        // Applies the app theme after the tracker has been given the content layout.
        ThemeHelper.applyTheme(this);
        
        // Remember the current display rotation
        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getDefaultDisplay can return null; the rotation stays -1 in that case.
        Display mDisplay = mWindowManager.getDefaultDisplay();
        if (mDisplay != null) {
            displayRotation = mDisplay.getRotation();
        }
    }
    
    /**
     * Create the context menu for a long-tap on an item in the list.
     *
     * @param menu The menu to be populated.
     * @param v The view to which the menu should be anchored.
     * @param menuInfo Extra information to be added to the menu information.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu is built only for valid playlist indices; an invalid index leaves it empty.
        int index = info.position + listOffset;
        AudioItem mCurrentItem = null;
        
        if (playlist != null && playlist.isValidIndex(index)) {
            mCurrentItem = playlist.getItem(index);
            if (mCurrentItem != null) {
                menu.setHeaderTitle(mCurrentItem.getTitle());
                // Each entry uses the row position as its item id and the action code as its group
                // id. onContextItemSelected decodes both.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires a phone radio; the other entries depend only on
            // their flags.
            if (ringtoneEnabled && hasCellularPhone()) {
                menu.add(TYPE_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(TYPE_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     *
     * <p>Create the "About" dialog, the track info dialog and the "getting track info"
     * progress dialog.</p>
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs created here are managed by the activity: each id is created once and then
        // refilled in onPrepareDialog every time it is shown.
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                // The inflated view is kept in infoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(infoView)
                .setPositiveButton(android.R.string.ok, new PrimaryClickListener(this))
                .setOnCancelListener(new PrimaryCancelListener(this))
                .create();
                break;
            case DIALOG_LOADING_INFO:
                // An indeterminate progress dialog shown while track info is fetched; its cancel
                // listener gets this activity.
                ProgressDialog infoDialog = new ProgressDialog(this);
                dialog = infoDialog;
                infoDialog.setMessage(getString(R.string.getting_track_info));
                infoDialog.setIndeterminate(true);
                infoDialog.setOnCancelListener(new PrimaryCancelTaskListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }     
    
    /**
     * {@inheritDoc}.
     *
     * <p>Create the options menu.</p>
     *
     * @param menu The options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item comes first and is removed when sharing is off. The default items follow.
        // The refresh item is kept only for expandable playlists.
        MenuInflater inflater;
        ShareActionProvider shareActionProvider;
        MenuItem item;
        
        // Get a menu inflater
        inflater = getSupportMenuInflater();
        
        // Inflate the Share menu item
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        // Set up the Share menu item
        if (showShareAction) {
            item = menu.findItem(R.id.share);
            if (item != null) {
                shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built when the menu is created, from the state at that
                    // moment.
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        
        // Inflate the remaining items
        inflater.inflate(R.menu.default_options_menu, menu);
        // Keeping a reference to the refresh item lets showRefreshProgress attach the spinner
        // later. A pending request is replayed here.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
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
        // The tracker is told before the default teardown runs.
        ActivityTracker.onActivityDestroyed(this);
        
        super.onDestroy();
        
        AudioService service = audioService;
        
        // The running task is cancelled with interruption, and the pending item and service
        // reference are dropped.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        audioService = null;
        
        // Release the background image
        if (backgroundImage != null) {
            // Removing both drawables releases the background bitmap when the activity is
            // destroyed.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    /**
     * {@inheritDoc}.
     *
     * <p>Play the track that the user clicked on.</p>
     *
     * @param listView The list view being clicked.
     * @param listItem The particular item that the user clicked on.
     * @param position The position of the item that was clicked on.
     * @param id The id of the row that was clicked on.
     */
    @Override
    protected void onListItemClick(ListView listView, View listItem, int position, long id) {
        // Negative indices, which are possible only with a negative offset, are ignored.
        int index = listOffset + position;
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(listView, listItem, position, id);
    }
    
    /**
     * {@inheritDoc}.
     *
     * <p>Respond when the user selects an option from the Options Menu.</p>
     *
     * @param menuItem The option selected by the user.
     * @return <code>true</code> if the item was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Items this method handles set the flag. The shuffle items do not, so they also pass
        // through the helper and the default handler before the final result is decided.
        boolean handled = false;
        
        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved before expansion starts.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share: 
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                applyPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                applyPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    // Repeat items act only when a playlist exists; otherwise they fall through to
                    // the other handlers.
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        
        // The first handler that accepts the item wins; later ones are skipped through
        // short-circuit evaluation.
        if (handled || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem)) {
            handled = true;
        }
        
        return handled;
    }
    
    @Override
    protected void onPause() {
        // The list position is saved on every pause, so refreshListAdapter can restore it later.
        ActivityTracker.onActivityPaused(this);
        
        // Allow parent class "pause processing" to take place
        super.onPause();
        
        // Save the list position in order to restore it later
        saveListPosition();
        configRetained = false;
    }
    
    /**
     * {@inheritDoc}.
     *
     * <p>Fill in the track info dialog, or start the task that fetches the track information.</p>
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // The track info dialog is refilled from the stored texts each time it is shown. The
        // loading dialog starts the fetch that fits the pending item.
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Nothing is filled unless the dialog is marked as showing and its view was inflated.
            if (trackInfoShowing && infoView != null) {
                TextView text;
                View heading;
                View line;
                
                // Update Title
                text = (TextView) infoView.findViewById(R.id.title_text);
                // An empty title shows the "no title" text instead of a blank.
                if (text != null) {
                    if (infoTitle != null && infoTitle.length() > 0) {
                        text.setText(infoTitle);
                    }
                    else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                // Update Artist
                heading = infoView.findViewById(R.id.artist_heading);
                line = infoView.findViewById(R.id.artist_line);
                text = (TextView) infoView.findViewById(R.id.artist_text);
                // Each section's heading, divider and text are shown together when the value is
                // non-empty and hidden together otherwise. The album, year, stream and description
                // sections below repeat this rule.
                if (infoArtist != null && infoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(infoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                
                // Update Album
                heading = infoView.findViewById(R.id.album_heading);
                line = infoView.findViewById(R.id.album_line);
                text = (TextView) infoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(infoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                
                // Update Year
                heading = infoView.findViewById(R.id.year_heading);
                line = infoView.findViewById(R.id.year_line);
                text = (TextView) infoView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(infoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                
                // Update Shoutcast
                heading = infoView.findViewById(R.id.shoutcast_heading);
                line = infoView.findViewById(R.id.shoutcast_line);
                text = (TextView) infoView.findViewById(R.id.shoutcast_text);
                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(infoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                
                // Update Description
                heading = infoView.findViewById(R.id.description_heading);
                line = infoView.findViewById(R.id.description_line);
                text = (TextView) infoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        // Set up the text
                        text.setText(infoDescription);
                        text.setVisibility(View.VISIBLE);
                        
                        // Scroll if needed
                        ScrollView scroller = (ScrollView) infoView.findViewById(R.id.scrollview);
                        // Scrolling is posted to the scroll view so that it runs after layout has
                        // measured the new text.
                        if (scroller != null) {
                            scroller.post(new PrimaryScrollRunnable(this, scroller));
                        }
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_LOADING_INFO) {
            // Without a pending item, an error runnable is posted instead of starting a fetch.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getSource().isLive()) {
                    // This is a "live" stream, so get its metadata
                    String html = item.getUrl();
                    // Live streams have their metadata fetched by URL in the background; a
                    // repeated URL shows the item with empty metadata instead.
                    if (isNewHtml(html)) {
                        // Get the metadata from the stream in a background task
                        pendingItem = item;
                        // The listener gets the item so the fetched metadata can be paired with
                        // the right track.
                        PrimaryLoadListener listener = new PrimaryLoadListener(this, item);
                        MetadataFetchTask mbt = new MetadataFetchTask(listener);
                        currentTask = mbt;
                        mbt.execute(new String[] {item.getUrl()});
                    }
                    else {
                        // Same page as last time; show the item without stream metadata
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                }
                else {
                    // This is a non-streaming audio resource
                    pendingItem = item;
                    PrimaryMetadataCallback callback = new PrimaryMetadataCallback(this, item);
                    // Non-live items are read either from the app's assets or from their URL, and
                    // both report through the same callback.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        currentTask = task;
                        try {
                            String url = item.getUrl();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Example: folder "audio" and URL "a.mp3" open the asset
                            // "audio/a.mp3". A null or empty folder uses the URL as is.
                            if (folder != null && !"".equals(folder)) {
                                url = folder + "/" + url;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(url);
                            task.execute(new AssetFileDescriptor[] {afd});
                        }
                        catch (IOException e) {
                            // If the asset cannot be opened, the task is never started. The task
                            // and item are cleared, and a runnable is posted to report the item.
                            e.printStackTrace();
                            currentTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new PrimaryInfoRunnable(this, item));
                            }
                        }
                    }
                    else {
                        // Other non-live items have their details read from the URL by a stream
                        // info task.
                        StreamInfoTask task = new StreamInfoTask(callback);
                        currentTask = task;
                        task.execute(new String[] {item.getUrl()});
                    }
                }
            }
            else {
                // The error runnable is posted to the handler, like the other results of this
                // dialog.
                if (handler != null) {
                    handler.post(new PrimaryInfoErrorRunnable(this));
                }
            }
        }
    }
    
    /**
     * {@inheritDoc}.
     *
     * <p>Check the current shuffle and repeat modes in the options menu.</p>
     *
     * @param menu The menu that will be shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        PlayOrder mode;
        MenuItem subMenuItem;
        MenuItem menuItem;
        
        // Set the play order radio button
        subMenuItem = menu.findItem(R.id.shuffle_mode);
        // Checks the radio item matching the saved play order. Only SEQUENTIAL maps to "off";
        // every other order checks "on".
        if (subMenuItem != null) {
            SubMenu subMenu = subMenuItem.getSubMenu();
            if (subMenu != null) {
                mode = loadPlaylistMode();
                menuItem = subMenu.findItem(mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        
        // Set the repeat mode radio button
        subMenuItem = menu.findItem(R.id.repeat_mode);
        if (subMenuItem != null) {
            SubMenu subMenu = subMenuItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode playerRepeatMode = loadRepeatMode();
                int resId;
                // OFF and any unlisted mode check the "off" item.
                switch (playerRepeatMode) {
                    case OFF: resId = R.id.repeat_mode_off; break;
                    case ONE_TRACK: resId = R.id.repeat_mode_single; break;
                    case ALL_TRACKS: resId = R.id.repeat_mode_all; break;
                    default: resId = R.id.repeat_mode_off;
                }
                menuItem = subMenu.findItem(resId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * {@inheritDoc}.
     *
     * <p>Reload or expand an expandable playlist, depending on its stored status.</p>
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react here. An expanded stored status triggers a new
        // expansion, a saved status a load with a one-day max age, and any other status does
        // nothing.
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status = Audio94049_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(DateUtils.DAY_IN_MILLIS);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Only the list state is read here; the rest of the bundle was handled in onCreate.
        listState = savedState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        // Allow parent class "resume processing" to take place
        super.onResume();
        
        // Restore the list state
        if (listState != null) {
            // Applied once, then cleared, so a later resume without recreation does not jump back
            // to an old position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        ActivityTracker.onActivityResumed(this);
    }
    
    
    /**
     * {@inheritDoc}.
     *
     * <p>Remember that the configuration is being retained.</p>
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Only records the retain before returning the default result.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * {@inheritDoc}.
     *
     * <p>Save the position of the list as well as the track information state.</p>
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        
        // Save the list position
        listState = getListView().onSaveInstanceState();
        // The list state is kept in the field as well as the bundle.
        savedInstanceState.putParcelable("listState", listState);
        
        // Save the current track information task
        if (pendingItem != null) {
            // An unfinished track info request is saved so the recreated activity treats the track
            // info as still in progress.
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        // All keys here match the ones onCreate reads, so renaming one side breaks the restore.
        savedInstanceState.putString("LastBad7Html", lastHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", trackInfoShowing);
        if (trackInfoShowing && infoView != null) {
            View scroller = infoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                // The scroll offset is saved only while the dialog is showing; otherwise the last
                // stored offset is written.
                infoScrollY = scroller.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", infoTitle);
        savedInstanceState.putString("TrackInfoAlbum", infoAlbum);
        savedInstanceState.putString("TrackInfoArtist", infoArtist);
        savedInstanceState.putString("TrackInfoYear", infoYear);
        savedInstanceState.putString("TrackInfoShoutcast", infoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", infoDescription);
        
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        
        savedInstanceState.putBoolean("NeedRefreshAction", needRefresh);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        // Status text
        savedInstanceState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        Intent intent;
        super.onStart();
        
        ActivityTracker.onActivityStarted(this);
        
        // The action bar theme is applied with the stored theme index each time the activity
        // becomes visible.
        ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeId);
        
        // Get the player type
        playerType = PodcastPreferences.getPlayerType(this);
        
        // Bind to the audio service
        if (!serviceConnected && !bindingRequested) {
            // Start the service
            bindingRequested = true;
            // The first bind uses a START action intent. BIND_AUTO_CREATE creates the service when
            // it is not yet running.
            intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Register the audio receiver for all audio service broadcasts
        if (audioReceiver == null) {
            // Registered only when not already registered, and with the default category added to
            // the filter.
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio94049$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        
        // Register the receiver for setting sounds
        if (ringtoneReceiver == null) {
            // Listens for success and error results of setItemAsSound requests.
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio94049$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        // Register the receiver for all playlist manager broadcasts
        if (playlistReceiver == null) {
            // Listens for loaded, not-loaded, saved, expanded and error results from this screen's
            // playlist manager.
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94049.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio94049$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        
        // Update the track's position
        updateSeekBar();
    }
    
    /**
     * Save an expandable playlist, unbind from the audio service and unregister the
     * broadcast receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();
        
        // Save an expandable playlist unless the playlist manager is already working on it
        if (playlistExpandable && !Audio94049_PlaylistManager.isSavingOrExpanding(this)) {
            // Playlists that are not expandable are never saved here, and nothing is saved while
            // the manager is already saving or expanding.
            savePlaylist();
        }
        
        // The refresh task does not outlive the visible activity.
        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }
        
        // Unbind from the audio service
        if (serviceConnected) {
            // The binding flags are reset so the next onStart binds again.
            unbindService(audioConnection);
            serviceConnected = false;
            bindingRequested = false;
        }
        
        // Unregister the broadcast receivers
        if (audioReceiver != null) {
            // Each receiver is set to null after unregistering so onStart registers a new one and
            // a second onStop does not unregister it twice.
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
        
        // Cached views are dropped so the next updateSeekBar looks them up again and resets the
        // track title.
        trackTitleView = null;
        seekBar = null;
        
        // The spinner is removed and the pending flag cleared while the activity is not visible.
        hideRefreshProgress();
        
        ActivityTracker.onActivityStopped(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
