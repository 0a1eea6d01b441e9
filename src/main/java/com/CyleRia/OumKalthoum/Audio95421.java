/*
 * Shows a list of audio tracks with play, pause, previous and next controls, shuffle and repeat
 * toggles, and per-track context actions, and sends every playback command to AudioService as a
 * startService intent. onCreate gets the playlist in one of two ways: it asks
 * Audio95421_PlaylistManager to load or expand a JSON playlist when the track resources are
 * expandable, or it builds the playlist directly from resource arrays and binds it through
 * refreshList. onStart binds AudioService and registers three broadcast receivers; onStop unbinds,
 * unregisters them and saves the playlist, so the binding and the receivers only exist between
 * start and stop. Shuffle and repeat modes are kept in a private preferences file and copied onto
 * both the local playlist and the service's playlist. The track-info flow uses two dialogs: dialog
 * 3 starts a background metadata task, postTrackInfo fills the trackInfo fields, and dialog 2
 * renders them; those fields survive recreation through the saved-instance bundle.
 */
package com.CyleRia.OumKalthoum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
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
 * One activity serves as the click listener for every transport control and mode toggle; onClick
 * tells them apart by view id.
 */
public class Audio95421 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sFlagEnabled = true;
    /**
     * One instance shared by every activity instance; onCreate only asks it whether the action bar
     * should show home-as-up for the "list" screen.
     */
    private static HomeAsUpHelper sThemeHelper = new HomeAsUpHelper();
    /**
     * Registered in onStart and unregistered and set to null in onStop; a null value means no
     * receiver is registered, which is what the null checks in onStart rely on to avoid
     * registering twice.
     */
    private Audio95421$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled with interruption and cleared in onStop, so a task held here does not outlive the
     * visible period of the activity.
     */
    private CacheSyncTask10 backgroundTask;
    /**
     * Root of the track-info dialog (dialog 2), inflated in onCreateDialog. onPrepareDialog fills
     * its sections, and onSaveInstanceState reads the scroll offset from it while that dialog is
     * showing.
     */
    private View trackInfoView;
    /**
     * Vertical scroll position of the track-info dialog, captured in onSaveInstanceState and read
     * back from the bundle in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The six trackInfo strings are written by postTrackInfo, rendered by onPrepareDialog for
     * dialog 2, and round-tripped through the saved-instance bundle. An empty or null value hides
     * that section's heading, line and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched; it is set when the track-info context action runs. While
     * it is non-null it is saved as "GettingTrackInfo", which makes onCreate treat track info as
     * pending. postPreparedTrack and the asset-open failure path reset it to null.
     */
    AudioItem pendingTrackItem;
    /**
     * The running metadata task for the track-info dialog. onDestroy cancels it with interruption,
     * and postPreparedTrack clears it once a result is handed back.
     */
    TrackInfoTask metadataTask;
    /**
     * Compared against a stream URL by isNewMetadata to decide whether a live stream needs a fresh
     * fetch. It is volatile, so a write from another thread is seen by the UI thread without extra
     * locking.
     */
    volatile String lastMetadataHtml;
    /**
     * True when the track resources describe a playlist that the manager service must load or
     * expand. This gates saving in onStop and reloading in onRestart, and it is kept across
     * recreation in the bundle.
     */
    private boolean playlistExpandable;
    /**
     * True only when the activity was created without saved state. refreshList uses it once to
     * decide whether to start track 0 automatically, then sets it to false.
     */
    boolean firstLoad;
    /**
     * Set to true in onRetainNonConfigurationInstance and back to false in every onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and then cleared.
     */
    private Parcelable listState;
    /**
     * The refresh action item from the options menu, or null when that item was removed or the
     * menu is not built yet. show/hideExpandingProgress attach and detach the spinner view on it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that a spinner was requested before the menu existed; onCreateOptionsMenu checks it
     * and applies the spinner then.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item. It is true when the playlist is expandable,
     * and it is kept across recreation.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to a list row position to get the playlist index in the item-click, context-menu and
     * context-action handlers.
     */
    private int listOffset;
    /**
     * The playlist this screen shows and edits. It may be null until the manager service delivers
     * a loaded or expanded playlist, so callers check it first.
     */
    Playlist localPlaylist;
    AsyncTask playlistLoader;
    /**
     * Looked up lazily, and looked up again in every refreshPlaybackState, because onStop clears
     * it.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTrackTitle; it is saved as "StatusText" so the title line can be
     * restored after recreation.
     */
    String statusText;
    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it through ActionBarHelper
     * only in that case.
     */
    int themeId = -1;
    /**
     * Re-read from PodcastPreferences on each onStart.
     */
    private PlayerType streamType;
    /**
     * A single reused Toast, so a new message replaces the one on screen instead of queueing
     * behind it.
     */
    private Toast toast;
    /**
     * serviceBound and bindingRequested together stop onStart and playTrack from binding a second
     * time while a bind is live or pending; onStop resets both after unbinding.
     */
    boolean serviceBound;
    AudioService audioService;
    private boolean bindingRequested;
    private Audio95421$AudioServiceReceiver audioServiceReceiver;
    boolean pendingCacheBind;
    AudioCacheService audioCacheService;
    private Audio95421$SetRingtoneReceiver ringtoneReceiver;
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareMenuEnabled;
    boolean isLoadingPlaylist;
    /**
     * Created in the constructor, so it posts onto the thread that constructs the activity;
     * metadata results and error runnables reach the UI through it.
     */
    private final Handler uiHandler;
    /**
     * Rotation of the default display captured at the end of onCreate; it stays -1 if no display
     * is returned.
     */
    private int displayRotation;
    /**
     * Connection used for every AudioService bind in onStart and playTrack, and passed to
     * unbindService in onStop.
     */
    private ServiceConnection audioConnection;
    private ServiceConnection secondaryConnection;
    /**
     * Ticker driven by BlinkRunnableSecondary; started by startBlinkingTime and stopped by
     * stopBlinkingTime.
     */
    ProgressTicker2 progressUpdater;
    /**
     * Posted on the seek bar one second after refreshPlaybackState while the service is playing.
     */
    Runnable progressRunnable;

    /**
     * Sets the defaults that onCreate and onStart depend on: no service bound or requested, all
     * four context-menu sound and share actions enabled, the share menu enabled, display rotation
     * unknown (-1), and service connections and progress helpers created once per instance.
     */
    public Audio95421() {
        this.streamType = PlayerType.STREAM;
        this.toast = null;
        this.serviceBound = false;
        this.bindingRequested = false;
        this.ringtoneEnabled = true;
        this.notificationEnabled = true;
        this.alarmEnabled = true;
        this.shareEnabled = true;
        this.shareMenuEnabled = true;
        this.isLoadingPlaylist = false;
        this.uiHandler = new Handler();
        this.displayRotation = -1;
        this.audioConnection = new PlayerServiceConnection15(this);
        this.secondaryConnection = new CacheConnectionSecondary(this);
        this.progressUpdater = new ProgressTicker2(new BlinkRunnableSecondary(this));
        this.progressRunnable = new ProgressUpdaterSecondary(this);
    }

    /**
     * Builds the sentence used for sharing one track. When the item has a title, any of artist,
     * album and year that is non-empty is added in parentheses, separated by commas; for example
     * title "Song", artist "A", no album and year "1960" gives "Song (A, 1960)". Items with a
     * subtitle also get their URL appended after a space. Without a title the URL alone is used,
     * and a null item or empty URL gives "". In every case the text is wrapped in the listening_to
     * string, so the result is never empty even when the inner text is.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist;
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                } else {
                    hasArtist = false;
                }

                boolean hasAlbum;
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                } else {
                    hasAlbum = false;
                }

                boolean hasYear;
                if (year != null && year.length() > 0) {
                    hasYear = true;
                } else {
                    hasYear = false;
                }

                // With no artist, album or year, the title stays bare, without empty parentheses.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }

                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }

                    text = details + ")";
                }

                // A subtitled item also carries its URL in the shared text, so the receiver gets a
                // link as well as the name.
                if (item.hasSubtitle()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }

                    text = text + item.getUrl();
                }
            } else {
                // An untitled item falls back to its URL, or to an empty inner text when that is
                // missing too.
                String url = item.getUrl();
                if (url != null && url.length() > 0) {
                    text = item.getUrl();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }

        return this.getString(R.string.listening_to, text);
    }

    /**
     * Checks each condition in order and reports the first failure as a long toast: external
     * storage must be mounted, a playlist must exist, the index must be valid, and the track must
     * not be a live stream. A ringtone request (type 1) also needs a device with a phone radio.
     * Only when all checks pass is SetRingtoneService started with the item, the playlist folder
     * and the sound type. For example, index 3 with type 2 on a mounted card starts the service
     * for the fourth track as a notification sound.
     */
    private void setTrackAsSound(int index, int soundType) {
        // "mounted" is the value Environment.MEDIA_MOUNTED stands for; any other storage state
        // reports that the sound cannot be set.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.localPlaylist != null) {
                AudioItem item = null;
                if (this.localPlaylist.isValidIndex(index)) {
                    item = this.localPlaylist.getItem(index);
                }

                if (item != null) {
                    // Live streams have no fixed file to copy, so they are refused for every sound
                    // type, and the toast names the type through getSoundTypeLabel.
                    if (item.getSource().isLive()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeLabel(soundType)), 1).show();
                    } else if (!this.hasCellularPhone() && soundType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    } else {
                        // The playlist folder goes along with the item so the service can locate
                        // the track's file.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", this.localPlaylist.getFolder());
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", soundType);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeLabel(soundType)), 1).show();
        }

    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist. maxAgeMillis sets how old
     * a saved copy may be and still be used: onCreate passes either a day or 0, and onRestart
     * passes a day. The result returns asynchronously through the manager broadcasts that onStart
     * registers.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.action.LOAD", null, this, Audio95421_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95421_playlist.json");
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Binds localPlaylist to the list. On the first call it creates a PlaylistAdapter; after that
     * it swaps the playlist inside the existing adapter, so scroll state and row views are reused.
     * A null listView makes the call do nothing.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.localPlaylist, R.layout.audio_list_row_audio95421));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.localPlaylist);
                }
            }

            // Restores the first visible row and its pixel offset that saveListPosition stored in
            // the activity's private preferences; both default to 0, which means the top of the
            // list.
            SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Runs only once per fresh creation, and only once both a playlist and the bound
            // service exist. The firstLoad flag is cleared even when no track is started, so later
            // refreshes never auto-play.
            if (this.firstLoad && this.localPlaylist != null && this.audioService != null) {
                boolean samePlaylist = this.localPlaylist.isSameAs(this.audioService.getPlaylist());
                // && binds tighter than ||, so this reads isPreparing() || (isIdle() &&
                // !samePlaylist). A preparing service restarts track 0 even when it holds this
                // same playlist.
                if (this.audioService.isPreparing() || this.audioService.isIdle() && !samePlaylist) {
                    this.playTrack(0);
                }

                this.firstLoad = false;
            }
        }

    }

    /**
     * Fills the track-info fields from an item and optional stream metadata. When metadata is
     * present and is not the shared empty instance, the title gains the current song on a separate
     * paragraph, and the shoutcast section lists online or offline status, current and unique
     * listeners, peak, maximum and bitrate, one per line. For example, status 1 with bitrate 128
     * produces the online line followed by four stat lines ending in the 128 bitrate line. Without
     * metadata the title is the item title and the shoutcast section is empty.
     */
    void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        // An identity check against StreamMetadata.empty(): that shared instance is what callers
        // pass when there is nothing to show.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // The song title is added only when it is non-empty; otherwise the title would end in
            // two blank lines.
            if (metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }

            String status;
            if (metadata.getStreamStatus() != 0) {
                status = this.getString(R.string.metadata_status_online);
            } else {
                status = this.getString(R.string.metadata_status_offline);
            }

            this.trackInfoShoutcast = status + lineSeparator
                    + this.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) + lineSeparator
                    + this.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())) + lineSeparator
                    + this.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())) + lineSeparator
                    + this.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }

        // Artist, album and year are always blanked here, so onPrepareDialog hides those three
        // sections for every item that passes through this method.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the running task and the pending item before posting the result. A later
     * onSaveInstanceState then stores no "GettingTrackInfo", and a recreation does not start the
     * fetch again. The result is handed to PlayPreparedRunnable on uiHandler so it runs on the
     * handler's thread.
     */
    void postPreparedTrack(AudioItem item, StreamMetadata metadata) {
        this.metadataTask = null;
        this.pendingTrackItem = null;
        if (this.uiHandler != null) {
            this.uiHandler.post(new PlayPreparedRunnable(this, item, metadata));
        }

    }

    /**
     * Only SHUFFLE shows the "on" drawable; SEQUENTIAL and any other order show "off". A layout
     * without the indicator makes this a no-op.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView indicator = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }

    }

    /**
     * Applies a play order everywhere it is tracked. The local playlist is reordered first, then
     * the service's playlist, then the indicator is updated, the choice is saved under
     * PLAYLIST_MODE, and an optional toast is shown. A null or empty message skips the toast; the
     * options-menu path uses that.
     */
    private void setPlaylistMode(PlayOrder playOrder, String message) {
        if (this.localPlaylist != null) {
            this.localPlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                this.localPlaylist.shuffle();
            }
        }

        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            // the service's copy is shuffled unless it already matches the local playlist
            if (playOrder == PlayOrder.SHUFFLE && (this.localPlaylist != null ? !servicePlaylist.hasSameOrder(this.localPlaylist) : true)) {
                servicePlaylist.shuffle();
            }
        }

        this.updateShuffleIndicator(playOrder);
        // getPlaylistMode reads the same private preferences file, so the saved order is what
        // later playlist builds and menu checks see.
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicator = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }

    }

    /**
     * Pushes the repeat mode to the service and the local playlist, updates the indicator, saves
     * the mode under REPEAT_MODE, and shows an optional toast. Either target may be absent; the
     * saved preference still changes, so the next playlist build picks the mode up.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.localPlaylist != null) {
            this.localPlaylist.setRepeatMode(repeatMode);
        }

        this.updateRepeatIndicator(repeatMode);
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * Shows pause instead of play only when playing is true and the service holds this screen's
     * playlist, so playback of another playlist shows the play button here. The buttons are looked
     * up lazily, and 8 and 0 are View.GONE and View.VISIBLE, so exactly one of the two takes up
     * space.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause;
        if (playing && this.isPlayingThisPlaylist()) {
            showPause = true;
        } else {
            showPause = false;
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(8);
            } else {
                this.playButton.setVisibility(0);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(0);
            } else {
                this.pauseButton.setVisibility(8);
            }
        }

    }

    /**
     * True only when the cache service is bound, the URL is non-empty, and a file exists at the
     * path the cache service maps that URL to; with no bound cache service the answer is always
     * false.
     */
    boolean isCached(String url) {
        return this.audioCacheService != null && url != null && url.length() > 0
                && new File(this.audioCacheService.getFilePath(url)).exists();
    }

    /**
     * A null URL is never new. Any other URL is new unless it equals lastMetadataHtml; for
     * example, asking twice for "x" after lastMetadataHtml was set to "x" returns false, and
     * onPrepareDialog then skips the network fetch.
     */
    boolean isNewMetadata(String url) {
        boolean isNew;
        if (url != null && !url.equals(this.lastMetadataHtml)) {
            isNew = true;
        } else {
            isNew = false;
        }

        return isNew;
    }

    /**
     * Starts playback of the track at index. It needs a list adapter already set, as refreshList
     * provides, because the item is read from the adapter. The local cursor moves first, then the
     * service gets this playlist, is reset with auto-play off, and is started with the index as
     * TRACK_INDEX. Nothing is sent when the adapter has no item there or the service is not bound
     * yet.
     */
    void playTrack(int index) {
        if (this.localPlaylist != null) {
            this.localPlaylist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) this.getListAdapter().getItem(index);
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.localPlaylist);
            this.audioService.reset();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Clearing the cached title view makes refreshPlaybackState look it up again and write
            // the service's new now-playing text, since that method only sets the title when this
            // field is null.
            this.trackTitleView = null;
            // If the service is not bound, the same intent is used to bind it and the playback UI
            // refresh waits for the connection callback; otherwise the UI is refreshed at once.
            if (!this.serviceBound) {
                this.bindingRequested = true;
                this.bindService(intent, this.audioConnection, 1);
            } else {
                this.refreshPlaybackState();
            }
        }

    }

    /**
     * Hands a newly loaded or expanded playlist to the service. When the service's playlist is not
     * equal to the local one, the new playlist must be the same as the service's, or the method
     * returns and leaves the service alone. Otherwise it keeps the service's track: the service's
     * current index is used when it points at the service's current item, and if not the item is
     * looked up in the new playlist, first as an item and then by URL. For example, a current
     * index of 2 whose item matches keeps index 2; a stale index whose track now sits at 5 moves
     * the cursor to 5.
     */
    void updateServicePlaylist(Playlist playlist) {
        if (this.audioService != null && playlist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isEqualTo(this.localPlaylist)) {
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }

                    // carry the service's current track over to the new playlist
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem current = this.audioService.getCurrentItem();
                        if (current != null) {
                            index = playlist.indexOf(current);
                            if (index == -1) {
                                index = playlist.indexOf(current.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }

                // The new playlist takes the service's player state, so play and pause indicators
                // built from it match what the service is actually doing.
                playlist.setState(this.audioService.getPlayerState());
            }

            // With no service playlist at all, this still installs the new playlist and resets the
            // service.
            this.audioService.setPlaylist(playlist);
            this.audioService.reset();
        }
    }

    /**
     * Null or empty messages are ignored. The first call creates a short toast (length 0); later
     * calls only replace its text and show it again.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", 0);
            }

            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }

    }

    /**
     * Maps the sound type codes used by setTrackAsSound to display labels: 1 is ringtone, 2
     * notification and 4 alarm. Any other code throws IllegalArgumentException, so callers must
     * pass one of these three.
     */
    private String getSoundTypeLabel(int soundType) {
        String label;
        switch (soundType) {
            case 1:
                label = this.getString(R.string.ringtone);
                break;
            case 2:
                label = this.getString(R.string.notification_sound);
                break;
            case 4:
                label = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return label;
    }

    /**
     * The view is found once and cached; a layout without the total-time view makes this a no-op.
     */
    private void setTimeTotal(String text) {
        if (this.timeTotalView == null) {
            this.timeTotalView = (TextView) this.findViewById(R.id.time_total);
        }

        if (this.timeTotalView != null) {
            this.timeTotalView.setText(text);
        }

    }

    /**
     * Cached the same way as the total-time view. onStop does not clear this one, and
     * stopBlinkingTime uses the cached reference.
     */
    final void setTimeCurrent(String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }

    }

    /**
     * Asks the manager service to expand the playlist from the track resource arrays and save it
     * afterwards. A skeleton playlist is built with the fixed key, the saved order and repeat
     * mode, and this class name. It is published through the manager's static setCurrentPlaylist
     * before the service starts, so the service finds it when the EXPAND intent arrives. If the
     * build returns null, the user is told and the list is redrawn with whatever playlist is
     * already held.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio95421_PlaylistManager.class);
        Playlist playlist = (new PlaylistExpander(this)).withKey("Audio95421/playlist_527128_499528_95421").withSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).withClassName(this.getClass().getName()).build();
        if (playlist != null) {
            Audio95421_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95421_track_files);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95421_track_titles);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95421_track_descriptions);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95421_track_types);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95421_playlist.json");
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            // The spinner stays on the refresh action until hideExpandingProgress runs, at the
            // latest in onStop.
            this.showExpandingProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            this.refreshList(this.getListView());
        }

    }

    /**
     * Stores the text in statusText before touching the view, so the title can be restored after
     * recreation even when no title view exists yet.
     */
    final void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }

    }

    /**
     * Reads REPEAT_MODE with OFF as the default. valueOf either returns a constant or throws, so
     * the fallback chain to the local playlist, then the service, then OFF only runs when
     * getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if (sharedPreferences != null) {
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {
            if (this.localPlaylist != null) {
                repeatMode = this.localPlaylist.getRepeatMode();
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Mirrors getRepeatMode for the play order: the PLAYLIST_MODE value with SEQUENTIAL as the
     * default, and the same fallback chain for a null preferences object.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if (sharedPreferences != null) {
            playOrder = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }

        if (playOrder == null) {
            if (this.localPlaylist != null) {
                playOrder = this.localPlaylist.getPlayOrder();
            } else if (this.audioService != null) {
                playOrder = this.audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }

        return playOrder;
    }

    /**
     * Records the first visible row and how far its top edge sits from the list's top, which
     * refreshList passes back to setSelectionFromTop. For example, row 7 scrolled up by 20 pixels
     * saves listIndex 7 and listTop -20. An empty list saves an offset of 0. The player state and
     * current track are saved as well when a playlist exists.
     */
    private void saveListPosition() {
        int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        View firstChild = this.getListView().getChildAt(0);
        int top;
        if (firstChild == null) {
            top = 0;
        } else {
            top = firstChild.getTop();
        }

        SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (this.localPlaylist != null) {
                    editor.putString("playerState", this.localPlaylist.getState().name());
                    editor.putInt("currentTrack", this.localPlaylist.getCurrentIndex());
                }

                editor.commit();
            }
        }

    }

    /**
     * Only checks that the bound service holds a playlist that isSameAs the local one; it says
     * nothing about whether audio is currently playing. Both a bound service and a local playlist
     * are required.
     */
    final boolean isPlayingThisPlaylist() {
        boolean playing;
        if (this.audioService != null && this.localPlaylist != null && this.localPlaylist.isSameAs(this.audioService.getPlaylist())) {
            playing = true;
        } else {
            playing = false;
        }

        return playing;
    }

    /**
     * After stopping the ticker, the current-time view is forced visible, whatever visibility the
     * ticker left on it. Nothing happens when the view has not been looked up yet.
     */
    void stopBlinkingTime() {
        if (this.progressUpdater != null && this.timeCurrentView != null) {
            this.progressUpdater.stop();
            this.timeCurrentView.setVisibility(0);
        }
    }

    /**
     * Reports no phone only when a TelephonyManager exists and its phone type is 0
     * (PHONE_TYPE_NONE); if the manager is missing, the device is treated as having a phone.
     */
    private boolean hasCellularPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        boolean hasPhone;
        if (telephonyManager != null && telephonyManager.getPhoneType() == 0) {
            hasPhone = false;
        } else {
            hasPhone = true;
        }

        return hasPhone;
    }

    /**
     * Chooses share text in this order. First is the service's now-playing text, unless it is
     * empty or the no_track placeholder, with the current item's URL appended for subtitled items.
     * Next is the local playlist's current track formatted by buildNowPlayingText. The last resort
     * is listening_to with the theme's name. The result is a plain-text SEND intent, so any app
     * that accepts text can receive it.
     */
    private Intent createShareIntent() {
        String text = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            String title = this.audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, title);
            }

            AudioItem current = this.audioService.getCurrentItem();
            if (current != null && current.hasSubtitle()) {
                if (text.length() > 0) {
                    text = text + " ";
                }

                text = text + current.getUrl();
            }
        } else if (this.localPlaylist != null && this.localPlaylist.getCurrentIndex() != -1) {
            text = this.buildNowPlayingText(this.localPlaylist.getCurrentItem());
        }

        String shareText = text;
        // When nothing produced text, the theme name from ActionBarHelper is used so the shared
        // sentence is never empty.
        if (text.length() == 0) {
            shareText = this.getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, this.themeId));
        }

        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * If the menu has not been built yet, the request is only recorded; onCreateOptionsMenu
     * applies it as soon as the refresh item exists.
     */
    private void showExpandingProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }

    }

    /**
     * Resets the seek bar and the current-time label to zero together, so they cannot show
     * different positions.
     */
    void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setTimeCurrent("0:00");
    }

    /**
     * Always clears the deferred flag, even when no menu item exists, so a later menu build does
     * not bring back a finished spinner.
     */
    final void hideExpandingProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View) null);
        }

        this.startProgressWhenReady = false;
    }

    /**
     * Syncs the seek bar, times, title and play or pause buttons with the service. The seek bar is
     * found again each time because onStop clears it. It is enabled only while the service holds
     * this playlist and is disabled otherwise. A position or duration of -1 shows "0:00". While
     * playing, the progress runnable is removed and then posted again after 1000 ms, so repeated
     * calls keep a single pending update instead of stacking several.
     */
    final void refreshPlaybackState() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingThisPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    if (this.trackTitleView == null) {
                        // The title comes from the service only when no title view is cached;
                        // playTrack and onStop clear the cache so that this happens after a track
                        // change or a restart.
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    int position = this.audioService.getCurrentPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        this.setTimeCurrent(TimeFormatter.format(position));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setTimeCurrent("0:00");
                    }

                    int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        this.setTimeTotal(TimeFormatter.format(duration));
                    } else {
                        this.setTimeTotal("0:00");
                    }

                    if (this.audioService.isPlaying()) {
                        this.seekBar.removeCallbacks(this.progressRunnable);
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // A fresh listener is installed on every refresh, which replaces any earlier one.
                this.seekBar.setOnSeekBarChangeListener(new SeekBarListener11(this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
            }
        }

    }

    /**
     * The playlist is published to the manager before the SAVE intent is started, so the service
     * saves exactly this instance; a null localPlaylist is handed over as it is.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.action.SAVE", null, this, Audio95421_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95421_playlist.json");
        Audio95421_PlaylistManager.setCurrentPlaylist(this.localPlaylist);
        this.startService(intent);
    }

    void startBlinkingTime() {
        if (this.progressUpdater != null) {
            this.progressUpdater.start();
        }
    }

    /**
     * Reads both modes from the saved preferences and redraws the two indicators.
     */
    void updateModeIndicators() {
        this.updateShuffleIndicator(this.getPlaylistMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the default back handling finishes the activity.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches on the clicked view's id. Play restarts the service on this playlist at the local
     * current index, or at 0 if there is no playlist. Pause and stop forward to the service.
     * Previous and next go to the service when it holds this playlist; otherwise they only move
     * the local cursor and redraw the list. Shuffle switches between its two orders, and repeat
     * cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast. A null view or an
     * unknown id does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.localPlaylist);
                    this.audioService.reset();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // PLAYER_TYPE 0 matches the value onStart uses when it binds the service.
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", this.localPlaylist != null ? this.localPlaylist.getCurrentIndex() : 0);
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When another playlist is playing, previous only moves this list's cursor and
                // notifyDataSetChanged redraws the highlighted row; it does not disturb the other
                // playlist.
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.localPlaylist != null) {
                    this.localPlaylist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.localPlaylist != null) {
                    this.localPlaylist.advance(TrackChangeReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL counts as shuffle here, so the toggle always
                // ends in one of the two states.
                if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    this.setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = this.getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * The menu item id is the list row position given to menu.add, and listOffset turns it into a
     * playlist index. The group id picks the action: 1, 2 and 3 set the track as ringtone,
     * notification or alarm (sound types 1, 2 and 4); 4 shares; 6 opens the track-info progress
     * dialog; 11 and 12 download with or without auto-play; 13 cancels a download; 14 and 15 play;
     * 16 and 17 pause or stop; 18 rewinds; 19 deletes the cached copy. Unknown groups and id -1 go
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            int index = this.listOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    if (this.ringtoneEnabled) {
                        this.setTrackAsSound(index, 1);
                    }
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        this.setTrackAsSound(index, 2);
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        this.setTrackAsSound(index, 4);
                    }
                    break;
                case 4:
                    if (this.shareEnabled) {
                        // The same fallback as createShareIntent: an empty sentence becomes
                        // listening_to with the theme name. A missing playlist or item shows a
                        // toast and starts nothing.
                        Intent shareIntent;
                        if (this.localPlaylist != null) {
                            AudioItem selected = this.localPlaylist.getItem(index);
                            if (selected != null) {
                                String text = this.buildNowPlayingText(selected);
                                String shareText = text.length() == 0
                                        ? this.getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, this.themeId))
                                        : text;
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                            shareIntent = null;
                        }

                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (this.localPlaylist != null) {
                        AudioItem selected = this.localPlaylist.getItem(index);
                        if (selected != null) {
                            selected.getSource().isLive();
                            // Stored before showDialog(3) because onPrepareDialog reads the
                            // pending item to decide which metadata task to start.
                            this.pendingTrackItem = selected;
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.localPlaylist != null) {
                        AudioItem selected = this.localPlaylist.getItem(index);
                        if (selected != null && selected.isDownloadable() && !selected.getSource().isLive()) {
                            // A bound cache service is called directly; otherwise the download is
                            // requested by intent, which also starts the cache service. The intent
                            // carries AUTOPLAY true for this group, and group 12 below sends
                            // false.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(selected.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selected.getUrl());
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (this.localPlaylist != null) {
                        AudioItem selected = this.localPlaylist.getItem(index);
                        if (selected != null && selected.isDownloadable() && !selected.getSource().isLive()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(selected.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selected.getUrl());
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (this.localPlaylist != null && this.audioCacheService != null) {
                        AudioItem selected = this.localPlaylist.getItem(index);
                        if (selected != null) {
                            this.audioCacheService.cancelDownload(selected.getUrl());
                        }
                    }
                    break;
                case 14:
                    this.playTrack(index);
                    break;
                case 15:
                    this.playTrack(index);
                    break;
                case 16:
                    // Pause and stop only act on the row that is the service's current track in
                    // this same playlist; for any other row the action does nothing.
                    if (this.audioService != null && this.localPlaylist != null && this.localPlaylist.isSameAs(this.audioService.getPlaylist()) && this.localPlaylist.isCurrentIndex(index)) {
                        this.audioService.reset();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.localPlaylist != null && this.localPlaylist.isSameAs(this.audioService.getPlaylist()) && this.localPlaylist.isCurrentIndex(index)) {
                        this.audioService.reset();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 18:
                    if (this.audioService != null && this.localPlaylist != null) {
                        boolean changed;
                        // Rewinding the service's current track also seeks the player to 0. For
                        // any other row only the cache service's saved position is reset, so
                        // without a bound cache service nothing changes and the list is not
                        // redrawn.
                        if (this.localPlaylist.isSameAs(this.audioService.getPlaylist()) && this.localPlaylist.isCurrentIndex(index)) {
                            this.audioService.reset();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setPosition(this.localPlaylist.getUrlAt(index), 0);
                            }

                            changed = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setPosition(this.localPlaylist.getUrlAt(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Deletion goes through the bound cache service when there is one, or through
                    // a DELETE intent when there is not, so it works either way.
                    if (this.localPlaylist != null) {
                        AudioItem selected = this.localPlaylist.getItem(index);
                        if (selected != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteItem(selected.getUrl());
                            } else {
                                Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selected.getUrl());
                                this.startService(intent);
                            }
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        ViewStub controlsStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the ids from their own layout, which
            // the later lookups of play, pause and the title depend on.
            controlsStub.setInflatedId(-1);
            View controls = controlsStub.inflate();
            if (controls == null) {
                // If inflation returns nothing, the stub is hidden (8 is View.GONE) and the button
                // lookups below simply find no views.
                controlsStub.setVisibility(8);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // Color.parseColor may throw IllegalArgumentException, which leaves the
                        // title at the layout's colour.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the layout's text colour
                    }
                }
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = this.findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // Resolved only once, while the field is still -1.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.themeIndexFor(this);
        }

        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.configureActionBar(supportActionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, supportActionBar, this.themeId);
        }

        ListView listView = this.getListView();
        // Long-pressing a row builds the menu in onCreateContextMenu.
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio95421_background_image);
        }

        boolean trackInfoPending;
        // Restores the track-info fields, title text, spinner flags and expandability saved by
        // onSaveInstanceState under the same keys.
        if (savedInstanceState != null) {
            boolean wasShowingTrackInfo = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
            String debugMessage = "got mLastBad7Html: " + this.lastMetadataHtml;
            this.pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as pending if a fetch was in progress or the dialog was showing;
            // either case forces a fresh playlist load below.
            trackInfoPending = this.pendingTrackItem != null ? true : wasShowingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        // Only a creation without saved state may auto-start track 0 in refreshList.
        this.firstLoad = savedInstanceState == null;
        // When the manager is not already loading or expanding, this picks the path: an expandable
        // playlist is loaded from its JSON file, and a plain one is built directly from the four
        // resource arrays and shown at once. While the manager is busy, nothing is started,
        // because the result will arrive by broadcast.
        if (!Audio95421_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio95421_track_types, R.array.Audio95421_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // reuse a saved playlist for a day unless track info is being restored
                this.loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                this.localPlaylist = (new PlaylistExpander(this)).withKey("Audio95421/playlist_527128_499528_95421")
                        .fromResources(this, R.array.Audio95421_track_files, R.array.Audio95421_track_titles,
                                R.array.Audio95421_track_descriptions, R.array.Audio95421_track_types)
                        .withSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode())
                        .withClassName(this.getClass().getName()).build();
                this.refreshList(listView);
            }
        } else {
            // After a recreation these flags came from the bundle, so they are only computed on a
            // fresh creation.
            if (savedInstanceState == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio95421_track_types, R.array.Audio95421_track_files);
            }

            // An expansion already running gets its spinner back; if the menu is not built yet,
            // the request is deferred.
            if (Audio95421_PlaylistManager.isExpanding(this)) {
                this.showExpandingProgress();
            }
        }

        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this
        // screen.
        this.setVolumeControlStream(3);
        ActivityTracker.onActivityCreated(this, (LinearLayout) this.findViewById(R.id.contentLayout));
        ThemeHelper.applyTheme(this);
        // The rotation is only recorded when a default display is returned.
        Display defaultDisplay = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // A row maps to playlist index listOffset plus its position. Every item is added with the
        // raw position as its id, and onContextItemSelected adds the offset back.
        int index = adapterInfo.position + this.listOffset;
        // An invalid index or a missing playlist leaves the menu with no items or header of its
        // own.
        if (this.localPlaylist != null && this.localPlaylist.isValidIndex(index)) {
            AudioItem item = this.localPlaylist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The track-info entry is offered only when the row has an item; a null item gets
                // the generic header and only the sound and share entries.
                menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry appears only on devices with a phone radio, the same condition
            // setTrackAsSound enforces.
            if (this.ringtoneEnabled && this.hasCellularPhone()) {
                menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationEnabled) {
                menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmEnabled) {
                menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareEnabled) {
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Dialog 0 is the about box, dialog 2 is the track-info view, and dialog 3 is the
     * indeterminate "getting track info" progress; any other id goes to the superclass. The
     * content of dialog 2 is set in onPrepareDialog, not here, because the dialog system reuses
     * created dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // The track-info view is kept in a field so that onPrepareDialog and
                // onSaveInstanceState can reach its children later.
                dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new ClickResetListenerSecondary(this)).setOnCancelListener(new CancelResetListenerSecondary(this)).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // A cancel listener is attached so that cancelling the progress dialog can stop
                // the metadata fetch in progress.
                progressDialog.setOnCancelListener(new CancelTaskListenerSecondary(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share provider's intent is built once, when the menu is created, from the track
        // known at that moment. A separate history file keeps its recent share targets.
        if (this.shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept and remembered only for expandable playlists. Otherwise it is
        // removed and the field set to null, so the spinner methods do nothing.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showExpandingProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The superclass result decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (this.metadataTask != null) {
            // Cancelled with interruption so a fetch in flight does not report back to a destroyed
            // activity.
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }

        this.pendingTrackItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            // Both the image and the background drawable are detached from the view before the
            // reference is dropped.
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }

    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = this.listOffset + position;
        // A negative index is ignored, so no play command is sent for it.
        if (index >= 0) {
            this.playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Items that return handled false still reach ActionBarHelper and then the superclass
        // through the chained return at the end. Both shuffle entries work that way even though
        // they have already changed the order.
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            // The list position is saved before expanding so that refreshList can return to the
            // same place when the expanded playlist arrives.
            case R.id.refresh:
                this.saveListPosition();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // The repeat entries act only when a local playlist exists; without one they count
                // as unhandled and fall through to the chained handlers.
                if (this.localPlaylist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.localPlaylist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (this.localPlaylist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                if (this.localPlaylist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, 1).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        // Evaluated left to right: ActionBarHelper is asked only when this method did not handle
        // the item, and the superclass only when ActionBarHelper also declined.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        // Saved on every pause, so the list position and player state survive even if the process
        // is killed while in the background.
        this.saveListPosition();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // For dialog 2 each optional section shows its heading, divider and text only when its
        // string is non-empty, and all three are GONE (8) otherwise; an empty title shows the
        // track_has_no_title string instead. Nothing is filled unless showingTrackInfo is set and
        // the view exists.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(0);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(0);
                    }

                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(0);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(8);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(8);
                    }

                    if (artistText != null) {
                        artistText.setVisibility(8);
                    }
                }

                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(0);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(0);
                    }

                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(0);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(8);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(8);
                    }

                    if (albumText != null) {
                        albumText.setVisibility(8);
                    }
                }

                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(0);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(0);
                    }

                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(0);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(8);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(8);
                    }

                    if (yearText != null) {
                        yearText.setVisibility(8);
                    }
                }

                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(0);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(0);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(0);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(8);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(8);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(8);
                    }
                }

                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(0);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(0);
                    }

                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(0);
                        // The scroll is applied by a posted runnable so that it runs after layout,
                        // when the view has its final height.
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToLastRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(8);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(8);
                    }

                    if (descriptionText != null) {
                        descriptionText.setVisibility(8);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = this.pendingTrackItem;
            if (item != null) {
                if (item.getSource().isLive()) {
                    if (this.isNewMetadata(item.getUrl())) {
                        // The item is assigned again so that it stays saved as "GettingTrackInfo"
                        // while the task runs.
                        this.pendingTrackItem = item;
                        ItemErrorListenerSecondary listener = new ItemErrorListenerSecondary(this, item);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                        this.metadataTask = fetchTask;
                        fetchTask.execute(new String[]{item.getUrl()});
                    } else {
                        this.postPreparedTrack(item, StreamMetadata.empty());
                    }
                } else {
                    this.pendingTrackItem = item;
                    TrackInfoCallbackSecondary callback = new TrackInfoCallbackSecondary(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        this.metadataTask = assetTask;

                        try {
                            String url = item.getUrl();
                            String folder = this.localPlaylist != null ? this.localPlaylist.getFolder() : null;
                            // A non-empty folder is put in front of the asset name; for example
                            // folder "audio" and URL "a.mp3" open "audio/a.mp3", and a null or
                            // empty folder opens "a.mp3" directly.
                            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + url : url;
                            assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.metadataTask = null;
                            this.pendingTrackItem = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new PlayItemRunnableSecondary(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        this.metadataTask = streamTask;
                        streamTask.execute(new String[]{item.getUrl()});
                    }
                }
            } else if (this.uiHandler != null) {
                this.uiHandler.post(new TrackInfoErrorRunnableSecondary(this));
            }
        }

    }

    /**
     * Runs each time the menu is shown, so the checked shuffle and repeat entries follow the saved
     * preferences, including changes made with the on-screen toggles.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                // Any order other than SEQUENTIAL checks the shuffle-on entry.
                MenuItem checkedItem = subMenu.findItem(this.getPlaylistMode() == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = this.getRepeatMode();
                int checkedId;
                switch (repeatMode) {
                    case OFF:
                        checkedId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        checkedId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed after a restart. An EXPANDED status expands
        // again, and a SAVED status reloads a copy up to a day old; any other status leaves the
        // current list.
        if (this.playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status = Audio95421_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is only stored here; onResume applies it.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so a later resume without new saved state does not jump
        // back.
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is retaining state; onPause sets the flag back to
        // false.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is captured into the field as well as the bundle.
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }

        // Every key written here is read back by onCreate or onRestoreInstanceState under the same
        // name.
        outState.putString("LastBad7Html", this.lastMetadataHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is captured only while the track-info dialog is showing; otherwise the
        // bundle gets no TrackInfoScrollY and onCreate reads 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        ActionBarHelper.setActionBarTheme(this.getSupportActionBar(), this.themeId);
        this.streamType = PodcastPreferences.getPlayerType(this);
        // A bind is started only when none is live or pending. Flag 1 is BIND_AUTO_CREATE, so
        // binding also creates the service if it is not running.
        if (!this.serviceBound && !this.bindingRequested) {
            this.bindingRequested = true;
            Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioConnection, 1);
        }

        // Each receiver is registered only while its field is null; onStop unregisters it and sets
        // the field back to null, so every start registers it exactly once.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            // This receiver gets state, now-playing text, position, track-change and error
            // broadcasts from the audio service.
            this.audioServiceReceiver = new Audio95421$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Audio95421$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        // This receiver gets the manager's loaded, not-loaded, saved, expanded and error
        // broadcasts, which is how results from loadPlaylist, expandPlaylist and savePlaylist
        // arrive.
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio95421$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        // Syncs the controls right away; if the service is not bound yet, the seek bar stays
        // disabled until it is.
        this.refreshPlaybackState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped while the manager is still saving or expanding.
        if (this.playlistExpandable && !Audio95421_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.backgroundTask != null) {
            this.backgroundTask.cancel(true);
            this.backgroundTask = null;
        }

        if (this.serviceBound) {
            // Both flags are reset after unbinding so the next onStart binds again.
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindingRequested = false;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // The cached title and seek bar are dropped so they are looked up again after the next
        // start, and the refresh spinner is removed before the tracker is told the activity
        // stopped.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideExpandingProgress();
        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
}
