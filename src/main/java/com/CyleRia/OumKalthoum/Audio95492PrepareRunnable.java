/*
 * Shows loaded stream metadata for one item. It dismisses dialog id 3, lets applyStreamMetadata
 * fill the fields, opens dialog id 2 scrolled to the top, and then passes the item id to
 * isNewHtml.
 */
package com.CyleRia.OumKalthoum;

final class Audio95492PrepareRunnable implements Runnable {
    final private Audio95492 audio;
    final private AudioItem item;
    final private StreamMetadata result;

    Audio95492PrepareRunnable(Audio95492 audio, AudioItem item, StreamMetadata result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Audio95492.applyStreamMetadata(audio, item, result);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.isNewHtml(item.getId());
    }
}
