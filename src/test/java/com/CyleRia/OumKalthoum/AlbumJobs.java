/*
 * Shared Robolectric tests for album screens: each subclass names an album activity through
 * album(), and before every test open() launches it through ShowActivity and keeps the activity
 * controller, the activity and the bound AudioService in fields that the tests share. Tests act on
 * the screen through ShowActivity's tap and clickRow helpers and call host.settle() before
 * checking the service or the texts shown. Several tests reach the album's playlist manager by
 * reflection, finding its static Playlist field, its preferences name and a static PlaylistStatus
 * method by their types rather than by their names. The tests that store a playlist in that static
 * field, or run the manager, set it back to null in a finally block, so the next test finds no
 * playlist held there. Subclasses may override a test, as they do for seeking, and may call
 * checkFirstStartWhilePausedOnAnotherAlbum from their own tests.
 */
package com.CyleRia.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs that every album screen offers, each run from the start as ShowActivity runs it: the
 * album is launched, binds the real AudioService, and every service it starts gets its intent.
 * An album's test names the album; its tracks are titled "AudioNNNNN track 1" and "... track 2".
 */
public abstract class AlbumJobs {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own
     * ShowActivity; it launches albums and keeps the bound services in its bound map, keyed by
     * component.
     */
    final ShowActivity host = new ShowActivity();
    /**
     * Replaced activities are read back from this controller after recreate(), which is why
     * several tests reassign album from controller.get().
     */
    ActivityController<Activity> controller;
    Activity album;
    /**
     * Read from host.bound after launch, and read again in
     * checkFirstStartWhilePausedOnAnotherAlbum once another album has been launched.
     */
    AudioService service;

    /** The album's activity class name, such as "Audio94035". */
    abstract String album();

    @Before
    public void open() throws Exception {
        // album() comes from the subclass, so the same test body opens a different activity in
        // each subclass.
        controller = ShowActivity.launch(host, album());
        album = controller.get();
        // The cast holds only if launching the album bound AudioService; if nothing was bound
        // under this component, service is null and the tests fail on first use.
        service = (AudioService) host.bound.get(new ComponentName(host.app, AudioService.class));
    }

    void tap(String name) throws Exception {
        // Names are passed through unchanged, including suffixed ones such as
        // "audio_context_menu_ringtone:0"; settling afterwards lets the service and the screen
        // catch up before the caller asserts.
        ShowActivity.tap(album, name);
        host.settle();
    }

