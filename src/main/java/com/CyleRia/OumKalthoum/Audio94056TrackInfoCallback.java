/*
 * Fills the activity's track-info fields once track info for an item arrives, then opens dialog 2
 * in place of dialog 3. Title and description always come from the item, and artist, album and
 * year come from the info.
 */
package com.CyleRia.OumKalthoum;

final class Audio94056TrackInfoCallback implements TrackInfoListener2
{
    final Audio94056 audio;
    final AudioItem item;

    Audio94056TrackInfoCallback(Audio94056 audio, AudioItem item)
    {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        audio.removeDialog(3);
        audio.trackPendingInfo = null;
        audio.trackInfoTitle = item.getTitle();

        // A null info still shows the dialog, with artist, album and year left empty.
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
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // infoTask is cleared, so the cancel listener no longer finds a task to stop.
        audio.infoTask = null;
        audio.showDialog(2);
    }
}
