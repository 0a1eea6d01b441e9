package com.CyleRia.OumKalthoum;

/**
 * Path used when no metadata is loaded; shows dialog 2 with only title and source filled in.
 */
final class Audio94056TrackInfoFallbackTask implements Runnable
{
    final Audio94056 audio;
    final AudioItem item;

    Audio94056TrackInfoFallbackTask(Audio94056 audio, AudioItem item)
    {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio94056.access$5000(audio);
        Audio94056.access$5300(audio);
        audio.trackInfoTitle = item.getTitle();
        // Blanked so values from a track shown earlier do not carry over.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoSource = item.getSource();
        Audio94056.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
