/*
 * Runs playlist work on an IntentService worker thread: LOAD reads a stored playlist and rejects
 * it when it is older than a maximum age, EXPAND builds a playlist from the current one plus four
 * string-array resources, and SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus both in a volatile field and in shared preferences, so the static readStatus
 * helpers can report progress to other components without a reference to the service. A loaded or
 * expanded playlist is put in the static currentPlaylist before its broadcast goes out, so
 * receivers fetch it through getCurrentPlaylist. CANCEL is caught in onStartCommand on the main
 * thread so it can stop the running store or expander.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95503_PlaylistManager extends IntentService
{	
    /**
     * Last status set by setStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast read it,
     * so a status must be set before either is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Both task fields are written on the worker thread and read by onStartCommand and onDestroy
     * on the main thread to cancel work in flight; volatile makes the latest task visible there.
     */
    private volatile PlaylistExpander playlistExpander;
    private volatile PlaylistStore playlistFile;
    /**
     * Set by a CANCEL intent in onStartCommand; LOAD and EXPAND check it to report a cancelled
     * result instead of a normal one.
     */
    private volatile boolean cancelled;
    /**
     * Static so the playlist outlives this service instance and other classes can read it through
     * getCurrentPlaylist; EXPAND uses it as its base and SAVE writes it.
     */
    private static Playlist currentPlaylist;
	
    /**
     * Returns the stored playlist only when it loads without failure and is within the age limit;
     * otherwise returns null and leaves the reason in status. A load cancelled without failing
     * returns null with the status left as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long expirationAgeMillis)
    {
        Playlist playlist = null;
		playlistFile = new PlaylistStore();

		if (playlistFile != null)
		{
			try
			{
                // Time is taken before the read so a slow load does not count towards the file's
                // age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long age = now - playlistFile.timestamp;
                    // A negative age means the stored timestamp is in the future and is treated as
                    // stale too; a limit of zero or less turns expiry off. Example: a limit of
                    // 86,400,000 (one day) and a file saved 90,000,000 ms ago gives STALE and no
                    // playlist.
                    if (expirationAgeMillis > 0 && (age < 0 || age > expirationAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {								
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
		
        return playlist;
    }	

    /**
     * A null playlist, a null or empty filename, or a write error yields ERROR_SAVING and an ERROR
     * broadcast carrying the filename; success broadcasts PLAYLIST_SAVED with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile != null)
            {
                try
                {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent mediaPlaylist = new Intent();
                    mediaPlaylist.setAction("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    mediaPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
                    mediaPlaylist.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(mediaPlaylist);
                }
                catch (IOException e)
                { 
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Mirrors the status into shared preferences under STATUS; commit writes synchronously, so a
     * readStatus call from another component right afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
                editor.putString("STATUS", status.name());
                editor.commit();
			}
		}
    }

    /**
     * Gives UNKNOWN when nothing has been stored yet; the stored string is a constant's name
     * written by setStatus, which valueOf turns back into the constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager", MODE_PRIVATE);
		if (preferences != null)
		{
			if (preferences.contains("STATUS"))
			{
                status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
    }
	
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
	
    static boolean isExpanding(ContextWrapper context)
    {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
	
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
	
    /**
     * Carries the current status name so receivers can tell which step failed; filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent error = new Intent();
        error.setAction("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            error.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null)
        {
            error.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(error);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
  
    static void setCurrentPlaylist(Playlist currentPlaylist)
    {
        Audio95503_PlaylistManager.currentPlaylist = currentPlaylist;
    }
	
    public Audio95503_PlaylistManager()
    {
        super("Audio95503_PlaylistManager");
    }
	
    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // On teardown an in-flight load or save is marked cancelled, except while the status is
        // SAVING, so a save in progress is left to run.
        if (status != PlaylistStatus.SAVING && playlistFile != null)
        {
            if (playlistFile.isLoading() || playlistFile.isSaving())
            {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null)
        {
            if (playlistExpander.isWaiting() || playlistExpander.isRunning())
            {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * IntentService handles intents one at a time on its worker, so a CANCEL queued behind a LOAD
     * or EXPAND would only run after it ended; checking here on the main thread flags the worker
     * and cancels the current store and expander at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if ("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled = true;
                if (playlistFile != null)
                {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null)
                {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // The intent is still queued, so onHandleIntent also receives CANCEL, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
	
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // 24 * 3600 * 1000 = 86,400,000 ms, which fits in int before widening to long;
                // used when the intent carries no maximum age.
                long defaultAge = 24 * 3600 * 1000; // 1 day
                long expirationAgeMillis = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", defaultAge);
				Playlist playlist = null;
				if (filename != null && !"".equals(filename))
                {
                    // loadPlaylist replaces playlistFile, so the cancellation check below looks at
                    // the store used for this load.
                    playlist = loadPlaylist(filename, expirationAgeMillis);
                    // Besides cancellation, a store cancelled while reading is treated
                    // as cancelled.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else
                    {
						if (playlist != null)
						{
							if (playlist != null)
							{
								// The playlist becomes currentPlaylist before the broadcast, since
								// the broadcast carries only the filename and receivers fetch the
								// playlist through getCurrentPlaylist.
								Intent mediaPlaylist = new Intent();
								mediaPlaylist.setAction("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_LOADED");
								mediaPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								mediaPlaylist.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(mediaPlaylist);
							}
						}
						else
						{
							// The status left by loadPlaylist, such as STALE, NOT_FOUND or
							// ERROR_LOADING, goes with the broadcast so receivers know why nothing
							// loaded.
							Intent mediaPlaylist = new Intent();
							mediaPlaylist.setAction("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							mediaPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
							mediaPlaylist.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
							mediaPlaylist.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(mediaPlaylist);
						}
                    }
                }
                else
                { 
                    setStatus(PlaylistStatus.ERROR_LOADING); 
                    broadcastError(filename, null);
                }
            }
            else if ("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.action.EXPAND".equals(action))
            {
                // Keeps the current playlist's id, name, description, repeat mode, play order and
                // current item, and builds tracks from four string-array resources whose ids come
                // in the intent, each defaulting to 0.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                final Playlist unexpandedPlaylist = currentPlaylist;
                String unexpandedPlaylistId = null;
                int resourceFilesId = 0;
                int resourceTitlesId = 0;
                int resourceDescriptionsId = 0;
                int resourceTrackTypesId = 0;
                String filename = null; 
                boolean saveAfterExpanding = false;
                if (unexpandedPlaylist != null)
                {
                    unexpandedPlaylistId = unexpandedPlaylist.getId();
                    resourceFilesId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                    resourceTitlesId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                    resourceDescriptionsId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    resourceTrackTypesId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                    // The save flag is read whenever the filename is not empty, including when it
                    // is null; savePlaylist then reports ERROR_SAVING for a null filename.
                    if (!"".equals(filename))
                    {
                        saveAfterExpanding = intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // A cancel that arrived before expansion begins stops here with
                    // CANCELLED_EXPANDING and the old playlist's id.
                    if (cancelled)
                    { 
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                        return;
                    }
                    else if (unexpandedPlaylist != null)
                    {
                        Resources resources = this.getResources();
                        if (resources != null)
                        {
                            playlistExpander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
                            if (playlistExpander != null)
                            {
                                String[] files = resources.getStringArray(resourceFilesId);
                                String[] titles = resources.getStringArray(resourceTitlesId);
                                String[] descriptions = resources.getStringArray(resourceDescriptionsId);
                                String[] trackTypes = resources.getStringArray(resourceTrackTypesId);
								playlist = playlistExpander. setDescription(unexpandedPlaylist.getDescription()).
									setRepeatMode(unexpandedPlaylist.getRepeatMode()).
									setPlayOrder(unexpandedPlaylist.getPlayOrder()).
                                    setCurrentTrack(unexpandedPlaylist.getCurrentItem()).
									addTracks(files, titles, descriptions, trackTypes).
									expand();
                            }
                        }
                    }
                    // A cancel during expansion takes priority over any result; otherwise a
                    // non-null playlist is EXPANDED and anything else ERROR_EXPANDING.
                    if (playlistExpander != null && playlistExpander.isCancelled())
                    { 
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null)
						{
							Intent mediaPlaylist = new Intent();
							mediaPlaylist.setAction("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							mediaPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before broadcasting so receivers calling getCurrentPlaylist
							// get the expanded playlist; the broadcast carries only its id.
							currentPlaylist = playlist;
							mediaPlaylist.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(mediaPlaylist);
						}
                        // Saving comes after the EXPANDED broadcast, so the status then moves on
                        // to SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                        {
							savePlaylist(playlist, filename); 
                        }
                    }
                    else
                    { 
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                    } 
                }
                else
                {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.action.SAVE".equals(action))
            {
                // Set before savePlaylist's own checks, so isSavingOrExpanding is true from the
                // moment the intent is taken; SAVE writes currentPlaylist, not a playlist from the
                // intent.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            }
            else if ("com.CyleRia.OumKalthoum.Audio95503.PlaylistManager.action.CANCEL".equals(action))
            {
            }           
        }
    }
}
