/*
 * Shows the track info dialog from the item alone. It removes dialog 3 and clears the pending task
 * fields. It takes title and description from the item, leaves the other info fields empty, resets
 * the scroll and shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

/** Shows track info without metadata. */
final class TrackInfoRunnable9 implements Runnable {

    private final Audio95423 player;
    private final AudioItem item;

    TrackInfoRunnable9(Audio95423 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        player.mGettingTrackInfo = null;
        player.mTrackInfoTask = null;
        player.mTrackInfoTitle = item.getTitle();
        player.mTrackInfoArtist = "";
        player.mTrackInfoAlbum = "";
        player.mTrackInfoYear = "";
        player.mTrackInfoShoutcast = "";
        player.mTrackInfoDescription = item.getDescription();
        player.mTrackInfoScrollY = 0;
        player.mShowingTrackInfo = true;
        player.showDialog(2);
    }
}
