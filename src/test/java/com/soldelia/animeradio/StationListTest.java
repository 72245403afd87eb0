/*
 * Follows the station list from the splash screen into both tabs. Each start() downloads only when
 * last_update is empty, so swapping the served JSON shows whether a later start fetched it again.
 * favorite() changes the database directly, so its effect only appears after the next start, and a
 * tablet qualifier switches on the search field that filters each tab.
 */
package com.soldelia.animeradio;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import radioserver.RadioServer;

/** The station list features, from the app's start against the stand-in radio server. */
@RunWith(RobolectricTestRunner.class)
public class StationListTest extends AppTest {

    /**
     * Reads rows from the adapter instead of views, so rows scrolled out of sight are counted too.
     */
    static List<String> names(StationsActivity activity, int page) {
        ListAdapter rows = list(activity, page).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((Station) rows.getItem(i)).getName());
        }
        return names;
    }

    static void favorite(String name) {
        // Only the database changes, so an activity that is already open keeps its old lists until
        // the next start.
        for (Station station : new Station().getAllStations()) {
            if (station.getName().equals(name)) {
                station.setFavorite("Y");
                station.saveStation(false);
            }
        }
    }

    @Test
    public void onlyTheFirstStartDownloadsAndFavoritesSurviveADownload() throws Exception {
        // The first start downloads and sets last_update, and the changed list served afterwards
        // is not fetched by the next start.
        start();
        favorite("Sakura FM");
        String stations = new String(Files.readAllBytes(Paths.get("stubs/stations.json")), StandardCharsets.UTF_8);
        serve(stations.replace("Openings and endings all day", "Now in stereo"));

        StationsActivity activity = start();
        // Row 2 is Sakura FM, which still shows its old description.
        assertEquals("Openings and endings all day", ((Station) list(activity, 0).getAdapter().getItem(2)).getDescription());

        // Clearing last_update makes the next start download the new list, and the favorite mark
        // still survives it.
        Variable.set_variable("last_update", "");
        activity = start();
        Station sakura = (Station) list(activity, 0).getAdapter().getItem(2);
        assertEquals("Now in stereo", sakura.getDescription());
        assertEquals("Y", sakura.getFavorite());
    }

    @Test
    public void tabsSplitAllAndFavoritesAndOpenOnFavorites() {
        StationsActivity activity = start();
        // With no favorites the pager opens on the "all" tab, and the phone layout hides the
        // search field.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(asList(), names(activity, 1));
        assertEquals(View.GONE, tab(activity, 0).findViewById(R.id.search_station).getVisibility());

        favorite("Akihabara Beat");
        favorite("Tokyo Classics");
        // With favorites stored, a new start opens on tab 1, the favorites tab, while tab 0 still
        // lists every station.
        activity = start();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(asList("Akihabara Beat", "Tokyo Classics"), names(activity, 1));
        assertEquals(asList("Otaku Talk", "Akihabara Beat", "Sakura FM", "Tokyo Classics"), names(activity, 0));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletSearchNarrowsEachTab() {
        start();
        favorite("Sakura FM");
        StationsActivity activity = start();
        EditText all = (EditText) tab(activity, 0).findViewById(R.id.search_station);
        assertEquals(View.VISIBLE, all.getVisibility());
        // Matching ignores case, and an empty text restores all four rows.
        all.setText("REMIX");
        assertEquals(asList("Akihabara Beat"), names(activity, 0));
        all.setText("sakura");
        assertEquals(asList("Sakura FM"), names(activity, 0));
        all.setText("");
        assertEquals(4, names(activity, 0).size());

        EditText favorites = (EditText) tab(activity, 1).findViewById(R.id.search_station);
        favorites.setText("otaku");
        assertEquals(asList(), names(activity, 1));
        // "Day" matches the description "Openings and endings all day" of the only favorite, while
        // "otaku" matches nothing among the favorites.
        favorites.setText("Day");
        assertEquals(asList("Sakura FM"), names(activity, 1));
    }

    @Test
    public void emptyListOffersToDownloadAgain() throws Exception {
        // An empty stations list makes the list screen offer a new download.
        serve("{\"stations\": []}");
        StationsActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.stations_list_empty), shadowOf(dialog).getMessage().toString());

        // The default list is served again before the click, so the new download has stations to
        // fetch.
        server.stop();
        server = new RadioServer();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Accepting clears last_update, finishes this screen and starts the splash screen, which
        // downloads again because of the empty value.
        assertEquals("", Variable.get_variable("last_update", "unset"));
        assertTrue(activity.isFinishing());
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        // Running the splash shows that the download loads all four stations into
        // GlobalVariables.stations.
        Robolectric.buildActivity(SplashScreenActivity.class, splash).setup();
        assertEquals(4, GlobalVariables.stations.size());
    }
}
