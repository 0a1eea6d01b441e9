/*
 * Shows one fixed list of audio tracks with play, pause, previous, next, seek, shuffle and repeat
 * controls, and passes playback commands as intents to a bound AudioService. Each onStart binds
 * the player and registers three broadcast receivers: service state, ringtone results and
 * playlist-manager results. Each onStop undoes these. The playlist is either built at once from
 * resource arrays, or loaded and expanded by Audio94044_PlaylistManager, whose broadcasts lead
 * back to bindListAdapter. Shuffle and repeat choices live in the shared "AudioActivity"
 * preferences and are pushed to both the shown playlist and the service's playlist. The static
 * methods at the end let helper classes in the package reach this activity's private state.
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
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.graphics.Color;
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

public class Audio94044 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * The list the adapter shows; it can be a different object from the service's playlist, so the
	 * code compares them with isSameAs before sending track commands.
	 */
	Playlist playlist;
	/**
	 * Added to every adapter position (list clicks, context menu build and context item handling)
	 * to turn it into a playlist index.
	 */
	private int listOffset;
	private static boolean sAllowAutoplay = true;
	/**
	 * These three flags are checked both when the context menu is built and again when its item is
	 * handled, so turning one off hides the entry and also ignores it.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	
	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share action instead of attaching a share intent
	 * to it.
	 */
	private boolean shareMenuEnabled = true;
	/**
	 * True when the playlist must go through the playlist manager. It decides whether onStop
	 * saves, whether onRestart reloads, and it survives rotation through the saved state.
	 */
	private boolean playlistExpandable;
	/**
	 * True only for a creation without saved state; bindListAdapter uses it once to start the
	 * first track and then clears it.
	 */
	boolean firstLoad;
	private boolean retainingConfig;
	/**
	 * List scroll state taken from the saved bundle and held until onResume applies it.
	 */
	private Parcelable listState;
	AudioService audioService;
	
	/**
	 * Together with serviceBinding this stops onStart from binding twice while a bind is still
	 * pending; onStop resets both only after a completed connection.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;

	/**
	 * -1 means the theme index has not been resolved yet; onCreate fills it in once.
	 */
	int themeId = -1;
	private MenuItem refreshItem;
	/**
	 * Set when showProgress runs before the refresh menu item exists, so the spinner is applied
	 * once onCreateOptionsMenu finds the item.
	 */
	private boolean progressPending;
	/**
	 * Decides whether the refresh item stays in the options menu; it is saved and restored with
	 * the instance state.
	 */
	private boolean needRefreshAction;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * A non-null receiver means it is registered; onStart registers only null ones and onStop
	 * unregisters and nulls them.
	 */
	private Audio94044$AudioServiceReceiver audioReceiver;
	private Audio94044$PlaylistManagerReceiver playlistReceiver;
	private Audio94044$SetRingtoneReceiver ringtoneReceiver;

	boolean finishing = false;
	private Toast toast = null;
	/**
	 * Runs track info results on the UI thread; result runnables are posted here, not run inline.
	 */
	private final Handler handler = new Handler();
	/**
	 * Last text given to setTrackTitle, saved in the bundle so the title comes back after
	 * rotation.
	 */
	String statusText;
	private int rotation = -1;

	private PlayerType streamMode = PlayerType.STREAM;

	private ServiceConnection playerConnection = new CompactServiceConnection(this);

	private ServiceConnection cacheConnection = new CompactCacheConnection(this);

	private static HomeAsUpHelper sHelper = new HomeAsUpHelper();

	/**
	 * True only when the service's playlist is the same list shown here. Previous and next are
	 * sent to the service only in that case, and the seek bar is enabled only in that case.
	 */
	final boolean isPlayingPlaylist() {
		return this.audioService != null && this.playlist != null
				&& this.playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Started and stopped through startBlinking and stopBlinking; stopBlinking also makes the
	 * current-time label visible again.
	 */
	ProgressTicker2 progressUpdater = new ProgressTicker2(
			new CompactBlinkRunnable(this));

	/**
	 * Posted on the seek bar one second after each updateSeekBar call while the service is
	 * playing.
	 */
	Runnable progressRunnable = new CompactProgressRunnable(
			this);
	private View trackInfoView;
	/**
	 * The track info fields are filled by setTrackInfo, written into the bundle on save and read
	 * back in onCreate; onPrepareDialog hides any section whose text is empty.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is saved in the bundle, and a non-null value on restore
	 * makes onCreate load the playlist with a max age of 0.
	 */
	AudioItem pendingItem;
	TrackInfoTask trackInfoTask;
	PendingLoader loadTask;
	private CacheRefreshTask10 backgroundTask;
	/**
	 * Last live-stream URL whose metadata was fetched; isDifferentHtml compares against it to skip
	 * a repeat fetch of the same URL.
	 */
	volatile String lastHtml;
	boolean showingTrackInfo;
	boolean cacheServiceBound;
	AudioCacheService cacheService;

	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE returns false. A
	 * false result hides the ringtone menu entry and refuses the ringtone type.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyService == null ? true
				: telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds the share text from three sources in turn. The first is the service's now-playing
	 * text, wrapped in listening_to, plus the item URL after a space when the item has a subtitle.
	 * The second is the shown list's current item through buildNowPlayingText. The last is
	 * listening_to with the theme name. Now-playing text that is null, empty or equal to the
	 * no_track string counts as no text.
	 */
	private Intent buildShareIntent() {
		String track = "";
		if (this.audioService != null && this.audioService.hasTrack()) {
			track = this.audioService.getNowPlayingText();
			if ((track == null)
					|| (track.length() <= 0)
					|| track.equals(getString(R.string.no_track))) {
				track = "";
			} else {
				track = getString(R.string.listening_to, track);
			}
			AudioItem item = this.audioService.getCurrentItem();
			if ((item != null) && item.hasSubtitle()) {
				String title = item.getUrl();
				if (track.length() > 0) {
					track += " ";
				}
				track += title;
			}
		} else if ((this.playlist != null)
				&& (this.playlist.getCurrentIndex() != -1)) {
			AudioItem item = this.playlist.getCurrentItem();
			track = buildNowPlayingText(item);
		}
		// Reached when neither branch produced text, for example with no service track and no
		// current index in the list.
		if (track.length() == 0) {
			track = getString(R.string.listening_to, ActionBarHelper.themeNameFor(
					this, this.themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, track);
		return intent;
	}

	/**
	 * Joins the title with whichever of artist, album and year are non-empty, inside parentheses
	 * and separated by commas. The local album holds getYear(). For example title "T", artist "A",
	 * empty album and year "1960" give "T (A, 1960)". A subtitle item appends its URL after a
	 * space. Without a title only the URL is used. The result always goes through the listening_to
	 * format, even when the text is empty.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		String album;
		if (item != null) {
			String track = item.getTitle();
			if ((track != null) && (track.length() > 0)) {
				String author = item.getArtist();
				String collection = item.getAlbum();
				album = item.getYear();
				boolean hasAuthor = (author != null) && (author.length() > 0);
				boolean hasCollection = (collection != null)
						&& (collection.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				if (hasAuthor || hasCollection || hasAlbum) {
					track += " (";
					if (hasAuthor) {
						track += author;
						if (hasCollection) {
							track += ", " + collection;
						}
						if (hasAlbum) {
							track += ", " + album;
						}
					} else if (hasCollection) {
						track += collection;
						if (hasAlbum) {
							track += ", " + album;
						}
					} else if (hasAlbum) {
						track += album;
					}
					track += ")";
				}
				if (item.hasSubtitle()) {
					if (track.length() > 0) {
						track += " ";
					}
					track += item.getUrl();
				}
				nowPlaying = track;
			} else {
				album = item.getUrl();
				if ((album != null) && (album.length() > 0)) {
					nowPlaying = item.getUrl();
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Checks, in this order, that external storage is mounted, that a playlist exists, that the
	 * position holds an item, that the item is not a live stream, and that a ringtone request has
	 * telephony. Each failure shows its own toast. Otherwise it starts SetRingtoneService with the
	 * item, the playlist folder and the type. The RINGTONE_SET and ERROR actions that come back
	 * are the ones ringtoneReceiver listens for.
	 */
	private void startSetRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (this.playlist != null) {
				Playlist playlist = this.playlist;
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getSource().isLive()) {
						String typeName = ringtoneTypeName(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent setIntent = new Intent(this, SetRingtoneService.class);

						setIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);

						setIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());

						setIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String action = ringtoneTypeName(type);
			String failedUnmounted = getString(R.string.unable_to_set_no_external_storage, action);
			Toast.makeText(this, failedUnmounted, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display string; any other value throws
	 * IllegalArgumentException, so callers must pass one of those constants.
	 */
	private String ringtoneTypeName(int type) {
		String typeName;
		switch (type) {
		case RingtoneManager.TYPE_ALARM: {
			typeName = getString(R.string.alarm_sound);
			break;
		}
		case RingtoneManager.TYPE_NOTIFICATION: {
			typeName = getString(R.string.notification_sound);
			break;
		}
		case RingtoneManager.TYPE_RINGTONE: {
			typeName = getString(R.string.ringtone);
			break;
		}
		default: {
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		}
		return typeName;
	}

	/**
	 * Asks the playlist manager to load the JSON playlist file, passing maxAge in milliseconds;
	 * the outcome comes back on the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcasts registered
	 * in onStart.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.action.LOAD", null, this, Audio94044_PlaylistManager.class);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94044_playlist.json");
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, so the ListView
	 * keeps one adapter. It then restores the scroll position that savePosition stored in this
	 * activity's own preferences, which are separate from the shared "AudioActivity" file.
	 */
	private void bindListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				ListAdapter adapter = new PlaylistAdapter(this, this.playlist,
						R.layout.audio_list_row_audio94044);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// listIndex and listTop default to 0, so with nothing saved the list opens at its top.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// On the first load only, the first track starts if the service is idle, or if it is
			// paused on a different playlist. firstLoad is then cleared so a later rebind does not
			// start playback again.
			if (firstLoad && (playlist != null) && (audioService != null)) {
				boolean changed = playlist
						.isSameAs(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isPaused() && !changed)) {
					playTrack(0);
				}
				firstLoad = false;
			}
		}
	}

	/**
	 * Clears the running task and the pending item first, so a finished fetch no longer counts as
	 * pending when the bundle is saved. The result is then shown through a runnable posted on the
	 * UI handler.
	 */
	private void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		trackInfoTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new TrackLoadRunnable2(this, item, metadata));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off image.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL: {
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
			case SHUFFLE: {
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			}
			default: {
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
			}
		}
	}

	/**
	 * Any mode outside the three known ones falls back to the repeat-off image.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF: {
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
			case ONE_TRACK: {
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			}
			case ALL_TRACKS: {
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			}
			default: {
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
			}
		}
	}

	/**
	 * Applies the mode to the service and to the shown list, updates the indicator and stores the
	 * enum name under REPEAT_MODE, where getRepeatMode reads it. commit writes synchronously, so a
	 * getRepeatMode call right after sees the new value. Menu callers pass null and get no toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (this.audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.OumKalthoum.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Shuffles the shown list first. The service's list is then shuffled only when no shown list
	 * exists or its order differs from the shown one, so a service playing the same list keeps the
	 * order the user sees. The mode name is stored under PLAYLIST_MODE for getShuffleMode.
	 */
	private void setShuffleMode(PlayOrder mode, String message) {
		Playlist itemPlaylist = null;
		if (this.playlist != null) {
			this.playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		if (this.audioService != null) {
			itemPlaylist = this.audioService.getPlaylist();
		}
		if (itemPlaylist != null) {
			itemPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				if ((this.playlist == null)
						|| !itemPlaylist
								.hasSameOrder(this.playlist)) {
					itemPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.OumKalthoum.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The play button hands the whole shown list to the service, resets it and starts playback at
	 * the list's current index, or 0 with no list. Previous and next go to the service only while
	 * it plays this list; otherwise they just move the list's cursor and redraw the rows. The
	 * repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets the list before reset and before the play intent, so the
					// TRACK_INDEX extra is read against this list.
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, Audio94044.this,
							audioService.getClass());
					int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
				    intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else {
				if (id == R.id.pause) {
					if (audioService != null) {
						Intent intent = new Intent(
								audioService.getPauseAction(), null,
								Audio94044.this, audioService.getClass());
						startService(intent);
					}
				} else {
					if (id == R.id.stop) {
						if (audioService != null) {
							Intent intent = new Intent(audioService.getStopAction(),
									null, Audio94044.this,
									audioService.getClass());
							startService(intent);
						}
					} else if (id == R.id.prev) {
						if (isPlayingPlaylist()) {
							Intent intent = new Intent(audioService.getPreviousAction(),
									null, Audio94044.this,
									audioService.getClass());
							startService(intent);
						} else if (playlist != null) {
							// Only the local cursor moves here; nothing plays, and
							// notifyDataSetChanged redraws the rows so the new current row shows.
							playlist.moveToPrevious();
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(Audio94044.this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
					} else if (id == R.id.next) {
						if (isPlayingPlaylist()) {
							Intent intent = new Intent(audioService.getNextAction(),
									null, Audio94044.this,
									audioService.getClass());
							startService(intent);
						} else if (playlist != null) {
							playlist.advance(TrackChangeReason.MANUAL);
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(Audio94044.this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
					} else if (id == R.id.indicator_shuffle_box) {
						// Anything other than SEQUENTIAL is treated as shuffled, so the box always
						// toggles between the two modes.
						if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
							setShuffleMode(PlayOrder.SHUFFLE,
									getString(R.string.audio_shuffle_is_on));
						} else {
							setShuffleMode(PlayOrder.SEQUENTIAL,
								getString(R.string.audio_shuffle_is_off));
						}
					} else if (id == R.id.indicator_repeat_box) {
						RepeatMode repeat = getRepeatMode();
						switch (repeat) {
						case ALL_TRACKS:
							setRepeatMode(RepeatMode.OFF,
									getString(R.string.repeat_is_off));
							break;
						case OFF:
							setRepeatMode(RepeatMode.ONE_TRACK,
									getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							setRepeatMode(RepeatMode.ALL_TRACKS,
									getString(R.string.repeating_all_songs));
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * The menu item id holds the adapter position and the group id selects the action. An id of -1
	 * goes to the superclass. Group ids without a case return the superclass result directly, and
	 * every handled group returns true even if its action did nothing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int position = item.getItemId();
        if (position != -1) {
			// Item ids were stored without the offset, so it is added back here to reach the
			// playlist index.
			position += this.listOffset;
			switch (item.getGroupId()) {
			case 1: {
				if (this.ringtoneEnabled) {
					startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (this.notificationEnabled) {
					startSetRingtone(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (this.alarmEnabled) {
					startSetRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			case 4: {
				// Shares the chosen row's track rather than the playing one, using the same text
				// rules and theme fallback as buildShareIntent.
				if (this.shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist
								.getItem(position);
						if (selectedItem != null) {
							String track = buildNowPlayingText(selectedItem);
							if (track.length() == 0) {
								track = getString(R.string.listening_to,
										ActionBarHelper.themeNameFor(this,
												this.themeId));
							}
							intent = new Intent(
									Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, track);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}
			case 15: {
				playTrack(position);
				break;
			}
			case 16: {
				// Pauses only when the service plays this list and the chosen row is its current
				// track. setAutoPlay(false) runs first so the service does not start the next item
				// by itself.
				if (audioService != null && playlist != null) {
					boolean doAudioShow = playlist
							.isSameAs(audioService.getPlaylist());
					if (doAudioShow && playlist.isCurrentIndex(position)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			}
			case 17: {
				if (audioService != null && playlist != null) {
					boolean doAudioShow = playlist
							.isSameAs(audioService.getPlaylist());
					if (doAudioShow && playlist.isCurrentIndex(position)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			}
			case 18: {
				if (audioService != null && playlist != null) {
					boolean changed = false;
					// Rewinds to zero. For the service's current track it seeks the player and
					// also zeroes the cached position. For any other row it only zeroes the cached
					// position, which needs a bound cache service. Rows are redrawn only when
					// something changed.
					if (playlist
							.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setPosition(playlist.getUrlAt(position), 0);
						}
						changed = true;
					}
					else if (cacheService != null)
					{
						cacheService.setPosition(playlist.getUrlAt(position), 0);
					    changed = true;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case 6: {
				if (playlist != null) {
					AudioItem selectedItem = playlist
							.getItem(position);
					if (selectedItem != null) {
				    	selectedItem.getSource().isLive();
					    // The item is stored before showDialog(3), because onPrepareDialog for
					    // that dialog reads pendingItem to start the fetch.
					    pendingItem = selectedItem;
						showDialog(3);
					}
				}
				break;
			}
			case 11: {
				if (playlist != null) {
					AudioItem selectedItem = playlist
							.getItem(position);
				    // Downloads only non-live downloadable items. It uses the bound cache service
				    // when present and otherwise starts it with a DOWNLOAD intent; autoplay is
				    // true in this group and false in the next.
				    if ((selectedItem != null) && selectedItem.isDownloadable() && !selectedItem.getSource().isLive()) {
				    	if (cacheService != null) {
				    		cacheService.download(selectedItem.getUrl(), false, true);
				    	} else {
				            Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selectedItem.getUrl());
				            intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
				    		startService(intent);
				    	}
				    }
				}
				break;
			}
			case 12: {
				if (playlist != null) {
					AudioItem selectedItem = playlist
							.getItem(position);
				    if ((selectedItem != null) && selectedItem.isDownloadable() && !selectedItem.getSource().isLive()) {
				    	if (cacheService != null) {
				    		cacheService.download(selectedItem.getUrl(), false, false);
				    	} else {
				            Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selectedItem.getUrl());
				            intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
				    		startService(intent);
				    	}
				    }
				}
				break;
			}
			case 13: {
				// Cancelling needs the bound cache service; without it this does nothing, unlike
				// download and delete, which fall back to an intent.
				if (playlist != null && cacheService != null) {
					AudioItem selectedItem = playlist
							.getItem(position);
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.getUrl());
					}
				}
				break;
			}
			case 14: {
				playTrack(position);
				break;
			}
			case 19: {
				if (playlist != null) {
					AudioItem selectedItem = playlist
							.getItem(position);
					if (selectedItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(selectedItem.getUrl());
						} else {
				            Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selectedItem.getUrl());
				    	    startService(intent);
						}
					}
				}
				break;
			}
			default: {
				return super.onContextItemSelected(item);
			}
			}
			handled = true;
		} else {
            handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the controls stub, wires the buttons and themes the action bar, then restores saved
	 * state. It then picks one of three playlist paths: wait for a load already in progress, ask
	 * the manager to load an expandable playlist, or build the list directly and bind it. The
	 * display rotation is recorded last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		TextView textView = null;
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id instead of replacing it with one from the
			// stub.
			stub.setInflatedId(View.NO_ID);
			View layout = stub.inflate();
			if (layout == null) {
				stub.setVisibility(View.GONE);
			}
			else {
		    	textView = (TextView)layout.findViewById(R.id.track_title);
		    	if (textView != null) {
		    		try {
		    			// parseColor throws IllegalArgumentException on a bad string, and then the
		    			// title keeps its layout colour.
		    			int textColor = Color.parseColor("#bebebe");
			    		textView.setTextColor(textColor);
		    		} catch (IllegalArgumentException ex) {
		    			// use default color on error
		    		}
		    	}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) Audio94044.this
					.findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) Audio94044.this
					.findViewById(R.id.pause);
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
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.themeIndexFor(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean asButtons = sHelper.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.configureActionBar(actionBar, false, asButtons);
			ActionBarHelper.applyActionBarTheme(this, actionBar, this.themeId);
		}
		ListView view = getListView();
		registerForContextMenu(view);

		backgroundView = (ImageView) findViewById(
	            R.id.background_image);
	    if (backgroundView != null) {
	    	ImageLoader.loadImage(backgroundView, this.getResources(), R.drawable.audio94044_background_image);
	    }
		boolean showTrackInfo = false;
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			this.lastHtml = savedInstanceState
					.getString("LastBad7Html");
			final String message = "got mLastBad7Html: " + this.lastHtml;
			this.pendingItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A fetch that was still running at save time makes showTrackInfo true, which later
			// sets the load max age to 0.
			if (this.pendingItem != null) {
        	    showTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState
					.getString("StatusText");
			if (statusText != null) {
				this.setTrackTitle(statusText);
			}
			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		// Only a creation without saved state may start the first track automatically in
		// bindListAdapter.
		this.firstLoad = (savedInstanceState == null);
		// When the manager is already loading or expanding, no second request is sent; its
		// broadcast will deliver the list, and a spinner shows while it expands.
		boolean loaded = Audio94044_PlaylistManager.isLoadingOrExpanding(this);
		if (!loaded) {
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Audio94044_track_types, R.array.Audio94044_track_files);
			if (playlistExpandable) {
				this.needRefreshAction = true;
				// 0 is sent as the max age while track info is shown or pending, and a day (in
				// milliseconds) otherwise.
				long maxAge = this.showingTrackInfo || showTrackInfo ? 0
						: 0x5265c00; // one day
				loadPlaylist(maxAge);
			} else {
				// A non-expandable playlist is built straight from the four resource arrays with
				// the stored shuffle and repeat modes and bound at once, so no manager broadcast
				// is needed.
				playlist = new PlaylistExpander(this)
						.withKey("Audio94044/playlist_527128_499528_94044")
						.fromResources(
								this,
								R.array.Audio94044_track_files,
								R.array.Audio94044_track_titles,
								R.array.Audio94044_track_descriptions,
								R.array.Audio94044_track_types)
						.withSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(this.getShuffleMode()).setRepeatMode(this.getRepeatMode())
						.withClassName(getClass().getName()).build();
				this.bindListAdapter(view);
			}
		} else {
			if (savedInstanceState == null) {
				// Only on a fresh start; after rotation the saved flags already hold these values.
				playlistExpandable = needRefreshAction = Playlist.isExpandable(this,
						R.array.Audio94044_track_types, R.array.Audio94044_track_files);
			}
			if (Audio94044_PlaylistManager.isExpanding(this)) {
				this.showProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onActivityCreated(this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper.applyTheme(this);
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * The entries get the raw adapter position as their item id and onContextItemSelected adds
	 * listOffset back. The menu is built only for valid indexes. The track info entry appears only
	 * when an item exists, and the ringtone entry only on devices with telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = adapterMenuInfo.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, adapterMenuInfo.position, 0,
					R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, adapterMenuInfo.position, 0,
					R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, adapterMenuInfo.position, 0,
					R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, adapterMenuInfo.position, 0,
					R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, adapterMenuInfo.position, 0,
					R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids: 0 is the about dialog, 2 shows track info and 3 is the indeterminate progress
	 * shown while info is fetched. trackInfoView is kept so onPrepareDialog and
	 * onSaveInstanceState can reach its views.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0: {
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		}
		case 2: {
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ClickFlagListener(this))
					.setOnCancelListener(
							new CancelFlagListener(this)).create();
			break;
		}
		case 3: {
			ProgressDialog dlg = new ProgressDialog(this);
			dialog = dlg;
			dlg.setMessage(getString(R.string.getting_track_info));
			dlg.setIndeterminate(true);
			// Cancelling the progress dialog runs CancelTaskListener3 with this activity.
			dlg.setOnCancelListener(new CancelTaskListener3(this));
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		return dialog;
	}

	/**
	 * Adds the share provider with its own history file and a share intent built now, then adds
	 * the default menu. The refresh item is kept only when needRefreshAction is set, and a spinner
	 * asked for before the menu existed is applied here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (this.shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				if (provider != null) {
					String filename = "share_history.xml";
					provider.setShareHistoryFileName(filename);
					Intent intent = buildShareIntent();
					provider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (this.needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track info fetch, drops the service reference and clears the background
	 * image's drawables.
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
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		int index = position + this.listOffset;
		// Negative indexes are ignored so a header-like offset cannot select a track.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Refresh saves the scroll position before expanding, so the list reopens at the same place
	 * after the rebind. The shuffle items do not set handled, so they also reach ActionBarHelper
	 * and the superclass. The repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop: {
			if (this.audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, Audio94044.this,
						audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		}
		case R.id.refresh: {
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		}
		case R.id.share: {
			Intent intent = buildShareIntent();
			startActivity(intent);
			handled = true;
			break;
		}
		case R.id.shuffle_mode_on: {
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		}
		case R.id.shuffle_mode_off: {
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		}
		case R.id.repeat_mode_off: {
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}
		case R.id.goto_current_track: {
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		default: {
			break;
		}
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		// Saves the scroll position on every pause, so bindListAdapter can restore it after a
		// reload or recreation.
		savePosition();
		this.retainingConfig = false;
	}

	/**
	 * For dialog 2 it fills the title and five sections, hiding each heading, rule and text that
	 * is empty. For dialog 3 it starts the fetch that matches the pending item. Live streams fetch
	 * metadata from the stream URL. Asset tracks open an asset file descriptor. Other tracks read
	 * info from their URL. With no pending item an error runnable is posted.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (this.showingTrackInfo && (trackInfoView != null)) {
				TextView title = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (title != null) {
					if ((trackInfoTitle != null)
							&& (trackInfoTitle.length() > 0)) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null)
						&& (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView
						.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null)
						&& (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scroller != null) {
				            // The scroll is posted so it runs once the dialog has laid out the
				            // description; scrolling earlier would have no content height.
				            scroller.post(new ScrollToPositionRunnable10(this, scroller));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem pendingItem = this.pendingItem;
			if (pendingItem != null) {
		    	if (pendingItem.getSource().isLive()) {
					String lastHtml = pendingItem.getUrl();
					// A URL equal to lastHtml skips the network fetch and posts empty metadata, so
					// only the item's own fields are shown.
					if (isDifferentHtml(lastHtml)) {
						this.pendingItem = pendingItem;
						CompactLoadListener listener = new CompactLoadListener(
								this, pendingItem);
						MetadataFetchTask task = new MetadataFetchTask(
								listener);
						trackInfoTask = task;
						task.execute(lastHtml);
					} else {
						postTrackInfo(pendingItem, StreamMetadata.empty());
					}
		        } else {
					this.pendingItem = pendingItem;
					CompactInfoCallback listener = new CompactInfoCallback(this, pendingItem);
					if (pendingItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoTask = task;
						try {
							String path = pendingItem.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder when one is set; an
							// empty or missing folder leaves the URL as is, for example folder "a"
							// and URL "b.mp3" give "a/b.mp3".
							if (folder != null && !"".equals(folder)) {
							    path = folder + "/" + path;
							}
							AssetManager assets = getAssets();
							AssetFileDescriptor descriptor = assets.openFd(path);
							task.execute(descriptor);
						} catch (IOException ex) {
							ex.printStackTrace();
							trackInfoTask = null;
							this.pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoLoadedRunnable(this, pendingItem));
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(listener);
						trackInfoTask = task;
						task.execute(pendingItem.getUrl());
					}
				}
			} else if (handler != null) {
				handler.post(new TrackInfoErrorRunnable8(this));
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored modes each time the menu is shown; unknown
	 * repeat modes check the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem submenu = menu.findItem(R.id.shuffle_mode);
		if (submenu != null) {
			SubMenu sub = submenu.getSubMenu();
			if (sub != null) {
				PlayOrder order = this.getShuffleMode();
				MenuItem item = sub
						.findItem(order == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		submenu = menu.findItem(R.id.repeat_mode);
		if (submenu != null) {
			SubMenu sub = submenu.getSubMenu();
			if (sub != null) {
				RepeatMode mode = this.getRepeatMode();
				int id;
				switch (mode) {
				case ALL_TRACKS: {
					id = R.id.repeat_mode_all;
					break;
				}
				case OFF: {
					id = R.id.repeat_mode_off;
					break;
				}
				case ONE_TRACK: {
					id = R.id.repeat_mode_single;
					break;
				}
				default: {
					id = R.id.repeat_mode_off;
					break;
				}
				}
				MenuItem item = sub.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for expandable playlists: a status of EXPANDED runs a new expansion, and SAVED reloads
	 * the file with a one-day max age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			PlaylistStatus status = Audio94044_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				this.loadPlaylist(0x5265c00); // one day
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Stored here and applied in onResume, after the list has been set up again.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			getListView().onRestoreInstanceState(listState);
			this.listState = null;
		}
		ActivityTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The track info scroll offset is read from the live dialog only while it is showing;
	 * otherwise the last stored value is written unchanged.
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
		if (showingTrackInfo && (trackInfoView != null)) {
			View scroller = trackInfoView
					.findViewById(R.id.scrollview);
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

	/**
	 * Binds the player unless connected or already binding, registers each receiver only when it
	 * is null so repeated starts add no duplicates, and then refreshes the seek bar from the
	 * service.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onActivityStarted(this);
		ActionBar actionBar = this.getSupportActionBar();
		ActionBarHelper.setActionBarTheme(actionBar, themeId);

        // The player type is read again on each start, so a preference change applies when the
        // activity comes back.
        this.streamMode = PodcastPreferences.getPlayerType(this);

		if (this.serviceConnected == false && this.serviceBinding == false) {
			this.serviceBinding = true;
			Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		IntentFilter intentFilter;
		if (this.audioReceiver == null) {
			intentFilter = new IntentFilter(
					"com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter
					.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
			intentFilter
					.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
			intentFilter
					.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			audioReceiver = new Audio94044$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
			}
		}
		if (this.ringtoneReceiver == null) {
			intentFilter = new IntentFilter(
					"com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			intentFilter
					.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Audio94044$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (this.playlistReceiver == null) {
			intentFilter = new IntentFilter(
					"com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_LOADED");			
		    intentFilter
				    .addAction("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter
					.addAction("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter
					.addAction("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new Audio94044$PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves only expandable playlists, and only when the manager is not already saving or
		// expanding, so two save requests do not overlap.
		if (playlistExpandable && !Audio94044_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		if (this.serviceConnected) {
			unbindService(playerConnection);
			this.serviceConnected = false;
    		this.serviceBinding = false;
		}
		if (this.audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (this.playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Nulling the cached views makes setTrackTitle and updateSeekBar look them up again, which
		// also lets updateSeekBar reset the title on the next start.
		trackTitleView = null;
		seekBar = null;
		this.hideProgress();
		ActivityTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	/**
	 * Moves the shown list to the chosen index, then hands the list to the service, resets it and
	 * starts the play intent with that index. The same intent is used to bind when no connection
	 * exists, and otherwise the seek bar is refreshed at once. Nothing is sent when the adapter
	 * has no item there or the service is not bound.
	 */
	private void playTrack(int which) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(which);
		}
		ListAdapter adapter = getListAdapter();
		AudioItem selectedItem = (AudioItem) adapter.getItem(which);
		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(this.playlist);
			audioService.reset();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", which);
			startService(intent);
			trackTitleView = null; // so shows new track
			if (serviceConnected == false) {
				serviceBinding = true;
				bindService(intent, playerConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * One Toast is reused, so quick repeated taps replace its text instead of stacking several
	 * toasts.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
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
	 * Stores the first visible row and its pixel offset; for example, row 5 scrolled up by 12
	 * pixels saves index 5 and top -12, and setSelectionFromTop(5, -12) later restores it. The
	 * list's player state and current track are stored alongside.
	 */
	private void savePosition() {
		ListView lv = getListView();
		int index = lv.getFirstVisiblePosition();
		View v = lv.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				if (playlist != null) {
					edit.putString("playerState", playlist.getState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Builds an empty playlist shell with the same key, modes and class name and registers it with
	 * the manager. It then sends EXPAND with the four resource array ids, the file name and a
	 * save-after flag, and shows the spinner. If the builder returns null it shows a toast and
	 * rebinds the current list instead.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio94044_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(
				this);
		Playlist newPlaylist = expander
				.withKey("Audio94044/playlist_527128_499528_94044")
				.withSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(this.getShuffleMode()).setRepeatMode(this.getRepeatMode())
				.withClassName(this.getClass().getName()).build();
		if (newPlaylist != null) {
			Audio94044_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio94044_track_files);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94044_track_titles);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio94044_track_descriptions);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94044_track_types);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94044_playlist.json");
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			this.showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.bindListAdapter(getListView());
		}
	}

	/**
	 * Also caches the text in statusText so onSaveInstanceState can keep it.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Reads the stored mode name, defaulting to OFF. valueOf throws IllegalArgumentException for a
	 * name that matches no constant. The playlist, service and OFF fallbacks run only when the
	 * preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.OumKalthoum.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			String repeatMode = prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(repeatMode);
		}
		if (mode == null) {
			if (this.playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (this.audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Same scheme as getRepeatMode, with SEQUENTIAL as the stored default and the final fallback.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.OumKalthoum.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			String shuffleMode = prefs.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(shuffleMode);
		}
		if (mode == null) {
			if (this.playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (this.audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Without a refresh item the request is only recorded in progressPending, which
	 * onCreateOptionsMenu and the saved bundle pick up later.
	 */
	private void showProgress() {
		if (this.refreshItem != null) {
			this.refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		} else {
			this.progressPending = true;
		}
	}

	final void hideProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}
		this.progressPending = false;
	}

	/**
	 * The seek bar is enabled only when the service plays this list. Its maximum is the track
	 * duration and a position of -1 shows 0:00. The title is refreshed only when the title view
	 * was reset. While playing, the progress runnable is removed and posted again, so at most one
	 * tick is queued. The listener and play buttons are updated on every call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && this.isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
				    if (trackTitleView == null) {
					    String title = audioService.getNowPlayingText();
				    	setTrackTitle(title);
				    }
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						String text = TimeFormatter
								.format(position);
						setCurrentTime(text);
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						String text = TimeFormatter
								.format(duration);
						setTotalTime(text);
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.removeCallbacks(progressRunnable);
						seekBar.postDelayed(progressRunnable,
								1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new CompactSeekListener(
						this));
				this.updatePlayButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Playing counts only when the service is on this list; play and pause are shown one at a
	 * time, for example pause visible and play gone while playing.
	 */
	private void updatePlayButtons(boolean playing) {
		if (playing && isPlayingPlaylist()) {
			playing = true;
		} else {
			playing = false;
		}
		if (playButton == null) {
			playButton = (ImageButton) Audio94044.this
					.findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) Audio94044.this
					.findViewById(R.id.pause);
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
	 * The list is registered with the manager before SAVE is sent, since the intent carries only
	 * the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio94044.PlaylistManager.action.SAVE", null, this, Audio94044_PlaylistManager.class);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94044_playlist.json");
		Audio94044_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	/**
	 * A null URL is never different; for example, with lastHtml "u1", "u2" is different and "u1"
	 * is not.
	 */
	private boolean isDifferentHtml(String lastHtml) {
		boolean different;
		if (lastHtml != null && !lastHtml.equals(this.lastHtml)) {
			different = true;
		} else {
			different = false;
		}
		return different;
	}

	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * These static methods are package-level entry points to private members for the receivers,
	 * callbacks and runnables that hold an Audio94044.
	 */
	static void bindListAdapter(Audio94044 activity, ListView list) {
		activity.bindListAdapter(list);
	}

	// Fills the track info fields from the item and, when available, its stream metadata
	static void setTrackInfo(Audio94044 activity, AudioItem item, StreamMetadata metadata) {
		// Metadata is compared by reference with StreamMetadata.empty(). When there is a song
		// title it follows the item title after a blank line; for example "Station" and "Tune"
		// give "Station", an empty line, then "Tune". The stream text has five lines: online or
		// offline status (online when the status is non-zero), current and unique listeners, peak,
		// maximum and bitrate.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(separator)
					.append(activity.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(separator)
					.append(activity.getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(separator)
					.append(activity.getString(R.string.metadata_bitrate,
							metadata.getBitrate())).toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blank here, so onPrepareDialog hides those sections
		// for these results.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * Fixed logging switches: info and warn return true, debug and verbose return false.
	 */
	static boolean isInfoLogging() {
		return true;
	}

	/**
	 * Counts as cached only with a bound cache service and a non-empty URI whose file, at the path
	 * the service reports, exists.
	 */
	static boolean isCached(Audio94044 activity, String uri) {
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getFilePath(uri)).exists();
	}

	static void postTrackInfo(Audio94044 activity, AudioItem item, StreamMetadata metadata) {
		activity.postTrackInfo(item, metadata);
	}

	// Hands a loaded playlist to the service, keeping the current track when the lists match
	static void updateServicePlaylist(Audio94044 activity, Playlist playlist) {
		// When the service's list equals the shown list, only the player state is copied. When it
		// is neither equal to the shown list nor the same as the new one, the method returns
		// without touching the service. Otherwise the service's current track is located in the
		// new list, by item first and then by URL, and set as current if valid. A service without
		// a playlist just receives the new one.
		if (activity.audioService != null && playlist != null) {
			Playlist current = activity.audioService.getPlaylist();
			if (current != null) {
				if (!current.isEqualTo(activity.playlist)) {
					if (!current.isSameAs(playlist)) {
						return;
					}
					int index = current.getCurrentIndex();
					// The service's current index is kept only if its item is still the track
					// playing; otherwise it is looked up again.
					if (index == -1 || !AudioItem.isSameTrack(current.getItem(index), activity.audioService.getCurrentItem())) {
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOf(item.getUrl());
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				playlist.setState(activity.audioService.getPlayerState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.reset();
		}
	}

	static void updatePlayButtons(Audio94044 activity, boolean playing) {
		activity.updatePlayButtons(playing);
	}

	static boolean isDebugLogging() {
		return false;
	}

	static boolean isDifferentHtml(Audio94044 activity, String html) {
		return activity.isDifferentHtml(html);
	}

	static boolean isWarnLogging() {
		return true;
	}

	/**
	 * Return values of 0 and null mirror the value just assigned, so callers can use these helpers
	 * inside expressions.
	 */
	static int resetTrackInfoScrollY(Audio94044 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static boolean isVerboseLogging() {
		return false;
	}

	static AudioItem clearPendingItem(Audio94044 activity) {
		activity.pendingItem = null;
		return null;
	}

	static TrackInfoTask clearTrackInfoTask(Audio94044 activity) {
		activity.trackInfoTask = null;
		return null;
	}

	static void stopBlinking(Audio94044 activity) {
		// Only acts when the current-time view has been looked up. It then makes the label
		// visible, whatever state the updater left it in.
		if (activity.progressUpdater != null && activity.currentTimeView != null) {
			activity.progressUpdater.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up the seek bar if onStop cleared it, then shows position 0 and a time of 0:00.
	 */
	static void resetSeekBar(Audio94044 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	static void startBlinking(Audio94044 activity) {
		if (activity.progressUpdater != null) {
			activity.progressUpdater.start();
		}
	}

	/**
	 * Both indicators show the modes stored in preferences, not the service's own modes.
	 */
	static void updateModeIndicators(Audio94044 activity) {
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	/**
	 * Plays index 0 through playTrack, so it also needs a bound service and an adapter item at 0.
	 */
	static void playFirstTrack(Audio94044 activity) {
		activity.playTrack(0);
	}

	/**
	 * Stops bindListAdapter from starting the first track on any later rebind.
	 */
	static boolean clearFirstLoad(Audio94044 activity) {
		activity.firstLoad = false;
		return false;
	}

	static PendingLoader clearLoadTask(Audio94044 activity) {
		activity.loadTask = null;
		return null;
	}
}
