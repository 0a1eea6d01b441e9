/*
 * Runnable that closes dialog 3 and fills the track info for its track and metadata through
 * Audio94049.setTrackInfo. It then resets infoScrollY to the top, sets trackInfoShowing, and opens
 * dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class Audio94049PlayTrackRunnable
    implements Runnable
{

    Audio94049PlayTrackRunnable(Audio94049 audio, AudioItem item, StreamMetadata metadata)
    {
        player = audio;
        track = item;
        callback = metadata;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Audio94049.setTrackInfo(player, track, callback);
        player.infoScrollY = 0;
        player.trackInfoShowing = true;
        player.showDialog(2);
    }

    final StreamMetadata callback;
    final Audio94049 player;
    final AudioItem track;
}
