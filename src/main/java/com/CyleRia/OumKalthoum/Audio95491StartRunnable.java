package com.CyleRia.OumKalthoum;

/**
 * Opens the detail dialog with only title and path set and the other fields empty, with no track
 * info used.
 */
final class Audio95491StartRunnable implements Runnable {
    final private Audio95491 audio;
    final private AudioItem item;

    Audio95491StartRunnable(Audio95491 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Audio95491.access$5000(audio);
        Audio95491.access$5300(audio);
        audio.title = item.getTitle();
        audio.artist = "";
        audio.album = "";
        audio.year = "";
        audio.extra = "";
        audio.path = item.getPath();
        Audio95491.access$4600(audio);
        audio.infoDialogShown = true;
        audio.showDialog(2);
    }
}
