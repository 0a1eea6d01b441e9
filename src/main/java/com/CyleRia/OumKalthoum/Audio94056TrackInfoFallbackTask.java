/*
 * Shows track-info dialog 2 using only the item's title and description after closing dialog 3.
 * Artist, album, year and shoutcast are set empty, the pending info and task references are
 * cleared, and the scroll offset goes back to the top.
 */
package com.CyleRia.OumKalthoum;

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
        audio.trackPendingInfo = null;
        audio.infoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
