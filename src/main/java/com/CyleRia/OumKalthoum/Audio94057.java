/*
 * Shows one playlist of audio tracks and drives a separate audio service that plays them, with
 * transport buttons, a seek bar, shuffle and repeat toggles, and per-track context actions such as
 * setting a ringtone, sharing, downloading and showing track info. The playlist is either built at
 * once from four resource arrays or loaded, expanded and saved by the playlist manager service.
 * The activity hands that service its list through the static setCurrentPlaylist slot and hears
 * back through broadcasts. onStart binds the player service and registers three broadcast
 * receivers; onStop saves, unbinds and unregisters them, so audioService and cacheService are
 * null-checked at every use. Shuffle and repeat choices persist in one shared-preferences file and
 * are copied to both the local playlist and the service's playlist. Track info is fetched by
 * background tasks started when the progress dialog is prepared, and the results are kept in
 * fields that survive recreation through the saved instance state.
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
 * One onClick handles every transport button and both mode indicators, because onCreate registers
 * this activity as their listener; the ListActivity base supplies the list view, the adapter slot
 * and the row-click and context-menu hooks.
 */
public class Audio94057 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugEnabled = true;
	/**
	 * File name that the playlist manager reads and writes; every load, expand and save intent
	 * passes the same name, so they all work on one stored playlist.
	 */
	static final String PLAYLIST_FILENAME = "Audio94057_playlist.json";
	/**
	 * Static, so one helper instance is shared by every instance of this activity; onCreate asks
	 * it whether the home icon acts as up for the "list" screen.
	 */
	private static HomeAsUpHelper artworkHelper = new HomeAsUpHelper();
	/**
	 * Contents and scroll offset of the track info dialog. They are filled by applyStreamMetadata
	 * or by the info task callbacks, written to the bundle in onSaveInstanceState and read back in
	 * onCreate, so the dialog can be redrawn after a rotation without fetching again.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched for the progress dialog. It is non-null only while a fetch
	 * is pending, and postTrackInfo, onDestroy and a failed asset open set it back to null.
	 */
	AudioItem trackPendingInfo;
	/**
	 * The running info fetch; onDestroy cancels it, and postTrackInfo drops it once a result is
	 * posted.
	 */
	TrackInfoTask infoTask;
	/**
	 * URI whose info fetch failed; isNewHtml compares against it so that URI is not fetched again.
	 * Declared volatile, so a write on one thread is visible to reads on another.
	 */
	volatile String lastBadHtml;
	/**
	 * True only on a fresh creation, until bindListAdapter has had one chance to start playback
	 * while both the service and the playlist exist.
	 */
	boolean needsInitialScroll;
	/**
	 * List scroll state captured in onSaveInstanceState and onRestoreInstanceState, applied once
	 * by onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * The action bar refresh item, which also hosts the progress spinner; it is null before
	 * onCreateOptionsMenu runs and whenever the refresh action was removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * A spinner request made while refreshMenuItem was still null, replayed by onCreateOptionsMenu
	 * and cleared by hideProgressIndicator.
	 */
	private boolean progressWanted;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it for expandable playlists
	 * and the saved state carries it across recreation.
	 */
	private boolean needsRefreshAction;
	/**
	 * Gates both the filling of the track info dialog in onPrepareDialog and the saving of its
	 * scroll offset in onSaveInstanceState.
	 */
	boolean showingTrackInfo;
	/**
	 * Difference between list row positions and playlist indices; onListItemClick,
	 * onCreateContextMenu and onContextItemSelected all add it to a row position before touching
	 * the playlist.
	 */
	private int listOffset;
	/**
	 * The playlist this activity shows. It can be a different object from the service's playlist,
	 * which is why the code compares them with isSameAs and isEqualTo rather than assuming they
	 * are equal.
	 */
	Playlist playlist;
	AsyncTask adapter;
	/**
	 * Cached views, looked up lazily with findViewById; onStop drops seekBar and trackTitleView,
	 * so their setters look them up again on next use.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last now-playing text passed to setTrackTitle, saved as "StatusText" and shown again by
	 * onCreate after recreation.
	 */
	String statusText;
	/**
	 * The bound player service. Every path checks it for null before use, and onDestroy clears it.
	 */
	AudioService audioService;
	private Audio94057$AudioServiceReceiver audioServiceReceiver;
	boolean serviceBound;
	/**
	 * The bound cache service, or null. When it is null, downloads and deletes are sent as intents
	 * to AudioCacheService instead, while cancelling a download and resetting a bookmark are
	 * skipped.
	 */
	AudioCacheService cacheService;
	private Audio94057$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Theme index for the action bar and for fallback share text; it stays -1 until onCreate
	 * resolves it with ActionBarHelper.themeIndexFor.
	 */
	int contextAudioType = -1;
	/**
	 * Player type read from preferences on every onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * serviceConnected and serviceBindRequested together keep onStart and playTrack from binding
	 * twice; onStop resets both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;
	/**
	 * Feature switches for the context menu entries and for the share action in the options menu.
	 * All start true, and each is checked both when the menu is built and when an item is chosen.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * View of the track info dialog, inflated once in onCreateDialog and then reused by
	 * onPrepareDialog and onSaveInstanceState.
	 */
	private View trackInfoView;
	boolean trackInfoOpen = false;
	private Audio94057$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Task cancelled and dropped in onStop.
	 */
	private CacheSyncTask8 expandTask;
	/**
	 * Whether the track arrays describe a playlist that must go through the playlist manager. It
	 * controls loading in onCreate, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Set when a configuration change retains state and cleared again in onPause.
	 */
	private boolean configChanging;
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that constructs the
	 * activity; postTrackInfo and onPrepareDialog post their dialog updates through it.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation recorded in onCreate; -1 until the display is read.
	 */
	private int displayRotation = -1;

	/**
	 * Builds the "listening to" text. Title, artist, album and year give "Title (Artist, Album,
	 * Year)"; fields that are missing are dropped with their commas, so "Title (Year)" is
	 * possible. A shareable URI is appended after a space.
	 */
	private String describeItem(AudioItem selected) {
		String name = "";

		if (selected != null) {
			name = selected.getTitle();
			if (name != null && name.length() > 0) {
				String artist = selected.getArtist();
				String album =  selected.getAlbum();
				String year = selected.getYear();

				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				// Example: title "T", no artist, album "A", year "Y" skips the artist branch and
				// gives "T (A, Y)". With all three fields missing, no parentheses are added and
				// the name stays "T".
				if (hasArtist || hasAlbum || hasYear) {
					name += " (";
					if (hasArtist) {
						name += artist;
						if (hasAlbum) {
							name += ", " + album;
						}
						if (hasYear) {
							name += ", " + year;
						}
					} else if (hasAlbum) {
						name += album;
						if (hasYear) {
							name += ", " + year;
						}
					} else if (hasYear) {
						name += year;
					}
					name += ")";
				}
				// For an item with a subtitle the URI follows the name after one space, for
				// example "T (A) uri"; the length check only guards the separator.
				if (selected.hasSubtitle()) {
					if (name.length() > 0) {
						name += " ";
					}
					name += selected.getUrl();
				}
			} else {
				// Without a title only the URI is used; a null URI becomes an empty name.
				name = selected.getUrl();
				if (name != null && name.length() > 0) {
					name = selected.getUrl();
				} else {
					name = "";
				}
			}
		}
		// A null item still gives the listening-to text with an empty name.
		return getString(R.string.listening_to, name);
	}

	/**
	 * Checks storage, then the index, then live streams and telephony, and only then starts
	 * SetRingtoneService with the item, the playlist folder and the RingtoneManager type. Success
	 * or failure comes back as the RINGTONE_SET and ERROR broadcasts registered in onStart.
	 */
	private void setAsRingtoneType(int trackNumber, int type) {
		// Setting a sound needs mounted external storage; without it only a toast is shown.
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (mounted) {
			if (playlist != null) {
				AudioItem selected = null;
				// An index outside the playlist leaves selected null, which leads to the
				// could-not-get-item toast rather than an exception.
				if (playlist.isValidIndex(trackNumber)) {
					selected = playlist.getItem(trackNumber); 
				}
				if (selected != null) {
					// Live streams have no file to copy, so they are rejected before the service
					// is started.
					if (selected.getSource().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (hasPhoneHardware() == false && type == RingtoneManager.TYPE_RINGTONE) {
						// Devices without telephony cannot use a ringtone
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", selected);
						// The folder goes along because asset tracks are stored under it;
						// onPrepareDialog builds the asset path the same way.
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the playlist manager's LOAD action with the shared file name and a maximum age in
	 * milliseconds; callers pass either 0 or one day. The playlist is expected back through the
	 * manager broadcasts registered in onStart.
	 */
	private void loadPlaylist(long expirationPeriod) {
		Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.action.LOAD", null, this, Audio94057_PlaylistManager.class);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationPeriod);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps the playlist into the
	 * existing one. It then restores the saved scroll position and, on a fresh creation, may start
	 * playback. A null list does nothing.
	 */
	void bindListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94057));
			} else {
				// The existing adapter is always a PlaylistAdapter here, because this method is
				// the only place shown that sets one.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Restores the first visible row and its pixel offset written by savePosition;
				// both default to 0.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Runs on every bind, so an expand or reload keeps the row the user was on.
				// onResume then applies listState on top of it when the activity was recreated.
				getListView().setSelectionFromTop(index, top);
			}
			if (needsInitialScroll && playlist != null && audioService != null) {
				// isSameAs compares this activity's list with the one the service holds, so a
				// service holding a different list counts as not playing ours.
				boolean itemInPlaylist = playlist.isSameAs(audioService.getPlaylist());
				// Starts the first track only when the service asks for autoplay, or when it is
				// stopped and holding some other playlist. A service already playing this playlist
				// is left alone.
				if (audioService.isPreparing() || (audioService.isIdle() && !itemInPlaylist)) {
					playTrack(0);
				}
				// Cleared so a later rebind of the adapter, for example after an expand, never
				// starts playback again.
				needsInitialScroll = false;
			}
		}
	}

	/**
	 * Fills the track info fields for a live stream from the fetched metadata. The item supplies
	 * the base title and the description, and the metadata adds the song title and the listener
	 * and bitrate lines.
	 */
	void applyStreamMetadata(AudioItem item, StreamMetadata metadata) {
		// Compares by identity with the shared empty instance, so any other metadata object, even
		// one without values, takes the detailed branch.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			// getSongTitle must be non-null here, because its length is read without a null check.
			if (metadata.getSongTitle().length() > 0) {
				// With a song title, the title reads as the item title, a blank line, then the
				// song title, for example "Radio\n\nSong" with "\n" as the line separator.
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A stream status of zero is shown as offline; any other value is shown as online.
			trackInfoShoutcast = (metadata.getStreamStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
					+ separator
					+ getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
					+ separator
					+ getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
					+ separator
					+ getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
					+ separator
					+ getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Stream metadata carries no artist, album or year, so these fields are cleared and their
		// dialog sections are hidden.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	boolean isCached(String uri) {
		// True only for a non-empty URI whose cache file exists while the cache service is bound.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	// Hands a freshly loaded playlist to the service, keeping the service's current track selected
	void syncServicePlaylist(Playlist loaded) {
		// Does nothing until both the service and a loaded playlist exist.
		if (audioService != null && loaded != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				// If the service already holds the very playlist object this activity shows, its
				// selection is already correct and only the player state is copied.
				if (!current.isEqualTo(playlist)) {
					// A different playlist in the service is kept; a freshly loaded list must not
					// replace it.
					if (!current.isSameAs(loaded)) {
						return;
					}
					int index = current.getCurrentIndex();
					// The service's current index can be missing or point at another item once the
					// list was rebuilt. The current item is then looked up again in the new list,
					// first by item and then by URI.
					if (index == -1 || !AudioItem.isSameTrack(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = loaded.indexOf(item);
							if (index == -1) {
								index = loaded.indexOf(item.getUrl());
							}
						} else {
							index = -1;
						}
					}
					// An item not found gives -1, which fails this check, so the loaded playlist
					// keeps its own current index.
					if (loaded.isValidIndex(index)) {
						loaded.setCurrentIndex(index);
					}
				}
				// Carries the playing or paused state over, so swapping the list object does not
				// look like a player change.
				loaded.setState(audioService.getPlayerState());
			}
			// Runs even when the service had no playlist; reset follows so the service drops
			// whatever it derived from its previous list.
			audioService.setPlaylist(loaded);
			audioService.reset();
		}
	}

	/**
	 * Applies a finished info fetch: the task bookkeeping is cleared at once and the dialog update
	 * itself is posted.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Clears the task and the pending item before posting, so onSaveInstanceState no longer
		// stores a fetch that has finished.
		infoTask = null;
		trackPendingInfo = null;
		if (uiHandler != null) {
			// Posted rather than run here, so the dialog update runs on the handler's thread after
			// the calling code returns.
			uiHandler.post(new Audio94057PlaybackStartTask(this, item, metadata));
		}
	}

	/**
	 * The order must be non-null, because a switch on a null enum throws NullPointerException; any
	 * value other than SHUFFLE shows the off image.
	 */
	private void updateShuffleIndicator(PlayOrder order) {
		ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleImage != null) {
			switch (order) {
			case SEQUENTIAL:
				shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies an order to both the local and the service playlists, refreshes the indicator,
	 * stores the order under PLAYLIST_MODE for getPlaylistMode, and shows the toast only when one
	 * is given. Menu callers pass null to stay silent.
	 */
	private void setPlaylistMode(PlayOrder order, String toast) {
		if (playlist != null) {
			// setPlayOrder comes before shuffle, so the shuffled order is created under the new
			// mode.
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist listeningPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (listeningPlaylist != null) {
			listeningPlaylist.setPlayOrder(order);
			// The service's playlist is shuffled only when its order differs from this activity's
			// freshly shuffled list, or when there is no local list. This avoids shuffling an
			// identical order twice.
			if (order == PlayOrder.SHUFFLE && (playlist != null ? !listeningPlaylist.hasSameOrder(playlist) : true)) {
				listeningPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(order);
		// The same preferences file and key that getPlaylistMode reads, so the indicator, the
		// option menu checks and later playlist builds all follow this choice.
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				// commit writes synchronously and returns a success flag, which is not read here.
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatImage != null) {
			switch (mode) {
			case OFF:
				repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the local playlist, updates the indicator and stores it
	 * under REPEAT_MODE, the key getRepeatMode reads. Each part is skipped when its target is
	 * null.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * Shows exactly one of the two buttons. Pause is visible only when playback is running and the
	 * service holds this playlist; for example, isPlaying true with another playlist in the
	 * service still shows play.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean listeningThisPlaylist = isPlaying && isPlayingPlaylistItem();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(listeningThisPlaylist ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(listeningThisPlaylist ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True for a non-null URI that differs from the last failed one; while lastBadHtml is null,
	 * every non-null URI counts as new.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Selects position in the local playlist, hands that playlist to the service and asks the
	 * service to play that index. If the service is not bound yet, nothing is started.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			// The index is set before the service receives the playlist, so the service sees the
			// chosen track as current.
			playlist.setCurrentIndex(position);
		}
		// Reads the item through the adapter, which must already be set; playTrack is reached only
		// from list and menu actions that follow binding.
		AudioItem selected = (AudioItem) getListAdapter().getItem(position);
		if (selected != null) {
			if (audioService != null) {
				// Order matters: the service takes the list, resets, has autoplay turned off, and
				// only then gets the play intent carrying the index.
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", position);
				startService(intent);
				// Clearing the cached title view makes refreshSeekBar fetch and set the new
				// now-playing text.
				trackTitleView = null;
				// If the service is not yet bound, the bind is requested here and the seek bar is
				// refreshed when the connection arrives.
				if (!serviceConnected) {
					serviceBindRequested = true;
					bindService(intent, playerConnection, BIND_AUTO_CREATE);
				} else {
					refreshSeekBar();
				}
			}
		}
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// One toast object is reused, so a new message replaces the one on screen instead of
			// queuing.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Gives the readable name of a RingtoneManager type for the toasts in setAsRingtoneType.
	 */
	private String ringtoneTypeName(int type) {
		String name = null;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			// Only the three RingtoneManager types are valid here; callers pass only those.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * setTotalTime and setCurrentTime cache their views the same way as the other view fields and
	 * do nothing while the view is missing.
	 */
	private void setTotalTime(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	final void setCurrentTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Rebuilds the playlist descriptor with the current shuffle and repeat choices and asks the
	 * playlist manager to expand it from the four track arrays and save it afterwards. The spinner
	 * shows until hideProgressIndicator runs.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio94057_PlaylistManager.class);
		// Uses the same key and class name as the direct build in onCreate, so both paths describe
		// the same playlist.
		Playlist expanded = new PlaylistExpander(this)
			.withKey("Audio94057/playlist_527128_499528_94057")
			.withSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.withClassName(getClass().getName())
			.build();
		if (expanded != null) {
			// The expand service reads the playlist from this static slot, so it is set before
			// startService.
			Audio94057_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio94057_track_files);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94057_track_titles);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio94057_track_descriptions);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94057_track_types);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// If the expanded list cannot be built, the adapter is bound to the current playlist
			// so the list still shows something.
			bindListAdapter(getListView());
		}
	}

	final void setTrackTitle(String text) {
		// statusText changes even when the view is missing, so the saved state still carries the
		// latest text.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * The shared source for the repeat indicator, the option menu checks and playlist builds, so
	 * they all agree with the last setRepeatMode.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
			// constant. The fallback below runs only when prefs is null, because a missing key
			// already yields OFF.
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
		PlayOrder order = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// Same pattern as getRepeatMode: an unknown stored name throws, and a missing key
			// yields SEQUENTIAL.
			order = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else if (audioService != null) {
				order = audioService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	/**
	 * Stores the first visible row and its pixel offset for bindListAdapter, plus the playlist's
	 * state name and current index. Called from onPause and before an expand.
	 */
	private void savePosition() {
		// getFirstVisiblePosition is a row position, not adjusted by listOffset, which matches how
		// bindListAdapter hands it back to setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// The first child's top offset keeps partial scrolling, and is 0 for an empty list.
		int top = (view == null ? 0 : view.getTop());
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
	 * Compares playlists only; it does not look at the player state, so a paused or stopped
	 * service holding this playlist still counts.
	 */
	final boolean isPlayingPlaylistItem() {
		boolean isPlaying = false;
		if (audioService != null) {
			Playlist listeningPlaylist = audioService.getPlaylist();
			isPlaying = (playlist != null && playlist.isSameAs(listeningPlaylist));
		}
		return isPlaying;
	}

	/**
	 * Stops the ticker and makes the current-time view visible again, whatever visibility the
	 * blinking left it in. Nothing happens until the view has been cached.
	 */
	void stopBlinking() {
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasPhoneHardware() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as phone hardware, so the ringtone option stays
		// available in that case.
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Builds the share text from the service's now-playing track if it has one, otherwise from the
	 * playlist's current item through describeItem. Example: now-playing "Song" with a subtitle
	 * gives the listening-to text for "Song", a space, then the URI.
	 */
	private Intent buildShareIntent() {
		String shareString = "";
		if (audioService != null && audioService.hasTrack()) {
			String name = audioService.getNowPlayingText();
			// The placeholder text shown when nothing plays is not shared as a track name.
			if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
				shareString = getString(R.string.listening_to, name);
			}
			AudioItem selected = audioService.getCurrentItem();
			if (selected != null && selected.hasSubtitle()) {
				if (shareString.length() > 0) {
					shareString += " ";
				}
				shareString += selected.getUrl();
			}
		} else {
			// Without a playing track, the share text describes the playlist's selected item, if
			// there is one.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem selected = playlist.getCurrentItem();
				shareString = describeItem(selected);
			}
		}
		// Falls back to the app name when neither the service nor the playlist gives any text.
		if (shareString.length() == 0) {
			shareString = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, contextAudioType));
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareString);
		return intent;
	}

	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			// The progress spinner needs the refresh menu item. Until the options menu has been
			// created, the request is remembered in progressWanted and replayed in
			// onCreateOptionsMenu.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWanted = false;
		} else {
			progressWanted = true;
		}
	}

	/**
	 * Returns the bar and the clock to their start values, looking the seek bar up first if onStop
	 * dropped it.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Clears progressWanted even when the item is missing, so a later onCreateOptionsMenu does not
	 * bring the spinner back.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWanted = false;
	}

	final void refreshSeekBar() {
		// Looked up every time, because onStop clears the cached field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The seek bar is enabled only when the service plays this activity's playlist;
			// another playlist leaves it disabled.
			if (audioService != null && isPlayingPlaylistItem()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// setMax takes the raw duration, so the bar's units are the same ones that
					// getCurrentPosition reports.
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getCurrentPosition();
					// A position of -1 means the service has none yet, so the bar and clock show
					// zero.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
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
					if (audioService.isPlaying()) {
						// Polls the position once per second, only while playing.
						seekBar.removeCallbacks(seekUpdater);
						// Removing before posting keeps at most one pending update, so repeated
						// refreshes do not stack several once-a-second pollers.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is set on every refresh; it only matters while the bar is
				// enabled.
				seekBar.setOnSeekBarChangeListener(new Audio94057SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.action.SAVE", null, this, Audio94057_PlaylistManager.class);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// Same hand-off as in expandPlaylist: the manager reads the static current playlist when
		// it handles the save.
		Audio94057_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startBlinking() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	/**
	 * Both indicators are drawn from the stored preferences, not from the playlist objects.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told first, because super.onBackPressed finishes the activity by default.
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Buttons are matched by view id, so any view given this listener with one of these ids
		// triggers that action.
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play always hands this playlist to the service and resets it first, so
					// pressing play after another screen's playback switches the service to this
					// list.
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist, play asks the service for index 0.
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
					intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					// Pause and stop are sent as intents to the service class the bound service
					// reports, and they act on whatever the service is playing.
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// While this playlist is playing, prev and next go to the service. Otherwise only
				// the local selection moves and the list is redrawn to show it.
				if (isPlayingPlaylistItem()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylistItem()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					// TrackChangeReason.MANUAL marks the move as user-driven; prev has no reason
					// argument.
					playlist.advance(TrackChangeReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between the two orders; any order other than SEQUENTIAL
				// turns shuffle off.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Each tap steps OFF → ONE_TRACK → ALL_TRACKS → OFF.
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
		boolean handled = false;
		int index = item.getItemId();
		// An id of -1 is not a row position produced by onCreateContextMenu, so it goes straight
		// to the superclass.
		if (index != -1) {
			// Context menu items are added with the visible row position as their item id, so
			// adding listOffset turns that row position into a playlist index. Every case below
			// relies on this adjusted index, not the raw row.
			handled = true; // until the default case proves otherwise
			// Example: tapping row 2 with listOffset 0 gives index 2; with listOffset 1 it would
			// address playlist item 3.
			index += listOffset;
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtoneType(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				// Each sound type checks its switch again here, so an entry from an older menu
				// does nothing once its switch is off.
				if (notificationEnabled) {
					setAsRingtoneType(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtoneType(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						// The share text comes from describeItem, the same builder
						// buildShareIntent uses for a selected item that is not playing.
						AudioItem selected = playlist.getItem(index);
						if (selected != null) {
							String name = describeItem(selected);
							// describeItem always wraps the name in the listening-to string, so
							// this fallback applies only if that string itself comes out empty.
							if (name.length() == 0) {
								name = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, contextAudioType));
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, name);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(index);
					if (selected != null) {
						// The result of this call is not used; the track info dialog opens for
						// every item type.
						selected.getSource().isLive();
						// Only the pending item is recorded; showDialog then calls
						// onPrepareDialog, which starts the fetch for it.
						trackPendingInfo = selected;
						showDialog(Audio94057.PROGRESS_DIALOG_ID);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(index);
					// Only cacheable items that are not live streams can be downloaded. Without a
					// bound cache service the request goes to the service by intent, with the same
					// autoplay flag.
					if (selected != null && selected.isDownloadable() && !selected.getSource().isLive()) {
						if (cacheService != null) {
							// The last argument matches the AUTOPLAY extra of the intent fallback:
							// true here, false in group 12.
							cacheService.download(selected.getUrl(), false, true);
						} else {
							Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selected.getUrl());
							intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(index);
					if (selected != null && selected.isDownloadable() && !selected.getSource().isLive()) {
						if (cacheService != null) {
							cacheService.download(selected.getUrl(), false, false);
						} else {
							Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selected.getUrl());
							intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; there is no intent fallback for it.
				if (playlist != null && cacheService != null) {
					AudioItem selected = playlist.getItem(index);
					if (selected != null) {
						cacheService.cancelDownload(selected.getUrl());
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both play the chosen row through playTrack.
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				// Groups 16 to 18 act on the service only when the chosen row is the current track
				// of the playlist the service holds; otherwise nothing is sent.
				if (audioService != null && playlist != null) {
					Playlist listeningPlaylist = audioService.getPlaylist();
					// Pause, stop and restart act only when the chosen row is the current track of
					// the playlist the service is playing.
					boolean isPlaying = (playlist != null && playlist.isSameAs(listeningPlaylist));
					isPlaying = isPlaying && playlist.isCurrentIndex(index);
					if (isPlaying) {
						audioService.reset();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					Playlist listeningPlaylist = audioService.getPlaylist();
					boolean isPlaying = (playlist != null && playlist.isSameAs(listeningPlaylist));
					isPlaying = isPlaying && playlist.isCurrentIndex(index);
					if (isPlaying) {
						audioService.reset();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					Playlist listeningPlaylist = audioService.getPlaylist();
					boolean isPlaying = (playlist != null && playlist.isSameAs(listeningPlaylist));
					isPlaying = isPlaying && playlist.isCurrentIndex(index);
					boolean cacheReset = false;
					if (isPlaying) {
						audioService.reset();
						audioService.setAutoPlay(false);
						// The service is reset and sought to the start before the bookmark is
						// cleared, so both agree on position 0.
						audioService.seekTo(0);
						// Restarting from the start also resets the stored bookmark to 0, so the
						// cached position matches.
						if (cacheService != null) {
							cacheService.setPosition(playlist.getUrlAt(index), 0);
						}
						cacheReset = true;
					} else {
						// For a row that is not playing, only the bookmark is reset, and only when
						// the cache service is bound.
						if (cacheService != null) {
							cacheService.setPosition(playlist.getUrlAt(index), 0);
							cacheReset = true;
						}
					}
					// Redrawn only when a bookmark actually changed, since rows show the
					// bookmarked position.
					if (cacheReset) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(index);
					if (selected != null) {
						if (cacheService != null) {
							// Deleting uses the bound service directly when it exists and
							// otherwise sends a DELETE intent with the item's URI.
							cacheService.deleteItem(selected.getUrl());
						} else {
							Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selected.getUrl());
							startService(intent);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the layout and controls, wires listeners, themes the action bar, restores the saved
	 * dialog and status fields, and then gets a playlist by one of three routes: load through the
	 * manager, build from resources, or wait for a load already running.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// The controls layout is inflated only here, so every control lookup below depends on
			// this stub being present.
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the ids from their own layout, which
			// the findViewById calls below depend on.
			stub.setInflatedId(-1);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						String hexTitleColor = "#bebebe";
						// parseColor throws IllegalArgumentException for a malformed string; the
						// empty catch then keeps the view's default text color.
						int titleColor = Color.parseColor(hexTitleColor);
						trackTitle.setTextColor(titleColor);
					} catch (IllegalArgumentException e) {}
				}
			}
		}

		// The null check lets the lookups in updatePlayPauseButtons reuse these fields without
		// searching the view tree again.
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

		ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}

		if (contextAudioType == -1) {
			// Resolved once per instance, because the field starts at -1; later theme calls reuse
			// the value.
			contextAudioType = ActionBarHelper.themeIndexFor(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean showHomeAsUp = artworkHelper.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.configureActionBar(actionBar, false, showHomeAsUp);
			ActionBarHelper.applyActionBarTheme(this, actionBar, contextAudioType);
		}

		final ListView list = getListView();
		// Registering makes long presses on rows call onCreateContextMenu.
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			// Loaded into the view that onDestroy later releases.
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94057_background_image);
		}

		if (savedInstanceState != null) {
			// These keys must match the ones written in onSaveInstanceState, including
			// "LastBad7Html".
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBadHtml;
			trackPendingInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// The saved text is shown at once, before the service connects and refreshSeekBar
				// updates it.
				setTrackTitle(statusText);
			}
			// Restores a spinner request made before the menu existed.
			progressWanted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh creation may trigger the initial autoplay in bindListAdapter. A recreated
		// activity restores its state instead.
		needsInitialScroll = (savedInstanceState == null);

		// While the manager is still loading or expanding, its broadcast delivers the playlist
		// later, so nothing is loaded here.
		if (!Audio94057_PlaylistManager.isLoadingOrExpanding(this)) {
			// Asks whether the track types and files need the manager; the answer decides between
			// the two branches below.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio94057_track_types, R.array.Audio94057_track_files);
			if (playlistExpandable) {
				needsRefreshAction = true;
				// Forces a reload when a track info dialog is open or pending, because that dialog
				// reads the loaded playlist. Otherwise a saved playlist is reused for up to
				// 86400000 ms (24 × 60 × 60 × 1000, one day).
				long expirationPeriod = (showingTrackInfo || trackPendingInfo != null) ? 0 : 86400000L;
				loadPlaylist(expirationPeriod);
			} else {
				// A playlist that cannot expand is built from the track arrays at once and bound
				// directly.
				playlist = new PlaylistExpander(this)
					.withKey("Audio94057/playlist_527128_499528_94057")
					.fromResources(this,
						R.array.Audio94057_track_files, 
						R.array.Audio94057_track_titles, 
						R.array.Audio94057_track_descriptions, 
						R.array.Audio94057_track_types
						)
					.withSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.withClassName(getClass().getName())
					.build();
				// The list is bound right after the build, so this path needs no manager
				// broadcast.
				bindListAdapter(list);
			}
		} else {
			if (savedInstanceState == null) {
				// On a fresh start during a running load, the expandable flag and the refresh
				// action are derived from the track arrays. A restored instance keeps its saved
				// values.
				playlistExpandable = needsRefreshAction = Playlist.isExpandable(this, R.array.Audio94057_track_types, R.array.Audio94057_track_files);
			}
			// Only an expansion shows the spinner; a plain load in progress does not.
			if (Audio94057_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		// Volume keys adjust the music stream while this activity has focus.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.applyTheme(this);
		// getDefaultDisplay is called without a null check on windowManager; the rotation is
		// stored for this instance.
		final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Rows are offset from playlist positions by listOffset. Each menu item stores the
		// unadjusted info.position as its id, and onContextItemSelected adds the offset again.
		int index = info.position + listOffset;
		// No menu entries are added for rows outside the playlist, so the handler never sees such
		// an index from this menu.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem selected = playlist.getItem(index);
			if (selected != null) {
				menu.setHeaderTitle(selected.getTitle());
				// Track info is offered only when the item exists; the other entries need only a
				// valid index.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry is hidden on devices without telephony, matching the check in
			// setAsRingtoneType.
			if (ringtoneEnabled && hasPhoneHardware()) {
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

	/**
	 * Managed dialogs: each id is built once here and reused, and onPrepareDialog refreshes the
	 * contents every time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ABOUT_DIALOG_ID:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;

		case TRACK_INFO_DIALOG_ID:
			final LayoutInflater factory = LayoutInflater.from(this);
			// Inflated without a parent and kept in trackInfoView, so onPrepareDialog and
			// onSaveInstanceState can reach its children later.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Audio94057DialogClickListener(this))
					.setOnCancelListener(new Audio94057DialogCancelListener(this))
					.create();
			break;

		case PROGRESS_DIALOG_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to a listener that receives this activity, so it
			// can reach infoTask.
			progressDialog.setOnCancelListener(new Audio94057CancelTaskListener(this));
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
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = 
						(ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					// The provider keeps its ranking of share targets in this history file.
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built when the menu is created, so it shows the track
					// current at that moment.
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The default menu is inflated after the audio menu, so its items follow the share item.
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh action is offered only for expandable playlists; otherwise it is removed and
		// refreshMenuItem is cleared.
		if (needsRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Replays a spinner request made before the menu existed, for example by an expand
			// started in onCreate.
			if (progressWanted) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		// Returns the superclass result, which decides whether the menu is shown.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The tracker is told before super.onDestroy, then the running fetch is cancelled and the
		// service reference dropped.
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		AudioService temp = audioService;
		// Cancels a running info fetch so it does not post into a destroyed activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackPendingInfo = null;

		audioService = null;

		// Releases the background drawable with the activity.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int orgPosition, long id) {
		// Example: clicking row 0 with listOffset 0 plays track 0; only a negative result, from a
		// negative offset, skips playback.
		int position = orgPosition + listOffset;
		// A negative adjusted position is ignored, but the superclass is still told about the
		// click.
		if (position >= 0) {
			playTrack(position);
		}
		super.onListItemClick(list, view, orgPosition, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The position is saved first, so bindListAdapter can put the list back where it was
			// after the expanded playlist arrives.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			// The shuffle cases leave handled false, so the item is also passed to the action bar
			// helper and the superclass.
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat items are handled only while a playlist exists; without one they fall
			// through to the helper and the superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		// An item counts as handled if this switch, the action bar helper or the superclass
		// handled it. The helper and the superclass are asked only when the switch did not handle
		// the item.
		if (!handled && !ActionBarHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item)) {
			handled = false;
		} else {
			handled = true;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		// Saved on every pause, so the next bindListAdapter, even in a new instance, starts from
		// this scroll position.
		savePosition();
		configChanging = false;
	}

	/**
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	static final int ABOUT_DIALOG_ID = 0;
	static final int TRACK_INFO_DIALOG_ID = 2;
	static final int PROGRESS_DIALOG_ID = 3;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The info dialog is filled from the cached fields, never from the playlist, so it can be
		// shown again after recreation without a new fetch.
		if (id == TRACK_INFO_DIALOG_ID) {
			if (showingTrackInfo && trackInfoView != null) {
				// Each section is shown only when its text is non-empty; an empty title shows a
				// placeholder.
				TextView text;
				text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					// Example: a live stream whose metadata had a song title shows the item title,
					// a blank line and the song title here.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted so the saved scroll position is applied after the dialog lays
							// out its text.
							scroller.post(new Audio94057ScrollTask(this, scroller));
						}
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
			}
		} else if (id == PROGRESS_DIALOG_ID) {
			// Copied to a local so every branch below works on the same item even if the field is
			// cleared meanwhile.
			AudioItem temp = trackPendingInfo;
			if (temp != null) {
				// Live items get metadata fetched from their URI; other items are read either as
				// an asset or as a stream.
				boolean isHttp = temp.getSource().isLive();
				if (isHttp) {
					// A URI equal to lastBadHtml is not fetched again. Its dialog is filled with
					// empty metadata instead.
					if (isNewHtml(temp.getUrl())) {
						trackPendingInfo = temp;
						Audio94057ErrorListener errorListener = new Audio94057ErrorListener(this, temp);
						MetadataFetchTask fetchTask = new MetadataFetchTask(errorListener);
						// Kept so onDestroy and the progress dialog's cancel listener can cancel
						// the running fetch.
						infoTask = fetchTask;
						// Fetches metadata for the stream URI; on failure the error listener
						// receives the item it was created with.
						fetchTask.execute(temp.getUrl());
					} else {
						postTrackInfo(temp, StreamMetadata.empty());
					}
				} else {
					trackPendingInfo = temp;
					// Asset and stream reads report to the same callback, which is bound to this
					// item.
					Audio94057TrackInfoCallback callback = new Audio94057TrackInfoCallback(this, temp);
					if (temp.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						infoTask = assetTask;
						try {
							String assetName = temp.getUrl();
							String playlistFolder = playlist != null ? playlist.getFolder() : null;
							// Assets of a playlist with a folder are opened as "folder/name"; an
							// empty or null folder uses the URI as it is.
							if (playlistFolder != null && !"".equals(playlistFolder)) {
								assetName = playlistFolder + "/" + assetName;
							}
							// openFd throws IOException if the asset cannot be opened as a file
							// descriptor; the catch then clears the pending state and posts the
							// fallback task.
							assetTask.execute(getAssets().openFd(assetName));
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							trackPendingInfo = null;
							if (uiHandler != null) {
								uiHandler.post(new Audio94057TrackInfoFallbackTask(this, temp));
							}
						}
					} else {
						StreamInfoTask streamTask = new StreamInfoTask(callback);
						infoTask = streamTask;
						// Non-asset, non-live items are read from their URI by a separate task.
						streamTask.execute(temp.getUrl());
					}
				}
			} else {
				// Showing the progress dialog with nothing pending, for example after a restore
				// that lost the item, only posts an error toast.
				if (uiHandler != null) {
					uiHandler.post(new Audio94057TrackInfoErrorToast(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		SubMenu submenu = null;

		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			submenu = item.getSubMenu();
			if (submenu != null) {
				PlayOrder order = getPlaylistMode();
				// Any order other than SEQUENTIAL checks the shuffle-on item.
				int id = order == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = submenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			submenu = item.getSubMenu();
			if (submenu != null) {
				int id;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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
				item = submenu.findItem(id);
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
		// Only manager-backed playlists are refreshed; a playlist built from resources stays as it
		// is.
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			// The manager's stored status decides whether to expand again or reload the saved
			// file.
			PlaylistStatus status = Audio94057_PlaylistManager.readStatus(this);
			// After a restart an expanded list is rebuilt, while a saved one is reloaded if it is
			// older than a day.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Same one-day maximum age as the first load in onCreate.
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Read here and applied in onResume, after any adapter binding has restored the preference
		// position.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restored after the adapter may have replaced the list position from preferences, so the
		// saved scroll wins.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause resets the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept both in the field and in the bundle; onResume applies it once and clears it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Stored only while a fetch is pending; onCreate reads null otherwise.
		if (trackPendingInfo != null) {
			outState.putParcelable("GettingTrackInfo", trackPendingInfo);
		}
		// The failed URI is saved, so a recreated activity still skips fetching it.
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// Scroll position is saved only while the info dialog view exists and is showing.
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
		// Saved so a spinner request that is still pending survives recreation.
		outState.putBoolean("StartProgressWhenActionReady", progressWanted);
		outState.putBoolean("NeedRefreshAction", needsRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Each start rebinds the service, registers the receivers, and refreshes the seek bar from
		// whatever service state exists.
		super.onStart();
		ActivityTracker.onActivityStarted(this);
		// The action bar theme is applied again on every start with the index resolved in
		// onCreate.
		ActionBarHelper.setActionBarTheme(getSupportActionBar(), contextAudioType);
		streamType = PodcastPreferences.getPlayerType(this);
		// Guards against a second bind while one is already requested or connected; playTrack sets
		// the same flag.
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent;

			// The START action and player type go with the bind intent; BIND_AUTO_CREATE creates
			// the service if it is not already running.
			intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null; onStop unregisters it and sets
		// the field back to null, so registrations stay balanced.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio94057$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio94057$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio94057.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio94057$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Called here as well as after connecting, so a returning activity shows the position
		// without waiting for a broadcast.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		// Saves the playlist, cancels the expand task, unbinds, unregisters the receivers and
		// drops cached views, in that order.
		super.onStop();
		// Saves on stop unless the manager is already saving or expanding, so two writes of the
		// same file do not overlap.
		if (playlistExpandable && !Audio94057_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (expandTask != null) {
			// cancel(true) also interrupts the task's thread if it is running.
			expandTask.cancel(true);
			expandTask = null;
		}
		// Resetting both flags lets the next onStart bind again.
		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
			serviceBindRequested = false;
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
		// Cached views are dropped on stop and looked up again on next use.
		trackTitleView = null;
		seekBar = null;
		// The spinner is removed and any pending spinner request forgotten; an expand still
		// running shows it again in onCreate through isExpanding.
		hideProgressIndicator();
		ActivityTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService temp = audioService;
	}

	/**
	 * The connection used by every bindService and unbindService call here; it receives this
	 * activity so it can update the activity's service fields.
	 */
	private ServiceConnection playerConnection = new Audio94057ServiceConnection(this);

	private ServiceConnection cacheConnection = new Audio94057CacheServiceConnection(this);

	/**
	 * Ticker driving the blink task that startBlinking and stopBlinking control.
	 */
	ProgressTicker2 progressTimer = new ProgressTicker2(new Audio94057BlinkTask(this));

	/**
	 * Runnable that refreshSeekBar posts on the seek bar once a second while the service plays.
	 */
	Runnable seekUpdater = new Audio94057ProgressUpdater(this);
}
