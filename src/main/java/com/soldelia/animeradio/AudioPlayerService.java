package com.soldelia.animeradio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import io.vov.vitamio.MediaMetadataRetriever;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.util.HashMap;

/**
 * Bound service that plays one Station at a time, mirrors playback in a foreground notification
 * and reports state to the UI via local broadcasts with string codes ("2" prepared, "4" error, "5"
 * completed).
 */
public class AudioPlayerService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {

    public static final String ON_COMPLETE_BROADCAST_ACTION = "com.soldelia.animeradio.audioplayerService";
    public static final String BROADCAST_EXTRA = "extra";
    public static final String BROADCAST_MESSAGE = "message";
    public static final String BROADCAST_SENDER = "audio_player_service";
    // Binder given to clients
    private final IBinder mBinder = new PlayerBinder();
    private int NOTIFICATION_ID = 111;
    private Station station;
    private Context context;
    private MediaMetadataRetriever retriever;
    private MediaPlayer mediaPlayer;
    private Intent intent;
    private NotificationManager notificationManager;
    private boolean isPreparing;
    private boolean playerStarted;
    private boolean back_to_playing;
    /**
     * On any phone state other than idle, playback stops and back_to_playing records whether it
     * was active in any state of the call; returning to idle resumes only if it was.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (back_to_playing) {
                    playAudio();
                }
                back_to_playing = false;
            } else {
                // isPlaying() also counts the preparing phase, so a call arriving mid-connect
                // still resumes afterwards. The off-hook state after ringing finds playback
                // already stopped and keeps the flag.
                if (isPlaying())
                    back_to_playing = true;

                stopAudio();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Vitamio.isInitialized(this);
        isPreparing = false;
        playerStarted = false;
        back_to_playing = false;
        station = new Station();
        mediaPlayer = new MediaPlayer(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        intent = new Intent(ON_COMPLETE_BROADCAST_ACTION);
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping may throw if the player is in an unexpected state; the receiver must still be
        // unregistered, so the exception is swallowed.
        try {
            stopAudio(true);
            mediaPlayer.release();
        } catch (Exception ex) {
        }
        unregisterReceiver(receiver);
    }

    public void onCompletion() {
        stopSelf();
    }

    /**
     * Binder used by local clients to reach this service.
     */
    public class PlayerBinder extends Binder {
        public AudioPlayerService getService() {
            // Return this instance so clients can call public methods
            return AudioPlayerService.this;
        }
    }

