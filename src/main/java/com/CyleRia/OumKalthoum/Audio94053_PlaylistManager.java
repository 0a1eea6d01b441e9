/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread and reports each
 * outcome by broadcast. Each step records a PlaylistStatus in a volatile field and in shared
 * preferences, so other components can query progress through the static helpers without binding.
 * The loaded or expanded playlist is kept in a static field: load and expand write it, and expand
 * and save read it. Cancel intents are handled in onStartCommand on the main thread, so they can
 * reach a load or expand that is already running. The worker checks the cancelled flag, the store
 * and the expander after each stage. An expand can chain into a save when it is given a filename
 * and the save flag.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio94053_PlaylistManager extends IntentService
{
    /**
     * The action decides which branch of onHandleIntent runs, except ACTION_CANCEL, which does its
     * work in onStartCommand.
     */
    private static final String ACTION_LOAD_PLAYLIST = "com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST = "com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST = "com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.action.CANCEL";
    private static final String EXTRA_PARAM_FILENAME = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PARAM_MAX_AGE_MILLISECS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PARAM_SAVE_AFTER_EXPANDING = "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PARAM_PLAYLIST_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_PARAM_FILES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_PARAM_TITLES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_PARAM_DESCRIPTIONS_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_PARAM_TRACK_TYPES_RES_ID = "com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PARAM_STATUS = "com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS";
    /**
     * Results go out as broadcasts with these exact action strings, so receivers must register for
     * the same strings.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.CyleRia.OumKalthoum.Audio94053.PlaylistManager.broadcast.ERROR";
    /**
     * The status is stored under the STATUS key of this preferences file as the enum constant's
     * name.
     */
    private static final String SETTINGS_NAME = "com.CyleRia.OumKalthoum.Audio94053.PlaylistManager";
    private static final String SETTING_PLAYLIST_MANAGER_STATUS = "STATUS";
    /**
     * This is static, so it is shared by every instance and outlives a destroyed service while the
     * process lives. Successful loads and expands write it, and so does setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread writes it and onDestroy on the main thread reads it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore fileCache;
    private volatile PlaylistExpander expander;
    /**
     * Only ever set to true, so once cancelled, later load and expand intents on this instance
     * take their cancelled branches.
     */
    private volatile boolean cancelled;

    public Audio94053_PlaylistManager()
    {
        super("Audio94053_PlaylistManager");
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when the key is absent. A stored name that is not an enum constant makes
     * valueOf throw IllegalArgumentException. For example, after setStatus(EXPANDING) the stored
     * string is "EXPANDING" and isExpanding returns true.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context)
    {
        PlaylistStatus playlistManagerStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences playlistManagerSettings = context.getSharedPreferences(SETTINGS_NAME, 0);
        if (playlistManagerSettings != null)
        {
            if (playlistManagerSettings.contains(SETTING_PLAYLIST_MANAGER_STATUS))
            {
                playlistManagerStatus = PlaylistStatus.valueOf(playlistManagerSettings.getString(SETTING_PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return playlistManagerStatus;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus playlistManagerStatus = Audio94053_PlaylistManager.getStoredStatus(context);
        return playlistManagerStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus playlistManagerStatus = Audio94053_PlaylistManager.getStoredStatus(context);
        return playlistManagerStatus == PlaylistStatus.LOADING ||
               playlistManagerStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as busy in both this check and isLoadingOrExpanding.
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus playlistManagerStatus = Audio94053_PlaylistManager.getStoredStatus(context);
        return playlistManagerStatus == PlaylistStatus.SAVING ||
               playlistManagerStatus == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * This runs on the main thread before the intent is queued, so a cancel can mark the active
     * store and expander while the worker is still inside them. super still queues the intent, and
     * the cancel branch of onHandleIntent then does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;

                if (fileCache != null)
                    fileCache.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();

                // Stopping the service leads to onDestroy, which cancels any store or expander
                // that is still loading, saving, waiting or running.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * IntentService calls this on its worker thread, one queued intent at a time, so only one
     * load, expand or save runs at once.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action))
            {
                // The status is set before the work starts, so isLoadingOrExpanding reports true
                // for the whole load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                // The default max age is 1000*60*60*24 = 86,400,000 ms, one day.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_PARAM_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);

                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename))
                {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation may arrive while loadPlaylist runs, so all three sources are
                    // checked after it returns, including an expander left over from an earlier
                    // expand.
                    if (cancelled || (fileCache != null && fileCache.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // currentPlaylist is set before the broadcast so receivers that call
                            // getCurrentPlaylist get the new playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        // The status extra tells why there is no playlist. It can be STALE,
                        // NOT_FOUND or ERROR_LOADING, or still LOADING when the store reports
                        // failure without throwing.
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        broadcastIntent.putExtra(EXTRA_PARAM_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND_PLAYLIST.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // The expansion starts from the static playlist, so a load or setCurrentPlaylist
                // must come first. Without one, ERROR_EXPANDING is reported with neither a
                // filename nor an id.
                final Playlist basePlaylist = currentPlaylist;
                if (basePlaylist != null)
                {
                    Playlist newPlaylist = null;
                    final String playlistId = basePlaylist.getId();

                    // All four ids default to 0, which is not a valid resource id, so
                    // getStringArray would throw Resources.NotFoundException unless the caller
                    // supplies each one.
                    final int playlistFilesResId = intent.getIntExtra(EXTRA_PARAM_FILES_RES_ID, 0);
                    final int playlistTitlesResId = intent.getIntExtra(EXTRA_PARAM_TITLES_RES_ID, 0);
                    final int playlistDescriptionsResId = intent.getIntExtra(EXTRA_PARAM_DESCRIPTIONS_RES_ID, 0);
                    final int playlistTrackTypesResId = intent.getIntExtra(EXTRA_PARAM_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                    // An empty filename disables the save. A null filename passes this test, but
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_PARAM_SAVE_AFTER_EXPANDING, false);

                    // This is the only cancellation check before the expander is built.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                        return;
                    }
                    else
                    {
                        if (basePlaylist != null)
                        {
                            final Resources r = getResources();
                            if (r != null)
                            {
                                // The expander is kept in a field so onStartCommand and onDestroy
                                // can cancel it while expand() runs.
                                expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());
                                if (expander != null)
                                {
                                    String playlistFiles[] = r.getStringArray(playlistFilesResId);
                                    String playlistTitles[] = r.getStringArray(playlistTitlesResId);
                                    String playlistDescriptions[] = r.getStringArray(playlistDescriptionsResId);
                                    String playlistTrackTypes[] = r.getStringArray(playlistTrackTypesResId);

                                    // The expanded playlist keeps the base playlist's id, title,
                                    // description, repeat mode, play order and current track, and only
                                    // the tracks come from the resource arrays.
                                    newPlaylist = expander.
                                        setDescription(basePlaylist.getDescription()).
                                        setRepeatMode(basePlaylist.getRepeatMode()).
                                        setPlayOrder(basePlaylist.getPlayOrder()).
                                        setCurrentTrack(basePlaylist.getCurrentItem()).
                                        addTracks(playlistFiles, playlistTitles, playlistDescriptions, playlistTrackTypes).
                                        expand();
                                }
                            }
                        }
                    }

                    // expander.cancel() may have been called during expand(), so cancellation is
                    // checked before the result is used.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else
                    {
                        if (newPlaylist != null)
                        {
                            setStatus(PlaylistStatus.EXPANDED);

                            if (newPlaylist != null)
                            {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // currentPlaylist is replaced before the broadcast, as in the load
                                // branch.
                                currentPlaylist = newPlaylist;
                                broadcastIntent.putExtra(EXTRA_PARAM_PLAYLIST_ID, newPlaylist.getId());
                                sendBroadcast(broadcastIntent);
                            }

                            // The save runs after the expanded broadcast and sends its own SAVED
                            // or ERROR broadcast. The status moves from EXPANDED to SAVING, then
                            // to SAVED or ERROR_SAVING.
                            if (saveAfterExpanding)
                                savePlaylist(newPlaylist, filename);
                        }
                        else
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE_PLAYLIST.equals(action))
            {
                // A null currentPlaylist or a missing filename makes savePlaylist report
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
            }
        }
    }

    /**
     * A new store replaces fileCache so a cancel reaches this load. The method returns null unless
     * the stored playlist is fresh.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;
        fileCache = new PlaylistStore();
        if (fileCache != null)
        {
            try
            {
                // The time is read before the load, so the age is measured against the moment the
                // load began.
                final long now = System.currentTimeMillis();
                fileCache.load(this, filename);

                if (!fileCache.isCancelled() && !fileCache.hasFailed())
                {
                    // With maxAge 86,400,000 and a timestamp 90,000,000 ms before now, the age
                    // exceeds the limit, so the status is STALE and the result is null. A negative
                    // age, meaning a timestamp in the future, is also stale. A maxAge of zero or
                    // less turns the check off.
                    final long age = now - fileCache.timestamp;
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // The playlist is only built from the store when it is fresh.
                        playlist = fileCache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (final FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (final IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Only a successful save returns early. A null playlist, a null or empty filename, or an
     * IOException falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null &&
            filename != null &&
            !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // A new store wraps the playlist and replaces fileCache, so a store left from a load
            // is not reused.
            fileCache = new PlaylistStore(playlist);
            if (fileCache != null)
            {
                try
                {
                    fileCache.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, filename);
                    sendBroadcast(broadcastIntent);

                    return;
                }
                catch (final IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The status is set in the field and in the preferences. commit writes synchronously, so
     * getStoredStatus called from another component sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;

        SharedPreferences playlistManagerSettings = getSharedPreferences(SETTINGS_NAME, 0);
        if (playlistManagerSettings != null)
        {
            SharedPreferences.Editor editor = playlistManagerSettings.edit();
            if (editor != null)
            {
                editor.putString(SETTING_PLAYLIST_MANAGER_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the field, so callers set the status first. The filename and id
     * extras are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId)
    {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_PARAM_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, filename);
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlistId);

        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy()
    {
        // While the status is SAVING the store is left alone, so an in-progress save is not
        // cancelled. Otherwise a store that is loading or saving is marked cancelled.
        if (status != PlaylistStatus.SAVING &&
            fileCache != null)
        {
            if (fileCache.isLoading() || fileCache.isSaving())
                fileCache.state = TaskState.CANCELLED;
        }
        if (expander != null &&
            (expander.isWaiting() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

}
