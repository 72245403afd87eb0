/*
 * Checks the storage rules underneath the station list directly against the database, with no
 * activity running. JSON is parsed into the station table, and stored() reads the rows back as
 * "nid:status:sorter" in insertion order. Other tests cover the ordering and deletion helpers,
 * database upgrades from older schema versions, and how stored variables are set and read.
 */
package com.soldelia.animeradio;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the station list rests on: parsing, database upgrades and stored variables. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void openDatabase() {
        // A fresh connector for each test, since the parser, Station and Variable all work through
        // GlobalVariables.dbConnect.
        GlobalVariables.dbConnect = new DatabaseConnector(app);
    }

    /** Every stored station as "nid:status:sorter", in the order saved. */
    static String stored() {
        StringBuilder rows = new StringBuilder();
        // Sorted by _id, so the string follows insertion order and not the app's own station
        // order.
        Vector<ContentValues> all = GlobalVariables.dbConnect.get(false, "station", new String[]{"nid", "status", "sorter"}, null, null, null, null, "_id", null);
        for (ContentValues row : all) {
            rows.append(row.get("nid")).append(':').append(row.get("status")).append(':').append(row.get("sorter")).append(' ');
        }
        // trim drops the trailing space, and an empty table gives "".
        return rows.toString().trim();
    }

    @Test
    public void parserDefaultsAndAStationWithoutPlayerTypeIsKept() {
        // Each of the four stations takes a different path: missing fields, an inactive station,
        // one without player_type, and one that comes after it.
        new ParserJson().parseJsonAndSaveStations(new BufferedReader(new StringReader("{\"stations\": ["
                + "{\"name\": \"Plain\", \"player_type\": \"1\"},"
                + "{\"nid\": \"7\", \"name\": \"Off\", \"sort\": \"3\", \"_status\": \"0\", \"player_type\": \"1\"},"
                + "{\"nid\": \"8\", \"name\": \"No type\"},"
                + "{\"nid\": \"9\", \"name\": \"After\", \"player_type\": \"1\"}]}")));
        // Missing nid and sort become 0, status "A"; "_status" 0 is "I"; the stations after one with no player_type are saved too.
        assertEquals("0:A:0 7:I:3 8:A:0 9:A:0", stored());
    }

    @Test
    public void mostPlayedActiveStationsComeFirstAndAStationIsDeletedByName() {
        new ParserJson().parseJsonAndSaveStations(new BufferedReader(new StringReader("{\"stations\": ["
                + "{\"nid\": \"1\", \"name\": \"Once\", \"sort\": \"5\", \"player_type\": \"1\"},"
                + "{\"nid\": \"2\", \"name\": \"Twice\", \"player_type\": \"1\"},"
                + "{\"nid\": \"3\", \"name\": \"Off\", \"_status\": \"0\", \"player_type\": \"1\"}]}")));
        Vector<Station> bySorter = new Station().getAllStations();
        // In sorter order "Once" (sort 5) comes first and "Twice" second, so Once gets one play
        // and Twice gets two.
        bySorter.get(0).add_playback();
        bySorter.get(1).add_playback();
        bySorter.get(1).add_playback();
        // "Off" is inactive and left out, which leaves two rows with Twice (two plays) ahead of
        // Once.
        Vector<Station> byPlays = new Station().getAllStationsByPlays();
        assertEquals(2, byPlays.size());
        assertEquals(2, byPlays.get(0).getNid());
        assertEquals(2, byPlays.get(0).getPlay_count());

        // Deleting by name removes nid 2 and leaves the inactive station stored.
        Variable.deleteStation("Twice");
        assertEquals("1:A:5 3:I:0", stored());
    }

    SQLiteDatabase oldDatabase(int version) {
        // Opening the helper at an older version creates that version's schema, and the sample row
        // and variable go into it.
        SQLiteDatabase db = new DatabaseHelper(app, "AnimeRadio", null, version).getWritableDatabase();
        db.execSQL("INSERT INTO station (nid, name, description, url, image, favorite, sorter, status, last_playback, play_count, player_type)"
                + " VALUES (5, 'Kept', '', 'http://a', '', 'Y', 1, 'A', 0, 2, 1)");
        db.execSQL("INSERT INTO variable (name, value) VALUES ('last_update', '123')");
        return db;
    }

    @Test
    public void upgradeRebuildsBelowVersion3AndOnlyForgetsLastUpdateFrom3() {
        // Closed at version 3, so the next query through dbConnect upgrades it. The station row
        // survives, last_update is forgotten and stations_url is written.
        oldDatabase(3).close();
        assertEquals("5:A:1", stored());
        assertEquals("none", Variable.get_variable("last_update", "none"));
        assertEquals("http://radio-server.example/appserver/v3/get/stations/1/json", Variable.get_variable("stations_url", ""));

        // Deleting the file lets the next helper create version 2 from scratch.
        app.deleteDatabase("AnimeRadio");
        oldDatabase(2).close();
        // From version 2 the tables are rebuilt, so the station row is gone.
        assertEquals("", stored());
        assertEquals("none", Variable.get_variable("last_update", "none"));
        assertEquals("http://radio-server.example/appserver/v3/get/stations/1/json", Variable.get_variable("stations_url", ""));
    }

    @Test
    public void variablesAreSetOverwrittenAndDefaulted() {
        // A name containing a quote shows that names are read and written intact, and the fallback
        // applies before the first set.
        assertEquals("fallback", Variable.get_variable("it's", "fallback"));
        Variable.set_variable("it's", "1");
        // Setting the same name twice keeps only the newer value.
        Variable.set_variable("it's", "2");
        assertEquals("2", Variable.get_variable("it's", "fallback"));
    }
}
