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
 * Activity that shows a list of the playlist and allows the user to select a
 * track to play.
 */
public class Audio95490 extends SherlockListActivity implements View.OnClickListener {
    private final static String DEFAULT_PLAYLIST_URL =
        "Audio95490/playlist_527128_499528_95490";
    private final static String DEFAULT_PLAYLIST_CACHE_FILENAME =
        "Audio95490_playlist.json";
    private final static int DEFAULT_BACKGROUND_IMAGE_RESOURCE =
        R.drawable.audio95490_background_image;
    private final static int DIALOG_ABOUT_ID = 0;
    private final static int DIALOG_TRACK_INFO_ID = 2;
    private final static int DIALOG_GETTING_TRACK_INFO_ID = 3;
    private final static String LIST_INDEX_KEY = "listIndex";
    private final static String LIST_TOP_KEY = "listTop";
    private final static String STATE_KEY = "playerState";
    private final static String CURRENT_TRACK_KEY = "currentTrack";
    private final static String LIST_STATE_KEY = "listState";
    private final static String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private final static String LAST_BAD_HTML_KEY = "LastBad7Html";
    private final static String IS_SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private final static String TRACK_INFO_SCROLLY_KEY = "TrackInfoScrollY";
    private final static String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private final static String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private final static String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private final static String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private final static String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private final static String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private final static String START_PROGRESS_KEY =
        "StartProgressWhenActionReady";
    private final static String HAVE_REFRESH_ITEM_KEY = "NeedRefreshAction";
    private final static String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private final static String STATUS_TEXT_KEY = "StatusText";
 
    private final static String PREFERENCES_NAME =
        "com.CyleRia.OumKalthoum.AudioActivity";
    private final static String REPEAT_MODE_KEY = "REPEAT_MODE";
    private final static String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";

    private static boolean sEnabled = true;

    /**
     * Settings passed to the action bar setup for the list screen.
     */
    private static HomeAsUpHelper screenSettings = new HomeAsUpHelper();

    AudioService audioService;
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private PlayerType playerType = PlayerType.STREAM;
    Playlist playlist;
    private View trackInfoView;
    int themeIndex = -1;
    private boolean playlistExpandable;
    String statusText;

    boolean cacheServiceBound;
    boolean pendingUpdate = false;


    /**
     * Builds the "listening to" text used for sharing an item.
     *
     * @param item An AudioItem or null, in which case the text is built
     *             from an empty description.
     */
    private String buildNowPlayingText(final AudioItem item) {
        String description = "";
        if (item != null) {
            description = item.getTitle();
            if (description != null && description.length() > 0) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean haveArtist =
                    artist != null && artist.length() > 0;
                final boolean haveAlbum =
                    album != null && album.length() > 0;
                final boolean haveYear =
                    year != null && year.length() > 0;
                if (haveArtist || haveAlbum || haveYear) {
                    description += " (";
                    if (haveArtist) {
                        description += artist;
                        // For example, title "Song" with artist "A", album "B" and year "1970"
                        // gives "Song (A, B, 1970)". The parts that are missing are left out along
                        // with their commas.
                        if (haveAlbum) description += ", " + album;
                        if (haveYear) description += ", " + year;
                    } else if (haveAlbum) {
                        description += album;
                        if (haveYear) description += ", " + year;
                    } else if (haveYear) description += year;

                    description += ")";
                } // have item attributes
                // The URL is added only when the item allows sharing it, separated from the text
                // by one space.
                if (item.hasSubtitle()) {
                    if (description.length() > 0) description += " ";
                    description += item.getUrl();
                } // append the URL
            } else {
                // Use the URL if there is no description:
                description = item.getUrl();
                // A null or empty URL becomes the empty string, so the formatted text never
                // contains "null".
                if (description == null || description.length() <= 0) {
                    description = "";
                } else description = item.getUrl();
            } // else use the URL
        } // else no current item

