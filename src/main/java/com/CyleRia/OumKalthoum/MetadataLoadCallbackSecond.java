/*
 * Receives loaded track info and opens the info dialog. It removes dialog 3 and clears the pending
 * item and task. It then fills the player's track info fields from the item and the result, and
 * shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

/** TrackInfo callback for metadata display. */
final class MetadataLoadCallbackSecond implements TrackInfoListener2 {

    private final Audio95424 player;

    private final AudioItem item;

    MetadataLoadCallbackSecond(Audio95424 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        player.pendingItem = null;

        player.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog: title and description come from the item, and
        // artist, album and year are empty.
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.getArtist();
            player.trackInfoAlbum = trackInfo.getAlbum();
            player.trackInfoYear = trackInfo.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();

        // Scroll goes back to the top for the new content before the dialog opens.
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.currentTask = null;
        player.showDialog(2);
    }
}
