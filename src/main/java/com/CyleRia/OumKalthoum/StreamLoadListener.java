/*
 * On success, the item and its stream metadata go to postStartPlayback. On error, only codes -1
 * and -3 store the returned html in lastHtml.
 */
package com.CyleRia.OumKalthoum;

final class StreamLoadListener
  implements LoadListener
{
  final Audio94042 audio;
  final AudioItem item;

  StreamLoadListener(Audio94042 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onItemReady(StreamMetadata metadata)
  {
    this.audio.postStartPlayback(this.item, metadata);
  }

  @Override
  public final void onError(String html, int code)
  {
    String message = "onError: " + code + " for: " + html;
    // Any other code returns before lastHtml is touched.
    switch (code)
    {
    default:
      return;
    case -1:
    case -3:
    }
    this.audio.lastHtml = html;
  }
}
