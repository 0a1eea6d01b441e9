/*
 * Collects settings and entries through chained calls; build and expand then make a fresh Playlist
 * from the same entries each time they run. newPlaylist copies the settings, and finish then sets
 * the current track before the play order, so a shuffle keeps that track first. state is volatile,
 * so a cancel from another thread is seen by expand before its next entry.
 */
package com.CyleRia.OumKalthoum;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from an album's four string arrays (files, titles, descriptions, track types).
 * build() takes the entries as they are and leaves out remote playlists; expand() fetches each
 * remote playlist (M3U or PLS) and puts its entries in its place. The playlist's id is the album's
 * key, "folder/name", whose folder holds the album's asset tracks.
 */
public class PlaylistExpander {
    /**
     * 15 seconds, used both for connecting and for each read of a remote playlist.
     */
    private static final int TIMEOUT_MILLISECS = 15000;

    private String id = "";
    private String name = "";
    private String description = "";
    private String className = "";
    private PlaylistSource source = PlaylistSource.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private AudioItem currentTrack;
    private final List<AudioItem> entries = new ArrayList<AudioItem>();
    /**
     * Only CANCELLED stops expand; an expander that is DONE or FAILED can expand again and goes
     * back to RUNNING.
     */
    private volatile TaskState state = TaskState.WAITING;

    /**
     * Leaves the id and name empty until withKey sets them; the context is not kept.
     */
    public PlaylistExpander(Context context) {
    }

    public PlaylistExpander(String id, String name) {
        this.id = id != null ? id : "";
        this.name = name != null ? name : "";
    }

    /** Sets the album's key, "folder/name": the playlist's id and name. */
    public PlaylistExpander withKey(String key) {
        id = key != null ? key : "";
        // The key is the name as well: the key songs/live gives that id and name, and the folder
        // songs.
        name = id;
        return this;
    }

