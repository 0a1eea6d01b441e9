/*
 * Names the four kinds of playlist entry and converts a name from an album's track types array
 * into one of them.
 */
package com.CyleRia.OumKalthoum;

/**
 * The kind of one playlist entry, as given by an album's track types array: a file in the app's
 * assets, a remote file, a live stream, or a remote playlist that is expanded into its entries.
 */
public enum TrackType {
    ASSET,
    REMOTE,
    LIVE,
    PLAYLIST;

    /** Returns the type that an album's track types array names, case ignored; null if none. */
    public static TrackType fromName(String name) {
        for (TrackType type : values()) {
            // A null name counts as empty, and surrounding spaces are trimmed, so " live " matches
            // LIVE.
            if (type.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
                return type;
            }
        }
        // An unknown or empty name matches nothing and yields null.
        return null;
    }

    public boolean isLive() {
        return this == LIVE;
    }

    /**
     * Only ASSET counts as local; REMOTE, LIVE and PLAYLIST do not.
     */
    public boolean isLocal() {
        return this == ASSET;
    }
}
