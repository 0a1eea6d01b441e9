/*
 * Runs SetRingtoneService on the test thread with an asset track, the album's asset folder and the
 * notification sound type, then takes the last broadcast it sent as its answer. On success the
 * test checks that a copy as long as the asset now sits in the public notifications folder, that
 * the default notification sound points into the external media store, and that the alarm default
 * is still unset. For an asset that does not exist it expects the error action, and the
 * notification default stays null.
 */
package com.CyleRia.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts SetRingtoneService with the extras an album's "Set as notification sound" entry sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRingtoneTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String setAsNotificationSound(String fileName) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_ITEM",
                new AudioItem(fileName, "Track one", "", TrackType.ASSET));
        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", "Audio94035");
        intent.putExtra("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_TYPE",
                RingtoneManager.TYPE_NOTIFICATION);
        // handleIntent runs the service's work right here rather than on a worker thread, so its
        // broadcast is already recorded when the next line reads the list.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast counts, so any broadcasts sent earlier in the same test are
        // ignored.
        Intent result = sent.get(sent.size() - 1);
        // Success and error answers alike must carry the default category.
        assertTrue(result.hasCategory(Intent.CATEGORY_DEFAULT));
        return result.getAction();
    }

    @Test
    public void assetTrackBecomesTheDefaultNotificationSound() throws Exception {
        assertEquals("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET",
                setAsNotificationSound("track1.wav"));

        File copy = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_NOTIFICATIONS), "track1.wav");
        // Comparing with the asset's length from openFd shows that the whole file was copied, not
        // just created.
        assertEquals(app.getAssets().openFd("Audio94035/track1.wav").getLength(), copy.length());
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        assertTrue(uri.toString().startsWith("content://media/external/audio/media/"));
        // The alarm default stays null, which shows that only the requested sound type was
        // changed.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void missingTrackBroadcastsAnErrorAndKeepsTheDefault() {
        assertEquals("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR",
                setAsNotificationSound("missing.wav"));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }
}
