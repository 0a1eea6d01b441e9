/*
 * Drives a playlist screen: it shows the tracks of one playlist in a list, binds to AudioService
 * to play them, and mirrors the service's progress, play state and shuffle and repeat modes in its
 * controls. The playlist is built straight from resource arrays, or, when Playlist.isExpandable
 * says so, it is loaded, expanded and saved as a JSON file by Audio95482_PlaylistManager through
 * startService. Those results come back on broadcast receivers that onStart registers and onStop
 * removes. Shuffle and repeat choices are written to shared preferences and read back whenever a
 * mode is needed, so the preferences, the activity's playlist and the service's playlist stay in
 * step. Per-track actions come through a context menu whose item ids carry the list position, and
 * track details appear through dialog 3 (progress, which starts the fetch) and dialog 2 (the
 * details).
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
 * Extends SherlockListActivity to get the support action bar and a built-in list, and implements
 * the click listener itself, so one onClick serves the transport buttons and the shuffle and
 * repeat boxes.
 */
public class Audio95482 extends SherlockListActivity implements View.OnClickListener
{
   private static boolean featureEnabled = true;
   SeekBar seekBar;
   TextView currentTimeView;
   /**
    * -1 means the theme has not been resolved yet; onCreate fills it from
    * ActionBarHelper.themeIndexFor only in that case. It is also passed to ActionBarHelper when
    * share text falls back to a theme name.
    */
   int themeIndex = -1;
   /**
    * Added to list positions (row clicks, context menu building and dispatch) to turn them into
    * playlist indices; no method here assigns it, so it keeps the int default of 0 unless it is
    * set elsewhere.
    */
   private int indexOffset;
   /**
    * The playlist this screen shows. It can differ from the service's playlist, which is why many
    * methods compare the two with isSameAs before acting on the service.
    */
   Playlist playlist;
   PendingLoader listAdapterState;
   /**
    * Shared by all instances; onCreate asks it whether the action bar should show home-as-up for
    * the "list" screen.
    */
   private static HomeAsUpHelper listTitleHelper = new HomeAsUpHelper();
   private TextView totalTimeView;
   private TextView trackTitleView;
   private ImageView backgroundImage;
   /**
    * Last text put in the track title view; saved under StatusText and applied again in onCreate
    * so the title survives recreation.
    */
   String statusText;
   /**
    * Restored from ShowingTrackInfo. onPrepareDialog fills dialog 2 only when this is true, and
    * onCreate loads the playlist with a zero max age when it is.
    */
   boolean showingTrackInfo;
   /**
    * Bound AudioService, null until the connection delivers it and again after onDestroy; every
    * use checks for null first.
    */
   AudioService audioService;
   /**
    * Cancelled and cleared in onStop when set.
    */
   private AsyncTask fetchTask;
   boolean serviceBound;
   /**
    * Each receiver is created and registered in onStart only while its field is null, and
    * unregistered and nulled in onStop, so each is registered at most once per start.
    */
   private Audio95482$AudioServiceReceiver audioServiceReceiver;
   /**
    * Cache service used for downloads, deletions and saved positions. When it is null, the context
    * menu sends intents to AudioCacheService instead, except for cancelling a download, which
    * needs it bound.
    */
   AudioCacheService audioCacheService;
   private Audio95482$SetRingtoneReceiver ringtoneReceiver;
   private Audio95482$PlaylistManagerReceiver playlistReceiver;
   /**
    * Read again from PodcastPreferences in every onStart.
    */
   private PlayerType streamType = com.CyleRia.OumKalthoum.PlayerType.STREAM;
   /**
    * Single Toast reused by showToast.
    */
   private Toast toast = null;
   /**
    * True only when the activity starts without saved state; refreshList uses it once to auto-play
    * the first track and then clears it.
    */
   boolean firstLoad;
   private ImageButton playButton;
   private ImageButton pauseButton;
   boolean isBound = false;
   /**
    * Set as soon as bindService is called, so onStart and playTrack don't bind a second time
    * before the connection reports back; onStop resets it together with isBound after unbinding.
    */
   private boolean bindPending = false;
   /**
    * Item whose details are being fetched. It is set before showDialog(3), saved under
    * GettingTrackInfo so a recreated activity can resume the fetch, and cleared by postTrackInfo
    * or when an asset cannot be opened.
    */
   AudioItem pendingTrackItem;
   /**
    * Running info task, kept so onDestroy can cancel it.
    */
   TrackInfoTask pendingLoadTask;
   /**
    * Compared with an item URL in hasNewHtml and saved and restored under LastBad7Html; volatile
    * makes a write from one thread visible to reads on another.
    */
   volatile String lastHtml;
   /**
    * Root view of dialog 2, inflated in onCreateDialog and read in onPrepareDialog and
    * onSaveInstanceState.
    */
   private View trackInfoView;
   /**
    * Texts shown in dialog 2. A null or empty entry hides its heading, divider line and text
    * there, and all of them are saved and restored with the instance state.
    */
   String trackInfoTitle;
   String trackInfoArtist;
   String trackInfoAlbum;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Scroll offset of the dialog's scroll view, saved while the dialog shows and applied again
    * through Audio95482ScrollRestoreRunnable.
    */
   int trackInfoScrollY;
   /**
    * Set in onRetainNonConfigurationInstance and cleared again in onPause.
    */
   private boolean retainingConfig;
   /**
    * List scroll state captured in onRestoreInstanceState and applied once in onResume.
    */
   private Parcelable savedListState;
   /**
    * Refresh entry of the options menu; null before the menu is built or when the refresh action
    * has been removed.
    */
   private MenuItem refreshMenuItem;
   /**
    * Whether the options menu keeps the refresh entry; onCreate sets it only for expandable
    * playlists, and it is saved as NeedRefreshAction.
    */
   private boolean needRefreshAction;
   /**
    * Remembers a spinner request made while refreshMenuItem was null, so onCreateOptionsMenu can
    * show the spinner once the entry exists; saved as StartProgressWhenActionReady.
    */
   private boolean refreshInProgress;
   /**
    * Result of Playlist.isExpandable; it decides whether the playlist goes through the manager's
    * load, expand and save cycle in onCreate, onRestart and onStop.
    */
   private boolean playlistExpandable;
   /**
    * These flags gate both the context menu entries and their handlers.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean shareMenuEnabled = true;
   boolean pendingNav = false;
   /**
    * Created together with the activity on the main thread, so runnables posted to it run on the
    * UI thread.
    */
   private final Handler mainHandler = new Handler();
   /**
    * Display rotation read at the end of onCreate; -1 until then.
    */
   private int displayRotation = -1;
   /**
    * The connection callbacks live in separate classes that are given this activity.
    */
   private ServiceConnection audioConnection = new Audio95482ServiceConnection(this);
   private ServiceConnection cacheConnection = new Audio95482CacheConnection(this);
   /**
    * Wraps Audio95482TimeBlinkTask; startBlinking starts it and stopBlinking stops it.
    */
   ProgressTicker2 blinkTimer = new ProgressTicker2(new Audio95482TimeBlinkTask(this));
   /**
    * Posted on the seek bar with a one-second delay by updatePlayerControls while the service is
    * playing.
    */
   Runnable progressUpdater = new Audio95482ProgressUpdater(this);

   /**
    * Builds share text for one item: its title plus a bracketed list of whichever of album, artist
    * and year are non-empty, in that order, then the URL for items with a subtitle; an untitled
    * item uses its URL instead. For example title Song, album Live, no artist and year 1967 give
    * Song (Live, 1967). The result is always wrapped in the listening_to string, even when the
    * item is null and the inner text is empty.
    */
   private String buildNowPlayingText(final AudioItem p_item)
   {
      String nowPlaying = "";

      if (p_item != null)
      {
         nowPlaying = p_item.getTitle();

         if (nowPlaying != null && nowPlaying.length() > 0)
         {
            final String album = p_item.getAlbum();
            final String artist = p_item.getArtist();
            final String year = p_item.getYear();
            final boolean hasAlbum = album != null && album.length() > 0;
            final boolean hasArtist = artist != null && artist.length() > 0;
            final boolean hasYear = year != null && year.length() > 0;

            // The brackets are added only when at least one part exists, so a bare title stays
            // bare.
            if (hasAlbum || hasArtist || hasYear)
            {
               nowPlaying += " (";

               if (hasAlbum)
               {
                  nowPlaying += album;

                  if (hasArtist)
                  {
                     nowPlaying += ", " + artist;
                  }

                  if (hasYear)
                  {
                     nowPlaying += ", " + year;
                  }
               }
               else if (hasArtist)
               {
                  nowPlaying += artist;

                  if (hasYear)
                  {
                     nowPlaying += ", " + year;
                  }
               }
               else if (hasYear)
               {
                  nowPlaying += year;
               }

               nowPlaying += ")";
            }

            // Only titled items get the URL appended; the untitled branch below already uses the
            // URL as the whole text.
            if (p_item.hasSubtitle())
            {
               if (nowPlaying.length() > 0)
               {
                  nowPlaying += " ";
               }

               nowPlaying += p_item.getUrl();
            }
         }
         else
         {
            final String uri = p_item.getUrl();

            if (uri != null && uri.length() > 0)
            {
               nowPlaying = p_item.getUrl();
            }
            else
            {
               nowPlaying = "";
            }
         }
      }

      return getString(R.string.listening_to, nowPlaying);
   }

