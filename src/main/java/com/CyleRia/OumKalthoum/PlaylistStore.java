/*
 * Keeps one Playlist as a single JSON object in the app's private files and reads it back, with
 * save and load using the same keys. Both methods set state when they start and end through
 * finish, which will not overwrite a CANCELLED state written meanwhile. timestamp holds the save
 * time that was written or read. load builds a new Playlist and hands it out through getPlaylist.
 */
package com.CyleRia.OumKalthoum;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A playlist saved as a JSON file in the app's files folder, with the time it was saved.
 * load() reads the file and getPlaylist() gives its playlist; save() writes the playlist it was
 * made with. state tells whether it is loading, saving, done, failed or cancelled.
 */
public class PlaylistStore {
    /** When the loaded or saved playlist was saved, in milliseconds since the epoch. */
    public long timestamp;
    /**
     * Volatile so that a state written on one thread, such as CANCELLED, is seen by the thread
     * running load or save; it is WAITING until the first call.
     */
    public volatile TaskState state = TaskState.WAITING;
    /**
     * Null for a store made with the no-argument constructor until a load succeeds; save reads
     * every field from it, so it must be set first.
     */
    private Playlist playlist;

    public PlaylistStore() {
    }

    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the saved playlist from the file. Throws FileNotFoundException when there is none and
     * IOException when it can't be read.
     */
    public void load(Context context, String filename) throws IOException {
        // Set unconditionally, so starting a load replaces an earlier CANCELLED or FAILED state.
        state = TaskState.LOADING;
        try {
            InputStream in = context.openFileInput(filename);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                // Copies the whole file into memory in 8 KB chunks before parsing; read returns -1
                // at end of file.
                for (int n; (n = in.read(buffer)) != -1;) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // Decoded as UTF-8, the same encoding save writes.
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            // Every key is read with a throwing getter and every enum with valueOf, so a missing
            // key or an unknown constant name fails the whole load instead of giving a partial
            // playlist.
            Playlist loaded = new Playlist(json.getString("id"), json.getString("name"));
            loaded.setDescription(json.getString("description"));
            loaded.setFolder(json.getString("folder"));
            loaded.setClassName(json.getString("className"));
            loaded.setSource(PlaylistSource.valueOf(json.getString("source")));
            loaded.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                loaded.add(new AudioItem(item.getString("url"), item.getString("title"),
                        item.getString("description"), TrackType.valueOf(item.getString("type"))));
            }
            loaded.setCurrentIndex(json.getInt("currentIndex"));
            loaded.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
            timestamp = json.getLong("timestamp");
            // Assigned last, so the held playlist changes only when every field parsed; a failed
            // load keeps the previous one.
            playlist = loaded;
        } catch (FileNotFoundException e) {
            // Rethrown unwrapped, and caught before the general IOException clause, so callers can
            // tell a missing file from an unreadable one.
            finish(TaskState.FAILED);
            throw e;
        } catch (JSONException | IllegalArgumentException | IOException e) {
            // Parse errors, bad enum names and read errors all become one IOException that names
            // the file and keeps the cause.
            finish(TaskState.FAILED);
            throw new IOException("Unreadable playlist file " + filename, e);
        }
        finish(TaskState.DONE);
    }

    /** The loaded playlist; null before a load. */
    public Playlist getPlaylist(Context context) {
        return playlist;
    }

    /** Writes the playlist with the time now. Throws IOException when it can't be written. */
    public void save(Context context, String filename) throws IOException {
        state = TaskState.SAVING;
        try {
            // Taken before the JSON is built, so the field and the saved value are the same
            // number.
            timestamp = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            json.put("timestamp", timestamp);
            json.put("id", playlist.getId());
            json.put("name", playlist.getName());
            json.put("description", playlist.getDescription());
            json.put("folder", playlist.getFolder());
            json.put("className", playlist.getClassName());
            // Enums are stored by name(), the form that load's valueOf calls expect.
            json.put("source", playlist.getSource().name());
            json.put("playOrder", playlist.getPlayOrder().name());
            json.put("repeatMode", playlist.getRepeatMode().name());
            json.put("currentIndex", playlist.getCurrentIndex());
            JSONArray items = new JSONArray();
            for (int i = 0; i < playlist.size(); i++) {
                AudioItem item = playlist.getItem(i);
                // The type key holds item.getSource().name(), and load parses it with
                // TrackType.valueOf, so both must use the same constant names.
                items.put(new JSONObject().put("url", item.getUrl()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getSource().name()));
            }
            json.put("items", items);
            // MODE_PRIVATE replaces any earlier file of that name and keeps it readable only by
            // this app.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (JSONException e) {
            // A JSON error is wrapped so callers only need to handle IOException.
            finish(TaskState.FAILED);
            throw new IOException("Playlist not written to " + filename, e);
        } catch (IOException e) {
            finish(TaskState.FAILED);
            throw e;
        }
        finish(TaskState.DONE);
    }

    public boolean isLoading() {
        return state == TaskState.LOADING;
    }

    public boolean isSaving() {
        return state == TaskState.SAVING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean hasFailed() {
        return state == TaskState.FAILED;
    }

    /** Sets the end state, unless the task was cancelled meanwhile. */
    private void finish(TaskState end) {
        // A cancel from elsewhere wins: the end state is dropped and isCancelled stays true.
        if (state != TaskState.CANCELLED) {
            state = end;
        }
    }
}
