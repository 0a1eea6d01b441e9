package com.CyleRia.OumKalthoum;

/**
 * Shows dialog 2 with title and source only, clearing every other field.
 */
final class Audio94057TrackInfoFallbackTask implements Runnable
{
    final Audio94057 audio;
    final AudioItem item;

    Audio94057TrackInfoFallbackTask(Audio94057 audio, AudioItem item)
    {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio94057.access$5000(audio);
        Audio94057.access$5300(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoSource = item.getSource();
        Audio94057.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
