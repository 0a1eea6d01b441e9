/*
 * Receives loaded track info and opens the info dialog. It removes dialog 3 and clears the
 * pending-load fields. It then fills the player's track info fields from the item and the result,
 * and shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

/** TrackInfo callback for metadata display. */
final class MetadataLoadCallback implements TrackInfoListener2 {

    private final Audio95423 player;

    private final AudioItem item;

    MetadataLoadCallback(Audio95423 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        player.mGettingTrackInfo = null;

        player.mTrackInfoTitle = item.getTitle();
        // A null result still opens the dialog: title and description come from the item, and
        // artist, album and year are empty.
        if (trackInfo != null) {
            player.mTrackInfoArtist = trackInfo.getArtist();
            player.mTrackInfoAlbum = trackInfo.getAlbum();
            player.mTrackInfoYear = trackInfo.getYear();
        } else {
            player.mTrackInfoArtist = "";
            player.mTrackInfoAlbum = "";
            player.mTrackInfoYear = "";
        }
        player.mTrackInfoShoutcast = "";
        player.mTrackInfoDescription = item.getDescription();

        // Scroll goes back to the top for the new content before the dialog opens.
        player.mTrackInfoScrollY = 0;
        player.mShowingTrackInfo = true;
        player.mTrackInfoTask = null;
        player.showDialog(2);
    }
}
