/*
 * A LoadListener bound to one AudioItem. Metadata is forwarded with that item to
 * Audio94053.postTrackInfo, and error codes -3 and -1 store the failing URL in lastHtml.
 */
package com.CyleRia.OumKalthoum;

/**
 * Passes a live stream's metadata to Audio94053; a failed request records the URL so it isn't
 * asked again.
 */
final class ShoutcastInfoCallbackSecond implements LoadListener {
    final Audio94053 audio;
    final AudioItem item;

    ShoutcastInfoCallbackSecond(Audio94053 plugin, AudioItem audioItem) {
        audio = plugin;
        item = audioItem;
    }

    @Override
    public final void onItemReady(StreamMetadata metadata) {
        audio.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Other codes fall through the switch with no effect.
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastHtml = url;
                break;
        }
    }
}
