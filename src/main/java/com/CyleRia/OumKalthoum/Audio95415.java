/*
 * An Android list screen that shows one fixed playlist of audio tracks, plays them through a bound
 * AudioService, and offers per-track actions from a context menu: ringtone, notification and alarm
 * sounds, sharing, caching, pause, stop and track info. The playlist is either built at once from
 * string-array resources or, when it is expandable, loaded and expanded by the
 * Audio95415_PlaylistManager service, which reports back through broadcasts the activity registers
 * for in onStart. Playback commands go out as service intents whose actions the bound service
 * supplies. Position, duration and state are read back from the same bound reference to drive the
 * seek bar, time labels and play/pause buttons. Shuffle and repeat modes are applied to both the
 * activity's and the service's playlist and persisted in shared preferences; binding and receivers
 * live between onStart and onStop.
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
import android.media.AudioManager;
import android.graphics.Color;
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
 * Extends the ActionBarSherlock list activity so menus and the action bar go through that library,
 * and is its own click listener for the transport buttons and the shuffle and repeat indicator
 * boxes wired up in onCreate.
 */
public class Audio95415 extends SherlockListActivity implements View.OnClickListener {

  /**
   * Shared by every instance of this screen; onCreate asks it, with the key "list", whether the
   * action bar shows the home-as-up affordance.
   */
  private static HomeAsUpHelper sSettings = new HomeAsUpHelper();
  private static boolean sIsNightMode = true;
  private ImageView backgroundImage;
  private TextView totalTimeView;
  String statusText;
  /**
   * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog;
   * DIALOG_GETTING_TRACK_INFO shows a spinner while the info task runs.
   */
  private static final int DIALOG_ABOUT = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_GETTING_TRACK_INFO = 3;
  /**
   * Context menu group ids. onCreateContextMenu adds each entry under one of these groups with the
   * row position as item id, and onContextItemSelected dispatches on the group id.
   */
  private static final int CTX_MENU_GROUP_RINGTONE = 1;
  private static final int CTX_MENU_GROUP_NOTIFICATION = 2;
  private static final int CTX_MENU_GROUP_ALARM = 3;
  private static final int CTX_MENU_GROUP_SHARE = 4;
  private static final int CTX_MENU_GROUP_TRACK_INFO = 6;
  private static final int CTX_MENU_GROUP_CACHE = 11;
  private static final int CTX_MENU_GROUP_CACHE_ONLY = 12;
  private static final int CTX_MENU_GROUP_REMOVE_FROM_CACHE = 13;
  private static final int CTX_MENU_GROUP_PLAY = 14;
  private static final int CTX_MENU_GROUP_PLAY_STREAM = 15;
  private static final int CTX_MENU_GROUP_PAUSE = 16;
  private static final int CTX_MENU_GROUP_STOP = 17;
  private static final int CTX_MENU_GROUP_MARK_NOT_HEARD = 18;
  private static final int CTX_MENU_GROUP_DELETE_FROM_CACHE = 19;
  /**
   * -1 means not yet resolved; onCreate fills it from ActionBarHelper.themeIndexFor before styling
   * the action bar, and the share fallback text uses it for the theme name.
   */
  int themeId = -1;
  /**
   * The refresh action, kept only when the options menu is built with needRefreshAction set; null
   * before the menu exists, which is why showProgress may have to defer.
   */
  private MenuItem refreshItem;
  /**
   * True only for a fresh creation with no saved state; bindListAdapter uses it to auto-start the
   * first track once and then clears it.
   */
  boolean firstLoad;
  /**
   * Set when the activity hands over a non-configuration instance and cleared again in onPause.
   */
  private boolean configChanging;
  /**
   * Posts track-info results and errors onto the main thread so dialogs are touched only there.
   */
  private final Handler uiHandler = new Handler();
  private int displayRotation = -1;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Decides whether the playlist goes through the playlist manager service; onRestart and onStop
   * consult it to reload or save, and it survives recreation via the saved state.
   */
  private boolean playlistExpandable;
  /**
   * Controls whether the refresh menu item is kept in onCreateOptionsMenu; set when the playlist
   * is expandable.
   */
  private boolean needRefreshAction;
  /**
   * Whether the track info dialog is open; onPrepareDialog only fills the dialog when this is
   * true, and it is saved so a recreated activity refetches metadata.
   */
  boolean showingTrackInfo;
  /**
   * Source address of the last stream whose metadata was fetched; isNewTrack compares against it
   * to skip a repeat fetch. Declared volatile, so reads see the latest write from any thread.
   */
  volatile String lastHtml;
  /**
   * Remembers a progress request made before the refresh action existed; onCreateOptionsMenu
   * replays it through showProgress.
   */
  private boolean progressWhenReady;
  /**
   * These flags all start true and gate which context menu entries are offered and whether the
   * share action provider is installed.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareActionEnabled = true;
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * Reused by showToast so a new message replaces the text of the toast already on screen instead
   * of stacking a queue of toasts.
   */
  private Toast toast = null;
  Playlist playlist;
  /**
   * List view state restored by onRestoreInstanceState and applied, then cleared, in onResume,
   * after the list has its adapter.
   */
  private Parcelable listState;
  /**
   * Added to list row positions to form playlist indices in the click and context-menu handlers.
   */
  private int listOffset;
  /**
   * serviceBound is true while the audio connection is bound; bindRequested stops onStart and
   * playTrack from issuing a second bind while one is pending. onStop resets both after unbinding.
   */
  boolean serviceBound = false;
  private boolean bindRequested = false;
  /**
   * Cleared by playTrack and onStop so the next updateSeekBar refreshes the title from the
   * service's now-playing text.
   */
  private TextView trackTitleView;
  TextView currentTimeView;
  /**
   * Inflated once in onCreateDialog and reused by onPrepareDialog each time the track info dialog
   * is shown, and by onSaveInstanceState to read the scroll offset.
   */
  private View trackInfoView;
  /**
   * Vertical scroll of the track info text, saved and restored so a recreated dialog reopens at
   * the same place.
   */
  int trackInfoScrollY;
  /**
   * Text sections of the track info dialog, set by setTrackInfo and saved across recreation; an
   * empty or null value hides that section.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * The item whose info is being fetched. It is saved under "GettingTrackInfo" so a recreated
   * activity knows a fetch was in progress, and cleared once results are posted.
   */
  AudioItem pendingItem;
  boolean serviceStarted;
  SeekBar seekBar;
  AudioService audioService;
  AudioCacheService cacheService;
  boolean playingFlag = false;
  /**
   * Drives the current-time label while it is started; stopTimeBlink stops it and makes the label
   * visible again.
   */
  ProgressTicker2 progressHelper = new ProgressTicker2(new BlinkRunnable18(this));
  /**
   * Re-posted on the seek bar every 1000 ms by updateSeekBar while the service is playing.
   */
  Runnable seekUpdater = new ProgressUpdateRunnable13(this);
  /**
   * At most one cache state pass runs at a time; refreshCacheStates cancels the previous one and
   * onStop cancels whatever remains.
   */
  private CacheStateTask fetchTask;
  /**
   * The running metadata or info task for the track info dialog; onDestroy cancels it and
   * postTrackInfo clears it when results arrive.
   */
  TrackInfoTask infoTask;
  AsyncTask loadTask;

