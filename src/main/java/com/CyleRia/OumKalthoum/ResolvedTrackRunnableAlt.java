package com.CyleRia.OumKalthoum;

/**
 * Same as ResolvedTrackRunnable for the Audio95472 player: close dialog 3, apply, open dialog 2.
 */
final class ResolvedTrackRunnableAlt implements Runnable{
    @Override
    public final void run(){
        player.removeDialog(3);
        player.showTrackInfo(item, result);
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
        // Checks the track URL against the last failed page after the dialog is shown.
        player.isNewMetadata(item.getId());
    }

    ResolvedTrackRunnableAlt(Audio95472 Audio95472, AudioItem audioitem, StreamMetadata streammetadata){
        player = Audio95472;
        item = audioitem;
        result = streammetadata;
    }

    final Audio95472 player;
    final AudioItem item;
    final StreamMetadata result;
}
