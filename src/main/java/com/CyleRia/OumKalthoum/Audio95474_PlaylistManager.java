/*
 * Runs playlist load, expand and save jobs from LOAD, EXPAND and SAVE intents, handled one at a
 * time on the IntentService worker thread, and reports each outcome as a broadcast. The playlist
 * passes between jobs and other classes through the static currentPlaylist. A load or expand
 * stores its result there before broadcasting, so receivers can fetch it with getPlaylist(). Each
 * status change is kept in a volatile field and also committed to private SharedPreferences, so
 * other components can query progress through the static getStatus, isLoading, isSaving and
 * isExpanding. A CANCEL intent is acted on in onStartCommand on the main thread, which flags the
 * running job through the shared volatile fields.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95474_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance. It is the only input to EXPAND and SAVE, so
     * one of them needs a prior successful load, expand or external setPlaylist call.
     */
    private static Playlist currentPlaylist;
    /**
     * The store for the current load or save. It is written on the worker thread and read by
     * onStartCommand and onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStore playlistFile;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent in onStartCommand. Nothing resets it, so it stays true for the
     * rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * The in-memory copy of the last status, which broadcastError and the PLAYLIST_NOT_LOADED
     * extra report. It must be set through setStatus before either is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio95474_PlaylistManager() {
        // The name given to IntentService labels its worker thread.
        super("Audio95474_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when the load succeeds and is fresh; every other outcome
     * returns null and leaves the reason in status. If the store reports cancellation or failure
     * without throwing, status is left at LOADING.
     */
    private Playlist loadPlaylist(String pathFilename, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                // The time is taken before load runs, so a slow load doesn't inflate the measured
                // age.
                long currentTimeMillisecs = System.currentTimeMillis();
                playlistFile.load(this, pathFilename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // a stored playlist older than the maximum age counts as stale
                    long ageMillisecs = currentTimeMillisecs - playlistFile.timestamp;
                    // A maxAgeMillisecs of 0 or less turns the check off. A negative age (a
                    // timestamp in the future) also counts as stale. Example: with the one-day
                    // default of 86400000 and a file saved 25 hours ago, the age is 90000000,
                    // which is above the limit, so the status is STALE and null is returned.
                    if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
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
     * Reads the status that setStatus persisted, so it works from any context without a running
     * service. It falls back to UNKNOWN when nothing has been stored yet. PlaylistStatus.valueOf
     * throws if the stored text is not a constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager", 0);
        if (sharedPrefs == null) {
            return playlistStatus;
        }
        if (sharedPrefs.contains("STATUS")) {
            return PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file name is reported as ERROR_SAVING with an ERROR
     * broadcast, and nothing is written. A successful save ends with status SAVED and a
     * PLAYLIST_SAVED broadcast carrying the file name.
     */
    private void savePlaylist(Playlist playlist, String saveToFilename) {
        if (playlist == null || saveToFilename == null || "".equals(saveToFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveToFilename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        playlistFile = new PlaylistStore(playlist);
        if (playlistFile != null) {
            try {
                playlistFile.save(this, saveToFilename);
                setStatus(PlaylistStatus.SAVED);
                Intent playlistSavedIntent = new Intent();
                playlistSavedIntent.setAction("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_SAVED");
                playlistSavedIntent.addCategory("android.intent.category.DEFAULT");
                playlistSavedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", saveToFilename);
                sendBroadcast(playlistSavedIntent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(saveToFilename, null);
            }
        }
    }

    /**
     * The field is updated before the preference, and commit() writes synchronously, so a
     * getStatus call that follows sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sharedPrefs = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager", 0);
        if (sharedPrefs == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (editor != null) {
            editor.putString("STATUS", newStatus.name());
            editor.commit();
        }
    }

    /**
     * Callers set an error status first, because the STATUS extra copies the current status field.
     * The file name and playlist id extras are added only when non-null.
     */
    private void broadcastError(String pathFilename, String serializedPlaylistId) {
        Intent intentErrorInfo = new Intent();
        intentErrorInfo.setAction("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.broadcast.ERROR");
        intentErrorInfo.addCategory("android.intent.category.DEFAULT");
        intentErrorInfo.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (pathFilename != null) {
            intentErrorInfo.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", pathFilename);
        }
        if (serializedPlaylistId != null) {
            intentErrorInfo.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", serializedPlaylistId);
        }
        sendBroadcast(intentErrorInfo);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, so either check stays true
     * for the whole of an expand.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store in the middle of a save is not cancelled on destroy, so an ongoing write is left
        // to finish. Loads and other store work are flagged CANCELLED.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving())) {
            playlistFile.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isWaiting() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String intentAction = intent.getAction();
            // LOAD reads the FILENAME and optional MAX_AGE_MILLISECS extras. The outcome is
            // exactly one of CANCELLED_LOADING (as an ERROR broadcast), PLAYLIST_LOADED,
            // PLAYLIST_NOT_LOADED, or ERROR_LOADING for a missing name.
            if ("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.action.LOAD".equals(intentAction)) {
                setStatus(PlaylistStatus.LOADING);
                String pathFilename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // default maximum age: one day
                long maxAgeMillisecs = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                if (pathFilename != null && !"".equals(pathFilename)) {
                    Playlist playlist = loadPlaylist(pathFilename, maxAgeMillisecs);
                    // Cancellation is checked before the result, so a playlist that loaded while a
                    // CANCEL arrived is discarded, not published.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(pathFilename, null);
                    } else if (playlist != null) {
                        Intent playlistLoadedIntent = new Intent();
                        playlistLoadedIntent.setAction("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        playlistLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        // The playlist is stored before the broadcast, so a receiver calling
                        // getPlaylist() already sees it.
                        setPlaylist(playlist);
                        playlistLoadedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", pathFilename);
                        sendBroadcast(playlistLoadedIntent);
                    } else {
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        playlistNotLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        // The status here says why nothing loaded, for example STALE or NOT_FOUND,
                        // set inside loadPlaylist.
                        playlistNotLoadedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                        playlistNotLoadedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", pathFilename);
                        sendBroadcast(playlistNotLoadedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(pathFilename, null);
                }
            } else if ("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.action.EXPAND".equals(intentAction)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    String serializedPlaylistId = sourcePlaylist.getId();
                    int filesResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFilename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // A null file name still reads the flag, because "".equals(null) is false;
                    // savePlaylist then reports ERROR_SAVING. Only an empty name turns off saving.
                    if (!"".equals(saveFilename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    Playlist expandedPlaylist = null;
                    // A CANCEL that arrived before expansion starts ends the job at once with
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
                            if (expander != null) {
                                String[] fileNames = resources.getStringArray(filesResourceId);
                                String[] titles = resources.getStringArray(titlesResourceId);
                                String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                                expandedPlaylist = expander.setRepeatMode(sourcePlaylist.getRepeatMode())
                                        .setPlayOrder(sourcePlaylist.getPlayOrder())
                                        .setCurrentTrack(sourcePlaylist.getCurrentItem())
                                        .addTracks(fileNames, titles, descriptions, trackTypes).expand();
                            }
                        }
                    }
                    // Checked after expand() returns, so a cancel during expansion wins over any
                    // playlist it produced.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, serializedPlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory("android.intent.category.DEFAULT");
                            // As with LOAD, the expanded playlist is published before
                            // PLAYLIST_EXPANDED goes out, and only its id travels in the intent.
                            setPlaylist(expandedPlaylist);
                            playlistExpandedIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so listeners hear of the
                        // expansion even if the save then fails.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, saveFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, serializedPlaylistId);
                    }
                } else {
                    // No current playlist to expand from, so the error carries neither a file name
                    // nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.action.SAVE".equals(intentAction)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist sets SAVING again, or ERROR_SAVING when there is no current
                // playlist or no file name.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"));
            } else {
                "com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.action.CANCEL".equals(intentAction);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.CyleRia.OumKalthoum.Audio95474.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
