/*
 * Listener for one item's stream metadata load. On success it hands the item and the metadata to
 * Audio94051 for posting. On error codes -1 and -3 it stores the URL in lastBadHtml.
 */
package com.CyleRia.OumKalthoum;

/**
 * Passes a live stream's metadata to Audio94051; a failed request records the URL so it isn't
 * asked again.
 */
final class Audio94051MetadataCallback implements LoadListener {
    final Audio94051 audio;
    final AudioItem item;

    Audio94051MetadataCallback(Audio94051 instance, AudioItem audioItem) {
        audio = instance;
        item = audioItem;
    }

    @Override
    public final void onItemReady(StreamMetadata metadata) {
        Audio94051.postTrackInfoFor(audio, item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Any other error code leaves lastBadHtml unchanged, so that URL may be fetched again.
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastBadHtml = url;
                break;
        }
    }
}
