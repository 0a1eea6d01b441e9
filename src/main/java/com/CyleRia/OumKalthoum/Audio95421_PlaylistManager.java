/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome with a broadcast. LOAD reads a stored playlist and keeps it only if it
 * is fresh enough. EXPAND builds a playlist from string-array resources, using the in-memory
 * current playlist as the template. SAVE writes the current playlist to a file. The static
 * currentPlaylist is the hand-off point: it is set before each success broadcast, so receivers
 * read the result through getCurrentPlaylist. The status is written to SharedPreferences so other
 * components can poll it, and CANCEL is caught in onStartCommand so it acts at once.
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

public class Audio95421_PlaylistManager
extends IntentService
{
    public Audio95421_PlaylistManager()
    {
        super("Audio95421_PlaylistManager");
    }
    
    // Playlist kept in memory between intents
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    /**
     * Static, so one value is shared by every instance of this service and by readers elsewhere in
     * the process; LOAD and EXPAND replace it only on success.
     */
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
    private static Playlist currentPlaylist = null;
    
    /**
     * The status comes from SharedPreferences, not from the instance field, so these checks work
     * from an activity without a reference to the running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING 
            || status == PlaylistStatus.EXPANDING;
    }
    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper context)
    {        
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING 
            || status == PlaylistStatus.EXPANDING;
    }
    
    @Override public void onCreate()
    {
        super.onCreate();
    }    
    
    @Override
    public void onDestroy()
    {
        // A save in progress is left to finish so the file is not abandoned mid-write; a load is
        // cancelled through its store's state.
        if (status != PlaylistStatus.SAVING)
        {
            if (playlistStore != null && (playlistStore.isLoading() || playlistStore.isSaving()))
            {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        // The expander is cancelled in every status, including SAVING.
        if (expander != null && (expander.isRunning() || expander.isWaiting()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            // Each branch sets its in-progress status first, so pollers see LOADING, EXPANDING or
            // SAVING while the worker runs.
            if ("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename = 
                    intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"); 
                // The default maximum age is 86400000 ms (24 hours); a value of 0 or below turns
                // off the age check in loadPlaylist.
                final long maxAgeMilis = intent.getLongExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                    86400000L); 
                // A missing or empty filename stops before any store is made; the error broadcast
                // then carries status ERROR_LOADING and no FILENAME extra when it was null.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                Playlist playlist = loadPlaylist(filename, maxAgeMilis);
                // Cancellation wins over any result; an expander cancelled by an earlier EXPAND
                // also counts here.
                if (cancelled 
                    || (playlistStore != null && playlistStore.isCancelled())
                    || (expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (playlist != null)
                {
                    if (playlist != null)
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before sendBroadcast so a receiver calling getCurrentPlaylist
                        // already sees the new playlist; the status stays FRESH as set by
                        // loadPlaylist.
                        currentPlaylist = playlist;
                        broadcast.putExtra(
                            "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                }
                else
                {
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // A null playlist from loadPlaylist lands here with the status it left, such
                    // as STALE or NOT_FOUND, so receivers can tell why nothing was loaded.
                    broadcast.putExtra(
                        "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                    broadcast.putExtra(
                        "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                }
            }
            else if ("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // EXPAND needs a playlist already in memory from LOAD or setCurrentPlaylist; its
                // id, name, description, repeat mode and play order seed the expanded one.
                final Playlist plist = currentPlaylist;
                if (plist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Captured up front so the error broadcasts below can name the playlist even when
                // expansion returns nothing.
                final String plist_id = plist.getId();
                final int files_res_id = 
                    intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titles_res_id = 
                    intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descr_res_id = 
                    intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int types_res_id = 
                    intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = 
                    intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // An empty filename turns saving off; a null filename still reads the flag, and
                // then savePlaylist rejects it and reports ERROR_SAVING.
                final boolean save_after = "".equals(filename) ? false 
                    : intent.getBooleanExtra(
                          "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, plist.getId());                    
                    return;
                }
                else if (plist != null)
                {
                    Resources resources = this.getResources();
                    if (resources != null)
                    {
                        // Stored in the field before the arrays are read so onStartCommand or
                        // onDestroy can cancel it while expand() runs.
                        expander = new PlaylistExpander(plist.getId(), plist.getName());
                        if (expander != null)
                        {
                            // The four arrays are passed together to addTracks as parallel lists
                            // of files, titles, descriptions and track types.
                            String[] files = resources.getStringArray(files_res_id);
                            String[] titles = resources.getStringArray(titles_res_id);
                            String[] descr = resources.getStringArray(descr_res_id);
                            String[] types = resources.getStringArray(types_res_id);
                            playlist = expander
                                    .setDescription(plist.getDescription())
                                    .setRepeatMode(plist.getRepeatMode())
                                    .setPlayOrder(plist.getPlayOrder())
                                    .addTracks(files, titles, descr, types)
                                    .expand();
                        }
                    }
                }
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, plist_id);                    
                }
                else if (playlist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (playlist != null)
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaces the template playlist before the broadcast, so later EXPAND or
                        // SAVE requests use the expanded one.
                        currentPlaylist = playlist;
                        broadcast.putExtra(
                            "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                        sendBroadcast(broadcast);
                    }
                    // The save runs after the EXPANDED broadcast, so the status moves on from
                    // EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                    if (save_after)
                    {
                        savePlaylist(playlist, filename);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, plist_id);
                }
            }
            else if ("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.action.SAVE".equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                final String filename = 
                    intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // A null current playlist or a missing filename makes savePlaylist report
                // ERROR_SAVING instead of throwing.
                savePlaylist(currentPlaylist, filename);
            }
            else if ("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.action.CANCEL".equals(action))
            {
                // handled in onStartCommand so it doesn't 
                // wait behind the currently running intent
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread as each intent arrives, while onHandleIntent
            // works through the queue one intent at a time, so CANCEL is acted on here without
            // waiting for the running task.
            if ("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.action.CANCEL".equals(action))
            {
                // Also makes queued LOAD and EXPAND requests end as cancelled when they reach
                // their checks.
                cancelled = true; // will be checked in-between intent calls
                if (playlistStore != null)
                    playlistStore.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                this.stopSelf();
            }
        }
        // Every intent, CANCEL included, still goes to the IntentService queue; CANCEL does
        // nothing there.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMilis)
    {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null)
        {
            try
            {
                // The time is read before loading, so the age is measured from when the request
                // started and the time spent reading is not added.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // If the store was cancelled during open, the timestamp is not used and the
                // status stays LOADING. A failed load sets ERROR_LOADING.
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed())
                {
                    long age = now - playlistStore.timestamp;
                    // For example, with the 86400000 ms default, a playlist stored 3600000 ms ago
                    // is FRESH and returned; one stored 90000000 ms ago, or with a timestamp after
                    // now (negative age), is STALE and null is returned.
                    if (maxAgeMilis <= 0 || (age >= 0 && age <= maxAgeMilis))
                    {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        // stale playlist
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistStore.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // A missing file gives NOT_FOUND rather than ERROR_LOADING, so receivers can treat
                // it as a playlist never saved.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * Every path either returns after the PLAYLIST_SAVED broadcast or falls through to the
     * ERROR_SAVING broadcast below, so each call produces exactly one outcome broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so onDestroy can see the save; it skips cancelling it while the
            // status is SAVING.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null)
            {
                try
                {        
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_SAVED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(
                            "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                    return;
                }
                catch (IOException e)
                {
                    // An IOException leaves the try block and reaches the shared error path after
                    // the if blocks.
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * The STATUS extra is always set from the current instance status; FILENAME and PLAYLIST_ID
     * are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcast = new Intent();
        broadcast.setAction("com.CyleRia.OumKalthoum.Audio95421.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(
            "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            broadcast.putExtra(
                "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null)
        {
            broadcast.putExtra(
                "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcast);
    }
    
    /**
     * Volatile because these are written on the main thread by onStartCommand and onDestroy and
     * read on the worker thread running onHandleIntent.
     */
    private volatile boolean cancelled = false;
    private volatile PlaylistStore playlistStore = null;
    private volatile PlaylistExpander expander = null;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
    /**
     * Returns UNKNOWN until setStatus has stored a value; the stored string is parsed back with
     * PlaylistStatus.valueOf.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;        
        SharedPreferences prefs = context.getSharedPreferences(
           "com.CyleRia.OumKalthoum.Audio95421.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
        {
            status = PlaylistStatus.valueOf(
                prefs.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    // STORE MANAGER STATUS in SHARED PREFERENCES 
    // (so other instances (activities) can check it)
    private void setStatus(PlaylistStatus status)
    {
        // commit writes synchronously on the worker thread, so the new status can be read through
        // getStatus before the broadcast that follows.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
            "com.CyleRia.OumKalthoum.Audio95421.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null)
            {
                ed.putString("STATUS", status.name());
                ed.commit();
            }
        }
    }

} // class Audio95421_PlaylistManager
