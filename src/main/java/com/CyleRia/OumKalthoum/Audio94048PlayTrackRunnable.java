package com.CyleRia.OumKalthoum;

/**
 * Swaps the progress dialog (id 3) for the track info dialog (id 2), then starts loading the
 * stream.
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
        Audio94048.presentTrackInfo(player, track, callback);
        Audio94048.refreshTrackInfo(player);
        // The flag is set before showDialog, so the dialog's listeners can clear it later.
        player.showingTrackInfo = true;
        player.showDialog(2);
        Audio94048.startStreamLoad(player, track.getUrl());
    }

    final StreamMetadata callback;
    final Audio94048 player;
    final AudioItem track;
}
