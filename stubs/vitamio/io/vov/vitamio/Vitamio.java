/*
 * Stand-in for Vitamio's io.vov.vitamio.Vitamio (not served by any registry): there is no native
 * library to unpack here, so the player is always ready.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean isInitialized(Context context) {
        return true;
    }
}