    String shown(int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) album.findViewById(id)).getText().toString();
    }

    String track(int number) {
        // For album "Audio95477" and number 2 this gives "Audio95477 track 2".
        return album() + " track " + number;
    }

    /** The album's own playlist, whatever its field is called. */
    static Playlist playlist(Activity activity) throws Exception {
        // Only fields declared on the activity's own class are searched, not those of its
        // superclasses, and the type must be exactly Playlist; the field's value may be null, as
        // the rotation test during track info expects.
        for (Field field : activity.getClass().getDeclaredFields()) {
            if (field.getType() == Playlist.class) {
                field.setAccessible(true);
                return (Playlist) field.get(activity);
            }
        }
        throw new AssertionError("no playlist field");
    }

    @Test
    public void openingListsTracksShowsBackgroundAndControlsAndPlaysFirstTrack() {
        ListView list = album.findViewById(android.R.id.list);
        // Two rows, one for each of the album's tracks; row 1 is the second track.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(ShowActivity.texts(list.getAdapter().getView(1, null, list)).contains(track(2)));
        assertNotNull(((ImageView) album.findViewById(R.id.background_image)).getDrawable());
        assertTrue(album.findViewById(R.id.seekbar).isEnabled());
        // Pause being visible and track 1 being titled show that opening the album started
        // playback.
        assertEquals(View.VISIBLE, album.findViewById(R.id.pause).getVisibility());
        assertEquals(track(1), shown(R.id.track_title));
    }

    @Test
    public void tappedTrackPlays() throws Exception {
        // Row 1 is the second track, so track(2) is expected in both the service and the title.
        ShowActivity.clickRow(album, 1);
        host.settle();
        assertTrue(service.isPlaying());
        assertEquals(track(2), service.getCurrentItem().getTitle());
        assertEquals(track(2), shown(R.id.track_title));
    }

    @Test
    public void pauseThenPlayResumes() throws Exception {
        tap("pause");
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, album.findViewById(R.id.play).getVisibility());
        tap("play");
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, album.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void nextAndPreviousChangeTrack() throws Exception {
        tap("next");
        assertEquals(track(2), shown(R.id.track_title));
        tap("prev");
        assertEquals(track(1), service.getCurrentItem().getTitle());
    }

    @Test
    public void stopFromButtonAndFromMenuStopsPlayer() throws Exception {
        // The stop button leaves the service idle; play then restarts it, so the stop menu item
        // below is tried on a playing service.
        tap("stop");
        assertTrue(service.isIdle());
        assertEquals(View.VISIBLE, album.findViewById(R.id.play).getVisibility());
        tap("play");
        assertTrue(service.isPlaying());
        shadowOf(album).clickMenuItem(R.id.stop);
        host.settle();
        assertTrue(service.isIdle());
    }

    @Test
    public void seekBarSeeksPlayer() throws Exception {
        SeekBar seekBar = (SeekBar) album.findViewById(R.id.seekbar);
        seekBar.setProgress(1500);
        // Only onStopTrackingTouch is called, so the seek happens when the touch ends; subclasses
        // whose bar seeks while dragging override this test.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        host.settle();
        // The player keeps playing after the seek, so its clock has moved on a little.
        int position = service.getCurrentPosition();
        assertTrue(String.valueOf(position), position >= 1500 && position < 1600);
        // 1500 ms is shown in whole seconds, so "0:01".
        assertEquals("0:01", shown(R.id.time_current));
    }

    @Test
    public void timeAdvancesWhilePlayingAndBlinksWhilePaused() throws Exception {
        // 1100 ms passes one whole second of playback, so the current time reads "0:01".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("0:01", shown(R.id.time_current));
        tap("pause");
        View time = album.findViewById(R.id.time_current);
        int before = time.getVisibility();
        // 600 ms later the paused time view has changed visibility; playing again restores
        // VISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(before != time.getVisibility());
        tap("play");
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void indicatorBoxesToggleShuffleAndCycleRepeat() throws Exception {
        tap("indicator_shuffle_box");
        assertEquals(PlayOrder.SHUFFLE, playlist(album).getPlayOrder());
        // Each toggle is checked both in the playlist's play order and in the toast it shows.
        assertEquals(album.getString(R.string.audio_shuffle_is_on),
                ShadowToast.getTextOfLatestToast());
        tap("indicator_repeat_box");
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
    }

    @Test
    public void shuffleAndRepeatFromMenuAreKeptAcrossRestart() throws Exception {
        tap("shuffle_mode_on");
        tap("repeat_mode_all");
        // The first activity is fully destroyed before a new one is launched, so the modes must be
        // kept outside that activity instance to pass.
        controller.pause().stop().destroy();
        Activity again = ShowActivity.launch(host, album()).get();
        assertEquals(PlayOrder.SHUFFLE, playlist(again).getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, playlist(again).getRepeatMode());
    }

    /**
     * A first start while the album's manager still loads and the service is paused on another
     * album's track: once the playlist comes, the album plays its own first track. Called from
     * the tests of the albums whose autoplay starts on a service paused on another playlist.
     */
    void checkFirstStartWhilePausedOnAnotherAlbum() throws Exception {
        // Kept to hand back to the manager later, as the playlist that its load produces.
        Playlist loaded = playlist(album);
        controller.pause().stop().destroy();
        // "Audio94035" is another album; playing its row 1 and pausing leaves the service paused
        // on that album's track.
        ActivityController<Activity> other = ShowActivity.launch(host, "Audio94035");
        ShowActivity.clickRow(other.get(), 1);
        ShowActivity.tap(other.get(), "pause");
        other.pause().stop();
        host.settle();
        // Looked up again, so the checks use whichever AudioService instance is bound now.
        service = (AudioService) host.bound.get(new ComponentName(host.app, AudioService.class));
        assertTrue(service.isPaused());
        // The album is rebuilt while its manager's stored status says LOADING.
        markManagerLoading();
        // Built directly from the album's class and intent, not through ShowActivity.launch.
        Activity again = Robolectric.buildActivity(album.getClass(), album.getIntent()).setup()
                .get();
        Field held = managerPlaylist(manager());
        // Stores the playlist in the manager's static field as though its load had finished,
        // before the loaded broadcast below announces it.
        held.set(null, loaded);
        try {
            // For album Audio95477 the action is
            // "com.CyleRia.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_LOADED".
            again.sendBroadcast(new Intent("com.CyleRia.OumKalthoum." + album()
                    + ".PlaylistManager.broadcast.PLAYLIST_LOADED"));
            host.settle();
            assertTrue(service.isPlaying());
            assertEquals(track(1), service.getCurrentItem().getTitle());
        } finally {
            // Resets the manager's static playlist so later tests start with none held.
            held.set(null, null);
        }
    }

    @Test
    public void trackInfoShowsTagsOfAssetTrack() throws Exception {
        // The ":1" suffix targets row 1, the second track, whose title and "<album> artist" tag
        // the dialog must show.
        tap("audio_context_menu_track_info:1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ShowActivity.texts(dialog.getWindow().getDecorView());
        assertTrue(text, text.contains(track(2)));
        assertTrue(text, text.contains(album() + " artist"));
    }

    @Test
    public void setAsRingtoneNotificationAndAlarm() throws Exception {
        // Rows 0, 0 and 1 are set as ringtone, notification and alarm sound; each of the three
        // default URIs must then be set.
        tap("audio_context_menu_ringtone:0");
        tap("audio_context_menu_notification_sound:0");
        tap("audio_context_menu_alarm_sound:1");
        for (int type : new int[] {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
                RingtoneManager.TYPE_ALARM}) {
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(album, type));
        }
    }

    @Test
    public void shareOffersListeningToCurrentTrack() throws Exception {
        tap("share");
        Intent sent = shadowOf(album).getNextStartedActivity();
        // The share text is the listening_to string formatted with track 1, the track that opening
        // the album started.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(album.getString(R.string.listening_to, track(1)),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void goToCurrentTrackTellsNoTrack() throws Exception {
        tap("goto_current_track");
        assertEquals(album.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotationKeepsPlaybackAndNowPlaying() throws Exception {
        ShowActivity.clickRow(album, 1);
        host.settle();
        // recreate() replaces the activity, as a rotation does; the new one must take the title
        // from the service, which is still playing track 2.
        controller.recreate();
        host.settle();
        Activity rotated = controller.get();
        assertNotSame(album, rotated);
        assertEquals(track(2), service.getCurrentItem().getTitle());
        assertEquals(track(2), ((TextView) rotated.findViewById(R.id.track_title)).getText()
                .toString());
    }

    @Test
    public void afterRotationTheNextTrackPlaysWhenTheTrackEnds() throws Exception {
        controller.recreate();
        host.settle();
        // Idling for ShowActivity.TRACK_MS after the rotation must leave the service playing track
        // 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ShowActivity.TRACK_MS));
        assertEquals(track(2), service.getCurrentItem().getTitle());
        assertTrue(service.isPlaying());
    }

    /** Has the album's manager report a load in progress, in its preferences. */
    void markManagerLoading() throws Exception {
        // One album names its preferences its own way.
        String prefs = "com.CyleRia.OumKalthoum." + album() + ".PlaylistManager";
        // Any static String field of the manager that ends with "<album>.PlaylistManager" replaces
        // the default name; if several match, the last one read wins. Otherwise the name stays,
        // for Audio95477, "com.CyleRia.OumKalthoum.Audio95477.PlaylistManager".
        for (Field field : manager().getDeclaredFields()) {
            if (field.getType() == String.class && Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                String value = (String) field.get(null);
                if (value != null && value.endsWith(album() + ".PlaylistManager")) {
                    prefs = value;
                }
            }
        }
        // commit() writes synchronously, so the LOADING status is stored before the next activity
        // reads it.
        host.app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit()
                .putString("STATUS", PlaylistStatus.LOADING.name()).commit();
    }

    /** The album's own playlist manager. */
    @SuppressWarnings("unchecked")
    Class<IntentService> manager() throws ClassNotFoundException {
        // For Audio95477 this loads com.CyleRia.OumKalthoum.Audio95477_PlaylistManager; getClass()
        // is the subclass, which shares the package. A missing class throws
        // ClassNotFoundException.
        return (Class<IntentService>) Class.forName(getClass().getPackage().getName() + "."
                + album() + "_PlaylistManager");
    }

    /** Taps Refresh and builds the album's manager for the EXPAND intent that it sends. */
    IntentServiceController<IntentService> refreshSendsExpand(String prefix) throws Exception {
        // Calls ShowActivity.tap directly rather than tap(), so host.settle() does not run before
        // the started service intent is read below.
        ShowActivity.tap(album, "refresh");
        Intent expand = shadowOf(host.app).getNextStartedService();
        assertEquals(prefix + "action.EXPAND", expand.getAction());
        // Only create() runs; the caller calls handleIntent, so it can first swap the manager's
        // context or queue a CANCEL.
        return Robolectric.buildIntentService(manager(), expand).create();
    }

    /** The playlist that the album's manager holds for its receivers, whatever it is called. */
    static Field managerPlaylist(Class<?> manager) {
        // Returns the first static Playlist field found, made accessible; being static, it is read
        // and written with a null target.
        for (Field field : manager.getDeclaredFields()) {
            if (field.getType() == Playlist.class && Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new AssertionError("no playlist field");
    }

    @Test
    public void rotationAfterManagerHoldsPlaylistKeepsList() throws Exception {
        Field held = managerPlaylist(manager());
        // As after the manager expanded or saved the album's playlist.
        held.set(null, playlist(album));
        try {
            ShowActivity.clickRow(album, 1);
            host.settle();
            controller.recreate();
            host.settle();
            album = controller.get();
            // The recreated activity still lists both tracks and shows the tapped second track.
            assertEquals(2, ((ListView) album.findViewById(android.R.id.list)).getCount());
            assertEquals(track(2), shown(R.id.track_title));
        } finally {
            held.set(null, null);
        }
    }

    /** A reloaded copy of the playing playlist keeps the playing track as the service's current. */
    @Test
    public void reloadedCopyOfPlayingPlaylistKeepsCurrentTrack() throws Exception {
        Field held = managerPlaylist(manager());
        ShowActivity.clickRow(album, 1);
        host.settle();
        Playlist shown = playlist(album);
        // A copy with the same id, name and item objects in a new Playlist instance, as a fresh
        // load would give.
        Playlist reloaded = new Playlist(shown.getId(), shown.getName());
        for (int i = 0; i < shown.size(); i++) {
            reloaded.add(shown.getItem(i));
        }
        held.set(null, reloaded);
        try {
            album.sendBroadcast(new Intent("com.CyleRia.OumKalthoum." + album()
                    + ".PlaylistManager.broadcast.PLAYLIST_LOADED"));
            host.settle();
            // Row 1 was tapped, so the service must still have index 1 as current after the
            // reload.
            assertEquals(1, service.getPlaylist().getCurrentIndex());
        } finally {
            held.set(null, null);
        }
    }

    /**
     * Rotating while the info of an asset track is being read, with the album's playlist manager
     * still loading, prepares the restored progress dialog before the playlist is back.
     */
    @Test
    public void rotationDuringTrackInfoWhileManagerLoadsShowsInfo() throws Exception {
        // ShowActivity.tap is used without settling, so reading the track info is still pending
        // when the activity is recreated.
        ShowActivity.tap(album, "audio_context_menu_track_info:1");
        // Robolectric's showDialog keeps its dialogs apart from the managed ones that Android
        // saves with the activity, so the open dialog is saved here as Android saves it.
        Bundle dialogs = new Bundle();
        int id = shadowOf(album).getLastShownDialogId();
        // The keys "android:savedDialogIds" and "android:dialog_<id>" follow the layout in which
        // Activity saves its managed dialogs.
        dialogs.putIntArray("android:savedDialogIds", new int[] {id});
        dialogs.putBundle("android:dialog_" + id,
                ShadowDialog.getLatestDialog().onSaveInstanceState());
        // A dynamic proxy implements every callback; only onActivitySaveInstanceState acts,
        // putting the dialogs into its outState argument (args[1]), and every callback returns
        // null since all of them are void. It stays registered on the application for the rest of
        // this test.
        host.app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                Proxy.newProxyInstance(Application.class.getClassLoader(),
                        new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                        (p, m, args) -> {
                            if (m.getName().equals("onActivitySaveInstanceState")) {
                                ((Bundle) args[1]).putBundle("android:savedDialogs", dialogs);
                            }
                            return null;
                        }));
        // With the manager marked as loading, the recreated album has no playlist yet, which the
        // null check below confirms.
        markManagerLoading();
        controller.recreate();
        host.settle();
        album = controller.get();
        assertNull(playlist(album));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ShowActivity.texts(dialog.getWindow().getDecorView());
        assertTrue(text, text.contains(track(2)));
    }

    /**
     * Refresh has the album's own playlist manager expand the album's arrays, here read as an
     * asset track and an M3U on 127.0.0.1 listing two tracks, which take the M3U entry's place.
     */
    @Test
    public void refreshExpandsRemotePlaylistInPlace() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only the first entry has an EXTINF title; both entries are relative, so they resolve
        // against base, such as base + "one.mp3".
        String m3u = "#EXTM3U\n#EXTINF:-1,Remote one\none.mp3\ntwo.mp3\n";
        server.createContext("/list.m3u", exchange -> {
            byte[] body = m3u.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // arrays[i] answers names[i]: an asset track1.wav and a PLAYLIST entry pointing at the
        // M3U, with titles track(1) and "Remote list" and empty descriptions.
        String[][] arrays = { { "track1.wav", base + "list.m3u" }, { track(1), "Remote list" },
                { "", "" }, { "ASSET", "PLAYLIST" } };
        String[] names = { "_track_files", "_track_titles", "_track_descriptions", "_track_types" };
        Resources real = host.app.getResources();
        // getStringArray answers the four ids named album plus suffix, such as
        // "Audio95477_track_files", with the arrays above; any other id falls through to the real
        // resources.
        Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(),
                real.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                for (int i = 0; i < names.length; i++) {
                    if (id == real.getIdentifier(album() + names[i], "array",
                            host.app.getPackageName())) {
                        return arrays[i];
                    }
                }
                return super.getStringArray(id);
            }
        };
        String prefix = "com.CyleRia.OumKalthoum." + album() + ".PlaylistManager.";

        Field current = managerPlaylist(manager());
        try {
            IntentServiceController<IntentService> handler = refreshSendsExpand(prefix);
            // Replaces the base context of the IntentService with a wrapper whose getResources()
            // returns the overridden resources, so the manager reads the test arrays through its
            // context.
            ReflectionHelpers.setField(ContextWrapper.class, handler.get(), "mBase",
                    new ContextWrapper(handler.get().getBaseContext()) {
                        @Override
                        public Resources getResources() {
                            return resources;
                        }
                    });
            // Broadcasts sent before handleIntent are skipped, so the entry at index before is the
            // first one the manager sent.
            int before = shadowOf(host.app).getBroadcastIntents().size();
            handler.handleIntent();

            Playlist expanded = (Playlist) current.get(null);
            // One asset plus the two M3U entries, which take positions 1 and 2 in place of the
            // PLAYLIST entry.
            assertEquals(3, expanded.size());
            assertEquals("track1.wav", expanded.getUrlAt(0));
            assertEquals(base + "one.mp3", expanded.getUrlAt(1));
            assertEquals("Remote one", expanded.getItem(1).getTitle());
            assertEquals(base + "two.mp3", expanded.getUrlAt(2));
            assertEquals(prefix + "broadcast.PLAYLIST_EXPANDED",
                    shadowOf(host.app).getBroadcastIntents().get(before).getAction());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
            // The album's later tests open it with no playlist left in its manager, as at first.
            current.set(null, null);
        }
    }

    /** A CANCEL that reaches the manager before refresh's EXPAND is reported once, as cancelled. */
    @Test
    public void expandAfterCancelReportsOneCancelledError() throws Exception {
        String prefix = "com.CyleRia.OumKalthoum." + album() + ".PlaylistManager.";
        Field current = managerPlaylist(manager());
        Method storedStatus = null;
        // Finds a static method of the manager that returns PlaylistStatus; if several match, the
        // last one read is kept. It is later invoked with the album name.
        for (Method method : manager().getDeclaredMethods()) {
            if (method.getReturnType() == PlaylistStatus.class
                    && Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                storedStatus = method;
            }
        }
        try {
            IntentServiceController<IntentService> handler = refreshSendsExpand(prefix);
            // Delivered straight to onStartCommand on the same instance, before the queued EXPAND
            // is handled.
            handler.get().onStartCommand(new Intent(prefix + "action.CANCEL", null, host.app,
                    manager()), 0, 1);
            int before = shadowOf(host.app).getBroadcastIntents().size();
            handler.handleIntent();

            List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
            List<Intent> errors = new ArrayList<>();
            // Only broadcasts sent while EXPAND was handled are counted.
            for (Intent broadcast : sent.subList(before, sent.size())) {
                if ((prefix + "broadcast.ERROR").equals(broadcast.getAction())) {
                    errors.add(broadcast);
                }
            }
            assertEquals(1, errors.size());
            // The status extra's key carries no album name, unlike the actions, which carry the
            // prefix.
            assertEquals(PlaylistStatus.CANCELLED_EXPANDING.name(), errors.get(0)
                    .getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS"));
            // The status stored for the album must also be CANCELLED_EXPANDING.
            assertEquals(PlaylistStatus.CANCELLED_EXPANDING, storedStatus.invoke(null, album));
        } finally {
            // Clears the manager's static playlist, which handling EXPAND may have left set.
            current.set(null, null);
        }
    }
}
