/*
 * Shows a track list for one playlist and drives playback through a bound AudioService, sending
 * every play, pause, stop, previous and next command to it as an intent. The playlist is built
 * straight from resource arrays when it is not expandable. When it is expandable, it is loaded or
 * expanded by the Audio95414_PlaylistManager service, and the results come back as broadcasts to a
 * receiver that is registered in onStart and removed in onStop. The activity mirrors service state
 * into the seek bar, the time labels and the play/pause buttons. Shuffle and repeat choices are
 * stored in a shared preferences file and pushed to both the local playlist and the service's
 * playlist. Row context menus lead to ringtone setting, sharing, track-info dialogs fed by
 * background tasks, and cache downloads.
 */
package com.CyleRia.OumKalthoum;

import android.app.Activity;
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
import android.widget.ListAdapter;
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

public class Audio95414 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Shared by all instances; onCreate asks it whether the action bar's home button should act as
     * "up" for the "list" screen.
     */
    private static HomeAsUpHelper themeRegistry = new HomeAsUpHelper();
    /**
     * Inflated once by onCreateDialog for dialog 2, then filled on every showing by
     * onPrepareDialog. onSaveInstanceState reads its scroll view's offset.
     */
    private View trackInfoView;
    /**
     * The trackInfo strings are what dialog 2 displays. applyTrackInfo writes them, and they
     * survive recreation through the instance-state bundle. A null or empty value hides that whole
     * section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    /**
     * Item whose details dialog 3 is fetching. It is saved in the instance state so a recreated
     * activity can tell that a fetch was under way, and showTrackInfo and onDestroy clear it.
     */
    AudioItem gettingTrackItem;
    /**
     * Background task currently fetching track details; onDestroy cancels it with interruption
     * allowed.
     */
    TrackInfoTask metadataTask;
    /**
     * Compared by isNewTitle and saved under the "LastBad7Html" key. Because it is volatile, a
     * write on one thread is visible to reads on any other.
     */
    volatile String lastHtml;
    /**
     * Decides whether the playlist goes through the manager service (load on create, reload on
     * restart, save on stop) or is built directly from resource arrays.
     */
    private boolean playlistExpandable;
    private CacheRefreshTask13 progressTask;
    private ImageView backgroundImage;
    
    /**
     * Added to list positions to turn them into playlist indexes in item clicks and context-menu
     * handling. At its default of 0, position and index are the same.
     */
    private int listOffset;
    /**
     * -1 means the theme index is not yet resolved; onCreate fills it from ActionBarHelper before
     * the action bar is themed.
     */
    int themeId = -1;
    String trackInfoDescription;
    /**
     * The activity's own copy of the track list. It may differ from the service's playlist, which
     * is why many methods check isSameAs before sending commands to the service.
     */
    Playlist playlist;
    private Audio95414$PlaylistManagerReceiver playlistReceiver;
    
    /**
     * Set when showProgressAction runs before the refresh menu item exists. onCreateOptionsMenu
     * sees it and starts the spinner once the item is there.
     */
    private boolean progressPending;
    private MenuItem refreshItem;
    /**
     * True only for expandable playlists; when false, onCreateOptionsMenu removes the refresh item
     * and refreshItem stays null.
     */
    private boolean refreshNeeded;
    private static boolean useDefaults = true;
    /**
     * Set only when onCreate had no saved state; bindListAdapter uses it once to decide on
     * automatic playback.
     */
    boolean firstLoad;
    
    private TextView trackTitleView;
    TextView timeCurrentView;
    private TextView timeTotalView;
        
    /**
     * Created while the activity is being constructed, so it posts to the main thread's looper;
     * result runnables from background fetches go through it so they touch views on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
     * onResume, after which it is cleared.
     */
    private Parcelable listState;
    private int displayRotation = -1;
    
    boolean trackFlag;
    private Audio95414$AudioServiceReceiver audioReceiver;
    private boolean notificationEnabled = true;
    AsyncTask playlistLoader;
    private boolean shareActionEnabled = true;
    SeekBar seekBar;
    boolean flagUnused = false;
    private boolean shareEnabled = true;
    private boolean alarmEnabled = true;
    /**
     * onStop unbinds only while this is true and then resets it together with serviceBinding.
     */
    boolean serviceBound = false;
    boolean showingTrackInfo;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
    // blinks the current time while playback is paused
    ProgressTicker2 timeBlinker = new ProgressTicker2(new BlinkRunnableB2(this));
    /**
     * Posted on the seek bar one second after a refresh while the service is playing, to advance
     * the progress display.
     */
    Runnable progressUpdater = new ProgressUpdateRunnableB2(this);
    AudioCacheService cacheService;
    String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Audio95414$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Connection used for every bind to the playback service, both in onStart and in playTrack.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnectionB(this);
    private ServiceConnection playlistConnection = new CacheServiceConnectionB2(this);
    AudioService audioService;
    /**
     * Set before bindService so that onStart and playTrack do not issue a second bind while a
     * connection is still pending.
     */
    private boolean serviceBinding = false;
    private boolean ringtoneEnabled = true;
    
    /**
     * One Toast is reused so that quick successive notices replace its text instead of queuing
     * separate toasts.
     */
    private Toast toast = null;
    /**
     * Set when the activity hands over state across a configuration change, and cleared again at
     * the next onPause.
     */
    private boolean retainingConfig;

    /**
     * Vertical scroll offset of the description in dialog 2. It is saved and restored with the
     * instance state and passed to ScrollToPositionRunnable12 through this activity.
     */
    int scrollY;

    /**
     * Builds the "listening to" text for the given track.
     * 
     * @param curItem track to describe
     * @return the label that shows the track title/info
     */
    private String buildTrackTitle(AudioItem curItem) {
        String trackTitle;
        
        // A null item still produces the "listening to" wrapper, around an empty string.
        if (curItem != null) {
            String title = curItem.getTitle();
            // With no title the URL stands in for it. With neither a title nor a URL the text is
            // empty, and the subtitle step below is skipped.
            if (title == null || title.length() <= 0) {
                String uri = curItem.getUrl();
                if (uri != null && uri.length() > 0) {
                    trackTitle = curItem.getUrl();
                } else {
                    trackTitle = "";
                }
            } else {
                String artist = curItem.getArtist();
                String album = curItem.getAlbum();
                String year = curItem.getYear();
                
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                
                // Present fields go in brackets in the order artist, album, year, separated by
                // commas. For example, title "Song", artist "A", no album and year "1970" give
                // "Song (A, 1970)".
                if (hasArtist || hasAlbum || hasYear) {
                    String trackInfo = title + " (";
                    if (hasArtist) {
                        trackInfo += artist;
                        if (hasAlbum) {
                            trackInfo += (", " + album);
                        }
                        if (hasYear) {
                            trackInfo += (", " + year);
                        }
                    } else if (hasAlbum) {
                        trackInfo += album;
                        if (hasYear) {
                            trackInfo += (", " + year);
                        }
                    } else if (hasYear) {
                        trackInfo += year;
                    }
                    trackInfo += ")";
                    trackTitle = trackInfo;
                } else {
                    trackTitle = title;
                }
                
                // Items with a subtitle also get their URL after a space. For example, "Song (A,
                // 1970)" becomes "Song (A, 1970) " followed by the URL.
                if (curItem.hasSubtitle()) {
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }
                    trackTitle += curItem.getUrl();
                }
            } 
        } else {
            trackTitle = "";
        }
        
        // Every result, empty or not, is passed through the listening_to format string.
        trackTitle = getString(R.string.listening_to, trackTitle);
        
        return trackTitle;
    }
    
    private void setAsSound(int trackIndex, int ringtoneType) {
        // Ringtone files need mounted external storage; without it the user gets a long toast
        // naming the sound type, and nothing else happens.
        if (! "mounted".equals(Environment.getExternalStorageState())) {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_no_external_storage, new Object[] { describeRingtoneType(ringtoneType) }), 
                Toast.LENGTH_LONG).show();
        } else if (this.playlist != null) {
            AudioItem curItem;
            // An out-of-range index yields a null item, which falls through to the "could not get
            // selected item" toast.
            if (playlist.isValidIndex(trackIndex)) {
                curItem = playlist.getItem(trackIndex);
            } else {
                curItem = null;
            }
            if (curItem != null) {
                // Live streams have no file to set, so they are refused for all three sound types.
                if (curItem.getSource().isLive()) {
                    Toast.makeText(this, 
                            getString(R.string.unable_to_set_live_stream, new Object[] { describeRingtoneType(ringtoneType)}), Toast.LENGTH_LONG).show();
                } else if (isPhoneDevice() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                    // The actual work is done by SetRingtoneService. Its outcome arrives as
                    // RINGTONE_SET or ERROR broadcasts, which ringtoneReceiver handles while the
                    // activity is started.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", curItem);
                    intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                    intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                } else {
                    // A duration of 1 is Toast.LENGTH_LONG; the same literal appears in the other
                    // error toasts of this class.
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing linger as the maximum age
     * in milliseconds. onCreate passes 0 when track info is being shown or fetched, and a day
     * otherwise. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void startPlaylistLoad(long linger) {
        Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.action.LOAD",
                null, this, Audio95414_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95414_playlist.json");
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", linger);
        startService(intent);
    }

    void bindListAdapter(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter. Later calls hand the new playlist to the
            // existing adapter, so the list view keeps the same adapter instance.
            if (getListAdapter() == null) {
                ListAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95414);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the first visible row and its pixel offset that savePosition stored in this
            // activity's private preferences, with 0/0 when nothing was saved.
            SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
            if (prefs != null) {
                int savedPosition = prefs.getInt("listIndex", 0);
                int savedTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(savedPosition, savedTop);
            }
            // firstLoad is true only when the activity was created without saved state, and it is
            // cleared after the first pass with a playlist and a service. At that point playback
            // starts from track 0 in two cases: the service is still preparing, or it is idle on a
            // different playlist.
            if (firstLoad && playlist != null && audioService != null) {
                // Compared before the branches because the playback case depends on whether the
                // service already holds this playlist.
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isPreparing()) {
                    playTrack(0);
                } else if (audioService.isIdle() && ! samePlaylist) {
                    playTrack(0);
                } 
                firstLoad = false;
            }
        }
    }

    /**
     * Static helper that fills the activity's track-info fields for dialog 2 from an item and
     * optional stream metadata. StreamMetadata.empty() is checked by identity and treated like
     * null.
     */
    static void applyTrackInfo(Audio95414 audio, AudioItem item, StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Two line separators put the stream's current song below the item title. For
                // example, "Radio X" with song "Y" becomes "Radio X", a blank line, then "Y".
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // Builds five lines: the online or offline status (a nonzero stream status counts as
            // online), current and unique listeners, peak listeners, max listeners, and bitrate.
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                            : audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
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
        // Artist, album and year are always blanked here, so those sections stay hidden when
        // onPrepareDialog shows metadata gathered this way.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }
    
    /**
     * Clears the fetch bookkeeping first, so a later recreation does not think a fetch is still
     * running. It then posts TrackPreparedRunnableB so the dialog work runs on the handler's
     * thread, whatever thread called this.
     */
    void showTrackInfo(AudioItem item, StreamMetadata info) {
        metadataTask = null;
        gettingTrackItem = null;
        if (handler != null) {
            handler.post(new TrackPreparedRunnableB(this, item, info));
        }
    }

    private void updateShuffleIndicator(PlayOrder order) {
        ImageView indicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            // Any order other than SHUFFLE, including ones added to PlayOrder later, shows the
            // "off" icon.
            switch (order) {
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
     * Applies the order to the local playlist, then to the service's playlist, updates the
     * indicator, and stores the choice. Shuffling the local list happens first, so the service's
     * list can be checked against it afterwards.
     */
    private void setPlaylistMode(PlayOrder mode, String notice) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    // The service's list is reshuffled only when hasSameOrder reports a difference
                    // from the local list, or when there is no local list to compare with.
                    if (! servicePlaylist.hasSameOrder(playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // Stored in the same preferences file and under the same key that getPlaylistMode reads.
        // commit() writes synchronously, so the next read sees the new mode.
        SharedPreferences settings = 
            getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Activity.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Callers from the options menu pass null, so menu changes show no toast while button taps
        // do.
        if (notice != null && notice.length() > 0) {
            showToast(notice);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
            case OFF:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }
    
    /**
     * Same pattern as setPlaylistMode: the mode goes to the service and to the local playlist
     * independently, either may be absent, and it is then persisted under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String notice) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences settings = 
            getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Activity.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (notice != null && notice.length() > 0) {
            showToast(notice);
        }
    }

    void updatePlayButtons(boolean isplaying) {
        // The pause button is shown only while the service is playing this activity's playlist.
        // When the service is playing some other playlist, play stays visible so this list can be
        // started.
        boolean disablePlay = isplaying && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (disablePlay) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (disablePlay) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service maps it to. It is false whenever the cache service is unbound, even
     * if the file exists.
     */
    static boolean isCached(Audio95414 audio, String uri) {
        return audio.cacheService != null && uri != null && uri.length() > 0
                && new File(audio.cacheService.getFilePath(uri)).exists();
    }

    boolean isNewTitle(String uri) {
        // A null URI never counts as new. Any other URI is new unless it equals the last stored
        // value.
        return (uri != null && !uri.equals(lastHtml));
    }
    
    /**
     * Expects the list adapter to be set already, since the track is read from it rather than from
     * the playlist; bindListAdapter sets the adapter.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem track = (AudioItem)getListAdapter().getItem(trackIndex);
        
        if (track != null) {
            if (audioService != null) {
                // The service is given this playlist and reset, with auto-play off, before the
                // play intent names the track index, so the index is read against the right list.
                audioService.setPlaylist(playlist);            
                audioService.reset();
                audioService.setAutoPlay(false);
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", trackIndex);
                startService(playIntent);
            
                // Dropping the cached title view makes refreshSeekBar look it up again and reload
                // the now-playing text.
                trackTitleView = null;
                // When the service is not bound yet, binding with the play intent lets the
                // connection callback do the UI refresh; otherwise the seek bar is refreshed at
                // once.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshSeekBar();
                }
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the service, keeping the service's current track selected
     * in it where possible. The service's playlist is left alone when it differs from both the
     * activity's current playlist and the new one.
     */
    static void syncServicePlaylist(Audio95414 audio, Playlist playlist) {
        if (audio.audioService != null && playlist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isEqualTo(audio.playlist)) {
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only when the item at that index is the
                    // item the service is actually playing. Otherwise the playing item is searched
                    // for in the new list, first as an item and then by its URL.
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
                        AudioItem currentItem = audio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOf(currentItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one past the new list's end, leaves the new playlist's
                    // current index unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // Runs whether or not the index was synced, so the new playlist always carries the
                // player's current state before the service receives it.
                playlist.setState(audio.audioService.getPlayerState());
            }
            audio.audioService.setPlaylist(playlist);
            audio.audioService.reset();
        }
    }

    private void showToast(String notice) {
        // Null or empty notices are ignored, so callers may pass the text straight through.
        if (notice != null && notice.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(notice);
                toast.show();
            }
        }
    }

    private String describeRingtoneType(int ringtoneType) {
        String rType = "";
        // Cases 1, 2 and 4 match RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM,
        // the only values setAsSound is called with. Any other value throws
        // IllegalArgumentException.
        switch (ringtoneType) {
        case 1:
            rType = getString(R.string.ringtone);
            break;
        case 2:
            rType = getString(R.string.notification_sound);
            break;
        case 4:
            rType = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return rType;
    }

    private void setTotalTime(String mTimeTotal) {
        // The view is looked up lazily and cached, so a missing view makes the call do nothing.
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(mTimeTotal);
        }
    }

    final void setCurrentTime(String currentTime) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTime);
        }
    }
    
    /**
     * Builds a playlist shell with the list key, automatic source and the stored play and repeat
     * modes. It hands the shell to the manager through a static slot, then asks the manager to
     * expand it from the track resource arrays and save the result as JSON.
     */
    final void expandPlaylist() {
        Intent getPlaylist = new Intent("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.action.EXPAND", null, 
                getApplicationContext(), Audio95414_PlaylistManager.class);
        Playlist expandedPlaylist = 
            new PlaylistExpander(this)
            .withKey("Audio95414/playlist_527128_499528_95414")
            .withSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .withClassName(getClass().getName())
            .build();
        // Resource IDs go in the intent rather than the arrays themselves, so the manager reads
        // the arrays from resources.
        if (expandedPlaylist != null) {
            Audio95414_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            getPlaylist.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95414_track_files);
            getPlaylist.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95414_track_titles);
            getPlaylist.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95414_track_descriptions);
            getPlaylist.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95414_track_types);
            getPlaylist.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95414_playlist.json");
            getPlaylist.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(getPlaylist);
            // The spinner stays up until hideProgressAction is called.
            showProgressAction();
        } else {
            // If the builder returns nothing, the list is re-bound with whatever playlist the
            // activity already holds, so the screen still shows something.
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            bindListAdapter(getListView());
        }
    }
    
    final void setTrackTitle(String title) {
        // Saved in the instance state and reapplied in onCreate, so the title survives rotation
        // even before the service reconnects.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The stored preference wins. Because a missing key already defaults to OFF, the playlist,
     * service and OFF fallbacks below are reached only when getSharedPreferences returns null. An
     * unknown stored name makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode playerRepeatMode = null;
        
        SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Activity.MODE_PRIVATE);
        if (settings != null) {
            playerRepeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (playerRepeatMode == null) {
            if (playlist != null) {
                playerRepeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                playerRepeatMode = audioService.getRepeatMode();
            } else {
                playerRepeatMode = RepeatMode.OFF;
            }
        }
        return playerRepeatMode;
    }

    /**
     * Same lookup as getRepeatMode, with SEQUENTIAL as the default for a missing PLAYLIST_MODE
     * key.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        
        SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Activity.MODE_PRIVATE);
        if (settings != null) {
            mode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Records the first visible row and the pixel offset of the first child. For example, row 12
     * scrolled 30 px up is stored as 12 and -30, and bindListAdapter restores that with
     * setSelectionFromTop(12, -30).
     */
    private void savePosition() { 
        int offset = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        int top;
        // An empty list has no child view, so the offset falls back to 0.
        if (firstView == null) {
            top = 0;
        } else {
            top = firstView.getTop();
        }
        SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", offset);
                editor.putInt("listTop", top);
                // Player state and current track are stored as well whenever there is a playlist.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingCurrentPlaylist() {
        // True only with a bound service whose playlist isSameAs the local one. Prev, next, the
        // seek bar and the play button all use this test.
        return audioService != null && playlist != null && 
                playlist.isSameAs(audioService.getPlaylist());
    }

    static void stopTimeBlink(Audio95414 audio) {
        // After stopping the blinker the time view is forced visible, so the time is shown
        // wherever the blink stopped.
        if (audio.timeBlinker != null && audio.timeCurrentView != null) {
            audio.timeBlinker.stop();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isPhoneDevice() {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Only an explicit PHONE_TYPE_NONE counts as not a phone; a null manager is treated as a
        // phone.
        return ((manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Picks the share text in order: the service's now-playing text, unless it is the "no track"
     * string; then the local playlist's current item; then the theme name. Each choice goes
     * through the listening_to format.
     */
    private Intent buildShareIntent() {
        String trackTitle = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                trackTitle = getString(R.string.listening_to, title);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            // Subtitled items add their URL after a space, even when the now-playing text was
            // skipped.
            if (currentItem != null && currentItem.hasSubtitle()) {
                if (trackTitle.length() > 0) {
                    trackTitle += " ";
                }
                trackTitle += currentItem.getUrl();
            }
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                trackTitle = buildTrackTitle(item);
            }
        }
        if (trackTitle.length() == 0) {
            trackTitle = ActionBarHelper.themeNameFor(this, themeId);
            trackTitle = getString(R.string.listening_to, trackTitle);
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", trackTitle);
        return shareIntent;
    }

    /**
     * The refresh item exists only after onCreateOptionsMenu, so calls made before then are
     * remembered in progressPending and replayed there.
     */
    private void showProgressAction() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Static helper that puts the seek bar back to 0 and the current time to "0:00"; the seek bar
     * is looked up if it is not cached yet.
     */
    static void resetProgress(Audio95414 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

    /**
     * progressPending is cleared as well, so a later menu creation does not restart the spinner.
     */
    final void hideProgressAction() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    final void refreshSeekBar() {
        // The seek bar is always looked up again because onStop drops the cached reference.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        
        if (seekBar != null) {
            // With no service, or with the service playing another playlist, the bar is disabled,
            // and the play/pause buttons are not updated here.
            if (audioService == null || ! isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int duration = audioService.getDuration();
                    // The maximum is the service's duration and the progress is its current
                    // position, so both use the service's time unit.
                    seekBar.setMax(duration);
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
    
                    int trackPosition = audioService.getCurrentPosition();
                    // A position of -1 means the service has no position yet, so the display falls
                    // back to 0 and "0:00".
                    if (trackPosition != -1) {
                        seekBar.setProgress(trackPosition);
                        setCurrentTime(TimeFormatter.format(trackPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    boolean playing = audioService.isPlaying();
                    if (playing) {
                        // Removing before posting keeps repeated refreshes from stacking several
                        // pending updaters; only one tick is scheduled, one second ahead.
                        seekBar.removeCallbacks(progressUpdater);
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                
                // A fresh listener is attached on every refresh, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerB2(this));
                updatePlayButtons(audioService.isPlaying());
            }
        }
    }
    
    final void savePlaylist() {
        Intent save = new Intent("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.action.SAVE",
                null, this, Audio95414_PlaylistManager.class);
        save.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", 
                "Audio95414_playlist.json");
        // The manager receives the playlist object through a static slot rather than through the
        // intent, so that slot must be set before the service handles the SAVE action.
        Audio95414_PlaylistManager.setCurrentPlaylist(playlist);
        startService(save);
    }

    static void startTimeBlink(Audio95414 audio) {
        if (audio.timeBlinker != null) {
            audio.timeBlinker.start();
        }
    }

    /**
     * Static helper that redraws both mode icons from the stored preferences.
     */
    static void refreshModeIndicators(Audio95414 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View v) {
        if (v != null) {
            int buttonId = v.getId();
            Intent service;
            // Play gives the service this activity's playlist and starts at its current index, or
            // at 0 when there is no playlist.
            if (buttonId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    
                    service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int startingIndex = 0;
                    if (playlist != null) {
                        startingIndex = playlist.getCurrentIndex();
                    }
                    service.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", startingIndex);
                    service.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                    startService(service);
                } 
            } else if (buttonId == R.id.pause) {
                if (audioService != null) {
                    service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(service);
                }
            } else if (buttonId == R.id.stop) {
                if (audioService != null) {
                    service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(service);
                }
            } else if (buttonId == R.id.prev) {
                // When the service is playing this playlist, prev goes to the service. Otherwise
                // only the local cursor moves, and the list is redrawn to show the new current
                // row.
                if (isPlayingCurrentPlaylist()) {
                    service = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(service);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter listView = (BaseAdapter)getListAdapter();
                        if (listView != null) {
                            listView.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    }
                }
            } else if (buttonId == R.id.next) {
                // Next works like prev, advancing the local list with a MANUAL reason when the
                // service is busy with another playlist.
                if (isPlayingCurrentPlaylist()) {
                    service = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(service);
                } else {
                    if (playlist != null) {
                        playlist.advance(TrackChangeReason.MANUAL);
                        BaseAdapter listView = (BaseAdapter)getListAdapter();
                        if (listView != null) {
                            listView.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    }
                }
            } else if (buttonId == R.id.indicator_shuffle_box) {
                PlayOrder shufflePlaylist = getPlaylistMode();
                // Any mode other than SEQUENTIAL counts as on, so a tap turns it off.
                if (shufflePlaylist == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (buttonId == R.id.indicator_repeat_box) {
                RepeatMode shufflePlayMode = getRepeatMode();
                
                // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for
                // each new mode.
                switch (shufflePlayMode) {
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
        boolean itemHandled;
        
        int itemId = item.getItemId();
        // Item IDs are list positions as added in onCreateContextMenu, so listOffset is added to
        // get playlist indexes. For example, with offset 0, row 3 selects playlist item 3.
        if (itemId != -1) {
            itemId += listOffset;
            // The group number selects the action. onCreateContextMenu adds groups 1 to 4 and 6;
            // groups 11 to 19 are handled here as well, and unknown groups go to the superclass.
            switch (item.getGroupId()) {
            case 1:
                // Each sound action also checks its enable flag here, not only when the menu is
                // built.
                if (ringtoneEnabled) {
                    setAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    setAsSound(itemId, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:            
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem curItem = playlist.getItem(itemId);
                        if (curItem != null) {
                            String trackTitle = buildTrackTitle(curItem);
                            // Falls back to the theme name when the built title has no characters.
                            if (trackTitle.length() == 0) {
                                trackTitle = ActionBarHelper.themeNameFor(this, themeId);
                                trackTitle = getString(R.string.listening_to, trackTitle);
                            }
                            Intent shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", trackTitle);
                            startActivity(shareIntent);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem curItem = playlist.getItem(itemId);
                    if (curItem != null) {
                        // Remembers the item and opens the progress dialog; onPrepareDialog for
                        // dialog 3 starts the actual fetch.
                        curItem.getSource().isLive();
                        gettingTrackItem = curItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem curItem = playlist.getItem(itemId);
                    if (curItem != null) {
                        // Items that are not downloadable, and live streams, are skipped without
                        // any message. Group 11 downloads with auto-play and group 12 without.
                        if (curItem.isDownloadable()) {
                            if (!curItem.getSource().isLive()) {
                                // A bound cache service is called directly; otherwise the download
                                // goes to AudioCacheService as a started-service intent, and the
                                // same choice is made for delete in group 19.
                                if (cacheService != null) {
                                    cacheService.download(curItem.getUrl(), false, true);
                                } else {
                                    Intent intent = 
                                        new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", 
                                            curItem.getUrl());
                                    intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem curItem = playlist.getItem(itemId);
                    if (curItem != null) {
                        if (curItem.isDownloadable()) {
                            if (!curItem.getSource().isLive()) {
                                if (cacheService != null) {
                                    cacheService.download(curItem.getUrl(), false, false);
                                } else {
                                    Intent intent = 
                                        new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", 
                                            curItem.getUrl());
                                    intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs a bound cache service, so nothing happens without one.
                if (playlist != null && cacheService != null) {
                    AudioItem curItem = playlist.getItem(itemId);
                    if (curItem != null) {
                        cacheService.cancelDownload(curItem.getUrl());
                    }
                }
                break;
            case 14:
                playTrack(itemId);
                break;
            case 15:
                playTrack(itemId);
                break;
            case 16:
                // Pause (16) and stop (17) act only when the chosen row is the current track of
                // the playlist the service is playing.
                if (audioService != null && playlist != null) {
                    boolean playingItem = false;
                    if (playlist.isSameAs(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(itemId)) {
                            playingItem = true;
                        }
                    }
                    if (playingItem) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), 
                                null, this, audioService.getClass()));
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean playingItem = false;
                    if (playlist.isSameAs(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(itemId)) {
                            playingItem = true;
                        }
                    }
                    if (playingItem) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), 
                                null, this, audioService.getClass()));
                    }
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean forceCacheUpdate = false;
                    boolean playingItem = false;
                    if (playlist.isSameAs(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(itemId)) {
                            playingItem = true;
                        }
                    }
                    // Group 18 rewinds the stored position to 0. The service itself also seeks to
                    // 0 when the row is the one playing, and the list is redrawn so the row's
                    // position display updates.
                    if (playingItem) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getUrlAt(itemId), 0);
                        }
                        forceCacheUpdate = true;
                    } else if (cacheService != null) {
                        cacheService.setPosition(playlist.getUrlAt(itemId), 0);
                        forceCacheUpdate = true;
                    }
                    if (forceCacheUpdate) {
                        BaseAdapter listView = (BaseAdapter)getListAdapter();
                        if (listView != null) {
                            listView.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem curItem = playlist.getItem(itemId);
                    if (curItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteItem(curItem.getUrl());
                        } else {
                            Intent intent = 
                                new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", 
                                    curItem.getUrl());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            itemHandled = true;
        } else {
            itemHandled = super.onContextItemSelected(item);
        }
        return itemHandled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated controls keep the ID given in their own layout.
            viewStub.setInflatedId(View.NO_ID);
            View contentView = viewStub.inflate();
            if (contentView == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView)contentView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try { 
                        trackTitleView.setTextColor(Color.parseColor("#bebebe")); 
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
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
        View shuffleView = findViewById(R.id.indicator_shuffle_box);
        if (shuffleView != null) {
            shuffleView.setOnClickListener(this);
        }
        View repeatView = findViewById(R.id.indicator_repeat_box);
        if (repeatView != null) {
            repeatView.setOnClickListener(this);
        }
        
        if (themeId == -1) {
            themeId = ActionBarHelper.themeIndexFor(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Configured before theming, using the shared home-as-up helper for the "list" screen.
            ActionBarHelper.configureActionBar(actionBar, false, Audio95414.themeRegistry.shouldUseHomeAsUp(this, "list"));
            
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        // Rows get the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95414_background_image);
        }
        
        boolean gettingInfo;
        if (savedInstanceState != null) {
            // Restores the dialog and track-info fields, the status text, and the menu spinner
            // flags from a previous instance.
            boolean wasShowingInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastHtml;
            gettingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch counts as in progress either when an item was being fetched or when the info
            // dialog was open.
            gettingInfo = gettingTrackItem != null ? true : wasShowingInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingInfo = false;
        }
        // Only a fresh start, with no saved state, may trigger automatic playback in
        // bindListAdapter.
        firstLoad = (savedInstanceState == null);

        // When the manager is idle, the playlist is either loaded through it (expandable) or built
        // and bound right here. When it is busy, nothing new is started and the current job's
        // broadcast delivers the result.
        if (! Audio95414_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = 
                Playlist.isExpandable(this, R.array.Audio95414_track_types, R.array.Audio95414_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // cacheAge is zero when track info is shown or being fetched, one day otherwise
                long cacheAge = (!showingTrackInfo && !gettingInfo) ? 86400000L : 0L;
                // The one-day age is 86,400,000 ms (24 × 60 × 60 × 1000).
                startPlaylistLoad(cacheAge);
            } else {
                playlist = 
                    new PlaylistExpander(this)
                    .withKey("Audio95414/playlist_527128_499528_95414")
                    .fromResources(this, R.array.Audio95414_track_files, R.array.Audio95414_track_titles, R.array.Audio95414_track_descriptions, R.array.Audio95414_track_types)
                    .withSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
                    .withClassName(getClass().getName())
                    .build();
                bindListAdapter(listView);
            }
        } else {
            // A recreated activity already restored these flags from the bundle, so they are
            // recomputed only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio95414_track_types, R.array.Audio95414_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Audio95414_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }
        
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onActivityCreated(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper.applyTheme(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The click position is mapped to a playlist index for lookup, but menu items carry the
        // raw position, which onContextItemSelected offsets again.
        int trackIndex = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(trackIndex)) { 
                AudioItem curItem = playlist.getItem(trackIndex);
                if (curItem != null) {
                    menu.setHeaderTitle(curItem.getTitle());
                    // The track-info entry is offered only when the item exists; the other entries
                    // depend only on a valid index and their flags.
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                
                // Ringtone setting is offered only on phone devices, matching the check in
                // setAsSound.
                if (ringtoneEnabled && isPhoneDevice()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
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
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        
        Dialog dialog;
        
        // Managed dialogs are created once per ID; onPrepareDialog refreshes their content each
        // time showDialog is called.
        switch (id) {
        case 0:
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;
        case 2:
            // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
            // fields.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            
            dialog = 
                new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ProgressOkListener(this))
                    .setOnCancelListener(new ProgressCancelListener(this))
                    .create();
               
            break;
        case 3:
            // Indeterminate spinner shown while dialog 3's fetch runs; cancelling it goes to
            // ProgressCancelTaskListener.
            ProgressDialog progressdialog = new ProgressDialog(this);
            dialog = (Dialog)progressdialog;
            progressdialog.setMessage(getString(R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new ProgressCancelTaskListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareActionEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = 
                        (ShareActionProvider)shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built when the menu is created, so its text reflects the
                    // track at that moment; choosing share through onOptionsItemSelected builds a
                    // fresh one.
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for expandable playlists. A spinner requested earlier is
        // started now that the item exists.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
        AudioService tmpAudioService = audioService;

        // Cancelling the fetch, with interruption allowed, keeps it from reporting back to a
        // destroyed activity.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        gettingTrackItem = null;
        audioService = null;
        
        // Clearing both drawables releases the background image along with the activity.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        int playerPosition = listOffset + position;
        // Positions below 0 after the offset are ignored.
        if (playerPosition >= 0) {
            playTrack(playerPosition);
        }
        super.onListItemClick(listView, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled = false;
        Intent service;
        // Stop, refresh, share and the goto item mark themselves handled. The shuffle items, and
        // the repeat items without a playlist, leave itemHandled false, so they are still passed
        // to ActionBarHelper and then to the superclass.
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                service = new Intent(audioService.getStopAction(), 
                        null, this, audioService.getClass());
                startService(service);
            }
            itemHandled = true;
            break;
        case R.id.refresh:
            // The scroll position is saved before expanding, so the list returns to the same spot
            // when the expanded playlist is bound.
            savePosition();
            expandPlaylist();
            itemHandled = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            itemHandled = true;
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
                itemHandled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                itemHandled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                itemHandled = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService currentService = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, 
                    Toast.LENGTH_LONG).show();
            itemHandled = true;
            break;
        }
        
        // An item counts as handled if this switch or ActionBarHelper handled it; only otherwise
        // is the superclass asked.
        if (!itemHandled && ! ActionBarHelper.handleOptionsItem(this, item)) {
            itemHandled = super.onOptionsItemSelected(item);
        } else {
            itemHandled = true;
        }
        return itemHandled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        // Saving on every pause gives bindListAdapter a recent scroll position to restore.
        savePosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        TextView descriptionText;
        View descriptionSection;
        View descriptionHeading;
        View descriptionLine;
        
        // Dialog 2 shows each metadata section only when its text is non-empty, and toggles the
        // heading, rule line and text together.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title shows the "no title" string instead of leaving the field
                    // blank.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View artistHeading = (View)trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = (View)trackInfoView.findViewById(R.id.artist_line);
                View artistSection = (View)trackInfoView.findViewById(R.id.artist_text);
                
                TextView artistText = (TextView)artistSection;
                
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistSection != null) {
                        artistText.setText(trackInfoArtist);
                        artistSection.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistSection != null) {
                        artistSection.setVisibility(View.GONE);
                    }
                }
                
                View albumHeading = (View)trackInfoView.findViewById(R.id.album_heading);
                View albumLine = (View)trackInfoView.findViewById(R.id.album_line);
                View albumSection = (View)trackInfoView.findViewById(R.id.album_text);
                
                TextView albumText = (TextView)albumSection;

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumSection != null) {
                        albumText.setText(trackInfoAlbum);
                        albumSection.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumSection != null) {
                        albumSection.setVisibility(View.GONE);
                    }
                }
                
                View yearHeading = (View)trackInfoView.findViewById(R.id.year_heading);
                View yearLine = (View)trackInfoView.findViewById(R.id.year_line);
                View yearSection = (View)trackInfoView.findViewById(R.id.year_text);
                
                TextView yearText = (TextView)yearSection;
                
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearSection != null) {
                        yearText.setText(trackInfoYear);
                        yearSection.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearSection != null) {
                        yearSection.setVisibility(View.GONE);
                    }
                }
                
                View shoutcastHeading = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = (View)trackInfoView.findViewById(R.id.shoutcast_line);
                View shoutcastSection = (View)trackInfoView.findViewById(R.id.shoutcast_text);
                
                TextView shoutcastText = (TextView)shoutcastSection;
                
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastSection != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastSection.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastSection != null) {
                        shoutcastSection.setVisibility(View.GONE);
                    }
                }
                
              descriptionHeading = (View)trackInfoView.findViewById(R.id.description_heading);
              descriptionLine = (View)trackInfoView.findViewById(R.id.description_line);
              descriptionSection = (View)trackInfoView.findViewById(R.id.description_text);
              
              descriptionText = (TextView)descriptionSection;

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionSection != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionSection.setVisibility(View.VISIBLE);
                        
                        // The scroll is posted so that it runs after the new text is laid out;
                        // scrolling earlier would be clamped to the old content height.
                        ScrollView descriptionScrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (descriptionScrollview != null) {
                            descriptionScrollview.post(new ScrollToPositionRunnable12(this, descriptionScrollview));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionSection != null) {
                        descriptionSection.setVisibility(View.GONE);
                    }
                }
                }
        } else if (id == 3) {
            // Dialog 3 starts the fetch that matches the item's source and ends through
            // showTrackInfo, a playback-start runnable, or an "unable to get info" runnable.
            AudioItem item = gettingTrackItem;
            
            if (item != null) {
                TrackType type = item.getSource();
                boolean isLive = type.isLive();
                if (isLive) {
                    String uri = item.getUrl();
                    // A live stream whose URI differs from the last stored one gets a metadata
                    // fetch. Otherwise the info is shown at once with empty metadata, which clears
                    // the listener lines.
                    if (isNewTitle(uri)) {
                        gettingTrackItem = item;
                        TrackLoadCallback2 callback = new TrackLoadCallback2(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        metadataTask = task;
                        task.execute(new String[] {uri});
                    } else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    gettingTrackItem = item;
                    TrackInfoLoadedListener listener = new TrackInfoLoadedListener(this, item);
                    // Asset tracks are read from the APK's assets through a file descriptor. The
                    // folder is prefixed when it is non-empty; for example, folder "audio" and URL
                    // "a.mp3" open "audio/a.mp3".
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        metadataTask = assetTask;
                        try {
                            String filename = item.getUrl();
                            String mFolder = playlist != null ? playlist.getFolder() : null;
                            if (mFolder != null && !"".equals(mFolder)) {
                                filename = mFolder + "/" + filename;
                            }
                            assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(filename)});
                        } catch (IOException e) { 
                            e.printStackTrace();
                        metadataTask = null;
                        gettingTrackItem = null;
                        if (handler != null) {
                            handler.post(new PlaybackStartRunnable3(this, item));
                        }
                        }
                    } else {
                        // Any other non-live track is probed from its URL by StreamInfoTask.
                        StreamInfoTask streamTask = new StreamInfoTask(listener);
                        metadataTask = streamTask;
                            streamTask.execute(new String[] {item.getUrl()});
                    }
                }
            } else if (handler != null) {
                handler.post(new UnableToGetInfoRunnable2(this));
            }
        }
    }

    /**
     * Runs each time the menu is shown, so the checked shuffle and repeat entries always follow
     * the stored preferences.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mode = menu.findItem(R.id.shuffle_mode);
        if (mode != null) {
            SubMenu subMenu = mode.getSubMenu();
            if (subMenu != null) {
                PlayOrder playerPlaylistMode = getPlaylistMode();
                int checkId;
                // Only SEQUENTIAL checks "off"; every other order checks "on".
                if (playerPlaylistMode == PlayOrder.SEQUENTIAL) {
                    checkId = R.id.shuffle_mode_off;
                } else {
                    checkId = R.id.shuffle_mode_on;
                }
                MenuItem item = subMenu.findItem(checkId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        mode = menu.findItem(R.id.repeat_mode);
        if (mode != null) {
            SubMenu subMenu = mode.getSubMenu();
            if (subMenu != null) {
                RepeatMode playerRepeatMode = getRepeatMode();
                int checkId;
                switch (playerRepeatMode) {
                case OFF:
                    checkId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    checkId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    checkId = R.id.repeat_mode_all;
                    break;
                default:
                    checkId = R.id.repeat_mode_off;
                }
                MenuItem item = subMenu.findItem(checkId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are reloaded on restart. A playlist last expanded is expanded
        // again, and a saved one is reloaded with a one-day age; any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status = Audio95414_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long cacheAge = 86400000;
                startPlaylistLoad(cacheAge);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Kept rather than applied, because the list may not have its adapter yet; onResume
        // applies it.
        listState = inState.getParcelable("listState");
    }
    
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
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // The current list state is also kept in the field, so a later onResume in the same
        // instance reapplies it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        // The fetch item is written only when present, so onCreate reads null when no fetch was
        // under way.
        if (gettingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        // The description's scroll offset is read only while dialog 2 is showing; otherwise the
        // last stored scrollY is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View descriptionScrollview = trackInfoView.findViewById(R.id.scrollview);
            if (descriptionScrollview != null) {
                scrollY = descriptionScrollview.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        
        ActionBarHelper.setActionBarTheme(this.getSupportActionBar(), themeId);
        
        // The player type is read on every start, so preference changes take effect when the
        // screen returns.
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds unless a bind is done or pending. The START action intent is also the one handed
        // to the service when it connects.
        if (! serviceBound && ! serviceBinding) {
            serviceBinding = true;
            
            Intent serviceIntent = 
                new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);

            bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null. onStop unregisters it and nulls
        // the field, so every start registers each one exactly once.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Audio95414$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio95414$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.CyleRia.OumKalthoum.Audio95414.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Audio95414$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        
        // Brings the seek bar up to date with whatever the service was doing while the screen was
        // stopped.
        refreshSeekBar();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable && !Audio95414_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (progressTask != null) {
            progressTask.cancel(true);
            progressTask = null;
        }
        // Unbinding here pairs with the bind in onStart; both flags are cleared so the next start
        // binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioReceiver != null) {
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
        
        // Cached views are dropped so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        
        hideProgressAction();
        ActivityTracker.onActivityStopped(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}
