/*
 * Shows track info built only from the item's own title and description. It closes dialog 3,
 * clears the pending task and item, and blanks the artist, album, year and shoutcast fields. It
 * then resets the scroll offset and opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class ShowTrackInfoRunnable3
  implements Runnable
{
  final Audio94042 audio;
  final AudioItem item;

  ShowTrackInfoRunnable3(Audio94042 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  public final void run()
  {
    this.audio.removeDialog(3);
    this.audio.gettingTrackInfoItem = null;
    this.audio.trackInfoTask = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
