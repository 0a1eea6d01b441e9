/*
 * Shows one fixed playlist of audio tracks as a list with play, pause, skip, shuffle and repeat
 * controls, and drives the AudioService rather than playing audio itself. Playback commands go to
 * the service as intents through startService, while the binding made in onStart and dropped in
 * onStop gives direct access for queries such as position, duration and the playlist the service
 * is playing. The local playlist is either built straight from resource arrays or, when it is
 * expandable, loaded, expanded and saved by Audio95477_PlaylistManager, which answers through
 * broadcasts caught by receivers registered in onStart. Shuffle and repeat modes persist in a
 * shared preference file and are pushed to both the local playlist and the service's copy. Track
 * info is fetched by async tasks behind a progress dialog, and results come back to the UI thread
 * through the handler.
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
 * List activity and click listener for every control in the inflated music controls; the bound
 * service, the local playlist and the dialog fields below are shared state read and written by the
 * lifecycle callbacks and by the helper classes that take this activity as a constructor argument.
 */
public class Audio95477 extends SherlockListActivity implements View.OnClickListener {

	// location of the playlist
	private static final String PLAYLIST_URL = "Audio95477/playlist_527128_499528_95477";

	private static boolean sPlaylistEnabled = true;

	// theme index, -1 until looked up
	int themeIndex = -1;
	// decides whether home-as-up is shown in the action bar
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	/**
	 * Both mode keys live in the SHARED_PREFS file and hold enum names, which getPlaylistMode and
	 * getRepeatMode turn back with valueOf.
	 */
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

	private PlayerType streamType = PlayerType.STREAM;

	/**
	 * Created lazily by showToast and reused, so fast repeated taps on the shuffle or repeat box
	 * replace the visible text instead of queueing one toast per tap.
	 */
	private Toast toast = null;

	// current track
	private static final String PREF_CURRENT_TRACK = "currentTrack";
	// player state
	private static final String PREF_PLAYER_STATE = "playerState";
	// list position
	private static final String PREF_LIST_INDEX = "listIndex";
	// list top
	private static final String PREF_LIST_TOP = "listTop";

	/**
	 * File name passed to the playlist manager for load, expand and save requests, so all three
	 * operate on the same stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio95477_playlist.json";

	// preference file shared by the audio activities
	private static final String SHARED_PREFS = "com.CyleRia.OumKalthoum.AudioActivity";

	/**
	 * Reference to the bound service; onClick, the menu handlers and updateSeekBar all test it for
	 * null before sending or querying.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Set as soon as a bind is issued, before the connection reports back, so onStart and
	 * playTrackAt do not bind twice while a connection is pending; onStop clears it together with
	 * serviceBound after unbinding.
	 */
	private boolean bindRequested = false;
	private ServiceConnection audioServiceConnection = new Audio95477ServiceConnection(this);

	/**
	 * When this is null the cache actions in the context menu fall back to starting
	 * AudioCacheService with an intent instead of calling it directly.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;

	/**
	 * Local playlist shown in the list; it may be null until the playlist manager finishes
	 * loading, so almost every user action checks it first.
	 */
	Playlist playlist;

	AsyncTask playlistTask;

	/**
	 * The progress runnable is posted on the seek bar one second ahead while the service is
	 * playing, and updateSeekBar removes any earlier post before adding a new one.
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(new Audio95477BlinkRunnable(this));
	Runnable progressRunnable = new Audio95477ProgressRunnable(this);
	private final Handler handler = new Handler();
	// the rotation of the display
	private int displayRotation = -1;

	/**
	 * Despite its name this is a broadcast action, used in onStart as the first action of the
	 * ringtone receiver's filter.
	 */
	private static final String PREF_TITLE = "com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET";
	private Audio95477$SetRingtoneReceiver ringtoneReceiver;

	private Audio95477$AudioServiceReceiver serviceReceiver;

	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private CacheRefreshTask prefetchTask;

