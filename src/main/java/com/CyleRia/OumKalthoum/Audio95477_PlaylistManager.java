/*
 * Runs playlist load, expand and save requests one at a time on a background worker, chosen by the
 * intent action, and reports each outcome through broadcast intents. The playlist made by a
 * successful load or expand goes into a static field, which receivers read through
 * getCurrentPlaylist once the broadcast arrives. Each step records its status both in a field and
 * in private shared preferences, so readStatus and the is... helpers can answer from any context
 * without binding to the service. A CANCEL intent is caught in onStartCommand, which flags the
 * running store and expander.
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
 * A service that loads, expands and saves playlists in the background.
*/
public class Audio95477_PlaylistManager extends IntentService {

    /**
     * Static so it outlives each service instance; LOAD and EXPAND replace it before broadcasting,
     * while EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;

    /**
     * broadcastError sends this field's name, so each error path calls setStatus first. This field
     * and the ones below are volatile because the worker thread writes them while the main thread
     * reads them in onStartCommand and onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander expander;
    /**
     * Set by a CANCEL intent; EXPAND checks it before building the expander and LOAD checks it
     * after loading.
     */
    private volatile boolean cancelled;

    /**
     * Creates a new instance of this service.
     */
    public Audio95477_PlaylistManager() {
        super("Audio95477_PlaylistManager");
    }

