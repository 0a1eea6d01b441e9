/*
 * Turns a track-info result into the screen's track fields and opens dialog 2 after closing dialog
 * 3. The title and description always come from the item. Artist, album and year come from the
 * result, or become empty strings when it is null.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoLoadListener
  implements TrackInfoListener2
{
  final Audio94042 audio;
  final AudioItem item;

  TrackInfoLoadListener(Audio94042 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.audio.removeDialog(3);
    this.audio.gettingTrackInfoItem = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    if (trackInfo != null)
    {
      this.audio.trackInfoArtist = trackInfo.getArtist();
      this.audio.trackInfoAlbum = trackInfo.getAlbum();
      this.audio.trackInfoYear = trackInfo.getYear();
    }
    else
    {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    }
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    // Clearing the task here means a later cancel of the dialog finds no task, so
    // CancelTaskOnCancelListener5 does not try to cancel one that has already finished.
    this.audio.trackInfoTask = null;
    this.audio.showDialog(2);
  }
}
