/*
 * Runs a list screen for one playlist of audio tracks. It loads the playlist from a saved file or
 * builds it from resource arrays, shows it in a list, and sends play, pause, stop, skip, shuffle
 * and repeat requests to a bound AudioService, through direct calls and through action intents
 * started against that service. Loading, saving and expanding the playlist happen in
 * Audio95488_PlaylistManager: it is started with intents and replies with broadcasts, caught by
 * receivers that onStart registers and onStop unregisters, and onStart and onStop also bind and
 * unbind the audio service. Shuffle and repeat modes persist in a shared preferences file, and the
 * list scroll position in the activity's own preferences. The track info dialog's texts and its
 * pending item survive recreation through the saved instance state bundle.
 */
package com.CyleRia.OumKalthoum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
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
import java.util.concurrent.TimeUnit;

public class Audio95488 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog:
	 * ID_TRACK_INFO_RUNNING is the spinner shown while track details load, and ID_TRACK_INFO is
	 * the dialog that displays them.
	 */
	private static final int ID_ABOUT = 0;
	private static final int ID_TRACK_INFO = 2;
	private static final int ID_TRACK_INFO_RUNNING = 3;

	private static boolean initialized = true;

	// current theme index
	int themeId = -1;

	/**
	 * Static, so every instance of this activity shares one helper; onCreate asks it whether the
	 * action bar should use home-as-up styling for the "list" screen.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	// where all the audio's base data is stored
	Playlist playlist;

	// type of stream in use by helper service
	private PlayerType streamType = PlayerType.STREAM;

	// audio playback service
	AudioService audioService;

	boolean serviceRunning;

	/**
	 * One Toast instance reused by showToast: it is created on first use, and later messages
	 * replace its text.
	 */
	private Toast toast = null;
	/**
	 * Checked before binding in onStart and playTrack; onStop clears it after unbinding.
	 */
	boolean serviceBound = false;

	// true when initially trying to bind service but
	// not bound yet ... supposed to prevent two bindings
	private boolean serviceBinding = false;

	/**
	 * The ringtone, notification and alarm flags each gate both the context menu entry and the
	 * matching branch in onContextItemSelected.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;

	/**
	 * shareEnabled gates the per-row share context entry; shareMenuEnabled decides whether the
	 * options menu keeps its share action provider.
	 */
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	boolean busy = false;

	/**
	 * Created while the activity is constructed, on the main thread, so runnables posted from
	 * showTrackInfo and onPrepareDialog run on the UI thread.
	 */
	final private Handler handler = new Handler();

	/**
	 * Display rotation recorded at the end of onCreate; -1 until then.
	 */
	private int lastRotation = -1;

	// the receiver for SetRingtoneService messages
	private Audio95488$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * The same connection object must be passed to unbindService in onStop that bindService
	 * received in onStart or playTrack.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection(this);

	// widgets for track progress display
	TextView timeCurrentView;
	/**
	 * Looked up lazily by the helpers that use it and set to null in onStop, so it is found again
	 * after the activity restarts.
	 */
	SeekBar seekBar;
	/**
	 * These views are looked up on first use and cached; a null lookup leaves the field null and
	 * the update is skipped.
	 */
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImageView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Last text passed to setTrackTitle; it is saved under "StatusText" and put back on the title
	 * view in onCreate.
	 */
	String statusText;

	// for when saving and restoring activity state
	AudioItem pendingItem;
	/**
	 * The running track info task started in onPrepareDialog; onDestroy cancels it, and
	 * showTrackInfo and the asset failure path clear it.
	 */
	TrackInfoTask currentTask;
	/**
	 * Marked volatile so a value written on another thread is visible on the UI thread; when a
	 * live item's URL equals it, onPrepareDialog skips the metadata fetch.
	 */
	volatile String lastBadHtml;

	/**
	 * When true, onPrepareDialog fills the info dialog and onSaveInstanceState records its scroll
	 * offset; onCreate also loads the playlist with a maximum age of zero.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the info dialog's scroll view, saved with the instance state and
	 * reapplied through ScrollToPositionTask2 after the description text is set.
	 */
	int trackInfoScrollY;
	/**
	 * These texts feed onPrepareDialog, where a null or empty value hides that section's heading,
	 * line and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * List state saved in onSaveInstanceState, read back in onRestoreInstanceState, applied once
	 * in onResume and then cleared.
	 */
	private Parcelable listState;

	// where the playlist is in the list view
	private int listOffset;

	/**
	 * True when the track resource arrays mark the playlist as expandable; it chooses file loading
	 * over building from resources, adds the refresh action, and makes onStop save the playlist.
	 */
	private boolean playlistExpandable;

	/**
	 * True only for a fresh creation with no saved state; refreshListAdapter uses it to start
	 * playback once when both the playlist and the service are available.
	 */
	boolean initialLoad;

	/**
	 * Set when a configuration change retains an instance and cleared in onPause.
	 */
	private boolean configChanging;

	// following fields are for the busy spinner
	private MenuItem refreshMenuItem;
	/**
	 * Records a showRefreshProgress call made before the refresh menu item existed;
	 * onCreateOptionsMenu shows the spinner once the item is found.
	 */
	private boolean progressPending;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item or removes it.
	 */
	private boolean needRefreshAction;

	// following field is for the track info dialog
	private View trackInfoView;
	private ServiceConnection audioCacheConnection = new CacheServiceConnection7(this);
	
	// provides updates of playback progress to seekbar widget
	ProgressTicker2 progressTimer = new ProgressTicker2(new CursorBlinkTask(this));
	
	/**
	 * Cancelled and cleared in onStop.
	 */
	CacheRefreshTask3 metadataTask;
	/**
	 * When this is null, the cache actions fall back to starting AudioCacheService with an intent
	 * that carries the track URL.
	 */
	AudioCacheService audioCacheService;
	
	AsyncTask trackInfoTask;
	/**
	 * updateSeekBar posts this on the seek bar one second later while audio is playing.
	 */
	Runnable seekBarUpdater = new ProgressUpdateTask3(this);
	/**
	 * Each receiver is created and registered in onStart only when the field is null, then
	 * unregistered and nulled in onStop, so registrations stay paired.
	 */
	private Audio95488$PlaylistManagerReceiver playlistReceiver;
	private Audio95488$AudioServiceReceiver audioReceiver;

	/**
	 * Builds the "listening to" text for an item.
	 */
	private String describeItem(final AudioItem item) {
		// Builds "title (a, b, c)" from the parts that are present, then adds the URL when the
		// item has a subtitle. For example, title "Song", year "1960", empty album and artist "X"
		// give "Song (1960, X)". An item with no title falls back to its URL, or to an empty text,
		// and gets no brackets. A null item passes an empty text to the format string.
		String sRadioText = "";
		if (item != null) {
			sRadioText = item.getTitle();
			if (sRadioText == null || sRadioText.length() <= 0) {
				sRadioText = item.getUrl();
				if (sRadioText != null && sRadioText.length() > 0)
					sRadioText = item.getUrl();
				else
					sRadioText = "";
			} else {
				// The first bracketed field is the item's year value, followed by album and then
				// artist; empty or null parts are skipped along with their comma.
				final String sTrackTitle = item.getYear();
				final String sAlbumTitle = item.getAlbum();
				final String sArtistName = item.getArtist();
				final boolean bHaveTitle = (sTrackTitle != null && sTrackTitle
						.length() > 0);
				final boolean bHaveAlbumTitle = (sAlbumTitle != null && sAlbumTitle
						.length() > 0);
				final boolean bHaveArtistName = (sArtistName != null && sArtistName
						.length() > 0);
				if (bHaveTitle || bHaveAlbumTitle || bHaveArtistName) {
					sRadioText += " (";
					if (bHaveTitle) {
						sRadioText += sTrackTitle;
						if (bHaveAlbumTitle) {
							sRadioText += ", " + sAlbumTitle;
						}
						if (bHaveArtistName) {
							sRadioText += ", " + sArtistName;
						}
					} else if (bHaveAlbumTitle) {
						sRadioText += sAlbumTitle;
						if (bHaveArtistName) {
							sRadioText += ", " + sArtistName;
						}
					} else if (bHaveArtistName) {
						sRadioText += sArtistName;
					}
					sRadioText += ")";
				}
				// The URL is appended even after the title fallback has already produced text,
				// separated by one space.
				if (item.hasSubtitle()) {
					if (sRadioText.length() > 0)
						sRadioText += " ";
					sRadioText += item.getUrl();
				}
			}
		}
		// The listening_to format string wraps the built text even when that text is empty.
		sRadioText = this.getString(R.string.listening_to, sRadioText);
		return sRadioText;
	}

	/**
	 * Sets the item at a position as ringtone, notification sound or alarm sound
	 * 
	 * @param position index of item in playlist
	 * @param ringtoneType type of operation; 1 for ringtone, 2 for
	 *            notification sound or 4 for alarm sound
	 */
	private void startSetRingtone(final int position, final int ringtoneType) {
		// make sure SD card is mounted
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// The checks run in a fixed order: storage mounted, a playlist present, a valid index,
			// the item not live, then telephony for ringtones. Each failure shows a long toast and
			// stops there.
			String msg;
			if (this.playlist != null) {
				AudioItem item = null;
				if (this.playlist.isValidIndex(position))
					item = this.playlist.getItem(position);
				if (item != null) {
					// Live stream items are refused for every ringtone type before any telephony
					// check.
					if (item.getSource().isLive()) {
						msg = this.getString(
								R.string.unable_to_set_live_stream,
								ringtoneTypeLabel(ringtoneType));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else if (!this.isTelephonyAvailable()
							&& ringtoneType == 1) {
						msg = this
								.getString(R.string.unable_to_set_ringtone_on_wifi);
						// Only type 1 (ringtone) needs a phone radio; notification and alarm
						// sounds are still allowed on devices without one.
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else {
						// launch service to set ringtone
						final Intent intent = new Intent(this,
								SetRingtoneService.class);
						// These three extras are what SetRingtoneService reads; it reports back
						// with the RINGTONE_SET or ERROR broadcast that onStart registers
						// SetRingtoneReceiver for.
						intent.putExtra(
								"com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra(
								"com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", this.playlist
										.getFolder());
						intent.putExtra(
								"com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				} else {
					msg = this
							.getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			} else {
				msg = this.getString(R.string.error_no_playlist);
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
		} else {
			// ringtoneTypeLabel throws IllegalArgumentException for any type other than 1, 2 or 4,
			// so callers must pass one of those codes.
			final String msg = this.getString(
					R.string.unable_to_set_no_external_storage,
					ringtoneTypeLabel(ringtoneType));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts service to load the playlist data.
	 */
	private void loadPlaylist(final long staleness) {
		// The staleness value travels as MAX_AGE_MILLISECS: onCreate passes 0 to force a reload
		// and one day (86,400,000 ms) otherwise. The outcome arrives as a PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED broadcast.
		final Intent intent = new Intent(
				"com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.action.LOAD", null, this,
				Audio95488_PlaylistManager.class);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95488_playlist.json");
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
				staleness);
		startService(intent);
	}

	/**
	 * Refreshes list adapter based on current playlist.
	 * 
	 * @param lv list view (= getListView())
	 */
	void refreshListAdapter(final ListView lv) {
		// The first call creates the PlaylistAdapter and later calls hand the current playlist to
		// the existing adapter, so scroll listeners and registration survive refreshes.
		if (lv != null) {
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, this.playlist,
						R.layout.audio_list_row_audio95488));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) this
						.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(this.playlist);
			}

			// get saved list position
			final SharedPreferences savedPrefs = this.getPreferences(MODE_PRIVATE);
			// Restores the row index and pixel offset written by saveListPosition; with nothing
			// saved, both default to 0 and the list opens at the top.
			if (savedPrefs != null) {
				final int listIndex = savedPrefs.getInt("listIndex", 0);
				final int listTop = savedPrefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}

			// right about now might be a good time to start the service ...
			if (this.initialLoad && this.playlist != null
					&& this.audioService != null) {
				// With the first load and a connected service: an idle service starts track 0, and
				// a paused service starts track 0 only if it holds a different playlist. A playing
				// service is left alone. initialLoad is cleared only inside this branch, so if the
				// service connects later a subsequent refresh can still auto-start.
				final Playlist svcPlaylist = this.audioService.getPlaylist();
				final boolean bSamePlaylist = this.playlist.isSameAs(svcPlaylist);

				if (this.audioService.isIdle()) {
					this.playTrack(0);
				} else if (this.audioService.isPaused()) {
					// service ready, but not running this playlist
					if (!bSamePlaylist) // start this playlist
						this.playTrack(0);
				}

				// this prevents any subsequent refreshes from restarting the
				// service
				this.initialLoad = false;
			}
		}
	}

	/**
	 * Fills in the track info fields from an item and its stream metadata.
	 */
	void setTrackInfo(final AudioItem item, final StreamMetadata meta) {
		// An empty-metadata result is recognized by identity with StreamMetadata.empty(). With
		// real metadata, the title gets two line separators and the song title appended when that
		// song title is non-empty. The Shoutcast block becomes five lines: online or offline by a
		// non-zero status, current and unique listeners, peak, maximum, and bitrate.
		if (meta != null && meta != StreamMetadata.empty()) {
			final String newline = System.getProperty("line.separator");
			if (meta.getSongTitle().length() > 0)
				this.trackInfoTitle = item.getTitle() + newline + newline + meta.getSongTitle();
			else
				this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = new StringBuilder()
					.append(meta.getStreamStatus() != 0 ? this.getString(R.string.metadata_status_online)
							: this.getString(R.string.metadata_status_offline)).append(newline)
					.append(this.getString(R.string.metadata_current_listeners,
							meta.getCurrentListeners(), meta.getUniqueListeners())).append(newline)
					.append(this.getString(R.string.metadata_peak_listeners,
							meta.getPeakListeners())).append(newline)
					.append(this.getString(R.string.metadata_max_listeners,
							meta.getMaxListeners())).append(newline)
					.append(this.getString(R.string.metadata_bitrate,
							meta.getBitrate())).toString();
		} else {
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		// Artist, album and year are emptied here, so onPrepareDialog hides those three sections
		// for any item shown through this path.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	void showTrackInfo(AudioItem item, StreamMetadata meta) {
		// Clearing the pending item and task first means onSaveInstanceState no longer records a
		// lookup in progress and onDestroy has nothing to cancel.
		this.pendingItem = null;
		this.currentTask = null;
		if (this.handler != null)
			this.handler.post(new StartPlaybackRunnable(this, item, meta));
	}

	private void updateShuffleIcon(final PlayOrder order) {
		// Any order other than SHUFFLE shows the off icon; a missing indicator view skips the
		// update.
		ImageView iv = (ImageView) this.findViewById(R.id.indicator_shuffle);
		if (iv != null)
			switch (order) {
			case SEQUENTIAL:
				iv.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				iv.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				iv.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
	}

	private void setShuffleMode(final PlayOrder order, final String msg) {
		// The activity playlist and the service playlist are set separately, because the service
		// may hold a playlist of its own.
		if (this.playlist != null) {
			this.playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE)
				this.playlist.shuffle();
		}

		Playlist svcPlaylist = null;
		if (this.audioService != null)
			svcPlaylist = this.audioService.getPlaylist();
		// The service playlist is reshuffled only when hasSameOrder reports that it differs from
		// the activity playlist just shuffled, or when the activity has no playlist.
		if (svcPlaylist != null) {
			svcPlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE)
				if (this.playlist != null ? !svcPlaylist
						.hasSameOrder(this.playlist) : true)
					svcPlaylist.shuffle();
		}

		// update shuffle indicator line
		this.updateShuffleIcon(order);

		// Stored as the enum name under PLAYLIST_MODE in the shared "AudioActivity" preferences
		// file that getShuffleMode reads; commit writes synchronously.
		final SharedPreferences playPref = this.getSharedPreferences(
				"com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (playPref != null) {
			final SharedPreferences.Editor playPrefEdit = playPref.edit();
			if (playPrefEdit != null) {
				playPrefEdit.putString(
						"PLAYLIST_MODE",
						order.name());
				playPrefEdit.commit();
			}
		}

		// Options menu callers pass null, so only the indicator taps in onClick produce a toast.
		if (msg != null && msg.length() > 0)
			this.showToast(msg);
	}

	private void updateRepeatIcon(final RepeatMode mode) {
		// Unknown modes fall back to the repeat-off icon, matching the default in
		// onPrepareOptionsMenu.
		final ImageView iv = (ImageView) this.findViewById(R.id.indicator_repeat);
		if (iv != null)
			switch (mode) {
			case OFF:
				iv.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				iv.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				iv.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				iv.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
	}

	private void setRepeatMode(final RepeatMode mode, final String msg) {
		// The mode is pushed to the service and to the activity playlist independently; either one
		// may be null.
		if (this.audioService != null)
			this.audioService.setRepeatMode(mode);
		if (this.playlist != null)
			this.playlist.setRepeatMode(mode);

		// update repeat indicator line
		this.updateRepeatIcon(mode);

		// Stored as the enum name under REPEAT_MODE in the same preferences file that
		// getRepeatMode reads.
		final SharedPreferences playPref = this.getSharedPreferences(
				"com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (playPref != null) {
			final SharedPreferences.Editor playPrefEdit = playPref.edit();
			if (playPrefEdit != null) {
				playPrefEdit.putString(
						"REPEAT_MODE",
						mode.name());
				playPrefEdit.commit();
			}
		}

		if (msg != null && msg.length() > 0)
			this.showToast(msg);
	}

	void updatePlayPauseButtons(final boolean bPlaying) {
		// The pause button shows only when audio is playing and the service holds this activity's
		// playlist; in every other case the play button shows, so exactly one of the two found
		// buttons is visible.
		final boolean bShowPause = (bPlaying && this.isPlayingOurPlaylist());
		if (this.playButton == null)
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		if (this.playButton != null) {
			if (bShowPause)
				this.playButton.setVisibility(View.GONE);
			else
				this.playButton.setVisibility(View.VISIBLE);
		}
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		if (this.pauseButton != null) {
			if (bShowPause)
				this.pauseButton.setVisibility(View.VISIBLE);
			else
				this.pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks whether a cached copy of the given file exists.
	 */
	boolean isCached(final String uri) {
		// Returns false when the cache service is not connected or the URI is null or empty;
		// otherwise the cache service maps the URI to a path and the file's existence is tested.
		return this.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(this.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Determines whether some HTML string appears to be a new one.
	 * 
	 * @param html HTML to check
	 * @return true if HTML is not null and does not match lastBadHtml
	 */
	boolean differsFromLastHtml(String html) {
		// For example, with lastBadHtml "abc", "abc" gives false, "abd" gives true, and null gives
		// false.
		final boolean bIsNew = (html != null && !html
				.equals(this.lastBadHtml));
		return bIsNew;
	}

	/**
	 * Starts playback at specified index.
	 * 
	 * @param index
	 */
	void playTrack(final int index) {
		// make sure playlist knows what current track is
		if (this.playlist != null)
			this.playlist.setCurrentIndex(index);

		// The same index selects the playlist's current track and the adapter row; a null row item
		// stops the method before the service is touched.
		final AudioItem item = (AudioItem) this.getListAdapter()
				.getItem(index);
		if (item != null) {
			// The service gets this playlist, is reset and has autoplay cleared before the play
			// intent carrying TRACK_INDEX is started.
			if (this.audioService != null) {
				// pass current playlist to service
				this.audioService.setPlaylist(this.playlist);

				this.audioService.reset();

				this.audioService.setAutoPlay(false);

				final Intent intent = new Intent(this.audioService.getPlayAction(), null,
						this, this.audioService.getClass());
				intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
				this.startService(intent);
				// Dropping the cached title view makes the next updateSeekBar call set the title
				// again from the service's now-playing text.
				this.trackTitleView = null;

				// serviceBinding is set before bindService so onStart does not issue a second bind
				// while this one is pending; an already bound service just gets a seek bar
				// refresh.
				if (!this.serviceBound) {
					this.serviceBinding = true;
					this.bindService(intent, this.audioConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					this.updateSeekBar();
				}
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the
	 * service's current track where possible.
	 */
	void applyLoadedPlaylist(final Playlist loaded) {
		// When the service already holds a playlist that isEqualTo the activity's, the loaded
		// playlist is handed over without carrying an index. Otherwise the method returns unless
		// the loaded playlist isSameAs the service's. The service's current index is kept when it
		// still points at the service's current item; if not, the loaded list is searched by item
		// and then by URL. For example, an item that moved from index 3 to 5 makes index 5
		// current.
		if (this.audioService != null && loaded != null) {
			final Playlist svcPlaylist = this.audioService.getPlaylist();
			if (svcPlaylist != null) {
				if (!svcPlaylist.isEqualTo(this.playlist)) {
					if (!svcPlaylist.isSameAs(loaded))
						return;
					int index = svcPlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSameTrack(svcPlaylist.getItem(index), this.audioService.getCurrentItem())) {
						final AudioItem item = this.audioService.getCurrentItem();
						if (item != null) {
							index = loaded.indexOf(item);
							if (index == -1)
								index = loaded.indexOf(item.getUrl());
						} else
							index = -1;
					}
					if (loaded.isValidIndex(index))
						loaded.setCurrentIndex(index);
				}
				// The loaded playlist takes over the service's player state before the service
				// switches to it and resets.
				loaded.setState(this.audioService.getPlayerState());
			}
			this.audioService.setPlaylist(loaded);
			this.audioService.reset();
		}
	}

	/**
	 * Shows a notification toast.
	 * 
	 * @param msg message to show (ignored if null or empty)
	 */
	private void showToast(String msg) {
		// Null or empty messages are ignored, so callers can pass optional text directly.
		if (msg != null && msg.length() > 0) {
			if (this.toast == null)
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (this.toast != null) {
				this.toast.setText(msg);
				this.toast.show();
			}
		}
	}

	private String ringtoneTypeLabel(final int ringtoneType) {
		String type;
		// Codes 1, 2 and 4 match the ringtone types that onContextItemSelected passes to
		// startSetRingtone.
		switch (ringtoneType) {
		case 1:
			type = this.getString(R.string.ringtone);
			break;
		case 2:
			type = this.getString(R.string.notification_sound);
			break;
		case 4:
			type = this.getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return type;
	}

	/**
	 * Updates total time display.
	 * 
	 * @param time total time
	 */
	private void setTimeTotal(final String time) {
		// Looked up lazily and cached; callers pass preformatted text such as "0:00".
		if (this.timeTotalView == null)
			this.timeTotalView = (TextView) this.findViewById(R.id.time_total);
		if (this.timeTotalView != null)
			this.timeTotalView.setText(time);
	}

	/**
	 * Updates current time display.
	 * 
	 * @param time elapsed time
	 */
	final void setTimeCurrent(final String time) {
		if (this.timeCurrentView == null)
			this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
		if (this.timeCurrentView != null)
			this.timeCurrentView.setText(time);
	}

	/**
	 * Expands playlist.
	 */
	final void expandPlaylist() {
		// The application context keeps the service intent independent of this activity's
		// lifetime.
		final Intent intent = new Intent(
				"com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.action.EXPAND",
				null, this.getApplicationContext(), Audio95488_PlaylistManager.class);

		// The description built here carries no track data; the manager builds the tracks from the
		// resource array ids passed as extras below.
		final Playlist playlist = new PlaylistExpander(this)
													.withKey("Audio95488/playlist_527128_499528_95488")
													.withSource(PlaylistSource.AUTOMATIC)
													.setPlayOrder(this.getShuffleMode())
													.setRepeatMode(this.getRepeatMode())
													.withClassName(this.getClass().getName())
													.build();

		// service won't expand unless playlist is set
		if(playlist != null) {
			// The playlist is handed over through a static setter before startService, so the
			// manager can find it when it handles EXPAND.
			Audio95488_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95488_track_files);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95488_track_titles);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio95488_track_descriptions);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio95488_track_types);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95488_playlist.json");
			// Asks the manager to write the expanded playlist to the same JSON file that
			// loadPlaylist and savePlaylist use.
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner appears now, or on the next options menu creation if the refresh item
			// does not exist yet.
			this.showRefreshProgress();
		} else {
			// When build returns null, the user gets a toast and the list is redrawn from the
			// current playlist instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Updates track title display.
	 * 
	 * @param title track title
	 */
	final void setTrackTitle(final String title) {
		// Recorded before the view lookup, so the text is saved for restore even when the title
		// view is not found.
		this.statusText = title;
		if (this.trackTitleView == null)
			this.trackTitleView = (TextView) this
					.findViewById(R.id.track_title);
		if (this.trackTitleView != null)
			this.trackTitleView.setText(title);
	}

	/**
	 * Gets repeat mode from preferences, or choose one if not found.
	 * 
	 * @return repeat mode chosen
	 */
	final RepeatMode getRepeatMode() {
		// Enum.valueOf never returns null and throws IllegalArgumentException for a stored string
		// that is not a constant name, so the playlist and service fallbacks run only when
		// getSharedPreferences itself returns null. A missing key yields OFF.
		RepeatMode mode = null;

		final SharedPreferences playPref = this.getSharedPreferences(
				"com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (playPref != null)
			mode = RepeatMode.valueOf(playPref.getString(
					"REPEAT_MODE",
					RepeatMode.OFF.name()));
		if (mode == null) {
			if (this.playlist != null)
				mode = this.playlist.getRepeatMode();
			else if (this.audioService != null)
				mode = this.audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}

		return mode;
	}

	/**
	 * Gets shuffle mode from preferences, or create one if not found.
	 * 
	 * @return shuffle mode chosen
	 */
	final PlayOrder getShuffleMode() {
		// Same scheme as getRepeatMode: a missing PLAYLIST_MODE key yields SEQUENTIAL, and the
		// fallbacks run only without a preferences object.
		PlayOrder order = null;

		final SharedPreferences playPref = this.getSharedPreferences(
				"com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (playPref != null)
			order = PlayOrder.valueOf(playPref.getString(
					"PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		if (order == null) {
			if (this.playlist != null)
				order = this.playlist.getPlayOrder();
			else if (this.audioService != null)
				order = this.audioService.getPlayOrder();
			else
				order = PlayOrder.SEQUENTIAL;
		}

		return order;
	}

	/**
	 * Saves list position.
	 */
	private void saveListPosition() {
		// remember place in list
		final int listIndex = this.getListView().getFirstVisiblePosition();
		final View firstVis = this.getListView().getChildAt(0);
		int listTop = 0;
		if (firstVis != null)
			listTop = firstVis.getTop();
		final SharedPreferences savedPrefs = this.getPreferences(MODE_PRIVATE);
		if (savedPrefs != null) {
			SharedPreferences.Editor editor = savedPrefs.edit();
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
	 * Checks whether current audio service playlist is this activity's
	 * playlist.
	 * 
	 * @return true if they are the same playlist
	 */
	final boolean isPlayingOurPlaylist() {
		// False when no service is connected or no playlist is loaded.
		return (this.audioService != null && this.playlist != null && this.playlist
				.isSameAs(this.audioService.getPlaylist()));
	}

	/**
	 * Starts the progress timer.
	 */
	void startProgressTimer() {
		// Starts the blinking progress ticker; it is a no-op when the timer is null.
		if (this.progressTimer != null)
			this.progressTimer.start();
	}

	/**
	 * Checks whether the device has a phone radio.
	 * 
	 * @return true if there will be a cell network available for receiving call
	 *         notifications
	 */
	private boolean isTelephonyAvailable() {
		// Assumes a phone radio when no TelephonyManager is returned, and reports none only for
		// PHONE_TYPE_NONE.
		boolean is = true;
		final TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
				is = false;
		}
		return is;
	}

	/**
	 * Creates share intent based on current app status.
	 * @return intent for sharing app/station what's new
	 */
	private Intent createShareIntent() {
		// build sharing info
		String itemText = "";
		// The text comes from the first source that yields one: the service's now-playing text
		// (ignored when it equals the no_track string) plus the URL for subtitled items, or else
		// the current playlist item through describeItem.
		final AudioItem item;
		final String trackTitle;
		if (this.audioService != null && this.audioService.hasTrack()) {
			trackTitle = this.audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(this.getString(R.string.no_track)))
				itemText = this.getString(R.string.listening_to, trackTitle);
			item = this.audioService.getCurrentItem();
			if (item != null && item.hasSubtitle()) {
				if (itemText.length() > 0)
					itemText += " ";
				itemText += item.getUrl();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			final AudioItem anItem = this.playlist.getCurrentItem();
			itemText = this.describeItem(anItem);
		}
		// When neither source gives text, the current theme's station name fills the listening_to
		// format.
		if (itemText.length() == 0) {
			String sRadioStationName = ActionBarHelper.themeNameFor(this,
					this.themeId);
			itemText = this
							.getString(R.string.listening_to,
									sRadioStationName);
		}

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, itemText);

		return intent;
	}

	/**
	 * Shows infinite progress indicator in action bar.
	 */
	private void showRefreshProgress() {
		// Without a menu item yet, only the pending flag is set; onCreateOptionsMenu finishes the
		// job.
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		} else
			this.progressPending = true;
	}

	/**
	 * Resets seek bar and current time display to zero.
	 */
	void resetSeekBar() {
		// Also refreshes the elapsed-time label to "0:00" even when the seek bar is not found.
		if (this.seekBar == null)
			this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (this.seekBar != null)
			this.seekBar.setProgress(0);
		this.setTimeCurrent("0:00");
	}

	/**
	 * Hides infinite progress indicator in action bar.
	 */
	final void hideRefreshProgress() {
		// Clears the pending flag too, so a later menu creation does not bring the spinner back.
		if (this.refreshMenuItem != null)
			this.refreshMenuItem.setActionView(null);
		this.progressPending = false;
	}

	/**
	 * Updates seek bar to reflect current service status.
	 */
	final void updateSeekBar() {
		// Delay in milliseconds between self-scheduled refreshes while playing.
		final int nClientTime = 1000;

		// initialize controls
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);

		if (this.seekBar != null) {

			// make sure things exist
			if (this.audioService == null || !this.isPlayingOurPlaylist()) {
				// not our playlist, so disable
				this.seekBar.setEnabled(false);
			} else {
				// always enable if we got this far
				this.seekBar.setEnabled(true);

				// do a complete update of seekbar

				// set range from zero to length of track
				if (this.audioService.hasTrack()) {
					// The seek bar range and progress are both in milliseconds of the current
					// track.
					this.seekBar.setMax(this.audioService.getDuration());

					if (this.trackTitleView == null)
						this.setTrackTitle(this.audioService.getNowPlayingText());

					// update seekbar readout
					final int msec = this.audioService.getCurrentPosition();
					// A position of -1 from the service is shown as 0 and "0:00"; a duration of -1
					// shows a total of "0:00".
					if (msec != -1) {
						this.seekBar.setProgress(msec);
						// also update current-position time readout
						this.setTimeCurrent(TimeFormatter.format(msec));
					} else {
						this.seekBar.setProgress(0);
						this.setTimeCurrent("0:00");
					}

					// update total duration readout
					final int duration = this.audioService.getDuration();
					if (duration != -1)
						this.setTimeTotal(TimeFormatter.format(duration));
					else
						this.setTimeTotal("0:00");

					// Any pending updater is removed before reposting, so at most one refresh is
					// queued per second while audio is playing.
					if (this.audioService.isPlaying()) {
						// schedule the next seekbar update
						this.seekBar.removeCallbacks(this.seekBarUpdater);
						this.seekBar.postDelayed(this.seekBarUpdater, nClientTime);
					}
				} else
					this.seekBar.setProgress(0);

				// wire seekbar to change media player offset
				this.seekBar
						.setOnSeekBarChangeListener(new SeekBarProgressListener(
								this));

				// set play/pause buttons to reflect current state
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			}
		}
	}

	/**
	 * Saves playlist to file via an intent.
	 * 
	 */
	final void savePlaylist() {
		// save playlist back to file
		final Intent intent = new Intent(
				"com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.action.SAVE",
				null, this, Audio95488_PlaylistManager.class);
		// Saves to the same JSON file name that loadPlaylist reads.
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95488_playlist.json");

		// The playlist reaches the manager through the static setter, which must be set before the
		// SAVE intent is handled.
		Audio95488_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Stops the progress timer and shows the current time display.
	 */
	void stopProgressTimer() {
		// Does nothing until the current-time view has been found; afterwards it makes the time
		// readout visible again.
		if (this.progressTimer != null && this.timeCurrentView != null) {
			this.progressTimer.stop();
			this.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Updates shuffle and repeat indicators from the saved modes.
	 */
	void updateModeIcons() {
		// Both icons reflect the persisted preferences, not the service's own state.
		this.updateShuffleIcon(this.getShuffleMode());
		this.updateRepeatIcon(this.getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is notified before the default back handling finishes the activity.
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view) {
		// Views without a matching id are ignored, and a null view is skipped.
		if (view != null) {
			final int nClickedId = view.getId();
			if (nClickedId == R.id.play) {
				if (this.audioService != null) {
					// Play hands the activity playlist to the service and resets it, then starts
					// the play action at the playlist's current index with player type 0.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.reset();
					Intent intent = new Intent(this.audioService.getPlayAction(), null,
							this, this.audioService.getClass());
					// With no playlist, playback starts at index 0.
					int nTrackIndex = 0;
					if (playlist != null)
						nTrackIndex = playlist.getCurrentIndex();
					intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX",
							nTrackIndex);
					intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE",
							0); 
					this.startService(intent);
				}
			} else if (nClickedId == R.id.pause) {
				if (this.audioService != null) {
					// Pause and stop need only a connected service; they do not check whose
					// playlist is playing.
					Context contextThis = this;
					Class<? extends Service> cls = this.audioService.getClass();
					Intent intent = new Intent(this.audioService.getPauseAction(), null,
							contextThis, cls);
					this.startService(intent);
				}
			} else if (nClickedId == R.id.stop) {
				if (this.audioService != null) {
					Context contextThis = this;
					Class<? extends Service> cls = this.audioService.getClass();
					Intent intent = new Intent(this.audioService.getStopAction(), null,
							contextThis, cls);
					this.startService(intent);
				}
			} else if (nClickedId == R.id.prev) {
				// While the service plays another playlist, previous only moves this playlist's
				// cursor and redraws the rows without touching playback.
				if (this.isPlayingOurPlaylist()) {
					Context contextThis = this;
					Class<? extends Service> cls = this.audioService.getClass();
					Intent intent = new Intent(this.audioService.getPreviousAction(), null,
							contextThis, cls);
					this.startService(intent);
				} else if (this.playlist != null) {
					// not playing our playlist, so just shift playlist position
					this.playlist.moveToPrevious();
					
					// update list to reflect new position
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (nClickedId == R.id.next) {
				// Same rule as previous: without ownership of playback, next only advances the
				// local cursor, with MANUAL as the reason.
				if (this.isPlayingOurPlaylist()) {
					Context contextThis = this;
					Class<? extends Service> cls = this.audioService.getClass();
					Intent intent = new Intent(this.audioService.getNextAction(), null,
							contextThis, cls);
					this.startService(intent);
				} else if (this.playlist != null) {
					// not playing our playlist, so just shift playlist position
					this.playlist.advance(TrackChangeReason.MANUAL);
					
					// update list to reflect new position
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (nClickedId == R.id.indicator_shuffle_box) {
				// switch shuffle mode on or off
				if (this.getShuffleMode() == PlayOrder.SEQUENTIAL)
					this.setShuffleMode(PlayOrder.SHUFFLE,
							this.getString(R.string.audio_shuffle_is_on));
				else
					// assume it's SHUFFLE
					this.setShuffleMode(PlayOrder.SEQUENTIAL,
							this.getString(R.string.audio_shuffle_is_off));
			} else if (nClickedId == R.id.indicator_repeat_box) {
				// cycle through all repeat settings
				final RepeatMode mode = this.getRepeatMode();
				switch (mode) {
				case OFF:
					this.setRepeatMode(RepeatMode.ONE_TRACK,
							this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					this.setRepeatMode(RepeatMode.ALL_TRACKS,
							this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF,
							this.getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
		boolean selected = false;

		// onCreateContextMenu stores the visible row position as the item id and the action as the
		// group id.
		final int position = menuItem.getItemId();

		if (position != -1) {
			// Adding listOffset turns the visible row position back into a playlist index.
			final int realPosition = this.listOffset + position;
			switch (menuItem.getGroupId()) {
			// Group 1 maps to ringtone type 1, group 2 to type 2 and group 3 to type 4.
			case 1: // ringtone
				if (this.ringtoneEnabled)
					// set as ringtone
					this.startSetRingtone(realPosition,
							1);
				break;
			case 2: // notification sound
				if (this.notificationEnabled)
					// set as notification sound
					this.startSetRingtone(realPosition,
							2);
				break;
			case 3: // alarm
				if (this.alarmEnabled)
					// set as alarm sound
					this.startSetRingtone(realPosition,
							4);
				break;
			case 4: // share
				if (this.shareEnabled) {
					// display sharing app such as gmail
					Intent intent = null;
					if (this.playlist != null) {
						final AudioItem item = this.playlist
								.getItem(realPosition);
						if (item != null) {
							// build sharing info
							String sRadioText = this.describeItem(item);
							if (sRadioText.length() == 0) {
								sRadioText = this.getString(
										R.string.listening_to,
										ActionBarHelper.themeNameFor(
												Audio95488.this,
												this.themeId));
							}

							// start a sharing app
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, sRadioText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null)
						this.startActivity(intent);
				}
				break;
			case 6: // track details
				if (this.playlist != null) {
					AudioItem item = this.playlist.getItem(realPosition);
					if (item != null) {
						item.getSource().isLive();
						// The item is stored before showDialog so onPrepareDialog can pick it up
						// and start the lookup.
						this.pendingItem = item;
						this.showDialog(Audio95488.ID_TRACK_INFO_RUNNING);
					}
				}
				break;
			// Live and non-downloadable items are skipped. The third download argument and the
			// AUTOPLAY extra are true here and false for group 12.
			case 11: // download and play
				if (this.playlist != null) {
					AudioItem item = this.playlist.getItem(realPosition);
					if (item != null && item.isDownloadable()
							&& !item.getSource().isLive()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.download(item.getUrl(),
									false, true);
						} else {
							// if cache service not yet started, start it
							final Intent intent = new Intent(
									"com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
									this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.CyleRia.OumKalthoum.extra.FROM_URI",
									item.getUrl());
							intent.putExtra(
									"com.CyleRia.OumKalthoum.extra.AUTOPLAY",
									true);
							this.startService(intent);
						}
					}
				}
				break;
			case 12: // download only
				if (this.playlist != null) {
					AudioItem item = this.playlist.getItem(realPosition);
					if (item != null && item.isDownloadable()
							&& !item.getSource().isLive()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.download(item.getUrl(),
									false, false);
						} else {
							// if cache service not yet started, start it
							final Intent intent = new Intent(
									"com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
									this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.CyleRia.OumKalthoum.extra.FROM_URI",
									item.getUrl());
							intent.putExtra(
									"com.CyleRia.OumKalthoum.extra.AUTOPLAY",
									false);
							this.startService(intent);
						}
					}
				}
				break;
			// Cancelling needs a connected cache service; without one the selection is consumed
			// with no effect.
			case 13: // cancel download
				if (this.playlist != null
						&& this.audioCacheService != null) {
					AudioItem item = this.playlist.getItem(realPosition);
					if (item != null)
						this.audioCacheService.cancelDownload(item.getUrl());
				}
				break;
			// Groups 14 and 15 both play the selected row.
			case 14: // play index
				this.playTrack(realPosition);
				break;
			case 15:
				this.playTrack(realPosition);
				break;
			// Pause applies only when the service holds this playlist and the row is its current
			// track.
			case 16: // pause
				if (this.audioService != null && this.playlist != null) {
					final Playlist svcPlaylist = this.audioService
							.getPlaylist();
					final boolean bSamePlaylist = this.playlist
							.isSameAs(svcPlaylist);
					if (bSamePlaylist)
						if (this.playlist.isCurrentIndex(realPosition)) {
							this.audioService.reset();
							this.audioService.setAutoPlay(false);
							Context contextThis = this;
							Class<? extends Service> cls = this.audioService
									.getClass();
							Intent intent = new Intent(
									this.audioService.getPauseAction(), null,
									contextThis, cls);
							this.startService(intent);
						}
				}
				break;
			case 17: // stop
				if (this.audioService != null && this.playlist != null) {
					final Playlist svcPlaylist = this.audioService
							.getPlaylist();
					final boolean bSamePlaylist = this.playlist
							.isSameAs(svcPlaylist);
					if (bSamePlaylist)
						if (this.playlist.isCurrentIndex(realPosition)) {
							this.audioService.reset();
							this.audioService.setAutoPlay(false);
							Context contextThis = this;
							Class<? extends Service> cls = this.audioService
									.getClass();
							Intent intent = new Intent(
									this.audioService.getStopAction(), null,
									contextThis, cls);
							this.startService(intent);
						}
				}
				break;
			// For the current track of the service's playlist, the service seeks to 0 and the
			// cached position is set to 0. For any other row, only the cached position is reset,
			// and only when the cache service is connected. The list is redrawn when either update
			// happened.
			case 18: // reset
				if (this.audioService != null && this.playlist != null) {
					boolean bPlaylistUpdated = false;
					final Playlist svcPlaylist = this.audioService
							.getPlaylist();
					final boolean bSamePlaylist = this.playlist
							.isSameAs(svcPlaylist);
					if (bSamePlaylist)
						if (this.playlist.isCurrentIndex(realPosition)) {
							this.audioService.reset();
							this.audioService.setAutoPlay(false);
							this.audioService.seekTo(0);
							if (this.audioCacheService != null)
								this.audioCacheService.setPosition(
										this.playlist.getUrlAt(realPosition), 0);
							bPlaylistUpdated = true;
						}
					if (!bPlaylistUpdated) {
						// just update cache service
						if (this.audioCacheService != null) {
							this.audioCacheService.setPosition(
									this.playlist.getUrlAt(realPosition), 0);
							bPlaylistUpdated = true;
						}
					}
					if (bPlaylistUpdated) {
						final BaseAdapter adapter = (BaseAdapter) this
								.getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			// Without a connected cache service, the delete is sent as an intent that starts the
			// service.
			case 19: // delete cached file
				if (this.playlist != null) {
					AudioItem item = this.playlist.getItem(realPosition);
					if (item != null) {
						if (this.audioCacheService != null) {
							this.audioCacheService.deleteItem(item.getUrl());
						} else {
							// if cache service not yet started, start it
							final Intent intent = new Intent(
									"com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null,
									this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.CyleRia.OumKalthoum.extra.FROM_URI",
									item.getUrl());
							this.startService(intent);
						}
					}
				}
				break;
			// Unknown groups return the superclass result directly, skipping the selected flag.
			default:
				return super.onContextItemSelected(menuItem);
			}
			// Every handled group reports the selection as consumed, even when its guards skipped
			// the action.
			selected = true;
		} else
			selected = super.onContextItemSelected(menuItem);

		return selected;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stubbed controls must be inflated before the button lookups below, or those views
		// would not be found.
		setContentView(R.layout.audio_list);

		// get stubbed music controls
		final ViewStub vs = (ViewStub) this.findViewById(R.id.music_controls);
		// View.NO_ID as the inflated id keeps the id defined in the music_controls layout.
		if (vs != null) {
			vs.setLayoutResource(R.layout.music_controls);
			vs.setInflatedId(View.NO_ID);
			final View inflatedView = vs.inflate();
			if (inflatedView == null) {
				// jic the stub didn't inflate, get rid of it
				vs.setVisibility(View.GONE);
			} else {
				final TextView labelView = (TextView) inflatedView
						.findViewById(R.id.track_title);
				if (labelView != null)
					try {
						// parseColor throws IllegalArgumentException on bad input; it is caught so
						// a bad value leaves the default color.
						labelView.setTextColor(Color
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// ignore an unparsable color
					}
			}
		}

		// Buttons missing from the layout are skipped, so layouts without some controls still
		// work.
		if (this.playButton == null)
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		if (this.playButton != null)
			this.playButton.setOnClickListener(this);
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		if (this.pauseButton != null)
			this.pauseButton.setOnClickListener(this);
		final ImageButton prevButton = (ImageButton) this
				.findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		final ImageButton nextButton = (ImageButton) this
				.findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);

		final View shuffleBox = this
				.findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
			shuffleBox.setOnClickListener(this);
		final View repeatBox = this.findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
			repeatBox.setOnClickListener(this);

		// set color for action bar
		if (this.themeId == -1)
			this.themeId = ActionBarHelper.themeIndexFor(this);
		// The action bar is styled with the theme index computed above, which stays fixed once
		// set.
		ActionBar ab = this.getSupportActionBar();
		if (ab != null) {
			boolean style = themeHelper.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.configureActionBar(ab, false, style);
			ActionBarHelper.applyActionBarTheme(this, ab, this.themeId);
		}

		final ListView lv = this.getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		this.registerForContextMenu(lv);
		
		this.backgroundImageView = (ImageView) this.findViewById(R.id.background_image);
		// The background image is released in onDestroy.
		if (this.backgroundImageView != null)
			ImageLoader.loadImage(this.backgroundImageView, this.getResources(), 
					R.drawable.audio95488_background_image);

		boolean initializing = false;
		// Restores the track info texts, pending item, title and menu flags saved by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String log = "got mLastBad7Html: " + this.lastBadHtml;
			this.pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means a lookup was running, so the playlist is reloaded with a
			// maximum age of zero.
			if (this.pendingItem != null)
				initializing = true;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			this.statusText = savedInstanceState.getString("StatusText");
			if(this.statusText != null)
				this.setTrackTitle(this.statusText);

			this.progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		// Playback auto-start is allowed only on a fresh creation, not after recreation.
		this.initialLoad = (savedInstanceState == null);

		// A load already in progress is not restarted; its broadcast will deliver the playlist.
		if (!Audio95488_PlaylistManager.isLoading(this))
		{
			// check whether playlist is expandable
			this.playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio95488_track_types,
					R.array.Audio95488_track_files);
			
			// load playlist from file
			if(this.playlistExpandable) {
				this.needRefreshAction = true;
				// A reload is forced when track info is involved; otherwise a saved copy up to one
				// day (86,400,000 ms) old is accepted.
				this.loadPlaylist((this.showingTrackInfo || initializing) ? 0
						: TimeUnit.DAYS.toMillis(1)); // only reload every 24
														// hours max
			} else {
				// load playlist from resource arrays
				this.playlist = new PlaylistExpander(this).withKey(
						"Audio95488/playlist_527128_499528_95488").fromResources(this,
						R.array.Audio95488_track_files,
						R.array.Audio95488_track_titles,
						R.array.Audio95488_track_descriptions,
						R.array.Audio95488_track_types)
						.withSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(this.getShuffleMode())
						.setRepeatMode(this.getRepeatMode())
						.withClassName(this.getClass().getName())
						.build();
				this.refreshListAdapter(lv);
			}

		} else {
			// With a load in progress, the expandable flags are recomputed only on a fresh
			// creation; a recreated instance keeps the values from its bundle.
			if(savedInstanceState == null)
				// check whether playlist is expandable
				this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio95488_track_types,
						R.array.Audio95488_track_files);
			// Restores the spinner when an expansion is still running.
			if (Audio95488_PlaylistManager.isExpanding(this))
				this.showRefreshProgress();
		}

		// Volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.applyTheme(this);

		// Records the display rotation at creation.
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		Display dp = wm.getDefaultDisplay();
		if(dp != null)
			lastRotation = dp.getRotation();
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Entries use the visible row position as the item id; onContextItemSelected adds
		// listOffset back.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int pos = info.position + this.listOffset;
		// little paranoid safety check here
		if (this.playlist != null && playlist.isValidIndex(pos)) {
			final AudioItem item = this.playlist.getItem(pos);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The track info entry is added only for a non-null item.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			// The ringtone entry also needs a phone radio, matching the check in startSetRingtone.
			if (this.ringtoneEnabled && this.isTelephonyAvailable())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (this.notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (this.alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (this.shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		// Dialogs built here are reused by showDialog; per-show content is filled in
		// onPrepareDialog.
		case ID_ABOUT:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case ID_TRACK_INFO:
			// inflate the track info layout
			this.trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			// The OK and cancel handlers reset the dialog state held by this activity.
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(this.trackInfoView).setPositiveButton(
							android.R.string.ok, new DialogClickReset(this))
					.setOnCancelListener(
							new DialogCancelReset(this)).create();
			break;
		case ID_TRACK_INFO_RUNNING:
			// create a progress dialog and set static text
			final ProgressDialog progressDialog = new ProgressDialog(
					this);
			dialog = progressDialog;
			progressDialog.setMessage(this
					.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the spinner runs the cleanup listener for the pending lookup.
			progressDialog.setOnCancelListener(new DialogCancelCleanup(
					this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share intent is built once, when the menu is created, from the state at that moment.
		if (this.shareMenuEnabled) {
			MenuItem mi = menu.findItem(R.id.share);
			if(mi != null) {
				ShareActionProvider sap = (ShareActionProvider)mi.getActionProvider();
				if(sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					sap.setShareIntent(this.createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
				
		// The default menu is inflated second, after the share item has been handled.
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only when needed; a pending spinner request is shown now that
		// the item exists.
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			// if progress was pending, show it now that the menu item exists
			if (this.progressPending)
				this.showRefreshProgress();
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

		// Cancels a running track info task so it does not report to a destroyed activity.
		if (this.currentTask != null) {
			this.currentTask.cancel(true);
			this.currentTask = null;
		}
		this.pendingItem = null;
		this.audioService = null;

		if (this.backgroundImageView != null) {
			this.backgroundImageView.setImageDrawable(null);
			this.backgroundImageView.setBackgroundDrawable(null);
			this.backgroundImageView = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		// Negative positions are ignored; the superclass still receives the click.
		final int realPosition = this.listOffset + position;
		if (realPosition >= 0)
			this.playTrack(realPosition);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean okay = true;
		int itemId = item.getItemId();
		// Stop needs only a connected service.
		if (itemId == R.id.stop) {
			// if playing, stop the stream
			if (this.audioService != null) {
				Context contextThis = this;
				Class<? extends Service> cls = this.audioService.getClass();
				Intent intent = new Intent(this.audioService.getStopAction(),
						null, contextThis, cls);
				this.startService(intent);
			}
		} else if (itemId == R.id.refresh) {
			// rebuild and display playlist
			this.saveListPosition();
			this.expandPlaylist();
		} else if (itemId == R.id.share) {
			this.startActivity(this.createShareIntent());
		} else if (itemId == R.id.shuffle_mode_on) {
			this.setShuffleMode(PlayOrder.SHUFFLE,
					null);
			okay = false;
		} else if (itemId == R.id.shuffle_mode_off) {
			this.setShuffleMode(PlayOrder.SEQUENTIAL,
					null);
			okay = false;
		} else if (itemId == R.id.repeat_mode_off) {
			// Repeat choices apply only when a playlist exists; otherwise the item falls through.
			if (this.playlist != null)
				this.setRepeatMode(RepeatMode.OFF, null);
			else
				okay = false;
		} else if (itemId == R.id.repeat_mode_single) {
			if (this.playlist != null)
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
			else
				okay = false;
		} else if (itemId == R.id.repeat_mode_all) {
			if (this.playlist != null)
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
			else
				okay = false;
		} else if (itemId == R.id.goto_current_track) {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		} else
			okay = false;
		// A handled item short-circuits; otherwise ActionBarHelper and then the superclass get the
		// item.
		return okay || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		// The list position is saved on every pause so refreshListAdapter can restore it.
		this.saveListPosition();
		this.configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each optional section's heading, divider line and text are shown or hidden together,
		// depending on whether their text is non-empty.
		if (id == Audio95488.ID_TRACK_INFO) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				// set title text
				final TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						titleView.setText(this.trackInfoTitle);
					} else {
						titleView.setText(this.getString(R.string.track_has_no_title));
					}
				}
				// set optional artist text
				final View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
				final View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
				final TextView artistView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.VISIBLE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.VISIBLE);
					if (artistView != null) {
						artistView.setText(this.trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.GONE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.GONE);
					if (artistView != null)
						artistView.setVisibility(View.GONE);
				}
				// set optional album text
				final View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
				final View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
				final TextView albumView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null)
						albumHeadingView.setVisibility(View.VISIBLE);
					if (albumLineView != null)
						albumLineView.setVisibility(View.VISIBLE);
					if (albumView != null) {
						albumView.setText(this.trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null)
						albumHeadingView.setVisibility(View.GONE);
					if (albumLineView != null)
						albumLineView.setVisibility(View.GONE);
					if (albumView != null)
						albumView.setVisibility(View.GONE);
				}
				// set optional year text
				final View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
				final View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
				final TextView yearView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (yearHeadingView != null)
						yearHeadingView.setVisibility(View.VISIBLE);
					if (yearLineView != null)
						yearLineView.setVisibility(View.VISIBLE);
					if (yearView != null) {
						yearView.setText(this.trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null)
						yearHeadingView.setVisibility(View.GONE);
					if (yearLineView != null)
						yearLineView.setVisibility(View.GONE);
					if (yearView != null)
						yearView.setVisibility(View.GONE);
				}
				// set optional Shoutcast text
				final View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null)
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					if (shoutcastLineView != null)
						shoutcastLineView.setVisibility(View.VISIBLE);
					if (shoutcastView != null) {
						shoutcastView.setText(this.trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null)
						shoutcastHeadingView.setVisibility(View.GONE);
					if (shoutcastLineView != null)
						shoutcastLineView.setVisibility(View.GONE);
					if (shoutcastView != null)
						shoutcastView.setVisibility(View.GONE);
				}
				// set optional description text
				final View descriptionHeadingView = this.trackInfoView
						.findViewById(R.id.description_heading);
				final View descriptionLineView = this.trackInfoView
						.findViewById(R.id.description_line);
				final TextView descriptionView = (TextView) this.trackInfoView
						.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null)
						descriptionHeadingView.setVisibility(View.VISIBLE);
					if (descriptionLineView != null)
						descriptionLineView.setVisibility(View.VISIBLE);
					if (descriptionView != null) {
						descriptionView.setText(this.trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						// also scroll to saved position here,
						// after we've got text set)
						final ScrollView infoSV = (ScrollView) this.trackInfoView
								.findViewById(R.id.scrollview);
						// The scroll is posted after the text is set, so the restored offset
						// applies to laid-out content.
						if (infoSV != null)
							infoSV.post(new ScrollToPositionTask2(
									this, infoSV));
					}
				} else {
					if (descriptionHeadingView != null)
						descriptionHeadingView.setVisibility(View.GONE);
					if (descriptionLineView != null)
						descriptionLineView.setVisibility(View.GONE);
					if (descriptionView != null)
						descriptionView.setVisibility(View.GONE);
				}
			}
		} else if (id == Audio95488.ID_TRACK_INFO_RUNNING) {
			// kick off track info task
			final AudioItem item = this.pendingItem;
			// A null pending item posts ShowInfoErrorTask instead of starting a lookup.
			if (item != null) {
				// Live items fetch stream metadata unless their URL equals lastBadHtml; in that
				// case the dialog shows with empty metadata straight away.
				if (item.getSource().isLive()) {
					if (this.differsFromLastHtml(item.getUrl())) {
						this.pendingItem = item;
						TrackLoadListener loadListener = new TrackLoadListener(
								this, item);
						MetadataFetchTask metadataFetchTask = new MetadataFetchTask(
								loadListener);
						this.currentTask = metadataFetchTask;
						metadataFetchTask.execute(item.getUrl());
					} else {
						this.showTrackInfo(item,
								StreamMetadata.empty());
					}
				} else {
					this.pendingItem = item;
					TrackInfoDialogListener infoListener = new TrackInfoDialogListener(
							this, item);
					// Asset paths get the playlist folder as a prefix, so folder "tracks" and URL
					// "a.mp3" open "tracks/a.mp3".
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(infoListener);
						this.currentTask = assetTask;
						try {
							String assetPath = item.getUrl();
							String strFolder = this.playlist != null ? this.playlist.getFolder() : null;
							if (strFolder != null && !"".equals(strFolder))
							{
								assetPath = strFolder + "/" + assetPath;
							}
							AssetFileDescriptor afd = this.getAssets().openFd(assetPath);
							assetTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							this.currentTask = null;
							this.pendingItem = null;
							if (this.handler != null)
								this.handler.post(new ShowTrackInfoTask(this,
										item));
						}
					} else {
						// Non-asset, non-live items are looked up by URL in a background task.
						StreamInfoTask streamTask = new StreamInfoTask(infoListener);
						this.currentTask = streamTask;
						streamTask.execute(item.getUrl());
					}
				}
			} else
				if (this.handler != null)
					this.handler.post(new ShowInfoErrorTask(this));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// shuffle state is easy
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		// Checks the submenu entry that matches the persisted shuffle mode.
		if (item != null) {
			SubMenu sub = item.getSubMenu();
			if (sub != null) {
				PlayOrder order = this.getShuffleMode();
				int selectedId = (order == PlayOrder.SEQUENTIAL ? 
						R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				MenuItem selected = sub.findItem(selectedId);
				if (selected != null)
					selected.setChecked(true);
			}
		}
		// repeat state is easy
		item = menu.findItem(R.id.repeat_mode);
		// Unknown repeat modes check the off entry, as updateRepeatIcon does.
		if (item != null) {
			SubMenu sub = item.getSubMenu();
			if (sub != null) {
				RepeatMode mode = this.getRepeatMode();
				int nSelectedId = -1;
				switch (mode) {
				case OFF:
					nSelectedId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					nSelectedId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					nSelectedId = R.id.repeat_mode_all;
					break;
				default:
					nSelectedId = R.id.repeat_mode_off;
					break;
				}
				MenuItem selected = sub.findItem(nSelectedId);
				if (selected != null)
					selected.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// if playlist is expandable, check its status with the playlist manager
		if (this.playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			// For an expandable playlist, EXPANDED triggers another expansion and SAVED reloads
			// with a one-day maximum age; other statuses do nothing.
			final PlaylistStatus expStatus = Audio95488_PlaylistManager
					.readStatus(this);
			if (expStatus == PlaylistStatus.EXPANDED)
				this.expandPlaylist();
			else if (expStatus == PlaylistStatus.SAVED)
				this.loadPlaylist(TimeUnit.DAYS.toMillis(1));
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only stores the state; onResume applies it once the list exists.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once, then cleared so later resumes keep the user's scroll position.
		if (this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change.
		this.configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// save activity state
		// Get the state of your ListView
		this.listState = this.getListView().onSaveInstanceState();
		// The list state is kept in the field and in the bundle.
		outState.putParcelable("listState", this.listState);
		// The pending item is saved only while a lookup is in progress; onCreate treats its
		// presence as a reason to reload.
		if (this.pendingItem != null)
			outState.putParcelable("GettingTrackInfo", this.pendingItem);
		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is read only while the info dialog is showing and its view exists.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			final View infoSV = this.trackInfoView
					.findViewById(R.id.scrollview);
			if (infoSV != null) {
				this.trackInfoScrollY = infoSV.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast",
				this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		// Saves the spinner and refresh flags so a recreated menu matches the current state.
		outState.putBoolean("StartProgressWhenActionReady",
				this.progressPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onActivityStarted(this);

		// The action bar theme is reapplied on every start.
		ActionBarHelper.setActionBarTheme(this.getSupportActionBar(), this.themeId);

		// get type of stream we were using when we quit
		this.streamType = PodcastPreferences.getPlayerType(this);

		// if service not already running or being bound, bind to it
		if (!this.serviceBound && !this.serviceBinding) {
			// serviceBinding guards against a second bind until onStop resets both flags.
			this.serviceBinding = true;
			final Intent intent = new Intent(
					"com.CyleRia.OumKalthoum.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
			this.bindService(intent, this.audioConnection,
					Context.BIND_AUTO_CREATE);
		}

		// enable broadcast receivers
		if (this.audioReceiver == null) {
			// The audio receiver listens for state, now-playing text, position, track and error
			// broadcasts from the audio service.
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioReceiver = new Audio95488$AudioServiceReceiver(this);
			if (this.audioReceiver != null)
				this.registerReceiver(this.audioReceiver, filter);
		}
		if (this.ringtoneReceiver == null) {
			IntentFilter ringtoneFilt = new IntentFilter(
					"com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			ringtoneFilt.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
			ringtoneFilt.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Audio95488$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null)
				this.registerReceiver(this.ringtoneReceiver, ringtoneFilt);
		}
		if (this.playlistReceiver == null) {
			IntentFilter listFilt = new IntentFilter("com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_LOADED");
			listFilt.addAction("com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			listFilt.addAction("com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_SAVED");
			listFilt.addAction("com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			listFilt.addAction("com.CyleRia.OumKalthoum.Audio95488.PlaylistManager.broadcast.ERROR");
			listFilt.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistReceiver = new Audio95488$PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null)
				this.registerReceiver(this.playlistReceiver, listFilt);
		}
		
		// The seek bar is refreshed now; it stays disabled until the service holds this activity's
		// playlist.
		this.updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving.
		if (this.playlistExpandable) {
			if (!Audio95488_PlaylistManager.isSaving(this))
				this.savePlaylist();
		}
		// The metadata task is cancelled so it stops after the activity leaves the screen.
		if (this.metadataTask != null) {
			this.metadataTask.cancel(true);
			this.metadataTask = null;
		}

		// Unbinding resets both binding flags, so the next onStart binds again.
		if (this.serviceBound) {
			this.unbindService(this.audioConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
		}
		if (this.audioReceiver != null) {
			this.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistReceiver != null) {
			this.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		// drop view references
		this.trackTitleView = null;
		// View references are dropped and looked up again after a restart; the spinner is cleared
		// along with them.
		this.seekBar = null;

		this.hideRefreshProgress();
		ActivityTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
