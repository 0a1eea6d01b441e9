/*
 * Shows a playlist of audio tracks in a list with transport, shuffle and repeat controls, and
 * drives playback through a bound AudioService. The playlist is either built at once from resource
 * arrays or loaded, expanded and saved by Audio95423_PlaylistManager, whose broadcasts arrive
 * through receivers registered in onStart() and removed in onStop(). Clicks, list rows, context
 * menu groups and options items become calls on the bound service or intents to AudioService,
 * AudioCacheService or SetRingtoneService. Shuffle and repeat modes live in the PREFS_NAME
 * preferences and are pushed into both the local and the service playlist. Track info is fetched
 * by tasks started from dialog 3 and shown in dialog 2, with its texts kept in the saved instance
 * state.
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
import android.content.res.AssetFileDescriptor;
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

/*
 * This class handles initialization and user interface for the Audio95423 activity.
 */
public class Audio95423 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sPlayerEnabled = true;
    
    // Supplies the action bar option for the "list" screen
    private static HomeAsUpHelper sActionBarOptions = new HomeAsUpHelper();
    
    // Value passed to the action bar helper; -1 until it has been looked up
    int themeColor = -1;
    
    // Context menu settings
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    
    // Sharing settings
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu() removes the share item instead of wiring its
     * ShareActionProvider to buildShareIntent(); the per-row share in the context menu is governed
     * separately by shareEnabled.
     */
    private boolean shareMenuEnabled = true;
    
    /**
     * Name of the shared preferences file holding the PLAYLIST_MODE and REPEAT_MODE keys. It is a
     * different store from getPreferences(MODE_PRIVATE), which saveListPosition() and
     * populateList() use for the scroll position.
     */
    private static final String PREFS_NAME = "com.CyleRia.OumKalthoum.AudioActivity";
    
    // Single Toast instance, reused so that messages replace each other
    private Toast mToast = null;
    
    boolean mUserSeeking = false;
    
    // References to the bound services and the binding state
    AudioService mAudioService;
    /**
     * Null until the cache service connection delivers it; every use checks for null, and the
     * download and delete actions fall back to startService() intents when it is absent.
     */
    AudioCacheService mCacheService;
    boolean mCacheBound;
    boolean mBound = false;
    /**
     * Set before each bindService() call and cleared in onStop(); with mBound it keeps onStart()
     * and playTrack() from issuing a second bind while the first connection is still pending.
     */
    private boolean mBinding = false;
    
    /**
     * Created with the default constructor on the thread that builds the activity, so runnables
     * posted from deliverTrackInfo() and the track info error paths run on that thread and may
     * touch views.
     */
    private final Handler mHandler = new Handler();

    /**
     * Re-fetched on every refreshControls() call and set to null in onStop(); it also serves as
     * the host for the delayed mPlaybackProgressRunnable posts.
     */
    SeekBar mSeekBar;
    
    // Cache views so we don't do repeated lookups
    TextView mCurrentTime;
    private TextView mTotalTime;
    /**
     * Looked up lazily by setTrackTitle(); playTrack() and onStop() set it to null, which makes
     * refreshControls() rewrite the title from the service's now-playing text.
     */
    private TextView mTrackTitle;
    
    // Image button references
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    
    // Broadcast receivers
    private Audio95423$AudioServiceReceiver mAudioReceiver;
    private Audio95423$SetRingtoneReceiver ringtoneReceiver;
    private Audio95423$PlaylistManagerReceiver mPlaylistManagerReceiver;
    
    // Reference to the main ImageView in the background
    private ImageView mBackgroundImage;
    
    // Reference to the current playlist
    Playlist mPlaylist;
    AsyncTask mPlaylistWorker;
    
    // Text currently shown as the track title
    String mStatusText;
    
    // Offset added to list positions to get playlist positions
    private int mListOffset;
    
    /**
     * True when the playlist comes through the playlist manager rather than the embedded resource
     * arrays; it decides whether onStop() saves the list and whether onRestart() reloads or
     * re-expands it, and survives recreation in the instance state.
     */
    private boolean mPlaylistExpandable;
    /**
     * Kept only when mNeedRefreshAction is true at menu creation; showExpandProgress() and
     * hideExpandProgress() swap its action view between the progress layout and the plain icon.
     */
    private MenuItem mRefreshMenuItem;
    /**
     * Records that an expand progress indicator was requested before the menu existed, so
     * onCreateOptionsMenu() can show it once the refresh item is available.
     */
    private boolean mStartProgressWhenReady;
    /**
     * Tells onCreateOptionsMenu() to keep the refresh item; it is set when the playlist is
     * expandable and saved across recreation.
     */
    private boolean mNeedRefreshAction;
    /**
     * Holds the list view state read in onRestoreInstanceState() until onResume() applies it and
     * clears it.
     */
    private Parcelable mListState;
    /**
     * Set when the activity is retaining a configuration instance and cleared again in onPause().
     */
    private boolean mRetainingConfig;
    /**
     * True only for a fresh start; populateList() uses it once to decide whether to start track 0,
     * then clears it.
     */
    boolean mNeedsInitialLoad;
    /**
     * Holds the display rotation captured in onCreate(), or -1 if no display was available.
     */
    private int mDisplayRotation = -1;
    
    // Connection to the audio service
    private ServiceConnection mConnection = new PlayerConnection2(this);
    
    // Connection to the cache service
    private ServiceConnection mCacheConnection = new CacheServiceConnection29(this);
    
    /**
     * tickProgress() starts this ticker and showCurrentTime() stops it and makes the current time
     * visible again.
     */
    ProgressTicker2 mProgressTicker = new ProgressTicker2(new CursorBlinkRunnable22(this));
    
    // Progress update runnable
    Runnable mPlaybackProgressRunnable = new ProgressUpdater9(this);
    
    // Task cancelled when the activity stops
    CacheStatusTask mPendingMetadata;
    
    // Track info request state
    AudioItem mGettingTrackInfo;
    /**
     * Holds a live stream URL that isNewStatus() compares against; a matching URL makes
     * onPrepareDialog() skip the metadata fetch. It is saved and restored with the instance state,
     * and volatile so writes from another thread are seen by the UI thread.
     */
    volatile String mLastBad7Html;
    TrackInfoTask mTrackInfoTask;// kept so that it can be cancelled
    
    // Members for preserving track info dialog across rotation
    boolean mShowingTrackInfo;
    String mTrackInfoTitle;
    String mTrackInfoAlbum;
    String mTrackInfoArtist;
    String mTrackInfoYear;
    String mTrackInfoShoutcast;
    String mTrackInfoDescription;
    /**
     * Captured from the dialog's scroll view in onSaveInstanceState() and restored through
     * ScrollToRunnable3 after the description text is set.
     */
    int mTrackInfoScrollY;
    /**
     * Inflated once in onCreateDialog(2) and reused by onPrepareDialog() and onSaveInstanceState()
     * to find the dialog's fields and scroll view.
     */
    private View mTrackInfoView;
    
    /**
     * Overwritten in onStart() from PodcastPreferences, so this initial value applies only before
     * the first start.
     */
    private PlayerType mPlayerType = PlayerType.STREAM;
    
    /**
     * Thin wrapper over TimeFormatter.format() for callers that hold only the class;
     * refreshControls() calls TimeFormatter directly.
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }
    
    /**
     * Construct a track title from the name, artist, album, and year fields
     */
    private String buildTrackTitle(AudioItem track) {
        // Starts empty so a null track still yields a formatted title with an empty name.
        String name = "";
        if (track != null) {
            name = track.getTitle();
            if (name != null && name.length() > 0) {
                String artist = track.getArtist();
                String album = track.getAlbum();
                String year = track.getYear();
                boolean haveArtist = false;
                boolean haveAlbum = false;
                boolean haveYear = false;
                if (artist != null && artist.length() > 0) {
                    haveArtist = true;
                }
                if (album != null && album.length() > 0) {
                    haveAlbum = true;
                }
                if (year != null && year.length() > 0) {
                    haveYear = true;
                }
                // Non-empty artist, album and year are joined with ", " inside one pair of
                // parentheses; for title "Song", artist "A", no album, year "1960" the name
                // becomes "Song (A, 1960)", and with none of the three it stays "Song".
                if (haveArtist || haveAlbum || haveYear) {
                    name += " (";
                    if (haveArtist) {
                        name += artist;
                        if (haveAlbum) {
                            name += (", " + album);
                        }
                        if (haveYear) {
                            name += (", " + year);
                        }
                    } else {
                        if (haveAlbum) {
                            name += album;
                            if (haveYear) {
                                name += (", " + year);
                            }
                        } else {
                            if (haveYear) {
                                name += year;
                            }
                        }
                    }
                    name += ")";
                }
                // For items where hasSubtitle() is true, getUrl() is appended after a space.
                if (track.hasSubtitle()) {
                    if (name.length() > 0) {
                        name += " ";
                    }
                    name += track.getUrl();
                }
            } else {
                // Without a name the item's getUrl() value is used instead, and a null or empty value
                // becomes "".
                name = track.getUrl();
                if (name == null || name.length() == 0) {
                    name = "";
                } else {
                    name = track.getUrl();
                }
            }
        }
        // The assembled name is substituted into the R.string.listening_to format string, so
        // callers receive the full sentence rather than the bare name.
        return getString(R.string.listening_to, name);
    }
    
    /**
     * Set the ringtone, notification sound, or alarm sound using the audio
     * item from the position. The type should be one of the following:
     * RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, or
     * RingtoneManager.TYPE_ALARM.
     * 
     * @param position
     * @param type
     */
    private void setRingtoneFromItem(int position, int type) {
        // Look for external storage
        String state = Environment.getExternalStorageState();
        // External storage is checked first because the ringtone service is handed the item and
        // folder to work with; when it is not mounted the toast names the requested type through
        // ringtoneTypeName().
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (mPlaylist != null) {
                // getItem(position) is only called when isValidIndex(position) accepts the index.
                // Otherwise item stays null and the "could not get item" toast is shown.
                if (mPlaylist.isValidIndex(position)) {
                    item = mPlaylist.getItem(position);
                }
                if (item != null) {
                    // Live stream items are refused before any service call, since there is no
                    // fixed file to install as a sound.
                    if (item.getSource().isLive()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (hasPhoneHardware() || (type != RingtoneManager.TYPE_RINGTONE)) {
                        // The work is handed to SetRingtoneService; its RINGTONE_SET or ERROR
                        // broadcast comes back to the ringtone receiver registered in onStart().
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
                        i.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getFolder());
                        i.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(i);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Ask the playlist manager service to load the saved playlist.
     * @param loadMaxAge Maximum age of the saved playlist in milliseconds
     */
    private void requestPlaylistLoad(long loadMaxAge) {
        // Launch the service with the command to load
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.action.LOAD", null, this, Audio95423_PlaylistManager.class);
        // The same file name is used by savePlaylist() and expandPlaylist(), so a load reads what
        // an earlier save or expand wrote; the outcome arrives as a PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED broadcast.
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95423_playlist.json");
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", loadMaxAge);
        startService(intent);
    }
    
    void populateList(ListView list) {
        if (list != null) {
            // Get the list and make sure it has an adapter
            if (getListAdapter() == null) {
                // The first call installs the adapter; later calls hand the new playlist to the
                // existing adapter so the list view keeps the same adapter object.
                setListAdapter(new PlaylistAdapter(this, mPlaylist, R.layout.audio_list_row_audio95423));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(mPlaylist);
                }
            }
            
            // Restore scroll position
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            // Reads the row index and pixel offset written by saveListPosition(), defaulting to
            // the top of the list.
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            // On the first load, start playing the first track when the service asks for it
            if (mNeedsInitialLoad && mPlaylist != null && mAudioService != null) {
                // Compares playlist identity through isSameAs(), so an equal list loaded
                // separately by the service is still a different playlist here.
                boolean areWeSelected = mPlaylist.isSameAs(mAudioService.getPlaylist());
                // Track 0 is started when the service reports isPreparing(), or reports isIdle()
                // while playing some other playlist.
                if (mAudioService.isPreparing() || (mAudioService.isIdle() && !areWeSelected)) {
                    // Track 0 is started on a fresh start when the service is preparing, or when
                    // it is idle while holding some other playlist.
                    playTrack(0);
                }
                // Cleared only after the service was bound and a playlist existed; if either was
                // missing the flag stays set so a later populateList() call can still make the
                // decision.
                mNeedsInitialLoad = false;
            }
        }
    }
    
    /**
     * Store the track info texts from the audio item and its stream metadata.
     */
    static void setTrackInfo(Audio95423 audio, AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by reference. Both it and null fall through to the plain
        // title with no stream section.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // Uses the platform line separator so the title and the stream sections break lines
            // the same way as other system text.
            String lineSeparator = System.getProperty("line.separator");
            // With song title "Y" on item "X" the title becomes "X", two line breaks, then "Y"; an
            // empty song title leaves just "X".
            if (metadata.getSongTitle().length() > 0) {
                audio.mTrackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                audio.mTrackInfoTitle = item.getTitle();
            }
            // Five lines are built: online or offline from a non-zero stream status, current and
            // unique listeners, peak listeners, maximum listeners and bitrate, each formatted
            // through its string resource.
            audio.mTrackInfoShoutcast = new StringBuilder()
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
            audio.mTrackInfoTitle = item.getTitle();
            audio.mTrackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so onPrepareDialog() hides those three
        // rows for any info delivered this way.
        audio.mTrackInfoArtist = "";
        audio.mTrackInfoAlbum = "";
        audio.mTrackInfoYear = "";
        // The description may be null; onPrepareDialog() treats null and empty alike and hides the
        // description row.
        audio.mTrackInfoDescription = item.getDescription();
    }
    
    /**
     * Deliver track info for the specified audio item, clearing the task state
     * and posting a callback to the handler.
     * @param item Track info that applies to the most recent callback, or null
     * @param metadata The track's stream metadata, or null if not determined
     */
    void deliverTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Clearing both fields first means onSaveInstanceState() no longer stores a pending
        // request once the result has been delivered.
        mTrackInfoTask = null;
        mGettingTrackInfo = null;
        if (mHandler != null) {
            // The result is posted rather than handled inline so TrackStartRunnable runs on the
            // handler's thread even when this is called from a task callback.
            mHandler.post(new TrackStartRunnable(this, item, metadata));
        }
    }
    
    /**
     * Any order other than SHUFFLE, including the default branch, shows the shuffle-off icon; a
     * missing indicator view is silently ignored.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    
    /**
     * Applies the order to the local playlist, the service's playlist, the indicator and the
     * stored preference, in that order, and shows the toast last when one is given.
     */
    private void setShuffleMode(PlayOrder mode, String toast) {
        if (mPlaylist != null) {
            // Switching to SHUFFLE reshuffles the local list each time, so toggling shuffle off
            // and on yields a new order.
            mPlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // Regenerate the shuffled order when switching to shuffle
                mPlaylist.shuffle();
            }
        }
        
        // Update service's playlist mode
        Playlist servicePlaylist = null;
        if (mAudioService != null) {
            servicePlaylist = mAudioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // When the service list already has the same order as the freshly shuffled local
                // list it is left alone, so both lists stay in step; otherwise the service list is
                // reshuffled on its own.
                boolean samePlaylists = false;
                if (mPlaylist != null) {
                    samePlaylists = (servicePlaylist.hasSameOrder(mPlaylist));
                }
                if (!samePlaylists) {
                    servicePlaylist.shuffle();
                }
            }
        }
        
        // Update indicator view
        updateShuffleIndicator(mode);
        
        // Store as a local preference
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // getShuffleMode() reads this PLAYLIST_MODE entry first, so the stored name is what later
        // menus and indicators show.
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }
    
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (mode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    
    /**
     * Mirrors setShuffleMode(): the mode goes to the service, the local playlist, the indicator
     * and the REPEAT_MODE preference, with no shuffle step; an empty or null toast shows nothing.
     */
    private void setRepeatMode(RepeatMode mode, String toast) {
        if (mAudioService != null) {
            mAudioService.setRepeatMode(mode);
        }
        if (mPlaylist != null) {
            mPlaylist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        
        // Store as a local preference
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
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
     * The pause button shows only when playing is true and the service holds this activity's
     * playlist; for example, playing while the service plays another list leaves the play button
     * visible.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean isMyPlaylist = false;
        if (playing) {
            isMyPlaylist = isServicePlayingPlaylist();
        }

        if (mPlayButton == null) {
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            if (isMyPlaylist) {
                mPlayButton.setVisibility(View.GONE);
            } else {
                mPlayButton.setVisibility(View.VISIBLE);
            }
        }

        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            if (isMyPlaylist) {
                mPauseButton.setVisibility(View.VISIBLE);
            } else {
                mPauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Returns true when the file for the URI exists in the audio cache.
     */
    static boolean isCached(Audio95423 audio, String uri) {
        // True only with a bound cache service and a non-empty URI whose mapped cache path exists
        // on disk.
        return audio.mCacheService != null && uri != null && uri.length() > 0
                && new File(audio.mCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Returns true when the status is not null and differs from the last bad status.
     */
    boolean isNewStatus(String status) {
        // A null status counts as not new; any other value is new unless it equals mLastBad7Html.
        return status != null && !status.equals(mLastBad7Html);
    }
    
    /**
     * Play the track at the specified position in the playlist.
     * 
     * @param position Zero-based index, corresponding to the row of the list view
     */
    void playTrack(int position) {
        // The local selection moves before playback starts, so the adapter and the service agree
        // on the current index.
        if (mPlaylist != null) {
            mPlaylist.setCurrentIndex(position);
        }
        // The row is read from the adapter installed by populateList(), so position is the list
        // row index.
        final AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && mAudioService != null) {
            // Hand the playlist to the service before starting playback
            mAudioService.setPlaylist(mPlaylist);
            // The service is reset and auto-play turned off before the play intent carries
            // TRACK_INDEX, so playback starts at the chosen row.
            mAudioService.reset();
            mAudioService.setAutoPlay(false);
            final Intent intent = new Intent(mAudioService.getPlayAction(), null, Audio95423.this, mAudioService.getClass());
            intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", position);
            startService(intent);
            
            // Force the track title to update; bind if not yet bound,
            // otherwise refresh the controls now
            mTrackTitle = null;
            // If not yet bound, the same play intent is used to bind and mBinding is set so
            // onStart() does not bind again; when already bound the controls are refreshed at
            // once.
            if (!mBound) {
                mBinding = true;
                bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshControls();
            }
        }
    }
    
    /**
     * Give the service the playlist, keeping the service's current track
     * selected in it when the service already plays the same list.
     */
    static void updateServicePlaylist(Audio95423 audio, Playlist playlist) {
        // Nothing happens without a bound service or a playlist; otherwise the service ends up
        // holding the given playlist after a reset.
        if (audio.mAudioService != null && playlist != null) {
            Playlist servicePlaylist = audio.mAudioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service's list matches the local mPlaylist the index reconciliation is
                // skipped; when it is not the same list as the new one the method returns and the
                // service keeps what it has.
                if (!servicePlaylist.isEqualTo(audio.mPlaylist)) {
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    // For example, if the service's index is 3 but its item at 3 is no longer the
                    // current item, the current item is searched for in the new list, and a miss
                    // leaves index -1.
                    int index = servicePlaylist.getCurrentIndex();
                    // If the service's selected index is missing or no longer matches its current
                    // item, the current item is looked up in the new list. The match is tried
                    // first by item, then by getUrl().
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audio.mAudioService.getCurrentItem())) {
                        AudioItem currentItem = audio.mAudioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOf(currentItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // The selection is only set when isValidIndex(index) accepts the index, so
                    // an index of -1 leaves the new list's selection unchanged.
                    if (playlist.isValidIndex(index)) {
                        // A valid index becomes the new list's selection, so the service continues
                        // with the same track after the swap.
                        playlist.setCurrentIndex(index);
                    }
                }
                // The new list takes on the service's player state before being installed.
                playlist.setState(audio.mAudioService.getPlayerState());
            }
            // Reached whenever a service playlist was missing or the lists matched; the reset
            // follows the swap so the service starts from the new list.
            audio.mAudioService.setPlaylist(playlist);
            audio.mAudioService.reset();
        }
    }
    
    /**
     * Create a single instance of a Toast object and then update its message
     * text thereafter. This approach allows messages to be updated instead of
     * queued up one by one. If the strMsg parameter is empty or null, the toast
     * is not shown.
     * 
     * @param strMsg The message to show in a toast.
     */
    private void showToast(String strMsg) {
        if (strMsg != null && strMsg.length() > 0) {
            // The toast is created once with empty text and later calls only change its text and
            // show it again, replacing any visible message instead of queueing another.
            if (mToast == null) {
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (mToast != null) {
                mToast.setText(strMsg);
                mToast.show();
            }
        }
    }
    
    /**
     * Return the string name for the specified ringtone type.
     * @param type
     */
    private String ringtoneTypeName(int type) {
        // Maps the three RingtoneManager type constants to display names for the toasts in
        // setRingtoneFromItem().
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                // Any other type is rejected with an exception rather than given a default name.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }
    
    /*
     * Set the total time
     */
    private void setTotalTime(String status) {
        // Like setCurrentTime() and setTrackTitle(), the view is looked up on first use and
        // cached; a missing view leaves the call without effect.
        if (mTotalTime == null) {
            mTotalTime = (TextView) findViewById(R.id.time_total);
        }
        if (mTotalTime != null) {
            mTotalTime.setText(status);
        }
    }
    
    /*
     * Set the current time
     */
    final void setCurrentTime(String status) {
        if (mCurrentTime == null) {
            mCurrentTime = (TextView) findViewById(R.id.time_current);
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(status);
        }
    }
    
    /**
     * Build the playlist and ask the playlist manager to expand it
     */
    final void expandPlaylist() {
        // The intent targets the playlist manager with the EXPAND action; the application context
        // is used as its context.
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95423_PlaylistManager.class);
        
        // The playlist is built with its key, source, stored order and repeat mode but without the
        // resource arrays; those are passed to the manager by id so it fills the list itself.
        Playlist playlist = new PlaylistExpander(this)
            .withKey("Audio95423/playlist_527128_499528_95423")
            .withSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .withClassName(getClass().getName())
            .build();
        if (playlist != null) {
            // The playlist goes to the manager through a static setter because the intent carries
            // only resource ids and options, not the list.
            Audio95423_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95423_track_files);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95423_track_titles);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95423_track_descriptions);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95423_track_types);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95423_playlist.json");
            // With SAVE_AFTER_EXPANDING the manager writes the expanded list to the same file that
            // requestPlaylistLoad() reads.
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shows the refresh spinner, or schedules it until the options menu exists;
            // hideExpandProgress() removes it.
            showExpandProgress();
        } else {
            // Tell the user this didn't work
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // When building fails the current playlist is redrawn so the list still reflects what
            // is loaded.
            populateList(getListView());// repaint list to show playlist
        }
    }
    
    /*
     * Update the track title field
     */
    final void setTrackTitle(String status) {
        // The text is kept in mStatusText even when the view is missing, so onSaveInstanceState()
        // can restore it after recreation.
        mStatusText = status;
        if (mTrackTitle == null) {
            mTrackTitle = (TextView) findViewById(R.id.track_title);
        }
        if (mTrackTitle != null) {
            mTrackTitle.setText(status);
        }
    }

    /**
     * Reads REPEAT_MODE from the PREFS_NAME store with OFF as the default; the playlist, service
     * and OFF fallbacks apply only when no preferences object is returned. A stored name that is
     * not a constant makes valueOf() throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (mPlaylist != null) {
                repeatMode = mPlaylist.getRepeatMode();
            } else if (mAudioService != null) {
                repeatMode = mAudioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }
    
    /**
     * Same lookup as getRepeatMode() for PLAYLIST_MODE, defaulting to SEQUENTIAL, with the same
     * valueOf() behaviour on an unknown stored name.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder shuffleMode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            shuffleMode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (shuffleMode == null) {
            if (mPlaylist != null) {
                shuffleMode = mPlaylist.getPlayOrder();
            } else if (mAudioService != null) {
                shuffleMode = mAudioService.getPlayOrder();
            } else {
                shuffleMode = PlayOrder.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }
    
    /**
     * Save the current position of the list.
     * This should be done when the activity exits or before an expand playlist request.
     */
    private void saveListPosition() {
        // The first visible row and its top offset describe the scroll position; for example row
        // 12 scrolled up 30 pixels stores listIndex 12 and listTop -30, which populateList()
        // replays with setSelectionFromTop().
        int listIndex = getListView().getFirstVisiblePosition();
        View firstItemView = getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        int listTop = (firstItemView == null) ? 0 : firstItemView.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                // The player state name and current index are written too when a playlist exists.
                if (mPlaylist != null) {
                    editor.putString("playerState", mPlaylist.getState().name());
                    editor.putInt("currentTrack", mPlaylist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * Returns true when the service's playlist is our playlist.
     */
    final boolean isServicePlayingPlaylist() {
        // True only when bound and the service holds this very playlist object by isSameAs(), not
        // merely an equal list.
        return (mAudioService != null) && (mPlaylist != null) && (mPlaylist.isSameAs(mAudioService.getPlaylist()));
    }
    
    /**
     * Counterpart of tickProgress(): it stops the ticker and forces the current time view visible
     * again, doing nothing when either is missing.
     */
    static void showCurrentTime(Audio95423 audio) {
        if (audio.mProgressTicker != null && audio.mCurrentTime != null) {
            audio.mProgressTicker.stop();
            audio.mCurrentTime.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Return true when phone hardware is present or cannot be queried.
     */
    private boolean hasPhoneHardware() {
        // A missing telephony service counts as having phone hardware; otherwise any phone type
        // other than PHONE_TYPE_NONE does.
        TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = TelephonyManager.PHONE_TYPE_NONE;
        if (phoneManager != null) {
            phoneType = phoneManager.getPhoneType();//query phone hardware
        }
        return (phoneManager == null) || (phoneType != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    /**
     * Return a new intent configured for sharing the current listening status.
     */
    private Intent buildShareIntent() {
        // Build the text message for sharing
        String toastStatus = "";
        // While the service has a track, its now-playing text is used unless it equals the
        // no_track string.
        if (mAudioService != null && mAudioService.hasTrack()) {
            String currentTrack = mAudioService.getNowPlayingText();
            if (currentTrack != null && currentTrack.length() > 0) {
                if (!currentTrack.equals(getString(R.string.no_track))) {
                    toastStatus = getString(R.string.listening_to, currentTrack);
                }
            }
            
            // Items with a subtitle add their URL after a space, as buildTrackTitle() does for
            // list rows.
            AudioItem streamItem = mAudioService.getCurrentItem();
            // Same rule as buildTrackTitle(): for items where hasSubtitle() is true, getUrl() is
            // appended after a space.
            if (streamItem != null && streamItem.hasSubtitle()) {
                if (toastStatus.length() > 0) {
                    toastStatus += " ";
                }
                toastStatus += streamItem.getUrl();
            }
        } else {
            // Without a service track, the local playlist's current item supplies the text,
            // provided an item is selected.
            if ((mPlaylist != null) && (mPlaylist.getCurrentIndex() != -1)) {
                toastStatus = buildTrackTitle(mPlaylist.getCurrentItem());
            }
        }
        // If nothing produced text, the theme name from ActionBarHelper is formatted into the
        // listening_to string instead.
        if (toastStatus.length() == 0) {
            String actionText = ActionBarHelper.themeNameFor(this, themeColor);
            toastStatus = getString(R.string.listening_to, actionText);
        }

        // Build the intent
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, toastStatus);
        return intent;
    }
    
    /**
     * Show either the progress icon or tell the menu to show the progress
     * icon in the action bar when available.
     */
    private void showExpandProgress() {
        // The refresh item's icon is replaced by the indeterminate progress layout when the menu
        // exists.
        if (mRefreshMenuItem != null) {
            mRefreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            mStartProgressWhenReady = false;
        } else {
            // Before the menu exists the request is remembered, and onCreateOptionsMenu() replays
            // it.
            mStartProgressWhenReady = true;
        }
    }
    
    /**
     * Puts the seek bar back at 0 and the current time at "0:00", looking the seek bar up if it
     * was dropped.
     */
    static void resetProgress(Audio95423 audio) {
        if (audio.mSeekBar == null) {
            audio.mSeekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.mSeekBar != null) {
            audio.mSeekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }
    
    /**
     * Hide the expand playlist progress and cancel any pending request to show it.
     */
    final void hideExpandProgress() {
        // Also clears the pending flag, so a menu created afterwards does not show the spinner.
        if (mRefreshMenuItem != null) {
            mRefreshMenuItem.setActionView(null);
        }

        mStartProgressWhenReady = false;
    }
    
    /**
     * Refresh the seek bar, times, title, and play/pause buttons from the
     * state of the audio service.
     */
    final void refreshControls() {
        // Re-initialize the seek bar to ensure it's in the correct state
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        // The seek bar is looked up afresh each call, so a missing bar skips the whole refresh
        // including the play and pause buttons.
        if (mSeekBar != null) {
            // The controls stay active only when the service is bound and holds this playlist;
            // otherwise the seek bar is disabled and the buttons are left as they are.
            if (mAudioService != null && isServicePlayingPlaylist()) {
                // Make sure the controls are enabled
                mSeekBar.setEnabled(true);
                
                // Without a track the bar is set to 0 but stays enabled.
                if (mAudioService.hasTrack()) {
                    // The seek bar maximum and the total time both come from getDuration(), so
                    // a progress value of getCurrentPosition() in the same unit lines up with both.
                    mSeekBar.setMax(mAudioService.getDuration());
                    if (mTrackTitle == null) {
                        setTrackTitle(mAudioService.getNowPlayingText());
                    }
                    int curPos = mAudioService.getCurrentPosition();
                    // -1 means the service has no position, shown as "0:00".
                    if (curPos != -1) {
                        mSeekBar.setProgress(curPos);
                        setCurrentTime(TimeFormatter.format(curPos));
                    } else {
                        mSeekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    // A duration of -1 is likewise shown as "0:00"; setMax() above has already
                    // received that value.
                    int duration = mAudioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // Schedule the next progress update while playing
                    if (mAudioService.isPlaying()) {
                        // Posting on the seek bar runs mPlaybackProgressRunnable about every
                        // second while isPlaying() reports playing.
                        mSeekBar.removeCallbacks(mPlaybackProgressRunnable);
                        mSeekBar.postDelayed(mPlaybackProgressRunnable, 1000);
                    }
                } else {
                    mSeekBar.setProgress(0);
                }
                
                // A new listener is installed on each refresh, replacing the previous one.
                mSeekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
                // The buttons follow isPlaying(), and updatePlayPauseButtons() also requires that
                // the service holds this playlist.
                updatePlayPauseButtons(mAudioService.isPlaying());
            } else {
                // Disable the seek bar as a whole
                mSeekBar.setEnabled(false);
            }
        }
    }
    
    final void savePlaylist() {
        // save it via the service
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.action.SAVE", null, this, Audio95423_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95423_playlist.json");

        // The list is handed over through the static setter before the SAVE intent is started,
        // since the intent carries only the file name.
        Audio95423_PlaylistManager.setCurrentPlaylist(mPlaylist);
        startService(intent);
    }
    
    /**
     * Starts the ticker; showCurrentTime() is the call that stops it.
     */
    static void tickProgress(Audio95423 audio) {
        if (audio.mProgressTicker != null) {
            audio.mProgressTicker.start();
        }
    }
    
    /**
     * Refreshes both indicators from the stored preferences rather than from the playlists.
     */
    static void updateModeIndicators(Audio95423 audio) {
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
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
    
    // This handles all the basic user interface interactions, such as transport controls.
    @Override
    public void onClick(View v) {
        // Each branch matches a view id; the play, pause and stop branches need a bound service
        // and do nothing otherwise.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (mAudioService != null) {
                    // Hand the playlist to the service before starting playback
                    mAudioService.setPlaylist(mPlaylist);
                    mAudioService.reset();
                    final Intent intent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
                    // Playback resumes from the local playlist's current index, or track 0 when
                    // there is no playlist.
                    final int trackToPlay = (mPlaylist != null) ? mPlaylist.getCurrentIndex() : 0;
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", trackToPlay);
                    intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (mAudioService != null) {
                    final Intent intent = new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (mAudioService != null) {
                    final Intent intent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // If the service plays this playlist the step goes to the service; otherwise only
                // the local selection moves and the adapter redraws to show it.
                if (isServicePlayingPlaylist()) {
                    final Intent intent = new Intent(mAudioService.getPreviousAction(), null, this, mAudioService.getClass());
                    startService(intent);
                } else if (mPlaylist != null) {
                    mPlaylist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    final Intent intent = new Intent(mAudioService.getNextAction(), null, this, mAudioService.getClass());
                    startService(intent);
                } else if (mPlaylist != null) {
                    mPlaylist.advance(TrackChangeReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between the two orders based on the stored preference
                // and shows a toast for the new state.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                final RepeatMode mode = getRepeatMode();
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
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // onCreateContextMenu() stores the row position as the item id, so -1 is passed on to the
        // default handling.
        final int index = item.getItemId();
        if (index != -1) {
            // mListOffset is private and no code here assigns it, so it keeps 0 and the position
            // equals the row.
            final int position = index + mListOffset;
            // The group id selects the action: 1 to 3 set a sound type, 4 shares, 6 shows track
            // info, 11 and 12 download, 13 cancels a download, 14 and 15 play, 16 pauses, 17
            // stops, 18 clears the saved position and 19 deletes the cached file.
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Sharing a row uses that row's title rather than the service's now-playing text
                // used by buildShareIntent().
                case 4:
                    if (shareEnabled) {
                        // Share the status text
                        Intent sendIntent = null;
                        if (mPlaylist != null) {
                            AudioItem audioItem = mPlaylist.getItem(position);
                            if (audioItem != null) {
                                String title = buildTrackTitle(audioItem);
                                if (title.length() == 0) {
                                    String actionText = ActionBarHelper.themeNameFor(this, themeColor);
                                    title = getString(R.string.listening_to, actionText);
                                }
                                sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        
                        // Start the intent
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case 6:
                    if (mPlaylist != null) {
                        AudioItem track = mPlaylist.getItem(position);
                        if (track != null) {
                            final TrackType connType = track.getSource();
                            final boolean isStreaming = connType.isLive();
                            
                            // Remember the track; the dialog starts the info request
                            mGettingTrackInfo = track;
                            // Dialog 3 is the progress dialog; onPrepareDialog() reads
                            // mGettingTrackInfo to start the info request.
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (mPlaylist != null) {
                        AudioItem curItem = mPlaylist.getItem(position);
                        if (curItem != null) {
                            // Only download tracks that are cacheable, but not streams
                            if (curItem.isDownloadable()) {
                                TrackType connType = curItem.getSource();
                                boolean isStreaming = connType.isLive();
                                if (!isStreaming) {
                                    if (mCacheService != null) {
                                        // The third argument matches the AUTOPLAY extra of the
                                        // fallback intent, true here and false in group 12.
                                        mCacheService.download(curItem.getUrl(), false, true);
                                    } else {
                                        // Without a bound cache service, use a startService call
                                        Intent cacheIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        // The fallback intent reaches AudioCacheService with the
                                        // DOWNLOAD action and the item's URL.
                                        cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", curItem.getUrl());
                                        cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                                        startService(cacheIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (mPlaylist != null) {
                        AudioItem curItem = mPlaylist.getItem(position);
                        if (curItem != null) {
                            // Only download tracks that are cacheable, but not streams
                            if (curItem.isDownloadable()) {
                                TrackType connType = curItem.getSource();
                                boolean isStreaming = connType.isLive();
                                if (!isStreaming) {
                                    if (mCacheService != null) {
                                        mCacheService.download(curItem.getUrl(), false, false);
                                    } else {
                                        // Without a bound cache service, use a startService call
                                        Intent cacheIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", curItem.getUrl());
                                        cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                                        startService(cacheIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    if (mPlaylist != null && mCacheService != null) {
                        AudioItem curItem = mPlaylist.getItem(position);
                        if (curItem != null) {
                            mCacheService.cancelDownload(curItem.getUrl());
                        }
                    }
                    break;
                case 14:
                    // Play the selected track
                    playTrack(position);
                    break;
                case 15:
                    // Play the selected track
                    playTrack(position);
                    break;
                case 16:
                    // Pause if the user selected the current item
                    if (mAudioService != null && mPlaylist != null) {
                        // Pausing applies only when the service holds this playlist and the chosen
                        // row is its current index.
                        boolean isCurrentItem = (mPlaylist.isSameAs(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(position));
                        if (isCurrentItem) {
                            mAudioService.reset();
                            mAudioService.setAutoPlay(false);
                            final Intent intent = new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    // Stop if the user selected the current item
                    if (mAudioService != null && mPlaylist != null) {
                        boolean isCurrentItem = (mPlaylist.isSameAs(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(position));
                        if (isCurrentItem) {
                            mAudioService.reset();
                            mAudioService.setAutoPlay(false);
                            final Intent intent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    // Clear the selected track's position, resetting the service if it is the current item
                    if (mAudioService != null && mPlaylist != null) {
                        boolean isCurrentItem = false;
                        boolean madeChanges = false;
                        // Clearing on the current item also seeks the service to 0; for any other
                        // row only the cache position is reset, and only when the cache service is
                        // bound.
                        isCurrentItem = (mPlaylist.isSameAs(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(position));
                        if (isCurrentItem) {
                            mAudioService.reset();
                            mAudioService.setAutoPlay(false);
                            mAudioService.seekTo(0);
                            if (mCacheService != null) {
                                // Playlist entry getUrlAt(position) is the key the cache uses for the
                                // saved position.
                                mCacheService.setPosition(mPlaylist.getUrlAt(position), 0);
                            }
                            madeChanges = true;
                        } else {
                            if (mCacheService != null) {
                                mCacheService.setPosition(mPlaylist.getUrlAt(position), 0);
                                madeChanges = true;
                            }
                        }
                        // The adapter redraws only when something was reset.
                        if (madeChanges) {
                            // Refresh the display so the user has a visual cue
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (mPlaylist != null) {
                        AudioItem curItem = mPlaylist.getItem(position);
                        if (curItem != null) {
                            if (mCacheService != null) {
                                // Deleting uses the bound cache service when available, else a
                                // DELETE intent to AudioCacheService.
                                mCacheService.deleteItem(curItem.getUrl());
                            } else {
                                // Without a bound cache service, use a startService call
                                Intent cacheIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", curItem.getUrl());
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                // Unknown groups go to the default handling; every known group returns true below
                // even when its enabled flag blocked the action.
                default:
                    return super.onContextItemSelected(item);
            }
            return true;// if we got here, we processed the item
        }
        
        return super.onContextItemSelected(item);
    }
    
    /** Called when the activity is first created.
     * 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // Inflate the view stub containing the player controls
        final ViewStub playerControlsStub = (ViewStub) findViewById(R.id.music_controls);
        // The player controls are inflated from the music_controls layout; a null result hides the
        // stub.
        if (playerControlsStub != null) {
            playerControlsStub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1 is View.NO_ID, so the inflated view keeps the id from its own
            // layout.
            playerControlsStub.setInflatedId(-1);
            View playerControls = playerControlsStub.inflate();
            if (playerControls == null) {
                playerControlsStub.setVisibility(View.GONE);
            } else {
                final TextView playerTrackTitle = (TextView) playerControls.findViewById(R.id.track_title);
                if (playerTrackTitle != null) {
                    // parseColor() throws IllegalArgumentException for a malformed color string;
                    // that case leaves the default text color.
                    try {
                        playerTrackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException illegalArgumentException) {}
                }
            }
        }

        // Locate cached views and configure click handlers
        if (mPlayButton == null) {
            // Every transport and indicator control routes its clicks to onClick() in this class.
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(this);
        }

        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        
        View shuffle = (View) findViewById(R.id.indicator_shuffle_box);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }
        
        View repeat = (View) findViewById(R.id.indicator_repeat_box);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }
        
        // Look up the value for the action bar if not yet known
        if (themeColor == -1) {
            // The theme index is looked up once and reused by the action bar setup here, in
            // onStart(), and in the share text fallbacks.
            themeColor = ActionBarHelper.themeIndexFor(this);
        }
        
        // Set up our action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureActionBar(actionBar, false, sActionBarOptions.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeColor);
        }
        
        // Get the list and register it for a context menu
        ListView list = getListView();
        // Long presses on rows open the menu built by onCreateContextMenu().
        registerForContextMenu(list);
        
        // Find and cache the image used for the player background
        mBackgroundImage = (ImageView) findViewById(R.id.background_image);
        if (mBackgroundImage != null) {
            ImageLoader.loadImage(mBackgroundImage, getResources(), R.drawable.audio95423_background_image);
        }

        boolean hadTrack = false;
        if (savedInstanceState != null) {
            // Restore the track info state
            mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // hadTrack records that a track info dialog was showing or a request was pending,
            // which widens the accepted age of the saved playlist below.
            hadTrack = mShowingTrackInfo;
            mLastBad7Html = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + mLastBad7Html;
            mGettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
            if (mGettingTrackInfo != null) {
                hadTrack = true;
            }
            mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
            mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            // The saved title text is restored into the view before the service reports anything.
            mStatusText = savedInstanceState.getString("StatusText");
            if (mStatusText != null) {
                setTrackTitle(mStatusText);
            }
            
            // Get flags for refresh progress visibility, etc.
            mStartProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            // The refresh item and expandable flags come back from the saved state, so a recreated
            // activity keeps its menu without recomputing them.
            mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            mPlaylistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh start may start playback when the list is first filled
        mNeedsInitialLoad = (savedInstanceState == null);
        
        // When the manager is already loading, no new load is requested; its broadcast will supply
        // the playlist.
        final boolean usePlaylistManager = Audio95423_PlaylistManager.isLoading(this);
        if (usePlaylistManager) {
            // On a fresh start the expandable flag is computed from the track type and file arrays
            // and also decides whether the refresh item is kept.
            if (savedInstanceState == null) {
                mNeedRefreshAction = mPlaylistExpandable = Playlist.isExpandable(this,
                        R.array.Audio95423_track_types, R.array.Audio95423_track_files);
            }
            // An expansion still in progress shows its spinner again.
            if (Audio95423_PlaylistManager.isExpanding(this)) {
                showExpandProgress();
            }
        } else {
            mPlaylistExpandable = Playlist.isExpandable(this,
                    R.array.Audio95423_track_types, R.array.Audio95423_track_files);
            if (mPlaylistExpandable) {
                mNeedRefreshAction = true;// tell onCreateOptionsMenu() to keep the refresh item
                
                // Load the saved playlist; accept any age while track info is involved
                if (mShowingTrackInfo || hadTrack) {
                    // A maximum age of 0 is passed when track info is involved, while the other
                    // branch accepts a saved playlist up to 86400000 milliseconds, that is 24
                    // hours, old.
                    requestPlaylistLoad(0L);
                } else {
                    requestPlaylistLoad(86400000L);
                }
            } else {
                // Build the embedded playlist and populate now instead of waiting for broadcast
                mPlaylist = new PlaylistExpander(this)
                    .withKey("Audio95423/playlist_527128_499528_95423")
                    .fromResources(this, R.array.Audio95423_track_files, R.array.Audio95423_track_titles,
                            R.array.Audio95423_track_descriptions, R.array.Audio95423_track_types)
                    .withSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .withClassName(getClass().getName())
                    .build();
                // The embedded playlist is built and shown at once instead of waiting for a
                // manager broadcast.
                populateList(list);
            }
        }

        // Ensure that hardware volume control keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // The tracker is given the content layout view along with the activity.
        ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        ThemeHelper.applyTheme(this);
        
        // Make note of the screen's orientation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The rotation is stored for the activity's later use; it stays -1 when no display is
        // returned.
        if (display != null) {
            mDisplayRotation = display.getRotation();
        }
    }
    
    /**
     * Creates a context menu that shows only the enabled items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu info is cast to AdapterContextMenuInfo, which holds the row position for list
        // views.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        // Find the location of the selected item
        final int position = info.position + mListOffset;
        // No items are added for an invalid position, so the menu then has no entries from this
        // class.
        if (mPlaylist != null && mPlaylist.isValidIndex(position)) {
            AudioItem item = mPlaylist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Items use the row position as their id and the group as the action, matching the
                // decoding in onContextItemSelected(); track info is offered only when the row has
                // an item.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                // The ringtone entry also requires phone hardware, unlike the notification and
                // alarm entries.
                if (hasPhoneHardware()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Dialog 0 is the about box, 2 the track info view and 3 the progress shown while info
            // is fetched.
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            case 2: {
                // Inflate the dialog body's layout and remember it, then create a dialog using it
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated body is kept so onPrepareDialog() and onSaveInstanceState() can
                // reach its fields.
                mTrackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(mTrackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener8(this))
                    .setOnCancelListener(new DialogCancelListener8(this))
                    .create();
            } break;
            case 3: {
                final ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling the progress dialog is handled by TaskCancelListener6.
                pd.setOnCancelListener(new TaskCancelListener6(this));
            } break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the Audio95423-specific menu
        MenuInflater inflater = getSupportMenuInflater();
        // The activity's own menu is inflated first and the default menu appended after it.
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Configure the share action provider, or remove the share item
        if (shareMenuEnabled) {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null) {
                ShareActionProvider share = (ShareActionProvider) shareMenu.getActionProvider();
                if (share != null) {
                    share.setShareHistoryFileName("share_history.xml");
                    // The share intent is built when the menu is created, so its text reflects the
                    // state at that moment.
                    Intent shareIntent = buildShareIntent();
                    share.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // Find and retain the refresh menu item
        if (mNeedRefreshAction) {
            // When the flag is set the refresh item is retained and a deferred spinner request is
            // replayed now.
            mRefreshMenuItem = menu.findItem(R.id.refresh);
            if (mStartProgressWhenReady) {
                showExpandProgress();
            }
        } else {
            // Otherwise the item is removed and the reference cleared so showExpandProgress()
            // defers again.
            mRefreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        
        super.onDestroy();
        
        AudioService service = mAudioService;
        
        // Cancel any in-progress track info task
        if (mTrackInfoTask != null) {
            // A running info task is cancelled with interruption allowed before the references are
            // cleared.
            mTrackInfoTask.cancel(true);
            mTrackInfoTask = null;
        }
        mGettingTrackInfo = null;
        // The service reference is dropped here; unbinding itself happens in onStop().
        mAudioService = null;
        
        // Release the background image
        if (mBackgroundImage != null) {
            // Both the image and background drawables are cleared before the view reference is
            // dropped.
            mBackgroundImage.setImageDrawable(null);
            mBackgroundImage.setBackgroundDrawable(null);
            
            // Clear the reference entirely
            mBackgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        final int adjustedPosition = position + mListOffset;
        // Negative adjusted positions are ignored, so such a click only reaches the default
        // handling.
        if (adjustedPosition >= 0) {
            playTrack(adjustedPosition);
        }
        super.onListItemClick(listView, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Process the selected options menu item
        boolean didComplete = true;
        // Actions that complete here leave didComplete true; the shuffle items and repeat items
        // without a playlist set it false so the action bar helper and the superclass also see the
        // item.
        switch (item.getItemId()) {
            case R.id.stop:
                if (mAudioService != null) {
                    final Intent intent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding so populateList() can restore it
                // after the new list arrives.
                saveListPosition();
                expandPlaylist();
                break;
            case R.id.share:
                // Create an intent to share the current status
                startActivity(buildShareIntent());
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                didComplete = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                didComplete = false;
                break;
            case R.id.repeat_mode_off:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    didComplete = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    didComplete = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    didComplete = false;
                }
                break;
            case R.id.goto_current_track:
                if (mPlaylist != null) {
                    AudioService service = mAudioService;
                }
                // The no_current_track toast is shown for every selection of this item.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                didComplete = false;
                break;
        }
        // Evaluation stops at the first true, so ActionBarHelper.handleOptionsItem() and the
        // superclass run only for items not completed above.
        return didComplete || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        
        // Save the current scroll position
        saveListPosition();
        
        // Cleared on every pause after saving the scroll position.
        mRetainingConfig = false;// reset flag
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Each section shows its heading, separator line and text only when its text is
            // non-empty; otherwise all three are hidden, and an empty title falls back to the
            // track_has_no_title string.
            case 2:
                // Fill in the track info fields
                if (mShowingTrackInfo && mTrackInfoView != null) {
                    // Title
                    TextView titleText = (TextView) mTrackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
                            titleText.setText(mTrackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    
                    // Artist
                    View artistHead = mTrackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = mTrackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) mTrackInfoView.findViewById(R.id.artist_text);
                    if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
                        if (artistHead != null) {
                            artistHead.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(mTrackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHead != null) {
                            artistHead.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    
                    // Album
                    View albumHead = mTrackInfoView.findViewById(R.id.album_heading);
                    View albumLine = mTrackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) mTrackInfoView.findViewById(R.id.album_text);
                    if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
                        if (albumHead != null) {
                            albumHead.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(mTrackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHead != null) {
                            albumHead.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    
                    // Year
                    View yearHead = mTrackInfoView.findViewById(R.id.year_heading);
                    View yearLine = mTrackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) mTrackInfoView.findViewById(R.id.year_text);
                    if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
                        if (yearHead != null) {
                            yearHead.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(mTrackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHead != null) {
                            yearHead.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    
                    // Shoutcast
                    View shoutHead = mTrackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutLine = mTrackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutText = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);
                    if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0) {
                        if (shoutHead != null) {
                            shoutHead.setVisibility(View.VISIBLE);
                        }
                        if (shoutLine != null) {
                            shoutLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutText != null) {
                            shoutText.setText(mTrackInfoShoutcast);
                            shoutText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutHead != null) {
                            shoutHead.setVisibility(View.GONE);
                        }
                        if (shoutLine != null) {
                            shoutLine.setVisibility(View.GONE);
                        }
                        if (shoutText != null) {
                            shoutText.setVisibility(View.GONE);
                        }
                    }
                    
                    // Description
                    View descHead = mTrackInfoView.findViewById(R.id.description_heading);
                    View descLine = mTrackInfoView.findViewById(R.id.description_line);
                    TextView descText = (TextView) mTrackInfoView.findViewById(R.id.description_text);
                    if (mTrackInfoDescription != null && mTrackInfoDescription.length() > 0) {
                        if (descHead != null) {
                            descHead.setVisibility(View.VISIBLE);
                        }
                        if (descLine != null) {
                            descLine.setVisibility(View.VISIBLE);
                        }
                        if (descText != null) {
                            descText.setText(mTrackInfoDescription);
                            descText.setVisibility(View.VISIBLE);
                            
                            // Restore the scroll position after setting the description text
                            final ScrollView scroller = (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                // The scroll is posted so it runs after the new text has been laid
                                // out.
                                scroller.post(new ScrollToRunnable3(this, scroller));
                            }
                        }
                    } else {
                        if (descHead != null) {
                            descHead.setVisibility(View.GONE);
                        }
                        if (descLine != null) {
                            descLine.setVisibility(View.GONE);
                        }
                        if (descText != null) {
                            descText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3: {
                // Start the metadata task for the remembered track
                final AudioItem track = mGettingTrackInfo;
                // Without a remembered track the error runnable is posted instead of starting a
                // task.
                if (track != null) {
                    if (track.getSource().isLive()) {
                        // Live stream: fetch the stream metadata unless this URL failed last time
                        final String url = track.getUrl();
                        // A live stream URL equal to mLastBad7Html skips the network fetch. The
                        // empty StreamMetadata.empty() value is delivered instead, and setTrackInfo()
                        // treats it like null.
                        if (isNewStatus(url)) {
                            // A new live stream URL is fetched by MetadataFetchTask; its result
                            // returns through TrackLoadListener6 and the task is kept so it can be
                            // cancelled.
                            mGettingTrackInfo = track;
                            TrackLoadListener6 listener = new TrackLoadListener6(this, track);
                            MetadataFetchTask task = new MetadataFetchTask(listener);
                            mTrackInfoTask = task;
                            task.execute(new String[]{url});
                        } else {
                            // Skip the fetching task and go to completion notification
                            deliverTrackInfo(track, StreamMetadata.empty());
                        }
                    } else {
                        // Non-live tracks use MetadataLoadCallback, with one task for asset files
                        // and another for other URLs.
                        mGettingTrackInfo = track;
                        MetadataLoadCallback listener = new MetadataLoadCallback(this, track);
                        if (track.isAsset()) {
                            // Load metadata from an asset file
                            AssetInfoTask task = new AssetInfoTask(listener);
                            mTrackInfoTask = task;
                            try {
                                String fileName = track.getUrl();
                                String folder = mPlaylist != null ? mPlaylist.getFolder() : null;
                                // For example, folder "audio" and URL "t.mp3" open the asset
                                // "audio/t.mp3"; a null or empty folder leaves the URL as is.
                                if (folder != null && !"".equals(folder)) {
                                    fileName = folder + "/" + fileName;
                                }
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
                            } catch (IOException e) {
                                // If the asset cannot be opened, the task and pending track are
                                // cleared and TrackInfoRunnable9 is posted in place of a task
                                // result.
                                e.printStackTrace();
                                mTrackInfoTask = null;
                                mGettingTrackInfo = null;
                                if (mHandler != null) {
                                    mHandler.post(new TrackInfoRunnable9(this, track));
                                }
                            }
                        } else {
                            // Other tracks pass their URL to StreamInfoTask.
                            StreamInfoTask task = new StreamInfoTask(listener);
                            mTrackInfoTask = task;
                            task.execute(new String[]{track.getUrl()});
                        }
                    }
                } else if (mHandler != null) {
                    mHandler.post(new TrackInfoErrorRunnable17(this));
                }
            } break;
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Ensure that shuffle and repeat is correctly set
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        // The submenu radio items are checked from the stored preferences each time the menu is
        // prepared.
        if (shuffleMenu != null) {
            SubMenu shuffleSub = shuffleMenu.getSubMenu();
            if (shuffleSub != null) {
                int shuffleId = (getShuffleMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleItem = shuffleSub.findItem(shuffleId);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu repeatSub = repeatMenu.getSubMenu();
            if (repeatSub != null) {
                // Any repeat mode outside the three known ones checks the off item.
                RepeatMode mode = getRepeatMode();
                int repeatId;
                switch (mode) {
                    case OFF:
                        repeatId = R.id.repeat_mode_off; 
                        break;
                    case ONE_TRACK:
                        repeatId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem repeatItem = repeatSub.findItem(repeatId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        
        // Reload or re-expand the playlist when it is not built in
        if (mPlaylistExpandable) {
            // Only an expandable playlist is refreshed on restart: an EXPANDED status re-expands
            // it and a SAVED status reloads it with the 24-hour age limit.
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status = Audio95423_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate() and before onResume(), which applies the stored list state.
        super.onRestoreInstanceState(savedInstanceState);
        
        // Remember the list state; it is applied in onResume()
        mListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Restore the list scroll position
        if (mListState != null) {
            // The state is cleared once applied so a later resume does not jump back.
            getListView().onRestoreInstanceState(mListState);
            mListState = null;
        }
        
        ActivityTracker.onActivityResumed(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Sets the flag before handing back the superclass value; onPause() clears it.
        mRetainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the list scroll position
        mListState = getListView().onSaveInstanceState();
        // The same state is written to the bundle and onRestoreInstanceState() reads it back.
        outState.putParcelable("listState", mListState);
        
        // Save info about any current track info dialog
        if (mGettingTrackInfo != null) {
            // A pending track info request is saved only while one exists, which onCreate() uses
            // to set hadTrack.
            outState.putParcelable("GettingTrackInfo", mGettingTrackInfo);
        }
        // The texts and flags are saved unconditionally, including nulls, so onCreate() restores
        // them as they were.
        outState.putString("LastBad7Html", mLastBad7Html);
        outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
        
        // When showing track info, remember the most recent scroll position
        if (mShowingTrackInfo && mTrackInfoView != null) {
            // The scroll offset is read only while the dialog is showing and its view exists;
            // otherwise the value from the last save is not rewritten.
            View scroller = mTrackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                mTrackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", mTrackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", mTrackInfoTitle);
        outState.putString("TrackInfoAlbum", mTrackInfoAlbum);
        outState.putString("TrackInfoArtist", mTrackInfoArtist);
        outState.putString("TrackInfoYear", mTrackInfoYear);
        outState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
        outState.putString("TrackInfoDescription", mTrackInfoDescription);
        
        // Save the refresh menu item state
        outState.putBoolean("StartProgressWhenActionReady", mStartProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", mPlaylistExpandable);
        
        // Save the status text
        outState.putString("StatusText", mStatusText);
    }

    /**
     * Bind to the audio service, register the receivers, and refresh the controls.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityTracker.onActivityStarted(this);
        
        // The action bar theme is reapplied each start using the index found in onCreate().
        ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeColor);

        // Cache the player type from the user's preference
        mPlayerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service unless bound or a binding is in progress
        if (!mBound && !mBinding) {
            // Binding starts the service with the START action, and onStop() undoes it.
            mBinding = true;
            final Intent serviceIntent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Register the audio service receiver
        if (mAudioReceiver == null) {
            // Each receiver is created and registered only when its field is null, and onStop()
            // clears the fields, so start and stop stay balanced.
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver handles the service's state, now-playing text, position, track change
            // and error broadcasts.
            mAudioReceiver = new Audio95423$AudioServiceReceiver(this);
            if (mAudioReceiver != null) {
                registerReceiver(mAudioReceiver, filter);
            }
        }
        
        // Register the ringtone listener
        if (ringtoneReceiver == null) {
            // Receives the RINGTONE_SET and ERROR results of the intents sent in
            // setRingtoneFromItem().
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio95423$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        // Register the playlist manager listener
        if (mPlaylistManagerReceiver == null) {
            // Receives the load, save, expand and error results of the intents sent to the
            // playlist manager.
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95423.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mPlaylistManagerReceiver = new Audio95423$PlaylistManagerReceiver(this);
            if (mPlaylistManagerReceiver != null) {
                registerReceiver(mPlaylistManagerReceiver, filter);
            }
        }
        
        // Refresh the user interface controls
        refreshControls();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // Save an expandable playlist when leaving the activity
        if (mPlaylistExpandable && !Audio95423_PlaylistManager.isSaving(this)) {
            // An expandable playlist is saved unless the manager reports a save already in
            // progress.
            savePlaylist();
        }
        // A pending metadata task is cancelled and dropped so it does not outlive the visible
        // activity.
        if (mPendingMetadata != null) {
            mPendingMetadata.cancel(true);
            mPendingMetadata = null;
        }
        
        // Disconnect from the audio service
        if (mBound) {
            // Unbinding clears both flags, allowing onStart() to bind again later.
            unbindService(mConnection);
            mBound = false;
            mBinding = false;
        }

        // Unregister the receivers
        if (mAudioReceiver != null) {
            // Each receiver registered in onStart() is unregistered and its field cleared so the
            // next start registers it anew.
            unregisterReceiver(mAudioReceiver);
            mAudioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (mPlaylistManagerReceiver != null) {
            unregisterReceiver(mPlaylistManagerReceiver);
            mPlaylistManagerReceiver = null;
        }
        
        // Drop the cached views
        mTrackTitle = null;
        // The cached title and seek bar are dropped, so the next refresh looks them up again and
        // rewrites the title.
        mSeekBar = null;
        
        // Any spinner or pending spinner request is cleared before stopping.
        hideExpandProgress();
        
        ActivityTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = mAudioService;
    }
}
