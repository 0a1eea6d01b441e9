/*
 * Runs playlist work on an IntentService worker thread: LOAD reads a stored playlist and checks
 * its age, EXPAND rebuilds the current playlist from four string-array resources, and SAVE writes
 * the current playlist to a file. Each step records a PlaylistStatus in a volatile field and in
 * private SharedPreferences, so readStatus and its helpers can report progress to other
 * components. Results pass through a static current-playlist field, and each outcome is announced
 * by a broadcast carrying the file name, playlist id or status. CANCEL is caught in
 * onStartCommand, ahead of the queue, and flags the running store and expander.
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

// This service manages a playlist.

public class Audio95480_PlaylistManager extends IntentService {

    /**
     * Set by a CANCEL intent on the main thread and read by onHandleIntent on the worker thread
     * after a load and before an expansion; volatile so the worker sees the change.
     */
    private volatile boolean cancelled;
    /**
     * Static so receivers can fetch a result with getCurrentPlaylist without holding this service;
     * each successful load or expand replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast send this field's name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Kept in a field, not a local, so onStartCommand and onDestroy can mark the store in use as
     * CANCELLED from the main thread.
     */
    private volatile PlaylistStore playlistFile;
    /**
     * Kept in a field so a CANCEL or onDestroy can cancel an expansion that is running on the
     * worker thread.
     */
    private volatile PlaylistExpander expander;

    /**
     * Returns the status last persisted by setStatus, or UNKNOWN when no STATUS key has been
     * stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus pstatus = PlaylistStatus.UNKNOWN;

        // Get the status stored persistently on disk.
        SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            pstatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return pstatus;
    }

    /**
     * These checks read the persisted value, so they reflect the last setStatus call; for example,
     * after a failed expand the stored ERROR_EXPANDING makes all three return false.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus ms = readStatus(context);
        return (ms == PlaylistStatus.SAVING || ms == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus ms = readStatus(context);
        return (ms == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus ms = readStatus(context);
        return (ms == PlaylistStatus.LOADING || ms == PlaylistStatus.EXPANDING);
    }

    public Audio95480_PlaylistManager() {
        // The name labels the worker thread that IntentService creates.
        super("Audio95480_PlaylistManager");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Called asynchronously by the Android system with the Intent sent in response to Context.startService. 
        if (intent != null) {
            Intent i;
            Playlist playlist = null;
            String filename;
            final String action = intent.getAction();
            if ("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before the filename is checked, so status readers see the
                // load as started even when it fails at once.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // Defaults to one day.
                long maxAgeMillisecs = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty filename ends as ERROR_LOADING; the ERROR broadcast carries a
                // FILENAME extra only when the name is not null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    // loadPlaylist returns a playlist only when the stored one is FRESH; otherwise
                    // it returns null after setting STALE, NOT_FOUND or ERROR_LOADING, which the
                    // NOT_LOADED broadcast below reports.
                    playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation wins over any result: a flag on the service, on the store, or
                    // on an expander left from an earlier EXPAND discards even a loaded playlist.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            i = new Intent();
                            i.setAction("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is published in the static field before the broadcast
                            // is sent, so a receiver calling getCurrentPlaylist sees it; the
                            // status stays FRESH as loadPlaylist set it.
                            Audio95480_PlaylistManager.setCurrentPlaylist(playlist);
                            i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(i);
                        }
                    }
                    else {
                        i = new Intent();
                        i.setAction("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Receivers tell STALE from NOT_FOUND or ERROR_LOADING through this status
                        // extra.
                        i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                        i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(i);
                    }
                }
            }
            else if ("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND builds on the playlist already in the static field, so a LOAD or an
                // earlier EXPAND must have published one first.
                playlist = getCurrentPlaylist();
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    // The id is saved because playlist is replaced by the expander's result, which
                    // may be null, and the error broadcasts below still need it.
                    String savedPlaylistID = playlist.getId();
                    // The four string-array ids are read with getStringArray below and passed to
                    // addTracks in this order: files, titles, descriptions, track types.
                    int filesResID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descrsResID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int tkisplyResID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Only the service-wide flag is checked here, because no expander for this
                    // request exists yet.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    }
                    else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String files[] = res.getStringArray(filesResID);
                                String titles[] = res.getStringArray(titlesResID);
                                String descrs[] = res.getStringArray(descrsResID);
                                String tkisply[] = res.getStringArray(tkisplyResID);
                                // The new expander copies description, repeat mode, play order and
                                // source from the current playlist, adds the resource tracks, and
                                // expand() returns the rebuilt playlist.
                                playlist = expander.setDescription(playlist.getDescription()).setRepeatMode(playlist.getRepeatMode()).setPlayOrder(playlist.getPlayOrder()).withSource(playlist.getSource()).addTracks(files, titles, descrs, tkisply).expand();
                            }
                            else
                                playlist = null;
                        }
                        else
                            playlist = null;
                    }

                    // Checked after expand() so that a CANCEL arriving during the expansion
                    // discards its result; savedPlaylistID names the playlist because playlist may
                    // now be null.
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, savedPlaylistID);
                    }
                    else if (playlist != null) {
                        // EXPANDED is stored first; if a save follows, savePlaylist moves the
                        // status on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            i = new Intent();
                            i.setAction("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio95480_PlaylistManager.setCurrentPlaylist(playlist);
                            i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(i);
                        }

                        if (saveAfterExpanding) {
                            // The save runs in this same worker call, after the EXPANDED broadcast
                            // has gone out.
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, savedPlaylistID);
                    }
                }
            }
            else if ("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // SAVE writes whatever playlist is in the static field; with none, savePlaylist
                // sets ERROR_SAVING and broadcasts ERROR.
                savePlaylist(getCurrentPlaylist(), filename);
            }
            else if ("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store still loading or saving is marked CANCELLED on destroy, except while the status
        // is SAVING, so a save in progress is left to finish.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving()))
            playlistFile.state = TaskState.CANCELLED;

        if (expander != null && (expander.isWaiting() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL is handled here because onStartCommand runs on the main thread at once, while
        // onHandleIntent would see it only after the queued work ahead of it; the intent still
        // goes to super and reaches onHandleIntent, which ignores it.
        if (intent != null && "com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null)
                playlistFile.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            // stopSelf asks the system to stop the service, which leads to onDestroy.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist playlist = null;
        // A new store per call replaces the field, so cancel requests reach the store now in use.
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                // The clock is read before load, so the time spent loading does not count toward
                // the playlist's age.
                final long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A cancelled load leaves the status at LOADING and returns null; onHandleIntent
                // then reports CANCELLED_LOADING.
                if (playlistFile.isCancelled());
                else if (playlistFile.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                else {
                    long playlistAge = now - playlistFile.timestamp;
                    // A max age of zero or less turns the check off, and a negative age, from a
                    // timestamp in the future, counts as stale. With the one-day default, a
                    // playlist saved 25 hours ago gives 90000000 > 86400000, so STALE and null.
                    if (maxAgeMillisecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMillisecs))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch(FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING; this catch
                // must come before the IOException one because FileNotFoundException is its
                // subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        Intent i;

        // A null playlist or a null or empty filename goes straight to ERROR_SAVING and an ERROR
        // broadcast, with no store created.
        if (playlist == null || filename == null || "".equals(filename))
            setStatus(PlaylistStatus.ERROR_SAVING);
        else {
            setStatus(PlaylistStatus.SAVING);

            playlistFile = new PlaylistStore(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    i = new Intent();
                    i.setAction("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(i);
                    // The return skips the error path below; only an IOException from save falls
                    // through to ERROR_SAVING.
                    return;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            setStatus(PlaylistStatus.ERROR_SAVING);
        }

        // Reached only on failure; the filename is attached when it is not null.
        broadcastError(filename, null);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Persist our status in local store.
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                // commit writes synchronously on the worker thread, so readStatus sees the new
                // value as soon as setStatus returns.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Every ERROR broadcast carries the current status name, which receivers switch on; filename
     * and playlist id are added only when given.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent i = new Intent();
        i.setAction("com.CyleRia.OumKalthoum.Audio95480.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            i.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }

        sendBroadcast(i);
    }
}
