/*
 * Receives fetched track info for one item and displays it: it removes dialog 3, clears the info
 * task and pending item, copies artist, album and year from the result, takes title and
 * description from the item, and opens dialog 2 scrolled to the top.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoCallback6
    implements TrackInfoListener2
{

    final Audio94055 player;
    final AudioItem item;

    TrackInfoCallback6(Audio94055 audio94055, AudioItem audioitem)
    {
        player = audio94055;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        player.infoTask = null;
        player.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with the three tag fields left empty.
        if (trackinfo != null)
        {
            player.trackInfoArtist = trackinfo.getArtist();
            player.trackInfoAlbum = trackinfo.getAlbum();
            player.trackInfoYear = trackinfo.getYear();
        } else
        {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.pendingItem = null;
        player.showDialog(2);
    }
}
