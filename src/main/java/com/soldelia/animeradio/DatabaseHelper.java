package com.soldelia.animeradio;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Defines the station and variable tables; bumping DATABASE_VERSION in DatabaseConnector triggers
 * onUpgrade.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "AnimeRadio"; //Database name

    public static final String table_station = "station";
    public static final String table_variable = "variable";

    public static final String table_station_field_nid = "nid";
    public static final String table_station_field_name = "name";
    public static final String table_station_field_description = "description";
    public static final String table_station_field_url = "url";
    public static final String table_station_field_image = "image";
    public static final String table_station_field_favorite = "favorite";
    public static final String table_station_field_sorter = "sorter";
    public static final String table_station_field_status = "status";
    public static final String table_station_field_last_playback = "last_playback";
    public static final String table_station_field_play_count = "play_count";
    public static final String table_station_field_player_type = "player_type";

    public static final String table_variable_field_name = "name";
    public static final String table_variable_field_value = "value";

    /**
     * Constructor of the class, call the super class.
     *
     * @param context         context where the class is called
     * @param name            database name
     * @param factory         cursor factory, may be null
     * @param databaseVersion database version
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int databaseVersion) {
        super(context, name, factory, databaseVersion);
    }

    /**
     * Overload the onCreate method of SQLiteOpenHelper, creating the station and variable tables
     *
     * @param db database being created
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Untyped columns are stored with SQLite's dynamic typing, so values are kept as inserted.
        String createQuery = "CREATE TABLE " + table_station + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + table_station_field_nid + " INTEGER, "
                + table_station_field_name + ", "
                + table_station_field_description + ", "
                + table_station_field_url + ", "
                + table_station_field_image + ", "
                + table_station_field_favorite + ", "
                + table_station_field_sorter + " INTEGER, "
                + table_station_field_status + ", "
                + table_station_field_last_playback + " INTEGER, "
                + table_station_field_play_count + " INTEGER, "
                + table_station_field_player_type + " INTEGER"
                + ");";
        // Execute CreateQuery to create stations table
        db.execSQL(createQuery);

        // CreateQuery to create a table variable
        createQuery = "CREATE TABLE " + table_variable + " ("
                + table_variable_field_name + " STRING PRIMARY KEY, "
                + table_variable_field_value
                + ");";
        db.execSQL(createQuery);
        // Seeds stations_url so a fresh database has a source to download stations from.
        set_default_values(db);
    }

    /**
     * Overload the onUpgrade method of SQLiteOpenHelper; rebuilds old databases
     * or clears the stored last update.
     *
     * @param db database being upgraded
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases below version 3 are dropped and rebuilt, losing favorites and play counts.
        if(oldVersion<3){
            String dropQuery = "DROP TABLE IF EXISTS " + table_station;
            // Execute DropQuery to drop station table
            db.execSQL(dropQuery);
            dropQuery = "DROP TABLE IF EXISTS " + table_variable;
            // Execute DropQuery to drop variable table
            db.execSQL(dropQuery);
            // Recreate the tables
            onCreate(db);
        }else{
            // Versions 3 and 4 keep their data but lose last_update, forcing the next station
            // refresh.
            if(oldVersion<5){
                String deleteQuery = "DELETE FROM " + table_variable + " WHERE name = 'last_update'";
                db.execSQL(deleteQuery);
            }
        }
    }

    public void set_default_values(SQLiteDatabase db) {
        ContentValues con_val = new ContentValues();
        con_val.put(table_variable_field_name, "stations_url");
        con_val.put(table_variable_field_value, "http://radio-server.example/appserver/v3/get/stations/1/json");
        db.insert(table_variable, null, con_val);
    }
}
