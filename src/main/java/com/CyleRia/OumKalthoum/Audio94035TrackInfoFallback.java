package com.CyleRia.OumKalthoum;

/**
 * Opens the track info dialog using only the item's title and description, with the other fields
 * left empty.
 */
final class Audio94035TrackInfoFallback implements Runnable {
    final AudioItem item;
    final Audio94035 audio;

    Audio94035TrackInfoFallback(Audio94035 instance, AudioItem audioItem) {
        audio = instance;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio94035.access$5000(audio);
        Audio94035.access$5300(audio);

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        Audio94035.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
