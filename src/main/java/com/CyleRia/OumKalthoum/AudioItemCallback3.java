/*
 * Relays the outcome of one metadata load to Audio95474. A ready result calls postTrackInfo with
 * the item captured at construction, and two specific error codes store the error description in
 * the activity's lastMetadataHtml field.
 */
package com.CyleRia.OumKalthoum;

/**
 * Forwards metadata results for one item to the activity. The item is fixed at construction, so a
 * late callback still refers to the item it was created for.
 */
final class AudioItemCallback3 implements LoadListener {
    AudioItemCallback3(Audio95474 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Invoked when loading the track metadata fails.
     *
     * @param description  The resource the error refers to.
     * @param errorCode    A code indicating the cause of the error.
     */
    @Override
    public final void onError(String description, int errorCode)
    {
        String errStr = "onError: " + errorCode + " for: " + description;

        // Only codes -3 and -1 change state. They store the description as the last metadata HTML,
        // and every other code is ignored.
        switch (errorCode)
            {
            case -3:
            case -1:
                activity.lastMetadataHtml = description;
                break;
            }
    }

    /**
     * Called when the metadata of the resource has been loaded.
     *
     * @param metaData      The loaded metadata.
     */
    @Override
    public final void onItemReady(StreamMetadata metaData)
    {
        // The item passed here is the one given at construction, not whatever the activity shows
        // now, so the metadata stays tied to the item it was requested for.
        activity.postTrackInfo(item, metaData);
    }

    private final Audio95474 activity;
    private final AudioItem item;
}
