package com.soldelia.animeradio;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Class convert json to object and save into database
 *
 */

public class ParserJson {
	
	private URL url = null;
	private Station station = null;
	
	
	public Station getStation(){
		return station;
	}
	
	public void setStation(Station new_station){
		station = new_station;
	}
	
	public URL getUrl(){
    	return url;
    }
    
    public void setUrl(URL new_url){
    	url = new_url;
    }
	
	/**
	 * Read Json from server
	 * @param url_address url of the server address
	 */
	public void readJsonFromServer(String url_address){
		try {
			// Any failure (bad URL, network, parse) is swallowed, leaving the stored stations
			// unchanged.
			url = new URL(url_address);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			parseJsonAndSaveStations(rd);
			rd.close();
		} catch (Exception ex) {
			ex.getMessage();
		}
		
	}
	
	/**
	 * Reading json from a local file; currently does nothing.
	 * @param context Context
	 */
	public void readJsonFromLocal(Context context){
		
	}
	
	/**
	 * Parser json and convert it to Station Object, saving each station
	 * @param read_buffer reader with a valid json with format indicated.
	 */
	public void parseJsonAndSaveStations(BufferedReader read_buffer){
		try {
			
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = read_buffer.readLine()) != null) {
			  sb.append(line + "\n");
			}
			
			// The embedded base64 image prefix is removed, so "imagen" holds bare base64 data.
			String stringJson = sb.toString().replace("data:image/png;base64,", "");
			JSONObject jsonResponse = new JSONObject(stringJson);
			// optJSONArray returns null when "stations" is missing; the resulting exception is
			// swallowed by the outer catch.
			JSONArray jsonMainNode = jsonResponse.optJSONArray("stations");
			int lengthJsonArr = jsonMainNode.length();
			for (int i = 0; i < lengthJsonArr; i++) {
				// Defaults apply when a field is absent or not numeric: nid 0, sort 0, status "A".
				int _nid = 0;
				int _sort = 0;
				String _status = "A";
				
				JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
								
				try{_nid = Integer.parseInt(jsonChildNode.optString("nid"));
				}catch(Exception ex){}
				try{_sort = Integer.parseInt(jsonChildNode.optString("sort"));
				}catch(Exception ex){}
				try{
					// Only a numeric "_status" of 0 marks the station inactive ("I").
					if(Integer.parseInt(jsonChildNode.optString("_status")) == 0)
						_status = "I";					
				}catch(Exception ex){}
				// A missing or non-numeric player_type becomes 0, like the defaulted fields above.
				station = new Station(_nid, jsonChildNode.optString("name"), jsonChildNode.optString("description"), jsonChildNode.optString("streaming"), jsonChildNode.optString("imagen"), "N", _sort, _status, 0, 0,jsonChildNode.optInt("player_type"));
				station.saveStation(true);
			} // end foreach
			
		} catch (Exception ex) {
			
		}
	}// end method
	
	/**
	 * Read json from the given url and return its "name" field
	 * @param url_address url to read
	 * @return the name, or an empty string on failure
	 */
	public String getSongNameByStation(String url_address){
		try {
			url = new URL(url_address);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = rd.readLine()) != null) {
			  sb.append(line + "\n");
			}
			rd.close();
			
			JSONObject jsonResponse = new JSONObject(sb.toString());
			// Returns an empty string when "name" is absent.
			return jsonResponse.optString("name");
			
		} catch (Exception ex) {
			ex.getMessage();
		}
		
		return "";
	}// end method
	
}// end class
