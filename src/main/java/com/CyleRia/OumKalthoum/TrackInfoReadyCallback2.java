package com.CyleRia.OumKalthoum;

/**
 * Fills the track info for Audio95486 and replaces dialog 3 with dialog 2.
 */
final class TrackInfoReadyCallback2 implements TrackInfoListener2 {
    final Audio95486 audio;
    final AudioItem item;

    TrackInfoReadyCallback2(Audio95486 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 opens, so the two are never shown together.
        audio.removeDialog(3);
        Audio95486.access$5000(audio);

        audio.itemTitle = item.getTitle();
        // With null info the dialog still opens, and album, genre and year are blank.
        if (info != null) {
            audio.trackAlbum = info.getAlbum();
            audio.trackGenre = info.getGenre();
            audio.trackYear = info.getYear();
        } else {
            audio.trackAlbum = "";
            audio.trackGenre = "";
            audio.trackYear = "";
        }
        // The comment is cleared in every case.
        audio.trackComment = "";
        audio.artist = item.getArtist();
        Audio95486.access$4600(audio);

        // The flag is set before showing; dismiss or cancel clears it.
        audio.dialogShown = true;
        Audio95486.access$5300(audio);
        audio.showDialog(2);
    }
}
