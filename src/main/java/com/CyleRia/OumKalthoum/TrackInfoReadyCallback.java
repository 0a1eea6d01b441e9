package com.CyleRia.OumKalthoum;

/**
 * Fills the track info fields from the fetched info and shows dialog 2 in place of dialog 3.
 */
final class TrackInfoReadyCallback implements TrackInfoListener2 {
    final Audio95485 audio;
    final AudioItem item;

    TrackInfoReadyCallback(Audio95485 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown, so the two never appear at once.
        audio.removeDialog(3);
        Audio95485.access$5000(audio);

        audio.itemTitle = item.getTitle();
        // A null result still opens the dialog, with album, genre and year left empty.
        if (info != null) {
            audio.trackAlbum = info.getAlbum();
            audio.trackGenre = info.getGenre();
            audio.trackYear = info.getYear();
        } else {
            audio.trackAlbum = "";
            audio.trackGenre = "";
            audio.trackYear = "";
        }
        // The comment is always cleared, whatever was fetched.
        audio.trackComment = "";
        audio.artist = item.getArtist();
        Audio95485.access$4600(audio);

        // dialogShown is set before showDialog; the cancel and click listeners clear it again.
        audio.dialogShown = true;
        Audio95485.access$5300(audio);
        audio.showDialog(2);
    }
}
