/*
 * Runs a list screen for one fixed playlist of audio tracks. It builds or loads the playlist,
 * shows it in a ListView with play, pause, previous, next, shuffle and repeat controls, and sends
 * playback commands to AudioService as start-service intents whose action strings come from the
 * bound service. The service is bound in onStart and unbound in onStop, and while audioService is
 * null most commands do nothing. Expandable playlists are loaded, expanded and saved by
 * Audio95420_PlaylistManager in the background, with its broadcasts received through receivers
 * registered in onStart. Shuffle and repeat choices are kept in shared preferences and applied to
 * both the local and the service playlist, and track-info dialog fields are carried through
 * recreation in the saved instance state.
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
 * Implements View.OnClickListener so that one onClick method serves the transport buttons and the
 * two mode boxes that onCreate registers.
 */
public class Audio95420 extends SherlockListActivity implements View.OnClickListener
{   
	private static boolean debugEnabled = true;

	/**
	 * Set to true only on a fresh create, when no saved state exists. populateList reads it once
	 * to decide whether to start playback at track 0, then clears it, so a later repopulate never
	 * restarts playback.
	 */
	boolean needsListRestore;
	private boolean retainingConfig;
	Playlist playlist;
	/**
	 * List scroll state handed over by onRestoreInstanceState and applied and cleared in onResume,
	 * once the list view can accept it.
	 */
	private Parcelable listState;
	/**
	 * Records a request for the refresh spinner made before the refresh menu item existed.
	 * onCreateOptionsMenu replays the request, and onSaveInstanceState saves the flag so the
	 * request survives recreation.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether the options menu keeps its refresh item. It is set to true only when the
	 * playlist is expandable.
	 */
	private boolean needRefreshAction;
	AsyncTask loadingTask;
	private MenuItem refreshMenuItem;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	/**
	 * Scroll offset of the track info dialog's scroll view. It is written to the saved state while
	 * the dialog shows and read back in onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	/**
	 * True while the track info dialog is meant to be visible. onPrepareDialog fills the dialog's
	 * views only when this is set, and onCreate passes a max age of 0 to loadPlaylist while it is
	 * set.
	 */
	boolean showingTrackInfo;
	/**
	 * The track info strings are filled by setTrackInfo and restored from saved state. Any section
	 * whose string is null or empty is hidden in the dialog, heading and divider included.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Last text passed to setTrackTitle. It is saved and re-applied in onCreate so the title
	 * survives a configuration change.
	 */
	String statusText;
	private Audio95420$PlaylistManagerReceiver playlistReceiver;
	AudioService audioService;
	private Audio95420$AudioServiceReceiver audioServiceReceiver;
	private Audio95420$SetRingtoneReceiver ringtoneReceiver;
	private View trackInfoView;
	/**
	 * Item whose track info is being fetched. It is saved as a parcelable only when non-null, and
	 * onCreate uses its presence to tell that a fetch was under way.
	 */
	AudioItem pendingItem;
	/**
	 * Declared volatile so that a write made on one thread is seen by reads on another.
	 * isNewMetadata compares incoming strings against this value.
	 */
	volatile String lastMetadataHtml;
	/**
	 * Running track-info task. onDestroy cancels it with interruption allowed, and
	 * scheduleTrackInfo clears the reference when results are handed to the UI.
	 */
	TrackInfoTask trackInfoTask;
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * A value of -1 means the theme is not resolved yet. onCreate then asks ActionBarHelper for an
	 * index, which is also used for the default share text.
	 */
	int themeIndex = -1;
	/**
	 * A single toast is reused, so successive mode messages update one toast instead of queuing
	 * new ones.
	 */
	private Toast toast = null;
	/**
	 * Added to list positions to get playlist indices in the click and context-menu handlers.
	 */
	private int listOffset;
	/**
	 * Computed from the track-type and file arrays. It decides whether the playlist is loaded
	 * through the manager service on create, reloaded on restart and saved on stop.
	 */
	private boolean playlistIsExpandable;
	boolean pendingStart;
	/**
	 * May be null. Cache actions then fall back to start-service intents sent to
	 * AudioCacheService, except cancel, which needs the bound service.
	 */
	AudioCacheService cacheService;
	private CacheRefreshTask15 refreshTask;
	/**
	 * bindRequested stops a second bindService call while a bind is still outstanding. onStop
	 * resets both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These flags decide which context-menu entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on them. The share-menu flag controls the action-bar share
	 * provider.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private static HomeAsUpHelper listHelper = new HomeAsUpHelper();
	boolean debugFlag = false;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here, such
	 * as the track-info results, run on the UI thread.
	 */
	private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * The connection objects passed to bindService. The same serviceConnection instance must be
     * given to unbindService in onStop.
     */
    private ServiceConnection serviceConnection = new PlayerServiceConnection23(this);
    private ServiceConnection cacheServiceConnection = new CacheConnection3(this);
	/**
	 * periodicUpdater is driven by startTicker and stopTicker. seekUpdater is posted on the seek
	 * bar with a one-second delay by updateSeekBar.
	 */
	ProgressTicker2 periodicUpdater = new ProgressTicker2(new BlinkRunnable20(this));
	Runnable seekUpdater = new ProgressUpdater8(this);
	
	/**
	 * Keys under which onSaveInstanceState stores fields and onCreate reads them back. Each key
	 * must match in both places.
	 */
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_LAST_BAD7_HTML = "LastBad7Html";
	private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATE_LIST_STATE = "listState";
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATE_STATUS_TEXT = "StatusText";
	/**
	 * Dialog ids for showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Context-menu group ids. onContextItemSelected chooses the action by group, while the item id
	 * carries the list position.
	 */
	private static final int CONTEXT_MENU_RINGTONE_GROUP = 1;
	private static final int CONTEXT_MENU_NOTIFICATION_GROUP = 2;
	private static final int CONTEXT_MENU_ALARM_GROUP = 3;
	private static final int CONTEXT_MENU_SHARE_GROUP = 4;
	private static final int CONTEXT_MENU_TRACK_INFO_GROUP = 6;
	private static final int CONTEXT_MENU_QUEUE_DOWNLOAD_GROUP = 11;
	private static final int CONTEXT_MENU_DOWNLOAD_GROUP = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP = 13;
	private static final int CONTEXT_MENU_PLAY_TRACK_GROUP = 14;
	private static final int CONTEXT_MENU_SELECT_TRACK_GROUP = 15;
	private static final int CONTEXT_MENU_PAUSE_PLAYING_GROUP = 16;
	private static final int CONTEXT_MENU_STOP_PLAYING_GROUP = 17;
	private static final int CONTEXT_MENU_RESET_PLAY_POSITION_GROUP = 18;
	private static final int CONTEXT_MENU_DELETE_FROM_CACHE_GROUP = 19;
	
