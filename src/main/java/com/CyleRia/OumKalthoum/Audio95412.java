/*
 * Drives a list screen for one fixed set of audio tracks. It shows the playlist, forwards play,
 * pause, stop, previous and next requests to AudioService through intents, and offers per-track
 * context actions for ringtones, sharing, downloads and a track info dialog. The playlist is
 * either built directly from resource arrays or, when expandable, loaded, expanded and saved by
 * Audio95412_PlaylistManager, whose broadcasts are received while the activity is started. onStart
 * binds the playback service and registers three receivers, and onStop saves, unbinds and
 * unregisters them, so service-dependent methods check audioService for null. Shuffle and repeat
 * modes persist in shared preferences and are mirrored into both the activity's playlist and the
 * service's playlist.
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

public class Audio95412 extends SherlockListActivity implements View.OnClickListener {
    /**
     * File name under which Audio95412_PlaylistManager loads and saves this screen's playlist;
     * every LOAD, SAVE and EXPAND request sent from here passes it.
     */
    static final String SAVED_PLAYLIST = "Audio95412_playlist.json";
    /**
     * Intent actions sent to Audio95412_PlaylistManager; loadPlaylist, savePlaylist and
     * expandPlaylist each send one of them.
     */
    static final String PLAYLIST_MANAGER_ACTION_LOAD = "com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.action.LOAD";
    static final String PLAYLIST_MANAGER_ACTION_SAVE = "com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.action.SAVE";
    static final String PLAYLIST_MANAGER_ACTION_EXPAND = "com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.action.EXPAND";

    /**
     * Preference file and keys that hold the shuffle and repeat modes as enum names.
     * setPlaylistMode and setRepeatMode write them, and getPlaylistMode and getRepeatMode read
     * them back with valueOf.
     */
    private static final String AUDIO_ACTIVITY_PREFS_NAME = "com.CyleRia.OumKalthoum.AudioActivity";
    private static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_PREF = "REPEAT_MODE";

    /**
     * Dialog ids passed to showDialog. FIND_TRACK_INFO_DIALOG shows the gathered track details,
     * and TRACK_INFO_TIMEOUT_DIALOG is the indeterminate progress dialog whose preparation starts
     * the lookup; id 0 is handled separately in onCreateDialog.
     */
    static final int FIND_TRACK_INFO_DIALOG = 2;
    static final int TRACK_INFO_TIMEOUT_DIALOG = 3;

    private static boolean firstLaunch = true;

    private boolean retainingConfig = false;

    private TextView trackTitleView;

    /**
     * progressPending records a spinner request made before the refresh menu item was captured, so
     * onCreateOptionsMenu can show the spinner once the item exists. needRefreshAction decides
     * whether that item is kept at all, and both survive recreation through the instance bundle.
     */
    private boolean progressPending;
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;

    /**
     * Added to every list position before it is used as a playlist index, in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;

    /**
     * Scroll state read from the instance bundle in onRestoreInstanceState and applied once in
     * onResume.
     */
    private Parcelable listState;

    private Audio95412$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private CacheRefreshTaskA cancelableTask;

    /**
     * Track info dialog state: the inflated dialog view, the running lookup task, the item being
     * looked up and the text of each dialog section. Except for the view and the task, these are
     * written to and read back from the instance bundle, so the dialog content survives
     * recreation.
     */
    View trackInfoView;
    TrackInfoTask trackInfoTask;
    AudioItem pendingTrackItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * True only when onCreate ran without a saved bundle; updateListAdapter uses it for a one-time
     * autoplay and then clears it.
     */
    boolean needsInitialScroll;

    /**
     * showingTrackInfo is saved with the instance state and, when true, makes onCreate treat a
     * track info lookup as in progress. lastHtml is compared with a live item's URL in
     * differsFromLastHtml to decide whether its metadata is fetched again.
     */
    boolean showingTrackInfo;
    volatile String lastHtml;

    /**
     * Switches for the context menu entries and the share action. onCreateContextMenu adds an
     * entry only when its switch is on, and onContextItemSelected skips the matching action when
     * it is off.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;

    boolean pendingAction = false;

    /**
     * Shared by all instances; onCreate asks it whether the action bar shows home-as-up for the
     * "list" screen.
     */
    private static HomeAsUpHelper activityHelper = new HomeAsUpHelper();

    /**
     * The playlist shown by this screen. It can be a different object from the service's playlist,
     * and isPlayingFromPlaylist uses isSameAs to tell whether the two match.
     */
    Playlist playlist;
    AsyncTask listHelper;
    private Audio95412$SetRingtoneReceiver ringtoneReceiver;

    // UI parameters--values will be set in onCreate method
    int themeIndex = -1;

    /**
     * serviceBound and serviceBinding guard bindService, so onStart does not issue a second bind
     * while one is pending or held; onStop clears both after unbinding. audioService and
     * audioCacheService stay null until their connections supply them.
     */
    private Audio95412$AudioServiceReceiver audioServiceReceiver;
    boolean playerReady;
    AudioService audioService;
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    AudioCacheService audioCacheService;

    /**
     * Whether the resource track list has to be expanded by the playlist manager. It is computed
     * in onCreate and kept in the instance bundle, and it decides whether onRestart and onStop
     * talk to the manager.
     */
    private boolean playlistExpandable;

    /**
     * Last text given to setTrackTitle; it is saved so the title can be shown again after
     * recreation.
     */
    String statusText;

    /**
     * Looked up again on every updateSeekBar call and dropped in onStop, so a view reference from
     * before a stop is not reused.
     */
    SeekBar seekBar;

    TextView currentTimeView;

    private TextView totalTimeView;

    private ImageButton playButton;

    private ImageView backgroundImage;
	
	private ImageButton pauseButton;

    /**
     * One Toast reused by showToast, so a new message replaces the visible one instead of queueing
     * behind it.
     */
    private Toast toast = null;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * Connections handed to bindService for the playback service and the cache service.
     */
    private ServiceConnection serviceConnection = new PlayerServiceConnection12(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnection25(this);

    /**
     * Ticker that drives the blinking of the current time; startBlinking and stopBlinking start
     * and stop it.
     */
    ProgressTicker2 pendingLoader = new ProgressTicker2(new BlinkRunnable17(this));

    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable12(this);

    /**
     * Display rotation recorded at the end of onCreate; it stays -1 until then.
     */
    private int lastRotation = -1;

    /**
     * Created with the activity on its main thread; postTrackInfo and the track info error paths
     * post their UI work through it.
     */
    private final Handler uiHandler = new Handler();

	/**
	 * Builds the share text for one item: its title, then in parentheses whichever of getArtist,
	 * getAlbum and getYear are non-empty, comma separated, then its URL when hasSubtitle is true.
	 * For title "T", artist "A", no album and year "1965" the inner text is "T (A, 1965)". An item
	 * without a title falls back to its URL alone, and a null item leaves the inner text empty.
	 * The inner text is always wrapped by the listening_to string resource.
	 */
	private String buildListeningText(AudioItem trackItem) {
		String listeningText = "";

		if (trackItem != null) {
			String groupName = trackItem.getTitle();
			if (groupName != null && groupName.length() > 0) {
				String trackTitle = trackItem.getArtist();
				String album = trackItem.getAlbum();
				String artist = trackItem.getYear();

				boolean hasTitle = (trackTitle != null && trackTitle.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);

				listeningText = groupName;
				// The parenthesised part is written only when at least one of the three fields is
				// present, and each field after the first present one gets a ", " separator.
				if (hasTitle || hasAlbum || hasArtist) {
					listeningText += " (";
					if (hasTitle) {
						listeningText += trackTitle;
						if (hasAlbum) {
							listeningText += ", " + album;
						}
						if (hasArtist) {
							listeningText += ", " + artist;
						}
					}
					else if (hasAlbum) {
						listeningText += album;
						if (hasArtist) {
							listeningText += ", " + artist;
						}
					}
					else if (hasArtist) {
						listeningText += artist;
					}
					listeningText += ")";
				}
				// A space keeps the appended URL apart from the title text.
				if (trackItem.hasSubtitle()) {
					if (listeningText.length() > 0) {
						listeningText += " ";
					}
					listeningText += trackItem.getUrl();
				}
			}
			else {
				String streamUrl = trackItem.getUrl();
				if (streamUrl != null && streamUrl.length() > 0) {
					// use stream URL instead
					listeningText = trackItem.getUrl();
				}
			}
		}

		return getString(R.string.listening_to, listeningText);
	}

    /**
     * Refuses with a toast when external storage is not mounted, there is no playlist, the index
     * is invalid, the item is a live stream, or a phone ringtone is requested on a device without
     * telephony. Otherwise SetRingtoneService receives the item, the playlist folder and the
     * ringtone type; ringtoneReceiver is registered for its RINGTONE_SET and ERROR actions.
     */
    private void setRingtone(int menuItemIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // isValidIndex is checked first, so an out-of-range index produces the error toast
                // instead of reaching getItem.
                AudioItem selection = (playlist.isValidIndex(menuItemIndex) ? playlist.getItem(menuItemIndex) : null);
                if (selection != null) {
                    if (selection.getSource().isLive()) {
                        String typeName = ringtoneTypeName(ringtoneType);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", selection);
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String typeName = ringtoneTypeName(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file. The cutoff travels as
     * MAX_AGE_MILLISECS; the callers here pass one day (24 * 60 * 60 * 1000 = 86,400,000) or 0.
     * playlistManagerReceiver is registered for the manager's PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long cutoff) {
        Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_LOAD, null, this, Audio95412_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", cutoff);
        startService(intent);
    }//end loadPlaylist

    /**
     * Binds the current playlist to the list, creating the adapter on first use and swapping its
     * playlist afterwards. It then restores the scroll position that savePlaybackState stored and,
     * on a fresh launch, may start playback. A null list view makes it do nothing.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                // Brand new playlist
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95412));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the saved list position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Both keys default to 0, so with nothing saved the list opens at the first row
                // with no offset.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // needsInitialScroll stays set while audioService is still null, which leaves the
            // one-time autoplay check to a later call.
            if (needsInitialScroll && playlist != null && audioService != null) {
                boolean playingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Autoplay from the top happens only on a fresh launch, and only if the service is
                // idle, or paused while holding a different playlist. A service already busy with
                // another playlist is left alone.
                if (audioService.isIdle() || (audioService.isPaused() && !playingPlaylist)) {
                    // Start playing the first track
                    playTrack(0);
                }
                needsInitialScroll = false;
            }
        }
    }

    // Fills the track info fields from the item and its stream metadata
    void setTrackInfo(AudioItem trackItem, StreamMetadata metadata) {
        // Metadata is compared by identity with StreamMetadata.empty(), so only that instance and
        // null take the plain path that shows just the item title. With a song title, the dialog
        // title becomes the item title, two line breaks, then the song title.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = trackItem.getTitle() + newline + newline + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = trackItem.getTitle();
            }
            // Five lines joined by the system line separator: online or offline from
            // getStreamStatus (any non-zero value counts as online), current and unique listeners,
            // peak listeners, maximum listeners and bitrate.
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
        }
        else {
            trackInfoTitle = trackItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those sections for
        // every item filled in here.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = trackItem.getDescription();
    }

    /**
     * Completion path for the track info lookups. It forgets the finished task and pending item
     * first, so onSaveInstanceState no longer stores the item, then posts PlayItemRunnable4 with
     * the result to the handler; posting lets this be called from any thread.
     */
    void postTrackInfo(AudioItem trackItem, StreamMetadata metadata) {
        trackInfoTask = null;
        pendingTrackItem = null;

        if (uiHandler != null) {
            uiHandler.post(new PlayItemRunnable4(this, trackItem, metadata));
        }
    }

    /**
     * Any mode other than SHUFFLE, including SEQUENTIAL, shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }

    }

    /**
     * Applies the order to the activity's playlist and to the service's playlist, updates the
     * icon, commits the mode name to preferences and shows the optional toast. Only SHUFFLE
     * reorders tracks; SEQUENTIAL just changes the play order flag.
     */
    private void setPlaylistMode(PlayOrder newMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlayOrder(newMode);
            if (newMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(newMode);
            if (newMode == PlayOrder.SHUFFLE) {
                // The service copy is reshuffled only when there is no local playlist or
                // hasSameOrder reports that it does not match the local playlist just shuffled.
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(newMode);
        SharedPreferences settings = getSharedPreferences(AUDIO_ACTIVITY_PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_PREF, newMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Maps each repeat mode to its icon; any other value falls back to the repeat-off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }

    }

    /**
     * Follows the same pattern as setPlaylistMode. The mode goes to the service and to the local
     * playlist when they are present, the icon is updated, the name is committed for
     * getRepeatMode, and a non-empty toast message is shown.
     */
    private void setRepeatMode(RepeatMode newMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }
        updateRepeatIndicator(newMode);
        SharedPreferences settings = getSharedPreferences(AUDIO_ACTIVITY_PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_PREF, newMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause is shown while the service is playing this
     * screen's playlist, and play otherwise, including while the service plays a different
     * playlist.
     */
    void updatePlayPauseButtons(boolean playing) {
        playing = playing && isPlayingFromPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when the cache service is bound and a file exists at the path it maps the URI to. A
     * null or empty URI, or an unbound cache service, gives false.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * True for any non-null string other than lastHtml; null input always gives false.
     */
    private boolean differsFromLastHtml(String newHtml) {
        return newHtml != null && !newHtml.equals(lastHtml);
    }

    /**
     * Starts the track at trackIndex through the service. The local playlist's cursor moves first,
     * then the service is handed this playlist and told not to autoplay, and a play intent carries
     * the index. The item comes from the list adapter, so nothing is sent when the adapter returns
     * null or the service is not connected yet.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
	    	audioService.reset();
			audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", trackIndex);
            startService(intent);

			// Dropping the cached title view makes updateSeekBar look it up again and fill it with
			// the service's now-playing text.
			trackTitleView = null;

			// A bind with the same intent is issued only when not already bound; otherwise the
			// seek bar is refreshed at once.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
        }
    }

    // Hands the given playlist to the service, keeping the track it is currently on
    void updateServicePlaylist(Playlist newPlaylist) {
        // If the service holds a playlist that differs from this screen's one and is not the same
        // as newPlaylist, the method returns and leaves the service untouched. Otherwise the new
        // list's cursor is placed on the service's current track, and the player state is copied
        // over before the new list replaces the service's playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's own index is used only when the item at that index is the
                    // track it is playing; otherwise the playing item is searched for in
                    // newPlaylist, first by item and then by URL. Example: a service on index 3
                    // that is playing that track puts newPlaylist on 3; if index 3 holds another
                    // track and the playing one sits at 7 in newPlaylist, 7 is used.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOf(currentItem.getUrl());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // Any index that newPlaylist reports as invalid, including -1, leaves its
                    // cursor unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                newPlaylist.setState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
				toast.setText(message);
				toast.show();
            }//end show
        }
    }


    /**
     * Turns a RingtoneManager type into its label for toasts. Only TYPE_RINGTONE,
     * TYPE_NOTIFICATION and TYPE_ALARM are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String typeName = "";
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }
	
	/**
	 * The view is looked up on first use and cached; setCurrentTimeText and setTrackTitle follow
	 * the same pattern.
	 */
	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

    final void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the track resource arrays and save
     * the result to SAVED_PLAYLIST. The new playlist object reaches the manager through
     * setCurrentPlaylist, while the intent carries only resource ids and flags. The refresh
     * spinner stays up until hideProgressSpinner runs; if the builder returns null, the current
     * list is redrawn after an error toast.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_EXPAND, null, getApplicationContext(), Audio95412_PlaylistManager.class);
        Playlist newPlaylist = (new PlaylistExpander(this))
                .withKey("Audio95412/playlist_527128_499528_95412")
                .withSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .withClassName(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Audio95412_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95412_track_files);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95412_track_titles);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95412_track_descriptions);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95412_track_types);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showProgressSpinner();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }
	
    /**
     * Keeps the text in statusText even when the view is missing, so onSaveInstanceState can carry
     * it across recreation.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * The stored name is read with OFF as default. The playlist and service fallbacks run only
     * when getSharedPreferences returns null, because valueOf never returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode result = null;
        SharedPreferences settings = getSharedPreferences(AUDIO_ACTIVITY_PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            result = RepeatMode.valueOf(settings.getString(REPEAT_MODE_PREF, RepeatMode.OFF.name()));
        }
        if (result == null) {
            result = (playlist != null ? playlist.getRepeatMode() : (audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF));
        }
        return result;
    }

    /**
     * Same lookup as getRepeatMode, with SEQUENTIAL as the default order.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder result = null;
        SharedPreferences settings = getSharedPreferences(AUDIO_ACTIVITY_PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            result = PlayOrder.valueOf(settings.getString(PLAYLIST_MODE_PREF, PlayOrder.SEQUENTIAL.name()));
        }
        if (result == null) {
            result = (playlist != null ? playlist.getPlayOrder() : (audioService != null ? audioService.getPlayOrder() : PlayOrder.SEQUENTIAL));
        }
        return result;
    }

    /**
     * Stores the first visible row and its pixel offset in the activity's private preferences for
     * updateListAdapter, along with the playlist's player state and current track. For example,
     * row 5 scrolled 20 pixels above the top is saved as 5 and -20, and it is restored with
     * setSelectionFromTop(5, -20).
     */
    private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        // With no child rows, as in an empty list, the offset is 0.
        int top = (firstView == null ? 0 : firstView.getTop());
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
     * True only when the service is connected and isSameAs matches its playlist to this screen's
     * one. The controls use this to choose between driving the service and moving the local
     * cursor.
     */
    final boolean isPlayingFromPlaylist() {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * Acts only once the time view has been looked up; it stops the ticker and then forces the
     * time view visible.
     */
    void stopBlinking() {
        if (pendingLoader != null && currentTimeView != null) {
            pendingLoader.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE marks a device
     * without a phone radio.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds the share text from the service's now-playing text when the service has a track. It
     * ignores the no_track placeholder and adds the item URL when hasSubtitle is true. Otherwise
     * the text comes from the local playlist's current item through buildListeningText, and when
     * both give nothing it names the current theme.
     */
    private Intent createShareIntent() {
        String listeningText = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                listeningText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem currentTrackItem = audioService.getCurrentItem();
            if (currentTrackItem != null && currentTrackItem.hasSubtitle()) {
                if (listeningText.length() > 0) {
                    listeningText += " ";
                }
                listeningText += currentTrackItem.getUrl();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem selection = playlist.getCurrentItem();
			listeningText = buildListeningText(selection);
        }

        // Example of the fallback: a service track whose text is the no_track string and whose
        // item has no subtitle leaves the text empty, so the theme name is used.
        if (listeningText.length() == 0) {
			listeningText = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeIndex));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);

        return shareIntent;
    }

    /**
     * When onCreateOptionsMenu has not yet captured the refresh item, the request is remembered in
     * progressPending and replayed there.
     */
    private void showProgressSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Puts the seek bar back to 0 and the elapsed time to 0:00.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Clears the deferred request as well, so a later onCreateOptionsMenu does not bring the
     * spinner back.
     */
    final void hideProgressSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Syncs the seek bar with the service. It is enabled only while the service plays this
     * screen's playlist; its maximum is then the track duration and its progress the current
     * position, and a -1 from the service for either value is shown as 0:00. While playing,
     * progressUpdater is queued to run one second later. The play and pause buttons are updated
     * last.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Set seekbar properties based on the current playback status
            if (audioService != null && isPlayingFromPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }
                    // Removing before posting keeps repeated calls from queueing extra copies of
                    // progressUpdater on the seek bar.
                    if (audioService.isPlaying()) {
                        seekBar.removeCallbacks(progressUpdater);
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener4(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }//updateSeekBar

    /**
     * The playlist is handed to Audio95412_PlaylistManager.setCurrentPlaylist before the SAVE
     * intent starts, because the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_SAVE, null, this, Audio95412_PlaylistManager.class);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST);
        Audio95412_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startBlinking() {
        if (pendingLoader != null) {
            pendingLoader.start();
        }
    }

    /**
     * Redraws both icons from the stored preference values, not from the playlist.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lets ActivityTracker see the back press before the default handling runs.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the on-screen controls. Play, pause and stop send intents to the connected service
     * and do nothing without it. When the service plays another playlist, previous and next only
     * move the local cursor and redraw the list; otherwise they ask the service. The shuffle box
     * toggles between the two orders, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and
     * back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            Intent intent;

            if (id == R.id.play) {
				if (audioService != null) {

					// The service gets this playlist and is reset before the play intent, which
					// starts at the playlist's current index, or at 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.reset();

					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }//audioService
            }//end pause
            else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }//end stop
            else if (id == R.id.prev) {
                if (!isPlayingFromPlaylist()) {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    // This branch runs only when isPlayingFromPlaylist is true, which implies
                    // audioService is non-null.
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }//end prev
            else if (id == R.id.next) {
                if (!isPlayingFromPlaylist()) {
                    if (playlist != null) {
                        playlist.advance(TrackChangeReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }//end next
            else if (id == R.id.indicator_shuffle_box) {
                // getPlaylistMode reads the stored preference, so the toggle follows that value
                // rather than the playlist's own flag.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Each press moves to the next mode, and the toast names the mode just chosen; any
                // other stored mode is left unchanged.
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
            }//end repeat set
        }//end view null check
    }//end click of controls

    /**
     * Context menu items carry the row's on-page position as their id and the action as their
     * group id, and listOffset turns the position back into a playlist index. An id of -1 goes
     * straight to the default handling. Each handled group returns true even when its switch or a
     * null check skips the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int positionInPage = item.getItemId();
        if (positionInPage == -1) {
            return super.onContextItemSelected(item);
        }
        int listIndex = listOffset + positionInPage;

        switch (item.getGroupId()) {
            case 1: // Set ringtone
                if (ringtoneEnabled) {
                    setRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
                }
                return true;

            case 2: // Set notification sound
                if (notificationEnabled) {
                    setRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                return true;

            case 3: // Set alarm sound
                if (alarmEnabled) {
                    setRingtone(listIndex, RingtoneManager.TYPE_ALARM);
                }
                return true;

            case 4: // Share...
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selection = playlist.getItem(listIndex);
                        if (selection != null) {
							String listeningText = buildListeningText(selection);
							if (listeningText.length() == 0) {
								listeningText = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, themeIndex));
							}

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;

            // Stores the item for onPrepareDialog and shows the progress dialog, whose preparation
            // starts the info lookup.
            case 6: {
                if (playlist != null) {
                    AudioItem selection = playlist.getItem(listIndex);
                    if (selection != null) {
                        selection.getSource().isLive();
                        pendingTrackItem = selection;
                        showDialog(TRACK_INFO_TIMEOUT_DIALOG);
                    }
                }
                return true;
            }

            // Groups 11 and 12 download the item's URL into the cache, 11 with autoplay and 12
            // without; only downloadable, non-live items qualify. A connected cache service is
            // called directly; otherwise a DOWNLOAD intent with the same URL and autoplay flag
            // starts it.
            case 11: {
                AudioItem selection = (playlist != null ? playlist.getItem(listIndex) : null);
                if (selection != null && selection.isDownloadable() && !selection.getSource().isLive()) {
                    if (audioCacheService != null) {
                        audioCacheService.download(selection.getUrl(), false, true);
                    }
                    else {
                        Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selection.getUrl());
                        intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", true);
                        startService(intent);
                    }
                }
                return true;
            }

            case 12: {
                AudioItem selection = (playlist != null ? playlist.getItem(listIndex) : null);
                if (selection != null && selection.isDownloadable() && !selection.getSource().isLive()) {
                    if (audioCacheService != null) {
                        audioCacheService.download(selection.getUrl(), false, false);
                    }
                    else {
                        Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selection.getUrl());
                        intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
                return true;
            }

            // Cancelling a download needs both the playlist and a connected cache service.
            case 13: {
                if (playlist != null && audioCacheService != null) {
                    AudioItem selection = playlist.getItem(listIndex);
                    if (selection != null) {
                        audioCacheService.cancelDownload(selection.getUrl());
                    }
                }
                return true;
            }

            // Groups 14 and 15 both start the chosen track through playTrack.
            case 14: {
                playTrack(listIndex);
                return true;
            }
            case 15: {
                playTrack(listIndex);
                return true;
            }

            // Groups 16 and 17 act only when the service plays this playlist and the chosen row is
            // its current track; autoplay is switched off before the pause or stop intent is sent.
            case 16: {
                // Pause
                if (audioService != null && playlist != null) {
                    boolean playingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                    if (playingPlaylist && playlist.isCurrentIndex(listIndex)) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                return true;
            }

            case 17: {
                // Stop
                if (audioService != null && playlist != null) {
                    boolean playingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                    if (playingPlaylist && playlist.isCurrentIndex(listIndex)) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                return true;
            }

            // Rewinding the playing track seeks the service to 0 and resets the cache's saved
            // position. For any other row, only the cache's saved position is reset to 0, and only
            // when the cache service is connected. The rows are redrawn whenever something
            // changed.
            case 18: {
                // Rewind to the start
                boolean needRefresh = false;
                if (audioService != null && playlist != null) {
                    boolean playingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                    if (playingPlaylist && playlist.isCurrentIndex(listIndex)) {
                        audioService.reset();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUrlAt(listIndex), 0);
                        }
                        needRefresh = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUrlAt(listIndex), 0);
                        needRefresh = true;
                    }
                }
                if (needRefresh) {
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                return true;
            }

            // Removes the cached file through the connected cache service, or with a DELETE intent
            // when it is not connected.
            case 19: // Delete from cache
                if (playlist != null) {
                    AudioItem selection = playlist.getItem(listIndex);
                    if (selection != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(selection.getUrl());
                        }
                        else {
                            Intent intent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", selection.getUrl());
                            startService(intent);
                        }
                    }
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    } // onContextItemSelected

    // Called when the activity is first created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // setInflatedId(-1) gives the inflated controls no id of their own, and the stub is hidden
        // when inflation yields nothing. An unparsable color would be ignored, leaving the title's
        // default color.
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.music_controls);
            controlStub.setInflatedId(-1);
            View controlView = controlStub.inflate();
            if (controlView == null) {
                controlStub.setVisibility(View.GONE);
            }
            else {
                TextView temp = ((TextView) controlView.findViewById(R.id.track_title));
                if (temp != null) {
                    try {
                        temp.setTextColor(Color.parseColor("#bebebe"));
                    }
					catch (IllegalArgumentException ex) {
					}
                }
            }
        }

        // The play and pause buttons are cached for updatePlayPauseButtons; previous, next and the
        // two indicator boxes only need this activity as click listener.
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

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View container = findViewById(R.id.indicator_shuffle_box);
        if (container != null) {
            container.setOnClickListener(this);
        }

        container = findViewById(R.id.indicator_repeat_box);
        if (container != null) {
            container.setOnClickListener(this);
        }

        // themeIndex starts at -1 and is resolved only once.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.themeIndexFor(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureActionBar(actionBar, false, activityHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95412_background_image);
        }

        boolean gettingTrackInfo = false;
        // Restores the track info dialog state, the title text and the menu flags after
        // recreation. A saved pending item or a showing dialog counts as a lookup in progress,
        // which later lowers the playlist age limit to 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String temp = "got mLastBad7Html: " + lastHtml;
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                gettingTrackInfo = true;
            }
            if (!gettingTrackInfo && showingTrackInfo) {
                gettingTrackInfo = true;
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

            // These flags are back before the options menu is created, so onCreateOptionsMenu can
            // keep the refresh item and replay a pending spinner.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Autoplay is attempted only on a launch without saved state.
        needsInitialScroll = (savedInstanceState == null);

        // While the manager is still loading or expanding, no new request is sent. On a fresh
        // start the expandable flag is computed here, and the spinner is shown when an expansion
        // is running.
        if (Audio95412_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                // Activity has been started from scratch
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio95412_track_types, R.array.Audio95412_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio95412_PlaylistManager.isExpanding(this)) {
                showProgressSpinner();
            }
        }
        else {
            // An expandable playlist is loaded from the saved file, accepting one up to a day old
            // (24 * 60 * 60 * 1000 = 86,400,000 ms), or with age 0 while track info is being shown
            // or fetched. Any other playlist is built synchronously from the four resource arrays
            // and bound to the list at once.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio95412_track_types, R.array.Audio95412_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long cutoff = 24 * 60 * 60 * 1000L;
                if (showingTrackInfo || gettingTrackInfo) {
                    cutoff = 0;
                }
                loadPlaylist(cutoff);
            }
            else {
                // Uses the same key and builder settings as expandPlaylist, applying the stored
                // shuffle and repeat preferences at creation.
                playlist = new PlaylistExpander(this).withKey("Audio95412/playlist_527128_499528_95412")
                .fromResources(this, R.array.Audio95412_track_files, R.array.Audio95412_track_titles, R.array.Audio95412_track_descriptions, R.array.Audio95412_track_types)
                .withSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .withClassName(getClass().getName())
                .build();
                updateListAdapter(listView);
            }
        }

        // Hardware volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));

        ThemeHelper.applyTheme(this);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }//end onCreate

    // Called to populate the context menu (only
    // invoked when context menu is initially opened)
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is filled only when the row maps to a valid playlist index. The track info
        // entry appears only for a non-null item, and the ringtone entry also requires telephony,
        // matching the check in setRingtone.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(listIndex)) {
            AudioItem selection = playlist.getItem(listIndex);
            if (selection != null) {
                menu.setHeaderTitle(selection.getTitle());
                // The item id is the on-page position, not the playlist index;
                // onContextItemSelected adds listOffset back.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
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
    } // onCreateContextMenu

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            // Dialog id 0 comes from AboutDialogHelper. The track info dialog views are inflated once,
            // when that dialog is first created.
            case 0: {
                dialog = AboutDialogHelper.createAboutDialog(this);
            }
            break;

            case FIND_TRACK_INFO_DIALOG: {
                // The view is kept in trackInfoView because onPrepareDialog fills its fields each
                // time the dialog is shown.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new AltClickFlagListener(this))
                .setOnCancelListener(new AltCancelFlagListener(this))
                .create();
            }
            break;

            case TRACK_INFO_TIMEOUT_DIALOG: {
                // As a managed dialog it is created once and reused, and onPrepareDialog starts a
                // new lookup each time it is shown.
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new AltCancelTaskListener(this));
            }
            break;

            default: {
                dialog = super.onCreateDialog(id);
            }
            break;
        }

        return dialog;
    }

    /**
     * Inflates the list menu, then the default menu. The share provider gets its intent now, so it
     * reflects the track known when the menu is created. The refresh item is kept only when
     * needRefreshAction is set, and an earlier spinner request is replayed on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);
		
        // Share
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressSpinner();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    } // onCreateOptionsMenu

    /**
     * Cancels any running track info lookup with interruption, forgets the service reference, and
     * clears the background image's drawables so the view no longer holds them.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);

        super.onDestroy();

        AudioService oldService = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * The row position is shifted by listOffset to give the playlist index, and a negative index
     * is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final int itemIndex = listOffset + position;
        if (itemIndex >= 0) {
            playTrack(itemIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Refresh saves the list position first, so updateListAdapter can restore it after the
     * expansion. The shuffle choices leave handled false, so those items are still offered to
     * ActionBarHelper and the superclass. The repeat choices count as handled only when a playlist
     * exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.refresh: {
                savePlaybackState();
                // Get the current track listing
                expandPlaylist();
                handled = true;
                break;
            }

            case R.id.share: {
                startActivity(createShareIntent());
                handled = true;
                break;
            }

            case R.id.stop: {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }

            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            }

            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            }

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }

            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
        // Anything not consumed here goes to ActionBarHelper first, then to the superclass.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    } // onOptionsItemSelected

    /**
     * The list position and playback state are written on every pause, before the activity can be
     * stopped or destroyed.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        savePlaybackState();
        retainingConfig = false;
    }

    /**
     * For the info dialog, each of artist, album, year, stream and description shows its heading,
     * separator and text only when the text is non-empty, and hides all three otherwise; an empty
     * title shows track_has_no_title. For the progress dialog, it starts the lookup that matches
     * the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == FIND_TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView temp;

                temp = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (temp != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                        temp.setText(getString(R.string.track_has_no_title));
                    }
                    else {
                        temp.setText(trackInfoTitle);
                    }
                }

                // Artist
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View nextSibling = trackInfoView.findViewById(R.id.artist_line);
                temp = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (nextSibling != null) {
                        nextSibling.setVisibility(View.VISIBLE);
                    }
                    if (temp != null) {
                        temp.setText(trackInfoArtist);
                        temp.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (nextSibling != null) {
                        nextSibling.setVisibility(View.GONE);
                    }
                    if (temp != null) {
                        temp.setVisibility(View.GONE);
                    }
                }

                // Album
                heading = trackInfoView.findViewById(R.id.album_heading);
                nextSibling = trackInfoView.findViewById(R.id.album_line);
                temp = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (nextSibling != null) {
                        nextSibling.setVisibility(View.VISIBLE);
                    }
                    if (temp != null) {
                        temp.setText(trackInfoAlbum);
                        temp.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (nextSibling != null) {
                        nextSibling.setVisibility(View.GONE);
                    }
                    if (temp != null) {
                        temp.setVisibility(View.GONE);
                    }
                }

                // Year
                heading = trackInfoView.findViewById(R.id.year_heading);
                nextSibling = trackInfoView.findViewById(R.id.year_line);
                temp = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (nextSibling != null) {
                        nextSibling.setVisibility(View.VISIBLE);
                    }
                    if (temp != null) {
                        temp.setText(trackInfoYear);
                        temp.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (nextSibling != null) {
                        nextSibling.setVisibility(View.GONE);
                    }
                    if (temp != null) {
                        temp.setVisibility(View.GONE);
                    }
                }

                // Shoutcast
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                nextSibling = trackInfoView.findViewById(R.id.shoutcast_line);
                temp = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (nextSibling != null) {
                        nextSibling.setVisibility(View.VISIBLE);
                    }
                    if (temp != null) {
                        temp.setText(trackInfoShoutcast);
                        temp.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (nextSibling != null) {
                        nextSibling.setVisibility(View.GONE);
                    }
                    if (temp != null) {
                        temp.setVisibility(View.GONE);
                    }
                }

                // Description
                heading = trackInfoView.findViewById(R.id.description_heading);
                nextSibling = trackInfoView.findViewById(R.id.description_line);
                temp = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (nextSibling != null) {
                        nextSibling.setVisibility(View.VISIBLE);
                    }
                    if (temp != null) {
                        temp.setText(trackInfoDescription);
                        temp.setVisibility(View.VISIBLE);
                        // The saved scroll offset is applied by a runnable posted to the scroll
                        // view, so it runs after this text change instead of during it.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new AltScrollToPositionRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (nextSibling != null) {
                        nextSibling.setVisibility(View.GONE);
                    }
                    if (temp != null) {
                        temp.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == TRACK_INFO_TIMEOUT_DIALOG) {
            // A live item's metadata is fetched unless its URL equals lastHtml, in which case
            // empty metadata is posted at once. Other items go to AssetInfoTask when they are
            // assets and to StreamInfoTask otherwise, and each task is kept in trackInfoTask so
            // onDestroy can cancel it. Without a pending item, an error toast is posted.
            final AudioItem trackItem = pendingTrackItem;
            if (trackItem != null) {
				if (trackItem.getSource().isLive()) {
                    if (differsFromLastHtml(trackItem.getUrl())) {
                        pendingTrackItem = trackItem;
                        AltItemPlayerListener listener = new AltItemPlayerListener(this, trackItem);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        trackInfoTask = task;
                        task.execute(trackItem.getUrl());
                    }
                    else {
                        postTrackInfo(trackItem, StreamMetadata.empty());
                    }
                }
                else {
                    pendingTrackItem = trackItem;
                    AltTrackInfoCallback trackCallback = new AltTrackInfoCallback(this, trackItem);
                    if (trackItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(trackCallback);
                        trackInfoTask = task;
						try {
							// Asset paths are resolved under the playlist folder: folder "audio"
							// with URL "t1.mp3" opens "audio/t1.mp3", while a null or empty folder
							// uses the URL unchanged. If opening fails, the lookup state is
							// cleared and AltTrackInfoRunnable is posted with the item.
							String url = trackItem.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							String fullUrl;
							if (folder == null || "".equals(folder)) {
								fullUrl = url;
							}
							else {
								fullUrl = folder + "/" + url;
							}
							
							// The task receives the asset's file descriptor rather than a URL.
							task.execute(getAssets().openFd(fullUrl));
						}
						catch (IOException ex) {
							ex.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new AltTrackInfoRunnable(this, trackItem));
							}
						}
                    }
                    else {
                        StreamInfoTask task = new StreamInfoTask(trackCallback);
                        trackInfoTask = task;
                        // Non-asset items are examined by their URL.
                        task.execute(trackItem.getUrl());
                    }
                }
            }
            else if (uiHandler != null) {
                uiHandler.post(new AltTrackInfoErrorToast(this));
            }
        }
    } // onPrepareDialog
	
    // Called when menu is opened, allowing dynamic selection and enablement of menu items
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Set the items for the Shuffle submenu
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        // Checks the submenu entry that matches the stored play order.
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                int id = (getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                item = submenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        // Set the items for the Repeat submenu
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                int id;

                // Any repeat mode outside the three known ones checks the off entry.
                RepeatMode currentMode = getRepeatMode();
                switch (currentMode) {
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
    } // onPrepareOptionsMenu

    /**
     * For an expandable playlist, a restart asks the manager again: an already expanded playlist
     * is expanded anew, and a saved one is reloaded with a one-day age limit (86,400,000 ms,
     * within int range). Any other status sends nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status = Audio95412_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it to the list and then clears it.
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

    /**
     * Marks that a configuration change is retaining this instance; onPause clears the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Stores the list scroll state, the pending lookup item, the track info texts and the flags
     * that onCreate reads back. The dialog's scroll offset is captured only while the info dialog
     * is showing and its scroll view is found; otherwise no offset is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", lastHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service with a START intent unless a bind is held or pending, registers
     * the service, ringtone and playlist manager receivers once each, and refreshes the seek bar.
     * onStop undoes each step, so every registration is paired with its start and stop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onActivityStarted(this);

        ActionBarHelper.setActionBarTheme(getSupportActionBar(), themeIndex);

        streamType = PodcastPreferences.getPlayerType(this);

        // Bind to the playback service if needed
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // Listen for broadcasts from the service
        if (audioServiceReceiver == null) {
            // The service receiver covers state, now-playing text, position, track change and
            // error broadcasts.
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio95412$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Listen for broadcasts from the ringtone helper
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio95412$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Listen for broadcasts from the playlist manager
        if (playlistManagerReceiver == null) {
            // The manager receiver covers loaded, not loaded, saved, expanded and error broadcasts
            // for this screen's playlist.
            IntentFilter filter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio95412$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateSeekBar();
    } // onStart

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * pending refresh task, unbinds the service and unregisters the three receivers. Cached view
     * references are dropped so the next start looks them up again, and the spinner is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audio95412_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cancelableTask != null) {
            cancelableTask.cancel(true);
            cancelableTask = null;
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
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
        trackTitleView = null;
        seekBar = null;

        hideProgressSpinner();

        ActivityTracker.onActivityStopped(this);
    } // onStop

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
