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

public class Audio94036 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * File name given to the playlist manager under the FILENAME extra for every load, save and
	 * expand request, so all three work on the same stored playlist.
	 */
	private static final String EXPANDED_FILENAME = "Audio94036_playlist.json"; //$NON-NLS-1$
	/**
	 * Key given to PlaylistExpander.withKey both when the playlist is built from resources and
	 * when it is rebuilt for expansion, so both builds carry the same identity.
	 */
	private static final String AUDIOCOLLECTIONID = "Audio94036/playlist_527128_499528_94036"; //$NON-NLS-1$

	/**
	 * The playlist shown in the list; it stays null until onCreate builds it or a load finishes,
	 * so nearly every method checks it before use.
	 */
	Playlist playlist;
	/**
	 * Added to a list position (row click and context menu) to get the playlist index; no code in
	 * this class assigns it, so it keeps Java's default of 0 and positions map one to one.
	 */
	private int indexOffset;
	private static HomeAsUpHelper themeProvider = new HomeAsUpHelper();
	/**
	 * -1 means the theme has not been looked up yet; onCreate resolves it once through
	 * ActionBarHelper.
	 */
	int themeId = -1;
	/**
	 * True only for an activity created without saved state; refreshListAdapter uses it to decide
	 * on autoplay and then clears it.
	 */
	boolean firstLoad;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int WAITING_DIALOG = 3;
	/**
	 * Context menu group ids; onCreateContextMenu puts the action in the group id and the row
	 * position in the item id, and onContextItemSelected switches on the group.
	 */
	private static final int MENU_RING_TRACK = 1;
	private static final int MENU_NOTIFICATION_TRACK = 2;
	private static final int MENU_ALARM_TRACK = 3;
	private static final int MENU_SHARE_TRACK = 4;
	private static final int MENU_TRACK_INFO = 6;
	private static final int MENU_AUTOPLAY_TRACK = 11;
	private static final int MENU_DOWNLOAD_TRACK = 12;
	private static final int MENU_UNDOWNLOAD_TRACK = 13;
	private static final int MENU_PLAYBACK_TRACK = 14;
	private static final int MENU_PLAYBACK_SELTRACK = 15;
	private static final int MENU_PAUSE_TRACK = 16;
	private static final int MENU_STOP_TRACK = 17;
	private static final int MENU_RESET_TRACK = 18;
	private static final int MENU_DELETE_TRACK = 19;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	private TextView titleView;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	AsyncTask loadTask;
	/**
	 * The running track-info task; postTrackInfo and the asset-open failure path clear it, and
	 * onDestroy cancels it.
	 */
	TrackInfoTask infoTask;
	private CacheStateRefreshTask4 trackInfoTask;
	/**
	 * Track whose details are being fetched; it is saved under "GettingTrackInfo" so a recreated
	 * activity reopens the info flow, and postTrackInfo clears it once results arrive.
	 */
	AudioItem pendingTrack;
	/**
	 * URL compared by isNewBadHtml with a live track's URL; a metadata fetch starts only when they
	 * differ. volatile makes a write from any thread visible to the UI thread. It is saved and
	 * restored with the instance state.
	 */
	volatile String lastBadHtml;
	/**
	 * Last text given to setTrackTitle, kept even when no title view exists so onSaveInstanceState
	 * can store it and onCreate can put it back.
	 */
	String statusText;
	private Audio94036$PlaylistManagerReceiver playlistReceiver;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and then cleared.
	 */
	private Parcelable listState;

	/**
	 * Content view of the track-info dialog, inflated in onCreateDialog and filled in
	 * onPrepareDialog.
	 */
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the dialog's scroll view, captured in onSaveInstanceState and read back
	 * in onCreate.
	 */
	int trackInfoScrollY;
	boolean showingTrackInfo;
	/**
	 * Whether the options menu keeps its refresh item; set when the playlist is expandable.
	 */
	private boolean needsRefresh;
	private MenuItem refreshMenuItem;
	/**
	 * Pending request to show the refresh spinner once the refresh menu item exists; see
	 * showRefreshProgress and onCreateOptionsMenu.
	 */
	private boolean refreshInProgress;

	/**
	 * One Toast is created lazily and reused by showToast, so each mode change updates the same
	 * toast's text.
	 */
	private Toast toast = null;
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean serviceReady;
	/**
	 * bound and bindRequested together keep onStart from asking for a second binding while one is
	 * pending; onStop resets both after unbinding.
	 */
	boolean bound = false;
	private boolean bindRequested = false;

	/**
	 * Feature switches read by the context and options menus; each starts true and decides whether
	 * its menu item is offered and whether the matching action runs.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareContextEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	boolean forceRefresh = false;
	private boolean playlistExpandable;

	private static boolean sFlag = true;

	/**
	 * Created when the activity is constructed, so posted runnables run on that thread's looper,
	 * the main thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation recorded at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	private Audio94036$AudioServiceReceiver audioServiceReceiver;
	private Audio94036$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Resolves the shuffle mode. The saved name is read with SEQUENTIAL as the default, so
	 * whenever the preferences object exists the result comes from it; the fallbacks to the local
	 * playlist, then the service, then SEQUENTIAL apply only when getSharedPreferences returns
	 * null.
	 */
	final PlayOrder getPlaylistMode()
	{
		PlayOrder playlistMode = null;

		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE); //$NON-NLS-1$
		if (prefs != null)
		{
			// The stored string must be a PlayOrder constant name, because valueOf accepts nothing
			// else; setPlaylistMode writes it with mode.name().
			String name = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()); //$NON-NLS-1$
			playlistMode = PlayOrder.valueOf(name);
		}
		if (playlistMode == null)
		{
			if (playlist != null)
			{
				playlistMode = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				playlistMode = audioService.getPlayOrder();
			}
			else
			{
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	/**
	 * Same lookup as getPlaylistMode for the repeat mode: the preference wins with OFF as its
	 * default, and the playlist, service and OFF fallbacks apply only without a preferences
	 * object.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;

		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE); //$NON-NLS-1$
		if (prefs != null)
		{
			String name = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()); //$NON-NLS-1$
			repeatMode = RepeatMode.valueOf(name);
		}
		if (repeatMode == null)
		{
			if (playlist != null)
			{
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Applies a shuffle mode to the local playlist and to the service's playlist, updates the
	 * icon, persists the choice and shows message when it is non-empty; menu callers pass null to
	 * stay silent.
	 */
	private void setPlaylistMode(PlayOrder mode, String message)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		Playlist current = null;
		if (audioService != null)
		{
			current = audioService.getPlaylist();
		}
		if (current != null)
		{
			current.setPlayOrder(mode);
			// The service's list is reshuffled only when there is no local playlist or its order
			// differs from the local one; when the service holds the same order, such as the very
			// list just shuffled above, it keeps that order so screen and service agree.
			if (mode == PlayOrder.SHUFFLE && (playlist != null ? !current.hasSameOrder(playlist) : true))
			{
				current.shuffle();
			}
		}
		updateShuffleIcon(mode);
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE); //$NON-NLS-1$
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name()); //$NON-NLS-1$
				// commit writes synchronously, so getPlaylistMode reads the new value straight
				// after this call.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * Ignores null or empty text; otherwise creates the shared toast once with empty text and then
	 * sets and shows the message on it.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(Audio94036.this, "", Toast.LENGTH_SHORT); //$NON-NLS-1$
			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Pushes the repeat mode to the service and the local playlist, updates the icon, persists it
	 * under "REPEAT_MODE" and shows message when it is non-empty.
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
		updateRepeatIcon(mode);
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", Context.MODE_PRIVATE); //$NON-NLS-1$
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name()); //$NON-NLS-1$
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * Shows pause and hides play only when playing is true and the service is playing this
	 * activity's playlist; for example, when the service plays another list, play stays visible
	 * even though audio is running.
	 */
	void updatePlayButtons(boolean playing)
	{
		boolean isPlaylist = playing && isPlayingPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (isPlaylist)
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
			if (isPlaylist)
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
	 * True only for a non-null value that differs from lastBadHtml; a null argument gives false.
	 */
	boolean isNewBadHtml(String newBadHtml)
	{
		return (newBadHtml != null && !newBadHtml.equals(lastBadHtml));
	}

	/**
	 * Whether the given URI has a file in the audio cache.
	 */
	boolean isCached(String uri)
	{
		// A null or empty URI, or no cache service, gives false before getFilePath is called.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	@Override
	public void onBackPressed()
	{
		// The tracker is told before super, which may finish the activity.
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();

			// Play hands the local playlist to the service, resets it, and starts the play action
			// at the playlist's current index, or 0 when there is no playlist.
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent toService = new Intent(audioService.getPlayAction(), null, Audio94036.this, audioService
							.getClass());
					toService.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", playlist != null ? playlist //$NON-NLS-1$
							.getCurrentIndex() : 0);
					toService.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0); //$NON-NLS-1$
					startService(toService);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent toService = new Intent(audioService.getPauseAction(), null, Audio94036.this, audioService
							.getClass());
					startService(toService);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent toService = new Intent(audioService.getStopAction(), null, Audio94036.this, audioService
							.getClass());
					startService(toService);
				}
			}
			else if (id == R.id.prev)
			{
				// While the service plays this list, previous goes to the service; otherwise only
				// the local selection moves and the list is redrawn, and nothing starts playing.
				if (isPlayingPlaylist())
				{
					Intent toService = new Intent(audioService.getPreviousAction(), null, Audio94036.this, audioService
							.getClass());
					startService(toService);
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(Audio94036.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					Intent toService = new Intent(audioService.getNextAction(), null, Audio94036.this, audioService
							.getClass());
					startService(toService);
				}
				else
				{
					if (playlist != null)
					{
						// Same split as previous: the service advances when it plays this list,
						// otherwise the local playlist advances with TrackChangeReason.MANUAL and
						// the list is redrawn.
						playlist.advance(TrackChangeReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(Audio94036.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL counts as shuffled, so a click from it switches
				// back to SEQUENTIAL.
				PlayOrder mode = getPlaylistMode();
				if (mode == PlayOrder.SEQUENTIAL)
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
				// Each click moves one step around the cycle OFF, ONE_TRACK, ALL_TRACKS and back
				// to OFF, with a toast naming the new mode.
				RepeatMode mode = getRepeatMode();
				switch (mode)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	/**
	 * Reports no telephony only when a TelephonyManager exists and says PHONE_TYPE_NONE; without a
	 * manager the device is treated as able to ring.
	 */
	private boolean isTelephonyAvailable()
	{
		boolean isAvailable = true;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
		{
			isAvailable = false;
		}
		return isAvailable;
	}

	/**
	 * Builds the share text in order of preference: the service's now-playing text (unless it is
	 * the no-track string) plus the item URL when the item has a subtitle; else the local current
	 * track through buildTrackDescription; else a line naming the theme.
	 */
	private Intent createShareIntent()
	{
		String description = ""; //$NON-NLS-1$
		if (audioService != null && audioService.hasTrack())
		{
			// Example: now-playing text "Song" with a subtitled item gives the listening_to text
			// for "Song", a space, then the item URL.
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track)))
			{
				description = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasSubtitle())
			{
				if (description.length() > 0)
				{
					description += " "; //$NON-NLS-1$
				}
				description += item.getUrl();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			AudioItem currentlyPlaying = playlist.getCurrentItem();
			description = buildTrackDescription(currentlyPlaying);
		}
		if (description.length() == 0)
		{
			description = getString(R.string.listening_to, ActionBarHelper.themeNameFor(Audio94036.this, themeId));
		}

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain"); //$NON-NLS-1$
		i.putExtra(Intent.EXTRA_TEXT, description);

		return i;
	}

	/**
	 * Binds the playlist to the list, creating the adapter on the first call and swapping its
	 * playlist later, then restores the scroll saved by saveListPosition.
	 */
	void refreshListAdapter(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(Audio94036.this, playlist, R.layout.audio_list_row_audio94036));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0); //$NON-NLS-1$
				int top = prefs.getInt("listTop", 0); //$NON-NLS-1$
				// setSelectionFromTop uses the first visible row and that row's pixel offset, the
				// pair saveListPosition stores, to restore the exact scroll.
				getListView().setSelectionFromTop(index, top);
			}
			// Autoplay happens only on the first load without saved state, and only when the
			// service is idle, or is paused on some other list.
			if (firstLoad && playlist != null && audioService != null)
			{
				boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isPaused() && !isPlaylist))
				{
					playTrack(0);
				}
				// firstLoad is cleared only when both playlist and service are present, so if the
				// service is not bound yet the autoplay check can still run on a later call.
				firstLoad = false;
			}
		}
	}

	/**
	 * Shows the spinner on the refresh item when it exists and clears the pending flag; otherwise
	 * records the request so onCreateOptionsMenu can apply it.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
		{
			// We don't have the action button yet, so set a flag so that we
			// can start progress when we do.
			refreshInProgress = true;
		}
	}

	/**
	 * Stores the first visible row and its top offset in this activity's preferences for
	 * refreshListAdapter, and the playlist's state and current index when a playlist exists.
	 */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child, so the offset falls back to 0.
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index); //$NON-NLS-1$
				editor.putInt("listTop", top); //$NON-NLS-1$
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getState().name()); //$NON-NLS-1$
					editor.putInt("currentTrack", playlist.getCurrentIndex()); //$NON-NLS-1$
				}
				editor.commit();
			}
		}
	}

	/**
	 * Asks the playlist manager to save; the playlist object is handed over through
	 * setCurrentPlaylist before the service starts, and only the file name travels in the intent.
	 */
	final void savePlaylist()
	{
		Intent toService = new Intent("com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.action.SAVE", null, //$NON-NLS-1$
				Audio94036.this, Audio94036_PlaylistManager.class);

		toService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", EXPANDED_FILENAME); //$NON-NLS-1$
		Audio94036_PlaylistManager.setCurrentPlaylist(playlist);

		startService(toService);
	}

	/**
	 * Refreshes seek bar, time labels and play buttons from the service; the bar is enabled only
	 * while the service plays this list, and is disabled otherwise.
	 */
	final void updatePlaybackProgress()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					int total = audioService.getDuration();
					seekBar.setMax(total);

					if (titleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					// A position of -1 is shown as 0:00 with an empty bar.
					int percentPlayed = audioService.getCurrentPosition();
					if (percentPlayed != -1)
					{
						seekBar.setProgress(percentPlayed);
						setCurrentTimeText(TimeFormatter.format(percentPlayed));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00"); //$NON-NLS-1$
					}
					int duration = audioService.getDuration();
					if (duration != -1)
					{
						setTotalTimeText(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTimeText("0:00"); //$NON-NLS-1$
					}
					if (audioService.isPlaying())
					{
						// Any pending tick is removed before one is posted a second later, so only
						// one progress update waits at a time while playback runs.
						seekBar.removeCallbacks(progressUpdater);
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				// A fresh seek listener is set on each refresh.
				seekBar.setOnSeekBarChangeListener(new Audio94036SeekListener(this));
				updatePlayButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Runnable posted on the seek bar while playing; onStop removes it.
	 */
	Runnable progressUpdater = new Audio94036ProgressUpdater(this);

	/**
	 * True when the service exists and its playlist is the same as the one shown here.
	 */
	final boolean isPlayingPlaylist()
	{
		return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
	}

	/**
	 * Sets up the screen: inflates the music controls, wires buttons, applies the theme, restores
	 * saved fields, then either starts a playlist load or builds the playlist from resources,
	 * unless the playlist manager is already busy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		boolean showInfoDialog = false;
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id the inflated layout's root already has.
			stub.setInflatedId(View.NO_ID);

			View inflated = stub.inflate();
			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView sourceTextView = (TextView)inflated.findViewById(R.id.track_title);
				if (sourceTextView != null)
				{
					try
					{
						// A parse failure is caught and leaves the title's default color.
						sourceTextView.setTextColor(Color.parseColor("#bebebe")); //$NON-NLS-1$
					}
					catch (IllegalArgumentException e)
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
		ImageButton prev = (ImageButton)findViewById(R.id.prev);
		if (prev != null)
		{
			prev.setOnClickListener(this);
		}
		ImageButton next = (ImageButton)findViewById(R.id.next);
		if (next != null)
		{
			next.setOnClickListener(this);
		}
		View indicatorShuffle = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffle != null)
		{
			indicatorShuffle.setOnClickListener(this);
		}
		View indicatorRepeat = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeat != null)
		{
			indicatorRepeat.setOnClickListener(this);
		}

		if (themeId == -1)
		{
			themeId = ActionBarHelper.themeIndexFor(Audio94036.this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.configureActionBar(actionBar, false, themeProvider.shouldUseHomeAsUp(Audio94036.this, "list")); //$NON-NLS-1$
			ActionBarHelper.applyActionBarTheme(Audio94036.this, actionBar, themeId);
		}
		// Register ListView for context menu
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94036_background_image);
		}
		// Restores the info-dialog and title state saved in onSaveInstanceState; the keys must
		// match those written there.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo"); //$NON-NLS-1$
			lastBadHtml = savedInstanceState.getString("LastBad7Html"); //$NON-NLS-1$
			pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo"); //$NON-NLS-1$
			// The info flow resumes when a fetch was pending or the dialog was open.
			showInfoDialog = (pendingTrack != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle"); //$NON-NLS-1$
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum"); //$NON-NLS-1$
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist"); //$NON-NLS-1$
			trackInfoYear = savedInstanceState.getString("TrackInfoYear"); //$NON-NLS-1$
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast"); //$NON-NLS-1$
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription"); //$NON-NLS-1$
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0); //$NON-NLS-1$
			statusText = savedInstanceState.getString("StatusText"); //$NON-NLS-1$
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady"); //$NON-NLS-1$
			needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction"); //$NON-NLS-1$
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); //$NON-NLS-1$
		}
		firstLoad = (savedInstanceState == null);

		// When the manager is idle, an expandable playlist is loaded from the saved file and
		// others are built now; when it is busy, its broadcast is awaited instead.
		if (!Audio94036_PlaylistManager.isLoadingOrExpanding(this))
		{

			playlistExpandable = Playlist.isExpandable(this, R.array.Audio94036_track_types, R.array.Audio94036_track_files);

			if (playlistExpandable)
			{
				needsRefresh = true;
				// Max age in milliseconds: 0 when the info dialog is involved, else 86400000,
				// which is 24 × 60 × 60 × 1000, one day.
				long maxAge = (showingTrackInfo || showInfoDialog) ? 0L : 86400000L;
				startPlaylistLoad(maxAge);
			}
			else
			{
				// Built from the four parallel string arrays, with the saved shuffle and repeat
				// modes.
				playlist = new PlaylistExpander(this).withKey(AUDIOCOLLECTIONID).fromResources(this,
						R.array.Audio94036_track_files, R.array.Audio94036_track_titles,
						R.array.Audio94036_track_descriptions, R.array.Audio94036_track_types).withSource(
						PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.withClassName(getClass().getName()).build();

				refreshListAdapter(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				// Only a fresh activity recomputes expandability; a restored one already read it
				// from the bundle.
				needsRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Audio94036_track_types,
						R.array.Audio94036_track_files);
			}
			if (Audio94036_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onActivityCreated(this, (LinearLayout)findViewById(R.id.contentLayout));

		ThemeHelper.applyTheme(Audio94036.this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Offers context actions for a valid row; the item id holds the raw list position, and
	 * onContextItemSelected adds indexOffset again.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		int position = info.position + indexOffset;

		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem track = playlist.getItem(position);
			if (track != null)
			{
				menu.setHeaderTitle(track.getTitle());
				// The track-info entry and the track title header appear only when the row's item
				// is non-null.
				menu.add(MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a device that can ring.
			if (ringtoneEnabled && isTelephonyAvailable())
			{
				menu.add(MENU_RING_TRACK, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(MENU_NOTIFICATION_TRACK, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(MENU_ALARM_TRACK, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareContextEnabled)
			{
				menu.add(MENU_SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Maps a context choice back to a playlist index and runs the action named by the group id;
	 * handled groups return true, and others fall through to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int index = item.getItemId();

		if (index != -1)
		{
			int selectedIndex = index + indexOffset;
			switch (item.getGroupId())
			{
				case MENU_RING_TRACK:
				{
					if (ringtoneEnabled)
					{
						setAsSound(selectedIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case MENU_NOTIFICATION_TRACK:
				{
					if (notificationEnabled)
					{
						setAsSound(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case MENU_ALARM_TRACK:
				{
					if (alarmEnabled)
					{
						setAsSound(selectedIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case MENU_SHARE_TRACK:
				{
					if (shareContextEnabled)
					{
						Intent i = null;
						if (playlist != null)
						{
							AudioItem track = playlist.getItem(selectedIndex);
							if (track != null)
							{
								String description = buildTrackDescription(track);
								if (description.length() == 0)
								{
									description = getString(R.string.listening_to, ActionBarHelper.themeNameFor(Audio94036.this, themeId));
								}
								i = new Intent(Intent.ACTION_SEND);
								i.setType("text/plain"); //$NON-NLS-1$
								i.putExtra(Intent.EXTRA_TEXT, description);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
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
				case MENU_TRACK_INFO:
				{
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(selectedIndex);
						if (track != null)
						{
							track.getSource().isLive();
							pendingTrack = track;
							// Only records the track and opens the waiting dialog; onPrepareDialog
							// starts the actual fetch.
							showDialog(WAITING_DIALOG);
						}
					}
					break;
				}
				case MENU_AUTOPLAY_TRACK:
				{
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(selectedIndex);
						// Caching is offered only for downloadable tracks that are not live; the
						// bound cache service is called directly, and without it the request goes
						// as an intent, which here also carries the autoplay flag.
						if (track != null && track.isDownloadable() && !track.getSource().isLive())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(track.getUrl(), false, true);
							}
							else
							{
								Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, //$NON-NLS-1$
										getApplicationContext(), AudioCacheService.class);

								intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", track.getUrl()); //$NON-NLS-1$
								intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true); //$NON-NLS-1$

								startService(intent);
							}
						}
					}
					break;
				}
				case MENU_DOWNLOAD_TRACK:
				{
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(selectedIndex);
						if (track != null && track.isDownloadable() && !track.getSource().isLive())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(track.getUrl(), false, false);
							}
							else
							{
								Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, //$NON-NLS-1$
										getApplicationContext(), AudioCacheService.class);

								intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", track.getUrl()); //$NON-NLS-1$
								intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false); //$NON-NLS-1$

								startService(intent);
							}
						}
					}
					break;
				}
				case MENU_UNDOWNLOAD_TRACK:
				{
					if (playlist != null && audioCacheService != null)
					{
						AudioItem track = playlist.getItem(selectedIndex);
						if (track != null)
						{
							audioCacheService.cancelDownload(track.getUrl());
						}
					}
					break;
				}
				case MENU_PLAYBACK_TRACK:
				{
					playTrack(selectedIndex);
					break;
				}
				case MENU_PLAYBACK_SELTRACK:
				{
					playTrack(selectedIndex);
					break;
				}
				case MENU_PAUSE_TRACK:
					// enqueue pause intent.
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist()))
					{
						// Pause acts only on the row that is the current track of the list the
						// service is playing.
						if (playlist.isCurrentIndex(selectedIndex))
						{
							audioService.reset();
							audioService.setAutoPlay(false);
							Intent toService = new Intent(audioService.getPauseAction(), null, Audio94036.this,
									audioService.getClass());
							startService(toService);
						}
					}
					break;
				case MENU_STOP_TRACK:
					// enqueue stop intent.
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist()))
					{
						// Stop has the same guard as pause: same list and current row.
						if (playlist.isCurrentIndex(selectedIndex))
						{
							audioService.reset();
							audioService.setAutoPlay(false);
							Intent toService = new Intent(audioService.getStopAction(), null, Audio94036.this,
									audioService.getClass());
							startService(toService);
						}
					}
					break;
				case MENU_RESET_TRACK:
				{
					if (audioService != null && playlist != null)
					{
						int bufferPercent = 0;
						// When the chosen row is the service's current track, playback is reset
						// and sought to bufferPercent (0) and the cache position cleared too; for
						// any other row only the cached position is set to 0.
						boolean listSortChanged = (playlist.isSameAs(audioService.getPlaylist()) && playlist
								.isCurrentIndex(selectedIndex));
						if (listSortChanged)
						{
							audioService.reset();
							audioService.setAutoPlay(false);
							audioService.seekTo(bufferPercent);
							if (audioCacheService != null)
							{
								audioCacheService.setPosition(playlist.getUrlAt(selectedIndex), bufferPercent);
							}
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setPosition(playlist.getUrlAt(selectedIndex), bufferPercent);
							listSortChanged = true;
						}
						// The list is redrawn whenever one of the branches above changed a
						// position.
						if (listSortChanged)
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case MENU_DELETE_TRACK:
				{
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(selectedIndex);
						if (track != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteItem(track.getUrl());
							}
							else
							{
								Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, //$NON-NLS-1$
										getApplicationContext(), AudioCacheService.class);

								intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", track.getUrl()); //$NON-NLS-1$

								startService(intent);
							}
						}
					}
					break;
				}
				default:
				{
					return super.onContextItemSelected(item);
				}
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Inflates the menus; the share provider gets the share intent built now, so its text reflects
	 * the track at menu creation.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			MenuItem shareMenu = menu.findItem(R.id.share);
			if (shareMenu != null)
			{
				ShareActionProvider provider = (ShareActionProvider)shareMenu.getActionProvider();
				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml"); //$NON-NLS-1$
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists, and a spinner requested before
		// the menu existed is applied here.
		if (needsRefresh)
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
	 * Cancels the info task, drops service and track references, and clears the background image's
	 * drawables so the view no longer holds the image.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		AudioService localService = audioService;
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrack = null;
		audioService = null;
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int selectedIndex = position + indexOffset;
		// A negative index is ignored.
		if (selectedIndex >= 0)
		{
			playTrack(selectedIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean wasHandled = false;

		switch (item.getItemId())
		{
			// Scroll is saved first so refreshListAdapter can restore it after the expansion.
			case R.id.refresh:
			{
				saveListPosition();
				expandPlaylist();
				wasHandled = true;
				break;
			}
			case R.id.share:
			{
				startActivity(createShareIntent());
				wasHandled = true;
				break;
			}
			// The shuffle items leave wasHandled false, so the item is still passed to
			// ActionBarHelper and then to the superclass.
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
			case R.id.repeat_mode_off:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					wasHandled = true;
				}
				break;
			}
			case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					wasHandled = true;
				}
				break;
			}
			case R.id.repeat_mode_all:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					wasHandled = true;
				}
				break;
			}
			case R.id.stop:
			{
				if (audioService != null)
				{
					Intent toService = new Intent(audioService.getStopAction(), null, Audio94036.this,
							audioService.getClass());
					startService(toService);
				}
				wasHandled = true;
				break;
			}
			case R.id.goto_current_track:
			{
				if (playlist != null)
				{
					AudioService localRef = audioService;
				}
				Toast.makeText(Audio94036.this, R.string.no_current_track, Toast.LENGTH_LONG)
						.show();
				wasHandled = true;
				break;
			}
		}
		// Checks in order: this method's own handling, then ActionBarHelper, then the superclass.
		if (wasHandled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		// The list scroll is stored each time the screen leaves the foreground.
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * Fills the info dialog from the trackInfo fields, or for the waiting dialog starts the task
	 * that will fetch those fields.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
			case TRACK_INFO_DIALOG:
			{
				if (showingTrackInfo && trackInfoView != null)
				{
					TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (tv != null)
					{
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							tv.setText(trackInfoTitle);
						}
						else
						{
							// An empty or missing title shows the placeholder text.
							tv.setText(getString(R.string.track_has_no_title));
						}
					}
					View rl = trackInfoView.findViewById(R.id.artist_heading);
					View div = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
					// Each optional section (artist, album, year, shoutcast, description) shows
					// its heading, divider and text together when its value is non-empty, and
					// hides all three otherwise.
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (rl != null)
						{
							rl.setVisibility(View.VISIBLE);
						}
						if (div != null)
						{
							div.setVisibility(View.VISIBLE);
						}
						if (tv != null)
						{
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (rl != null)
						{
							rl.setVisibility(View.GONE);
						}
						if (div != null)
						{
							div.setVisibility(View.GONE);
						}
						if (tv != null)
						{
							tv.setVisibility(View.GONE);
						}
					}
					rl = trackInfoView.findViewById(R.id.album_heading);
					div = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (rl != null)
						{
							rl.setVisibility(View.VISIBLE);
						}
						if (div != null)
						{
							div.setVisibility(View.VISIBLE);
						}
						if (tv != null)
						{
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (rl != null)
						{
							rl.setVisibility(View.GONE);
						}
						if (div != null)
						{
							div.setVisibility(View.GONE);
						}
						if (tv != null)
						{
							tv.setVisibility(View.GONE);
						}
					}
					rl = trackInfoView.findViewById(R.id.year_heading);
					div = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (rl != null)
						{
							rl.setVisibility(View.VISIBLE);
						}
						if (div != null)
						{
							div.setVisibility(View.VISIBLE);
						}
						if (tv != null)
						{
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (rl != null)
						{
							rl.setVisibility(View.GONE);
						}
						if (div != null)
						{
							div.setVisibility(View.GONE);
						}
						if (tv != null)
						{
							tv.setVisibility(View.GONE);
						}
					}
					rl = trackInfoView.findViewById(R.id.shoutcast_heading);
					div = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (rl != null)
						{
							rl.setVisibility(View.VISIBLE);
						}
						if (div != null)
						{
							div.setVisibility(View.VISIBLE);
						}
						if (tv != null)
						{
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (rl != null)
						{
							rl.setVisibility(View.GONE);
						}
						if (div != null)
						{
							div.setVisibility(View.GONE);
						}
						if (tv != null)
						{
							tv.setVisibility(View.GONE);
						}
					}
					rl = trackInfoView.findViewById(R.id.description_heading);
					div = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (rl != null)
						{
							rl.setVisibility(View.VISIBLE);
						}
						if (div != null)
						{
							div.setVisibility(View.VISIBLE);
						}
						if (tv != null)
						{
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);
							final ScrollView sv = (ScrollView)trackInfoView
									.findViewById(R.id.scrollview);
							if (sv != null)
							{
								// Posted so the scroll runs after the new text has been laid out.
								sv.post(new ScrollToEndRunnable(this, sv));
							}
						}
					}
					else
					{
						if (rl != null)
						{
							rl.setVisibility(View.GONE);
						}
						if (div != null)
						{
							div.setVisibility(View.GONE);
						}
						if (tv != null)
						{
							tv.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
			case WAITING_DIALOG:
			{
				AudioItem localTrack = pendingTrack;
				if (localTrack != null)
				{
					// For a live stream, metadata is fetched only when its URL differs from
					// lastBadHtml; otherwise the dialog is filled at once with empty metadata.
					if (localTrack.getSource().isLive())
					{
						if (isNewBadHtml(localTrack.getUrl()))
						{
							pendingTrack = localTrack;
							Audio94036ItemCallback callback = new Audio94036ItemCallback(this, localTrack);
							MetadataFetchTask task = new MetadataFetchTask(callback);
							infoTask = task;
							task.execute(localTrack.getUrl());
						}
						else
						{
							postTrackInfo(localTrack, StreamMetadata.empty());
						}
					}
					else
					{
						pendingTrack = localTrack;
						TrackInfoLoadedCallback callback = new TrackInfoLoadedCallback(this,
								localTrack);
						// Assets are read through a file descriptor; a non-empty playlist folder
						// is prefixed, so folder "music" and file "a.mp3" open "music/a.mp3".
						if (localTrack.isAsset())
						{
							AssetInfoTask task = new AssetInfoTask(callback);
							infoTask = task;
							try
							{
								String filename = localTrack.getUrl();
								String folder = (playlist != null) ? playlist.getFolder() : null;
								if (folder != null && !"".equals(folder)) //$NON-NLS-1$
								{
									filename = folder + "/" + filename; //$NON-NLS-1$
								}
								AssetFileDescriptor afd = getAssets().openFd(filename);
								task.execute(afd);
							}
							catch (IOException e)
							{
								// When the asset cannot be opened, the pending state is cleared
								// and TrackInfoUpdateRunnable is posted in place of a task.
								e.printStackTrace();
								infoTask = null;
								pendingTrack = null;
								if (handler != null)
								{
									handler.post(new TrackInfoUpdateRunnable(this, localTrack));
								}
							}
						}
						else
						{
							// Any other non-live track is read from its URL by StreamInfoTask.
							StreamInfoTask task = new StreamInfoTask(callback);
							infoTask = task;
							task.execute(localTrack.getUrl());
						}
					}
				}
				else
				{
					if (handler != null)
					{
						// With no pending track the error runnable is posted.
						handler.post(new TrackInfoErrorRunnable5(this));
					}
				}
				break;
			}
		}
	}

	/**
	 * Checks the submenu item that matches the current shuffle and repeat modes each time the menu
	 * is shown; an unknown repeat mode checks the off item.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null)
		{
			SubMenu submenu = shuffleModeItem.getSubMenu();
			if (submenu != null)
			{
				PlayOrder mode = getPlaylistMode();
				MenuItem modeItem = submenu
						.findItem(mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (modeItem != null)
				{
					modeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null)
		{
			SubMenu submenu = repeatModeItem.getSubMenu();
			if (submenu != null)
			{
				RepeatMode mode = getRepeatMode();
				MenuItem modeItem;
				switch (mode)
				{
					case OFF:
						modeItem = submenu.findItem(R.id.repeat_mode_off);
						break;
					case ONE_TRACK:
						modeItem = submenu.findItem(R.id.repeat_mode_single);
						break;
					case ALL_TRACKS:
						modeItem = submenu.findItem(R.id.repeat_mode_all);
						break;
					default:
						modeItem = submenu.findItem(R.id.repeat_mode_off);
						break;
				}
				if (modeItem != null)
				{
					modeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// For an expandable playlist, an EXPANDED status expands again and a SAVED status reloads
		// with a one-day maximum age; any other status does nothing.
		if (playlistExpandable)
		{
			ActivityTracker.onActivityRestarted();
			PlaylistStatus status = Audio94036_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				startPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState"); //$NON-NLS-1$
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			// Applied once and cleared, so a later onResume does not reapply an old scroll.
			getListView().onRestoreInstanceState(listState);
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
	 * Saves list scroll, the pending track and the info-dialog fields under the keys onCreate
	 * reads.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState); //$NON-NLS-1$
		AudioItem localTrack = pendingTrack;
		if (localTrack != null)
		{
			outState.putParcelable("GettingTrackInfo", localTrack); //$NON-NLS-1$
		}
		outState.putString("LastBad7Html", lastBadHtml); //$NON-NLS-1$
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo); //$NON-NLS-1$
		// The scroll offset is written only while the dialog is open and its view exists.
		if (showingTrackInfo && trackInfoView != null)
		{
			final View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null)
			{
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY); //$NON-NLS-1$
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle); //$NON-NLS-1$
		outState.putString("TrackInfoAlbum", trackInfoAlbum); //$NON-NLS-1$
		outState.putString("TrackInfoArtist", trackInfoArtist); //$NON-NLS-1$
		outState.putString("TrackInfoYear", trackInfoYear); //$NON-NLS-1$
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast); //$NON-NLS-1$
		outState.putString("TrackInfoDescription", trackInfoDescription); //$NON-NLS-1$
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress); //$NON-NLS-1$
		outState.putBoolean("NeedRefreshAction", needsRefresh); //$NON-NLS-1$
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable); //$NON-NLS-1$
		outState.putString("StatusText", statusText); //$NON-NLS-1$
	}

	/**
	 * Binds the audio service, registers the three receivers, then refreshes the progress views.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.onActivityStarted(this);
		ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);
		// Binding is requested only when neither bound nor already requested.
		if (!bound && !bindRequested)
		{
			bindRequested = true;
			Intent toService = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, Audio94036.this, //$NON-NLS-1$
					AudioService.class);
			toService.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0); //$NON-NLS-1$
			bindService(toService, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null; onStop unregisters it and
		// clears the field so the next onStart registers it again.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED"); //$NON-NLS-1$
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED"); //$NON-NLS-1$
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED"); //$NON-NLS-1$
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED"); //$NON-NLS-1$
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR"); //$NON-NLS-1$
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio94036$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET"); //$NON-NLS-1$
			filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR"); //$NON-NLS-1$
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio94036$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.broadcast.PLAYLIST_LOADED"); //$NON-NLS-1$
			filter.addAction("com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); //$NON-NLS-1$
			filter.addAction("com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.broadcast.PLAYLIST_SAVED"); //$NON-NLS-1$
			filter.addAction("com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); //$NON-NLS-1$
			filter.addAction("com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.broadcast.ERROR"); //$NON-NLS-1$
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio94036$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}
		updatePlaybackProgress();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// The expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable && !Audio94036_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinding happens only when bound, and both flags are cleared so the next onStart binds
		// again.
		if (bound)
		{
			unbindService(playerConnection);
			bound = false;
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
		// Cached views are dropped so later calls look them up again, and the pending progress
		// tick is removed first.
		titleView = null;
		if (seekBar != null)
		{
			seekBar.removeCallbacks(progressUpdater);
		}
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService localRef = audioService;
	}

	/**
	 * Builds each dialog the first time its id is shown; the info dialog's view is kept in
	 * trackInfoView for onPrepareDialog to fill.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case ABOUT_DIALOG:
			{
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			}
			case TRACK_INFO_DIALOG:
			{
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogClickDismissListener(this))
						.setOnCancelListener(new DialogCancelDismissListener(this)).create();
				break;
			}
			case WAITING_DIALOG:
			{
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				// Cancelling the waiting dialog goes to CancelTaskOnCancelListener4.
				pd.setOnCancelListener(new CancelTaskOnCancelListener4(this));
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
	 * Builds the listening_to text for a track: the title with album, artist and year in
	 * parentheses where present, plus the URL when the track has a subtitle; a track without a
	 * title uses its URL.
	 */
	private String buildTrackDescription(AudioItem track)
	{
		String description = ""; //$NON-NLS-1$

		String title = (track != null) ? track.getTitle() : null;
		if (title != null && title.length() > 0)
		{
			String album = track.getAlbum();
			String artist = track.getArtist();
			String year = track.getYear();

			boolean validAlbum = (album != null && album.length() > 0);
			boolean validArtist = (artist != null && artist.length() > 0);
			boolean validYear = (year != null && year.length() > 0);

			if (validAlbum || validArtist || validYear)
			{
				// Examples: album "A", artist "B" and year "1970" give "T (A, B, 1970)"; artist
				// and year only give "T (B, 1970)"; year only gives "T (1970)".
				String metaData = title + " ("; //$NON-NLS-1$
				if (validAlbum)
				{
					metaData += album;
					if (validArtist)
					{
						metaData += ", " + artist; //$NON-NLS-1$
					}
					if (validYear)
					{
						metaData += ", " + year; //$NON-NLS-1$
					}
				}
				else if (validArtist)
				{
					metaData += artist;
					if (validYear)
					{
						metaData += ", " + year; //$NON-NLS-1$
					}
				}
				else if (validYear)
				{
					metaData += year;
				}
				metaData += ")"; //$NON-NLS-1$
				title = metaData;
			}
			if (track.hasSubtitle())
			{
				if (title.length() > 0)
				{
					title += " "; //$NON-NLS-1$
				}
				title += track.getUrl();
			}
			description += title;
		}
		else
		{
			title = (track != null) ? track.getUrl() : null;
			if (title != null && title.length() > 0)
			{
				description += track.getUrl();
			}
		}

		return getString(R.string.listening_to, description);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends a track to SetRingtoneService as a ringtone, notification or alarm; it needs mounted
	 * external storage, a valid index, a non-live track, and telephony when the type is ringtone,
	 * with a toast for each failed check.
	 */
	private void setAsSound(int item, int type)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem track = playlist.isValidIndex(item) ? playlist.getItem(item) : null;
				if (track != null)
				{
					if (track.getSource().isLive())
					{
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					}
					else if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent toService = new Intent(this, SetRingtoneService.class);
						toService.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", track); //$NON-NLS-1$
						toService.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder()); //$NON-NLS-1$
						toService.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type); //$NON-NLS-1$
						startService(toService);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fills the track info dialog fields from the item and its stream metadata.
	 */
	void fillTrackInfo(AudioItem track, StreamMetadata metadata)
	{
		// metadata is compared by reference with StreamMetadata.empty(), so only null or that
		// exact object takes the plain branch.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String separator = System.getProperty("line.separator"); //$NON-NLS-1$
			if (metadata.getSongTitle().length() > 0)
			{
				// The stream's song title follows the track title after a blank line, that is two
				// line separators.
				trackInfoTitle = track.getTitle() + separator + separator + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = track.getTitle();
			}
			// Status shows online for any non-zero stream status, then one line each for current
			// and unique listeners, peak, maximum and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(separator)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(separator)
					.append(getString(R.string.metadata_bitrate,
							metadata.getBitrate())).toString();
		}
		else
		{
			trackInfoTitle = track.getTitle();
			trackInfoShoutcast = ""; //$NON-NLS-1$
		}
		// Artist, album and year are cleared, so onPrepareDialog hides those sections.
		trackInfoArtist = ""; //$NON-NLS-1$
		trackInfoAlbum = ""; //$NON-NLS-1$
		trackInfoYear = ""; //$NON-NLS-1$
		trackInfoDescription = track.getDescription();
	}

	/**
	 * Clears the task and pending track before posting, so a save after this point no longer
	 * stores a finished fetch, then hands the results to Audio94036LoadTask on the handler's
	 * thread.
	 */
	void postTrackInfo(AudioItem localTrack, StreamMetadata localMetadata)
	{
		infoTask = null;
		pendingTrack = null;
		if (handler != null)
		{
			handler.post(new Audio94036LoadTask(this, localTrack, localMetadata));
		}
	}

	/**
	 * Hands a loaded playlist to the audio service, keeping the service's
	 * current track selected when the playlists match.
	 */
	void updateServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist current = audioService.getPlaylist();
			if (current != null)
			{
				// When the service's list differs from the local one and is not the same list as
				// newPlaylist, the service is left untouched; otherwise its current track is
				// carried over.
				if (!current.isEqualTo(playlist))
				{
					if (!current.isSameAs(newPlaylist))
					{
						return;
					}
					int index = current.getCurrentIndex();
					// If the service's index does not point at the item it is playing, the item is
					// looked up in newPlaylist by object and then by URL.
					if (index == -1 || !AudioItem.isSameTrack(current.getItem(index), audioService.getCurrentItem()))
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
					// An index not valid in newPlaylist, such as -1, leaves its current index
					// unchanged.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service had a playlist; with none,
				// newPlaylist is installed without index or state carryover.
				newPlaylist.setState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	static String formatTime(int time)
	{
		return TimeFormatter.format(time);
	}

	/**
	 * Acts only when the current-time view is known; after stopping the ticker, it sets that view
	 * back to visible.
	 */
	void stopPositionTimer()
	{
		if (cacheStateUpdater != null && currentTimeView != null)
		{
			cacheStateUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startPositionTimer()
	{
		if (cacheStateUpdater != null)
		{
			cacheStateUpdater.start();
		}
	}

	/**
	 * Looks up the seek bar if onStop dropped it, then zeroes the bar and the time label.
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
		setCurrentTimeText("0:00"); //$NON-NLS-1$
	}

	void updateModeIcons()
	{
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Finds the view once and reuses it; without the view the text is skipped.
	 */
	private void setTotalTimeText(String text)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(text);
		}
	}

	final void setCurrentTimeText(String text)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(text);
		}
	}

	/**
	 * Removes the spinner and clears the pending flag, so a later onCreateOptionsMenu does not
	 * restart it.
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
	 * Any mode outside the three known values shows the off icon.
	 */
	private void updateRepeatIcon(RepeatMode repeatMode)
	{
		ImageView indicatorRepeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null)
		{
			switch (repeatMode)
			{
				case OFF:
					indicatorRepeat.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicatorRepeat.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicatorRepeat.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicatorRepeat.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	private void updateShuffleIcon(PlayOrder playlistMode)
	{
		ImageView indicatorShuffle = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null)
		{
			switch (playlistMode)
			{
				case SEQUENTIAL:
					indicatorShuffle.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicatorShuffle.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicatorShuffle.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * age is the maximum file age in milliseconds sent as MAX_AGE_MILLISECS; callers pass 0 or one
	 * day.
	 */
	private void startPlaylistLoad(long age)
	{
		Intent toService = new Intent("com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.action.LOAD", null, //$NON-NLS-1$
				Audio94036.this, Audio94036_PlaylistManager.class);

		toService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", EXPANDED_FILENAME); //$NON-NLS-1$
		toService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", age); //$NON-NLS-1$
		startService(toService);
	}

	final void setTrackTitle(String title)
	{
		// The text is stored before the view lookup so it survives when the view is missing.
		statusText = title;
		if (titleView == null)
		{
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null)
		{
			titleView.setText(title);
		}
	}

	/**
	 * Only the three RingtoneManager types used by the context menu are accepted; any other value
	 * throws.
	 */
	private String getSoundTypeName(int type)
	{
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				break;
		}
		throw new IllegalArgumentException("Invalid type: " + type); //$NON-NLS-1$
	}

	/**
	 * Builds a fresh playlist with the current modes but no resource data, hands it to the manager
	 * by setCurrentPlaylist, and sends the four resource array ids so the manager fills and then
	 * saves it.
	 */
	final void expandPlaylist()
	{
		Intent toService = new Intent("com.CyleRia.OumKalthoum.Audio94036.PlaylistManager.action.EXPAND", null, //$NON-NLS-1$
				getApplicationContext(), Audio94036_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist list = expander.withKey(AUDIOCOLLECTIONID).withSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).withClassName(getClass().getName())
				.build();
		if (list != null)
		{
			Audio94036_PlaylistManager.setCurrentPlaylist(list);
			toService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", //$NON-NLS-1$
					R.array.Audio94036_track_files);
			toService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", //$NON-NLS-1$
					R.array.Audio94036_track_titles);
			toService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", //$NON-NLS-1$
					R.array.Audio94036_track_descriptions);
			toService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", //$NON-NLS-1$
					R.array.Audio94036_track_types);
			toService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", EXPANDED_FILENAME); //$NON-NLS-1$
			toService.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true); //$NON-NLS-1$

			startService(toService);
			showRefreshProgress();
		}
		else
		{
			// When the builder returns null the user is told and the existing playlist is rebound
			// to the list.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Plays a row: marks it current, hands the playlist to the service with autoplay off and sends
	 * play with the index; index must be a valid adapter position.
	 */
	void playTrack(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
		AudioItem track = (AudioItem)getListAdapter().getItem(index);
		if (track != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setAutoPlay(false);
				Intent toService = new Intent(audioService.getPlayAction(), null, Audio94036.this,
						audioService.getClass());
				toService.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index); //$NON-NLS-1$
				startService(toService);
				// Dropped so the next title update looks the view up again.
				titleView = null;
				// If the service is not bound yet, the play intent also serves as the binding
				// intent; once bound, progress is refreshed straight away.
				if (!bound)
				{
					bindRequested = true;
					bindService(toService, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updatePlaybackProgress();
				}
			}
		}
	}

	/**
	 * Ticker behind startPositionTimer and stopPositionTimer, driving Audio94036VisibilityBlinker.
	 */
	ProgressTicker2 cacheStateUpdater = new ProgressTicker2(new Audio94036VisibilityBlinker(this));

	/**
	 * Class for interacting with the main interface of the service.
	 */
	private ServiceConnection playerConnection = new Audio94036ServiceConnection(this);
	private ServiceConnection cacheConnection = new Audio94036CacheConnection(this);
}
