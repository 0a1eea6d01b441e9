/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on an IntentService worker thread,
 * while a CANCEL request is caught earlier on the main thread in onStartCommand. Each step records
 * a PlaylistStatus both in a field and in private SharedPreferences, so readStatus and the
 * isLoading, isSaving and isExpanding helpers can report progress from any context that can open
 * that file. Results travel in two ways: the loaded or expanded playlist goes into the static
 * currentPlaylist, and a broadcast then tells receivers to read it. SAVE and EXPAND both start
 * from that static playlist, so either one can only succeed after a load or an expansion has
 * stored one.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95492_PlaylistManager extends IntentService
{
    /**
     * Static so that the result outlives this service instance, which IntentService stops once its
     * queue is empty; every caller in the same process shares it through getCurrentPlaylist and
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
     * onHandleIntent assigns them on the worker thread.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistStore playlistFile;
    /**
     * Set only by a CANCEL request and never cleared, so it stays true for the rest of this
     * instance's life.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status; broadcastError and the PLAYLIST_NOT_LOADED broadcast copy
     * its name into the STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio95492_PlaylistManager()
    {
        super("Audio95492_PlaylistManager");
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when loading finished and the file is fresh enough; every
     * other path returns null and leaves the reason in status as CANCELLED_LOADING, ERROR_LOADING,
     * STALE or NOT_FOUND.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAge)
    {
        Playlist pl = null;
        playlistFile = new PlaylistStore();
        if (playlistFile == null)
            return null;
        try {
            // Taken before load so that the age is measured from when loading began, not from when
            // it ended.
            long now = System.currentTimeMillis();
            playlistFile.load(this, filename);
            if (playlistFile.isCancelled() || playlistFile.hasFailed())
            {
                // Cancelled or interrupted.
                setStatus(playlistFile.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
            }
            else
            {
                long playlistAge = now - playlistFile.timestamp;
                // A maxPlaylistAge of zero or less turns the age check off, and a timestamp in the
                // future gives a negative age that also counts as stale. With the default one-day
                // limit of 86,400,000 ms, a file stamped 25 hours earlier has an age of 90,000,000
                // ms and is STALE, so null is returned and the caller broadcasts
                // PLAYLIST_NOT_LOADED.
                if (maxPlaylistAge>0 && (playlistAge<0 || playlistAge > maxPlaylistAge))
                    setStatus(PlaylistStatus.STALE);
                else {
                    // getPlaylist runs only after the checks pass, so a stale file's contents are
                    // never turned into a playlist.
                    pl = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
        }
        catch (FileNotFoundException fnfe)
        {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // get its own NOT_FOUND status.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return pl;
    }

    /**
     * Reads the status last persisted by setStatus from the same preferences file and key,
     * returning UNKNOWN when nothing has been written. A stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper cw)
    {
        PlaylistStatus lastStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = cw.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95492.PlaylistManager", Context.MODE_PRIVATE);
        if (sp!=null)
        {
            if (sp.contains("STATUS"))
            {
                String statusStr = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                lastStatus = PlaylistStatus.valueOf(statusStr);
            }
        }
        return lastStatus;
    }

    static void setCurrentPlaylist(Playlist pl)
    {
        currentPlaylist = pl;
    }

    /**
     * A null playlist or a null or empty filename is reported as ERROR_SAVING with an ERROR
     * broadcast before any store is created; this is what a SAVE request gets when no playlist has
     * been loaded or expanded yet.
     */
    private void savePlaylist(Playlist pl, String filename)
    {
        if (pl==null || filename==null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        playlistFile = new PlaylistStore(pl);
        if (playlistFile == null)
            return;
        try {
            // On success SAVED is recorded and PLAYLIST_SAVED is broadcast with the filename; an
            // IOException instead yields ERROR_SAVING and an ERROR broadcast.
            playlistFile.save(this, filename);
            // Completed.
            setStatus(PlaylistStatus.SAVED);
            // Broadcast: Playlist saved.
            {
                Intent intent = new Intent();
                intent.setAction("com.CyleRia.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
            }
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously, so the new status is on disk before the next step runs; callers
     * set the status first and then call broadcastError, which reads this field.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        // Save status for other processes to read.
        SharedPreferences sp = this.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95492.PlaylistManager", Context.MODE_PRIVATE);
        if (sp!=null)
        {
            SharedPreferences.Editor spe = sp.edit();
            if (spe!=null) {
                spe.putString("STATUS", status.name());
                spe.commit();
            }
        }
    }

    /**
     * Sends the current status name, plus the filename or playlist id when given; load and save
     * errors pass a filename, and expansion errors pass the id.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.CyleRia.OumKalthoum.Audio95492.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (filename!=null)
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        if (playlistId!=null)
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    /**
     * These three helpers read the persisted status rather than the field, so they work from a
     * caller's own context; EXPANDING counts as both loading and saving.
     */
    static boolean isExpanding(ContextWrapper cwCaller)
    {
        return ((readStatus(cwCaller)==PlaylistStatus.EXPANDING));
    }

    static boolean isLoading(ContextWrapper cwCaller)
    {
        PlaylistStatus status = readStatus(cwCaller);
        return (status ==PlaylistStatus.LOADING || status ==PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper cwCaller)
    {
        PlaylistStatus status = readStatus(cwCaller);
        return (status == PlaylistStatus.SAVING || status ==PlaylistStatus.EXPANDING);
    }

    /*************************************************************************************************** 
     * Public overrides
     ***************************************************************************************************/

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL reaches a
     * task already running on the worker thread. onHandleIntent checks the flags set here after
     * the load or expansion returns. The CANCEL intent is still passed to super and later reaches
     * onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent!=null)
        {
            String action = intent.getAction();
            if ("com.CyleRia.OumKalthoum.Audio95492.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled=true;
                if (playlistFile!=null)
                    playlistFile.state = TaskState.CANCELLED;
                if (expander!=null)
                    expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        // A loading store is cancelled when the service is destroyed, but not while status is
        // SAVING, so a save in progress is not cut off this way.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving()))
            playlistFile.state = TaskState.CANCELLED;
        if (expander!=null && (expander.isWaiting() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * IntentService calls this on one worker thread, one intent at a time, so LOAD, EXPAND and
     * SAVE never overlap within an instance.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("com.CyleRia.OumKalthoum.Audio95492.PlaylistManager.action.LOAD".equals(action))
            {
                Playlist pl=null;
                // LOADING is persisted before any work so that isLoading reports true while the
                // file is read.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // Defaults to one day: 1000*60*60*24 = 86,400,000 ms.
                long maxPlaylistAge = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000*60*60*24);
                if (filename!=null && !"".equals(filename))
                {
                    pl = loadPlaylist(filename, maxPlaylistAge);
                    // Any cancellation wins over the result, so a playlist loaded just before
                    // cancelling is dropped and not published.
                    if (cancelled || (playlistFile!=null && playlistFile.isCancelled()) || (expander!=null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (pl != null)
                    {
                        if (pl!=null) {
                            // Broadcast: Playlist loaded.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is set before sendBroadcast so that receivers
                            // reading getCurrentPlaylist see the new one.
                            Audio95492_PlaylistManager.setCurrentPlaylist(pl);
                            broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else // Playlist not successfully loaded.
                    {
                        // Broadcast that playlist was not loaded.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is whatever loadPlaylist left, such as STALE or
                        // NOT_FOUND, letting receivers tell why nothing was loaded.
                        broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
                else
                {
                    // A missing or empty filename skips loading entirely.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.CyleRia.OumKalthoum.Audio95492.PlaylistManager.action.EXPAND".equals(action))
            {
                Playlist pl=null;
                // EXPAND rebuilds the current static playlist from resource arrays named in the
                // intent; with no current playlist it ends in ERROR_EXPANDING with a null playlist
                // id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist oldPlaylist = Audio95492_PlaylistManager.getCurrentPlaylist();
                String playlistId = null;
                if (oldPlaylist!=null) {
                    playlistId = oldPlaylist.getId();
                    // Each id defaults to 0, and getStringArray throws Resources.NotFoundException
                    // for an id that names no string-array resource, so callers must pass all
                    // four.
                    int filesTagId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesTagId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsTagId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int tracktypesTagId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                    // An empty filename forces saveAfterExpanding off; a null filename does not,
                    // and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, oldPlaylist.getId());
                        return;
                    }
                    else if (oldPlaylist!=null) {
                        Resources resources = getResources();
                        if (resources!=null) {
                            expander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getName());
                            if (expander!=null) {
                                String[] files = resources.getStringArray(filesTagId);
                                String[] titles = resources.getStringArray(titlesTagId);
                                String[] descriptions = resources.getStringArray(descriptionsTagId);
                                String[] trackTypes = resources.getStringArray(tracktypesTagId);
                                // The description, repeat mode, play order and current track are copied
                                // from the old playlist, so expanding keeps the listener's
                                // position and settings.
                                pl = expander.setDescription(oldPlaylist.getDescription()).setRepeatMode(oldPlaylist.getRepeatMode()).setPlayOrder(oldPlaylist.getPlayOrder()).setCurrentTrack(oldPlaylist.getCurrentItem())
                                        .addTracks(files, titles, descriptions, trackTypes).expand();
                            }
                        }
                    }
                    // Cancellation is checked before the result, as in LOAD.
                    if (expander!=null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);
                    }
                    else if (pl != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (pl!=null) {
                            // Broadcast: Playlist expanded.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before broadcasting, as in LOAD.
                            Audio95492_PlaylistManager.setCurrentPlaylist(pl);
                            broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Saving runs after the EXPANDED broadcast, so a failed save arrives as a
                        // separate ERROR broadcast after receivers have already taken the expanded
                        // playlist.
                        if (saveAfterExpanding)
                            savePlaylist(pl, filename);
                    }
                    else // Playlist not successfully expanded.
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String)null, playlistId);
                }
            }
            else if ("com.CyleRia.OumKalthoum.Audio95492.PlaylistManager.action.SAVE".equals(action))
            {
                // savePlaylist sets SAVING again only after its own checks; setting it here makes
                // isSaving true from the start of the request.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                savePlaylist(Audio95492_PlaylistManager.getCurrentPlaylist(), filename);
            }
            else if ("com.CyleRia.OumKalthoum.Audio95492.PlaylistManager.action.CANCEL".equals(action))
            {
                // Cancellation is handled in onStartCommand.
            }
        }
    }
}