	/**
	 * Builds the share text for one item. Example: title "Song", artist "A", no album, year "1970"
	 * gives "Song (A, 1970)", which is then placed into the listening_to string. A null item
	 * passes an empty string to that format.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
        String itemText = "";
        String url = "";
        
        if (item != null)
        {
            itemText = item.getTitle();

            // With no title, the URL stands in as the whole text, or an empty string if the URL is
            // also empty, and artist, album and year are ignored.
            if ((itemText == null) || (itemText.length() == 0))
            {
                url = item.getUrl();

                if ((url != null) && (url.length() > 0))
                {
                    itemText = item.getUrl();
                }
                else
                {
                    itemText = "";
                }
            }
            else
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));
                
                // The parenthesised part appears only when at least one of artist, album or year
                // is present. The parts are joined with ", " in the order artist, album, year.
                if (hasArtist || hasAlbum || hasYear)
                {
                    itemText += " (";

                    if (hasArtist)
                    {
                        itemText += artist;

                        if (hasAlbum)
                        {
                            itemText += (", " + album);
                        }

                        if (hasYear)
                        {
                            itemText += (", " + year);
                        }
                    }
                    else if (hasAlbum)
                    {
                        itemText += album;

                        if (hasYear)
                        {
                            itemText += (", " + year);
                        }
                    }
                    else if (hasYear)
                    {
                        itemText += year;
                    }

                    itemText += ")";
                }
                
                // For items with a subtitle, the URL is appended after a space. The space is left
                // out when no text has been built yet.
                if (item.hasSubtitle())
                {
                    if (itemText.length() > 0)
                    {
                        itemText += " ";
                    }

                    itemText += item.getUrl();
                }
            }
        }
        
        String text = getString(R.string.listening_to, itemText);

        return text;
	}
	
	/**
	 * Checks its conditions in a fixed order: external storage mounted, a playlist present, a
	 * valid index, a non-live source, and for the ringtone type a cellular radio. The first
	 * failure shows a toast and stops there. Only when every check passes is the work handed to
	 * SetRingtoneService, whose RINGTONE_SET and ERROR broadcasts the receiver registered in
	 * onStart listens for.
	 */
	private void setRingtone(int pos, int type)
	{        
		// Checked first so that the storage message applies even when there is no playlist.
		boolean mediaInstalled = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		
		if (mediaInstalled)
		{
			Playlist playlist = this.playlist;
			
			if (playlist != null)
	        {
				boolean valid = playlist.isValidIndex(pos);
				AudioItem item = valid ? playlist.getItem(pos) : null;
					
				if (item != null)
				{
					// Live streams are rejected for all three sound types, and the message names
					// the type through ringtoneTypeName.
					if (item.getSource().isLive())
					{
						String alert = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type));
						
						Toast.makeText(this, alert, Toast.LENGTH_LONG).show();
					}
					else if ((!hasCellularRadio()) && (type == RingtoneManager.TYPE_RINGTONE))
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
			        	// The item, the playlist folder and the ringtone type travel as extras.
			        	// The service works from these values rather than from this activity.
			        	Intent i = new Intent(this, SetRingtoneService.class);

			        	i.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
			        	i.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			        	i.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
			        	startService(i);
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
			String alert = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type));

