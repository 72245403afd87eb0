package com.soldelia.animeradio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

/**
 * Thin SQLite wrapper; every method opens the database and closes it again before returning.
 */
public class DatabaseConnector {

    private static final String DB_NAME = "AnimeRadio"; // Database name
    private static final String ID = "_id";
    private static final String ID_name = "name";
    private static final int DATABASE_VERSION = 5;

    private SQLiteDatabase database;
    private DatabaseHelper dbOpenHelper;

    /**
     * Constructor for the class
     *
     * @param context Context in which is called this object
     */
    public DatabaseConnector(Context context) {
        dbOpenHelper = new DatabaseHelper(context, DB_NAME, null, DATABASE_VERSION);
    }

    /**
     * Get the database and save the connection
     *
     * @throws SQLException if something happened
     */
    public void open() throws SQLException {
        // Write data base connection to objects.
        database = dbOpenHelper.getWritableDatabase();

    }


    /**
     * Close the connection.
     */
    public void close() {
        // Guard so close() before any open() does nothing.
        if (database != null) {
            database.close();
        }
    }

    /**
     * Insert a new registry
     *
     * @param table           Table to be inserted
     * @param to_null_columns Nullable column hack passed to SQLite
     * @param valores         Columns to be inserted and values
     */
    public void insert(String table, String to_null_columns, ContentValues valores) {
        // Open database connection
        open();
        // Insert result is ignored; a failed insert is not reported to the caller.
        database.insert(table, to_null_columns, valores);
        close();
    }

    /**
     * Update a registry's data
     *
     * @param table   Table to be updated
     * @param valores New values to be added.
     * @param ID      Id for the registry
     */
    public void update(String table, ContentValues valores, long ID, String[] arg_strings) {
        // Open database connection
        open();
        // Update
        database.update(table, valores, "_id=" + ID, arg_strings);
        // Close connection

        close();
    }

    /**
     * Update a registry's data with ID_name
     *
     * @param table    Table to be updated
     * @param valores  New values to be added.
     * @param ID_name_ Name of the registry
     */
    public void update(String table, ContentValues valores, String ID_name_, String[] arg_strings) {
        // Open database connection
        open();
        // Update
        database.update(table, valores, "name=" + DatabaseUtils.sqlEscapeString(String.valueOf(ID_name_)), arg_strings);
        // Close connection

        close();
    }

    /**
     * Delete a registry
     *
     * @param table          Table where the registry exists.
     * @param ID             Id for the registry.
     * @param where_args     Arguments for the where clause
     */
    public void delete(String table, long ID, String[] where_args) {
        // Open database connection
        open();
        // Delete
        database.delete(table, "_id=" + ID, where_args);
        // Close connection
        close();
    }

    /**
     * Delete a registry with ID_name
     *
     * @param table          Table where the registry exists.
     * @param ID_            Name of the registry.
     * @param where_args     Arguments for the where clause
     */
    public void delete(String table, String ID_, String[] where_args) {
        // Open database connection
        open();
        // Delete
        database.delete(table, "name=" + DatabaseUtils.sqlEscapeString(String.valueOf(ID_)), where_args);
        // Close connection
        close();
    }

    /**
     * Query a table and return each row as ContentValues
     *
     * @return rows with the requested columns
     */
    public Vector<ContentValues> get(boolean distinct, String table_name, String[] columns, String selection, String[] selection_args, String group_by, String having, String order_by, String limit) {
        // New Object Vector
        Vector<ContentValues> registros = new Vector<ContentValues>();
        // Open database connection
        open();
        // make query
        Cursor cursor = database.query(distinct, table_name, columns, selection,
                selection_args, group_by, having, order_by, limit);
        // saving elements
        while (cursor.moveToNext()) {
            ContentValues new_values = new ContentValues();
            // Every value is read as a string, so numeric columns come back as text; columns must
            // be non-null and present in the result.
            for (String column : columns) {
                new_values.put(column, cursor.getString(cursor.getColumnIndex(column)));
            }
            registros.add(new_values);
        }
        cursor.close();
        // Close connection
        close();
        // Return
        return registros;
    }

    public Vector<Station> getStations(boolean distinct, String table_name, String[] columns, String selection, String[] selection_args, String group_by, String having, String order_by, String limit) {
        // New Object Vector
        Vector<Station> stations = new Vector<Station>();
        // Open database connection
        open();
        // make query
        Cursor cursor = database.query(distinct, table_name, columns, selection,
                selection_args, group_by, having, order_by, limit);
        // saving elements
        while (cursor.moveToNext()) {
            // Requires at least twelve columns in this order; entries 0,1,7,9,10,11 must parse as
            // integers, and a null or non-numeric value throws NumberFormatException.
            stations.add(new Station(Integer.parseInt(cursor.getString(cursor.getColumnIndex(columns[0]))), Integer.parseInt(cursor.getString(cursor.getColumnIndex(columns[1]))), cursor.getString(cursor.getColumnIndex(columns[2])), cursor.getString(cursor.getColumnIndex(columns[3])), cursor.getString(cursor.getColumnIndex(columns[4])), cursor.getString(cursor.getColumnIndex(columns[5])), cursor.getString(cursor.getColumnIndex(columns[6])), Integer.parseInt(cursor.getString(cursor.getColumnIndex(columns[7]))), (cursor.getString(cursor.getColumnIndex(columns[8]))), Integer.parseInt(cursor.getString(cursor.getColumnIndex(columns[9]))), Integer.parseInt(cursor.getString(cursor.getColumnIndex(columns[10]))), Integer.parseInt(cursor.getString(cursor.getColumnIndex(columns[11])))));
        }
        cursor.close();
        // Close connection
        close();
        // Return
        return stations;
    }
}
