/*
 * Shows the station list in two tabs above a player bar that mirrors the state of a bound
 * AudioPlayerService. Service state reaches the bar in two ways: read from the binder in
 * onServiceConnected and onResume, or sent as numeric codes in local broadcasts while the activity
 * is started, which communicationPlayerAudio maps to the playerLoading, playerStarted,
 * playerStopped, playerException and resetPlayer methods. While a station plays, a ThreadSongName
 * poller posts a SetSongName task every 15 seconds to fetch the current song title. The activity
 * also loads a banner ad and a throttled interstitial, and counts playback failures per station to
 * choose between a toast and a report dialog.
 */
package com.soldelia.animeradio;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StationsActivity extends AppCompatActivity implements View.OnClickListener {
	private TaskStackBuilder stackBuilder;
	private ViewPager viewPager;
	private StationsViewPagerAdapter adapter;
	private ImageButton button_favorite_station, player_button;
	private ImageView station_image, search_lyrics_image;
	private String global_song_name;
	private TextView song_name, station_name;
	/**
	 * notify_sent is shared by both report tasks, has_internet is written by SetSongName for its
	 * onPostExecute, and show_interstitial is true from the moment an interstitial is requested
	 * until it is shown.
	 */
	private boolean has_internet, refresh_song_name, notify_sent, show_interstitial;
	private ParserJson parserJson;
	private String[] tab_names;
	private BroadcastReceiver receiver;
	private ThreadSongName thread_name;
	private AudioPlayerService audioPlayerService;
	/**
	 * Maps a station nid to the number of playback failures counted since this activity was
	 * created; successful playback does not reset it.
	 */
	private Map<Integer, Integer> offline_radios;
	/**
	 * playback_attempts sets how often a failure opens the report dialog instead of a toast;
	 * interstitial_delay is a minimum gap in seconds.
	 */
	private int playback_attempts, interstitial_delay;
	private AdView adView;
	private AdRequest adRequest;
	private InterstitialAd interstitial;
	/**
	 * Time of the last interstitial request in epoch seconds, persisted as "last_interstitial" so
	 * the throttle carries across launches.
	 */
	private long last_interstitial;
	private LinearLayout layout_ads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show_interstitial = false;
		notify_sent = false;
		offline_radios = new HashMap<Integer, Integer>();
		try {
			// A value that is not a number falls back to 1, which makes every playback failure
			// open the report dialog.
			playback_attempts = Integer.parseInt(getString(R.string.playback_attempts));
		} catch (Exception ex) {
			playback_attempts = 1;
		}
		setContentView(R.layout.activity_listview_stations);
		global_song_name = "";
		refresh_song_name = true;

		layout_ads = (LinearLayout) findViewById(R.id.layout_ads);

		Intent intent = new Intent(getApplicationContext(), AudioPlayerService.class);
		// The service reference arrives asynchronously in serviceConnection, so audioPlayerService
		// stays null until onServiceConnected runs.
		getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

		thread_name = new ThreadSongName();

		tab_names = new String[] { getString(R.string.all),
				getResources().getString(R.string.favorite) };

		parserJson = new ParserJson();

		// The station list is loaded from the database once and cached in GlobalVariables; later
		// activity instances reuse it.
		if (GlobalVariables.stations == null) {
			GlobalVariables.dbConnect = new DatabaseConnector(getApplicationContext());
			GlobalVariables.stations = new Station().getAllStations();
		}

		// With no stations, Yes clears the stored "last_update" value and reopens
		// SplashScreenActivity, and the other button ends the process through exit().
		if (GlobalVariables.stations.size() < 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.stations_list_empty))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Variable.set_variable("last_update", "");
									finish();
									Intent myIntent = new Intent(StationsActivity.this,
											SplashScreenActivity.class);
									StationsActivity.this.startActivity(myIntent);
								}
							})
					.setNegativeButton(getString(R.string.no_and_exit),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									exit();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}

		this.adapter = new StationsViewPagerAdapter(getSupportFragmentManager(), tab_names);
		this.viewPager = (ViewPager) findViewById(R.id.pager);
		this.viewPager.setAdapter(this.adapter);

		song_name = (TextView) findViewById(R.id.song_name);
		search_lyrics_image = (ImageView) findViewById(R.id.song_image_search);
		station_image = (ImageView) findViewById(R.id.play_station_image);
		station_name = (TextView) findViewById(R.id.play_station_name);

		player_button = (ImageButton) findViewById(R.id.player_button);
		button_favorite_station = (ImageButton) findViewById(R.id.favorite_station);
		player_button.setOnClickListener(this);
		button_favorite_station.setOnClickListener(this);
		search_lyrics_image.setOnClickListener(this);
		song_name.setOnClickListener(this);

		findViewById(R.id.song_name_wrapper).setVisibility(View.GONE);
		findViewById(R.id.player_buttons_wrapper).setVisibility(View.GONE);

		stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(StationsActivity.class);

		// Opens on the favorites tab, index 1 of tab_names, as soon as any station is marked "Y".
		for (Station st : GlobalVariables.stations) {
			if (st.getFavorite().equals("Y")) {
				this.viewPager.setCurrentItem(1);
				break;
			}
		}
		// The action code arrives as a string extra; a missing or non-numeric extra is dropped by
		// the catch, and code 0 is ignored.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					int action = Integer.valueOf(intent.getStringExtra(AudioPlayerService.BROADCAST_MESSAGE));
					if (action != 0) {
						communicationPlayerAudio(action);
					}
				} catch (Exception ex) {
				}

			}
		};
		load_ad();
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.ad_unit_id_interstitial));
		try {
			interstitial_delay = Integer.parseInt(getString(R.string.interstitial_delay));
		} catch (Exception ex) {
			// The fallback is 3600 * 4 = 14400 seconds, which is four hours.
			interstitial_delay = 3600 * 4;
		}
		// A stored value of "0" means no earlier request, so the first preload_interstitial call
		// passes the delay check.
		last_interstitial = Long.valueOf(Variable.get_variable("last_interstitial",
				"0"));
		preload_interstitial();
	}

	/**
	 * Each call builds a new smart banner and adds it hidden to layout_ads; it becomes visible
	 * only when onAdLoaded fires, so a failed load leaves no empty space.
	 */
	public void load_ad() {
		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.ad_unit_id));
		adView.setAdSize(AdSize.SMART_BANNER);
		layout_ads.addView(adView);
		adView.setVisibility(View.GONE);
		adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Requests an interstitial only when none is pending and more than interstitial_delay seconds
	 * have passed. Example: last 1000, delay 14400, now 15401 gives 14401 > 14400, so it loads.
	 * The timestamp is stored at request time, not display time.
	 */
	public void preload_interstitial() {
		if (!show_interstitial) {
			try {
				Long now = System.currentTimeMillis() / 1000;
				if (now - last_interstitial > interstitial_delay) {
					load_interstitial();
					Variable.set_variable("last_interstitial",
							String.valueOf(now));
					last_interstitial = now;
					show_interstitial = true;
				}
			} catch (Exception e) {
			}
		}
	}

	public void load_interstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				AdRequest.DEVICE_ID_EMULATOR).build();
		interstitial.loadAd(adRequest);
	}

	/**
	 * When the ad is not loaded yet, show_interstitial stays true, so a later click can show it
	 * and preload_interstitial skips new requests until then.
	 */
	public void display_interstitial() {
		if (show_interstitial && interstitial.isLoaded()) {
			interstitial.show();
			show_interstitial = false;
		}
	}

	/**
	 * On connect, if the service is already playing, it restores the station details and the stop
	 * button; playerStarted also restarts the song-name poller.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioPlayerService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioPlayerService = ((AudioPlayerService.PlayerBinder) service).getService();
			if (audioPlayerService.isPlaying()) {
				updateStation(null);
				playerStarted();
			} else if (audioPlayerService.isPreparing()) {
				playerLoading();
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Broadcasts arrive only between onStart and onStop; onResume reads the service state
		// again to catch up on anything sent while stopped.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter(AudioPlayerService.BROADCAST_SENDER));
	}

	@Override
	public void onStop() {
		// Unregister since the activity is not visible
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		// audioPlayerService is null on the first resume because binding completes later;
		// onServiceConnected then updates the bar.
		if (audioPlayerService != null) {
			if (audioPlayerService.isPreparing()) {
				playerLoading();
			} else if (audioPlayerService.isPlayerStarted()) {
				playerStarted();
			}
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// The poller is started again by the next activity's onServiceConnected while playing.
		stop_thread();
		super.onDestroy();
	}

	/**
	 * The player buttons stay hidden until playerLoading or playerStarted shows
	 * player_buttons_wrapper, so these clicks follow a player state update.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.favorite_station:
				preload_interstitial();
				display_interstitial();
				// Toggles the station's favorite flag between "Y" and "N", saves it, then rebuilds
				// the pager adapter so the favorites tab shows the change, and keeps the current
				// tab.
				if (audioPlayerService.getStation().getFavorite().equals("Y")) {
					audioPlayerService.getStation().setFavorite("N");
				} else {
					audioPlayerService.getStation().setFavorite("Y");
				}
				button_favorite_station.setBackgroundResource(audioPlayerService.getStation()
						.getFavoriteImage());
				audioPlayerService.getStation().saveStation(false);
				int current_item = viewPager.getCurrentItem();
				adapter = new StationsViewPagerAdapter(getSupportFragmentManager(), tab_names);
				viewPager = (ViewPager) findViewById(R.id.pager);
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(current_item);
				break;
			case R.id.player_button:
				preload_interstitial();
				display_interstitial();
				// Stops when playing. Otherwise it replays the service's current station, but only
				// if that station has a non-empty URL.
				if (audioPlayerService.isPlaying()) {
					audioPlayerService.stopAudio(true);
					playerStopped();
				} else {
					if (!audioPlayerService.getStation().getUrl().equals("")) {
						audioPlayerService.playAudio();
						playerLoading();
					}
				}
				break;
			case R.id.song_name:
			case R.id.song_image_search:
				// Blank song text is ignored; otherwise the title goes to BrowserActivity as the
				// "song_name" extra.
				String song = song_name.getText().toString();
				if (song != null && !song.trim().equals("")) {
					Intent browser_intent = new Intent(this, BrowserActivity.class);
					browser_intent.putExtra("song_name", song);
					startActivity(browser_intent);
				}
				break;
		}
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Consumes a long press of the call key and the matching key release, so neither reaches
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_CALL) {
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_CALL && event.isTracking() && !event.isCanceled()) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never finishes the activity. When a player is started, it moves the task to the
		// background so audio continues. While preparing, it asks whether to minimize or exit. In
		// every other case it ends the process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (audioPlayerService == null) {
				exit();
			} else {
				if (audioPlayerService.isPlayerStarted()) {
					moveTaskToBack(true);
				} else {
					if (audioPlayerService.isPreparing()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(getString(R.string.player_is_preparing))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.minimize_and_wait),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												moveTaskToBack(true);
											}
										})
								.setNegativeButton(getString(R.string.exit),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												exit();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						exit();
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A smart banner sizes itself to the screen width, so the old banner is removed and
		// destroyed, and load_ad builds one for the new configuration.
		adView.setVisibility(View.GONE);
		layout_ads.removeView(adView);
		adView.destroy();
		load_ad();
	}

	/**
	 * Does nothing when the same station, compared by nid, is already playing. Otherwise it starts
	 * playback, shows the loading state and records an analytics event.
	 */
	public void playStation(Station station) {
		if (audioPlayerService.getStation() == null
				|| audioPlayerService.getStation().getNid() != station.getNid()
				|| !audioPlayerService.isPlaying()) {
			preload_interstitial();
			display_interstitial();
			refresh_song_name = true;
			audioPlayerService.playAudio(station);
			playerLoading();
			updateStation(station);
			add_station_tracking(station.getNid(), station.getName());
		}
	}

	/**
	 * Sends one analytics event per play, labelled "Playing <name>" and carrying the station nid
	 * in a custom "NID" field.
	 */
	public void add_station_tracking(int nid, String station_name) {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(getApplicationContext());
		Tracker tracker = analytics.newTracker(getString(R.string.ga_trackingId));
		tracker.enableAdvertisingIdCollection(true);
		tracker.setScreenName("main screen");

		tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
				.setAction("button_press").setLabel("Playing " + station_name)
				.set("NID", String.valueOf(nid)).build());
	}

	/**
	 * The codes come from the service broadcast: 1 loading, 2 started, 3 stopped, 4 playback
	 * error, 5 reset. Any other value is ignored.
	 */
	public void communicationPlayerAudio(int action) {
		switch (action) {
			case 1:
				playerLoading();
				break;
			case 2:
				playerStarted();
				break;
			case 3:
				playerStopped();
				break;
			case 4:
				playerException();
				break;
			case 5:
				resetPlayer();
				break;
		}
	}

	/**
	 * A null argument means the service's current station. The station image is stored as Base64
	 * text and decoded into a bitmap here.
	 */
	public void updateStation(Station s) {
		if (s == null) {
			s = audioPlayerService.getStation();
		}
		byte[] imageAsBytes = Base64.decode(s.getImage(), Base64.DEFAULT);
		station_image.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0,
				imageAsBytes.length));
		station_image.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		station_name.setText(s.getName());
		button_favorite_station.setBackgroundResource(s.getFavoriteImage());
	}

	public void playerLoading() {
		// Clears the old title and swaps the station image for the progress bar; the button shows
		// stop so the user can cancel while the stream prepares.
		song_name.setText("");
		findViewById(R.id.player_buttons_wrapper).setVisibility(View.VISIBLE);
		findViewById(R.id.song_name_wrapper).setVisibility(View.GONE);
		findViewById(R.id.play_station_image).setVisibility(View.GONE);
		findViewById(R.id.progressBarLoading).setVisibility(View.VISIBLE);
		player_button.setBackgroundResource(R.drawable.stop);
	}

	public void playerStarted() {
		findViewById(R.id.player_buttons_wrapper).setVisibility(View.VISIBLE);
		findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
		findViewById(R.id.play_station_image).setVisibility(View.VISIBLE);
		player_button.setBackgroundResource(R.drawable.stop);
		updateStation(null);
		// Each start sends a "solved" status report for the station and restarts the song-name
		// poller.
		new NotifyStationIsRight().execute();
		start_thread();
	}

	public void playerStopped() {
		findViewById(R.id.song_name_wrapper).setVisibility(View.GONE);
		findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
		findViewById(R.id.play_station_image).setVisibility(View.VISIBLE);
		player_button.setBackgroundResource(R.drawable.play);
		player_button.setClickable(true);
		// stop_thread also hides the song title wrapper.
		stop_thread();
	}

	public void playerException() {
		playerStopped();
		findViewById(R.id.player_buttons_wrapper).setVisibility(View.GONE);
		findViewById(R.id.song_name_wrapper).setVisibility(View.GONE);
		// Counts failures per station and opens the report dialog on every playback_attempts-th
		// one. Example with playback_attempts 3: failures 1 and 2 show a toast, 3 opens the
		// dialog, 4 and 5 toast, 6 opens it again.
		int nid = audioPlayerService.getStation().getNid();
		int failures = 1;
		if (offline_radios.containsKey(nid)) {
			failures += offline_radios.get(nid);
		}
		offline_radios.put(nid, failures);
		if (failures % playback_attempts == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.could_not_be_reproduced_report))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.notify),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									new NotifyError().execute();
								}
							})
					.setNegativeButton(getString(R.string._continue),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.could_not_be_reproduced),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void resetPlayer() {
		playerLoading();
		Toast.makeText(getApplicationContext(), getString(R.string.reset_player),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Signals any running poller to stop before starting a fresh one; the old thread stops posting
	 * and exits when its current sleep ends.
	 */
	public void start_thread() {
		if (thread_name != null && thread_name.isAlive()) {
			thread_name.stop_thread();
		}
		thread_name = new ThreadSongName();
		thread_name.start();
	}

	public void stop_thread() {
		// thread_name is set to null so that the next start_thread always creates a new Thread,
		// since a finished Thread cannot be started again.
		if (thread_name != null) {
			thread_name.stop_thread();
		}
		findViewById(R.id.song_name_wrapper).setVisibility(View.GONE);
		thread_name = null;
	}

	public void playerSetSongName(String name) {
		song_name.setText(name);
		findViewById(R.id.song_name_wrapper).setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == (R.id.action_exit)) {
			exit();
		}
		return super.onOptionsItemSelected(item);
	}

	public void exit() {
		if (audioPlayerService != null) {
			audioPlayerService.onDestroy();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * Sends a "solved" GET request with the app name and station nid; the response is not read,
	 * and any failure is ignored.
	 */
	private class NotifyStationIsRight extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... i) {
			Station st = audioPlayerService.getStation();
			notify_sent = false;
			Uri.Builder uri = new Uri.Builder().scheme("http").authority("reports.example")
					.path("status_network/reports.php")
					.appendQueryParameter("app", getString(R.string.static_app_name))
					.appendQueryParameter("nid", String.valueOf(st.getNid()))
					.appendQueryParameter("action", "solved");
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(uri.toString());
				httpclient.execute(httpget);
				httpclient.getConnectionManager().shutdown();
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Sends a "report" GET request with the station's nid, name and URL.
	 */
	private class NotifyError extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... i) {
			Station st = audioPlayerService.getStation();
			notify_sent = false;
			Uri.Builder uri = new Uri.Builder().scheme("http").authority("reports.example")
					.path("status_network/reports.php")
					.appendQueryParameter("nid", String.valueOf(st.getNid()))
					.appendQueryParameter("name", st.getName())
					.appendQueryParameter("url", st.getUrl())
					.appendQueryParameter("app", getString(R.string.static_app_name))
					.appendQueryParameter("action", "report");
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(uri.toString());
				httpclient.execute(httpget);
				httpclient.getConnectionManager().shutdown();
				// Reached only when the request completes without an exception; onPostExecute then
				// shows the confirmation toast. NotifyStationIsRight resets the same flag to
				// false.
				notify_sent = true;
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (notify_sent) {
				Toast.makeText(getApplicationContext(), getString(R.string.notify_sent),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class SetSongName extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... i) {
			// Tries up to 3 times while the title is empty; an attempt made without a network
			// connection counts but fetches nothing. The request URL is song_name_url followed by
			// the station nid.
			int attempts = 0;
			global_song_name = "";
			do {
				if (GlobalVariables.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
					global_song_name = parserJson.getSongNameByStation(getString(R.string.song_name_url)
							+ audioPlayerService.getStation().getNid());
					has_internet = true;
				} else {
					has_internet = false;
				}
				attempts++;
			} while (global_song_name.equals("") && attempts < 3);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// An empty title after all attempts hides the title and ends polling;
			// refresh_song_name is cleared only if the last attempt had a connection.
			if (!global_song_name.equals("")) {
				song_name.setText(global_song_name);
				findViewById(R.id.song_name_wrapper).setVisibility(View.VISIBLE);
			} else {
				if (has_internet) {
					refresh_song_name = false;
				}
				stop_thread();
			}
		}
	}

	/**
	 * Polling loop: execute is checked only between sleeps, so after stop_thread the thread ends
	 * once its current 15-second sleep finishes.
	 */
	public class ThreadSongName extends Thread {
		private boolean execute = true;

		public void stop_thread() {
			this.execute = false;
		}

		@Override
		public void run() {
			while (execute) {
				try {
					// SetSongName is started through runOnUiThread because an AsyncTask must be
					// executed from the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new SetSongName().execute();
						}
					});
					sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}
}
