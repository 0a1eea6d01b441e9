/*
 * Shows a fixed playlist of tracks in a list with transport controls, a seek bar, shuffle and
 * repeat indicators, and a per-track context menu. The playlist is either built at once from four
 * resource arrays or, when it can be expanded, loaded, expanded and saved by the
 * Audio94055_PlaylistManager service, whose results arrive as broadcasts. Playback is handed to
 * AudioService, which is bound in onStart and unbound in onStop and driven by intents built from
 * the action strings it supplies. Shuffle and repeat choices live in a shared preferences file and
 * are read back on every use, while the list scroll position lives in the activity's own
 * preferences. Track info is fetched in the background while dialog 3 shows progress, stored in
 * the trackInfo fields, and shown in dialog 2 by onPrepareDialog.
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

public class Audio94055 extends SherlockListActivity
		implements View.OnClickListener {

	private static boolean autoStartEnabled = true;
	
	/**
	 * Static, so every instance shares it; onCreate asks it, with the key "list", whether the
	 * action bar shows home-as-up.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	/**
	 * Inflated in onCreateDialog for dialog 2 and then reused, because onPrepareDialog fills it
	 * and onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView = null;
	
	/**
	 * Scroll offset of the track info dialog, saved under "TrackInfoScrollY" only while the dialog
	 * is showing and restored in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are filled by postTrackInfo, survive recreation through the
	 * saved-state bundle, and are shown by onPrepareDialog; a null or empty value hides its
	 * section of the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Item whose info is being fetched; set before showDialog(3), cleared by publishTrackInfo, and
	 * saved as "GettingTrackInfo" so a fetch in progress is restarted after recreation.
	 */
	AudioItem pendingItem;
	/**
	 * The running fetch, kept so onDestroy can cancel it.
	 */
	TrackInfoTask infoTask;
	/**
	 * Compared with a stream URL by isNewHtml to skip fetching the same stream twice; volatile so
	 * a write from another thread is seen by the main thread.
	 */
	volatile String lastHtml;
	
	/**
	 * Restored from the bundle; it gates the filling of dialog 2 and makes onCreate ask for the
	 * saved playlist with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * True only when the activity starts with no saved state, so playback is auto-started once and
	 * not again after a rotation.
	 */
	boolean initialLoad;
	boolean serviceFlag;
	boolean wakeFlag = false;

	/**
	 * Chooses the playlist source: when true the manager loads, expands and saves it (onCreate,
	 * onRestart, onStop), otherwise it is built from resources.
	 */
	private boolean playlistExpandable;
	private boolean configChanging;
	
	/**
	 * -1 means the theme index has not been resolved yet; onCreate resolves it once and it also
	 * supplies the app name for share text.
	 */
	int themeId = -1;
	/**
	 * Added to list positions to get playlist indexes; nothing in this class assigns it, so it
	 * stays 0 and positions equal indexes.
	 */
	private int listOffset;
	
	/**
	 * List view state captured in onSaveInstanceState, picked up in onRestoreInstanceState and
	 * applied once in onResume, then cleared.
	 */
	private Parcelable listState;
	
	/**
	 * At most one cache-state pass is kept here; a new pass cancels the old one and onStop cancels
	 * the current one.
	 */
	private AltCacheRefreshTask playlistTask;
	
	/**
	 * Set when the refresh spinner is requested before the refresh menu item exists;
	 * onCreateOptionsMenu shows the spinner once the item is found.
	 */
	private boolean progressPending;
	/**
	 * Decides whether the refresh item stays in the options menu; it is true only for an
	 * expandable playlist.
	 */
	private boolean needRefreshAction;
	
	/**
	 * The refresh menu item whose action view is swapped for an indeterminate progress layout
	 * while the manager works.
	 */
	private MenuItem refreshItem;

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * The activity's own playlist; it can be a different object from the service's, so isSameAs
	 * decides whether the service is playing this list.
	 */
	Playlist playlist;
	PendingLoader loadTask;
	/**
	 * Null while no service is bound and after onDestroy; every use in this class first checks it,
	 * directly or through isPlayingPlaylist.
	 */
	AudioService audioService;
    /**
     * When bound, downloads, deletes and cache checks call it directly; when null, downloads and
     * deletes fall back to intents sent to AudioCacheService.
     */
    AudioCacheService cacheService;

	/**
	 * Each receiver is registered in onStart only when its field is null, and onStop unregisters
	 * it and sets the field back to null, so registrations stay paired.
	 */
	private Audio94055$SetRingtoneReceiver ringtoneReceiver;
	private Audio94055$PlaylistManagerReceiver playlistReceiver;
	private Audio94055$AudioServiceReceiver audioReceiver;
	/**
	 * A single reused Toast, so a new message replaces the one on screen instead of queueing
	 * behind it.
	 */
	private Toast toast = null;
	
	/**
	 * These flags gate the context menu entries, their handlers and the share action; all start as
	 * true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Created while the activity is built on the main thread, so runnables posted by background
	 * fetches run on the UI thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Rotation of the default display, recorded at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	/**
	 * Last text given to setTrackTitle, kept even when the view is missing so it can be saved as
	 * "StatusText" and shown again after recreation.
	 */
	String statusText;
	
	static String formatTime(int position) {

		return TimeFormatter.format(position);
	}
	
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not live and, for ringtones, that the device has a phone radio; the first failed
	 * check shows a toast and stops. When all pass, SetRingtoneService is started and its
	 * RINGTONE_SET or ERROR broadcast reaches ringtoneReceiver.
	 */
	private void setTrackAsSound(int trackIndex, int ringtoneType) {

		String state = Environment.getExternalStorageState();
		boolean storageAvailable = Environment.MEDIA_MOUNTED.equals(state);

		if (! storageAvailable) {
			Toast.makeText(
					this,
					getString(
							R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();

			return;
		}

		if (playlist != null) {
			AudioItem item = null;

			if (playlist.isValidIndex(trackIndex)) {
				item = playlist.getItem(trackIndex);
			}

			if (item != null) {
				// A live source is refused with a toast that names the requested sound type.
				if (item.getSource().isLive()) {
					Toast.makeText(
							this,
							getString(
									R.string.unable_to_set_live_stream,
									getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
					
				} else if (! hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(
							this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					
				} else {
					// The service gets the item, the playlist folder and the sound type under
					// these three extra keys.
					Intent intent = new Intent(this, SetRingtoneService.class);
							
					intent.putExtra(
							"com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", 
							item);
							
					intent.putExtra(
							"com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", 
							playlist.getFolder());
					
					intent.putExtra(
							"com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", 
							ringtoneType);
					
					startService(intent);
				}
			} else {
				Toast.makeText(
						this, 
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this, 
					R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist from "Audio94055_playlist.json",
	 * passing maxAge as the maximum age in milliseconds. onCreate passes 0 when track info was
	 * open or being fetched and 86400000 (one day) otherwise; the outcome comes back as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to playlistReceiver.
	 */
	private void loadPlaylist(long maxAge) {

		Intent intent = new Intent(
				"com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.action.LOAD", 
				null,
				this,
				Audio94055_PlaylistManager.class);
		
		intent.putExtra(
				"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", 
				"Audio94055_playlist.json");
		
		intent.putExtra(
				"com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		
		startService(intent);	
	}

	/**
	 * Creates the adapter on the first call and later only swaps in the current playlist, then
	 * restores the scroll position written by saveListPosition. The auto-start check below needs
	 * both a playlist and a bound service.
	 */
	void updateListAdapter(ListView listView) {

		if (listView != null) {
			
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						this, 
						playlist, 
						R.layout.audio_list_row_audio94055));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				
				if (adapter != null) {
					adapter.setPlaylist(playlist);	
				}
			}
			
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			
			if (preferences != null) {
				int firstVisible = preferences.getInt("listIndex", 0);				
				int top = preferences.getInt("listTop", 0);
				
				// With nothing saved both values default to 0, which puts the first row at the
				// top.
				getListView().setSelectionFromTop(firstVisible, top);
			}
			
			// On first load, start the first track when the service is idle
			// or is playing another playlist
			
			if (initialLoad && playlist != null && audioService != null) {
				Playlist pl = audioService.getPlaylist();
				boolean playlistMatch = playlist.isSameAs(pl);
				
				// Example: service idle gives playTrackAt(0); service paused on another playlist
				// also gives playTrackAt(0); service paused on this playlist or playing anything
				// is left alone.
				if (audioService.isIdle() ||
						(audioService.isPaused() && ! playlistMatch)) {
					playTrackAt(0);
				}

				// Cleared only inside this branch, so while the service is still unbound the check
				// runs again on a later call.
				initialLoad = false;
			}
		}
	}
	
	/**
	 * Fills the trackInfo fields from an item and optional stream metadata; the comparison with
	 * StreamMetadata.empty() is by reference. Example: item title "A" with song title "B" gives
	 * "A", two line separators, then "B"; an empty song title gives just "A".
	 */
	void postTrackInfo(AudioItem item, StreamMetadata md) {
				
		if (md != null && md != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			
			if (md.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + md.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			
			// Five lines: online when the stream status is nonzero, otherwise offline, then
			// current and unique listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast =
					(md.getStreamStatus() != 0 ?
							getString(R.string.metadata_status_online) :
								getString(R.string.metadata_status_offline)) + newline +
					getString(
							R.string.metadata_current_listeners,
							md.getCurrentListeners(),
							md.getUniqueListeners()) + newline +
					getString(
							R.string.metadata_peak_listeners,
							md.getPeakListeners()) + newline +
					getString(
							R.string.metadata_max_listeners,
							md.getMaxListeners()) + newline +
					getString(R.string.metadata_bitrate, md.getBitrate());		
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are always emptied here, so onPrepareDialog hides those three
		// sections for items shown through this path.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();		
	}
	
	/**
	 * Clears infoTask and pendingItem first, so a save during the hand-off does not restart the
	 * fetch after recreation, then posts LoadTrackRunnable2 to run on the main thread.
	 */
	void publishTrackInfo(AudioItem item, StreamMetadata md) {

		infoTask = null;
		pendingItem = null;
		
		if (handler != null) {
			handler.post(new LoadTrackRunnable2(this, item, md));
		}
	}
	
	/**
	 * Null is never new; any other string is new unless it equals lastHtml.
	 */
	private boolean isNewHtml(String html) {

		return html != null && ! html.equals(lastHtml);
		
	}
	
	/**
	 * True only with a bound cache service and a non-empty location whose file, at the path the
	 * service maps it to, exists.
	 */
	boolean isCached(String location) {

		return cacheService != null &&
				location != null &&
				location.length() > 0 &&
				new File(cacheService.getFilePath(location)).exists();
	}
	
	/**
	 * SHUFFLE shows the "on" drawable and every other order shows "off"; nothing happens if the
	 * indicator view is absent.
	 */
	private void updateShuffleIndicator(PlayOrder playOrder) {

		ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
		
		if (iv != null) {
			switch (playOrder) {
			case SEQUENTIAL:
                iv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

			case SHUFFLE:
                iv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

			default:
                iv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
			}
		}
	}

	/**
	 * Applies the order to the activity's playlist and to the service's playlist, updates the
	 * indicator, stores the order and shows msg if non-empty.
	 */
	private void setPlaylistMode(PlayOrder newOrder, String msg) {

		Playlist pl;
		
		if (playlist != null) {
			playlist.setPlayOrder(newOrder);

			if (newOrder == PlayOrder.SHUFFLE) {
				// Shuffling happens when switching to SHUFFLE; switching back to SEQUENTIAL only
				// changes the order setting.
				playlist.shuffle();
			}
		}

		if (audioService != null) {
			pl = audioService.getPlaylist();
		} else {
			pl = null;
		}

		if (pl != null) {
			pl.setPlayOrder(newOrder);

			if (newOrder == PlayOrder.SHUFFLE) {
				// The service's playlist is reshuffled only when there is no local playlist or
				// hasSameOrder reports that the two orders differ.
				if (playlist == null || ! pl.hasSameOrder(playlist)) {
					pl.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(newOrder);
		
		SharedPreferences prefs =
			getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();

			if (ed != null) {
				ed.putString("PLAYLIST_MODE", newOrder.name());
				// commit writes at once, so the next getPlaylistMode call reads the new value
				// back.
				ed.commit();	
			}
		}
		
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * OFF, ONE_TRACK and ALL_TRACKS map to their drawables; any other value shows the "off"
	 * drawable.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {

		ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
		
		if (iv != null) {
			switch (repeatMode) {
			case OFF:
                iv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
				
			case ONE_TRACK:
                iv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				
			case ALL_TRACKS:
                iv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
				
			default:
                iv.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	 * Same sequence as setPlaylistMode: service, local playlist, indicator, stored preference,
	 * then an optional toast.
	 */
	private void setRepeatMode(RepeatMode newMode, String msg) {

		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		
		updateRepeatIndicator(newMode);

		SharedPreferences prefs =
			getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();

			if (ed != null) {
				// Stored by enum name so getRepeatMode can turn it back with valueOf.
				ed.putString("REPEAT_MODE", newMode.name());
				ed.commit();	
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	/**
	 * Starts a fresh pass that brings the cache states of the playlist's tracks up to date.
	 */
	final void refreshCacheStates() {

		// cancel(true) may interrupt the previous pass, so only the newest pass goes on to finish.
		if (playlistTask != null) {
			playlistTask.cancel(true);
		}
		
		// The task gets the activity through its player field before execute is called.
		playlistTask = new AltCacheRefreshTask();
		playlistTask.player = this;
		playlistTask.execute();
	}
	
	/**
	 * Both indicators are drawn from the stored preferences, not from the playlist or service.
	 */
	void updateModeIndicators() {

		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Pause shows only when the service reports playing and it is playing this playlist; otherwise
	 * play shows. Example: the service playing another playlist leaves play visible. The buttons
	 * are looked up once and then cached.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {

		boolean playing = isPlaying && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
				
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Marks the track current, hands this playlist to the service with auto-play off, and starts
	 * the service with the play action and the track index. The adapter item at trackIndex must be
	 * non-null and the service bound, or nothing is sent.
	 */
	void playTrackAt(int trackIndex) {
		
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		
		if (item != null && audioService != null) {
		    audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoPlay(false);

			Intent targetIntent =
					new Intent(
							audioService.getPlayAction(),
							null,
							this,
							audioService.getClass());

			targetIntent.putExtra(
					"com.CyleRia.OumKalthoum.extra.TRACK_INDEX",
					trackIndex);
			
			startService(targetIntent);
			
			// Dropping the cached title view makes the next updateSeekBar call setTrackTitle again
			// with the service's now-playing text.
			trackTitleView = null;

			if (! serviceBound) {
				// Marks the bind as requested so onStart does not bind again
				
				bindRequested = true;
				// The same play intent is used to bind, so the service is created if needed before
				// the bind completes.
				bindService(targetIntent, serviceConnection, BIND_AUTO_CREATE);
			} else {
				// Already bound, so the seek bar is brought up to date at once.
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Replaces the service's playlist with newPlaylist while keeping the current track and player
	 * state. If the service has a different playlist that is not isSameAs newPlaylist, it returns
	 * and changes nothing.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {

		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			
			if (current != null) {
				if (! current.isEqualTo(playlist)) {
					if (! current.isSameAs(newPlaylist)) {
						return;
					}
					
					// Example: the service is on index 3 and the item there matches its current
					// item, so index 3 is carried over; otherwise the current item is looked up in
					// newPlaylist by item and then by URL.
					int index = current.getCurrentIndex();
					
					// Find the service's current track in the new playlist
					
					if (index == -1 ||
							! AudioItem.isSameTrack(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						
						if (item != null) {
							index = newPlaylist.indexOf(item);
							
							if (index == -1) {
								index = newPlaylist.indexOf(item.getUrl());
							}
						} else {
							index = -1;
						}
					}
					
					// An index of -1 or one out of range leaves newPlaylist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				
				// The player state is copied whenever the service already had a playlist, whether
				// or not it was equal to the activity's.
				newPlaylist.setState(audioService.getPlayerState());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}
	
	/**
	 * A null or empty message shows nothing; otherwise the shared Toast gets the new text and is
	 * shown again.
	 */
	private void showToast(String msg) {

		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

  	/**
  	 * Maps the three RingtoneManager types to their display strings; any other value throws
  	 * IllegalArgumentException.
  	 */
  	private String getRingtoneTypeName(int ringtoneType) {

  		String result;
  		
	  	switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
			
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
			
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}	
	  	
	  	return result;
  	}

  	/**
  	 * Control views are looked up lazily and cached; onStop clears trackTitleView and seekBar so
  	 * they are looked up again after a restart.
  	 */
  	private ImageButton playButton;
  	private ImageButton pauseButton;
	SeekBar seekBar;

  	/**
  	 * Set when a bind is issued from onStart or playTrackAt so no second bind is made; onStop
  	 * clears it together with serviceBound.
  	 */
  	private boolean bindRequested = false;
  	/**
  	 * Checked in playTrackAt, onStart and onStop; onStop sets it back to false after unbinding.
  	 */
  	boolean serviceBound = false;
  	
  	TextView currentTimeView;
  	private TextView totalTimeView;
  	private TextView trackTitleView;
  	private ImageView backgroundImage;
  	
  	/**
  	 * The connection passed to bindService in onStart and playTrackAt and released in onStop.
  	 */
  	private ServiceConnection serviceConnection = new PlayerServiceConnection10(this);
  	
  	private ServiceConnection playerConnection = new CacheServiceConnection23(this);

    /**
     * Looks the view up only while the cached reference is null; a missing view is skipped.
     */
    private void setTotalTimeText(String text) {

     	if (totalTimeView == null) {
        	totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
        	totalTimeView.setText(text);
        }
    }

    final void setCurrentTimeText(String text) {

		if (currentTimeView == null) {
        	currentTimeView = (TextView) findViewById(R.id.time_current);
        }        
        if (currentTimeView != null) {
        	currentTimeView.setText(text);
        }
    }

  	/**
  	 * Builds an empty keyed playlist with the stored shuffle and repeat modes, places it in the
  	 * manager's static slot, then asks the manager to expand it from the resource arrays and save
  	 * the result. The outcome arrives as a PLAYLIST_EXPANDED or ERROR broadcast.
  	 */
  	final void expandPlaylist() {

  		final Intent expandCacheIntent =
  				new Intent(
	  					"com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.action.EXPAND",
	  					null,
	  					getApplicationContext(),
	  					Audio94055_PlaylistManager.class);
  		
		PlaylistExpander la = new PlaylistExpander(this);
		
		Playlist newPlaylist = la.
				withKey("Audio94055/playlist_527128_499528_94055").
				withSource(PlaylistSource.AUTOMATIC).
				setPlayOrder(getPlaylistMode()).
				setRepeatMode(getRepeatMode()).
				withClassName(this.getClass().getName()).
				build();
		
		if (newPlaylist != null) {
			// The playlist travels through this static, not through the intent, so it is set
			// before the service is started.
			Audio94055_PlaylistManager.setCurrentPlaylist(newPlaylist);
			
			expandCacheIntent.putExtra(
  			  	"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
  			  	R.array.Audio94055_track_files);

  			expandCacheIntent.putExtra(
    			"com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
    				R.array.Audio94055_track_titles);

  			expandCacheIntent.putExtra(
    		    "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
    		  	  	R.array.Audio94055_track_descriptions);

  			expandCacheIntent.putExtra(
    	   		"com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
              	R.array.Audio94055_track_types);

			expandCacheIntent.putExtra(
    			"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
    				"Audio94055_playlist.json");
			
			// Asks the manager to write the expanded playlist to the same JSON file that
			// loadPlaylist reads.
			expandCacheIntent.putExtra(
					"com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
    				true);
			
  			startService(expandCacheIntent);
  			
  			// The spinner stays until hideRefreshProgress is called.
  			showRefreshProgress();
		} else {
			Toast.makeText(
					this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			
			// When the build fails, the existing playlist, if any, is shown again.
			updateListAdapter(getListView());
		}  		
  	}
  	
    /**
     * Keeps statusText in step with the title view so the text survives recreation.
     */
    final void setTrackTitle(String text) {

    	statusText = text;
    	
     	if (trackTitleView == null) {
        	trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
        	trackTitleView.setText(text);
        }
    }
  	
  	/**
  	 * Reads the stored repeat mode, defaulting to OFF when none is stored. valueOf returns a
  	 * constant or throws on an unknown name, so the fallback below runs only when
  	 * getSharedPreferences returns null.
  	 */
  	final RepeatMode getRepeatMode() {
  		
		RepeatMode result = null;
		
  		SharedPreferences prefs =
  			getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
  		
  		if (prefs != null) {
  			result = RepeatMode.valueOf(
  					prefs.getString(
  							"REPEAT_MODE",
  							RepeatMode.OFF.name()));
  		}
  		
  		if (result == null) {
    		if (playlist != null) {
    			result = playlist.getRepeatMode();
    		} else if (audioService != null) {
    			result = audioService.getRepeatMode();
    		} else {
    			result = RepeatMode.OFF;  			
    		}
    	}

		return result;	
  	}
  	
  	/**
  	 * Same scheme as getRepeatMode, with SEQUENTIAL as the stored default and as the last
  	 * fallback.
  	 */
  	final PlayOrder getPlaylistMode() {
  	  		
		PlayOrder result = null;
		
  		SharedPreferences prefs =
  			getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
  		
  		if (prefs != null) {
  			result = PlayOrder.valueOf(
  					prefs.getString(
  							"PLAYLIST_MODE",
  							PlayOrder.SEQUENTIAL.name()));
  		}
  		
    	if (result == null) {
    		if (playlist != null) {
    			result = playlist.getPlayOrder();
    		} else if (audioService != null) {
    			result = audioService.getPlayOrder();
    		} else {
    			result = PlayOrder.SEQUENTIAL;    			
    		}
    	}

		return result;	
  	}
    
    /**
     * Stores the first visible row and its pixel offset so updateListAdapter can restore the exact
     * scroll; an empty list has no child and stores offset 0. The player state and current index
     * are stored with them when a playlist exists.
     */
    private void saveListPosition() {

    	int firstVisible = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
  	
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		
  		if (preferences != null) {
  			SharedPreferences.Editor ed = preferences.edit();
  			
  			if (ed != null) {
  				ed.putInt("listIndex", firstVisible);	
  				ed.putInt("listTop", top);
  				
  				if (playlist != null) {
  					ed.putString("playerState", playlist.getState().name());
  					ed.putInt("currentTrack", playlist.getCurrentIndex());
  				}
  				
  				ed.commit();
  			}
  		}
	}

    /**
     * True only with a bound service and a local playlist that isSameAs the service's playlist.
     */
    final boolean isPlayingPlaylist() {
    	
    	boolean result = false;
    	
    	if (audioService != null &&
    			playlist != null) {
    		Playlist pl = audioService.getPlaylist();
    		
    		result = playlist.isSameAs(pl);
    	}
    	
        return result;
    }
    
    /**
     * Runs only when both the ticker and the current-time view exist, and leaves that view visible
     * after stopping.
     */
    void stopProgressTicker() {

    	if (progressTicker != null && currentTimeView != null) {
    		progressTicker.stop();
    		currentTimeView.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Reports a phone radio unless the phone type is PHONE_TYPE_NONE; when no TelephonyManager is
     * returned it assumes true.
     */
    private boolean hasTelephony() {

    	boolean result = true;
    	
        TelephonyManager tm = 
        		(TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
        
        if (tm != null) {
        	int tt = tm.getPhoneType();
        	
        	if (tt == TelephonyManager.PHONE_TYPE_NONE) {
        		result = false;
        	}
        }
        
        return result;
    }

	/**
	 * Uses the service's now-playing text when it has a track, ignoring the "no track" placeholder
	 * and adding the URL for items with a subtitle; otherwise uses the local playlist's current
	 * item. An empty message from either branch falls back to "listening to" with the theme's app
	 * name.
	 */
	private Intent buildShareIntent() {

		String shareMsg = "";
		
		if (audioService != null && audioService.hasTrack()) {
			
			String title = audioService.getNowPlayingText();
			
			if (title != null &&
					title.length() > 0 &&
					! title.equals(getString(R.string.no_track))) {
				shareMsg = getString(R.string.listening_to, title);
			}
			
			AudioItem item = audioService.getCurrentItem();
			
			if (item != null) {
				if (item.hasSubtitle()) {
					if (shareMsg.length() > 0) {
						shareMsg += " ";
					}

					shareMsg += item.getUrl();
				}
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem ai = playlist.getCurrentItem();

				shareMsg = buildNowPlayingText(ai);				
			}
		}

		if (shareMsg.length() == 0) {
			String appName = ActionBarHelper.themeNameFor(this, themeId);
			
			shareMsg =
					getString(R.string.listening_to, appName);
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
		
		return intent;
	}

    /**
     * Before the options menu exists there is no item to change, so the request is kept in
     * progressPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
	
		if (refreshItem != null) {
		    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		    progressPending = false;
		} else {
			progressPending = true;
		}
    }
    
    /**
     * Zeroes the seek bar and shows "0:00" as the current time.
     */
    void resetUI() {

      	if (seekBar == null) {
        	seekBar = (SeekBar) findViewById(R.id.seekbar);
        }        
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        
        setCurrentTimeText("0:00");
    }
    
    /**
     * Clears the pending flag too, so a menu created later does not show the spinner.
     */
    final void hideRefreshProgress() {
    	
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		progressPending = false;

    }
    
    /**
     * Looks up the seek bar on every call and enables it only while the service plays this
     * playlist. It sets maximum, position and both time labels from the service; -1 for position
     * or duration shows progress 0 and "0:00". While playing, progressUpdater is queued for one
     * second later after removing any queued copy, so only one update is pending.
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
    				
            		int offset = audioService.getCurrentPosition();
            		
            		if (offset != -1) {
            			seekBar.setProgress(offset);

            			setCurrentTimeText(TimeFormatter.format(offset));
    				} else {
    					seekBar.setProgress(0);

    					setCurrentTimeText("0:00");
    				}
            		
            		int dur = audioService.getDuration();
            		
            		if (dur != -1) {
						setTotalTimeText(TimeFormatter.format(dur));
					} else {
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.removeCallbacks(progressUpdater);
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
	        	
	    		// A new listener is attached on each call while the service plays this playlist.
	    		seekBar.setOnSeekBarChangeListener(new ProgressSeekListener9(this));
	    		
	    		updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
    	}
    }
    
    /**
     * Hands the current playlist to the manager through its static slot and asks it to save to
     * "Audio94055_playlist.json"; the result comes back as a PLAYLIST_SAVED or ERROR broadcast.
     */
    final void savePlaylist() {
    	
    	Intent intent = new Intent(
    			"com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.action.SAVE",
    			null,
    			this,
    			Audio94055_PlaylistManager.class);
    	
    	intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94055_playlist.json");
    	Audio94055_PlaylistManager.setCurrentPlaylist(playlist);
    	
    	startService(intent);
    }
    
    void startProgressTicker() {

    	if (progressTicker != null) {
    		progressTicker.start();
    	}
    }
    
    /**
     * Posted by updateSeekBar on the seek bar at one-second intervals while the service is
     * playing.
     */
    Runnable progressUpdater = new ProgressUpdater7(this);
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The tracker is told before super finishes the activity.
	 */
	@Override
	public void onBackPressed() {

		ActivityTracker.onActivityBackPressed(this);
		
		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons and the two indicator boxes by view id.
	 */
	@Override
	public void onClick(View v) {
	
		if (v != null) {
			int id = v.getId();
			Intent targetIntent;

			if (id == R.id.play) {
				if (audioService != null) {

			    	// The service is given this playlist and reset before play, so pressing play
			    	// switches it to this list.
			    	audioService.setPlaylist(playlist);
					audioService.reset();
					
					targetIntent =
							new Intent(
									audioService.getPlayAction(),
									null,
									this,
									audioService.getClass());
					
					// Starts from index 0 when there is no playlist, otherwise from the playlist's
					// current index.
					int trackIndex = 0;
					
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}

					targetIntent.putExtra(
							"com.CyleRia.OumKalthoum.extra.TRACK_INDEX",
							trackIndex);

					targetIntent.putExtra(
							"com.CyleRia.OumKalthoum.extra.PLAYER_TYPE",
							0);

					startService(targetIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					targetIntent =
							new Intent(
									audioService.getPauseAction(),
									null,
									this,
									audioService.getClass());

					startService(targetIntent);
				}
			} else if (id == R.id.stop) {

				if (audioService != null) {
					targetIntent =
							new Intent(
									audioService.getStopAction(),
									null,
									this,
                                    audioService.getClass());

					startService(targetIntent);
				}
				
			} else if (id == R.id.prev) {
				// When the service plays this playlist the step is sent to it; otherwise only the
				// local current index moves and the list is redrawn, without starting playback.
				if (isPlayingPlaylist()) {
					targetIntent =
							new Intent(
									audioService.getPreviousAction(),
									null,
									this,
									audioService.getClass());

					startService(targetIntent);

				} else if (playlist != null) {
					playlist.moveToPrevious();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
						this, 
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {

					targetIntent =
							new Intent(
									audioService.getNextAction(),
									null,
									this,
									audioService.getClass());

					startService(targetIntent);
					
				} else if (playlist != null) {
					playlist.advance(TrackChangeReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
						this, 
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
			
				PlayOrder playOrder = getPlaylistMode();			
				
				// Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
				if (playOrder == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
			
				RepeatMode repeatMode = getRepeatMode();
				
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
				// step.
				switch (repeatMode) {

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
				}
			}
		}
	}

	/**
	 * The menu item id holds the list position (onCreateContextMenu passes info.position as the
	 * id) and the group id picks the action. Handled groups return true even when their feature
	 * flag is off; other groups and an id of -1 go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean result;
		
		int menuItemIndex = item.getItemId();

		if (menuItemIndex != -1) {
			int position = menuItemIndex + listOffset;
			
			switch (item.getGroupId()) {
			case 1:
				// Set as ringtone
				if (ringtoneEnabled) {
					setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				// Set as notification sound
				if (notificationEnabled) {
					setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				// Set as alarm sound
				if (alarmEnabled) {
					setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
				
			case 4:
				// Share
				if (shareEnabled) {
					// Builds a plain-text share for the chosen item; an empty message falls back
					// to "listening to" with the app name.
					Intent intent = null;
						
					if (playlist != null) {
						AudioItem ai = playlist.getItem(position);

						if (ai != null) {
							String msg = buildNowPlayingText(ai);
							
							if (msg.length() == 0) {
								String appName = ActionBarHelper.themeNameFor(this, themeId);
								
								msg =
										getString(R.string.listening_to, appName);
							}
							
							intent = new Intent(Intent.ACTION_SEND);
							
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, msg);
						} else {
							Toast.makeText(
									this, 
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(
								this, 
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case 6:
				// Track info
				if (playlist != null) {
					AudioItem ai = playlist.getItem(position);

					if (ai != null) {
						ai.getSource().isLive();
						
						// Stored before showDialog(3) because onPrepareDialog for dialog 3 reads
						// it to start the fetch.
						pendingItem = ai;

						showDialog(3);
					}
				}
				break;

			case 11:
				// Download and play
				if (playlist != null) {
					AudioItem ai = playlist.getItem(position);

					// Only downloadable, non-live items are downloaded; group 11 asks for playback
					// after download and group 12 does not.
					if (ai != null && ai.isDownloadable() && ! ai.getSource().isLive()) {
				        if (cacheService != null) {
				            String location = ai.getUrl();
				       		
				       		cacheService.download(location, false, true);
				        } else {
							Intent downloadIntent =
									new Intent(
											"com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
							
							downloadIntent.putExtra(
									"com.CyleRia.OumKalthoum.extra.FROM_URI",
									ai.getUrl());

							downloadIntent.putExtra(
									"com.CyleRia.OumKalthoum.extra.AUTOPLAY",
									true);
							
							startService(downloadIntent);
				        }
					}
				}
				break;
				
			case 12:
				// Download without playing
				if (playlist != null) {
					AudioItem ai = playlist.getItem(position);

					if (ai != null && ai.isDownloadable() && ! ai.getSource().isLive()) {
						if (cacheService != null) {
							cacheService.download(
									ai.getUrl(), 
									false, 
									false);
						} else {
							Intent downloadIntent =
									new Intent(
										"com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);

							downloadIntent.putExtra(
									"com.CyleRia.OumKalthoum.extra.FROM_URI",
									ai.getUrl());
							
							downloadIntent.putExtra(
									"com.CyleRia.OumKalthoum.extra.AUTOPLAY",
									false);
							
							startService(downloadIntent);
						}
					}
				}
				break;

			case 13:
				// Cancelling needs a bound cache service; without one nothing is done.
				if (playlist != null && cacheService != null) {
					AudioItem ai = playlist.getItem(position);
		
					if (ai != null) {
			        	cacheService.cancelDownload(ai.getUrl());
					}
				}
				break;

			case 14:
				playTrackAt(position);
				break;

			case 15:
				playTrackAt(position);
				break;

			case 16:
				// Pause
				if (audioService != null && playlist != null) {
					
					// Acts only when the service is playing this playlist and the chosen row is
					// its current track; auto-play is turned off before the pause is sent.
					boolean isPlaylist =
							playlist.isSameAs(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position);
					
					if (isPlaylist) {  
						audioService.reset();
						audioService.setAutoPlay(false);
						
						Intent intent = 
							new Intent(
								audioService.getPauseAction(),
								null,
								this,
								audioService.getClass());

						startService(intent);
					}
				}
				break;

			case 17:
				// Stop
				if (audioService != null && playlist != null) {  
					
					// Same check as pause: only the current track of this playlist can be stopped
					// from here.
					boolean isPlaylist =
							playlist.isSameAs(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position);
					
					if (isPlaylist) {  
						audioService.reset();
						audioService.setAutoPlay(false);
						
						Intent intent = 
								new Intent(
									audioService.getStopAction(),
									null,
									this,
									audioService.getClass());

						startService(intent);						
					}
				}
				break;

			case 18:
				// Rewind to the start
				if (audioService != null && playlist != null) {
					boolean refreshAdapter;
					
					boolean isPlaylist =
							playlist.isSameAs(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position);
					
					// For the current track the service seeks to 0 and the cached position is
					// zeroed; for other tracks only the cached position is zeroed; with no cache
					// service and another track nothing changes and the list is not redrawn.
					if (isPlaylist) {  
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						
						if (cacheService != null) {
							cacheService.setPosition(playlist.getUrlAt(position), 0);
						}

						refreshAdapter = true;
					} else if (cacheService != null) {
						cacheService.setPosition(playlist.getUrlAt(position), 0);

						refreshAdapter = true;
					} else {
						refreshAdapter = false;
					}
				
					if (refreshAdapter) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
					
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				// Delete from cache
				if (playlist != null) {
					// Deletes through the bound cache service when available, otherwise through a
					// DELETE intent carrying the track URL.
					AudioItem track = playlist.getItem(position);
					
					if (track != null) {
						if (cacheService != null) {
							cacheService.deleteItem(track.getUrl());
						} else {
							Intent deleteCacheIntent =
									new Intent(
										"com.CyleRia.OumKalthoum.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class);
							
							deleteCacheIntent.putExtra(
									"com.CyleRia.OumKalthoum.extra.FROM_URI",
									track.getUrl());
		
							startService(deleteCacheIntent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}

			// Every handled group ends here and reports the selection as consumed.
			result = true;
	    } else {
			result = super.onContextItemSelected(item);    	
		}
		
		return result;
	}

	/**
	 * Inflates the controls, wires the click listeners, applies the theme, restores saved state,
	 * then picks the playlist source before finishing window setup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated controls keep their own id.
			controlsStub.setInflatedId(View.NO_ID);
			
			View controlsView = controlsStub.inflate();
			
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				
				TextView trackTitle =
						(TextView) controlsView.findViewById(R.id.track_title);
				
				if (trackTitle != null) {
					// parseColor throws IllegalArgumentException on a string it cannot parse; it
					// is caught so the title keeps its default colour.
					try {
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException ignored) {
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
		
		ImageButton ib = (ImageButton) findViewById(R.id.prev);
		
		if (ib != null) {
        	ib.setOnClickListener(this);
        }
    	
        ib = (ImageButton) findViewById(R.id.next);
        
        if (ib != null) {
        	ib.setOnClickListener(this);
        }
        
        View view = findViewById(R.id.indicator_shuffle_box);
        
        if (view != null) {
        	view.setOnClickListener(this);
        }

        view = findViewById(R.id.indicator_repeat_box);
        
        if (view != null) {
        	view.setOnClickListener(this);
        }

        // Resolved only when still -1.
        if (themeId == -1) {
			themeId = ActionBarHelper.themeIndexFor(this);
		}
		
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {			
			ActionBarHelper.configureActionBar(
        		actionBar,
				false,
				themeHelper.shouldUseHomeAsUp(this, "list"));
			
			ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
		}
				
        ListView listView = getListView();
		
		// Long-pressing a row then calls onCreateContextMenu.
		registerForContextMenu(listView);
		
    	backgroundImage = (ImageView) findViewById(R.id.background_image);
    	
    	if (backgroundImage != null) {
    		ImageLoader.loadImage(
    				backgroundImage,
    				getResources(),
    				R.drawable.audio94055_background_image);
    	}
		
    	boolean loadedFromBundle = false;
    	
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			lastHtml = savedInstanceState.getString("LastBad7Html");

			String msg = "got mLastBad7Html: " + lastHtml;
			
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			
			// True when a fetch was in progress or the dialog was open; onCreate then asks for the
			// saved playlist with maximum age 0.
			loadedFromBundle = pendingItem != null || showingTrackInfo;
			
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

		// A recreated activity never auto-starts playback again.
		initialLoad = (savedInstanceState == null);

		// Load the saved playlist when it can be expanded, otherwise build it
		// from the track resources
		
		if (! Audio94055_PlaylistManager.isLoadingOrExpanding(this)) {
			// Only reached when the manager is idle; an expandable playlist is requested from the
			// manager and arrives later by broadcast, while a fixed one is built now and shown at
			// once.
			playlistExpandable =
					Playlist.isExpandable(
							this,
							R.array.Audio94055_track_types,
							R.array.Audio94055_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				
				loadPlaylist((showingTrackInfo || loadedFromBundle) ? 0 : 86400000);
			} else {
				PlaylistExpander la = new PlaylistExpander(this);
				
				playlist = la.
						withKey("Audio94055/playlist_527128_499528_94055").
						fromResources(
								this, 
								R.array.Audio94055_track_files,
								R.array.Audio94055_track_titles,
								R.array.Audio94055_track_descriptions,
								R.array.Audio94055_track_types).
						withSource(PlaylistSource.AUTOMATIC).
						setPlayOrder(getPlaylistMode()).
						setRepeatMode(getRepeatMode()).
						withClassName(this.getClass().getName()).
						build();
				
				updateListAdapter(listView);
			}
		} else {
			// While the manager is busy no new request is made; on a fresh start the expandable
			// flag is recomputed, otherwise the restored value is kept.
			if (savedInstanceState == null) {
				playlistExpandable =
						Playlist.isExpandable(this, R.array.Audio94055_track_types, R.array.Audio94055_track_files);	
				needRefreshAction = playlistExpandable;
			}
			
			// An expansion still running shows the spinner again so the user sees it continue.
			if (Audio94055_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
	
    	// Volume keys then adjust the music stream.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	
		ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ThemeHelper.applyTheme(this);
        
		WindowManager windowManager = 
				(WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		
		Display display = windowManager.getDefaultDisplay();
		
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Adds entries only for a valid index in an existing playlist; each entry uses the list
	 * position as its item id and a group id that onContextItemSelected maps to an action.
	 */
	@Override
	public void onCreateContextMenu(
			ContextMenu menu,
			View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info =
        	(AdapterView.AdapterContextMenuInfo) menuInfo;

    	int trackIndex = info.position + listOffset;
		
		if (playlist != null) {
			if (playlist.isValidIndex(trackIndex)) {
				AudioItem ai = playlist.getItem(trackIndex);
				
				if (ai != null) {
					menu.setHeaderTitle(ai.getTitle());

					menu.add(
							6,
							info.position,
							Menu.NONE,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);				
				}
					
				// The ringtone entry also needs a phone radio, matching the check in
				// setTrackAsSound.
				if (ringtoneEnabled && hasTelephony()) {
					menu.add(
							1, 
							info.position, 
							Menu.NONE, 
							R.string.audio_context_menu_ringtone);
				}
				
				if (notificationEnabled) {
					menu.add(
							2, 
							info.position, 
							Menu.NONE, 
							R.string.audio_context_menu_notification_sound);
				}
				
				if (alarmEnabled) {
					menu.add(
							3, 
							info.position, 
							Menu.NONE, 
							R.string.audio_context_menu_alarm_sound);
				}
				
				if (shareEnabled) {
					menu.add(
							4, 
							info.position, 
							Menu.NONE,
							R.string.audio_context_menu_share);
				}
			}
		}
	}
	
	/**
	 * Dialogs created here are reused, and onPrepareDialog fills them before each showing.
	 */
	@Override
	protected Dialog onCreateDialog(int whichDialog) {

		Dialog result = null;
		AlertDialog.Builder builder;
		
		switch (whichDialog) {
		case 0:
			// About
			result = AboutDialogHelper.createAboutDialog(this);
			break;
			
		case 3:
			// Progress while track info is fetched
			ProgressDialog pd = new ProgressDialog(this);
			
  			pd.setMessage(getString(R.string.getting_track_info));
  			pd.setIndeterminate(true);
  			// Cancelling the progress dialog is handled by AltPlayerCancelListener.
  			pd.setOnCancelListener(new AltPlayerCancelListener(this));
  			
  			result = pd;
  			break;
			
		case 2:
			// Track info
			LayoutInflater factory = LayoutInflater.from(this);
			
			// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its
			// scroll offset.
			trackInfoView =
	            factory.inflate(R.layout.audio_track_info, null);

			builder = new AlertDialog.Builder(this);
			
			builder.setTitle(R.string.track_info_dialog_title).
			setView(trackInfoView).
			setPositiveButton(android.R.string.ok, new DialogClickListener5(this)).
			setOnCancelListener(new DialogDismissListener4(this));
			
			result = builder.create();
			break;
			
		default:
			result = super.onCreateDialog(whichDialog);
		}
		
	    return result;
	}

	/**
	 * Inflates the list menu and then the default menu. The share provider gets an intent built
	 * now, so its text reflects the state when the menu was created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider aap =
						(ShareActionProvider) shareItem.getActionProvider();

				if (aap != null) {
					
					aap.setShareHistoryFileName("share_history.xml");
					
					aap.setShareIntent(buildShareIntent());
				
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists, and a spinner requested earlier
		// is shown now that the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showRefreshProgress();

			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the track info fetch, drops the service reference and releases the background
	 * image's drawables.
	 */
	@Override
	protected void onDestroy() {

        ActivityTracker.onActivityDestroyed(this);
      
		super.onDestroy();
        
        AudioService bas = audioService;
        
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
    	pendingItem = null;
        audioService = null;
        
        if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative indexes are ignored; the row click plays the track and still reaches super.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		int trackIndex = position + listOffset;

		if (trackIndex >= 0) {
			playTrackAt(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items not marked handled here fall to ActionBarHelper and then super; the shuffle cases
	 * leave result false, so those items are passed on as well.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent targetIntent =
						new Intent(
								audioService.getStopAction(),
								null,
								this,
								audioService.getClass());

				startService(targetIntent);
			}

			result = true;		
			break;

		case R.id.refresh:
			// The scroll position is saved before the refresh so updateListAdapter can restore it
			// once the expanded playlist arrives.
			saveListPosition();
			expandPlaylist();

			result = true;
			break;

		case R.id.share:

			startActivity(buildShareIntent());

			result = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;

		// The repeat choices apply only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {				
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {				
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService ps = audioService;
			}

			Toast.makeText(
					this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();

			result = true;
			break;
		}

		if (! result) {
			if (! ActionBarHelper.handleOptionsItem(this, item)) {
				result = super.onOptionsItemSelected(item);
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Saves the scroll position on every pause so it can be restored later.
	 */
	@Override
	protected void onPause() {

		ActivityTracker.onActivityPaused(this);
		
		super.onPause();
		
		saveListPosition();

		configChanging = false;
	}

	/**
	 * Dialog 2 is filled from the trackInfo fields; dialog 3 starts the fetch for pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int whichDialog, Dialog dialog) {

		super.onPrepareDialog(whichDialog, dialog);
		
		if (whichDialog == 2) {
			// Filled only while showingTrackInfo is true and the view has been inflated.
			if (showingTrackInfo && trackInfoView != null) {
				
				TextView tv;

				tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				
				if (tv != null) {
					// An empty or null title shows the "no title" string instead of hiding the
					// section.
					if (trackInfoTitle != null &&
							trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View divider = trackInfoView.findViewById(R.id.artist_heading);
				View divider2 = trackInfoView.findViewById(R.id.artist_line);
				
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				
				// Artist, album, year, shoutcast and description each show their heading, divider
				// and text only when the text is non-empty, and hide all three otherwise.
				if (trackInfoArtist != null &&
						trackInfoArtist.length() > 0) {
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					
					if (divider2 != null) {
						divider2.setVisibility(View.VISIBLE);
					}
					
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					
					if (divider2 != null) {
						divider2.setVisibility(View.GONE);
					}
					
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				divider = trackInfoView.findViewById(R.id.album_heading);
				divider2 = trackInfoView.findViewById(R.id.album_line);
				
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null &&
						trackInfoAlbum.length() > 0) {
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					
					if (divider2 != null) {
						divider2.setVisibility(View.VISIBLE);
					}
					
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					
					if (divider2 != null) {
						divider2.setVisibility(View.GONE);
					}
					
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				divider = trackInfoView.findViewById(R.id.year_heading);
				divider2 = trackInfoView.findViewById(R.id.year_line);
				
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear != null &&
						trackInfoYear.length() > 0) {
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}	

					if (divider2 != null) {
						divider2.setVisibility(View.VISIBLE);
					}					
					
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}	

					if (divider2 != null) {
						divider2.setVisibility(View.GONE);
					}					
					
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				divider = trackInfoView.findViewById(R.id.shoutcast_heading);
				divider2 = trackInfoView.findViewById(R.id.shoutcast_line);
				
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null &&
						trackInfoShoutcast.length() > 0) {
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					
					if (divider2 != null) {
						divider2.setVisibility(View.VISIBLE);
					}
					
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					
					if (divider2 != null) {
						divider2.setVisibility(View.GONE);
					}
					
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				divider = trackInfoView.findViewById(R.id.description_heading);
				divider2 = trackInfoView.findViewById(R.id.description_line);
				
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				
				if (trackInfoDescription != null &&
						trackInfoDescription.length() > 0) {
					if (divider != null) {
						
						divider.setVisibility(View.VISIBLE);
					}
					
					if (divider2 != null) {
						divider2.setVisibility(View.VISIBLE);
					}
					
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						
						final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						
						if (sv != null) {
							// Posted so AltScrollRunnable runs after the scroll view's pending
							// layout.
							sv.post(new AltScrollRunnable(this, sv));
						}
					}
				} else {
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					
					if (divider2 != null) {
						divider2.setVisibility(View.GONE);
					}
					
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (whichDialog == 3) {
			// The local copy still holds the item when the field is cleared below.
			AudioItem pendingItem = this.pendingItem;

			if (pendingItem != null) {
				
				if (pendingItem.getSource().isLive()) {
					// A stream URL equal to lastHtml is not fetched again.
					if (isNewHtml(pendingItem.getUrl())) {
						this.pendingItem = pendingItem;
						
						TrackLoadCallback callback = new TrackLoadCallback(this, pendingItem);
						MetadataFetchTask task = new MetadataFetchTask(callback);
				    	infoTask = task;
						task.execute(pendingItem.getUrl());
					} else {
						// Same stream as the last fetch: show it without metadata
						
						publishTrackInfo(pendingItem, StreamMetadata.empty());
					}
				} else {
					this.pendingItem = pendingItem;
					
					TrackInfoCallback6 callback = new TrackInfoCallback6(this, pendingItem);
					
    	    		// Asset items are read through an asset file descriptor; other items are
    	    		// fetched by URL with StreamInfoTask.
    	    		if (pendingItem.isAsset()) {
    	    			AssetInfoTask task = new AssetInfoTask(callback);
						infoTask = task;

						try {
    	    				String location = pendingItem.getUrl();
    	        			String pn = playlist != null ? playlist.getFolder() : null;
    	        			
    	        			// Example: folder "music" and URL "a.mp3" give "music/a.mp3"; a null
    	        			// or empty folder leaves the URL unchanged.
    	        			if (pn != null && ! "".equals(pn)) {
    	        				location = pn + "/" + location;
    	        			}
    	        			
							task.execute(getAssets().openFd(location));
						} catch (IOException dnf) {
							dnf.printStackTrace();
							
    	    				// On an IOException the fetch state is cleared and the item is still
    	    				// shown through ShowTrackRunnable4.
    	    				infoTask = null;
    	    				this.pendingItem = null;
    	    				
    	    				if (handler != null) {
		    	    			handler.post(new ShowTrackRunnable4(this, pendingItem));
    	    				}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(callback);
		    			infoTask = task;
						task.execute(pendingItem.getUrl());
					}
    	    	}
			} else {
				// With no pending item only ToastRunnable is posted.
				if (handler != null) {
					handler.post(new ToastRunnable(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat values each time the
	 * menu is about to show.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem menuItem;
		SubMenu subMenu;
		
		menuItem = menu.findItem(R.id.shuffle_mode);
		
		if (menuItem != null) {
			subMenu = menuItem.getSubMenu();

			if (subMenu != null) {			
				menuItem = subMenu.findItem(
						getPlaylistMode() == PlayOrder.SEQUENTIAL ?
								R.id.shuffle_mode_off :
									R.id.shuffle_mode_on);
				
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		menuItem = menu.findItem(R.id.repeat_mode);
		
		if (menuItem != null) {
			subMenu = menuItem.getSubMenu();

			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				
				switch (repeatMode) {

				case OFF:
					menuItem = subMenu.findItem(R.id.repeat_mode_off); 
					break;

				case ONE_TRACK:
					menuItem = subMenu.findItem(R.id.repeat_mode_single); 
					break;
					
				case ALL_TRACKS:
					menuItem = subMenu.findItem(R.id.repeat_mode_all); 
					break;
					
				default:
					menuItem = subMenu.findItem(R.id.repeat_mode_off);					
				}
				
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For expandable playlists, picks up the manager's last result: EXPANDED expands again, SAVED
	 * reloads with a one-day maximum age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
	
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();

			PlaylistStatus status = Audio94055_PlaylistManager.getStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);				
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {

		super.onRestoreInstanceState(state);
		
		// Kept until onResume, which applies it to the list view once.
		listState = state.getParcelable("listState");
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

	/**
	 * Marks a configuration change; onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {

		configChanging = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate reads back; "GettingTrackInfo" is written only while a fetch
	 * is pending, and the dialog scroll offset only while the dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		
		outState.putParcelable("listState", listState);
		
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);			
		} 
		
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);			
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the service once, registers the three receivers if not registered, and refreshes the
	 * seek bar.
	 */
	@Override
	protected void onStart() {

		super.onStart();

		ActivityTracker.onActivityStarted(this);

		ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getPlayerType(this);

		// bindRequested stops a second bind when playTrackAt has already issued one.
		if (! serviceBound && ! bindRequested) {
			bindRequested = true;
		    
			Intent intent = 
				new Intent(
					"com.CyleRia.OumKalthoum.audio.action.START", 
					null, 
		            this, 
		        	AudioService.class);
			
			// Uses the same player type extra, 0, as the play button.
			intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);

			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {			
			IntentFilter intentFilter = 
				new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
			
			intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
				
			audioReceiver = new Audio94055$AudioServiceReceiver(this);
			
			if (audioReceiver != null) {
				this.registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			
			IntentFilter intentFilter = 	new IntentFilter(
				"com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
	
			intentFilter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
				
			ringtoneReceiver = new Audio94055$SetRingtoneReceiver(this);
			
			if (ringtoneReceiver != null) {
				this.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			
			IntentFilter intentFilter = 	new IntentFilter(
					"com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.broadcast.PLAYLIST_LOADED");
	
			intentFilter.addAction(
					"com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(
					"com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction(
					"com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction(
					"com.CyleRia.OumKalthoum.Audio94055.PlaylistManager.broadcast.ERROR");
			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
				
			playlistReceiver = new Audio94055$PlaylistManagerReceiver(this);
			
			if (playlistReceiver != null) {
				this.registerReceiver(playlistReceiver, intentFilter);
			}
		}
		
		// Brings the seek bar up to date with whatever the service is doing now.
		updateSeekBar();
	}

	/**
	 * Undoes onStart: saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache pass, unbinds, unregisters the receivers and drops cached
	 * views.
	 */
	@Override
	protected void onStop() {

		super.onStop();
		
		if (playlistExpandable) {
			if (! Audio94055_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
				
		if (playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}
		
		if (serviceBound) {
			unbindService(serviceConnection);
			
			serviceBound = false;
			// Both flags are reset so the next onStart binds again.
			bindRequested = false;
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

		trackTitleView = null;
	 	// Forces fresh lookups after a restart, since updateSeekBar and setTrackTitle look these
	 	// views up when null.
	 	seekBar = null;

		hideRefreshProgress();
		
		ActivityTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {

		@SuppressWarnings("unused")
		AudioService bas = audioService;
	}
	
  	/**
  	 * Started and stopped through startProgressTicker and stopProgressTicker.
  	 */
  	ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkRunnable15(this));

  	/**
  	 * Always returns the "listening to" string; a null item gives it an empty title. Example:
  	 * title "A", album "B" and no artist give "A (A, B)"; a subtitle adds the URL after a space;
  	 * an item with no title uses its URL.
  	 */
  	private String buildNowPlayingText(AudioItem item) {

		String title = "";
		String mainTitle;
		String location;
		
		if (item != null) {
			mainTitle = item.getTitle();
			
			if (mainTitle != null && mainTitle.length() > 0) {
				// Title followed by the non-empty track details in parentheses
				
				String itemTitle = item.getTitle();
				String itemAlbum = item.getAlbum();
				String itemArtist = item.getArtist();
				
				boolean hasTrackTitle =
						itemTitle != null && itemTitle.length() > 0;
				
				boolean hasAlbumName =
						itemAlbum != null && itemAlbum.length() > 0;
				
				boolean hasArtistName =
						itemArtist != null && itemArtist.length() > 0;
				
				if (hasTrackTitle || hasAlbumName || hasArtistName) {
					title = mainTitle + " ("; 
					
					if (hasTrackTitle) {
						title += itemTitle;
						
						if (hasAlbumName) {
							title += ", " + itemAlbum;
						}
						
						if (hasArtistName) {
							title += ", " + itemArtist;
						}
					} else {
						if (hasAlbumName) {
							title += itemAlbum;
							
							if (hasArtistName) {
								title += ", " + itemArtist;
							}
						} else if (hasArtistName) {
							title += itemArtist;
						}
					}
					
					title += ")";
				} else {
					title = mainTitle;
				}
				
				if (item.hasSubtitle()) {
					if (title.length() > 0) {
						title += " ";
					}

					title += item.getUrl();
				}
			} else {
				location = item.getUrl();
				
				if (location != null && location.length() > 0) {
					title = item.getUrl();
				}
			}
		}
		
		return getString(R.string.listening_to, title);
    }
}
