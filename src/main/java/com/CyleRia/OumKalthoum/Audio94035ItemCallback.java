/*
 * Load callback tied to one AudioItem: ready metadata goes to the activity's showTrackInfo
 * together with that item.
 */
package com.CyleRia.OumKalthoum;

final class Audio94035ItemCallback implements LoadListener {
    final AudioItem item;
    final Audio94035 audio;

    Audio94035ItemCallback(Audio94035 instance, AudioItem audioItem) {
        audio = instance;
        item = audioItem;
    }

    @Override
    public final void onItemReady(StreamMetadata metadata) {
        audio.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
		String TAG = ("onError: " + errorCode + " for: " + url);
		// Only error codes -3 and -1 store the failing URL in lastBadHtml; any other code is
		// ignored.
		switch (errorCode) {
			case -3:
            case -1:
				audio.lastBadHtml = url;
                break;
		}
	}
}
