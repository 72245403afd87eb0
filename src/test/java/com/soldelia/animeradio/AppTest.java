package com.soldelia.animeradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import radioserver.RadioServer;

/** Starts the app as a device would, against the stand-in radio server and the real service. */
abstract class AppTest {
    RadioServer server;
    AudioPlayerService service;
    final List<StationsActivity> activities = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // These statics outlive a test in the same JVM, so each test starts from none.
        GlobalVariables.stations = null;
        GlobalVariables.dbConnect = null;
        // AsyncTasks run at once on the calling thread; their results still pass the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every stream connects after half a second and plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 500));
        server = new RadioServer();
    }

    @After
    public void stopServer() {
        // The song-name pollers sleep on threads of their own: stop them before the next test.
        for (StationsActivity activity : activities) {
            activity.stop_thread();
        }
        // Frees the port so the next test's server can bind it.
        server.stop();
    }

    /** Serves another stations list in place of stubs/stations.json. */
    void serve(String json) throws Exception {
        // The new server binds the same port, so the old one has to stop first.
        server.stop();
        File file = File.createTempFile("stations", ".json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        server = new RadioServer(file);
    }

    /** Launches the app from SplashScreenActivity and follows it to StationsActivity. */
    StationsActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // Made once per test, so every start() and open() binds the same service and sees its
        // playing state.
        if (service == null) {
            // Robolectric does not create bound services: hand it the real service and its binder.
            service = Robolectric.setupService(AudioPlayerService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, AudioPlayerService.class), service.onBind(new Intent()));
        }
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Fails if the splash never reached startActivity, such as when the load threw.
        assertEquals(StationsActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    /** Opens StationsActivity as the intent asks, bound to the same service. */
    StationsActivity open(Intent intent) {
        StationsActivity activity = Robolectric.buildActivity(StationsActivity.class, intent).setup().get();
        activities.add(activity);
        return activity;
    }

    /** The view of the tab at page (0 "all", 1 "favorite"). */
    static View tab(StationsActivity activity, int page) {
        // FragmentPagerAdapter tags the fragments it adds this way; a page not created yet gives a
        // null fragment and a NullPointerException.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
    }

    static ListView list(StationsActivity activity, int page) {
        return (ListView) tab(activity, page).findViewById(R.id.listview_stations);
    }

    /** Runs what the main looper has due in the next seconds, as the fake clock moves on. */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Idles the main looper until the condition holds, for work that other threads post to it. */
    static void await(Callable<Boolean> condition) throws Exception {
        // At most 250 rounds of 20 ms, about five seconds of real time, before the final check
        // fails.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The real sleep lets the other threads run; idling alone moves no real time.
            Thread.sleep(20);
        }
        assertEquals(true, condition.call());
    }
}
