/*
 * Shows one fixed list of audio tracks and drives the AudioService player from it. The player, the
 * ringtone setter and the playlist manager all run as services and report back through broadcasts
 * that three receivers pick up between onStart and onStop. The Playlist held here is handed to the
 * service on play. The player controls act on the service only while both hold the same playlist
 * (isPlayingPlaylist); otherwise they move the local selection. Shuffle and repeat modes live in a
 * shared preferences file and are read back on each use. The track-info dialog is a chain: a
 * context menu choice, then a progress dialog whose preparation starts a background task, then
 * loadTrackInfo, which posts the result back to the UI thread.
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

public class Audio95428 extends SherlockListActivity implements View.OnClickListener
{

    private static boolean flagEnabled = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar shows home-as-up for the
     * "list" screen.
     */
    private static HomeAsUpHelper styleHelper = new HomeAsUpHelper();

    /**
     * Starts as STREAM and is replaced from PodcastPreferences on every onStart.
     */
    private PlayerType playerType;
    /**
     * Vertical scroll offset of the track-info dialog's ScrollView. It is captured in
     * onSaveInstanceState only while that dialog is showing, and onCreate restores it with a
     * default of 0.
     */
    int trackInfoScrollY;
    /**
     * This activity's own playlist. It is often not the object the service plays; isSameAs against
     * audioService.getPlaylist() decides whether the controls act on the service.
     */
    Playlist playlist;
    /**
     * Null until the player connection sets it, and nulled again in onDestroy, so every use checks
     * it first.
     */
    AudioService audioService;
    boolean serviceConnected;
    /**
     * Set before each bindService call and cleared in onStop together with serviceConnected, so
     * onStart does not bind twice while a connection is still pending.
     */
    private boolean bindRequested;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    boolean showingTrackInfo;
    private CacheRefreshTaskAlt2 loadTask;
    /**
     * Whether the track resource arrays describe a playlist that must be expanded through the
     * playlist manager. Only then is the playlist loaded and saved as a JSON file, and only then
     * does onRestart reload it.
     */
    private boolean playlistExpandable;
    /**
     * Records that the refresh spinner was requested before the refresh menu item existed.
     * onCreateOptionsMenu applies it once refreshItem is set, and it survives rotation through the
     * saved state.
     */
    private boolean progressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * The URL last compared in hasNewHtml. It is volatile so a write from another thread is seen
     * by the UI thread, and it is saved under the "LastBad7Html" key.
     */
    volatile String lastHtml;
    /**
     * The trackInfo fields hold the text shown by the track-info dialog (id 2). applyTrackMetadata
     * fills them, onPrepareDialog renders them, and they pass through the saved instance state so
     * the dialog survives rotation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The last text given to setTrackTitle. It is kept even when the view is missing, so onCreate
     * can put the title back after a restart.
     */
    String statusText;

    /**
     * The three receivers are created and registered in onStart only when null, and unregistered
     * and nulled in onStop. The null check pairs each register with exactly one unregister.
     */
    private Audio95428$AudioServiceReceiver audioReceiver;
    private Audio95428$SetRingtoneReceiver ringtoneReceiver;
    private Audio95428$PlaylistManagerReceiver playlistReceiver;
    private ServiceConnection playerConnection;
    private ServiceConnection cacheConnection;
    /**
     * Looked up lazily by setTimeCurrent. stopTicker does nothing until this view has been found.
     */
    TextView timeCurrentView;
    /**
     * -1 means no theme chosen yet; onCreate then resolves it through
     * ActionBarHelper.themeIndexFor.
     */
    int themeId;
    /**
     * The refresh action item, or null before the options menu exists or when the menu dropped it.
     * showProgressAction and hideProgressAction test it before swapping its action view.
     */
    private MenuItem refreshItem;
    /**
     * These flags gate both the entries added in onCreateContextMenu and the handling in
     * onContextItemSelected. All start as true in the constructor.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareMenuEnabled;
    private ImageButton playButton;
    private ImageButton pauseButton;
    SeekBar seekBar;
    private View trackInfoView;
    AsyncTask pendingTask;
    private TextView trackTitleView;
    private TextView timeTotalView;
    /**
     * List scroll state taken in onSaveInstanceState and onRestoreInstanceState, applied once in
     * onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * A single Toast reused by showToast, so a new message replaces the text of the visible one
     * instead of queueing another toast.
     */
    private Toast toast;
    private ImageView backgroundView;
    /**
     * Created when the activity is constructed, so posted runnables run on that thread's looper.
     * It is used to move track-info results back from background tasks.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Added to an adapter position to get a playlist index; with 0 the two are the same.
     */
    private int listOffset;
    /**
     * The item whose info is being fetched or about to be fetched. onSaveInstanceState stores it
     * as "GettingTrackInfo" so the fetch can resume after rotation. loadTrackInfo and the
     * asset-open failure path clear it.
     */
    AudioItem pendingInfoItem;
    /**
     * The background task fetching track info. onDestroy cancels it; loadTrackInfo and the
     * IOException path clear it.
     */
    TrackInfoTask infoTask;
    boolean cacheBound;
    AudioCacheService cacheService;
    boolean blinkVisible;
    /**
     * Wraps a BlinkToggleTask. startTicker and stopTicker turn it on and off.
     */
    ProgressTicker2 progressUpdater;
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int lastRotation;


    /**
     * Sets the defaults that the lifecycle methods depend on. The service connections and the
     * progress runnables are built here with a reference to this activity, so they exist before
     * onStart binds or refreshControls posts.
     */
    public Audio95428()
    {
        this.themeId = -1;
        this.playerType = PlayerType.STREAM;
        this.toast = null;
        this.serviceConnected = false;
        this.bindRequested = false;
        this.ringtoneEnabled = true;
        this.notificationEnabled = true;
        this.alarmEnabled = true;
        this.shareEnabled = true;
        this.shareMenuEnabled = true;
        this.blinkVisible = false;
        this.lastRotation = -1;
        this.playerConnection = new PlayerServiceConnection16(this);
        this.cacheConnection = new CacheServiceConnection31(this);
        this.progressUpdater = new ProgressTicker2(new BlinkToggleTask(this));
        this.progressRunnable = new ProgressUpdateTask5(this);
    }

    /**
     * Delegates to TimeFormatter; the same format is used for the current time and total time
     * labels.
     */
    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Builds a share line from an item. A non-empty title gets the non-empty artist, album and
     * year in parentheses, joined by ", ". For example title "T", artist "A", no album and year
     * "Y" give "T (A, Y)". Without a title the URL is used, or "" if there is none. The result is
     * always wrapped in the listening_to string, even when it is empty.
     */
    private String formatNowPlaying(AudioItem item) {
        String text;
        if(item != null) {
            text = item.getTitle();
            if(text != null && text.length() > 0) {
                String part1 = item.getArtist();
                String part2 = item.getAlbum();
                String part3 = item.getYear();
                boolean hasPart1 = part1 != null && part1.length() > 0;
                boolean hasPart2 = part2 != null && part2.length() > 0;
                boolean hasPart3 = part3 != null && part3.length() > 0;

                // The nested branches put ", " only between parts that are present, so no part
                // leaves a stray comma.
                if(hasPart1 || hasPart2 || hasPart3) {
                    String details = text + " (";
                    if(hasPart1) {
                        details = details + part1;
                        if(hasPart2) {
                            details = details + ", " + part2;
                        }
                        if(hasPart3) {
                            details = details + ", " + part3;
                        }
                    } else if(hasPart2) {
                        details = details + part2;
                        if(hasPart3) {
                            details = details + ", " + part3;
                        }
                    } else if(hasPart3) {
                        details = details + part3;
                    }
                    text = details + ")";
                }

                // When item.hasSubtitle() is true the URI is appended after a space.
                if(item.hasSubtitle()) {
                    if(text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUrl();
                }
            } else {
                String uri = item.getUrl();
                if(uri != null && uri.length() > 0) {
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
     * Checks run in this order, each ending in its own toast: external storage mounted, a
     * playlist, a valid index, a non-live source, and telephony when type is 1. Only then is
     * SetRingtoneService started with the item, the playlist folder and the type. Its outcome
     * comes back through ringtoneReceiver, which listens for RINGTONE_SET and ERROR.
     */
    private void setAsRingtone(int index, int type) {
        // "mounted" is the Environment.MEDIA_MOUNTED state; any other state, read-only included,
        // falls to the last toast.
        if("mounted".equals(Environment.getExternalStorageState())) {
            if(this.playlist != null) {
                AudioItem item = null;
                if(this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                }

                if(item != null) {
                    if(item.getSource().isLive()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if(!this.hasTelephony() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to read the saved JSON playlist. maxAgeMillis is passed
     * through unchanged; callers give 86400000 (24 hours) or 0. The result arrives later as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to playlistReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.action.LOAD", null, this, Audio95428_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95428_playlist.json");
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, so list rows are
     * not rebuilt from scratch. It then restores the scroll position that saveListPosition wrote
     * into this activity's private preferences; both keys default to 0.
     */
    void updateListAdapter(ListView listView) {
        if(listView != null) {
            if(this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio95428));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            SharedPreferences preferences = this.getPreferences(0);
            if(preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Runs once per fresh launch, because restoreScrollPending is true only without saved
            // state. By operator precedence the test is isPreparing() || (isIdle() &&
            // !samePlaylist): the first track starts when the service is preparing, or when it is
            // idle with some other playlist.
            if(this.restoreScrollPending && this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if(this.audioService.isPreparing() || this.audioService.isIdle() && !samePlaylist) {
                    this.playTrack(0);
                }

                // Cleared even when nothing was played, so later adapter updates never start
                // playback.
                this.restoreScrollPending = false;
            }
        }

    }
    /**
     * Posted on the seek bar by refreshControls one second ahead while the service plays. It is
     * removed before each post so only one update is ever queued.
     */
    Runnable progressRunnable;
    /**
     * True only when onCreate had no saved state; updateListAdapter consumes it.
     */
    boolean restoreScrollPending;

    /**
     * A null metadata value or StreamMetadata.empty() gives just the item title and an
     * empty shoutcast section. Artist, album and year are always cleared and the description
     * always comes from the item.
     */
    static void applyTrackMetadata(Audio95428 audio, AudioItem item, StreamMetadata metadata) {
        // This compares references, so only the very instance returned by StreamMetadata.empty()
        // counts as "no metadata". A different but blank StreamMetadata object still builds the
        // full shoutcast section.
        if(metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title the title becomes the item title, a blank line, then the song; for
            // example "Song" + two line separators + "Live".
            if(metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the platform line separator with no trailing separator: online
            // or offline (a nonzero getStreamStatus means online), current and unique listeners,
            // peak listeners, maximum listeners, and bitrate.
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears infoTask and pendingInfoItem first, so a state save after this point no longer asks
     * for the fetch to be resumed. The dialog update is posted to uiHandler, so this method can be
     * called from a background callback while the views are only touched on the handler's thread.
     */
    void loadTrackInfo(AudioItem item, StreamMetadata metadata) {
        this.infoTask = null;
        this.pendingInfoItem = null;
        if(this.uiHandler != null) {
            this.uiHandler.post(new ResolvedTrackRunnable(this, item, metadata));
        }

    }

    /**
     * Any order other than SHUFFLE, SEQUENTIAL included, shows the shuffle-off icon. The indicator
     * is looked up each time because the controls come from an inflated ViewStub.
     */
    private void updateShuffleIndicator(PlayOrder order) {
        ImageView indicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if(indicator != null) {
            switch(order) {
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
     * The local playlist is shuffled unconditionally. The service copy is shuffled only when it is
     * not in the same order per hasSameOrder, so a shared playlist is not shuffled twice.
     */
    private void setShuffleMode(PlayOrder order, String message) {
        if(this.playlist != null) {
            this.playlist.setPlayOrder(order);
            if(order == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist servicePlaylist;
        if(this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }

        // The service keeps its own Playlist object, so the order is set on it separately. This
        // runs even when this activity has no playlist.
        if(servicePlaylist != null) {
            servicePlaylist.setPlayOrder(order);
            if(order == PlayOrder.SHUFFLE && (this.playlist != null ? !servicePlaylist.hasSameOrder(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }

        this.updateShuffleIndicator(order);
        // Both modes are stored in the preferences file named
        // "com.CyleRia.OumKalthoum.AudioActivity". getShuffleMode reads "PLAYLIST_MODE" back from
        // there, and commit writes synchronously so that read sees the new value at once.
        SharedPreferences preferences = this.getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }

        // The options menu passes null, so a menu change is silent; a tap on the indicator passes
        // a message and shows a toast.
        if(message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView)this.findViewById(R.id.indicator_repeat);
        if(indicator != null) {
            switch(mode) {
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
     * Sets the mode on the service and on the local playlist independently; either may be missing.
     * It then updates the icon and persists the mode name under "REPEAT_MODE" for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if(this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        this.updateRepeatIndicator(mode);
        SharedPreferences preferences = this.getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * Exactly one of the play and pause buttons is visible. Pause shows only when the caller says
     * playback is on and the service holds this activity's playlist; otherwise play shows. Both
     * buttons are looked up lazily.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause;
        if(playing && this.isPlayingPlaylist()) {
            showPause = true;
        } else {
            showPause = false;
        }

        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            if(showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            if(showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * True only with a set cache service, a non-empty URI, and a file that exists at the path the
     * cache service maps that URI to.
     */
    static boolean isCached(Audio95428 audio, String uri) {
        return audio.cacheService != null && uri != null && uri.length() > 0 && new File(audio.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Null gives false. Otherwise it is true whenever html differs from lastHtml; for example,
     * with lastHtml "a", the values "b" gives true and "a" gives false. This method never updates
     * lastHtml.
     */
    boolean hasNewHtml(String html) {
        return html != null && !html.equals(this.lastHtml);
    }


    /**
     * Selects index locally, then, if the adapter has an item there and the service is bound,
     * gives the service this playlist, resets it and sends the play action with the index.
     * Clearing trackTitleView makes the next refreshControls rewrite the now-playing text, since
     * it calls setTrackTitle only while that view is null.
     */
    void playTrack(int index) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        if((AudioItem)this.getListAdapter().getItem(index) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.reset();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
            this.startService(intent);
            this.trackTitleView = null;
            // Without a live connection it binds as well; the flag value 1 is
            // Context.BIND_AUTO_CREATE. Once connected, the controls are refreshed at once.
            if(!this.serviceConnected) {
                this.bindRequested = true;
                this.bindService(intent, this.playerConnection, 1);
            } else {
                this.refreshControls();
            }
        }

    }

    // Hands the given playlist to the service, keeping the service's current track selected when possible.
    static void syncServicePlaylist(Audio95428 audio, Playlist newPlaylist) {
        if(audio.audioService != null && newPlaylist != null) {
            Playlist current = audio.audioService.getPlaylist();
            if(current != null) {
                // When the service's playlist equals this activity's playlist, the index search is
                // skipped and only the player state is copied. Otherwise newPlaylist must be the
                // same playlist as the service's, or the method returns and the service keeps its
                // playlist.
                if(!current.isEqualTo(audio.playlist)) {
                    if(!current.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The service's own index is trusted only if it points at the item the service
                    // is playing. If not, that item is searched in newPlaylist by object and then
                    // by URL; -1 from both searches leaves the current index of newPlaylist
                    // unchanged.
                    if(index == -1 || !AudioItem.isSameTrack(current.getItem(index), audio.audioService.getCurrentItem())) {
                        AudioItem item = audio.audioService.getCurrentItem();
                        if(item != null) {
                            index = newPlaylist.indexOf(item);
                            if(index == -1) {
                                index = newPlaylist.indexOf(item.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if(newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setState(audio.audioService.getPlayerState());
            }
            // When the service had no playlist, newPlaylist is handed over directly without
            // copying a player state.
            audio.audioService.setPlaylist(newPlaylist);
            audio.audioService.reset();
        }
    }


    /**
     * Empty or null messages are ignored. Duration 0 is Toast.LENGTH_SHORT.
     */
    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            if(this.toast == null) {
                this.toast = Toast.makeText(this, "", 0);
            }

            if(this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }

    }

    /**
     * Maps the type codes used by setAsRingtone (1, 2 and 4) to their labels; any other value
     * throws IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        switch(type) {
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

    /**
     * Looks the view up on first use and caches it; if the view is not in the layout the text is
     * dropped.
     */
    private void setTimeTotal(String text) {
        if(this.timeTotalView == null) {
            this.timeTotalView = (TextView)this.findViewById(R.id.time_total);
        }

        if(this.timeTotalView != null) {
            this.timeTotalView.setText(text);
        }

    }

    final void setTimeCurrent(String text) {
        if(this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }

        if(this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }

    }

    /**
     * Builds a fresh playlist with the saved shuffle and repeat modes and gives it to the manager
     * through a static slot. It then sends EXPAND with the track resource arrays and asks for a
     * save afterwards, and shows the spinner until the manager's broadcast arrives. A null build
     * shows a toast and rebinds the list to the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio95428_PlaylistManager.class);
        Playlist expanded = (new PlaylistExpander(this)).withKey("Audio95428/playlist_527128_499528_95428").withSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).withClassName(this.getClass().getName()).build();
        if(expanded != null) {
            Audio95428_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95428_track_files);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95428_track_titles);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95428_track_descriptions);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95428_track_types);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95428_playlist.json");
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showProgressAction();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateListAdapter(this.getListView());
        }

    }

    /**
     * statusText is stored before the view lookup, so the text is saved for the next
     * onSaveInstanceState even when the title view does not exist.
     */
    final void setTrackTitle(String text) {
        this.statusText = text;
        if(this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }

        if(this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }

    }

    /**
     * The stored name must be a RepeatMode constant name, since valueOf is applied to it, and the
     * default is OFF. Because valueOf never returns null, the fallback to playlist, service or OFF
     * applies only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences preferences = this.getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if(preferences != null) {
            mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if(mode == null) {
            if(this.playlist != null) {
                mode = this.playlist.getRepeatMode();
            } else if(this.audioService != null) {
                mode = this.audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Same scheme as getRepeatMode, using the "PLAYLIST_MODE" key and a SEQUENTIAL default.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder order = null;
        SharedPreferences preferences = this.getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
        if(preferences != null) {
            order = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }

        if(order == null) {
            if(this.playlist != null) {
                order = this.playlist.getPlayOrder();
            } else if(this.audioService != null) {
                order = this.audioService.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }

        return order;
    }

    /**
     * Stores the first visible row and that row's top offset in pixels, so updateListAdapter can
     * restore a half-scrolled row. For example, row 5 with its top at -20 is saved as 5 and -20
     * and restored with setSelectionFromTop(5, -20). The player state and current track are stored
     * only when a playlist exists.
     */
    private void saveListPosition() {
        int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        View firstChild = this.getListView().getChildAt(0);
        int top;
        if(firstChild == null) {
            top = 0;
        } else {
            top = firstChild.getTop();
        }

        SharedPreferences preferences = this.getPreferences(0);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if(this.playlist != null) {
                    editor.putString("playerState", this.playlist.getState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }

    }

    /**
     * The test behind the player controls: true only when both objects exist and the service's
     * playlist is the same playlist as this one.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Does nothing until the current-time view has been looked up. When it runs, the view is left
     * visible after the ticker stops.
     */
    static void stopTicker(Audio95428 audio) {
        if(audio.progressUpdater != null && audio.timeCurrentView != null) {
            audio.progressUpdater.stop();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony. Phone type 0 is
     * TelephonyManager.PHONE_TYPE_NONE, which gives false.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Text comes first from the service: its now-playing text unless that equals the no_track
     * string, plus the URL when the current item has a subtitle. Without a service track, the
     * playlist's current item is formatted instead. If the text is still empty, it becomes
     * listening_to with the theme name.
     */
    private Intent createShareIntent() {
        String text = "";
        if(this.audioService != null && this.audioService.hasTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, nowPlaying);
            }

            AudioItem item = this.audioService.getCurrentItem();
            if(item != null && item.hasSubtitle()) {
                if(text.length() > 0) {
                    text = text + " ";
                }

                text = text + item.getUrl();
            }
        } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = this.formatNowPlaying(this.playlist.getCurrentItem());
        }

        String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, this.themeId)) : text;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * Before the menu exists there is no item to change, so the request is kept in progressPending
     * and replayed by onCreateOptionsMenu.
     */
    private void showProgressAction() {
        if(this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }

    }

    /**
     * Looks up the seek bar if needed, then sets the progress to 0 and the time label to "0:00".
     */
    static void resetProgress(Audio95428 audio) {
        if(audio.seekBar == null) {
            audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
        }
        if(audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setTimeCurrent("0:00");
    }

    /**
     * Clears progressPending even without a menu item, so a later onCreateOptionsMenu does not
     * show a stale spinner.
     */
    final void hideProgressAction() {
        if(this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }

        this.progressPending = false;
    }

    /**
     * Looks up the seek bar again on every call, because onStop nulls it. The bar is enabled only
     * while the service plays this playlist. A position or duration of -1 shows as "0:00", and the
     * listener is set again on each call.
     */
    final void refreshControls() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if(this.seekBar != null) {
            if(this.audioService != null && this.isPlayingPlaylist()) {
                this.seekBar.setEnabled(true);
                if(this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    if(this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    int position = this.audioService.getCurrentPosition();
                    if(position != -1) {
                        this.seekBar.setProgress(position);
                        this.setTimeCurrent(TimeFormatter.format(position));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setTimeCurrent("0:00");
                    }

                    int duration = this.audioService.getDuration();
                    if(duration != -1) {
                        this.setTimeTotal(TimeFormatter.format(duration));
                    } else {
                        this.setTimeTotal("0:00");
                    }

                    // Schedules the next progress update one second later, only while the service
                    // reports isPlaying().
                    if(this.audioService.isPlaying()) {
                        this.seekBar.removeCallbacks(this.progressRunnable);
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener11(this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
            }
        }

    }

    /**
     * The playlist goes through the manager's static slot before the SAVE intent is sent; the
     * service reads it from there, so the order matters.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.action.SAVE", null, this, Audio95428_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95428_playlist.json");
        Audio95428_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Starts the ticker built in the constructor.
     */
    static void startTicker(Audio95428 audio) {
        if(audio.progressUpdater != null) {
            audio.progressUpdater.start();
        }
    }

    /**
     * Redraws both indicators from the stored preferences rather than from the playlist.
     */
    static void updateModeIndicators(Audio95428 audio) {
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super, which may finish the activity.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play gives the service this playlist and the current index, or 0 without a playlist. Pause
     * and stop go to the service unconditionally. Prev and next drive the service only when it
     * plays this playlist; otherwise they move the local selection and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if(view != null) {
            int id = view.getId();
            if(id == R.id.play) {
                if(this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.reset();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                }
            } else if(id == R.id.pause) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if(id == R.id.stop) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if(id == R.id.prev) {
                if(this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if(this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.next) {
                if(this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if(this.playlist != null) {
                    this.playlist.advance(TrackChangeReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.indicator_shuffle_box) {
                if(this.getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    this.setShuffleMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if(id == R.id.indicator_repeat_box) {
                RepeatMode mode = this.getRepeatMode();
                switch(mode) {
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
     * The menu item id holds the adapter position set in onCreateContextMenu, and listOffset turns
     * it into a playlist index. The group id selects the action. Group 3 passes type 4, which
     * getTypeLabel labels as the alarm sound. An item id of -1, or an unknown group, goes to
     * super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        boolean handled;
        if(itemId != -1) {
            int index = this.listOffset + itemId;
            switch(menuItem.getGroupId()) {
                case 1:
                    if(this.ringtoneEnabled) {
                        this.setAsRingtone(index, 1);
                    }
                    break;
                case 2:
                    if(this.notificationEnabled) {
                        this.setAsRingtone(index, 2);
                    }
                    break;
                case 3:
                    if(this.alarmEnabled) {
                        this.setAsRingtone(index, 4);
                    }
                    break;
                case 4:
                    if(this.shareEnabled) {
                        Intent shareIntent;
                        if(this.playlist != null) {
                            AudioItem item = this.playlist.getItem(index);
                            if(item != null) {
                                String text = this.formatNowPlaying(item);
                                String shareText = text.length() == 0
                                        ? this.getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, this.themeId))
                                        : text;
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }

                        if(shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                // Group 6 only records the item and opens the progress dialog (id 3);
                // onPrepareDialog then starts the actual fetch.
                case 6:
                    if(this.playlist != null) {
                        AudioItem item = this.playlist.getItem(index);
                        if(item != null) {
                            item.getSource().isLive();
                            this.pendingInfoItem = item;
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if(this.playlist != null) {
                        AudioItem item = this.playlist.getItem(index);
                        // Only downloadable items that are not live streams are cached. A
                        // bound cache service is called directly; otherwise the download is
                        // started as a service intent.
                        if(item != null && item.isDownloadable() && !item.getSource().isLive()) {
                            // A bound cache service is called directly, and the break leaves the
                            // switch so no intent is sent. Groups 11 and 12 differ only in the
                            // autoplay value: true here, false in group 12.
                            if(this.cacheService != null) {
                                this.cacheService.download(item.getUrl(), false, true);
                                break;
                            }
                            Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                            this.startService(intent);
                        }
                    }
                    break;
                case 12:
                    if(this.playlist != null) {
                        AudioItem item = this.playlist.getItem(index);
                        if(item != null && item.isDownloadable() && !item.getSource().isLive()) {
                            if(this.cacheService != null) {
                                this.cacheService.download(item.getUrl(), false, false);
                                break;
                            }
                            Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                    break;
                case 13:
                    if(this.playlist != null && this.cacheService != null) {
                        AudioItem item = this.playlist.getItem(index);
                        if(item != null) {
                            this.cacheService.cancelDownload(item.getUrl());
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
                    // Groups 16 and 17 act only when this activity's playlist is the one the
                    // service holds and index passes playlist.isCurrentIndex.
                    if(this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.reset();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 17:
                    if(this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.reset();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                // Group 18 rewinds to 0. If this is the track the service is playing, the service
                // also seeks to 0, and the cached position is reset when a cache service exists.
                // Without a cache service and on another track nothing changes, and the list is
                // not redrawn.
                case 18:
                    if(this.audioService != null && this.playlist != null) {
                        boolean changed;
                        if(this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            this.audioService.reset();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if(this.cacheService != null) {
                                this.cacheService.setPosition(this.playlist.getUrlAt(index), 0);
                            }
                            changed = true;
                        } else if(this.cacheService != null) {
                            this.cacheService.setPosition(this.playlist.getUrlAt(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }

                        if(changed) {
                            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Group 19 deletes the cached copy, directly through a bound cache service or
                    // otherwise with a DELETE intent.
                    break;
                case 19:
                    if(this.playlist != null) {
                        AudioItem item = this.playlist.getItem(index);
                        if(item != null) {
                            if(this.cacheService != null) {
                                this.cacheService.deleteItem(item.getUrl());
                                break;
                            }
                            Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // The player controls are inflated from a ViewStub. An inflated id of -1 (View.NO_ID)
        // keeps the ids from music_controls, such as R.id.play, which the lookups below depend on.
        ViewStub controlsStub = (ViewStub)this.findViewById(R.id.music_controls);
        if(controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(-1);
            View controls = controlsStub.inflate();
            if(controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if(titleView != null) {
                    // parseColor throws IllegalArgumentException for a string it cannot parse; the
                    // catch leaves the default color in that case.
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }

        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if(prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if(nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
        if(shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = this.findViewById(R.id.indicator_repeat_box);
        if(repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        if(this.themeId == -1) {
            this.themeId = ActionBarHelper.themeIndexFor(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            ActionBarHelper.configureActionBar(actionBar, false, styleHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, this.themeId);
        }

        ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        this.backgroundView = (ImageView)this.findViewById(R.id.background_image);
        if(this.backgroundView != null) {
            ImageLoader.loadImage(this.backgroundView, this.getResources(), R.drawable.audio95428_background_image);
        }

        boolean restoringInfo;
        // restoringInfo is true when the info dialog was showing or a fetch was still pending.
        // onCreate then passes a max age of 0 instead of 24 hours to loadPlaylist, and
        // onPrepareDialog can reuse pendingInfoItem.
        if(savedInstanceState != null) {
            boolean wasShowingInfo = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastHtml = savedInstanceState.getString("LastBad7Html");
            String lastHtmlMessage = "got mLastBad7Html: " + this.lastHtml;
            this.pendingInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            restoringInfo = this.pendingInfoItem != null ? true : wasShowingInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if(this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringInfo = false;
        }

        this.restoreScrollPending = savedInstanceState == null;
        // While the manager is already loading or expanding, no new request is made; its broadcast
        // will deliver the playlist. An expandable playlist is loaded asynchronously through the
        // manager. A fixed one is built at once from the resource arrays and bound to the list.
        if(!Audio95428_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio95428_track_types, R.array.Audio95428_track_files);
            if(this.playlistExpandable) {
                this.needRefreshAction = true;
                this.loadPlaylist(!this.showingTrackInfo && !restoringInfo ? 86400000L : 0L);
            } else {
                this.playlist = (new PlaylistExpander(this)).withKey("Audio95428/playlist_527128_499528_95428").fromResources(this, R.array.Audio95428_track_files, R.array.Audio95428_track_titles, R.array.Audio95428_track_descriptions, R.array.Audio95428_track_types).withSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).withClassName(this.getClass().getName()).build();
                this.updateListAdapter(listView);
            }
        } else {
            // With saved state these flags were restored from the bundle; only a fresh launch
            // recomputes them here.
            if(savedInstanceState == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio95428_track_types, R.array.Audio95428_track_files);
            }

            if(Audio95428_PlaylistManager.isExpanding(this)) {
                this.showProgressAction();
            }
        }

        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this
        // screen.
        this.setVolumeControlStream(3);
        ActivityTracker.onActivityCreated(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        ThemeHelper.applyTheme(this);

        Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if(display != null) {
            this.lastRotation = display.getRotation();
        }

    }

    /**
     * Entries are added only for a valid playlist index. Each entry's id is the adapter position
     * rather than the playlist index; onContextItemSelected adds listOffset back. The ringtone
     * entry also needs telephony, and the track-info entry (group 6) needs a non-null item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = adapterInfo.position + this.listOffset;
        if(this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem item = this.playlist.getItem(index);
            if(item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(this.ringtoneEnabled && this.hasTelephony()) {
                menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            }

            if(this.notificationEnabled) {
                menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if(this.alarmEnabled) {
                menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if(this.shareEnabled) {
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Managed dialogs: onCreateDialog runs once per id and the dialog is reused, while
     * onPrepareDialog runs before every show. That is why the track-info views are filled and the
     * info fetch is started in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener9(this)).setOnCancelListener(new DialogCancelListener9(this)).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadDialogListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share intent is computed once, when the menu is inflated. The refresh item is removed
     * unless needRefreshAction is set; when it stays, a spinner requested earlier is applied now
     * that refreshItem exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if(this.shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if(provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if(this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if(this.progressPending) {
                this.showProgressAction();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info fetch, clears the pending item and the service reference, and drops
     * the background image drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if(this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }

        this.pendingInfoItem = null;
        this.audioService = null;
        if(this.backgroundView != null) {
            this.backgroundView.setImageDrawable(null);
            this.backgroundView.setBackgroundDrawable(null);
            this.backgroundView = null;
        }

    }

    /**
     * Negative indexes are ignored; every other index is passed to playTrack, which checks the
     * adapter item itself.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = this.listOffset + position;
        if(index >= 0) {
            this.playTrack(index);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch(item.getItemId()) {
            case R.id.stop:
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }

                handled = true;
                break;
            // The scroll position is saved first so updateListAdapter can restore it once the
            // expanded playlist arrives.
            case R.id.refresh:
                this.saveListPosition();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            // The shuffle cases leave handled false, so the item is also passed to
            // ActionBarHelper.handleOptionsItem and then to super. The repeat cases report handled
            // only when a playlist exists.
            case R.id.shuffle_mode_on:
                this.setShuffleMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                this.setShuffleMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                if(this.playlist != null) {
                    AudioService service = this.audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saving the list position on every pause keeps it even when the process is later killed
     * without onSaveInstanceState.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        this.saveListPosition();
        this.retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each optional section (artist, album, year, shoutcast, description) shows its heading,
        // divider and text only when its string is non-empty, and hides all three otherwise. The
        // title falls back to the track_has_no_title string.
        if(id == 2) {
            if(this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if(titleText != null) {
                    if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(text != null) {
                        text.setText(this.trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(text != null) {
                        text.setText(this.trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(text != null) {
                        text.setText(this.trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(text != null) {
                        text.setText(this.trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(text != null) {
                        text.setText(this.trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            // The scroll is posted so it runs after the new description text has
                            // been laid out.
                            scrollView.post(new ScrollToPositionTask5(this, scrollView));
                        }
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if(id == 3) {
            AudioItem item = this.pendingInfoItem;
            if(item != null) {
                // For a live stream, metadata is fetched only when the URL differs from lastHtml.
                // Otherwise loadTrackInfo gets StreamMetadata.empty(), which applyTrackMetadata
                // turns into the bare item title.
                if(item.getSource().isLive()) {
                    if(this.hasNewHtml(item.getUrl())) {
                        this.pendingInfoItem = item;
                        TrackResolveCallback callback = new TrackResolveCallback(this, item);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
                        this.infoTask = fetchTask;
                        fetchTask.execute(new String[]{item.getUrl()});
                    } else {
                        this.loadTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    this.pendingInfoItem = item;
                    TrackInfoLoadedCallback2 callback = new TrackInfoLoadedCallback2(this, item);
                    if(item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        this.infoTask = assetTask;

                        try {
                            String fileName = item.getUrl();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // An asset path is the playlist folder plus the file name when the
                            // folder is non-empty. For example, folder "music" and file "a.mp3"
                            // give "music/a.mp3", and an empty or null folder gives just "a.mp3".
                            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.infoTask = null;
                            this.pendingInfoItem = null;
                            if(this.uiHandler != null) {
                                this.uiHandler.post(new TrackInfoApplyTask(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask streamTask = new StreamInfoTask(callback);
                        this.infoTask = streamTask;
                        streamTask.execute(new String[]{item.getUrl()});
                    }
                }
            } else if(this.uiHandler != null) {
                this.uiHandler.post(new UnableToGetInfoToastTask(this));
            }
        }

    }

    /**
     * Runs before each display of the menu, so the checked shuffle and repeat entries follow the
     * stored modes even after changes made through the indicator taps. Repeat modes other than the
     * three named ones check the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if(shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if(shuffleMenu != null) {
                MenuItem checkedItem = shuffleMenu.findItem(this.getShuffleMode() == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if(checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if(repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if(repeatMenu != null) {
                RepeatMode mode = this.getRepeatMode();
                int itemId;
                switch(mode) {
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
                }

                MenuItem checkedItem = repeatMenu.findItem(itemId);
                if(checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only an expandable playlist is reloaded. The manager's stored status chooses the path:
     * EXPANDED expands the playlist again, SAVED reloads the file with a 24-hour max age, and any
     * other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(this.playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status = Audio95428_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // onRestoreInstanceState runs after onStart, so the list state is kept here and applied in
        // onResume.
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        ActivityTracker.onActivityResumed(this);
    }

    /**
     * The flag is set while the activity is being kept across a configuration change; onPause
     * clears it.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys match those read in onCreate. The scroll offset is refreshed only while the info
     * dialog is showing; otherwise the last captured value is written again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if(this.pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingInfoItem);
        }

        outState.putString("LastBad7Html", this.lastHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if(this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);

        ActionBar actionBar = this.getSupportActionBar();
        ActionBarHelper.setActionBarTheme(actionBar, this.themeId);
        this.playerType = PodcastPreferences.getPlayerType(this);
        // Binds with the START action and auto-create; serviceConnected and audioService are set
        // later by the player connection. bindRequested stops a second bind while the first is
        // pending.
        if(!this.serviceConnected && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
        }

        IntentFilter filter;
        if(this.audioReceiver == null) {
            filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Audio95428$AudioServiceReceiver(this);
            if(this.audioReceiver != null) {
                this.registerReceiver(this.audioReceiver, filter);
            }
        }

        if(this.ringtoneReceiver == null) {
            filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Audio95428$SetRingtoneReceiver(this);
            if(this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if(this.playlistReceiver == null) {
            filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95428.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Audio95428$PlaylistManagerReceiver(this);
            if(this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, filter);
            }
        }

        // Brings the controls up to date at once; after the service connects, playTrack or the
        // connection path refreshes them again.
        this.refreshControls();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved only when no save or expansion is already in progress in the
        // manager.
        if(this.playlistExpandable && !Audio95428_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if(this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

        if(this.serviceConnected) {
            this.unbindService(this.playerConnection);
            this.serviceConnected = false;
            this.bindRequested = false;
        }

        if(this.audioReceiver != null) {
            this.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if(this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if(this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // Cached views are dropped so the next refreshControls and setTrackTitle look them up
        // again. hideProgressAction also clears progressPending.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideProgressAction();
        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
}
