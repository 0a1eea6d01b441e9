/*
 * Runs a list screen that shows one playlist and acts as a remote control for a separately running
 * AudioService. In onStart it binds to that service and registers three broadcast receivers, and
 * onStop undoes all of it. Playback commands go out as intents, while shuffle, repeat, the list
 * scroll position and the player state are kept in SharedPreferences. The playlist is either built
 * at once from resource arrays or, when expandable, loaded, expanded and saved by
 * Audio94042_PlaylistManager, whose results come back as broadcasts. Track details flow from a
 * context-menu choice through dialog 3, a background task and its callbacks into the trackInfo
 * fields that onPrepareDialog renders for dialog 2.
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
 * Acts as the single click listener for the play, pause, previous and next buttons and the shuffle
 * and repeat boxes, and onClick dispatches on the view id.
 */
public class Audio94042
extends SherlockListActivity
implements View.OnClickListener {
    /**
     * Shared by every instance; onCreate asks it, with the key "list", whether the action bar
     * shows home-as-up.
     */
    private static HomeAsUpHelper sThemeHelper = new HomeAsUpHelper();
    private static boolean sEnabled = true;
    /**
     * -1 means the theme is not yet resolved; onCreate fills it from
     * ActionBarHelper.themeIndexFor, and the share fallback text uses it to name the theme.
     */
    int themeIndex = -1;
    /**
     * Overwritten from PodcastPreferences.getPlayerType on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * Built in the constructor around a BlinkRunnable10; startTimeBlink starts it and
     * stopTimeBlink stops it and forces timeCurrent visible again.
     */
    ProgressTicker2 progressTimer;
    /**
     * updateSeekBar posts this on the seek bar one second later while the service is playing, and
     * first removes any pending copy so at most one is queued.
     */
    Runnable progressRunnable;
    /**
     * Created lazily by showToast and then reused, so a new message replaces the text of the shown
     * toast instead of queueing another one.
     */
    private Toast toast = null;
    /**
     * Non-null only when needRefreshAction was true during onCreateOptionsMenu;
     * showRefreshProgress and hideRefreshProgress swap its action view to and from a spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private AudioStateRefreshTask loadTask;
    private ImageView backgroundImage;
    /**
     * Captured from the list view in onSaveInstanceState, read back in onRestoreInstanceState,
     * then applied and cleared in onResume.
     */
    private Parcelable listState;
    /**
     * Remembers a spinner request made while refreshMenuItem was still null; onCreateOptionsMenu
     * replays it, and it survives recreation under "StartProgressWhenActionReady".
     */
    private boolean refreshProgressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it only for an
     * expandable playlist.
     */
    private boolean needRefreshAction;
    /**
     * Saved in the bundle; onRestart and onStop act on the playlist manager only while this is
     * true.
     */
    private boolean playlistIsExpandable;
    private ImageButton playButton;
    private ImageButton pauseButton;
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitleView;
    SeekBar seekBar;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Read from the dialog's scroll view in onSaveInstanceState while the info dialog shows, and
     * restored from the bundle with 0 as the default.
     */
    int trackInfoScrollY;
    /**
     * onPrepareDialog fills dialog 2 only while this is true; in onCreate it also forces a
     * playlist load with a max age of 0.
     */
    boolean showingTrackInfo;
    boolean trackInfoRequested = false;
    private final Handler handler = new Handler();
    AsyncTask infoTask;
    /**
     * Holds the item whose details are being fetched for dialog 3; postStartPlayback and the
     * asset-open failure clear it, and it is saved as a parcelable so a recreated activity can
     * tell a fetch was under way.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing so it can be
     * saved and reapplied in onCreate.
     */
    String statusText;
    /**
     * True only for a create without a saved bundle; updateList uses it once to start the first
     * track and then clears it.
     */
    boolean needsInitialSeek;
    /**
     * Compared with an item URL by isDifferentFromLast and saved under "LastBad7Html"; volatile so
     * a write made on another thread is seen by the main thread.
     */
    volatile String lastHtml;
    /**
     * onStop unbinds only while this is true and then clears it together with bindRequested.
     */
    boolean serviceBound = false;
    /**
     * Stops a second bindService call in onStart or playTrack while a bind is already requested
     * but not yet reflected in serviceBound.
     */
    private boolean bindRequested = false;
    AudioService audioService;
    AudioCacheService cacheService;
    private Audio94042$AudioServiceReceiver audioServiceReceiver;
    private Audio94042$SetRingtoneReceiver setRingtoneReceiver;
    private Audio94042$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The activity's own playlist, which may be a different object from the one the service holds;
     * isCurrentPlaylistPlaying tests whether the two are the same.
     */
    Playlist playlist;
    /**
     * The running fetch for dialog 3; onDestroy cancels it with interruption.
     */
    TrackInfoTask trackInfoTask;
    boolean playerReady;
    /**
     * These feature flags start true and gate the ringtone, notification, alarm and share
     * context-menu entries and the share action in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in every onPause.
     */
    private boolean retainingConfig;
    /**
     * Added to a list row position to get a playlist index; with offset 0, row 3 maps to track 3.
     */
    private int playlistOffset;
    /**
     * Recorded in onCreate from the default display's rotation; -1 until then.
     */
    private int screenRotation = -1;
    /**
     * Each connection object receives the activity; Android requires the same instance to be
     * passed to bindService and later to unbindService, which is why it is a field.
     */
    private ServiceConnection serviceConnection = new AudioServiceConnection9(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection18(this);

    /**
     * Builds the blink ticker and the progress updater once per instance, each bound to this
     * activity.
     */
    public Audio94042() {
        this.progressTimer = new ProgressTicker2(new BlinkRunnable10(this));
        this.progressRunnable = new ProgressUpdater5(this);
    }

    /**
     * Static wrapper around TimeFormatter.format, so it can be called without an activity
     * instance.
     */
    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Builds a "listening to" line for one item: title, then artist, album and year in
     * parentheses, then the URL for items with a subtitle. For example, title "Song", artist "A",
     * no album and year "1970" gives "Song (A, 1970)", and the result is then passed to the
     * listening_to format string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String text;
        if (audioItem != null) {
            text = audioItem.getTitle();
            if (text != null && text.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    // Separators are added only between present parts, so album and year alone
                    // give "Song (B, 1970)" with no leading comma.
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
                // For subtitle items the URL is appended after a space, for example "Song (A) "
                // followed by the URL.
                if (audioItem.hasSubtitle()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + audioItem.getUrl();
                }
            } else {
                // With no title the URL alone is used, and artist, album and year are ignored even
                // when present.
                String uri = audioItem.getUrl();
                if (uri != null && uri.length() > 0) {
                    text = audioItem.getUrl();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        // A null item or one with no title and no URL still reaches this line with an empty
        // argument, so the caller gets the bare format string rather than "".
        return this.getString(R.string.listening_to, text);
    }

    /**
     * Checks run in a fixed order: storage mounted, playlist present, item found, item not a live
     * stream, and a ringtone type on a device with telephony. Each failure shows a long toast and
     * returns. On success the work is handed to SetRingtoneService, and its RINGTONE_SET or ERROR
     * result comes back through setRingtoneReceiver, registered in onStart.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED; the ringtone file needs external
        // storage.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                // An out-of-range position gives null here and ends in the "could not get selected
                // item" toast rather than an exception.
                AudioItem audioItem = this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null;
                if (audioItem != null) {
                    if (audioItem.getSource().isLive()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), 1).show();
                        return;
                    }
                    // Type 1 is RingtoneManager.TYPE_RINGTONE; a phone ringtone is refused without
                    // telephony, while notification (2) and alarm (4) sounds are still allowed.
                    if (!this.hasTelephony() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                    intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    this.startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
            return;
        }
        Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), 1).show();
    }

    /**
     * Asks the playlist manager service to load the saved JSON file and passes the age limit
     * through unchanged. onCreate passes 0 while track info is shown or being restored, and
     * 86,400,000 ms (24 hours) otherwise. The result arrives as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast to playlistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.action.LOAD", null, this, Audio94042_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94042_playlist.json");
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Does nothing for a null list view. It creates the adapter on the first call and only swaps
     * the playlist on later calls, restores the scroll position that saveListPosition stored, and
     * then runs the one-time first-start playback check.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio94042));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(this.playlist);
                }
            }
            // These are the activity-private preferences from getPreferences, separate from the
            // "AudioActivity" file that holds the shuffle and repeat modes.
            SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                // For example, index 5 with top -12 puts row 5 twelve pixels above the list's top
                // edge, as it was when saved.
                this.getListView().setSelectionFromTop(index, top);
            }
            // On a fresh start, begin playing the first track unless this playlist is already active
            if (this.needsInitialSeek && this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Playback starts only when the service is preparing, or stopped on a different
                // playlist; a stopped service already on this playlist is left alone, and
                // needsInitialSeek is cleared either way so this runs once.
                if (this.audioService.isPreparing() || this.audioService.isIdle() && !samePlaylist) {
                    this.playTrack(0);
                }
                this.needsInitialSeek = false;
            }
        }
    }

    // Called from the inner callback classes once the track info has been fetched.
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Metadata counts as present only when it is non-null and not the very instance returned
        // by StreamMetadata.empty(), because the comparison is by reference.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String property = System.getProperty("line.separator");
            // With a song title the dialog title becomes the item title, two line separators and
            // the song; for example "Radio", a blank line, then "Tune".
            if (metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + property + property + metadata.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }
            // Builds five lines in order: online or offline status, current and unique listeners,
            // peak listeners, max listeners and bitrate. A stream status of 0 reads as offline and
            // any other value as online.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0 ? this.getString(R.string.metadata_status_online)
                    : this.getString(R.string.metadata_status_offline)).append(property)
                    .append(this.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(property)
                    .append(this.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())).append(property)
                    .append(this.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())).append(property)
                    .append(this.getString(R.string.metadata_bitrate,
                    metadata.getBitrate())).toString();
        } else {
            this.trackInfoTitle = item.getTitle();
            // An empty string makes onPrepareDialog hide the whole stream-details section.
            this.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so the info dialog hides those three
        // sections for items that go through this path.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the task and the pending item before posting, so a recreation after this point does
     * not count as an interrupted fetch. The Handler was created with the activity, so
     * StartPlaybackTask runs later on that thread's looper rather than inside the caller.
     */
    void postStartPlayback(AudioItem item, StreamMetadata metadata) {
        this.trackInfoTask = null;
        this.gettingTrackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new StartPlaybackTask(this, item, metadata));
        }
    }

    /**
     * A missing indicator view, such as when the controls stub did not inflate, is skipped. Any
     * order other than SHUFFLE shows the "off" icon.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView view = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (view != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the activity's playlist and to the service's playlist, updates the
     * icon, and stores the name under PLAYLIST_MODE, which getShuffleMode reads back. A null or
     * empty message shows no toast; the options menu passes null.
     */
    private void setShuffleMode(PlayOrder playOrder, String message) {
        if (this.playlist != null) {
            this.playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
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
            // The service's playlist is shuffled again only when it is not equal to the
            // activity's, so an object just shuffled above is not shuffled twice. With no activity
            // playlist it is always shuffled.
            if (playOrder == PlayOrder.SHUFFLE && (this.playlist != null ? !servicePlaylist.isEqualTo(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        this.updateShuffleIndicator(playOrder);
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                // commit() writes before returning, so a getShuffleMode call right after this sees
                // the new value.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Maps each repeat mode to its icon; any unknown mode falls back to the "off" icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView view = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Pushes the mode to the service and to the activity's playlist, each only if present, then
     * updates the icon and stores the name under REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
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
     * Shows pause only when the caller reports playing and the service is on this very playlist.
     * While another playlist plays, this screen keeps showing play. Buttons are looked up lazily
     * because the fields may still be null.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && this.isCurrentPlaylistPlaying();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                // 8 is View.GONE and 0 is View.VISIBLE; exactly one of the two buttons is visible
                // after this method.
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
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service maps it to.
     */
    boolean isCached(String uri) {
        return this.cacheService != null && uri != null && uri.length() > 0 && new File(this.cacheService.getFilePath(uri)).exists();
    }

    /**
     * A null argument gives false. Otherwise the result is true when the argument differs from
     * lastHtml; with lastHtml null and "x" passed, it is true.
     */
    boolean isDifferentFromLast(String html) {
        return html != null && !html.equals(this.lastHtml);
    }

    /**
     * Selects the track in the activity's playlist, hands that playlist to the service, resets it,
     * turns auto-play off and sends a play intent carrying TRACK_INDEX. The list adapter must
     * already exist, which updateList ensures. Without a bound service only the selection changes.
     */
    void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        if ((AudioItem) this.getListAdapter().getItem(index) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.reset();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Clearing the cached title view makes the next updateSeekBar look it up again and set
            // the title from the service's now-playing text.
            this.trackTitleView = null;
            // If not yet bound, the same play intent is used to bind; otherwise the seek bar is
            // refreshed at once.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.serviceConnection, 1);
            } else {
                this.updateSeekBar();
            }
        }
    }

    // Hands a freshly loaded playlist to the service, keeping the service's current track selected.
    void applyLoadedPlaylist(Playlist loaded) {
        // Does nothing without a service or a loaded playlist. When the service holds no playlist,
        // the loaded one is simply installed and the service is reset.
        if (this.audioService != null && loaded != null) {
            Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                // This branch runs only when the service's playlist differs from the activity's.
                // If it is not also the same as the loaded one, the service keeps what it is
                // playing and the method returns.
                if (!current.isEqualTo(this.playlist)) {
                    if (!current.isSameAs(loaded)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The service's index is kept only if it still points at the item the service
                    // is playing. Otherwise the item is looked up in the loaded list, first by
                    // object and then by URL. For example, a track moved from index 4 to 7 ends up
                    // selected at 7.
                    if (index == -1 || !AudioItem.isSameTrack(current.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = loaded.indexOf(item);
                            if (index == -1) {
                                index = loaded.indexOf(item.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one outside the loaded list leaves the loaded playlist's
                    // own selection unchanged.
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // The player state is copied in both branches, so the new playlist reports the
                // state the service is actually in.
                loaded.setState(this.audioService.getPlayerState());
            }
            this.audioService.setPlaylist(loaded);
            this.audioService.reset();
        }
    }

    /**
     * Ignores null or empty messages; the toast is created once with the short duration (0) and
     * reused after that.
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
     * Maps the RingtoneManager type constants used here (1 ringtone, 2 notification, 4 alarm) to
     * display names; any other value throws IllegalArgumentException, and the callers in this
     * class pass only these three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
            case 1:
                name = this.getString(R.string.ringtone);
                break;
            case 2:
                name = this.getString(R.string.notification_sound);
                break;
            case 4:
                name = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Looks the view up lazily and skips the update when the layout has no such view.
     */
    private void setTimeTotal(String time) {
        if (this.timeTotal == null) {
            this.timeTotal = (TextView) this.findViewById(R.id.time_total);
        }
        if (this.timeTotal != null) {
            this.timeTotal.setText(time);
        }
    }

    /**
     * Same lazy lookup as setTimeTotal; the field is also read by stopTimeBlink.
     */
    final void setTimeCurrent(String time) {
        if (this.timeCurrent == null) {
            this.timeCurrent = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.timeCurrent != null) {
            this.timeCurrent.setText(time);
        }
    }

    /**
     * Builds a playlist descriptor carrying the current shuffle and repeat modes and this class
     * name, and publishes it through the manager's static setter before starting the EXPAND
     * service. The intent carries the four resource array ids and asks for a save afterwards. The
     * spinner then shows until the manager's broadcast arrives.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio94042_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this).withKey("Audio94042/playlist_527128_499528_94042").withSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).withClassName(this.getClass().getName()).build();
        if (playlist != null) {
            Audio94042_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio94042_track_files);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94042_track_titles);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio94042_track_descriptions);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94042_track_types);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94042_playlist.json");
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
            return;
        }
        // If no descriptor could be built, a long toast is shown and the list is redrawn with
        // whatever playlist the activity already has.
        Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
        this.updateList(this.getListView());
    }

    /**
     * statusText is stored even when the view is missing, so onSaveInstanceState still keeps the
     * text.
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
     * Reads REPEAT_MODE with OFF as the default, so the fallback chain below runs only when
     * getSharedPreferences returns null. An unknown stored name makes valueOf throw
     * IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if (sharedPreferences != null) {
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : (this.audioService != null ? this.audioService.getRepeatMode() : RepeatMode.OFF);
        }
        return repeatMode;
    }

    /**
     * Same scheme as getRepeatMode, with PLAYLIST_MODE and SEQUENTIAL as the default; the fallback
     * prefers the activity's playlist, then the service, then SEQUENTIAL.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder playOrder = null;
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if (sharedPreferences != null) {
            playOrder = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            playOrder = this.playlist != null ? this.playlist.getPlayOrder() : (this.audioService != null ? this.audioService.getPlayOrder() : PlayOrder.SEQUENTIAL);
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and its pixel offset. For example, row 10 scrolled 30 px past
     * the top saves listIndex 10 and listTop -30, which updateList feeds to setSelectionFromTop.
     * With a playlist it also stores its state name and current index.
     */
    private void saveListPosition() {
        int listIndex = this.getListView().getFirstVisiblePosition();
        View view = this.getListView().getChildAt(0);
        // With no child views, such as an empty list, the offset is saved as 0.
        int listTop = view == null ? 0 : view.getTop();
        SharedPreferences sharedPreferences = this.getPreferences(0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Tests only that the service holds this same playlist, not whether audio is actually playing;
     * callers combine it with a playing flag where that matters.
     */
    final boolean isCurrentPlaylistPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Does nothing until both the ticker and the time label exist; after stopping, the label is
     * forced visible so the blink cannot leave it hidden.
     */
    void stopTimeBlink() {
        if (this.progressTimer != null && this.timeCurrent != null) {
            this.progressTimer.stop();
            this.timeCurrent.setVisibility(0);
        }
    }

    /**
     * 0 is TelephonyManager.PHONE_TYPE_NONE. A missing manager counts as having telephony, so the
     * ringtone entry stays offered in that case.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Prefers the service's now-playing text whenever the service has a track, even one from
     * another playlist, skipping it when it equals the no_track string. Otherwise it describes the
     * activity's selected item. With neither, it falls back to naming the theme, so the shared
     * text is never empty.
     */
    private Intent buildShareIntent() {
        String message = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                message = this.getString(R.string.listening_to, nowPlaying);
            }
            AudioItem audioItem = this.audioService.getCurrentItem();
            // The URL of a subtitle item is appended after a space, or it stands alone when there
            // was no usable now-playing text.
            if (audioItem != null && audioItem.hasSubtitle()) {
                if (message.length() > 0) {
                    message = message + " ";
                }
                message = message + audioItem.getUrl();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            message = this.buildNowPlayingText(this.playlist.getCurrentItem());
        }
        String text = message.length() == 0 ? this.getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, this.themeIndex)) : message;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }

    /**
     * If the menu item does not exist yet, the request is only recorded; onCreateOptionsMenu calls
     * this again once the item is found.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshProgressPending = false;
            return;
        }
        this.refreshProgressPending = true;
    }

    /**
     * Puts the bar back to 0 and the label to "0:00", looking the bar up if onStop cleared the
     * field.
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
     * Also clears the pending flag, so a menu created later does not show a stale spinner.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.refreshProgressPending = false;
    }

    /**
     * Always looks the seek bar up again because onStop nulls the field. The bar is enabled only
     * while the service holds this playlist; then max, position and both time labels come from the
     * service, with -1 shown as "0:00".
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isCurrentPlaylistPlaying()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    if (this.trackTitleView == null) {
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
                    // Only while playing is the one-second progress refresh queued; a paused track
                    // shows a fixed position.
                    if (this.audioService.isPlaying()) {
                        this.seekBar.removeCallbacks(this.progressRunnable);
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // A new listener is installed on every refresh, replacing the previous one, and
                // the play and pause buttons are synced to the service's state.
                this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener7(this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
                return;
            }
            // When another playlist or no service is active, the bar stays disabled and keeps its
            // last values.
            this.seekBar.setEnabled(false);
        }
    }

    /**
     * The playlist is published through the manager's static setter before startService, so it is
     * in place when the service handles the SAVE intent for the JSON file.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.action.SAVE", null, this, Audio94042_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94042_playlist.json");
        Audio94042_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Does nothing if the ticker is missing; stopTimeBlink undoes this and makes the label visible
     * again.
     */
    void startTimeBlink() {
        if (this.progressTimer != null) {
            this.progressTimer.start();
        }
    }

    /**
     * Both icons come from the stored preferences rather than the playlist objects.
     */
    void updateModeIndicators() {
        this.updateShuffleIndicator(this.getShuffleMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super runs, because super may finish the activity.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            // Play resends the activity's playlist with its current index, or 0 without a
            // playlist, and player type 0. Nothing happens without a bound service.
            if (viewId == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.reset();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // While the service plays this playlist, previous and next go to the service.
                // Otherwise only the local selection moves and the rows are redrawn, without
                // starting playback.
                if (this.isCurrentPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (viewId == R.id.next) {
                if (this.isCurrentPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.advance(TrackChangeReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggles between the two orders using the stored mode and shows a toast naming
                // the new state.
                if (this.getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    this.setShuffleMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                // step.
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // Item ids are list row positions set in onCreateContextMenu, and -1 goes straight to
        // super. The group id picks the action: 1, 2 and 3 set a ringtone, notification or alarm
        // sound, 4 shares, 6 shows track info, 11 and 12 download, 13 cancels, 14 and 15 play, 16
        // pauses, 17 stops, 18 rewinds and 19 deletes.
        int itemId = menuItem.getItemId();
        boolean handled;
        if (itemId != -1) {
            // Adds the same offset that onCreateContextMenu subtracted, turning a row back into a
            // playlist index.
            int index = this.playlistOffset + itemId;
            switch (menuItem.getGroupId()) {
                case 1:
                    if (this.ringtoneEnabled) {
                        this.setAsRingtone(index, 1);
                    }
                    break;
                case 2:
                    if (this.notificationSoundEnabled) {
                        this.setAsRingtone(index, 2);
                    }
                    break;
                case 3:
                    if (this.alarmSoundEnabled) {
                        // Group 3 maps to RingtoneManager type 4, the alarm sound.
                        this.setAsRingtone(index, 4);
                    }
                    break;
                case 4:
                    if (this.shareEnabled) {
                        Intent intent;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(index);
                            if (audioItem != null) {
                                String trackText = this.buildNowPlayingText(audioItem);
                                // Builds a share intent for the chosen track rather than the
                                // playing one; it is started only when an item was found.
                                String text = trackText.length() == 0
                                        ? this.getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, this.themeIndex))
                                        : trackText;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                            intent = null;
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getSource().isLive();
                            // The item is remembered so onPrepareDialog for dialog 3 knows what to
                            // fetch; showing that dialog starts the fetch.
                            this.gettingTrackInfoItem = audioItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        // Only downloadable items that are not live streams qualify. A bound cache
                        // service is called directly; otherwise a DOWNLOAD intent starts the
                        // service with AUTOPLAY true.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                            if (this.cacheService != null) {
                                this.cacheService.download(audioItem.getUrl(), false, true);
                                break;
                            }
                            Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                            this.startService(intent);
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                            if (this.cacheService != null) {
                                // Same as group 11, but the fallback intent asks for AUTOPLAY
                                // false.
                                this.cacheService.download(audioItem.getUrl(), false, false);
                                break;
                            }
                            Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; there is no intent fallback here.
                    if (this.playlist != null && this.cacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            this.cacheService.cancelDownload(audioItem.getUrl());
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
                    // Pause and stop act only when this playlist is in the service and the chosen
                    // index is its current track; any other row is ignored.
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.reset();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.reset();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed;
                        // For the current track the service seeks to 0 and the cached position is
                        // reset; for other tracks only the cached position is reset, which needs
                        // the cache service. Rows are redrawn only if something changed.
                        if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            this.audioService.reset();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.cacheService != null) {
                                this.cacheService.setPosition(this.playlist.getUrlAt(index), 0);
                            }
                            changed = true;
                        } else if (this.cacheService != null) {
                            this.cacheService.setPosition(this.playlist.getUrlAt(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            // With a bound cache service the item is deleted directly; otherwise a
                            // DELETE intent starts the service with the item's URL.
                            if (this.cacheService != null) {
                                this.cacheService.deleteItem(audioItem.getUrl());
                                break;
                            }
                            Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
                            this.startService(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Builds the controls, wires click handlers, theme and context menu, restores saved fields,
     * and then sets up the playlist in one of three ways. If the manager is idle, an expandable
     * playlist is loaded asynchronously and a fixed one is built from resources at once. If the
     * manager is busy, the activity only waits for its broadcast.
     */
    @Override
    public void onCreate(Bundle bundle) {
        boolean restoringTrackInfo = false;
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(8);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    // parseColor throws IllegalArgumentException for a malformed colour, which is
                    // caught so the default colour remains.
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {}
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
        if (this.themeIndex == -1) {
            this.themeIndex = ActionBarHelper.themeIndexFor(this);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureActionBar(actionBar, false, Audio94042.sThemeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, this.themeIndex);
        }
        ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio94042_background_image);
        }
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.lastHtml = bundle.getString("LastBad7Html");
            String string = "got mLastBad7Html: " + this.lastHtml;
            this.gettingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // A fetch still pending or a dialog still showing when the activity was destroyed
            // counts as restoring track info, and this forces a fresh playlist load below.
            restoringTrackInfo = this.gettingTrackInfoItem != null || this.showingTrackInfo;
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.refreshProgressPending = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        // Only a create without a bundle will start the first track once the list is filled.
        this.needsInitialSeek = bundle == null;
        // While the manager is loading or expanding, no second request is made; its broadcast will
        // deliver the playlist.
        if (!Audio94042_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio94042_track_types, R.array.Audio94042_track_files);
            if (this.playlistIsExpandable) {
                this.needRefreshAction = true;
                long maxAge = this.showingTrackInfo || restoringTrackInfo ? 0L : 86400000L;
                this.loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built synchronously with the stored modes and shown
                // at once, so updateList can also start the first track on a fresh start.
                this.playlist = new PlaylistExpander(this).withKey("Audio94042/playlist_527128_499528_94042").fromResources(this, R.array.Audio94042_track_files, R.array.Audio94042_track_titles, R.array.Audio94042_track_descriptions, R.array.Audio94042_track_types).withSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).withClassName(this.getClass().getName()).build();
                this.updateList(listView);
            }
        } else {
            // On a fresh start these flags were not restored from a bundle, so they are
            // recomputed; a recreated activity keeps its saved values.
            if (bundle == null) {
                boolean expandable = Playlist.isExpandable(this, R.array.Audio94042_track_types, R.array.Audio94042_track_files);
                this.needRefreshAction = expandable;
                this.playlistIsExpandable = expandable;
            }
            if (Audio94042_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys control music volume on this
        // screen.
        this.setVolumeControlStream(3);
        ActivityTracker.onActivityCreated(this, (LinearLayout) this.findViewById(R.id.contentLayout));
        ThemeHelper.applyTheme(this);
        Display display = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.screenRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        int index = menuInfo.position + this.playlistOffset;
        if (this.playlist == null) return;
        if (!this.playlist.isValidIndex(index)) return;
        AudioItem audioItem = this.playlist.getItem(index);
        if (audioItem != null) {
            contextMenu.setHeaderTitle(audioItem.getTitle());
            contextMenu.add(6, menuInfo.position, 0, R.string.audio_context_menu_track_info);
        } else {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (this.ringtoneEnabled && this.hasTelephony()) {
            contextMenu.add(1, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
        }
        if (this.notificationSoundEnabled) {
            contextMenu.add(2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (this.alarmSoundEnabled) {
            contextMenu.add(3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (!this.shareEnabled) return;
        contextMenu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
    }

    /**
     * Dialog 0 is the about box and dialog 3 is an indeterminate progress box whose cancel
     * listener receives the activity. Any id other than 0, 2 and 3 goes to super.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            default: {
                return super.onCreateDialog(id);
            }
            case 0: {
                return AboutDialogHelper.createAboutDialog(this);
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancelListener5(this));
                return progressDialog;
            }
            // Case 2 has no statements and falls out of the switch into the track-info dialog code
            // below; Java matches case labels regardless of their order, so the leading default
            // catches only other ids.
            case 2: 
        }
        // The inflated view is kept in a field so onPrepareDialog can fill it and
        // onSaveInstanceState can read its scroll position.
        this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title);
        return builder.setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DismissOnClickListener(this)).setOnCancelListener(new DismissOnCancelListener(this)).create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider keeps its history in "share_history.xml" and receives the intent
        // built at menu creation, so its text reflects the moment the menu was built.
        if (this.shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) menuItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(this.buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needed, and a spinner requested earlier is shown as
        // soon as the item exists.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshProgressPending) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
        // The info task is cancelled with interruption and the references to the service, the
        // pending item and the background drawables are dropped.
        AudioService audioService = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.gettingTrackInfoItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The index is the row plus the offset; negative indexes are skipped, and super always
        // runs.
        int index = this.playlistOffset + position;
        if (index >= 0) {
            this.playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        // Stop, refresh, share and goto mark the item handled. The shuffle items change the mode
        // but leave it unhandled, so ActionBarHelper and super still see them. Repeat items count
        // as handled only with a playlist.
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expanding, so updateList can restore it when
                // the new list arrives.
                this.saveListPosition();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.buildShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, 1).show();
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        // Unhandled items are offered first to ActionBarHelper and then to the superclass.
        if (!handled) {
            if (ActionBarHelper.handleOptionsItem(this, menuItem)) return true;
            if (!super.onOptionsItemSelected(menuItem)) return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        // Saving on every pause gives updateList a recent position to restore, even if the process
        // is killed later.
        this.saveListPosition();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        // A missing or empty title shows the track_has_no_title string instead of
                        // a blank line.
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
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted rather than done at once, so it runs after the
                            // new text has been laid out.
                            scrollView.post(new ScrollToRunnable(this, scrollView));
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
            AudioItem audioItem = this.gettingTrackInfoItem;
            if (audioItem != null) {
                // For a live stream a metadata fetch runs only when the URL differs from lastHtml;
                // a matching URL skips the network and posts empty metadata straight to
                // postStartPlayback.
                if (audioItem.getSource().isLive()) {
                    if (this.isDifferentFromLast(audioItem.getUrl())) {
                        this.gettingTrackInfoItem = audioItem;
                        StreamLoadListener metadataCallback = new StreamLoadListener(this, audioItem);
                        MetadataFetchTask metadataTask = new MetadataFetchTask(metadataCallback);
                        this.trackInfoTask = metadataTask;
                        metadataTask.execute(new String[]{audioItem.getUrl()});
                    } else {
                        this.postStartPlayback(audioItem, StreamMetadata.empty());
                    }
                } else {
                    this.gettingTrackInfoItem = audioItem;
                    TrackInfoLoadListener infoCallback = new TrackInfoLoadListener(this, audioItem);
                    // Asset items are read from the APK through a file descriptor, while other
                    // non-live items go to StreamInfoTask with their URL.
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(infoCallback);
                        this.trackInfoTask = assetTask;
                        try {
                            String uri = audioItem.getUrl();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // For example, folder "audio" and URL "a.mp3" open "audio/a.mp3"; a
                            // null or empty folder opens "a.mp3".
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.gettingTrackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new ShowTrackInfoRunnable3(this, audioItem));
                            }
                        }
                    } else {
                        StreamInfoTask streamTask = new StreamInfoTask(infoCallback);
                        this.trackInfoTask = streamTask;
                        streamTask.execute(new String[]{audioItem.getUrl()});
                    }
                }
            } else if (this.handler != null) {
                // With no item to fetch, TrackInfoErrorRunnable6 is posted instead.
                this.handler.post(new TrackInfoErrorRunnable6(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(this.getShuffleMode() == PlayOrder.SEQUENTIAL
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
        // Only expandable playlists react. An EXPANDED status triggers a new expansion and a SAVED
        // status a load with a 24-hour age limit; any other status does nothing.
        if (this.playlistIsExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus playlistStatus = Audio94042_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
                return;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Held in the field until onResume applies it to the list view.
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being rebuilt for a configuration change; onPause clears the
        // flag again.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.gettingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.gettingTrackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                this.trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshProgressPending);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        // Binds with a START intent and player type 0 unless a bind already exists or is pending.
        // Each receiver is registered only if its field is null, which onStop guarantees by
        // clearing the fields. The seek bar is refreshed last.
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        ActionBarHelper.setActionBarTheme(this.getSupportActionBar(), this.themeIndex);
        this.streamType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.serviceConnection, 1);
        }
        if (this.audioServiceReceiver == null) {
            // Service broadcasts cover state, now-playing text, position, track changes and
            // errors.
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio94042$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Audio94042$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            // Playlist manager broadcasts report loaded, not loaded, saved, expanded and error
            // results for this screen's playlist.
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio94042.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio94042$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
        this.updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable playlist on the way out unless the manager is already saving or
        // expanding.
        if (this.playlistIsExpandable && !Audio94042_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        // Unbinding resets both flags, so the next onStart binds again.
        if (this.serviceBound) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // The cached views are dropped so the next onStart and updateSeekBar look them up again,
        // and the spinner is cleared together with its pending flag.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

}
