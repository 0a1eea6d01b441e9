/*
 * Runs playlist jobs one at a time on a background worker thread: LOAD reads a saved playlist
 * file, EXPAND builds a new playlist from string-array resources, and SAVE writes the current
 * playlist to a file. Each job records its progress as a PlaylistStatus, which setStatus keeps
 * both in a field and in shared preferences, so other components can poll it through readStatus
 * and its helpers. Results go out as broadcasts, while the playlist itself is passed through the
 * static currentPlaylist, which receivers read after a LOADED or EXPANDED broadcast. CANCEL is
 * acted on in onStartCommand on the main thread, which marks the running store and expander as
 * cancelled so the worker's job can stop early.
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

public class Audio94043_PlaylistManager extends IntentService {

    /**
     * Store of the job in progress, replaced on each load or save. It is volatile because
     * onDestroy and onStartCommand read it on the main thread to cancel it.
     */
    private volatile PlaylistStore store;
    /**
     * Set on the main thread by a CANCEL intent and read on the worker thread after loading and
     * before expanding.
     */
    private volatile boolean cancelled;
    /**
     * Expander of the last EXPAND job, kept so that a cancel from the main thread can reach it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Last status set; setStatus mirrors it in shared preferences, and error and not-loaded
     * broadcasts copy its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Playlist shared between this service and the player screen's receivers: it is set after a
     * successful load or expansion and is the input of EXPAND and SAVE. Being static, it outlives
     * a single service instance.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Loads fileName through a new PlaylistStore and returns the playlist only when the file is
     * fresh enough, otherwise null. A maxAgeMillis of zero or less turns the age check off.
     * Example: with a limit of 86400000 ms and a file stamped 25 hours ago, ageMillis is 90000000,
     * so the status becomes STALE and null is returned. A timestamp in the future gives a negative
     * age, which is also STALE. On cancel or failure the status is left as the caller set it.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist pl = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // The time is taken before loading, so the time spent reading the file does not
                // count toward its age.
                long now = System.currentTimeMillis();
                store.load(this, fileName);
                if (store.isCancelled() || store.hasFailed()) {
                    return pl;
                }
                long ageMillis = now - store.timestamp;
                if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                    // file is too old
                    setStatus(PlaylistStatus.STALE);
                }
                else {
                    pl = store.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
            catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * Saves playlist under fileName and broadcasts PLAYLIST_SAVED with that name. A null playlist,
     * a null or empty name, or an IOException all fall through to ERROR_SAVING and an error
     * broadcast that carries the name.
     */
    private void savePlaylist(Playlist playlist, String fileName) {

        if (playlist != null && fileName != null && !"".equals(fileName)) {

            setStatus(PlaylistStatus.SAVING);

            store = new PlaylistStore(playlist);

            if (store == null)
                return;

            try {
                store.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(intent);
                // Returning here keeps the success path from reaching the error report below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * commit writes synchronously, so a readStatus from another component right after this call
     * sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences == null)
            return;
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null)
            return;
        editor.putString("STATUS", status.name());
        editor.commit();
    }

    /**
     * Sends the current status field, so callers must set the failure status first; fileName and
     * playlistId are added only when they are not null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null)
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
        if (playlistId != null)
            intent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    /**
     * Returns the status that setStatus stored, or UNKNOWN if none was ever stored. valueOf throws
     * IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper c) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = c.getSharedPreferences("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS"))
            s = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return s;
    }

    static boolean isExpanding(ContextWrapper c) {
        return readStatus(c) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper c) {
        PlaylistStatus st = readStatus(c);
        // EXPANDING also counts as loading.
        return st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper c) {
        PlaylistStatus st = readStatus(c);
        // EXPANDING also counts as saving, since an expansion may end with a save.
        return st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING;
    }

    public Audio94043_PlaylistManager() {
        super("Audio94043_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The store is marked cancelled only when the status is not SAVING, which leaves a save in
        // progress untouched.
        if (status != PlaylistStatus.SAVING && store != null && (store.isLoading() || store.isSaving())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isWaiting())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread for every start request, before the intent is queued for
     * onHandleIntent. A CANCEL can therefore stop the job the worker thread is running now instead
     * of waiting behind it. The CANCEL intent is still passed to super and later reaches
     * onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED; // to stop loading/saving
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents reach this method one at a time, in the order the service was started with them.
        if (intent == null)
            return;
        //-
        final String action = intent.getAction();
        //-
        if ("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.action.LOAD".equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
            final long maxAgeMillis = intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // 24 heures
            // A missing or empty file name fails at once, without creating a store.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
            else {
                final Playlist newPlaylist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation takes priority over any result: even if a playlist came back, a
                // cancel from any source reports CANCELLED_LOADING.
                if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (newPlaylist != null) {
                    if (newPlaylist != null) {
                        // currentPlaylist is set before the broadcast is sent, so receivers that
                        // read it on PLAYLIST_LOADED get the new playlist.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        //-
                        currentPlaylist = newPlaylist;
                        //-
                        broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
                else  {
                    // The status sent tells why the load failed: STALE, NOT_FOUND, ERROR_LOADING,
                    // or still LOADING when the store failed.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                    broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                }
            }
        }
        else if ("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist newPlaylist = null;
            Playlist playlist = currentPlaylist;
            String playlistId = null;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
            else {
                playlistId = playlist.getId();
                // Each of the four ids must name a string-array resource; getStringArray throws
                // Resources.NotFoundException for an id that does not exist, such as the default
                // 0.
                int files_res_id = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                int titles_res_id = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptions_res_id = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int types_res_id = intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String outputFileName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // Saving needs the flag and a name that is not empty. A null name still passes
                // this test, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(outputFileName) && intent.getBooleanExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                //-
                final boolean cancelledBeforeExpanding = cancelled;
                // The flag is read once. A cancel that arrives during expansion is then detected
                // through expander.isCancelled() below, and a cancel seen here is not reported
                // twice.
                if (cancelledBeforeExpanding) {
                   setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                   broadcastError(null, playlist.getId());
                }
                else {
                    if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new expander keeps the current playlist's id and name, and the
                            // chained setters copy its description, modes and current item before
                            // the resource tracks are added.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                // récupérer les tableaux du fichier xml de ressources
                                String[] files = resources.getStringArray(files_res_id);
                                String[] titles = resources.getStringArray(titles_res_id);
                                String[] descriptions = resources.getStringArray(descriptions_res_id);
                                String[] types = resources.getStringArray(types_res_id);
                                newPlaylist = expander
                                        .setDescription(playlist.getDescription())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setPlayOrder(playlist.getPlayOrder())
                                        .setCurrentTrack(playlist.getCurrentItem())
                                        .addTracks(files, titles, descriptions, types)
                                        .expand();
                            }
                        }
                    }
                }
                //-
                if (!cancelledBeforeExpanding && expander != null) {
                    // A cancel during expansion reports CANCELLED_EXPANDING even if expand
                    // returned a playlist.
                    if (expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else {
                        if (newPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (newPlaylist != null) {
                                // As with loading, currentPlaylist is replaced before the
                                // broadcast, so receivers read the expanded playlist.
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                //-
                                currentPlaylist = newPlaylist;
                                //-
                                broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            if (saveAfterExpanding) {
                                // The save runs after the EXPANDED broadcast, so the status moves
                                // on to SAVING and then to SAVED or ERROR_SAVING.
                                savePlaylist(newPlaylist, outputFileName);
                            }
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
                else if (!cancelledBeforeExpanding) {
                    // Reached when no expander exists after the job, so nothing was expanded.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
        }
        else if ("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.action.SAVE".equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
            // Saves whatever currentPlaylist holds; when it is null, savePlaylist reports
            // ERROR_SAVING.
            savePlaylist(currentPlaylist, filename);
        }
        else if ("com.CyleRia.OumKalthoum.Audio94043.PlaylistManager.action.CANCEL".equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }
}
