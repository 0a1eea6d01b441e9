/*
 * Callback pair for MetadataFetchTask; a failed fetch calls onError first, then onItemReady with
 * empty metadata.
 */
package com.CyleRia.OumKalthoum;

/**
 * Receives the statistics that a MetadataFetchTask fetched for a live stream, or the URL and code
 * of a failed fetch (see MetadataFetchTask for the codes).
 */
interface LoadListener {
    void onItemReady(StreamMetadata metadata);

    void onError(String url, int errorCode);
}
