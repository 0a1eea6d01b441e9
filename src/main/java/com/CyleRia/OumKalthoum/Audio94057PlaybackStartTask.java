/*
 * Closes dialog 3, applies the loaded stream metadata for the item, then opens dialog 2 scrolled
 * to the top. isNewHtml gets the item's URL only after the dialog is requested.
 */
package com.CyleRia.OumKalthoum;

final class Audio94057PlaybackStartTask implements Runnable
{
    final Audio94057 audio;
    final AudioItem item;
    final StreamMetadata metadata;

    Audio94057PlaybackStartTask(Audio94057 audio, AudioItem item, StreamMetadata metadata)
    {
        super();
        this.audio = audio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.applyStreamMetadata(item, metadata);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.isNewHtml(item.getUrl());
    }
}
