/*
 * Callback that receives track info for one AudioItem. It closes dialog 3, clears pendingTrackItem
 * and infoTask, fills the trackInfo fields from the result and the item, resets the scroll offset,
 * and opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class Audio94048InfoCallback
    implements TrackInfoListener2
{

    Audio94048InfoCallback(Audio94048 audio, AudioItem item)
    {
        player = audio;
        track = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        player.removeDialog(3);
        player.pendingTrackItem = null;
        player.trackInfoTitle = track.getTitle();
        // A null result still opens dialog 2, with artist, album and year blank and with the title
        // and description taken from the item.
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
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = track.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.infoTask = null;
        player.showDialog(2);
    }

    final Audio94048 player;
    final AudioItem track;
}
