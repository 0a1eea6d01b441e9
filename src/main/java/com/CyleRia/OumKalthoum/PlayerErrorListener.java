package com.CyleRia.OumKalthoum;

/** Passes a loaded track page on to the activity and remembers the source of failed loads. */
final class PlayerErrorListener implements LoadListener {
    final Audio95498 owner;
    final AudioItem item;

    PlayerErrorListener(Audio95498 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Hands the loaded page to the activity together with the item it was requested for.
     */
    @Override
    public final void onItemReady(StreamMetadata result) {
        owner.showTrackInfoDeferred(item, result);
    }

    @Override
    public final void onError(String html, int result) {
        String msg = "onError: " + result + " for: " + html;
        // Only statuses -3 and -1 keep the returned html in lastHtml; other statuses leave it
        // unchanged.
        switch (result) {
            case -3:
            case -1:
                owner.lastHtml = html;
                break;
        }
    }
}