    /*
     * Methods and features to notification bar 
     */
    public void showNotification() {
        NotificationCompat.Builder mNotifyBuilder;

        mNotifyBuilder = new NotificationCompat.Builder(this.getApplicationContext());
        intent = new Intent(this, StationsActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        mNotifyBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText(station.getName())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(resultPendingIntent);

        Notification notification = mNotifyBuilder.build();
        notificationManager.notify(NOTIFICATION_ID, notification);
        // Posting with the same id as startForeground keeps a single notification that
        // cancelNotification removes via stopForeground(true).
        startForeground(NOTIFICATION_ID, notification);
    }

    public void cancelNotification() {
        stopForeground(true);
    }
    /*
     * End notification methods and variables
     */

    /*
     * Get and Set variables and objects
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station newStation) {
        this.station = newStation;
    }

    public boolean isPlayerStarted() {
        return playerStarted;
    }

    public boolean isPreparing() {
        return isPreparing;
    }

    public boolean isPlaying() {
        // True while preparing as well as while started, so callers treat a pending connection as
        // playing.
        return (isPreparing || playerStarted);
    }
    /*
     * end get methods
     */

    /*
     * Audio methods for player
     */
    public void playAudio() {

        // Stops first so isPreparing/playerStarted reset before a new source is set, even if the
        // URL check below fails.
        stopAudio();
        if (station != null && !station.getUrl().equals("")) {
            try {
                getStation().add_playback();
                isPreparing = true;
                // The old player is reset, released and replaced by a fresh one each time, so
                // listeners must be attached again below.
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer(this);
                mediaPlayer.reset();
                switch (station.getPlayer_type()) {
                    case 2:
                        // rtmp url split into host, app and playpath
                        String[] param_array = station.getUrl().replace("rtmp://", "").split("/");
                        if (param_array.length == 3) {
                            HashMap<String, String> options = new HashMap<String, String>();
                            options.put("rtmp_app", param_array[1]);
                            options.put("rtmp_playpath", param_array[2]);
                            mediaPlayer.setDataSource("rtmp://" + param_array[0], options);
                        } else {
                            mediaPlayer.setDataSource(station.getUrl());
                        }
                        break;
                    case 4:
                        // rtmp urls are played as rtsp
                        String streaming = station.getUrl();
                        if (streaming.matches("(?i).*rtmp://.*"))
                            streaming = streaming.replace("rtmp://", "rtsp://");

                        mediaPlayer.setDataSource(streaming);
                        break;
                    default:
                        mediaPlayer.setDataSource(station.getUrl());
                        break;
                }
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnCompletionListener(this);
                // Asynchronous; onPrepared starts playback later, so isPreparing stays true until
                // then.
                mediaPlayer.prepareAsync();
                showNotification();

            } catch (Exception ex) {
                stopAudio();
                sendMessageToActivity("4");
            }
        }
    }// end method play audio

    public void playAudio(Station newStation) {
        if (newStation != null && !newStation.getUrl().equals("")) {
            // Same URL: restart only if idle, so repeated taps do not interrupt a running stream.
            if (newStation.getUrl().equals(station.getUrl())) {
                if (!isPlaying())
                    playAudio();
            } else {
                station = newStation;
                playAudio();
            }
        }
    }
    // end playAudio function

    public void stopAudio() {
        // stop() throws if the player was never prepared; the flags are cleared regardless.
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
        } catch (Exception e) {

        }
        isPreparing = false;
        playerStarted = false;
    }

    public void stopAudio(boolean hide_notification) {
        if (hide_notification)
            cancelNotification();

        stopAudio();
    }
    // end audio


    /**
     * Send a string message to broadcast reciever
     *
     * @param message message to send
     */
    private void sendMessageToActivity(String message) {
        this.intent = new Intent(BROADCAST_SENDER);
        // put the message String into the broadcast Intent
        this.intent.putExtra(BROADCAST_MESSAGE, message);
        // broadcast the Intent
        LocalBroadcastManager.getInstance(this).sendBroadcast(this.intent);
    }

    /**
     * Send a string an extra message to broadcast reciever
     *
     * @param message message to send
     * @param extra   extra messge to send
     */
    private void sendMessageToActivity(String message, String extra) {
        Intent intent = new Intent(BROADCAST_SENDER);
        // put the message String into the broadcast Intent
        intent.putExtra(BROADCAST_MESSAGE, message);
        intent.putExtra(BROADCAST_EXTRA, extra);
        // broadcast the Intent
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /*
    * Inherit from MediaPlayer.OnPreparedListener
    */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Flags are set before start() so a failed start can roll back only playerStarted.
        playerStarted = true;
        isPreparing = false;
        try {
            sendMessageToActivity("2");
            mediaPlayer.start();
        } catch (Exception ex) {
            playerStarted = false;
        }
    }


    /*
    * Inherit from MediaPlayer.OnErrorListener
    */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopAudio();
        cancelNotification();
        sendMessageToActivity("4");
        // Returning true marks the error handled, so the player does not also call onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            // 704 is handled only for this player's audio track setup; all other info codes are
            // ignored.
            case 704:
                // set up the audio track when the player reports info 704
                long buffersize = mediaPlayer.audioTrackInit();
                mediaPlayer.audioInitedOk(buffersize);
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        sendMessageToActivity("5");
        // A finished stream is reconnected immediately, since a live radio should not end.
        playAudio();
    }
    /*
    * End MediaPlayer function inherit
    */
}
