/*
 * Shows one playlist of audio tracks as a list, with play, pause, seek, shuffle and repeat
 * controls. Playback is handed to a bound AudioService and downloads to AudioCacheService. The
 * playlist is built from string-array resources, or, when it is expandable, it is loaded, expanded
 * and saved by Audio94037_PlaylistManager through started-service intents; the results come back
 * on broadcast receivers. onStart binds the player service and registers three receivers, and
 * onStop saves the playlist, unbinds and unregisters them. Shuffle and repeat modes live in a
 * shared preferences file and are copied onto both the local playlist and the service's playlist.
 * Scroll position and the track info dialog contents survive recreation through preferences and
 * the saved-instance Bundle.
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
 * An ActionBarSherlock list activity that is also the click listener for every music control, so a
 * single onClick sorts all buttons by view id. The fields that refer to the audio service, the
 * cache service, the Refresh menu item and the control views are filled lazily or by callbacks and
 * may be null at any time, so methods here check them before use.
 */
public class Audio94037 extends SherlockListActivity implements View.OnClickListener {
    
    /**
	 * The theme.
	 */
	int themeId = -1;

	/**
	 * The audio source type.
	 */
	private PlayerType streamType = PlayerType.STREAM;

	/**
	 * If non-null, the currently-visible toast.
	 */
	private Toast toast = null;

	/**
	 * Shared instance of helper for ActionBar.
	 */
	private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();

	/**
	 * Handle to the audio player service.
	 */
	AudioService audioService;
	
	/**
	 * Handle to the cache service.
	 */
	AudioCacheService cacheService;

	boolean cacheServiceBound;

	/**
	 * Flag indicating if player service is bound.
	 */
	boolean isServiceBound = false;

	/**
	 * Flag indicating if player service bind has been requested.
	 */
	private boolean serviceBindRequested = false;

	/**
	 * Playlist containing our audio items.
	 */
	Playlist playlist = null;

	/**
	 * Flag indicating whether this playlist can be expanded. If it cannot, the
	 * Refresh icon won't be displayed.
	 */
	private boolean playlistExpandable;

	/**
	 * Flag indicating if we can currently show the progress indicator. If
	 * false, just save the current state.
	 */
	private boolean progressWhenReady;

	/**
	 * Flag indicating that the Refresh action menu item (in the ActionBar)
	 * should be removed along with its progress indicator. Assumed to be false
	 * unless an explicit decision is made otherwise.
	 */
	private boolean needRefreshAction;

	/**
	 * Audio item whose info we are fetching. Under some circumstances, this
	 * field needs to survive orientation changes.
	 */
	AudioItem pendingTrackInfoItem;

	/**
	 * The layout being used for the track info dialog.
	 */
	private View trackInfoView;

	/**
	 * True if we should show the track info dialog.
	 */
	boolean showingTrackInfo;

	/**
	 * The task that loads the track info data.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Marked volatile so a value written on another thread is seen by the main thread.
	 * isNewBadHtml compares a stream URL against it before fetching metadata. It is saved and
	 * restored under the key LastBad7Html.
	 */
	volatile String lastBadHtml;

	/**
	 * The last seen display rotation.
	 */
	private int lastRotation = -1;

	PendingLoader loadTask;

	/**
	 * Holds the last text given to setTrackTitle. It is saved as StatusText and applied again in
	 * onCreate, so the title survives recreation of the activity.
	 */
	String statusText;

	/*
	 * Receives status, position changes, etc. from AudioService.
	 */
	private Audio94037$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Like the other two receivers, it is created and registered in onStart only while null, then
	 * unregistered and set to null in onStop, so it is registered at most once per start.
	 */
	private Audio94037$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Listens for the playlist manager's LOADED, NOT_LOADED, SAVED, EXPANDED and ERROR broadcasts
	 * for this playlist.
	 */
	private Audio94037$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Gates the ringtone entry both when the context menu is built and when it is chosen; building
	 * the menu also requires hasTelephony().
	 */
	private boolean ringtoneEnabled = true;

	/**
	 * This flag and the next two work like ringtoneEnabled for the notification sound, alarm sound
	 * and per-row Share entries.
	 */
	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	/**
	 * Decides whether onCreateOptionsMenu wires a ShareActionProvider to the ActionBar share item
	 * or removes that item.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * Loaded once in onCreate; onDestroy strips its drawable and background before dropping the
	 * reference.
	 */
	private ImageView backgroundImage;

	boolean loadingFlag = false;

	/**
	 * Read from the dialog's scroll view only while the track info dialog is showing. A restore
	 * without that key reads 0.
	 */
	int trackInfoScrollY;

	/**
	 * Together with the five strings below, holds the track info dialog content. applyTrackInfo
	 * sets them, onPrepareDialog shows each section only when its string is non-empty, and all of
	 * them round-trip through the instance Bundle.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/*
	 * Music player display controls.
	 */
	private ImageButton playButton;

	/**
	 * Play and pause take turns in the same place: updatePlayButtons makes exactly one of the two
	 * visible.
	 */
	private ImageButton pauseButton;

	/**
	 * Set to null in onStop and looked up again by updatePlaybackUi and resetProgress, so it is
	 * re-found from the current layout after a stop.
	 */
	SeekBar seekBar;

	/**
	 * Found lazily by setCurrentTime. stopCurrentTimeBlink makes it visible again after blinking.
	 */
	TextView currentTimeView;

	private TextView totalTimeView;

