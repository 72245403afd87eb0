/*
 * Builds the database connector and then runs LoadStations in the background, which may refresh
 * the stored stations from the network before it loads them. Once the background work ends,
 * onPostExecute starts StationsActivity and closes this screen.
 */
package com.soldelia.animeradio;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher: downloads the stations on a first start (or after last_update was cleared), loads the
 * active stations into GlobalVariables.stations and hands over to StationsActivity.
 */
public class SplashScreenActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the task starts, because everything the task reads and writes goes through
		// the stored variables and stations.
		GlobalVariables.dbConnect = new DatabaseConnector(getApplicationContext());
		new LoadStations().execute();
	}

	private class LoadStations extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... i) {
			// An empty last_update counts as never downloaded, so offline starts and starts after
			// a download skip the fetch.
			if (Variable.get_variable("last_update", "").equals("")
					&& GlobalVariables.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
				new ParserJson().readJsonFromServer(Variable.get_variable("stations_url", ""));
				// Stored as whole seconds: 1700000000123 ms is saved as "1700000000".
				Variable.set_variable("last_update", String.valueOf(System.currentTimeMillis() / 1000));
			}
			// Runs even when nothing was downloaded, so stations saved by an earlier start are
			// still loaded.
			GlobalVariables.stations = new Station().getAllStations();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			startActivity(new Intent(SplashScreenActivity.this, StationsActivity.class));
			// Finishing the splash keeps it out of the back stack behind the station list.
			finish();
		}
	}
}
