/*
 * Runs a list screen for one fixed playlist: it shows the tracks, sends play, pause, stop,
 * previous and next commands to AudioService as start-service intents, and keeps the on-screen
 * controls in step with that service. onCreate either builds the playlist straight from resource
 * arrays, or, when Playlist.isExpandable says so, asks Audio95475_PlaylistManager to load it. In
 * that case the result comes back through broadcasts that the receivers registered in onStart pick
 * up. onStart binds AudioService and registers three receivers, and onStop unbinds, unregisters
 * and saves an expandable playlist, so service state is only reachable between those two calls.
 * The shuffle and repeat modes are stored in a shared preferences file and mirrored into both the
 * local playlist and the service's playlist. A track-info dialog fetches metadata on background
 * tasks and hands the result back to the UI thread through the handler.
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

public class Audio95475 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The same file name goes into the load, expand and save intents, so all three
	 * playlist-manager actions work on one stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio95475_playlist.json";

	/**
	 * Key given to PlaylistExpander both in onCreate and in expandPlaylist, so a playlist built
	 * from resources and one built for expansion carry the same key.
	 */
	private static final String PLAYLIST_ID = "Audio95475/playlist_527128_499528_95475";

	private static boolean sCacheEnabled = true;

	int themeIndex = -1;

	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlayerType mPlayerType = PlayerType.STREAM;

	/**
	 * A single Toast is reused by showToast, so quick repeated mode changes replace the visible
	 * message instead of queueing one toast per tap.
	 */
	private Toast toast = null;

	/**
	 * Each receiver is created and registered in onStart only while its field is null, then
	 * unregistered and nulled in onStop, so at most one registration is live between start and
	 * stop.
	 */
	private Audio95475$SetRingtoneReceiver setRingtoneReceiver;

	private Audio95475$PlaylistManagerReceiver playlistManagerReceiver;

	private Audio95475$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Null until it is assigned outside the methods shown here, and set back to null in onDestroy.
	 * Methods here test it, directly or through isPlayingPlaylist, before calling it.
	 */
	AudioService audioService;

	/**
	 * When this is null, isCached answers false, and the download and delete menu actions fall
	 * back to starting AudioCacheService with an intent instead of calling it directly.
	 */
	AudioCacheService audioCacheService;

	private AsyncTask metadataTask;

	/**
	 * Inflated once in onCreateDialog for dialog 2, filled on each showing by onPrepareDialog, and
	 * read in onSaveInstanceState for its scroll offset.
	 */
	private View trackInfoView;

	/**
	 * Being volatile, any thread's write is seen by the next read. In onPrepareDialog a live item
	 * whose URL equals this value gets no new fetch and is shown with empty metadata. It is saved
	 * and restored under LastBad7Html.
	 */
	volatile String lastBad7Html;

	private boolean configChanging;

	/**
	 * When true, the playlist goes through the playlist manager service (load, expand, save on
	 * stop, reload on restart) instead of being built directly from resources. It is kept across
	 * recreation.
	 */
	private boolean playlistExpandable;

	/**
	 * onStop unbinds only when this is true, and onStart binds only when both this and
	 * serviceBinding are false.
	 */
	boolean serviceBound = false;

	boolean serviceRunning;

	/**
	 * True only when onCreate ran without saved state. restoreListState consumes it once to start
	 * the first track, and leaves it set if the service is not yet available.
	 */
	boolean needsInitialLoad;

	/**
	 * Set before each bindService call, so an onStart that runs while a bind is still pending does
	 * not bind a second time. onStop clears it together with serviceBound.
	 */
	private boolean serviceBinding = false;

	/**
	 * These menu switches start true and are never changed in this class. They gate the context
	 * menu entries in onCreateContextMenu and their handling in onContextItemSelected.
	 */
	private boolean ringtoneMenuEnabled = true;

	private boolean notificationMenuEnabled = true;

	private boolean alarmMenuEnabled = true;

	private boolean shareMenuEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a
	 * ShareActionProvider.
	 */
	private boolean shareActionEnabled = true;

	/**
	 * Holds a spinner request made while refreshMenuItem did not exist yet. onCreateOptionsMenu
	 * replays it, and it is saved under StartProgressWhenActionReady.
	 */
	private boolean refreshSpinning;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only when the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;

	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	/**
	 * Added to list positions to get playlist indices. It is private and never assigned, so it
	 * stays 0 and list positions equal playlist indices.
	 */
	private int listOffset;

	/**
	 * ListView state taken in onRestoreInstanceState, applied once in onResume and then cleared so
	 * a later resume does not jump back.
	 */
	private Parcelable listState;

	/**
	 * Assigned only in onCreateOptionsMenu, so showRefreshProgress falls back to refreshSpinning
	 * until the menu exists.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Created while the activity is constructed, so it posts to the main thread. The track-info
	 * callbacks use it to show dialogs from there.
	 */
	private final Handler handler = new Handler();

	private int displayRotation = -1;

	/**
	 * The same connection object is passed to bindService in onStart and playTrack and to
	 * unbindService in onStop, since Android unbinds by connection instance.
	 */
	private ServiceConnection audioServiceConnection = new Audio95475ServiceConnection(this);

	private ServiceConnection cacheServiceConnection = new Audio95475CacheServiceConnection(this);

	/**
	 * Last text passed to setTrackTitle. It is saved under StatusText and put back on the title
	 * view in onCreate.
	 */
	String statusText;

	Playlist playlist;

	AsyncTask playlistLoadTask;

	/**
	 * These track-info fields are filled by setTrackInfo, drawn by onPrepareDialog for dialog 2,
	 * and saved and restored one by one through the instance state bundle.
	 */
	String trackInfoArtist;

	String trackInfoAlbum;

	String trackInfoYear;

	String trackInfoTitle;

	String trackInfoShoutcast;

	String trackInfoDescription;

	boolean seekBarTouched = false;

	/**
	 * updateSeekBar looks this up again on every call, and onStop clears it so no stale view is
	 * kept.
	 */
	SeekBar seekBar;

	TextView timeCurrentView;

	private TextView timeTotalView;

	private TextView trackTitleView;

	private ImageView backgroundImage;

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Item whose info is being fetched. Context menu group 6 sets it before showDialog(3). It is
	 * saved as GettingTrackInfo so a recreated activity fetches again, and showTrackInfo, the
	 * asset error path and onDestroy clear it.
	 */
	AudioItem pendingItem;

	/**
	 * The running info fetch. onDestroy cancels it with interruption allowed.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Only when true does onPrepareDialog fill dialog 2's views. It is kept across recreation.
	 */
	boolean showingTrackInfo;

	int trackInfoScrollY;

	// blinks the elapsed time display
	ProgressTicker2 timeBlinker = new ProgressTicker2(new Audio95475TimeBlinkCallback(this));

	/**
	 * updateSeekBar reposts this every 1000 ms while the service is playing. Keeping one instance
	 * lets removeCallbacks drop a pending copy before the next post.
	 */
	Runnable seekUpdateRunnable = new Audio95475SeekUpdateRunnable(this);

	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	/**
	 * Builds the share and now-playing line for one item, then wraps it in the listening_to format
	 * string. A null item leaves the text empty, and an item without a title falls back to its
	 * URL.
	 */
	private String getNowPlayingText(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = false;
				boolean hasAlbum = false;
				boolean hasYear = false;
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				// Only the non-empty parts among artist, album and year go inside the parentheses,
				// in that order, joined by ", ". For example, title "T" with artist "A", no album
				// and year "Y" becomes "T (A, Y)", and a title with only an album "B" becomes "T
				// (B)".
				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasYear) {
						text += year;
					}
					text += ")";
				}
				// Items with a subtitle get their URL appended after a space.
				if (item.hasSubtitle()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += "" + item.getUrl();
				}
			} else {
				// An untitled item with no URL produces an empty string before wrapping.
				String uri = item.getUrl();
				if (uri != null && uri.length() > 0) {
					text = item.getUrl();
				} else {
					text = "";
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Checks, in this order: external storage mounted, a playlist present, a valid index, a
	 * non-live item, and a phone radio when a ringtone is asked for. The first check that fails
	 * shows a long toast. Only when all pass is the item, the playlist folder and the
	 * RingtoneManager type handed to SetRingtoneService; its RINGTONE_SET or ERROR broadcasts
	 * reach the receiver registered in onStart.
	 */
	private void setRingtone(int listIndex, int ringtoneType) {
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(listIndex)) {
					item = playlist.getItem(listIndex);
				}
				if (item != null) {
					if (item.getSource().isLive()) {
						// streaming audio cannot be set as ringtones
						String typeName = getRingtoneTypeName(ringtoneType);
						String text = getString(R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						String text = getString(R.string.unable_to_set_ringtone_on_wifi);
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					} else {
						Intent Audio95475Intent = new Intent(this, SetRingtoneService.class);
						Audio95475Intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						Audio95475Intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						Audio95475Intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(Audio95475Intent);
					}
				} else {
					String text = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				}
			} else {
				String text = getString(R.string.error_no_playlist);
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			}
		} else {
			String typeName = getRingtoneTypeName(ringtoneType);
			String text = getString(R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * maxAge is in milliseconds and is passed on to the playlist manager. onCreate sends 24 hours,
	 * or 0 when track-info state must be restored, and onRestart sends 24 hours.
	 */
	private void loadPlaylist(long maxAge) {
		Intent playlistIntent = new Intent("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.action.LOAD", null,
				this, Audio95475_PlaylistManager.class);
		playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(playlistIntent);
	}

	/**
	 * On the first call this creates the PlaylistAdapter; later calls only swap in the current
	 * playlist, so the adapter object stays the same. The scroll position comes back from the
	 * activity-private preferences that savePosition writes.
	 */
	void restoreListState(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95475));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				int index = state.getInt("listIndex", 0);
				int top = state.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Autoplay happens at most once per fresh creation: when the service is idle, or is
			// playing some other playlist. If audioService is still null the flag stays set, so a
			// later call can still start track 0.
			if (needsInitialLoad && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean isOurPlaylist = playlist.isSameAs(servicePlaylist);
				if (audioService.isIdle() || (audioService.isPlaying() && !isOurPlaylist)) {
					playTrack(0); // start playing the first track
				}
				needsInitialLoad = false;
			}
		}
	}

	/**
	 * Live metadata is used only when it is not null and not the very instance returned by
	 * StreamMetadata.empty(), since the test compares references. Artist, album and year are
	 * always cleared. The description always comes from the item.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// With a song title the dialog title has the item title, a blank line, then the song.
			// For example, "Radio" and "Song" give "Radio", empty line, "Song".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoArtist = "";
			trackInfoAlbum = "";
			trackInfoYear = "";
			int status = metadata.getStreamStatus();
			String statusText = getString(R.string.metadata_status_offline);
			// Any non-zero stream status counts as online. The status block then gets four more
			// lines, for current and unique listeners, peak, maximum and bitrate, joined by the
			// platform line separator.
			if (status != 0) {
				statusText = getString(R.string.metadata_status_online);
			}
			int listeners = metadata.getCurrentListeners();
			int uniqueListeners = metadata.getUniqueListeners();
			int peakListeners = metadata.getPeakListeners();
			int maxListeners = metadata.getMaxListeners();
			int bitrate = metadata.getBitrate();
			trackInfoShoutcast = statusText + newline
					+ getString(R.string.metadata_current_listeners, listeners, uniqueListeners) + newline
					+ getString(R.string.metadata_peak_listeners, peakListeners) + newline
					+ getString(R.string.metadata_max_listeners, maxListeners) + newline
					+ getString(R.string.metadata_bitrate, bitrate);
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoArtist = "";
			trackInfoAlbum = "";
			trackInfoYear = "";
			trackInfoShoutcast = "";
		}
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clearing the task and pending item first means instance state saved from now on no longer
	 * asks for a new fetch. The dialog work itself is posted to the main-thread handler, so
	 * callers on other threads can use this.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata metadata) {
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Audio95475ShowTrackInfoRunnable(this, item, metadata));
		}
	}

	/**
	 * Any mode other than SHUFFLE, including a future constant, shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView imageView = (ImageView) this.findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				// fall back to default
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist. For SHUFFLE the
	 * service list is reshuffled only when it is missing a local playlist or hasSameOrder says its
	 * order differs, so a list already matching the local order is not shuffled again. The mode is
	 * then stored under PLAYLIST_MODE, where getPlaylistMode reads it back.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String showToastMsg) {
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);

		// save this setting to a preference
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		// Menu callers pass null, so only the on-screen toggle buttons show a toast.
		if (showToastMsg != null && showToastMsg.length() > 0) {
			showToast(showToastMsg);
		}
	}

	/**
	 * Each RepeatMode maps to its own icon; an unknown value shows repeat-off.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView = (ImageView) this.findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (repeatMode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				// fall back to REPEAT_OFF
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Updates the service, the local playlist, the indicator and the REPEAT_MODE preference in
	 * that order. A null service or playlist is simply skipped, so the preference still records
	 * the choice.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String showToastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);

		// save this setting to a preference
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (showToastMsg != null && showToastMsg.length() > 0) {
			showToast(showToastMsg);
		}
	}

	/**
	 * Exactly one of play and pause ends up visible: pause when the argument is true, play
	 * otherwise. callers pass whether the service is playing. If the service is not on this
	 * playlist the argument is ignored and play is shown, so a service playing another list still
	 * offers play here.
	 */
	void updatePlayPauseButtons(boolean paused) {
		boolean setPaused = paused;
		if (!isPlayingPlaylist()) {
			setPaused = false;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (setPaused) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (setPaused) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is available, the URI is non-empty and the path it maps to
	 * exists on disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null URL is never new, and neither is a URL equal to lastBad7Html.
	 */
	private boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBad7Html);
	}

	/**
	 * Precondition: the list adapter must already be set, which restoreListState does, because the
	 * item is read from it. The whole playlist goes to the service with the index in TRACK_INDEX,
	 * and autoplay is turned off before the play intent is sent.
	 */
	void playTrack(final int listIndex) {
		// update the value of the current track in the playlist
		if (playlist != null) {
			playlist.setCurrentIndex(listIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(listIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoPlay(false); // reset stopped state
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", listIndex);
			startService(intent);
			// Nulling the title view makes the next updateSeekBar call setTrackTitle with the
			// service's new now-playing text.
			trackTitleView = null;
			// bind the service or update the seek bar
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// hands a new playlist to the service, keeping its current track where possible
	void updateServicePlaylist(Playlist newPlaylist) {
		// If the service's list is not equal to the local one and is not the same list as the new
		// one, nothing changes. Otherwise the current track is carried over: the service list's
		// index is kept while its item still matches the service's current item, else the new list
		// is searched by item and then by URL. For example, stale index 3 and current item found
		// at 5 gives 5. An index of -1 is not applied.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.getUrl());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service had a playlist, even if no index
				// had to be mapped. The service is then given the new list and reset.
				newPlaylist.setState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	/**
	 * Empty or null messages are ignored. Otherwise the shared toast's text is replaced and shown
	 * again.
	 */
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
	 * Only the three RingtoneManager types are accepted, and the callers here pass just those. Any
	 * other value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * The view is looked up lazily and cached. If the layout lacks it, the call does nothing.
	 */
	private void setTimeTotal(String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) Audio95475.this.findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	final void setTimeCurrent(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) Audio95475.this.findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Builds an empty expandable playlist carrying the saved play order and repeat mode, and
	 * places it in Audio95475_PlaylistManager before the intent is sent. The intent carries the
	 * resource array ids for files, titles, descriptions and types, plus a request to save after
	 * expanding. The local variable hides the field, so the field playlist is not changed here.
	 */
	final void expandPlaylist() {
		// create new intent
		Intent playlistIntent = new Intent("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio95475_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this).withKey(PLAYLIST_ID).withSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).withClassName(getClass().getName())
				.build();
		if (playlist != null) {
			// set playlist that should be expanded
			Audio95475_PlaylistManager.setPlaylist(playlist);
			// local resources
			playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio95475_track_files);
			playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio95475_track_titles);
			playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio95475_track_descriptions);
			playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio95475_track_types);
			playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			// save file after expanding playlist
			playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showRefreshProgress();
		} else {
			// If the build gives null, the list is redrawn from the playlist already held so the
			// screen stays usable.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	/**
	 * statusText is updated even when the view is missing, so a save and restore still brings the
	 * text back.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) Audio95475.this.findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Because the default passed to getString is OFF's name, mode is non-null whenever preferences
	 * exist. The playlist, service and OFF fallbacks run only if getSharedPreferences returns
	 * null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// As with repeat mode, a stored name that is not a PlayOrder constant makes valueOf
			// throw. The fallback runs only without preferences.
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
	 * Stores the first visible row and its top pixel offset. For example, row 2 scrolled 40 px
	 * under the top edge is saved as listIndex 2 and listTop -40. restoreListState reads these
	 * back through setSelectionFromTop. The playlist's state and current index are written to the
	 * same preferences.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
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
	 * True only when the service exists, a local playlist exists, and Playlist.isSameAs matches it
	 * to the service's list.
	 */
	final boolean isPlayingPlaylist() {
		boolean playingPlaylist = (audioService != null) && (playlist != null)
				&& playlist.isSameAs(audioService.getPlaylist());
		return playingPlaylist;
	}

	/**
	 * Turning visibility back on matters because stopping the blinker may leave the time hidden.
	 * Nothing happens while the time view has not been looked up yet.
	 */
	void stopTimeBlinking() {
		if (timeBlinker != null && timeCurrentView != null) {
			timeBlinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null TelephonyManager counts as having a phone, so the ringtone entry is hidden only on
	 * devices that report PHONE_TYPE_NONE.
	 */
	private boolean hasPhoneService() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * The text comes from the first source that gives one: the service's now-playing text, unless
	 * it equals the no_track placeholder; then the local playlist's current item; then the theme
	 * name. Subtitle items on the service path also get their URL appended.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";
		if (audioService != null && audioService.hasTrack()) {
			String shared = audioService.getNowPlayingText();
			if (shared != null && shared.length() > 0) {
				if (!shared.equals(getString(R.string.no_track))) {
					// not a placeholder name
					nowPlayingText = getString(R.string.listening_to, shared);
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.hasSubtitle()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += "" + item.getUrl();
				}
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				AudioItem item = playlist.getCurrentItem();
				nowPlayingText = getNowPlayingText(item);
			}
		}
		if (nowPlayingText.length() == 0) {
			String name = ActionBarHelper.themeNameFor(this, themeIndex);
			nowPlayingText = getString(R.string.listening_to, name);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return shareIntent;
	}

	/**
	 * Before the menu exists, only the request is recorded; onCreateOptionsMenu calls this again
	 * once refreshMenuItem is set.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}

	/**
	 * Sets the bar to 0 and the elapsed time to "0:00" without touching the total.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	/**
	 * Clearing refreshSpinning also drops any spinner request that has not been replayed yet.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshSpinning = false;
	}

	/**
	 * The bar is enabled only while the service plays this playlist, with max set to the track
	 * duration in the service's units. A position or duration of -1 shows "0:00". A fresh listener
	 * is attached on each call. During playback this re-arms itself every second through
	 * seekUpdateRunnable.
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
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						// refresh again in a second while playing
						seekBar.removeCallbacks(seekUpdateRunnable);
						seekBar.postDelayed(seekUpdateRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new Audio95475SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist is handed over through the manager's static setter before SAVE is sent, with
	 * the same file name as load and expand.
	 */
	final void savePlaylist() {
		Intent playlistIntent = new Intent("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.action.SAVE", null,
				this, Audio95475_PlaylistManager.class);
		playlistIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio95475_PlaylistManager.setPlaylist(playlist);
		startService(playlistIntent);
	}

	/**
	 * Has no effect if timeBlinker is null.
	 */
	void startTimeBlinking() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Reads the stored modes, so the icons match the preferences rather than the service.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The tracker is told before super, because super may finish the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The buttons act on the service through intents. Play re-sends the whole playlist with its
	 * current index, or 0 when there is no playlist. Previous and next go to the service only
	 * while it plays this playlist; otherwise they just move the local selection and redraw the
	 * list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int playlistIndex = 0;
					if (playlist != null) {
						playlistIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", playlistIndex);
					intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(TrackChangeReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					String text = getString(R.string.audio_shuffle_is_on);
					setPlaylistMode(PlayOrder.SHUFFLE, text);
				} else {
					String text = getString(R.string.audio_shuffle_is_off);
					setPlaylistMode(PlayOrder.SEQUENTIAL, text);
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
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
					break;
				}
			}
		}
	}

	/**
	 * onCreateContextMenu uses the row position as the item id and the action as the group id.
	 * Adding listOffset turns the id back into a playlist index. Groups not listed go straight to
	 * super, and an id of -1 also does.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int listIndex = item.getItemId();
		if (listIndex != -1) {
			listIndex += listOffset;
			switch (item.getGroupId()) {
			case 1: // ringtone
				if (ringtoneMenuEnabled) {
					setRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2: // notification
				if (notificationMenuEnabled) {
					setRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3: // alarm
				if (alarmMenuEnabled) {
					setRingtone(listIndex, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4: // share track
				if (shareMenuEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(listIndex);
						if (selectedItem != null) {
							String nowPlayingText = getNowPlayingText(selectedItem);
							if (nowPlayingText.length() == 0) {
								String name = ActionBarHelper.themeNameFor(this, themeIndex);
								nowPlayingText = getString(R.string.listening_to, name);
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			// Only records the item and opens progress dialog 3; onPrepareDialog starts the actual
			// fetch.
			case 6: // Fetch track info
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(listIndex);
					if (selectedItem != null) {
						selectedItem.getSource().isLive();
						pendingItem = selectedItem;
						showDialog(3);
					}
				}
				handled = true;
				break;
			// Groups 11 and 12 differ only in the autoplay flag. They act only on downloadable,
			// non-live items, calling the bound cache service directly or sending a DOWNLOAD
			// intent when it is not bound.
			case 11: // Download and autoplay
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(listIndex);
					if (selectedItem != null) {
						if (selectedItem.isDownloadable() && !selectedItem.getSource().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(selectedItem.getUrl(), false, true);
							} else {
								Intent cacheTrackIntent = new Intent(
										"com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								cacheTrackIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
										selectedItem.getUrl());
								cacheTrackIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
								startService(cacheTrackIntent);
							}
						}
					}
				}
				handled = true;
				break;
			case 12: // Download
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(listIndex);
					if (selectedItem != null) {
						if (selectedItem.isDownloadable() && !selectedItem.getSource().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(selectedItem.getUrl(), false, false);
							} else {
								Intent cacheTrackIntent = new Intent(
										"com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								cacheTrackIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
										selectedItem.getUrl());
								cacheTrackIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
								startService(cacheTrackIntent);
							}
						}
					}
				}
				handled = true;
				break;
			case 13:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem selectedItem = playlist.getItem(listIndex);
						if (selectedItem != null) {
							audioCacheService.cancelDownload(selectedItem.getUrl());
						}
					}
				}
				handled = true;
				break;
			case 14: // Play
				playTrack(listIndex);
				handled = true;
				break;
			case 15:
				playTrack(listIndex);
				handled = true;
				break;
			// Pause and stop act only when the chosen row is the current track of the playlist the
			// service is playing. Otherwise the item is still reported as handled.
			case 16: // Pause
				if (audioService != null && isPlayingPlaylist() && playlist.isCurrentIndex(listIndex)) {
					audioService.reset();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case 17: // Stop
				if (audioService != null && isPlayingPlaylist() && playlist.isCurrentIndex(listIndex)) {
					audioService.reset();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			// For the current playing track, this seeks to 0 and clears the cached position. For
			// any other track only the cached position is cleared, and only if the cache service
			// is bound. The list is redrawn only when something changed.
			case 18: // Start over
				if (audioService != null && playlist != null) {
					boolean tryAutoplay = false;
					if (isPlayingPlaylist() && playlist.isCurrentIndex(listIndex)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUrlAt(listIndex), 0);
						}
						tryAutoplay = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUrlAt(listIndex), 0);
						tryAutoplay = true;
					}
					if (tryAutoplay) {
						BaseAdapter listViewAdapter = (BaseAdapter) getListAdapter();
						if (listViewAdapter != null) {
							listViewAdapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			// Removes the cached file for the item, directly or through a DELETE intent to
			// AudioCacheService.
			case 19: // Delete
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(listIndex);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(selectedItem.getUrl());
						} else {
							Intent cacheTrackIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							cacheTrackIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
									selectedItem.getUrl());
							startService(cacheTrackIntent);
						}
					}
				}
				handled = true;
				break;
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Wires the controls, restores the track-info and menu state, then either starts a playlist
	 * load, builds the playlist directly, or waits for a load already running. It also routes the
	 * volume keys to the music stream.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView trackTitleText = (TextView) inflatedView.findViewById(R.id.track_title);
				if (trackTitleText != null) {
					// parseColor throws IllegalArgumentException on a malformed string. Catching
					// it leaves the title in its default color.
					try {
						trackTitleText.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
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
		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.themeIndexFor(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configureActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyActionBarTheme(this, actionBar, themeIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95475_background_image);
		}
		boolean needsMetadata = false;
		// An open info dialog or a pending fetch marks metadata as needed, which later forces
		// maxAge to 0 so the playlist is reloaded rather than taken from a recent copy.
		if (savedInstanceState != null) {
			needsMetadata = needsMetadata || savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String teh = "got mLastBad7Html: " + lastBad7Html;
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				needsMetadata = true;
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
			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a first launch, not a recreation, may autoplay in restoreListState.
		needsInitialLoad = (savedInstanceState == null);
		if (!Audio95475_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio95475_track_types,
					R.array.Audio95475_track_files);
			// For example, a playlist saved 10 hours ago is within the 24-hour maxAge and may be
			// reused, unless needsMetadata forced 0.
			if (playlistExpandable) {
				// show ActionBar refresh action
				needRefreshAction = true;
				// load playlist from local storage or create default playlist if none exists
				long maxAge = 86400000L; // 24 hours in milliseconds
				if (needsMetadata) {
					// disregard maxAge setting
					maxAge = 0L;
				}
				loadPlaylist(maxAge);
			} else {
				// When the list cannot expand, it is built straight from the four resource arrays
				// with the stored modes and shown at once.
				playlist = new PlaylistExpander(this).withKey(PLAYLIST_ID)
				// local resources
						.fromResources(this, R.array.Audio95475_track_files, R.array.Audio95475_track_titles,
								R.array.Audio95475_track_descriptions, R.array.Audio95475_track_types)
						.withSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).withClassName(getClass().getName()).build();
				restoreListState(listView);
			}
		} else {
			// While a load is already running, the flags are recomputed only on a fresh launch,
			// because a recreation got them back from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio95475_track_types,
						R.array.Audio95475_track_files);
				// show ActionBar refresh action
				needRefreshAction = playlistExpandable;
			}
			if (Audio95475_PlaylistManager.isLoading(this)) {
				// show progress if playlist is still loading in the background
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.applyTheme(this);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Group ids are set here and read back in onContextItemSelected: 6 is info, 1 ringtone, 2
	 * notification, 3 alarm, 4 share. The item id is the raw row position. Track info is offered
	 * only when the row has an item, and ringtone only on phones.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem selectedItem = playlist.getItem(index);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs: this runs once per id, and onPrepareDialog runs on every showing. Id 2
	 * keeps its inflated view in trackInfoView, and id 3 is an indeterminate progress dialog whose
	 * cancel listener is installed here.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater inflater = null;
		switch (id) {
		case 0:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case 2:
			inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Audio95475TrackInfoOkListener(this))
					.setOnCancelListener(new Audio95475TrackInfoCancelListener(this)).create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Audio95475TrackInfoProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Runs after onCreate, so refreshMenuItem becomes available here and a spinner request
	 * recorded earlier is replayed. The share provider keeps its history in its own file and gets
	 * an intent built from the current track.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any info fetch and drops references to the service and to the background drawables,
	 * so the destroyed activity no longer holds them.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A positive index always goes to playTrack; with listOffset at 0 the index equals the row
	 * position.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int listIndex = listOffset + position;
		if (listIndex >= 0) {
			playTrack(listIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh saves the scroll position before expanding, so restoreListState can return to it.
	 * The shuffle items and the repeat items without a playlist leave handled false, so
	 * ActionBarHelper and then super still see the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		case R.id.refresh:
			savePosition();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(createShareIntent());
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}
			String text = getString(R.string.no_current_track);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			break;
		default:
			handled = false;
			break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saving on each pause keeps the scroll position that restoreListState reads when the list is
	 * rebuilt.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		savePosition();
		configChanging = false;
	}

	/**
	 * For dialog 2 each section is shown with its heading and divider only when its text is
	 * non-empty, and hidden entirely otherwise. A missing title shows the track_has_no_title
	 * string. For dialog 3 the fetch for pendingItem starts here, so each showing fetches again.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				// Title.
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						String text = getString(R.string.track_has_no_title);
						titleView.setText(text);
					}
				}
				// Artist.
				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				// Album.
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				// Year.
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				// Shoutcast.
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				// Description.
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						// Posting the runnable makes it run after the dialog's layout pass.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Audio95475ScrollToBottomRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingItem;
			if (item != null) {
				// A live item with a new URL is fetched with MetadataFetchTask. A URL equal to
				// lastBad7Html skips the network and shows empty metadata right away.
				if (item.getSource().isLive()) {
					if (isNewHtml(item.getUrl())) {
						pendingItem = item;
						Audio95475MetadataCallback cb = new Audio95475MetadataCallback(this, item);
						MetadataFetchTask htmlTask = new MetadataFetchTask(cb);
						trackInfoTask = htmlTask;
						htmlTask.execute(item.getUrl());
					} else {
						showTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					pendingItem = item;
					Audio95475TrackInfoCallback cb = new Audio95475TrackInfoCallback(this, item);
					// Assets are opened by file descriptor, with the playlist folder as a prefix
					// when it is non-empty. For example, folder "a" and URL "b.mp3" open
					// "a/b.mp3". If opening fails, the task and item are cleared and an error
					// runnable is posted, so the progress dialog does not wait forever.
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(cb);
						trackInfoTask = assetTask;
						try {
							String fileName = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							assetTask.execute(getAssets().openFd(fileName));
						} catch (IOException e1) {
							e1.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Audio95475ShowErrorRunnable(this, item));
							}
						}
					} else {
						StreamInfoTask urlTask = new StreamInfoTask(cb);
						trackInfoTask = urlTask;
						urlTask.execute(item.getUrl());
					}
				}
			} else {
				// With no pending item, for example after recreation cleared it, a no-track
				// message is posted instead.
				if (handler != null) {
					handler.post(new Audio95475ShowNoTrackRunnable(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored modes. Every order other than SEQUENTIAL
	 * checks shuffle-on, and an unknown repeat mode checks repeat-off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu subMenu = shuffleMenuItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder playlistMode = getPlaylistMode();
				int itemId = R.id.shuffle_mode_on;
				if (playlistMode == PlayOrder.SEQUENTIAL) {
					itemId = R.id.shuffle_mode_off;
				}
				MenuItem subMenuItem = subMenu.findItem(itemId);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu subMenu = repeatMenuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int itemId = R.id.repeat_mode_off;
				switch (repeatMode) {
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
					// fall back to REPEAT_OFF
					itemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem subMenuItem = subMenu.findItem(itemId);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// an expandable playlist is loaded or expanded again whenever this activity becomes visible again
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			// EXPANDED status repeats the expansion. SAVED reloads only if the stored copy is
			// older than 24 hours. Any other status does nothing.
			PlaylistStatus status = Audio95475_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// refresh only if expired
				long maxAge = 86400000L; // 24 hours in milliseconds
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The state is only kept here, because the adapter may not be filled yet. onResume applies
		// it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and cleared, so later resumes keep the user's scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the coming stop is part of a configuration change. onPause clears the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here are the ones onCreate and onRestoreInstanceState read back. The info
	 * dialog's scroll offset is stored only while that dialog is showing and its view exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scroll = trackInfoView.findViewById(R.id.scrollview);
			if (scroll != null) {
				trackInfoScrollY = scroll.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds with a START action unless a bind is done or pending. It then registers the service,
	 * ringtone and playlist-manager receivers, each with the default category. The seek bar is
	 * refreshed last; it stays disabled until the service is available.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onActivityStarted(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.setActionBarTheme(actionBar, themeIndex);
		mPlayerType = PodcastPreferences.getPlayerType(this);
		// A bind made here is matched by the unbind in onStop through the serviceBound flag.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio95475$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio95475$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95475.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio95475$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateSeekBar();
	}

	/**
	 * An expandable playlist is saved on each stop unless a save is already running. Unbinding,
	 * unregistering and dropping the cached views mirror onStart, so the next onStart binds and
	 * registers again from scratch.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio95475_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
