/*
 * Shows one fixed playlist as a list with play, pause, previous, next, seek, shuffle and repeat
 * controls, and drives a bound AudioService through intents sent with startService. The playlist
 * is either built directly from array resources or, when those resources make it expandable,
 * loaded, expanded and saved as a JSON file by Audio95422_PlaylistManager, which reports back
 * through broadcasts this activity listens for. The service is bound in onStart and unbound in
 * onStop, and playback, ringtone and playlist broadcasts are received only between those two
 * calls. Shuffle and repeat modes live in one shared-preferences file and are copied into both the
 * local playlist and the service's playlist. A long press on a row opens a context menu for
 * ringtones, sharing, downloads and a track-info dialog filled by background lookup tasks, and
 * that dialog's state survives recreation through the saved-instance bundle.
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
 * Every control button registered in onCreate uses this activity as its click listener, so onClick
 * tells them apart by view id.
 */
public class Audio95422 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static, so one value is shared by every instance of this activity in the process.
	 */
	private static boolean mAllowed = true;

	/** The offset of the list items from the items in the playlist. */
	private int mListOffset;

	/**
	 * Looked up again by id on every refreshControls call and cleared in onStop, so it only ever
	 * points at a view of the current layout.
	 */
	SeekBar mSeekBar;
	/**
	 * Found lazily by setCurrentTime; stopBlinking does nothing until this has been found.
	 */
	TextView mCurrentTimeView;
	private TextView mTotalTimeView;
	/**
	 * Set to null in playTrack and onStop, because refreshControls only copies the service's
	 * now-playing text into the title while this is null.
	 */
	private TextView mTrackTitleView;

	/**
	 * updatePlayButtons keeps exactly one of these two buttons visible at a time.
	 */
	private ImageButton mPlayButton;
	private ImageButton mPauseButton;

	/**
	 * Scroll state of the list. onSaveInstanceState captures it, onRestoreInstanceState reads it
	 * back, and onResume applies it once and then clears it.
	 */
	private Parcelable mListState;

	/**
	 * Static and shared across instances; onCreate asks it whether the action bar should show
	 * home-as-up for the "list" screen.
	 */
	private static HomeAsUpHelper mTitleHelper = new HomeAsUpHelper();
	private ImageView mBackgroundImage;
	
	/**
	 * The playlist this screen shows. It can differ from the playlist the service is playing,
	 * which isPlayingPlaylist checks.
	 */
	Playlist mPlaylist;
	AsyncTask mPendingLoader;

	/**
	 * Display rotation read in onCreate; stays -1 if no display is returned.
	 */
	private int mRotation = -1;

	/**
	 * True only when the activity was created without saved state, so a recreation such as a
	 * rotation never repeats the auto-play in bindListAdapter.
	 */
	boolean mFirstLoad;
	
	/**
	 * Inflated when the track-info dialog is created; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View mTrackInfoView;

	/**
	 * The refresh action item, or null when the menu does not keep it. showProgress and
	 * hideProgress swap its action view.
	 */
	private MenuItem mRefreshItem;

	/**
	 * Each receiver is registered in onStart and unregistered and set to null in onStop, so a
	 * non-null value means the receiver is currently registered.
	 */
	private Audio95422$AudioServiceReceiver mAudioReceiver;
	private Audio95422$SetRingtoneReceiver mRingtoneReceiver;
	private Audio95422$PlaylistManagerReceiver mPlaylistReceiver;
	
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask16 mImageTask;

	// From the preference.
	private PlayerType mPlayerType = PlayerType.STREAM;

	/**
	 * One toast is reused, so a new message replaces the text of the one on screen instead of
	 * queuing behind it.
	 */
	private Toast mToast = null;

	/**
	 * Together with mBindRequested this keeps onStart and playTrack from binding twice; onStop
	 * resets both flags only when a bind had completed.
	 */
	boolean mServiceBound = false;
	/**
	 * Worked out in onCreate from the track-type and track-file arrays and saved in the bundle. It
	 * decides whether the playlist comes from the manager or straight from resources, and whether
	 * onStop saves it and onRestart reloads it.
	 */
	private boolean mPlaylistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in every onPause.
	 */
	private boolean mRetainedConfig;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set whenever the playlist is
	 * expandable.
	 */
	private boolean mNeedRefreshAction;
	/**
	 * Records a progress request made before the refresh item existed, so onCreateOptionsMenu can
	 * show the spinner once the item is created.
	 */
	private boolean mProgressPending;

	private ServiceConnection mAudioConnection = new PlaybackConnection2(this);
	private ServiceConnection mCacheConnection = new CacheConnection4(this);

	private boolean mBindRequested = false;
	boolean mCacheBound;
	boolean mCacheBindRequested = false;
	/**
	 * These flags gate the context-menu entries and their handlers, and mShareMenuEnabled gates
	 * the share action in the options menu.
	 */
	private boolean mRingtoneEnabled = true;
	private boolean mNotificationEnabled = true;
	private boolean mAlarmEnabled = true;
	private boolean mShareEnabled = true;
	private boolean mShareMenuEnabled = true;

	/**
	 * Every use in this class checks this for null, and onDestroy drops it.
	 */
	AudioService mAudioService;
	AudioCacheService mCacheService;

	/**
	 * Theme index for the action bar, looked up in onCreate while it is still -1.
	 */
	int mSelectedIndex = -1;
	/**
	 * Last text passed to setTrackTitle; saved in the bundle and shown again in onCreate.
	 */
	String mStatusText;

	/**
	 * Managed dialog ids passed to showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;

	private static final int GETTING_TRACK_INFO_DIALOG = 3;

	/** The item we're currently trying to get track info for. */
	AudioItem mCurrentItem;

	/** Used to get track information for a single track. */
	TrackInfoTask mTrackInfoTask;

	/** Currently showing the track info dialog? */
	boolean mShowingTrackInfo;

	/** Last HTML response to the server. */
	volatile String mLastHtml;

	/** Used to post update UI messages back to the UI thread. */
	private final Handler mHandler = new Handler();

	/** Information about the current item. */
	String mTrackInfoTitle;
	/**
	 * The track-info fields are written by setTrackInfo, saved and restored through the bundle,
	 * and shown by onPrepareDialog, which hides each empty section.
	 */
	String mTrackInfoAlbum;
	String mTrackInfoArtist;
	String mTrackInfoYear;
	String mTrackInfoShoutcast;
	String mTrackInfoDescription;
	/**
	 * Scroll offset of the track-info description, captured in onSaveInstanceState while the
	 * dialog is showing.
	 */
	int mTrackInfoScrollY;

	/** Whether the next blink shows the current time again. */
	boolean mBlinkShown;

	/**
	 * Makes the current-time text blink; startBlinking and stopBlinking drive it.
	 */
	ProgressTicker2 mTimerTask = new ProgressTicker2(
			new CursorBlinkRunnable2(this));

	/**
	 * Posted on the seek bar one second ahead by refreshControls while the service is playing.
	 */
	Runnable mProgressRunnable = new ProgressRunnable4(this);

	/**
	 * Passes the time to TimeFormatter, which also formats the seek-bar labels in refreshControls.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Builds a share line for one item. With a title it is the title plus whatever of artist,
	 * album and year exist, and then the URL when the item has a subtitle. Without a title it is
	 * just the URL. A null item gives an empty description. The result is always put through the
	 * listening_to format string.
	 */
	private String describeItem(AudioItem item) {

		String desc = "";

		if (item != null) {
			desc = item.getTitle();
			if (desc != null && desc.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean haveArtist = (artist != null) && (artist.length() > 0);
				boolean haveAlbum = (album != null) && (album.length() > 0);
				boolean haveYear = (year != null) && (year.length() > 0);

				// The parts present are joined with ", " inside one pair of parentheses, in
				// artist, album, year order. For example, title "Song" with artist "A", no album
				// and year "1970" gives "Song (A, 1970)".
				if (haveArtist || haveAlbum || haveYear) {
					desc += " (";
					if (haveArtist) {
						desc += artist;
						if (haveAlbum) {
							desc += ", " + album;
						}
						if (haveYear) {
							desc += ", " + year;
						}
					} else if (haveAlbum) {
						desc += album;
						if (haveYear) {
							desc += ", " + year;
						}
					} else if (haveYear) {
						desc += year;
					}
					desc += ")";
				}

				// The URL is added after a space when the item reports a subtitle.
				if (item.hasSubtitle()) {
					if (desc.length() > 0) {
						desc += " ";
					}
					desc += item.getUrl();
				}
			} else {
				// With no title the description falls back to the URL, with no parentheses; if the
				// URL is empty too, it stays empty.
				String url = item.getUrl();
				if (url != null && url.length() > 0) {
					desc = item.getUrl();
				} else {
					desc = "";
				}
			}
		}

		return getString(R.string.listening_to, desc);
	}

	/**
	 * Checks the conditions in order: external storage is mounted, the playlist exists, the index
	 * is valid, the track is not live, and a ringtone is only set on a phone. Only then does it
	 * start SetRingtoneService with the item, the playlist folder and the type. The outcome comes
	 * back as the RINGTONE_SET or ERROR broadcast registered in onStart.
	 */
	private void setRingtone(final int position, final int type) {
		
	    String state = Environment.getExternalStorageState();

	    // If true, this means that external storage is mounted both read/write.
	    boolean ready = Environment.MEDIA_MOUNTED.equals(state);
	    	    
		if (ready) {
			AudioItem item = null;			
			if (mPlaylist != null) {
				if (mPlaylist.isValidIndex(position)) {
					item = mPlaylist.getItem(position);
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			// item is null both when there is no playlist and when the index is invalid. The
			// second toast fires only when a playlist exists, so each failure shows a single
			// message.
			if (item != null) {
				TrackType stream = item.getSource();
				if (stream.isLive()) {
					Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
							Toast.LENGTH_LONG).show();
				} else {
					// Only the ringtone type is refused on devices without telephony; notification
					// and alarm sounds still go through.
					if (!isCellularPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						// AudioItem is cast to Parcelable to travel in the intent, so the item
						// type must keep implementing Parcelable.
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", (Parcelable) item);		
	            		intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getFolder());
						intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
			} else if (mPlaylist != null) {
	            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();						
			}
		} else {
			// getRingtoneTypeName throws for any type other than ringtone, notification or alarm;
			// every caller here passes one of those three.
			Toast.makeText(
					this,
					getString(
							R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)), Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist; maxAge travels as the
	 * MAX_AGE_MILLISECS extra. onCreate passes 0 when a track-info lookup or dialog is being
	 * restored and one day otherwise, and onRestart passes one day. The loaded playlist arrives
	 * later through the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.action.LOAD", null, this, Audio95422_PlaylistManager.class);
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95422_playlist.json");
		intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the list adapter on first use and otherwise swaps mPlaylist into the existing
	 * adapter. It then restores the scroll position savePosition stored and finally runs the
	 * one-time auto-play. A null listView does nothing at all.
	 */
	void bindListAdapter(ListView listView) {
        if (listView != null) {
    		if (this.getListAdapter() == null) {
    			this.setListAdapter(new PlaylistAdapter(this, mPlaylist, R.layout.audio_list_row_audio95422));
    		} else {
    			PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
    			if (adapter != null) adapter.setPlaylist(mPlaylist);
    		}
    		// Mode 0 is MODE_PRIVATE, the same activity-private file savePosition writes. Missing
    		// keys default to row 0 at offset 0.
    		SharedPreferences settings = getPreferences(0);
    		if (settings != null) {
        		int index = settings.getInt("listIndex", 0);
    			int top = settings.getInt("listTop", 0);
    			getListView().setSelectionFromTop(index, top);		
    		}
    		// Auto-play runs once, only on a first load. It starts track 0 when the service is
    		// idle, or when it is paused with another playlist. mFirstLoad is then cleared even
    		// if nothing was started.
    		if (mFirstLoad && mPlaylist != null && mAudioService != null) {
                // isSameAs against the service's playlist decides whether the paused service is on
                // another playlist.
                boolean newTrack = !mPlaylist.isSameAs(mAudioService.getPlaylist());
                if (mAudioService.isIdle()
                		|| (mAudioService.isPaused() && newTrack)) {
                	// Start playback when the service is idle,
                	// or paused with a different playlist.
                	playTrack(0);
                }
                mFirstLoad = false;
    		}
        }
	}

	/**
	 * item must be non-null, since its title and description are read without a check. With
	 * metadata whose song title is "X", the title becomes the item title, two line separators,
	 * then "X". The stream block lists online or offline status, current and unique listeners,
	 * peak, maximum and bitrate, one per line. Artist, album and year are always cleared here.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata info) {
		// The shared empty instance is compared by reference and treated like null: the title
		// alone is shown and there is no stream block.
		if (info != null && info != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				mTrackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				mTrackInfoTitle = item.getTitle();
			}
			mTrackInfoShoutcast = new StringBuilder()
					.append(info.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate()))).toString();
		} else {
			mTrackInfoTitle = item.getTitle();
			mTrackInfoShoutcast = "";
		}
		mTrackInfoArtist = "";
		mTrackInfoAlbum = "";
		mTrackInfoYear = "";
		mTrackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending task and item first, so a later onSaveInstanceState no longer records a
	 * lookup in progress. The display step is then posted through mHandler, which was created with
	 * the activity and therefore runs it on the UI thread.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata info) {
		mTrackInfoTask = null;
		mCurrentItem = null;
		if (mHandler != null) {
			mHandler.post(new TrackLoadRunnable3(this, item, info));
		}
	}
	
	/**
	 * Any mode other than SHUFFLE, including future values, shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (mode) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));				
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the mode to the local playlist first and shuffles it when turning shuffle on. It
	 * then applies the mode to the service's playlist and persists it under PLAYLIST_MODE. A toast
	 * is shown only when text is given, and the options menu passes null.
	 */
	private void setShuffleMode(PlayOrder mode, final String toastText) {
		if (mPlaylist != null) {
			mPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				mPlaylist.shuffle();
			}
		}
		Playlist playlist = mAudioService != null ? mAudioService.getPlaylist() : null;
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The service's playlist is reshuffled only when its order does not already match
				// the local one, so a shared or matching playlist keeps the order just produced.
				// Without a local playlist it is always reshuffled.
				boolean reshuffle = mPlaylist != null ? !playlist.hasSameOrder(mPlaylist) : true;
				if (reshuffle) {
					playlist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// Written with commit so the getPlaylistMode and getRepeatMode calls that follow read the
		// new value at once.
		SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
		if (settings != null) {
			SharedPreferences.Editor prefs = settings.edit();
			if (prefs != null) {
				prefs.putString("PLAYLIST_MODE", mode.name());
				prefs.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * Any unlisted mode shows the repeat-off icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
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
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Both modes are read back from preferences rather than from a playlist.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * The mode is pushed to the service and to the local playlist, each only if present, then
	 * shown and persisted under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, final String toastText) {
		if (mAudioService != null) {
			mAudioService.setRepeatMode(mode);
		}
		if (mPlaylist != null) {
			mPlaylist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
		if (settings != null) {
			SharedPreferences.Editor prefs = settings.edit();
			if (prefs != null) {
				prefs.putString("REPEAT_MODE", mode.name());
				prefs.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * The playing flag counts only when the service is playing this screen's playlist. For
	 * example, while the service plays another playlist, the play button shows even though audio
	 * is running.
	 */
	void updatePlayButtons(boolean playing) {
		boolean isPlaying = playing && isPlayingPlaylist();
		if (mPlayButton == null) mPlayButton = (ImageButton) findViewById(R.id.play);
		if (mPlayButton != null) {
			if (isPlaying) {
				mPlayButton.setVisibility(View.GONE);
			} else {
				mPlayButton.setVisibility(View.VISIBLE);				
			}
		}
		if (mPauseButton == null) mPauseButton = (ImageButton) findViewById(R.id.pause);
		if (mPauseButton != null) {
			if (isPlaying) {
				mPauseButton.setVisibility(View.VISIBLE);
			} else {
				mPauseButton.setVisibility(View.GONE);				
			}
		}
	}

	/**
	 * False without a bound cache service or for a null or empty URL; otherwise true only when the
	 * cache's file for that URL exists on disk.
	 */
	boolean isCached(String url) {
		return mCacheService != null && url != null && url.length() > 0
				&& new File(mCacheService.getFilePath(url)).exists();
	}

	/**
	 * A null argument gives false. onPrepareDialog passes a live item's URL here, and false makes
	 * it show empty metadata without starting a fetch.
	 */
	boolean isNewTrack(String html) {
    	if (html != null) {
    		if (!html.equals(mLastHtml)) {
    			return true;
    		}
    	}
    	return false;
    }
	
	/**
	 * Requires the list adapter to be set, because the item is read through it. The service
	 * receives the local playlist, is reset with auto-play off, and gets a play intent carrying
	 * TRACK_INDEX. When not yet bound, the same intent is also used to bind; otherwise the
	 * controls refresh at once.
	 */
	void playTrack(int position) {
		if (mPlaylist != null) {
			mPlaylist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && mAudioService != null) {
	    	mAudioService.setPlaylist(mPlaylist);
			mAudioService.reset();
			mAudioService.setAutoPlay(false);
    		Intent intent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
    		intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", position);
    		startService(intent);
    		mTrackTitleView = null;
    		if (!mServiceBound) {
	    		mBindRequested = true;
	    		bindService(intent, mAudioConnection, Context.BIND_AUTO_CREATE);
	    	} else {
	    		refreshControls();
	    	}
		}
	}

	// Hands the playlist to the service, keeping the service's current track selected.
	void updateServicePlaylist(Playlist playlist) {
		if (mAudioService != null && playlist != null) {
			Playlist current = mAudioService.getPlaylist();
			if (current != null) {
				if (!current.isEqualTo(mPlaylist)) {
					if (!current.isSameAs(playlist)) {
						return;
					}
					// The service's own index is kept while it still points at the service's
					// current item. Otherwise the item is searched for in the new playlist, first
					// as an item and then by URL, and -1 is used when there is no current item.
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameTrack(current.getItem(index), mAudioService.getCurrentItem())) {
						AudioItem item = mAudioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOf(item.getUrl());
							}
						} else {
							index = -1;
						}
					}
					// An index not found in the new playlist leaves that playlist's current index
					// unchanged.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				playlist.setState(mAudioService.getPlayerState());
			}
			mAudioService.setPlaylist(playlist);
			mAudioService.reset();
		}
	}
	
	/**
	 * Null or empty text is ignored.
	 */
	private void showToast(final String text) {
		if (text != null && text.length() > 0) {
	    	if (mToast == null) mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (mToast != null) {
				mToast.setText(text);
				mToast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for
	 * anything else.
	 */
	private String getRingtoneTypeName(int type) {
	    String typeName;
	    switch (type) {
    	case RingtoneManager.TYPE_RINGTONE:
    		typeName = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		typeName = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		typeName = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + type);
	    }
	    return typeName;
	}
	
	/**
	 * The view is looked up once and then reused.
	 */
	private void setTotalTime(String totalTime) {
		if (mTotalTimeView == null) mTotalTimeView = (TextView) findViewById(R.id.time_total);
		if (mTotalTimeView != null) mTotalTimeView.setText(totalTime);
	}
	
	final void setCurrentTime(String currentTime) {
		if (mCurrentTimeView == null) mCurrentTimeView = (TextView) findViewById(R.id.time_current);
		if (mCurrentTimeView != null) mCurrentTimeView.setText(currentTime);
	}
	
	/**
	 * Builds a playlist shell with the shared key, the stored modes and this class name, then
	 * hands it to the manager through a static setter. An EXPAND intent follows, carrying the four
	 * resource arrays, the JSON file name and a request to save after expanding. The spinner stays
	 * until hideProgress runs. When the build yields null, a toast is shown and the list is
	 * rebound to the current playlist.
	 */
	final void expandPlaylist() {

		Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95422_PlaylistManager.class);
		
		Playlist playlist = new PlaylistExpander(this).withKey("Audio95422/playlist_527128_499528_95422")
				.withSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.withClassName(getClass().getName()).build();
		
		if (playlist != null) {
			Audio95422_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95422_track_files);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95422_track_titles);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95422_track_descriptions);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95422_track_types);
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95422_playlist.json");
			intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(this.getListView());
		}
	}

	/**
	 * Records the text in mStatusText even when the view is missing, so it survives a recreation
	 * through the bundle.
	 */
	final void setTrackTitle(String trackTitle) {
		mStatusText = trackTitle;
		if (mTrackTitleView == null) mTrackTitleView = (TextView) findViewById(R.id.track_title);
		if (mTrackTitleView != null) mTrackTitleView.setText(trackTitle);
	}
	
	/**
	 * Preferences take priority with OFF as the default, so the playlist and service fallbacks
	 * below are reached only if the preferences object is null. The stored text must be an enum
	 * constant name, as setRepeatMode writes with name(); any other text makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
	    RepeatMode mode = null;
    	SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
    	if (settings != null) {
    		mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    	}
    	if (mode == null) {
    		if (mPlaylist != null) {
    			mode = mPlaylist.getRepeatMode();
    		} else if (mAudioService != null) {
    			mode = mAudioService.getRepeatMode();
    		} else {
    			mode = RepeatMode.OFF;
    		}
    	}    	
	    return mode;
	}
	
	/**
	 * Same lookup as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
	    PlayOrder mode = null;
    	SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", 0);
    	if (settings != null) {
    		mode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    	}
    	if (mode == null) {
    		if (mPlaylist != null) {
    			mode = mPlaylist.getPlayOrder();
    		} else if (mAudioService != null) {
    			mode = mAudioService.getPlayOrder();
    		} else {
    			mode = PlayOrder.SEQUENTIAL;
    		}
    	}    	
	    return mode;
	}
	
	/**
	 * Stores the first visible row and its top pixel offset; for example, row 5 scrolled up by 12
	 * pixels is saved as index 5 and top -12, which bindListAdapter restores with
	 * setSelectionFromTop. With a playlist it also stores the player state name and the current
	 * track index.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (mPlaylist != null) {
				    editor.putString("playerState", mPlaylist.getState().name());
				    editor.putInt("currentTrack", mPlaylist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * True only when the service is connected, a local playlist exists, and both refer to the same
	 * playlist according to isSameAs.
	 */
	final boolean isPlayingPlaylist() {
		return mAudioService != null 
				&& mPlaylist != null
				&& mPlaylist.isSameAs(mAudioService.getPlaylist());
	}
	
	
	/**
	 * A missing TelephonyManager counts as a phone, so the ringtone option stays available in that
	 * case.
	 */
	private boolean isCellularPhone() {
	    TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));  
	    if (telephonyManager != null) {	        
	        return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	    }
	    return true;
	}

	/**
	 * The share text comes from the service's now-playing text when it has a track, ignoring the
	 * no_track placeholder and adding the URL for subtitled items. Without a track it comes from
	 * the local playlist's current item. As a last resort it is built from the action-bar theme
	 * name.
	 */
	private Intent createShareIntent() {
		String desc = "";
		
		if (mAudioService != null && mAudioService.hasTrack()) {
			String title = mAudioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				desc = getString(R.string.listening_to, title);
			}
			AudioItem item = mAudioService.getCurrentItem();
			if (item != null && item.hasSubtitle()) {
				if (desc.length() > 0) {
					desc += " ";
				}
				desc += item.getUrl();
			}
		} else if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
			desc = describeItem(mPlaylist.getCurrentItem());
		}

		if (desc.length() == 0) {
			String text = ActionBarHelper.themeNameFor(this, mSelectedIndex);
			desc = getString(R.string.listening_to, text);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, desc);
		return intent;
	}

	/**
	 * Before the menu has created the refresh item, the request is only recorded and applied later
	 * by onCreateOptionsMenu.
	 */
	private void showProgress() {
		if (mRefreshItem != null) {
			mRefreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			mProgressPending = false;
		} else {
			mProgressPending = true;
		}
	}

	final void hideProgress() {
		if (mRefreshItem != null) {
			mRefreshItem.setActionView(null);
		}
		mProgressPending = false;
	}


	/**
	 * The seek bar is enabled only while the service plays this screen's playlist, and positions
	 * or durations of -1 show as "0:00". The progress runnable is re-posted only while playing,
	 * and it is removed first so that repeated refreshes never start two chains. The seek listener
	 * is replaced on every call.
	 */
	final void refreshControls() {
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		if (mSeekBar != null) {
			if (mAudioService != null && isPlayingPlaylist()) {
				mSeekBar.setEnabled(true);
				if (mAudioService.hasTrack()) {
					mSeekBar.setMax(mAudioService.getDuration());
					// The title is filled from the service only while the title view reference is
					// cleared.
					if (mTrackTitleView == null) setTrackTitle(mAudioService.getNowPlayingText());
					int pos = mAudioService.getCurrentPosition();
					if (pos != -1) {
						mSeekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));						
					} else {
						mSeekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int dur = mAudioService.getDuration();
					if (dur != -1) {
						setTotalTime(TimeFormatter.format(dur));
					} else {
						setTotalTime("0:00");
					}
		            if (mAudioService.isPlaying()) {
		            	mSeekBar.removeCallbacks(mProgressRunnable);
		            	mSeekBar.postDelayed(mProgressRunnable, 1000);
		            }
				} else {
					mSeekBar.setProgress(0);
				}
	            mSeekBar.setOnSeekBarChangeListener(new SeekBarListener12(this));
	            updatePlayButtons(mAudioService.isPlaying());
	    	} else {
	    		mSeekBar.setEnabled(false);
	    	}
		}
	}

	/**
	 * The time view is made visible again because stopping the blink may leave it hidden. Nothing
	 * happens before the view has been found.
	 */
	void stopBlinking() {
		if (mTimerTask != null && mCurrentTimeView != null) {
			mTimerTask.stop();
			mCurrentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if (mTimerTask != null) {
			mTimerTask.start();
		}
	}

	/**
	 * Looks the seek bar up if needed, since onStop clears the reference.
	 */
	void resetProgress() {
		if (mSeekBar == null) mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		if (mSeekBar != null) mSeekBar.setProgress(0);
		setCurrentTime("0:00");
	}
	
	/**
	 * The playlist is handed over through the static setter before the SAVE intent is started, so
	 * it is in place when the manager handles the request.
	 */
	final void savePlaylist() {
	    final Intent intent = new Intent("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.action.SAVE", null, this, Audio95422_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95422_playlist.json");	    
        Audio95422_PlaylistManager.setCurrentPlaylist(mPlaylist); 
        startService(intent);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent); 
	} 

	@Override
	public void onBackPressed() {
		// The tracker is told before the superclass handles the back press.
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the local playlist to the service and starts it at the playlist's current index.
	 * Previous and next go to the service only while it plays this playlist; otherwise they just
	 * move the local selection and redraw the list. The shuffle box toggles between two modes, and
	 * the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (mAudioService != null) {
					mAudioService.setPlaylist(mPlaylist);
					mAudioService.reset();
					Intent intent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
					// Index 0 is sent when there is no local playlist.
					intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", mPlaylist != null ? mPlaylist.getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (mAudioService != null) {
					startService(new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (mAudioService != null) {
					startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(mAudioService.getPreviousAction(), null, this, mAudioService.getClass()));
				} else {
					if (mPlaylist != null) {
						mPlaylist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(mAudioService.getNextAction(), null, this, mAudioService.getClass()));
				} else {
					if (mPlaylist != null) {
						mPlaylist.advance(TrackChangeReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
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
				}
			}
		}
    }
	
	/**
	 * The menu item id is the list row position, set that way in onCreateContextMenu, so
	 * mListOffset is added back to get the playlist index. The group id picks the action. Every
	 * listed group reports the item as handled even when its feature flag stopped it; unknown
	 * groups and an id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		int id = item.getItemId();

		if (id != -1) {
			int index = (int) id + mListOffset;

			int groupId = item.getGroupId();

			// Group ids must stay distinct because they are case labels here, and
			// RingtoneManager's ringtone and notification constants share this number space with
			// the CONTEXT_ constants below.
			switch (groupId) {
			case RingtoneManager.TYPE_RINGTONE:
				if (mRingtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				if (mNotificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case CONTEXT_MENU_ALARM_SOUND:
				if (mAlarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;

			// The share intent is started directly, without a chooser.
			case CONTEXT_MENU_SHARE: {
				if (mShareEnabled) {
					Intent intent = null;
					if (mPlaylist != null) {
						AudioItem selItem = mPlaylist.getItem(index);
						if (selItem != null) {
							String desc = describeItem(selItem);							
							if (desc.length() == 0) {
								desc = getString(R.string.listening_to,
										ActionBarHelper.themeNameFor(
												this, mSelectedIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, desc);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}


					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}
			// Only records the item and opens the progress dialog; onPrepareDialog starts the
			// actual lookup.
			case CONTEXT_GET_TRACK_INFO_ID:
				if (mPlaylist != null) {
					AudioItem selItem = mPlaylist.getItem(index);
					if (selItem != null) {
						boolean isShoutcast = selItem.getSource().isLive();
						mCurrentItem = selItem;
						showDialog(GETTING_TRACK_INFO_DIALOG);
					}
				}
				break;
			// Downloads are only for downloadable, non-live items. With a bound cache service the
			// download is called directly; otherwise an intent goes to AudioCacheService. This
			// case asks for auto-play, while the plain download case below does not.
			case CONTEXT_MENU_START_DOWNLOAD:{
	            if (mPlaylist != null) {
	    			AudioItem selItem = mPlaylist.getItem(index);
	    			if (selItem != null && selItem.isDownloadable()
	    			        && !selItem.getSource().isLive()) {
						if (mCacheService != null) {
							mCacheService.download(selItem.getUrl(), false, true);						
						} else {	        			
			    			Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    	   		intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",  selItem.getUrl());
			    	   		intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY",  true);
			    	   		startService(intent);
						}
    	   			}
    			}
                break;
            }
            case CONTEXT_MENU_DOWNLOAD:{
                if (mPlaylist != null) {
        			AudioItem selItem = mPlaylist.getItem(index);
        			if (selItem != null && selItem.isDownloadable()
        			        && !selItem.getSource().isLive()) {
    					if (mCacheService != null) {
    						mCacheService.download(selItem.getUrl(), false, false);                       
    					} else {
                            Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI",  selItem.getUrl());
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY",  false);
                            startService(intent);
    					}
        			}
                }
                break;
            }
            // Cancelling needs a bound cache service; without one nothing happens.
            case CONTEXT_MENU_CANCEL_DOWNLOAD: {
    			if (mPlaylist != null) {
    				if (mCacheService != null) {
    					AudioItem selItem = mPlaylist.getItem(index);
    					if (selItem != null) {
    						mCacheService.cancelDownload(selItem.getUrl());
    					}
    				}
    			}
                break;
            }            
			case CONTEXT_PLAY:
				playTrack(index);
				break;
            case CONTEXT_PAUSE:
				playTrack(index);
                break;
            // Pause and stop act only when the chosen row is the current track of the playlist the
            // service is playing.
            case CONTEXT_PAUSE_TRACK:
    			if (mAudioService != null && mPlaylist != null) {
    				boolean isPlayingTrack = mPlaylist.isSameAs(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(index);
    				if (isPlayingTrack) {
    					mAudioService.reset();
    					mAudioService.setAutoPlay(false);
    					startService(new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass()));
    				}
    			}
                break;
            case CONTEXT_STOP_TRACK:
    			if (mAudioService != null && mPlaylist != null) {
    				boolean playingTrack = mPlaylist.isSameAs(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(index);
    				if (playingTrack) {
    					mAudioService.reset();
    					mAudioService.setAutoPlay(false);
    				    startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
    				}
    			}
                break;
            // For the track that is playing, the service seeks to 0 and the cached position is
            // zeroed. For any other row only the cached position is zeroed, and that needs the
            // cache service. The list redraws only if something changed.
            case CONTEXT_MENU_RESET_TRACK_POSITION:
    			if (mAudioService != null && mPlaylist != null) {
    				boolean updateUI = false;
    				boolean isPlayingTrack = mPlaylist.isSameAs(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(index);
    				if (isPlayingTrack) {
    					mAudioService.reset();
    					mAudioService.setAutoPlay(false);
    					mAudioService.seekTo(0);
    					updateUI = true;
    					if (mCacheService != null) {
                            mCacheService.setPosition(mPlaylist.getUrlAt(index), 0); 
    					}
    				} else if (mCacheService != null) {
    					mCacheService.setPosition(mPlaylist.getUrlAt(index), 0);
    					updateUI = true;
    				}
    				if (updateUI) {
    					BaseAdapter adapter = (BaseAdapter) getListAdapter();
    					if (adapter != null) adapter.notifyDataSetChanged();    					
    				}
    			}
                break;
			case CONTEXT_MENU_DELETE_FROM_DOWNLOADS: {
    			if (mPlaylist != null) {
	    			AudioItem selItem = mPlaylist.getItem(index);
	    			if (selItem != null) {
    					if (mCacheService != null) {
    						mCacheService.deleteItem(selItem.getUrl());
    					} else {
    			            Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
    			            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selItem.getUrl());
    			            startService(intent);
    					}
	    			}
    			}
                break;
			}
    		default:
    			return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Sets the layout, wires the controls and action bar, and restores dialog and status state
		// from the bundle. It then either asks the manager for the playlist or builds it from
		// resources. Finally it sets the volume stream, registers with the tracker, applies the
		// theme and reads the display rotation.
		this.setContentView(R.layout.audio_list);

		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
		    musicControlsStub.setLayoutResource(R.layout.music_controls);
		    // -1 is View.NO_ID, so the inflated controls keep the ids from their own layout, which
		    // the findViewById calls below rely on.
		    musicControlsStub.setInflatedId(-1);
		    View musicControlsView = musicControlsStub.inflate();
		    if (musicControlsView == null) {
		        musicControlsStub.setVisibility(View.GONE);
		    } else {
		        TextView trackTitle = (TextView) musicControlsView.findViewById(R.id.track_title);
		        if (trackTitle != null) {		        
	                try {	                    	                	
	                	// A bad colour string is ignored and the default text colour stays.
	                	trackTitle.setTextColor(Color.parseColor("#bebebe"));
	                } catch (IllegalArgumentException e) {
	                }
		        }
		    }
		}

		if (mPlayButton == null) mPlayButton = (ImageButton) findViewById(R.id.play);
		if (mPlayButton != null) {
			mPlayButton.setOnClickListener(this);
		}

		if (mPauseButton == null) mPauseButton = (ImageButton) findViewById(R.id.pause);
		if (mPauseButton != null) {
			mPauseButton.setOnClickListener(this);
		}

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) button.setOnClickListener(this);
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) button.setOnClickListener(this);
		
		View shuffleBox = (View) findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
		    shuffleBox.setOnClickListener(this);
		}
		
		View repeatBox = (View) findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
		    repeatBox.setOnClickListener(this);
        }
		
		if (mSelectedIndex == -1) {
			mSelectedIndex = ActionBarHelper.themeIndexFor(
					this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper
					.configureActionBar(
							actionBar,
							false,
							mTitleHelper.shouldUseHomeAsUp(this, "list")
							);
			ActionBarHelper.applyActionBarTheme(this, actionBar, mSelectedIndex);
		}

		ListView view = getListView();
		// Long presses on list rows open the menu built in onCreateContextMenu.
		registerForContextMenu(view);

        mBackgroundImage = (ImageView) findViewById(R.id.background_image);
        if (mBackgroundImage != null) {
            ImageLoader.loadImage(mBackgroundImage, getResources(), R.drawable.audio95422_background_image);        
        }
		
		boolean getTrackInfoOnCreate = false;
		if (icicle != null) {
			// These keys mirror the ones written in onSaveInstanceState. A saved mCurrentItem
			// means a track-info lookup was running and must be restarted.
			mShowingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			mLastHtml = icicle
					.getString("LastBad7Html");
			String tag = "got mLastBad7Html: " + mLastHtml;
			mCurrentItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
			if (mCurrentItem != null) {
				getTrackInfoOnCreate = true;
			}
			mTrackInfoTitle = icicle.getString("TrackInfoTitle");
			mTrackInfoAlbum = icicle.getString("TrackInfoAlbum");
			mTrackInfoArtist = icicle.getString("TrackInfoArtist");
			mTrackInfoYear = icicle.getString("TrackInfoYear");
			mTrackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			mTrackInfoDescription = icicle.getString("TrackInfoDescription");
			mTrackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			mStatusText = icicle.getString("StatusText");
			if (mStatusText != null) setTrackTitle(mStatusText);
			mProgressPending = icicle.getBoolean("StartProgressWhenActionReady");
			mNeedRefreshAction = icicle.getBoolean("NeedRefreshAction");
			mPlaylistExpandable = icicle.getBoolean("PlaylistIsExpandable");			
		}

		// Example: after a rotation the bundle is non-null, so mFirstLoad is false and nothing
		// auto-plays.
		mFirstLoad = icicle == null;
		
		// When the manager is not busy, an expandable playlist is requested from it, and any other
		// playlist is built here from the resource arrays and bound right away. When the manager
		// is already loading or expanding, the result will arrive by broadcast, so only the flags
		// are set and, while expanding, the spinner is shown.
		if (!Audio95422_PlaylistManager.isLoadingOrExpanding(this)) {
            
            mPlaylistExpandable = Playlist.isExpandable(this,
                    R.array.Audio95422_track_types,
                    R.array.Audio95422_track_files);
    		
    	    if (mPlaylistExpandable) {
    			mNeedRefreshAction = true;
    	        // Example: recreating while the track-info dialog is up passes 0 instead of a day.
    	        loadPlaylist(getTrackInfoOnCreate || mShowingTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS);
        	} else {
        		mPlaylist = new PlaylistExpander(this).withKey("Audio95422/playlist_527128_499528_95422")
        				.fromResources(this, R.array.Audio95422_track_files,
        						R.array.Audio95422_track_titles,
        						R.array.Audio95422_track_descriptions,
        						R.array.Audio95422_track_types)
        				.withSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
        				.withClassName(getClass().getName()).build();
        		bindListAdapter(view);
        	}

		} else {
		    
		    // The bundle already restored these flags, so they are recomputed only on a fresh
		    // start.
		    if (icicle == null) {
		        mPlaylistExpandable = Playlist.isExpandable(this,
		                R.array.Audio95422_track_types,
		                R.array.Audio95422_track_files);
		        mNeedRefreshAction = mPlaylistExpandable;
		    }

    		if (Audio95422_PlaylistManager.isExpanding(this)) {
    			showProgress();
    		}
		}

		// The hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
	    ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        ThemeHelper.applyTheme(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		Display display = wm.getDefaultDisplay();
		if (display != null) {			
			mRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Entries use the row position as their item id and the action as their group;
		// onContextItemSelected adds mListOffset back. No entries are added when the index is
		// invalid, and the ringtone entry appears only on phones.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int index = info.position + mListOffset;
		if (mPlaylist != null
				&& mPlaylist.isValidIndex(index)) {
			AudioItem item = mPlaylist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle()); 
				menu.add(CONTEXT_GET_TRACK_INFO_ID, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (mRingtoneEnabled && isCellularPhone()) {
				menu.add(RingtoneManager.TYPE_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (mNotificationEnabled) {
				menu.add(RingtoneManager.TYPE_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (mAlarmEnabled) {
				menu.add(CONTEXT_MENU_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (mShareEnabled) {
				menu.add(CONTEXT_MENU_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Managed dialogs are created once per id and then reused, while onPrepareDialog runs
		// before every showing; that is why the content is filled there and not here.
		switch (id) {
		case ABOUT_DIALOG: {
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		}

		case TRACK_INFO_DIALOG: {
			mTrackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(mTrackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener7(this))
					.setOnCancelListener(new DialogCancelListener7(this))
					.create();
			break;
		}

		case GETTING_TRACK_INFO_DIALOG: {
			ProgressDialog prog = new ProgressDialog(this);
			prog.setMessage(getString(R.string.getting_track_info));
			prog.setIndeterminate(true);
			prog.setOnCancelListener(new CancelLoadListener4(this));
			dialog = prog;
			break;

		}

		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share provider gets an intent built now, so its text reflects the playback state at
		// the time the menu is created.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (mShareMenuEnabled) {
            com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.share);
    		if (item != null) {
    		    ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
    		    if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
    		    }
    		}
		} else {
		    menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		// A spinner requested before the menu existed is applied as soon as the refresh item is
		// found.
		if (mNeedRefreshAction) {
	    	mRefreshItem = menu.findItem(R.id.refresh);
			if (mProgressPending) {
				showProgress();
			}
		} else {
		    mRefreshItem = null;
		    menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels any running track-info lookup with interruption, drops the service reference and
		// releases the background image drawables.
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		AudioService audioService = mAudioService;
		if (mTrackInfoTask != null) {
			mTrackInfoTask.cancel(true);
			mTrackInfoTask = null;
		}
		mCurrentItem = null;
		mAudioService = null;
		if (mBackgroundImage != null) {
			mBackgroundImage.setImageDrawable(null);
			mBackgroundImage.setBackgroundDrawable(null);
			mBackgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row position plus mListOffset is the playlist index, and a negative result plays
		// nothing.
		int index = (int) position + mListOffset;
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
			if (mAudioService != null) {
				startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expanding, so bindListAdapter can restore it
			// once the new playlist arrives.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// The shuffle cases leave handled false, so the item is also offered to ActionBarHelper
		// and the superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		// The repeat choices count as handled only when a local playlist exists.
		case R.id.repeat_mode_off:
		    if (mPlaylist != null) {
		        setRepeatMode(RepeatMode.OFF, null);
		        handled = true;    
		    }
		    break;
		case R.id.repeat_mode_single:
            if (mPlaylist != null) {
        		setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;            
		    }
		    break;
		case R.id.repeat_mode_all:
            if (mPlaylist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;            
            }
            break;
		case R.id.goto_current_track:
			if (mPlaylist != null) {
				AudioService audioService = mAudioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);		
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		// Saves the scroll position and current track on every pause, so bindListAdapter can
		// restore them later.
		super.onPause();

		savePosition();
		mRetainedConfig = false;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		// For the track-info dialog, each section is shown only when its text is non-empty and
		// hidden otherwise, heading and divider included. For the loading dialog, this is where
		// the lookup task is chosen and started.
		super.onPrepareDialog(dialogId, dialog);
		if (dialogId == TRACK_INFO_DIALOG) {
			if (mShowingTrackInfo && mTrackInfoView != null) {
				TextView view = (TextView) mTrackInfoView
						.findViewById(R.id.title_text);
				if (view != null) {
					if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
						view.setText(mTrackInfoTitle);
					} else {
						view.setText(getString(R.string.track_has_no_title));
					}
				}
				// Artist
				View heading = mTrackInfoView.findViewById(R.id.artist_heading);
				View item = mTrackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView) mTrackInfoView
						.findViewById(R.id.artist_text);
				if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (item != null) {
						item.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (item != null) {
						item.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				// Album
				heading = mTrackInfoView.findViewById(R.id.album_heading);
				item = mTrackInfoView.findViewById(R.id.album_line);
				textView = (TextView) mTrackInfoView
						.findViewById(R.id.album_text);
				if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (item != null) {
						item.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (item != null) {
						item.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				// Year
				heading = mTrackInfoView.findViewById(R.id.year_heading);
				item = mTrackInfoView.findViewById(R.id.year_line);
				textView = (TextView) mTrackInfoView
						.findViewById(R.id.year_text);
				if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (item != null) {
						item.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (item != null) {
						item.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				// Shoutcast
				heading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
				item = mTrackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) mTrackInfoView
						.findViewById(R.id.shoutcast_text);
				if (mTrackInfoShoutcast != null
						&& mTrackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (item != null) {
						item.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (item != null) {
						item.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				// Description
				heading = mTrackInfoView
						.findViewById(R.id.description_heading);
				item = mTrackInfoView.findViewById(R.id.description_line);
				textView = (TextView) mTrackInfoView
						.findViewById(R.id.description_text);
				if (mTrackInfoDescription != null
						&& mTrackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (item != null) {
						item.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) mTrackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved scroll offset is applied after the description
							// has been laid out.
							scrollView.post(new ScrollToSavedRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (item != null) {
						item.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (dialogId == GETTING_TRACK_INFO_DIALOG) {
			AudioItem item = mCurrentItem;

			if (item != null) {
				// Live streams fetch stream metadata unless isNewTrack rejects the URL, in which
				// case empty metadata is shown at once. Asset tracks read their file descriptor,
				// and other tracks are looked up by URL. Each task reports through a callback
				// adapter bound to the item.
				boolean isShoutcast = item.getSource().isLive();
				if (isShoutcast) {
					if (!isNewTrack(item.getUrl())) {
						showTrackInfo(item, StreamMetadata.empty());
					} else {
						mCurrentItem = item;
						TrackCallbackAdapter callback = new TrackCallbackAdapter(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						mTrackInfoTask = task;
						task.execute(item.getUrl());
					}
				} else {
					mCurrentItem = item;
					TrackInfoCallbackAdapter callback = new TrackInfoCallbackAdapter(this, item);
					if (item.isAsset()) {
					    AssetInfoTask task = new AssetInfoTask(callback);
						mTrackInfoTask = task;
						try {
							String file = item.getUrl();
							String folder = mPlaylist != null ? mPlaylist.getFolder() : null;
							// The playlist folder is prefixed to the asset name; for example,
							// folder "music" and file "a.mp3" open "music/a.mp3".
							if (folder != null && !"".equals(folder)) {
								file = folder + "/" + file;
							}
							task.execute(getAssets().openFd(file));
						} catch (IOException e) {
							e.printStackTrace();
							mTrackInfoTask = null;
							mCurrentItem = null;
							if (mHandler != null) {
								mHandler.post(new PrepareTrackRunnable2(this, item));
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(callback);
						mTrackInfoTask = task;
						task.execute(item.getUrl());
					}
				}
			} else if (mHandler != null) {
				// With no item to look up, an error runnable is posted instead.
				mHandler.post(new TrackInfoErrorRunnable16(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Checks the submenu entries that match the modes stored in preferences, each time the
		// menu is about to be shown.
		com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder playlistMode = getPlaylistMode();
				com.actionbarsherlock.view.MenuItem subItem = subMenu.findItem(playlistMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
		    SubMenu subMenu = item.getSubMenu();
		    if (subMenu != null) {
		        com.actionbarsherlock.view.MenuItem subItem = null;
		        RepeatMode repeatMode = getRepeatMode();
		        switch (repeatMode) {
		        case OFF:
		            subItem = subMenu.findItem(R.id.repeat_mode_off);
		            break;
		        case ONE_TRACK: 
		            subItem = subMenu.findItem(R.id.repeat_mode_single);
		            break;
		        case ALL_TRACKS:
                    subItem = subMenu.findItem(R.id.repeat_mode_all);
                    break;
                default:
                    subItem = subMenu.findItem(R.id.repeat_mode_off);
                    break;
		        }
		        if (subItem != null) {
		            subItem.setChecked(true);
		        }
		    }
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		// Only an expandable playlist is refreshed. An EXPANDED status starts a new expansion, a
		// SAVED status reloads with a one-day maximum age, and any other status leaves the
		// playlist alone.
		super.onRestart();
		if (mPlaylistExpandable) {
			ActivityTracker.onActivityRestarted();
	        PlaylistStatus status = Audio95422_PlaylistManager.getStoredStatus(this);
	        if (status == PlaylistStatus.EXPANDED) {
	        	expandPlaylist();
	        } else if (status == PlaylistStatus.SAVED) {
	        	loadPlaylist(DateUtils.DAY_IN_MILLIS);
	        }
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		// The list state is only held here; onResume applies it.
		super.onRestoreInstanceState(state);
		mListState = state.getParcelable("listState");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		// The list state is applied once and cleared, so later resumes keep the user's current
		// scroll.
		super.onResume();
		
		if (mListState != null) {
			getListView().onRestoreInstanceState(mListState);
			mListState = null;
		}
		ActivityTracker.onActivityResumed(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
        // onPause clears this flag again.
        mRetainedConfig = true;
	    return super.onRetainNonConfigurationInstance();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the keys onCreate reads back. The lookup item is stored only while a lookup is
		// pending, and the dialog scroll offset only while the dialog is showing.
		super.onSaveInstanceState(outState);

		mListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", mListState);
		if (mCurrentItem != null) {
			outState.putParcelable("GettingTrackInfo", mCurrentItem);
		}
		outState.putString("LastBad7Html", mLastHtml);
		outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
		if (mShowingTrackInfo && mTrackInfoView != null) {
			View view = mTrackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				mTrackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", mTrackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", mTrackInfoTitle);
		outState.putString("TrackInfoAlbum", mTrackInfoAlbum);
		outState.putString("TrackInfoArtist", mTrackInfoArtist);
		outState.putString("TrackInfoYear", mTrackInfoYear);
		outState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
		outState.putString("TrackInfoDescription", mTrackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", mProgressPending);
		outState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", mPlaylistExpandable);		
		outState.putString("StatusText", mStatusText);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStart() {
		// Binds with a START intent carrying player type 0 unless a bind is already done or
		// pending, and registers the three receivers if they are not registered yet.
		// refreshControls then runs, and while the service is not yet connected it leaves the seek
		// bar disabled.
		super.onStart();
		ActivityTracker.onActivityStarted(this);
		ActionBarHelper.setActionBarTheme(getSupportActionBar(), mSelectedIndex);

		mPlayerType = PodcastPreferences.getPlayerType(this);
		
		// Bind to the audio service unless a bind is already bound or pending.
		if (!mServiceBound && !mBindRequested) {
			mBindRequested = true;
			Intent intent = new Intent(
					"com.CyleRia.OumKalthoum.audio.action.START", null,
					this,
					AudioService.class);
			intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(intent, mAudioConnection, Context.BIND_AUTO_CREATE);
		}
		if (mAudioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
    		mAudioReceiver = new Audio95422$AudioServiceReceiver(this);
			if (mAudioReceiver != null) registerReceiver(mAudioReceiver, filter);			
		}
		if (mRingtoneReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mRingtoneReceiver = new Audio95422$SetRingtoneReceiver(this);
            if (mRingtoneReceiver != null) registerReceiver(mRingtoneReceiver, filter);                   
		}
		if (mPlaylistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.OumKalthoum.Audio95422.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mPlaylistReceiver = new Audio95422$PlaylistManagerReceiver(this);
			if (mPlaylistReceiver != null) registerReceiver(mPlaylistReceiver, filter);			
		}

		refreshControls();
	}

	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		// An expandable playlist is saved unless the manager is already saving or expanding. The
		// service is unbound and the receivers are unregistered so that nothing calls back into a
		// stopped activity, and the cached view references are dropped so that onStart finds the
		// views again.
		super.onStop();

	    if (mPlaylistExpandable && !Audio95422_PlaylistManager.isSavingOrExpanding(this)) {
	    	savePlaylist();
	    }
	    
		if (mImageTask != null) {
			mImageTask.cancel(true);
			mImageTask = null;
		}
		
		if (mServiceBound) {
			unbindService(mAudioConnection);
			mServiceBound = false;
			mBindRequested = false;
		}
		if (mAudioReceiver != null) {
			unregisterReceiver(mAudioReceiver);
			mAudioReceiver = null;
		}
		if (mRingtoneReceiver != null) {
            unregisterReceiver(mRingtoneReceiver);
            mRingtoneReceiver = null;
        }
		if (mPlaylistReceiver != null) {
			unregisterReceiver(mPlaylistReceiver);
			mPlaylistReceiver = null;
		}
		mTrackTitleView = null;
		mSeekBar = null;

		hideProgress();

		ActivityTracker.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		final AudioService audioService = mAudioService;
	}
	
	/**
	 * Group ids for the context menu, which are used as case labels in onContextItemSelected and
	 * must not clash with each other or with RingtoneManager's ringtone and notification types.
	 */
	private static final int CONTEXT_PLAY = 14;
	private static final int CONTEXT_PAUSE = 15;
	private static final int CONTEXT_MENU_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	
	private static final int CONTEXT_PAUSE_TRACK = 16;
	private static final int CONTEXT_STOP_TRACK = 17;
	private static final int CONTEXT_MENU_START_DOWNLOAD = 11;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	
	private static final int CONTEXT_GET_TRACK_INFO_ID = 6;

	private static final int CONTEXT_MENU_RESET_TRACK_POSITION = 18;
	private static final int CONTEXT_MENU_DELETE_FROM_DOWNLOADS = 19;
	
}
