/*
 * Runnable built with a track and its stream metadata. When run, it fills the track info through
 * showTrackInfo, scrolls the info back to the top, and flags it as showing before the dialog
 * opens.
 */
package com.CyleRia.OumKalthoum;

/**
 * Swaps the progress dialog (id 3) for the track info dialog (id 2).
 */
final class Audio94048PlayTrackRunnable
    implements Runnable
{

    Audio94048PlayTrackRunnable(Audio94048 audio, AudioItem item, StreamMetadata metadata)
    {
        player = audio;
        track = item;
        callback = metadata;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        player.showTrackInfo(track, callback);
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    final StreamMetadata callback;
    final Audio94048 player;
    final AudioItem track;
}
