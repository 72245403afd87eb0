package com.soldelia.animeradio;

import android.app.Application;
import android.content.ContentValues;

import java.util.Iterator;
import java.util.Vector;

public class Variable extends Application {
	public static final String table_variable = "variable";
	public static final String table_variable_field_name = "name";
	public static final String table_variable_field_value = "value";
	
	public static String get_variable(String name, String default_value) {
		String res = default_value;

        // Quotes are doubled so the name stays inside the SQL string literal
        Vector<ContentValues> nameKeys = GlobalVariables.dbConnect.get(false, table_variable, new String[]{table_variable_field_value}, table_variable_field_name+"='"+String.valueOf(name).replace("'", "''")+"'", null, null, null, null, null);
        for (ContentValues key : nameKeys) {
        	// Throws if the stored value is null.
        	res = key.get(table_variable_field_value).toString();
        	break;
        }
        
        return res;  
	}
	
	public static void set_variable(String name, String value) {
		ContentValues con_val = new ContentValues();
		
		// Two queries, not atomic: a concurrent insert between the check and the write can produce
		// a duplicate name row.
		if (existVariable(name)) {
			con_val.put(table_variable_field_value, value);
			// The connector turns the name into the quoted name=... condition.
			GlobalVariables.dbConnect.update(table_variable, con_val, name, null);
		} else {
			con_val.put(table_variable_field_name, name);
			con_val.put(table_variable_field_value, value);
			GlobalVariables.dbConnect.insert(table_variable, null, con_val);
		}
	}
	
	public static void deleteStation(String name){
		// The connector turns the name into the quoted name=... condition.
		GlobalVariables.dbConnect.delete(DatabaseHelper.table_station, name, null);
	}
	
	public static boolean existVariable(String name) {
        boolean res = false;

        // Quotes are doubled so the name stays inside the SQL string literal
        Vector<ContentValues> nameKeys = GlobalVariables.dbConnect.get(false, table_variable, new String[]{table_variable_field_value}, table_variable_field_name+"='"+String.valueOf(name).replace("'", "''")+"'", null, null, null, null, null);
        for (ContentValues key : nameKeys) {
        	res = true;
        	break;
        }
        
        return res;  
    }
}
