/*
 * Forwards loaded stream metadata for one item to showTrackMetadata. On error, it records the
 * failing URL in lastHtml only for statuses -3 and -1.
 */
package com.CyleRia.OumKalthoum;

final class ItemLoadListener4 implements LoadListener {
    final Audio95503 player;
    final AudioItem item;

    ItemLoadListener4(Audio95503 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onItemReady(StreamMetadata metadata) {
        this.player.showTrackMetadata(this.item, metadata);
    }

    @Override
    public final void onError(String url, int status) {
        StringBuilder sb = new StringBuilder("onError: ");
        sb.append(status);
        sb.append(" for: ");
        sb.append(url);
        // Any other status returns at once and leaves lastHtml as it was.
        switch (status) {
            case -3:
            case -1:
                this.player.lastHtml = url;
                return;
            default:
                return;
        }
    }
}
