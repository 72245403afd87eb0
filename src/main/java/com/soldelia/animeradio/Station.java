/*
 * Holds one radio station's column values and reads and writes them in the "station" table through
 * GlobalVariables.dbConnect. saveStation first calls existStation to find a stored row with the
 * same nid, which sets id (and, if asked, reloads favorite from that row). It then updates that
 * row, or inserts a new one and looks it up again so id is filled in. add_playback raises the play
 * count, stamps the time and saves. Two list queries return the stations with status "A", one
 * ordered by sorter and name and one by play history.
 */
package com.soldelia.animeradio;

import android.content.ContentValues;

import java.util.Iterator;
import java.util.Vector;

public class Station {
	
	/**
	 * Table and column names shared by the insert, update and query methods, so a renamed column
	 * only needs changing here.
	 */
	private static final String table_station = "station";
	private static final String table_station_field_id = "_id";
	private static final String table_station_field_nid = "nid";
	private static final String table_station_field_name = "name";
	private static final String table_station_field_description = "description";
	private static final String table_station_field_url = "url";
	private static final String table_station_field_image = "image";
	private static final String table_station_field_favorite = "favorite";
	private static final String table_station_field_sorter = "sorter";
	private static final String table_station_field_status = "status";
	private static final String table_station_field_last_playback = "last_playback";
	private static final String table_station_field_play_count = "play_count";
	private static final String table_station_field_player_type = "player_type";
	
	/**
	 * Zero means the station has no known stored row; saveStation tests id > 0 to choose between
	 * update and insert.
	 */
	private int id;
	private int nid;
	private String name;
	private String description;
	private String url;
	private String image;
	private String favorite;
	private int sorter;
	/**
	 * Only rows whose status is "A" are returned by getAllStations and getAllStationsByPlays.
	 */
	private String status;	
	private int last_playback;
	private int play_count;
	private int player_type;
			
	/**
	 * Every string starts empty rather than null, so getFavoriteImage can call equals on favorite
	 * without failing.
	 */
	public Station()
	{
		this.id = 0;
		this.nid = 0;
		this.name = "";
		this.description = "";
		this.url = "";
		this.image = "";
		this.favorite = "";
		this.sorter = 0;
		this.status = "";
		this.last_playback = 0;
		this.play_count = 0;
		this.player_type = 0;
	}
	
	/**
	 * Builds a station with id 0 from data that has no table row yet; saveStation later finds its
	 * row by nid.
	 */
	public Station(int nid, String name, String description, String url, String image, String favorite, int sorter, String status, int last_playback, int play_count, int player_type)
	{
		this.id = 0;
		this.nid = nid;
		this.name = name;
		this.description = description;
		this.url = url;
		this.image = image;
		this.favorite = favorite;
		this.sorter = sorter;		
		this.status = status;
		this.last_playback = last_playback;
		this.play_count = play_count;
		this.player_type = player_type;
	}	
	
	/**
	 * Rebuilds a station from a stored row, with its table _id; getAllStationsByPlays uses this
	 * form.
	 */
	public Station(int id, int nid, String name, String description, String url, String image, String favorite, int sorter, String status, int last_playback, int play_count, int player_type)
	{
		this.id = id;
		this.nid = nid;
		this.name = name;
		this.description = description;
		this.url = url;
		this.image = image;
		this.favorite = favorite;
		this.sorter = sorter;		
		this.status = status;
		this.last_playback = last_playback;
		this.play_count = play_count;
		this.player_type = player_type;
	}
		