	private ServiceConnection playlistServiceConnection = new Audio95477CacheServiceConnection(this);
	private Audio95477$PlaylistManagerReceiver playlistReceiver;

	/**
	 * These four flags gate the ringtone, notification, alarm and share entries twice: when the
	 * context menu is built and again when a selection is handled.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	
	private boolean shareMenuAllowed = true;

	/**
	 * Records a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * honours it, and it survives recreation through the saved bundle.
	 */
	private boolean progressRequested;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item is kept or removed; it is true only
	 * for expandable playlists.
	 */
	private boolean needRefreshAction;

	private boolean retainingConfig;
	/**
	 * Carries the list's scroll state from onRestoreInstanceState to onResume, where it is applied
	 * once and cleared.
	 */
	private Parcelable listState;

	boolean debugFlag = false;

	private ImageView backgroundImage;
	
	/**
	 * True only when onCreate ran without a saved bundle; restoreListPosition uses it to autoplay
	 * the first track at most once and then clears it.
	 */
	boolean needsListRestore;
	private MenuItem refreshMenuItem;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private boolean playlistExpandable;
	
	/**
	 * Last text given to setTrackTitle, saved and reapplied on recreation so the title line is not
	 * blank until the service reports again.
	 */
	String statusText;
	
	// set in onCreateDialog
	private View trackInfoView;
	// set to true if track info is showing, false if not
	boolean showingTrackInfo;
	// set if track info is to be fetched using asynchronous task
	AudioItem pendingItem;
	TrackInfoTask pendingTask;
	/**
	 * Compared by isNewTrack with a live item's URL to decide whether stream metadata must be
	 * fetched again; being volatile, a write from another thread is seen here.
	 */
	volatile String lastMetadataHtml;
	
	/**
	 * Bundle keys used by onSaveInstanceState and read back in onCreate to rebuild the track info
	 * dialog state.
	 */
	private static final String PREF_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String PREF_LAST_BAD7_HTML = "LastBad7Html";
	private static final String PREF_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String PREF_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String PREF_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String PREF_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String PREF_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String PREF_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String PREF_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String PREF_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String PREF_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String PREF_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PREF_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String PREF_STATUS_TEXT = "StatusText";
	
	// scroll position of track info ScrollView, used to preserve it during orientation switches
	int trackInfoScrollY;
	
