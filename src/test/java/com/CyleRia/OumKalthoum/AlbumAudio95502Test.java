package com.CyleRia.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumAudio95502Test extends AlbumJobs {
    @Override
    String album() {
        return "Audio95502";
    }

    /** Audio95502's seek bar seeks while the user drags it, not when the touch ends. */
    @Override
    @Test
    public void seekBarSeeksPlayer() throws Exception {
        SeekBar seekBar = (SeekBar) album.findViewById(R.id.seekbar);
        seekBar.setProgress(1500);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        host.settle();
        int position = service.getCurrentPosition();
        assertTrue(String.valueOf(position), position >= 1500 && position < 1600);
        assertEquals("0:01", shown(R.id.time_current));
    }

    /** A first start while paused on another album plays this album's first track. */
    @Test
    public void firstStartWhilePausedOnAnotherAlbumPlaysFirstTrack() throws Exception {
        checkFirstStartWhilePausedOnAnotherAlbum();
    }
}