	/**
	 * Nulling it in playTrack and onStop matters: updatePlaybackUi fetches the service's
	 * now-playing text only while this is null, so clearing it forces a title refresh.
	 */
	private TextView trackTitleView;

	/*
	 * Handles the Refresh action button in the ActionBar.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Handler used to send posts to the main thread's event queue.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * Pending task, cancelled when the activity stops.
	 */
	CacheStateRefreshTaskAlt pendingTask;

	// Set while a configuration change retains this instance.
	private boolean configChangePending;
	
	/*
	 * Flag indicating whether this is the first load since the activity started up.
	 */
	boolean needsInitialSync;

	/*
	 * Saved ListView state.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter positions in the click and context menu handlers to get playlist indexes.
	 * Nothing here assigns it, so it stays 0 and positions equal indexes.
	 */
	private int listOffset;

	/**
	 * Returns a string consists of listening_to and the title and description of the item.
	 */
	private String describeItem(AudioItem item) {
		// Title with optional details joined in order: "Song (Artist, Album, 1960)", or "Song
		// (Album, 1960)" without an artist; when item.hasSubtitle() is true the URI getUrl() is
		// appended after a space. Without a title only the URI is used, and an empty string if
		// that is missing too.
		String title = "";
		
		// A null item skips all formatting and yields listening_to formatted with an empty string.
		if (item != null) {
			title = item.getTitle();
			
			if ((title != null) && (title.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean artistGiven = (artist != null) && (artist.length() > 0);
				boolean albumGiven = (album != null) && (album.length() > 0);
				boolean yearGiven = (year != null) && (year.length() > 0);

				if (artistGiven || albumGiven || yearGiven) {
					title = title + " (";

					if (artistGiven) {
						title = title + artist;
						
						if (albumGiven) {
							title = title + ", " + album;
						}
						
						if (yearGiven) {
							title = title + ", " + year;
						}
					} else if (albumGiven) {
						title = title + album;

						if (yearGiven) {
							title = title + ", " + year;
						}
					} else if (yearGiven) {
						title = title + year;
					}
					
					title = title + ")";
				}
				
				if (item.hasSubtitle()) {
					if (title.length() > 0) {
						title = title + " ";
					}

					title = title + item.getUrl();
				}
			} else {  // If the item has no title, return at least the file URI
				String toAdd = item.getUrl();

				if ((toAdd != null) && (toAdd.length() > 0)) {
					title = item.getUrl();
				} else {
					title = "";
				}
			}
		}

		return getString(R.string.listening_to, title);
	}

	/**
	 * Asks SetRingtoneService to set the selected track as the ringtone,
	 * notification sound or alarm sound.
	 */
	private void setAsRingtone(int trackIndex, int type) {
		// Check if an external storage has been mounted
		String state = Environment.getExternalStorageState();
		// Only the MEDIA_MOUNTED state passes. Any other state, read-only media included, gives
		// the no-external-storage toast naming the chosen type.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;

				// isValidIndex() range-checks the index before getItem() reads it, so an out-of-range
				// index falls through to the "could not get selected item" message.
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				
				if (item != null) {
					// Live streams can't be stored as a sound. getTypeName builds the message and
					// throws for any type other than the three RingtoneManager constants.
					if (item.getSource().isLive()) {
						String s = getString(R.string.unable_to_set_live_stream, getTypeName(type));
						Toast.makeText(Audio94037.this, s, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
		        		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		        	} else {
						// The work runs in SetRingtoneService as a started service.
						// setRingtoneReceiver, registered in onStart, listens for its RINGTONE_SET
						// and ERROR broadcasts.
						Intent msgIntent = new Intent(Audio94037.this, SetRingtoneService.class);
						msgIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						msgIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						msgIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						startService(msgIntent);
					}
				} else {
					Toast.makeText(Audio94037.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio94037.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String s = getString(R.string.unable_to_set_no_external_storage, getTypeName(type));
			Toast.makeText(Audio94037.this, s, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist file, passing maxAgeMillis
	 * as MAX_AGE_MILLISECS. Callers pass 86400000 (one day) or 0. Nothing is returned;
	 * playlistManagerReceiver listens for the result broadcasts.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent msgIntent = new Intent("com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.action.LOAD", null, this,
				Audio94037_PlaylistManager.class);
		msgIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94037_playlist.json");
		msgIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(msgIntent);
	}

	/**
	 * Creates the adapter on the first call and afterwards swaps the current playlist into the
	 * existing adapter. It then restores the scroll position that savePlaybackState wrote; the
	 * defaults 0 and 0 put the list at the top.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94037));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// needsInitialSync is true only when onCreate had no saved Bundle. It is cleared once
			// this block runs, whether or not playback started, but the block only runs when both
			// a playlist and the service exist, so a later call can still do the sync.
			if (needsInitialSync && (playlist != null) && (audioService != null)) {
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());

				// Playback of track 0 starts either when the service reports isPreparing() or when it
				// reports isIdle() while holding a different playlist than ours.
				if (audioService.isPreparing()  || (audioService.isIdle() && !samePlaylist) ) {
					playTrack(0);
				}
				
				needsInitialSync = false;
			}
		}
	}

	/**
	 * Fills the track info fields from the item and, if available, its stream
	 * metadata.
	 */
	final void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
		// StreamMetadata.empty() is used elsewhere as an empty result, so it is treated the same as no
		// metadata.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");

			// A non-empty stream song title is added under the item title after a blank line, e.g.
			// "Radio" then two separators then "Live Song"; otherwise the item title stands alone.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			// Builds five lines in order: online or offline (any non-zero status counts as
			// online), current and unique listeners, peak listeners, max listeners, and bitrate.
			// Each line comes from a string resource.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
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

		// Artist, album and year are always cleared here, so onPrepareDialog hides those three
		// sections for any item filled in through this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the task and the pending item before posting. onSaveInstanceState then no longer
	 * saves the item, and onCreate no longer treats the lookup as pending. The fields are updated
	 * later on the main thread by PlaylistLoadRunnable.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;

		if (mainHandler != null) {
			mainHandler.post(new PlaylistLoadRunnable(this, item, metadata));
		}
	}

	/**
	 * Maps SEQUENTIAL to the off icon and SHUFFLE to the on icon; any other value also shows off.
	 */
	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);

		if (imageView != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				// This should not really occur!
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the local playlist and to the service's playlist, refreshes the
	 * indicator, and stores the mode name under PLAYLIST_MODE. It toasts resultMessage only when
	 * it is non-empty; the options menu passes null to skip the toast.
	 */
	private void setPlayOrder(PlayOrder playOrder, String resultMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			
			// Switching to SHUFFLE reshuffles at once; switching to SEQUENTIAL only changes the
			// mode and keeps the current order.
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = null;
		
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			
			if (playOrder == PlayOrder.SHUFFLE) {
				// If the service's playlist differs from ours, reshuffle it.
				if (playlist != null) {
					// When the service holds the same playlist as ours, per hasSameOrder(), it is not
					// reshuffled so its order is not disturbed again.
					if (!servicePlaylist.hasSameOrder(playlist)) {
						servicePlaylist.shuffle();
					}
				} else {
					// With no local playlist there is nothing to compare against, so the service's
					// playlist is always reshuffled.
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(playOrder);

		/*
		 * Save shuffle mode back to persistent storage.
		 */
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				// Storing name() lets getPlayOrder read the value back with PlayOrder.valueOf,
				// which needs an exact constant name.
				editor.putString("PLAYLIST_MODE",
						playOrder.name());
				// commit() writes synchronously on the calling thread, so the stored mode is on
				// disk before the toast appears.
				editor.commit();
			}
		}

		if (resultMessage != null && resultMessage.length() > 0) {
			showToast(resultMessage);
		}
	}

	/**
	 * OFF, ONE_TRACK and ALL_TRACKS each get their own icon; any other value shows the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);

		if (imageView != null) {
			switch (repeatMode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;

			default:
				// This should not really occur!
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Unlike setPlayOrder, this sets the mode on the service itself rather than on the service's
	 * playlist, and it also sets it on the local playlist.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String resultMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		/*
		 * Save repeat mode back to persistent storage.
		 */
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				// Stored as the constant name, which getRepeatMode reads back with
				// RepeatMode.valueOf.
				editor.putString("REPEAT_MODE",
						repeatMode.name());
				editor.commit();
			}
		}

		if (resultMessage != null && resultMessage.length() > 0) {
			showToast(resultMessage);
		}
	}

	/**
	 * Shows the Pause button while our playlist is playing and the Play
	 * button otherwise.
	 */
	void updatePlayButtons(boolean isPlaying) {
		// Pause is shown only when the service is playing and holds a playlist that isSameAs ours.
		// While it plays a different playlist, Play stays visible so the user can start this one.
		boolean correctPlaylist = isPlaying && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (correctPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (correctPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true if the cache service holds a local file for the given URI.
	 */
	final boolean isCached(String uri) {
		// Checks only that the cache's file path for the URI exists on disk. An unbound cache, a
		// null URI or an empty URI returns false without touching the file system.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Returns true for any non-null string that differs from lastBadHtml. onPrepareDialog uses it
	 * to skip fetching stream metadata again for the URL last stored there.
	 */
	private boolean isNewBadHtml(String html) {
		boolean result = (html != null) && !html.equals(lastBadHtml);
		return result;
	}

	/**
	 * Sets the local current index, hands the playlist to the service, resets it with autoplay
	 * off, then sends the play action with TRACK_INDEX as a started-service intent.
	 */
	void playTrack(int idx) {
		if (playlist != null) {
			playlist.setCurrentIndex(idx);
		}
		// The item is read through the list adapter, so the adapter must already be set
		// (refreshList sets it) and idx must be a position within it.
		AudioItem item = (AudioItem) getListAdapter().getItem(idx);

		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoPlay(false);
			
			Intent msgIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			msgIntent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", idx);
			startService(msgIntent);
			// Forces updatePlaybackUi to fetch the new now-playing title from the service.
			trackTitleView = null;
			
			// When the service isn't bound, the same intent is used to bind and no UI update
			// happens here; otherwise the controls are refreshed at once.
			if (!isServiceBound) {
				serviceBindRequested = true;
				bindService(msgIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the service's
	 * current track selected where possible.
	 */
	final void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing until the service is bound and a new playlist exists.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {

				// If the service already holds our current playlist, only the repeat mode and the
				// hand-over below apply; otherwise the new playlist must match the service's one
				// by isSameAs() or nothing is changed.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}

					// E.g. the service reports index 3 but the item at 3 is no longer the one
					// playing: the playing item is searched for in the new playlist by item, then
					// by URL, and a miss on both leaves -1.
					int trackIndex = servicePlaylist.getCurrentIndex();

					// The service's stored index is trusted only if it still points at the item
					// actually playing; otherwise the playing item is looked up in the new
					// playlist, first as an item and then by its URI getUrl().
					if (trackIndex == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);

							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOf(currentItem.getUrl());
							}
						} else {
							trackIndex = -1;
						}
					}

					// An index of -1 or one out of range is rejected by isValidIndex(), leaving the new
					// playlist's current index unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}

				// The new playlist inherits the service's playback state.
				newPlaylist.setState(audioService.getPlayerState());
			}

			// Reached in every case except the early return above, including when the service had
			// no playlist; every hand-over is followed by reset().
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	/**
	 * Reuses one Toast. The first call creates it with empty text; later calls replace the text
	 * and show it again, so messages in quick succession replace each other instead of queuing.
	 */
	private void showToast(String s) {
		if (s != null && s.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(s);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to localized names. Any other int throws
	 * IllegalArgumentException, so callers must pass one of those constants.
	 */
	private String getTypeName(int type) {
		String result = null;
		
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return result;
	}

	/*
	 * Utilities.
	 */
	private void setTotalTime(String text) {
		// The view is looked up once and cached; if it isn't in the layout the text is silently
		// dropped.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Same lazy lookup as setTotalTime; resetProgress and updatePlaybackUi write "0:00" here when
	 * there is no position.
	 */
	final void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Sets off an expansion of the playlist by the playlist manager.
	 */
	final void expandPlaylist() {
		// Builds an empty playlist template with the stored play order and repeat mode, places it
		// in the manager's static slot, and starts the EXPAND action. The intent carries the four
		// track resource array ids, the file name and a request to save afterwards.
		Intent msgIntent = new Intent("com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Audio94037_PlaylistManager.class);

		PlaylistExpander expander = new PlaylistExpander(this);
		String cloudLocation = "Audio94037/playlist_527128_499528_94037";

		// Unlike the static path in onCreate, there is no fromResources call here; the track
		// arrays travel in the intent as resource ids instead.
		Playlist newPlaylist = expander.withKey(cloudLocation)
				.withSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlayOrder())
				.setRepeatMode(getRepeatMode()).withClassName(getClass().getName()).build();

		if (newPlaylist != null) {
			// The playlist goes through the manager's static setter rather than inside the intent,
			// so it is set before startService.
			Audio94037_PlaylistManager.setCurrentPlaylist(newPlaylist);
			msgIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio94037_track_files);
			msgIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94037_track_titles);
			msgIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio94037_track_descriptions);
			msgIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94037_track_types);
			msgIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94037_playlist.json");
			msgIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(msgIntent);
			// The spinner appears in the Refresh item, or is deferred through progressWhenReady if
			// the menu isn't built yet.
			showProgress();
		} else {
			// If build() returns null, the user gets a toast and the list is redrawn from whatever
			// playlist is current.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Records the text in statusText first, so it is saved for recreation even when the title view
	 * can't be found.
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
	 * Reads the stored name from the shared AudioActivity preferences, defaulting to OFF when
	 * nothing is stored. Because that default always gives a value, the fallbacks to the playlist,
	 * the service or OFF apply only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;

		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			result = RepeatMode.valueOf(prefs.getString(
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
	 * Works like getRepeatMode with the PLAYLIST_MODE key and a SEQUENTIAL default; valueOf needs
	 * the stored text to be an exact PlayOrder name, which setPlayOrder writes.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder result = null;
		
		SharedPreferences storedPrefs = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);

		if (storedPrefs != null) {
			result = PlayOrder.valueOf(storedPrefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
	 * Saves the first visible row and its pixel offset into the activity's own preferences,
	 * separate from the shared mode file. E.g. row 12 scrolled 30 px up gives listIndex 12 and
	 * listTop -30, which refreshList passes to setSelectionFromTop. Player state and current track
	 * are added only when a playlist exists.
	 */
	private void savePlaybackState() {

		int listIndex = getListView().getFirstVisiblePosition();
		
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt("listIndex", listIndex);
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
	 * Checks only that the service holds a playlist that isSameAs ours, not whether it is playing.
	 * Returns false while unbound or without a local playlist.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return (audioService != null && playlist != null) ? playlist
				.isSameAs(audioService.getPlaylist()) : false;
	}

	/**
	 * Stops the current time blinking and makes the time visible again.
	 */
	final void stopCurrentTimeBlink() {
		// Does nothing until currentTimeView has been found; making the view visible undoes
		// whatever visibility the blink left.
		if (refreshTimer != null && currentTimeView != null) {
			refreshTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as telephony present. Only a manager reporting
	 * PHONE_TYPE_NONE, as on a Wi-Fi-only device, counts as no phone.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Picks the message in order. First comes the service's now-playing text (skipped if empty or
	 * equal to no_track), with the URL added for items that have a subtitle. Next comes the local
	 * current item through describeItem. Last comes listening_to with the theme name.
	 */
	private Intent createShareIntent() {
		String message = "";

		if ((audioService != null) && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();

			if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = audioService.getCurrentItem();

			if ((item != null) && item.hasSubtitle()) {
				if (message.length() > 0) {
					message = message + " ";
				}

				message = message + item.getUrl();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			message = describeItem(playlist.getCurrentItem());
		}

		if (message.length() == 0) {
			String title = ActionBarHelper.themeNameFor(this, themeId);
			message = getString(R.string.listening_to, title);
		}

		Intent msg = new Intent(android.content.Intent.ACTION_SEND);
		msg.setType("text/plain");
		msg.putExtra(android.content.Intent.EXTRA_TEXT, message);
		return msg;
	}

	/**
	 * Uses the Refresh item's action view as an indeterminate spinner. Before onCreateOptionsMenu
	 * has found the item, it only records the request in progressWhenReady.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Resets the seek bar and the current time display to zero.
	 */
	final void resetProgress() {
		// Looked up lazily because onStop sets the field to null.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	/**
	 * Also clears any deferred request, so a later onCreateOptionsMenu won't bring the spinner
	 * back.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		progressWhenReady = false;
	}

	/**
	 * Always finds the seek bar again because onStop clears it. The bar is enabled only while the
	 * service holds our playlist. In that case it sets max to the duration and shows position and
	 * total time, with -1 shown as "0:00". It schedules the once-a-second updater while playing,
	 * attaches a new seek listener and syncs the play and pause buttons.
	 */
	final void updatePlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			// enabled/disabled as appropriate.
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentPosition = audioService.getCurrentPosition();

					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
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

					// If it's playing, make sure updates are turned on.
					if (audioService.isPlaying()) {
						// The progress updater is scheduled once a second only while the service
						// reports isPlaying(); it is not posted while paused.
						seekBar.removeCallbacks(progressUpdater);
						// Together with the removeCallbacks just above, this keeps at most one
						// updater pending however often updatePlaybackUi runs, since both calls
						// use the same progressUpdater instance.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// If the seekbar is on, attach a listener to it, so we can use
				// it.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener3(this));
				// The buttons are synced only on this branch; with the bar disabled they keep
				// their last visibility.
				updatePlayButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Saves our playlist through the playlist manager.
	 */
	final void saveToPlaylistManager() {
		// As in expandPlaylist, the playlist goes through the manager's static slot and only the
		// file name travels in the intent. playlistManagerReceiver listens for the PLAYLIST_SAVED
		// broadcast.
		Intent msgIntent = new Intent("com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.action.SAVE", null, this,
				Audio94037_PlaylistManager.class);
		msgIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio94037_playlist.json");
		Audio94037_PlaylistManager.setCurrentPlaylist(playlist);
		startService(msgIntent);
	}

	/**
	 * Starts the current time blinking.
	 */
	final void startCurrentTimeBlink() {
		// A no-op if the timer is null; stopCurrentTimeBlink undoes it.
		if (refreshTimer != null) {
			refreshTimer.start();
		}
	}

	/**
	 * Updates the shuffle and repeat indicators from the stored modes.
	 */
	final void updateModeIndicators() {
		// Both indicators are driven from the stored preferences, not from the playlist or the
		// service.
		updateShuffleIndicator(getPlayOrder());
		updateRepeatIndicator(getRepeatMode());
	}

	/*
	 * Service Connections.
	 */
	private ServiceConnection serviceConnection = new PlayerServiceConnection7(this);

	private ServiceConnection secondaryServiceConnection = new CacheServiceConnection16(this);
	
	/*
	 * Animators.
	 */
	/**
	 * Timer that drives the blinking of the current time display.
	 */
	ProgressTicker2 refreshTimer = new ProgressTicker2(new VisibilityBlinkRunnable(this));

	/**
	 * Runnable that periodically updates the seek bar progress.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable8(this);
	
	/*
	 * Common Activity overrides.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Adds no handling of its own; results go to the superclass unchanged.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The tracker is told before the default handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(Audio94037.this);
		super.onBackPressed();
	}

	/**
	 * Sorts controls by view id. Play, pause and stop go to the service as started-service intents
	 * built from its own action strings. Previous and next use the service only while it holds our
	 * playlist; otherwise they move the local selection alone.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					// Play always hands our playlist to the service and starts at its current
					// index, or 0 with no playlist.
					audioService.setPlaylist(playlist);
					audioService.reset();
					
					Intent msgIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					msgIntent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					msgIntent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(msgIntent);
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
				// Previous track.
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						// A local-only move: the adapter is told to redraw rows for the new
						// current index, but no playback starts.
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				// Next track.
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.advance(TrackChangeReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
					
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder currentOrder = getPlayOrder();

				// A toggle: SEQUENTIAL goes to SHUFFLE, and any other order goes back to
				// SEQUENTIAL, each with its own toast.
				if (currentOrder == PlayOrder.SEQUENTIAL) {
					setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode currentRepeat = getRepeatMode();

				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; setRepeatMode stores and
				// toasts each step.
				switch (currentRepeat) {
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
	 * The item id carries the row's list position (see onCreateContextMenu) and the group id picks
	 * the action; listOffset turns the position into a playlist index.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int selectedIndex = item.getItemId();

		// -1 is not a position, so such items go straight to the superclass.
		if (selectedIndex != -1) {
			handled = true;
			selectedIndex += listOffset;

			switch (item.getGroupId()) {
			case 1: // Ringtone
				if (ringtoneEnabled) {
					setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2: // Notification Sound
				if (notificationEnabled) {
					setAsRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3: // Alarm Sound
				if (alarmEnabled) {
					setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4: // Share
				if (shareEnabled) {
					Intent msg = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedIndex);

						if (audioItem != null) {
							String subject = describeItem(audioItem);
							if (subject.length() == 0) {
								// Used only when describeItem returns an empty string; the theme
								// name then fills the listening_to text.
								String title = ActionBarHelper.themeNameFor(this, themeId);
								subject = getString(R.string.listening_to, title);
							}

							msg = new Intent(android.content.Intent.ACTION_SEND);
							msg.setType("text/plain");
							msg.putExtra(android.content.Intent.EXTRA_TEXT, subject);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (msg != null) {
						startActivity(msg);
					}
				}
				break;

			case 6: // Track Info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedIndex);

					if (audioItem != null) {
						audioItem.getSource().isLive();
						// The item is stored before showDialog(3) because onPrepareDialog for that
						// id reads pendingTrackInfoItem to choose and start the lookup task.
						pendingTrackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;

			case 11:	// Download and play.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedIndex);

					if (audioItem != null) {
						// Downloading is offered only for items reporting isDownloadable() that are
						// not live streams; with the cache service unbound the service is
						// started with an intent carrying the URI and the autoplay flag.
						if (audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
							if (cacheService != null) {
								// The last argument is the autoplay flag: true here and false for
								// download-only. When the cache service isn't bound, the same
								// request goes by intent with AUTOPLAY.
								cacheService.download(audioItem.getUrl(), false, true);
							} else {  // Cache service is not bound, so start it.
								Intent msgIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								msgIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
								msgIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
								startService(msgIntent);
							}
						}
					}
				}
				break;

			case 12:	// Download only.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedIndex);

					if (audioItem != null) {
						if (audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUrl(), false, false);
							} else {  // Cache service is not bound, so start it.
								Intent msgIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								msgIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
								msgIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
								startService(msgIntent);
							}
						}
					}
				}
				break;

			case 13:
				// Cancelling needs a bound cache service; unlike download and delete, there is no
				// intent fallback.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(selectedIndex);

					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUrl());
					}
				}
				break;

			case 14:	// Play
				playTrack(selectedIndex);
				break;

			case 15:	// Play
				playTrack(selectedIndex);
				break;

			case 16:	// Pause the current track.
				if (audioService != null && playlist != null) {
					boolean playingCurrent = playlist.isSameAs(audioService.getPlaylist());
					
					// Pause and stop act only on the row the service is currently playing from our
					// playlist; other rows are ignored.
					if (playingCurrent && playlist.isCurrentIndex(selectedIndex))
					{
						// reset() and setAutoPlay(false) come before the intent, in the same order
						// as in playTrack.
						audioService.reset();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 17:	// Stop the current track.
				if (audioService != null && playlist != null) {
					boolean playingCurrent = playlist.isSameAs(audioService.getPlaylist());
					
					if (playingCurrent && playlist.isCurrentIndex(selectedIndex))
					{
						audioService.reset();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 18:
				if (audioService != null && playlist != null) {
					boolean changed;

					// Rewinding the playing row seeks the player to 0 and, if the cache is bound,
					// zeroes its saved position. Any other row only has its cached position
					// zeroed, which needs the cache service, and otherwise nothing changes.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex))
					{
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (cacheService != null)
						{
							cacheService.setPosition(playlist.getUrlAt(selectedIndex), 0);
						}

						changed = true;
					} else if (cacheService != null)
					{
						cacheService.setPosition(playlist.getUrlAt(selectedIndex), 0);
						changed = true;
					} else
					{
						changed = false;
					}
					
					if (changed) {
						// Update the appropriate list item.
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:   // Delete from cache.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedIndex);

					if (audioItem != null) {
						// A bound cache deletes directly; otherwise the DELETE action is sent to
						// the service with the URI.
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUrl());
						} else {
							Intent msgIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							msgIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", audioItem.getUrl());
							startService(msgIntent);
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
	 * Called when the activity is first created. Sets up the views, the music
	 * controls and the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the ViewStub and the control buttons can be found.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null) {
			// The stub is replaced by the music controls layout. NO_ID keeps the inflated root's
			// own id instead of assigning a new one.
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);

			View inflated = stub.inflate();

			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackInfoText = (TextView) inflated.findViewById(R.id.track_title);

				if (trackInfoText != null) {
					// parseColor throws IllegalArgumentException for text it can't parse, so in
					// that case the default color stays.
					try {
						trackInfoText.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (java.lang.IllegalArgumentException ex) {
						// Just don't change the color.
					}
				}
			}
		}
		
		// Each control is wired once here, and all of them share this activity's onClick.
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

		// Hook up shuffle and loop indicator buttons.
		View shuffleButton = (View) findViewById(R.id.indicator_shuffle_box);

		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		View loopButton = (View) findViewById(R.id.indicator_repeat_box);

		if (loopButton != null) {
			loopButton.setOnClickListener(this);
		}

		// -1 means no theme has been chosen yet, so the index comes from ActionBarHelper.
		if (themeId == -1) {
			themeId = ActionBarHelper.themeIndexFor(this);
		}

		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			ActionBarHelper.configureActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyActionBarTheme(this, actionBar, themeId);
		}

		/*
		 * Set up to allow for a context menu on the list of tracks.
		 */
		ListView listView = getListView();
		// The context menu rows use AdapterContextMenuInfo positions, which onCreateContextMenu
		// reads.
		registerForContextMenu(listView);

		/*
		 * Set the background image.
		 */
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94037_background_image);
		}

		boolean trackInfoUpdatePending = false;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String dbg = "got mLastBad7Html: " + lastBadHtml;

			pendingTrackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");

			// A lookup that was in flight, or a dialog that was showing, marks track info as
			// pending. The load below then asks for a playlist no older than 0 ms instead of one
			// day.
			if (pendingTrackInfoItem != null) {
				trackInfoUpdatePending = true;
			} else {
				trackInfoUpdatePending = showingTrackInfo;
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

			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// A restored activity skips the initial sync in refreshList, so it won't start track 0
		// again on rotation.
		needsInitialSync = savedInstanceState == null;

		// When the playlist manager already holds this playlist, isLoadingOrExpanding() returning true,
		// no new load is requested here; expandability is recomputed only on a fresh start.
		if (!Audio94037_PlaylistManager.isLoadingOrExpanding(this)) {
			/*
			 * Get the types of all the tracks so that we can determine
			 * whether the playlist needs expanding.
			 */
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio94037_track_types, R.array.Audio94037_track_files);

			if (playlistExpandable) {
				// Keeps the Refresh item. The load request uses a maximum age of 86400000 ms (one
				// day), or 0 when track info is pending, and the list is drawn later from the
				// manager's result.
				needRefreshAction = true;
				// Load the playlist through the playlist manager.
				requestPlaylistLoad(!showingTrackInfo && !trackInfoUpdatePending ?
						86400000L :
						0L);
			} else {
				// Create a new playlist from static resources.
				PlaylistExpander expander = new PlaylistExpander(this);
				String cloudLocation = "Audio94037/playlist_527128_499528_94037";

				// The static playlist comes from four parallel resource arrays (files, titles,
				// descriptions, types) with the stored modes, and is drawn at once.
				playlist = expander.withKey(cloudLocation)
						.fromResources(this, R.array.Audio94037_track_files,
								R.array.Audio94037_track_titles,
								R.array.Audio94037_track_descriptions,
								R.array.Audio94037_track_types)
						.withSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode())
						.withClassName(getClass().getName()).build();

				/*
				 * Render the playlist into a ListView.
				 */
				refreshList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				/*
				 * Determine whether the playlist can be expanded.
				 */
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Audio94037_track_types,
						R.array.Audio94037_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			// A load that is only loading, not expanding, shows no spinner.
			if (Audio94037_PlaylistManager.isExpanding(this)) {
				/*
				 * The playlist manager is currently busy with the playlist.
				 */
				showProgress();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));

		ThemeHelper.applyTheme(this);

		// Records the rotation at creation; the display is read through WindowManager.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Each menu item's id is the row position and its group id is the action code that
	 * onContextItemSelected switches on. Nothing is added for an index outside the playlist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int currentIndex = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(currentIndex)) {
			AudioItem audioItem = playlist.getItem(currentIndex);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// Track Info is offered only when the row resolves to an item; otherwise the
				// generic title is shown.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry is hidden without telephony, matching the refusal in
			// setAsRingtone.
			if (ringtoneEnabled && hasTelephony()) {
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
	 * Managed dialogs are created once per id: 0 is the about dialog, 2 is the track info dialog,
	 * and 3 is an indeterminate progress dialog. For id 2 the inflated view is kept in
	 * trackInfoView so onPrepareDialog can fill it on every show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;

		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickDismissListenerAlt(this))
					.setOnCancelListener(
							new DialogCancelDismissListenerAlt(this)).create();
			break;

		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes through CancelTaskOnCancelListenerAlt2, which
			// receives this activity.
			progressDialog
					.setOnCancelListener(new CancelTaskOnCancelListenerAlt2(
							this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Share is set up first, then the default menu is added, and the Refresh item is kept or
	 * removed according to needRefreshAction.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();

				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built at this moment from the service or playlist state
					// of that time.
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			// Load up the Refresh action item, which can display a progress
			// indicator.
			refreshMenuItem = menu.findItem(R.id.refresh);

			// Shows a spinner that showProgress deferred because the item didn't exist yet.
			if (progressWhenReady) {
				showProgress();
			}
		} else {
			// Remove the Refresh action item.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the track info task with interruption and drops the service and item references. The
	 * background image's drawable and background are cleared before its reference is released.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(Audio94037.this);
		super.onDestroy();

		AudioService tempService = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Only non-negative playlist indexes start playback; the superclass is called in every case.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int clickIdx = position + listOffset;
		if (clickIdx >= 0) {
			playTrack(clickIdx);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle items leave handled false, so those calls also reach ActionBarHelper and super.
	 * Repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			}

			handled = true;
			break;

		case R.id.refresh:
			// Scroll state is saved before expanding so refreshList can restore it once the
			// expanded playlist is shown.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			setPlayOrder(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlayOrder(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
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
			if (playlist != null)
			{
				AudioService tempService = audioService;
			}
			
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			
			handled = true;
			break;
			
		default:
			break;
		}

		// Short-circuit order: a handled item stops here, then ActionBarHelper gets the item, and
		// super is asked last.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Scroll and player state are saved on every pause, so refreshList can restore them after any
	 * return.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(Audio94037.this);
		
		super.onPause();
		savePlaybackState();

		configChangePending = false;
	}

	/**
	 * Managed dialogs call this on every show. For id 2, each section (title, artist, album, year,
	 * stream status, description) is filled from the trackInfo fields. A section's heading,
	 * separator and text are hidden when its value is empty, and a missing title shows
	 * track_has_no_title. For id 3, it starts the lookup for the pending item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);

				if (textView != null) {
					if ((trackInfoTitle != null)
							&& (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View headingView = trackInfoView
						.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);

				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);

				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView
						.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);

				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// Posted rather than run directly, so the scroll view is handled after
							// it has processed the new description text.
							scrollView.post(new ScrollToEndRunnableAlt(
									this, scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem audioItem = pendingTrackInfoItem;

			if (audioItem != null) {
				boolean isLiveStream = audioItem.getSource().isLive();

				if (isLiveStream) {
					String url = audioItem.getUrl();

					// A URL equal to lastBadHtml skips the network fetch and reports
					// StreamMetadata.empty(), which applyTrackInfo treats as no metadata.
					if (isNewBadHtml(url)) {
						pendingTrackInfoItem = audioItem;

						PlaylistErrorListener2 handler = new PlaylistErrorListener2(
								this, audioItem);

						MetadataFetchTask task = new MetadataFetchTask(handler);
						trackInfoTask = task;
						// The task is stored in trackInfoTask before execute so onDestroy or the
						// progress dialog's cancel can reach it.
						task.execute(new String[] { url });
					} else {
						postTrackInfo(audioItem, StreamMetadata.empty());
					}
				} else {
					pendingTrackInfoItem = audioItem;

					TrackInfoLoadedCallbackAlt handler = new TrackInfoLoadedCallbackAlt(
							this, audioItem);

					// Items marked isAsset() are read from the app assets, with the playlist folder
					// prefixed when it is non-empty, e.g. folder "a" and file "b.mp3" give
					// "a/b.mp3".
					if (audioItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(handler);
						trackInfoTask = task;

						try {
							String relPath = audioItem.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							String fullPath = (folder == null) || "".equals(folder) ? relPath
									: folder + "/" + relPath;
							AssetFileDescriptor afd = getAssets().openFd(
									fullPath);
							// The asset descriptor is handed to AssetInfoTask; if the file can't
							// be opened, the pending state is cleared and
							// TrackInfoUpdateRunnableAlt is posted instead.
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;

							if (mainHandler != null) {
								mainHandler
										.post(new TrackInfoUpdateRunnableAlt(
												this, audioItem));
							}
						}
					} else {
						// Items that are neither live nor assets are read from their URL by
						// StreamInfoTask.
						StreamInfoTask task = new StreamInfoTask(handler);
						trackInfoTask = task;
						task.execute(new String[] { audioItem.getUrl() });
					}
				}
			} else if (mainHandler != null) {
				// With no pending item there is nothing to look up, so the error runnable is
				// posted to the main thread.
				mainHandler.post(new TrackInfoErrorRunnableAlt2(this));
			}
		}
	}

	/**
	 * Each time the menu is shown, checks the submenu items that match the stored shuffle and
	 * repeat modes; any repeat mode outside the three known ones checks Off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);

		if (item != null) {
			SubMenu subMenu = item.getSubMenu();

			if (subMenu != null) {
				boolean isShuffleMode = (getPlayOrder() != PlayOrder.SEQUENTIAL);
				int itemId = isShuffleMode ? R.id.shuffle_mode_on : R.id.shuffle_mode_off;

				MenuItem shuffleItem = subMenu.findItem(itemId);

				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);

		if (item != null) {
			SubMenu subMenu = item.getSubMenu();

			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int itemId;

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
					itemId = R.id.repeat_mode_off;
					break;
				}

				MenuItem loopItem = subMenu.findItem(itemId);

				if (loopItem != null) {
					loopItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists act here. An EXPANDED status runs the expansion again, SAVED
	 * reloads the file with a one-day maximum age, and any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			PlaylistStatus playlistStatus = Audio94037_PlaylistManager.readStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only stored here; onResume applies it and then drops it so it is used
		// once.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
				
		ActivityTracker.onActivityResumed(Audio94037.this);
	}

	/**
	 * Sets the configuration-change flag and passes the superclass's retained object through
	 * unchanged.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChangePending = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Called prior to onPause() to allow for any information that should be
	 * retained through orientation changes, etc. to be set up in the Bundle
	 * provided.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Saved only while a lookup is in flight, so onCreate can mark track info as pending.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is written only while the dialog is showing and its view exists;
		// otherwise the key is absent and the restore reads 0.
		if (showingTrackInfo && (trackInfoView != null)) {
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
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);		
	}

	/**
	 * Binds the player service once, registers the three receivers if they are missing, and then
	 * draws the controls from whatever service state exists, leaving the seek bar disabled while
	 * unbound.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onActivityStarted(Audio94037.this);

		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.setActionBarTheme(actionBar, themeId);

		// Get audio source type from preferences.
		streamType = PodcastPreferences.getPlayerType(this);

		/*
		 * If necessary, bind to the AudioService.
		 */
		if (!isServiceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			// bindService doesn't run onStartCommand, so this action and extra reach the service
			// only through the intent given to its binding.
			Intent msg = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
			msg.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(msg, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		/*
		 * Create the audioServiceReceiver, if necessary.
		 */
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio94037$AudioServiceReceiver(this);

			// Each receiver's broadcasts are narrowed to CATEGORY_DEFAULT as well as its actions.
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		/*
		 * Create the setRingtoneReceiver, if necessary.
		 */
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio94037$SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		/*
		 * Create the playlistReceiver, if necessary.
		 */
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CyleRia.OumKalthoum.Audio94037.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio94037$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Runs after the receivers are in place; without a bound service it only disables the seek
		// bar.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		
		// Save the playlist unless the playlist manager is still working on it.
		if (playlistExpandable && !Audio94037_PlaylistManager.isSavingOrExpanding(this)) {
			saveToPlaylistManager();
		}

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		// Unbind this service as well.
		if (isServiceBound) {
			// Both flags are reset so the next onStart binds again; the same connection object
			// that was bound is passed here.
			unbindService(serviceConnection);
			isServiceBound = false;
			serviceBindRequested = false;
		}

		// Unregister the audioServiceReceiver, if necessary.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		// Unregister the setRingtoneReceiver, if necessary.
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		// Unregister the playlistReceiver, if necessary.
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Release references to audio controls.
		trackTitleView = null;
		seekBar = null;		

		// Clears the spinner and any deferred request, so a later start shows no progress until a
		// new expansion begins.
		hideProgress();
		ActivityTracker.onActivityStopped(Audio94037.this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService tempService = audioService;
	}
}
