/*
 * Shows the track info dialog from the item alone. It removes dialog 3 and clears pendingItem and
 * currentTask. It takes title and description from the item, leaves the other info fields empty,
 * resets the scroll and shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

/** Shows track info without metadata. */
final class TrackInfoRunnableSecond implements Runnable {

    private final Audio95424 player;
    private final AudioItem item;

    TrackInfoRunnableSecond(Audio95424 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        player.pendingItem = null;
        player.currentTask = null;
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
