/*
 * LoadListener for one item: a ready stream result is passed to loadTrackInfo with the item, and
 * some errors record s in player.lastHtml.
 */
package com.CyleRia.OumKalthoum;

final class TrackResolveCallback implements LoadListener{
    @Override
    public final void onItemReady(StreamMetadata streammetadata){
        player.loadTrackInfo(item, streammetadata);
    }

    @Override
    public final void onError(String s, int i){
        String message = "onError: " + i + " for: " + s;
        // Codes -3 and -1 store s in lastHtml, and every other code is ignored.
        switch(i){
        case -3:
        case -1:
            player.lastHtml = s;
            break;
        default:
            break;
        }
    }

    TrackResolveCallback(Audio95428 audio95428, AudioItem audioitem){
        player = audio95428;
        item = audioitem;
    }

    final Audio95428 player;
    final AudioItem item;
}
