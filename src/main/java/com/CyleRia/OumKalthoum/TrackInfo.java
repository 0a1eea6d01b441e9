/*
 * Carries a track's artist, album and year as read from its file, and none of them is ever null.
 * Each null argument is stored as an empty string, so readers need no null checks.
 */
package com.CyleRia.OumKalthoum;

/**
 * The tags read from a track's file: artist, album and year.
 */
public class TrackInfo {
    private final String artist;
    private final String album;
    private final String year;

    public TrackInfo(String artist, String album, String year) {
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