    /**
     * Gets the current playlist.
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Sets the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio95477_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Returns true if the PlaylistManager is currently expanding a playlist.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if the PlaylistManager is currently loading or expanding
     * a playlist.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) ||
            (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if the PlaylistManager is currently saving or expanding
     * a playlist.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) ||
            (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns the current status of the PlaylistManager.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Falls back to UNKNOWN when the preferences hold no STATUS key, as before any request has
        // run; a stored name matching no PlaylistStatus constant makes valueOf throw
        // IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        /* Query shared preferences. */
        SharedPreferences sharedPrefs =
            contextWrapper.getSharedPreferences("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            if (sharedPrefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A store is left alone while the status is SAVING, so an unfinished save is not marked
     * cancelled here; the expander is cancelled whenever it is running or waiting.
     */
    @Override
    public void onDestroy() {
        /* Cancel any running tasks. */
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null) {
                if (playlistStore.isLoading() || playlistStore.isSaving()) {
                    /* Cancel loading. */
                    playlistStore.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isWaiting()) {
                /* Cancel expanding. */
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so a LOAD, EXPAND and SAVE
     * queued together run in arrival order and each sees the currentPlaylist left by the one
     * before.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                    intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms, that is 24 hours; a value of 0 or less turns the age
                // check in loadPlaylist off.
                final long maxAgeMillisecs =
                    intent.getLongExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if (filename != null && !"".equals(filename)) {
                    // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING, or leaves
                    // LOADING when the store was only cancelled; the cancellation test below is
                    // checked first.
                    final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    /* Check if the playlist loading was cancelled. */
                    if (cancelled || ((playlistStore != null) && playlistStore.isCancelled()) ||
                        ((expander != null) && expander.isCancelled())) {
                        /* Loading was cancelled. */
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (loadedPlaylist != null) {
                        /* Store the loaded playlist in currentPlaylist. */
                        if (loadedPlaylist != null) {
                            /* Broadcast the playlist. */
                            final Intent broadcastServiceIntent = new Intent();
                            broadcastServiceIntent.setAction("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastServiceIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before sendBroadcast so a receiver calling getCurrentPlaylist
                            // gets this playlist; the status stays FRESH.
                            Audio95477_PlaylistManager.currentPlaylist = loadedPlaylist;
                            broadcastServiceIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastServiceIntent);
                        }

                    } else {
                        /* Broadcast an intent with the load error details. */
                        final Intent broadcastServiceIntent = new Intent();
                        // Reached when no playlist came back and nothing was cancelled, so the
                        // STATUS extra tells receivers why. E.g. a file whose timestamp is 25
                        // hours old, with the default maximum age, arrives here as STALE.
                        broadcastServiceIntent.setAction("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastServiceIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastServiceIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
                        broadcastServiceIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastServiceIntent);
                    }

                } else {
                    /* Invalid filename. */
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if ("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                /* Get the current playlist. */
                final Playlist sourcePlaylist = Audio95477_PlaylistManager.currentPlaylist;
                // Declared outside the branch so the error broadcasts below can still report the
                // source ID.
                String sourcePlaylistId = null;
                Playlist expandedPlaylist = null;
                if (sourcePlaylist != null) {
                    sourcePlaylistId = sourcePlaylist.getId();
                    /* Get project resources from the intent. */
                    final int pathsResource =
                        intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", 0);
                    // Each resource ID defaults to 0 when its extra is missing; getStringArray
                    // then finds no array and throws Resources.NotFoundException.
                    final int titlesResource =
                        intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResource =
                        intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int itemTypesResource =
                        intent.getIntExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename =
                        intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                    // Saving follows only when the flag is set and the filename is not empty; a
                    // null filename still passes the empty test here, and savePlaylist then
                    // rejects it with ERROR_SAVING.
                    final boolean saveAfterExpand =
                        (!"".equals(filename)) &&
                        intent.getBooleanExtra(
                            "com.CyleRia.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL that arrived earlier stops the expand before any resources are
                    // read.
                    if (cancelled) {
                        /* Expanding was cancelled. */
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;

                    } else if (sourcePlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            /* Expand the playlist with the project resources. */
                            expander = new PlaylistExpander(sourcePlaylist.getId(),
                                sourcePlaylist.getName());
                            if (expander != null) {
                                String[] filePaths = resources.getStringArray(pathsResource);
                                String[] titles = resources.getStringArray(titlesResource);
                                String[] descriptions = resources.getStringArray(descriptionsResource);
                                String[] itemTypes = resources.getStringArray(itemTypesResource);
                                // The builder copies the source's description, repeat mode, play
                                // order and current item, adds the four resource arrays as tracks,
                                // and expand() returns the new playlist.
                                expandedPlaylist = expander.setDescription(sourcePlaylist.getDescription())
                                    .setRepeatMode(sourcePlaylist.getRepeatMode()).setPlayOrder(sourcePlaylist.getPlayOrder())
                                    .setCurrentTrack(sourcePlaylist.getCurrentItem()).addTracks(filePaths, titles, descriptions, itemTypes)
                                    .expand();
                            }
                        }
                    }

                    /* Check if expanding the playlist was cancelled. */
                    if ((expander != null) && expander.isCancelled()) {
                        /* Expanding was cancelled. */
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistId);

                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            /* Broadcast the playlist. */
                            final Intent broadcastServiceIntent = new Intent();
                            broadcastServiceIntent.setAction("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastServiceIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the source in currentPlaylist before broadcasting, so
                            // receivers read the expanded version; the broadcast carries its ID
                            // rather than a filename.
                            Audio95477_PlaylistManager.currentPlaylist = expandedPlaylist;
                            broadcastServiceIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastServiceIntent);
                        }

                        /* Check if the playlist needs to be saved. */
                        if (saveAfterExpand) {
                            // Moves the status on through SAVING to SAVED or ERROR_SAVING and
                            // sends its own broadcast, after PLAYLIST_EXPANDED has already gone
                            // out.
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {
                        /* Errors occurred whilst expanding the playlist. */
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    }
                } else {
                    /* Current playlist is null. */
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // With no current playlist there is nothing to expand, so neither a filename
                    // nor an ID is sent.
                    broadcastError(null, null);
                }

            } else if ("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the last LOAD or EXPAND stored; savePlaylist deals with a null
                // playlist or filename.
                final Playlist playlist = currentPlaylist;
                final String filename =
                    intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);

            } else if ("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.action.CANCEL".equals(action)) {
                /* Cancelling is handled in onStartCommand. */
            }
        }
    }

    /**
     * Loads a playlist from a file.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist loadedPlaylist = null;
        // A new store is made for each load and kept in the field so a CANCEL or onDestroy can
        // mark it cancelled while load runs.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Taken before load so the age is measured from the start of this request.
                final long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancelled store returns null and leaves the status at LOADING; only a failure
                // sets ERROR_LOADING.
                if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
                    /* Loading the playlist was cancelled or failed. */
                    if (playlistStore.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }

                } else {
                    /* Check if the file is older than the maximum age. */
                    final long timeSinceLoaded = (now - playlistStore.timestamp);
                    // With the 86400000 ms default, a timestamp 3600000 ms before now gives an age
                    // of 3600000, which is fresh; a timestamp later than now gives a negative age
                    // and is STALE unless the check is off.
                    if ((maxAgeMillisecs <= 0) || ((timeSinceLoaded >= 0) &&
                        timeSinceLoaded <= maxAgeMillisecs)) {
                        /* Build the playlist from the loaded data. */
                        loadedPlaylist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        /* The file is too old. */
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                /* The file wasn't found. */
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                /* The file couldn't be loaded. */
                ioe.printStackTrace();
                // FileNotFoundException, a subclass of IOException, is caught above so a missing
                // file reports NOT_FOUND; any other I/O error ends here as ERROR_LOADING with a
                // null result.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Saves a playlist to a file.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename reports ERROR_SAVING without trying to
        // write.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so onStartCommand can mark it cancelled.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    /* Broadcast a notification. */
                    final Intent broadcastServiceIntent = new Intent();
                    broadcastServiceIntent.setAction("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastServiceIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastServiceIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME",
                        filename);
                    sendBroadcast(broadcastServiceIntent);

                } catch (IOException ioe) {
                    /* Saving failed. */
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }

            }

        } else {
            /* Saving failed. */
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sends one ERROR broadcast whose STATUS extra is the status field's current name. Filename
     * and playlist ID are added only when non-null, so load and save errors carry a filename and
     * expand errors carry an ID.
     */
    private void broadcastError(String filename, String playlistId) {
        /* Broadcast an intent with the error details. */
        final Intent broadcastServiceIntent = new Intent();
        broadcastServiceIntent.setAction("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.broadcast.ERROR");
        broadcastServiceIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastServiceIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastServiceIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastServiceIntent.putExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastServiceIntent);
    }

    /**
     * Writes the same preferences file and key that readStatus reads; commit() writes
     * synchronously, so a readStatus call after setStatus returns sees the new value.
     */
    private void setStatus(PlaylistStatus s) {
        this.status = s;

        /* Save to shared preferences. */
        SharedPreferences sharedPrefs =
            Audio95477_PlaylistManager.this.getSharedPreferences(
                "com.CyleRia.OumKalthoum.Audio95477.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor =
                sharedPrefs.edit();
            if (editor != null) {
                editor.putString("STATUS", s.name());
                editor.commit();
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, while onHandleIntent waits for the current
     * request to finish, so CANCEL must act here to reach work in progress. The intent still goes
     * to the superclass, which queues it for onHandleIntent, where CANCEL does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.action.CANCEL".equals(action)) {
                /* Cancel the playlist manager. */
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
