/*
 * Holds an immutable track whose identity is its URL alone. Equality, hashCode, isSameTrack and
 * getId all use only the URL, so two items with different titles but the same URL count as one
 * track and share one cache key. The constructor turns null strings into empty ones and a null
 * source into REMOTE, so the getters never return null. The item is written to a Parcel as four
 * strings and rebuilt from them in the same order.
 */
package com.CyleRia.OumKalthoum;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where it is (an asset file name or a URL), its kind, and the text that
 * describes it. Passed in intents and saved state.
 */
public class AudioItem implements Parcelable {
    /**
     * Any other item with an empty URL equals this one under equals, even though it is a different
     * instance.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.REMOTE);

    private final String url;
    private final String title;
    private final String description;
    private final TrackType source;

    public AudioItem(String url, String title, String description, TrackType source) {
        this.url = url != null ? url : "";
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.source = source != null ? source : TrackType.REMOTE;
    }

    /** The item that stands for "no item"; compared by identity. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** True when both are items of the same source URL; false when either is null. */
    public static boolean isSameTrack(AudioItem a, AudioItem b) {
        return (a != null) && (b != null) && a.url.equals(b.url);
    }

    public boolean isSameItem(AudioItem other) {
        return isSameTrack(this, other);
    }

    /** The key of this item in the audio cache: its URL. */
    public String getId() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public TrackType getSource() {
        return source;
    }

    /** An album's arrays give a track no artist, album, year or subtitle: these are empty. */
    public String getArtist() {
        return "";
    }

    public String getAlbum() {
        return "";
    }

    public String getYear() {
        return "";
    }

    public boolean hasSubtitle() {
        return false;
    }

    public boolean isAsset() {
        return source == TrackType.ASSET;
    }

    /** Only remote files can be downloaded to the cache. */
    public boolean isDownloadable() {
        return source == TrackType.REMOTE;
    }

    @Override
    public boolean equals(Object o) {
        // This agrees with hashCode, because both depend only on the URL.
        return (o instanceof AudioItem) && isSameTrack(this, (AudioItem) o);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeString(title);
        out.writeString(description);
        // The source is written by its enum name and read back through TrackType.valueOf, so
        // renaming a TrackType constant makes valueOf throw on a parcel written with the old name.
        out.writeString(source.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the three strings come back in the
            // order writeToParcel wrote them. Any null string read from the parcel becomes empty
            // through the constructor.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
