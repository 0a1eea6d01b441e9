/*
 * Drives an album activity under Robolectric as a device would and prints its screen as text.
 * launch makes AsyncTasks run inline, mounts external storage, gives every track a fixed length
 * and binds a live AudioService before building the activity. settle then alternates between
 * idling the main looper and delivering started-service intents, which Robolectric only records.
 * clickRow, tap and contextItem simulate user input, and describe reads back rows, now-playing
 * text, visible controls, dialog, toast, started activity, default sounds and the started-services
 * log. The bound map and started list are per-instance state that bindable, settle and describe
 * share.
 */
package com.CyleRia.OumKalthoum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: builds an album as the launcher does and prints what its screen shows. Surefire's
 * default pattern skips it; run it by name:
 * {@code mvn -q test -Dtest=ShowActivity -Dactivity=Audio94035 [-Dclick=N] [-Dtap=NAME[:ROW]]}.
 * NAME is the id name of a view or menu item, or the string name of a context menu entry
 * (e.g. audio_context_menu_track_info:1, long-pressing row ROW, default 0).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowActivity {
    /** Length that the media player reports for every track. */
    static final int TRACK_MS = 3000;

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Services built by bindable, keyed by component, so that settle sends start commands for them
     * to the same instance that answers bindService.
     */
    final Map<ComponentName, Service> bound = new HashMap<>();
    /**
     * One entry per delivered intent, in order, as short class name and action, such as
     * ".AudioService" followed by the action, printed last by describe.
     */
    final List<String> started = new ArrayList<>();

    @Test
    public void show() throws Exception {
        // Each setting comes from a system property, and an empty click or tap means that step is
        // skipped.
        String name = System.getProperty("activity", "Audio94035");
        String click = System.getProperty("click", "");
        String tap = System.getProperty("tap", "");
        // Robolectric prints a line for every broadcast; only the screen is to be shown.
        java.io.PrintStream out = System.out;
        // Output is discarded until the screen is ready and restored just before printing it.
        System.setOut(new java.io.PrintStream(java.io.OutputStream.nullOutputStream()));
        Activity activity = launch(this, name).get();
        if (!click.isEmpty()) {
            clickRow(activity, Integer.parseInt(click));
            settle();
        }
        if (!tap.isEmpty()) {
            tap(activity, tap);
            settle();
        }
        System.setOut(out);
        System.out.println(describe(activity));
    }

    /** Builds the album through Robolectric with the launcher's intent, services joined. */
    static ActivityController<Activity> launch(ShowActivity host, String name) throws Exception {
        // Runnable::run makes every AsyncTask run inline on the calling thread, so background
        // loading finishes within setup and settle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every data source reports a duration of TRACK_MS, 3000 ms, so the total time shown is
        // the same for every track.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource ds) -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        // The binding must be registered before the activity is built, because its lifecycle calls
        // bindService during setup.
        host.bindable("AudioService");
        // The name is looked up in ShowActivity's own package, so an unknown album name throws
        // ClassNotFoundException.
        Class<?> cls = Class.forName(ShowActivity.class.getPackage().getName() + "." + name);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(host.app, cls);
        @SuppressWarnings("unchecked")
        ActivityController<Activity> controller =
                Robolectric.buildActivity((Class<Activity>) cls, intent).setup();
        // Services started during the lifecycle are delivered here, before the caller inspects
        // anything.
        host.settle();
        return controller;
    }

    /** Lets bindService (the albums bind only this one) reach a live instance of the service. */
    void bindable(String simpleName) {
        try {
            Class<?> cls = Class.forName(getClass().getPackage().getName() + "." + simpleName);
            @SuppressWarnings("unchecked")
            Service service = Robolectric.buildService((Class<Service>) cls).create().get();
            ComponentName cn = new ComponentName(app, cls);
            IBinder binder = service.onBind(new Intent().setComponent(cn));
            shadowOf(app).setComponentNameAndServiceForBindService(cn, binder);
            bound.put(cn, service);
        } catch (ClassNotFoundException e) {
            // not in the build
        }
    }

    /** Runs the main looper and hands every started service its intent until all is quiet. */
    void settle() throws Exception {
        // At most 50 rounds, so services that keep starting each other cannot loop forever, and
        // intents left after the last round stay undelivered with no error.
        for (int round = 0; round < 50; round++) {
            // Idling first lets posted work issue its startService calls before the next intent is
            // taken.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            ComponentName cn = intent.getComponent();
            started.add(cn.getShortClassName() + " " + intent.getAction());
            Service service = bound.get(cn);
            @SuppressWarnings("unchecked")
            Class<Service> cls = (Class<Service>) Class.forName(cn.getClassName());
            if (service != null) {
                // startId is round + 1, so delivered intents get the ids 1, 2, 3 and so on.
                service.onStartCommand(intent, 0, round + 1);
            } else if (IntentService.class.isAssignableFrom(cls)) {
                @SuppressWarnings("unchecked")
                Class<IntentService> ic = (Class<IntentService>) (Class<?>) cls;
                // Intent services are handled synchronously, as in ServiceRingtoneTest.
                Robolectric.buildIntentService(ic, intent).create().handleIntent();
            } else {
                // Services that are neither bound nor intent services get a fresh instance for
                // each intent.
                Robolectric.buildService(cls, intent).create().startCommand(0, round + 1);
            }
        }
    }

    static void clickRow(Activity activity, int row) {
        ListView list = activity.findViewById(android.R.id.list);
        // A fresh row view is built from the adapter, and row is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** Taps a view, a menu item, or a context menu entry of a row. */
    static void tap(Activity activity, String nameAndRow) {
        String[] parts = nameAndRow.split(":");
        // getIdentifier returns 0 when no id resource has that name.
        int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
        View view = id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
        // A shown view is clicked, an id with no shown view is taken as a menu item, and any other
        // name is looked up as a string for a context menu entry. For example, "play" clicks the
        // button, "about" selects the menu item, and "audio_context_menu_track_info:1"
        // long-presses row 1.
        if (view != null && view.isShown()) {
            view.performClick();
        } else if (id != 0) {
            shadowOf(activity).clickMenuItem(id);
        } else {
            // If no string has that name either, title is 0, which matches the first entry that
            // was added with a text title rather than a resource.
            int title = activity.getResources().getIdentifier(parts[0], "string",
                    activity.getPackageName());
            contextItem(activity, parts.length > 1 ? Integer.parseInt(parts[1]) : 0, title);
        }
    }

    /** Long-presses a row: builds its context menu and selects the entry with that title. */
    static void contextItem(Activity activity, int row, int titleRes) {
        ListView list = activity.findViewById(android.R.id.list);
        List<int[]> entries = new ArrayList<>();
        // A proxy ContextMenu records each four-argument add as group id, item id and title
        // resource, using 0 when the title is not a resource id.
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[] {ContextMenu.class}, (p, m, args) -> {
                    if (m.getName().equals("add") && args.length == 4) {
                        entries.add(new int[] {(Integer) args[0], (Integer) args[1],
                                args[3] instanceof Integer ? (Integer) args[3] : 0});
                    }
                    // Calls whose return type the proxy implements, such as ContextMenu or Menu,
                    // get the proxy back so chained calls keep working, and every other call, add
                    // included, gets null.
                    return m.getReturnType().isInstance(p) ? p : null;
                });
        View rowView = list.getAdapter().getView(row, null, list);
        // The activity fills the proxy just as it would on a real long-press of that row.
        activity.onCreateContextMenu(menu, list,
                new AdapterView.AdapterContextMenuInfo(rowView, row, row));
        for (int[] e : entries) {
            // The first entry with a matching title wins.
            if (e[2] == titleRes) {
                // The item proxy answers only getGroupId and getItemId, so the activity can tell
                // which entry was chosen.
                MenuItem item = (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(),
                        new Class<?>[] {MenuItem.class}, (p, m, args) ->
                                m.getName().equals("getGroupId") ? e[0]
                                        : m.getName().equals("getItemId") ? e[1] : null);
                activity.onContextItemSelected(item);
                return;
            }
        }
        // No entry with that title on the row ends the run with this error.
        throw new IllegalArgumentException("no such entry on row " + row);
    }

    /** What the screen shows, as text. */
    String describe(Activity activity) {
        StringBuilder out = new StringBuilder();
        out.append("title: ").append(activity.getTitle()).append('\n');
        ListView list = activity.findViewById(android.R.id.list);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        // Without a list or adapter, no rows are printed.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.append("row ").append(i).append(": ")
                    .append(texts(adapter.getView(i, null, list))).append('\n');
        }
        // Views that are missing, or that are not TextViews, print as "-".
        out.append("now playing: ").append(text(activity, "track_title")).append("  ")
                .append(text(activity, "time_current")).append(" / ")
                .append(text(activity, "time_total")).append('\n');
        out.append("controls:");
        for (String c : new String[] {"background_image", "play", "pause", "prev", "next", "stop",
                "seekbar", "indicator_shuffle_box", "indicator_repeat_box"}) {
            // A control is listed only when its id exists and the view is shown, which means it
            // and every ancestor are visible.
            int id = activity.getResources().getIdentifier(c, "id", activity.getPackageName());
            View v = id == 0 ? null : activity.findViewById(id);
            if (v != null && v.isShown()) {
                out.append(' ').append(c);
            }
        }
        out.append('\n');
        // The newest dialog may be an old one, so it is printed only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog: ").append(texts(dialog.getWindow().getDecorView())).append('\n');
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("toast: ").append(toast).append('\n');
        }
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // reported once, with its EXTRA_TEXT, such as shared text.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            out.append("activity started: ").append(next.getAction()).append(' ')
                    .append(next.getStringExtra(Intent.EXTRA_TEXT)).append('\n');
        }
        // Each sound type is printed as its int constant, and only when a default has been set for
        // it.
        for (int type : new int[] {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
                RingtoneManager.TYPE_ALARM}) {
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, type);
            if (uri != null) {
                out.append("default sound of type ").append(type).append(": ").append(uri).append('\n');
            }
        }
        out.append("services started: ").append(started).append('\n');
        return out.toString();
    }

    static String text(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View v = id == 0 ? null : activity.findViewById(id);
        // A missing view or one that is not a TextView gives "-", and String.valueOf prints null
        // text as "null".
        return v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "-";
    }

    /** The texts of the visible TextViews under a view, joined by " | ". */
    static String texts(View view) {
        List<String> found = new ArrayList<>();
        collect(view, found);
        return String.join(" | ", found);
    }

    static void collect(View view, List<String> found) {
        // An INVISIBLE or GONE view is skipped with its whole subtree, so hidden children are
        // never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and texts are collected depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
