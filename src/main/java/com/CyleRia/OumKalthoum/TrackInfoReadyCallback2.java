/*
 * Fills the Audio95486 track-info fields when TrackInfo arrives for an item, then removes dialog 3
 * and opens dialog 2. Title and description always come from the AudioItem, and album, artist and
 * year come from the result. The shoutcast field is blanked and the scroll offset is reset.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoReadyCallback2 implements TrackInfoListener2 {
    final Audio95486 audio;
    final AudioItem item;

    TrackInfoReadyCallback2(Audio95486 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;

        audio.trackInfoTitle = item.getTitle();
        // With null info the dialog still opens, and album, artist and year are blank.
        if (info != null) {
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoAlbum = "";
            audio.trackInfoArtist = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // A scroll offset of 0 makes dialog 2 open at the top instead of at the offset saved from
        // the previous track.
        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
