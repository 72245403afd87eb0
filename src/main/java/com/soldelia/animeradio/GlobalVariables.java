/*
 * Holds app-wide objects in static fields that any class can reach without an Application
 * instance, plus a helper that checks for an active network.
 */
package com.soldelia.animeradio;

import android.app.Application;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;

import java.util.Vector;

public class GlobalVariables extends Application {


    public static DatabaseConnector dbConnect;
    public static Vector<Station> stations;
    public static Variable db_var;
    public static NotificationManager mNotificationManager;
    public static NotificationCompat.Builder mBuilder;

    /**
     * Any non-null active network info counts as available; its connection state is not examined.
     */
    public static boolean isNetworkAvailable(ConnectivityManager connectivityManager) {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
}