        // The result is never empty, because the listening_to template surrounds the description.
        return getString(R.string.listening_to, description);
    } // buildNowPlayingText method


    /**
     * Sets a playlist item as ringtone, notification sound or alarm sound
     * by starting the ringtone service.
     *
     * @param itemIndex The index of the item in the complete playlist.
     *
     * @param type The RingtoneManager type to set.
     */
    private void setAsRingtoneOrSound(final int itemIndex,
                                      final int type) {
        // The external storage check runs first, because SetRingtoneService receives the folder
        // and the item and works on external storage.
        if (!Environment.MEDIA_MOUNTED.equals(
                 Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(
                R.string.unable_to_set_no_external_storage,
                getRingtoneTypeName(type)),
                Toast.LENGTH_LONG).show();
            return;
        } // else external storage not available

        // Get the current item:
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist,
                           Toast.LENGTH_LONG).show();
            return;
        } // playlist is not available
        AudioItem item = null;
        if (playlist.isValidIndex(itemIndex)) {
            item = playlist.getItem(itemIndex);
        } // index is valid
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                           Toast.LENGTH_LONG).show();
            return;
        } // item is not valid

        // Cannot set live streams:
        if (item.getSource().isLive()) {
            Toast.makeText(this, getString(
                R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                Toast.LENGTH_LONG).show();
            return;
        } // item is a live stream

        // Cannot set ringtone unless the device has a telephone:
        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                           Toast.LENGTH_LONG).show();
            return;
        } // device does not have a telephone feature

        // Set the ringtone in a service to keep the UI responsive:
        final Intent serviceIntent = new Intent(this,
            SetRingtoneService.class);
        serviceIntent.putExtra(
            "com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
        serviceIntent.putExtra(
            "com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
            playlist.getFolder());
        serviceIntent.putExtra(
            "com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
        // The work is done in a service, so the result arrives through setRingtoneReceiver, which
        // is registered in onStart.
        startService(serviceIntent);
    } // setAsRingtoneOrSound method


    /**
     * This broadcast receiver is used to receive status messages from
     * the playlist manager service.
     */
    private Audio95490$PlaylistManagerReceiver playlistReceiver;


    /**
     * Loads the saved playlist from the cache file.
     */
    private void loadPlaylistFromCache(final long maxAgeMilliSeconds) {
        final Intent intent = new Intent(
            "com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.action.LOAD",
            null, Audio95490.this, Audio95490_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
            DEFAULT_PLAYLIST_CACHE_FILENAME);
        intent.putExtra(
            "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMilliSeconds);
        startService(intent);
    } // loadPlaylistFromCache method


    /**
     * Updates the list in the view with the current playlist.
     *
     * @param listView The view containing the list.
     */
    void refreshList(final ListView listView) {
        // Rebuilds nothing when there is no list view.
        if (listView == null) return;

        // Need to upgrade the adapter with the latest playlist:
        BaseAdapter adapter;
        if (getListAdapter() == null) {
            adapter = new PlaylistAdapter(this, playlist,
                                          R.layout.audio_list_row_audio95490);
            setListAdapter(adapter);
        } else {
            // The existing adapter is reused and given the new playlist, so the list view keeps
            // its adapter.
            adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) ((PlaylistAdapter) adapter).setPlaylist(playlist);
        } // else no need to allocate a new adapter
        final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final int listIndex = preferences.getInt(LIST_INDEX_KEY, 0);
            final int listTop = preferences.getInt(LIST_TOP_KEY, 0);
            getListView().setSelectionFromTop(listIndex, listTop);
        } // have preferences
    
        // Start playing the first track if an automatic start is pending:
        if (autoStartPending && playlist != null && audioService != null) {
            // A restart means the service already holds a playlist from the same source as this
            // one.
            boolean isRestart =
                playlist.isSameAs(audioService.getPlaylist());
                // Auto-start plays track 0 when the service is idle, or when it is paused on some
                // other playlist. A paused service that already holds this playlist is left
                // alone, so a pause the user chose is not undone.
                if ((audioService.isIdle()) || (audioService.isPaused() && !isRestart)) {
                    playTrack(0);
                } // playlist is not playing, so start playing
            // Cleared whether or not playback started, so a later refresh never auto-starts a
            // second time.
            autoStartPending = false;
        } // auto-start is pending
    } //refreshList method


    /**
     * Builds the Strings needed for the dialog that shows track
     * information.
     *
     * @param item The track whose information is to be shown.
     *
     * @param metadata The metadata associated with the track or null
     *                 if none.
     */
    void setTrackInfo(final AudioItem item,
                      final StreamMetadata metadata) {
        // StreamMetadata.empty() is a marker for "no metadata" and is handled the same way as null.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            final String nl = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // The stream's current song goes under the track title, separated by a blank line.
                trackInfoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
            } else trackInfoTitle = item.getTitle();
            final String status;
            // Any non-zero status counts as online.
            if (metadata.getStreamStatus() != 0) {
                status = getString(R.string.metadata_status_online);
            } else status = getString(R.string.metadata_status_offline);
            trackInfoShoutcast = status                                        + nl
                + getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(),
                    metadata.getUniqueListeners())                   + nl
                + getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())                     + nl
                + getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())                      + nl
                + getString(R.string.metadata_bitrate,
                    metadata.getBitrate());
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        } // else no meta data
        // Artist, album and year are always cleared, so onPrepareDialog hides those rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    } // setTrackInfo method


    /**
     * Clears the pending track info request and posts the track and its
     * metadata to the UI thread.
     */
    void postTrackInfo(final AudioItem item,
                               final StreamMetadata metadata) {
        // The request is cleared before posting, so onSaveInstanceState no longer saves it as
        // still pending.
        infoTask = null;
        currentItem = null;
        if (mainHandler != null) {
            mainHandler.post(new PlaybackTrackReadyRunnable(this, item, metadata));
        } // have handler
    } // postTrackInfo method


    /**
     * Updates the playlist mode icon in the indicators area.
     */
    private void updateShuffleIcon(final PlayOrder mode) {
        final ImageView view = (ImageView)
            findViewById(R.id.indicator_shuffle);
        if (view == null) return; // no shuffle indicator view
        switch (mode) {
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
        } // switch on the playlist's mode
    } // updateShuffleIcon method


    /**
     * Sets the playlist mode.  This modifies both the playlist, the audio
     * service's playlist and the playlist mode shared preference.
     *
     * @param order The new playlist mode.
     *
     * @param toastText Text to show, or null or "" to skip showing text.
     */
    private void setPlaylistMode(final PlayOrder order,
                                        final String toastText) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
            // Switching to shuffle always builds a new shuffled order for this activity's copy.
            if (order == PlayOrder.SHUFFLE) playlist.shuffle();
        } // update playlist

        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        } // update the audio playlist if possible
        if (audioPlaylist != null) {
            audioPlaylist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                // The service's copy is reshuffled only when it holds different tracks from this
                // activity's playlist, or when there is no local playlist.
                if (playlist == null || !audioPlaylist.hasSameOrder(playlist)) {
                    audioPlaylist.shuffle();
                } // playlists are not the same, so shuffle
            } // user chose shuffled
        } // update audio playlist copy

        updateShuffleIcon(order);

        final SharedPreferences preferences = getSharedPreferences(
            PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stored by enum name, which getPlaylistMode turns back with valueOf.
                editor.putString(PLAYLIST_MODE_KEY, order.name());
                editor.commit();
            } // have editor
        } // have preferences

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        } // toast the string
    } // setPlaylistMode method


    /**
     * Updates the repeat mode icon in the indicators area.
     */
    private void updateRepeatIcon(final RepeatMode mode) {
        final ImageView view = (ImageView)
            findViewById(R.id.indicator_repeat);
        if (view == null) return; // no repeat indicator view
        switch (mode) {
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
        } // switch on the playlist's repeat mode
    } // updateRepeatIcon method


    /**
     * Sets the repeat mode for the playlist.
     *
     * @param mode The new repeat mode.
     *
     * @param toastText Text to show, or null or "" to skip showing text.
     */
    private void setRepeatMode(final RepeatMode mode, final String toastText) {
        if (audioService != null) audioService.setRepeatMode(mode);
        if (playlist != null) playlist.setRepeatMode(mode);
        updateRepeatIcon(mode);

        final SharedPreferences preferences = getSharedPreferences(
            PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stored by enum name, which getRepeatMode turns back with valueOf.
                editor.putString(REPEAT_MODE_KEY, mode.name());
                editor.commit();
            } // have editor
        } // have preferences


        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        } // toast the string
    } // setRepeatMode method


    /**
     * Show either the play or the pause button.
     */
    void updatePlayPauseButtons(final boolean isPlaying) {
        // The pause button is only shown while this playlist is playing:
        boolean isRightPlaylist = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        } // else already have button
        if (playButton != null) {
            if (isRightPlaylist) {
                playButton.setVisibility(View.GONE);
            } else playButton.setVisibility(View.VISIBLE);
        } // have play button

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        } // else already have button
        if (pauseButton != null) {
            if (isRightPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else pauseButton.setVisibility(View.GONE);
        } // have pause button
    } // updatePlayPauseButtons method


    /**
     * Returns true if the track has a cached file.
     *
     * @param url The URL of the track.
     */
    boolean isCached(final String url) {
        // A track counts as cached only when the cache service is bound and its cache file exists
        // on disk.
        return audioCacheService != null && url != null && url.length() > 0
            && new File(audioCacheService.getFilePath(url)).exists();
    } // isCached method


    /**
     * Returns true if the HTML is not null and is not the one that failed
     * last time.
     */
    boolean isNewHtml(final String html) {
        if (html == null) return false;
        // A URL that failed before is not fetched again. The value survives recreation through
        // LAST_BAD_HTML_KEY.
        if (html.equals(lastBadHtml)) return false;
        return true;
    } // isNewHtml method


    /**
     * Cached Toast to use for showing quick messages.
     */
    private Toast toast = null;


    /**
     * Creates a simple Toast object if there is none, then it sets its
     * text to the string and shows it.
     *
     * @param string The string to show in the Toast.
     */
    private void showToast(final String string) {
        if (string == null || string.length() <= 0) return;
        // The single cached Toast is reused, so quick messages replace one another instead of
        // queueing.
        if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (toast == null) return;

        toast.setText(string);
        toast.show();
    } // showToast method


