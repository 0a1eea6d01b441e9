/*
 * Keys CacheItem records by url, creates them on their first write and answers lookups with
 * defaults for unknown urls. Methods that touch items are synchronized on the map, so several
 * threads can share one instance. The file and parcel forms store the same fields in the same
 * order: a count, then for each item its url, local path, position, state name and cached flag.
 * Only setStatus notifies the listener, and only when the state actually changes.
 */
package com.CyleRia.OumKalthoum;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * The audio cache: one CacheItem per track url. It is handed between AudioCacheService and the
 * services that save and load it as an intent extra, and written to a cache file by the same
 * fields. The listener is told of each status change and is not carried over.
 */
public class AudioCacheMap implements PendingLoader, Parcelable {

    /** The map that stands for "no cache"; AudioCacheService never writes to it. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Keyed by url, with at most one CacheItem per url; nothing in this class removes entries.
     */
    private final HashMap<String, CacheItem> items = new HashMap<>();
    /**
     * Not written by writeTo or writeToParcel, so a map that is read back or unparcelled starts
     * with no listener.
     */
    private CacheListener callback;

    public AudioCacheMap() {
    }

    @Override
    public synchronized boolean isCached(String url) {

        // An unknown url is not cached; a known one reports its own cached flag, which is stored
        // apart from its state.
        CacheItem item = this.items.get(url);
        return item != null && item.isCached();
    }

    @Override
    public synchronized boolean hasItem(String url) {

        return this.items.containsKey(url);
    }

    @Override
    public synchronized CacheState getStatus(String url) {

        CacheItem item = this.items.get(url);
        // Unknown urls report CacheState.NONE rather than null.
        return item != null ? item.getState() : CacheState.NONE;
    }

    @Override
    public synchronized String getPath(String url) {

        CacheItem item = this.items.get(url);
        // An unknown url gives an empty string, which getFilePath treats as having no stored path.
        return item != null ? item.getLocalPath() : "";
    }

    @Override
    public synchronized String getFilePath(String url) {

        String path = this.getPath(url);
        // A known item's stored path wins. An unknown url, or one with an empty path, gets a
        // computed path that is not saved into the map.
        return path.length() > 0 ? path : this.createPath(url);
    }

    @Override
    public synchronized CacheItem getItem(String url) {

        CacheItem item = this.items.get(url);
        // An unknown url gets CacheItem.empty(), and the map is left unchanged.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getCacheDirPath() {

        // Not synchronized, since it reads no map state; the result depends on
        // Environment.getExternalStorageDirectory().
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.CyleRia.OumKalthoum/cache").getPath();
    }

    @Override
    public String createPath(String url) {

        // A null or empty url gives an empty path, which getFilePath then returns as is.
        if (url == null || url.length() == 0) {

            return "";
        }

        // The file is named after the url's hash, keeping the url's extension for the player.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot).replaceAll("[^A-Za-z0-9.]", "") : "";
        // Integer.toHexString treats a negative hash as unsigned, so the name is 1 to 8 lowercase
        // hex digits with no minus sign.
        return new File(this.getCacheDirPath(), Integer.toHexString(url.hashCode()) + extension).getPath();
    }

    @Override
    public synchronized void setCallback(CacheListener callback) {

        // Replaces any earlier listener; null turns notification off.
        this.callback = callback;
    }

    @Override
    public synchronized void setPosition(String url, int position) {

        // Creates the item if needed; a position change never notifies the listener.
        this.itemFor(url).setPosition(position);
    }

    @Override
    public synchronized void setEntry(String url, int position, CacheState status) {

        // The position is set before the status, so a listener told of the change already sees the
        // new position.
        this.itemFor(url).setPosition(position);
        this.setStatus(url, status);
    }

    @Override
    public synchronized void setStatus(String url, CacheState status) {

        CacheItem item = this.itemFor(url);

        // Setting the state an item already has does nothing, so repeated calls fire no duplicate
        // callbacks.
        if (item.getState() != status) {

            item.setState(status);

            if (this.callback != null) {

                // Runs while this map's lock is held, on the caller's thread.
                this.callback.onStatusChanged(url, status);
            }
        }
    }

    @Override
    public synchronized void setLocalPath(String url, String localPath) {

        this.itemFor(url).setLocalPath(localPath);
    }

    @Override
    public synchronized void setCached(String url, boolean isCached) {

        this.itemFor(url).setCached(isCached);
    }

    /**
     * Not synchronized itself: callers hold the lock, except readFrom and createFromParcel, which
     * work on a map no other thread can reach yet.
     */
    private CacheItem itemFor(String url) {

        CacheItem item = this.items.get(url);

        if (item == null) {

            item = new CacheItem(url);
            this.items.put(url, item);
        }

        return item;
    }

    /** Writes every item to a cache file. */
    public synchronized void writeTo(DataOutputStream out) throws IOException {

        // The count comes first so readFrom knows how many records follow; record order is
        // whatever the HashMap gives.
        out.writeInt(this.items.size());

        for (CacheItem item : this.items.values()) {

            // writeUTF throws on null, so each item's url, local path and state must be set before
            // writing.
            out.writeUTF(item.getUrl());
            out.writeUTF(item.getLocalPath());
            out.writeInt(item.getPosition());
            out.writeUTF(item.getState().name());
            out.writeBoolean(item.isCached());
        }
    }

    /** Reads a map that writeTo wrote. */
    public static AudioCacheMap readFrom(DataInputStream in) throws IOException {

        AudioCacheMap map = new AudioCacheMap();

        // A zero or negative count yields an empty map, and a truncated file ends in an
        // EOFException from the reads.
        for (int i = in.readInt(); i > 0; i--) {

            // Because itemFor reuses an existing entry, a duplicate url's later record overwrites
            // the earlier one.
            CacheItem item = map.itemFor(in.readUTF());
            item.setLocalPath(in.readUTF());
            item.setPosition(in.readInt());
            item.setState(CacheState.valueOf(in.readUTF()));
            item.setCached(in.readBoolean());
        }

        return map;
    }

    @Override
    public int describeContents() {

        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.items.size());

        for (CacheItem item : this.items.values()) {

            dest.writeString(item.getUrl());
            dest.writeString(item.getLocalPath());
            dest.writeInt(item.getPosition());
            dest.writeString(item.getState().name());
            // The flag is written as the int 1 or 0, and CREATOR reads it back.
            dest.writeInt(item.isCached() ? 1 : 0);
        }
    }

    /**
     * Rebuilds the map in writeToParcel's field order; the listener is left null.
     */
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {

        @Override
        public AudioCacheMap createFromParcel(Parcel source) {

            AudioCacheMap map = new AudioCacheMap();

            for (int i = source.readInt(); i > 0; i--) {

                CacheItem item = map.itemFor(source.readString());
                item.setLocalPath(source.readString());
                item.setPosition(source.readInt());
                item.setState(CacheState.valueOf(source.readString()));
                // Any nonzero int reads as cached, which matches the 1 written for true.
                item.setCached(source.readInt() != 0);
            }

            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {

            return new AudioCacheMap[size];
        }
    };
}
