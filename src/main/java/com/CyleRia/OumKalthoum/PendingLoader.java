/*
 * The methods split into reads that take a url and return one piece of that item's state, and
 * setters that change one field of one item. setEntry sets the position and the status in a single
 * call. setCallback registers the CacheListener that hears status changes; LoaderCacheListener is
 * one such listener.
 */
package com.CyleRia.OumKalthoum;

/**
 * The cache queries and updates that the audio cache map answers and that AudioCacheService
 * forwards to it; items are keyed by their url.
 */
public interface PendingLoader {

    boolean isCached(String url);

    boolean hasItem(String url);

    CacheState getStatus(String url);

    /** The local path stored for the item, or "" when it has none. */
    String getPath(String url);

    /** The path of the item's file: its stored path, else the path the url maps to. */
    String getFilePath(String url);

    CacheItem getItem(String url);

    /** The folder that holds the downloaded files. */
    String getCacheDirPath();

    /** The path in the cache folder that the url maps to. */
    String createPath(String url);

    void setCallback(CacheListener callback);

    void setPosition(String url, int position);

    void setEntry(String url, int position, CacheState status);

    void setStatus(String url, CacheState status);

    void setLocalPath(String url, String localPath);

    void setCached(String url, boolean isCached);
}
