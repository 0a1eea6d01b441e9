/*
 * Called back with a TrackInfo, it replaces dialog 3 with dialog 2 filled from the tags. Title and
 * description always come from the AudioItem, not from the tags.
 */
package com.CyleRia.OumKalthoum;

/**
 * Fills the track info fields from a file's tags and shows the track info dialog; missing tags
 * become empty.
 */
final class Audio95505StreamCallback implements TrackInfoListener2 {
    final Audio95505 audio;
    final AudioItem item;

    Audio95505StreamCallback(Audio95505 instance, AudioItem track) {
        audio = instance;
        item = track;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // A null TrackInfo means no tags could be read, so the three tag fields are blanked rather
        // than left at earlier values.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // A file has no Shoutcast text, and the scroll offset is reset to 0 so the dialog opens at
        // the top.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // With the task cleared, the progress cancel listener no longer finds anything to cancel.
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
