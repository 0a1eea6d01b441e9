/*
 * Holds one immutable snapshot of a stream server's figures, set once by the constructor and read
 * back only through getters. A single shared all-zero instance with an empty title marks a fetch
 * that returned nothing, and callers tell it apart by reference, not by comparing fields.
 */
package com.CyleRia.OumKalthoum;

/**
 * The statistics that a live stream's server reports: whether it is up, its listeners, its
 * bitrate and the song that it plays.
 */
public class StreamMetadata {
    /**
     * Every empty() call returns this one object. Since the class does not override equals, a
     * separately built instance with the same zero values never equals it.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int streamStatus;
    private final int currentListeners;
    private final int uniqueListeners;
    private final int peakListeners;
    private final int maxListeners;
    private final int bitrate;
    private final String songTitle;

    public StreamMetadata(int streamStatus, int currentListeners, int uniqueListeners,
            int peakListeners, int maxListeners, int bitrate, String songTitle) {
        this.streamStatus = streamStatus;
        this.currentListeners = currentListeners;
        this.uniqueListeners = uniqueListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
        // A null title is stored as the empty string, so getSongTitle never returns null.
        this.songTitle = songTitle != null ? songTitle : "";
    }

    /** Stands for a fetch that gave nothing; compared by identity. */
    public static StreamMetadata empty() {
        return EMPTY;
    }

    public int getStreamStatus() {
        return streamStatus;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getSongTitle() {
        return songTitle;
    }
}
