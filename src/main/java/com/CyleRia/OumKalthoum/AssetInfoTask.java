/*
 * Background task: doInBackground reads tags from the first descriptor through readRiffInfo off
 * the main thread. onPostExecute then passes the result, or null after an IOException, to the
 * listener on the main thread.
 */
package com.CyleRia.OumKalthoum;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the tags of an asset track from the asset itself and hands them to the listener (null
 * when none could be read).
 */
final class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
    private final TrackInfoListener2 listener;

    AssetInfoTask(TrackInfoListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... params) {
        AssetFileDescriptor afd = params[0];
        // try-with-resources closes the stream whether the read succeeds or fails; only params[0]
        // is read and any further descriptors are ignored.
        try (InputStream in = afd.createInputStream()) {
            return readRiffInfo(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackInfo result) {
        // Also called with null, so the listener has to handle a missing result.
        listener.onTrackInfo(result);
    }
}
