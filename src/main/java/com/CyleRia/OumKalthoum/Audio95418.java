/*
 * A list screen for one fixed audio playlist, with play, pause, stop, previous, next, shuffle and
 * repeat controls and a long-press menu for each track. Playback goes to AudioService through a
 * bound connection and start intents, while downloads and deletes go to AudioCacheService, either
 * by direct call when bound or by intent otherwise. Loading, expanding and saving the playlist are
 * handed to Audio95418_PlaylistManager, whose results return as broadcasts to receivers registered
 * in onStart and removed in onStop. Shuffle and repeat modes live in shared preferences and are
 * read back on each call, so the stored value decides the mode shown and applied.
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
 * Implements View.OnClickListener so onCreate can register this one object on the transport
 * buttons and indicator boxes; onClick then dispatches on the view id. As a list activity,
 * getListView and getListAdapter refer to the list from the audio_list layout.
 */
public class Audio95418 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sShowDebugInfo = true;
	/**
	 * Static, so one helper is shared by every instance; onCreate asks it whether the home button
	 * should act as up for the "list" screen.
	 */
	private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();

	// Context menu option constants
	private static final int CONTEXTMENU_RINGTONE_ITEM_ID = Menu.FIRST;
	/**
	 * Each value is used as the group id of a context menu entry, while the entry's item id holds
	 * the row position. The values must stay distinct, because onContextItemSelected switches on
	 * the group id to pick the action.
	 */
	private static final int CONTEXTMENU_NOTIFICATIONSOUND_ITEM_ID = Menu.FIRST + 1;
	private static final int CONTEXTMENU_ALARMSOUND_ITEM_ID = Menu.FIRST + 2;
	private static final int CONTEXTMENU_SHARE_ITEM_ID = Menu.FIRST + 3;
	private static final int CONTEXTMENU_GETTRACKINFO_ITEM_ID = Menu.FIRST + 5;
	private static final int CONTEXTMENU_DOWNLOAD_AND_PLAY_ITEM_ID = Menu.FIRST + 10;
	private static final int CONTEXTMENU_DOWNLOAD_ITEM_ID = Menu.FIRST + 11;
	private static final int CONTEXTMENU_CANCEL_DOWNLOAD_ITEM_ID = Menu.FIRST + 12;
	private static final int CONTEXTMENU_PLAY_ITEM_ID = Menu.FIRST + 13;
	private static final int CONTEXTMENU_PLAYNOW_ITEM_ID = Menu.FIRST + 14;
	private static final int CONTEXTMENU_PAUSE_ITEM_ID = Menu.FIRST + 15;
	private static final int CONTEXTMENU_STOP_ITEM_ID = Menu.FIRST + 16;
	private static final int CONTEXTMENU_RESTART_ITEM_ID = Menu.FIRST + 17;
	private static final int CONTEXTMENU_DELETE_ITEM_ID = Menu.FIRST + 18;

	// Dialog id constants
	private static final int DIALOG_ABOUT = 0;
	/**
	 * Ids passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog runs
	 * on every show, which is where the track info is filled in or a fetch is started.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Saved instance state keys
	private static final String STATE_LIST = "listState";
	/**
	 * Bundle keys used by onSaveInstanceState and read back in onCreate. A key's text must match
	 * in both places, or the restored value comes back as null, false or 0.
	 */
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_LAST_HTML = "LastBad7Html";
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";

	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	/**
	 * Holds refreshInProgress, so a spinner requested before the options menu existed is still
	 * shown after recreation.
	 */
	private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATE_STATUS_TEXT = "StatusText";

	/**
	 * -1 means not resolved yet; onCreate fills it from ActionBarHelper.themeIndexFor, and it is
	 * then used for the action bar theme and the fallback share text.
	 */
	int themeId = -1;

	/**
	 * Null until the service connection supplies it and again after onDestroy. Code in this file
	 * checks it before use, and with it null the play, pause and stop controls do nothing.
	 */
	AudioService audioService;
	private Audio95418$AudioServiceReceiver audioServiceReceiver;

	private Audio95418$SetRingtoneReceiver setRingtoneReceiver;
	private Audio95418$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Created on first use by showToast and then reused for every status message.
	 */
	private Toast statusToast = null;
	/**
	 * onStart and playTrack bind only while this is false. In this file it is only cleared, in
	 * onStop, right after unbindService.
	 */
	boolean isServiceBound = false;
	/**
	 * Set when a bind is requested and cleared in onStop, so a second onStart during a slow
	 * connect does not bind twice.
	 */
	private boolean serviceBindRequested = false;

	private boolean configChanging;

	/**
	 * Each flag gates both adding its context menu entry and carrying out the chosen action, so
	 * turning one off removes the entry and makes a stale selection do nothing.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Gates the share action provider in the options menu; when false, the share item is removed
	 * from the inflated menu.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * When true the refresh item stays in the options menu; onCreate sets it from
	 * Playlist.isExpandable, and it is saved and restored across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Remembers that a spinner was requested while refreshMenuItem was still null;
	 * onCreateOptionsMenu shows it once the item exists.
	 */
	private boolean refreshInProgress;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and stays null when that item is
	 * removed.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Chooses the playlist path: when true the playlist is loaded, expanded and saved by the
	 * playlist manager service, and when false it is built straight from resource arrays in
	 * onCreate.
	 */
	private boolean playlistIsExpandable;
	/**
	 * Inflated once in onCreateDialog and kept so onPrepareDialog and onSaveInstanceState can
	 * reach its child views.
	 */
	private View trackInfoView;
	private CacheStateRefreshTask5 pendingTask;
	/**
	 * Written only in onSaveInstanceState while the dialog view exists, and read back in onCreate
	 * with a default of 0.
	 */
	int trackInfoScrollY;

	/**
	 * Mirrors the last text passed to setTrackTitle; it is saved and restored so the title
	 * survives recreation before the service reconnects.
	 */
	String statusText;
	/**
	 * The six trackInfo fields feed the track info dialog; null or empty values hide their
	 * section, and all are saved across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Non-null while a track info fetch is pending; showTrackInfo, a failed asset open and
	 * onDestroy clear it.
	 */
	AudioItem gettingTrackItem;
	/**
	 * The running fetch task, cancelled with interruption in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	boolean showingTrackInfo;
	/**
	 * Declared volatile so a value written on another thread is seen by the UI thread. It is
	 * compared against stream URIs in hasNewLastHtml.
	 */
	volatile String lastHtml;
	/**
	 * Added to every list position to get a playlist index. It starts at 0, where list positions
	 * and playlist indexes are the same.
	 */
	private int listOffset;

	/**
	 * Set in onRestoreInstanceState and consumed once in onResume.
	 */
	private Parcelable listState;

	/**
	 * Null until built in onCreate or supplied after a manager load; several actions show
	 * error_no_playlist while it is null.
	 */
	Playlist playlist;

	PendingLoader loadTask;

	/**
	 * Looked up again on every updateSeekBar call and cleared in onStop, so no view from an old
	 * layout is kept.
	 */
	SeekBar seekBar;

	TextView currentTimeView;

	private TextView totalTimeView;

	private TextView trackTitleView;

	private ImageView backgroundImageView;

	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * The same connection object must be passed to bindService and unbindService, so it is created
	 * once per instance.
	 */
	private ServiceConnection audioServiceConnection = new Audio95418ServiceConnection(
			this);

	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	private ServiceConnection audioCacheConnection = new Audio95418CacheConnection(
			this);

	boolean loadingFlag = false;

	// UI thread handler
	private final Handler uiHandler = new Handler();
	/**
	 * True only when onCreate had no saved state; populatePlaylistView uses it for a single
	 * autoplay attempt and then clears it.
	 */
	boolean firstLoad;
	/**
	 * -1 until onCreate reads the rotation of the default display.
	 */
	private int displayRotation = -1;
	/**
	 * Started and stopped through startPlaybackChecker and stopPlaybackChecker.
	 */
	ProgressTicker2 playbackChecker = new ProgressTicker2(
			new Audio95418BlinkTask(this));

	/**
	 * Posted on the seek bar with a 1000 ms delay by updateSeekBar, which removes any pending copy
	 * first, so at most one is queued.
	 */
	Runnable seekBarUpdater = new Audio95418ProgressUpdater(this);

	/**
	 * Builds "title (composer, sponsor, comment)" from the non-empty parts, for example "Song (A,
	 * B)" with no comment. A shareable URI is appended after a space. With no title the URI is
	 * used instead, and a null item gives an empty value.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String s = "";
		if (item != null) {
			s = item.getTitle();
			if (s != null && s.length() > 0) {
				// The artist, album and year getters supply the three parenthesised parts, in that
				// order.
				String composer = item.getArtist(), sponsor = item.getAlbum(), comment = item
						.getYear();
				boolean hasComposer = composer != null && composer.length() > 0, hasSponsor = sponsor != null
						&& sponsor.length() > 0, hasComment = comment != null
						&& comment.length() > 0;
				// Commas go only between parts that are present; for example an empty artist,
				// album "B" and year "C" give "Song (B, C)".
				if (hasComposer || hasSponsor || hasComment) {
					s += " (";
					if (hasComposer) {
						s += composer;
						if (hasSponsor)
							s += ", " + sponsor;
						if (hasComment)
							s += ", " + comment;

					} else if (hasSponsor) {
						s += sponsor;
						if (hasComment)
							s += ", " + comment;
					} else if (hasComment)
						s += comment;

					s += ")";
				}
				// For an item with a subtitle, the URL is appended after a space; the ternary
				// avoids a leading space when the text is still empty.
				if (item.hasSubtitle())
					s = (s.length() > 0 ? s + " " : "") + item.getUrl();

			} else {
				// With no title the URL alone is used, so the text is at least the file location.
				String fileName = item.getUrl();
				if (fileName != null && fileName.length() > 0)
					s = item.getUrl();
				else
					s = "";
			}
		}
		// Even an empty s passes through the listening_to format, so the result is rarely empty.
		return this.getString(R.string.listening_to, s);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before super.onBackPressed, which by default finishes the activity.
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				// Play hands this playlist to the service and resets it before the start intent,
				// so the service plays from the playlist's current index, or index 0 when there is
				// no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent startIntent = new Intent(
							audioService.getPlayAction(), null,
							this, audioService.getClass());
					startIntent
							.putExtra(
									"com.CyleRia.OumKalthoum.extra.TRACK_INDEX",
									playlist != null ? playlist
											.getCurrentIndex() : 0);
					startIntent
							.putExtra(
									"com.CyleRia.OumKalthoum.extra.PLAYER_TYPE",
									0);
					startService(startIntent);
				}
			} else if (viewId == R.id.pause) {
				// Pause and stop send only the action; unlike the context menu versions, they do
				// not check that the service holds this playlist.
				if (audioService != null)
					startService(new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass()));

			} else if (viewId == R.id.stop) {
				if (audioService != null)
					startService(new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass()));

			} else if (viewId == R.id.prev) {
				// While the service plays this playlist, prev and next go to the service.
				// Otherwise only the local index moves and the list is redrawn.
				if (isPlayingPlaylist())
					startService(new Intent(
							audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this,
							R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist())
					startService(new Intent(
							audioService.getNextAction(), null, this,
							audioService.getClass()));
				else if (playlist != null) {
					// MANUAL is passed as the reason, so the playlist knows the user moved on
					// rather than a track ending.
					playlist.advance(TrackChangeReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this,
							R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
					setPlaylistMode(
							PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(
							PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Clicking the repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back
				// to OFF.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				}

			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;
		// An item id of -1 carries no row position, so such items go to the superclass handler.
		if (itemId != -1) {
			// Menu items are added with the list row position as their item id and the action
			// constant as their group id, so the row is recovered from the item id and the action
			// from the group id.
			int position = listOffset + itemId;
			switch (item.getGroupId()) {
			case CONTEXTMENU_RINGTONE_ITEM_ID:
				// setRingtoneFromItem makes its own checks for storage, index, live streams and
				// phone service, and shows a toast on each failure.
				if (ringtoneEnabled)
					setRingtoneFromItem(position,
							RingtoneManager.TYPE_RINGTONE);
				break;
			case CONTEXTMENU_NOTIFICATIONSOUND_ITEM_ID:
				if (notificationEnabled)
					setRingtoneFromItem(position,
							RingtoneManager.TYPE_NOTIFICATION);
				break;
			case CONTEXTMENU_ALARMSOUND_ITEM_ID:
				if (alarmEnabled)
					setRingtoneFromItem(position,
							RingtoneManager.TYPE_ALARM);
				break;
			case CONTEXTMENU_SHARE_ITEM_ID:
				if (shareEnabled) {
					// The intent stays null when the item or playlist is missing, so only the
					// error toast is shown and no chooser starts.
					Intent intent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist
								.getItem(position);
						if (selectedItem != null) {
							String nowPlayingText = buildNowPlayingText(selectedItem);
							// This fallback applies only when the formatted string itself is
							// empty.
							if (nowPlayingText.length() == 0)
								nowPlayingText = this
										.getString(
												R.string.listening_to,
												ActionBarHelper
														.themeNameFor(
																Audio95418.this,
																themeId));
							intent = new Intent(
									Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(
									Intent.EXTRA_TEXT,
									nowPlayingText);
						} else
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG)
									.show();
					} else
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();

					if (intent != null)
						startActivity(intent);

				}
				break;
			case CONTEXTMENU_GETTRACKINFO_ITEM_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(position);
					if (audioItem != null) {
						audioItem.getSource().isLive();
						// gettingTrackItem must be set before showDialog, because onPrepareDialog
						// reads it to pick the item whose info is fetched.
						gettingTrackItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case CONTEXTMENU_DOWNLOAD_AND_PLAY_ITEM_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(position);
					// Downloading applies only to downloadable, non-live items. With the cache
					// service bound, download is called directly; otherwise a DOWNLOAD intent with
					// the URI and AUTOPLAY true starts the service, so the request also works
					// while unbound.
					if (audioItem != null
							&& audioItem.isDownloadable()
							&& !audioItem.getSource()
									.isLive())
						if (audioCacheService != null)
							audioCacheService
									.download(audioItem
											.getUrl(),
											false,
											true);
						else {
							Intent cacheIntent = new Intent(
									"com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent
									.putExtra(
											"com.CyleRia.OumKalthoum.extra.FROM_URI",
											audioItem
													.getUrl());
							cacheIntent
									.putExtra(
											"com.CyleRia.OumKalthoum.extra.AUTOPLAY",
											true);
							startService(cacheIntent);
						}
				}
				break;
			case CONTEXTMENU_DOWNLOAD_ITEM_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(position);
					// Same checks and fallback as the download-and-play entry, with AUTOPLAY false
					// in the intent and false as the last download argument.
					if (audioItem != null
							&& audioItem.isDownloadable()
							&& !audioItem.getSource()
									.isLive())
						if (audioCacheService != null)
							audioCacheService
									.download(audioItem
											.getUrl(),
											false,
											false);
						else {
							Intent cacheIntent = new Intent(
									"com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent
									.putExtra(
											"com.CyleRia.OumKalthoum.extra.FROM_URI",
											audioItem
													.getUrl());
							cacheIntent
									.putExtra(
											"com.CyleRia.OumKalthoum.extra.AUTOPLAY",
											false);
							startService(cacheIntent);
						}
				}
				break;
			case CONTEXTMENU_CANCEL_DOWNLOAD_ITEM_ID:
				// Cancelling needs a bound cache service; there is no intent fallback, so while
				// unbound the selection does nothing.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist
							.getItem(position);
					if (null != audioItem)
						audioCacheService.cancelDownload(audioItem
								.getUrl());
				}
				break;
			case CONTEXTMENU_PLAY_ITEM_ID:
				playTrack(position);
				break;
			case CONTEXTMENU_PLAYNOW_ITEM_ID:
				playTrack(position);
				break;
			case CONTEXTMENU_PAUSE_ITEM_ID:
				// Pause acts only when the row is the service's current track in this same
				// playlist. reset and setAutoPlay(false) run before the pause intent is sent.
				if (audioService != null
						&& playlist != null
						&& playlist
								.isSameAs(audioService
										.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.reset();
					audioService.setAutoPlay(false);
					startService(new Intent(
							audioService.getPauseAction(),
							null, this,
							audioService.getClass()));
				}
				break;
			case CONTEXTMENU_STOP_ITEM_ID:
				if (audioService != null
						&& playlist != null
						&& playlist
								.isSameAs(audioService
										.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.reset();
					audioService.setAutoPlay(false);
					startService(new Intent(
							audioService.getStopAction(),
							null, this,
							audioService.getClass()));
				}
				break;
			case CONTEXTMENU_RESTART_ITEM_ID:
				if (audioService != null
						&& playlist != null) {
					boolean changed;
					// Restarting the playing track seeks the service to 0 and clears the cached
					// position. For any other track only the cached position is reset, which needs
					// the cache service.
					if ((playlist
							.isSameAs(audioService
									.getPlaylist())
							&& playlist
									.isCurrentIndex(position))) {
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService
								.seekTo(0);
						if (null != audioCacheService)
							audioCacheService
									.setPosition(playlist
											.getUrlAt(position),
											0);

						changed = true;
					} else if (null != audioCacheService) {
						audioCacheService
								.setPosition(playlist
										.getUrlAt(position),
										0);
						changed = true;
					} else
						changed = false;
					if (changed) {
						BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
						if (baseAdapter != null)
							baseAdapter.notifyDataSetChanged();
					}
				}
				break;
			// With the cache service bound, deleteItem is called directly; otherwise a DELETE
			// intent carrying the URI starts the service.
			case CONTEXTMENU_DELETE_ITEM_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (null != audioItem)
						if (audioCacheService != null)
							audioCacheService.deleteItem(audioItem
									.getUrl());
						else {
							Intent cacheIntent = new Intent(
									"com.CyleRia.OumKalthoum.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent
									.putExtra(
											"com.CyleRia.OumKalthoum.extra.FROM_URI",
											audioItem
													.getUrl());
							startService(cacheIntent);
						}
				}
				break;
			default:
				// Unknown groups return the superclass result directly, skipping the handled =
				// true below.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		// The stub is replaced by the inflated music_controls layout, so this lookup succeeds only
		// on the first onCreate of the view tree.
		ViewStub musicControlsViewStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsViewStub != null) {
			musicControlsViewStub.setLayoutResource(R.layout.music_controls);
			// An inflated id of -1 leaves the inflated controls with the id from their own layout,
			// so findViewById(R.id.play) and the other controls still resolve.
			musicControlsViewStub.setInflatedId(-1);
			View view = musicControlsViewStub.inflate();
			if (view == null) {
				musicControlsViewStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleTextView = (TextView) view
						.findViewById(R.id.track_title);
				if (trackTitleTextView != null) {
					// parseColor throws IllegalArgumentException on a malformed string; the catch
					// keeps the layout's own text colour in that case.
					try {
						trackTitleTextView.setTextColor(Color
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException ignore) {
					}
				}
			}
		}

		// Buttons are looked up only when not already cached, and a missing view is skipped, so
		// layouts without some controls still work.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);

		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null)
			shuffleIndicatorBox.setOnClickListener(this);

		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null)
			repeatIndicatorBox.setOnClickListener(this);

		// A theme index set before onCreate is kept, and only -1 triggers the lookup.
		if (themeId == -1)
			themeId = ActionBarHelper.themeIndexFor(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean useHomeAsUp = actionBarHelper
					.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.configureActionBar(actionBar, false,
					useHomeAsUp);
			ActionBarHelper.applyActionBarTheme(this, actionBar,
					themeId);
		}
		ListView listView = getListView();
		// Long-pressing a row then calls onCreateContextMenu with an AdapterContextMenuInfo for
		// that row.
		registerForContextMenu(listView);

		backgroundImageView = (ImageView) findViewById(R.id.background_image);
		if (backgroundImageView != null)
			ImageLoader.loadImage(backgroundImageView,
					this.getResources(),
					R.drawable.audio95418_background_image);

		// Some initializations
		boolean restoringTrackInfo = false;
		// Track info, refresh flags and the status title come back from the bundle; the list
		// scroll state is restored separately, in onRestoreInstanceState and onResume.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean(STATE_SHOWING_TRACK_INFO);
			lastHtml = savedInstanceState.getString(STATE_LAST_HTML);
			gettingTrackItem = savedInstanceState
					.getParcelable(STATE_GETTING_TRACK_INFO);
			// Track info is being restored if a fetch was in progress (gettingTrackItem saved) or
			// a dialog was showing. Either case forces a fresh playlist load below.
			restoringTrackInfo = gettingTrackItem != null ? true
					: showingTrackInfo;
			trackInfoTitle = savedInstanceState
					.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState
					.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState
					.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState
					.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState
					.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState
					.getString(STATE_STATUS_TEXT);
			if (statusText != null)
				setTrackTitle(statusText);

			refreshInProgress = savedInstanceState
					.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState
					.getBoolean(STATE_NEED_REFRESH_ACTION);
			playlistIsExpandable = savedInstanceState
					.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
		}
		this.firstLoad = savedInstanceState == null;
		// If the playlist manager is already running, this instance waits for its broadcasts
		// instead of building or loading a playlist itself.
		if (!Audio95418_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandable playlists are requested from the manager service and arrive later by
			// broadcast; non-expandable ones are built here and shown at once.
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Audio95418_track_types,
					R.array.Audio95418_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// A max age of 24 * 60 * 60 * 1000 = 86,400,000 ms (one day) allows a saved
				// playlist up to a day old. While track info is being restored, 0 is passed
				// instead.
				loadPlaylistFile(!showingTrackInfo && !restoringTrackInfo
						? 24 * 60 * 60 * 1000L : 0L);
			} else {
				// The builder takes the file, title, description and type arrays, plus the stored
				// play order and repeat mode, so a fresh playlist starts in the saved modes.
				PlaylistExpander expander = new PlaylistExpander(
						this);
				this.playlist = expander
						.withKey("Audio95418/playlist_527128_499528_95418")
						.fromResources(this,
								R.array.Audio95418_track_files,
								R.array.Audio95418_track_titles,
								R.array.Audio95418_track_descriptions,
								R.array.Audio95418_track_types)
						.withSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.withClassName(this.getClass().getName())
						.build();
				populatePlaylistView(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Audio95418_track_types,
						R.array.Audio95418_track_files);
				// Only a fresh start recomputes expandability; after recreation the saved flags
				// from the bundle are kept.
				needRefreshAction = playlistIsExpandable;
			}
			if (Audio95418_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Volume keys then adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onActivityCreated(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.applyTheme(this);
		// The rotation is read once here and kept in displayRotation.
		Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (defaultDisplay != null)
			displayRotation = defaultDisplay.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast assumes the menu came from the list view registered in onCreate, whose menuInfo
		// is an AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// info.position is relative to the list view; adding listOffset turns it into a playlist
		// index, the same way onContextItemSelected does.
		int position = info.position + listOffset;
		// Rows that map outside the playlist get no header and no entries.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The row position (info.position, without listOffset) is stored as the item id,
				// because onContextItemSelected adds listOffset back.
				menu.add(CONTEXTMENU_GETTRACKINFO_ITEM_ID, info.position,
						0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			// The ringtone entry is offered only on devices with a phone radio. hasPhoneService
			// also returns true when no TelephonyManager is available.
			if (ringtoneEnabled && hasPhoneService())
				menu.add(CONTEXTMENU_RINGTONE_ITEM_ID, info.position, 0,
						R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(CONTEXTMENU_NOTIFICATIONSOUND_ITEM_ID, info.position,
						0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(CONTEXTMENU_ALARMSOUND_ITEM_ID, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(CONTEXTMENU_SHARE_ITEM_ID, info.position, 0,
						R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_GETTING_TRACK_INFO:
			// The progress dialog is indeterminate; OnCancelStopTaskListener receives a cancel,
			// such as the back key, while it shows.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new OnCancelStopTaskListener(
							this));
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The view is inflated with no parent and kept in trackInfoView, because
			// onPrepareDialog fills it anew each time the dialog is shown.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new OnClickResetListener(this))
					.setOnCancelListener(new OnCancelResetListener(this))
					.create();
			break;
		case DIALOG_ABOUT:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets its intent once, when the menu is created, so it holds the
		// now-playing text of that moment.
		if (shareMenuEnabled) {
			// Locate MenuItem with ShareActionProvider
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				// Fetch and store ShareActionProvider
				ShareActionProvider mShareActionProvider = (ShareActionProvider) item
						.getActionProvider();
				if (mShareActionProvider != null) {
					// Set the share history file name
					mShareActionProvider.setShareHistoryFileName("share_history.xml");
					mShareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share);
		// The default menu is inflated after the audio menu, so its items follow the audio items.
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// A refresh that started before the menu existed has its spinner shown now.
			if (refreshInProgress)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();

		AudioService service = this.audioService;
		// cancel(true) interrupts the fetch, and the reference is dropped so the finished task is
		// not kept.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackItem = null;
		audioService = null;
		// Both the image and the background drawable are cleared, so the view no longer holds the
		// loaded background.
		if (backgroundImageView != null) {
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Clicks that map to a negative playlist index are ignored.
		final int actualPosition = listOffset + position;
		if (actualPosition >= 0)
			playTrack(actualPosition);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;
		switch (menuItem.getItemId()) {
		// Stop sends only the stop action and is reported handled even when the service is not
		// connected.
		case R.id.stop:
			if (audioService != null)
				startService(new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass()));
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved first, so the listIndex and listTop values are current
			// when populatePlaylistView next restores them.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			// Shuffle options return false so the action-bar helper and superclass also see the
			// selection.
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// Without a playlist the repeat items stay unhandled and pass on to the action-bar
			// helper.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK,
						null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS,
						null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		// Unhandled items fall through to the action-bar helper, then to the superclass.
		return handled || ActionBarHelper.handleOptionsItem(this, menuItem)
				|| super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		// The list position is saved on every pause, so returning to the screen restores the
		// scroll.
		savePlaybackPosition();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Nothing is filled in unless a result is marked as showing and the dialog view
			// exists; the title section alone shows a fallback string instead of hiding.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				// The five sections below all follow one rule: a null or empty value hides the
				// heading, divider line and text; otherwise all three are shown.
				if (textView != null)
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						textView.setText(trackInfoTitle);
					else
						textView.setText(getString(R.string.track_has_no_title));
				View view = trackInfoView.findViewById(R.id.artist_heading);
				View viewArtist = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (view != null)
						view.setVisibility(View.VISIBLE);
					if (viewArtist != null)
						viewArtist.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null)
						view.setVisibility(View.GONE);
					if (viewArtist != null)
						viewArtist.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				view = trackInfoView.findViewById(R.id.album_heading);
				viewArtist = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (view != null)
						view.setVisibility(View.VISIBLE);
					if (viewArtist != null)
						viewArtist.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null)
						view.setVisibility(View.GONE);
					if (viewArtist != null)
						viewArtist.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				view = trackInfoView.findViewById(R.id.year_heading);
				viewArtist = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (view != null)
						view.setVisibility(View.VISIBLE);
					if (viewArtist != null)
						viewArtist.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null)
						view.setVisibility(View.GONE);
					if (viewArtist != null)
						viewArtist.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				view = trackInfoView.findViewById(R.id.shoutcast_heading);
				viewArtist = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (view != null)
						view.setVisibility(View.VISIBLE);
					if (viewArtist != null)
						viewArtist.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null)
						view.setVisibility(View.GONE);
					if (viewArtist != null)
						viewArtist.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				view = trackInfoView.findViewById(R.id.description_heading);
				viewArtist = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (view != null)
						view.setVisibility(View.VISIBLE);
					if (viewArtist != null)
						viewArtist.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll position is restored in a post so it runs after layout,
							// when the scroll view has its content height.
							scrollView
									.post(new ScrollToPositionRunnable14(
											this,
											scrollView));
						}
					}
				} else {
					if (view != null)
						view.setVisibility(View.GONE);
					if (viewArtist != null)
						viewArtist.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// This runs each time the progress dialog is shown, so every
			// showDialog(DIALOG_GETTING_TRACK_INFO) starts a new fetch for gettingTrackItem.
			final AudioItem audioItem = this.gettingTrackItem;
			if (audioItem != null) {
				if (audioItem.getSource().isLive()) {
					// When the stream URI matches lastHtml, no metadata task is started and empty
					// metadata is shown directly.
					if (hasNewLastHtml(audioItem.getUrl())) {
						// Get the stream metadata
						gettingTrackItem = audioItem;
						Audio95418PlaybackListener listener = new Audio95418PlaybackListener(
								this, audioItem);
						// The fetch runs in the background on the stream URL; its results come
						// back through the listener created for this item.
						MetadataFetchTask infoTask = new MetadataFetchTask(listener);
						trackInfoTask = infoTask;
						infoTask.execute(new String[] { audioItem.getUrl() });
					} else
						showTrackInfo(audioItem,
								StreamMetadata.empty());
				} else {
					gettingTrackItem = audioItem;
					Audio95418LoadCallback listener = new Audio95418LoadCallback(
							this, audioItem);
					// Asset items are read from the app assets through openFd; other non-live
					// items go to StreamInfoTask with their URL.
					if (audioItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(
								listener);
						trackInfoTask = assetTask;
						try {
							String fileName = audioItem.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder. With folder "a" and
							// file "b.mp3" the path is "a/b.mp3"; a null or empty folder uses the
							// file name alone.
							String assetPath = folder != null
									&& !"".equals(folder) ? folder + "/"
									+ fileName : fileName;
							assetTask
									.execute(new AssetFileDescriptor[] { getAssets()
											.openFd(assetPath) });
						} catch (IOException e) {
							// When the asset cannot be opened, pending state is cleared before a
							// runnable for the item is posted, so the dialog is not left waiting
							// on a task.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackItem = null;
							if (uiHandler != null)
								uiHandler
										.post(new Audio95418ShowLoadingRunnable(
												this, audioItem));
						}
					} else {
						StreamInfoTask infoTask = new StreamInfoTask(
								listener);
						trackInfoTask = infoTask;
						infoTask.execute(new String[] { audioItem.getUrl() });
					}
				}
			} else if (uiHandler != null) {
				uiHandler
						.post(new TrackInfoErrorToastRunnable2(
								this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Set the state of the checkboxes in these menus
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder playOrder = getPlaylistMode();
				MenuItem selectedMenuItem = subMenu
						.findItem(playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (selectedMenuItem != null)
					selectedMenuItem.setChecked(true);
			}
		}

		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int selectedMenuItemId;
				// Any unlisted mode checks the off item.
				switch (repeatMode) {
				case OFF:
				default:
					selectedMenuItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					selectedMenuItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					selectedMenuItemId = R.id.repeat_mode_all;
					break;
				}

				MenuItem selectedMenuItem = subMenu
						.findItem(selectedMenuItemId);
				if (selectedMenuItem != null)
					selectedMenuItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// See if the playlist needs to be re-expanded or reloaded
		if (playlistIsExpandable) {
			ActivityTracker.onActivityRestarted();

			// EXPANDED means the playlist is expanded again, and SAVED means the saved file is
			// reloaded if no older than one day; any other status leaves the playlist as it is.
			PlaylistStatus playlistStatus = Audio95418_PlaylistManager
					.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (playlistStatus == PlaylistStatus.SAVED)
				loadPlaylistFile(24 * 60 * 60 * 1000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept in a field and applied in onResume, which runs after this callback, once the list
		// has its items.
		listState = savedInstanceState.getParcelable(STATE_LIST);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The saved state is applied only once, then cleared so later resumes keep the user's
		// scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change for this instance; onPause resets the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is kept in the field as well as the bundle, so onResume can apply it and
		// then clear it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(STATE_LIST, listState);
		// The pending track is saved only while a fetch is in progress, so its presence on restore
		// means a fetch was interrupted.
		if (gettingTrackItem != null)
			outState.putParcelable(STATE_GETTING_TRACK_INFO, gettingTrackItem);
		outState.putString(STATE_LAST_HTML, lastHtml);
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read only while the dialog view exists; otherwise the last stored
		// trackInfoScrollY is not written.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		// These strings may be null; a null value is written and later read back as null.
		outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY,
				refreshInProgress);
		outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);
		outState.putString(STATE_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onActivityStarted(this);
		ActionBarHelper.setActionBarTheme(this.getSupportActionBar(), themeId);

		// The player type is read again on each start, so a change made in preferences applies
		// when the screen returns.
		playerType = PodcastPreferences.getPlayerType(this);

		// serviceBindRequested stops a second bind while the first is still connecting. onStop
		// clears both flags after unbinding.
		if (!isServiceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			// The START intent is used only for binding; BIND_AUTO_CREATE creates the service if
			// it is not running.
			Intent startIntent = new Intent("com.CyleRia.OumKalthoum.audio.action.START",
					null, this, AudioService.class);
			startIntent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE",
					0);
			bindService(startIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Register the receivers for the Broadcast Intents we care about in
		// this class
		if (audioServiceReceiver == null) {
			IntentFilter showFilter = new IntentFilter(
					"com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
			showFilter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			showFilter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
			showFilter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
			showFilter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
			showFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio95418$AudioServiceReceiver(
					this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, showFilter);
		}
		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio95418$SetRingtoneReceiver(
					this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter
					.addAction("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter
					.addAction("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter
					.addAction("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter
					.addAction("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio95418$PlaylistManagerReceiver(
					this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, playlistFilter);
		}

		// Update the UI if the service is already running
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Save the playlist if it is expandable
		if (playlistIsExpandable
				&& !Audio95418_PlaylistManager
						.isSavingOrExpanding(this))
			savePlaylist();
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		// Unbind any services
		if (isServiceBound) {
			unbindService(audioServiceConnection);
			isServiceBound = false;
			serviceBindRequested = false;
		}

		// Unregister broadcast listeners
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

		// Remove the references to views that could have been pointing to an old
		// instance of the UI
		trackTitleView = null;
		seekBar = null;

		// Clears the spinner and the pending flag, since the menu item may belong to a menu that
		// is gone on return.
		hideRefreshProgress();
		ActivityTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}

	void populatePlaylistView(ListView playlistView) {
		if (playlistView != null) {
			// The first call creates the adapter, and later calls only swap the playlist into it.
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(
						Audio95418.this, playlist,
						R.layout.audio_list_row_audio95418));
			else {
				// The cast assumes the adapter was set by the branch above as a PlaylistAdapter.
				PlaylistAdapter listAdapter = (PlaylistAdapter) this.getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// listIndex and listTop are written by savePlaybackPosition; both default to 0,
				// which scrolls to the top.
				int firstVisiblePosition = preferences.getInt("listIndex", 0);
				int position = preferences.getInt("listTop", 0);
				// Restores both the first visible row and its pixel offset, so the list reopens
				// where it was left.
				getListView().setSelectionFromTop(firstVisiblePosition,
						position);
			}
			// Autoplay from track 0 happens only on the first load after a fresh create, and only
			// if the service is idle, or paused on a different playlist. firstLoad is then
			// cleared so later refreshes do not restart playback.
			if (this.firstLoad && this.playlist != null
					&& this.audioService != null) {
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());

				if (this.audioService.isIdle() || (this.audioService.isPaused() && !samePlaylist)) {

					playTrack(0);
				}

				this.firstLoad = false;
			}
		}
	}

	/**
	 * External storage must be mounted and the index valid. Live streams can't be used as sounds,
	 * and a ringtone needs phone service. Each failure shows a toast instead of starting the
	 * service.
	 */
	private void setRingtoneFromItem(int position, int ringtoneType) {
		// "mounted" is the value of Environment.MEDIA_MOUNTED; any other state, such as removed or
		// shared, shows the no-storage toast.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist
						.isValidIndex(position) ? playlist
						.getItem(position) : null;
				if (item != null) {
					if (item.getSource().isLive())
						Toast.makeText(
								Audio95418.this,
								this.getString(
										R.string.unable_to_set_live_stream,
										ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					else if (!hasPhoneService()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE)
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					else {
						// The service gets the item, the playlist folder and the type; its outcome
						// returns as RINGTONE_SET or ERROR broadcasts to the receiver registered
						// in onStart.
						Intent setRingtoneIntent = new Intent(Audio95418.this,
								SetRingtoneService.class);
						setRingtoneIntent
								.putExtra(
										"com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM",
										item);
						setRingtoneIntent
								.putExtra(
										"com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER",
										playlist
												.getFolder());
						setRingtoneIntent.putExtra(
								"com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(setRingtoneIntent);
					}
				} else
					Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(
					this,
					this.getString(
							R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();

	}

	private void loadPlaylistFile(long maxAgeMilliseconds) {
		// The file name and maximum age travel as extras; the outcome arrives later as a
		// PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR broadcast.
		Intent startIntent = new Intent("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.action.LOAD",
				null, Audio95418.this, Audio95418_PlaylistManager.class);
		startIntent.putExtra(
				"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
				"Audio95418_playlist.json");
		startIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMilliseconds);
		startService(startIntent);
	}

	/**
	 * True only for a non-null value that differs from the last one seen. The argument is a stream
	 * URI compared with lastHtml, so the same URI twice in a row skips the network fetch.
	 */
	boolean hasNewLastHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}

	void showTrackInfo(final AudioItem item,
			final StreamMetadata metadata) {
		// Clearing the task and the pending item first stops onSaveInstanceState from saving a
		// finished fetch as interrupted.
		trackInfoTask = null;
		gettingTrackItem = null;
		// Display goes through the UI handler, so this method can be called from a background
		// task's thread.
		if (uiHandler != null) {
			uiHandler.post(new Audio95418TrackLoadRunnable(this, item,
					metadata));
		}
	}

	// Fills the track info fields from the item and its stream metadata
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by reference, so only that exact shared instance
		// counts as empty.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A non-empty song title is appended after a blank line, giving "Item title", an empty
			// line, then the song title.
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// The stream text has five lines: online or offline, chosen by a nonzero stream
			// status, then current and unique listeners, peak listeners, max listeners and
			// bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are set to empty strings, which makes onPrepareDialog hide their
		// rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// A null or empty description hides the description section and skips the scroll restore.
		trackInfoDescription = item.getDescription();
	}

	private void updateShuffleIndicator(PlayOrder playOrder) {
		// Any order other than SHUFFLE shows the shuffle-off icon.
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
			switch (playOrder) {
			case SEQUENTIAL:
				shuffleIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_off));
				break;
			}
	}

	/**
	 * The local playlist and the service's playlist are updated separately. The service copy is
	 * reshuffled only when its order differs from the local one, or when there is no local
	 * playlist.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String toastMessage) {
		if (playlist != null) {
			// Switching to SHUFFLE reshuffles the local playlist on every call, even when it was
			// already shuffled.
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		Playlist servicePlaylist = audioService != null ? audioService
				.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE
					&& (playlist != null ? !servicePlaylist.hasSameOrder(playlist)
							: true))
				servicePlaylist.shuffle();
		}
		updateShuffleIndicator(playOrder);
		SharedPreferences preferences = getSharedPreferences(
				"com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// The mode is stored by enum name; getPlaylistMode reads it back with valueOf.
				editor.putString("PLAYLIST_MODE", playOrder.name());
				// commit writes synchronously, so getPlaylistMode called right after reads the new
				// name.
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
			switch (repeatMode) {
			case OFF:
				repeatIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_off));
				break;
			}
	}

	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		// Unlike setPlaylistMode, the service gets the mode directly, with no comparison against
		// the local playlist.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences preferences = getSharedPreferences(
				"com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Stored by enum name, which getRepeatMode reads back with valueOf.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button shows only when audio is playing and the service holds this activity's
		// playlist; otherwise play is shown.
		boolean songIsPlaying = isPlaying && isPlayingPlaylist();
		// The buttons are looked up lazily, so this works even if onCreate found no controls.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (songIsPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (songIsPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	// Whether the cache already holds a file for the given uri
	boolean isCached(String uri) {
		// False when the cache service is unbound or the URI is null or empty; otherwise the file
		// at the cache path must exist.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * The index is a playlist index. The item is checked through the list adapter, so the adapter
	 * must be set and cover that index. Nothing happens until the service is connected.
	 */
	void playTrack(int index) {
		// The current index is set before the service is started, so the adapter and the
		// TRACK_INDEX extra agree.
		if (playlist != null)
			playlist.setCurrentIndex(index);
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null)
			if (audioService != null) {
				// The service gets this playlist and is reset with autoplay off before the play
				// intent, which then names the exact track to play.
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setAutoPlay(false);
				Intent startIntent = new Intent(
						audioService.getPlayAction(), null, this,
						audioService.getClass());
				startIntent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
				startService(startIntent);
				// trackTitleView is cleared so the next updateSeekBar sets the title from the
				// service's now-playing text.
				trackTitleView = null;
				// The start intent is also used for binding, which covers a start request made
				// before the first bind completed.
				if (!isServiceBound) {
					serviceBindRequested = true;
					bindService(startIntent, audioServiceConnection,
							Context.BIND_AUTO_CREATE);
				} else
					updateSeekBar();
			}

	}

	// Hands a newly loaded playlist to the service, keeping its current track
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing until the service is connected or when the new playlist is null.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service's playlist equals the current local one, the index search is
				// skipped and only the player state is copied.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist))
						return;
					int index = servicePlaylist.getCurrentIndex();
					// Index -1 means no current track in the service playlist, so the playing item
					// has to be found again.
					if (index == -1
							|| !AudioItem.isSameTrack(servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							// The current item is looked up first as an item, then by URL, so a
							// track is still found when the new playlist holds a different object
							// for it.
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOf(currentItem.getUrl());
						} else
							index = -1;
					}
					// An index of -1, or one outside the new playlist, leaves the new playlist's
					// current index unchanged.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The service's player state is copied across so the replacement does not change
				// play or pause state.
				newPlaylist.setState(audioService.getPlayerState());
			}
			// The service is reset after the swap, so it takes up the new playlist's current
			// index.
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	private void showToast(String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			// One Toast is reused, so quick mode changes replace the message shown instead of
			// queueing toasts.
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null) {
				statusToast.setText(toastMessage);
				statusToast.show();
			}
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	private void setTotalTimeText(String text) {
		// The view is looked up lazily and cached; a missing view makes the call do nothing.
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(text);
	}

	final void setCurrentTimeText(String text) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	/**
	 * The expanded playlist is handed over through a static setter before the EXPAND intent
	 * starts; the intent carries only resource ids and the file name. If the build fails, the
	 * current playlist is shown again.
	 */
	final void expandPlaylist() {
		// The application context is used so the intent does not refer to this activity.
		Intent startIntent = new Intent("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio95418_PlaylistManager.class);
		// Only the key, source, modes and class name go into the builder here; the track arrays
		// travel to the manager as extras.
		PlaylistExpander expander = new PlaylistExpander(
				this);
		Playlist expandedPlaylist = expander
				.withKey("Audio95418/playlist_527128_499528_95418")
				.withSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.withClassName(this.getClass().getName())
				.build();
		if (expandedPlaylist != null) {
			// The playlist is set on the manager before startService, so it is there when the
			// EXPAND intent arrives.
			Audio95418_PlaylistManager
					.setPlaylist(expandedPlaylist);
			startIntent.putExtra(
					"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio95418_track_files);
			startIntent.putExtra(
					"com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio95418_track_titles);
			startIntent.putExtra(
					"com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio95418_track_descriptions);
			startIntent.putExtra(
					"com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio95418_track_types);
			startIntent.putExtra(
					"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
					"Audio95418_playlist.json");
			startIntent.putExtra(
					"com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(startIntent);
			// The spinner stays until hideRefreshProgress runs, in onStop or from outside this
			// method.
			showRefreshProgress();
		} else {
			Toast.makeText(
					this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// A failed build shows the current playlist again, so the list is not left empty.
			populatePlaylistView(getListView());
		}
	}

	final void setTrackTitle(String s) {
		// The text is stored even when no title view exists, so it can be saved and shown again
		// later.
		statusText = s;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(s);
	}

	/**
	 * The stored preference wins over the playlist and service. valueOf throws on an unknown name,
	 * and with preferences present mode is never null, so the fallbacks apply only when
	 * preferences are null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences(
				"com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
			mode = RepeatMode.valueOf(preferences.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
		if (mode == null)
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (this.audioService != null) {
				mode = audioService.getRepeatMode();
			} else
				mode = RepeatMode.OFF;
		return mode;
	}

	/**
	 * Same order as getRepeatMode: the stored name first, then the playlist, the service, and
	 * finally SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences preferences = getSharedPreferences(
				"com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
			playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		if (playOrder == null)
			if (playlist != null)
				playOrder = playlist.getPlayOrder();
			else if (this.audioService != null)
				playOrder = audioService.getPlayOrder();
			else
				playOrder = PlayOrder.SEQUENTIAL;
		return playOrder;
	}

	/**
	 * Saves the list scroll position, plus player state and current index when a playlist exists.
	 * Despite the name, no playback time is stored. With no visible child, top is 0.
	 */
	private void savePlaybackPosition() {
		// For example, a list scrolled 30 pixels into row 5 gives listIndex 5 and listTop -30,
		// which setSelectionFromTop turns back into the same scroll.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// Player state and current track are stored only when a playlist exists; the
					// scroll values are always stored.
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());

				}
				editor.commit();
			}

		}
	}

	final boolean isPlayingPlaylist() {
		// False while the service is unbound or there is no local playlist, so callers can use the
		// service after this check.
		return audioService != null
				&& playlist != null
				&& playlist
						.isSameAs(audioService.getPlaylist());
	}

	void startPlaybackChecker() {
		// Does nothing until currentTimeView has been found, as setCurrentTimeText does; the time
		// view is shown only when the checker starts.
		if (playbackChecker != null && currentTimeView != null) {
			playbackChecker.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasPhoneService() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having phone service, so a null here never hides
		// the ringtone option.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The service's now-playing text is used only when it is set and differs from the "no track"
	 * string. A shareable URI is appended after a space. Without a prepared service, the current
	 * playlist item is used; if all of these are empty, the text is built from the app name.
	 */
	private Intent buildShareIntent() {
		String nowPlayingText = "";
		// hasTrack is checked first, so a connected but empty service falls through to the
		// playlist's current item.
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null
					&& title.length() > 0
					&& !title.equals(this
							.getString(R.string.no_track)))
				nowPlayingText = this.getString(R.string.listening_to, title);
			// A subtitled current item adds its URL after a space, as in buildNowPlayingText.
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasSubtitle())
				nowPlayingText = (nowPlayingText.length() > 0 ? nowPlayingText
						+ " "
						: nowPlayingText)
						+ item.getUrl();
		} else if (playlist != null
				&& playlist.getCurrentIndex() != -1) {
			nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
		}
		// The last fallback uses the theme's name from ActionBarHelper, so the shared text is
		// never empty.
		if (nowPlayingText.length() == 0)
			nowPlayingText = this.getString(R.string.listening_to,
					ActionBarHelper
							.themeNameFor(Audio95418.this,
									themeId));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return intent;
	}

	/**
	 * If the refresh item is not created yet, refreshInProgress is set so onCreateOptionsMenu
	 * shows the spinner later. Once the spinner is shown, the flag is cleared.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else
			refreshInProgress = true;
	}

	void resetSeekBar() {
		// Resets the bar and the time label to zero without touching the total time.
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	final void hideRefreshProgress() {
		// The pending flag is cleared too, so a later onCreateOptionsMenu does not bring the
		// spinner back.
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}

	/**
	 * The seek bar is enabled only while the service plays this activity's playlist. A position or
	 * duration of -1 shows "0:00". Progress refreshes after 1000 ms only while playing.
	 */
	final void updateSeekBar() {
		// The seek bar is found again on every call, since onStop cleared the cached reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((this.audioService != null) && this.isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The service's duration becomes the bar's maximum, so progress and maximum
					// use the same units.
					seekBar.setMax(audioService
							.getDuration());

					// The title comes from the service only when no title view is cached, which
					// after onStop or playTrack means it is refreshed once.
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());

					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);

						setCurrentTimeText(TimeFormatter
								.format(position));

					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
						setTotalTimeText(TimeFormatter.format(duration));
					else
						setTotalTimeText("0:00");
					// Removing first keeps one pending update even when this method runs many
					// times.
					seekBar.removeCallbacks(seekBarUpdater);
					if (audioService.isPlaying())
						seekBar.postDelayed(seekBarUpdater, 1000);
				} else
					seekBar.setProgress(0);
				// A new seek listener is attached on every call while the playlist is playing.
				seekBar.setOnSeekBarChangeListener(new Audio95418SeekListener(
						this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else
				seekBar.setEnabled(false);
		}
	}

	/**
	 * The playlist to save goes through a static setter; the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent startIntent = new Intent("com.CyleRia.OumKalthoum.Audio95418.PlaylistManager.action.SAVE",
				null, this,
				Audio95418_PlaylistManager.class);
		startIntent.putExtra(
				"com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
				"Audio95418_playlist.json");
		// The playlist is set on the manager before startService, so the SAVE intent sees it when
		// handled.
		Audio95418_PlaylistManager.setPlaylist(playlist);
		startService(startIntent);
	}

	void stopPlaybackChecker() {
		if (playbackChecker != null)
			playbackChecker.stop();
	}

	void updateIndicators() {
		// Both indicators are read from the stored preferences, so they match what the menus show.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

}
