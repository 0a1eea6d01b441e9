package com.CyleRia.OumKalthoum;

/**
 * Fills track info from metadata, using empty strings for a null info, then shows dialog 2.
 */
final class Audio94057TrackInfoCallback implements TrackInfoListener2
{
    final Audio94057 audio;
    final AudioItem item;

    Audio94057TrackInfoCallback(Audio94057 audio, AudioItem item)
    {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info)
    {
        audio.removeDialog(3);
        Audio94057.access$5000(audio);
        audio.trackInfoTitle = item.getTitle();

        // Null info clears artist, album and year so old values never show.
        if (info != null)
        {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        }
        else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        audio.trackInfoShoutcast = "";
        audio.trackInfoSource = item.getSource();
        Audio94057.access$4600(audio);
        audio.showingTrackInfo = true;
        Audio94057.access$5300(audio);
        audio.showDialog(2);
    }
}
