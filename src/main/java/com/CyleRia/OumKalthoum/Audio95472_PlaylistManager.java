/*
 * Runs playlist LOAD, EXPAND and SAVE requests as an IntentService, so each request is handled on
 * one worker thread, one after another. Progress is kept as a PlaylistStatus, both in a field and
 * in private SharedPreferences under "STATUS", so any component can query it through readStatus.
 * Each outcome is reported through a broadcast. A loaded or expanded playlist is stored in the
 * static currentPlaylist; EXPAND builds a new playlist from it using string array resources, and
 * SAVE writes it to a file. A CANCEL action arrives through onStartCommand on the main thread and
 * sets flags that the worker checks after loading or expanding.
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

// Manages playlists by loading them from and saving them to files and by expanding them into new playlists.
// Handles one loading, saving, or expanding request at a time.

public class Audio95472_PlaylistManager extends IntentService {
    /**
     * Volatile because main-thread callbacks such as onDestroy read it while the worker thread
     * writes it through setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save; onStartCommand and onDestroy may set its state to CANCELLED
     * from the main thread while the worker is still using it.
     */
    private volatile PlaylistStore fileStore;
    private volatile PlaylistExpander expander;
    /**
     * Set by the CANCEL action and not cleared anywhere here, so later LOAD and EXPAND requests
     * handled by the same instance report cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it is shared by every instance and outlives a destroyed service for as long as
     * the process lives; successful LOAD and EXPAND replace it, EXPAND uses it as the parent and
     * SAVE writes it.
     */
    private static Playlist currentPlaylist = null;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audio95472_PlaylistManager() {
        super("Audio95472_PlaylistManager");
    }

    // Figure out the current status of loading, expanding, saving, or whatever else this service is doing.
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // UNKNOWN is returned when nothing has been stored yet; a stored name is always written by
        // setStatus from an enum constant, so valueOf finds a match.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95472.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains("STATUS")) {
                result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist _currentPlaylist) {
        currentPlaylist = _currentPlaylist;
    }

    // Updates this service's status. This is a private function; use readStatus elsewhere.
    private void setStatus(PlaylistStatus _status) {
        status = _status;
        // The same preference file and key are used by readStatus, so both must change together.
        SharedPreferences settings = getSharedPreferences("com.CyleRia.OumKalthoum.Audio95472.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", _status.name());
                // commit writes synchronously on the worker thread, so the new status is stored
                // before the next step of the request runs.
                editor.commit();
            }
        }
    }

    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95472.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status set just before the call, which tells receivers why the request
        // failed; callers must call setStatus first.
        broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        // The filename and playlist id extras are added only when present, so receivers must
        // expect either one to be missing.
        if (fileName != null)
            broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
        if (playlistId != null)
            broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus _status = readStatus(contextWrapper);
        return (_status == PlaylistStatus.LOADING || _status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus _status = readStatus(contextWrapper);
        return (_status == PlaylistStatus.SAVING || _status == PlaylistStatus.EXPANDING);
    }

    // Loads the playlist with the specified filename; a file older than maxAge is reported as stale and not loaded.
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;

        fileStore = new PlaylistStore();
        if (fileStore != null) {
            try {
                // The time is taken before the file is read, so the time spent reading does not
                // add to the playlist's age.
                long currentTime = System.currentTimeMillis();
                fileStore.load(this, filename);
                // If the store was cancelled without failing, no status is set here and it stays
                // LOADING; the caller detects the cancellation afterwards.
                if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    long age = currentTime - fileStore.timestamp;
                    // A maxAge of zero or less turns the age check off; a timestamp in the future
                    // gives a negative age and counts as stale. Example: maxAge 86400000 and a
                    // file written 90000000 ms ago gives age 90000000 > 86400000, so the status
                    // becomes STALE and null is returned.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        result = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else setStatus(PlaylistStatus.STALE);
                } else if (fileStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    // Saves the specified playlist with the specified filename.
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips the save and falls through to
        // ERROR_SAVING below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistStore(playlist);
            if (fileStore == null) {
                return;
            }
            try {
                fileStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                // Returning here keeps a successful save from reaching the error status and
                // broadcast at the end.
                return;
            } catch (IOException e) {
                // After a failed write, control leaves the try and reaches ERROR_SAVING below.
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, ahead of the queue, so CANCEL takes effect while another
        // request is still being worked on. The intent is still passed to super, which queues it,
        // but onHandleIntent has no branch for CANCEL.
        if (intent != null) {
            if ("com.CyleRia.OumKalthoum.Audio95472.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) expander.cancel();
                // stopSelf without a start id stops the service even if requests are queued, which
                // leads to onDestroy.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While SAVING, the store is left alone so that a save in progress is not cut off by
        // destruction.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null && (fileStore.isLoading() || fileStore.isSaving()))
                fileStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isWaiting() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.OumKalthoum.Audio95472.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // With no MAX_AGE extra, a playlist older than 86400000 ms (one day) counts as
                // stale.
                long maxAge = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                Playlist playlist = null;
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after the load, so even a playlist that loaded
                    // successfully is discarded when a CANCEL came in meanwhile.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        playlist = null;
                    } else if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is set before the broadcast goes out, so receivers that
                        // read getCurrentPlaylist see the new playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    } else {
                        // Covers stale, missing and failed loads, and a cancelled store with no
                        // failure; the STATUS extra tells which.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if ("com.CyleRia.OumKalthoum.Audio95472.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Resources resources;
                // The parent is read once, so the whole expansion works from one playlist even if
                // currentPlaylist is replaced during it.
                Playlist playlist = null, parentPlaylist = currentPlaylist;
                String parentPlaylistId = null;
                if (parentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                } else {
                    parentPlaylistId = parentPlaylist.getId();
                    // Each id defaults to 0; callers must supply all four string array resources
                    // for the expansion to run.
                    int filesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                    // An empty filename turns saving off; a missing filename gets past this check,
                    // but savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, parentPlaylistId);
                        // Returning early skips the expansion and all the broadcasts below.
                        return;
                    } else {
                        if (parentPlaylist != null) {
                            resources = getResources();
                            if (resources != null) {
                                expander = new PlaylistExpander(parentPlaylist.getId(), parentPlaylist.getName());
                                if (expander != null) {
                                    String[] _fileNames = resources.getStringArray(filesResId);
                                    String[] _titles = resources.getStringArray(titlesResId);
                                    String[] _descriptions = resources.getStringArray(descsResId);
                                    String[] _trackTypes = resources.getStringArray(trackTypesResId);
                                    // Copies the parent's description, play order, repeat mode and
                                    // current item into the expander, adds one track per entry of
                                    // the four arrays, and takes expand()'s result as the new
                                    // playlist; a null result leads to ERROR_EXPANDING below.
                                    playlist = expander.setDescription(parentPlaylist.getDescription()).setPlayOrder(parentPlaylist.getPlayOrder()).setRepeatMode(parentPlaylist.getRepeatMode()).setCurrentTrack(parentPlaylist.getCurrentItem()).addTracks(_fileNames, _titles, _descriptions, _trackTypes).expand();
                                }
                            }
                        }
                    }
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, parentPlaylistId);
                        playlist = null;
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before broadcasting, so receivers reading the current
                                // playlist get the expanded one.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            // Saving runs after the EXPANDED broadcast and overwrites the status
                            // with SAVING and then SAVED or ERROR_SAVING, so the final status
                            // reflects the save.
                            if (saveAfterExpanding)
                                savePlaylist(playlist, fileName);
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError((String) null, parentPlaylistId);
                        }
                    }
                }
            } else if ("com.CyleRia.OumKalthoum.Audio95472.PlaylistManager.action.SAVE".equals(action))  {
                setStatus(PlaylistStatus.SAVING);
                // A null currentPlaylist or filename makes savePlaylist report ERROR_SAVING and
                // broadcast an error.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"));
            }
        }
    }
}