	public int getId()
	{
		return this.id;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public int getNid()
	{
		return this.nid;
	}
	
	public void setNid(int nid)
	{
		this.nid = nid;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getDescription()
	{
		return this.description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String getImage()
	{
		return this.image;
	}
	
	public void setImage(String image)
	{
		this.image = image;
	}
	
	public String getUrl()
	{
		return this.url;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public String getFavorite()
	{
		return this.favorite;
	}
	
	public void setFavorite(String favorite)
	{
		this.favorite = favorite;
	}
	
	public int getSorter()
	{
		return this.sorter;
	}
	
	public void setSorter(int sorter)
	{
		this.sorter = sorter;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getLast_playback() {
		return last_playback;
	}

	public void setLast_playback(int last_playback) {
		this.last_playback = last_playback;
	}

	public int getPlay_count() {
		return play_count;
	}

	public void setPlay_count(int play_count) {
		this.play_count = play_count;
	}

	public int getPlayer_type() {
		return player_type;
	}

	public void setPlayer_type(int player_type) {
		this.player_type = player_type;
	}

	/**
	 * Only the exact value "Y" selects the filled heart; any other value, including the empty
	 * default, gives the plain heart.
	 */
	public int getFavoriteImage()
	{
		return (this.favorite.equals("Y")) ? R.drawable.heart_selected : R.drawable.heart;
	}
	
	/**
	 * Stores the time of this play in whole seconds, then saves with update_favorite true, so the
	 * favorite already stored for this nid replaces the in-memory value before the row is
	 * rewritten.
	 */
	public void add_playback()
	{
		play_count++;
		last_playback = (int) (System.currentTimeMillis()/1000L);
		
		saveStation(true);
	}
	
	
	/**
	 * When update_favorite is true, the stored favorite wins over the one held in this object;
	 * pass false to write this object's own favorite value.
	 */
	public void saveStation(boolean update_favorite)
	{
		// Looked up by nid rather than trusting id, so a station built with id 0 still updates its
		// existing row instead of adding a second one.
		existStation(update_favorite);
		
		if(this.id > 0)
		{
			updateStation();
		}
		else
		{
			insertStation();
			
			// Reads back the row just inserted so that id now holds its stored _id, and a later
			// save goes to updateStation instead of inserting again.
			existStation(update_favorite);
		}
	}
	
	/**
	 * The _id column is not written here; saveStation reads it back after this call.
	 */
	public void insertStation()
	{
		ContentValues newCon = new ContentValues();
		newCon.put(table_station_field_nid, this.nid);
		newCon.put(table_station_field_name, this.name);
		newCon.put(table_station_field_description, this.description);
		newCon.put(table_station_field_url, this.url);
		newCon.put(table_station_field_image, this.image);
		newCon.put(table_station_field_favorite, this.favorite);
		newCon.put(table_station_field_sorter, this.sorter);
		newCon.put(table_station_field_status, this.status);
		newCon.put(table_station_field_last_playback, this.last_playback);
		newCon.put(table_station_field_play_count, this.play_count);
		newCon.put(table_station_field_player_type, this.player_type);
		
		GlobalVariables.dbConnect.insert(table_station, null, newCon);
	}
	
	/**
	 * Rewrites every column from the current field values for the row whose _id equals id, so id
	 * must first be set by existStation or a constructor.
	 */
	public void updateStation()
	{
		ContentValues editCon = new ContentValues();
		editCon.put(table_station_field_nid, this.nid);
		editCon.put(table_station_field_name, this.name);
		editCon.put(table_station_field_description, this.description);
		editCon.put(table_station_field_url, this.url);
		editCon.put(table_station_field_image, this.image);
		editCon.put(table_station_field_favorite, this.favorite);
		editCon.put(table_station_field_sorter, this.sorter);
		editCon.put(table_station_field_status, this.status);
		editCon.put(table_station_field_last_playback, this.last_playback);
		editCon.put(table_station_field_play_count, this.play_count);
		editCon.put(table_station_field_player_type, this.player_type);
		
		GlobalVariables.dbConnect.update(table_station, editCon, this.id, null);
	}
	
	public void deleteStation(long _id)
	{
		
	}	
	
	/**
	 * Orders by sorter from high to low, then by name from A to Z among equal sorters.
	 */
	public Vector<Station> getAllStations()
	{
		String[] fields = {table_station_field_id, table_station_field_nid, table_station_field_name, table_station_field_description, table_station_field_url, table_station_field_image, table_station_field_favorite, table_station_field_sorter, 
				table_station_field_status, table_station_field_last_playback, table_station_field_play_count, table_station_field_player_type
			};
		String selection = table_station_field_status+" = 'A'";
		
		return GlobalVariables.dbConnect.getStations(false, table_station, fields, selection, null, null, null, table_station_field_sorter+" DESC, "+table_station_field_name+" ASC ", null);
	}
	
	/**
	 * Orders by play_count from high to low; when two stations both have 5 plays, the one with the
	 * larger last_playback (played more recently) comes first, then sorter and name break further
	 * ties.
	 */
	public Vector<Station> getAllStationsByPlays()
	{
		Vector<Station> stations = new Vector<Station>();
		String[] fields = {table_station_field_id, table_station_field_nid, table_station_field_name, table_station_field_description, table_station_field_url, table_station_field_image, table_station_field_favorite, table_station_field_sorter,
				table_station_field_status, table_station_field_last_playback, table_station_field_play_count, table_station_field_player_type
			};
		String selection = table_station_field_status+" = 'A'";
		
		Vector<ContentValues> stationsFV = GlobalVariables.dbConnect.get(false, table_station, fields, selection, null, null, null, table_station_field_play_count+" DESC, "+table_station_field_last_playback+" DESC, "+table_station_field_sorter+" DESC, "+table_station_field_name+" ASC", null);
		
		Iterator<ContentValues> it = stationsFV.iterator();
		while(it.hasNext()) 
		{
			ContentValues stationCV = it.next();
			
			// Each column comes back as an object, so the numeric ones are turned into text and
			// parsed back to int.
			Station tmpstation = new Station(Integer.parseInt(stationCV.get(table_station_field_id).toString()), Integer.parseInt(stationCV.get(table_station_field_nid).toString()),  
								stationCV.get(table_station_field_name).toString(), stationCV.get(table_station_field_description).toString(),
								stationCV.get(table_station_field_url).toString(), stationCV.get(table_station_field_image).toString(),
								stationCV.get(table_station_field_favorite).toString(), Integer.parseInt(stationCV.get(table_station_field_sorter).toString()), 
								stationCV.get(table_station_field_status).toString(), Integer.parseInt(stationCV.get(table_station_field_last_playback).toString()),
								Integer.parseInt(stationCV.get(table_station_field_play_count).toString()), Integer.parseInt(stationCV.get(table_station_field_player_type).toString())
								);
			
			stations.add(tmpstation);
		}
				
		return stations;
	}
	
	/**
	 * Finds the row with this station's nid and copies its _id into id; if more than one row
	 * matches, only the first returned is used.
	 */
	public void existStation(boolean update_favorite)
	{
		String[] fields = {table_station_field_id, table_station_field_favorite};
		String selection = table_station_field_nid+"="+this.nid;		
		
		Vector<ContentValues> stationCV = GlobalVariables.dbConnect.get(false, table_station, fields, selection, null, null, null, null, null);
		
		Iterator<ContentValues> it = stationCV.iterator();
		if(it.hasNext()) 
		{
			ContentValues station = it.next();			
	        this.id = Integer.parseInt(station.get(table_station_field_id).toString());
	        
	        // Without this flag the in-memory favorite is kept, so a favorite toggled by the
	        // caller is what the next update writes.
	        if(update_favorite)
	        {
	        	this.favorite = station.get(table_station_field_favorite).toString();
	        }
	    }
	    else 
	    {
	    	// Cleared so that an id left from earlier does not make saveStation update a row that
	    	// no longer matches this nid.
	    	this.id = 0;
	    }		
	}
	

}
