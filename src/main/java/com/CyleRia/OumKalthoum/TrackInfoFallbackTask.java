package com.CyleRia.OumKalthoum;

/**
 * Shows the info dialog with title and artist only, for when no track info is available.
 */
final class TrackInfoFallbackTask implements Runnable {
    final Audio95485 audio;
    final AudioItem item;

    TrackInfoFallbackTask(Audio95485 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio95485.access$5000(audio);
        Audio95485.access$5300(audio);

        audio.itemTitle = item.getTitle();
        // The album, genre, year and comment fields are blanked so values from an earlier track do
        // not show.
        audio.trackAlbum = "";
        audio.trackGenre = "";
        audio.trackYear = "";
        audio.trackComment = "";
        audio.artist = item.getArtist();
        Audio95485.access$4600(audio);

        // The flag is raised before the dialog so that dismissing it can clear it.
        audio.dialogShown = true;
        audio.showDialog(2);
    }
}
