/*
 * Presents one fixed audio playlist in a list and drives an AudioService through play, pause,
 * stop, next, previous, seek, shuffle and repeat controls. The playlist is either built straight
 * from resource arrays or, when expandable, loaded, expanded and saved by sending intents to
 * Audio94043_PlaylistManager. The manager's results, playback changes and ringtone results come
 * back as broadcasts to three receivers that are registered in onStart and removed in onStop.
 * Shuffle and repeat modes persist in the shared preferences file
 * "com.CyleRia.OumKalthoum.AudioActivity" and are read back on each query. Row context menus set
 * ringtones, share, download through AudioCacheService, or open a track info dialog whose content
 * survives rotation through the instance state bundle.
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
import android.graphics.drawable.Drawable;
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

public class Audio94043 extends SherlockListActivity implements View.OnClickListener {
    // Action bar helper
    private static HomeAsUpHelper listActionHelper = new HomeAsUpHelper();
    /**
     * Refresh action item found in onCreateOptionsMenu. It stays null until the menu is built, or
     * when the refresh item was removed, and then showRefreshProgress records a pending request
     * instead.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a refresh spinner is requested before the menu exists. onCreateOptionsMenu replays
     * it, and it is saved under "StartProgressWhenActionReady" so a rotation keeps it.
     */
    private boolean progressPending;
    /**
     * -1 means no theme chosen yet; onCreate resolves it once through
     * ActionBarHelper.themeIndexFor.
     */
    int themeId = -1;
    private ImageView backgroundImage;

    Playlist playlist;
    AsyncTask playlistTask;
    /**
     * True when the resource track list can be expanded through the playlist manager. It decides
     * whether onStop saves the playlist and whether onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only for expandable
     * playlists and survives rotation.
     */
    private boolean needRefreshAction;
    /**
     * Added to list row positions and context menu item ids to turn them into playlist indexes.
     */
    private int listOffset;
    /**
     * Static starting value copied into each per-entry flag below; each flag gates both adding a
     * context menu entry and acting on it.
     */
    private static boolean defaultFlagEnabled = true;
    private boolean ringtoneMenuEnabled = defaultFlagEnabled;
    private boolean notificationMenuEnabled = defaultFlagEnabled;
    private boolean alarmMenuEnabled = defaultFlagEnabled;
    private boolean shareMenuEnabled = defaultFlagEnabled;
    private boolean shareActionEnabled = defaultFlagEnabled;
    /**
     * Each receiver field is non-null only while registered: onStart registers it when null, and
     * onStop unregisters it and sets it back to null.
     */
    private Audio94043$AudioServiceReceiver audioServiceReceiver;
    private Audio94043$SetRingtoneReceiver setRingtoneReceiver;
    private Audio94043$PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast is reused so a new message replaces the one on screen instead of queueing behind
     * it.
     */
    private Toast toast = null;
    AudioService audioService;
    /**
     * serviceConnected and serviceBinding together stop a second bind: onStart binds only when
     * both are false, and onStop clears both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    boolean listenerAttached;
    AudioCacheService audioCacheService;

    /**
     * Created while the activity is constructed, so posted runnables run on the UI thread's
     * looper; background info results are delivered through it.
     */
    private final Handler handler = new Handler();
    /**
     * Screen rotation read once in onCreate.
     */
    private int displayRotation = -1;

    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
    /**
     * ListView scroll state taken in onSaveInstanceState, read back in onRestoreInstanceState, and
     * applied once in onResume before being cleared.
     */
    private Parcelable listState;

    /**
     * Cached title view. playTrack and onStop set it to null, which makes refreshPlaybackUi reload
     * the title from the service.
     */
    private TextView trackTitleView;
    /**
     * Last title shown; saved as "StatusText" so the title returns after rotation.
     */
    String statusText;

    SeekBar seekBar;
    boolean seeking = false;
    TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton, pauseButton;

    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask7 loadTask;

    // Dialog content kept between rotations
    boolean pendingInitialScroll;
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT_ID = 0;
    private static final int DIALOG_TRACK_INFO_ID = 2;
    private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;
    /**
     * Item whose info is being fetched. It is saved as "GettingTrackInfo", and a non-null value on
     * restore makes onCreate load the playlist with a zero age instead of the daily age.
     */
    AudioItem pendingInfoItem;
    private View trackInfoView;
    /**
     * True while the track info dialog should show; it is saved and restored with the dialog's
     * text fields.
     */
    boolean showingTrackInfo;
    /**
     * Texts for the track info dialog sections. onPrepareDialog hides each section whose text is
     * null or empty.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Vertical scroll of the info dialog's details, saved only when the dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * Volatile because it can be touched from outside the UI thread. When a live item's URL equals
     * it, no metadata fetch starts and empty metadata is posted instead.
     */
    volatile String lastHtml;
    /**
     * Background task fetching info. It is cleared when results are posted and cancelled in
     * onDestroy.
     */
    TrackInfoTask infoTask;

    /** Builds the "listening to" text for an item: title (artist, album, year), plus the link if shown. */
    private String buildNowPlayingText(AudioItem item) {
        // Starts empty, so a null item gives the bare "listening to" format. Example: title "A",
        // artist "B", no album, year "1960" gives "A (B, 1960)"; with only the year it gives "A
        // (1960)".
        String itemText = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                itemText = title;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Parentheses are added only when at least one of artist, album or year is
                // present, and the inner parts are joined by ", " in that fixed order.
                if (hasArtist || hasAlbum || hasYear) {
                    itemText += " (";
                    if (hasArtist) {
                        itemText += artist;
                        if (hasAlbum) {
                            itemText += ", " + album;
                        }
                        if (hasYear) {
                            itemText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        itemText += album;
                        if (hasYear) {
                            itemText += ", " + year;
                        }
                    } else if (hasYear) {
                        itemText += year;
                    }
                    itemText += ")";
                }
                // Items with a subtitle also carry their URL, added after a space.
                if (item.hasSubtitle()) {
                    if (itemText.length() > 0) {
                        itemText += " ";
                    }
                    itemText += item.getUrl();
                }
            } else {
                // With no title, the text falls back to the URL; with neither, it stays empty.
                String link = item.getUrl();
                if (link != null && link.length() > 0) {
                    itemText = item.getUrl();
                }
            }
        }
        return getString(R.string.listening_to, itemText);
    }

    private void startSetRingtone(int index, int type) {
        // Checks run in a fixed order: storage mounted, playlist present, index valid, item not
        // live, and then a phone present for ringtones. Each failure shows its own toast.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = (playlist.isValidIndex(index) ? playlist.getItem(index) : null);
                if (item != null) {
                    if (item.getSource().isLive()) {
                        // Can't set a live stream as a sound
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Notification and alarm sounds can be set on any device; only the phone
                        // ringtone type needs telephony.
                        if (hasPhone() || type != RingtoneManager.TYPE_RINGTONE) {
                            // The work is done by SetRingtoneService, which receives the item, the
                            // playlist folder and the type. Its outcome arrives as RINGTONE_SET or
                            // ERROR broadcasts to setRingtoneReceiver.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            // No phone ringtone on a device without a phone
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws on any type other than the three RingtoneManager
            // constants, and the callers here pass only those.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis (onCreate
     * uses 86400000, which is 24 hours, or 0). The answer comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.action.LOAD", null, this,
                Audio94043_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94043_playlist.json");
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    void refreshList(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls only swap in the current playlist,
            // so the adapter object is kept.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Audio94043.this, playlist, R.layout.audio_list_row_audio94043));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Reads the activity-private preferences written by saveListPosition, not the shared
            // file that holds the modes. Defaults of 0 and 0 put the list at the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);

                // Set list position
                getListView().setSelectionFromTop(index, top);
            }

            // Start playback on first launch if needed
            if (pendingInitialScroll && playlist != null && audioService != null) {
                // Auto-plays track 0 when the service is preparing, or idle with some other
                // playlist. The flag is cleared after one attempt, so later refreshes never
                // restart playback; while audioService is null the flag stays set for a later
                // call.
                boolean playingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isPreparing()
                        || (audioService.isIdle() && !playingPlaylist)) {
                    playTrack(0);
                }
                pendingInitialScroll = false;
            }
        }
    }

    /** Fills the track info fields from an item and its stream metadata. */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Compared by reference with StreamMetadata.empty(), so the shared empty instance takes
        // the plain branch; item must be non-null.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Live" with song title "Song" gives "Live", two line separators,
            // then "Song".
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Status shows online for any nonzero stream status, then one line each for current
            // and unique listeners, peak, maximum and bitrate.
            trackInfoShoutcast = new StringBuilder()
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
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied, so onPrepareDialog hides those sections after
        // this call.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /** True if the given link has a downloaded file in the cache. */
    boolean isCached(String link) {
        // False for a null or empty link, or while the cache service is not bound. Otherwise it
        // checks that the cache file path exists on disk.
        return audioCacheService != null && link != null && link.length() > 0
                && new File(audioCacheService.getFilePath(link)).exists();
    }

    /** Hands a newly loaded playlist to the audio service, keeping its current track. */
    void updateServicePlaylist(Playlist newPlaylist) {
        // Called with a freshly loaded or expanded playlist. It replaces the service's playlist
        // and keeps its current track where it can.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // The current index only needs carrying over when the service playlist is not the
                // shown playlist object itself.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // A service playing a different playlist is left untouched, and the method
                    // returns before setPlaylist.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The old index is kept if it still points at the service's current item.
                    // Otherwise the item is searched in the new playlist, first as an item and
                    // then by URL; for example, index 3 holding a different track leads to a
                    // lookup that may give 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1
                            || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOf(current.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index
                    // as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Player state is copied so the new playlist shows the same playing or paused
                // state.
                newPlaylist.setState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    void postTrackInfo(AudioItem item, StreamMetadata info) {
        // References are cleared before posting, so a rotation after this point does not save a
        // finished request again; the result is shown through the handler on the UI thread.
        infoTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            handler.post(new DelayedPlaybackRunnable(this, item, info));
        }
    }

    /**
     * Sets the order on the shown playlist and on the service's playlist, updates the indicator,
     * persists the mode, then shows the optional toast.
     */
    private void setPlaylistMode(PlayOrder order, String toast) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // Update the audio service playlist
        Playlist srvPlaylist = (audioService != null ? audioService.getPlaylist() : null);
        if (srvPlaylist != null) {
            srvPlaylist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                // The service playlist is reshuffled only when its order does not already match
                // the shown playlist's, or when there is no shown playlist.
                if (playlist != null ? !srvPlaylist.hasSameOrder(playlist) : true) {
                    srvPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(order);

        // Stored as the enum name and read back with valueOf in getPlaylistMode; commit writes
        // synchronously before the toast.
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }

        // Options menu callers pass null, so changing the mode from there shows no toast.
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Any order other than SHUFFLE shows the "off" drawable.
     */
    private void updateShuffleIndicator(PlayOrder order) {
        Drawable drawable = null;
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (order) {
            case SEQUENTIAL:
                drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
                break;
            case SHUFFLE:
                drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
                break;
            default:
                drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
                break;
            }
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Unlike the shuffle mode, this pushes the mode to the service itself as well as to the shown
     * playlist, then persists it under "REPEAT_MODE".
     */
    private void setRepeatMode(RepeatMode mode, String toast) {
        // Update player
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        // Update current playlist
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        
        updateRepeatIndicator(mode);

        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Each repeat mode has its own drawable; unknown modes show "off".
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        Drawable drawable = null;
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (mode) {
            case OFF:
                drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
                break;
            case ONE_TRACK:
                drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);
                break;
            case ALL_TRACKS:
                drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);
                break;
            default:
                drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
                break;
            }
            imageView.setImageDrawable(drawable);
        }
    }

    /** Refreshes the shuffle and repeat indicators from the saved modes. */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only when the service is playing this activity's playlist; in
        // every other case the play button shows.
        boolean playingCurrentPlaylist = (playing && isPlayingPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingCurrentPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingCurrentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean isDifferentFromLastHtml(String html) {
        // A null html gives false, so a live item with a null URL is treated as unchanged and gets
        // empty metadata.
        return (html != null && !html.equals(lastHtml));
    }

    /**
     * Expects the list adapter to be set already, since the item is read from it by position. The
     * playlist index is moved first so the service receives a playlist already pointing at that
     * track.
     */
    void playTrack(int position) {
        // Tell playlist to move to selected track
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = ((AudioItem) getListAdapter().getItem(position));
        if (item != null && audioService != null) {
            // Set the current playlist to the audio service
            audioService.setPlaylist(playlist);
            
            // Remove earlier notification
            audioService.reset();
            
            // Auto play is turned off before the explicit play intent, which starts the chosen
            // track by its TRACK_INDEX extra.
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", position);
            startService(intent);
            
            // Dropping the cached title view makes refreshPlaybackUi take the new now-playing text
            // from the service.
            trackTitleView = null;
            // When not yet connected, the service is bound with the same intent after starting it;
            // otherwise the seek bar, times and buttons are refreshed at once.
            if (!serviceConnected) {
                // Bind service after starting it
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            // The single Toast is created lazily with empty text and then re-texted for each
            // message.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    private String getRingtoneTypeName(int type) {
        String name = null;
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

    private void setTotalTime(String time) {
        // The view is looked up lazily and cached. A layout without the view makes this a no-op.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    final void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /** Stops the current time blinking and shows it again. */
    void stopTimeBlink() {
        // Stops the blink only after the current time view has been looked up, and makes it
        // visible so it does not stay hidden mid-blink.
        if (progressUpdater != null && currentTimeView != null) {
            progressUpdater.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /** Starts the current time blinking. */
    void startTimeBlink() {
        if (progressUpdater != null) {
            progressUpdater.start();
        }
    }

    /** Moves the seek bar and current time back to zero. */
    void resetProgress() {
        // The seek bar goes to 0 and the time text reads "0:00"; no call is made to the service.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Builds a playlist shell with this screen's key, saved modes and class name, hands it to the
     * manager through a static setter, then starts EXPAND with the resource array ids.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio94043_PlaylistManager.class);
        Playlist tmpPlaylist = new PlaylistExpander(this).withKey("Audio94043/playlist_527128_499528_94043")
                .withSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .withClassName(getClass().getName()).build();
        // The shell must be registered before startService, because the manager reads it while
        // expanding. SAVE_AFTER_EXPANDING makes the manager write the JSON file afterwards, and
        // the result arrives as a PLAYLIST_EXPANDED broadcast.
        if (tmpPlaylist != null) {
            Audio94043_PlaylistManager.setCurrentPlaylist(tmpPlaylist);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio94043_track_files);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio94043_track_titles);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio94043_track_descriptions);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio94043_track_types);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94043_playlist.json");
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the shell cannot be built, the current list is redrawn unchanged.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    final void setTrackTitle(String title) {
        // Kept in statusText even when the view is missing, so the title can be restored after
        // rotation.
        this.statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * valueOf never returns null, so the fallback below runs only when preferences are
     * unavailable. With nothing stored, the "OFF" default is parsed and OFF is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Same pattern as getRepeatMode, defaulting to SEQUENTIAL; the stored value is always written
     * as an enum name by setPlaylistMode.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder order = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            order = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        }
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else if (audioService != null) {
                order = audioService.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    private void saveListPosition() {
        // The first visible row plus its pixel top, which is negative when partly scrolled off,
        // lets setSelectionFromTop restore the exact scroll. Example: row 4 with top -20 returns
        // to the same half-hidden row.
        int index = getListView().getFirstVisiblePosition();
        // Save list offset
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // Player state and current index are saved alongside the scroll, but only when a
                // playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        // True only when the service's playlist is the same playlist as the one shown; the player
        // buttons, seek bar and prev/next routing depend on it.
        return (audioService != null && playlist != null && playlist
                .isSameAs(audioService.getPlaylist()));
    }

    private boolean hasPhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone, so the ringtone entry stays
        // available.
        return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Text priority: the service's now-playing text (skipping the "no track" placeholder) plus the
     * URL for subtitled items, then the shown playlist's current item, and finally the theme name.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasSubtitle()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeId));
        }
        
        // Plain-text ACTION_SEND intent. It is built when the options menu is created, so the
        // share provider holds the text of that moment.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Switches the refresh item to an indeterminate spinner, or records the request if the menu is
     * not ready yet.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears the spinner and any pending request; it is called from onStop so no request carries
     * over.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    final void refreshPlaybackUi() {
        // The seek bar is looked up again on each call, since onStop clears the cached reference.
        // It is disabled unless the service plays this playlist.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getCurrentPosition();
                    // A position or duration of -1 from the service is shown as "0:00".
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTime("0:00");
                    }
                    // The ticker is removed and then reposted after 1000 ms, so at most one tick
                    // is pending on the seek bar.
                    if (audioService.isPlaying()) {
                        seekBar.removeCallbacks(progressTicker);
                        seekBar.postDelayed(progressTicker, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A fresh seek listener is attached on every refresh, replacing the earlier one.
                seekBar.setOnSeekBarChangeListener(new PlayerSeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist is handed over through the static setter before the SAVE intent, since the
     * manager reads it from there. The result arrives as a PLAYLIST_SAVED broadcast.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.action.SAVE", null, this,
                Audio94043_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94043_playlist.json");
        Audio94043_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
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

    @Override
    public void onClick(View v) {
        // Clicks come from the player buttons and the two indicator boxes registered in onCreate.
        if (v != null) {
            switch (v.getId()) {
            case R.id.play:
                if (audioService != null) {
                    // Set the current playlist to the audio service
                    audioService.setPlaylist(playlist);

                    // Clear notification
                    audioService.reset();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                break;
            case R.id.prev:
                // When the service plays another playlist, prev and next only move this playlist's
                // selection and redraw the rows, without starting playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case R.id.next:
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(TrackChangeReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case R.id.indicator_shuffle_box:
                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the saved mode, not the
                // playlist object.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            case R.id.indicator_repeat_box:
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, each with
                // its own toast.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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
                break;

            default:
                break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // Item ids are row positions, as set in onCreateContextMenu. Adding listOffset turns them
        // into playlist indexes, and -1 falls through to the superclass.
        int index = item.getItemId();
        if (index != -1) {
            index = listOffset + index;
            switch (item.getGroupId()) {
            case ContextMenu.NONE:
                return super.onContextItemSelected(item);

            // Groups 1 to 4 consume the event even when their flag is off, so a disabled entry is
            // silently ignored.
            case 1: // Ringtone
                if (ringtoneMenuEnabled) {
                    startSetRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;

            case 2: // Notification sound
                if (notificationMenuEnabled) {
                    startSetRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;
            case 3: // Alarm sound
                if (alarmMenuEnabled) {
                    startSetRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;

            case 4: // Share
                if (shareMenuEnabled) {
                    AudioItem item2 = null;
                    Intent intent = null;
                    if (playlist != null) {
                        // The share text comes from buildNowPlayingText, with the theme name as a
                        // fallback for an empty result.
                        item2 = playlist.getItem(index);
                        if (item2 != null) {
                            String linkText = buildNowPlayingText(item2);
                            String text = linkText;
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeId));
                            }
                            
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                handled = true;
                break;

            // Only records the item and shows the progress dialog; onPrepareDialog then starts the
            // fetch.
            case 6: // Track info
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 != null) {
                        boolean isStream = item2.getSource().isLive();
                        pendingInfoItem = item2;
                        showDialog(DIALOG_GETTING_TRACK_INFO_ID);
                    }
                }
                handled = true;
                break;

            // Live or non-downloadable items are skipped. A bound cache service downloads
            // directly; otherwise an intent starts the cache service with the URL and the autoplay
            // extra.
            case 11: // Download (auto play)
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 != null && item2.isDownloadable()
                            && !item2.getSource().isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item2.getUrl(), false, true);
                        } else {
                            Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item2.getUrl());
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;

            // Same as group 11 but without autoplay, through both the direct call and the intent
            // extra.
            case 12: // Download (no auto play)
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 != null && item2.isDownloadable()
                            && !item2.getSource().isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item2.getUrl(), false, false);
                        } else {
                            Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item2.getUrl());
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;

            // Cancelling works only through a bound cache service; without one nothing happens.
            case 13: // Cancel download
                if (playlist != null && audioCacheService != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 != null) {
                        audioCacheService.cancelDownload(item2.getUrl());
                    }
                }
                handled = true;
                break;

            case 14: // Play
                playTrack(index);
                handled = true;
                break;

            case 15: // Play
                playTrack(index);
                handled = true;
                break;

            // Pausing acts only when the row is the current track of the playlist the service is
            // playing.
            case 16: // Pause
                boolean trackWasStarted = false;
                if (audioService != null && playlist != null) {
                    trackWasStarted = (playlist.isSameAs(audioService.getPlaylist()) && playlist
                            .isCurrentIndex(index));
                    if (trackWasStarted) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                }
                handled = true;
                break;

            // Stop follows the same rule as pause: only the service's current track of this
            // playlist.
            case 17: // Stop
                boolean trackWasStopped = false;
                if (audioService != null && playlist != null) {
                    trackWasStopped = (playlist.isSameAs(audioService.getPlaylist()) && playlist
                            .isCurrentIndex(index));
                    if (trackWasStopped) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                    }
                }
                handled = true;
                break;

            // For the current track the player seeks to 0; the cache's saved position for the URL
            // is also reset when the cache is bound. The rows are redrawn only when something
            // changed.
            case 18: // Reset position
                boolean adapterNeedsRefresh = false;
                if (audioService != null && playlist != null) {
                    boolean isPlaying = (playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index));
                    if (isPlaying) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUrlAt(index), 0);
                        }
                        adapterNeedsRefresh = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUrlAt(index), 0);
                        adapterNeedsRefresh = true;
                    }
                    if (adapterNeedsRefresh) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;

            // Deletion goes through the bound cache service, or else through a DELETE intent
            // carrying the URL.
            case 19: // Delete file
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(item2.getUrl());
                        } else {
                            Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item2.getUrl());
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;

            default:
                // Not a menu item for one of the tracks
                handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The stub takes the music controls layout. An inflated id of -1, which is View.NO_ID,
        // leaves the inflated root's own id in place.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) inflated.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // A bad colour string throws IllegalArgumentException, which is caught, so
                        // the title keeps its default colour.
                        int c = Color.parseColor("#bebebe");
                        title.setTextColor(c);
                    } catch (IllegalArgumentException iae) {
                        // Ignore
                    }
                }
            }
        }

        // Each control is wired to this activity's onClick. A layout missing any control simply
        // leaves it out.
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

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = (View) findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        
        View repeatBox = (View) findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // The theme index survives only as long as this object; a new instance resolves it again.
        if (themeId == -1) {
            themeId = ActionBarHelper.themeIndexFor(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureActionBar(actionBar, false,
                    listActionHelper.shouldUseHomeAsUp(this, "list"));
            
            // Apply theme
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
        }

        // Context menu for items on the list
        ListView videoList = getListView();
        // Long-pressing a row builds its menu in onCreateContextMenu.
        registerForContextMenu(videoList);

        // Set background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94043_background_image);
        }

        boolean skippedRefresh = false;
        // Restores the track info dialog state, the title and the action bar flags saved in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            // Restore track info dialog
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // Keep original html content for rotations
            lastHtml = savedInstanceState.getString("LastBad7Html");
            StringBuilder sb = new StringBuilder();
            sb.append("got mLastBad7Html: ").append(lastHtml);

            // See if retrieving info about a track
            pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending info fetch or a showing dialog means this is a rotation mid-dialog, and
            // the playlist is then loaded with a zero age.
            skippedRefresh = pendingInfoItem != null || showingTrackInfo;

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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start allows the auto-play in refreshList.
        pendingInitialScroll = (savedInstanceState == null);
        // When the manager is idle, an expandable list is loaded from its saved file and a fixed
        // list is built straight from the resource arrays. When the manager is busy, the flags are
        // recomputed on a fresh start and the spinner is shown during expansion.
        if (!Audio94043_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio94043_track_types, R.array.Audio94043_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                if (!showingTrackInfo && !skippedRefresh) {
                    // Reload the playlist at most once per day
                    loadPlaylist(86400000L);
                } else {
                    loadPlaylist(0);
                }
            } else {
                playlist = new PlaylistExpander(this)
                        .withKey("Audio94043/playlist_527128_499528_94043")
                        .fromResources(this, R.array.Audio94043_track_files,
                                R.array.Audio94043_track_titles,
                                R.array.Audio94043_track_descriptions,
                                R.array.Audio94043_track_types)
                        .withSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .withClassName(getClass().getName()).build();
                refreshList(videoList);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio94043_track_types,
                        R.array.Audio94043_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio94043_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this,
                (LinearLayout) findViewById(R.id.contentLayout));

        ThemeHelper.applyTheme(this);
        
        // Get rotation
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position becomes the menu item id and listOffset is added back in
        // onContextItemSelected. The track info entry appears only for a non-null item.
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem selectedItem = playlist.getItem(index);

            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry is hidden on devices without telephony, matching the check in
            // startSetRingtone.
            if (ringtoneMenuEnabled && hasPhone()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Each dialog is created once per id and then filled by onPrepareDialog every time it is
        // shown.
        switch (id) {
        case DIALOG_ABOUT_ID:
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;

        case DIALOG_TRACK_INFO_ID:
            // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState can
            // reach its children.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DismissClickListener2(this))
                    .setOnCancelListener(new ResetOnCancelListener(this)).create();
            break;

        case DIALOG_GETTING_TRACK_INFO_ID:
            dialog = new ProgressDialog(this);
            ProgressDialog progressDialog = (ProgressDialog) dialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog goes to CancelTaskListener2, which is given this
            // activity.
            progressDialog.setOnCancelListener(new CancelTaskListener2(this));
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

        // The share provider's intent is set once here, from createShareIntent. With sharing
        // disabled the item is removed.
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Get the action provider
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        
        // The refresh item is kept only for expandable playlists, and a spinner requested earlier
        // is shown now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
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

        AudioService service = audioService;
        // The info task is cancelled so its result is not posted to a destroyed activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;

        // The background drawable is cleared so the activity no longer holds the image.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A negative index is ignored; otherwise the tapped row's track starts.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The shuffle items leave handled false, so the chain below still runs; repeat items count
        // as handled only when a playlist exists.
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass()));
            }
            handled = true;
            break;

        case R.id.refresh:
            // The scroll position is saved before expanding, so refreshList can restore it when
            // the new list arrives.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
            
        case R.id.share:
            // Share what is playing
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
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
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
        // Short-circuit order: this switch first, then ActionBarHelper, then the superclass.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();

        // Saving on every pause lets refreshList restore the position after any return.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO_ID) {
            // Each section shows its heading, line and text only when its string is non-empty;
            // missing views are skipped.
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    // A missing title shows the track_has_no_title string instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView content = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                content = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                content = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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

                heading = trackInfoView
                        .findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                content = (TextView) trackInfoView.findViewById(R.id.description_text);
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

                        // Adjust the scroll position of the details
                        final ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The runnable is posted to the scroll view's queue, so it runs after
                            // the current layout pass rather than at once.
                            scrollView.post(new ScrollRunnable3(this, scrollView));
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
        } else if (id == DIALOG_GETTING_TRACK_INFO_ID) {
            // This dialog is the trigger for fetching info. Live items use MetadataFetchTask,
            // asset items use AssetInfoTask on a file descriptor, and other items use
            // StreamInfoTask on the URL.
            final AudioItem item = pendingInfoItem;
            if (item != null) {
                boolean isStream = item.getSource().isLive();
                if (isStream) {
                    // If the URL matches lastHtml, the stream is not queried again and empty
                    // metadata is posted.
                    if (isDifferentFromLastHtml(item.getUrl())) {
                        // Try to retrieve metadata from the stream
                        pendingInfoItem = item;
                        PlayerLoadListener callback = new PlayerLoadListener(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        infoTask = task;
                        task.execute(item.getUrl());
                    } else {
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingInfoItem = item;
                    PlayerInfoCallback callback = new PlayerInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoTask = task;
                        try {
                            String link = item.getUrl();
                            String subpath = playlist != null ? playlist.getFolder() : null;
                            // A non-empty playlist folder is prefixed to the asset path. Example:
                            // folder "music" and URL "a.mp3" give "music/a.mp3".
                            if (subpath != null && !"".equals(subpath)) {
                                link = subpath + "/" + link;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(link);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoRunnable5(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        infoTask = task;
                        task.execute(item.getUrl());
                    }
                }
            } else {
                // No pending item, for example after a restore without one, posts
                // TrackInfoErrorRunnable7 instead.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable7(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The submenu items are checked from the saved modes, so the menu always matches the
        // stored preferences.
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                PlayOrder order = getPlaylistMode();
                if (order == PlayOrder.SEQUENTIAL) {
                    menuItem = subMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    menuItem = subMenu.findItem(R.id.shuffle_mode_on);
                }
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                // Each repeat mode checks its own submenu item, and any other value checks "off".
                int id = R.id.repeat_mode_off;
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
                menuItem = subMenu.findItem(id);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists react. An EXPANDED status runs the expansion again, a SAVED
        // status reloads with the 24-hour age, and other statuses do nothing.
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();

            PlaylistStatus status = Audio94043_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, when the list view is ready to take it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes keep the user's scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the instance as retained across a configuration change; onPause clears the mark.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list's scroll state is saved with the track info fields and action bar flags that
        // onCreate reads back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }

        // Track info modal dialog content and visibility
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll is read only while it shows; otherwise the last stored value is
        // saved.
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

        // Progress indicator in action bar
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Track title
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onActivityStarted(this);

        // The action bar theme is applied again on each start from the stored theme index.
        ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeId);
        
        // Get player preference
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind player service
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;

            Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Playback broadcasts cover state, now-playing text, position, track change and errors.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio94043$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Audio94043$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Playlist manager broadcasts report loaded, not loaded, saved, expanded and error
        // results.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio94043$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }

        }

        // Runs after the receivers are registered, so later updates are not missed once the
        // current state is drawn.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save playlist if expandable
        if (playlistExpandable && !Audio94043_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // Cancel loading task if running
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds only when connected, then clears both flags so the next onStart binds again.
        if (serviceConnected) {
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBinding = false;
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

        // Cached views are dropped, so the next refreshPlaybackUi and title update look them up
        // again.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    private ServiceConnection playerConnection = new PlayerServiceConnection8(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection19(this);

    /**
     * Drives the blinking current time; startTimeBlink and stopTimeBlink start and stop it.
     */
    ProgressTicker2 progressUpdater = new ProgressTicker2(new BlinkRunnable11(this));

    /**
     * Posted on the seek bar 1000 ms after refreshPlaybackUi runs while the service is playing.
     */
    Runnable progressTicker = new ProgressRunnable2(this);
}