  /**
   * Connection objects passed to bindService and unbindService; they are fields so the same
   * instance is used for both calls.
   */
  private ServiceConnection audioConnection = new PlayerServiceConnection13(this);
  private ServiceConnection cacheConnection = new CacheServiceConnection26(this);

  /**
   * Broadcast receivers registered in onStart and unregistered in onStop; null means not currently
   * registered, which keeps registration to once per start.
   */
  private Audio95415$SetRingtoneReceiver ringtoneReceiver;
  private Audio95415$AudioServiceReceiver audioServiceReceiver;
  private Audio95415$PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * Builds the "listening to" text for a track. With a title it appends whichever of album, artist
   * and year are non-empty inside parentheses, so title "Song", album "A", no artist and year
   * "1970" give "Song (A, 1970)". Without a title it falls back to the URL, and with a null item
   * the description stays empty. The result is always passed through the listening_to format
   * string.
   */
  private String describeItem(AudioItem item) {
    String description = "";
    boolean haveTitle = false;
    if (item != null) {
      String title = item.getTitle();
      if (title != null && title.length() > 0) {
        haveTitle = true;
        description = title;
      }
    }
    // haveTitle is only set inside the item != null branch, so item is non-null for the rest of
    // this block.
    if (haveTitle) {
      String album = item.getAlbum();
      String artist = item.getArtist();
      String year = item.getYear();
      boolean haveAlbum = album != null && album.length() > 0;
      boolean haveArtist = artist != null && artist.length() > 0;
      boolean haveYear = year != null && year.length() > 0;
      if (haveAlbum || haveArtist || haveYear) {
        description += " (";
        if (haveAlbum) {
          description += album;
          if (haveArtist) {
            description += ", " + artist;
          }
          if (haveYear) {
            description += ", " + year;
          }
        } else if (haveArtist) {
          description += artist;
          if (haveYear) {
            description += ", " + year;
          }
        } else if (haveYear) {
          description += year;
        }
        description += ")";
      }
      // Items with a subtitle also carry their URL, separated by a space when text already
      // precedes it.
      if (item.hasSubtitle()) {
        if (description.length() > 0) {
          description += " ";
        }
        description += item.getUrl();
      }
    } else {
      if (item != null) {
        String uri = item.getUrl();
        if (uri != null && uri.length() > 0) {
          description = item.getUrl();
        }
      }
    }
    return getString(R.string.listening_to, description);
  }

