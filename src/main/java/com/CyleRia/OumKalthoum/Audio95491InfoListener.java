package com.CyleRia.OumKalthoum;

/**
 * Takes track info, fills the activity's detail fields and opens dialog 2.
 */
final class Audio95491InfoListener implements TrackInfoListener2 {
    final private Audio95491 audio;
    final private AudioItem item;

    Audio95491InfoListener(Audio95491 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        Audio95491.access$5000(audio);
        audio.title = item.getTitle();
        // A null info leaves artist, album and year as empty strings, so the dialog still opens.
        if (info != null) {
            audio.artist = info.getArtist();
            audio.album = info.getAlbum();
            audio.year = info.getYear();
        } else {
            audio.artist = "";
            audio.album = "";
            audio.year = "";
        }

        audio.extra = "";
        audio.path = item.getPath();
        Audio95491.access$4600(audio);
        // Set before showDialog so the flag is true while dialog 2 is up; the cancel and click
        // listeners clear it.
        audio.infoDialogShown = true;
        Audio95491.access$5300(audio);
        audio.showDialog(2);
    }
}
