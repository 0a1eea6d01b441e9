/*
 * Drives a list screen for one fixed audio playlist: it builds or loads the playlist, shows it in
 * a ListView and sends play, pause, skip, shuffle and repeat requests to a bound AudioService.
 * Loading, expanding and saving the playlist run in Audio95495_PlaylistManager, which gets the
 * playlist through a static setter and answers with broadcasts that a receiver registered in
 * onStart picks up until onStop removes it. The service is bound in onStart or on the first play.
 * updateListAdapter, updateSeekBar and isPlayingPlaylist act fully only once both playlist and
 * audioService are non-null, so they are called again as each one arrives. Shuffle and repeat
 * modes are stored by enum name in shared preferences and copied into both the local and the
 * service playlist. Track info is fetched by background tasks started from dialog 3 and shown in
 * dialog 2, and its fields go into the instance state bundle so the dialogs survive recreation.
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
 * Implements View.OnClickListener so one onClick handles every transport and mode button; onCreate
 * registers this activity as the listener on each of them.
 */
public class Audio95495 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so every instance of the activity shares one helper; onCreate asks it whether the
	 * action bar shows home-as-up for the "list" screen.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	private static boolean autoStartEnabled = true;
	/**
	 * Each connection object is built with this activity at construction. The same instance must
	 * be passed to bindService in onStart and playTrack and to unbindService in onStop, or the
	 * unbind would not match the bind.
	 */
	private ServiceConnection audioServiceConnection = new PlayerServiceConnectionB(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionB(this);
	/**
	 * The three receivers are null while unregistered. onStart creates and registers each one, and
	 * onStop unregisters it and sets it back to null.
	 */
	private Audio95495$AudioServiceReceiver audioServiceReceiver;
	private Audio95495$SetRingtoneReceiver setRingtoneReceiver;
	private Audio95495$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * -1 marks the theme index as not yet resolved; onCreate looks it up once, and
	 * createShareIntent and onStart then use the cached value.
	 */
	int themeIndex = -1;
	/**
	 * Overwritten in onStart from PodcastPreferences each time the activity becomes visible.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * serviceBound is cleared in onStop after unbinding. serviceBinding marks a bind request in
	 * flight, and onStart checks both flags before it asks for a new bind.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	boolean cacheBound;
	/**
	 * These flags decide which context menu entries are added and which context actions run;
	 * shareMenuEnabled also decides whether the action bar keeps its share item.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	/**
	 * The handler is created on the main thread, so runnables posted to it run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Cancelled and cleared in onStop, so no task keeps running against a stopped screen.
	 */
	private CacheRefreshTask6 metadataTask;
	/**
	 * Started by startTimeBlink and stopped by stopTimeBlink, which also makes the current time
	 * visible again.
	 */
	ProgressTicker2 blinkTimer = new ProgressTicker2(new BlinkRunnableB(this));
	/**
	 * updateSeekBar removes and reposts this runnable one second ahead while the service plays, so
	 * only one update is pending at a time.
	 */
	Runnable seekBarUpdater = new ProgressUpdateRunnableB(this);
	/**
	 * showingTrackInfo and the trackInfo fields hold what dialog 2 shows. postTrackInfo fills
	 * them, onPrepareDialog reads them, and onSaveInstanceState and onCreate carry them across
	 * recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
	    trackInfoShoutcast, trackInfoDescription;
	/**
	 * Scroll offset of the track info text, saved from the dialog's ScrollView and applied again
	 * after layout by ScrollToPositionRunnable6.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	String statusText;
	/**
	 * True only when onCreate ran without saved state. updateListAdapter reads it to auto-start
	 * playback once and then clears it.
	 */
	boolean initialLaunch;
	/**
	 * Item whose track info is being fetched. It is saved as "GettingTrackInfo", so after
	 * recreation onCreate knows the progress dialog is needed again.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running track info task; postTrackInfoTask clears it when results arrive, and onDestroy
	 * cancels it.
	 */
	TrackInfoTask currentTask;
	/**
	 * Read and written from different threads, so the field is volatile.
	 */
	volatile String lastTrackInfoHtml;
	/**
	 * Restored from saved state or computed from the resource arrays. When true, the playlist goes
	 * through the manager service, onStop saves it and onRestart may expand or reload it.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance during a configuration change and cleared again in
	 * onPause.
	 */
	private boolean retainingConfig;
	/**
	 * ListView state read in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Null when the menu does not exist yet or the refresh item was removed; showProgress and
	 * hideProgress then only change progressShowing.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True while a spinner request is waiting for the refresh item. It is saved as
	 * "StartProgressWhenActionReady" so a pending spinner outlives recreation.
	 */
	private boolean progressShowing;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays. It is set for expandable
	 * playlists and saved in instance state.
	 */
	private boolean needRefreshAction;
	private int displayRotation = -1;
	/**
	 * The activity's own playlist. It is null until built in onCreate or delivered by the manager,
	 * and many handlers show error_no_playlist when it is still null.
	 */
	Playlist playlist;
	AsyncTask audioListTask;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton, pauseButton;
	/**
	 * Null until the service connection delivers the bound service, and set back to null in
	 * onDestroy.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Offset between list row positions and playlist indexes. The same offset is applied in the
	 * click and context menu handlers.
	 */
	private int listOffset;

	/**
	 * Kept as a static entry point so other classes can format times the same way as the seek bar
	 * labels.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Builds "Title (Artist, Album, Year)", leaving out empty parts. For example, artist "A" and
	 * year "1960" give "Title (A, 1960)". Web links also get the URI appended after a space.
	 */
	private String getShareText(AudioItem item) {
		// Starts empty, so a null item still gives the listening_to format with empty text.
		String text = "";

		if (item != null) {
			text = item.getTitle();
			// Without a title, the URI is used alone, and no artist, album or year is added.
			if (text == null || text.length() <= 0) {
				text = item.getUrl();
				if (text == null || text.length() <= 0) {
					text = "";
				} else {
					text = item.getUrl();
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = false, haveAlbum = false, haveYear = false;

				if (artist != null && artist.length() > 0) {
					haveArtist = true;
				}

				if (album != null && album.length() > 0) {
					haveAlbum = true;
				}

				if (year != null && year.length() > 0) {
					haveYear = true;
				}

				if (haveArtist || haveAlbum || haveYear) {
					// For example title "T", album "B" and year "1970" with no artist give "T (B,
					// 1970)"; with all three parts present the order is always artist, album,
					// year.
					text += " (";

					if (haveArtist) {
						text += artist;

						if (haveAlbum) {
							text += ", " + album;
						}

						if (haveYear) {
							text += ", " + year;
						}
					} else if (haveAlbum) {
						text += album;

						if (haveYear) {
							text += ", " + year;
						}
					} else if (haveYear) {
						text += year;
					}

					text += ")";
				}

				if (item.hasSubtitle()) {
					if (text.length() > 0) {
						text += " ";
					}

					text += item.getUrl();
				}
			}
		}

		// The result always goes through the listening_to format, including when the built text is
		// empty.
		return getString(R.string.listening_to, text);
	}

	/**
	 * Ringtone setting needs mounted external storage and a valid index. Live streams are refused,
	 * and so is the phone ringtone on devices without telephony.
	 */
	private void setRingtone(int position, int type) {
		// Storage is checked first, so an unmounted card gives the no-storage message before the
		// playlist or item is looked at.
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;

			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {
					if (item.getSource().isLive()) {
						// The type name comes from getRingtoneTypeName, which throws for any type
						// other than the three RingtoneManager constants.
						String typeName = getRingtoneTypeName(type);
						String text =
						    getString(R.string.unable_to_set_live_stream,
						        typeName);
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
						    .show();
					} else {
						// The actual ringtone work runs in SetRingtoneService. The item, the
						// playlist folder and the type go in the intent, and the outcome comes
						// back as the RINGTONE_SET or ERROR broadcast registered in onStart.
						Intent intent = new Intent(this, SetRingtoneService.class);

						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
					    .show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String typeName = getRingtoneTypeName(type);
			String text = getString(R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager service to load the stored playlist file if it is not older than
	 * maxAgeMillisecs; a max age of 0 asks for a fresh load. The answer arrives as one of the
	 * manager broadcasts registered in onStart.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent intent = new Intent(
		    "com.CyleRia.OumKalthoum.Audio95495.PlaylistManager.action.LOAD",
		    null, this, Audio95495_PlaylistManager.class);

		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
		    "Audio95495_playlist.json");
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
		    maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Called whenever the playlist or the service arrives. A null list view makes the whole call a
	 * no-op, including the auto-start check.
	 */
	void updateListAdapter(ListView list) {
		if (list != null) {
			// The first call creates the adapter. Later calls only hand the new playlist to the
			// same adapter, so the ListView keeps its adapter instance.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
				    R.layout.audio_list_row_audio95495));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// The saved scroll position is applied on every call, so each playlist refresh jumps
			// back to the row and offset last saved by saveListPosition.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				// Restores the scroll position written by saveListPosition: the first visible row
				// and its pixel offset from the top of the list.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(index, top);
			}

			// Needs both the playlist and the bound service, so auto-start waits until whichever
			// of the two arrives last calls this method again.
			if (initialLaunch && playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());

				// On first launch, playback starts at track 0 only when the service is stopped, or
				// paused on a different playlist. A paused session of this same playlist is left
				// alone.
				if (audioService.isIdle() || (audioService.isPaused() && !isCurrentPlaylist)) {
					playTrack(0);
				}

				// Cleared after the first check so that later adapter refreshes never auto-start
				// playback.
				initialLaunch = false;
			}
		}
	}

	/**
	 * Only fills the trackInfo fields; showing dialog 2 is left to whoever calls this. The item
	 * must be non-null, since its title and description are read in every branch.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata info) {
		// Empty metadata is compared by identity with the shared StreamMetadata.empty() instance,
		// so only the song title is shown for it.
		if (info != null && info != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");

			// A non-empty song title is put under the station title after a blank line, for
			// example "Station\n\nSong" with "\n" as the line separator.
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator +
				    info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			String statusText = "";

			// Any non-zero status counts as online.
			if (info.getStreamStatus() != 0) {
				statusText = getString(R.string.metadata_status_online);
			} else {
				statusText = getString(R.string.metadata_status_offline);
			}

			// Builds the status block one line per value: the online or offline status, current
			// and unique listeners, peak listeners, max listeners and bitrate, joined with the
			// system line separator.
			trackInfoShoutcast = statusText + lineSeparator +
			    getString(R.string.metadata_current_listeners,
			    Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())) + lineSeparator +
			    getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())) +
			    lineSeparator + getString(R.string.metadata_max_listeners,
			    Integer.valueOf(info.getMaxListeners())) + lineSeparator + getString(
			    R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()));
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Stream metadata has no artist, album or year, so these are cleared to hide those
		// sections in the dialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// The description always comes from the item, whether or not stream metadata was found.
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the in-flight task and pending item before posting, so a later save no longer stores
	 * the item as still loading.
	 */
	void postTrackInfoTask(AudioItem item, StreamMetadata info) {
		currentTask = null;
		pendingTrackItem = null;

		if (handler != null) {
			// Posting to the main thread handler runs the UI update on the UI thread, whichever
			// thread calls this method.
			TrackLoadedRunnableB runnable = new TrackLoadedRunnableB(this, item, info);
			handler.post(runnable);
		}
	}

	private void updateShuffleIcon(PlayOrder playOrder) {
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);

		if (shuffleIcon != null) {
			switch (playOrder) {
				case SEQUENTIAL:
					shuffleIcon.setImageDrawable(getResources()
					    .getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIcon.setImageDrawable(getResources()
					    .getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIcon.setImageDrawable(getResources()
					    .getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Order matters: the local list is set first, the service list is then matched to it, and the
	 * icon and the stored preference are updated last.
	 */
	private void setShuffleMode(PlayOrder playOrder, String text) {
		Playlist svcPlaylist = null;

		if (playlist != null) {
			playlist.setPlayOrder(playOrder);

			// Shuffling the local list first lets the service's list be compared against it below.
			// The service list is reshuffled only when its order differs, which keeps both lists
			// in the same shuffled order when they already agree.
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		if (audioService != null) {
			svcPlaylist = audioService.getPlaylist();
		}

		if (svcPlaylist != null) {
			svcPlaylist.setPlayOrder(playOrder);

			if (playOrder == PlayOrder.SHUFFLE) {
				// With no local playlist, the service list always counts as different and is
				// reshuffled.
				boolean equalLists = (playlist != null ? svcPlaylist.hasSameOrder(playlist) : false);

				if (!equalLists) {
					svcPlaylist.shuffle();
				}
			}
		}

		// The icon always follows the requested mode, even when neither playlist exists.
		updateShuffleIcon(playOrder);

		SharedPreferences sharedPrefs =
		    getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);

		if (sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

			if (prefsEditor != null) {
				// The mode is saved by enum name, and getPlaylistMode reads it back with valueOf.
				// Renaming a PlayOrder constant would make valueOf throw for a stored value.
				prefsEditor.putString("PLAYLIST_MODE", playOrder.name());
				prefsEditor.commit();
			}
		}

		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);

		if (repeatIcon != null) {
			switch (repeatMode) {
				case OFF:
					repeatIcon.setImageDrawable(getResources()
					    .getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIcon.setImageDrawable(getResources()
					    .getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIcon.setImageDrawable(getResources().getDrawable(
					    R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIcon.setImageDrawable(getResources().getDrawable(
					    R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Unlike shuffle, the repeat mode is set on the service itself rather than on the service's
	 * playlist, and no reshuffle step is needed.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String text) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIcon(repeatMode);

		SharedPreferences sharedPrefs =
		    getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);

		if (sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

			if (prefsEditor != null) {
				// Saved by enum name. getRepeatMode parses it with valueOf, so renaming a
				// RepeatMode constant would break a stored preference.
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}

		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	/**
	 * The pause button shows only when the service is playing this activity's playlist. Playback
	 * of another list leaves the play button visible.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean playlistIsPlaying = isPlaying && isPlayingPlaylist();

		// The buttons are looked up lazily and cached in fields; a missing view just skips its
		// part.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (playlistIsPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (playlistIsPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A track counts as cached only when the cache service is bound and the file exists at the
	 * cached path.
	 */
	boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
		    && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null value is never treated as new. Any other value counts as new unless it equals the
	 * last stored HTML.
	 */
	boolean isNewTrackHtml(String trackHtml) {
		boolean isNewTrack = false;

		if (trackHtml != null) {
			if (!trackHtml.equals(lastTrackInfoHtml)) {
				isNewTrack = true;
			}
		}

		return isNewTrack;
	}

	/**
	 * The current index is set before the service receives the playlist, so setPlaylist and
	 * reset see the chosen track.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		// The adapter must already exist. getListAdapter is used without a null check here.
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			// Auto-resume is turned off when the user picks a track, so the explicit play request
			// takes over.
			audioService.setAutoPlay(false);

			// The play intent names the service's own play action and class and carries the chosen
			// index as TRACK_INDEX.
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
			    audioService.getClass());
			intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Clearing the cached title view makes updateSeekBar look it up again and rewrite the
			// now playing text.
			trackTitleView = null;

			// If the service is not bound yet, the same play intent is bound so the connection
			// callback can finish the setup. Otherwise the seek bar is refreshed at once.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Hands a newly loaded playlist to the service, keeping its current track where possible
	void updateServicePlaylist(Playlist newPlaylist) {
		// Does nothing unless both the service and the new playlist exist. When the service has no
		// playlist yet, the new one is handed over directly, with no index or state copied.
		if (audioService != null && newPlaylist != null) {
			Playlist svcPlaylist = audioService.getPlaylist();

			if (svcPlaylist != null) {
				// If the service's list no longer matches the activity's list and is not the same
				// playlist as the new one, the service keeps what it has and is not updated.
				if (!svcPlaylist.isEqualTo(playlist)) {
					if (!svcPlaylist.isSameAs(newPlaylist)) {
						return;
					}

					// Example: the service plays item X at index 2 of its list, and the new list
					// holds X at index 5. If index 2 in the service list no longer holds X, X is
					// found at 5 and the new list's current index becomes 5.
					int index = svcPlaylist.getCurrentIndex();

					// The current track is looked up again if the service has no current index, or
					// if the item at that index is not what the service is actually playing. The
					// lookup tries item identity first and then the URI, so a reloaded item with
					// the same URI still matches.
					if (index == -1 || !AudioItem.isSameTrack(svcPlaylist.getItem(index), audioService.getCurrentItem())) {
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

					// If no valid index is found, for example -1 when the track has left the new
					// list, the new playlist keeps its own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// The player state is copied even when the lists match, so the service's playing
				// or paused state carries over to the replacement list.
				newPlaylist.setState(audioService.getPlayerState());
			}

			// Every path that gets here ends with setPlaylist followed by reset, the same pair
			// used in playTrack and onClick.
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	/**
	 * One Toast is reused, so quick mode changes replace the previous message and do not queue up.
	 */
	private void showToast(String message) {
		// Null or empty messages are dropped, so callers may pass null to skip the toast, as the
		// options menu handlers do.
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
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name;

		switch (type) {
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
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	/**
	 * The view is looked up once and cached in timeTotalView; a missing view makes the call a
	 * no-op.
	 */
	private void setTotalTime(String timeText) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(timeText);
		}
	}

	/**
	 * Same lazy lookup as setTotalTime, cached in timeCurrentView.
	 */
	final void setCurrentTime(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * The expanded playlist is handed over through a static setter on the manager before the
	 * intent is sent. The intent carries only resource ids, the file name and the save flag.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
		    "com.CyleRia.OumKalthoum.Audio95495.PlaylistManager.action.EXPAND",
		    null,
		    getApplicationContext(), Audio95495_PlaylistManager.class);
		// The builder is given no resource arrays here, unlike onCreate; the resource ids travel
		// in the intent instead, with the stored shuffle and repeat modes applied to the result.
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist expandedPlaylist = expander.withKey("Audio95495/playlist_527128_499528_95495")
		    .withSource(PlaylistSource.AUTOMATIC)
		    .setPlayOrder(getPlaylistMode())
		    .setRepeatMode(getRepeatMode())
		    .withClassName(getClass().getName())
		    .build();

		if (expandedPlaylist != null) {
			Audio95495_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
			    R.array.Audio95495_track_files);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
			    R.array.Audio95495_track_titles);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			    R.array.Audio95495_track_descriptions);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			    R.array.Audio95495_track_types);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
			    "Audio95495_playlist.json");
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until hideProgress runs; onStop always calls it.
			showProgress();
		} else {
			// When the builder returns null, no request is sent, and the adapter is refreshed with
			// the playlist already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
			    Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * The text is also kept in statusText, which onSaveInstanceState stores so the title comes
	 * back after recreation.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * The stored preference wins; if nothing was stored, the default name OFF is parsed. The name
	 * must be a valid RepeatMode constant, or valueOf throws IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		// Get repeat mode from SharedPreferences (if previously saved), Playlist,
		// or AudioService (in that order)
		RepeatMode repeatMode = null;
		// Mode 0 is MODE_PRIVATE, so this reads the same preference file that getPlaylistMode and
		// the two mode setters use.
		SharedPreferences sharedPrefs =
		    getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity",
		        0);

		if (sharedPrefs != null) {
			String mode =
			    sharedPrefs.getString("REPEAT_MODE",
			        RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(mode);
		}

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Same scheme as getRepeatMode: the stored PLAYLIST_MODE name, or SEQUENTIAL by default, is
	 * parsed with valueOf.
	 */
	final PlayOrder getPlaylistMode() {
		// Get new shuffle mode from shared preferences (if previously saved)
		PlayOrder playOrder = null;
		SharedPreferences sharedPrefs =
		    getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity",
		        MODE_PRIVATE);

		if (sharedPrefs != null) {
			String mode =
			    sharedPrefs.getString("PLAYLIST_MODE",
			        PlayOrder.SEQUENTIAL.name());
			playOrder = PlayOrder.valueOf(mode);
		}

		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}

		return playOrder;
	}

	/**
	 * Called from onPause and before a refresh, so the list comes back to the same place after
	 * leaving the screen or expanding the playlist.
	 */
	private void saveListPosition() {
		// The top of the first child is stored as well as the index, so the list comes back at the
		// same pixel offset, not just the same row. With no children the offset is 0.
		int lastVisibleIndex = getListView().getFirstVisiblePosition();
		View firstElement = getListView().getChildAt(0);
		int padding = (firstElement == null ? 0 : firstElement.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				// Save index and top position
				editor.putInt("listIndex", lastVisibleIndex);
				editor.putInt("listTop", padding);

				if (playlist != null) {
					// Player state and current track are saved next to the scroll position, but
					// only when a playlist exists.
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and holds the same playlist as this activity.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlayingPlaylist = false;

		if (audioService != null) {
			if (playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
				isPlayingPlaylist = true;
			}
		}

		return isPlayingPlaylist;
	}

	/**
	 * Only acts when the current time view has already been cached, so a stop before any time
	 * update does nothing.
	 */
	void stopTimeBlink() {
		if (blinkTimer != null && timeCurrentView != null) {
			blinkTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Telephony is assumed when the TelephonyManager is unavailable. Only PHONE_TYPE_NONE counts
	 * as no phone.
	 */
	private boolean hasPhoneService() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean hasService = true;

		if (manager != null) {
			int phoneType = manager.getPhoneType();

			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				hasService = false;
			}
		}

		return hasService;
	}

	/**
	 * Used both when the options menu is created and when the share item is chosen, so the text
	 * reflects the track at that moment.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		String trackTitle = "";
		AudioItem shareItem = null;

		// Uses the service's now playing text when a track is loaded, but skips the no_track
		// placeholder. Web links also get their URI appended.
		if (audioService != null && audioService.hasTrack()) {
			trackTitle = audioService.getNowPlayingText();

			if (trackTitle != null && trackTitle.length() > 0 &&
			    !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}

			shareItem = audioService.getCurrentItem();

			if (shareItem != null) {
				if (shareItem.hasSubtitle()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}

					shareText += shareItem.getUrl();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Without a loaded track in the service, the text comes from the local playlist's
			// current item through getShareText.
			shareText = getShareText(playlist.getCurrentItem());
		}

		// If nothing better is found, the share text falls back to the app title.
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeIndex));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * If the action bar item does not exist yet, progressShowing records the request.
	 * onCreateOptionsMenu then calls this again once refreshMenuItem is set.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// Once the spinner is shown on the item, the flag is cleared, since nothing is left
			// pending.
			progressShowing = false;
		} else {
			progressShowing = true;
		}
	}

	/**
	 * The seek bar is reset to 0 and the label to "0:00", the same text used elsewhere for an
	 * unknown position.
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
	 * The flag is cleared even when there is no menu item, which also drops any spinner request
	 * that was still waiting.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressShowing = false;
	}

	/**
	 * The seek bar is fetched again on every call, because onStop clears it and the controls may
	 * have been inflated again.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			// The bar is enabled only when the service is playing this activity's playlist.
			// Another playlist's progress is never shown here.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					// The maximum is set from the service's duration before the progress, so the
					// progress is measured on the new scale.
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int progress = audioService.getCurrentPosition();

					// The service reports -1 for an unknown position or duration; both are shown
					// as 0:00.
					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.format(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();

					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}

					// The periodic updater is scheduled one second ahead, and only while the
					// service is playing.
					if (audioService.isPlaying()) {
						seekBar.removeCallbacks(seekBarUpdater);
						seekBar.postDelayed(seekBarUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is attached on every refresh, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerB(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist is passed to the manager statically, and the SAVE intent carries only the file
	 * name.
	 */
	final void savePlaylist() {
		// onStop calls this when an expandable playlist is not already being saved.
		Intent intent =
		    new Intent("com.CyleRia.OumKalthoum.Audio95495.PlaylistManager.action.SAVE",
		        null, this, Audio95495_PlaylistManager.class);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
		    "Audio95495_playlist.json");
		// The static playlist is set before the service is started, so it is in place when the
		// SAVE intent is handled.
		Audio95495_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Does nothing if the timer is null; stopTimeBlink is the matching call.
	 */
	void startTimeBlink() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Both icons are driven from the stored preferences, not from the playlist or service.
	 */
	void updateModeIcons() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before super.onBackPressed, which may finish the activity.
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					// Play always hands this activity's playlist to the service and resets it, so
					// a press here takes over from any other list the service was playing.
					audioService.setPlaylist(playlist);
					audioService.reset();

					Intent intent = new Intent(audioService.getPlayAction(), null,
					    this, audioService.getClass());

					// The index sent is the playlist's current index, or 0 when there is no
					// playlist.
					if (playlist != null) {
						intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX",
						    playlist.getCurrentIndex());
					} else {
						intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", 0);
					}

					intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
					    this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
					    this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this playlist, the service moves to the previous track.
				// Otherwise only the local current index moves and the list is redrawn, with no
				// playback started.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
					    this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					    .show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
					    this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// Same split as prev: advancing here with reason MANUAL only changes the local
					// list when the service is not playing it.
					playlist.advance(TrackChangeReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					    .show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so a tap always toggles between the
				// two modes.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();

				// Each tap moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
				// OFF.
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int id = item.getItemId();

		if (id != -1) {
			// Context menu items are added with the visible row position as their item id, so
			// listOffset is added back here to get the playlist index, the same mapping
			// onCreateContextMenu uses.
			int index = listOffset + id;

			// Group ids are the menu groups: 1 to 4 come from onCreateContextMenu, 6 opens the
			// track info dialog, and 11 to 19 are download, cancel, play, pause, stop, rewind and
			// delete actions. Any group not listed here goes to the superclass, which skips the
			// result = true below.
			switch (item.getGroupId()) {
				case 1:
					// Each action checks its enable flag again, so a disabled feature does nothing
					// even if its menu group id arrives.
					if (ringtoneEnabled) {
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}

					break;
				case 2:
					if (notificationEnabled) {
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}

					break;
				case 3:
					if (alarmEnabled) {
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}

					break;
				case 4:
					if (shareEnabled) {
						// Sharing uses the long-pressed row's item, not the track currently
						// playing, with the same title fallback as createShareIntent.
						AudioItem currentItem;
						Intent shareIntent = null;

						if (playlist != null) {
							currentItem = playlist.getItem(index);

							if (currentItem != null) {
								String shareText = getShareText(currentItem);

								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this,
									    themeIndex));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
								    Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
							    Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}

					break;
				case 6:
					if (playlist != null) {
						AudioItem currentItem = playlist.getItem(index);

						if (currentItem != null) {
							currentItem.getSource().isLive();
							// Setting pendingTrackItem before showDialog(3) matters:
							// onPrepareDialog for id 3 reads it to choose and start the fetch
							// task.
							pendingTrackItem = currentItem;
							showDialog(3);
						}
					}

					break;
				case 11:
					if (playlist != null) {
						AudioItem currentItem;

						currentItem = playlist.getItem(index);

						// Only cacheable items that are not live streams can be downloaded.
						if (currentItem != null && currentItem.isDownloadable()
						    && !currentItem.getSource().isLive()) {
							// When the cache service is bound it is called directly. Otherwise the
							// download is sent as an intent that starts the service. Group 11 asks
							// for autoplay after download and group 12 does not.
							if (audioCacheService != null) {
								audioCacheService.download(currentItem.getUrl(), false, true);
							} else {
								Intent intent = new Intent(
								    "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
								    null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
								    currentItem.getUrl());
								intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}

					break;

				case 12:
					if (playlist != null) {
						AudioItem currentItem;

						currentItem = playlist.getItem(index);

						if (currentItem != null && currentItem.isDownloadable()
						    && !currentItem.getSource().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(currentItem.getUrl(), false, false);
							} else {
								Intent intent = new Intent(
								    "com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD",
								    null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
								    currentItem.getUrl());
								intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}

					break;
				case 13:
					// Cancelling needs the bound cache service; no intent fallback is used.
					if (playlist != null && audioCacheService != null) {
						AudioItem currentItem = playlist.getItem(index);

						if (currentItem != null) {
							audioCacheService.cancelDownload(currentItem.getUrl());
						}
					}

					break;
				case 14:
					// Groups 14 and 15 both start playback of the pressed row through playTrack.
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 16:
					boolean isCurrentTrack = false;

					if (audioService != null && playlist != null) {
						Playlist svcPlaylist = audioService.getPlaylist();

						isCurrentTrack = (playlist.isSameAs(svcPlaylist) && playlist.isCurrentIndex(index));
					}

					// Pause, stop and rewind act on the service only when the service is playing
					// this playlist and the row is its current track.
					if (isCurrentTrack) {
						// The service is reset and auto-play is turned off before the pause
						// intent, so the service does not start the track again on its own.
						audioService.reset();
						audioService.setAutoPlay(false);

						Intent intent = new Intent(audioService.getPauseAction(), null,
						    this, audioService.getClass());
						startService(intent);
					}

					break;
				case 17:
					isCurrentTrack = false;

					if (audioService != null && playlist != null) {
						Playlist svcPlaylist = audioService.getPlaylist();

						isCurrentTrack = playlist.isSameAs(svcPlaylist) && playlist.isCurrentIndex(index);
					}

					if (isCurrentTrack) {
						audioService.reset();
						audioService.setAutoPlay(false);

						Intent intent = new Intent(audioService.getStopAction(), null,
						    this, audioService.getClass());
						startService(intent);
					}

					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean notifyChange = false;
						Playlist svcPlaylist = audioService.getPlaylist();

						isCurrentTrack = playlist.isSameAs(svcPlaylist) && playlist.isCurrentIndex(index);

						if (isCurrentTrack) {
							audioService.reset();
							audioService.setAutoPlay(false);
							// Rewinding the current track seeks the player to 0 and also resets
							// the saved cache position, so a later resume starts from the
							// beginning.
							audioService.seekTo(0);

							if (audioCacheService != null) {
								// The position is reset in the cache service by the row's URL, so
								// the stored resume point is cleared too.
								audioCacheService.setPosition(playlist.getUrlAt(index), 0);
							}

							notifyChange = true;
						} else if (audioCacheService != null) {
							// For a row that is not the current track, only the stored cache
							// position is reset, and only when the cache service is bound.
							audioCacheService.setPosition(playlist.getUrlAt(index), 0);
							notifyChange = true;
						}

						if (notifyChange) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}

					break;
				case 19:
					if (playlist != null) {
						AudioItem currentItem = playlist.getItem(index);

						if (currentItem != null) {
							if (audioCacheService != null) {
								// Deleting uses the bound service when available, or else the
								// DELETE intent that starts it.
								audioCacheService.deleteItem(currentItem.getUrl());
							} else {
								Intent intent = new Intent(
								          "com.CyleRia.OumKalthoum.AudioCache.action.DELETE",
								          null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",
								          currentItem.getUrl());
								startService(intent);
							}
						}
					}

					break;
				default:
					return super.onContextItemSelected(item);
			}

			// Every listed group counts as handled, even when its action did nothing because a
			// flag was off or an item was missing.
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Color string for the track title, parsed with Color.parseColor below.
		final String fontName = "#bebebe";
		// super.onCreate and setContentView must come first, since every findViewById below needs
		// the inflated layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		boolean needPrerareDialog = false;
		ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);

		if (controlsView != null) {
			// The stub is inflated with the controls layout. If inflation returns no view, the
			// stub is hidden.
			controlsView.setLayoutResource(R.layout.music_controls);
			// With NO_ID as the inflated id, the inflated controls keep their own ids, which the
			// lookups of track_title, play and pause depend on.
			controlsView.setInflatedId(ViewStub.NO_ID);
			View mainView = controlsView.inflate();

			if (mainView == null) {
				controlsView.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) mainView.findViewById(R.id.track_title);

				if (titleView != null) {
					// An unparsable color string is ignored, and the title keeps its default
					// color.
					try {
						int color = Color.parseColor(fontName);
						titleView.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// Ignore
					}
				}
			}
		}

		// The controls come from the inflated stub, so these lookups find views only when the
		// inflation above succeeded.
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

		View shuffleIcon = findViewById(R.id.indicator_shuffle_box);

		if (shuffleIcon != null) {
			shuffleIcon.setOnClickListener(this);
		}

		View repeatIcon = findViewById(R.id.indicator_repeat_box);

		if (repeatIcon != null) {
			repeatIcon.setOnClickListener(this);
		}

		ListView list = null;

		// The theme index is resolved before the action bar is set up, because applyActionBarTheme
		// and later share text use it.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.themeIndexFor(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.configureActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this,
			    "list"));
			ActionBarHelper.applyActionBarTheme(this, actionBar, themeIndex);
		}

		list = getListView();
		// Registering the list gives long-pressed rows the menu built in onCreateContextMenu.
		registerForContextMenu(list);
		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage,
			    getResources(), R.drawable.audio95495_background_image);
		}

		// Restores the dialog and track info state saved by onSaveInstanceState, so an open track
		// info or progress dialog can be rebuilt.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastTrackInfoHtml = savedInstanceState.getString("LastBad7Html");
			String s = "got mLastBad7Html: " + lastTrackInfoHtml;
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

			// A pending item means the progress dialog was up; otherwise the dialog is needed only
			// if track info was showing.
			if (pendingTrackItem != null) {
				needPrerareDialog = true;
			} else {
				needPrerareDialog = showingTrackInfo;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString(
			    "TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressShowing = savedInstanceState.getBoolean(
			    "StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean(
			    "NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean(
			    "PlaylistIsExpandable");
		}

		// Only a fresh start counts as the initial launch, so rotating the screen never
		// auto-starts playback.
		initialLaunch = (savedInstanceState == null);

		// The manager service is started only if it is not already active. Otherwise its pending
		// result reaches this activity through playlistManagerReceiver, and the spinner is shown
		// again if it is still busy.
		if (!Audio95495_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
			    R.array.Audio95495_track_types, R.array.Audio95495_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// Without a track info dialog to restore, a saved playlist up to 24 hours old
				// (86,400,000 ms) may be reused. When the dialog is being restored, a max age of 0
				// forces a fresh load.
				long maxAge = (!showingTrackInfo && !needPrerareDialog ? 86400000L
				    : 0L);

				loadPlaylist(maxAge);
			} else {
				// A playlist that cannot be expanded is built at once from the resource arrays and
				// shown with no manager round trip.
				PlaylistExpander expander = new PlaylistExpander(this);

				playlist = expander.withKey("Audio95495/playlist_527128_499528_95495")
				    .fromResources(this, R.array.Audio95495_track_files,
				        R.array.Audio95495_track_titles,
				        R.array.Audio95495_track_descriptions,
				        R.array.Audio95495_track_types)
				    .withSource(PlaylistSource.AUTOMATIC)
				    .setPlayOrder(getPlaylistMode())
				    .setRepeatMode(getRepeatMode())
				    .withClassName(getClass().getName())
				    .build();
				updateListAdapter(list);
			}
		} else {
			// The expandable flag is recomputed only on a fresh launch. After recreation it was
			// already restored from the saved state above.
			if (savedInstanceState == null) {
				// Expandability is decided from the track type and track file resource arrays.
				playlistExpandable = Playlist.isExpandable(this,
				    R.array.Audio95495_track_types, R.array.Audio95495_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio95495_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// The hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onActivityCreated(this,
		    (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.applyTheme(this);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// getDefaultDisplay is called on the WindowManager without a null check.
		Display display = wm.getDefaultDisplay();

		// The display rotation is recorded when the activity is created.
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	    ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Each added item uses the visible row position as its id; onContextItemSelected adds
		// listOffset back to get the playlist index.
		AdapterView.AdapterContextMenuInfo info =
		    (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The track info entry is added only for a non-null item; its group 6 is handled
				// in onContextItemSelected.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry is left out on devices without telephony, matching the check in
			// setRingtone.
			if (ringtoneEnabled && hasPhoneService()) {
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			// These are managed dialogs: onCreateDialog builds each id once, and onPrepareDialog
			// refreshes it each time it is shown.
			case 0:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			case 2:
				// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(
				    R.layout.audio_track_info, null);
				dialog =
				    new AlertDialog.Builder(Audio95495.this)
				        .setTitle(R.string.track_info_dialog_title)
				        .setView(trackInfoView)
				        .setPositiveButton(android.R.string.ok, new Audio95495DismissClickListener(this))
				        .setOnCancelListener(new DismissCancelListener(this))
				        .create();
				break;
			case 3:
				// Dialog 3 is the indeterminate wait shown while track info loads; cancelling it
				// goes to CancelTaskOnCancelListener3.
				ProgressDialog pDlg = new ProgressDialog(this);
				dialog = pDlg;
				pDlg.setMessage(getString(R.string.getting_track_info));
				pDlg.setIndeterminate(true);
				pDlg.setOnCancelListener(new CancelTaskOnCancelListener3(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		MenuItem item;

		// The audio menu is inflated before the default one, so its items come first and the
		// refresh item is looked up only after both.
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			ShareActionProvider shareProvider = null;

			item = menu.findItem(R.id.share);

			if (item != null) {
				shareProvider = (ShareActionProvider) item.getActionProvider();

				if (shareProvider != null) {
					// The share history file name is passed first, and then the share intent built
					// from the current track at the time the menu is created.
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists. Otherwise it is removed and
		// refreshMenuItem is nulled, so showProgress and hideProgress just track the flag.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			// Replays a spinner request made before the menu existed, including one restored from
			// saved state.
			if (progressShowing) {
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
		// The tracker is told before super.onDestroy runs.
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();

		// The service reference is dropped and any in-flight track info task is cancelled, so
		// nothing is left pointing at the destroyed activity.
		AudioService tmpService = audioService;

		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}

		pendingTrackItem = null;
		audioService = null;

		if (backgroundImage != null) {
			// The background drawables are released here, when the activity is destroyed.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are skipped; an index of 0 or more is passed to playTrack.
		int index = listOffset + position;

		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
					    this, audioService.getClass());
					startService(intent);
				}

				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before expanding, so the refreshed list reopens at
				// the same row.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				// Each selection builds a new share intent, so the shared text matches the current
				// track at the time of the press.
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// The repeat items count as handled only when a playlist exists; otherwise the
				// item falls through to the helper and the superclass.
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
					AudioService tmpService = audioService;
				}

				Toast.makeText(this, R.string.no_current_track,
				    Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}

		// Items not handled here go to the action bar helper, then to the superclass.
		return handled || ActionBarHelper.handleOptionsItem(this, item)
		    || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		// The scroll position is written on every pause, after super.onPause.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Dialog 2 is filled from the trackInfo fields only while showingTrackInfo is set;
		// otherwise its views keep what they last showed.
		if (id == 2) {
			// Each section is shown only when its text is non-empty, and its heading and separator
			// are hidden together with it.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					View separator = null;
					TextView infoText = null;

					// Update the title
					TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);

					if (titleView != null) {
						// An empty or null title shows the track_has_no_title text, so the title
						// line is never blank.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleView.setText(trackInfoTitle);
						} else {
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					separator = trackInfoView.findViewById(R.id.artist_line);
					infoText = (TextView) trackInfoView.findViewById(R.id.artist_text);

					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}

						if (separator != null) {
							separator.setVisibility(View.VISIBLE);
						}

						if (infoText != null) {
							infoText.setText(trackInfoArtist);
							infoText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}

						if (separator != null) {
							separator.setVisibility(View.GONE);
						}

						if (infoText != null) {
							infoText.setVisibility(View.GONE);
						}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					separator = trackInfoView.findViewById(R.id.album_line);
					infoText = (TextView) trackInfoView.findViewById(R.id.album_text);

					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}

						if (separator != null) {
							separator.setVisibility(View.VISIBLE);
						}

						if (infoText != null) {
							infoText.setText(trackInfoAlbum);
							infoText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}

						if (separator != null) {
							separator.setVisibility(View.GONE);
						}

						if (infoText != null) {
							infoText.setVisibility(View.GONE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					separator = trackInfoView.findViewById(R.id.year_line);
					infoText = (TextView) trackInfoView.findViewById(R.id.year_text);

					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}

						if (separator != null) {
							separator.setVisibility(View.VISIBLE);
						}

						if (infoText != null) {
							infoText.setText(trackInfoYear);
							infoText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}

						if (separator != null) {
							separator.setVisibility(View.GONE);
						}

						if (infoText != null) {
							infoText.setVisibility(View.GONE);
						}
					}

					View shoutcastHeading = trackInfoView.findViewById(
					    R.id.shoutcast_heading);
					separator = trackInfoView.findViewById(R.id.shoutcast_line);
					infoText = (TextView) trackInfoView.findViewById(
					    R.id.shoutcast_text);

					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}

						if (separator != null) {
							separator.setVisibility(View.VISIBLE);
						}

						if (infoText != null) {
							infoText.setText(trackInfoShoutcast);
							infoText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}

						if (separator != null) {
							separator.setVisibility(View.GONE);
						}

						if (infoText != null) {
							infoText.setVisibility(View.GONE);
						}
					}

					View descHeading = trackInfoView.findViewById(R.id.description_heading);
					separator = trackInfoView.findViewById(R.id.description_line);
					infoText = (TextView) trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descHeading != null) {
							descHeading.setVisibility(View.VISIBLE);
						}

						if (separator != null) {
							separator.setVisibility(View.VISIBLE);
						}

						if (infoText != null) {
							infoText.setText(trackInfoDescription);
							infoText.setVisibility(View.VISIBLE);
							ScrollView scroller = (ScrollView) trackInfoView.findViewById(
							    R.id.scrollview);

							if (scroller != null) {
								// The scroll is posted so that it runs after layout, when the
								// restored trackInfoScrollY can be applied.
								scroller.post(new ScrollToPositionRunnable6(this, scroller));
							}
						}
					} else {
						if (descHeading != null) {
							descHeading.setVisibility(View.GONE);
						}

						if (separator != null) {
							separator.setVisibility(View.GONE);
						}

						if (infoText != null) {
							infoText.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch for pendingTrackItem. With no pending item, an error
			// runnable is posted instead.
			AudioItem item = pendingTrackItem;

			if (item != null) {
				String url = item.getUrl();
				MetadataFetchTask metadataTask;
				TrackLoadListener2 listener;

				// For live streams, metadata is fetched only when the URL differs from
				// lastTrackInfoHtml. An unchanged URL goes straight to the dialog with empty
				// metadata.
				if (item.getSource().isLive()) {
					if (isNewTrackHtml(url)) {
						pendingTrackItem = item;
						listener = new TrackLoadListener2(this, item);
						metadataTask = new MetadataFetchTask(listener);
						currentTask = metadataTask;
						// The URL is the only parameter; results return through TrackLoadListener2
						// built with the same item.
						metadataTask.execute(new String[] { url });
					} else {
						StreamMetadata info = StreamMetadata.empty();
						postTrackInfoTask(item, info);
					}
				} else {
					pendingTrackItem = item;
					TrackInfoListener infoListener = new TrackInfoListener(this, item);

					// Asset tracks are opened from the playlist folder when one is set. For
					// example, folder "a" and uri "b.mp3" give the asset path "a/b.mp3".
					if (item.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(infoListener);
						currentTask = assetInfoTask;

						// Find the file
						try {
							String itemUrl = item.getUrl();
							String path = (playlist != null ? playlist.getFolder() : null);

							if (path != null && !"".equals(path)) {
								itemUrl = path + "/" + itemUrl;
							}

							// openFd throws IOException when no asset exists at that path, which
							// leads to the catch below.
							AssetFileDescriptor fd = getAssets().openFd(itemUrl);
							AssetFileDescriptor[] params = { fd };
							assetInfoTask.execute(params);
						} catch (IOException e) {
							// On failure, the task and pending item are cleared and
							// ShowTrackInfoRunnable2 is posted for the item, so the wait dialog is
							// not left waiting on a task that never runs.
							e.printStackTrace();
							currentTask = null;
							pendingTrackItem = null;

							if (handler != null) {
								ShowTrackInfoRunnable2 runnable = new ShowTrackInfoRunnable2(this, item);
								handler.post(runnable);
							}
						}
					} else {
						// Tracks that are neither live nor assets are read by StreamInfoTask from
						// their URL.
						StreamInfoTask streamInfoTask = new StreamInfoTask(infoListener);
						currentTask = streamInfoTask;
						streamInfoTask.execute(new String[] { url });
					}
				}
			} else {
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable4(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;

		// Ticks the shuffle and repeat submenu entries to match the stored modes every time the
		// menu is shown.
		item = menu.findItem(R.id.shuffle_mode);

		if (item != null) {
			SubMenu submenu = item.getSubMenu();

			if (submenu != null) {
				MenuItem submenuItem;
				PlayOrder playOrder = getPlaylistMode();

				// Any stored order other than SEQUENTIAL ticks the "on" entry.
				if (playOrder == PlayOrder.SEQUENTIAL) {
					submenuItem = submenu.findItem(R.id.shuffle_mode_off);
				} else {
					submenuItem = submenu.findItem(R.id.shuffle_mode_on);
				}

				if (submenuItem != null) {
					submenuItem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);

		if (item != null) {
			SubMenu submenu = item.getSubMenu();

			if (submenu != null) {
				MenuItem submenuItem;
				RepeatMode repeatMode = getRepeatMode();
				int menuId;

				switch (repeatMode) {
					case OFF:
						menuId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						menuId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						menuId = R.id.repeat_mode_all;
						break;
					default:
						menuId = R.id.repeat_mode_off;
						break;
				}

				submenuItem = submenu.findItem(menuId);

				if (submenuItem != null) {
					submenuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// After a restart, an expandable playlist is expanded again or reloaded, depending on what
		// the manager last did.
		if (playlistExpandable) {
			// The tracker is told of the restart only for expandable playlists.
			ActivityTracker.onActivityRestarted();

			PlaylistStatus playlistStatus = Audio95495_PlaylistManager.getStatus(this);

			// An expanded but unsaved playlist is expanded again; a saved one is reloaded if it is
			// at most 24 hours old. Any other status does nothing.
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only kept here; it is applied later, in onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The list state saved in onSaveInstanceState is applied once in onResume and then
		// dropped.
		if (listState != null) {
			ListView list = getListView();
			list.onRestoreInstanceState(listState);
			listState = null;
		}

		// The tracker is told after the list state is restored.
		ActivityTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// retainingConfig is set here on a configuration change and cleared in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The ListView state is also kept in listState, so onResume can reapply it within the same
		// instance.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// The pending item is saved only while a fetch is running, so its presence alone tells
		// onCreate to rebuild the progress dialog.
		if (pendingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		savedInstanceState.putString("LastBad7Html", lastTrackInfoHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog's scroll offset is read only while track info is showing; otherwise the last
		// stored trackInfoScrollY is not written again.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		// The pending spinner flag is saved so onCreateOptionsMenu can show the spinner again
		// after recreation.
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressShowing);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		IntentFilter filter;

		ActivityTracker.onActivityStarted(this);
		ActionBarHelper.setActionBarTheme(getSupportActionBar(),
		    themeIndex);
		// The player type is read again on every start, so a changed preference takes effect when
		// the screen returns.
		playerType = PodcastPreferences.getPlayerType(this);

		// serviceBinding prevents a second bindService while a bind is still pending; both flags
		// are reset in onStop.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			// The bind uses the START action with PLAYER_TYPE 0, and BIND_AUTO_CREATE creates the
			// service if it is not running.
			Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START",
			    null, this, AudioService.class);
			intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are created only when null. onStop unregisters and nulls them, which keeps
		// registration paired across start and stop.
		if (audioServiceReceiver == null) {
			filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio95495$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio95495$SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95495.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95495.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95495.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95495.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95495.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio95495$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Refreshes the seek bar at once; until the service is bound, isPlayingPlaylist is false
		// and the bar is disabled.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist that is not saved yet is written out when the activity stops.
		if (playlistExpandable && !Audio95495_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		// Only a completed bind is undone here. Both flags are reset together, so the next onStart
		// binds again.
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

		// Cached views are dropped so that the next onStart looks them up again.
		trackTitleView = null;
		seekBar = null;
		// Clears any spinner, so a stopped screen does not carry a pending spinner request.
		hideProgress();
		ActivityTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService tmpService = audioService;
	}

}