    /** Adds the tracks that the album's four string arrays give. */
    public PlaylistExpander fromResources(Context context, int filesResId, int titlesResId,
            int descriptionsResId, int typesResId) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesResId),
                resources.getStringArray(titlesResId),
                resources.getStringArray(descriptionsResId),
                resources.getStringArray(typesResId));
    }

    public PlaylistExpander withSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    public PlaylistExpander setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistExpander withClassName(String className) {
        // Unlike the constructors, withClassName and setDescription store null as it is;
        // Playlist's setters turn it into an empty string later.
        this.className = className;
        return this;
    }

    public PlaylistExpander setDescription(String description) {
        this.description = description;
        return this;
    }

    /** The track to stay current in the new playlist; found there by its URL. */
    public PlaylistExpander setCurrentTrack(AudioItem currentTrack) {
        // Matched by URL in finish; a track that is missing from the result leaves the playlist
        // with no current track (-1).
        this.currentTrack = currentTrack;
        return this;
    }

    /**
     * Adds one entry per file. A missing title or description is empty; an entry whose type no
     * TrackType names is left out.
     */
    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
            String[] types) {
        // Stops at the shorter of files and types, and a null files or types array adds nothing: 4
        // files with 3 types add at most 3 entries.
        for (int i = 0; (files != null) && (types != null) && i < files.length && i < types.length; i++) {
            TrackType type = TrackType.fromName(types[i]);
            if (type != null) {
                // element fills in the gaps when titles or descriptions are shorter than files.
                entries.add(new AudioItem(files[i], element(titles, i), element(descriptions, i), type));
            }
        }
        return this;
    }

    /** The playlist of the entries, remote playlists left out. */
    public Playlist build() {
        Playlist playlist = newPlaylist();
        for (AudioItem entry : entries) {
            // PLAYLIST entries are skipped, not fetched, so build does no network work.
            if (entry.getSource() != TrackType.PLAYLIST) {
                playlist.add(entry);
            }
        }
        return finish(playlist);
    }

    /**
     * The playlist of the entries with each remote playlist replaced by the entries it lists.
     * Returns null when a remote playlist can't be read or when cancelled.
     */
    public Playlist expand() {
        // A cancel made before expand starts wins, and the state does not become RUNNING.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.RUNNING;
        Playlist playlist = newPlaylist();
        try {
            for (AudioItem entry : entries) {
                // Checked before each entry, so a cancel takes effect between fetches; a fetch
                // already under way runs until it ends or times out.
                if (state == TaskState.CANCELLED) {
                    return null;
                }
                if (entry.getSource() == TrackType.PLAYLIST) {
                    // The fetched items take the remote playlist's place, in entry order.
                    for (AudioItem item : fetch(entry)) {
                        playlist.add(item);
                    }
                } else {
                    playlist.add(entry);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // One unreadable remote playlist fails the whole expansion; no partial playlist is
            // returned.
            state = TaskState.FAILED;
            return null;
        }
        // A cancel that arrives during the last fetch still discards the result.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.DONE;
        return finish(playlist);
    }

    public boolean isWaiting() {
        return state == TaskState.WAITING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public void cancel() {
        state = TaskState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    private Playlist newPlaylist() {
        Playlist playlist = new Playlist(id, name);
        playlist.setDescription(description);
        // The folder is the text before the first '/'; a key with no '/', or one starting with
        // '/', gives an empty folder.
        playlist.setFolder(id.indexOf('/') > 0 ? id.substring(0, id.indexOf('/')) : "");
        playlist.setClassName(className);
        playlist.setSource(source);
        playlist.setRepeatMode(repeatMode);
        return playlist;
    }

    private Playlist finish(Playlist playlist) {
        if (currentTrack != null) {
            // Set before setPlayOrder and shuffle, because shuffle uses currentIndex to pin the
            // current track first.
            playlist.setCurrentIndex(playlist.indexOf(currentTrack.getUrl()));
        }
        playlist.setPlayOrder(playOrder);
        if (playOrder == PlayOrder.SHUFFLE) {
            playlist.shuffle();
        }
        return playlist;
    }

    /**
     * Reads the remote playlist at the entry's URL: the "FileN=" lines of a PLS file, or else every
     * line of an M3U file that isn't a comment, each titled by its "#EXTINF:" or "TitleN=" line
     * when there is one, or by the entry's title. Relative entries resolve against the URL.
     */
    private List<AudioItem> fetch(AudioItem entry) throws IOException {
        List<AudioItem> items = new ArrayList<AudioItem>();
        // A malformed URL throws MalformedURLException, an IOException, which expand turns into
        // FAILED.
        HttpURLConnection connection = (HttpURLConnection) new URL(entry.getUrl()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLISECS);
        connection.setReadTimeout(TIMEOUT_MILLISECS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A reply other than 200 becomes an IOException, so expand treats it like a
                // network failure.
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + entry.getUrl());
            }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
            List<String> urls = new ArrayList<String>();
            List<String> titles = new ArrayList<String>();
            String title = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // An #EXTINF title applies only to the next plain line and is then cleared; an
                // #EXTINF line with no comma falls through and is skipped as a comment.
                if (line.startsWith("#EXTINF:") && line.indexOf(',') > 0) {
                    title = line.substring(line.indexOf(',') + 1).trim();
                } else if (line.matches("(?i)file\\d+=.*")) {
                    urls.add(line.substring(line.indexOf('=') + 1).trim());
                    titles.add(null);
                } else if (line.matches("(?i)title\\d+=.*") && !titles.isEmpty()) {
                    titles.set(titles.size() - 1, line.substring(line.indexOf('=') + 1).trim());
                } else if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("[")
                        && !line.matches("[A-Za-z]+\\d*=.*")) {
                    urls.add(line);
                    titles.add(title);
                    title = null;
                }
            }
            reader.close();
            for (int i = 0; i < urls.size(); i++) {
                // A missing or empty title falls back to the remote playlist entry's own title.
                String itemTitle = (titles.get(i) != null) && (titles.get(i).length() > 0) ? titles.get(i)
                        : entry.getTitle();
                // Resolves relative paths against the playlist's URL, so a.mp3 listed in
                // /list/x.m3u becomes /list/a.mp3 on the same host; absolute URLs pass through
                // unchanged.
                String url = new URL(new URL(entry.getUrl()), urls.get(i)).toString();
                // Every expanded item is REMOTE and shares the entry's description.
                items.add(new AudioItem(url, itemTitle, entry.getDescription(), TrackType.REMOTE));
            }
        } finally {
            connection.disconnect();
        }
        return items;
    }

    private static String element(String[] values, int index) {
        // Returns an empty string for a null array or an index past its end.
        return (values != null) && (index < values.length) ? values[index] : "";
    }
}