void playTrack(final int listIndex) {
// Change the playlist to point to the new current track:
if (playlist != null) playlist.setCurrentIndex(listIndex);

// Don't do anything if the item is not valid:
AudioItem item =
    (AudioItem)getListAdapter().getItem(listIndex);
if (item == null) return;

if (audioService != null) {
    // The service gets this playlist before the play intent, so TRACK_INDEX refers to this list.
    audioService.setPlaylist(playlist);
    audioService.reset();
    audioService.setAutoPlay(false);

    final Intent intent = new Intent(
        audioService.getPlayAction(),
        null, Audio95490.this, audioService.getClass());
    intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", listIndex);
    startService(intent);

    // Clearing the view makes updatePlaybackUi set the title again from the service's new
    // now-playing text.
    trackTitleView = null; // force refresh of value

    // Obtain a persistent connection to the service:
    if (!serviceBound) {
        serviceBindRequested = true;
        bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    } else {
        updatePlaybackUi();
    } // else already connected
} // have the audio service
} // playTrack method


    /**
     * Gives the audio service a reloaded playlist, keeping the service's
     * current track selected in it when the playlists match.
     *
     * @param newPlaylist The reloaded playlist.
     */
    void updateServicePlaylist(final Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null) return;
        final Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            // When the service's playlist does not match this activity's playlist, the service's
            // current track is carried over into the reloaded playlist so playback stays on the
            // same item.
            if (!servicePlaylist.isEqualTo(playlist)) {
                // A playlist from another source is handed over unchanged.
                if (!servicePlaylist.isSameAs(newPlaylist)) return;
                int index = servicePlaylist.getCurrentIndex();
                // The service's index counts only if it still points at the item the service is
                // actually playing; otherwise the item is looked up in the new list.
                if (index == -1 || !AudioItem.isSameTrack(
                        servicePlaylist.getItem(index),
                        audioService.getCurrentItem())) {
                    final AudioItem item = audioService.getCurrentItem();
                    if (item != null) {
                        index = newPlaylist.indexOf(item);
                        if (index == -1) {
                            // Lookup by object first, then by URL, because a reloaded playlist may
                            // hold new item objects for the same tracks.
                            index = newPlaylist.indexOf(item.getUrl());
                        } // look up by URL
                    } else index = -1;
                } // service index does not point to its current item
                // An index of -1 or one out of range leaves the new playlist's current index as it
                // was.
                if (newPlaylist.isValidIndex(index)) {
                    newPlaylist.setCurrentIndex(index);
                } // select the service's track
            } // playlists differ
            // The reloaded playlist takes over the service's playing, paused or stopped state
            // before it replaces the old one.
            newPlaylist.setState(audioService.getPlayerState());
        } // service has a playlist
        audioService.setPlaylist(newPlaylist);
        audioService.reset();
    } // updateServicePlaylist method


    private TextView timeTotalView;


    /**
     * Updates the total time if its view exists.
     *
     * @param time The string representing the time.
     */
    private void setTimeTotal(final String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        } // else view is current
        if (timeTotalView != null) timeTotalView.setText(time);
    } // setTimeTotal method


    private String getRingtoneTypeName(final int type) {
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        default:
            // Only the three RingtoneManager types used by the context menu are valid here; any
            // other value throws.
            throw new IllegalArgumentException("Invalid type: " + type);
        } // switch to get name of ringtone type
    } // getRingtoneTypeName method


    /**
     * The seek bar used for changing or just displaying the current
     * play milliseconds in the track.
     */
    SeekBar seekBar;


    TextView timeCurrentView;


    /**
     * Updates the current progress time if its view exists.
     *
     * @param time The string representing the time.
     */
    final void setTimeCurrent(final String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        } // else view is current
        if (timeCurrentView != null) timeCurrentView.setText(time);
    } // setTimeCurrent method


    /**
     * Expands the playlist to include information on the tracks it contains,
     * then saves that playlist to cache for later fast retrieval.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent(
            "com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.action.EXPAND",
            null, getApplicationContext(),
            Audio95490_PlaylistManager.class);
        final Playlist newPlaylist = new PlaylistExpander(Audio95490.this)
            .withKey(DEFAULT_PLAYLIST_URL)
            .withSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .withClassName(getClass().getName())
            .build();
        if (newPlaylist != null) {
            // The new playlist is handed to the manager through its static setter before the
            // EXPAND intent is sent. The intent itself carries only the resource array IDs and the
            // cache filename.
            Audio95490_PlaylistManager.setCurrentPlaylist(
                newPlaylist);
            intent.putExtra(
                "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio95490_track_files);
            intent.putExtra(
                "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio95490_track_titles);
            intent.putExtra(
                "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio95490_track_descriptions);
            intent.putExtra(
                "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio95490_track_types);
            intent.putExtra(
                "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                DEFAULT_PLAYLIST_CACHE_FILENAME);
            // The manager saves the expanded playlist to DEFAULT_PLAYLIST_CACHE_FILENAME.
            intent.putExtra(
                "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(Audio95490.this,
                R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG).show();
            // Even when expansion fails, the list is refreshed with the playlist the activity
            // already has.
            refreshList(getListView());
        } // else newPlaylist is null
    } // expandPlaylist method


    /**
     * The TextView that holds the track title.
     */
    private TextView trackTitleView;


    /**
     * Updates the track title.
     *
     * @param title The track title.
     */
    final void setTrackTitle(final String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        } // else view exists already
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        } // update the view
    } // setTrackTitle method


    /**
     * Gets the repeat mode from the shared preferences, or else from the
     * playlist or the audio service.
     *
     * @return The repeat mode.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;

        final SharedPreferences preferences = getSharedPreferences(
            PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            // The stored string must be an enum constant name, as written by setRepeatMode. Since
            // a default is always given, the fallbacks below run only when no preferences object
            // exists.
            mode = RepeatMode.valueOf(preferences.getString(REPEAT_MODE_KEY,
                    RepeatMode.OFF.name()));
        } // have preferences

        // If no mode could be determined by now, use the playlist or
        // the audio service:
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else mode = RepeatMode.OFF;
        } // else not able to get a mode from the preferences

        return mode;
    } // getRepeatMode method


    /**
     * Gets the playlist mode from the shared preferences, or else from the
     * playlist or the audio service.
     *
     * @return The playlist mode.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder order = null;

        final SharedPreferences preferences = getSharedPreferences(
            PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            // Same rule as the repeat mode: the stored value is a PlayOrder name written by
            // setPlaylistMode.
            order = PlayOrder.valueOf(preferences.getString(PLAYLIST_MODE_KEY,
                    PlayOrder.SEQUENTIAL.name()));
        } // have preferences

        // If no mode could be determined by now, use the playlist or
        // the audio service:
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else if (audioService != null) {
                order = audioService.getPlayOrder();
            } else order = PlayOrder.SEQUENTIAL;
        } // else not able to get a mode from the preferences

        return order;
    } // getPlaylistMode method


    /**
     * Saves the list position of the visible list in the preferences.
     */
    private void saveListPosition() {
        final int listIndex = getListView().getFirstVisiblePosition();
        final View listTopView = getListView().getChildAt(0);
        // Pixel offset of the first visible row. Together with its index, refreshList restores the
        // exact scroll position through setSelectionFromTop.
        final int listTop = listTopView == null ? 0 : listTopView.getTop();
        final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_KEY, listIndex);
                editor.putInt(LIST_TOP_KEY, listTop);
                // The player state and current index are saved only when a playlist exists.
                if (playlist != null) {
                    editor.putString(STATE_KEY, playlist.getState().name());
                    editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                } // save the player state
                editor.commit();
            } // have editor
        } // have preferences
    } // saveListPosition method


    /**
     * Returns true if the audio service has this activity's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
            && playlist.isSameAs(audioService.getPlaylist());
    } // isPlayingThisPlaylist method


    /**
     * Stops the loading indicator and shows the current time again.
     */
    void stopBlinking() {
        if (loadingIndicator != null && timeCurrentView != null) {
            loadingIndicator.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        } // have indicator and view
    } // stopBlinking method


    /**
     * The rotation of the screen last time it was checked.
     */
    private int lastRotation = -1;


    /**
     * The connection to the audio service.
     */
    private ServiceConnection audioServiceConnection =
                                          new PlaybackServiceConnection2(Audio95490.this);


    /**
     * Returns true if the device has a phone radio or the telephony
     * service is not available.
     */
    private boolean hasTelephony() {
        final TelephonyManager manager =
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony manager the device is treated as having a phone, so the ringtone
        // option is kept.
        if (manager == null) return true; // assume capable
        // PHONE_TYPE_NONE identifies devices without a phone radio, such as Wi-Fi-only tablets.
        return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    } // hasTelephony method


    /**
     * Creates and returns the share intent that is used for both the
     * ActionProvider toolbar button and the share menu item.
     *
     * @return The Intent to use for sharing.
     */
    private Intent createShareIntent() {
        String nowPlayingText = "";
        // The service's "no track" placeholder text is not shared as if it were a real
        // description.
        if (audioService != null && audioService.hasTrack()) {
            String description = audioService.getNowPlayingText();
            if (description != null
                && description.length() > 0
                && !description.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, description);
            } // description is valid
            final AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasSubtitle()) {
                if (nowPlayingText.length() > 0) nowPlayingText += " ";
                nowPlayingText += item.getUrl();
            } // append the URL
        } else if (playlist != null
                   && playlist.getCurrentIndex() != -1) {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        } // else not playing currently

        // Use a default description if there is none selected or supplied:
        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to,
                                       ActionBarHelper.themeNameFor(
                                           this, themeIndex));
        } // else use the description of the selected item

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return intent;
    } // createShareIntent method


    /**
     * True if a refresh is currently in progress.  This is used in case
     * the refresh item has to be initialized after the progress is
     * started.
     */
    private boolean refreshInProgress;


    /**
     * The refresh menu item or null if not put into the menu.
     */
    private MenuItem refreshMenuItem;


    /**
     * True if a refresh menu item should be added to the menu.
     */
    private boolean refreshNeeded;


    /**
     * Makes the progress icon visible on the ActionBar.
     */
    private void showRefreshProgress() {
        // A spinner can only go on an existing menu item. Before the menu has been created the
        // request is kept in refreshInProgress, and onCreateOptionsMenu replays it.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else refreshInProgress = true;
    } // showRefreshProgress method


    /**
     * Resets the seek bar and the current time.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        } // else have seek bar
        if (seekBar != null) seekBar.setProgress(0);
        setTimeCurrent("0:00");
    } // resetSeekBar method


    /**
     * Makes the progress icon invisible on the ActionBar.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        } // have menu
        refreshInProgress = false;
    } // hideRefreshProgress method


    /**
     * Updates the seek bar, the time views, and the play/pause buttons.
     */
    final void updatePlaybackUi() {
        // The seek bar is looked up every time because onStop clears the cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) return; // have no controls yet
        if (audioService == null || !isPlayingThisPlaylist()) {
            seekBar.setEnabled(false);
            return;
        } // service not playing this playlist

        // Enable the seek bar and set its maximum and current progress:
        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
            seekBar.setMax(audioService.getDuration());

            // Update the player's description of the current track:
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            } // set the description if not already set

            int msNow = audioService.getCurrentPosition();
            // A position of -1 means the service has no valid position, and the display falls back
            // to 0:00.
            if (msNow != -1) {
                seekBar.setProgress(msNow);
                setTimeCurrent(TimeFormatter.format(msNow));
            } else {
                seekBar.setProgress(0);
                setTimeCurrent("0:00");
            } // else now position is not valid

            final int msTotal = audioService.getDuration();
            if (msTotal != -1)  setTimeTotal(TimeFormatter.format(msTotal));
            else setTimeTotal("0:00");

            // If currently playing, then post a request to update the
            // UI in another second:
            if (audioService.isPlaying()) {
                // Reposts itself once a second while playing. This is the only place the
                // one-second update loop is scheduled.
                seekBar.removeCallbacks(seekBarUpdater);
                seekBar.postDelayed(seekBarUpdater, 1000L);
            } // if currently playing
        } else seekBar.setProgress(0);

        seekBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener(Audio95490.this));

        // Update play and pause buttons:
        updatePlayPauseButtons(audioService.isPlaying());
    } // updatePlaybackUi method


    /**
     * The playlist loader task, cancelled when the activity stops.
     */
    PlaybackCacheSyncTask loadTask;


    /**
     * Indicator that blinks while loading.
     */
    ProgressTicker2 loadingIndicator =
        new ProgressTicker2(new PlaybackBlinkRunnable(Audio95490.this));


    /**
     * Task that updates the seek bar and the current time while playing.
     */
    Runnable seekBarUpdater = new PlaybackProgressRunnable(Audio95490.this);
 

    /**
     * Saves the playlist to the playlist cache.
     */
    final void savePlaylistToCache() {
        final Intent intent = new Intent(
            "com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.action.SAVE",
            null, Audio95490.this,
            Audio95490_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
            DEFAULT_PLAYLIST_CACHE_FILENAME);
        // The playlist is handed to the manager through its static setter before the SAVE intent
        // is sent.
        Audio95490_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    } // savePlaylistToCache method


    /**
     * Starts the loading indicator.
     */
    void startBlinking() {
        if (loadingIndicator != null) loadingIndicator.start();
    } // startBlinking method


    /**
     * Updates the shuffle and repeat icons from the current modes.
     */
    void updateModeIcons() {
        updateShuffleIcon(getPlaylistMode());
        updateRepeatIcon(getRepeatMode());
    } // updateModeIcons method


    /**
     * True after onRetainNonConfigurationInstance has been called.  It is
     * reset to false when the activity is paused.
     */
    private boolean retainingConfig;


    /**
     * The title to show in the dialog.
     */
    String trackInfoTitle;


    /**
     * The album information to show in the dialog.
     */
    String trackInfoAlbum;


    /**
     * The artist information to show in the dialog.
     */
    String trackInfoArtist;


    /**
     * The year information to show in the dialog.
     */
    String trackInfoYear;


    /**
     * The string representing the metadata to show in the dialog.
     */
    String trackInfoShoutcast;


    /**
     * The string representing the description to show in the dialog.
     */
    String trackInfoDescription;


    /**
     * The scroll position of the track info dialog.
     */
    int scrollY;


    /**
     * The current item the track info is being called for.
     */
    AudioItem currentItem;


    /**
     * Background task to get the track information.
     */
    TrackInfoTask infoTask;


    AsyncTask listUpdateTask;


    /**
     * Handler used to post work to the UI thread.
     */
    private final Handler mainHandler = new Handler();


    /**
     * True if the track information is currently being shown.
     */
    boolean showingTrackInfo;


    /**
     * Saves HTML that is causing a problem and is not to be used again.
     */
    volatile String lastBadHtml;


    /**
     * Passes the result on to the base class.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    } // onActivityResult method


    /**
     * This is the top-level handler for the back button.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    } // onBackPressed method


    /**
     * Handles clicks on the player controls and the mode indicators.
     *
     * @param view The view being processed.
     */
    @Override
    public void onClick(final View view) {
        if (view == null) return;
        final int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // The play button always hands this playlist to the service and resumes at its
                // current index, or at 0 without a playlist.
                audioService.setPlaylist(playlist);
                audioService.reset();
                final Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null, Audio95490.this, audioService.getClass());
                // Start at the current index:
                intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX",
                    playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                startService(intent);
            } // double check service is bound
        } else if (id == R.id.pause) {
            if (audioService != null) {
                final Intent intent = new Intent(
                    audioService.getPauseAction(),
                    null, Audio95490.this, audioService.getClass());
                startService(intent);
            } // double-check service is bound
        } else if (id == R.id.stop) {
            if (audioService != null) {
                final Intent intent = new Intent(
                    audioService.getStopAction(),
                    null, Audio95490.this, audioService.getClass());
                startService(intent);
            } // service is bound
        } else if (id == R.id.prev) {
            // Ask the audio service if it plays this playlist, otherwise,
            // go directly to our copy of the playlist:
            if (isPlayingThisPlaylist()) {
                final Intent intent = new Intent(
                    audioService.getPreviousAction(),
                    null, Audio95490.this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.moveToPrevious();
                final BaseAdapter baseAdapter =
                    (BaseAdapter) getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                } // notify adapter that the current item changed
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                               Toast.LENGTH_LONG).show();
            } // else no playlist
        } else if (id == R.id.next) {
            // Ask the audio service if it plays this playlist, otherwise,
            // go directly to our copy of the playlist:
            if (isPlayingThisPlaylist()) {
                final Intent intent = new Intent(
                    audioService.getNextAction(),
                    null, Audio95490.this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.advance(TrackChangeReason.MANUAL);
                final BaseAdapter baseAdapter =
                    (BaseAdapter) getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                } // notify adapter that the current item changed
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                               Toast.LENGTH_LONG).show();
            } // else no playlist
        } else if (id == R.id.indicator_shuffle_box) {
            // Toggle between sequential and shuffled:
            final PlayOrder order = getPlaylistMode();
            if (order == PlayOrder.SEQUENTIAL) {
                setPlaylistMode(PlayOrder.SHUFFLE,
                    getString(R.string.audio_shuffle_is_on));
            } else setPlaylistMode(PlayOrder.SEQUENTIAL,
                    getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat_box) {
            // Toggle from the current repeat mode to the next mode.
            // After all tracks, go to off:
            final RepeatMode mode = getRepeatMode();
            // The cycle is OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again.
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
            } // switch on current mode
        }
    } // onClick method


    /**
     * This is a handler for context menu selections.  It branches control
     * to the appropriate sub-handler.
     *
     * @param item The selected menu item.
     *
     * @return true if the selection should be consumed here and not let
     *         propagate any further.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean handled = true;
        int itemIndex = item.getItemId();
        // An item ID of -1 did not come from this activity's per-row context menu, so the base
        // class handles it.
        if (itemIndex != -1) {
            // Context menu items are added with the row's list position as their item ID, so
            // adding listOffset turns that view position into the index in the complete playlist.
            itemIndex += listOffset;
            final int groupNumber = item.getGroupId();
            AudioItem selectedItem;
            switch (groupNumber) {
            case 1: // set ringtone
                if (canSetRingtone) {
                    setAsRingtoneOrSound(itemIndex,
                        RingtoneManager.TYPE_RINGTONE);
                } // device can set ringtones
                break;
            case 2: // set notification
                if (canSetNotificationSound) {
                    setAsRingtoneOrSound(itemIndex,
                        RingtoneManager.TYPE_NOTIFICATION);
                } // device can set notification
                break;
            case 3: // set alarm
                if (canSetAlarmSound) {
                    setAsRingtoneOrSound(itemIndex,
                        RingtoneManager.TYPE_ALARM);
                } // device can set alarm
                break;
            case 4: // share
                if (canShare) {
                    final Intent intent;
                    String description = "";
                    // Get the current item:
                    if (playlist == null) {
                        intent = null;
                        Toast.makeText(this, R.string.error_no_playlist,
                                       Toast.LENGTH_LONG).show();
                    } else {
                        selectedItem = playlist.getItem(itemIndex);
                        if (selectedItem != null) {
                            description = buildNowPlayingText(selectedItem);
                            // buildNowPlayingText always wraps the text in the listening_to
                            // template, so this fallback is reached only if that template gives an
                            // empty string.
                            if (description.length() == 0) {
                                description = getString(R.string.listening_to,
                                       ActionBarHelper.themeNameFor(
                                           this, themeIndex));
                            } // use the default description

                            // Start a sharing intent activity:
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, description);
                        } else {
                            intent = null;
                            Toast.makeText(this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                        } // else item is not valid
                    } // playlist is valid
                    if (intent != null) startActivity(intent);
                } // can share
                break;
            case 6: // track info
                if (playlist != null) {
                    selectedItem = playlist.getItem(itemIndex);
                    if (selectedItem != null) {
                        selectedItem.getSource().isLive();
                        // Show the progress dialog and start the info
                        // retrieval:
                        currentItem = selectedItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO_ID);
                    } // item is valid
                } // playlist is valid
                break;
            case 11: // download and play
                if (playlist != null) {
                    selectedItem = playlist.getItem(itemIndex);
                    if (selectedItem != null
                    &&  selectedItem.isDownloadable()
                    &&  !selectedItem.getSource().isLive()) {
                        if (audioCacheService != null) {
                            // The second flag asks the bound cache service to play the track once
                            // it has downloaded.
                            audioCacheService.download(selectedItem.getUrl(), false,
                                true);
                        } else {
                            // Without a bound cache service, the download is started through an
                            // intent that carries the same autoplay flag.
                            final Intent intent = new Intent(
                                "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            intent.putExtra(
                                "com.CyleRia.OumKalthoum.extra.FROM_URI",
                                selectedItem.getUrl());
                            intent.putExtra(
                                "com.CyleRia.OumKalthoum.extra.AUTOPLAY",
                                true);
                            startService(intent);
                        } // else start the service
                    } // must download and play
                } // playlist is valid
                break;
            case 12: // download
                if (playlist != null) {
                    selectedItem = playlist.getItem(itemIndex);
                    if (selectedItem != null
                    &&  selectedItem.isDownloadable()
                    &&  !selectedItem.getSource().isLive()) {
                        if (audioCacheService == null) {
                            // Service not bound, so start the service and let it do the work:
                            final Intent intent = new Intent(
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
                        } else {
                            audioCacheService.download(selectedItem.getUrl(), false,
                                false);
                        } // else have service object
                    } // item is not a live stream
                } // playlist is valid
                break;
            case 13: // cancel download
                if (playlist != null && audioCacheService != null) {
                    selectedItem = playlist.getItem(itemIndex);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.getUrl());
                    } // item is still valid
                } // have service object
                break;
            case 14: // play
                playTrack(itemIndex);
                break;
            case 15: // stream
                playTrack(itemIndex);
                break;
            case 16: // pause
                if (audioService != null
                && playlist != null
                && playlist.isSameAs(audioService.getPlaylist())
                && playlist.isCurrentIndex(itemIndex)) {
                    audioService.reset();
                    audioService.setAutoPlay(false);
                    final Intent intent = new Intent(
                        audioService.getPauseAction(),
                        null, Audio95490.this,
                        audioService.getClass());
                    startService(intent);
                } // track is in the current playlist
                break;
            case 17: // stop
                if (audioService != null
                && playlist != null
                && playlist.isSameAs(audioService.getPlaylist())
                && playlist.isCurrentIndex(itemIndex)) {
                    audioService.reset();
                    audioService.setAutoPlay(false);
                    final Intent intent = new Intent(
                        audioService.getStopAction(),
                        null, Audio95490.this,
                        audioService.getClass());
                    startService(intent);
                } // track is in the current playlist
                break;
            case 18: // mark new
                // Need to flag the track in the audio service and the cache
                // service and then update the views:
                if (audioService != null && playlist != null) {
                    boolean needRefresh = false;
                    // Marking a track as new sets its play position back to 0. For the service's
                    // current track that happens in the service as well as in the cache.
                    if (playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(itemIndex)) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(
                                playlist.getUrlAt(itemIndex), 0);
                        } // have the cache service
                        needRefresh = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(
                            playlist.getUrlAt(itemIndex), 0);
                        needRefresh = true;
                    } // if track is in the current playlist

                    if (needRefresh) {
                        final BaseAdapter baseAdapter =
                            (BaseAdapter) getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        } // notify adapter that the current item changed
                    } // refresh needed
                } // have service and playlist
                break;
            case 19: // delete cached file
                if (playlist != null) {
                    selectedItem = playlist.getItem(itemIndex);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(selectedItem.getUrl());
                        } else {
                            final Intent intent = new Intent(
                                "com.CyleRia.OumKalthoum.AudioCache.action.DELETE",
                                null, getApplicationContext(),
                                AudioCacheService.class);
                            intent.putExtra(
                                "com.CyleRia.OumKalthoum.extra.FROM_URI",
                                selectedItem.getUrl());
                            startService(intent);
                        } // service not bound
                    } // item is still valid
                } // playlist is valid
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
            } // switch on the context menu group
        } else handled = super.onContextItemSelected(item);
        return handled;
    } // onContextItemSelected method


    /**
     * Initializes the views and the playlist.
     *
     * @param savedInstanceState The saved instance.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the content view:
        setContentView(R.layout.audio_list);

        // Inflate the music controls:
        boolean restoreShowingTrackInfo;
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the ID of the inflated layout's root view instead of replacing it with
            // the stub's ID.
            stub.setInflatedId(View.NO_ID);
            final View widget = stub.inflate();
            if (widget == null) {
                // If inflation gives no view, the stub is hidden so it takes up no space.
                stub.setVisibility(View.GONE);
            } else {
                // Set the text color of the mini player's track title:
                final TextView trackTitleView = (TextView)
                    widget.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        trackTitleView.setTextColor(
                            Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the original color:
                    } // catch bad color
                } // change to text view for track title
            } // else widget is not null
        } // else not music controls

        // Set up play/pause and previous/next buttons:
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        } // else already have button
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        } // else already have button
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) prevButton.setOnClickListener(this);
        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)  nextButton.setOnClickListener(this);

        // Allow the user to click on the mode indicators to change the
        // playlist and repeat modes:
        final View indicatorView =
            findViewById(R.id.indicator_shuffle_box);
        if (indicatorView != null) indicatorView.setOnClickListener(this);
        final View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) repeatBox.setOnClickListener(this);

        // The theme index is looked up once and kept for later calls.
        if (themeIndex == -1) themeIndex = ActionBarHelper.themeIndexFor(this);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureActionBar(actionBar, false,
                screenSettings.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeIndex);
        } // have valid action bar

        // This activity wants to show a menu when the user long-presses
        // on an item:
        final ListView listView = getListView();
        // Long-presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                DEFAULT_BACKGROUND_IMAGE_RESOURCE);
        } // update the background

        if (savedInstanceState != null) {
            // Restore the view state:
            showingTrackInfo =
                savedInstanceState.getBoolean(IS_SHOWING_TRACK_INFO_KEY);
            lastBadHtml =
                savedInstanceState.getString(LAST_BAD_HTML_KEY);
            final String message = "got mLastBad7Html: " + lastBadHtml;

            currentItem = (AudioItem)
                savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            // A saved currentItem means a track info request was still running, so the dialog must
            // come back even if showingTrackInfo was false.
            restoreShowingTrackInfo =
                currentItem != null ? true : showingTrackInfo;
            
            trackInfoTitle =
                savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum =
                savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist =
                savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear =
                savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast =
                savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription =
                savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            scrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY_KEY, 0);
            statusText =
                savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) setTrackTitle(statusText);

            refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_KEY);
            refreshNeeded = savedInstanceState.getBoolean(HAVE_REFRESH_ITEM_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        } else restoreShowingTrackInfo = false;
    
        // Auto-start applies only to a fresh launch. After a rotation or a process restore the
        // saved state is not null, so nothing starts playing by itself.
        autoStartPending = savedInstanceState == null;

        if (!Audio95490_PlaylistManager.isLoadingOrExpanding(Audio95490.this)) {
            playlistExpandable = Playlist.isExpandable(
                this,
                R.array.Audio95490_track_types,
                R.array.Audio95490_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // Load the cached playlist; any age is accepted when the
                // track info is to be shown again:
                long maxAge = 0L;
                // A maxAge of 0 accepts a cache of any age. That is used while the track info
                // dialog is being restored, so the playlist behind it is not reloaded. Otherwise
                // the limit is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
                if (!showingTrackInfo && !restoreShowingTrackInfo) {
                    maxAge = 24 * 60 * 60 * 1000L; // one day
                } // else any age
                loadPlaylistFromCache(maxAge);
            } else {
                playlist = new PlaylistExpander(Audio95490.this)
                    .withKey(DEFAULT_PLAYLIST_URL)
                    .fromResources(this,
                        R.array.Audio95490_track_files,
                        R.array.Audio95490_track_titles,
                        R.array.Audio95490_track_descriptions,
                        R.array.Audio95490_track_types)
                    .withSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .withClassName(getClass().getName())
                    .build();
                refreshList(listView);
            } // else not expanded playlist
        } else {
            // Check if the playlist is expandable:
            if (savedInstanceState == null) {
                // Chained assignment: a new expandable playlist also needs the refresh menu item.
                // On recreation both flags come from the saved state instead.
                refreshNeeded = playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audio95490_track_types,
                    R.array.Audio95490_track_files);
            } // else got from saved instance state

            // A load or expansion already running in the playlist manager gets its spinner back
            // here. If the menu does not exist yet, showRefreshProgress only sets the flag.
            if (Audio95490_PlaylistManager.isExpanding(Audio95490.this)) {
                showRefreshProgress();
            } // playlist manager is busy
        } // else playlist manager already has the playlist

        // Have the volume keys control the music stream:
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(
            this, (LinearLayout) findViewById(R.id.contentLayout));

        ThemeHelper.applyTheme(this);

        // Store the current rotation:
        final Display display = ((WindowManager)
            getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        } // have the display
    } // onCreate method


    /**
     * This method is executed when the user presses-and-holds on a name
     * to show the context menu.
     *
     * @param view View that was pressed.
     *
     * @param menuInfo Information on the context menu info.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu,
                                    final View view,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        final AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The view position plus listOffset gives the playlist index; the menu items still carry
        // the raw view position, and onContextItemSelected adds the offset back.
        int index = info.position + listOffset;
        if (playlist == null || !playlist.isValidIndex(index)) return;

        final AudioItem item = playlist.getItem(index);
        if (item != null) {
            contextMenu.setHeaderTitle(item.getTitle());

            // Add the details item to the context menu:
            contextMenu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        } else contextMenu.setHeaderTitle(R.string.audio_context_menu_title);

        // The ringtone entry is offered only on devices with a phone radio, which matches the
        // check setAsRingtoneOrSound makes before starting the service.
        if (canSetRingtone && hasTelephony()) {
            contextMenu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        } // device can set ringtones

        if (canSetNotificationSound) {
            contextMenu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        } // device can set custom notification sounds

        if (canSetAlarmSound) {
            contextMenu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        } // device can set custom alarm sounds

        if (canShare) {
            contextMenu.add(4, info.position, 0, R.string.audio_context_menu_share);
        } // sharing is enabled
    } // onCreateContextMenu method


    /**
     * Creates the dialogs used by this activity.
     */
    @Override
    protected Dialog onCreateDialog(final int dialogId) {
        final Dialog dialog;
        switch (dialogId) {
        case DIALOG_ABOUT_ID:
            dialog = AboutDialogHelper.createAboutDialog(
                    this);
            break; // dialog box selection

        case DIALOG_TRACK_INFO_ID:
            // Create the layout to use for the dialog:
            trackInfoView = LayoutInflater.from(this).inflate(
                R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok,
                                   new PlaybackDismissClickListener(Audio95490.this))
            .setOnCancelListener(new PlaybackDismissCancelListener(Audio95490.this))
                .create();
            break; // dialog box selection

        case DIALOG_GETTING_TRACK_INFO_ID:
            final ProgressDialog progressDialog =
                new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(
                new PlaybackCancelTaskListener(Audio95490.this));
            break; // dialog box selection

        default:
            // Return the base class creation:
            dialog = super.onCreateDialog(dialogId);
            break;
        } // switch on dialog ID

        return dialog;
    } // onCreateDialog method



    /**
     * This method creates the menus shown by the Menu button.
     *
     * @return true to show the menu, false to not show.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            final MenuItem shareMenuItem =
                menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                final ShareActionProvider shareActionProvider =
                    (ShareActionProvider)
                    shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(
                        createShareIntent());
                } // have share action provider
            } // have share menu item
        } else menu.removeItem(R.id.share);

        inflater.inflate(R.menu.default_options_menu, menu);

        // Update the refresh action if it is being used:
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Replays a progress request that came in before this menu item existed.
            if (refreshInProgress) showRefreshProgress();
        } else {
            refreshMenuItem = null;
            // The refresh item is removed unless a refresh was requested, so refreshMenuItem is
            // null whenever the menu has no refresh action.
            menu.removeItem(R.id.refresh);
        } // else do not refresh the data

        return super.onCreateOptionsMenu(menu);
    } // onCreateOptionsMenu method


    /**
     * Releases all resources used by the activity.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
        final AudioService service = audioService;
        // The pending metadata task is cancelled so it cannot call back into a destroyed activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        } // else there is no information task to be stopped
        currentItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            // The background drawables are released so the image bitmap is not held after the
            // activity is destroyed.
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        } // have image
    } // onDestroy method


    /**
     * Plays the item that has been clicked.
     *
     * @param listView The list view used.
     *
     * @param listItem The list item in the view that was selected.
     *
     * @param listIndex The index of the item that was selected.
     *
     * @param itemId The row ID that was clicked.
     */
    @Override
    protected void onListItemClick(final ListView listView,
                                   final View listItem,
                                   final int listIndex,
                                   final long itemId) {
        final int realIndex = listIndex + listOffset;
        // A negative index means the row is not a playlist item, so only the base class sees the
        // click.
        if (realIndex < 0) {
            super.onListItemClick(listView, listItem, listIndex, itemId);
            return;
        } // the playlist item is not valid
        playTrack(realIndex);

        super.onListItemClick(listView, listItem, listIndex, itemId);
    } // onListItemClick method


    /**
     * Processes an options menu selection.
     *
     * @param menuItem The particular option item that was selected.
     *
     * @return true if the selection was processed, false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean selectionHandled = false;
        final int menuItemId = menuItem.getItemId();
        if (menuItemId == R.id.stop) {
            if (audioService != null) {
                final Intent intent = new Intent(
                    audioService.getStopAction(),
                    null, Audio95490.this, audioService.getClass());
                startService(intent);
            } // service is bound
            selectionHandled = true;
        } else if (menuItemId == R.id.refresh) {
            saveListPosition();
            expandPlaylist();
            selectionHandled = true;
        } else if (menuItemId == R.id.share) {
            startActivity(createShareIntent());
            selectionHandled = true;
        } else if (menuItemId == R.id.shuffle_mode_on) {
            setPlaylistMode(PlayOrder.SHUFFLE, null);
        } else if (menuItemId == R.id.shuffle_mode_off) {
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
        } else if (menuItemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                selectionHandled = true;
            } // double-check we have a playlist
        } else if (menuItemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                selectionHandled = true;
            } // double-check we have a playlist
        } else if (menuItemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                selectionHandled = true;
            } // double-check we have a playlist
        } else if (menuItemId == R.id.goto_current_track) {
            if (playlist != null) {
                final AudioService service = audioService;
            } // have playlist
            Toast.makeText(this, R.string.no_current_track,
                           Toast.LENGTH_LONG).show();
            selectionHandled = true;
        } // else not handled here

        // Checked in order: this activity's items first, then the shared action bar items, then
        // the base class.
        return selectionHandled
            || ActionBarHelper.handleOptionsItem(this, menuItem)
            || super.onOptionsItemSelected(menuItem);
    } // onOptionsItemSelected method


    /**
     * This method is called by the operating system when the activity
     * is paused.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        // Save the list position in the preferences for later:
        saveListPosition();

        // Cleared on every pause; it is set again only if onRetainNonConfigurationInstance runs.
        retainingConfig = false;
    } // onPause method


    /**
     * This method is called before a dialog is shown by the operating
     * system.
     * <p>
     * This method differs from onCreateDialog in that the current state
     * of the object can be used.
     *
     * @param dialogId The ID of the dialog to be prepared.
     *
     * @param dialogBox The dialog to be acted upon.
     */
    @Override
    protected void onPrepareDialog(final int dialogId, final Dialog dialogBox) {
        super.onPrepareDialog(dialogId, dialogBox);
        if (dialogId == DIALOG_TRACK_INFO_ID) {
            // Only the track info dialog is filled in, and only while it is meant to be showing
            // and its view exists; empty fields hide their heading, line and text.
            if (showingTrackInfo && trackInfoView != null) {
                // Set the title:
                final TextView titleText =
                    (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null
                    &&  trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else titleText.setText(getString(R.string.track_has_no_title));
                } // have a title text view

                // Set the artist:
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)
                    trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null
                && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    } // have artist heading view
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    } // have artist line view
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    } // have artist text view
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    } // have artist heading view
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    } // have artist line view
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    } // have artist text view
                } // else use artist if it exists

                // Set the album:
                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)
                    trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null
                && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    } // have album heading view
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    } // have album line view
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    } // have album text view
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    } // have album heading view
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    } // have album line view
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    } // have album text view
                } // else use album if it exists

                // Set the year:
                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)
                    trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null
                && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    } // have year heading view
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    } // have year line view
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    } // have year text view
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    } // have year heading view
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    } // have year line view
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    } // have year text view
                } // else use year if it exists

                // Show the SHOUTcast statistics if available:
                final View serverHeading =
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                final View serverLine =
                    trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView serverText =
                    (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                &&  trackInfoShoutcast.length() > 0) {
                    if (serverHeading != null) {
                        serverHeading.setVisibility(View.VISIBLE);
                    } // have server heading view
                    if (serverLine != null) {
                        serverLine.setVisibility(View.VISIBLE);
                    } // have server line view
                    if (serverText != null) {
                        serverText.setText(trackInfoShoutcast);
                        serverText.setVisibility(View.VISIBLE);
                    } // have server text view
                } else {
                    if (serverHeading != null) {
                        serverHeading.setVisibility(View.GONE);
                    } // have server heading view
                    if (serverLine != null) {
                        serverLine.setVisibility(View.GONE);
                    } // have server line view
                    if (serverText != null) {
                        serverText.setVisibility(View.GONE);
                    } // have server text view
                } // else statistics should not be shown

                // Show the description:
                final View descriptionHeading =
                    trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine =
                    trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)
                    trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null
                && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    } // have description heading view
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    } // have description line view
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Tell the scroll view to position the scroll:
                        final ScrollView scrollView =
                            (ScrollView)
                            trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Wait for the view to be drawn:
                            scrollView.post(
                                new PlaybackScrollToBottomRunnable(Audio95490.this, scrollView));
                        } // have scroll view
                    } // have description text view
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    } // have description heading view
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    } // have description line view
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    } // have description text view
                } // else description should not be shown
            } // have a view and are supposed to be showing
        } else if (dialogId == DIALOG_GETTING_TRACK_INFO_ID) {
            if (currentItem != null) {
                final AudioItem item = currentItem;
                if (item.getSource().isLive()) {
                    // This is a live stream, so get possible metadata from
                    // the Shoutcast server:
                    if (isNewHtml(item.getUrl())) {
                        currentItem = item;
                        final PlaybackCallbacks callback =
                            new PlaybackCallbacks(Audio95490.this, item);
                        final MetadataFetchTask fetchTask =
                            new MetadataFetchTask(callback);
                        infoTask = fetchTask;
                        fetchTask.execute(new String[]{item.getUrl()});
                    } else {
                        // Already failed for this item, so do not
                        // attempt to get its data again:
                        postTrackInfo(item, StreamMetadata.empty());
                    } // else HTML failed before
                } else {
                    // This is a prerecorded track.  Launch the task to get
                    // the audio data:
                    currentItem = item;
                    final PlaybackTrackInfoCallback callback =
                        new PlaybackTrackInfoCallback(Audio95490.this, item);
                    if (item.isAsset()) {
                        // This is an asset, so read the information from
                        // the file:
                        final AssetInfoTask audioResultsTask =
                            new AssetInfoTask(callback);
                        infoTask = audioResultsTask;
                        try {
                            String fileName = item.getUrl();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Assets stored in the playlist folder are opened as "folder/file";
                            // with no folder, the URL is used directly as the asset name.
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            } // use the folder when creating the asset name
                            audioResultsTask.execute(
                                    getAssets().openFd(fileName));
                        } catch (final IOException e) {
                            e.printStackTrace();
                            // When the asset cannot be opened, the pending request is cleared so
                            // it is not saved and restored again.
                            infoTask = null;
                            currentItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(
                                    new PlaybackTrackLoadedRunnable(
                                        Audio95490.this, item));
                            } // have handler
                        } // catch
         
                    } else {
                        // This is a network file:
                        final StreamInfoTask audioResultsTask =
                            new StreamInfoTask(callback);
                        infoTask = audioResultsTask;
                        audioResultsTask.execute(new String[]{item.getUrl()});
                    } // else not an asset
                } // else a pre-recorded track
            } else if (mainHandler != null) {
                mainHandler.post(new PlaybackTrackErrorRunnable(Audio95490.this));
            } // have Handler
        } // track information
    } // onPrepareDialog method


    /**
     * Configures the menu options that always need to be current,
     * including the repeat modes and playlist modes.
     *
     * @param menu The menu to be prepared.
     *
     * @return True, to initiate showing the menu, false otherwise.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Observe the playlist mode:
        final MenuItem playlistMenuItem =
            menu.findItem(R.id.shuffle_mode);
        if (playlistMenuItem != null) {
            final SubMenu submenu = playlistMenuItem.getSubMenu();
            if (submenu != null) {
                final PlayOrder order = getPlaylistMode();
                // Any order other than SEQUENTIAL checks the "shuffle on" item.
                final int itemId = order == PlayOrder.SEQUENTIAL
                    ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                final MenuItem menuItem = submenu.findItem(itemId);
                if (menuItem != null) menuItem.setChecked(true);
            } // have playlist submenu
        } // have playlist menu item

        // Observe the repeat mode:
        final MenuItem repeatMenuItem =
            menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            final SubMenu submenu = repeatMenuItem.getSubMenu();
            if (submenu != null) {
                int itemId = R.id.repeat_mode_off;
                final RepeatMode mode = getRepeatMode();
                switch (mode) {
                case OFF:
                    itemId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    itemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    itemId = R.id.repeat_mode_all;
                    break;
                default:
                    itemId = R.id.repeat_mode_off;
                    break;
                } // switch on the current repeat mode setting

                final MenuItem menuItem = submenu.findItem(itemId);
                if (menuItem != null) menuItem.setChecked(true);
            } // have repeat mode submenu
        } // have repeat mode menu item

        return super.onPrepareOptionsMenu(menu);
    } // onPrepareOptionsMenu method


    /**
     * This method is called by the operating system when the activity is
     * restarted.
     * <p>
     * For an expandable playlist, this expands it again or reloads it from
     * the cache, depending on the playlist manager's status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            // An expanded playlist is expanded again, and a saved one is reloaded from a cache no
            // older than one day (86,400,000 ms).
            final PlaylistStatus status = Audio95490_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFromCache(24 * 60 * 60 * 1000L);
            } // else not expanded or saved
        } // playlist is expandable
    } // onRestart method


    /**
     * This method is called by the operating system to restore the
     * state of the view hierarchy to that which was saved in
     * onSaveInstanceState.
     *
     * @param savedInstanceState The saved instance.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is kept until onResume, when the list view exists and can take it back.
        listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    } // onRestoreInstanceState method


    /**
     * This method is called by the operating system when the activity
     * is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        } // list state has been saved
        ActivityTracker.onActivityResumed(this);
    } // onResume method


    /**
     * Indicates that the configuration is being retained.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    } // onRetainNonConfigurationInstance method


    /**
     * This method is called by the operating system when the activity
     * is about to be halted in order to recover resources for other,
     * active applications.
     *
     * @param outState The saved instance.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also kept in the field, so a following onResume restores the same scroll state.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);

        if (currentItem != null) {
            // Saved only while a track info request is pending; onCreate uses it to show the
            // dialog again.
            outState.putParcelable(GETTING_TRACK_INFO_KEY, currentItem);
        } // still getting the track info
        outState.putString(LAST_BAD_HTML_KEY, lastBadHtml);
        outState.putBoolean(IS_SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View view =
                trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                // Save the dialog's scroll position:
                scrollY = view.getScrollY();
                // The scroll position is saved only while the dialog is showing; onCreate reads it
                // with a default of 0.
                outState.putInt(TRACK_INFO_SCROLLY_KEY, scrollY);
            } // scroll view is valid
        } // view is showing

        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY,
            trackInfoDescription);
        outState.putBoolean(START_PROGRESS_KEY, refreshInProgress);
        outState.putBoolean(HAVE_REFRESH_ITEM_KEY, refreshNeeded);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    } // onSaveInstanceState method


    /**
     * Binds the audio service and registers the broadcast receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeIndex);

        playerType = PodcastPreferences.getPlayerType(this);

        // Obtain a persistent connection to the audio service:
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            final Intent intent = new Intent(
                "com.CyleRia.OumKalthoum.audio.action.START",
                null, Audio95490.this, AudioService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);

            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        } // else already bound or binding

        // Register a receiver for when the state of the audio service
        // changes:
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                "com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio95490$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            } // register the receiver
        } // else already registered
        if (setRingtoneReceiver == null) {
            // Listen for the results of setting a ringtone:
            final IntentFilter filter = new IntentFilter(
                "com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio95490$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            } // register the receiver
        } // else already registered
        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                "com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95490.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio95490$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            } // register the receiver
        } // else already registered

        // Get the latest playback position from the service:
        updatePlaybackUi();
    } // onStart method


    /**
     * Saves an expandable playlist if needed, releases the audio service
     * binding and unregisters the receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist that has not been saved is written to the cache before the
        // activity stops, so the next start can load it quickly.
        if (playlistExpandable
        && !Audio95490_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToCache();
        } // playlist is expandable and not saved

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        } // kill running

        // Only a bound connection is unbound; unbindService on a connection that was never bound
        // would throw.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            // Both flags are cleared together so the next onStart binds again.
            serviceBindRequested = false;
        } // audio service is bound

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        } // the audio service receiver is registered
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        } // the ringtone receiver is registered
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        } // playlist receiver is registered

        // Cached views are dropped, so they are looked up again after the activity restarts.
        trackTitleView = null;
        seekBar = null;

        // Kill the spinner if it is currently showing:
        hideRefreshProgress();
        ActivityTracker.onActivityStopped(this);
    } // onStop method


    /**
     * This method is called when the user is about to leave the activity.
     */
    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;

    } // onUserLeaveHint method

    /**
     * The offset in the list to add to the view position to get the
     * position in the playlist being viewed.
     */
    private int listOffset;


    /**
     * The saved state of the list view.
     */
    private Parcelable listState;


    /**
     * The receiver for the audio service broadcasts.
     */
    private Audio95490$AudioServiceReceiver audioServiceReceiver;


    /**
     * The receiver used when the ringtone is changed.
     */
    private Audio95490$SetRingtoneReceiver setRingtoneReceiver;


    /**
     * True if the first track is to be played once the playlist is shown.
     */
    boolean autoStartPending;


    private ImageButton playButton;


    private ImageButton pauseButton;


    private ImageView backgroundImage;


    private boolean canSetRingtone = true;


    private boolean canSetNotificationSound = true;


    private boolean canSetAlarmSound = true;


    private boolean canShare = true;
    

    /**
     * True if the share action is put in the options menu.
     */
    private boolean shareActionEnabled = true;


    /**
     * The connection to the audio cache service.
     */
    private ServiceConnection cacheServiceConnection =
                                  new PlaybackCacheServiceConnection(
                                      Audio95490.this);


    /**
     * The buffering and caching service.
     */
    AudioCacheService audioCacheService;
}
