/*
 * Runs playlist work on an IntentService worker thread: LOAD reads a saved playlist and checks its
 * age, EXPAND rebuilds the current playlist from string-array resources, and SAVE writes it back,
 * and each reports its result as a broadcast. The working playlist is held in a static field that
 * is set before each success broadcast, so receivers fetch it with getCurrentPlaylist rather than
 * from the intent. Each step records a PlaylistStatus both in a field and in private
 * SharedPreferences, and the static helpers read it back for callers that hold no service
 * reference. CANCEL is acted on at once in onStartCommand, which sets flags that the queued
 * handlers check after their long steps.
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

//Background service that loads, expands and saves the current playlist and broadcasts the results.
public class Audio95487_PlaylistManager extends IntentService
{
    /**
     * Store for the current load or save, replaced on each call; its state is set to CANCELLED
     * from the main thread while the worker thread uses it, hence volatile.
     */
    private volatile PlaylistStore fileStore;

    private volatile PlaylistExpander expander;

    /**
     * Set by a CANCEL request and never cleared, so it stays true for the rest of this service
     * instance's life; LOAD and EXPAND both check it.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status given to updateStatus; broadcastError reads it to fill the
     * STATUS extra, and onDestroy uses it to let a save finish.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it is not tied to one service instance; receivers read it after a PLAYLIST_LOADED
     * or PLAYLIST_EXPANDED broadcast.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Returns the status last stored by updateStatus, or UNKNOWN when the preferences hold no
     * STATUS key yet, e.g. before any request has run.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = context.getSharedPreferences(
                "com.CyleRia.OumKalthoum.Audio95487.PlaylistManager",
                Context.MODE_PRIVATE);

        if (settings != null)
        {
            if (settings.contains("STATUS"))
                status = PlaylistStatus.valueOf(
                    settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context).equals(PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return status.equals(PlaylistStatus.LOADING)
            || status.equals(PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts here too, because an EXPAND request with SAVE_AFTER_EXPANDING ends in a
     * save of the new list.
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return status.equals(PlaylistStatus.SAVING)
            || status.equals(PlaylistStatus.EXPANDING);
    }

    public Audio95487_PlaylistManager()
    {
        super("Audio95487_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A save in progress is left to finish; other file operations are cancelled.
        if (status != PlaylistStatus.SAVING)
        {
            if (fileStore != null)
            {
                if (fileStore.isLoading() || fileStore.isSaving())
                    fileStore.state = TaskState.CANCELLED;
            }
        }


        // The expander is cancelled even while a save is running, so an unfinished expansion is
        // always dropped when the service ends.
        if (expander != null && (expander.isWaiting() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();

            // CANCEL is handled here on the main thread because onHandleIntent would only reach it
            // after every queued request ahead of it had finished; the flags let the handler that
            // is running notice.
            if ("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled = true;

                if (fileStore != null)
                    fileStore.state = TaskState.CANCELLED;

                if (expander != null)
                    expander.cancel();

                stopSelf();
            }
        }

        // Every intent, CANCEL included, is still passed on and queued for onHandleIntent, where a
        // CANCEL does nothing more.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();

            if ("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.action.LOAD".equals(action))
            {
                updateStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra(
                        "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");

                // With no MAX_AGE_MILLISECS extra the limit is one day, 86,400,000 ms; a value of
                // 0 or less turns off the age check in loadPlaylist.
                long maxAgeInMilliseconds = intent.getLongExtra(
                        "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000); //day

                if (fileName != null && !"".equals(fileName))
                {
                    Playlist list = loadPlaylist(fileName, maxAgeInMilliseconds);

                    // Cancellation is checked after the load because a CANCEL can arrive while the
                    // file is being read; any one of the three flags makes the result unusable.
                    if (!cancelled && (fileStore == null || !fileStore.isCancelled())
                            && (expander == null || !expander.isCancelled()))
                    {
                        if (list != null)
                        {
                            if (list != null)
                            {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(
                                    "com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is set before the broadcast goes out, so a
                                // receiver that calls getCurrentPlaylist gets this list.
                                setCurrentPlaylist(list);
                                broadcastIntent.putExtra(
                                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                                    fileName);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                        else
                        {
                            // The STATUS extra tells receivers why no list came back, e.g. STALE
                            // for a file saved 25 hours ago under the one-day default, or
                            // NOT_FOUND.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                "com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(
                                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS",
                                    status.name());
                            broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                                fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    { //PlaylistManager was cancelled while executing.
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(fileName, null);
                    }
                }
                else
                {
                    // Reached with a null or empty file name; for null, broadcastError adds no
                    // FILENAME extra.
                    updateStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(fileName, null);
                }
            }
            else if ("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.action.EXPAND".equals(action))
            {
                updateStatus(PlaylistStatus.EXPANDING);

                Playlist thisList = getCurrentPlaylist();

                Playlist newList = null;

                if (thisList != null)
                {
                    // Each resource id is 0 when its extra is missing.
                    int filesResId = intent.getIntExtra(
                        "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);

                    int titlesResId = intent.getIntExtra(
                        "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);

                    int descriptionsResId = intent.getIntExtra(
                        "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

                    int trackTypeFilesResId = intent.getIntExtra(
                        "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String fileName = intent.getStringExtra(
                        "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");

                    // A null name passes this test; savePlaylist later rejects it and reports
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(fileName))
                        && intent.getBooleanExtra(
                            "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL that arrived before expansion began stops the request here, before
                    // anything is built.
                    if (cancelled)
                    {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String)null, thisList.getId());
                        return;
                    }
                    else if (thisList != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // Kept in the field so that onDestroy or a CANCEL can stop it while
                            // expand runs.
                            expander = new PlaylistExpander(thisList.getId(), thisList.getName());
                            if (expander != null)
                            {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(
                                        descriptionsResId);
                                String[] trackTypeFiles = resources.getStringArray(
                                        trackTypeFilesResId);

                                // Copies the modes and the current track into the expander, then
                                // adds the resource tracks, so the new list starts where the old
                                // one was.
                                newList
                                    = expander
                                        .setRepeatMode(thisList.getRepeatMode())
                                        .setPlayOrder(thisList.getPlayOrder())
                                        .setCurrentTrack(thisList.getCurrentItem())
                                        .addTracks(files, titles, descriptions, trackTypeFiles)
                                        .expand();
                            }
                        }
                    }

                    if (expander != null && expander.isCancelled())
                    { //PlaylistManager was cancelled while executing - the half-expanded playlist is not used.
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String)null, thisList.getId());
                    }
                    else if (newList != null)
                    {
                        updateStatus(PlaylistStatus.EXPANDED);

                        if (newList != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                "com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before broadcasting, as on the load path.
                            setCurrentPlaylist(newList);
                            broadcastIntent.putExtra(
                                "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", newList.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        
                        // The save runs after the EXPANDED broadcast, so the status then moves on
                        // to SAVING and ends at SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(newList, fileName);
                    }
                    else
                    {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String)null, thisList.getId());
                    }
                }
                else
                {
                    // There is no current playlist to expand, so the error broadcast carries
                    // neither a file name nor a playlist id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String)null, (String)null);
                }
            }
            else if ("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.action.SAVE".equals(action))
            {
                updateStatus(PlaylistStatus.SAVING);

                Playlist thisList = getCurrentPlaylist();

                String fileName = intent.getStringExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");

                // With no current playlist or no usable file name, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(thisList, fileName);
            }
            else if ("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.action.CANCEL".equals(action))
            {
                //already handled in onStartCommand
            }
        }
    }

    /**
     * Returns the stored playlist only when the load neither failed nor was cancelled and the file
     * is within maxAge; in every other case it returns null and leaves the reason in the status.
     */
    private Playlist loadPlaylist(String fileName, long maxAge)
    {
        Playlist thisList = null;

        fileStore = new PlaylistStore();
        if (fileStore != null)
        {
            // FileNotFoundException must be caught before IOException, which it extends; Java
            // rejects the reverse order as unreachable.
            try
            {
                // The clock is read before the load, so time spent reading the file does not count
                // toward its age.
                long now = System.currentTimeMillis();

                fileStore.load(this, fileName);

                // If the store was cancelled without failing, neither branch runs: the status
                // stays LOADING and null goes back to onHandleIntent's cancel check.
                if (!fileStore.isCancelled() && !fileStore.hasFailed())
                {
                    long lastUpdate = now - fileStore.timestamp;

                    //A negative age could happen if the device clock has changed.

                    if (maxAge > 0  && (lastUpdate < 0 || lastUpdate > maxAge))
                    {
                        // Example: maxAge 86,400,000 and a file saved 90,000,000 ms ago gives
                        // STALE and a null result; a timestamp in the future gives a negative age
                        // and is stale as well.
                        updateStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        thisList = fileStore.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (fileStore.hasFailed())
                {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException exc)
            {
                updateStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException exc)
            {
                exc.printStackTrace();

                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return thisList;
    }

    /**
     * Any path that misses the successful return, a null list, a null or empty name, or an
     * IOException, falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist list, String fileName)
    {
        if (list != null && fileName != null && !"".equals(fileName))
        {
            updateStatus(PlaylistStatus.SAVING);

            // Stored in the field so onDestroy can see that a save is in progress.
            fileStore = new PlaylistStore(list);
            if (fileStore == null)
                return;

            try
            {
                fileStore.save(this, fileName);

                updateStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(
                    "com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(
                    "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(broadcastIntent);
                return;
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }

        updateStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(fileName, null);
    }

    /**
     * The field is set first so that broadcasts sent right after use the new status; commit writes
     * synchronously, so readStatus sees the value as soon as this returns.
     */
    private void updateStatus(PlaylistStatus status)
    {
        this.status = status;

        SharedPreferences settings = getSharedPreferences(
                "com.CyleRia.OumKalthoum.Audio95487.PlaylistManager",
                Context.MODE_PRIVATE);

        if (settings != null)
        {
            SharedPreferences.Editor edit = settings.edit();
            if (edit != null)
            {
                edit.putString("STATUS", status.name());
                edit.commit();
            }
        }
    }

    /**
     * STATUS comes from the status field, so callers update it first; FILENAME and PLAYLIST_ID are
     * added only when they are not null.
     */
    private void broadcastError(String fileName, String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.CyleRia.OumKalthoum.Audio95487.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null)
        {
            broadcastIntent.putExtra(
                "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null)
        {
            broadcastIntent.putExtra(
                "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }
}
