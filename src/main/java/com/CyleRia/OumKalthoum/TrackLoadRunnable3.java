/*
 * Shows the track-info dialog once an item's metadata has arrived. It removes dialog 3, fills the
 * fields through setTrackInfo, resets the scroll to the top and shows dialog 2. Only after that is
 * isNewTrack called with the item's URL.
 */
package com.CyleRia.OumKalthoum;

    final class TrackLoadRunnable3
        implements Runnable {

        TrackLoadRunnable3(Audio95422 activity, AudioItem audioItem, StreamMetadata metadata) {
            audio = activity;
            item = audioItem;
            callback = metadata;
        }

		@Override
		public final void run() {
            audio.removeDialog(3);
            audio.setTrackInfo(item, callback);
            audio.mTrackInfoScrollY = 0;
            audio.mShowingTrackInfo = true;
            audio.showDialog(2);
            audio.isNewTrack(item.getUrl());
        }

        final Audio95422 audio;
        final AudioItem item;
        final StreamMetadata callback;
    }
