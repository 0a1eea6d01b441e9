/*
 * Runs once stream metadata is ready. It closes dialog 3, lets the owner fill the track info from
 * the item and result, resets the scroll and opens dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class PlayItemRunnable implements Runnable {
    final Audio95478 owner;
    final AudioItem item;
    final StreamMetadata result;

    PlayItemRunnable(Audio95478 a, AudioItem i, StreamMetadata r) {
        owner = a; item = i; result = r;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.setTrackInfo(item, result);
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        // The item's URL is handed to hasNewHtml last, after the dialog has been requested.
        owner.hasNewHtml(item.getUrl());
    }
}
