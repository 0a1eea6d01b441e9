/*
 * Carries the AudioItem the request was made for, so deliverTrackInfo receives the metadata
 * together with its item.
 */
package com.CyleRia.OumKalthoum;

/**
 * Passes a live stream's metadata to Audio94039; a failed request records the URL so it isn't
 * asked again.
 */
final class Audio94039StreamInfoListener implements LoadListener {
    final Audio94039 audio;
    final AudioItem item;

    Audio94039StreamInfoListener(Audio94039 instance, AudioItem audioItem) {
        audio = instance;
        item = audioItem;
    }

    @Override
    public final void onItemReady(StreamMetadata metadata) {
        Audio94039.deliverTrackInfo(audio, item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only codes -3 and -1 record the URL; any other error code is ignored.
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastBadHtml = url;
                break;
        }
    }
}
