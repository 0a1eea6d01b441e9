package com.CyleRia.OumKalthoum;

/** Receives stream metadata or load errors for a track. */
final class TrackLoadListenerSecond implements LoadListener {

    private final Audio95424 player;
    private final AudioItem localItem;

    TrackLoadListenerSecond(Audio95424 player, AudioItem item) {
        this.player = player;
        localItem = item;
    }

    @Override
    public void onItemReady(StreamMetadata metadata) {
        player.showTrackInfo(localItem, metadata);
    }

    @Override
    public void onError(String url, int errorType) {
        // The message is built but not used.
        String message = "onError: " + errorType + " for: " + url;
        // remember the url for error codes -3 and -1
        switch (errorType) {
            // Only error types -3 and -1 record the url in lastHtml; every other type is ignored.
            case -3:
            case -1:
                player.lastHtml = url;
                break;
            default:
                break;
        }
    }
}
