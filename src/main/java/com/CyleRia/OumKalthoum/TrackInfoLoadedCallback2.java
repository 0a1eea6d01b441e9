/*
 * Callback that fills the player's track-info fields from a TrackInfo result plus the item's title
 * and description. It clears the loading dialog and pending request, then shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoLoadedCallback2 implements TrackInfoListener2{
    @Override
    public final void onTrackInfo(TrackInfo trackinfo){
        player.removeDialog(3);
        player.pendingInfoItem = null;
        player.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left empty.
        if(trackinfo != null){
            player.trackInfoArtist = trackinfo.getArtist();
            player.trackInfoAlbum = trackinfo.getAlbum();
            player.trackInfoYear = trackinfo.getYear();
        } else{
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        // infoTask is cleared only here, after the fields are set, so until then a cancel can
        // still stop the task.
        player.infoTask = null;
        player.showDialog(2);
    }

    TrackInfoLoadedCallback2(Audio95428 audio95428, AudioItem audioitem){
        player = audio95428;
        item = audioitem;
    }

    final Audio95428 player;
    final AudioItem item;
}
