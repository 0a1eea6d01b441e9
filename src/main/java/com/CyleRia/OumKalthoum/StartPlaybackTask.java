/*
 * Closes dialog 3, fills the track fields from the item and its metadata, and opens dialog 2
 * scrolled to the top. It then passes the item's URL to isDifferentFromLast and discards the
 * result.
 */
package com.CyleRia.OumKalthoum;

final class StartPlaybackTask
  implements Runnable
{
  final Audio94042 audio;
  final AudioItem item;
  final StreamMetadata metadata;

  StartPlaybackTask(Audio94042 audio, AudioItem item, StreamMetadata metadata)
  {
    this.audio = audio;
    this.item = item;
    this.metadata = metadata;
  }

  public final void run()
  {
    this.audio.removeDialog(3);
    this.audio.setTrackInfo(this.item, this.metadata);
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
    this.audio.isDifferentFromLast(this.item.getUrl());
  }
}
