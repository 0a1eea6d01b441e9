/*
 * Keeps the tracks in items and a separate list, order, of indices into items; currentIndex always
 * names a position in items, never in order. add appends to both lists. Sequential play sorts
 * order back to 0..n-1, while shuffle and advance permute it, so the play order changes without
 * moving any track. The id, the name and the string setters turn null into an empty string.
 */
package com.CyleRia.OumKalthoum;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An album's track list with its current track, play order, repeat mode and player state.
 */
public class Playlist {
    private final String id;
    private final String name;
    private String description = "";
    private String folder = "";
    private String className = "";
    private PlaylistSource source = PlaylistSource.AUTOMATIC;
    /**
     * Only appended to and never reordered, so an index stays tied to its track.
     */
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    /** Playlist indices in the order they play; a permutation while shuffled. */
    private final List<Integer> order = new ArrayList<Integer>();
    /**
     * -1 means there is no current track; setCurrentIndex stores -1 for any index out of range.
     */
    private int currentIndex = -1;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState state = PlayerState.Stopped;
    /**
     * A single Random per playlist serves both shuffle and the reshuffle that advance does when it
     * wraps.
     */
    private final Random random = new Random();

    public Playlist(String id, String name) {
        this.id = id != null ? id : "";
        this.name = name != null ? name : "";
    }

    /**
     * True when the album's track types array names a remote playlist, which has to be fetched
     * and expanded into its entries.
     */
    public static boolean isExpandable(Context context, int trackTypesResId, int filesResId) {
        String[] types = context.getResources().getStringArray(trackTypesResId);
        String[] files = context.getResources().getStringArray(filesResId);
        // files only bounds the loop, so a type past its end is ignored: 3 types with 2 files
        // check only the first 2.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TrackType.fromName(types[i]) == TrackType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description != null ? description : "";
    }

    /** The assets folder that holds the album's asset tracks; empty when there is none. */
    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder != null ? folder : "";
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className != null ? className : "";
    }

    public PlaylistSource getSource() {
        return source;
    }

    public void setSource(PlaylistSource source) {
        this.source = source;
    }

    public void add(AudioItem item) {
        items.add(item);
        // The new index goes at the end of order even while shuffled, so an added track plays last
        // in the current shuffle.
        order.add(Integer.valueOf(items.size() - 1));
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return (index >= 0) && (index < items.size());
    }

    /** The item at index, or null for an index out of range. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getUrlAt(int index) {
        AudioItem item = getItem(index);
        // Null for an index out of range.
        return item != null ? item.getUrl() : null;
    }

    public int indexOf(AudioItem item) {
        return items.indexOf(item);
    }

    public int indexOf(String url) {
        for (int i = 0; i < items.size(); i++) {
            // Compares the url exactly; when two items share a url, the first one wins.
            if (items.get(i).getUrl().equals(url)) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // An index of 5 on a 3-track list gives -1, not a clamped 2.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        // The -1 check keeps "no current track" from matching an index of -1.
        return (index != -1) && (index == currentIndex);
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public PlayOrder getPlayOrder() {
        return playOrder;
    }

    public void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        if (playOrder != PlayOrder.SHUFFLE) {
            // Sorting restores 0..n-1, because order holds each index exactly once; the current
            // track stays as it is.
            Collections.sort(order);
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlayerState getState() {
        return state;
    }

    public void setState(PlayerState state) {
        this.state = state;
    }

    /** Draws a new random play order; the current track plays first. */
    public void shuffle() {
        Collections.shuffle(order, random);
        // indexOf gives -1 when there is no current track and 0 when the track is already first;
        // both cases skip the swap.
        int at = order.indexOf(Integer.valueOf(currentIndex));
        if (at > 0) {
            Collections.swap(order, 0, at);
        }
    }

    /**
     * Moves to the next track in play order. A finished track repeats under ONE_TRACK; past the
     * last track the list starts again under ALL_TRACKS (reshuffled when shuffling) and stops
     * otherwise. Returns false when there is no next track.
     */
    public boolean advance(TrackChangeReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        // ONE_TRACK replays the track only when it completed on its own; any other reason moves
        // on.
        if ((reason == TrackChangeReason.COMPLETED) && (repeatMode == RepeatMode.ONE_TRACK)
                && isValidIndex(currentIndex)) {
            return true;
        }
        // With no current track, indexOf gives -1 and at becomes 0, so play starts at the first
        // track in order.
        int at = order.indexOf(Integer.valueOf(currentIndex)) + 1;
        if (at >= order.size()) {
            // Only a completed track under OFF stops at the end; any other reason wraps even when
            // repeat is off.
            if ((repeatMode == RepeatMode.OFF) && (reason == TrackChangeReason.COMPLETED)) {
                return false;
            }
            if (playOrder == PlayOrder.SHUFFLE) {
                // Reshuffles for the new pass, but unlike shuffle() no track is pinned first, so
                // the track that just played can open the next pass.
                Collections.shuffle(order, random);
            }
            at = 0;
        }
        // With order [2,0,1] and currentIndex 0, at is 2, so currentIndex becomes 1.
        currentIndex = order.get(at).intValue();
        return true;
    }

    /** Moves to the previous track in play order, wrapping to the last one. */
    public boolean moveToPrevious() {
        if (items.isEmpty()) {
            return false;
        }
        // With no current track, at is -2, which also wraps to the last track; repeat mode is
        // ignored, and a non-empty list always returns true.
        int at = order.indexOf(Integer.valueOf(currentIndex)) - 1;
        if (at < 0) {
            at = order.size() - 1;
        }
        currentIndex = order.get(at).intValue();
        return true;
    }

    /** True when other is the same album's playlist (the same id). */
    public boolean isSameAs(Playlist other) {
        return (other != null) && id.equals(other.id);
    }

    /** True when other is this very playlist object. */
    public boolean isEqualTo(Playlist other) {
        return this == other;
    }

    /** True when other holds the same tracks in the same play order, so it needs no reshuffle. */
    public boolean hasSameOrder(Playlist other) {
        // Track equality depends on AudioItem.equals; equal order lists mean the same shuffle.
        return (other != null) && items.equals(other.items) && order.equals(other.order);
    }
}
