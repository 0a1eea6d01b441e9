/*
 * When its dialog is cancelled, it cancels the running track-info task with interruption, forgets
 * the task and current item, and removes dialog 3. If no task is running, nothing happens.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

    final class CancelLoadListener4
        implements android.content.DialogInterface.OnCancelListener {
        @Override
        public final void onCancel(DialogInterface dialog) {
            if (audio.mTrackInfoTask != null) {
               audio.mTrackInfoTask.cancel(true);
               audio.mTrackInfoTask = null;
               audio.mCurrentItem = null;
               audio.removeDialog(3);
            }
        }

        final Audio95422 audio;

        CancelLoadListener4(Audio95422 activity) {
            audio = activity;
        }
    }
