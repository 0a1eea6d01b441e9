/*
 * Runs when metadata arrives for an item. It removes dialog 3, fills the track info from the item
 * and result, resets the scroll and shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class PlayItemRunnable2 implements Runnable {
    final Audio95479 owner;
    final AudioItem item;
    final StreamMetadata result;

    PlayItemRunnable2(Audio95479 a, AudioItem i, StreamMetadata r) {
        owner = a; item = i; result = r;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.setTrackInfo(item, result);
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        // hasNewHtml receives the item's URL only after the dialog is requested.
        owner.hasNewHtml(item.getUrl());
    }
}
