/*
 * Runnable that closes dialog 3 and opens dialog 2 for a track with no extra info. Only the title
 * and description come from the item; artist, album, year and shoutcast are blank, and the pending
 * and task fields are cleared.
 */
package com.CyleRia.OumKalthoum;

final class Audio94048ResetRunnable
    implements Runnable
{

    Audio94048ResetRunnable(Audio94048 audio, AudioItem item)
    {
        player = audio;
        track = item;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        player.pendingTrackItem = null;
        player.infoTask = null;
        player.trackInfoTitle = track.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = track.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    final Audio94048 player;
    final AudioItem track;
}
