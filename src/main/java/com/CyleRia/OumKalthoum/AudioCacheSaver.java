/*
 * Runs on the IntentService worker thread. It takes a file name and an AudioCacheMap from the
 * intent, streams the map through a buffered DataOutputStream into a private app file, and then
 * broadcasts SAVED or ERROR. The broadcast carries the same file name, so the receiver can tell
 * which save finished.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the cache map that AudioCacheService hands over to the app's file of the given name, then
 * broadcasts SAVED, or ERROR when the file can't be written.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {

        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.FILENAME");
        AudioCacheMap map = (AudioCacheMap)intent.getParcelableExtra("com.CyleRia.OumKalthoum.extra.AUDIO_CACHE");
        String action = "com.CyleRia.OumKalthoum.AudioCacheSaver.broadcast.SAVED";

        // The try-with-resources flushes and closes the buffered stream even when writing fails. A
        // RuntimeException, such as one from a null map, also ends in ERROR.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(this.openFileOutput(filename, MODE_PRIVATE)))) {

            map.writeTo(out);
        }
        catch (IOException | RuntimeException e) {

            action = "com.CyleRia.OumKalthoum.AudioCacheSaver.broadcast.ERROR";
        }

        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.CyleRia.OumKalthoum.extra.FILENAME", filename);
        this.sendBroadcast(result);
    }
}