			Toast.makeText(this, alert, Toast.LENGTH_LONG).show();
		}	
	}
	
	/**
	 * Asks the playlist manager service to load the saved JSON playlist. onCreate passes one day
	 * in milliseconds (1000 * 60 * 60 * 24 = 86,400,000) or 0, and onRestart passes the one-day
	 * value. The result comes back through playlistReceiver.
	 */
	private void loadPlaylist(long maxAge)
	{
        Intent i = new Intent("com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.action.LOAD", null, this, Audio95420_PlaylistManager.class);

        i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95420_playlist.json");
        i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(i);
	}
	
	/**
	 * The adapter is created on the first call only. Later calls swap the playlist into the
	 * existing adapter, which keeps the list view and its listeners in place.
	 */
	void populateList(ListView listView)
	{
    	if (listView != null)
    	{
	    	if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95420));
			}
	    	else
	    	{
	    		PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
	    		
	    		if (listAdapter != null)
	    		{
	    			listAdapter.setPlaylist(playlist);
	    		}
	    	}
	    	
	    	// Restores the scroll position written by savePlayerState. The two values are the
	    	// first visible row and its pixel offset from the top.
	    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        int index = 0;
	        int top = 0;

	        if (prefs != null)
			{
				index = prefs.getInt("listIndex", 0);
				top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
	        
			// Runs only once after a fresh create, and only when both the playlist and the bound
			// service exist. It is cleared even when playback is not started.
			if (needsListRestore && (playlist != null) && (audioService != null))
	    	{
	    		boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
	    		// Playback is started from track 0 only when the service is preparing, or is idle
	    		// on a different playlist.
	    		boolean isAudioServicePlaying = (audioService.isPreparing() || (audioService.isIdle() && (!isCurrentPlaylist)));
	    		
	            if (isAudioServicePlaying)
	            {
	                playTrack(0);
	            }
	            
	            needsListRestore = false;
	    	}	
    	}
	}
	
	// Fills the track info fields shown by the track info dialog.
	final void setTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// The metadata is compared by reference with the StreamMetadata.empty() value. That value,
		// like null, gives a title made from the item only and an empty stream section, which the
		// dialog then hides.
		if ((metadata != null) && (metadata != StreamMetadata.empty()))
		{
			String newline = System.getProperty("line.separator");
			
			// With a song title, the title becomes the item title, two line separators, then the
			// song title, for example "Station", a blank line, then "Artist - Song".
			if (metadata.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			
			// The first line is online or offline depending on whether the stream status is
			// non-zero. It is followed by one line each for current and unique listeners, peak
			// listeners, max listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append((metadata.getStreamStatus() != 0) ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always set to empty here, so those dialog sections stay
		// hidden for every item that goes through this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Hands fetched info to the UI by posting to the main-thread handler. Both the task and
	 * pendingItem are cleared first, so a state save after this point no longer records a fetch in
	 * progress.
	 */
	void scheduleTrackInfo(final AudioItem item, final StreamMetadata metadata)
	{
        trackInfoTask = null;
        pendingItem = null;
        
        if (handler != null)
        {
        	handler.post(new PlayTrackRunnable22(this, item, metadata));
        }
	}
 
	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon. Nothing happens when the indicator
	 * view is not in the layout.
	 */
	private void updateShuffleIndicator(PlayOrder mode)
	{
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		
    	if (shuffleIndicator != null)
    	{
    		switch (mode)
    		{     			
    			case SEQUENTIAL:
    				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
    				break;
    				
    			case SHUFFLE:
    				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
    				break;
    				
    			default:
    				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
    				break;
    		}
    	}	
	}
	
	/**
	 * Applies a play order everywhere it lives: the local playlist, the service's playlist, the
	 * indicator and the PLAYLIST_MODE preference. The message is shown only when non-empty, and
	 * option-menu callers pass null so no toast appears.
	 */
	private void setPlaylistMode(PlayOrder mode, String message)
	{
		// Switching to SHUFFLE also reshuffles the local playlist each time, so choosing shuffle
		// again gives a new order.
		if (playlist != null)
		{
			playlist.setPlayOrder(mode);
			
			if (mode == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}	
		}
		
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlayOrder(mode);
			
			if (mode == PlayOrder.SHUFFLE)
			{
				// The service playlist is shuffled separately only when hasSameOrder returns false
				// against the local playlist.
				boolean isSamePlaylist = ((playlist != null) && servicePlaylist.hasSameOrder(playlist));
				
				if (!isSamePlaylist)
				{
					servicePlaylist.shuffle();
				}	
			}	
		}
		
		updateShuffleIndicator(mode);
		
		// Stored as the enum name so that getShuffleMode can read it back with PlayOrder.valueOf.
		// commit writes synchronously before the method goes on.
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			
			if (edit != null)
			{
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();		
			}	
		}
		
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}	
	}
	
	/**
	 * RepeatMode values not listed in the switch show the repeat-off icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		
    	if (repeatIndicator != null)
    	{
    		switch (mode)
    		{
    			case OFF:
    				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
    				break;
    				
    			case ONE_TRACK:
    				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
    				break;

    			case ALL_TRACKS:
    				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
    				break;
    				
    			default:
    				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
    				break;
    		}
    	}	
	}

	/**
	 * Sets the repeat mode on the service and on the local playlist, whichever exist, then updates
	 * the indicator and stores the name under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}	
		
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}	
		
		updateRepeatIndicator(mode);
				
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			
			if (edit != null)
			{
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();		
			}	
		}
		
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}	
	}

	/**
	 * Shows exactly one of play or pause. Pause shows only when the caller reports playing and the
	 * service is on this same playlist. Otherwise play shows, even when the service is playing
	 * another playlist.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean isPlayingThis = isPlaying && isPlayingThisPlaylist();
		
		// Views are looked up lazily and cached. onStop does not clear these two, so they are kept
		// across stops.
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}	
		
		if (playButton != null)
		{
			if (isPlayingThis)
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
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}	
		
		if (pauseButton != null)
		{
			if (isPlayingThis)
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
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the service gives for it. It returns false while the service is unbound, even if a file
	 * is on disk.
	 */
	final boolean isCached(String uri)
	{
		return (cacheService != null) && (uri != null) && (uri.length() > 0) && new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * A null string is never new. Any other string is new unless it equals the last stored
	 * metadata exactly.
	 */
	boolean isNewMetadata(String html)
	{
		boolean isNew = ((html != null) && (!html.equals(lastMetadataHtml)));
		
		return isNew;
	}
	
	/**
	 * Starts the track at idx on the service. The local current index is set first, then the item
	 * is taken from the list adapter, so an adapter must already be set. With the service bound,
	 * the service gets this playlist, is reset, has auto-play turned off and receives a play
	 * intent carrying the index.
	 */
	void playTrack(int idx)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(idx);
		}
		
		AudioItem item = (AudioItem) getListAdapter().getItem(idx);
		
		if (item != null)
		{
			if (audioService != null)
	        {
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setAutoPlay(false);

				String action = audioService.getPlayAction();
		    	Intent i = new Intent(action, null, this, audioService.getClass());

		    	i.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", idx);

		    	startService(i);
		    	// Clearing the cached title view makes the next updateSeekBar call setTrackTitle
		    	// with the service's new now-playing text.
		    	titleView = null;

		    	// When not bound yet, the play intent is reused to bind. Otherwise the seek bar is
		    	// refreshed at once.
		    	if (!serviceBound)
		    	{
		    		bindRequested = true;
		            bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		    	}
		    	else
		    	{
		    		updateSeekBar();
		    	}
	        }	
		}	
	}
	
	// Hands a newly loaded playlist to the service, keeping the service's current track selected.
	final void updateServicePlaylist(Playlist newPlaylist)
	{
		// Does nothing unless both the service and the new playlist exist. When the service has no
		// playlist, the new one is installed without copying any index or state.
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			
			if (servicePlaylist != null)
			{
				// If the service holds some other playlist that is not the same as the new one,
				// the method returns early and the service keeps its playlist untouched.
				if (!servicePlaylist.isEqualTo(playlist))
				{
					if (!servicePlaylist.isSameAs(newPlaylist))
					{
						return;
					}
					
					// The service's own index is used when it still points at the item the service
					// is playing. Otherwise the new playlist is searched for that item, first by
					// item and then by URL, giving -1 when not found.
					int index = servicePlaylist.getCurrentIndex();
					
					if ((index == -1) || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						
						if (item != null)
						{
							index = newPlaylist.indexOf(item);
							
							if (index == -1)
							{
								index = newPlaylist.indexOf(item.getUrl());
							}
						}
						else
						{
							index = -1;
						}
					}
					
					// An index of -1 or one out of range leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				
				// The player state is copied before the swap so that the new playlist reports the
				// same playing or paused state as the service.
				newPlaylist.setState(audioService.getPlayerState());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}
	
	/**
	 * Ignores null or empty messages. The toast is created once with empty text and then reused by
	 * setting its text.
	 */
	private void showToast(String message)
	{
        if ((message != null) && (message.length() > 0))
        {
        	if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            
            if (toast != null)
            {
            	toast.setText(message);
            	toast.show();
            }	
        }
        
		return;	
	}
	
	/**
	 * Maps the three RingtoneManager types to display names. Any other value throws
	 * IllegalArgumentException, and setRingtone is called only with these three constants.
	 */
	private String ringtoneTypeName(int type)
	{
		String name;
		
		switch (type)
		{
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;		
				
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;	
				
			// Reached only for types other than alarm, notification and ringtone.
			default:
				throw new IllegalArgumentException("Invalid type: " + type);	
		}
		
		return name;
	}
	
	/**
	 * The total-time view is looked up on first use and cached. The text is shown as given.
	 */
	private void setTotalTime(String total)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		
		if (totalTimeView != null)
		{
			totalTimeView.setText(total);
		}
	}
	
    /**
     * Also used by resetSeekBar and updateSeekBar. The view is looked up lazily and cached, and
     * stopTicker needs it to be cached.
     */
    final void setCurrentTime(String current)
    {
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null)
		{
			currentTimeView.setText(current);
		}
    }
    
	/**
	 * Requests a fresh expansion of the playlist from the manager service. A descriptor with the
	 * fixed key and the saved order and repeat modes is built and stored as the manager's current
	 * playlist, then the EXPAND intent carries the resource arrays and file name.
	 */
	final void expandPlaylist()
	{
		Intent i = new Intent("com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95420_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		
		Playlist p = 
		        expander
			            	.withKey("Audio95420/playlist_527128_499528_95420")
			            	.withSource(PlaylistSource.AUTOMATIC)
			            	.setPlayOrder(getShuffleMode())
				        	.setRepeatMode(getRepeatMode())
				            .withClassName(getClass().getName())
				            .build();

		if (p != null)
		{
			// The descriptor is handed over through a static setter rather than the intent, so it
			// must be set before startService.
			Audio95420_PlaylistManager.setCurrentPlaylist(p);
			
	        i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95420_track_files);
	        i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95420_track_titles);
	        i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95420_track_descriptions);
	        i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95420_track_types);
	        i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95420_playlist.json");
	        // Asks the manager to write the expanded playlist to the JSON file that loadPlaylist
	        // reads.
	        i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(i);
	        
	        // The spinner stays up until hideRefreshProgress is called, which happens in onStop
	        // here or through the playlist broadcasts.
	        showRefreshProgress();
		}	
		else
		{	
			// When no descriptor can be built, the user is told and the list is refilled from
			// whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			populateList(listView);
		}	
	}
	
	/**
	 * Also records the title in statusText, so onSaveInstanceState can store it and onCreate can
	 * restore it.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		
		if (titleView == null)
		{
			titleView = (TextView) findViewById(R.id.track_title);
		}
		
		if (titleView != null)
		{
			titleView.setText(title);
		}
	}
	
	/**
	 * The saved preference wins over the playlist and the service. A missing key gives OFF. The
	 * fallbacks to the playlist, the service, then OFF run only when getSharedPreferences returns
	 * null. A stored name that is not a RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null)
		{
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
	 * Works the same way as getRepeatMode: the PLAYLIST_MODE preference, defaulting to SEQUENTIAL,
	 * wins. The playlist, the service and SEQUENTIAL are fallbacks used only when the preferences
	 * are null.
	 */
	final PlayOrder getShuffleMode()
	{
		PlayOrder order = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null)
		{
			order = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));	
		}
		
		if (order == null)
		{
			if (playlist != null)
            {
                order = playlist.getPlayOrder();
            }
			else if (audioService != null)
			{
				order = audioService.getPlayOrder();
			}
			else
			{
				order = PlayOrder.SEQUENTIAL;
			}
		}	
		
		return order;
	}
	
	/**
	 * Saves the list scroll position, and with a playlist also its state name and current index.
	 * These go to this activity's private preferences, not the shared AudioActivity file that
	 * holds the modes.
	 */
	private void savePlayerState()
	{
		ListView listView = getListView();
		int index = listView.getFirstVisiblePosition();
		View firstRow = listView.getChildAt(0);
		// Example: if row 12 is first on screen and scrolled 30 pixels above the top, index is 12
		// and top is -30, and populateList passes both to setSelectionFromTop. An empty list gives
		// a top of 0.
		int top = (firstRow == null) ? 0 : firstRow.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
		if (prefs != null)
		{
	        SharedPreferences.Editor editor = prefs.edit();
	        
	        if (editor != null)
	        {
		        editor.putInt("listIndex", index);
		        editor.putInt("listTop", top);
				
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
	 * True when the service is bound and the local playlist isSameAs the service's playlist,
	 * whether or not audio is playing. Callers that need playback combine it with isPlaying.
	 */
	final boolean isPlayingThisPlaylist()
	{
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		boolean isPlaying = ((audioService != null) && (playlist != null) && playlist.isSameAs(servicePlaylist));	
		
		return isPlaying;
	}
	
	/**
	 * Acts only when the current-time view has been cached. It stops the ticker and makes the view
	 * visible.
	 */
	final void stopTicker()
	{
		if ((periodicUpdater != null) && (currentTimeView != null))
		{
			periodicUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A null TelephonyManager counts as having a radio. Only an explicit PHONE_TYPE_NONE reports
	 * no radio.
	 */
	private boolean hasCellularRadio()
	{
	    TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    boolean hasCell = ((manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	    
	    return hasCell;
	}
	
	/**
	 * Builds the plain-text ACTION_SEND intent used by the share menu. The text comes from the
	 * service's now-playing text, then the local playlist's current item, then the theme name,
	 * using the first that gives non-empty text.
	 */
	private Intent createShareIntent()
	{
		String nowPlaying = "";
		
		if ((audioService != null) && audioService.hasTrack())
        {
    		String name = audioService.getNowPlayingText();
    		
    		// The service's no_track placeholder is not shared. In that case only the subtitle URL
    		// may go into the text.
    		if ((name != null) && (name.length() > 0) && !name.equals(getString(R.string.no_track)))
    		{
    			nowPlaying = getString(R.string.listening_to, name);
    		}
    		
            AudioItem item = audioService.getCurrentItem();
            
            if ((item != null) && (item.hasSubtitle()))
            {
                if (nowPlaying.length() > 0)
                {
                	nowPlaying += " ";
                }

                nowPlaying += item.getUrl();
            }
        }
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
        {
        	// Used only when the service has no track, so a paused service track still wins over
        	// the local selection.
        	nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }
		
		// With no text from either source, the share falls back to the listening_to string with
		// the theme name.
		if (nowPlaying.length() == 0)
		{
            String defaultText = ActionBarHelper.themeNameFor(this, themeIndex);
            nowPlaying = getString(R.string.listening_to, defaultText);		
        }
    
        Intent i = new Intent(Intent.ACTION_SEND);
        
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        
        return i;
	}
	
	/**
	 * If the menu item already exists, the spinner is shown at once and the pending flag cleared.
	 * Otherwise the request is remembered so onCreateOptionsMenu can show it once the item is
	 * created.
	 */
	private void showRefreshProgress()
    {
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(com.CyleRia.OumKalthoum.R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
		{
			refreshInProgress = true;
		}
    }
	
	/**
	 * Puts the bar at 0 and the current time at "0:00". It does not change the total time or
	 * enabled state.
	 */
	final void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		
		setCurrentTime("0:00");
	}
	
    /**
     * Clears the spinner and the pending flag, so a refresh started before the menu exists is also
     * dropped.
     */
    final void hideRefreshProgress()
    {
		if (refreshMenuItem != null)
		{
    		refreshMenuItem.setActionView(null);
		}

		refreshInProgress = false;
    }
    
    /**
     * Syncs the seek bar with the service: range, position, times, listener and buttons. It looks
     * the bar up again each time because onStop clears the cached reference. When the service is
     * on another playlist or unbound, the bar is only disabled.
     */
    final void updateSeekBar()
    {
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
    	
    	if (seekBar != null)
    	{
    		if ((audioService != null) && isPlayingThisPlaylist())
    		{
    			seekBar.setEnabled(true);
    			
    			// Without a track the bar is reset to 0, but the listener and buttons are still
    			// updated below.
    			if (audioService.hasTrack())
    			{
    				seekBar.setMax(audioService.getDuration());
    				
    				if (titleView == null)
    				{
    					setTrackTitle(audioService.getNowPlayingText());
    				}
    				
    				int position = audioService.getCurrentPosition();
    				
    				// A position or duration of -1 is treated as unknown and shown as "0:00". Any
    				// other value is formatted by TimeFormatter.
    				if (position != -1)
	        		{
    					seekBar.setProgress(position);
    					setCurrentTime(TimeFormatter.format(position));
	        		}
		        	else
		        	{
		        		seekBar.setProgress(0);
		        		setCurrentTime("0:00");
		        	}
	        		
	        		int duration = audioService.getDuration();
	        		
	        		if (duration != -1)
	        		{
	        			setTotalTime(TimeFormatter.format(duration));
	        		}
	        		else
	        		{
	        			setTotalTime("0:00");
	        		}
	        		
	        		// Any pending seekUpdater is removed before posting a new one, so repeated
	        		// calls keep a single one-second update scheduled instead of piling them up.
	        		if (audioService.isPlaying())
	        		{
	        			seekBar.removeCallbacks(seekUpdater);
	        			seekBar.postDelayed(seekUpdater, 1000);
	        		}
    			}
    			else
    			{
    				seekBar.setProgress(0);
    			}	
    			
    			// A new listener is attached on every call, replacing the previous one.
    			seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler22(this));
    			updatePlayPauseButtons(audioService.isPlaying());
    		}
    		else
    		{
    			seekBar.setEnabled(false);
    		}	
    	}
    }
    
	/**
	 * Saves the current playlist to the JSON file through the manager service. onStop calls it for
	 * expandable playlists.
	 */
	final void savePlaylist()
	{
        Intent i = new Intent("com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.action.SAVE", null, this, Audio95420_PlaylistManager.class);

        i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95420_playlist.json");
        // The playlist is passed through the manager's static setter and must be set before the
        // SAVE intent starts.
        Audio95420_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
	}
	
	final void startTicker()
	{
		if (periodicUpdater != null)
		{
			periodicUpdater.start();
		}
	}
	
	/**
	 * Refreshes both indicators from the stored preferences, not from the playlist objects.
	 */
	final void updateModeIndicators()
	{
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		return;
	}

	/**
	 * Reports the back press to ActivityTracker before the default handling finishes the activity.
	 */
	@Override
	public void onBackPressed()
	{
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Each button acts only when the service is bound, except previous and next, which fall back
	 * to moving the local selection. Mode boxes toggle the stored preference values.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			
			if (id == R.id.play)
			{
				if (audioService != null)
		        {
					audioService.setPlaylist(playlist);
			    	audioService.reset();
		        	
			        String action = audioService.getPlayAction();
	                Intent i = new Intent(action, null, this, audioService.getClass());
	                // Play starts the local current index, or 0 without a playlist, with player
	                // type 0, after giving the service this playlist and resetting it.
	                int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
	                
	                i.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", trackIndex);
	                i.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
	                startService(i);
		        }	
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
		        {
		        	String action = audioService.getPauseAction();
		        	Intent i = new Intent(action, null, this, audioService.getClass());
		        	
		        	startService(i);
		        }	
			}
			else if (id == R.id.stop)
			{
		        if (audioService != null)
		        {
		        	String action = audioService.getStopAction();
		        	Intent i = new Intent(action, null, this, audioService.getClass());
		        	
		        	startService(i);
		        }	
			}
			else if (id == R.id.prev)
			{
				boolean isPlayingThis = isPlayingThisPlaylist();
				
				// When the service is on this playlist the command goes to the service. Otherwise
				// only the local current index moves and the adapter redraws rows to show it.
				if (isPlayingThis)
				{
					String action = audioService.getPreviousAction();
		            Intent i = new Intent(action, null, this, audioService.getClass());
		            startService(i);
				}
				else if (playlist != null)
				{
					playlist.moveToPrevious();
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					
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
				boolean isPlayingThis = isPlayingThisPlaylist();
				
				if (isPlayingThis)
				{
					String action = audioService.getNextAction();
		            Intent i = new Intent(action, null, this, audioService.getClass());
		            startService(i);
				}
				else if (playlist != null)
				{
					// Next uses advance with TrackChangeReason.MANUAL rather than a plain index
					// step, so the local play order and repeat rules of the playlist decide the
					// next index.
					playlist.advance(TrackChangeReason.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					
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
				// Toggles between SEQUENTIAL and SHUFFLE based on the stored preference and shows
				// a toast.
				PlayOrder order = getShuffleMode();
	            
	            if (order == PlayOrder.SEQUENTIAL)
	            {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	            }
	            else
	            {
	            	setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));					
	            }	      
			}
			else if (id == R.id.indicator_repeat_box)
			{
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                // step.
                RepeatMode mode = getRepeatMode();

                switch (mode)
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
            			break;
                }
			}
		}	
		
		return;
	}
		
    /**
     * Handles the context-menu entries built in onCreateContextMenu. The item id is the adapter
     * position, and listOffset is added back to get the playlist index.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {	
    	int id = item.getItemId();
    	boolean handled;
    	
   		// Item id -1 means no position was attached, so the item goes to the default handling.
   		if (id != -1)
   		{
   			int position = id + listOffset;
   			int group = item.getGroupId();
   			AudioItem audioItem;
   			
	   		switch (group)
	   		{
	   			case CONTEXT_MENU_ALARM_GROUP:
	   			{
	   				if (alarmEnabled)
	   				{
	   					setRingtone(position, RingtoneManager.TYPE_ALARM);
	   				}	
	   				break;
	   			}	
	   				
	   			// Deletion goes straight to the bound cache service when present. Otherwise a
	   			// DELETE intent with the item URL starts AudioCacheService.
	   			case CONTEXT_MENU_DELETE_FROM_CACHE_GROUP:
		   		{
		   			if (playlist != null)
		   			{
		   				audioItem = playlist.getItem(position);
		   				
		   				if (audioItem != null)
		   				{
		   					if (cacheService != null)
			       	    	{
				       	    	cacheService.deleteItem(audioItem.getUrl());
			       	    	}
			       	    	else
			       	    	{
			       	    		Context context = getApplicationContext();
			               		Intent i = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, context, AudioCacheService.class);
			               		
	        	                i.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
			               		startService(i);					       	    		
			       	    	}
		   				}
		   			}				
		   			break;
		   		}
		   			
		 		case CONTEXT_MENU_DOWNLOAD_GROUP:
		   		{
		   			if (playlist != null)
		   			{
		   				audioItem = playlist.getItem(position);
		   				
		   				// Live sources and items that are not downloadable are skipped without a
		   				// message.
		   				if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getSource().isLive())
		   				{
				       	    if (cacheService != null)
				       	    {
				       	    	cacheService.download(audioItem.getUrl(), false, false);
				       	    }
				       	    else
				       	    {
				       	    	Context context = getApplicationContext();
				               	Intent i = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class);
				               		
        	            		i.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
        	               		i.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
				               	startService(i);					       	    	
				       	    }	
		   				}
		   			}				
		   			break;
		   		}
		   			
		 		// Same as the download entry except that the third download argument and the
		 		// AUTOPLAY extra are true here.
		 		case CONTEXT_MENU_QUEUE_DOWNLOAD_GROUP:
		   		{
		   			if (playlist != null)
		   			{
		   				audioItem = playlist.getItem(position);
		   				
		   				if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getSource().isLive())
		   				{
				       	    if (cacheService != null)
				       	    {
				       	    	cacheService.download(audioItem.getUrl(), false, true);
				       	    }
				       	    else
				       	    {
				       	    	Context context = getApplicationContext();
				               	Intent i = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class);
				               		
        	            		i.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
        	               		i.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
				               	startService(i);					       	    	
				       	    }	
		   				}
		   			}				
		   			break;
		   		}
		   			
		   		// Cancelling needs the bound cache service. There is no intent fallback here.
		   		case CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP:
		   		{
		   			if (playlist != null)
		   			{
		   				if (cacheService != null)
			       	    {
		   					audioItem = playlist.getItem(position);
		   				
		   					if (audioItem != null)
		   					{
		   						cacheService.cancelDownload(audioItem.getUrl());
		   					}
			       	    }
		   			}
		   			
		   			break;
		   		}
		   		
	   			case CONTEXT_MENU_NOTIFICATION_GROUP:
	    		{
	   				if (notificationEnabled)
	   				{
	   					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
	   				}	
	    			break;
	    		}	
	    			
		   		// Pause and stop act only when the service holds this playlist and the chosen row
		   		// is its current index. Other rows are ignored.
		   		case CONTEXT_MENU_PAUSE_PLAYING_GROUP:
		   		{
		   			if (audioService != null)
		   			{
		   				if (playlist != null)
			   			{
			   				boolean isPlayingThis = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
			   				
			   				if (isPlayingThis)
			   				{
						    	audioService.reset();
						    	audioService.setAutoPlay(false);

			   					String action = audioService.getPauseAction();
					        	Intent i = new Intent(action, null, this, audioService.getClass());
					        	startService(i);
			   				}	
			   			}	
		   			}				
		   			break;
		   		}
		   			
		   		case CONTEXT_MENU_PLAY_TRACK_GROUP:
	    		{
	    			playTrack(position);
	    			break;
	    		}	 
	    		
 				// For the current track, the service seeks to 0 and any cached position is
 				// cleared. For other rows only the cached position is set to 0, which needs the
 				// cache service. Rows are redrawn only when something changed.
 				case CONTEXT_MENU_RESET_PLAY_POSITION_GROUP:
		   		{
		   			if ((audioService != null) && (playlist != null))
					{
		   				boolean isPlayingThis = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
		   				boolean needsListViewUpdate = false;

		   				if (isPlayingThis)
		   				{
							audioService.reset();
					    	audioService.setAutoPlay(false);
							audioService.seekTo(0);
			       		    
							if (cacheService != null)
			   		    	{
			   		    		cacheService.setPosition(playlist.getUrlAt(position), 0);
			   		    	}		
							
							needsListViewUpdate = true;
		   				}
		   				else if (cacheService != null)
			       	    {
		   					cacheService.setPosition(playlist.getUrlAt(position), 0);
		   					needsListViewUpdate = true;
			       	    }	
				    	
				    	if (needsListViewUpdate)
				    	{
				    		BaseAdapter adapter = (BaseAdapter) getListAdapter();
				    		
				    		if (adapter != null)
				    		{
				    			adapter.notifyDataSetChanged();
				    		}
				    	}	
				    }
		   			
		   			break;
		   		}	
		   			
	 			case CONTEXT_MENU_RINGTONE_GROUP:
		   		{
		   			if (ringtoneEnabled)
	    			{
		    			setRingtone(position, RingtoneManager.TYPE_RINGTONE);
	    			}	
		   			
		   			break;
		   		}	
		   			
		   		case CONTEXT_MENU_SELECT_TRACK_GROUP:
		   		{
					playTrack(position);
					break;
		   		}
		   			
	 			// Shares text for the chosen row, built the same way as the menu share text for an
	 			// item but without using the service.
	 			case CONTEXT_MENU_SHARE_GROUP:
	    		{
	 				if (shareEnabled)
	 				{
		 				Intent i = null;
						
						if (playlist != null)
						{
							audioItem = playlist.getItem(position);
							
							if (audioItem != null)
							{
								String nowPlaying = buildNowPlayingText(audioItem);
                                                   
								if (nowPlaying.length() == 0)
								{
							        String name = ActionBarHelper.themeNameFor(this, themeIndex);
		                            
									nowPlaying = getString(R.string.listening_to, name);
								}

						        i = new Intent(Intent.ACTION_SEND);
						        
						        i.setType("text/plain");
						        i.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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
						
						if (i != null)
		                {
		        			startActivity(i);
		                }	
	 				}	
	 				
	    			break;
	    		}
	    			
	 			case CONTEXT_MENU_STOP_PLAYING_GROUP:
		   		{
		   			if (audioService != null)
		   			{
		   				if (playlist != null)
			   			{
			   				boolean isPlayingThis = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
			   				
			   				if (isPlayingThis)
			   				{
						    	audioService.reset();
						    	audioService.setAutoPlay(false);

			   					String action = audioService.getStopAction();
					        	Intent i = new Intent(action, null, this, audioService.getClass());
					        	startService(i);
			   				}	
			   			}	
		   			}	
		   			
		   			break;
		   		}	
	   		
	    		// Only records the item and shows the progress dialog. onPrepareDialog for that
	    		// dialog starts the actual fetch.
	    		case CONTEXT_MENU_TRACK_INFO_GROUP:
	    		{
	    			if (playlist != null)
	    			{
						audioItem = playlist.getItem(position);

						if (audioItem != null)
						{
							audioItem.getSource().isLive();
							
							pendingItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
	    			}
	    			
					break;
	    		}
	    		
	    		// Groups not listed return the default handling's result directly, without
	    		// reaching handled below.
	    		default:
	    		{
	    			return super.onContextItemSelected(item);
	    		}
	   		}	
 
	    	handled = true;
   		}
   		else
   		{
   			handled = super.onContextItemSelected(item);
   		}	
    	
    	return handled;
    }

	/**
	 * Sets up views, listeners, theme and action bar, restores saved fields, then gets the
	 * playlist. If the manager service is already loading or expanding, no new request is made.
	 * Otherwise an expandable playlist is loaded through the manager, and any other playlist is
	 * built from resources here and shown at once.
	 */
	@Override
	public void onCreate(Bundle state)
	{
		boolean loadFromCache = false;
		boolean needsLoad = false;
		boolean gettingTrackInfo;
		
		super.onCreate(state);
		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub. Without this stub the control views are
		// simply not found and their setup below is skipped.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			
			View inflated = stub.inflate();
			
			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
		    	TextView title = (TextView) inflated.findViewById(R.id.track_title);
		    	
		    	if (title != null)
		    	{
		        	// parseColor throws IllegalArgumentException on a bad colour string. The
		        	// exception is ignored, leaving the title in its layout colour.
		        	try
		        	{
		    			title.setTextColor(Color.parseColor("#bebebe"));
		        	}
		        	catch (IllegalArgumentException e)
		        	{
		        	}	
		        }
			}	
		}	
		
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
        
        if (playButton != null)
        {
        	playButton.setOnClickListener(this);
        }	
        
        if (pauseButton == null)
        {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
  
        if (pauseButton != null)
        {
        	pauseButton.setOnClickListener(this);
        }	
        
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        
        if (prevButton != null)
        {
        	prevButton.setOnClickListener(this);
        }	
        
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
   
        if (nextButton != null)
        {
        	nextButton.setOnClickListener(this);
        }	
        
	    View box = findViewById(R.id.indicator_shuffle_box);
	    	
	    if (box != null)
	    {
	    	box.setOnClickListener(this);
	    }	
	    
	    box = findViewById(R.id.indicator_repeat_box);
	  
	    if (box != null)
	    {
	    	box.setOnClickListener(this);
	    }	
		
		// The theme index is resolved only when unset, then applied to the action bar along with
		// the home-as-up choice for the "list" screen.
		if (themeIndex == -1)
		{
			themeIndex = ActionBarHelper.themeIndexFor(this);
		}	
		
		ActionBar ab = getSupportActionBar();

		if (ab != null)
		{	
			boolean homeAsUp = listHelper.shouldUseHomeAsUp(this, "list");
			
			ActionBarHelper.configureActionBar(ab, false, homeAsUp);
			ActionBarHelper.applyActionBarTheme(this, ab, themeIndex);
		}	

		ListView listView = getListView();
		
		// Enables long-press menus on the list rows. They are built in onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95420_background_image);
		}	
		
		// Restores the track-info fields and flags. The dialogs themselves are recreated by the
		// framework and filled again in onPrepareDialog from these fields.
		if (state != null)
		{
			showingTrackInfo = state.getBoolean(STATE_SHOWING_TRACK_INFO);
			lastMetadataHtml = state.getString(STATE_LAST_BAD7_HTML);
			String message = "got mLastBad7Html: " + lastMetadataHtml;
			pendingItem = state.getParcelable(STATE_GETTING_TRACK_INFO);
			// A saved pendingItem means a fetch was under way, which counts like a showing dialog
			// when choosing the load age below.
			gettingTrackInfo = (pendingItem != null) ? true : showingTrackInfo;
			trackInfoTitle = state.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = state.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = state.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = state.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = state.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = state.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = state.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
			statusText = state.getString(STATE_STATUS_TEXT);
			
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			
			refreshInProgress = state.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = state.getBoolean(STATE_NEED_REFRESH_ACTION);
			playlistIsExpandable = state.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
		}
		else
		{
			gettingTrackInfo = false;
		}
		
		// Only a fresh start, with no saved state, may start playback from populateList.
		needsListRestore = (state == null);
		
		if (Audio95420_PlaylistManager.isLoadingOrExpanding(this))
		{
			// On a fresh start during a background load, expandability is computed here and
			// decides whether the refresh action appears.
			if (state == null)
			{
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio95420_track_types, R.array.Audio95420_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			
			if (Audio95420_PlaylistManager.isExpanding(this))
			{
	    		showRefreshProgress();
			}	
		}
		else
		{
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio95420_track_types, R.array.Audio95420_track_files);
		
			if (playlistIsExpandable)
			{
				needRefreshAction = true;
		      	// needsLoad is true only when no track-info dialog is showing or pending. Then the
		      	// max age is 86,400,000 ms (one day); otherwise 0 is passed.
		      	needsLoad = (!showingTrackInfo) && (!gettingTrackInfo);
		      	loadFromCache = needsLoad;
		        loadPlaylist(loadFromCache ? (1000 * 60 * 60 * 24) : 0);
			}
			else
			{
				// Non-expandable playlists are built synchronously from the four resource arrays
				// with the saved order and repeat modes, so the list can be filled at once.
				PlaylistExpander expander = new PlaylistExpander(this);
				
				playlist = 
		                        expander
		                                .withKey("Audio95420/playlist_527128_499528_95420")
		                                .fromResources(this, R.array.Audio95420_track_files, R.array.Audio95420_track_titles, R.array.Audio95420_track_descriptions, R.array.Audio95420_track_types)
		                                .withSource(PlaylistSource.AUTOMATIC)
		                                .setPlayOrder(getShuffleMode())
		                                .setRepeatMode(getRepeatMode())
		                                .withClassName(getClass().getName())
		          	                    .build();
		        
			    populateList(listView);
			}	
		}	
		
		// Makes the hardware volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));
	    ThemeHelper.applyTheme(this);
	    
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		if (display != null)
		{
			// The display rotation is read once at creation and stored for later use.
			displayRotation = display.getRotation();
		}	
		
		return;
	}

	/**
	 * Builds the long-press menu for a row. Each entry's item id is the adapter position without
	 * the offset, which onContextItemSelected adds back. Nothing is added for positions outside
	 * the playlist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		
		boolean validTrack = (playlist != null) && playlist.isValidIndex(position);
		
		if (validTrack)
		{	
			AudioItem item = playlist.getItem(position);
			
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the item exists. Otherwise a generic header is
				// used and the other entries are still added.
				menu.add(CONTEXT_MENU_TRACK_INFO_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
			}	
			else 
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

	   	    // The ringtone entry appears only on devices with a phone radio, matching the check
	   	    // made in setRingtone.
	   	    if (ringtoneEnabled && hasCellularRadio())
	   	    {
	   	    	menu.add(CONTEXT_MENU_RINGTONE_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);
	   	    }
	   	 
	   	    if (notificationEnabled)
	   	    { 
	   	    	menu.add(CONTEXT_MENU_NOTIFICATION_GROUP, info.position, 0, R.string.audio_context_menu_notification_sound);
	   	    }	
	   	    
	   	    if (alarmEnabled)
	   	    {
	   	    	menu.add(CONTEXT_MENU_ALARM_GROUP, info.position, 0, R.string.audio_context_menu_alarm_sound);
	   	    }	
		   	
		   	if (shareEnabled)
		   	{
		   		menu.add(CONTEXT_MENU_SHARE_GROUP, info.position, 0, R.string.audio_context_menu_share);
		   	}	
		}	
		
		return;
	}

	/**
	 * Builds the about dialog, the indeterminate progress dialog for fetching info, and the track
	 * info dialog. Other ids go to the default handling.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog alertDialog;
	    Dialog dialog;
		
		switch (id)
	    {
	    	case DIALOG_ABOUT:
	    	{
	            dialog = AboutDialogHelper.createAboutDialog(this);
	            break;
	    	}	
	    	
	    	case DIALOG_GETTING_TRACK_INFO:
	    	{
	    		ProgressDialog progress = new ProgressDialog(this);
	    		
	    		dialog = progress;
	    		progress.setMessage(getString(R.string.getting_track_info));
	    		progress.setIndeterminate(true);
	    		// The cancel listener gets this activity so that cancelling the progress dialog
	    		// can act on the running task.
	    		progress.setOnCancelListener(new CancelTaskListener7(this));
	    		
	    		break;
	    	}
	    	
	    	case DIALOG_TRACK_INFO:
	    	{
	    		LayoutInflater inflater = LayoutInflater.from(this);
	    		
	    		// The inflated view is kept in a field because onPrepareDialog fills it and
	    		// onSaveInstanceState reads its scroll offset.
	    		trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	            alertDialog = new AlertDialog.Builder(this)
	                    .setTitle(R.string.track_info_dialog_title)
	                    .setView(trackInfoView)
	                    .setPositiveButton(android.R.string.ok, new ClickResetListener(this))
	                    .setOnCancelListener(new CancelResetListener2(this))
	                    .create();
	            dialog = alertDialog;
	            
	            break;
	    	}
	    	
	    	default:
	    	{
	    		dialog = super.onCreateDialog(id);
	    		break;
	    	}  	
	    }
		
		return dialog;
	}
	
	/**
	 * Inflates the list menu, then the default menu. The share provider gets an intent built now,
	 * so its text reflects the track at menu-creation time. The refresh item is kept only for
	 * expandable playlists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{		
		MenuInflater inflater = getSupportMenuInflater();
		
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareMenuEnabled)
        {
        	MenuItem item = menu.findItem(R.id.share);

        	if (item != null)
        	{
        		ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();

        		if (provider != null)
        		{
    				provider.setShareHistoryFileName("share_history.xml");
    				provider.setShareIntent(createShareIntent());
        		}
        	}	
        }	
        else
        {
    		menu.removeItem(R.id.share);
        }
        
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// A refresh requested before the menu existed is shown here through showRefreshProgress,
		// which then clears the pending flag.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (refreshInProgress)
        	{
        		showRefreshProgress();
        	}	
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
        return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running info task, drops the service and pending item, and clears the background
	 * image's drawables and reference.
	 */
	@Override
	protected void onDestroy()
	{
		AudioService myService;
		
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		myService = audioService;
		
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}	
		
		pendingItem = null;
		audioService = null;
		
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}	
		
		return;
	}
	
	/**
	 * Playlist index is the row plus listOffset. Negative results are ignored, but the default
	 * handling still runs.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id)
	{
		int position = pos + listOffset;
		
		if (position >= 0)
		{
			playTrack(position);
		}
		
		super.onListItemClick(l, v, pos, id);
	}
	
	/**
	 * Items marked processed report handled at once. The others, including the shuffle entries,
	 * are offered to ActionBarHelper and then to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        boolean handled = false;
		boolean processed = false;
        
		switch (item.getItemId())
    	{
    		case R.id.stop:
    		{
    			if (audioService != null)
    			{
    				String action = audioService.getStopAction();
    				Intent i = new Intent(action, null, this, audioService.getClass());
    				
    				startService(i);
    			}	
    			
    			processed = true;
    			break;
    		}
    		
 			case R.id.refresh:
			{
				// The list scroll and player state are saved before the expansion request, so
				// populateList can restore the position when the new playlist arrives.
				savePlayerState();
    			expandPlaylist();
    			processed = true;
    			
				break;
			}
					
    		case R.id.share:
    		{
				startActivity(createShareIntent());
    			processed = true;

				break;
    		}
    		
    		case R.id.shuffle_mode_on:
    		{
    			setPlaylistMode(PlayOrder.SHUFFLE, null);
    			
    			break;
    		}	
    		
    		case R.id.shuffle_mode_off:
    		{
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
    			
    			break;
    		}	

    		// The repeat entries act only when a playlist exists. Without one they fall through to
    		// the generic handlers.
    		case R.id.repeat_mode_off:
    		{
    			if (playlist != null)
    	        {
					setRepeatMode(RepeatMode.OFF, null);
					processed = true;
    	        }	
        		
    			break;
    		}	
    		
    		case R.id.repeat_mode_single:
    		{
    			if (playlist != null)
    	        {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
    	        }	
        		
    			break;
    		}	
    		
    		case R.id.repeat_mode_all:
    		{
    			if (playlist != null)
    	        {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
    	        }	
        		
    			break;
    		}
    			
    		case R.id.goto_current_track:
    		{
    			if (playlist != null)
    			{
    				AudioService myService = audioService;
    			}
    			
	    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        		
    			processed = true;
    			break;
    		}	
    		
    		default:
    			break;
    	}
		
        if (!processed)
        {
            if (ActionBarHelper.handleOptionsItem(this, item))
    		{
    			handled = true;
    		}
    		else
    		{
    			handled = super.onOptionsItemSelected(item);
    		}	
        }
        else
        {
    		handled = true;	
        }	
        
        return handled;
	}
	
	/**
	 * Saves the scroll and player state every time the screen leaves the foreground.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		savePlayerState();
		retainingConfig = false;
		
		return;
	}

	/**
	 * Runs each time a dialog is shown. For track info it fills or hides each section. For the
	 * progress dialog it starts the right background fetch for pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
        if (id == DIALOG_TRACK_INFO)
        {
        	// Nothing is filled unless showingTrackInfo is set and the dialog view exists.
        	if (showingTrackInfo && (trackInfoView != null))
        	{
        		TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
        	
        		if (textView != null)
        		{
        			// An empty title shows the no-title text instead of an empty line.
        			boolean hasTitle = ((trackInfoTitle != null) && (trackInfoTitle.length() > 0));
        			
        			if (hasTitle)
        			{
        				textView.setText(trackInfoTitle);
        			}
        			else
        			{
        				textView.setText(getString(R.string.track_has_no_title));
        			}	
        		}	
        		
            	View headingView = trackInfoView.findViewById(R.id.artist_heading);
            	View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                
                // Each section follows the same rule: a non-empty string shows heading, divider
                // and text, while null or empty hides all three.
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
        		{
                	if (headingView != null)
        			{
        				headingView.setVisibility(View.VISIBLE);
        			}
                	
                	if (lineView != null)
                	{
                		lineView.setVisibility(View.VISIBLE);
                	}
                	
                	if (textView != null)
                	{
        				textView.setText(trackInfoArtist);
        				textView.setVisibility(View.VISIBLE);
                	}	
        		}
        		else
        		{
                	if (headingView != null)
                	{
        				headingView.setVisibility(View.GONE);
                	}	
                	
                	if (lineView != null)
                	{
                		lineView.setVisibility(View.GONE);
                	}	
                	
                	if (textView != null)
        			{
        				textView.setVisibility(View.GONE);
        			}	
        		}	
                
            	headingView = trackInfoView.findViewById(R.id.album_heading);
            	lineView = trackInfoView.findViewById(R.id.album_line);
            	textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
        		{
                	if (headingView != null)
        			{
        				headingView.setVisibility(View.VISIBLE);
        			}	
                	
                	if (lineView != null)
                	{
                		lineView.setVisibility(View.VISIBLE);
                	}
                	
                	if (textView != null)
        			{
        				textView.setText(trackInfoAlbum);
        				textView.setVisibility(View.VISIBLE);
        			}	
        		}
        		else
        		{
                	if (headingView != null)
        			{
        				headingView.setVisibility(View.GONE);
        			}	
                	
                	if (lineView != null)
                	{
                		lineView.setVisibility(View.GONE);
                	}	
                	
                	if (textView != null)
        			{
        				textView.setVisibility(View.GONE);
        			}	
        		}	
                
            	headingView = trackInfoView.findViewById(R.id.year_heading);
            	lineView = trackInfoView.findViewById(R.id.year_line);
            	textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
        		{
                	if (headingView != null)
        			{
        				headingView.setVisibility(View.VISIBLE);
        			}	
                	
                	if (lineView != null)
                	{
                		lineView.setVisibility(View.VISIBLE);
                	}
                	
                	if (textView != null)
        			{
        				textView.setText(trackInfoYear);
        				textView.setVisibility(View.VISIBLE);
        			}	
        		}
        		else
        		{
                	if (headingView != null)
        			{
        				headingView.setVisibility(View.GONE);
        			}	
                	
                	if (lineView != null)
                	{
                		lineView.setVisibility(View.GONE);
                	}	
                	
                	if (textView != null)
        			{
        				textView.setVisibility(View.GONE);
        			}	
        		}	
                
            	headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
            	lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
        		{
                	if (headingView != null)
        			{
        				headingView.setVisibility(View.VISIBLE);
        			}	
                	
                	if (lineView != null)
                	{
                		lineView.setVisibility(View.VISIBLE);
                	}
                	
                	if (textView != null)
        			{
        				textView.setText(trackInfoShoutcast);
        				textView.setVisibility(View.VISIBLE);
        			}	
        		}
        		else
        		{
                	if (headingView != null)
        			{
        				headingView.setVisibility(View.GONE);
        			}	
                	
                	if (lineView != null)
                	{
                		lineView.setVisibility(View.GONE);
                	}	
                	
                	if (textView != null)
        			{
        				textView.setVisibility(View.GONE);
        			}	
        		}	
                
            	headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
            	textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            	
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
        		{
                	if (headingView != null)
        			{
        				headingView.setVisibility(View.VISIBLE);
        			}	
                	
                	if (lineView != null)
                	{
                		lineView.setVisibility(View.VISIBLE);
                	}
                	
                	if (textView != null)
        			{
        				textView.setText(trackInfoDescription);
        				textView.setVisibility(View.VISIBLE);
                    	
                    	// The scroll runnable is posted to run on a later pass of the UI thread
                    	// rather than during dialog preparation.
                    	ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        
                        if (scrollView != null)
                        {
                        	scrollView.post(new ScrollToPositionRunnable15(this, scrollView));
                        }	
        			}	
        		}
        		else
        		{
                	if (headingView != null)
        			{
        				headingView.setVisibility(View.GONE);
        			}	
                	
                	if (lineView != null)
                	{
                		lineView.setVisibility(View.GONE);
                	}	
                	
                	if (textView != null)
        			{
        				textView.setVisibility(View.GONE);
        			}	
        		}
        	}
        }
        else if (id == DIALOG_GETTING_TRACK_INFO)
        {
        	// A null pending item, for example after it was cleared, posts the error runnable
        	// instead of starting a fetch.
        	AudioItem item = pendingItem;
        	
            if (item != null)
            {
            	boolean isLive = item.getSource().isLive();
            	
        		if (isLive)
        		{	
					// Live items are fetched only when their URL differs from the last metadata
					// value. Otherwise the empty metadata value is scheduled at once, giving an
					// item-only title.
					boolean isNew = isNewMetadata(item.getUrl());
					
					if (isNew)
					{
	            		pendingItem = item;
	            		ItemErrorListener listener = new ItemErrorListener(this, item);
		                MetadataFetchTask task = new MetadataFetchTask(listener);
		                
		                trackInfoTask = task;
		                task.execute(item.getUrl());				
					}
					else
					{
	            		scheduleTrackInfo(item, StreamMetadata.empty());
					}	            			
                }
            	else
            	{
            		pendingItem = item;
            		
					TrackInfoCallback10 callback = new TrackInfoCallback10(this, item);
            		
            		// Asset items are read from the APK. Other non-live items are read from their
            		// URL by StreamInfoTask.
            		if (item.isAsset())
	            	{
	            		AssetInfoTask task = new AssetInfoTask(callback);
	            		
	            		trackInfoTask = task;
	            		
	    				try
	    				{
	    					String audioFile = item.getUrl();
	    					// Example: folder "audio" and URL "track1.mp3" open
	    					// "audio/track1.mp3". A null or empty folder uses the URL as it is.
	    					String folder = playlist != null ? playlist.getFolder() : null;
	    					
	    					if ((folder != null) && (!"".equals(folder)))
	    					{
	    						audioFile = folder + "/" + audioFile;
	    					}	
	    					
	    					AssetFileDescriptor afd = getAssets().openFd(audioFile);
	    					
	    	        		task.execute(afd);
	    				}
	    				catch (IOException e)
	    				{
	    					// If the asset cannot be opened, the fetch state is cleared and
	    					// PlayItemRunnable5 is posted for the item instead.
	    					e.printStackTrace();
	    					trackInfoTask = null;
	    		            pendingItem = null;
	    		            
	    		            if (handler != null)
	    		            {
	    		            	handler.post(new PlayItemRunnable5(this, item));
	    		            }	
	    				}	
	            	}
	            	else
	            	{	
	            		StreamInfoTask task = new StreamInfoTask(callback);
	            		
	            		trackInfoTask = task;
	            		task.execute(item.getUrl());
	            	}
            	}
            }
            else
            {
                if (handler != null)
                {
                	handler.post(new TrackInfoErrorRunnable15(this));
                }	
            }	
        }
        
        return;
	}
	
	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        SubMenu subMenu;
        MenuItem subItem;

        if (item != null)
        {
            subMenu = item.getSubMenu();

            if (subMenu != null)
            {
                subItem = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

                if (subItem != null)
                {
                    subItem.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);

        if (item != null)
        {
            subMenu = item.getSubMenu();

            if (subMenu != null)
            {
                RepeatMode mode = getRepeatMode();
                int id;
                
                switch (mode)
                {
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

                subItem = subMenu.findItem(id);

                if (subItem != null)
                {
                    subItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For expandable playlists, reads the manager's stored status. EXPANDED triggers a new
	 * expansion, SAVED reloads with a one-day max age, and any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (playlistIsExpandable)
		{
	        ActivityTracker.onActivityRestarted();
			PlaylistStatus status = Audio95420_PlaylistManager.readStoredStatus(this);
			
			if (status == PlaylistStatus.EXPANDED)
			{
	    		expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
	          	loadPlaylist(1000 * 60 * 60 * 24);
			}	
		}	
	}
	
	/**
	 * The list state is kept here and applied in onResume.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		listState = state.getParcelable(STATE_LIST_STATE);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The saved list state is applied once and then cleared, so later resumes keep the live
		// scroll position.
		if (listState != null)
		{
			ListView view = getListView();
			
			view.onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.onActivityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{	
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves the list state, the pending fetch item, and all track-info and refresh fields. The
	 * dialog scroll offset is read only while the info dialog shows.
	 */
	@Override
	public void onSaveInstanceState(Bundle state)
	{
		ListView listView;
		View dialogView;
		
		super.onSaveInstanceState(state);
		listView = getListView();
		listState = listView.onSaveInstanceState();
		state.putParcelable(STATE_LIST_STATE, listState);
		
		// pendingItem is written only when non-null. Its absence is how onCreate tells that no
		// fetch was under way.
		if (pendingItem != null)
		{
			state.putParcelable(STATE_GETTING_TRACK_INFO, pendingItem);
		}
		
		state.putString(STATE_LAST_BAD7_HTML, lastMetadataHtml);
		state.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		
		if (showingTrackInfo && (trackInfoView != null))
		{
			dialogView = trackInfoView.findViewById(R.id.scrollview);
			
			if (dialogView != null)
			{
				trackInfoScrollY = dialogView.getScrollY();
				state.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}	
		}	
		
		state.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		state.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		state.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		state.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		state.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		state.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		state.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
		state.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		state.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);
		state.putString(STATE_STATUS_TEXT, statusText);
		
		return;
	}
	
	/**
	 * Applies the theme, reads the player type, binds the service once, and registers the three
	 * receivers if they are not registered yet. It finishes by syncing the seek bar, which only
	 * disables it if the service is not yet bound.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.onActivityStarted(this);
		ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeIndex);
		streamType = PodcastPreferences.getPlayerType(this);
                
    	// Both flags must be false. A bind already requested by playTrack or by an earlier onStart
    	// is not repeated.
    	if ((!serviceBound) && (!bindRequested))
        {
            bindRequested = true;
            
            // Binding uses a START action with player type 0. BIND_AUTO_CREATE creates the service
            // if it is not running.
            Intent i = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
            
            i.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        }	
    	 
		// Each receiver is created and registered only when its field is null. onStop unregisters
		// it and nulls the field, so each start/stop pair registers exactly once.
		if (audioServiceReceiver == null)
		{
	        IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
	        
	        filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
	        filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
	        filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);

	        audioServiceReceiver = new Audio95420$AudioServiceReceiver(this);
	        
	        if (audioServiceReceiver != null)
	        {
	        	registerReceiver(audioServiceReceiver, filter);
	        }	
		}	
		
		if (ringtoneReceiver == null)
		{
	        IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
	        
	        filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Audio95420$SetRingtoneReceiver(this);
	        
	        if (ringtoneReceiver != null)
	        {
	        	registerReceiver(ringtoneReceiver, filter);
	        }
		}
		
		if (playlistReceiver == null)
		{
	        IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        
	        filter.addAction("com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.CyleRia.OumKalthoum.Audio95420.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);	        
	        playlistReceiver = new Audio95420$PlaylistManagerReceiver(this);
	        
	        if (playlistReceiver != null)
	        {
	        	registerReceiver(playlistReceiver, filter);
	        }
		}
		
		updateSeekBar();
		
		return;
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It cancels
	 * the refresh task, unbinds, unregisters the receivers and clears cached views so the next
	 * start looks them up again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (playlistIsExpandable)
		{
			boolean savingOrExpanding = Audio95420_PlaylistManager.isSavingOrExpanding(this);
			
			if (!savingOrExpanding)
			{
				savePlaylist();
			}	
		}	
	
		if (refreshTask != null)
		{
			refreshTask.cancel(true);
			refreshTask = null;
		}	
		
		// Unbinds only when bound. Both flags are reset so onStart binds again.
		if (serviceBound)
        {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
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
		
		// The title and seek bar references are cleared so that onStart's updateSeekBar finds the
		// bar again and sets the title anew.
		titleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onActivityStopped(this);
		
		return;
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService myService = audioService;
		
		return;
	}
}
