/*
 * An Android list screen that shows a fixed set of audio tracks and controls a bound AudioService
 * from play, pause, stop, previous, next, shuffle and repeat controls. The playlist is built
 * directly from four resource arrays when it cannot be expanded; otherwise a playlist-manager
 * service loads, expands or saves it as a JSON file. Both services answer through broadcast
 * receivers that onStart registers and onStop unregisters, and the audio binding follows the same
 * start/stop pairing. Shuffle and repeat choices are persisted in shared preferences and copied
 * onto both this screen's playlist and the service's playlist. A long press opens a context menu
 * that can set a ringtone, share a track, or open a track-info dialog filled by background tasks.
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
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

public class Audio95424 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so one helper serves every instance; onCreate asks it whether the action bar shows
	 * home-as-up for the "list" screen.
	 */
	private static HomeAsUpHelper styleHelper = new HomeAsUpHelper();
	/**
	 * Looked up lazily by setTimeCurrent; stopTimeBlink acts only once this is non-null.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and the share text falls
	 * back to the theme name it selects.
	 */
	int themeIndex = -1;
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * One Toast is reused by showToast, so a new message replaces the one on screen instead of
	 * queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * Checked by playTrack and onStart so the service is bound at most once; onStop clears it
	 * after unbinding.
	 */
	boolean bound = false;
	/**
	 * Set as soon as a bind is requested, so onStart does not bind a second time while the first
	 * connection is still pending.
	 */
	private boolean serviceStarted = false;
	/**
	 * These flags decide which context-menu entries and actions are offered; with a flag false,
	 * the matching entry is not added and its handler does nothing.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	boolean resumeOnStart = false;
	/**
	 * Posts track-info results and error handling onto the main thread's queue.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int displayRotation = -1;
	private ServiceConnection audioConnection = new AudioServiceConnection10(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection30(this);
	private Audio95424$PlaylistManagerReceiver playlistReceiver;
	private Audio95424$AudioServiceReceiver audioReceiver;
	private Audio95424$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheRefreshTask17 metadataTask;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List scroll state: written in onSaveInstanceState, read back in onRestoreInstanceState, then
	 * applied once and cleared in onResume.
	 */
	private Parcelable listState;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item; showProgress needs it to place the
	 * spinner.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a showProgress call made before the menu existed, so onCreateOptionsMenu can replay
	 * it; saved across recreation.
	 */
	private boolean progressPending;
	/**
	 * Whether the refresh item stays in the options menu; true when the playlist can be expanded.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * True while the track-info dialog is up; onPrepareDialog fills the dialog only then, and the
	 * value survives recreation.
	 */
	boolean showingTrackInfo;
	boolean pendingRefresh;
	/**
	 * True only on a fresh create; updateList consumes it once to auto-play the first track.
	 */
	boolean restoreScrollPending;
	AudioService audioService;
	AudioCacheService cacheService;
	boolean cacheBound;
	AsyncTask currentLoader;
	Playlist playlist;
	SeekBar seekBar;
	String statusText;
	/**
	 * Added to adapter positions to turn them into playlist indices in the list-click and
	 * context-menu handlers.
	 */
	private int listOffset;
	ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkRunnable21(this));
	Runnable progressUpdater = new ProgressUpdaterSecond(this);
	/**
	 * Track whose info is being fetched; saved as "GettingTrackInfo" so a recreated activity knows
	 * a fetch was in progress.
	 */
	AudioItem pendingItem;
	/**
	 * Running info task; onDestroy cancels it, and showTrackInfo clears it when results arrive.
	 */
	TrackInfoTask currentTask;
	/**
	 * Last URL or page text compared by differsFromLastHtml; volatile so a write made on another
	 * thread is seen by the UI thread.
	 */
	volatile String lastHtml;
	/**
	 * The trackInfo strings are filled by setTrackInfo, shown by onPrepareDialog for dialog 2, and
	 * saved and restored across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	private static boolean debugLogging = true;
	private View trackInfoView;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the info dialog, captured in onSaveInstanceState and restored when the
	 * dialog reopens.
	 */
	int trackInfoScrollY;

	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	/**
	 * Builds the "listening to" text for sharing. With a title, artist, album and year are added
	 * in parentheses, separated by commas, and only those that are non-empty appear. For example,
	 * title "Song", artist "A", no album, year "1960" gives "Song (A, 1960)". Downloadable items
	 * also get their URL after a space. Without a title the URL stands alone, and a null item or
	 * empty URL gives an empty label. The label is always wrapped in R.string.listening_to.
	 */
	private String describeItem(AudioItem item) {
		String label = "";
		String artist = null;
		String album = null;
		String year = null;
		if (item != null) {
			label = item.getTitle();
			if ((label != null) && (label.length() > 0)) {
				artist = item.getArtist();
				album = item.getAlbum();
				year = item.getYear();
				final boolean goodArtist =
						(artist != null) && (artist.length() > 0);
				final boolean goodAlbum =
						(album != null) && (album.length() > 0);
				final boolean goodYear =
						(year != null) && (year.length() > 0);
				// The first field present carries no leading comma; the ones after it each add ",
				// ".
				if (goodArtist || goodAlbum || goodYear) {
					label += " (";
					if (goodArtist) {
						label += artist;
						if (goodAlbum) {
							label += ", " + album;
						}
						if (goodYear) {
							label += ", " + year;
						}
					} else
					if (goodAlbum) {
						label += album;
						if (goodYear) {
							label += ", " + year;
						}
					} else
					if (goodYear) {
						label += year;
					}
					label += ")";
				}
				if (item.isDownloadable() == true) {
					if (label.length() > 0) {
						label += " ";
					}
					label += item.getUrl();
				}
			} else {
				// No title, so the URL is the label, and a null or empty URL becomes "".
				label = item.getUrl();
				if (label != null && label.length() > 0) label = item.getUrl();
				else label = "";
			}
		} else {
			label = "";
		}
		return getString(R.string.listening_to, label);
	}

	/**
	 * Checks in order: external storage mounted, playlist present, index valid, item found, not a
	 * live stream, and a telephony device unless the type is notification or alarm. Only when
	 * every check passes does it start SetRingtoneService with the item, the playlist folder and
	 * the type. Each failure shows a long toast naming the reason. The outcome comes back through
	 * the ringtone broadcasts registered in onStart.
	 */
	private void setRingtone(int position, int ringtoneType) {
		final boolean mounted =
				(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
		if (mounted) {
			if (playlist != null) {
				AudioItem track = null;
				if (playlist.isValidIndex(position)) {
					track = playlist.getItem(position);
				}
				if (track != null) {
					final boolean liveStream =
							track.getSource().isLive();
					if (liveStream) {
						Toast.makeText(Audio95424.this, getString(R.string.unable_to_set_live_stream, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						final boolean telephony = hasTelephony();
						// A device without a phone radio can still take notification and alarm
						// sounds; only TYPE_RINGTONE is refused there.
						if (telephony || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
							final Intent intent = new Intent(Audio95424.this, SetRingtoneService.class);
							intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", track);
							intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(Audio95424.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(Audio95424.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio95424.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Audio95424.this, getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAge through unchanged;
	 * the reply arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge)
	{
		final Intent intent =
				new Intent("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.action.LOAD",
						null, this, Audio95424_PlaylistManager.class);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95424_playlist.json");
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * The first call creates the adapter and later calls swap the current playlist into it. It
	 * then restores the scroll position that saveListPosition stored in this activity's private
	 * preferences; with nothing saved, the list starts at row 0 with offset 0. On a fresh create
	 * it starts track 0 if the service is idle, or if the service is paused on some other
	 * playlist. If the service is not connected yet, the flag stays set so a later call can still
	 * start playback.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			final ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				setListAdapter(new PlaylistAdapter(Audio95424.this, playlist, R.layout.audio_list_row_audio95424));
			} else {
				// The cast relies on the adapter having been set by this method as a
				// PlaylistAdapter.
				final PlaylistAdapter pa = (PlaylistAdapter) adapter;
				if (pa != null) {
					pa.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences =
					getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				final int savedIndex =
						preferences.getInt("listIndex", 0);
				final int savedTop =
						preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(savedIndex, savedTop);	
			}
			if ((restoreScrollPending == true) && (playlist != null) && (audioService != null)) {
				boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
				if ((audioService.isIdle() == true) || ((audioService.isPaused() == true) && (isCurrent == false))) {
					final int here = 0;
					playTrack(here);
				}
				// Cleared so the auto-play happens at most once per fresh create.
				restoreScrollPending = false;
			}
		}
	}

	/**
	 * When metadata is present and is not the shared empty instance (compared by identity), a
	 * non-empty song title is added under the item title after a blank line, for example "Radio",
	 * then an empty line, then "Song". The stream block then lists online or offline status,
	 * current and unique listeners, peak listeners, max listeners and bitrate, one per line.
	 * Artist, album and year are always blanked, so the dialog hides those rows. item must be
	 * non-null.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			final String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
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
	 * Clears the in-flight markers first, so a save after this point no longer records a pending
	 * fetch. The dialog update is posted rather than run directly, so it happens on the main
	 * thread after the current callback returns.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata metadata) {
		currentTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable5(this, item, metadata));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the "off" icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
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
	 * Sets the order on this screen's playlist, shuffling it when the mode is SHUFFLE, then sets
	 * the same order on the service's playlist. The service copy is shuffled only when its order
	 * does not already match the local one, so when both hold the same order, no second reshuffle
	 * takes them out of step. The mode name is then committed under PLAYLIST_MODE, where
	 * getPlaylistMode reads it. A toast appears only for a non-empty message; the options-menu
	 * paths pass null.
	 */
	private void setShuffleMode(PlayOrder mode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist activePlaylist = null;
		if (audioService != null) {
			activePlaylist = audioService.getPlaylist();
		}
		if (activePlaylist != null) {
			activePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				final boolean sameShuffle =
						(playlist != null) ?
								activePlaylist.hasSameOrder(playlist) : false;
				if (sameShuffle == false) {
					activePlaylist.shuffle();
				}
			}
		}
		// The indicator shows the requested mode even when neither playlist exists.
		updateShuffleIndicator(mode);
		final SharedPreferences preferences =
				getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity",
						MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Unknown modes fall back to the "off" icon, matching OFF.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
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
	 * Applies the mode to the service and the local playlist, updates the icon, and commits the
	 * name under REPEAT_MODE for getRepeatMode; a null or empty message skips the toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		final SharedPreferences preferences =
				getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity",
						MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * The pause button shows only when the service is playing this screen's playlist; otherwise
	 * the play button shows, so exactly one of the two is visible. The buttons are looked up
	 * lazily and skipped if the layout lacks them.
	 */
	void updatePlayPauseButtons(boolean playing) {
		final boolean activeTrack = (playing && isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (activeTrack) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (activeTrack) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with the cache service bound, a non-empty uri, and the cache file present on disk.
	 */
	boolean isCached(String uri) {
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null pageHtml gives false; a non-null one with no stored value yet gives true.
	 */
	boolean differsFromLastHtml(String pageHtml) {
		final boolean retval = (pageHtml != null) && (!pageHtml.equals(lastHtml));
		return retval;
	}

	/**
	 * Marks the index as current and reads the item from the adapter, so the list adapter must
	 * already be set. With a connected service it installs this playlist, resets the service,
	 * turns off auto-play and sends the play action with the index. trackTitleView is cleared so
	 * that refreshPlaybackUi re-reads the now-playing text, because it sets the title only when
	 * that view is null. Without a service, only the current index changes.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		final AudioItem track =
				(AudioItem) getListAdapter().getItem(trackIndex);
		if (track != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setAutoPlay(false);
				final Intent intent =
						new Intent(audioService.getPlayAction(),
								null, this, audioService.getClass());
				intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				trackTitleView = null;
				// Not yet bound: bind now and let the connection refresh the UI; already bound:
				// refresh right away.
				if (bound == false) {
					serviceStarted = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshPlaybackUi();
				}
			}
		}
	}

	// Hands a new playlist to the service, keeping its current track where possible.
	void updateServicePlaylist(Playlist newPlaylist) {
		// If the service holds a different playlist that is neither equal to the current one nor
		// the same as newPlaylist, the method returns and leaves the service alone. Otherwise it
		// keeps the service's index while that slot still holds the playing item; if not, it looks
		// the item up in newPlaylist by identity, then by URL. For example, a playing item that
		// moved from index 3 to index 5 ends up current at 5. The player state is copied either
		// way.
		if ((audioService != null) && (newPlaylist != null)) {
			final Playlist activePlaylist = audioService.getPlaylist();
			if (activePlaylist != null) {
				// When the service already holds a playlist equal to this screen's, no index is
				// carried over and only the state is copied.
				if (!activePlaylist.isEqualTo(playlist)) {
					if (!activePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int index = activePlaylist.getCurrentIndex();
					if ((index == -1) || !AudioItem.isSameTrack(activePlaylist.getItem(index), audioService.getCurrentItem())) {
						final AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOf(current.getUrl());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast =
						Toast.makeText(Audio95424.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for anything else.
	 */
	private String getTypeName(int types) {
		String arg = null;
		switch (types) {
		case RingtoneManager.TYPE_RINGTONE:
			arg = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			arg = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			arg = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + types);
		}
		return arg;
	}

	/**
	 * If the layout has no such view the lookup repeats on each call and the text is dropped.
	 */
	private void setTimeTotal(String totalTextDetail) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(totalTextDetail);
		}
	}

	final void setTimeCurrent(String posTextDetail) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(posTextDetail);
		}
	}

	/**
	 * Builds a playlist object that carries only the key, source, modes and class name, and hands
	 * it to the manager through a static setter before the EXPAND intent is sent. The intent
	 * carries the four resource-array ids and the JSON file name, and asks for a save after
	 * expanding. The spinner then shows until the manager's broadcast arrives. If the builder
	 * returns null, a toast appears and the list is redrawn from the playlist already held.
	 */
	final void expandPlaylist() {
		final Intent intent =
				new Intent("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.action.EXPAND",
						null,
						getApplicationContext(), Audio95424_PlaylistManager.class);
		final Playlist tempPlaylist = new PlaylistExpander(this)
				.withKey("Audio95424/playlist_527128_499528_95424")
				.withSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.withClassName(this.getClass().getName())
				.build();
		if (tempPlaylist != null) {
			Audio95424_PlaylistManager.setCurrentPlaylist(tempPlaylist);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95424_track_files);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95424_track_titles);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95424_track_descriptions);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95424_track_types);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95424_playlist.json");
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Stores the text in statusText as well, so onSaveInstanceState keeps it and onCreate can
	 * restore it.
	 */
	final void setTrackTitle(String message)
	{
		statusText = message;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(message);
		}
	}

	/**
	 * Reads the persisted name, defaulting to OFF. valueOf throws on a stored name that is not a
	 * constant and never returns null, so the playlist and service fallbacks run only if
	 * getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode retval = null;
		final SharedPreferences prefs =
				getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final String repeatName =
					prefs.getString("REPEAT_MODE",
							RepeatMode.OFF.name());
			retval = RepeatMode.valueOf(repeatName);
		}
		if (retval == null) {
			if (playlist != null) {
				retval = playlist.getRepeatMode();
			} else
			if (audioService != null) {
				retval = audioService.getRepeatMode();
			} else {
				retval = RepeatMode.OFF;
			}
		}
		return retval;
	}

	/**
	 * Same scheme as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder retval = null;
		final SharedPreferences prefs =
				getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final String playlistMode =
					prefs.getString("PLAYLIST_MODE",
							PlayOrder.SEQUENTIAL.name());
			retval = PlayOrder.valueOf(playlistMode);
		}
		if (retval == null) {
			if (playlist != null) {
				retval = playlist.getPlayOrder();
			} else
			if (audioService != null) {
				retval = audioService.getPlayOrder();
			} else {
				retval = PlayOrder.SEQUENTIAL;
			}
		}
		return retval;
	}

	/**
	 * Stores the first visible row and its pixel offset; for example, index 12 with top -30 means
	 * row 12 is scrolled 30 pixels above the list edge. With no child row the offset is 0. The
	 * playlist state and current index are stored too. These go to the activity-private
	 * preferences, not the file that holds the modes.
	 */
	private void saveListPosition() {
		final int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		final int top = (v == null) ? 0 : v.getTop();
		SharedPreferences preferences =
				getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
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
	 * True only while the service is connected and holds the same playlist as this screen.
	 */
	final boolean isPlayingPlaylist() {
		final boolean retval =
				(audioService != null) && (playlist != null) &&
				(playlist.isSameAs(audioService.getPlaylist()));
		return retval;
	}

	/**
	 * After stopping the ticker, the time label is made visible again whatever state the ticker
	 * left it in.
	 */
	void stopTimeBlink() {
		if ((progressTicker != null) && (timeCurrentView != null)) {
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Assumes telephony when no TelephonyManager is available; otherwise any phone type but NONE
	 * counts.
	 */
	private boolean hasTelephony() {
		boolean retval = true;
		final TelephonyManager tm =
				(TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			retval = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return retval;
	}

	/**
	 * Text priority: the service's now-playing text (unless it equals the "no track" string), plus
	 * the URL for downloadable items. Failing that, describeItem of this playlist's current item
	 * is used. If the text is still empty, a "listening to" line with the theme name is used. The
	 * result is a plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if ((audioService != null) && (audioService.hasTrack())) {
			final String title =
					audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) &&
					(title.equals(getString(R.string.no_track)) == false)) {
				shareText =
						getString(R.string.listening_to, title);
			}
			final AudioItem audioItem =
					audioService.getCurrentItem();
			if ((audioItem != null) && (audioItem.isDownloadable() == true)) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += audioItem.getUrl();
			}
		} else
		if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			final AudioItem audioItem =
					playlist.getCurrentItem();
			shareText =
					describeItem(audioItem);
		}
		if (shareText.length() == 0) {
			final String title =
					ActionBarHelper.themeNameFor(this, themeIndex);
			shareText =
					getString(R.string.listening_to, title);
		}
		final Intent intent =
				new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Puts the indeterminate spinner in the refresh item's action view; before the menu exists it
	 * only sets progressPending.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Zeroes the seek bar and sets the current time to "0:00".
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	/**
	 * Removes the spinner and clears the pending flag, so a menu built later will not show it
	 * again.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * The seek bar is looked up again on every call because onStop drops the reference. It is
	 * enabled only while the service plays this playlist. A position or duration of -1 is shown as
	 * "0:00". While playing, any queued progress update is removed before a new one is posted 1000
	 * ms later, so at most one sits in the queue. The seek listener is installed again on each
	 * call.
	 */
	final void refreshPlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && (isPlayingPlaylist())) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					final int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						final String progressText =
								TimeFormatter.format(position);
						setTimeCurrent(progressText);
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					final int duration = audioService.getDuration();
					if (duration != -1) {
						final String durationText =
								TimeFormatter.format(duration);
						setTimeTotal(durationText);
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.removeCallbacks(progressUpdater);
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener10(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Hands this screen's playlist to the manager through the static setter and asks it to write
	 * the JSON file; the PLAYLIST_SAVED broadcast reports completion.
	 */
	final void savePlaylist() {
		final Intent intent =
				new Intent("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.action.SAVE",
						null, this, Audio95424_PlaylistManager.class);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95424_playlist.json");
		Audio95424_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startTimeBlink() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/**
	 * Draws both indicators from the persisted modes, not from either playlist.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	void playFirstTrack() {
		playTrack(0);
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent item) {
		super.onActivityResult(reqCode, resCode, item);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play starts the playlist's current index (0 without a playlist) with player type 0. Pause
	 * and stop are sent only to a connected service. Previous and next go through the service
	 * while it plays this playlist. Otherwise they only move this playlist's cursor and redraw the
	 * list, without starting playback.
	 */
	@Override
	public void onClick(View button) {
		if (button != null) {
			final int buttonId = button.getId();
			if (buttonId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reset();
					final Intent intent =
							new Intent(audioService.getPlayAction(), 
									null, this, audioService.getClass());
					int activeItem = 0;
					if (playlist != null) {
						activeItem = playlist.getCurrentIndex();
					}
					intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", activeItem);
					intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else
			if (buttonId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), 
							null, this, audioService.getClass()));
				}
			} else
			if (buttonId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass()));
				}
			} else
			if (buttonId == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), 
							null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						final BaseAdapter adapter =
								(BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Audio95424.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else
			if (buttonId == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), 
							null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.advance(TrackChangeReason.MANUAL);
						final BaseAdapter adapter =
								(BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Audio95424.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else
			if (buttonId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so the tap turns shuffle off.
				final PlayOrder oldMode = getPlaylistMode();
				if (oldMode == PlayOrder.SEQUENTIAL) {
					// Turn it on.
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					// Back it off.
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else
			if (buttonId == R.id.indicator_repeat_box) {
				// The repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				final RepeatMode oldMode = getRepeatMode();
				switch (oldMode) {
					case OFF:
						// Turn it on.
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						// Back it off.
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	/**
	 * The item id holds the adapter position added by onCreateContextMenu, and listOffset turns it
	 * into a playlist index. The group id selects the action: 1 to 3 set ringtone, notification or
	 * alarm sound; 4 shares; 6 opens track info; 11 and 12 download with or without auto-play; 13
	 * cancels a download; 14 and 15 play; 16 and 17 pause or stop the current track; 18 rewinds
	 * the stored position; 19 deletes the cached copy. Every known group returns true, and unknown
	 * groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean retval = false;
		final int clickedIndex = item.getItemId();
		if (clickedIndex != -1) {
			final int trackIndex = clickedIndex + listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled == true) {
					setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled == true) {
					setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled == true) {
					setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				Intent intent = null;
				if (shareEnabled == true) {
					if (playlist != null) {
						final AudioItem track = playlist.getItem(trackIndex);
						if (track != null) {
							String shareText = describeItem(track);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeIndex));
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(Audio95424.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Audio95424.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				if (intent != null) {
					startActivity(intent);
				}
				break;
			case 6:
				if (playlist != null) {
					final AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						// Stores the track and opens progress dialog 3; onPrepareDialog then
						// starts the matching info task.
						track.getSource().isLive();
						pendingItem = track;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					final AudioItem track = playlist.getItem(trackIndex);
					// Live streams are never downloaded. With the cache service bound the call is
					// direct; otherwise an intent starts the cache service with the URL and the
					// auto-play flag.
					if ((track != null) && (track.isDownloadable())) {
						final boolean live =
								track.getSource().isLive();
						if (live == false) {
							if (cacheService != null) {
								cacheService.download(track.getUrl(),
										false, true);
							} else {
								final Intent downloadIntent =
										new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
												null, getApplicationContext(),
												AudioCacheService.class);
								downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
										track.getUrl());
								downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					final AudioItem track = playlist.getItem(trackIndex);
					if ((track != null) && (track.isDownloadable())) {
						final boolean live =
								track.getSource().isLive();
						if (live == false) {
							if (cacheService != null) {
								cacheService.download(track.getUrl(),
										false, false);
							} else {
								final Intent downloadIntent =
										new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
												null, getApplicationContext(),
												AudioCacheService.class);
								downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
										track.getUrl());
								downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
			case 13:
				if ((playlist != null) && (cacheService != null)) {
					final AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						cacheService.cancelDownload(track.getUrl());
					}
				}
				break;
			case 14:
				playTrack(trackIndex);
				break;
			case 15:
				playTrack(trackIndex);
				break;
			case 16:
				// Acts only when this row is the service's current track on this playlist, turning
				// off auto-play before pausing.
				if ((audioService != null) && (playlist != null)) {
					final boolean playing =
							(playlist.isSameAs(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(trackIndex));
					if (playing == true) {
						audioService.reset();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), 
								null, this, audioService.getClass()));
					}
				}
				break;
			case 17:
				if ((audioService != null) && (playlist != null)) {
					final boolean playing =
							(playlist.isSameAs(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(trackIndex));
					if (playing == true) {
						audioService.reset();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), 
								null, this, audioService.getClass()));
					}
				}
				break;
			case 18:
				// If this row is playing, it seeks to 0 and also zeroes the cached resume
				// position. Otherwise only the cached position is zeroed, which needs the cache
				// service. The list is redrawn only when something changed.
				if ((audioService != null) && (playlist != null)) {
					boolean refresh = false;
					final boolean playing =
							(playlist.isSameAs(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(trackIndex));
					if (playing == true) {
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setPosition(playlist.getUrlAt(trackIndex), 0);
						}
						refresh = true;
					} else
					if (cacheService != null) {
						cacheService.setPosition(playlist.getUrlAt(trackIndex), 0);
						refresh = true;
					}
					if (refresh == true) {
						final BaseAdapter adapter =
								(BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					final AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						// With the cache service bound, it deletes directly; otherwise a DELETE
						// intent starts the service with the URL.
						if (cacheService != null) {
							cacheService.deleteItem(track.getUrl());
						} else {
							final Intent deleteIntent =
									new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE",
											null, getApplicationContext(),
											AudioCacheService.class);
							deleteIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
									track.getUrl());
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			retval = true;
		} else {
			retval = super.onContextItemSelected(item);
		}
		return retval;
	}

	/**
	 * Inflates the playback controls, wires their clicks to onClick, themes the action bar,
	 * registers the list for context menus, and restores dialog and title state from a saved
	 * bundle. It then chooses how to get the playlist. If the manager is idle, the playlist is
	 * built synchronously or loaded from JSON. If the manager is busy, this screen waits for its
	 * broadcast instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		final boolean wasShowing;
		boolean showDetails = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		final ViewStub controlsHolder = (ViewStub) findViewById(R.id.music_controls);
		if (controlsHolder != null) {
			controlsHolder.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated root's own id instead of replacing it with the stub's.
			controlsHolder.setInflatedId(ViewStub.NO_ID);
			final View view = controlsHolder.inflate();
			if (view != null) {
				final TextView title = (TextView) view.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// parseColor throws IllegalArgumentException for a malformed string; the
						// title then keeps its layout color.
						title.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						;
					}
				}
			} else {
				controlsHolder.setVisibility(View.GONE);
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
		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		final View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.themeIndexFor(this);
		}
		final ActionBar actionBar =
				getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configureActionBar(actionBar, false, styleHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyActionBarTheme(this, actionBar, themeIndex);
		}
		final ListView listView =
				getListView();
		this.registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			final Resources resources =
					getResources();
			ImageLoader.loadImage(backgroundImage, resources, R.drawable.audio95424_background_image);
		}
		if (savedInstanceState != null) {
			// A fetch that was in flight, or a dialog that was showing, marks the details as
			// needed. That makes the load below pass a max age of 0 instead of one day.
			wasShowing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message2 = "got mLastBad7Html: " + lastHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				showDetails = true;
			} else {
				showDetails = wasShowing;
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
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh create, with no saved bundle, may auto-play in updateList.
		restoreScrollPending = (savedInstanceState == null);
		if (!Audio95424_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable =
					Playlist.isExpandable(this, R.array.Audio95424_track_types, R.array.Audio95424_track_files);
			// A non-expandable playlist is built directly from the four resource arrays and shown
			// at once, without the manager.
			if (playlistExpandable == false) {
				playlist = new PlaylistExpander(this)
						.withKey("Audio95424/playlist_527128_499528_95424")
						.fromResources(this,
						R.array.Audio95424_track_files,
						R.array.Audio95424_track_titles,
						R.array.Audio95424_track_descriptions,
						R.array.Audio95424_track_types)
						.withSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.withClassName(this.getClass().getName())
						.build();
				updateList(listView);
			} else {
				needRefreshAction = true;
				long maxAge = ((showingTrackInfo == false) && (showDetails == false))
						? DateUtils.DAY_IN_MILLIS : 0L;
				loadPlaylist(maxAge);
			}
		} else {
			// After recreation the saved flag is kept; only a fresh create computes expandability
			// here.
			if (savedInstanceState == null) {
				playlistExpandable =
						Playlist.isExpandable(this, R.array.Audio95424_track_types, R.array.Audio95424_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio95424_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		final LinearLayout contentLayout =
				(LinearLayout) findViewById(R.id.contentLayout);
		ActivityTracker.onActivityCreated(this, contentLayout);
		ThemeHelper.applyTheme(this);
		final WindowManager wm =
				(WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		final Display display =
				wm.getDefaultDisplay();
		if (display != null) {
			displayRotation =
					display.getRotation();
		}
	}

	/**
	 * Entries are added only for a valid playlist index. Their item id is the adapter position,
	 * not the playlist index, so onContextItemSelected adds listOffset again. The ringtone entry
	 * also requires a telephony device; the track-info entry needs the item itself.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		final int trackIndex = info.position + listOffset;
		if ((playlist != null) && (playlist.isValidIndex(trackIndex))) {
			final AudioItem track = playlist.getItem(trackIndex);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if ((ringtoneEnabled == true) && (hasTelephony())) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled == true) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled == true) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled == true) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Id 0 is the about dialog, 2 the track-info dialog, and 3 the indeterminate "getting track
	 * info" progress. The inflated info view is kept in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case 2:
			final LayoutInflater inflater =
					LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog =
					new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListenerSecond(this))
					.setOnCancelListener(new DialogCancelListenerSecond(this))
					.create();
			break;
		case 3:
			final ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new TaskCancelListenerSecond(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider gets an intent built from what is playing at the moment the menu is
	 * created. The refresh item is kept only when needRefreshAction is set, and a spinner
	 * requested earlier is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater;
		inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled == true) {
			final MenuItem shareMenu = menu.findItem(R.id.share);
			if (shareMenu != null) {
				final ShareActionProvider shareProvider =
						(ShareActionProvider) shareMenu.getActionProvider();
				if (shareProvider != null) {
					// Create a share intent.
					shareProvider.setShareHistoryFileName("share_history.xml");
					final Intent intent = buildShareIntent();
					shareProvider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels the info task and drops references to the service and the background image's
		// drawables, so the view no longer holds the image.
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		AudioService service = audioService;
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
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
	protected void onListItemClick(ListView parent, View v, int position, long id) {
		// A negative index after the offset is ignored.
		final int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(parent, v, position, id);
	}

	/**
	 * Refresh saves the scroll position before expanding, so updateList can return to it. The
	 * shuffle entries apply the mode but leave itemSelected false, so they still go on to
	 * ActionBarHelper and the superclass. The repeat entries count as handled only when a playlist
	 * exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSelected = false;
		Intent intent = null;
		final int identifier = item.getItemId();
		switch (identifier) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), 
						null, this, audioService.getClass()));
			}
			itemSelected = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			itemSelected = true;
			break;
		case R.id.share:
			intent = buildShareIntent();
			startActivity(intent);
			itemSelected = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			itemSelected = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			itemSelected = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				itemSelected = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				itemSelected = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				itemSelected = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				final AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			itemSelected = true;
			break;
		}
		final boolean retval =
				(itemSelected == true) ||
				ActionBarHelper.handleOptionsItem(this, item) ||
				super.onOptionsItemSelected(item);
		return retval;
	}

	/**
	 * Saves the scroll position so updateList can return to it, and ends the retained-instance
	 * window.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For each optional section (artist, album, year, stream details, description), the
		// heading, divider and text are shown together when the string is non-empty and hidden
		// together otherwise. A missing title shows a placeholder instead.
		if (id == 2) {
			if (showingTrackInfo == true) {
				if (trackInfoView != null) {
					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
							textView.setText(trackInfoTitle);
						} else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistTitle = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (artistTitle != null) {
							artistTitle.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistTitle != null) {
							artistTitle.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					View albumTitle = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (albumTitle != null) {
							albumTitle.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumTitle != null) {
							albumTitle.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					View yearTitle = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (yearTitle != null) {
							yearTitle.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearTitle != null) {
							yearTitle.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					View shoutcastTitle = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (shoutcastTitle != null) {
							shoutcastTitle.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastTitle != null) {
							shoutcastTitle.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					View descriptionTitle = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
						if (descriptionTitle != null) {
							descriptionTitle.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							final ScrollView scroller = 
									(ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null) {
								// Posted so the saved scroll offset is applied after the dialog
								// has been laid out.
								scroller.post(new ScrollToRunnableSecond(this, scroller));
							}
						}
					} else {
						if (descriptionTitle != null) {
							descriptionTitle.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else
		if (id == 3) {
			final AudioItem track =
					pendingItem;
			if (track != null) {
				final boolean liveStream =
						track.getSource().isLive();
				// For a live stream the metadata is fetched only when the URL differs from
				// lastHtml; otherwise the dialog opens with empty metadata.
				if (liveStream) {
					final boolean differs =
							differsFromLastHtml(track.getUrl());
					if (differs) {
						pendingItem = track;
						final TrackLoadListenerSecond callback =
								new TrackLoadListenerSecond(this, track);
						MetadataFetchTask fetchTask =
								new MetadataFetchTask(callback);
						currentTask = fetchTask;
						fetchTask.execute(track.getUrl());
					} else {
						final StreamMetadata cachedMetadata =
								StreamMetadata.empty();
						showTrackInfo(track, cachedMetadata);
					}
				} else {
					pendingItem = track;
					final MetadataLoadCallbackSecond callback =
							new MetadataLoadCallbackSecond(this, track);
					// Asset tracks are opened under the playlist folder when there is one; for
					// example, folder "audio" and URL "a.mp3" open "audio/a.mp3". If opening
					// fails, the task and pending item are cleared and the fallback runnable is
					// posted. Other tracks are read by a stream task from their URL.
					final boolean builtIn = track.isAsset();
					if (builtIn == true) {
						final AssetInfoTask assetTask =
								new AssetInfoTask(callback);
						currentTask = assetTask;
						try {
							String assetName = track.getUrl();
							final String folder = playlist != null ? playlist.getFolder() : null;
							if ((folder != null) && (!"".equals(folder))) {
								assetName = folder + "/" + assetName;
							}
							final AssetFileDescriptor afd =
									getAssets().openFd(assetName);
							assetTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							currentTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnableSecond(this, track));
							}
						}
					} else {
						final StreamInfoTask streamTask =
								new StreamInfoTask(callback);
						currentTask = streamTask;
						streamTask.execute(track.getUrl());
					}
				}
			} else {
				// The dialog was prepared with no pending item, so an error runnable is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnableSecond(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the persisted shuffle and repeat modes; an unknown
	 * repeat mode checks the "off" entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			final SubMenu menu2 = shuffleItem.getSubMenu();
			if (menu2 != null) {
				final PlayOrder mode = getPlaylistMode();
				final int subItemIndex =  (mode == PlayOrder.SEQUENTIAL) ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				final MenuItem subItem2 = menu2.findItem(subItemIndex);
				if (subItem2 != null) {
					subItem2.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			final SubMenu menu2 = repeatItem.getSubMenu();
			if (menu2 != null) {
				int subItemIndex = R.id.repeat_mode_off;
				final RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					subItemIndex = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					subItemIndex = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					subItemIndex = R.id.repeat_mode_all;
					break;
				default:
					subItemIndex = R.id.repeat_mode_off;
					break;
				}
				final MenuItem subItem2 = menu2.findItem(subItemIndex);
				if (subItem2 != null) {
					subItem2.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed. An expanded playlist is expanded again, a saved one
	 * is reloaded with a one-day max age, and any other status is left alone.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			final PlaylistStatus status =
					Audio95424_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else
			if (status == PlaylistStatus.SAVED) {
				final long maxAgeMillisecs = DateUtils.DAY_IN_MILLIS;
				loadPlaylist(maxAgeMillisecs);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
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
	 * Marks that a configuration change is retaining the instance; onPause clears the mark.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The list state is also kept in listState. The dialog scroll offset is saved only while the
	 * info dialog is up and inflated; otherwise onCreate reads the default 0. Everything else that
	 * onCreate restores is written unconditionally.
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
		if ((showingTrackInfo == true) && (trackInfoView != null)) {
			final ScrollView scroller =
					(ScrollView) trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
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

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onActivityStarted(this);
		ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeIndex);
		streamType = PodcastPreferences.getPlayerType(this);
		// The serviceStarted check prevents a second bind while the first is still pending.
		if ((this.bound == false) && (serviceStarted == false)) {
			serviceStarted = true;
			final Intent intent =
					new Intent("com.CyleRia.OumKalthoum.audio.action.START",
							null, this, AudioService.class);
			intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
			this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when absent, so repeated starts do not
		// register it twice; onStop unregisters it and clears it.
		if (audioReceiver == null) {
			IntentFilter filter =
					new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio95424$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				this.registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter =
					new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio95424$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				this.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter =
					new IntentFilter("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95424.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio95424$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				this.registerReceiver(playlistReceiver, filter);
			}
		}
		// Runs at once with whatever service reference is held; until the service is playing this
		// playlist the seek bar stays disabled.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves only expandable playlists, and only when the manager is not already saving or
		// expanding.
		if (playlistExpandable && !Audio95424_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Unbinding resets both flags, so the next onStart binds again.
		if (this.bound == true) {
			this.unbindService(audioConnection);
			this.bound = false;
			this.serviceStarted = false;
		}
		if (audioReceiver != null) {
			this.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			this.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			this.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Dropping the cached views makes the next refresh look them up again, and the null title
		// view makes refreshPlaybackUi set the now-playing text again.
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		ActivityTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}

}
