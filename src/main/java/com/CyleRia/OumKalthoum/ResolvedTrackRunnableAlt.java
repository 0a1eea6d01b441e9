package com.CyleRia.OumKalthoum;

/**
 * Same as ResolvedTrackRunnable for the Audio95472 player: close dialog 3, apply, open dialog 2.
 */
final class ResolvedTrackRunnableAlt implements Runnable{
    @Override
    public final void run(){
        player.removeDialog(3);
        Audio95472.applyMetadata(player, item, result);
        Audio95472.refreshControls(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
        // Loads more metadata after the dialog is shown.
        Audio95472.loadMetadata(player, item.getId());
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
