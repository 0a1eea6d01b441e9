/*
 * For Audio95423, it removes dialog 3, fills the fields through the static setTrackInfo from item
 * and metadata, resets the scroll to 0, marks the info as showing and shows dialog 2. isNewStatus
 * receives the item's URL last.
 */
package com.CyleRia.OumKalthoum;

    final class TrackStartRunnable
        implements Runnable {

        TrackStartRunnable(Audio95423 activity, AudioItem audioItem, StreamMetadata metadata) {
            audio = activity;
            item = audioItem;
            callback = metadata;
        }

		@Override
		public final void run() {
            audio.removeDialog(3);
            Audio95423.setTrackInfo(audio, item, callback);
            audio.mTrackInfoScrollY = 0;
            audio.mShowingTrackInfo = true;
            audio.showDialog(2);
            audio.isNewStatus(item.getUrl());
        }

        final Audio95423 audio;
        final AudioItem item;
        final StreamMetadata callback;
    }
