/*
 * Receives the result of loading an item's stream metadata for the activity. Success hands the
 * item and metadata to postTrackInfo, while an error at most records the failing source.
 */
package com.CyleRia.OumKalthoum;

final class Audio94056ErrorListener implements LoadListener
{
    final Audio94056 audio;
    final AudioItem item;

    Audio94056ErrorListener(Audio94056 audio, AudioItem item)
    {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onError(String source, int code)
    {
        String message = "onError: " + code + " for: " + source;

        // Only codes -3 and -1 store the source in lastBadHtml; any other code passes without
        // effect.
        switch (code)
        {
            case -3:
            case -1:
                this.audio.lastBadHtml = source;
                return;
        }
    }

    @Override
    public final void onItemReady(StreamMetadata metadata)
    {
        this.audio.postTrackInfo(this.item, metadata);
    }
}
