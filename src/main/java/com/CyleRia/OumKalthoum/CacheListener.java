/*
 * Callback interface with one method that receives the item's URL and its new CacheState.
 */
package com.CyleRia.OumKalthoum;

/**
 * Told by the audio cache map when the status of one of its items changes.
 */
public interface CacheListener {

    void onStatusChanged(String url, CacheState status);
}
