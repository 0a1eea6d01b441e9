/*
 * Static helpers that the album screens call to set up their action bar and to answer option
 * items. Setup runs configureActionBar and then applyActionBarTheme, and setActionBarTheme runs
 * again at each start. The theme helpers always answer index 0 and the app name. handleOptionsItem
 * reads the parent activity from the manifest through getParentActivityName and starts it by name,
 * so Up works only for screens whose manifest entry names a parent.
 */
package com.CyleRia.OumKalthoum;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sets up each album's action bar, names its theme, gives its parent activity and handles the
 * option items that the album leaves to it: home (up to the parent) and About (dialog 0).
 */
public final class ActionBarHelper {
    /** The app has one theme; its index. */
    private static final int DEFAULT_THEME_INDEX = 0;

    private ActionBarHelper() {
    }

    /**
     * Up and the home button are both set from homeAsUp, so a tappable home icon always comes with
     * the Up arrow, and the reverse.
     */
    public static void configureActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setHomeButtonEnabled(homeAsUp);
    }

    /** Shows the activity's title in its action bar. */
    public static void applyActionBarTheme(Activity activity, ActionBar actionBar, int themeIndex) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(activity.getTitle());
    }

    /** Called again at each start; the one theme needs no change after applyActionBarTheme. */
    public static void setActionBarTheme(ActionBar actionBar, int themeIndex) {
    }

    /**
     * Always 0, whatever the activity; the argument is not read.
     */
    public static int themeIndexFor(Activity activity) {
        return DEFAULT_THEME_INDEX;
    }

    /** The name shown for a theme: the app's name. */
    public static String themeNameFor(Context context, int themeIndex) {
        return context.getString(R.string.app_name);
    }

    /**
     * Returns true when the item was handled here, so the caller can fall back to its own handling
     * on false; home with no manifest parent counts as unhandled.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                String parent = getParentActivityName(activity);
                if (parent != null) {
                    // The third argument is this screen's simple class name, passed along with the
                    // parent's short name.
                    ActivityLauncher.launchByName(activity, parent, activity.getClass().getSimpleName());
                    return true;
                }
                return false;
            }
            case R.id.about:
                activity.showDialog(0);
                return true;
            default:
                return false;
        }
    }

    /**
     * The parent activity that the manifest declares for this one, without the package, or null.
     */
    public static String getParentActivityName(Activity activity) {
        try {
            // Flags 0 asks for no extra metadata; parentActivityName comes from the manifest entry
            // and is null when none is declared.
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
            String parent = info.parentActivityName;
            // Example: package com.CyleRia.OumKalthoum with parent com.CyleRia.OumKalthoum.Main
            // gives Main, while a parent in another package keeps its full name.
            String prefix = activity.getPackageName() + ".";
            if (parent != null && parent.startsWith(prefix)) {
                parent = parent.substring(prefix.length());
            }
            return parent;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