   /**
    * Asks SetRingtoneService to install a track as ringtone, notification or alarm sound, p_type
    * being one of the three RingtoneManager constants. The checks run in order: external storage
    * mounted, a playlist, a valid index, a non-live source, and for ringtones a phone radio, each
    * failure showing its own toast. The outcome arrives later on ringtoneReceiver.
    */
   private void setAsSound(final int p_index, final int p_type)
   {
      String state = Environment.getExternalStorageState();

      if (Environment.MEDIA_MOUNTED.equals(state))
      {
         AudioItem audioItem = null;

         if (playlist != null)
         {
            if (playlist.isValidIndex(p_index))
            {
               audioItem = playlist.getItem(p_index);
            }

            if (audioItem != null)
            {
               // Live sources are refused for every sound type.
               if (audioItem.getSource().isLive())
               {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(p_type)), Toast.LENGTH_LONG).show();
               }
               else if (!hasTelephony() && p_type == RingtoneManager.TYPE_RINGTONE)
               {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               }
               else
               {
                  // The playlist folder travels with the item; onPrepareDialog uses the same
                  // folder to prefix asset file names.
                  Intent ringtoneService = new Intent(this, SetRingtoneService.class);
                  ringtoneService.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", audioItem);
                  ringtoneService.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                  ringtoneService.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", p_type);
                  startService(ringtoneService);
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         }
         else
         {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else
      {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(p_type)), Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the playlist manager to load the saved JSON playlist with a maximum age in milliseconds:
    * onCreate and onRestart pass 86400000, which is one day, and onCreate passes 0 when restoring
    * track-info state. The loaded list comes back by broadcast to playlistReceiver.
    */
   private void loadPlaylist(final long p_maxAge)
   {
      final Intent playlistService = new Intent("com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.action.LOAD", null, this, Audio95482_PlaylistManager.class);
      playlistService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95482_playlist.json");
      playlistService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", p_maxAge);
      startService(playlistService);
   }

   /**
    * Shows the current playlist: it creates the adapter the first time and afterwards swaps the
    * playlist into the existing adapter. The scroll position saved by savePlaybackPosition is
    * applied on every refresh.
    */
   void refreshList(final ListView p_listView)
   {
      if (p_listView != null)
      {
         if (getListAdapter() == null)
         {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95482));
         }
         else
         {
            final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

            if (adapter != null)
            {
               adapter.setPlaylist(playlist);
            }
         }

         // getPreferences is private to this activity and is a different file from the
         // AudioActivity preferences that hold the modes.
         final SharedPreferences prefs = getPreferences(MODE_PRIVATE);

         if (prefs != null)
         {
            final int listIndex = prefs.getInt("listIndex", 0);
            final int listTop = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
         }

         // Auto-play happens once per fresh start and only after the service is bound; while
         // audioService is still null, firstLoad stays true so a later refresh can still do it.
         if (firstLoad && playlist != null && audioService != null)
         {
            final boolean isOurPlaylist = playlist.isSameAs(audioService.getPlaylist());

            // Starts track 0 when the service is still preparing, or idle on a different playlist;
            // an idle service already on this playlist is left alone.
            if (audioService.isPreparing() || (audioService.isIdle() && !isOurPlaylist))
            {
               playTrack(0);
            }

            firstLoad = false;
         }
      }
   }

   /**
    * Fills the dialog 2 fields for an item. Without metadata the title is the item title and the
    * stream section is empty. With metadata, a non-empty song title goes below the item title
    * after two line separators (Radio One, an empty line, then Tune), and the stream section lists
    * online status, current and unique listeners, peak, maximum and bitrate, one per line. Artist,
    * album and year are always blanked, so those rows stay hidden.
    */
   void setTrackInfo(final AudioItem p_item, final StreamMetadata p_metadata)
   {
      // A null and the shared empty instance both count as no metadata.
      if (p_metadata == null || p_metadata == StreamMetadata.empty())
      {
         trackInfoTitle = p_item.getTitle();
         trackInfoShoutcast = "";
      }
      else
      {
         final String delim = System.getProperty("line.separator");

         if (p_metadata.getSongTitle().length() > 0)
         {
            trackInfoTitle = p_item.getTitle() + delim + delim + p_metadata.getSongTitle();
         }
         else
         {
            trackInfoTitle = p_item.getTitle();
         }

         // Any non-zero stream status reads as online.
         final String onlineStatus = p_metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
         final String curListeners = getString(R.string.metadata_current_listeners, p_metadata.getCurrentListeners(), p_metadata.getUniqueListeners());
         final String peakListeners = getString(R.string.metadata_peak_listeners, p_metadata.getPeakListeners());
         final String maxListeners = getString(R.string.metadata_max_listeners, p_metadata.getMaxListeners());
         final String bitrate = getString(R.string.metadata_bitrate, p_metadata.getBitrate());
         trackInfoShoutcast = "" + onlineStatus + delim + curListeners + delim + peakListeners + delim + maxListeners + delim + bitrate;
      }

      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = p_item.getDescription();
   }

   /**
    * Clears the pending fetch before posting, so an instance state saved after this point won't
    * restart it. ApplyPlaylistRunnable2 then runs on the main thread with the item and its
    * metadata.
    */
   void postTrackInfo(final AudioItem p_item, final StreamMetadata p_metadata)
   {
      pendingLoadTask = null;
      pendingTrackItem = null;

      if (mainHandler != null)
      {
         mainHandler.post(new ApplyPlaylistRunnable2(this, p_item, p_metadata));
      }
   }

   /**
    * Sets the shuffle icon; every order other than SHUFFLE shows the off icon.
    */
   private void updateShuffleIndicator(final PlayOrder p_mode)
   {
      final ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);

      if (indicator != null)
      {
         switch (p_mode)
         {
            case SEQUENTIAL:
            {
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
            }
            case SHUFFLE:
            {
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
               break;
            }

            default:
            {
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
            }
         }
      }
   }

   /**
    * Applies a play order to the activity's playlist and to the service's playlist, updates the
    * icon, stores the mode under PLAYLIST_MODE and shows an optional toast. Switching to SHUFFLE
    * reshuffles the activity's list.
    */
   private void setShuffleMode(final PlayOrder p_mode, final String p_toastText)
   {
      if (playlist != null)
      {
         playlist.setPlayOrder(p_mode);

         if (p_mode == PlayOrder.SHUFFLE)
         {
            playlist.shuffle();
         }
      }

      if (audioService != null)
      {
         final Playlist playingList = audioService.getPlaylist();

         if (playingList != null)
         {
            playingList.setPlayOrder(p_mode);

            if (p_mode == PlayOrder.SHUFFLE)
            {
               // The service's list is reshuffled only when there is no activity list or
               // hasSameOrder reports a different order, so a list shuffled just above is not
               // shuffled a second time.
               if (playlist == null || !playingList.hasSameOrder(playlist))
               {
                  playingList.shuffle();
               }
            }
         }
      }

      updateShuffleIndicator(p_mode);

      final SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);

      if (prefs != null)
      {
         final SharedPreferences.Editor editor = prefs.edit();

         if (editor != null)
         {
            // getShuffleMode reads this key back whenever a mode is needed, so this is the value
            // the rest of the screen uses.
            editor.putString("PLAYLIST_MODE", p_mode.name());
            editor.commit();
         }
      }

