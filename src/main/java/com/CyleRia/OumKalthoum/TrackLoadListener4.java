/*
 * Load listener for one item: a ready result goes with the item to the activity's postTrackInfo,
 * while an error only stores its content in mLastHtml for codes -3 and -1; every other code is
 * ignored and no dialog is touched.
 */
package com.CyleRia.OumKalthoum;

final class TrackLoadListener4 implements LoadListener {
    final Audio94058 activity;
    final AudioItem item;

    TrackLoadListener4(Audio94058 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onItemReady(StreamMetadata callback) {
        activity.postTrackInfo(item, callback);
    }

    // Error codes -3 and -1 keep the content for later use.
    @Override
    public final void onError(String content, int errorCode) {
        String d = "onError: " + errorCode + " for: " + content;
        switch (errorCode) {
            case -3:
            case -1:
                activity.mLastHtml = content;
                break;
            default:
                break;
        }
    }
}
