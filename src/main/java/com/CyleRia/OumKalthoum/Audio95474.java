/*
 * Shows a list of audio tracks and drives playback through a bound AudioService.
 * Audio95474_PlaylistManager loads, expands and saves the playlist in the background, and
 * SetRingtoneService and AudioCacheService handle ringtone, download and delete requests. onCreate
 * builds or requests the playlist, onStart binds the player and registers three broadcast
 * receivers, and onStop undoes both. populateList, updateControls and the indicator methods redraw
 * the screen from the shared playlist, audioService and audioCacheService fields. Shuffle and
 * repeat modes live only in one shared preferences file. Track info is fetched by a task started
 * from dialog 3, shown in dialog 2, and carried through the saved-instance bundle.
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
 * onCreate registers this activity as the click listener on play, pause, prev, next and both
 * indicator boxes, and onClick tells them apart by view id.
 */
public class Audio95474 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sLoggingEnabled = true;
    /**
     * Static, so every instance shares it; onCreate only asks it whether the action bar should
     * show home-as-up for "list".
     */
    private static HomeAsUpHelper sThemeHelper = new HomeAsUpHelper();
    /**
     * -1 means no theme chosen yet; onCreate resolves it once through
     * ActionBarHelper.themeIndexFor, and onStart and the fallback share text then reuse it.
     */
    int themeIndex = -1;
    /**
     * Overwritten from PodcastPreferences.getPlayerType on every onStart, so the STREAM default
     * holds only until the first start.
     */
    private PlayerType sourceType = PlayerType.STREAM;
    /**
     * Created on first use by showToast and reused for every later message.
     */
    private Toast statusToast = null;
    /**
     * True once the player connection is up; onStop unbinds only when it is set and then clears
     * it, and playTrack uses it to choose between binding and redrawing the controls.
     */
    boolean serviceConnected = false;
    /**
     * Marks a bind call that has been issued and not yet undone, so onStart and playTrack never
     * bind twice; onStop clears it together with serviceConnected.
     */
    private boolean bindRequested = false;
    /**
     * These four flags gate both the entries built in onCreateContextMenu and the actions run in
     * onContextItemSelected, so a selection for a disabled type is also ignored.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Controls only the share item of the options menu; when false, onCreateOptionsMenu removes
     * that item.
     */
    private boolean shareMenuEnabled = true;
    boolean blinkVisible = false;
    /**
     * Created during construction on the main thread, so the runnables posted by postTrackInfo and
     * onPrepareDialog run on the UI thread whatever thread calls them.
     */
    private final Handler handler = new Handler();
    /**
     * Read from the default display in onCreate; it keeps -1 when no display is returned.
     */
    private int displayRotation = -1;
    /**
     * Each receiver field is null while unregistered; onStart creates and registers it, and onStop
     * unregisters it and sets it back to null.
     */
    private Audio95474$AudioServiceReceiver audioServiceReceiver;
    private Audio95474$SetRingtoneReceiver ringtoneReceiver;
    private Audio95474$PlaylistManagerReceiver playlistReceiver;
    private boolean retainingConfig;
    /**
     * The player, or null before the connection is up and after onDestroy; the methods here test
     * it for null before calling it.
     */
    AudioService audioService;
    boolean serviceBound;
    /**
     * When null, download and delete requests from the context menu go to AudioCacheService as
     * intents, while cancel and position-reset requests are skipped.
     */
    AudioCacheService audioCacheService;
    /**
     * Holds the list view state from onRestoreInstanceState until onResume applies it and sets it
     * back to null, so it is applied only once.
     */
    private Parcelable listState;
    /**
     * Inflated in onCreateDialog for dialog 2 and reused by onPrepareDialog and
     * onSaveInstanceState; null until that dialog has been created.
     */
    private View trackInfoView;
    /**
     * The six track-info strings are written by showTrackInfo, carried across recreation in the
     * bundle, and turned into dialog 2 sections by onPrepareDialog, which hides any section whose
     * text is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Read by onPrepareDialog to decide whether dialog 2 is filled, and by onCreate to load the
     * playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched; set before showDialog(3) and cleared by postTrackInfo,
     * by a failed asset open and by onDestroy.
     */
    AudioItem pendingTrackItem;
    /**
     * The running lookup task; onDestroy cancels it, and postTrackInfo and a failed asset open set
     * it back to null.
     */
    TrackInfoTask currentTask;
    /**
     * Compared against a URL in isNewMetadata and saved under "LastBad7Html"; volatile, so a value
     * written on another thread is seen by the UI thread.
     */
    volatile String lastMetadataHtml;
    /**
     * Set in onCreate only when there is no saved state, and cleared by populateList after its
     * single autoplay check.
     */
    boolean firstLaunch;
    /**
     * Whether the resource track list is expanded by the playlist manager; it decides between
     * loading and building the playlist in onCreate, the reload in onRestart and the save in
     * onStop.
     */
    private boolean playlistExpandable;
    /**
     * Added to every list row position to get a playlist index: in the context menu, in the item
     * click and in each context action.
     */
    private int listOffset;
    /**
     * The refresh action item, kept so showProgress and hideProgress can swap its spinner; null
     * before the menu exists and when the refresh item was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * A spinner request that came before refreshMenuItem existed; onCreateOptionsMenu replays it,
     * and it is saved across recreation.
     */
    private boolean progressActive;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; set to true in onCreate for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheRefreshTask19 expandTask;
    /**
     * Vertical scroll of the track info dialog, read from the live view in onSaveInstanceState,
     * restored in onCreate, and applied by the scroll posted in onPrepareDialog.
     */
    int trackInfoScrollY;
    AsyncTask itemLoader;
    /**
     * The playlist this screen shows; playTrack, onClick and syncServicePlaylist hand it to the
     * service, and isPlayingThisPlaylist checks it against the service's copy with isSameAs.
     */
    Playlist playlist;
    /**
     * These view fields are filled lazily by findViewById the first time they are needed; seekBar
     * and trackTitleView are set back to null in onStop, so the next use looks them up again.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The last title given to setTrackTitle, kept even when the title view is absent so
     * onSaveInstanceState can save it and onCreate can show it again.
     */
    String statusText;
    /**
     * The same object goes to bindService in onStart and playTrack and to unbindService in onStop,
     * because Android unbinds by connection object.
     */
    private ServiceConnection serviceConnection = new PlayerServiceConnection17(this);
    private ServiceConnection ringtoneConnection = new CacheServiceConnection32(this);
    /**
     * Started by startTimeBlink and stopped by stopTimeBlink; it runs BlinkRunnable22.
     */
    ProgressTicker2 autoHideController;
    /**
     * Posted on the seek bar by updateControls one second ahead, with any pending copy removed
     * first.
     */
    Runnable progressRunnable;

    public Audio95474() {
        // The blink ticker and the progress runnable are created once per instance here and reused
        // for every start, stop and post.
        autoHideController = new ProgressTicker2(new BlinkRunnable22(this));
        progressRunnable = new ProgressUpdateRunnable16(this);
    }

    static String formatTime(int millis) {
        // Formats milliseconds with TimeFormatter, the same formatter updateControls applies to
        // both time labels.
        return TimeFormatter.format(millis);
    }

    /**
     * Builds "title (artist, album, year)" with empty parts skipped, then wraps it in
     * listening_to. For example title "Song", artist "", album "X", year "1960" gives "Song (X,
     * 1960)".
     */
    private String buildTrackTitle(AudioItem item) {
        // A null item leaves this empty, so the result is listening_to filled with "".
        String nowPlaying = "";
        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one part is present, and a comma is
                // written only between two present parts. Example: title "Song", artist "A", no
                // album, year "1970" gives "Song (A, 1970)".
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }

                    nowPlaying += ")";
                }

                // When hasSubtitle() is true, getUrl() is added after a space, as in buildShareIntent.
                if (item.hasSubtitle()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }

                    nowPlaying += item.getUrl();
                }
            } else {
                // With no title, only getUrl() is used, or "" if it is empty; the result still goes
                // through listening_to.
                nowPlaying = item.getUrl();
                nowPlaying = nowPlaying != null && nowPlaying.length() > 0 ? item.getUrl() : "";
            }
        }

        // The built text is the format argument of listening_to; every path, including an empty
        // one, ends here.
        nowPlaying = getString(R.string.listening_to, nowPlaying);
        return nowPlaying;
    }

    /**
     * Type is 1 for ringtone, 2 for notification and 4 for alarm, as getSetTypeLabel maps them.
     * Checks run in order: external storage, playlist, item, live source, then phone radio for
     * ringtones. Only when all pass is SetRingtoneService started with the item, the playlist
     * folder and the type; its RINGTONE_SET and ERROR broadcasts reach ringtoneReceiver,
     * registered in onStart.
     */
    private void setAsRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        // "mounted" is the value Environment reports when external storage is readable and
        // writable; any other state refuses the request.
        if (!"mounted".equals(state)) {
            // Toast duration 1 is LENGTH_LONG; 0 elsewhere is LENGTH_SHORT.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSetTypeLabel(type)), 1).show();
        } else if (playlist != null) {
            // e(position) is checked before b(position), so an index outside the playlist gives a
            // null item and the error toast.
            AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (item != null) {
                // Live sources are refused for all three types.
                if (item.getSource().isLive()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSetTypeLabel(type)), 1).show();
                } else if (!hasTelephony() && type == 1) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                } else {
                    Intent service = new Intent(this, SetRingtoneService.class);
                    service.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                    // The playlist folder goes along with the item; onPrepareDialog likewise
                    // prefixes asset file names with it.
                    service.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    service.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(service);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
        }

    }

    /**
     * Sends LOAD for the saved JSON file with a maximum age in milliseconds: onCreate passes 0
     * when track info is carried over and 86400000 otherwise, and onRestart passes 86400000.
     * playlistReceiver, registered in onStart, listens for the manager's LOADED, NOT_LOADED and
     * ERROR broadcasts.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent svc = new Intent("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.action.LOAD", null, this, Audio95474_PlaylistManager.class);
        svc.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95474_playlist.json");
        svc.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(svc);
    }

    /**
     * Installs or updates the adapter, restores the saved scroll position and, on a fresh
     * creation, may start the first track. A null list view skips all of it, including the
     * autoplay check.
     */
    void populateList(ListView listView) {
        if (listView != null) {
            // The first call creates the PlaylistAdapter; later calls keep it and only swap its
            // playlist, so the list view keeps its adapter.
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio95474));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            SharedPreferences prefs = this.getPreferences(0);
            if (prefs != null) {
                // Restores the scroll position written by saveListPosition into the same
                // per-activity preferences.
                int listIndex = prefs.getInt("listIndex", 0);
                int listOffset = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listOffset);
            }

            // Automatic playback of track 0 is tried only once per fresh creation; firstLaunch is
            // cleared so later repopulations and restored instances never restart playback.
            if (this.firstLaunch && this.playlist != null && this.audioService != null) {
                boolean playingThis = this.playlist.isSameAs(this.audioService.getPlaylist());

                // && binds tighter than ||, so this reads isPreparing() || (isIdle() &&
                // !playingThis): a preparing service always gets track 0, and an idle one gets it
                // only when it holds a different playlist. Example: an idle service already
                // holding this playlist starts nothing.
                if (this.audioService.isPreparing() || this.audioService.isIdle() && !playingThis) {
                    this.playTrack(0);
                }

                this.firstLaunch = false;
            }
        }

    }

    /**
     * Fills the track-info fields for dialog 2 from the item and optional stream metadata, and
     * onPrepareDialog later turns them into visible sections.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is treated like null, meaning no metadata, and only the item title is
        // shown.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // The song title is shown below the title with a blank line between them
                // when it is not empty.
                this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }

            // A stream status other than 0 selects the online label; then current, peak and max
            // listeners and bitrate follow, one per line.
            this.trackInfoShoutcast = (metadata.getStreamStatus() != 0 ? this.getString(R.string.metadata_status_online) : this.getString(R.string.metadata_status_offline)) + lineSeparator + this.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}) + lineSeparator + this.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}) + lineSeparator + this.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}) + lineSeparator + this.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())});
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }

        // These are always cleared here, so onPrepareDialog hides the artist, album and year
        // sections.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        // The description comes from the item in both branches, so every item can show its
        // description section.
        this.trackInfoDescription = item.getDescription();
    }

    // Clears the pending lookup and hands the result to the UI thread.
    void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        // The pending fields are cleared on the calling thread before posting, so
        // onSaveInstanceState no longer records a finished lookup.
        this.currentTask = null;
        this.pendingTrackItem = null;
        if (this.handler != null) {
            // The runnable carries the item and metadata over to the main thread.
            this.handler.post(new PlayItemRunnable6(this, item, metadata));
        }
    }

    /**
     * Only SHUFFLE shows the on icon; SEQUENTIAL and any other value show the off icon.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView iconView = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (iconView != null) {
            switch (mode) {
                case SEQUENTIAL:
                    iconView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    iconView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    iconView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }

    }

    /**
     * Applies the order to the local playlist, then to the service's playlist, then redraws the
     * indicator, stores the mode name and finally shows the toast. A null or empty message, as the
     * options menu passes, changes the mode silently.
     */
    private void setPlaylistMode(PlayOrder mode, String toastMessage) {
        if (this.playlist != null) {
            this.playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The local list is shuffled right after its order is set, so it is already
                // reordered when hasSameOrder compares it below.
                this.playlist.shuffle();
            }
        }

        Playlist svcPlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (svcPlaylist != null) {
            svcPlaylist.setPlayOrder(mode);
            // The service's playlist is reshuffled only when there is no local playlist or
            // hasSameOrder(this.playlist) returns false; otherwise the local shuffle at the top covers it.
            if (mode == PlayOrder.SHUFFLE && (this.playlist == null || !svcPlaylist.hasSameOrder(this.playlist))) {
                svcPlaylist.shuffle();
            }
        }

        this.updateShuffleIndicator(mode);
        // Modes are kept in one shared preferences file, separate from the per-activity
        // preferences used for the list position.
        SharedPreferences prefs = this.getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The enum name is stored so getPlaylistMode can read it back with
                // PlayOrder.valueOf.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }

    }

    /**
     * OFF, ONE_TRACK and ALL_TRACKS each have an icon; any other value shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView iconView = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (iconView != null) {
            switch (mode) {
                case OFF:
                    iconView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    iconView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    iconView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    iconView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }

    }

    /**
     * Unlike setPlaylistMode, the mode is set on the service itself rather than on its playlist,
     * and the local playlist gets it separately; the name is stored under REPEAT_MODE for
     * getRepeatMode.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        this.updateRepeatIndicator(mode);
        SharedPreferences prefs = this.getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }

    }

    void updatePlayPauseButtons(boolean playing) {
        // Pause is shown only when playback is on and the service is playing this activity's
        // playlist; in every other case Play is shown.
        boolean show = playing && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (show) {
                // 8 is View.GONE and 0 is View.VISIBLE; exactly one of Play and Pause is visible.
                this.playButton.setVisibility(8);
            } else {
                this.playButton.setVisibility(0);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (show) {
                this.pauseButton.setVisibility(0);
            } else {
                this.pauseButton.setVisibility(8);
            }
        }

    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cached file for it
     * exists; any absent piece gives false.
     */
    boolean isTrackCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Null gives false, and any other string is new unless it equals lastMetadataHtml. Example:
     * with lastMetadataHtml null, "u" is new; once it holds "u", "u" is not.
     */
    boolean isNewMetadata(String html) {
        return html != null && !html.equals(this.lastMetadataHtml);
    }

    /**
     * Selects index in the local playlist, then hands the playlist to the service and starts
     * playback with TRACK_INDEX. Needs the adapter installed by populateList, since the item is
     * read from getListAdapter(); a null item starts nothing beyond the selection.
     */
    void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) this.getListAdapter().getItem(index);
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.reset();
            this.audioService.setAutoPlay(false);
            // The intent uses the bound service's own play action and class rather than fixed
            // names.
            Intent svc = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            svc.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
            this.startService(svc);
            // Clearing the cached title view makes updateControls fetch the title from the service
            // again for the new track.
            this.trackTitleView = null;
            // Before the connection exists, controls are updated later from the connection
            // callback; bindRequested stops onStart from binding a second time.
            if (!this.serviceConnected) {
                this.bindRequested = true;
                // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if needed for as
                // long as it stays bound.
                this.bindService(svc, this.serviceConnection, 1);
            } else {
                this.updateControls();
            }
        }

    }

    // Hands the given playlist to the service, keeping the service's current track selected in it.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens when the service or the new list is null.
        if (this.audioService != null && newPlaylist != null) {
            Playlist svcPlaylist = this.audioService.getPlaylist();
            if (svcPlaylist != null) {
                // If the service's list equals the local one, the index step is skipped and only
                // the state is copied. If it equals neither the local list nor the new one, the
                // method returns without touching the service. Example: a service holding another
                // screen's playlist keeps it.
                if (!svcPlaylist.isEqualTo(this.playlist)) {
                    if (!svcPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = svcPlaylist.getCurrentIndex();
                    // If the service has no selected index, or its entry differs from getCurrentItem(),
                    // the current item is looked up in the new list first by item and then by its URL.
                    if (index == -1 || !AudioItem.isSameTrack(svcPlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem current = this.audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOf(current.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // A selection is made only for an index valid in the new list, so -1 leaves it
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's player state before it replaces the service's
                // list, so that state carries over.
                newPlaylist.setState(this.audioService.getPlayerState());
            }
            this.audioService.setPlaylist(newPlaylist);
            // reset follows setPlaylist here as after every setPlaylist call in this class.
            this.audioService.reset();
        }
    }

    private void showToast(String toastString) {
        if (toastString != null && toastString.length() > 0) {
            if (this.statusToast == null) {
                // One Toast is created and reused so a new message replaces the one on screen
                // instead of queueing behind it.
                this.statusToast = Toast.makeText(this, "", 0);
            }

            if (this.statusToast != null) {
                this.statusToast.setText(toastString);
                this.statusToast.show();
            }
        }

    }

    /**
     * Maps the ringtone type codes used by setAsRingtone and onContextItemSelected to their
     * labels; any other code throws IllegalArgumentException.
     */
    private String getSetTypeLabel(int type) {
        switch (type) {
            case 1:
                return this.getString(R.string.ringtone);
            case 2:
                return this.getString(R.string.notification_sound);
            case 4:
                return this.getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    private void setTotalTime(String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }

        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }

    }

    final void setCurrentTime(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }

    }

    /**
     * Asks the playlist manager to expand the resource track list and save the result as JSON,
     * showing the refresh spinner meanwhile. The base playlist carries the same key, source,
     * stored modes and class name that onCreate uses for a non-expandable list, while the track
     * arrays go to the manager as resource ids.
     */
    final void expandPlaylist() {
        Intent svc = new Intent("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio95474_PlaylistManager.class);
        Playlist basePlaylist = new PlaylistExpander(this)
                .withKey("Audio95474/playlist_527128_499528_95474")
                .withSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(this.getPlaylistMode())
                .setRepeatMode(this.getRepeatMode())
                .withClassName(this.getClass().getName())
                .build();
        // When the base playlist cannot be built, nothing is sent to the manager and the current
        // list is shown again.
        if (basePlaylist != null) {
            // The base playlist is handed over through the static setter rather than as an extra,
            // and it is set before startService is called.
            Audio95474_PlaylistManager.setPlaylist(basePlaylist);
            svc.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95474_track_files);
            svc.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95474_track_titles);
            svc.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95474_track_descriptions);
            svc.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95474_track_types);
            svc.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95474_playlist.json");
            svc.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(svc);
            // The spinner stays until hideProgress runs, which onStop does.
            this.showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            ListView listView = this.getListView();
            this.populateList(listView);
        }

    }

    /**
     * statusText is updated before the view lookup, so it is kept even when the layout has no
     * title view.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }

    }

    /**
     * With no stored value, the default OFF.name() is read back, so repeat starts off whatever the
     * playlist or service holds.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if (prefs != null) {
            // The stored name goes through valueOf, which throws IllegalArgumentException for a
            // name that is not a RepeatMode constant; the null fallback below is reached only when
            // prefs is null.
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getRepeatMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * With no stored value, the default SEQUENTIAL.name() is read back, so shuffle starts off
     * whatever the playlist or service holds.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if (prefs != null) {
            // Same rule as getRepeatMode: an unknown stored name throws, and the fallback runs
            // only without preferences.
            mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }

        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlayOrder();
            } else if (this.audioService != null) {
                mode = this.audioService.getPlayOrder();
            } else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Writes the first visible row and its pixel offset to the per-activity preferences, where
     * populateList reads them back; with a playlist it also records the player state name and the
     * current index. Called from onPause and before a refresh.
     */
    private void saveListPosition() {
        int firstVisible = this.getListView().getFirstVisiblePosition();
        View fview = this.getListView().getChildAt(0);
        // The pixel offset of the first visible row; 0 when the list has no children.
        int top = fview == null ? 0 : fview.getTop();
        SharedPreferences prefs = this.getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisible);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }

    }

    /**
     * True only when both exist and the local playlist isSameAs the service's; onClick uses it to
     * choose between driving the service and moving only the local selection.
     */
    final boolean isPlayingThisPlaylist() {
        boolean playing = false;
        if (this.audioService != null && this.playlist != null) {
            Playlist svcPlaylist = this.audioService.getPlaylist();
            playing = this.playlist.isSameAs(svcPlaylist);
        }

        return playing;
    }

    /**
     * After stopping, the label is left visible (0 is View.VISIBLE), so a blink stopped in its
     * hidden phase does not leave the time hidden.
     */
    void stopTimeBlink() {
        if (this.autoHideController != null && this.currentTimeView != null) {
            this.autoHideController.stop();
            this.currentTimeView.setVisibility(0);
        }
    }

    private boolean hasTelephony() {
        // "phone" is Context.TELEPHONY_SERVICE.
        TelephonyManager tm = (TelephonyManager) this.getSystemService("phone");
        // Phone type 0 means the device has no phone radio; a missing TelephonyManager is treated
        // as having telephony.
        return tm == null || tm.getPhoneType() != 0;
    }

    /**
     * The text is chosen in priority order: the service's now-playing text when it has a track,
     * else the local current item through buildTrackTitle, else listening_to with the theme name.
     * Example: service text "Song" with a subtitled item gives listening_to filled with "Song",
     * then a space and the item URL.
     */
    private Intent buildShareIntent() {
        String shareSubject = "";
        AudioItem item;
        if (this.audioService != null && this.audioService.hasTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            // The no_track text is treated like an empty one, so it never becomes the shared text.
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                shareSubject = this.getString(R.string.listening_to, new Object[]{nowPlaying});
            }

            item = this.audioService.getCurrentItem();
            if (item != null && item.hasSubtitle()) {
                if (shareSubject.length() > 0) {
                    shareSubject = shareSubject + " ";
                }

                shareSubject = shareSubject + item.getUrl();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            item = this.playlist.getCurrentItem();
            String nowPlaying = this.buildTrackTitle(item);
            shareSubject = nowPlaying;
        }

        if (shareSubject.length() == 0) {
            shareSubject = this.getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, this.themeIndex));
        }

        Intent shareIntent = new Intent("android.intent.action.SEND");
        // text/plain with EXTRA_TEXT is the standard Android plain-text share intent.
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", shareSubject);
        return shareIntent;
    }

    /**
     * Before the options menu exists there is no refresh item, so progressActive records the
     * request and onCreateOptionsMenu applies it.
     */
    private void showProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressActive = false;
        } else {
            this.progressActive = true;
        }

    }

    /**
     * Sets the bar to 0 and the label to "0:00" and leaves the total time as it is.
     */
    void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTime("0:00");
    }

    /**
     * Unlike showProgress, this always clears progressActive, even with no menu item yet.
     */
    final void hideProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }

        this.progressActive = false;
    }

    /**
     * Redraws the seek bar, both time labels, the title and the play/pause buttons from the
     * service; called from onStart and from playTrack once connected.
     */
    final void updateControls() {
        // The seek bar is looked up every time instead of using the cached field, because onStop
        // clears that field.
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingThisPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    // The bar's range is the duration in milliseconds, the same unit as the
                    // position passed to setProgress.
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is fetched only while the cached view is null, which is the case
                    // after onStop and after playTrack.
                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    int currentTime = this.audioService.getCurrentPosition();
                    // -1 means the service has no position, shown as 0:00; the same rule applies
                    // to the duration below.
                    if (currentTime != -1) {
                        this.seekBar.setProgress(currentTime);
                        this.setCurrentTime(TimeFormatter.format(currentTime));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }

                    int totalTime = this.audioService.getDuration();
                    if (totalTime != -1) {
                        this.setTotalTime(TimeFormatter.format(totalTime));
                    } else {
                        this.setTotalTime("0:00");
                    }

                    if (this.audioService.isPlaying()) {
                        // The progress updater is posted once, 1000 ms ahead, and only while isPlaying()
                        // is true; progressRunnable decides whether to post again.
                        this.seekBar.removeCallbacks(this.progressRunnable);
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // A new listener is set on every update; any earlier one is replaced.
                this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener12(this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                // If the service is not playing this playlist, the seek bar is disabled and left
                // as it is.
                this.seekBar.setEnabled(false);
            }
        }

    }

    /**
     * Hands the current playlist to the manager through the static setter and asks it to save to
     * the same JSON file that loadPlaylist reads; called from onStop for expandable playlists.
     */
    final void savePlaylist() {
        Intent svc = new Intent("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.action.SAVE", null, this, Audio95474_PlaylistManager.class);
        svc.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95474_playlist.json");
        Audio95474_PlaylistManager.setPlaylist(this.playlist);
        this.startService(svc);
    }

    void startTimeBlink() {
        if (this.autoHideController != null) {
            this.autoHideController.start();
        }
    }

    /**
     * Redraws both indicators from the stored modes read by getPlaylistMode and getRepeatMode.
     */
    void updateModeIndicators() {
        this.updateShuffleIndicator(this.getPlaylistMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The tracker is told before super.onBackPressed, whose default behaviour finishes the
     * activity.
     */
    public void onBackPressed() {
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches by view id, and a null view does nothing. Play, pause and stop need the service;
     * prev and next fall back to moving the local selection.
     */
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (this.audioService != null) {
                    // Play hands over the local playlist first, so the service plays this list
                    // from its current index even if it held another one.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.reset();
                    Intent svc = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Without a playlist, track index 0 is requested.
                    svc.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    // Player type 0 is the same value onStart sends when binding.
                    svc.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    this.startService(svc);
                }
            } else if (viewId == R.id.pause) {
                if (this.audioService != null) {
                    // Pause and stop send only the action, leaving the service's playlist
                    // unchanged.
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // When this playlist is not the one playing, prev and next only move the local
                // selection and redraw the rows.
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (viewId == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.advance(TrackChangeReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // The toggle reads the stored mode, not the playlist's, so it flips whatever was
                // last saved.
                if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    this.setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode mode = this.getRepeatMode();
                // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
                switch (mode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                }
            }
        }

    }

    /**
     * The menu group id picks the action and the item id carries the list row position; an id of
     * -1 goes straight to the superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int index = item.getItemId();
        if (index != -1) {
            AudioItem audioItem;
            Intent shareIntent;
            switch (item.getGroupId()) {
                case 1:
                    if (this.ringtoneEnabled) {
                        // Row positions are relative to the visible list, so listOffset is added
                        // to get the playlist index, the same way the menu was built.
                        this.setAsRingtone(this.listOffset + index, 1);
                    }
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        this.setAsRingtone(this.listOffset + index, 2);
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        // Ringtone types are 1, 2 and 4; getSetTypeLabel throws
                        // IllegalArgumentException for any other value.
                        this.setAsRingtone(this.listOffset + index, 4);
                    }
                    break;
                case 4:
                    if (this.shareEnabled) {
                        // shareIntent stays null on every failure path, so after a toast nothing
                        // is started.
                        shareIntent = null;
                        if (this.playlist != null) {
                            audioItem = this.playlist.getItem(this.listOffset + index);
                            if (audioItem != null) {
                                String trackTitle = this.buildTrackTitle(audioItem);
                                String shareSubject = trackTitle;
                                if (trackTitle.length() == 0) {
                                    shareSubject = this.getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, this.themeIndex));
                                }

                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareSubject);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                        }

                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(this.listOffset + index);
                        if (audioItem != null) {
                            audioItem.getSource().isLive();
                            this.pendingTrackItem = audioItem;
                            // Showing dialog 3 starts the lookup in onPrepareDialog for
                            // pendingTrackItem.
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(this.listOffset + index);
                        // Downloads are offered only for downloadable items that are not live; with no
                        // bound cache service, the request goes through an intent instead.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                            // Download with autoplay: the direct call passes true as its third
                            // argument and the intent sends AUTOPLAY true; group 12 below is the
                            // same with false.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUrl(), false, true);
                            } else {
                                Intent svc = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                svc.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
                                svc.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                                this.startService(svc);
                            }
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(this.listOffset + index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUrl(), false, false);
                            } else {
                                shareIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                shareIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
                                shareIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                                this.startService(shareIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling works only through the bound cache service; there is no intent
                    // path for it.
                    if (this.playlist != null && this.audioCacheService != null) {
                        audioItem = this.playlist.getItem(this.listOffset + index);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the tapped row.
                    this.playTrack(this.listOffset + index);
                    break;
                case 15:
                    this.playTrack(this.listOffset + index);
                    break;
                case 16:
                    // Acts only when the service is playing this playlist and d(index) is true for
                    // the tapped row.
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(this.listOffset + index)) {
                        // Pause is sent only for the row that is current in the playing list,
                        // after reset and setAutoPlay(false).
                        this.audioService.reset();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(this.listOffset + index)) {
                        this.audioService.reset();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean invalidate = false;
                        // Outside the active playing row, only the cache call is made, and only
                        // when the cache service is present.
                        if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(this.listOffset + index)) {
                            this.audioService.reset();
                            this.audioService.setAutoPlay(false);
                            // Rewinds the player to 0 and, when the cache service is bound, stores
                            // position 0 for the row's URL; invalidate then redraws the rows.
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setPosition(this.playlist.getUrlAt(this.listOffset + index), 0);
                            }

                            invalidate = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setPosition(this.playlist.getUrlAt(this.listOffset + index), 0);
                            invalidate = true;
                        }

                        if (invalidate) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(this.listOffset + index);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                // Deletes through the bound cache service, or sends a DELETE
                                // intent with the row's URL when it is not bound.
                                this.audioCacheService.deleteItem(audioItem.getUrl());
                            } else {
                                shareIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                shareIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
                                this.startService(shareIntent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result at once, before handled is set.
                    return super.onContextItemSelected(item);
            }

            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the controls, wires listeners and the action bar, restores saved fields, then either
     * asks the playlist manager for the playlist or builds it from resources and shows it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            // The stub is replaced by music_controls before the later lookups of play, pause and
            // the other controls, which live in that layout.
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated != null) {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // If the colour cannot be parsed, the title keeps its layout colour.
                        int color = Color.parseColor("#bebebe");
                        titleView.setTextColor(color);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            } else {
                // If inflation returns null, the stub is hidden (8 is GONE).
                stub.setVisibility(8);
            }
        }

        // Each control is optional; one absent from the layout is skipped.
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

        ImageButton btn = (ImageButton) this.findViewById(R.id.prev);
        if (btn != null) {
            btn.setOnClickListener(this);
        }

        btn = (ImageButton) this.findViewById(R.id.next);
        if (btn != null) {
            btn.setOnClickListener(this);
        }

        View btnBox = this.findViewById(R.id.indicator_shuffle_box);
        if (btnBox != null) {
            btnBox.setOnClickListener(this);
        }

        btnBox = this.findViewById(R.id.indicator_repeat_box);
        if (btnBox != null) {
            btnBox.setOnClickListener(this);
        }

        if (this.themeIndex == -1) {
            this.themeIndex = ActionBarHelper.themeIndexFor(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            // The home button is set up from sThemeHelper's answer for "list", then the bar is
            // themed with themeIndex.
            ActionBarHelper.configureActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, this.themeIndex);
        }

        ListView listView = this.getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            // onDestroy later clears the drawables loaded here.
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio95474_background_image);
        }

        boolean activeTrackInfo = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
            String debugMessage = "got mLastBad7Html: " + this.lastMetadataHtml;
            this.pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A lookup in progress and an open dialog both count as active track info.
            activeTrackInfo = this.pendingTrackItem != null || this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // The saved title is put back into the title view right away.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // True only when there is no saved state, that is, not after a rotation or process
        // restore.
        this.firstLaunch = savedInstanceState == null;
        // While the playlist manager is already loading or expanding, no second load is started;
        // the result arrives through playlistReceiver.
        if (!Audio95474_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio95474_track_types, R.array.Audio95474_track_files);
            if (this.playlistExpandable) {
                // The refresh action is always offered for an expandable list.
                this.needRefreshAction = true;
                // With a track-info lookup or dialog carried over, the playlist is loaded with a
                // max age of 0; otherwise 86400000 ms (24 × 60 × 60 × 1000, one day) is allowed.
                long maxAgeMillis = this.showingTrackInfo || activeTrackInfo ? 0L : 86400000L;
                this.loadPlaylist(maxAgeMillis);
            } else {
                // A non-expandable list is built straight from the four resource arrays with the
                // stored modes and shown at once, without a manager round trip.
                this.playlist = new PlaylistExpander(this)
                        .withKey("Audio95474/playlist_527128_499528_95474")
                        .fromResources(this, R.array.Audio95474_track_files, R.array.Audio95474_track_titles, R.array.Audio95474_track_descriptions, R.array.Audio95474_track_types)
                        .withSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(this.getPlaylistMode())
                        .setRepeatMode(this.getRepeatMode())
                        .withClassName(this.getClass().getName())
                        .build();
                this.populateList(listView);
            }
        } else {
            // On a restore, playlistExpandable and needRefreshAction already came from the saved
            // bundle, so they are recomputed only for a fresh start.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio95474_track_types, R.array.Audio95474_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            // Restarts the refresh spinner if an expansion is still running from before the
            // restart.
            if (Audio95474_PlaylistManager.isExpanding(this)) {
                this.showProgress();
            }
        }

        // 3 is AudioManager.STREAM_MUSIC, so the volume keys change the music volume while this
        // screen is shown.
        this.setVolumeControlStream(3);
        // ActivityTracker gets the content layout along with the activity.
        ActivityTracker.onActivityCreated(this, (LinearLayout) this.findViewById(R.id.contentLayout));
        ThemeHelper.applyTheme(this);
        WindowManager wm = (WindowManager) this.getSystemService("window");
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }

    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because the menu is registered on the list view in onCreate, which
        // supplies AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The row position is stored as the item id of every entry added here so
        // onContextItemSelected can recover the row.
        int index = this.listOffset + info.position;
        // An index outside the playlist adds no entries here.
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the item exists; group 6 is handled by opening
                // dialog 3.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry appears only on devices that report a phone radio; setAsRingtone
            // repeats this check for type 1.
            if (this.ringtoneEnabled && this.hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Dialog ids: 0 is About, 2 is track info, 3 is the indeterminate track-info progress dialog.
     */
    protected Dialog onCreateDialog(int id) {
        LayoutInflater factory;
        AlertDialog dialog;
        ProgressDialog progressDialog;
        Dialog d;
        switch (id) {
            case 0:
                d = AboutDialogHelper.createAboutDialog(this);
                break;
            case 2:
                factory = LayoutInflater.from(this);
                // Managed dialogs are created once per id, so the inflated view is stored and
                // every later showing refills it in onPrepareDialog.
                this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new LoadingDialogClickListener2(this))
                        .setOnCancelListener(new LoadingDialogCancelListener2(this))
                        .create();
                d = dialog;
                break;
            case 3:
                progressDialog = new ProgressDialog(this);
                d = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog is handled by TrackLoadCancelListener2.
                progressDialog.setOnCancelListener(new TrackLoadCancelListener2(this));
                break;
            default:
                d = super.onCreateDialog(id);
        }

        return d;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                // Share history is stored in "share_history.xml"; the intent is built once when
                // the menu is created.
                ShareActionProvider actionProvider = (ShareActionProvider) menuItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(this.buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default items are added after this screen's own items.
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh action exists only for expandable playlists; otherwise the item is removed
        // and the field cleared.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            // Applies a spinner request made before the menu was created; showProgress then clears
            // the flag.
            if (this.progressActive) {
                this.showProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Tells the tracker and the superclass first, then cancels the lookup, drops the service
     * reference and releases the background image.
     */
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
        AudioService svc = this.audioService;
        if (this.currentTask != null) {
            // The running lookup task is cancelled so its callback does not reach the destroyed
            // activity.
            this.currentTask.cancel(true);
            this.currentTask = null;
        }

        this.pendingTrackItem = null;
        // Dropping the reference means no later callback here can reach the service through this
        // field.
        this.audioService = null;
        if (this.backgroundImage != null) {
            // Both the image and the background drawable are cleared, so the view holds no
            // drawable after destruction.
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }

    }

    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = this.listOffset + position;
        // Negative indices are ignored; the superclass is still called.
        if (index >= 0) {
            this.playTrack(index);
        }

        // The superclass is called for every click.
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items not handled here go to ActionBarHelper and then to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }

                handled = true;
                break;
            case R.id.refresh:
                // The position is saved first so populateList can restore it once the expanded
                // list is shown.
                this.saveListPosition();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                // Unlike the share action provider, this builds a fresh intent at tap time.
                this.startActivity(this.buildShareIntent());
                handled = true;
                break;
            // The shuffle items leave handled false, so ActionBarHelper and the superclass also
            // see them.
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat changes from the menu apply only while a playlist exists, unlike the
                // indicator button.
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService svc = this.audioService;
                }

                // This toast is always shown, whatever the playlist state.
                Toast.makeText(this, R.string.no_current_track, 1).show();
                handled = true;
        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }

        return handled || super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        // The position is saved on every pause into preferences, so populateList can restore it on
        // a later creation.
        this.saveListPosition();
        this.retainingConfig = false;
    }

    /**
     * Dialog 2 is refilled from the fields on every showing, and dialog 3 starts a new lookup each
     * time it is shown.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Sections are filled only while showingTrackInfo is set; each one is hidden, heading
            // and rule included, when its text is null or empty.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleView.setText(this.trackInfoTitle);
                    } else {
                        // An empty title shows track_has_no_title instead of hiding the section,
                        // unlike every other section.
                        titleView.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View textView = this.trackInfoView.findViewById(R.id.artist_heading);
                View viewLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView textViewX = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (textView != null) {
                        textView.setVisibility(0);
                    }

                    if (viewLine != null) {
                        viewLine.setVisibility(0);
                    }

                    if (textViewX != null) {
                        textViewX.setText(this.trackInfoArtist);
                        textViewX.setVisibility(0);
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(8);
                    }

                    if (viewLine != null) {
                        viewLine.setVisibility(8);
                    }

                    if (textViewX != null) {
                        textViewX.setVisibility(8);
                    }
                }

                textView = this.trackInfoView.findViewById(R.id.album_heading);
                viewLine = this.trackInfoView.findViewById(R.id.album_line);
                textViewX = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (textView != null) {
                        textView.setVisibility(0);
                    }

                    if (viewLine != null) {
                        viewLine.setVisibility(0);
                    }

                    if (textViewX != null) {
                        textViewX.setText(this.trackInfoAlbum);
                        textViewX.setVisibility(0);
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(8);
                    }

                    if (viewLine != null) {
                        viewLine.setVisibility(8);
                    }

                    if (textViewX != null) {
                        textViewX.setVisibility(8);
                    }
                }

                textView = this.trackInfoView.findViewById(R.id.year_heading);
                viewLine = this.trackInfoView.findViewById(R.id.year_line);
                textViewX = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (textView != null) {
                        textView.setVisibility(0);
                    }

                    if (viewLine != null) {
                        viewLine.setVisibility(0);
                    }

                    if (textViewX != null) {
                        textViewX.setText(this.trackInfoYear);
                        textViewX.setVisibility(0);
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(8);
                    }

                    if (viewLine != null) {
                        viewLine.setVisibility(8);
                    }

                    if (textViewX != null) {
                        textViewX.setVisibility(8);
                    }
                }

                textView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                viewLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textViewX = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (textView != null) {
                        textView.setVisibility(0);
                    }

                    if (viewLine != null) {
                        viewLine.setVisibility(0);
                    }

                    if (textViewX != null) {
                        textViewX.setText(this.trackInfoShoutcast);
                        textViewX.setVisibility(0);
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(8);
                    }

                    if (viewLine != null) {
                        viewLine.setVisibility(8);
                    }

                    if (textViewX != null) {
                        textViewX.setVisibility(8);
                    }
                }

                textView = this.trackInfoView.findViewById(R.id.description_heading);
                viewLine = this.trackInfoView.findViewById(R.id.description_line);
                textViewX = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (textView != null) {
                        textView.setVisibility(0);
                    }

                    if (viewLine != null) {
                        viewLine.setVisibility(0);
                    }

                    if (textViewX != null) {
                        textViewX.setText(this.trackInfoDescription);
                        textViewX.setVisibility(0);
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll is applied after layout; it uses
                            // trackInfoScrollY saved in onSaveInstanceState.
                            scrollView.post(new ScrollToPositionRunnable23(this, scrollView));
                        }
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(8);
                    }

                    if (viewLine != null) {
                        viewLine.setVisibility(8);
                    }

                    if (textViewX != null) {
                        textViewX.setVisibility(8);
                    }
                }
            }
        } else if (id == 3) {
            // The lookup uses pendingTrackItem, set from the context menu or restored in onCreate.
            AudioItem item = this.pendingTrackItem;
            if (item != null) {
                if (item.getSource().isLive()) {
                    // A stream is fetched again only when its URL differs from
                    // lastMetadataHtml; otherwise the empty StreamMetadata result is posted at
                    // once.
                    if (this.isNewMetadata(item.getUrl())) {
                        this.pendingTrackItem = item;
                        // AudioItemCallback3 receives the fetch result for this item.
                        AudioItemCallback3 trackCallback = new AudioItemCallback3(this, item);
                        MetadataFetchTask metadataTask = new MetadataFetchTask(trackCallback);
                        this.currentTask = metadataTask;
                        // currentTask is set before execute so onDestroy can cancel the running
                        // fetch.
                        metadataTask.execute(new String[]{item.getUrl()});
                    } else {
                        this.postTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    this.pendingTrackItem = item;
                    TrackInfoCallback13 callback = new TrackInfoCallback13(this, item);
                    // For asset items the file is opened from assets, prefixed by the playlist
                    // folder when that is not empty; other items are read by StreamInfoTask.
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        this.currentTask = assetTask;

                        try {
                            AssetFileDescriptor afd = null;
                            String filename = item.getUrl();
                            String path = this.playlist != null ? this.playlist.getFolder() : null;
                            if (path != null && !"".equals(path)) {
                                // Example: folder "a" and file "t.mp3" open "a/t.mp3".
                                filename = path + "/" + filename;
                            }

                            // openFd throws IOException for an absent asset or one stored
                            // compressed; the catch clears the lookup and posts
                            // ShowTrackInfoRunnable5 for the item.
                            afd = this.getAssets().openFd(filename);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            this.currentTask = null;
                            this.pendingTrackItem = null;
                            if (this.handler != null) {
                                this.handler.post(new ShowTrackInfoRunnable5(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        this.currentTask = streamTask;
                        // Non-asset items are read from their URL by StreamInfoTask.
                        streamTask.execute(new String[]{item.getUrl()});
                    }
                }
            } else if (this.handler != null) {
                // With no pending item, TrackInfoErrorRunnable21 is posted instead.
                this.handler.post(new TrackInfoErrorRunnable21(this));
            }
        }

    }

    /**
     * Each time the menu is prepared, the sub-menu entries matching the stored modes are checked;
     * an unknown repeat mode checks the off entry.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                int idx = this.getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem modeItem = subMenu.findItem(idx);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                int idx = R.id.repeat_mode_off;
                RepeatMode mode = this.getRepeatMode();
                switch (mode) {
                    case OFF:
                        idx = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        idx = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        idx = R.id.repeat_mode_all;
                        break;
                    default:
                        idx = R.id.repeat_mode_off;
                }

                MenuItem item = subMenu.findItem(idx);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    protected void onRestart() {
        super.onRestart();
        // After a restart, an expanded playlist is expanded again and a saved one is reloaded with
        // the one-day age limit.
        if (this.playlistExpandable) {
            // The tracker is told only for expandable playlists.
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status = Audio95474_PlaylistManager.getStatus(this);
            // Any status other than EXPANDED or SAVED leaves the current playlist as it is.
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }

    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only the list state is read here; the rest of the bundle was read in onCreate.
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            ListView listView = this.getListView();
            // The restored state brings back the list's scroll position.
            listView.onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        ActivityTracker.onActivityResumed(this);
    }

    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // it.
        this.retainingConfig = true;
        // The superclass result is returned, so no object is carried to the new instance.
        return super.onRetainNonConfigurationInstance();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The list state saved here is read in onRestoreInstanceState and applied once in
        // onResume, then cleared.
        this.listState = this.getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", this.listState);
        // The item whose lookup is pending is saved so a recreated activity can restore it and
        // resume the lookup.
        if (this.pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }

        // Saved under the key "LastBad7Html", which onCreate reads back; both places must use the
        // same key.
        savedInstanceState.putString("LastBad7Html", this.lastMetadataHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The offset is read from the live dialog view, so it is updated only while the
                // dialog is showing; otherwise the last value is saved again.
                this.trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.progressActive);
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        savedInstanceState.putString("StatusText", this.statusText);
    }

    /**
     * Applies the theme, refreshes sourceType, binds the player if needed, registers the receivers
     * and then redraws the controls.
     */
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        ActionBarHelper.setActionBarTheme(this.getSupportActionBar(), this.themeIndex);
        this.sourceType = PodcastPreferences.getPlayerType(this);
        // Both flags are checked so a bind already started by playTrack is not repeated before the
        // connection completes.
        if (!this.serviceConnected && !this.bindRequested) {
            this.bindRequested = true;
            // onStart binds with the START action and PLAYER_TYPE 0, while playTrack binds with
            // its play intent.
            Intent svc = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
            svc.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            this.bindService(svc, this.serviceConnection, 1);
        }

        IntentFilter filter;
        if (this.audioServiceReceiver == null) {
            // Each receiver is registered only when its field is null; onStop unregisters it and
            // clears the field, so registrations stay paired.
            filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio95474$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Audio95474$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistReceiver == null) {
            filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Audio95474$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, filter);
            }
        }

        // Controls are redrawn right away; while audioService is still null the seek bar is just
        // disabled.
        this.updateControls();
    }

    protected void onStop() {
        super.onStop();
        // Saves the expandable playlist on stop unless the manager is already saving or expanding
        // it.
        if (this.playlistExpandable && !Audio95474_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }

        // The expansion task is cancelled on stop so it does not outlive the visible activity.
        if (this.expandTask != null) {
            this.expandTask.cancel(true);
            this.expandTask = null;
        }

        // Unbinds only a completed connection and clears bindRequested so the next onStart binds
        // again.
        if (this.serviceConnected) {
            this.unbindService(this.serviceConnection);
            this.serviceConnected = false;
            this.bindRequested = false;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // The cached views are dropped so the next use looks them up again with findViewById.
        this.trackTitleView = null;
        this.seekBar = null;
        // Clears the spinner and progressActive; a running expansion turns it back on at the next
        // onCreate through isExpanding.
        this.hideProgress();
        // The tracker hears about the stop last, after all cleanup.
        ActivityTracker.onActivityStopped(this);
    }

    protected void onUserLeaveHint() {
        AudioService svc = this.audioService;
    }
}
