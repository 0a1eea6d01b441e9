/*
 * Carries an item and its loaded metadata: it removes dialog 3, has the activity fill the track
 * info from both, resets scroll to 0, sets showingTrackInfo and shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class Audio94036LoadTask implements Runnable {
    final StreamMetadata result;
    final AudioItem item;
    final Audio94036 audio;

    Audio94036LoadTask(Audio94036 instance, AudioItem audioItem, StreamMetadata metadata) {
        audio = instance;
        item = audioItem;
        result = metadata;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.fillTrackInfo(item, result);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
