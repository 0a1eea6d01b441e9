/*
 * An IntentService that handles one cache file per intent on its worker thread. It takes the
 * FILENAME extra, parses the file with AudioCacheMap.readFrom and broadcasts one reply intent.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a cache map from the app's file of the given name and broadcasts LOADED with it; a file
 * not written yet loads as an empty map, and a file that can't be read ends in ERROR.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {

        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.FILENAME");
        Intent result = new Intent("com.CyleRia.OumKalthoum.AudioCacheLoader.broadcast.LOADED");
        AudioCacheMap map;

        // try-with-resources closes the stream on every path, including a parse failure.
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(this.openFileInput(filename)))) {

            map = AudioCacheMap.readFrom(in);
        }
        catch (FileNotFoundException e) {

            map = new AudioCacheMap();
        }
        catch (IOException | RuntimeException e) {

            map = null;
            result.setAction("com.CyleRia.OumKalthoum.AudioCacheLoader.broadcast.ERROR");
        }

        result.addCategory(Intent.CATEGORY_DEFAULT);
        // The file name goes back in every reply, ERROR included, so a receiver can tell which
        // load the reply answers.
        result.putExtra("com.CyleRia.OumKalthoum.extra.FILENAME", filename);
        result.putExtra("com.CyleRia.OumKalthoum.extra.AUDIO_CACHE", map);
        this.sendBroadcast(result);
    }
}
