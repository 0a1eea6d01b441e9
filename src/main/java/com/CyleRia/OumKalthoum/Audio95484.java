/*
 * Drives a list screen that shows a fixed track playlist, hands tracks to a bound AudioService for
 * playback and mirrors the player's state in a seek bar, time labels and play/pause buttons. The
 * playlist is either built straight from resource arrays or, when expandable, loaded, expanded and
 * saved through Audio95484_PlaylistManager, which receives the list through its static current
 * playlist and whose broadcasts go to a receiver registered in onStart. Shuffle and repeat modes
 * are persisted in a shared preferences file and applied to both the activity's playlist and the
 * service's. Context menu actions set ringtones, share, cache or show track info; track info is
 * gathered by a background task started while a progress dialog is prepared, then shown in a
 * details dialog filled from the trackInfo fields. onStart binds the service and registers the
 * receivers, and onStop undoes both and saves an expandable playlist.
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
import android.content.res.AssetFileDescriptor;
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

public class Audio95484 extends SherlockListActivity implements View.OnClickListener {

	private static boolean enabledFlag = true;
	
	/**
	 * Consulted in onCreate to decide whether the action bar shows the home-as-up affordance for
	 * the "list" screen.
	 */
	private static HomeAsUpHelper navigationHelper = new HomeAsUpHelper();
	
    /**
     * Contents of the track info dialog; the strings and the description scroll offset are written
     * in onSaveInstanceState and read back in onCreate, so the dialog survives recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Background task currently gathering track info; onDestroy cancels it and showTrackInfo
     * clears it when a result arrives.
     */
    TrackInfoTask metadataLoadTask;
    private View trackInfoView;
    /**
     * Item whose info is being fetched for dialog 3; it stays non-null while a fetch is pending
     * and is saved under GettingTrackInfo so onCreate can tell that track info is being restored.
     */
    AudioItem pendingTrack;
    /**
     * URL compared against a live item's URL in hasChangedHtml; a match skips a new metadata fetch
     * and shows the dialog with empty metadata instead.
     */
    volatile String lastHtml;
	/**
	 * Theme index for the action bar, where -1 means not yet resolved; onCreate fills it once from
	 * ActionBarHelper and the share fallback text also uses it.
	 */
	int streamType = -1;
	
	Playlist playlist;
	AsyncTask listTask;

	/**
	 * True when the resource track list must go through the playlist manager; it decides whether
	 * onRestart reloads or re-expands and whether onStop saves the playlist.
	 */
	private boolean playlistIsExpandable;
	/**
	 * Set only on a fresh launch so that bindListAdapter may start track 0 once; it stays set
	 * until a call finds both a playlist and the service.
	 */
	boolean initialSelectionPending;
	private boolean retainingConfig;
	private Parcelable listState;
	/**
	 * Refresh action item, non-null only once the options menu exists and needRefreshAction is
	 * true.
	 */
	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	/**
	 * Remembers a spinner request made before refreshMenuItem existed; onCreateOptionsMenu starts
	 * the spinner once the item is found.
	 */
	private boolean startProgressWhenReady;	
    boolean showingTrackInfo;
	
	/**
	 * Added to list positions to turn them into playlist indices in row clicks, context menu
	 * creation and context menu selection.
	 */
	private int positionOffset;
	
    private int displayRotation = -1;
    private TextView trackTitleView;
    private ImageButton pauseButton;
    private ImageButton playButton;
    private ImageView backgroundImage;
    SeekBar seekBar;
	TextView currentTimeView;
    private TextView totalTimeView;
    String statusText;
	
	private Toast toast = null;

	/**
	 * serviceBound and serviceBindRequested together keep onStart from binding a second time while
	 * a bind is already under way; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	boolean cacheServiceBound;
	
	/**
	 * Switches for the ringtone, notification, alarm and share context entries and the share menu
	 * action; each starts enabled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	/**
	 * Replaced in every onStart by the player type read from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	boolean busy = false;
	
	private Audio95484$PlaylistManagerReceiver playlistManagerReceiver;	
	AudioService audioService;
	AudioCacheService audioCacheService;
	private Audio95484$AudioServiceReceiver audioServiceReceiver;
	private PlayerCacheSyncTask expandTask;
	private Audio95484$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Created with the activity and used to post dialog updates from task callbacks back onto its
	 * looper.
	 */
	private final Handler handler = new Handler();	
	
    private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection4(this); 
    
	/**
	 * Ticker for periodic position updates, started by startPositionUpdates and stopped by
	 * stopPositionUpdates.
	 */
	ProgressTicker2 positionUpdater = new ProgressTicker2(new BlinkRunnable2(this));
	
    /**
     * Posted on the seek bar by updateSeekBar one second after each refresh while the player is
     * playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable3(this);
  
    /**
     * Builds the status or share sentence for an item: its title, then, when any exist, the
     * non-empty album, artist and year in brackets joined by commas, then the URL when the item
     * has a subtitle. For title "Song", album "A", no artist and year "1960" the text is "Song (A,
     * 1960)". An item without a title falls back to its URL, and a null item or empty URL gives an
     * empty string; the result is always passed through the listening_to resource.
     */
    private String getNowPlayingText(AudioItem nowPlaying) {
        String trackTitle = "";
        if (nowPlaying != null) {
            String albumTitle = null;
            String artistName = null;
            String genre = null;      
            trackTitle = nowPlaying.getTitle();
            if ((trackTitle != null) && (trackTitle.length() > 0)) {
                albumTitle = nowPlaying.getAlbum();
                artistName = nowPlaying.getArtist();
                genre = nowPlaying.getYear();
                boolean hasAlbum, hasArtist, hasGenre;
                hasAlbum = ((albumTitle != null) && (albumTitle.length() > 0));
                hasArtist = ((artistName != null) && (artistName.length() > 0));
                hasGenre = ((genre != null) && (genre.length() > 0));
                if (hasAlbum || hasArtist || hasGenre) {
                    boolean appendComma = false;
                    // Brackets are opened only when at least one detail exists, so a bare title
                    // never gets an empty "()".
                    trackTitle = trackTitle + " (";
                    if (hasAlbum) {
                        trackTitle = trackTitle + albumTitle;
                        appendComma = true;
                    }
                    if (hasArtist) {
                        // appendComma records that a detail was already written, so commas appear
                        // only between present parts.
                        if (appendComma) {
                            trackTitle = trackTitle + ", ";
                        }
                        trackTitle = trackTitle + artistName;
                        appendComma = true;
                    }
                    if (hasGenre) {
                        if (appendComma) {
                            trackTitle = trackTitle + ", ";
                        }
                        trackTitle = trackTitle + genre;
                    }
                    trackTitle = trackTitle + ")";
                }
                if (nowPlaying.hasSubtitle()) {
                    if (trackTitle.length() > 0) {
                        trackTitle = trackTitle + " ";
                    }
                    trackTitle = trackTitle + nowPlaying.getUrl();
                    
                }
            } else {
                // An untitled item is described by its URL, with a null URL normalised to an empty
                // string before formatting.
                trackTitle = nowPlaying.getUrl();
                if ((trackTitle == null) || (trackTitle.length() == 0)) {
                    trackTitle = "";
                } else {
                    trackTitle = nowPlaying.getUrl();
                }
            }
        }
        return getString(R.string.listening_to, trackTitle);
    }
	
	/**
	 * Checks in order that external storage is mounted, that a playlist exists, that the index is
	 * valid, that the item is not a live stream and, for the phone ringtone type, that the device
	 * has telephony; each failed check shows a toast and stops. Otherwise the item, the playlist
	 * folder and the type go to SetRingtoneService, whose outcome broadcasts are caught by the
	 * ringtone receiver registered in onStart. type must be one of the three RingtoneManager
	 * types, because getRingtoneTypeName throws for any other in the error toasts.
	 */
	private void setRingtoneFromTrack(int position, int type) {
		String sdCardState = Environment.getExternalStorageState();		
		if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
			AudioItem item = null;
			if (playlist != null) {
				// An invalid index leaves item null, which is reported below as an unreadable
				// selection.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getSource().isLive()) {
						// Cannot set the ringtone from a stream.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if ((!hasTelephony()) && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();						
					} else {
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
						ringtoneIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());						
						ringtoneIntent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
						startService(ringtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// SD card unavailable.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}		
	}	
	
    /**
     * Rebuilds the playlist with the persisted shuffle and repeat modes and asks the playlist
     * manager service to expand it from the track resource arrays and save the result to the JSON
     * file. The list reaches that service through the static setCurrentPlaylist, so it is set
     * before the service is started, and the refresh spinner is shown while the request is
     * pending. If the builder returns null, a toast is shown and the existing playlist is bound
     * again instead.
     */
    final void expandPlaylist() {
        Intent managerIntent = new Intent("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio95484_PlaylistManager.class);  
        Playlist expandedPlaylist = new PlaylistExpander(this)
                .withKey("Audio95484/playlist_527128_499528_95484")
                .withSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .withClassName(getClass().getName())
        		.build();
        if (expandedPlaylist != null) {
        	Audio95484_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            managerIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio95484_track_files);
            managerIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio95484_track_titles);
            managerIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio95484_track_descriptions);
            managerIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio95484_track_types);            
            managerIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95484_playlist.json");
            managerIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(managerIntent);
            showRefreshProgress();
        } else {
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	bindListAdapter(getListView());
        }        
    }	
    
    /**
     * Creates the adapter on first use or points the existing one at the current playlist, then
     * restores the scroll position stored by saveListPosition, where the defaults of 0 and 0 put
     * the first row at the top. Does nothing when listView is null.
     */
    void bindListAdapter(ListView listView) {
        if (listView != null) {
        	if (getListAdapter() == null) {
        		setListAdapter(new PlaylistAdapter(this,
        				playlist,
        				R.layout.audio_list_row_audio95484));
        	} else {
                // Swapping the playlist on the existing adapter keeps a single adapter across
                // reloads and expansions.
                PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
                if (pa != null) {
                	pa.setPlaylist(playlist);
                }        		
        	}
        	SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        	if (preferences != null) {
        		int savedListIndex = preferences.getInt("listIndex", 0);
        		int savedListTop = preferences.getInt("listTop", 0);
        		getListView().setSelectionFromTop(savedListIndex, savedListTop);
        	}
        	// Auto start only happens once both the playlist and the service are known; otherwise
        	// the pending flag survives for a later call.
        	if ((initialSelectionPending) && (playlist != null) && (audioService != null)) {
	        	boolean playingList = playlist.isSameAs(audioService.getPlaylist());
	            // Starts track 0 when the player is preparing, or is stopped on a different
	            // playlist; a stopped player already on this list is left alone.
	            if ((audioService.isPreparing()) ||
	            	((audioService.isIdle()) && (!playingList))) {	            	
	            	playTrack(0);
	            }
	            initialSelectionPending = false;
        	}
        }    	
    }
    
    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAge in
     * milliseconds; callers pass 86400000, which is 24 hours, or 0. The manager receiver
     * registered in onStart listens for the loaded and not-loaded broadcasts.
     */
    private void loadPlaylist(long maxAge) {
    	Intent managerIntent = new Intent("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.action.LOAD", null,
    			this, Audio95484_PlaylistManager.class);
    	managerIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95484_playlist.json");
    	managerIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    	startService(managerIntent);    	
    }
    
    /**
     * Removes the spinner and clears any deferred start so a later onCreateOptionsMenu does not
     * show it again.
     */
    final void hideRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
    	startProgressWhenReady = false;
    }    
    
    /**
     * The intent carries only the file name, so the playlist is handed over through the static
     * current playlist before the service is started.
     */
    final void savePlaylist() {
    	Intent managerIntent = new Intent("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.action.SAVE", null,
    			this, Audio95484_PlaylistManager.class);
    	managerIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95484_playlist.json");
    	Audio95484_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(managerIntent);
    }    
    
    // Clears the pending request and shows the track info on the UI thread.
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
    	// Clearing both marks the fetch as finished, so onSaveInstanceState stops saving
    	// GettingTrackInfo.
    	metadataLoadTask = null;
    	pendingTrack = null;
    	if (handler != null) {
    		handler.post(new PlaybackReadyRunnable(this, item, metadata));
    	}
    }
    
    /**
     * Fills the fields that onPrepareDialog reads for dialog 2. Real metadata, meaning anything
     * other than the shared empty instance compared by reference, puts the current song under the
     * item title after a blank line and builds a stream block of status, listener counts and
     * bitrate; otherwise only the item title is used and the stream block is empty. For item
     * "Station" and song "Song" the title becomes "Station", two line separators, then "Song".
     * Artist, album and year are always emptied so the dialog hides those sections, and the
     * description comes from the item.
     */
    void fillTrackInfo(AudioItem item, StreamMetadata metadata) {
    	if ((metadata != null) &&
    			(metadata != StreamMetadata.empty())) {
    		String newline = System.getProperty("line.separator");
    		String title = metadata.getSongTitle();
    		// getSongTitle must not return null here, since its length is read directly.
    		if (title.length() > 0) {
    			trackInfoTitle = item.getTitle() + newline + newline + title;
    		} else {
    			trackInfoTitle = item.getTitle();
    		}
    		String statusStr;
    		// A stream status of 0 reads as offline and any other value as online.
    		if (metadata.getStreamStatus() != 0) {
    			statusStr = getString(R.string.metadata_status_online);
    		} else {
    			statusStr = getString(R.string.metadata_status_offline);    			
    		}
    		trackInfoShoutcast = statusStr + newline +
    				getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getMaxListeners()) + newline +
    				getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newline +
    				getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline +
    				getString(R.string.metadata_bitrate, metadata.getBitrate());
    	} else {
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast ="";
    	}
    	trackInfoArtist ="";
    	trackInfoAlbum ="";
    	trackInfoYear ="";
    	trackInfoDescription = item.getDescription();		
	}    
    
    /**
     * True only when the cache service is bound and the file path it maps the URI to exists; a
     * null or empty URI is never cached.
     */
    boolean isCached(String uri) {
    	return ((audioCacheService != null) &&
    			(uri != null) &&
    			(uri.length() > 0) &&
    			new File(audioCacheService.getFilePath(uri)).exists());
    }
    
    // Hands the given playlist to the player, keeping the current track selected
    // when the player's playlist matches it.
    void updateServicePlaylist(Playlist newPlaylist) {
    	if ((audioService != null) && (newPlaylist != null)) {
    		Playlist servicePlaylist = audioService.getPlaylist();
    		if (servicePlaylist != null) {
    			
    			// When the service already plays a list other than the activity's, the new list is
    			// accepted only if isSameAs matches it to the service's list; otherwise the method
    			// returns and the service is left untouched.
    			if (!servicePlaylist.isEqualTo(playlist)) {
    				if (!servicePlaylist.isSameAs(newPlaylist)) {
    					return;
    				}
    				// The service's own current index is kept while it still points at the playing
    				// item; otherwise the playing item is looked up in the new list, first as an
    				// item and then by URL, giving -1 when it is absent or nothing plays.
    				int index = servicePlaylist.getCurrentIndex();
    				if ((index == -1) ||
    						(!AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem()))) {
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
    				// Only a valid index is copied, so a track missing from the new list leaves
    				// the new list's current index as it was.
    				if (newPlaylist.isValidIndex(index)) {
    					newPlaylist.setCurrentIndex(index);
    				}
    			}
    			// The player state is copied whenever the service has a playlist, including when
    			// that playlist already equals the activity's.
    			newPlaylist.setState(audioService.getPlayerState());
    		}
    		// With no service playlist the new list is installed without any matching.
    		audioService.setPlaylist(newPlaylist);
    		audioService.reset();
    	}
    }
    
    /**
     * The ticker starts only once the current time label has been found, and that label is made
     * visible with it.
     */
    void startPositionUpdates() {
    	if ((positionUpdater != null) && (currentTimeView != null)) {
    		positionUpdater.start();
    		currentTimeView.setVisibility(View.VISIBLE);
    	}
    }
    
    void stopPositionUpdates() {
    	if (positionUpdater != null) {
    		positionUpdater.stop();
    	}
    }
    
    /**
     * The seek bar is looked up lazily because onStop drops the cached reference.
     */
    void resetSeekBar() {
    	if (seekBar == null) {
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	}
    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}
    	setCurrentTimeText("0:00");
    }
    
    /**
     * Both modes are read from preferences, so the indicators show whatever was last persisted.
     */
    void updateIndicators() {
    	updateShuffleIndicator(getShuffleMode());
    	updateRepeatIndicator(getRepeatMode());
    }
    
    /**
     * Any play order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder shuffleMode) {
        ImageView indicator = (ImageView)
        		findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (shuffleMode) {
            	case SEQUENTIAL:
					indicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
            	case SHUFFLE:
            		indicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
            	default:
            		indicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;            		
            }
        }        
    }
    
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicator = (ImageView)
        		findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
				case OFF:
					indicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
            }
        }
   
    }
    
    /**
     * Applies the play order to the activity's playlist and to the service's playlist, shuffling
     * for SHUFFLE, then updates the indicator, persists the enum name under PLAYLIST_MODE for
     * getShuffleMode and shows toastText when it is non-empty. Menu callers pass null to skip the
     * toast.
     */
    private void setShuffleMode(PlayOrder shuffleMode, String toastText) {
        if (playlist != null) {
            playlist.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE) {
            	playlist.shuffle();
            }
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
        	audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
        	audioPlaylist.setPlayOrder(shuffleMode);
        	if (shuffleMode == PlayOrder.SHUFFLE) {
        		boolean isSamePlaylist = false;
        		if (playlist != null) {
        			// The service's list is shuffled only when hasSameOrder returns false against
        			// the activity's list; when it returns true that list keeps its current order.
        			isSamePlaylist = audioPlaylist.hasSameOrder(playlist);
        		}
        		if (!isSamePlaylist) {
        			audioPlaylist.shuffle();
        		}
        	}
        }
	    updateShuffleIndicator(shuffleMode);
	    SharedPreferences sharedPreferences =
			getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
	    if (sharedPreferences != null) {
		    SharedPreferences.Editor editor = sharedPreferences.edit();
		    if (editor != null) {
			    // The enum name is stored so that valueOf in getShuffleMode can read it back;
			    // commit writes the change before returning.
			    editor.putString("PLAYLIST_MODE", shuffleMode.name());
			    editor.commit();
		    }
	    }
	    if ((toastText != null) && (toastText.length() > 0)) {
	    	showToast(toastText);
	    }
    }
    
    /**
     * Sets the mode on the service and on the activity's playlist, refreshes the indicator and
     * persists the enum name under REPEAT_MODE, which getRepeatMode reads back.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
        	audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
    	SharedPreferences sharedPreferences =
    		getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
    	if (sharedPreferences != null) {
    		SharedPreferences.Editor editor = sharedPreferences.edit();
    		if (editor != null) {
    			editor.putString("REPEAT_MODE", repeatMode.name());
    			editor.commit();
    		}
    	}
	    if ((toastText != null) && (toastText.length() > 0)) {
	    	showToast(toastText);
	    }    	
    }
    
    /**
     * The pause button shows only while playing and while the service holds this activity's
     * playlist; in every other case the play button shows. Both buttons are looked up lazily when
     * not yet cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean playingList = playing && isPlayingPlaylist();
        if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingList) {
            	playButton.setVisibility(View.GONE);
            } else {
            	playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingList) {
            	pauseButton.setVisibility(View.VISIBLE);
            } else {
            	pauseButton.setVisibility(View.GONE);
            }        	
        }    		
    }
    
	/**
	 * A null value counts as unchanged, so no live metadata fetch starts without a URL.
	 */
	boolean hasChangedHtml(String html) {
		return ((html != null) &&
				(!html.equals(lastHtml)));
	}	
	
	/**
	 * Selects index in the activity's playlist, installs that playlist in the service, turns auto
	 * play off and sends a play intent carrying the index. The list adapter must already be set,
	 * because its getItem is called directly; nothing is sent when that item is null or there is
	 * no service reference yet. The same intent is used to bind when the service is not bound,
	 * otherwise the seek bar is refreshed at once.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(index);
		if ((selectedItem != null) && (audioService != null)) {
			// Set the audio type to use the playlist as a stream source,
			// reset it if needed, and go to start playing it.
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoPlay(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			serviceIntent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX", index);
			startService(serviceIntent);
			// Dropping the cached title view makes the next updateSeekBar fetch and show the
			// service's now-playing text.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(serviceIntent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}    
	
	/**
	 * A single Toast is reused, so rapid changes replace its text instead of queuing several
	 * toasts.
	 */
	private void showToast(String toastText) {
		if ((toastText != null) && (toastText.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);			
				toast.show();
			}
		}		
	}	
	
	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName = "";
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
	 * True if the player (AudioService) exists and is currently playing the playist
	 * managed by the activity.
	 * @return true if the player exists and is playing the managed playlist
	 */	
    final boolean isPlayingPlaylist() {
    	return ((audioService != null) && 
    			(playlist != null) && 
    			playlist.isSameAs(audioService.getPlaylist())); 
    }	
	
	/**
	 * Telephony is assumed when no TelephonyManager is returned, so only a device that reports no
	 * phone type is treated as lacking it.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(
				Context.TELEPHONY_SERVICE);
		return ((tm == null) || 
				(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}    
	
    /**
     * Reads the persisted REPEAT_MODE name, defaulting to OFF. Enum valueOf never returns null and
     * throws for a stored name that is not a RepeatMode constant, so the fallbacks to the
     * playlist, the service or OFF are reached only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
		SharedPreferences sharedPreferences =
			getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Same lookup as getRepeatMode for the PLAYLIST_MODE name, defaulting to SEQUENTIAL, with
     * fallbacks to the playlist, the service or SEQUENTIAL only when no preferences object is
     * returned.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder playlistMode = null;
		SharedPreferences sharedPreferences =
				getSharedPreferences("com.CyleRia.OumKalthoum.AudioActivity", MODE_PRIVATE);
    	if (sharedPreferences != null) {
    		playlistMode = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    	}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}        	
        return playlistMode;
    }    
    
    /**
     * Stores the first visible row and the pixel offset of its top edge so bindListAdapter can
     * restore the same scroll; row 12 scrolled up by 30 pixels gives listIndex 12 and listTop -30.
     * The playlist's state name and current index are stored alongside when a playlist exists.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View topItem = getListView().getChildAt(0);
        int listTop = ((topItem == null ? 0 : topItem.getTop()));
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
        	SharedPreferences.Editor editor = preferences.edit();
        	if (editor != null) {
        		editor.putInt("listIndex", listIndex);
        		editor.putInt("listTop", listTop);
	        	if (playlist != null) {
	        		editor.putString("playerState", playlist.getState().name());
	        		editor.putInt("currentTrack", playlist.getCurrentIndex());
	        	}
        		editor.commit();
        	}
        }    	
    }
    
    /**
     * Builds a plain text send intent. The text comes from the service's now-playing text when it
     * has a track, ignoring the no_track placeholder, plus the URL of an item with a subtitle;
     * failing that, from the playlist's current item through getNowPlayingText; and when still
     * empty, from the listening_to resource with the theme name for streamType.
     */
    private Intent createShareIntent() {
    	String shareText = "";
    	if ((audioService != null) &&
    			(audioService.hasTrack())) {
	        String trackTitle = audioService.getNowPlayingText();
	        if ((trackTitle != null) && 
	        		(trackTitle.length() > 0) && 
	        		(!trackTitle.equals(getString(R.string.no_track)))) {
	            shareText = getString(R.string.listening_to, trackTitle);
	        }
        	AudioItem currentTrack = audioService.getCurrentItem();
        	if ((currentTrack != null) &&
        			(currentTrack.hasSubtitle())) {
        		if (shareText.length() > 0) {
                    shareText = shareText + " ";        			
        		}
        		shareText = shareText + currentTrack.getUrl();
        	}
    	} else if (playlist != null) {
    		if (playlist.getCurrentIndex() != -1) {
    			AudioItem nowPlaying = playlist.getCurrentItem();
    			shareText = getNowPlayingText(nowPlaying);
    		}
    	}
    	if (shareText.length() == 0) {
    		shareText = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, streamType));
    	}
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);   
        return intent;
    }
    
    /**
     * statusText keeps the last title text so onSaveInstanceState can carry it across recreation.
     */
    final void setTrackTitle(String text) {
    	statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }    
    
	final void setCurrentTimeText(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}
    
    private void setTotalTimeText(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }		
	}    
    
	/**
	 * Shows the indeterminate spinner in the refresh action; before that item exists it only sets
	 * startProgressWhenReady, which onCreateOptionsMenu checks once refreshMenuItem is found.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
    /**
     * Looks the seek bar up again and, only while the service plays this activity's playlist,
     * enables it and syncs its range, position, time labels, seek listener and play/pause buttons;
     * otherwise the bar is disabled. A position or duration of -1 shows "0:00".
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && (isPlayingPlaylist())) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is fetched only when no title view is cached, which playTrack and
                    // onStop force by dropping it.
                    if (trackTitleView == null) {
                    	setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                    	setTotalTimeText(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Removing first keeps a single pending update however often this method
                        // runs.
                        seekBar.removeCallbacks(progressRunnable);
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);                	
                }
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener3(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }  else {
                seekBar.setEnabled(false);
            }
        }
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	@Override
	public void onBackPressed() {
		// ActivityTracker sees the back press before the default handling finishes the activity.
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}
	
    @Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Set the audio type to use the playlist as a stream source,
					// reset it if needed, and go to start playing it.
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent serviceIntent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					serviceIntent.putExtra("com.CyleRia.OumKalthoum.extra.TRACK_INDEX",
							(playlist != null ? playlist.getCurrentIndex() : 0));
					serviceIntent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(serviceIntent);
				} else {
					if (playlist != null) {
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
				if (isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(serviceIntent);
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
				PlayOrder shuffleMode = getShuffleMode();
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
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
		boolean retValue;
		int itemId = item.getItemId();
		if (itemId != AdapterView.INVALID_POSITION) {
			int position = itemId + positionOffset;
			switch (item.getGroupId()) {
				case 1: // Ringtone
					if (ringtoneEnabled) {
						setRingtoneFromTrack(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // Notification Sound
					if (notificationEnabled) {
						setRingtoneFromTrack(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // Alarm Sound
					if (alarmEnabled) {
			            setRingtoneFromTrack(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: // Share
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem shareItem = playlist.getItem(position);
							if (shareItem != null) {
								String shareText = getNowPlayingText(shareItem);
								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to, ActionBarHelper.themeNameFor(this, streamType));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
					    		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();									
							}
						} else {
				    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();							
						}							
						if (shareIntent != null) {
						    startActivity(shareIntent);
					    }
					}
					break;
				case 6: // Track Info
					if (playlist != null) {
						AudioItem aboutItem = playlist.getItem(position);
						if (aboutItem != null) {
				            aboutItem.getSource().isLive();
				            pendingTrack = aboutItem;
				            // Dialog 3 is the progress dialog; preparing it in onPrepareDialog
				            // starts the info fetch for pendingTrack.
				            showDialog(3);
						}
			        }
					break;
				case 11: // Cache while listening
					if (playlist != null) {
						AudioItem cacheItem = playlist.getItem(position);
						if (cacheItem != null) {
							// Only downloadable, non-live items are cached. With the cache service
							// bound the call goes to it directly; otherwise a DOWNLOAD intent
							// starts that service, with autoplay true here and false in the
							// background variant below.
							if ((cacheItem.isDownloadable()) &&
									(!cacheItem.getSource().isLive())) {
								if (audioCacheService != null) {
									audioCacheService.download(cacheItem.getUrl(), false, true);
								} else {
									Intent downloadIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", cacheItem
											.getUrl());
									downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY",
											true);
									startService(downloadIntent);
								}
							}
						}
					}
					break;
				case 12: // Cache in the background
					if (playlist != null) {
						AudioItem cacheItem = playlist.getItem(position);
						if (cacheItem != null) {
							if ((cacheItem.isDownloadable()) &&
									(!cacheItem.getSource().isLive())) {
								if (audioCacheService != null) {
									audioCacheService.download(cacheItem.getUrl(), false, false);
								} else {
									Intent downloadIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", cacheItem
											.getUrl());
									downloadIntent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY",
											false);
									startService(downloadIntent);
								}
							}
						}
					}
					break;
				case 13: // Cancel the download
					if ((playlist != null) &&
							(audioCacheService != null)) {
						AudioItem cancelItem = playlist.getItem(position);
						if (cancelItem != null) {
							audioCacheService.cancelDownload(cancelItem.getUrl());
						}
					}
					break;
				case 14: // Play
			        playTrack(position);
					break;
				case 15:
			        playTrack(position);
					break;
				case 16: // Pause
					if ((audioService != null) &&
							(playlist != null)) {
						// Pause, stop and reset act on the player only for the row that the
						// service is currently playing from this playlist.
						boolean inUse = 
								(playlist.isSameAs(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position));
						if (inUse) {
							audioService.reset();
							audioService.setAutoPlay(false);
							Intent serviceIntent = new Intent(audioService.getPauseAction(),
									null, this, audioService.getClass());
							startService(serviceIntent);
						}
					}
					break;
				case 17: // Stop
					if ((audioService != null) &&
							(playlist != null)) {
						boolean inUse = 
								(playlist.isSameAs(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position));
						if (inUse) {
							audioService.reset();
							audioService.setAutoPlay(false);
							Intent serviceIntent = new Intent(audioService.getStopAction(),
									null, this, audioService.getClass());
							startService(serviceIntent);
						}
					}
					break;
				case 18: // Reset position
					if ((audioService != null) &&
							(playlist != null)) {
						// For the playing row the player also seeks to 0; for any other row only
						// the cache service's stored position is cleared, and the list is redrawn
						// only when one of these happened.
						boolean hasChanged = false;
						boolean inUse = 
								(playlist.isSameAs(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position));
						if (inUse) {
							audioService.reset();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setPosition(playlist.getUrlAt(position), 0);
							}
							hasChanged = true;
						} else if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUrlAt(position), 0);
							hasChanged = true;
						}
						if (hasChanged) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19: // Delete
					if (playlist != null) {
						AudioItem deleteItem = playlist.getItem(position);
						if (deleteItem != null) {
							if (audioCacheService != null) {
								// Deletion goes straight to a bound cache service, or otherwise
								// through a DELETE intent that starts it.
								audioCacheService.deleteItem(deleteItem.getUrl());
							} else {
								Intent deleteIntent = new Intent("com.CyleRia.OumKalthoum.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", deleteItem
										.getUrl());
								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			retValue = true;
		} else {
			retValue = super.onContextItemSelected(item);
		}
		return retValue;
	}	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
        	musicControlsStub.setLayoutResource(R.layout.music_controls);
        	// With NO_ID the inflated view keeps its own id, so the controls are found through it
        	// as laid out.
        	musicControlsStub.setInflatedId(View.NO_ID);
        	View inflated = musicControlsStub.inflate();
        	if (inflated == null) {
        		musicControlsStub.setVisibility(View.GONE);
        	} else {
	            TextView trackTitleText = (TextView) inflated.findViewById(R.id.track_title);
	            if (trackTitleText != null) {
	                try {
						// parseColor throws IllegalArgumentException for a string it cannot parse,
						// in which case the text keeps its default color.
						trackTitleText.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
					}
	        	}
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
        if (streamType == -1) {
            streamType = ActionBarHelper.themeIndexFor(this);
        }    
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.configureActionBar(actionBar, false, navigationHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyActionBarTheme(this, actionBar, streamType);
        }            
        ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(
				backgroundImage,
				getResources(), 
				R.drawable.audio95484_background_image);	
		}
		boolean restoringTrackInfo;
        if (savedInstanceState != null) {
        	showingTrackInfo =
        		savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastHtml = savedInstanceState.getString("LastBad7Html");
        	String logMessage = "got mLastBad7Html: " + lastHtml;
        	pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        	// A pending fetch or an open info dialog counts as restoring track info, which changes
        	// the load age passed below.
        	restoringTrackInfo = (pendingTrack != null) || showingTrackInfo;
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
        	startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");        	
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
        	restoringTrackInfo = false;
        }
    	// Only a fresh launch may auto-start track 0 in bindListAdapter.
    	initialSelectionPending = (savedInstanceState == null);        
        if (!Audio95484_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistIsExpandable = Playlist.isExpandable(this,
        			R.array.Audio95484_track_types,
        			R.array.Audio95484_track_files);      	
        	if (playlistIsExpandable) {
        		needRefreshAction = true;
        		// A fresh launch passes 86400000 milliseconds, which is 24 hours; restoring or
        		// showing the info dialog passes 0.
        		loadPlaylist((!showingTrackInfo &&
        				!restoringTrackInfo) ?
                        86400000L :
        				0L);
        	} else {
        		playlist = new PlaylistExpander(this)
        				.withKey("Audio95484/playlist_527128_499528_95484")
        				.fromResources(this,
        						R.array.Audio95484_track_files,
        						R.array.Audio95484_track_titles,
        						R.array.Audio95484_track_descriptions,
        						R.array.Audio95484_track_types)
        						.withSource(PlaylistSource.AUTOMATIC)
        						.setPlayOrder(getShuffleMode())
        						.setRepeatMode(getRepeatMode())
        						.withClassName(getClass().getName())
        						.build();
        		bindListAdapter(listView);
        	}        		
        } else {
        	// A fresh launch while the manager is busy still decides whether the refresh action
        	// appears; a recreated activity keeps the flags read from its bundle.
        	if (savedInstanceState == null) {
            	playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Audio95484_track_types,
                        R.array.Audio95484_track_files);
            	needRefreshAction = playlistIsExpandable;
        	}
        	if (Audio95484_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentLayout = 
        		(LinearLayout) findViewById(R.id.contentLayout);
        ActivityTracker.onActivityCreated(this, contentLayout);
		ThemeHelper.applyTheme(this);
		Display display = (
				(WindowManager) getSystemService(Context.WINDOW_SERVICE)).
				getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();						
		}
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
    		ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, view, menuInfo);
    	AdapterView.AdapterContextMenuInfo info =
    			(AdapterView.AdapterContextMenuInfo)
    			menuInfo;
    	int position = info.position + positionOffset;
    	if ((playlist != null ) && (playlist.isValidIndex(position))) {
    		AudioItem aboutItem = playlist.getItem(position);
	    	if (aboutItem != null) {
	    		menu.setHeaderTitle(aboutItem.getTitle());
	            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	        } else {
	        	menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
            if ((ringtoneEnabled) && (hasTelephony())) {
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
        Dialog dialog;
        switch (id) {
        	case 3:
        		ProgressDialog progressDialog = new ProgressDialog(this);
        		dialog = progressDialog;
        		progressDialog.setMessage(getString(R.string.getting_track_info));
        		progressDialog.setIndeterminate(true);
        		progressDialog.setOnCancelListener(new PlayerTaskCancelListener(this));
        		break;
        	case 2:
        		trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
        		dialog = new AlertDialog.Builder(this)
        		.setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new PlayerDialogDismissListener(this))            
                .setOnCancelListener(new PlayerCancelListener(this))
                .create();
        		break;            
        	case 0:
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
    	if (shareMenuEnabled) {
    		MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
            	ShareActionProvider shareProvider = (ShareActionProvider)
            			shareItem.getActionProvider();
                if (shareProvider != null) {
                	shareProvider.setShareHistoryFileName("share_history.xml");
                	shareProvider.setShareIntent(createShareIntent());
                }
            }
    	} else {
    		menu.removeItem(R.id.share);
    	}
    	inflater.inflate(R.menu.default_options_menu, menu);
    	if (needRefreshAction) {
    		refreshMenuItem = menu.findItem(R.id.refresh);
    		if (startProgressWhenReady) {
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
		ActivityTracker.onActivityDestroyed(this);	
		super.onDestroy();
	    AudioService player = audioService;    
	    if (metadataLoadTask != null) {
	    	metadataLoadTask.cancel(true);
	    	metadataLoadTask = null;
	    }
	    pendingTrack = null;
	    audioService = null;	
	    if (backgroundImage != null) {
	    	backgroundImage.setImageDrawable(null);
	    	backgroundImage.setBackgroundDrawable(null);
	    	backgroundImage = null;
	    }
	}
    
    @Override
    protected void onListItemClick(ListView listView, View view,
    		int position, long id) {
    	int actualPosition = position + positionOffset;
    	if (actualPosition >= 0) {
    		playTrack(actualPosition);
    	}
        super.onListItemClick(listView, view, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {	
    	int id = item.getItemId();
    	boolean optionProcessed = false;
		switch (id) {
			case R.id.stop:
				if (audioService != null) {
					Intent serviceIntent =
						new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
					startService(serviceIntent);  
				}
                optionProcessed = true;	                
		        break;
			case R.id.refresh:
				// The scroll position is saved first so bindListAdapter can restore it when the
				// expanded list is bound.
				saveListPosition();
				expandPlaylist();          	
				optionProcessed = true;
		        break;                   	
            case R.id.share:
           		startActivity(createShareIntent());
           		optionProcessed = true;
            	break;
            case R.id.shuffle_mode_on:
            	setShuffleMode(PlayOrder.SHUFFLE, null);
            	break;
            case R.id.shuffle_mode_off:
            	setShuffleMode(PlayOrder.SEQUENTIAL, null);
            	break;
            case R.id.repeat_mode_off:
                // The repeat items need a playlist; without one they are left to the other
                // handlers.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    optionProcessed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    optionProcessed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    optionProcessed = true;
                }
                break;            
            case R.id.goto_current_track:
            	if (playlist != null) {
            		AudioService player = audioService;
            	}
            	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                optionProcessed = true;
                break;
            default:
            	break;
		}           	
    	if ((optionProcessed) ||
    			(ActionBarHelper.handleOptionsItem(this, item)) ||
    			(super.onOptionsItemSelected(item))) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    @Override
    protected void onPause() {
    	ActivityTracker.onActivityPaused(this);
		super.onPause();
		saveListPosition();
    	retainingConfig = false;
    }
    
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {			
			if ((showingTrackInfo) &&
					(trackInfoView != null)) {
		        TextView trackInfoTitleText =
		        		(TextView) trackInfoView.findViewById(R.id.title_text);
		        if (trackInfoTitleText != null) {
		        	if ((trackInfoTitle != null) &&
		        			(trackInfoTitle.length() > 0)) {
		        		trackInfoTitleText.setText(trackInfoTitle); 		        		
		        	} else {
		        		trackInfoTitleText.setText(getString(R.string.track_has_no_title)); 
		        	}		        	
		        }
		        final View artistHeading =
		        		trackInfoView.findViewById(R.id.artist_heading);
		        final View artistLine =
		        		trackInfoView.findViewById(R.id.artist_line);
		        TextView artistText =
		        		(TextView)
		        		trackInfoView.findViewById(R.id.artist_text);          
		        if ((trackInfoArtist != null) &&
		        		(trackInfoArtist.length() > 0)) {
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
		        final View albumHeading =
		        		trackInfoView.findViewById(R.id.album_heading);
		        final View albumLine =
		        		trackInfoView.findViewById(R.id.album_line);
		        TextView albumText =
		        		(TextView) trackInfoView.findViewById(R.id.album_text);           
		        if ((trackInfoAlbum != null) &&
		        		(trackInfoAlbum.length() > 0)) {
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
		        final View yearHeading =
		        		trackInfoView.findViewById(R.id.year_heading);
		        final View yearLine =
		        		trackInfoView.findViewById(R.id.year_line);
		        TextView yearText =
		        		(TextView) trackInfoView.findViewById(R.id.year_text);             
		        if ((trackInfoYear != null) &&
		        		(trackInfoYear.length() > 0)) {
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
		        final View shoutcastHeading =
		        		trackInfoView.findViewById(R.id.shoutcast_heading);
		        final View shoutcastLine =
		        		trackInfoView.findViewById(R.id.shoutcast_line);
		        TextView shoutcastText =
		        		(TextView) trackInfoView.findViewById(R.id.shoutcast_text);                
		        if ((trackInfoShoutcast != null) &&
		        		(trackInfoShoutcast.length() > 0)) {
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
		        final View descriptionHeading =
		        		trackInfoView.findViewById(R.id.description_heading);
		        final View descriptionLine =
		        		trackInfoView.findViewById(R.id.description_line);
		        TextView descriptionText =
		        		(TextView) trackInfoView.findViewById(R.id.description_text); 
		        if ((trackInfoDescription != null) &&
		        		(trackInfoDescription.length() > 0)) {        	
		            if (descriptionHeading != null) {
		                descriptionHeading.setVisibility(View.VISIBLE);
		            }
		            if (descriptionLine != null) {
		                descriptionLine.setVisibility(View.VISIBLE);
		            }		        
		        	if (descriptionText != null) {
		        		descriptionText.setText(trackInfoDescription);
		        		descriptionText.setVisibility(View.VISIBLE);
		        		ScrollView scrollView =
		        				(ScrollView) trackInfoView.findViewById(R.id.scrollview);
		        		if (scrollView != null) {
		        			// Posting lets the scroll run after the dialog's views have been laid
		        			// out.
		        			scrollView.post(new PlayerScrollToPositionRunnable(this, scrollView));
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
			AudioItem aboutItem = pendingTrack;
			if (aboutItem != null) {
				if (aboutItem.getSource().isLive()) {
					String lastUri = aboutItem.getUrl();
					if (hasChangedHtml(lastUri)) { 
						pendingTrack = aboutItem;
						MetadataLoadListener listener = new MetadataLoadListener(this, aboutItem);
						MetadataFetchTask metadataFetchTask = new MetadataFetchTask(listener);
				        metadataLoadTask = metadataFetchTask;
				        metadataFetchTask.execute(new String[] {aboutItem.getUrl()});
					} else {
						// A repeated URL completes the dialog with the empty metadata, which
						// fillTrackInfo treats as having no stream details.
						showTrackInfo(aboutItem, StreamMetadata.empty());
					}
	        	} else {
					pendingTrack = aboutItem;
					PlayerTrackInfoListener listener = new PlayerTrackInfoListener(this, aboutItem);
					if (aboutItem.isAsset()) {
						AssetInfoTask infoTask = new AssetInfoTask(listener);
						metadataLoadTask = infoTask;
						try {
							String filename = aboutItem.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							if ((folder != null) &&
								(!"".equals(folder))) {
								// For folder "tracks" and URL "a.mp3" the asset opened is
								// "tracks/a.mp3"; a null or empty folder leaves the URL as it is.
								filename = folder +
									"/" + filename;
							}
							infoTask.execute(new AssetFileDescriptor[] {
								getAssets().openFd(filename)
							});
						} catch (IOException ioe) {
							// Failing to open the asset clears the pending state before posting,
							// so no fetch is recorded as in progress.
							ioe.printStackTrace();
							metadataLoadTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new PlayerStartRunnable(this, aboutItem));
							}
						}
					} else {
						StreamInfoTask mediaInfoTask =
							new StreamInfoTask(listener);
						metadataLoadTask = mediaInfoTask;
						mediaInfoTask.execute(new String[] {aboutItem.getUrl()});
					}
				}
			} else {
				if (handler != null) {
					// With no pending item an error runnable is posted instead of a fetch.
					handler.post(new ShowPlayerTrackInfoErrorRunnable(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem subMenuItem;
		SubMenu subMenu;
		subMenuItem = menu.findItem(R.id.shuffle_mode);
		if (subMenuItem != null) {
			subMenu = subMenuItem.getSubMenu();
			if (subMenu != null) {
				int shuffleId = R.id.shuffle_mode_off;
				PlayOrder shuffleMode = getShuffleMode();
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					shuffleId = R.id.shuffle_mode_off;
				} else {
					shuffleId = R.id.shuffle_mode_on;
				}
				MenuItem shuffleItem = subMenu.findItem(shuffleId);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		subMenuItem = menu.findItem(R.id.repeat_mode);
		if (subMenuItem != null) {
			subMenu = subMenuItem.getSubMenu();
			if (subMenu != null) {
				int repeatId;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					repeatId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatId = R.id.repeat_mode_all;
					break;
				default:
					repeatId = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeatItem = subMenu.findItem(repeatId);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			ActivityTracker.onActivityRestarted();
			PlaylistStatus playlistStatus = Audio95484_PlaylistManager.loadStatus(this);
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
	    // Kept until onResume applies it, after the list has been rebuilt.
	    listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    // Applied once and cleared, so later resumes keep the scroll the user has since reached.
	    if (listState != null) {
	        getListView().onRestoreInstanceState(listState);
	        listState = null;
	    }
    	ActivityTracker.onActivityResumed(this);
	}	
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// retainingConfig is set here and cleared again in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    listState = getListView().onSaveInstanceState();
	    outState.putParcelable("listState", listState);
    	if (pendingTrack != null) {
    		outState.putParcelable("GettingTrackInfo",
    				pendingTrack);
    	}
    	outState.putString("LastBad7Html",
    			lastHtml);
    	outState.putBoolean("ShowingTrackInfo",
    			showingTrackInfo);
		if ((showingTrackInfo) &&
    			(trackInfoView != null)){
	        View scrollView =
        		trackInfoView.findViewById(R.id.scrollview);
	        if (scrollView != null) {
	            trackInfoScrollY = scrollView.getScrollY();
	    	    outState.putInt("TrackInfoScrollY",
	    	    		trackInfoScrollY);
	        }
		}
	    outState.putString("TrackInfoTitle",
	    		trackInfoTitle);
	    outState.putString("TrackInfoAlbum",
	    		trackInfoAlbum);
	    outState.putString("TrackInfoArtist",
	    		trackInfoArtist);
	    outState.putString("TrackInfoYear",
	    		trackInfoYear);
	    outState.putString("TrackInfoShoutcast",
	    		trackInfoShoutcast);
	    outState.putString("TrackInfoDescription",
	    		trackInfoDescription);	    	    
	    outState.putBoolean("StartProgressWhenActionReady",
	    		startProgressWhenReady);
	    outState.putBoolean("NeedRefreshAction",
	    		needRefreshAction);	    		
	    outState.putBoolean("PlaylistIsExpandable",
	    		playlistIsExpandable);
	    outState.putString("StatusText", statusText);
	}	
	
	@Override
    protected void onStart() {
    	super.onStart();
		ActivityTracker.onActivityStarted(this);
        ActionBarHelper.setActionBarTheme(getSupportActionBar(), streamType);
		playerType = PodcastPreferences.getPlayerType(this);    
        if ((!serviceBound) && (!serviceBindRequested)) {
        	serviceBindRequested = true;
        	Intent serviceIntent = new Intent("com.CyleRia.OumKalthoum.audio.action.START", null,
        			this, AudioService.class);
        	serviceIntent.putExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
        	bindService(serviceIntent,
        			audioServiceConnection, Context.BIND_AUTO_CREATE);
        }		        
		if (audioServiceReceiver == null) {
	        IntentFilter serviceIntentFilter = new IntentFilter(
	        		"com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED");
	        serviceIntentFilter.addAction(
	        		"com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceIntentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED");
			serviceIntentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED");
			serviceIntentFilter.addAction("com.CyleRia.OumKalthoum.broadcast.ERROR");
			serviceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioServiceReceiver = new Audio95484$AudioServiceReceiver(this);
		    if (audioServiceReceiver != null) {
		    	registerReceiver(audioServiceReceiver, serviceIntentFilter);
		    }
		}		
		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio95484$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter managerFilter = new IntentFilter("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.broadcast.PLAYLIST_LOADED");
			managerFilter.addAction("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			managerFilter.addAction("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.broadcast.PLAYLIST_SAVED");
			managerFilter.addAction("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			managerFilter.addAction("com.CyleRia.OumKalthoum.Audio95484.PlaylistManager.broadcast.ERROR");
			managerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio95484$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, managerFilter);
			}
		}
	    updateSeekBar();		
    }    
	
	@Override
	protected void onStop() {
		super.onStop();	
		if (playlistIsExpandable) {
			if (!Audio95484_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
	    if (expandTask != null) {
	    	expandTask.cancel(true);
	    	expandTask = null;
	    }		
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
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
		// Dropping the title view makes the updateSeekBar call in the next onStart reload the
		// now-playing text.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onActivityStopped(this);
	}	
	
	@Override
	protected void onUserLeaveHint() {
	    AudioService player = audioService;    
	}
   
}
