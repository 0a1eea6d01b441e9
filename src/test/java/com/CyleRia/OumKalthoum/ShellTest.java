/*
 * Launches the Audio94035 album through ShowActivity.launch and checks its screen: the action bar
 * title and home-as-up flag, the share chooser button, the About dialog, and the ad slot.
 * AdFallbackManager keeps its position in a private static field, which the tests read by
 * reflection. Attaching the content layout should move that position on by one, and destroying the
 * activity should put it back to zero.
 */
package com.CyleRia.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Reads the private static currentFallbackIndex through reflection, with getInt(null) because
     * the field belongs to the class, not an instance, so renaming that field breaks these tests.
     */
    private static int fallbackIndex() throws Exception {
        Field f = AdFallbackManager.class.getDeclaredField("currentFallbackIndex");
        f.setAccessible(true);
        return f.getInt(null);
    }

    @Test
    public void actionBarShowsTitleHomeAsUpAndMenuItems() throws Exception {
        Audio94035 activity = (Audio94035) ShowActivity.launch(new ShowActivity(), "Audio94035").get();
        // Idling the main looper runs work posted during setup, such as building the action bar
        // menu, before the bar is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getTitle(), activity.getSupportActionBar().getTitle());
        int options = activity.getSupportActionBar().getDisplayOptions();
        // The display options are a bit mask, so home-as-up is tested by masking its flag rather
        // than by comparing the whole value.
        assertTrue((options & com.actionbarsherlock.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        View decor = activity.getWindow().getDecorView();
        // Share shows in the bar as its provider's chooser button.
        assertNotNull(decor.findViewById(R.id.abs__activity_chooser_view_content));
    }

    @Test
    public void aboutItemOpensAboutDialogWithAppNameAndVersion() throws Exception {
        Audio94035 activity = (Audio94035) ShowActivity.launch(new ShowActivity(), "Audio94035").get();
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
        shadowOf(Looper.getMainLooper()).idle();
        // The About entry is expected to open an AlertDialog, and the cast fails if the newest
        // dialog is some other kind.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("About Audio Albums", shadowOf(dialog).getTitle().toString());
        TextView version = dialog.findViewById(R.id.app_version);
        assertEquals("Version 1.0", version.getText().toString());
    }

    @Test
    public void contentLayoutReachesAdFallbackManagerAndNoAdShows() throws Exception {
        // Reading the index before launch makes the check relative, so it holds whatever value
        // earlier code left in the static field.
        int before = fallbackIndex();
        ActivityController<android.app.Activity> controller =
                ShowActivity.launch(new ShowActivity(), "Audio94035");
        Audio94035 activity = (Audio94035) controller.get();
        // The attach moved the manager on to its next fallback slot, and found no network.
        assertEquals(before + 1, fallbackIndex());
        ViewGroup contentLayout = (ViewGroup) activity.findViewById(R.id.contentLayout);
        assertNotNull(contentLayout);
        // No children in the content layout means no ad view was added to it.
        assertEquals(0, contentLayout.getChildCount());
        // The list and the content layout must share one parent.
        assertSame(activity.getListView().getParent(), contentLayout.getParent());
        controller.pause().stop().destroy();
        // Destroying the activity must reset the static index to zero.
        assertEquals(0, fallbackIndex());
    }
}
