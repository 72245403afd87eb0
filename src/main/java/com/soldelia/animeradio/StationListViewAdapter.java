/*
 * Feeds a list view with station rows taken from GlobalVariables.stations, holding its own list
 * that filter rebuilds by search text and favorite mode. getView reuses row views through a
 * ViewHolder, decodes each station's Base64 image and falls back to a default PNG built once in
 * the constructor. A tap calls playStation on the context, which is therefore cast to
 * StationsActivity, and taps closer than about a second to the last accepted one are ignored.
 */
package com.soldelia.animeradio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class StationListViewAdapter extends BaseAdapter 
{	
    private Context context;
    private Vector<Station> stations;
    private Long last_click;
    private byte[] defaultImageAsBytes;
    private LayoutInflater inflater;
    
    public StationListViewAdapter(Context context) {
	   this.context = context;
	   this.last_click = 0L;
	   this.stations = new Vector<Station>();
	   // Copied into a separate list so filter can clear and refill it without changing
	   // GlobalVariables.stations.
	   this.stations.addAll(GlobalVariables.stations);
	   this.inflater = LayoutInflater.from(context);
	   
	   ByteArrayOutputStream baos = new ByteArrayOutputStream();
	   // The default picture is encoded to PNG bytes once, so every row that fails to decode can
	   // reuse the same bytes; PNG is lossless and does not use the quality value 90.
	   BitmapFactory.decodeResource(context.getResources(), R.drawable.temp_img).compress(Bitmap.CompressFormat.PNG, 90, baos);
	   defaultImageAsBytes = baos.toByteArray();
    }
    
    //Returns the number of rows
    @Override
    public int getCount() {
        return this.stations.size();
    }
 
    //Returns the row data corresponding to this item
    @Override
    public Station getItem(int position){
        return this.stations.get(position);
    }
 
    //Returns the ID of this item
    @Override
    public long getItemId(int position) 
    {
        return position;
    }
    
    //Getting the view object
    @Override
    public View getView(int position, View view, ViewGroup parent) {    	        	
 
    	final ViewHolder holder;            
        
    	//This is the object corresponding to the line
        final Station station = getItem(position);
        
        // A null view means no row is available to recycle, so one is inflated and its child views
        // are stored in a ViewHolder tag; recycled rows read them back from the tag.
        if (view == null) {            
        	holder = new ViewHolder();
            view = inflater.inflate(R.layout.activity_listview_station, null);
        	        			
            holder.name = (TextView) view.findViewById(R.id.station_name);
            holder.description = (TextView) view.findViewById(R.id.station_description);
            holder.image =  (ImageView) view.findViewById(R.id.station_image);
            
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }    	

        String image = station.getImage();
        
        byte[] imageAsBytes = null;
        
        try
        {
        	// Base64.decode throws on malformed input, and only that case switches to the default
        	// image.
        	imageAsBytes = Base64.decode(image, Base64.DEFAULT);
        }
        catch(Exception e)
        {
        	imageAsBytes = defaultImageAsBytes;
        }
        
        holder.name.setText(station.getName());
        holder.description.setText(station.getDescription());
        holder.image.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes , 0, imageAsBytes.length));
        // The listener is replaced on every bind so that a recycled row plays the station now
        // shown in it, not the one it showed before.
        view.setOnClickListener(new View.OnClickListener(){
 		   @Override
 		   public void onClick(View v) { 			 			   		
 			   Long tsLong = System.currentTimeMillis()/1000;
 	           // last_click is shared by all rows and counted in whole seconds: with last_click at
 	           // 100, a tap at 101 gives 1 and is ignored, while a tap at 102 plays the station
 	           // and sets last_click to 102.
 	           if(tsLong - last_click > 1)
 	           {
 	        	  ((StationsActivity) context).playStation(station);
 	        	  last_click = tsLong;
 	           }
 		   }	    
 		});
        
        return view;
    }
    
    /**
     * Empty search text lists all stations or only those whose favorite is "Y"; otherwise a
     * station must contain the text in its name or description, compared in lower case, and then
     * pass the same favorite rule. A filter_type other than "all" or "favorite" leaves the list
     * empty.
     */
    public void filter(String charText, String filter_type) {
    	charText = charText.toLowerCase(Locale.getDefault());
    	
    	stations.clear();
    	if (charText.length() == 0) {    		
    		if(filter_type.equals("all"))
    		{
    			stations.addAll(GlobalVariables.stations);
    		}
    		else if(filter_type.equals("favorite"))
    		{
    			Iterator<Station> it = GlobalVariables.stations.iterator();
    			while(it.hasNext()) 
    			{
    				Station stat = it.next();
    				
    				if(stat.getFavorite().equals("Y"))
    				{
    					stations.add(stat);
    				}
    			}
    		}            
        } 
    	else
    	{
            Iterator<Station> it = GlobalVariables.stations.iterator();
			while(it.hasNext()) 
			{
				Station stat = it.next();
				
				if(stat.getName().toLowerCase(Locale.getDefault()).contains(charText) || stat.getDescription().toLowerCase(Locale.getDefault()).contains(charText))
				{
					if(filter_type.equals("all"))
		    		{
						stations.add(stat);
					}
					else if(filter_type.equals("favorite"))
		    		{
						if(stat.getFavorite().equals("Y"))
	    				{
							stations.add(stat);
						}
					}
				}
			}
        } 
    	// Tells the list view that the rows changed, so it asks for the count and rows again.
    	notifyDataSetChanged();
     }
    
     /**
      * Keeps the three child views of a row so recycled rows need no new findViewById lookups.
      */
     public class ViewHolder {
      	 TextView name;	
      	 TextView description;         	 
      	 ImageView image;
     }
 
}
