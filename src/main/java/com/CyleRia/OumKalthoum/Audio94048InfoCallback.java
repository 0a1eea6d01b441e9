package com.CyleRia.OumKalthoum;

/**
 * Fills the track info fields from the loaded info and shows dialog 2.
 */
final class Audio94048InfoCallback
    implements InfoListener
{

    Audio94048InfoCallback(Audio94048 audio, AudioItem item)
    {
        player = audio;
        track = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackInfo)
    {
        player.removeDialog(3);
        Audio94048.hideTrackInfo(player);
        player.trackInfoTitle = track.getTitle();
        // A null info gives empty artist, album and year rather than null.
        if (trackInfo != null)
        {
            player.trackInfoArtist = trackInfo.getArtist();
            player.trackInfoAlbum = trackInfo.getAlbum();
            player.trackInfoYear = trackInfo.getYear();
        } else
        {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // The Shoutcast field is always emptied here, since a file track has none.
        player.trackInfoShoutcast = "";
        player.trackInfoArtUrl = track.getArtUrl();
        Audio94048.refreshTrackInfo(player);
        player.showingTrackInfo = true;
        // This reset runs after the fields are set and before the dialog shows.
        Audio94048.resetTrackInfo(player);
        player.showDialog(2);
    }

    final Audio94048 player;
    final AudioItem track;
}