      if (p_toastText != null && p_toastText.length() > 0)
      {
         showToast(p_toastText);
      }
   }

   /**
    * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other value shows the off icon.
    */
   private void updateRepeatIndicator(final RepeatMode p_mode)
   {
      final ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);

      if (indicator != null)
      {
         switch (p_mode)
         {
            case OFF:
            {
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
            }
            case ONE_TRACK:
            {
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
               break;
            }
            case ALL_TRACKS:
            {
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
               break;
            }

            default:
            {
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
            }
         }
      }
   }

   /**
    * Applies a repeat mode to the service, then the playlist, the icon, the REPEAT_MODE preference
    * and an optional toast; the menu paths pass null to skip the toast.
    */
   private void setRepeatMode(final RepeatMode p_mode, final String p_toastText)
   {
      if (audioService != null)
      {
         audioService.setRepeatMode(p_mode);
      }

      if (playlist != null)
      {
         playlist.setRepeatMode(p_mode);
      }

      updateRepeatIndicator(p_mode);

      final SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);

      if (prefs != null)
      {
         final SharedPreferences.Editor editor = prefs.edit();

         if (editor != null)
         {
            editor.putString("REPEAT_MODE", p_mode.name());
            editor.commit();
         }
      }

      if (p_toastText != null && p_toastText.length() > 0)
      {
         showToast(p_toastText);
      }
   }

   /**
    * Shows exactly one of play and pause. Pause shows only when playback is on and the service is
    * on this screen's playlist, so while another playlist plays, this screen still offers play.
    * Both buttons are looked up on first use and cached.
    */
   void updatePlayPauseButtons(final boolean p_isPlaying)
   {
      final boolean showPause = p_isPlaying && isPlayingPlaylist();

      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }

      if (playButton != null)
      {
         if (showPause)
         {
            playButton.setVisibility(View.GONE);
         }
         else
         {
            playButton.setVisibility(View.VISIBLE);
         }
      }

      if (pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }

      if (pauseButton != null)
      {
         if (showPause)
         {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else
         {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * True when the cache service is bound, the URI is non-empty and a file exists at the cache's
    * path for it.
    */
   private boolean isCached(final String p_uri)
   {
      return audioCacheService != null && p_uri != null && p_uri.length() > 0 && new File(audioCacheService.getFilePath(p_uri)).exists();
   }

   /**
    * True for a non-null string that differs from lastHtml. onPrepareDialog passes an item URL
    * here, and a match skips the fetch in favour of empty metadata.
    */
   boolean hasNewHtml(final String p_html)
   {
      return p_html != null && !p_html.equals(lastHtml);
   }

   /**
    * Plays the playlist entry at p_index. The index is stored in the playlist, the service gets
    * this playlist with auto-play off, and a play intent carrying TRACK_INDEX goes out through
    * startService. The list adapter must already be set, since the item is read from it.
    */
   void playTrack(final int p_index)
   {
      if (playlist != null)
      {
         playlist.setCurrentIndex(p_index);
      }

      final AudioItem selectedItem = (AudioItem)getListAdapter().getItem(p_index);

      if (selectedItem != null && audioService != null)
      {
         audioService.setPlaylist(playlist);
         audioService.reset();
         audioService.setAutoPlay(false);
         final Intent playlistService = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         playlistService.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", p_index);
         startService(playlistService);
         // Dropping the cached title view makes updatePlayerControls call setTrackTitle again with
         // the service's new now-playing text.
         trackTitleView = null;

         // When not yet bound, binds with the same intent and marks bindPending so onStart won't
         // bind again; when bound, the controls are refreshed at once.
         if (!isBound)
         {
            bindPending = true;
            bindService(playlistService, audioConnection, Context.BIND_AUTO_CREATE);
         }
         else
         {
            updatePlayerControls();
         }
      }
   }

   // Hands a freshly loaded playlist to the service, keeping the track that is currently playing selected
   void updateServicePlaylist(final Playlist p_playlist)
   {
      // Nothing happens without a bound service or a new list.
      if (audioService != null && p_playlist != null)
      {
         final Playlist playingList = audioService.getPlaylist();

         if (playingList != null)
         {

            // When the service isn't on the activity's current list, it is changed only if it
            // plays the same playlist that was just loaded; any other playlist keeps playing
            // untouched.
            if (!playingList.isEqualTo(playlist))
            {
               if (!playingList.isSameAs(p_playlist))
               {
                  return;
               }

               int index = playingList.getCurrentIndex();

               // The service's own index is trusted only while the item there is still the track
               // it plays; otherwise the track is looked up in the new list by item, then by URL.
               // For example, if the service sits at index 4 but its track is now at 2 in the new
               // list, index becomes 2.
               if (index == -1 || !AudioItem.isSameTrack(playingList.getItem(index), audioService.getCurrentItem()))
               {
                  final AudioItem current = audioService.getCurrentItem();

                  if (current != null)
                  {
                     index = p_playlist.indexOf(current);

                     if (index == -1)
                     {
                        index = p_playlist.indexOf(current.getUrl());
                     }
                  }
                  else
                  {
                     index = -1;
                  }
               }

               // An index of -1 or out of range leaves the new list's current index as it was.
               if (p_playlist.isValidIndex(index))
               {
                  p_playlist.setCurrentIndex(index);
               }
            }

            // Copies the player state so the new list reports the same playing or paused state.
            p_playlist.setState(audioService.getPlayerState());
         }

         // setPlaylist then reset, the same order playTrack and the play button use.
         audioService.setPlaylist(p_playlist);
         audioService.reset();
      }
   }

   /**
    * Reuses one Toast and replaces its text, so rapid mode changes update a single message instead
    * of queueing several.
    */
   private void showToast(final String p_message)
   {
      if (p_message != null && p_message.length() > 0)
      {
         if (toast == null)
         {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if (toast != null)
         {
            toast.setText(p_message);
            toast.show();
         }
      }
   }

   /**
    * Returns the localized name used in the set-as toasts; any value other than the three
    * RingtoneManager constants throws IllegalArgumentException.
    */
   private String getSoundTypeName(final int p_type)
   {
      final String name;

      switch (p_type)
      {
         case RingtoneManager.TYPE_RINGTONE:
         {
            name = getString(R.string.ringtone);
            break;
         }
         case RingtoneManager.TYPE_NOTIFICATION:
         {
            name = getString(R.string.notification_sound);
            break;
         }
         case RingtoneManager.TYPE_ALARM:
         {
            name = getString(R.string.alarm_sound);
            break;
         }
         default:
         {
            throw new IllegalArgumentException("Invalid type: " + p_type);
         }
      }

      return name;
   }

   private void setTotalTimeText(final String p_text)
   {
      if (totalTimeView == null)
      {
         totalTimeView = (TextView)findViewById(R.id.time_total);
      }

      if (totalTimeView != null)
      {
         totalTimeView.setText(p_text);
      }
   }

   final void setCurrentTimeText(final String p_text)
   {
      if (currentTimeView == null)
      {
         currentTimeView = (TextView)findViewById(R.id.time_current);
      }

      if (currentTimeView != null)
      {
         currentTimeView.setText(p_text);
      }
   }

   /**
    * Builds a playlist with this screen's key, automatic source and the current shuffle and repeat
    * preferences, and sends EXPAND with the ids of the track file, title, description and type
    * arrays. SAVE_AFTER_EXPANDING is true and the JSON file name is the one loadPlaylist and
    * savePlaylist use. The spinner stays until hideRefreshSpinner is called.
    */
   final void expandPlaylist()
   {
      final Intent playlistService = new Intent("com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95482_PlaylistManager.class);
      final Playlist expanded = new PlaylistExpander(this).withKey("Audio95482/playlist_527128_499528_95482").withSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).withClassName(getClass().getName()).build();

      if (expanded != null)
      {
         // The playlist goes to the manager through a static setter rather than the intent, so it
         // has to be set before startService.
         Audio95482_PlaylistManager.setCurrentPlaylist(expanded);
         playlistService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95482_track_files);
         playlistService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95482_track_titles);
         playlistService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95482_track_descriptions);
         playlistService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95482_track_types);
         playlistService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95482_playlist.json");
         playlistService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(playlistService);
         showRefreshSpinner();
      }
      else
      {
         // If building fails the user is told and the list is redrawn from the current playlist.
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         refreshList(getListView());
      }
   }

   /**
    * Also records the text in statusText for the instance state.
    */
   final void setTrackTitle(final String p_text)
   {
      statusText = p_text;

      if (trackTitleView == null)
      {
         trackTitleView = (TextView)findViewById(R.id.track_title);
      }

      if (trackTitleView != null)
      {
         trackTitleView.setText(p_text);
      }
   }

   /**
    * Reads REPEAT_MODE from the AudioActivity preferences, defaulting to OFF when the key is
    * absent; the playlist, the service and OFF are consulted only if that read yields null.
    */
   final RepeatMode getRepeatMode()
   {
      RepeatMode mode = null;
      final SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);

      if (prefs != null)
      {
         // valueOf needs the stored text to be an exact constant name, which setRepeatMode writes
         // with name().
         mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      }

      if (mode == null)
      {
         if (playlist != null)
         {
            mode = playlist.getRepeatMode();
         }
         else if (audioService != null)
         {
            mode = audioService.getRepeatMode();
         }
         else
         {
            mode = RepeatMode.OFF;
         }
      }

      return mode;
   }

   /**
    * Reads PLAYLIST_MODE the same way, defaulting to SEQUENTIAL when the key is absent.
    */
   final PlayOrder getShuffleMode()
   {
      PlayOrder mode = null;
      final SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);

      if (prefs != null)
      {
         mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
      }

      if (mode == null)
      {
         if (playlist != null)
         {
            mode = playlist.getPlayOrder();
         }
         else if (audioService != null)
         {
            mode = audioService.getPlayOrder();
         }
         else
         {
            mode = PlayOrder.SEQUENTIAL;
         }
      }

      return mode;
   }

   /**
    * Saves the first visible row and its pixel offset so refreshList can restore the scroll
    * position, plus the playlist's state name and current index. A list with no children gives an
    * offset of 0. Called from onPause and before a refresh.
    */
   private void savePlaybackPosition()
   {
      final int listIndex = getListView().getFirstVisiblePosition();
      final View v = getListView().getChildAt(0);
      final int listTop = v == null ? 0 : v.getTop();
      final SharedPreferences prefs = getPreferences(MODE_PRIVATE);

      if (prefs != null)
      {
         final SharedPreferences.Editor editor = prefs.edit();

         if (editor != null)
         {
            editor.putInt("listIndex", listIndex);
            editor.putInt("listTop", listTop);

            if (playlist != null)
            {
               editor.putString("playerState", playlist.getState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }

            editor.commit();
         }
      }
   }

   /**
    * True only when both exist and the service is on the same playlist as this screen; controls
    * use it to choose between acting on the service and only moving the local selection.
    */
   final boolean isPlayingPlaylist()
   {
      return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
   }

   /**
    * Acts only once the current-time view has been found; after stopping, the view is forced
    * visible whatever state the timer last left it in.
    */
   void stopBlinking()
   {
      if (blinkTimer != null && currentTimeView != null)
      {
         blinkTimer.stop();
         currentTimeView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Reports a phone radio unless the TelephonyManager says PHONE_TYPE_NONE; a missing manager
    * counts as having one.
    */
   private boolean hasTelephony()
   {
      final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   /**
    * Builds a plain-text ACTION_SEND intent. With a service track it uses the service's
    * now-playing text unless that is the no_track string, then appends the URL for subtitled
    * items; without one it uses the playlist's current item through buildNowPlayingText; if the
    * text is still empty, the theme name fills in.
    */
   private Intent buildShareIntent()
   {
      final Intent shareIntent;
      String sharedText = "";

      if (audioService != null && audioService.hasTrack())
      {
         String nowPlaying = audioService.getNowPlayingText();

         if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
         {
            sharedText = getString(R.string.listening_to, nowPlaying);
         }

         final AudioItem item = audioService.getCurrentItem();

         if (item != null && item.hasSubtitle())
         {
            if (sharedText.length() > 0)
            {
               sharedText += " ";
            }

            sharedText += item.getUrl();
         }
      }
      else if (playlist != null && playlist.getCurrentIndex() != -1)
      {
         sharedText = buildNowPlayingText(playlist.getCurrentItem());
      }

      if (sharedText.length() == 0)
      {
         sharedText = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeIndex));
      }

      shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
      return shareIntent;
   }

   /**
    * When the refresh entry exists its action view becomes an indeterminate progress bar;
    * otherwise the request is remembered in refreshInProgress for onCreateOptionsMenu.
    */
   private void showRefreshSpinner()
   {
      if (refreshMenuItem != null)
      {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshInProgress = false;
      }
      else
      {
         refreshInProgress = true;
      }
   }

   /**
    * Puts the seek bar and the current-time text back to zero.
    */
   void resetProgress()
   {
      if (seekBar == null)
      {
         seekBar = (SeekBar)findViewById(R.id.seekbar);
      }

      if (seekBar != null)
      {
         seekBar.setProgress(0);
      }

      setCurrentTimeText("0:00");
   }

   /**
    * Restores the normal refresh icon and drops any deferred spinner request.
    */
   final void hideRefreshSpinner()
   {
      if (refreshMenuItem != null)
      {
         refreshMenuItem.setActionView(null);
      }

      refreshInProgress = false;
   }

   /**
    * Syncs the seek bar, times, title and play/pause buttons with the service. The bar is disabled
    * unless the service is playing this screen's playlist, and a position or duration of -1 shows
    * as 0:00.
    */
   final void updatePlayerControls()
   {
      // Looked up on every call, since onStop clears the cached reference.
      seekBar = (SeekBar)findViewById(R.id.seekbar);

      if (seekBar != null)
      {
         if (audioService == null || !isPlayingPlaylist())
         {
            seekBar.setEnabled(false);
         }
         else
         {
            seekBar.setEnabled(true);

            if (audioService.hasTrack())
            {
               seekBar.setMax(audioService.getDuration());

               // The title is taken from the service only when no title view is cached; playTrack
               // clears the cache to force this.
               if (trackTitleView == null)
               {
                  setTrackTitle(audioService.getNowPlayingText());
               }

               final int position = audioService.getCurrentPosition();

               if (position != -1)
               {
                  seekBar.setProgress(position);
                  setCurrentTimeText(TimeFormatter.format(position));
               }
               else
               {
                  seekBar.setProgress(0);
                  setCurrentTimeText("0:00");
               }

               final int duration = audioService.getDuration();

               if (duration != -1)
               {
                  setTotalTimeText(TimeFormatter.format(duration));
               }
               else
               {
                  setTotalTimeText("0:00");
               }

               if (audioService.isPlaying())
               {
                  // removeCallbacks first, so repeated calls keep one pending progressUpdater; it
                  // is posted only while the service plays.
                  seekBar.removeCallbacks(progressUpdater);
                  seekBar.postDelayed(progressUpdater, 1000);
               }
            }
            else
            {
               seekBar.setProgress(0);
            }

            // A new seek listener is installed on every call.
            seekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));

            updatePlayPauseButtons(audioService.isPlaying());
         }
      }
   }

   /**
    * Hands the current playlist to the manager through the static setter, then requests SAVE to
    * the same JSON file that loadPlaylist reads.
    */
   final void savePlaylist()
   {
      final Intent playlistService = new Intent("com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.action.SAVE", null, this, Audio95482_PlaylistManager.class);
      playlistService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95482_playlist.json");
      Audio95482_PlaylistManager.setCurrentPlaylist(playlist);
      startService(playlistService);
   }

   void startBlinking()
   {
      if (blinkTimer != null)
      {
         blinkTimer.start();
      }
   }

   /**
    * Refreshes both icons from the stored preferences.
    */
   void updateIndicators()
   {
      updateShuffleIndicator(getShuffleMode());
      updateRepeatIndicator(getRepeatMode());
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed()
   {
      // ActivityTracker is told before the default back handling runs.
      ActivityTracker.onActivityBackPressed(this);
      super.onBackPressed();
   }

   /**
    * Routes taps on the transport buttons and on the shuffle and repeat boxes by view id.
    */
   @Override
   public void onClick(final View p_view)
   {
      if (p_view != null)
      {
         final int id = p_view.getId();

         // Play hands this playlist to the service and starts at the playlist's current index, or
         // 0 without a playlist; unlike playTrack it leaves auto-play alone and doesn't bind.
         if (id == R.id.play)
         {
            if (audioService != null)
            {
               audioService.setPlaylist(playlist);
               audioService.reset();
               final Intent playlistService = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               playlistService.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
               playlistService.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
               startService(playlistService);
            }
         }
         else if (id == R.id.pause)
         {
            if (audioService != null)
            {
               final Intent playlistService = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
               startService(playlistService);
            }
         }
         else if (id == R.id.stop)
         {
            if (audioService != null)
            {
               final Intent playlistService = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(playlistService);
            }
         }
         else if (id == R.id.prev)
         {
            // With the service on this playlist, prev and next go through the service; otherwise
            // they only move the playlist's current index and redraw the list so the highlight
            // follows.
            if (isPlayingPlaylist())
            {
               final Intent playlistService = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
               startService(playlistService);
            }
            else if (playlist != null)
            {
               playlist.moveToPrevious();

               final BaseAdapter adapter = (BaseAdapter)getListAdapter();

               if (adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.next)
         {
            if (isPlayingPlaylist())
            {
               final Intent playlistService = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
               startService(playlistService);
            }
            else if (playlist != null)
            {
               playlist.advance(TrackChangeReason.MANUAL);

               final BaseAdapter adapter = (BaseAdapter)getListAdapter();

               if (adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.indicator_shuffle_box)
         {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat cycles OFF, ONE_TRACK,
            // ALL_TRACKS and back to OFF, each change with a toast.
            final PlayOrder shuffleMode = getShuffleMode();

            if (shuffleMode == PlayOrder.SEQUENTIAL)
            {
               setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
               setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         }
         else if (id == R.id.indicator_repeat_box)
         {
            final RepeatMode repeatMode = getRepeatMode();

            switch (repeatMode)
            {
               case OFF:
               {
                  setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                  break;
               }
               case ONE_TRACK:
               {
                  setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                  break;
               }
               case ALL_TRACKS:
               {
                  setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                  break;
               }
               default:
               {
                  break;
               }
            }
         }
      }
   }

   /**
    * Dispatches context menu actions by group id, the item id holding the list position set in
    * onCreateContextMenu. Known groups return true and unknown ones go to the superclass.
    */
   @Override
   public boolean onContextItemSelected(final android.view.MenuItem p_item)
   {
      boolean handled;
      final int itemId = p_item.getItemId();

      // An id of -1 is not a list position, so the superclass handles it.
      if (itemId == -1)
      {
         handled = super.onContextItemSelected(p_item);
      }
      else
      {
         // The item id is the list position the context menu was opened on
         final int index = indexOffset + itemId;

         switch (p_item.getGroupId())
         {
            case 1:
               // Set as Ringtone
               if (ringtoneEnabled)
               {
                  setAsSound(index, RingtoneManager.TYPE_RINGTONE);
               }

               break;
            case 2:
               // Set as Notification sound
               if (notificationEnabled)
               {
                  setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
               }

               break;
            case 3:
               // Set as Alarm sound
               if (alarmEnabled)
               {
                  setAsSound(index, RingtoneManager.TYPE_ALARM);
               }

               break;
            case 4:
               // Share
               if (shareEnabled)
               {
                  // Shares the chosen track rather than the one playing, with the same theme-name
                  // fallback as buildShareIntent.
                  Intent shareIntent = null;

                  if (playlist != null)
                  {
                     final AudioItem item = playlist.getItem(index);

                     if (item != null)
                     {
                        String sharedText = buildNowPlayingText(item);

                        if (sharedText.length() == 0)
                        {
                           sharedText = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeIndex));
                        }

                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                     }
                     else
                     {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     }
                  }
                  else
                  {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }

                  if (shareIntent != null)
                  {
                     startActivity(shareIntent);
                  }
               }
               break;
            case 6:
               // Track info
            {
               // Both branches store the item and open the progress dialog; onPrepareDialog for id
               // 3 then picks the fetch for live or stored items.
               if (playlist != null)
               {
                  final AudioItem item = playlist.getItem(index);

                  if (item != null)
                  {
                     if (item.getSource().isLive())
                     {
                        pendingTrackItem = item;
                        showDialog(3);
                     }
                     else
                     {
                        pendingTrackItem = item;
                        showDialog(3);
                     }
                  }
               }

               break;
            }
            // Groups 11 and 12 download downloadable, non-live items, through the bound cache
            // service when there is one and by intent otherwise; 11 asks for auto-play and 12
            // doesn't.
            case 11:
               // Download track for offline use, auto play
               if (playlist != null)
               {
                  final AudioItem item = playlist.getItem(index);

                  if (item != null)
                  {
                     if (item.isDownloadable() && !item.getSource().isLive())
                     {
                        if (audioCacheService != null)
                        {
                           // The third argument matches the AUTOPLAY extra sent on the intent path
                           // below.
                           audioCacheService.download(item.getUrl(), false, true);
                        }
                        else
                        {
                           final Intent cacheService = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                           cacheService.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
                           cacheService.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                           startService(cacheService);
                        }
                     }
                  }
               }

               break;
            case 12:
               // Download track for offline use only
               if (playlist != null)
               {
                  final AudioItem item = playlist.getItem(index);

                  if (item != null)
                  {
                     if (item.isDownloadable() && !item.getSource().isLive())
                     {
                        if (audioCacheService != null)
                        {
                           audioCacheService.download(item.getUrl(), false, false);
                        }
                        else
                        {
                           final Intent cacheService = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                           cacheService.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
                           cacheService.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                           startService(cacheService);
                        }
                     }
                  }
               }

               break;
            // Cancelling goes only through the bound cache service; it has no intent path.
            case 13:
               if (playlist != null && audioCacheService != null)
               {
                  final AudioItem item = playlist.getItem(index);

                  if (item != null)
                  {
                     audioCacheService.cancelDownload(item.getUrl());
                  }
               }

               break;
            // Groups 14 and 15 both play the chosen row through playTrack.
            case 14:
            {
               playTrack(index);
               break;
            }
            case 15:
            {
               playTrack(index);

               break;
            }
            case 16:
               // Pause
               if (audioService != null && playlist != null)
               {
                  // Pause and stop act only when the service is on this playlist and this row is
                  // its current track; otherwise nothing happens.
                  boolean onThisPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

                  if (onThisPlaylist)
                  {
                     audioService.reset();
                     audioService.setAutoPlay(false);
                     final Intent playlistService = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                     startService(playlistService);
                  }
               }

               break;
            case 17:
               // Stop
               if (audioService != null && playlist != null)
               {
                  boolean onThisPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

                  if (onThisPlaylist)
                  {
                     audioService.reset();
                     audioService.setAutoPlay(false);
                     final Intent playlistService = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                     startService(playlistService);
                  }
               }

               break;
            case 18:
               // Reset last position
               if (audioService != null && playlist != null)
               {
                  boolean needsRefresh = false;
                  // Resets the saved position to 0. For the track now playing it also seeks the
                  // service to 0; for any other track only the cache position is cleared, which
                  // needs the cache service. The list is redrawn only if something changed.
                  boolean onThisPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

                  if (onThisPlaylist)
                  {
                     audioService.reset();
                     audioService.setAutoPlay(false);
                     audioService.seekTo(0);
                     needsRefresh = true;

                     if (audioCacheService != null)
                     {
                        audioCacheService.setPosition(playlist.getUrlAt(index), 0);
                     }
                  }
                  else if (audioCacheService != null)
                  {
                     audioCacheService.setPosition(playlist.getUrlAt(index), 0);
                     needsRefresh = true;
                  }

                  if (needsRefresh)
                  {
                     final BaseAdapter adapter = (BaseAdapter)getListAdapter();

                     if (adapter != null)
                     {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }

               break;
            case 19:
               // Delete from disk
               if (playlist != null)
               {
                  final AudioItem item = playlist.getItem(index);

                  if (item != null)
                  {
                     // Deletes the cached file directly, or through a DELETE intent while the
                     // cache service isn't bound.
                     if (audioCacheService != null)
                     {
                        audioCacheService.deleteItem(item.getUrl());
                     }
                     else
                     {
                        final Intent cacheService = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                        cacheService.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
                        startService(cacheService);
                     }
                  }
               }

               break;
            default:
               // Unknown menu item
            {
               return super.onContextItemSelected(p_item);
            }
         }

         handled = true;
      }

      return handled;
   }

   /**
    * Builds the screen, restores saved state and obtains the playlist, in that order, because
    * refreshList and setTrackTitle need the inflated views.
    */
   @Override
   public void onCreate(final Bundle p_savedInstanceState)
   {
      super.onCreate(p_savedInstanceState);
      setContentView(R.layout.audio_list);
      // The controls come from a ViewStub; inflating with id -1 lets the inflated layout keep its
      // own id, and a failed inflate hides the stub.
      final ViewStub controls = (ViewStub)findViewById(R.id.music_controls);

      if (controls != null)
      {
         controls.setLayoutResource(R.layout.music_controls);
         controls.setInflatedId(-1);
         final View controlsView = controls.inflate();

         if (controlsView == null)
         {
            controls.setVisibility(View.GONE);
         }
         else
         {
            final TextView title = (TextView)controlsView.findViewById(R.id.track_title);

            if (title != null)
            {
               // parseColor throws IllegalArgumentException on bad input, in which case the
               // default colour stays.
               try
               {
                  title.setTextColor(Color.parseColor("#bebebe"));
               }
               catch (final IllegalArgumentException e)
               {
               }
            }
         }
      }

      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }

      if (playButton != null)
      {
         playButton.setOnClickListener(this);
      }

      if (pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }

      if (pauseButton != null)
      {
         pauseButton.setOnClickListener(this);
      }

      final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);

      if (prevButton != null)
      {
         prevButton.setOnClickListener(this);
      }

      final ImageButton nextButton = (ImageButton)findViewById(R.id.next);

      if (nextButton != null)
      {
         nextButton.setOnClickListener(this);
      }

      final View shuffleBox = findViewById(R.id.indicator_shuffle_box);

      if (shuffleBox != null)
      {
         shuffleBox.setOnClickListener(this);
      }

      final View repeatBox = findViewById(R.id.indicator_repeat_box);

      if (repeatBox != null)
      {
         repeatBox.setOnClickListener(this);
      }

      if (themeIndex == -1)
      {
         themeIndex = ActionBarHelper.themeIndexFor(this);
      }

      final ActionBar bar = getSupportActionBar();

      if (bar != null)
      {
         ActionBarHelper.configureActionBar(bar, false, listTitleHelper.shouldUseHomeAsUp(this, "list"));
         ActionBarHelper.applyActionBarTheme(this, bar, themeIndex);
      }

      final ListView list = getListView();
      // Long presses on rows open the menu built in onCreateContextMenu.
      registerForContextMenu(list);
      backgroundImage = (ImageView)findViewById(R.id.background_image);

      if (backgroundImage != null)
      {
         ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95482_background_image);
      }

      boolean restoring = false;

      if (p_savedInstanceState != null)
      {
         showingTrackInfo = p_savedInstanceState.getBoolean("ShowingTrackInfo");
         lastHtml = p_savedInstanceState.getString("LastBad7Html");
         final String message = "got mLastBad7Html: " + lastHtml;

         pendingTrackItem = (AudioItem)p_savedInstanceState.getParcelable("GettingTrackInfo");
         // A pending fetch or an open info dialog counts as restoring, which makes the playlist
         // load below ignore the cached file's age.
         restoring = pendingTrackItem != null || showingTrackInfo;

         trackInfoTitle = p_savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = p_savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = p_savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = p_savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = p_savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = p_savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = p_savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = p_savedInstanceState.getString("StatusText");

         if (statusText != null)
         {
            setTrackTitle(statusText);
         }

         // Refresh flags come back so the options menu built later matches the previous instance.
         refreshInProgress = p_savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = p_savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = p_savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      // Only a start without saved state auto-plays the first track.
      firstLoad = p_savedInstanceState == null;

      // If the manager is already loading or expanding, no new load starts; its result arrives by
      // broadcast.
      if (!Audio95482_PlaylistManager.isLoadingOrExpanding(this))
      {
         playlistExpandable = Playlist.isExpandable(this, R.array.Audio95482_track_types, R.array.Audio95482_track_files);

         if (playlistExpandable)
         {
            needRefreshAction = true;
            // Max age is one day on a normal start and 0 when restoring track-info state.
            loadPlaylist(!showingTrackInfo && !restoring ? 86400000L : 0L);
         }
         else
         {
            // A non-expandable playlist is built at once from the resource arrays and shown right
            // away.
            playlist = new PlaylistExpander(this).withKey("Audio95482/playlist_527128_499528_95482").fromResources(this, R.array.Audio95482_track_files, R.array.Audio95482_track_titles, R.array.Audio95482_track_descriptions, R.array.Audio95482_track_types).withSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).withClassName(getClass().getName()).build();
            refreshList(list);
         }
      }
      else
      {
         // needRefreshAction is recomputed only on a fresh start; after recreation the saved
         // values stand.
         if (p_savedInstanceState == null)
         {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio95482_track_types, R.array.Audio95482_track_files);
            needRefreshAction = playlistExpandable;
         }

         if (Audio95482_PlaylistManager.isExpanding(this))
         {
            showRefreshSpinner();
         }
      }

      // Hardware volume keys control the music stream while this screen is shown.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      ActivityTracker.onActivityCreated(this, (LinearLayout)findViewById(R.id.contentLayout));
      ThemeHelper.applyTheme(this);

      final Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

      if (display != null)
      {
         displayRotation = display.getRotation();
      }
   }

   /**
    * Builds the long-press menu for a row. Each entry's item id is the list position and its group
    * id the action number handled in onContextItemSelected. Entries appear only for valid indices
    * and enabled features, and the ringtone entry also needs a phone radio.
    */
   @Override
   public void onCreateContextMenu(final ContextMenu p_menu, final View p_view, final ContextMenu.ContextMenuInfo p_menuInfo)
   {
      super.onCreateContextMenu(p_menu, p_view, p_menuInfo);
      final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)p_menuInfo;
      final int index = info.position + indexOffset;

      if (playlist != null)
      {
         if (playlist.isValidIndex(index))
         {
            final AudioItem trackItem = playlist.getItem(index);

            if (trackItem != null)
            {
               p_menu.setHeaderTitle(trackItem.getTitle());
               p_menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
               p_menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony())
            {
               p_menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled)
            {
               p_menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled)
            {
               p_menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled)
            {
               p_menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
         }
      }
   }

   /**
    * Creates dialogs by id: 0 is the about dialog, 2 the track info view with OK and cancel
    * listeners, and 3 an indeterminate progress dialog with its own cancel listener. Their
    * contents are filled in onPrepareDialog each time they show.
    */
   @Override
   protected Dialog onCreateDialog(final int p_id)
   {
      final Dialog dialog;

      switch (p_id)
      {
         case 0:
         {
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;
         }
         case 2:
         {
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Audio95482TrackInfoOkListener(this)).setOnCancelListener(new Audio95482TrackInfoCancelListener(this)).create();
            break;
         }
         case 3:
         {
            final ProgressDialog progressDiag = new ProgressDialog(this);
            dialog = progressDiag;
            progressDiag.setMessage(getString(R.string.getting_track_info));
            progressDiag.setIndeterminate(true);
            progressDiag.setOnCancelListener(new Audio95482ProgressCancelListener(this));
            break;
         }
         default:
         {
            dialog = super.onCreateDialog(p_id);
            break;
         }
      }

      return dialog;
   }

   /**
    * Inflates the screen menu, then the default menu. The share provider gets its intent now, so
    * it reflects what plays when the menu is built. The refresh entry is kept only when
    * needRefreshAction, and a spinner requested earlier is shown once the entry exists.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu p_menu)
   {
      final MenuInflater inflater = getSupportMenuInflater();
      final MenuItem item;

      inflater.inflate(R.menu.audio_list_options_menu, p_menu);

      if (shareMenuEnabled)
      {
         item = p_menu.findItem(R.id.share);

         if (item != null)
         {
            final ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();

            if (shareProvider != null)
            {
               shareProvider.setShareHistoryFileName("share_history.xml");
               shareProvider.setShareIntent(buildShareIntent());
            }
         }
      }
      else
      {
         p_menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, p_menu);

      if (needRefreshAction)
      {
         refreshMenuItem = p_menu.findItem(R.id.refresh);

         if (refreshInProgress)
         {
            showRefreshSpinner();
         }
      }
      else
      {
         refreshMenuItem = null;
         p_menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(p_menu);
   }

   /**
    * Cancels the running info fetch, drops the service reference and clears the background image's
    * drawables so they are released with the activity.
    */
   @Override
   protected void onDestroy()
   {
      ActivityTracker.onActivityDestroyed(this);
      super.onDestroy();
      final AudioService svc = audioService;

      if (pendingLoadTask != null)
      {
         pendingLoadTask.cancel(true);
         pendingLoadTask = null;
      }

      pendingTrackItem = null;
      audioService = null;

      if (backgroundImage != null)
      {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   /**
    * Tapping a row plays it; a negative index after adding the offset is ignored.
    */
   @Override
   protected void onListItemClick(final ListView p_listView, final View p_view, final int p_position, final long p_id)
   {
      final int index = p_position + indexOffset;

      if (index >= 0)
      {
         playTrack(index);
      }

      super.onListItemClick(p_listView, p_view, p_position, p_id);
   }

   /**
    * Handles the screen's own menu items; anything left unhandled goes to ActionBarHelper and then
    * the superclass.
    */
   @Override
   public boolean onOptionsItemSelected(final MenuItem p_item)
   {
      boolean handled = true;

      switch (p_item.getItemId())
      {
         case R.id.stop:
         {
            if (audioService != null)
            {
               final Intent playlistService = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(playlistService);
            }

            handled = true;
            break;
         }
         case R.id.refresh:
         {
            // The scroll position is saved first so refreshList can restore it when the expanded
            // list arrives.
            savePlaybackPosition();
            expandPlaylist();
            handled = true;
            break;
         }
         case R.id.share:
         {
            startActivity(buildShareIntent());
            handled = true;
            break;
         }
         case R.id.shuffle_mode_on:
         {
            setShuffleMode(PlayOrder.SHUFFLE, null);
            // Shuffle items set the mode but report unhandled, so ActionBarHelper and the
            // superclass still see them.
            handled = false;
            break;
         }
         case R.id.shuffle_mode_off:
         {
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            handled = false;
            break;
         }
         case R.id.repeat_mode_off:
         {
            // Repeat items act only with a playlist; without one they fall through to the shared
            // handlers.
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.OFF, null);
               handled = true;
            }
            else
            {
               handled = false;
            }

            break;
         }
         case R.id.repeat_mode_single:
         {
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
            }
            else
            {
               handled = false;
            }

            break;
         }
         case R.id.repeat_mode_all:
         {
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
            }
            else
            {
               handled = false;
            }

            break;
         }
         case R.id.goto_current_track:
         {
            if (playlist != null)
            {
               final AudioService svc = audioService;
            }

            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
         }

         default:
         {
            handled = false;
            break;
         }
      }

      if (!handled)
      {
         handled = ActionBarHelper.handleOptionsItem(this, p_item) || super.onOptionsItemSelected(p_item);
      }

      return handled;
   }

   /**
    * Saves the list scroll and playlist position each time the screen leaves the foreground.
    */
   @Override
   protected void onPause()
   {
      ActivityTracker.onActivityPaused(this);
      super.onPause();
      savePlaybackPosition();
      retainingConfig = false;
   }

   /**
    * Fills dialogs just before they show. For 2 it copies the track info fields into the view,
    * hiding each section's heading, divider and text when its field is empty. For 3 it starts the
    * fetch for pendingTrackItem, or posts Audio95482MissingTrackRunnable when there is none.
    */
   @Override
   protected void onPrepareDialog(final int p_id, final Dialog p_dialog)
   {
      super.onPrepareDialog(p_id, p_dialog);

      if (p_id == 2)
      {
         if (showingTrackInfo)
         {
            if (trackInfoView != null)
            {
               TextView txtView;
               View heading;
               View line;

               txtView = (TextView)trackInfoView.findViewById(R.id.title_text);

               if (txtView != null)
               {
                  // An empty title shows track_has_no_title instead of hiding the row.
                  if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                  {
                     txtView.setText(trackInfoTitle);
                  }
                  else
                  {
                     txtView.setText(getString(R.string.track_has_no_title));
                  }
               }

               heading = trackInfoView.findViewById(R.id.artist_heading);
               line = trackInfoView.findViewById(R.id.artist_line);
               txtView = (TextView)trackInfoView.findViewById(R.id.artist_text);

               if (trackInfoArtist != null && trackInfoArtist.length() > 0)
               {
                  if (heading != null)
                  {
                     heading.setVisibility(View.VISIBLE);
                  }

                  if (line != null)
                  {
                     line.setVisibility(View.VISIBLE);
                  }

                  if (txtView != null)
                  {
                     txtView.setText(trackInfoArtist);
                     txtView.setVisibility(View.VISIBLE);
                  }
               }
               else
               {
                  if (heading != null)
                  {
                     heading.setVisibility(View.GONE);
                  }

                  if (line != null)
                  {
                     line.setVisibility(View.GONE);
                  }

                  if (txtView != null)
                  {
                     txtView.setVisibility(View.GONE);
                  }
               }

               heading = trackInfoView.findViewById(R.id.album_heading);
               line = trackInfoView.findViewById(R.id.album_line);
               txtView = (TextView)trackInfoView.findViewById(R.id.album_text);

               if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
               {
                  if (heading != null)
                  {
                     heading.setVisibility(View.VISIBLE);
                  }

                  if (line != null)
                  {
                     line.setVisibility(View.VISIBLE);
                  }

                  if (txtView != null)
                  {
                     txtView.setText(trackInfoAlbum);
                     txtView.setVisibility(View.VISIBLE);
                  }
               }
               else
               {
                  if (heading != null)
                  {
                     heading.setVisibility(View.GONE);
                  }

                  if (line != null)
                  {
                     line.setVisibility(View.GONE);
                  }

                  if (txtView != null)
                  {
                     txtView.setVisibility(View.GONE);
                  }
               }

               heading = trackInfoView.findViewById(R.id.year_heading);
               line = trackInfoView.findViewById(R.id.year_line);
               txtView = (TextView)trackInfoView.findViewById(R.id.year_text);

               if (trackInfoYear != null && trackInfoYear.length() > 0)
               {
                  if (heading != null)
                  {
                     heading.setVisibility(View.VISIBLE);
                  }

                  if (line != null)
                  {
                     line.setVisibility(View.VISIBLE);
                  }

                  if (txtView != null)
                  {
                     txtView.setText(trackInfoYear);
                     txtView.setVisibility(View.VISIBLE);
                  }
               }
               else
               {
                  if (heading != null)
                  {
                     heading.setVisibility(View.GONE);
                  }

                  if (line != null)
                  {
                     line.setVisibility(View.GONE);
                  }

                  if (txtView != null)
                  {
                     txtView.setVisibility(View.GONE);
                  }
               }

               heading = trackInfoView.findViewById(R.id.shoutcast_heading);
               line = trackInfoView.findViewById(R.id.shoutcast_line);
               txtView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

               if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
               {
                  if (heading != null)
                  {
                     heading.setVisibility(View.VISIBLE);
                  }

                  if (line != null)
                  {
                     line.setVisibility(View.VISIBLE);
                  }

                  if (txtView != null)
                  {
                     txtView.setText(trackInfoShoutcast);
                     txtView.setVisibility(View.VISIBLE);
                  }
               }
               else
               {
                  if (heading != null)
                  {
                     heading.setVisibility(View.GONE);
                  }

                  if (line != null)
                  {
                     line.setVisibility(View.GONE);
                  }

                  if (txtView != null)
                  {
                     txtView.setVisibility(View.GONE);
                  }
               }

               heading = trackInfoView.findViewById(R.id.description_heading);
               line = trackInfoView.findViewById(R.id.description_line);
               txtView = (TextView)trackInfoView.findViewById(R.id.description_text);

               if (trackInfoDescription != null && trackInfoDescription.length() > 0)
               {
                  if (heading != null)
                  {
                     heading.setVisibility(View.VISIBLE);
                  }

                  if (line != null)
                  {
                     line.setVisibility(View.VISIBLE);
                  }

                  if (txtView != null)
                  {
                     txtView.setText(trackInfoDescription);
                     txtView.setVisibility(View.VISIBLE);

                     final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                     if (scrollView != null)
                     {
                        // The scroll is restored from a posted runnable, after the new text has
                        // been laid out.
                        scrollView.post(new Audio95482ScrollRestoreRunnable(this, scrollView));
                     }
                  }
               }
               else
               {
                  if (heading != null)
                  {
                     heading.setVisibility(View.GONE);
                  }

                  if (line != null)
                  {
                     line.setVisibility(View.GONE);
                  }

                  if (txtView != null)
                  {
                     txtView.setVisibility(View.GONE);
                  }
               }
            }
         }
      }
      else if (p_id == 3)
      {
         final AudioItem item = pendingTrackItem;

         if (item != null)
         {
            // Live items fetch stream metadata by URL, unless hasNewHtml finds the URL equal to
            // lastHtml, in which case empty metadata is posted directly.
            if (item.getSource().isLive())
            {
               final String path = item.getUrl();

               if (hasNewHtml(path))
               {
                  pendingTrackItem = item;
                  final Audio95482MetadataCallback listener = new Audio95482MetadataCallback(this, item);
                  final MetadataFetchTask task = new MetadataFetchTask(listener);
                  pendingLoadTask = task;
                  task.execute(item.getUrl());
               }
               else
               {
                  postTrackInfo(item, StreamMetadata.empty());
               }
            }
            else
            {
               pendingTrackItem = item;
               final Audio95482TrackInfoCallback listener = new Audio95482TrackInfoCallback(this, item);

               // Bundled assets are opened as a file descriptor, prefixed with the playlist folder
               // when it is non-empty, so folder music and file a.mp3 open music/a.mp3. Other
               // stored items are read by URL through StreamInfoTask.
               if (item.isAsset())
               {
                  final AssetInfoTask task = new AssetInfoTask(listener);
                  pendingLoadTask = task;

                  try
                  {
                     String filename = item.getUrl();
                     final String folder = playlist != null ? playlist.getFolder() : null;

                     if (folder != null && !"".equals(folder))
                     {
                        filename = folder + "/" + filename;
                     }

                     task.execute(getAssets().openFd(filename));
                  }
                  catch (final IOException e)
                  {
                     // When the asset cannot be opened, the pending state is cleared and an error
                     // runnable is posted instead of a task result.
                     e.printStackTrace();
                     pendingLoadTask = null;
                     pendingTrackItem = null;

                     if (mainHandler != null)
                     {
                        mainHandler.post(new Audio95482AssetInfoErrorRunnable(this, item));
                     }
                  }
               }
               else
               {
                  final StreamInfoTask task = new StreamInfoTask(listener);
                  pendingLoadTask = task;
                  task.execute(item.getUrl());
               }
            }
         }
         else if (mainHandler != null)
         {
            mainHandler.post(new Audio95482MissingTrackRunnable(this));
         }
      }
   }

   /**
    * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
    * opens; an unknown repeat mode checks OFF.
    */
   @Override
   public boolean onPrepareOptionsMenu(final Menu p_menu)
   {
      final MenuItem shuffleMode = p_menu.findItem(R.id.shuffle_mode);

      if (shuffleMode != null)
      {
         final SubMenu shuffleModes = shuffleMode.getSubMenu();

         if (shuffleModes != null)
         {
            final int id = getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
            final MenuItem item = shuffleModes.findItem(id);

            if (item != null)
            {
               item.setChecked(true);
            }
         }
      }

      final MenuItem repeatMode = p_menu.findItem(R.id.repeat_mode);

      if (repeatMode != null)
      {
         final SubMenu repeatModes = repeatMode.getSubMenu();

         if (repeatModes != null)
         {
            final RepeatMode mode = getRepeatMode();
            final int id;

            switch (mode)
            {
               case OFF:
               {
                  id = R.id.repeat_mode_off;
                  break;
               }
               case ONE_TRACK:
               {
                  id = R.id.repeat_mode_single;
                  break;
               }
               case ALL_TRACKS:
               {
                  id = R.id.repeat_mode_all;
                  break;
               }
               default:
               {
                  id = R.id.repeat_mode_off;
                  break;
               }
            }

            final MenuItem item = repeatModes.findItem(id);

            if (item != null)
            {
               item.setChecked(true);
            }
         }
      }

      return super.onPrepareOptionsMenu(p_menu);
   }

   /**
    * For expandable playlists, reloads according to the manager's last status: expand again if it
    * last expanded, or reload the saved file with a one-day max age if it last saved.
    */
   @Override
   protected void onRestart()
   {
      super.onRestart();

      if (playlistExpandable)
      {
         ActivityTracker.onActivityRestarted();
         final PlaylistStatus status = Audio95482_PlaylistManager.getStatus(this);

         if (status == PlaylistStatus.EXPANDED)
         {
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED)
         {
            loadPlaylist(86400000L);
         }
      }
   }

   /**
    * Only captures the list state here; onResume applies it.
    */
   @Override
   protected void onRestoreInstanceState(final Bundle p_savedInstanceState)
   {
      super.onRestoreInstanceState(p_savedInstanceState);
      savedListState = p_savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume()
   {
      super.onResume();

      // The list state is applied once and then cleared.
      if (savedListState != null)
      {
         getListView().onRestoreInstanceState(savedListState);
         savedListState = null;
      }

      ActivityTracker.onActivityResumed(this);
   }

   /**
    * Marks that a configuration change is retaining this instance; onPause clears the mark.
    */
   @Override
   public Object onRetainNonConfigurationInstance()
   {
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   /**
    * Saves the list scroll, any pending info fetch, the dialog texts and scroll offset, the
    * refresh flags and the title text, all read back in onCreate and onRestoreInstanceState.
    */
   @Override
   public void onSaveInstanceState(final Bundle p_outState)
   {
      super.onSaveInstanceState(p_outState);
      savedListState = getListView().onSaveInstanceState();
      p_outState.putParcelable("listState", savedListState);

      if (pendingTrackItem != null)
      {
         p_outState.putParcelable("GettingTrackInfo", pendingTrackItem);
      }

      p_outState.putString("LastBad7Html", lastHtml);
      p_outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

      // The dialog's scroll offset is read only while it shows; otherwise the last stored value is
      // saved.
      if (showingTrackInfo)
      {
         if (trackInfoView != null)
         {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null)
            {
               trackInfoScrollY = scrollView.getScrollY();
               p_outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
         }
      }

      p_outState.putString("TrackInfoTitle", trackInfoTitle);
      p_outState.putString("TrackInfoAlbum", trackInfoAlbum);
      p_outState.putString("TrackInfoArtist", trackInfoArtist);
      p_outState.putString("TrackInfoYear", trackInfoYear);
      p_outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      p_outState.putString("TrackInfoDescription", trackInfoDescription);
      p_outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
      p_outState.putBoolean("NeedRefreshAction", needRefreshAction);
      p_outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      p_outState.putString("StatusText", statusText);
   }

   /**
    * Binds to AudioService and registers the three broadcast receivers, then syncs the controls.
    * Each step is skipped if it is already done, so it pairs with the teardown in onStop.
    */
   @Override
   protected void onStart()
   {
      super.onStart();
      ActivityTracker.onActivityStarted(this);

      ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeIndex);

      streamType = PodcastPreferences.getPlayerType(this);

      if (!isBound && !bindPending)
      {
         bindPending = true;

         // Binds with the START action and player type 0, the same type the play button sends.
         final Intent playlistService = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
         playlistService.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
         bindService(playlistService, audioConnection, Context.BIND_AUTO_CREATE);
      }

      if (audioServiceReceiver == null)
      {
         // Service broadcasts for state, now-playing text, position, track and errors all go to
         // one receiver.
         IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Audio95482$AudioServiceReceiver(this);

         if (audioServiceReceiver != null)
         {
            registerReceiver(audioServiceReceiver, intentFilter);
         }
      }

      if (ringtoneReceiver == null)
      {
         IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
         intentFilter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Audio95482$SetRingtoneReceiver(this);

         if (ringtoneReceiver != null)
         {
            registerReceiver(ringtoneReceiver, intentFilter);
         }
      }

      if (playlistReceiver == null)
      {
         IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.broadcast.PLAYLIST_LOADED");
         intentFilter.addAction("com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         intentFilter.addAction("com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intentFilter.addAction("com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         intentFilter.addAction("com.CyleRia.OumKalthoum.Audio95482.PlaylistManager.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new Audio95482$PlaylistManagerReceiver(this);

         if (playlistReceiver != null)
         {
            registerReceiver(playlistReceiver, intentFilter);
         }
      }

      updatePlayerControls();
   }

   /**
    * Undoes onStart: saves an expandable playlist unless the manager is already saving or
    * expanding, cancels fetchTask, unbinds, unregisters the receivers, forgets cached views and
    * hides the spinner.
    */
   @Override
   protected void onStop()
   {
      super.onStop();

      if (playlistExpandable)
      {
         if (!Audio95482_PlaylistManager.isSavingOrExpanding(this))
         {
            savePlaylist();
         }
      }

      if (fetchTask != null)
      {
         fetchTask.cancel(true);
         fetchTask = null;
      }

      if (isBound)
      {
         unbindService(audioConnection);
         isBound = false;
         bindPending = false;
      }

      if (audioServiceReceiver != null)
      {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }

      if (ringtoneReceiver != null)
      {
         unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }

      if (playlistReceiver != null)
      {
         unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }

      // Cached views are dropped so the next start looks them up again.
      trackTitleView = null;
      seekBar = null;

      hideRefreshSpinner();
      ActivityTracker.onActivityStopped(this);
   }

   @Override
   protected void onUserLeaveHint()
   {
      final AudioService svc = audioService;
   }
}
