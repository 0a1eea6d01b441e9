package com.CyleRia.OumKalthoum;

/**
 * Posted when stream metadata resolves: it closes dialog 3, applies the metadata and opens dialog
 * 2.
 */
final class ResolvedTrackRunnable implements Runnable{
    @Override
    public final void run(){
        player.removeDialog(3);
        Audio95428.applyMetadata(player, item, result);
        Audio95428.refreshControls(player);
        // Set before showDialog(2) so the flag already holds when the dialog is built.
        player.showingTrackInfo = true;
        player.showDialog(2);
        // Loads further metadata for the same item after the dialog is shown.
        Audio95428.loadMetadata(player, item.getId());
    }

    ResolvedTrackRunnable(Audio95428 audio95428, AudioItem audioitem, StreamMetadata streammetadata){
        player = audio95428;
        item = audioitem;
        result = streammetadata;
    }

    final Audio95428 player;
    final AudioItem item;
    final StreamMetadata result;
}
