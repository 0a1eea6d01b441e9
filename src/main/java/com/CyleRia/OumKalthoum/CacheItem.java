/*
 * Holds one mutable cache entry keyed by its URL. Only code in this package can change the local
 * path, position, state or cached flag. A null path becomes empty and a null state becomes NONE,
 * so the getters never return null.
 */
package com.CyleRia.OumKalthoum;

/**
 * One entry of the audio cache: the local file of a track's url, whether that file is complete,
 * the state shown for it and the position to resume playing at.
 */
public class CacheItem {

    private static final CacheItem EMPTY = new CacheItem("");

    private final String url;
    private String localPath;
    /**
     * Starts at 0 and is not bounded here.
     */
    private int position;
    private CacheState state;
    /**
     * This flag is separate from state, so an entry can be cached while its state shows a play
     * mark.
     */
    private boolean cached;

    public CacheItem(String url) {

        this.url = url != null ? url : "";
        this.localPath = "";
        this.state = CacheState.NONE;
    }

    /** The item that stands for "no entry"; compared by identity. */
    public static CacheItem empty() {

        return EMPTY;
    }

    public String getUrl() {

        return this.url;
    }

    public String getLocalPath() {

        return this.localPath;
    }

    void setLocalPath(String localPath) {

        this.localPath = localPath != null ? localPath : "";
    }

    public int getPosition() {

        return this.position;
    }

    void setPosition(int position) {

        this.position = position;
    }

    public CacheState getState() {

        return this.state;
    }

    void setState(CacheState state) {

        this.state = state != null ? state : CacheState.NONE;
    }

    public boolean isCached() {

        return this.cached;
    }

    void setCached(boolean cached) {

        this.cached = cached;
    }
}
