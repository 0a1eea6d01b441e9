/*
 * Forwards ready stream metadata for the item to the activity's postTrackInfo. Error codes -3 and
 * -1 store the source in lastBad7Html, and other codes are ignored.
 */
package com.CyleRia.OumKalthoum;

final class PlaylistLoadCallback implements LoadListener {
    final Audio95481 activity;
    final AudioItem item;
    PlaylistLoadCallback(Audio95481 activity, AudioItem item) { this.activity = activity; this.item = item; }
    @Override public void onItemReady(StreamMetadata callback) {
        activity.postTrackInfo(item, callback);
    }
    @Override public void onError(String source, int code) {
        switch (code) {
            case -3: case -1:
                activity.lastBad7Html = source; break;
        }
    }
}
