package com.CyleRia.OumKalthoum;

/**
 * Posted when stream metadata resolves: it closes dialog 3, applies the metadata and opens dialog
 * 2.
 */
final class ResolvedTrackRunnable implements Runnable{
    @Override
    public final void run(){
        player.removeDialog(3);
        Audio95428.applyTrackMetadata(player, item, result);
        player.trackInfoScrollY = 0;
        // Set before showDialog(2) so the flag already holds when the dialog is built.
        player.showingTrackInfo = true;
        player.showDialog(2);
        // Checks the track URL against the last failed page after the dialog is shown.
        player.hasNewHtml(item.getId());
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
