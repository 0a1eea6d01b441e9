/*
 * Runs playlist loading, expansion and saving one request at a time on the IntentService worker
 * thread, chosen by the action string of each intent. Each step records its progress as a
 * PlaylistStatus in a field and in a shared preferences file, so the static isLoading, isExpanding
 * and isSaving checks can read it from any context without a service instance. A loaded or
 * expanded playlist is handed over through the static currentPlaylist, and the result broadcasts
 * carry only a filename or playlist ID, so receivers fetch the playlist with getCurrentPlaylist. A
 * CANCEL intent is handled in onStartCommand on the main thread: it sets flags that a running load
 * or expansion checks, then stops the service.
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

/**
 * An {@link IntentService} subclass for loading and saving playlists in the background.
 */
public class Audio94060_PlaylistManager extends IntentService {


    /**
     * Shared by every instance and by readers elsewhere in the package; it is assigned by
     * setCurrentPlaylist and after a successful load or expansion, and the SAVE action writes
     * whatever it holds at that moment.
     */
    private static Playlist currentPlaylist = null;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Mirrors the last value passed to setStatus; broadcasts report it in the STATUS extra, and
     * onDestroy checks it to leave an in-progress save running.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Reads the value persisted by setStatus, so it reflects the latest step of any instance, even
     * after the service has stopped; it returns UNKNOWN when the file has no STATUS key. Mode 0 is
     * Context.MODE_PRIVATE, the same file and mode setStatus writes.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        PlaylistStatus retVal = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = contextWrapper.getSharedPreferences("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager", 0);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                retVal = PlaylistStatus.valueOf(preferences.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name()));
            }
        }

        return retVal;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, because an expansion may finish
     * with a save when SAVE_AFTER_EXPANDING is set.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * Written on the main thread by a CANCEL intent and read on the worker thread, hence volatile;
     * nothing in this class resets it, so later LOAD and EXPAND requests handled by the same
     * instance also end as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * The store of the latest load or save, replaced by each loadPlaylist and savePlaylist call;
     * kept in a field so CANCEL and onDestroy can mark it cancelled from the main thread.
     */
    private volatile PlaylistStore playlistFile;

    /**
     * Created for each EXPAND request and kept in a field for the same cancellation reason.
     */
    private volatile PlaylistExpander expander;

    /**
     * The string names the worker thread that IntentService creates.
     */
    public Audio94060_PlaylistManager() {
        super("Audio94060_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A store is only cut short when status is not SAVING, so a write in progress can finish;
        // a running load, or a save while another status is recorded, is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if (playlistFile.isLoading() || playlistFile.isSaving()) {
                    playlistFile.state = TaskState.CANCELLED;
                }
            }
        }

        // An expansion that is running or still waiting is cancelled whatever the status.
        if (expander != null) {
            if (expander.isRunning() || expander.isWaiting()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is written before the filename check, so isLoading reports true for the
                // whole request.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // The default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms (one day); a
                // value of 0 or less turns the age check in loadPlaylist off.
                long maxAgeMilliSecs = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                // A null or empty filename skips loading and ends in ERROR_LOADING with an error
                // broadcast.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Any of three signals, the service flag, the store, or an expander left from
                    // an earlier expansion, turns the result into CANCELLED_LOADING even when a
                    // playlist was read.
                    if (!cancelled
                        && (playlistFile == null || !playlistFile.isCancelled())
                        && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is assigned before the broadcast is sent, so a
                                // receiver calling getCurrentPlaylist sees the new playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // A null result without cancellation leaves the reason in status (for
                            // example STALE when the file is older than the maximum age, or
                            // NOT_FOUND), which the STATUS extra passes on.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND builds a new playlist from currentPlaylist's ID, name and source plus
                // four string-array resources whose IDs arrive as extras.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist playlistIn = currentPlaylist;
                // Captured up front so every later error broadcast can name the input playlist.
                String savePlaylistID = null;
                if (playlistIn != null) {
                    savePlaylistID = playlistIn.getId();
                    int filesResID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descrResID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResID = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                    // Saving needs the flag set and a filename other than the empty string; a null
                    // filename passes this test and is then turned down by savePlaylist, which
                    // reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
                            "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A cancel that arrived before this point stops the request before any
                    // expander is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistIn.getId());
                        return;
                    } else {
                        if (playlistIn != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                expander = new PlaylistExpander(playlistIn.getId(), playlistIn.getName());
                                if (expander != null) {
                                    String[] filesArray = resources.getStringArray(filesResID);
                                    String[] titlesArray = resources.getStringArray(titlesResID);
                                    String[] descrArray = resources.getStringArray(descrResID);
                                    String[] trackTypesArray = resources.getStringArray(trackTypesResID);
                                    // Builder chain: the source and the four parallel arrays are
                                    // applied first, then expand returns the new playlist or null.
                                    playlist =
                                            expander.withSource(playlistIn.getSource())
                                            .addTracks(filesArray, titlesArray, descrArray, trackTypesArray)
                                            .expand();
                                }
                            }
                        }
                    }
                    // A cancel during expand wins over any playlist it returned, so nothing is
                    // published or saved.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, savePlaylistID);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Published before the broadcast for the same reason as in LOAD.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            // The save runs on the same worker thread after the EXPANDED
                            // broadcast, so status moves EXPANDED, then SAVING, then SAVED or
                            // ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, savePlaylistID);
                        }
                    }
                } else {
                    // With no current playlist there is nothing to expand; the error broadcast
                    // carries neither a filename nor an ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again and itself handles a null playlist or filename.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"));
            } else if ("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.action.CANCEL".equals(action)) {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            // Handled here rather than in onHandleIntent because onStartCommand runs on the main
            // thread right away, while queued intents wait until the current request finishes;
            // stopSelf then leads to onDestroy, which cancels again.
            if ("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The super call queues every intent for onHandleIntent, including CANCEL, which does
        // nothing there.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the playlist only when the file loads and is fresh; otherwise it returns null with
     * the reason in status. Example: with a limit of 86,400,000 ms and a file timestamp 90,000,000
     * ms before now, elapsed exceeds the limit and the result is STALE. A timestamp in the future
     * gives a negative elapsed and is also treated as stale.
     */
    private Playlist loadPlaylist(String filename, long limitLastUpdated) {
        Playlist playlist = null;
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                // The time is taken before load, so the time spent reading the file does not add
                // to the file's age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long elapsed = now - playlistFile.timestamp;
                    if (limitLastUpdated > 0 && (elapsed < 0 || elapsed > limitLastUpdated)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Only the success path returns early after its broadcast; a null playlist, a null or empty
     * filename, or an IOException all fall through to ERROR_SAVING and an error broadcast that
     * carries the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is set first, then the name is persisted with commit, which writes synchronously,
     * so readStatus called elsewhere sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        SharedPreferences preferences = getSharedPreferences("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status; the filename and playlist ID extras are added only when
     * non-null, so receivers must allow for them to be absent.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94060.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(broadcastIntent);
    }
}
