package com.CyleRia.OumKalthoum;

/** Receives stream metadata or load errors for a track. */
final class TrackLoadListener6 implements LoadListener {

    private final Audio95423 player;
    private final AudioItem localItem;

    TrackLoadListener6(Audio95423 player, AudioItem item) {
        this.player = player;
        localItem = item;
    }

    @Override
    public void onItemReady(StreamMetadata metadata) {
        player.deliverTrackInfo(localItem, metadata);
    }

    @Override
    public void onError(String url, int errorType) {
        // The message is built but not used.
        String message = "onError: " + errorType + " for: " + url;
        // remember the url for error codes -3 and -1
        switch (errorType) {
            // Only error types -3 and -1 record the url in mLastBad7Html; every other type is ignored.
            case -3:
            case -1:
                player.mLastBad7Html = url;
                break;
            default:
                break;
        }
    }
}
