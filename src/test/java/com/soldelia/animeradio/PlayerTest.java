/*
 * Drives the player from the station list exactly as a user would, through start, tap and idle,
 * and then checks the views, the bound service, its notification, the stored station data, the
 * toasts, the dialogs and the reports the local server received. A create listener collects every
 * MediaPlayer shadow, so tests can read the data source of the newest player and the state of
 * older ones. Because AppTest makes every stream prepare after 500 ms, one idle(1) is enough to
 * turn a preparing stream into a playing one.
 */
package com.soldelia.animeradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The player features, from StationsActivity with the real service and the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTest {
    // Rows of the "all" tab, in the order stubs/stations.json gives.
    static final int OTAKU_TALK = 0, AKIHABARA_BEAT = 1, SAKURA_FM = 2, TOKYO_CLASSICS = 3;

    /**
     * Filled in creation order, so the last entry is always the player for the most recent
     * playStation call.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();
    StationsActivity activity;

    @Before
    public void watchPlayers() {
        // Registered before start() creates any player, so no player is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    void tap(int row) {
        // Uses the child view at that index, which matches the adapter row only while the list is
        // not scrolled.
        list(activity, 0).getChildAt(row).performClick();
    }

    Station station(int row) {
        return (Station) list(activity, 0).getAdapter().getItem(row);
    }

    /** Starts the app and plays the station of the row until it is prepared. */
    void play(int row) {
        // Clicks a row instead of calling playStation, so the test covers the click handler of the
        // list as well.
        activity = start();
        tap(row);
        // One second passes the 500 ms prepare delay, so the stream is prepared and started.
        idle(1);
    }

    int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    int background(int id) {
        // Returns the drawable resource the background was built from, so it can be compared with
        // R.drawable ids.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAStationPreparesItsStreamAndShowsItPlaying() throws Exception {
        activity = start();
        tap(AKIHABARA_BEAT);
        // player_type 2: the rtmp address is split, the host is the source
        assertEquals(DataSource.toDataSource("rtmp://radio-server.example"), players.get(players.size() - 1).getDataSource());
        // Straight after the tap the stream is still preparing, so only the loading spinner shows.
        assertEquals(View.VISIBLE, shown(R.id.progressBarLoading));
        assertEquals(View.GONE, shown(R.id.play_station_image));

        // After the 500 ms prepare delay has passed, the spinner gives way to the station image
        // and the stop button.
        idle(1);
        assertEquals(View.GONE, shown(R.id.progressBarLoading));
        assertEquals(View.VISIBLE, shown(R.id.play_station_image));
        assertEquals("Akihabara Beat", text(R.id.play_station_name));
        assertEquals(R.drawable.stop, background(R.id.player_button));
        assertTrue(service.isPlayerStarted());

        // The service runs in the foreground while playing, and its notification opens
        // StationsActivity again.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Akihabara Beat", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StationsActivity.class.getName(), open.getComponent().getClassName());

        // A fresh read from the database shows that the playback was counted once and given a
        // timestamp.
        Station saved = new Station().getAllStations().get(AKIHABARA_BEAT);
        assertEquals(1, saved.getPlay_count());
        assertTrue(saved.getLast_playback() > 0);
        assertTrue(ShadowLog.getLogsForTag("GAv4").size() > 0);
        // The first report the server receives after a successful start has the action "solved".
        assertEquals("solved", server.reports().get(0).get("action"));

        // A second tap on the playing station changes nothing.
        int created = players.size();
        // Calling playStation with the station already playing must create no new MediaPlayer.
        activity.playStation(station(AKIHABARA_BEAT));
        assertEquals(created, players.size());
        assertTrue(service.isPlayerStarted());
    }

    @Test
    public void playerTypesPickTheSourceAndEachPlayerIsReleased() {
        activity = start();
        // Called directly, without idling, so each player is still preparing when the next station
        // replaces it.
        activity.playStation(station(TOKYO_CLASSICS));
        // player_type 4: rtmp is played as rtsp
        assertEquals(DataSource.toDataSource("rtsp://radio-server.example/classics/tokyo"), players.get(players.size() - 1).getDataSource());
        activity.playStation(station(SAKURA_FM));
        assertEquals(DataSource.toDataSource("http://radio-server.example/streams/sakura.mp3"), players.get(players.size() - 1).getDataSource());
        // Only the newest player is left; the service's end releases it too.
        for (ShadowMediaPlayer player : players.subList(0, players.size() - 1)) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
        // Ending the service must release the last player as well.
        service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
    }

    @Test
    public void playerButtonStopsAndPlaysAgain() {
        play(SAKURA_FM);
        activity.findViewById(R.id.player_button).performClick();
        // Stopping also takes the service out of the foreground.
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(R.drawable.play, background(R.id.player_button));

        // A second click prepares the same station again, and it is back to playing after the 500
        // ms delay.
        activity.findViewById(R.id.player_button).performClick();
        assertTrue(service.isPreparing());
        idle(1);
        assertTrue(service.isPlayerStarted());
        assertEquals(R.drawable.stop, background(R.id.player_button));
    }

    @Test
    public void favoriteButtonMarksAndUnmarksThePlayingStation() {
        play(SAKURA_FM);
        // idle(0) runs the work the click posted without moving the clock forward.
        activity.findViewById(R.id.favorite_station).performClick();
        idle(0);
        assertEquals(R.drawable.heart_selected, background(R.id.favorite_station));
        assertEquals("Y", new Station().getAllStations().get(SAKURA_FM).getFavorite());
        // The favorite tab's adapter grows to one row and then shrinks back to zero.
        assertEquals(1, list(activity, 1).getAdapter().getCount());

        activity.findViewById(R.id.favorite_station).performClick();
        idle(0);
        assertEquals(R.drawable.heart, background(R.id.favorite_station));
        assertEquals("N", new Station().getAllStations().get(SAKURA_FM).getFavorite());
        assertEquals(0, list(activity, 1).getAdapter().getCount());
    }

    @Test
    public void songTitleShowsAndHidesWhenTheServerHasNone() throws Exception {
        play(AKIHABARA_BEAT);
        // The song name arrives from a polling thread that posts to the main looper, so await
        // idles and sleeps up to 250 times 20 ms, about five seconds.
        await(() -> text(R.id.song_name).equals("Neon Nights"));
        assertEquals(View.VISIBLE, shown(R.id.song_name_wrapper));

        // After switching to a station whose song answer is empty, the poller ends, its
        // thread_name field becomes null, and the title row is hidden and cleared.
        activity.playStation(station(TOKYO_CLASSICS));
        idle(1);
        await(() -> thread(activity) == null);
        assertEquals(View.GONE, shown(R.id.song_name_wrapper));
        assertEquals("", text(R.id.song_name));
    }

    static Object thread(StationsActivity activity) throws Exception {
        // thread_name is a private field of StationsActivity, so it is read through reflection.
        java.lang.reflect.Field field = StationsActivity.class.getDeclaredField("thread_name");
        field.setAccessible(true);
        return field.get(activity);
    }

    @Test
    public void songSearchOpensTheBrowserOnlyWithASongName() throws Exception {
        activity = start();
        // With no song shown yet, tapping the search icon must start nothing.
        activity.findViewById(R.id.song_image_search).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(OTAKU_TALK);
        idle(1);
        await(() -> text(R.id.song_name).equals("Episode 12"));
        activity.findViewById(R.id.song_name).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals("Episode 12", search.getStringExtra("song_name"));

        // Builds the browser from the captured intent to check the URL it loads.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, search).setup().get();
        WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // Uri.encode turns the space in "Episode 12" into %20 before it is added to the search_url
        // string.
        assertEquals("https://duckduckgo.com/?q=Episode%2012", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void failingStationIsReportedOnTheThirdFailure() {
        // Every prepare of this one source now fails, while the other stations still play.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://radio-server.example/streams/sakura.mp3"), new IOException("offline"));
        activity = start();
        String toast = activity.getString(R.string.could_not_be_reproduced);
        tap(SAKURA_FM);
        idle(1);
        assertEquals(View.GONE, shown(R.id.player_buttons_wrapper));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next check prove that the second failure showed its own
        // toast.
        ShadowToast.reset();
        activity.playStation(station(SAKURA_FM));
        idle(1);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // After two failures there is a toast but no report dialog yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The third failure in a row switches from the toast to the dialog that offers to send a
        // report.
        activity.playStation(station(SAKURA_FM));
        idle(1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.could_not_be_reproduced_report), shadowOf(dialog).getMessage().toString());
        // Accepting the dialog sends one report whose query carries the station's nid, name and
        // URL, and then shows the notify_sent toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        Map<String, String> report = server.reports().get(0);
        assertEquals("report", report.get("action"));
        assertEquals("101", report.get("nid"));
        assertEquals("Sakura FM", report.get("name"));
        assertEquals("http://radio-server.example/streams/sakura.mp3", report.get("url"));
        assertEquals("animeradio", report.get("app"));
        assertEquals(activity.getString(R.string.notify_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void streamEndConnectsAgain() {
        // A 2000 ms stream on top of the 500 ms prepare ends at 2.5 s, inside the three seconds
        // idle(3) runs below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 500));
        play(OTAKU_TALK);
        int created = players.size();
        // The stream's completion shows the reset_player toast, creates a new player and leaves
        // the service playing.
        idle(3);
        assertEquals(activity.getString(R.string.reset_player), ShadowToast.getTextOfLatestToast());
        assertTrue(players.size() > created);
        assertTrue(service.isPlaying());
    }

    @Test
    public void phoneCallStopsAndIdleResumesOnlyWhatPlayed() {
        play(OTAKU_TALK);
        // A ringing call stops the stream. An off-hook state followed by idle starts preparing it
        // again, because it was playing before the call.
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(service.isPlaying());
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(service.isPreparing());

        // Once the user has stopped the stream, a call that rings and ends does not restart it.
        activity.findViewById(R.id.player_button).performClick();
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(service.isPlaying());
    }

    void phone(String state) {
        // The broadcast is delivered on the main looper, which is why idle(0) is needed after it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        idle(0);
    }

    @Test
    public void backKeyMovesThePlayerToTheBack() {
        activity = start();
        tap(SAKURA_FM);
        // Pressing back while the stream is still preparing asks for confirmation before the task
        // is moved to the back.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.player_is_preparing), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        // This finishes the prepare, so the reopened screen finds the stream playing and back
        // moves the task without any click.
        idle(1);
        StationsActivity again = open(new Intent());
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(again).isTaskMovedToBack());
    }

    @Test
    public void comingBackShowsThePlayingStation() {
        play(TOKYO_CLASSICS);
        // A new StationsActivity bound to the same service restores the player bar from what is
        // already playing.
        activity = open(new Intent());
        assertEquals(View.VISIBLE, shown(R.id.player_buttons_wrapper));
        assertEquals("Tokyo Classics", text(R.id.play_station_name));
        assertEquals(R.drawable.stop, background(R.id.player_button));
    }

    @Test
    public void interstitialIsRequestedOnlyPastTheDelay() {
        activity = start();
        long now = System.currentTimeMillis() / 1000;
        // start() is expected to have stored last_interstitial within the last 60 seconds.
        long saved = Long.parseLong(Variable.get_variable("last_interstitial", "0"));
        assertTrue(now - saved < 60);
        View banner = ((ViewGroup) activity.findViewById(R.id.layout_ads)).getChildAt(0);
        // The banner stays hidden until its listener reports a loaded ad.
        assertEquals(View.GONE, banner.getVisibility());
        ((com.google.android.gms.ads.AdView) banner).getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // An interstitial shown 60 s ago is too recent, so reopening the screen leaves the stored
        // time as it is.
        Variable.set_variable("last_interstitial", String.valueOf(now - 60));
        open(new Intent());
        assertEquals(String.valueOf(now - 60), Variable.get_variable("last_interstitial", "0"));

        // At 3601 s the delay has passed, so reopening the screen stores a new time of now or
        // later.
        Variable.set_variable("last_interstitial", String.valueOf(now - 3601));
        open(new Intent());
        assertTrue(Long.parseLong(Variable.get_variable("last_interstitial", "0")) >= now);
    }
}
