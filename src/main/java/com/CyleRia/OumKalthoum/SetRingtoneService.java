/*
 * Runs on IntentService's worker thread, one intent at a time. onHandleIntent reads the item,
 * asset folder and ringtone type from extras, and copyTrack writes the audio to the public folder
 * for that type. insertIntoMediaStore then registers the copy and returns its content URI, which
 * becomes the system default for the type. Every intent ends in exactly one broadcast limited to
 * this package, RINGTONE_SET or ERROR.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification sound or alarm: copies it to the shared
 * folder of that type, registers it with the media store and sets it as the type's default.
 * Broadcasts RINGTONE_SET when done and ERROR when it fails.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Prefixes both the extra keys read and the broadcast actions sent, so senders and receivers
     * must build the same strings.
     */
    private static final String PREFIX = "com.CyleRia.OumKalthoum.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type extra defaults to TYPE_RINGTONE.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // Starts as ERROR and becomes RINGTONE_SET only after the default is set, so a null item,
        // an IOException or a null insert URI all report ERROR.
        String result = PREFIX + "ERROR";
        if (item != null) {
            try {
                Uri uri = insertIntoMediaStore(copyTrack(item, folder, type), item, type);
                if (uri != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                    result = PREFIX + "RINGTONE_SET";
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits delivery to receivers in this app.
        broadcast.setPackage(getPackageName());
        sendBroadcast(broadcast);
    }

    /** Copies the track into the shared folder of the type and returns the copy. */
    private File copyTrack(AudioItem item, String folder, int type) throws IOException {
        // Any type other than notification or alarm, including the default, goes to the ringtones
        // folder.
        String directory = Environment.DIRECTORY_RINGTONES;
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            directory = Environment.DIRECTORY_NOTIFICATIONS;
        } else if (type == RingtoneManager.TYPE_ALARM) {
            directory = Environment.DIRECTORY_ALARMS;
        }
        File dir = Environment.getExternalStoragePublicDirectory(directory);
        dir.mkdirs();
        String url = item.getUrl();
        // The copy is named after the last path segment of the URL, e.g. .../tracks/song.mp3 gives
        // song.mp3. A URL with no slash is used whole, since lastIndexOf returns -1 and the
        // substring starts at 0. A file with that name is overwritten.
        File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        InputStream in;
        if (item.isAsset()) {
            String path = url;
            // Asset URLs are relative to the folder extra when one is given: folder tracks and URL
            // song.mp3 open tracks/song.mp3.
            if ((folder != null) && (folder.length() > 0)) {
                path = folder + "/" + path;
            }
            in = getAssets().open(path);
        } else {
            in = new URL(url).openStream();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            // Streams in 8 KB chunks, so a large track is never held in memory at once.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    private Uri insertIntoMediaStore(File file, AudioItem item, int type) {
        ContentValues values = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The media store takes no file path from an app since Android 10.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    file.getParentFile().getName() + "/");
            // RELATIVE_PATH is the folder name plus a slash, e.g. Ringtones/, and the file name
            // goes in DISPLAY_NAME.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        } else {
            // Before Android 10, the copy's absolute path goes in the DATA column.
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // For the three known types exactly one of these flags is true; for any other type all
        // three are false, and the track is never marked as music.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        // Returns null when the insert fails, which onHandleIntent reports as ERROR.
        return getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }
}
