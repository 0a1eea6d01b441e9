package com.CyleRia.OumKalthoum;

/** Passes a loaded track page on to Audio95499 and remembers the source of failed loads. */
final class PlaylistErrorListener implements LoadListener {
    final Audio95499 owner;
    final AudioItem item;

    PlaylistErrorListener(Audio95499 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Hands the page over with the item it belongs to.
     */
    @Override
    public final void onItemReady(StreamMetadata callback) {
        owner.showTrackInfo(item, callback);
    }

    @Override
    public final void onError(String html, int errorStatus) {
        String msg = "onError: " + errorStatus + " for: " + html;
        // Only statuses -3 and -1 store the html in lastMetadataHtml; others leave the previous
        // value.
        switch (errorStatus) {
            case -3:
            case -1:
                owner.lastMetadataHtml = html;
                break;
        }
    }
}