	/**
	 * Ids for the managed dialogs: onCreateDialog builds each once and onPrepareDialog refreshes
	 * it every time it is shown.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * Contents of the track info dialog, read by onPrepareDialog, which hides any section whose
	 * string is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	// offset added to list positions to get playlist indices
	private int listOffset;

	/**
	 * Builds the share or "listening to" text for one item by wrapping a description in the
	 * listening_to format string. With title "T", album "A", no artist and year "Y" the
	 * description is "T (A, Y)"; with title "T" and only an artist "B" it is "T (B)". An item
	 * without a title falls back to its URL, and a null item formats an empty description.
	 */
	private String buildListeningLabel(AudioItem item) {
		String description = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					description = title + " (";
					if (hasAlbum) {
						description += album;
						if (hasArtist) {
							description += ", " + artist;
						}
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasArtist) {
						description += artist;
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasYear) {
						description += year;
					}
					description += ")";
				} else {
					description = title;
				}
				// Items with a subtitle also get their URL appended after a space.
				if (item.hasSubtitle()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUrl();
				}
			} else {
				title = item.getUrl();
				if (title != null && title.length() > 0) {
					description = item.getUrl();
				}
			}
		}
		return getString(R.string.listening_to, description);
	}

	
	/**
	 * Asks SetRingtoneService to make the item at a playlist index the ringtone, notification or
	 * alarm sound; the outcome arrives later on the ringtone receiver registered in onStart. The
	 * checks run in order: external storage mounted, playlist present, index valid and item
	 * present, item not a live stream, and for the ringtone type a phone radio; each failure shows
	 * a long toast and nothing is started.
	 */
	private void setRingtoneFromItem(int position, int type) {
		boolean doSet = false;
		Playlist pto = playlist;
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (pto != null) {
				AudioItem item = null;
				if (pto.isValidIndex(position)) {
					item = pto.getItem(position);
				}
				if (item != null) {
					if (item.getSource().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						doSet = true;
					}
					if (doSet) {
						// The service receives the item, the playlist's folder so it can find the
						// file, and the RingtoneManager type.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", pto.getFolder());
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is notified before super, because super may finish the activity.
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// Play hands the local playlist to the service and resets it before sending the
				// play action with the playlist's current index, or 0 when there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is playing this playlist, skipping goes through the service;
				// otherwise only the local cursor moves and the list is redrawn so the highlighted
				// row follows it.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter ba = (BaseAdapter)getListAdapter();
						if (ba != null) {
							ba.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.advance(TrackChangeReason.MANUAL);
						BaseAdapter ba = (BaseAdapter)getListAdapter();
						if (ba != null) {
							ba.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode returns to
				// SEQUENTIAL.
				PlayOrder order = getPlaylistMode();
				if (order == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
				// the new mode.
				RepeatMode mode = getRepeatMode();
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
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		// Menu item ids are the list positions set in onCreateContextMenu, and adding listOffset
		// turns them into playlist indices; the group id picks the action, and an id of -1 goes
		// straight to super.
		int itemId = menuItem.getItemId();
		boolean handled;
		if (itemId != -1) {
			int position = listOffset + itemId;
			switch (menuItem.getGroupId()) {
			case 1:
				if (ringtoneAllowed) {
					setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationAllowed) {
					setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmAllowed) {
					setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareAllowed) {
					Intent intent;
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							String share = buildListeningLabel(item);
							if (share.length() == 0) {
								share = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, share);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Track info only records the item and shows the progress dialog; the fetch itself
			// starts in onPrepareDialog, which reads pendingItem.
			case 6:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						item.getSource().isLive();
						pendingItem = item;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			// Groups 11 and 12 both download a cached copy of a non-live downloadable item and
			// differ only in the autoplay flag, true here and false in 12.
			case 11:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null && item.isDownloadable() && !item.getSource().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(item.getUrl(), false, true);
						} else {
							Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
							intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null && item.isDownloadable() && !item.getSource().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(item.getUrl(), false, false);
						} else {
							Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
							intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						audioCacheService.cancelDownload(item.getUrl());
					}
				}
				break;
			case 14:
				playTrackAt(position);
				break;
			case 15:
				playTrackAt(position);
				break;
			// Pause and stop act only when the row is the current track of the playlist the
			// service is playing; autoplay is turned off first so the service does not move to the
			// next track on its own.
			case 16:
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.reset();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.reset();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			// Rewind sends the service back to 0 when the row is its current track and also resets
			// the cache's stored position for that URL, so a non-current row can be rewound
			// through the cache alone; the list is redrawn only when something changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed;
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUrlAt(position), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUrlAt(position), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter ba = (BaseAdapter)getListAdapter();
						if (ba != null) {
							ba.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached file directly when the cache service is bound, or through a
			// DELETE intent to AudioCacheService otherwise.
			case 19:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(item.getUrl());
						} else {
							Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", item.getUrl());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
			}
			// Every recognised group counts as handled, even when its permission flag blocked the
			// action.
			handled = true;
		} else {
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}

	/**
	 * Starts playback of one playlist index. The local cursor is set first so the playlist handed
	 * to the service already points at the chosen track. Clearing trackTitleView makes the next
	 * updateSeekBar look the title view up again and rewrite the title. If the service is not
	 * bound yet, the same play intent is used to bind, and the seek bar refreshes later; otherwise
	 * it refreshes now.
	 */
	private void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", position);
			startService(intent);
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * @param type a RingtoneManager type: ringtone, notification or alarm
	 * @return the display name of the type
	 */
	private String getRingtoneTypeName(int type) {
		// Callers pass only the three RingtoneManager types; any other value throws
		// IllegalArgumentException.
		String ringtone = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtone = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtone = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtone = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return ringtone;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the ViewStub lookup and the findViewById calls that
		// follow.
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

		if (stub != null) {
			// NO_ID keeps the inflated controls from replacing the stub's id, so the controls are
			// found by their own ids below.
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view != null) {
				TextView tv = (TextView)view.findViewById(R.id.track_title); 
				if (tv != null) {
					try {
						// Title text gets a fixed color; parseColor would throw
						// IllegalArgumentException for a malformed string, and the catch leaves
						// the layout color.
						tv.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// do nothing; text will stay the same color as in layout
					}
				}
			} else {
				// Problem inflating controls
				stub.setVisibility(View.GONE);
			}
		}

		// The null checks allow the buttons to have been found earlier, for example by
		// updatePlayPauseButtons; every control routes its clicks to onClick.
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
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton)findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		// The theme index is looked up only once per instance, while it is still -1.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.themeIndexFor(this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.configureActionBar(ab, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyActionBarTheme(this, ab, themeIndex);
		}

		final ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95477_background_image);
		}

		boolean gettingTrackInfo = false;

		// On recreation the track info fields and flags come back from the bundle; a saved
		// pendingItem means a fetch was in progress, which changes the playlist load age below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(PREF_SHOWING_TRACK_INFO);
			lastMetadataHtml = savedInstanceState.getString(PREF_LAST_BAD7_HTML);
			String message = "got mLastBad7Html: " + lastMetadataHtml;
			pendingItem = (AudioItem)savedInstanceState.getParcelable(PREF_GETTING_TRACK_INFO);
			if (pendingItem != null) {
				gettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(PREF_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(PREF_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(PREF_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(PREF_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(PREF_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(PREF_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(PREF_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(PREF_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressRequested = savedInstanceState.getBoolean(PREF_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(PREF_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PREF_PLAYLIST_IS_EXPANDABLE);
		}
		// Only a fresh start may autoplay in restoreListPosition.
		needsListRestore = savedInstanceState == null;

		// When the playlist manager is not already loading or expanding, the playlist is either
		// requested from the manager (expandable) or built in place (not expandable).
		if (!Audio95477_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio95477_track_types, R.array.Audio95477_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Maximum age for the saved playlist file: one day, 24 × 60 × 60 × 1000 =
				// 86,400,000 ms, but 0 when a track info dialog is showing or being fetched.
				loadPlaylistFromFile(!showingTrackInfo && !gettingTrackInfo ? 24L * 60L * 60L * 1000L : 0L);
			} else {
				// A non-expandable playlist is built from four parallel resource arrays with the
				// persisted shuffle and repeat modes, then attached to the list by
				// restoreListPosition.
				playlist = new PlaylistExpander(this).withKey(PLAYLIST_URL)
					.fromResources(this, R.array.Audio95477_track_files, R.array.Audio95477_track_titles,
						R.array.Audio95477_track_descriptions, R.array.Audio95477_track_types)
					.withSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.withClassName(getClass().getName())
					.build();
				restoreListPosition(listView);
			}
		} else {
			// check if playlist expandable
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio95477_track_types, R.array.Audio95477_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio95477_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// register layout
		ActivityTracker.onActivityCreated(this, (LinearLayout)findViewById(R.id.contentLayout));

		ThemeHelper.applyTheme(this);

		// set display rotation
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The menu item id stores the list position, not the playlist index; onContextItemSelected
		// adds listOffset back.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio, which matches the check
			// setRingtoneFromItem makes later.
			if (ringtoneAllowed && isPhoneCapable()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater inflater = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			inflater = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,
						new ResetFlagOnClickListener(this))
				.setOnCancelListener(new ResetFlagOnCancelListener(this))
				.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// Cancelling this dialog goes to a listener that receives the activity, giving it
			// access to the pending task.
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelTaskOnCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// Two menu resources are inflated in order, so the share item belongs to the first and the
		// refresh item to the second.
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuAllowed) {
			MenuItem item = menu.findItem(R.id.share);
			ShareActionProvider sap;
			if (item != null) {
				sap = (ShareActionProvider)item.getActionProvider();
				if (sap != null) {
					// keep a share history file
					sap.setShareHistoryFileName("share_history.xml");
					sap.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists; a spinner requested before the
		// menu existed is shown now that the item is available.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressRequested) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// clean data for garbage collection
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		AudioService s = audioService;
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// List positions are offset into playlist indices; a negative result starts no track.
		int playlistPosition = position + listOffset;
		if (playlistPosition >= 0) {
			playTrackAt(playlistPosition);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean doSuper = true;

		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			doSuper = false;
		} else if (id == R.id.refresh) {
			// Refresh saves the list scroll position before the manager replaces the playlist, and
			// then starts the expansion.
			savePlaybackPosition();
			expandPlaylist();
			doSuper = false;
		} else if (id == R.id.share) {
			startActivity(buildShareIntent());
			doSuper = false;
		} else if (id == R.id.shuffle_mode_on) {
			setPlaylistMode(PlayOrder.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				doSuper = false;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				doSuper = false;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				doSuper = false;
			}
		} else if (id == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			doSuper = false;
		}

		// Items not consumed here go first to ActionBarHelper, and to super only if it declines
		// them.
		return doSuper ? ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item) : true;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		// Scroll position and playlist state are saved every time the activity leaves the
		// foreground.
		savePlaybackPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each of the five sections (artist, album, year, stream status, description) has a
			// heading, a line and a text view that are shown or hidden together, depending on
			// whether its string is empty.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll position is restored in a posted runnable, so it runs
							// after the new text has been laid out.
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = pendingItem;
			if (item != null) {
				// Live streams fetch metadata only when the URL differs from lastMetadataHtml;
				// otherwise the dialog is answered at once with empty metadata.
				if (item.getSource().isLive()) {
					String url = item.getUrl();
					boolean isNewTrack = isNewTrack(url);
					if (isNewTrack) {
						pendingItem = item;
						Audio95477MetadataCallback callback = new Audio95477MetadataCallback(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						pendingTask = task;
						task.execute(new String[]{item.getUrl()});
					} else {
						updateTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					pendingItem = item;
					Audio95477TrackInfoCallback callback = new Audio95477TrackInfoCallback(this, item);
					// Asset items are opened from the playlist folder: folder "a" and URL "b.mp3"
					// give "a/b.mp3", while a null or empty folder uses the URL alone.
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						pendingTask = task;
						AssetFileDescriptor afd;
						try {
							String filePath = item.getUrl();
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							if (audioFolder != null && !"".equals(audioFolder)) {
								filePath = audioFolder + "/" + filePath;
							}
							afd = getAssets().openFd(filePath);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Audio95477TrackInfoFailureRunnable(this, item));
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(callback);
						pendingTask = task;
						task.execute(new String[]{item.getUrl()});
					}
				}
			} else {
				// no item to show info for
				if (handler != null) {
					handler.post(new Audio95477NoItemRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu opens, the radio check marks are taken from the persisted modes, not
		// from the playlist, so they agree with the icons set by updateModeIcons.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				int checkId = getPlaylistMode() == PlayOrder.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = submenu.findItem(checkId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				RepeatMode mode = getRepeatMode();
				int checkId;
				switch (mode) {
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
					break;
				}
				item = submenu.findItem(checkId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	private boolean isNewTrack(String url) {
		// A null URL is never new; with lastMetadataHtml null, any non-null URL is new.
		return url != null && !url.equals(lastMetadataHtml);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are reloaded. An expanded status triggers a new expansion, a
		// saved status reloads the file with the one-day age limit, and any other status does
		// nothing.
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			PlaylistStatus status = Audio95477_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFromFile(24L * 60L * 60L * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Stored here and applied in onResume, after the adapter has been set.
		listState = savedInstanceState.getParcelable("listState");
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
		
		// The list state is written both to the field and to the bundle; onResume clears the field
		// once it has been used.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// A pending item is saved so onCreate knows a track info fetch was interrupted.
		if (pendingItem != null) {
			outState.putParcelable(PREF_GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(PREF_LAST_BAD7_HTML, lastMetadataHtml);
		outState.putBoolean(PREF_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					// The scroll offset is read from the live dialog view only while track info is
					// showing; otherwise the field's previous value is kept and nothing is
					// written.
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt(PREF_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
				}
			}
		}
		outState.putString(PREF_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(PREF_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(PREF_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(PREF_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(PREF_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(PREF_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(PREF_START_PROGRESS_WHEN_ACTION_READY, progressRequested);
		outState.putBoolean(PREF_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PREF_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(PREF_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onActivityStarted(this);

		ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeIndex);

		// Reads the player type preference into streamType each time the activity becomes visible.
		streamType = PodcastPreferences.getPlayerType(this);
		// Binds once per start with the START action and player type 0; bindRequested blocks a
		// second bind while the connection is pending.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection,
				Context.BIND_AUTO_CREATE);
		}
		// register BroadcastReceiver for messages from the service
		if (serviceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			serviceReceiver = new Audio95477$AudioServiceReceiver(this);
			if (serviceReceiver != null) {
				registerReceiver(serviceReceiver, filter);
			}
		}
		// register BroadcastReceiver for messages from SetRingtoneService
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(PREF_TITLE);
			filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio95477$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		// register BroadcastReceiver for messages from PlaylistManager
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio95477$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Brings the seek bar, times and buttons up to date with whatever service reference is
		// currently held.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding it.
		if (playlistExpandable) {
			if (!Audio95477_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylistToFile();
			}
		}

		if (prefetchTask != null) {
			prefetchTask.cancel(true);
			prefetchTask = null;
		}

		// Unbinding clears both flags so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (serviceReceiver != null) {
			unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Dropping these view references makes the setters and updateSeekBar look the views up
		// again after restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		ActivityTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Reads the persisted play order, defaulting to SEQUENTIAL when nothing is stored. valueOf
	 * throws on an unknown name and never returns null, so the fallback to the playlist or the
	 * service runs only when getSharedPreferences returns null.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString(PREF_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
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
	 * Same lookup as getPlaylistMode for the repeat mode, defaulting to OFF.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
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

	/**
	 * Applies a play order to the local playlist and to the service's playlist, updates the icon,
	 * persists the choice and optionally shows a toast. Shuffling the local playlist reorders it
	 * immediately.
	 */
	private void setPlaylistMode(PlayOrder order, String displayText) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		AudioService service = audioService;
		Playlist s = service != null ? service.getPlaylist() : null;
		if (s != null) {
			s.setPlayOrder(order);
			// The service's playlist is reshuffled only when there is no local playlist or
			// hasSameOrder reports that its order differs from the local one.
			if (order == PlayOrder.SHUFFLE && (playlist != null ? !s.hasSameOrder(playlist) : true)) {
				s.shuffle();
			}
		}
		updateShuffleIcon(order);

		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, order.name());
				// commit writes synchronously, so a following getPlaylistMode already reads the
				// new value.
				editor.commit();
			}
		}
		if (displayText != null && displayText.length() > 0) {
			showToast(displayText);
		}
	}

	/**
	 * Sets the repeat mode on the service and on the local playlist, updates the icon and persists
	 * the name under PREF_REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String displayText) {
		AudioService service = audioService;
		if (service != null) {
			service.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (displayText != null && displayText.length() > 0) {
			showToast(displayText);
		}
	}

	/**
	 * Any order other than SHUFFLE shows the "off" icon.
	 */
	private void updateShuffleIcon(PlayOrder order) {
		ImageView image = (ImageView)findViewById(R.id.indicator_shuffle);
		if (image != null) {
			switch (order) {
			case SEQUENTIAL:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	private void updateRepeatIcon(RepeatMode mode) {
		ImageView image = (ImageView)findViewById(R.id.indicator_repeat);
		if (image != null) {
			switch (mode) {
			case OFF:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Attaches the playlist to the list, creating the adapter on first use and otherwise swapping
	 * the playlist into the existing one, then restores the saved scroll position from this
	 * activity's own preferences, a separate file from SHARED_PREFS.
	 */
	final void restoreListPosition(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95477));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt(PREF_LIST_INDEX, 0);
				int listTop = prefs.getInt(PREF_LIST_TOP, 0);
				// Index and top offset were written by savePlaybackPosition; both default to 0,
				// which shows the start of the list.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// This runs only on a fresh creation. It autoplays the first track when the service is
			// idle, or when it is paused on a different playlist.
			if (needsListRestore && playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.isSameAs(audioService.getPlaylist());
				// Autoplay starts the first track when the service is idle, or when it is paused
				// on a different playlist; a paused or playing copy of this playlist is left
				// alone.
				if (audioService.isIdle() ||
						audioService.isPaused() && !playingPlaylist) {
					playTrackAt(0);
				}
				needsListRestore = false;
			}
		}
	}

	/**
	 * Saves the first visible row and its top offset so restoreListPosition can return to a partly
	 * scrolled row: first row 5 with its top at -30 px is restored by setSelectionFromTop(5, -30).
	 * An empty list stores offset 0. The playlist's state name and current index are written to
	 * the same file.
	 */
	private void savePlaybackPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(PREF_LIST_INDEX, listIndex);
				editor.putInt(PREF_LIST_TOP, listTop);
				if (playlist != null) {
					editor.putString(PREF_PLAYER_STATE, playlist.getState().name());
					editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	final boolean isPlayingPlaylist() {
		// True only when a service reference is held and it is playing a playlist that isSameAs
		// the local one; play, pause, skip and seek controls use this test to tell whether the
		// service is playing this list.
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	private boolean isPhoneCapable() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated as phone-capable; only an explicit PHONE_TYPE_NONE
		// disables the ringtone option.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Chooses the share text in priority order: the service's now-playing text (unless it is the
	 * no_track placeholder) plus the current item's URL when it has a subtitle, then the local
	 * current item's label, then the theme name. Once a service with a track is held, its branch
	 * is used even if it yields nothing.
	 */
	private Intent buildShareIntent() {
		String share = "";

		AudioService s = audioService;
		boolean isPlaying = s != null && s.hasTrack();
		boolean onlyCurrentItem = playlist != null ? playlist.getCurrentIndex() != -1 : false;
		if (isPlaying) {
			String displayString = s.getNowPlayingText();
			if (displayString != null && displayString.length() > 0 && !displayString.equals(getString(R.string.no_track))) {
				share = getString(R.string.listening_to, displayString);
			}
			AudioItem item = s.getCurrentItem();
			if (item != null && item.hasSubtitle()) {
				if (share.length() > 0) {
					share += " ";
				}
				share += item.getUrl();
			}
		} else if (onlyCurrentItem) {
			String displayString = ""; 
			AudioItem item = playlist.getCurrentItem();
			displayString = buildListeningLabel(item);
			share = displayString;
		}

		if (share.length() == 0) {
			share = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeIndex));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, share);
		return intent;
	}

	private void loadPlaylistFromFile(long maxLastModifiedAge) {
		Intent i = new Intent("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.action.LOAD", null,
			this, Audio95477_PlaylistManager.class);
		i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The age limit is given in milliseconds; the result comes back as one of the
		// PlaylistManager broadcasts registered in onStart.
		i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxLastModifiedAge);
		startService(i);
	}

	final void expandPlaylist() {
		Intent i = new Intent("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Audio95477_PlaylistManager.class);

		// The playlist passed to the manager is built without track data, only the key, the
		// persisted modes and this class name; the manager fills it from the resource arrays named
		// in the extras.
		Playlist expandablePlaylist = new PlaylistExpander(this).withKey(PLAYLIST_URL)
				.withSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.withClassName(getClass().getName())
				.build();
		if (expandablePlaylist != null) {
			// The playlist is handed over through a static setter on the manager class rather than
			// in the intent, so it must be set before startService.
			Audio95477_PlaylistManager.setCurrentPlaylist(expandablePlaylist);

			i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95477_track_files);
			i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95477_track_titles);
			i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95477_track_descriptions);
			i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95477_track_types);
			i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			// Asks the manager to save right after expanding, so a later load finds the new
			// content.
			i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			restoreListPosition(getListView());
		}
	}
	
	final void savePlaylistToFile() {
		Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.action.SAVE", null, this,
				Audio95477_PlaylistManager.class);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// Like expandPlaylist, the playlist is handed over through the manager's static setter
		// before the SAVE request is started.
		Audio95477_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Shows the spinner in the refresh action if the menu exists; otherwise it records the request
	 * for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRequested = false;
		} else {
			progressRequested = true;
		}
	}

	/**
	 * Clears any deferred request as well, so a later menu creation will not show a stale spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressRequested = false;
	}

	/**
	 * Re-reads the seek bar view on every call and enables it only while the service plays this
	 * playlist. Max and progress are in the service's units, and a value of -1 for either the
	 * position or the duration shows "0:00". The title is rewritten only when trackTitleView has
	 * been cleared, as playTrackAt and onStop do.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			boolean playingPlaylist = audioService != null && isPlayingPlaylist();
			if (playingPlaylist) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPos = audioService.getCurrentPosition();
					if (currentPos != -1) {
						seekBar.setProgress(currentPos);
						setCurrentTime(TimeFormatter.format(currentPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// Removing before posting keeps exactly one pending progress update,
						// however often this method runs.
						seekBar.removeCallbacks(progressRunnable);
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is attached on every update, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new Audio95477SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void setTrackTitle(String title) {
		// The text is stored even when the view is missing, so onSaveInstanceState keeps it.
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title); 
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	final void updatePlayPauseButtons(boolean isPlaying) {
		// Playing counts only for this playlist: exactly one of play and pause is visible, and
		// play shows whenever the service is busy with another list.
		isPlaying = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			// if playing, show the pause
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	// clears the pending request and shows the track info on the UI thread
	final void updateTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Clearing the pending fields first means onSaveInstanceState no longer records an
		// in-flight fetch once a result has arrived.
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Audio95477TrackInfoReadyRunnable(this, item, metadata));
		}
	}

	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	// fills the track info fields from the item and, if available, the stream's metadata
	final void setStreamTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Metadata counts only when it is not the shared empty instance, checked by reference.
		// With a song title, the item title and the song title are separated by a blank line; the
		// stream block is five lines: online or offline (online when the status is non-zero),
		// current and unique listeners, peak, maximum and bitrate.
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
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked, so onPrepareDialog hides those sections for streams.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	final boolean isCached(String uri) {
		// Counts as cached only when the cache service is bound, the URI is non-empty and a file
		// exists at the cache path it maps to.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	// hands the loaded playlist to the service, keeping the service's current track if it is in it
	final void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service's playlist differs from the current local one and does not
				// match the new one either, the service is left unchanged. Otherwise its current
				// track is carried over: if the service's index is -1 or no longer points at the
				// item it plays, the item is looked up in the new playlist, first as an item and
				// then by URL.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's player state is copied whenever it has a playlist, even when no
				// index mapping was needed.
				newPlaylist.setState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	final void stopProgressTicker() {
		// Does nothing until the current time view has been found; after stopping, the label is
		// forced visible.
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	final void startProgressTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// Resets the time text even when no seek bar exists in the layout.
		setCurrentTime("0:00");
	}

	final void updateModeIcons() {
		// Sets both indicator icons from the persisted modes, which are also what
		// onPrepareOptionsMenu checks.
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

}
