/*
 * Shows a filterable list of stations in a tab. onCreateView inflates the layout, reads the
 * "filter_type" argument, finds the list and the search field, then calls loadStations. That
 * method builds a new adapter, filters it by the current search text and type, attaches it to the
 * list, and adds a watcher that re-filters after each edit. The fields are set in onCreateView, so
 * loadStations relies on it having run first.
 */
package com.soldelia.animeradio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Locale;

public class StationsFragment extends Fragment {
	
	private AbsListView listview;
	private View view;
	private StationListViewAdapter adapter;
	private EditText search_station;
	private String filter_type;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_stations, container, false);
		
		// The creator must supply arguments holding "filter_type"; if none were set, getArguments
		// returns null and this line throws.
		filter_type = this.getArguments().getString("filter_type");
		
		// Locate the station list (ListView or GridView)
		listview = (AbsListView) view.findViewById(R.id.listview_stations);
								
		// Locate the search field
		search_station = (EditText) view.findViewById(R.id.search_station);
		
		// The field is only hidden, not removed, so loadStations can still read its text.
		if (!getResources().getBoolean(R.bool.isTablet)) 
		    view.findViewById(R.id.search_station).setVisibility(View.GONE);
		
		loadStations();
		
		return view;
	}	
	
	public void loadStations() {
		// Lowercasing here and in the watcher gives both filter calls text in the same case.
		String text = search_station.getText().toString().toLowerCase(Locale.getDefault());
		
		adapter = new StationListViewAdapter(getActivity());
		
		adapter.filter(text, filter_type);
		
		try {
			listview.setAdapter(adapter);
		} catch (NoSuchMethodError nsm) {
			// AbsListView.setAdapter is missing on old platforms; call it on the concrete class
	   		if (view.findViewById(R.id.listview_stations).getClass().getName().equalsIgnoreCase("android.widget.ListView")) {
	   			ListView l = (ListView) view.findViewById(R.id.listview_stations);
	   			l.setAdapter(adapter);
	   		} else {
	   			GridView l = (GridView) view.findViewById(R.id.listview_stations);
	   			l.setAdapter(adapter);
	   		}
		}
		
		// Capture Text in EditText
		search_station.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void afterTextChanged(Editable arg0) {
		    	String text = search_station.getText().toString().toLowerCase(Locale.getDefault());
				adapter.filter(text, filter_type);
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,
		            int after) {
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before,
		            int count) {
		    }
		});	
	}
}
