/*
 * Load listener for one track. Ready metadata is passed to postTrackInfo together with the track,
 * and errors with code -3 or -1 store the reported string in lastBadHtml.
 */
package com.CyleRia.OumKalthoum;

final class Audio94048ResolveListener
    implements LoadListener
{

    Audio94048ResolveListener(Audio94048 audio, AudioItem item)
    {
        player = audio;
        track = item;
    }

    @Override
    public final void onError(String s, int i)
    {
        String message = "onError: " + i + " for: " + s;
        switch (i)
        {
        case -3:
        case -1:
            player.lastBadHtml = s;
            break;

        // Any other code is ignored, so lastBadHtml keeps its previous value.
        default:
            break;
        }
    }

    @Override
    public final void onItemReady(StreamMetadata metadata)
    {
        player.postTrackInfo(track, metadata);
    }

    final Audio94048 player;
    final AudioItem track;
}