  /**
   * Checks run in a fixed order: external storage mounted, playlist present, index valid and item
   * found, item not a live stream, and ringtones only on devices with telephony. Only when all
   * pass is the item, its folder and the ringtone type handed to SetRingtoneService. The outcome
   * comes back as RINGTONE_SET or ERROR broadcasts, which ringtoneReceiver listens for.
   */
  private void setAsRingtone(int x, int ringtoneType) {
    String storageState = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(storageState)) {
      AudioItem item = null;
      if (playlist != null) {
        if (playlist.isValidIndex(x)) {
          item = playlist.getItem(x);
        }
        if (item != null) {
          // A live stream has no fixed file to copy, so it is refused with a message naming the
          // chosen sound type.
          if (item.getSource().isLive()) {
            Toast.makeText(this,
                getString(R.string.unable_to_set_live_stream,
                    ringtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
          } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this,
                R.string.unable_to_set_ringtone_on_wifi,
                Toast.LENGTH_LONG).show();
          } else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this,
            R.string.error_no_playlist,
            Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this,
          getString(R.string.unable_to_set_no_external_storage,
              ringtoneTypeName(ringtoneType)),
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager service to load the saved JSON playlist, passing a maximum age in
   * milliseconds. The work is asynchronous and its result arrives as a PlaylistManager broadcast.
   */
  private void loadPlaylist(long maxAgeMillisecs) {
    Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.action.LOAD", null, this,
        Audio95415_PlaylistManager.class);
    intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95415_playlist.json");
    intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
    startService(intent);
  }

  /**
   * Creates the adapter on first use, otherwise swaps the new playlist into the existing one. It
   * then restores the scroll position that savePosition stored in the activity's private
   * preferences. Nothing happens when the list view is null.
   */
  void bindListAdapter(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95415));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      SharedPreferences state = getPreferences(MODE_PRIVATE);
      if (state != null) {
        int index = state.getInt("listIndex", 0);
        int top = state.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }
      // Auto-start on the first load: track 0 plays when the service is idle, or paused on a
      // different playlist. A service that is playing, or paused on this playlist, is left alone.
      // firstLoad is cleared only when both playlist and service exist, so a later call can still
      // trigger the start.
      if (firstLoad && playlist != null && audioService != null) {
        boolean playingPlaylist = playlist.isSameAs(audioService.getPlaylist());
        if (audioService.isIdle()) {
          playTrack(0);
        } else if (audioService.isPaused() && !playingPlaylist) {
          playTrack(0);
        }
        firstLoad = false;
      }
    }
  }

  /**
   * Fills the track info fields for a dialog. Metadata is compared by identity with
   * StreamMetadata.empty(), so only a real fetch result adds the stream's song title after a blank
   * line and builds the status block. That block reads online when the stream status is non-zero,
   * then lists listeners, peak, maximum and bitrate, one per line. Artist, album and year are
   * reset to empty, so their sections stay hidden in onPrepareDialog.
   */
  final void setTrackInfo(AudioItem item, StreamMetadata metadata) {
    if (metadata != null && metadata != StreamMetadata.empty()) {
      String lineSeparator = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0) {
        trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
      } else {
        trackInfoTitle = item.getTitle();
      }
      trackInfoShoutcast = new StringBuilder()
          .append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
              : getString(R.string.metadata_status_offline)).append(lineSeparator)
          .append(getString(R.string.metadata_current_listeners,
              metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
          .append(getString(R.string.metadata_peak_listeners,
              metadata.getPeakListeners())).append(lineSeparator)
          .append(getString(R.string.metadata_max_listeners,
              metadata.getMaxListeners())).append(lineSeparator)
          .append(getString(R.string.metadata_bitrate,
              metadata.getBitrate())).toString();
    } else {
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }


  /**
   * Clears the pending task and item before posting, so a save taken after this point no longer
   * records a fetch in progress; the posted runnable then shows the result on the main thread.
   */
  void postTrackInfo(AudioItem item, StreamMetadata metadata) {
    infoTask = null;
    pendingItem = null;
    if (uiHandler != null) {
      uiHandler.post(new PlayTrackRunnable2(this, item, metadata));
    }
  }


  /**
   * Any play order other than SHUFFLE shows the shuffle-off icon.
   */
  private void updateShuffleIndicator(PlayOrder mPlayOrder) {
    ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
    if (shuffleIndicator != null) {
      switch (mPlayOrder) {
        case SEQUENTIAL:
          shuffleIndicator.setImageDrawable(getResources()
              .getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          shuffleIndicator.setImageDrawable(getResources()
              .getDrawable(R.drawable.ic_indicator_shuffle_on));
          break;
        default:
          shuffleIndicator.setImageDrawable(getResources()
              .getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
      }
    }
  }


  /**
   * Applies the order to the activity's playlist and to the service's, then updates the icon,
   * persists the choice and optionally toasts. The service playlist is reshuffled only when there
   * is no activity playlist or its order differs from the activity's. The name is stored under
   * PLAYLIST_MODE in the same preferences file getShuffleMode reads, so the two must keep the same
   * key.
   */
  private void setShuffleMode(PlayOrder playOrder, String toastMessage) {
    if (playlist != null) {
      playlist.setPlayOrder(playOrder);
      if (playOrder == PlayOrder.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist audioPlaylist = null;
    if (audioService != null) {
      audioPlaylist = audioService.getPlaylist();
    }
    if (audioPlaylist != null) {
      audioPlaylist.setPlayOrder(playOrder);
      if (playOrder == PlayOrder.SHUFFLE) {
        if (playlist == null ? true : !audioPlaylist.hasSameOrder(playlist)) {
          audioPlaylist.shuffle();
        }
      }
    }
    updateShuffleIndicator(playOrder);
    SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", playOrder.name());
        // commit writes synchronously, so getShuffleMode called right after sees the new value.
        editor.commit();
      }
    }
    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }


  /**
   * Maps each repeat mode to its indicator icon; any unexpected value shows the off icon.
   */
  private void updateRepeatIndicator(RepeatMode mRepeatMode) {
    ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeatIndicator != null) {
      switch (mRepeatMode) {
        case OFF:
          repeatIndicator.setImageDrawable(getResources()
              .getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
        case ONE_TRACK:
          repeatIndicator.setImageDrawable(getResources()
              .getDrawable(R.drawable.ic_indicator_repeat_one));
          break;
        case ALL_TRACKS:
          repeatIndicator.setImageDrawable(getResources()
              .getDrawable(R.drawable.ic_indicator_repeat_all));
          break;
        default:
          repeatIndicator.setImageDrawable(getResources()
              .getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
      }
    }
  }


  /**
   * Unlike shuffle, repeat is set on the service itself and on the activity playlist, not on the
   * service's playlist. It is persisted under REPEAT_MODE for getRepeatMode.
   */
  private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }
    updateRepeatIndicator(repeatMode);
    SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }

  /**
   * Pause shows only when playback is running and the service is playing this activity's playlist.
   * In every other case play shows, so exactly one of the two is visible when both buttons exist.
   */
  void updatePlayPauseButtons(boolean isPlaying) {
    boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (isPlayingPlaylist) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (isPlayingPlaylist) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * A track counts as cached when the file the cache service maps its URI to exists on disk;
   * without a bound cache service the answer is false.
   */
  final boolean isCached(String uri) {
    return cacheService != null && uri != null && uri.length() > 0
        && new File(cacheService.getFilePath(uri)).exists();
  }


  /**
   * A null source is never new; any other value that differs from lastHtml, including when
   * lastHtml is null, is new.
   */
  boolean isNewTrack(String src) {
    return src != null && !src.equals(lastHtml);
  }


  /**
   * The index is both the playlist index and the adapter position, so the list must have an
   * adapter. It pushes this playlist to the service, resets it with autoplay off, and sends the
   * play action with TRACK_INDEX. If the service is not yet bound, the same intent is used to
   * bind; otherwise the seek bar is refreshed right away.
   */
  void playTrack(int x) {
    if (playlist != null) {
      playlist.setCurrentIndex(x);
    }
    AudioItem item = (AudioItem) getListAdapter().getItem(x);
    if (item != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.reset();
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", x);
      startService(intent);
      // Dropping the cached title view makes updateSeekBar re-read the now-playing text for the
      // new track.
      trackTitleView = null;
      if (!serviceBound) {
        bindRequested = true;
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      } else {
        updateSeekBar();
      }
    }
  }

  // Hands a newly loaded playlist to the service, keeping the service's current track selected.
  final void updateServicePlaylist(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        // When the service's playlist already equals the activity's, remapping is skipped and only
        // the state is carried over. When it is some other playlist that is not the same as the
        // new one, the service is left untouched.
        if (!servicePlaylist.isEqualTo(playlist)) {
          if (!servicePlaylist.isSameAs(newPlaylist)) {
            return;
          }
          int index = servicePlaylist.getCurrentIndex();
          // The service's own index is trusted only if it points at the item the service is
          // playing. Otherwise the current item is looked up in the new playlist, first as an item
          // and then by URL. For example, index 4 pointing at a different track, with the current
          // item found at 2, selects 2.
          if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
          // An index that is still -1 or out of range leaves the new playlist's current index as
          // it was.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The new playlist inherits the service's player state before it replaces the service's
        // playlist.
        newPlaylist.setState(audioService.getPlayerState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.reset();
    }
  }

  private void showToast(String message) {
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
   * Gives the user-facing name of a RingtoneManager type for messages; any other type throws, and
   * the callers here pass only the three valid ones.
   */
  private String ringtoneTypeName(int ringtoneType) {
    String spec = null;
    switch (ringtoneType) {
      case RingtoneManager.TYPE_ALARM:
        spec = getString(R.string.alarm_sound);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        spec = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_RINGTONE:
        spec = getString(R.string.ringtone);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return spec;
  }


  /**
   * These setters look the view up lazily and cache it. onStop nulls some caches so a recreated
   * layout is looked up afresh, and a missing view is ignored.
   */
  private void setTotalTime(String text) {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(text);
    }
  }


  final void setCurrentTime(String text) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }


  final void setTrackTitle(String title) {
    // statusText is saved in onSaveInstanceState and restored into the title after recreation.
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }


  /**
   * Builds an empty playlist shell with the same key, modes and class name as onCreate, publishes
   * it as the manager's current playlist, and passes the resource array ids so the manager expands
   * it and saves it to the JSON file. The shell must be set before startService so the service
   * finds it. If no shell can be built, the existing playlist is rebound instead.
   */
  final void expandPlaylist() {
    Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Audio95415_PlaylistManager.class);
    PlaylistExpander expander = new PlaylistExpander(this);
    Playlist mPlaylist = expander.withKey("Audio95415/playlist_527128_499528_95415")
        .withSource(PlaylistSource.AUTOMATIC)
        .setPlayOrder(getShuffleMode())
        .setRepeatMode(getRepeatMode())
        .withClassName(getClass().getName())
        .build();
    if (mPlaylist != null) {
      Audio95415_PlaylistManager.setCurrentPlaylist(mPlaylist);
      intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
          R.array.Audio95415_track_files);
      intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Audio95415_track_titles);
      intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Audio95415_track_descriptions);
      intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Audio95415_track_types);
      intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95415_playlist.json");
      intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      // The spinner stays until hideProgress runs, which onStop does.
      showProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      bindListAdapter(getListView());
    }
  }


  /**
   * Reads the persisted mode, defaulting to OFF. valueOf either returns a constant or throws
   * IllegalArgumentException for an unknown stored name, so the fallbacks to the playlist, then
   * the service, then OFF apply only when no preferences object is returned.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode repeatMode = null;
    SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    if (repeatMode == null) {
      if (playlist != null) {
        repeatMode = playlist.getRepeatMode();
      } else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      } else {
        repeatMode = RepeatMode.OFF;
      }
    }
    return repeatMode;
  }


  /**
   * Same lookup as getRepeatMode for play order, defaulting to SEQUENTIAL; an unrecognised stored
   * name makes valueOf throw.
   */
  final PlayOrder getShuffleMode() {
    PlayOrder playOrder = null;
    SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    }
    if (playOrder == null) {
      if (playlist != null) {
        playOrder = playlist.getPlayOrder();
      } else if (audioService != null) {
        playOrder = audioService.getPlayOrder();
      } else {
        playOrder = PlayOrder.SEQUENTIAL;
      }
    }
    return playOrder;
  }


  /**
   * Stores the first visible row and its pixel offset, which is 0 when the list has no children,
   * for bindListAdapter to restore. It also stores the playlist's state name and current track
   * when a playlist exists.
   */
  private void savePosition() {
    int index = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int top = v == null ? 0 : v.getTop();
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        if (playlist != null) {
          editor.putString("playerState", playlist.getState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }


  /**
   * True only when the service holds a playlist that isSameAs this activity's; most transport and
   * seek bar decisions branch on it.
   */
  final boolean isPlayingPlaylist() {
    return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
  }

  /**
   * Does nothing until the current-time view has been found; otherwise it stops the ticker and
   * leaves the label visible.
   */
  final void stopTimeBlink() {
    if (progressHelper != null && currentTimeView != null) {
      progressHelper.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }


  /**
   * Assumes telephony when no TelephonyManager is returned, and reports none only for
   * PHONE_TYPE_NONE.
   */
  private boolean hasTelephony() {
    boolean result = true;
    TelephonyManager teleMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    if (teleMgr != null) {
      int phoneType = teleMgr.getPhoneType();
      if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
        result = false;
      }
    }
    return result;
  }


  /**
   * Chooses the share text in priority order. First comes the service's now-playing text, ignored
   * when it equals the no_track string, plus the URL for subtitle items. Next comes describeItem
   * on the playlist's current item. Last comes a line naming the theme when nothing else produced
   * text.
   */
  private Intent buildShareIntent() {
    String shareFormat = "";
    if (audioService != null && audioService.hasTrack()) {
      String title = audioService.getNowPlayingText();
      if (title != null && title.length() > 0
          && !title.equals(getString(R.string.no_track))) {
        shareFormat = getString(R.string.listening_to, title);
      }
      AudioItem item = audioService.getCurrentItem();
      if (item != null && item.hasSubtitle()) {
        if (shareFormat.length() > 0) {
          shareFormat += " ";
        }
        shareFormat += item.getUrl();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      shareFormat = describeItem(playlist.getCurrentItem());
    }
    if (shareFormat.length() == 0) {
      shareFormat = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeId));
    }
    Intent ret = new Intent(Intent.ACTION_SEND);
    ret.setType("text/plain");
    ret.putExtra(Intent.EXTRA_TEXT, shareFormat);
    return ret;
  }


  /**
   * If the refresh action does not exist yet, the request is only remembered; onCreateOptionsMenu
   * later replays it once the item is found.
   */
  private void showProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressWhenReady = false;
    } else {
      progressWhenReady = true;
    }
  }

  /**
   * Used to zero the display when a track changes or stops; the label is set to "0:00" even when
   * no seek bar is present.
   */
  final void resetSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }


  final void hideProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    progressWhenReady = false;
  }


  /**
   * Always re-finds the seek bar, since onStop drops it. The bar is enabled only while the service
   * plays this playlist. Duration sets the maximum, and a position or duration of -1 shows "0:00".
   * While playing, any queued updater is removed before one is posted a second later, so only one
   * stays pending.
   */
  final void updateSeekBar() {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      if (audioService != null && isPlayingPlaylist()) {
        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int position = audioService.getCurrentPosition();
          if (position != -1) {
            seekBar.setProgress(position);
            setCurrentTime(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          int dur = audioService.getDuration();
          if (dur != -1) {
            setTotalTime(TimeFormatter.format(dur));
          } else {
            setTotalTime("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.removeCallbacks(seekUpdater);
            seekBar.postDelayed(seekUpdater, 1000);
          }
        } else {
          seekBar.setProgress(0);
        }
        // The change listener and the play/pause buttons are refreshed on every call, but only on
        // this branch; a disabled bar keeps its previous listener.
        seekBar.setOnSeekBarChangeListener(new SeekBarListener10(this));
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        seekBar.setEnabled(false);
      }
    }
  }


  /**
   * The playlist is published as the manager's current playlist before the save intent starts,
   * because the intent carries only the file name.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.action.SAVE", null, this,
        Audio95415_PlaylistManager.class);
    intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95415_playlist.json");
    Audio95415_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  final void startTimeBlink() {
    if (progressHelper != null) {
      progressHelper.start();
    }
  }

  /**
   * Runs the cache state pass over the rows, cancelling one still running; the rows redraw when
   * an entry changed.
   */
  final void refreshCacheStates() {
    if (fetchTask != null) {
      fetchTask.cancel(true);
    }
    fetchTask = new CacheStateTask();
    // The task needs the activity set before execute, since it runs against this screen's rows.
    fetchTask.context = this;
    fetchTask.execute();
  }

  final void updateModeIndicators() {
    updateShuffleIndicator(getShuffleMode());
    updateRepeatIndicator(getRepeatMode());
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
  }

  /**
   * The tracker is told before the base class handles back, which may finish the activity.
   */
  @Override
  public void onBackPressed() {
    ActivityTracker.onActivityBackPressed(this);
    super.onBackPressed();
  }


  /**
   * Play sends the playlist's current index, or 0 when there is no playlist, with player type 0.
   * Prev and next go to the service only while it plays this playlist; otherwise they just move
   * the activity playlist's selection and redraw the rows. Shuffle toggles between its two modes,
   * and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
   */
  @Override
  public void onClick(View view) {
    if (view != null) {
      final int viewId = view.getId();
      if (viewId == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.reset();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          int index = playlist != null ? playlist.getCurrentIndex() : 0;
          intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
          intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      } else if (viewId == R.id.pause) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if (viewId == R.id.stop) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if (viewId == R.id.prev) {
        boolean playingPlaylist = isPlayingPlaylist();
        if (playingPlaylist) {
          Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(intent);
        } else {
          if (playlist != null) {
            playlist.moveToPrevious();
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      } else if (viewId == R.id.next) {
        boolean playingPlaylist = isPlayingPlaylist();
        if (playingPlaylist) {
          Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(intent);
        } else {
          if (playlist != null) {
            playlist.advance(TrackChangeReason.MANUAL);
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      } else if (viewId == R.id.indicator_shuffle_box) {
        PlayOrder mode = getShuffleMode();
        if (mode == PlayOrder.SEQUENTIAL) {
          setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (viewId == R.id.indicator_repeat_box) {
        RepeatMode mode = getRepeatMode();
        switch (mode) {
          case ALL_TRACKS:
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;
          default:
            break;
        }
      }
    }
  }


  /**
   * Item ids are row positions set in onCreateContextMenu; adding listOffset turns them into
   * playlist indices, so with offset 0 row 3 acts on track 3. Group ids pick the action, and
   * anything unrecognised or without an id goes to the base class.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled = true;
    final int viewId = item.getItemId();
    if (viewId != -1) {
      final int groupId = item.getGroupId();
      final int index = listOffset + viewId;
      if (groupId == CTX_MENU_GROUP_RINGTONE) {
        if (ringtoneEnabled) {
          setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
        }
      } else if (groupId == CTX_MENU_GROUP_NOTIFICATION) {
        if (notificationEnabled) {
          setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
        }
      } else if (groupId == CTX_MENU_GROUP_ALARM) {
        if (alarmEnabled) {
          setAsRingtone(index, RingtoneManager.TYPE_ALARM);
        }
      } else if (groupId == CTX_MENU_GROUP_SHARE) {
        if (shareEnabled) {
          Intent intent = null;
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
              String shareText = describeItem(audioItem);
              if (shareText.length() == 0) {
                shareText = getString(R.string.listening_to,
                    ActionBarHelper.themeNameFor(this, themeId));
              }
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, shareText);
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
      } else if (groupId == CTX_MENU_GROUP_CACHE) {
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
            if (cacheService != null) {
              cacheService.download(audioItem.getUrl(), false, true);
            } else {
              Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                  getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
              intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
              startService(intent);
            }
          }
        }
      } else if (groupId == CTX_MENU_GROUP_CACHE_ONLY) {
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
            if (cacheService != null) {
              cacheService.download(audioItem.getUrl(), false, false);
            } else {
              Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
                  getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
              intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
              startService(intent);
            }
          }
        }
      } else if (groupId == CTX_MENU_GROUP_REMOVE_FROM_CACHE) {
        if (playlist != null && cacheService != null) {
          AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null) {
            cacheService.cancelDownload(audioItem.getUrl());
          }
        }
      } else if (groupId == CTX_MENU_GROUP_PLAY) {
        playTrack(index);
      } else if (groupId == CTX_MENU_GROUP_PLAY_STREAM) {
        playTrack(index);
      } else if (groupId == CTX_MENU_GROUP_PAUSE) {
        if (audioService != null && playlist != null) {
          boolean same = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
          if (same) {
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                audioService.getClass());
            startService(intent);
          }
        }
      } else if (groupId == CTX_MENU_GROUP_STOP) {
        if (audioService != null && playlist != null) {
          boolean same = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
          if (same) {
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getStopAction(), null, this,
                audioService.getClass());
            startService(intent);
          }
        }
      } else if (groupId == CTX_MENU_GROUP_MARK_NOT_HEARD) {
        if (audioService != null && playlist != null) {
          boolean same = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
          if (same) {
            audioService.reset();
            audioService.setAutoPlay(false);
            audioService.seekTo(0);
            if (cacheService != null) {
              cacheService.setPosition(playlist.getUrlAt(index), 0);
            }
            same = true;
          } else {
            if (cacheService != null) {
              cacheService.setPosition(playlist.getUrlAt(index), 0);
              same = true;
            } else {
              same = false;
            }
          }
          if (same) {
            BaseAdapter mAdapter = (BaseAdapter) getListAdapter();
            if (mAdapter != null) {
              mAdapter.notifyDataSetChanged();
            }
          }
        }
      } else if (groupId == CTX_MENU_GROUP_DELETE_FROM_CACHE) {
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null) {
            if (cacheService != null) {
              cacheService.deleteItem(audioItem.getUrl());
            } else {
              Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null,
                  getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
              startService(intent);
            }
          }
        }
      } else if (groupId == CTX_MENU_GROUP_TRACK_INFO) {
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null) {
            audioItem.getSource().isLive();
            pendingItem = audioItem;
            showDialog(DIALOG_GETTING_TRACK_INFO);
          }
        }
      } else {
        handled = super.onContextItemSelected(item);
      }
    } else {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  /**
   * Inflates the transport controls, wires the buttons and styles the action bar. It then restores
   * saved dialog and progress state and gets a playlist in one of three ways. When the manager is
   * idle, an expandable playlist is loaded through it and any other playlist is built from
   * resources and bound at once. When the manager is already busy, the activity only mirrors its
   * progress.
   */
  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      stub.setInflatedId(-1);
      View inflated = stub.inflate();
      // If the stub inflates nothing, the control area is hidden.
      if (inflated == null) {
        stub.setVisibility(View.GONE);
      } else {
        TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
        if (titleView != null) {
          try {
            String colorSpec = "#bebebe";
            int title_color = Color.parseColor(colorSpec);
            titleView.setTextColor(title_color);
          } catch (IllegalArgumentException iae) {
          }
        }
      }
    }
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
      ActionBarHelper.configureActionBar(actionBar, false, sSettings.shouldUseHomeAsUp(this, "list"));
      ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);
    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95415_background_image);
    }
    boolean needMetadata = false;
    // needMetadata is true when a track info fetch was pending or the dialog was open, so the
    // playlist is reloaded without accepting an aged copy.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastHtml = savedInstanceState.getString("LastBad7Html");
      String message = "got mLastBad7Html: " + lastHtml;
      pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if (pendingItem != null) {
        needMetadata = true;
      } else {
        needMetadata = showingTrackInfo;
      }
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
      progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    // Only a fresh creation allows the auto-start of the first track in bindListAdapter.
    firstLoad = savedInstanceState == null;
    if (!Audio95415_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this,
          R.array.Audio95415_track_types, R.array.Audio95415_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        long maxAgeMillisecs;
        if (showingTrackInfo || needMetadata) {
          maxAgeMillisecs = 0L;
        } else {
          // 24 * 3600 * 1000 = 86,400,000 ms, one day, which fits in an int before widening to
          // long.
          maxAgeMillisecs = (24 * 3600 * 1000);
        }
        loadPlaylist(maxAgeMillisecs);
      } else {
        PlaylistExpander expander = new PlaylistExpander(this);
        // Built synchronously from the four string arrays with the persisted play order and repeat
        // mode, so the list can be bound immediately.
        playlist = expander.withKey("Audio95415/playlist_527128_499528_95415")
            .fromResources(this,
                R.array.Audio95415_track_files,
                R.array.Audio95415_track_titles,
                R.array.Audio95415_track_descriptions,
                R.array.Audio95415_track_types)
            .withSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .withClassName(getClass().getName())
            .build();
        bindListAdapter(listView);
      }
    } else {
      // After recreation these flags came from the saved state; only a fresh creation recomputes
      // them while the manager is busy.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this,
            R.array.Audio95415_track_types, R.array.Audio95415_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Audio95415_PlaylistManager.isExpanding(this)) {
        showProgress();
      }
    }
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));
    ThemeHelper.applyTheme(this);
    // The current rotation is recorded at creation time.
    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
  }

  /**
   * Item ids are the row position, not the playlist index; onContextItemSelected adds listOffset
   * back. The ringtone entry needs telephony as well as its flag, and nothing is offered when the
   * index is invalid or there is no playlist.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view,
                                  ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int index = info.position + listOffset;
    if (playlist != null && playlist.isValidIndex(index)) {
      AudioItem item = playlist.getItem(index);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(CTX_MENU_GROUP_TRACK_INFO, info.position, 0,
            R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneEnabled && hasTelephony()) {
        menu.add(CTX_MENU_GROUP_RINGTONE, info.position, 0,
            R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(CTX_MENU_GROUP_NOTIFICATION, info.position, 0,
            R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(CTX_MENU_GROUP_ALARM, info.position, 0,
            R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(CTX_MENU_GROUP_SHARE, info.position, 0,
            R.string.audio_context_menu_share);
      }
    }
  }


  /**
   * The track info view is kept in a field so onPrepareDialog can fill it each time. The progress
   * dialog's cancel listener lets the user abandon a fetch.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case DIALOG_TRACK_INFO:
        LayoutInflater factory = LayoutInflater.from(this);
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DismissOnClickListener2(this))
            .setOnCancelListener(new DismissOnCancelListener2(this))
            .create();
        break;
      case DIALOG_ABOUT:
        dialog = AboutDialogHelper.createAboutDialog(this);
        break;
      case DIALOG_GETTING_TRACK_INFO:
        ProgressDialog dlg = new ProgressDialog(this);
        dialog = dlg;
        dlg.setMessage(getString(R.string.getting_track_info));
        dlg.setIndeterminate(true);
        dlg.setOnCancelListener(new CancelLoadOnCancelListener2(this));
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }


  /**
   * The share provider gets its intent from buildShareIntent at menu creation, so its text
   * reflects the track at that moment. The refresh item is kept only when needRefreshAction is
   * set, and a deferred progress request is applied once it exists.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareActionEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider shareProvider =
            (ShareActionProvider) shareItem.getActionProvider();
        if (shareProvider != null) {
          shareProvider.setShareHistoryFileName("share_history.xml");
          shareProvider.setShareIntent(buildShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (progressWhenReady) {
        showProgress();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels any track info task and drops references to the service and the pending item. The
   * background image's drawables are cleared so they can be freed with the activity.
   */
  @SuppressWarnings("deprecation")
  @Override
  protected void onDestroy() {
    ActivityTracker.onActivityDestroyed(this);
    super.onDestroy();
    AudioService oldService = audioService;
    // Cancel outstanding tasks here.
    if (infoTask != null) {
      infoTask.cancel(true);
      infoTask = null;
    }
    pendingItem = null;
    audioService = null;
    // Help garbage collector.
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /**
   * Taps map through listOffset to a playlist index; a negative result is ignored.
   */
  @Override
  protected void onListItemClick(ListView listView, View view, final int x, long id) {
    int index = listOffset + x;
    if (index >= 0) {
      playTrack(index);
    }
    super.onListItemClick(listView, view, x, id);
  }


  /**
   * Shuffle items report not consumed, so they still reach ActionBarHelper and the base class
   * after the mode changes. Repeat items are consumed only when a playlist exists. Refresh saves
   * the scroll position first so the expanded list can return to it.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean consumed = false;
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        consumed = true;
        break;
      case R.id.refresh:
        savePosition();
        expandPlaylist();
        consumed = true;
        break;
      case R.id.share:
        Intent shareIntent = buildShareIntent();
        startActivity(shareIntent);
        consumed = true;
        break;
      case R.id.shuffle_mode_on:
        setShuffleMode(PlayOrder.SHUFFLE, null);
        consumed = false;
        break;
      case R.id.shuffle_mode_off:
        setShuffleMode(PlayOrder.SEQUENTIAL, null);
        consumed = false;
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          consumed = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          consumed = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          consumed = true;
        }
        break;
      case R.id.goto_current_track:
        if (playlist != null) {
          AudioService currentService = audioService;
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        consumed = true;
        break;
      default:
        // Do nothing.
        break;
    }
    boolean handled = false;
    if (consumed) {
      handled = true;
    }
    if (!handled) {
      handled = ActionBarHelper.handleOptionsItem(this, item);
      if (!handled) {
        handled = super.onOptionsItemSelected(item);
      }
    }
    return handled;
  }


  /**
   * Saving here keeps the scroll position and current track even if the process is later killed.
   */
  @Override
  protected void onPause() {
    ActivityTracker.onActivityPaused(this);
    super.onPause();
    savePosition();
    configChanging = false;
  }


  /**
   * For the track info dialog, each of the artist, album, year, stream status and description
   * sections is shown only when its string is non-empty. For the progress dialog it starts the
   * right fetch for pendingItem. Results arrive through the listener objects and are posted to the
   * main thread.
   */
  @SuppressWarnings("deprecation")
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_TRACK_INFO) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (text != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            text.setText(trackInfoTitle);
          } else {
            text.setText(getString(R.string.track_has_no_title));
          }
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        text = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (text != null) {
            text.setText(trackInfoArtist);
            text.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (text != null) {
            text.setVisibility(View.GONE);
          }
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        text = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (text != null) {
            text.setText(trackInfoAlbum);
            text.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (text != null) {
            text.setVisibility(View.GONE);
          }
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        text = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (text != null) {
            text.setText(trackInfoYear);
            text.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (text != null) {
            text.setVisibility(View.GONE);
          }
        }
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (text != null) {
            text.setText(trackInfoShoutcast);
            text.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (text != null) {
            text.setVisibility(View.GONE);
          }
        }
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        text = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (text != null) {
            text.setText(trackInfoDescription);
            text.setVisibility(View.VISIBLE);
            // Posting the scroll waits until the dialog has laid out its text, so the saved offset
            // can be reached.
            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              scrollView.post(new ScrollToPositionRunnable13(this, scrollView));
            }
          }
        } else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (text != null) {
            text.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == DIALOG_GETTING_TRACK_INFO) {
      AudioItem item = pendingItem;
      if (item != null) {
        boolean liveStream = item.getSource().isLive();
        // A live stream is fetched again only when its URL differs from lastHtml; otherwise empty
        // metadata is posted, which makes setTrackInfo show just the title.
        if (liveStream) {
          boolean newTrack = isNewTrack(item.getUrl());
          if (newTrack) {
            pendingItem = item;
            TrackLoadCallbackSecond trackInfoListener = new TrackLoadCallbackSecond(this, item);
            MetadataFetchTask task = new MetadataFetchTask(trackInfoListener);
            infoTask = task;
            task.execute(item.getUrl());
          } else {
            StreamMetadata metadata = StreamMetadata.empty();
            postTrackInfo(item, metadata);
          }
        } else {
          pendingItem = item;
          TrackInfoLoadedListenerSecond trackInfoListener =
              new TrackInfoLoadedListenerSecond(this, item);
          boolean isAssetItem = item.isAsset();
          // Asset tracks are opened from the app's assets, prefixed with the playlist folder when
          // it is non-empty. For example, folder "music" and URL "a.mp3" open "music/a.mp3". If
          // the open fails, TrackInfoReady is posted instead of starting a task.
          if (isAssetItem) {
            AssetInfoTask task = new AssetInfoTask(trackInfoListener);
            infoTask = task;
            try {
              String uri = item.getUrl();
              String folder = playlist != null ? playlist.getFolder() : null;
              if (folder != null && !"".equals(folder)) {
                uri = folder + "/" + uri;
              }
              task.execute(getAssets().openFd(uri));
            } catch (IOException ioe) {
              ioe.printStackTrace();
              infoTask = null;
              pendingItem = null;
              if (uiHandler != null) {
                uiHandler.post(new TrackInfoReady(this, item));
              }
            }
          } else {
            StreamInfoTask task = new StreamInfoTask(trackInfoListener);
            infoTask = task;
            task.execute(item.getUrl());
          }
        }
      } else {
        if (uiHandler != null) {
          uiHandler.post(new TrackInfoError(this));
        }
      }
    }
  }

  /**
   * Checks the submenu entries that match the persisted shuffle and repeat modes each time the
   * menu is about to show.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null) {
      SubMenu shuffleMenu = shuffleItem.getSubMenu();
      if (shuffleMenu != null) {
        PlayOrder mode = getShuffleMode();
        int itemId = mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
            : R.id.shuffle_mode_on;
        MenuItem modeItem = shuffleMenu.findItem(itemId);
        if (modeItem != null) {
          modeItem.setChecked(true);
        }
      }
    }
    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null) {
      SubMenu repeatMenu = repeatItem.getSubMenu();
      if (repeatMenu != null) {
        RepeatMode mode = getRepeatMode();
        int itemId = 0;
        switch (mode) {
          case ALL_TRACKS:
            itemId = R.id.repeat_mode_all;
            break;
          case OFF:
            itemId = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            itemId = R.id.repeat_mode_single;
            break;
          default:
            itemId = R.id.repeat_mode_off;
            break;
        }
        MenuItem modeItem = repeatMenu.findItem(itemId);
        if (modeItem != null) {
          modeItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Only expandable playlists react. An EXPANDED status triggers a fresh expansion, and a SAVED
   * status reloads the saved file accepting one day of age.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      ActivityTracker.onActivityRestarted();
      PlaylistStatus status = Audio95415_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(24 * 3600 * 1000);
      }
    }
  }


  /**
   * The list state is held until onResume rather than applied here.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable("listState");
  }


  @Override
  protected void onResume() {
    super.onResume();
    if (listState != null) {
      ListView listView = getListView();
      listView.onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityTracker.onActivityResumed(this);
  }


  /**
   * Marks that the activity is being recreated for a configuration change; onPause clears the
   * flag.
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    configChanging = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Keys written here mirror those read in onCreate and onRestoreInstanceState, so renaming one
   * side alone loses that value. The scroll offset is read from the live view only while the info
   * dialog is showing.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    ListView listView = getListView();
    listState = listView.onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (pendingItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingItem);
    }
    outState.putString("LastBad7Html", lastHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
    outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  /**
   * Binds to AudioService with its START action once per start cycle, registers the three
   * receivers for service, ringtone and playlist manager broadcasts, then refreshes the seek bar.
   * The player type is re-read each time in case preferences changed.
   */
  @Override
  protected void onStart() {
    super.onStart();
    ActivityTracker.onActivityStarted(this);
    ActionBar actionBar = getSupportActionBar();
    ActionBarHelper.setActionBarTheme(actionBar, themeId);
    playerType = PodcastPreferences.getPlayerType(this);
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this,
          AudioService.class);
      intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    if (audioServiceReceiver == null) {
      IntentFilter filter = new
          IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
      filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
      filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
      filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio95415$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (ringtoneReceiver == null) {
      IntentFilter filter = new
          IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Audio95415$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new
          IntentFilter("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.CyleRia.OumKalthoum.Audio95415.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio95415$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
    updateSeekBar();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
   * cache pass, unbinds, and unregisters the receivers. It drops the cached title and seek bar
   * views so onStart looks them up again, then clears the progress spinner.
   */
  @Override
  protected void onStop() {
    super.onStop();
    if (playlistExpandable) {
      if (!Audio95415_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylist();
      }
    }
    if (fetchTask != null) {
      fetchTask.cancel(true);
      fetchTask = null;
    }
    if (serviceBound) {
      unbindService(audioConnection);
      serviceBound = false;
      bindRequested = false;
    }
    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    trackTitleView = null;
    seekBar = null;
    hideProgress();
    ActivityTracker.onActivityStopped(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService mAudioService = audioService;
  }

}
