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

  /**
   * Shows the track info dialog with only the title and path, leaving all other fields empty.
   */
  public final void run()
  {
    this.audio.removeDialog(3);
    Audio94042.clearTrackInfo(this.audio);
    Audio94042.resetTrackInfoState(this.audio);
    this.audio.trackInfoTitle = this.item.getTitle();
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoPath = this.item.getPath();
    Audio94042.refreshTrackView(this.audio);
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
