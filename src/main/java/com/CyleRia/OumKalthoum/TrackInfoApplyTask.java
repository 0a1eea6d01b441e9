/*
 * Shows dialog 2 with only the item's title and description. Artist, album, year and shoutcast are
 * set to empty strings.
 */
package com.CyleRia.OumKalthoum;

// Referenced classes of package com.CyleRia.OumKalthoum:
//            Audio95428

final class TrackInfoApplyTask implements Runnable{
    @Override
    public final void run(){
        // The loading dialog and the pending request state are cleared before the fields are
        // filled, so a later cancel finds no infoTask.
        player.removeDialog(3);
        player.pendingInfoItem = null;
        player.infoTask = null;
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        // Resetting the offset makes the info view open at the top.
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    TrackInfoApplyTask(Audio95428 audio95428, AudioItem audioitem){
        player = audio95428;
        item = audioitem;
    }

    final Audio95428 player;
    final AudioItem item;
}
