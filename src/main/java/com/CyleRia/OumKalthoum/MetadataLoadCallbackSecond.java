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
        // Dialog 3 is dismissed before dialog 2 is shown with the new info.
        player.removeDialog(3);
        // Clears earlier fields first so nothing from a previous track is left.
        Audio95424.clearTrackInfo(player);

        player.trackInfoTitle = item.c();
        // A null trackInfo is allowed and leaves artist, album and year empty rather than null.
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.c();
            player.trackInfoAlbum = trackInfo.d();
            player.trackInfoYear = trackInfo.e();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoLink = item.d();

        Audio95424.refreshTrackInfo(player);
        player.showingTrackInfo = true;
        // The pending request is cleared only after the fields are filled and refreshed.
        Audio95424.clearPendingTrackInfo(player);
        player.showDialog(2);
    }
}
