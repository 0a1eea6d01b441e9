/*
 * Runs playlist work one request at a time on the IntentService worker thread. A LOAD request
 * reads a saved playlist and checks its age. An EXPAND request builds a new playlist from the
 * current one plus string-array resources, and can save it afterwards. A SAVE request writes the
 * current playlist. Every step records a PlaylistStatus in private SharedPreferences, so other
 * components can query progress through the static is…() helpers. Results go out as broadcasts,
 * and the playlist itself is handed over through the static currentPlaylist. A CANCEL intent is
 * caught on the main thread in onStartCommand, which sets flags that the worker checks after each
 * long step.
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

public class Audio94035_PlaylistManager extends IntentService {
    /**
     * Last status passed to setStatus. broadcastError and the NOT_LOADED broadcast send its name,
     * so it must be set before those broadcasts are built.
     */
    private volatile PlaylistStatus status;
    /**
     * Store of the load or save in progress. onStartCommand and onDestroy can mark it CANCELLED
     * from the main thread while the worker is still using it, which is why it is volatile.
     */
    private volatile PlaylistStore playlistFile;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent in onStartCommand. It is volatile so the worker thread sees the
     * change at its next check.
     */
    private volatile boolean cancelled;
    
    /**
     * Static, so it outlives each service instance. It is handed to receivers through
     * getCurrentPlaylist, and EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;

    public Audio94035_PlaylistManager() {
        super("Audio94035_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when it loaded fully and is young enough, and returns null
     * otherwise. Each outcome is recorded with setStatus: CANCELLED_LOADING, ERROR_LOADING, FRESH,
     * STALE or NOT_FOUND.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        playlistFile = new PlaylistStore();

        if (playlistFile != null) {
            try {
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);

                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                            // playlistFile has not been loaded successfully.
                    setStatus(playlistFile.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }

                // The time is taken before load() runs, so the age is measured against the moment
                // the request started.
                long ageInMilliSecs = now - playlistFile.timestamp;

                // A maxAge of zero or less means no age limit. For example, with the default
                // 86400000 and a file saved two hours earlier, the age is 7200000, so the file is
                // FRESH. A timestamp in the future gives a negative age, which counts as STALE.
                if (maxAge <= 0 || (! (ageInMilliSecs < 0 || ageInMilliSecs > maxAge))) {
                    playlist = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
                else {
                    setStatus(PlaylistStatus.STALE);
                }
            }
            catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status that setStatus last stored, whichever service instance stored it, and
     * returns UNKNOWN when nothing has been stored. PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager", Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, is reported as ERROR_SAVING before any store
     * is created. Failures are reported in the same way, with the filename when there is one.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        boolean saved = false;
        playlistFile = new PlaylistStore(playlist);

        if (playlistFile == null)
            return;
        
        try {
            playlistFile.save(this, filename);
            saved = true;
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // IOException is swallowed above, so this flag alone decides between the SAVED broadcast
        // and the ERROR broadcast.
        if (saved) {
            setStatus(PlaylistStatus.SAVED);
            Intent intent = new Intent();
            intent.setAction("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intent);
        }
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the field and the shared preference in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager", Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so a readStatus call made after this returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    /**
     * Sends the ERROR broadcast with the current status name. Filename and playlist id are added
     * only when they are not null, so receivers must allow for either extra being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());

        if (filename != null)
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);

        if (playlistId != null)
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);

        sendBroadcast(intent);
    }

    /**
     * These three helpers read the persisted status rather than the instance field, so they work
     * from any component with a ContextWrapper, even when no service instance is running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // When a save is under way, the store is left alone so the write can finish. Otherwise a
        // running load or save is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving()))
                                                            // LoadTask and/or SaveTask are running. Try to cancel and stop them.
                playlistFile.state = TaskState.CANCELLED;
        }
        
        if (expander != null && (expander.isWaiting() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    /**
     * Each action sets its in-progress status first, so the is…() helpers report it while the work
     * runs. Unknown actions and a null intent do nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.action.LOAD".equals(action)) {
                Playlist playlist = null;

                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // Default maximum age: one day.
                long ageInMilliSecs = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Cancellation is checked only after loading returns. A CANCEL that arrives during
                // the load is caught here through the flag, the store state or the expander.
                playlist = loadPlaylist(filename, ageInMilliSecs);
                
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                            // This IntentService has been cancelled. Ignore intent.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (playlist == null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                    broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                }
                else if (playlist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Assigned before sending, so a receiver that calls getCurrentPlaylist sees
                    // the new playlist.
                    currentPlaylist = playlist;
                    broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                }
            }
            else if ("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.action.EXPAND".equals(action)) {
                Playlist newPlaylist = null;
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // The old id is kept so error broadcasts can name the playlist that failed to
                // expand.
                String playlistId = playlist.getId();
                // All four extras must name string-array resources. A missing extra defaults to 0,
                // and getStringArray(0) throws Resources.NotFoundException.
                int filesArrayResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesArrayResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsArrayResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesArrayResourceId = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // An empty filename turns saving off. A null filename still reads the flag, and
                // savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    return;
                }
                else if (playlist == null)          // Superfluous. For the sake of completeness.
                    playlist = null;
                else {
                    Resources resources = getResources();

                    if (resources != null) {
                        expander = new PlaylistExpander(playlist.getId(), playlist.getName());

                        if (expander != null) {
                            String[] files = resources.getStringArray(filesArrayResourceId);
                            String[] titles = resources.getStringArray(titlesArrayResourceId);
                            String[] descriptions = resources.getStringArray(descriptionsArrayResourceId);
                            String[] trackTypes = resources.getStringArray(trackTypesArrayResourceId);
                            // The new playlist keeps the old one's description, repeat mode, play
                            // order and current item. The four arrays are added as tracks before
                            // expand() builds the result.
                            newPlaylist = expander.setDescription(playlist.getDescription()).setRepeatMode(playlist.getRepeatMode()).setPlayOrder(playlist.getPlayOrder()).setCurrentTrack(playlist.getCurrentItem()).addTracks(files, titles, descriptions, trackTypes).expand();
                        }
                    }
                }

                // The expander may have been cancelled from the main thread while expand() ran. In
                // that case any result is discarded.
                if (expander != null && expander.isCancelled()) {
                                                    // expander has been cancelled --> No playlist.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);       // Using the playlistId of the old one (i.e the current one).
                }
                else if (newPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    if (newPlaylist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = newPlaylist;
                        broadcast.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                        sendBroadcast(broadcast);
                    }

                    // Saving happens only after the EXPANDED broadcast, so receivers get the new
                    // playlist even if the save fails.
                    if (saveAfterExpanding)
                        savePlaylist(newPlaylist, filename);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);       // Using the playlistId of the old one (i.e the current one).
                }
            }
            else if ("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again, or ERROR_SAVING when currentPlaylist is null or
                // the filename is missing.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.action.CANCEL".equals(action)) {
                ;       // Nothing to do.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so cancellation reaches work that
        // is already in progress on the worker.
        if (intent != null && "com.CyleRia.OumKalthoum.Audio94035.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;

            if (playlistFile != null) playlistFile.state = TaskState.CANCELLED;
            if (expander != null) expander.cancel();
            stopSelf();             // Stop immediately after return from onStartCommand. No further handling of intents.
        }

        // The CANCEL intent is still queued here, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
