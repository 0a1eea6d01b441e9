/*
 * Both checks are static and read the state on each call, with nothing cached. isAvailable accepts
 * only MEDIA_MOUNTED, so storage mounted read-only (MEDIA_MOUNTED_READ_ONLY) counts as
 * unavailable.
 */
package com.CyleRia.OumKalthoum;

import android.os.Environment;

/**
 * Whether the audio cache can be used now: its files live on external storage, so caching,
 * downloading and deleting need that storage mounted.
 */
public final class NetworkState {

    private NetworkState() {
    }

    /** True when external storage, which holds the cache folder, is mounted. */
    public static boolean isAvailable() {

        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True when queued items may be downloaded on their own; the app has no setting that stops it. */
    public static boolean isDownloadAllowed() {

        return true;
    }
}
